/*
 * Renders a report page as HTML and JavaScript for a web viewer, and also builds toolbar buttons,
 * server printer lists and parameter-dialog widgets. writePage wraps the header, content and
 * footer in one relatively positioned div. writeContent removes zero-sized rows and columns, then
 * writeTable emits a collapsed HTML table of cell paint elements and hands float elements back,
 * which writeContent then draws as absolutely positioned images. Headers, footers, floats, image
 * or chart cells and non-color backgrounds are painted into a BufferedImage, stored in the
 * SessionIDInfor, and referenced by an op=page_image URL carrying the session, page number and
 * image index. collectParameterWidget turns session parameters into an array of Ext component
 * configs and fills dealWithMap with dialog layout hints.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.DoubleList;
import com.fr.base.core.util.ListMap;
import com.fr.chart.Chart;
import com.fr.chart.core.ShapeKey;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportParameterAttr;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CheckBoxFieldCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.RadioFieldCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ReportHelper;
import com.fr.report.core.ToolbarIconNameImage;
import com.fr.report.core.headerfooter.ReportHFPaintable;
import com.fr.report.core.paint.CellPaintElement;
import com.fr.report.core.paint.FloatPaintElement;
import com.fr.report.core.paint.PaintElement;
import com.fr.report.core.paint.PaintUtil;
import com.fr.report.hyperlink.Hyperlink;
import com.fr.report.hyperlink.ReportletHyperlink;
import com.fr.report.hyperlink.WebHyperlink;
import com.fr.report.io.core.IOHelper;
import com.fr.report.painter.form.ButtonFormObject;
import com.fr.report.painter.form.FormObject;
import com.fr.report.painter.form.TextFormObject;
import com.fr.report.parameter.Parameter;
import com.fr.util.Utils;
import com.fr.web.config.ServerConfigManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class HTMLWriterUtils {

	/**
	 * The private constructor blocks instantiation, so every member is used through the class.
	 */
	private HTMLWriterUtils() {

	}

	/**
	 * Report-level printers and printer groups win; the server-wide ones are used only when both
	 * report arrays are empty. Named printers are kept when the alias map knows them as a key or a
	 * value, and groups expand to their member lists. Example: printers {A, X} with only A in the
	 * alias map, plus group G mapped to [B, C], gives [A, B, C].
	 */
	public static List createServerPrintNameList(Report report, ServerConfigManager reportServerManager)  {
		String printers[] = report.getReportWebAttr().getPrinters();
		String printerGroups[] = report.getReportWebAttr().getPrinterGroups();
		// The fallback needs both arrays to be null or empty, so a report that names only groups
		// still keeps its own choice.
		if ((printers == null || printers.length <= 0) && (printerGroups == null || printerGroups.length <= 0)) {
			printers = reportServerManager.getReportWebAttr().getPrinters();
			printerGroups = reportServerManager.getReportWebAttr().getPrinterGroups();
		}

		ListMap printerGroupListMap = reportServerManager.getPrinterGroupListMap();
		ListMap printerAliasListMap = reportServerManager.getPrinterAliasListMap();

		List writePrinterList = new ArrayList();
		if (printers != null && printers.length > 0) {
			for (int i = 0, size = printers.length; i < size; i++) {
				// A printer passes if it matches an alias key or an alias value; duplicates are
				// neither checked nor removed.
				if (printerAliasListMap.containsKey(printers[i]) || printerAliasListMap.containsValue(printers[i])) {
					writePrinterList.add(printers[i]);
				}
			}
		}

		if (printerGroupListMap != null && printerGroups != null && printerGroups.length > 0) {
			for (int i = 0, size = printerGroups.length; i < size; i++) {
				Object printerListObject = printerGroupListMap.get(printerGroups[i]);
				// Only ArrayList group values are expanded; a missing group or another value type
				// adds nothing.
				if (printerListObject != null && printerListObject instanceof ArrayList) {
					ArrayList printerList = (ArrayList) printerListObject;
					for (int j = 0; j < printerList.size(); j++) {
						writePrinterList.add(printerList.get(j));
					}
				}

			}
		}

		// An empty result falls back to the system printer names, so the returned list may come
		// from GraphHelper instead of the list built here.
		if (writePrinterList.size() <= 0) {
			writePrinterList = GraphHelper.getSystemPrinterNameList();
		}
		
		return writePrinterList;
	}

	/**
	 * Sizes and margins are truncated to whole pixels. The outer div is relative, so the
	 * absolutely positioned header, content and footer children are placed against it. They are
	 * appended in the order header, content, footer, so later parts stack above earlier ones.
	 */
	public static StringBuffer writePage(
		ReportPage reportPage,
		SessionIDInfor sessionIDInfor,
		HttpServletRequest req,
		String sessionID,
		int pageIndex, String servletFullURL) {

		StringBuffer pageBuf = new StringBuffer();

		double width = reportPage.getWidth();
		double height = reportPage.getHeight();
		double left = reportPage.getMarginLeft();
		double top = reportPage.getMarginTop();
		double right = reportPage.getMarginRight();
		double bottom = reportPage.getMarginBottom();

		pageBuf.append("<div id=\"contentDIV\" style=\"");
		pageBuf.append("overflow:hidden;position:relative;");
		pageBuf.append("left:0px;");
		pageBuf.append("top:").append("0px;");
		pageBuf.append("width:").append((int) width).append("px;");
		pageBuf.append("height:").append((int) height).append("px;");

		pageBuf.append("\">");

		// The header takes the area inside the left, top and right margins at the header's height.
		// It is skipped when either size is not positive, because a BufferedImage cannot be
		// created with a zero or negative size.
		if (reportPage.getHeaderPaintable() != null) {
			Rectangle2D headerPaintRectangle = new Rectangle2D.Double(
					left,
					top,
					width - left - right,
					reportPage.getHeaderHeight());

			if (headerPaintRectangle.getWidth() > 0 && headerPaintRectangle.getHeight() > 0) {
				writeHF(pageBuf, reportPage.getHeaderPaintable(), headerPaintRectangle, sessionIDInfor, sessionID, pageIndex, servletFullURL);
			}
		}

		// The content starts below the header and loses both margins and both header and footer
		// heights. Example: height 1000, top 50, bottom 50, header 30, footer 20 gives y = 80 and
		// height 850.
		pageBuf.append(writeContent(reportPage, new Rectangle2D.Double(
			left,
			top + reportPage.getHeaderHeight(),
			width - left - right,
			height - top - bottom - reportPage.getHeaderHeight() - reportPage.getFooterHeight()),
			sessionIDInfor,
			req,
			sessionID,
			pageIndex));

		// The footer sits just above the bottom margin, one pixel lower for clients other than
		// BROWSER_IE. Example: 1000 - 50 - 20 = 930, or 931 for other browsers.
		if (reportPage.getFooterPaintable() != null) {
			Rectangle2D footerPaintRectangle = new Rectangle2D.Double(
					left,
					height - bottom - reportPage.getFooterHeight() 
							+ (WebUtils.getClientBrowser(req.getHeader("user-agent")) == WebUtils.BROWSER_IE ? 0 : 1),
					width - left - right,
					reportPage.getFooterHeight());
			if (footerPaintRectangle.getWidth() > 0 && footerPaintRectangle.getHeight() > 0) {
				writeHF(pageBuf, reportPage.getFooterPaintable(), footerPaintRectangle, sessionIDInfor, sessionID, pageIndex, servletFullURL);
			}
		}

		pageBuf.append("</div>");

		return pageBuf;
	}

	/**
	 * Emits JavaScript that creates a variable named method + "Button" and adds it to pageToolbar.
	 * The handler refers to a script function with the same name as method, so method must be a
	 * valid identifier that the page defines. textString is placed between single quotes as given,
	 * so it must already be fit for a script string literal.
	 */
	public static String writeExtToolbarButton(
		ReportWebAttr reportWebAttr,
		String httpURL,
		Object iconPathObject,
		String textString,
		String method) {

		StringBuffer iconTextBuf = new StringBuffer();

		iconTextBuf.append("\n");

		String iconPath = "";
		// A ToolbarIconNameImage becomes the resource name iconName + "_ToolbarIcon"; any other
		// object uses its toString, so iconPathObject must not be null.
		if (iconPathObject instanceof ToolbarIconNameImage) {
			iconPath = new StringBuffer().append(((ToolbarIconNameImage) iconPathObject).getIconName()).append("_ToolbarIcon").toString();
		} else {
			iconPath = iconPathObject.toString();
		}

		iconTextBuf.append(method).append("Button = new Ext.Toolbar.Button({");
		if (reportWebAttr.isTextVisible()) {
			iconTextBuf.append("text:'");
			iconTextBuf.append(textString);
			iconTextBuf.append("',");
		}
		if (reportWebAttr.isIconVisible()) {
			iconTextBuf.append("icon:'");
			iconTextBuf.append(WebUtils.createResourceURL(httpURL, iconPath));
			iconTextBuf.append("',");
		}
		iconTextBuf.append("cls:'x-btn-text-icon',");
		iconTextBuf.append("handler:");
		iconTextBuf.append(method);
		iconTextBuf.append("});");
		iconTextBuf.append("\n");
		iconTextBuf.append("pageToolbar.addButton(").append(method).append("Button);");

		return iconTextBuf.toString();
	}

	/**
	 * Builds an img tag and bold text for a toolbar entry. The icon shows when icons are visible
	 * or text is hidden, so with both flags off the entry is still the icon, never an empty
	 * string. textString is used raw both as alt text and as the bold label.
	 */
	public static String createToolbarIconTextString(ReportWebAttr reportWebAttr, String httpURL, Object iconPathObject, String textString) {
		StringBuffer iconTextBuf = new StringBuffer();

		if (reportWebAttr.isIconVisible() || !reportWebAttr.isTextVisible()) {
			String iconPath = "";
			if (iconPathObject instanceof ToolbarIconNameImage) {
				iconPath = new StringBuffer().append(((ToolbarIconNameImage) iconPathObject).getIconName()).append("_ToolbarIcon").toString();
			} else {
				iconPath = iconPathObject.toString();
			}
			iconTextBuf.append("<img src=\"").append(WebUtils.createResourceURL(httpURL, iconPath)).append("\"").append(" align=\"top\" height=\"16\" width=\"16\" border=\"0\"").append(" alt=\"").append(textString).append("\">");
		}

		if (reportWebAttr.isTextVisible()) {
			iconTextBuf.append("<b>");
			iconTextBuf.append(textString);
			iconTextBuf.append("</b>");
		}
		return iconTextBuf.toString();
	}

	/**
	 * Paints a header or footer into an ARGB image the size of the truncated rectangle, with the
	 * paintable drawn at the origin. The image becomes the div's CSS background. Unlike content
	 * images, its URL is built from servletFullURL and not from the request.
	 */
	private static void writeHF(
		StringBuffer pageBuf,
		ReportHFPaintable reportHFPaintable,
		Rectangle2D paintRectangle,
		SessionIDInfor sessionIDInfor,
		String sessionID,
		int pageIndex, String servletFullURL) {

		pageBuf.append("<div style=\"");
		pageBuf.append("overflow:hidden;");
		pageBuf.append("position:absolute;");
		pageBuf.append("left:").append((int) paintRectangle.getX()).append("px;");
		pageBuf.append("top:").append((int) paintRectangle.getY()).append("px;");
		pageBuf.append("width:").append((int) paintRectangle.getWidth()).append("px;");
		pageBuf.append("height:").append((int) paintRectangle.getHeight()).append("px;");

		BufferedImage bufferedImage = new BufferedImage(
			(int) paintRectangle.getWidth(),
			(int) paintRectangle.getHeight(),
			BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		Rectangle2D bounds =
			new Rectangle2D.Double(
				0,	0,
				paintRectangle.getWidth(),
				paintRectangle.getHeight());

		// The white fill first gives the transparent ARGB pixels a white base wherever the
		// paintable draws nothing.
		g2d.setPaint(Color.white);
		GraphHelper.fill(g2d, bounds);

		reportHFPaintable.paint(g2d, bounds);

		// Painting is done before the image is stored. The index returned by the session goes into
		// the URL, so the session must later serve this image for that index.
		bufferedImage.flush();
		g2d.dispose();

		int imageIndex = sessionIDInfor.addReportPageImage(bufferedImage);

		pageBuf.append("background-image:url(").append(servletFullURL).append("?op=page_image&sessionID=").append(sessionID).append("&pn=").append(pageIndex).append("&imageIndex=").append(imageIndex).append("&format=png);");
		
		pageBuf.append("\">");

		pageBuf.append("</div>");
	}

	/**
	 * Sums the track sizes into a content size, optionally centers it, writes the page background,
	 * strips zero-sized rows and columns, and then appends the table and the float images.
	 * Everything is placed relative to paintRectangle's origin plus the centering offset.
	 */
	private static StringBuffer writeContent(
		ReportPage reportPage,
		Rectangle2D paintRectangle,
		SessionIDInfor sessionIDInfor,
		HttpServletRequest req,
		String sessionID,
		int pageIndex) {

		StringBuffer pageBuf = new StringBuffer();

		double contentWidth = 0;
		double contentHeight = 0;

		double columnWidthArray[] = reportPage.getColumnWidthArray();
		double rowHeightArray[] = reportPage.getRowHeightArray();
		// the row heights may not be calculated yet; wait until they are available
		while (rowHeightArray == null) {
			try {
				Thread.sleep(300);
			} catch (Exception exp) {
			}
			rowHeightArray = reportPage.getRowHeightArray();
		}

		// Only the row array is waited on; the column array is used as first read.
		for (int i = 0; i < columnWidthArray.length; i++) {
			contentWidth += columnWidthArray[i];
		}
		for (int i = 0; i < rowHeightArray.length; i++) {
			contentHeight += rowHeightArray[i];
		}
		// Both sums are clamped to at least 1. An empty page still gets a positive background
		// image size and a sane centering offset; for example, a width sum of 0 becomes 1.
		if (contentWidth <= 0) {
			contentWidth = 1;
		}
		if (contentHeight <= 0) {
			contentHeight = 1;
		}

		double placeX = 0;
		double placeY = 0;

		// The offset turns negative when the content is larger than the area, shifting it left or
		// up. Example: area 600, content 800 gives -100.
		if (reportPage.isHorizontalCenterOnPage()) {
			placeX = (paintRectangle.getWidth() - contentWidth) / 2;
		}

		if (reportPage.isVerticalCenterOnPage()) {
			placeY = (paintRectangle.getHeight() - contentHeight) / 2;
		}

		int clientBrowser = WebUtils.getClientBrowser(req.getHeader("user-agent"));

		// The background div covers exactly the content box. isContent is true, so BROWSER_IE
		// clients get a filter declaration instead of background-image.
		if (reportPage.getBackground() != null) {
			pageBuf.append("<div style=\"");
			pageBuf.append("overflow:hidden;");
			pageBuf.append("position:absolute;");
			pageBuf.append("left:").append((int) (placeX + paintRectangle.getX())).append("px;");
			pageBuf.append("top:").append((int) (placeY + paintRectangle.getY())).append("px;");
			pageBuf.append("width:").append((int) contentWidth).append("px;");
			pageBuf.append("height:").append((int) contentHeight).append("px;");
			pageBuf.append(
				createCSSBackground(reportPage.getBackground(), (int) contentWidth, (int) contentHeight, clientBrowser, sessionIDInfor, req, sessionID, pageIndex, true));
			pageBuf.append("\">");

			pageBuf.append("</div>");
		}

		// writeTable fills this list with the page's float elements; the loop after the table
		// consumes them.
		List floatPaintElementList = new ArrayList();


		// The arrays are re-read after the wait, and clones are wrapped so the removals below do
		// not touch the page's arrays until they are set back.
		double oRowHeightArray[] = reportPage.getRowHeightArray();
		double oColWidthArray[] = reportPage.getColumnWidthArray();
		DoubleList nRowHeightList = DoubleList.asList(oRowHeightArray.clone()), nColWidthList = DoubleList.asList(oColWidthArray.clone());

		// drop zero-height rows and shift or shrink the cells around them
		for (int ri = 0; ri < nRowHeightList.size(); ri++) {
			// For a zero-height row ri, a cell that covers ri loses one row of span and is removed
			// once the span reaches 0. A cell starting below ri moves up one row, and cells that
			// end above ri stay put. Example: a cell at row 2 with span 3 and a zero row 3 becomes
			// span 2; a cell at row 5 becomes row 4. i-- after a removal keeps the next element
			// from being skipped, and ri-- rechecks the row that slides into ri. Only cell
			// elements change; float elements keep their paint rectangles.
			if (nRowHeightList.get(ri) == 0) {
				for (int i = 0; i < reportPage.getPaintElementCount(); i++) {
					PaintElement ele = reportPage.getPaintElement(i);
					if (!(ele instanceof CellPaintElement)) {
						continue;
					}
					CellPaintElement cpe = (CellPaintElement)ele;
					if (cpe.getRow() + cpe.getRowSpan() > ri) {
						if (cpe.getRow() <= ri) {
							cpe.setRowSpan(cpe.getRowSpan() - 1);
							if (cpe.getRowSpan() == 0) {
								reportPage.removePaintElement(i);
								i--;
							}
						} else {
							cpe.setRow(cpe.getRow() - 1);
						}
					}
				}
				nRowHeightList.remove(ri);
				ri--;
			}
		}

		// drop zero-width columns and shift or shrink the cells around them
		for (int ci = 0; ci < nColWidthList.size(); ci++) {
			// Columns follow the same rules as rows: covering cells shrink or are removed, later
			// cells shift left by one, and ci-- rechecks the column that slides into place.
			if (nColWidthList.get(ci) == 0) {
				for (int i = 0; i < reportPage.getPaintElementCount(); i++) {
					PaintElement ele = reportPage.getPaintElement(i);
					if (!(ele instanceof CellPaintElement)) {
						continue;
					}
					CellPaintElement cpe = (CellPaintElement)ele;
					if (cpe.getColumn() + cpe.getColumnSpan() > ci) {
						if (cpe.getColumn() <= ci) {
							cpe.setColumnSpan(cpe.getColumnSpan() - 1);
							if (cpe.getColumnSpan() == 0) {
								reportPage.removePaintElement(i);
								i--;
							}
						} else {
							cpe.setColumn(cpe.getColumn() - 1);
						}
					}
				}
				nColWidthList.remove(ci);
				ci--;
			}
		}

		// The filtered arrays are stored back on the page because writeTable reads the grid from
		// reportPage. The page's paint elements and track arrays stay changed after this call.
		reportPage.setRowHeightArray(nRowHeightList.toArray());
		reportPage.setColumnWidthArray(nColWidthList.toArray());

		// The table starts at the content origin plus the centering offset, the same corner as the
		// background div.
		pageBuf.append(
			writeTable(
				(int) (placeX + paintRectangle.getX()),
				(int) (placeY + paintRectangle.getY()),
				reportPage,
				sessionIDInfor,
				req,
				sessionID,
				pageIndex,
				clientBrowser,
				floatPaintElementList));

		// Floats come after the table in the markup, so each float div is stacked above the table
		// and above earlier floats.
		for (int i = 0, count = floatPaintElementList.size(); i < count; i++) {

			PaintElement paintElement = (PaintElement) floatPaintElementList.get(i);

			if (!(paintElement instanceof FloatPaintElement)) {
				continue;
			}

			FloatPaintElement floatPaintElement = (FloatPaintElement) paintElement;
			Rectangle2D floatPaintRect = floatPaintElement.getPaintRectangle();

			Object floatValue = floatPaintElement.getValue();

			Map hyperlinkMap = floatPaintElement.getHyperlinkMap();
			// With exactly one hyperlink, the float is wrapped in an anchor calling doHyperlink
			// with the URL, target frame and features; a null target or features becomes an empty
			// string. The URL is script-encoded, then cjk-encoded, then attribute-encoded, because
			// it sits in a script string inside an HTML attribute.
			if (hyperlinkMap != null && hyperlinkMap.size() > 0) {
				int mapSize = hyperlinkMap.size();
				if (mapSize == 1) {
					Iterator keyIterator = hyperlinkMap.keySet().iterator();
					Hyperlink hyperlink = (Hyperlink) hyperlinkMap.get(keyIterator.next());
					String targetFrame = hyperlink.getTargetFrame();
					targetFrame = (targetFrame == null ? "" : targetFrame);
					String features = hyperlink.getFeatures();
					features = (features == null ? "" : features);
					pageBuf.append("<a href=\"javascript:doHyperlink('");
					// If createURL throws, the stack trace is printed and the anchor goes on with
					// whatever part of the URL argument was written, possibly none.
					try {
						pageBuf.append(encodeAttribute(BaseUtils.cjkEncode(Utils.javascriptEncode(
								hyperlink.createURL(req)))));
					} catch (Exception e) {
						e.printStackTrace();
					}
					pageBuf.append("','");
					pageBuf.append(encodeAttribute(Utils.javascriptEncode(targetFrame)));
					pageBuf.append("','");
					pageBuf.append(encodeAttribute(Utils.javascriptEncode(features)));
					pageBuf.append("');\">");
				}
			}

			// The div is one pixel larger than the paint rectangle in each direction, matching the
			// image size created below.
			pageBuf.append("<div style=\"");
			pageBuf.append("overflow:hidden;");
			pageBuf.append("position:absolute;");
			pageBuf.append("left:").append((int) (floatPaintRect.getX() + placeX + paintRectangle.getX())).append("px;");
			pageBuf.append("top:").append((int) (floatPaintRect.getY() + placeY + paintRectangle.getY())).append("px;");
			pageBuf.append("width:").append((int) (floatPaintRect.getWidth() + 1)).append("px;");
			pageBuf.append("height:").append((int) (floatPaintRect.getHeight() + 1)).append("px;");
			pageBuf.append("\">");

			// The clip is applied before the translate, so it is read in image coordinates. The
			// translate moves the element's page coordinates to the image origin. Example: a paint
			// rectangle at (120, 40) paints its top-left corner at (0, 0).
			Rectangle2D clipRect2D = floatPaintElement.getClipRectangle(), paintRect2D = floatPaintElement.getPaintRectangle();
			BufferedImage bufferedImage = new BufferedImage(
				(int) paintRect2D.getWidth() + 1,
				(int) paintRect2D.getHeight() + 1,
				BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = bufferedImage.createGraphics();
			Rectangle2D bounds = new Rectangle2D.Double(0, 0, paintRect2D.getWidth(), paintRect2D.getHeight());

			// Only Image values get a white base; other floats such as charts keep transparent
			// pixels, so the table shows through.
			if (floatValue instanceof Image) {
				g2d.setPaint(Color.white);
				GraphHelper.fill(g2d, bounds);
			}

			g2d.clip(clipRect2D);

			g2d.translate(-paintRect2D.getX(), -paintRect2D.getY());
			floatPaintElement.paint(g2d);

			bufferedImage.flush();
			g2d.dispose();

			int imageIndex = sessionIDInfor.addReportPageImage(bufferedImage);

			pageBuf.append("<img src=\"");
			pageBuf.append(WebUtils.createHttpURL(req));
			pageBuf.append("?op=page_image&sessionID=");
			pageBuf.append(sessionID);
			pageBuf.append("&pn=");
			pageBuf.append(pageIndex);
			pageBuf.append("&imageIndex=");
			pageBuf.append(imageIndex);
			pageBuf.append("&format=png\"");

			// A chart with a hot hyperlink gets a client-side image map named float_hotmap_ plus
			// its index in the float list, which is unique within this content. The map markup
			// follows the img inside the same div.
			if (floatValue instanceof Chart && ((Chart) floatValue).getChartDescriptor().getHotHyperlink() != null) {
				StringBuffer hotMapNameBuf = new StringBuffer("float_hotmap_");
				hotMapNameBuf.append(i);
				pageBuf.append(" usemap=\"#").append(hotMapNameBuf).append("\">");
				pageBuf.append(writeHotMapOfHotHyperlink(req, (Chart) floatValue, hotMapNameBuf));
			} else {
				pageBuf.append(">");
			}

			pageBuf.append("</div>");

			if (hyperlinkMap != null && hyperlinkMap.size() > 0) {
				pageBuf.append("</a>");
			}
		}

		return pageBuf;
	}

	/**
	 * Builds a fixed-layout, border-collapsed table at left/top with one col per column width.
	 * Cells are sorted row by row and written as tr/td, with empty tds filling gaps. The planar
	 * grid records which positions a td already covers, so row and column spans are not filled
	 * twice. Styles collect in styleList as the cells are written, and their CSS block is appended
	 * after the table.
	 */
	private static StringBuffer writeTable(
		int left,
		int top,
		ReportPage reportPage,
		SessionIDInfor sessionIDInfor,
		HttpServletRequest req,
		String sessionID,
		int pageIndex,
		int clientBrowser,
		List floatPaintElementList) {

		StringBuffer pageBuf = new StringBuffer();

		double[] columnWidthArray = reportPage.getColumnWidthArray();
		double[] rowHeightArray = reportPage.getRowHeightArray();

		pageBuf.append("<table");
		pageBuf.append(" style=\"");
		pageBuf.append("left:").append(left).append("px;");
		pageBuf.append("top:").append(top).append("px;");
		pageBuf.append("TABLE-LAYOUT:fixed;OVERFLOW:hidden;BORDER-COLLAPSE:collapse;position:absolute;");
		pageBuf.append("\"");
		// The width attribute is the double sum of the column widths followed by px.
		pageBuf.append(" width=").append( DoubleList.sumDoubleArray(columnWidthArray) ).append("px");
		pageBuf.append(" cellSpacing=0 cellPadding=0>");

		pageBuf.append("<colgroup>");
		int lastColumn = columnWidthArray.length - 1;
		for (int i = 0; i <= lastColumn; i++) {
			pageBuf.append("<col style=\"width:").append(columnWidthArray[i]).append("px\">");
		}
		pageBuf.append("</colgroup>");

		pageBuf.append("<tbody>");

		// Index 0 always holds the default style, so cells using it get class s0.
		List styleList = new ArrayList();
		styleList.add(Style.DEFAULT_STYLE);

		int paintElementCount = reportPage.getPaintElementCount();

		// Cell elements go into the table and float elements go to the caller's list; other paint
		// element kinds are dropped.
		List cellPaintElementList = new ArrayList();

		for (int p = 0; p < paintElementCount; p++) {

			PaintElement paintElement = reportPage.getPaintElement(p);

			if (paintElement instanceof CellPaintElement) {
				cellPaintElementList.add(paintElement);
			} else if (paintElement instanceof FloatPaintElement) {
				floatPaintElementList.add(paintElement);
			}
		}

		// Row-major order (row, then column) matches the order in which HTML expects the tds of
		// each tr.
		Collections.sort(cellPaintElementList, new CellPaintElementComparator());

		// marks which grid positions already have a td written
		int lastRow = rowHeightArray.length - 1;
		// One byte per grid position: 0 means no td has been written or spanned there yet, 1 means
		// it is taken.
		byte[][] planar = new byte[lastRow + 1][];
		for (int i = 0; i < planar.length; i++) {
			byte[] linear = new byte[lastColumn + 1];
			for (int j = 0; j < linear.length; j++) {
				linear[j] = 0;
			}
			planar[i] = linear;
		}

		int count = cellPaintElementList.size();
		// Holds the row whose tr is currently open; -1 means no tr has been opened yet.
		int lastRowPainted = -1;
		for (int i = 0; i < count; i++) {

			CellPaintElement ce = (CellPaintElement) cellPaintElementList.get(i);

			int ceRowIndex = ce.getRow();
			int ceColumnIndex = ce.getColumn();
			int ceRowSpan = ce.getRowSpan();
			int ceColumnSpan = ce.getColumnSpan();

			// An element whose span would reach past the grid is logged and skipped. Its positions
			// stay free, so they later get blank tds.
			if (! (ceRowIndex >= 0 && 
				ceRowIndex+ceRowSpan-1 < lastRow + 1 && 
				ceColumnIndex >= 0 && 
				ceColumnIndex+ceColumnSpan-1 < lastColumn + 1) ) {
				FRCoreContext.log(ce + " out of Range!");
				continue;
			}

			
			// For the first cell, rows 0 up to its row are opened; every earlier row is filled
			// with blank tds and closed, and the cell's row stays open. Example: first cell at row
			// 2 gives delta 3: rows 0 and 1 are closed and row 2 is left open.
			if (lastRowPainted < ceRowIndex) {
				if (lastRowPainted == -1) {
					int delta = ceRowIndex - lastRowPainted;
					for (int di = 0; di < delta; di++) {
						double rowHeight = rowHeightArray[di];
						pageBuf.append("<tr style=\"height:").append(rowHeight).append("px;\"");
						if (di == delta - 1) {
							pageBuf.append(" >");
						} else {
							pageBuf.append(" >");
							fillBlankTD(pageBuf, planar, di, lastColumn);
							pageBuf.append("</tr>");
						}
					}
				} else {
					// For later rows, the open row is finished and closed first. Intermediate rows
					// are then written and closed, and the new row stays open. Example: last row
					// 1, new row 4 closes 1, writes 2 and 3, and opens 4. Positions covered by
					// rowspans from above are already marked, so they get no extra td.
					fillBlankTD(pageBuf, planar, lastRowPainted, lastColumn);
					pageBuf.append("</tr>");
					
					int delta = ceRowIndex - lastRowPainted;
					for (int di = 1; di <= delta; di++) {
						int r = lastRowPainted + di;
						double rowHeight = rowHeightArray[r];
						pageBuf.append("<tr style=\"height:").append(rowHeight).append("px;\"");
						if (di == delta) {
							pageBuf.append(" >");
						} else {
							pageBuf.append(" >");
							fillBlankTD(pageBuf, planar, r, lastColumn);
							pageBuf.append("</tr>");
						}
					}
				}
				lastRowPainted = ceRowIndex;
			}

			// Free positions left of this cell in its row get blank tds before the cell's own td;
			// then the cell's whole span is marked as taken.
			fillBlankTD(pageBuf, planar, ceRowIndex, ceColumnIndex - 1);
			
			fillContentTD(planar, ceRowIndex, ceColumnIndex, ceRowSpan, ceColumnSpan);
			
			pageBuf.append(
				writeCellPaintElement(
					ce,
					sessionIDInfor,
					req,
					sessionID,
					pageIndex,
					clientBrowser,
					i,
					styleList));
			
			// After the last cell, its row is finished and closed. Empty trs without tds are added
			// for the rest of its rowspan and then for the rows below it. Example: 10 rows and a
			// last cell at row 6 with span 2 adds row 7 in the first loop and rows 8 and 9 in the
			// second. With no cells at all, tbody stays empty.
			if (i == count - 1) {
				fillBlankTD(pageBuf, planar, ceRowIndex, lastColumn);
				pageBuf.append("</tr>");

				for (int ri = 1, rowSpan = ce.getRowSpan(); ri < rowSpan; ri++) {
					fillBlankTR(pageBuf, rowHeightArray[ri + ceRowIndex]);
				}
				
				for (int ri = lastRow + 1 - ce.getRow() - ce.getRowSpan(); ri > 0; ri--) {
					fillBlankTR(pageBuf, rowHeightArray[lastRow + 1 - ri]);
				}
			}
		}

		pageBuf.append("</tbody>");
		pageBuf.append("</table>");

		// The style block is built from the styles gathered while writing the cells, so it has to
		// come after the table loop.
		pageBuf.append(writeStyleList(styleList, clientBrowser));

		return pageBuf;
	}

	/**
	 * Orders cell elements row-major; any pair that is not two cell elements compares as equal.
	 */
	private static class CellPaintElementComparator implements Comparator {

		public int compare(Object obj1, Object obj2) {
			if(obj1 instanceof CellPaintElement && obj2 instanceof CellPaintElement){
				CellPaintElement cpe1 = (CellPaintElement) obj1, cpe2 = (CellPaintElement) obj2;
				if (cpe1.getRow() == cpe2.getRow()) {
					return cpe1.getColumn() - cpe2.getColumn();
				}
				return cpe1.getRow() - cpe2.getRow();
			}
			return 0;
		}

	}

	/**
	 * Writes one td with spans, a style class, an optional inline background image and a tooltip.
	 * For clients other than BROWSER_IE, the content is wrapped in a div and an inner table whose
	 * td carries the alignment, font and indent. writeStyleList puts those three into the class
	 * only for BROWSER_IE.
	 */
	private static StringBuffer writeCellPaintElement(
		CellPaintElement cellPaintElement,
		SessionIDInfor sessionIDInfor,
		HttpServletRequest req,
		String sessionID,
		int pageIndex,
		int clientBrowser,
		int cellPaintElementIndex,
		List styleList) {

		StringBuffer elementBuf = new StringBuffer();

		Style style;

		elementBuf.append("<td");

		if (cellPaintElement.getColumnSpan() > 1) {
			elementBuf.append(" colSpan=").append(cellPaintElement.getColumnSpan());
		}
		if (cellPaintElement.getRowSpan() > 1) {
			elementBuf.append(" rowSpan=").append(cellPaintElement.getRowSpan());
		}

		style = cellPaintElement.getStyle();

		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}

		// indexOf matches by equals, so equal styles share one class. Example: the third distinct
		// style gets index 2 and class s2.
		int styleIndex = styleList.indexOf(style);
		if (styleIndex < 0) {
			styleList.add(style);
			styleIndex = styleList.size() - 1;
		}

		// BROWSER_IE puts the overflow-hiding fg class on the td itself; other browsers get it on
		// the inner div instead.
		if (clientBrowser == WebUtils.BROWSER_IE) {
			elementBuf.append(" class='fg s").append(styleIndex).append("'");
		} else {
			elementBuf.append(" class='s").append(styleIndex).append("'");
		}

		Background bg = style.getBackground();
		// Color backgrounds are written by the style class; any other background is painted to an
		// image the size of the clip rectangle and set inline as background-image, because
		// isContent is false.
		if (bg != null && ! (bg instanceof ColorBackground)) {
			elementBuf.append(" style=\"").append(
				createCSSBackground(
					bg,
					(int) cellPaintElement.getClipRectangle().getWidth(),
					(int) cellPaintElement.getClipRectangle().getHeight(),
					clientBrowser,
					sessionIDInfor,
					req,
					sessionID,
					pageIndex, false)).append(
				"\"");
		}


		// The tooltip is attribute-encoded and wrapped in newline character references before and
		// after.
		if (cellPaintElement.getTooltipText() != null) {
			elementBuf.append(" title='&#10;");
			elementBuf.append(encodeAttribute(cellPaintElement.getTooltipText()));
			elementBuf.append("&#10;'");
		}

		elementBuf.append(">");

		// The inner div's height is the clip height minus the top and bottom border widths; a
		// result of zero or less hides it. Example: clip height 20 with 1-pixel borders gives
		// 18px.
		if (clientBrowser != WebUtils.BROWSER_IE) {
			double height = cellPaintElement.getClipRectangle().getHeight();
			height -= IOHelper.getBorderWidth(style.getBorderTop()) + IOHelper.getBorderWidth(style.getBorderBottom());
			elementBuf.append("<div class=\"fg\" style=\"").append(height <= 0 ? "display:none;" : ("height:" + height + "px;")).append("\">");
			elementBuf.append("<table");
			elementBuf.append(" style=\"table-layout:fixed;\"");
			elementBuf.append(" width=\"100%\" height=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">");
			elementBuf.append("<tr><td");

			elementBuf.append(" style=\"");
			elementBuf.append(writeAlign(style));
			elementBuf.append(IOHelper.createCSSFont(style.getFRFont()));
			elementBuf.append(writeIndent(style));
			elementBuf.append("\">");
		}

		Object value = cellPaintElement.getValue();

		// A formula cell shows its computed result, not the formula itself.
		if (value instanceof Formula) {
			value = ((Formula) value).getResult();
		}

		// Painters and images are rendered as a generated image, any other non-null value as text,
		// and a null value leaves the td empty.
		if ((value instanceof Painter) || (value instanceof Image)) {
			elementBuf.append(
				writeImageValue(
					cellPaintElement,
					req,
					sessionIDInfor,
					sessionID,
					pageIndex,
					cellPaintElementIndex));
		} else if (value != null) {
			elementBuf.append(writeStringValue(cellPaintElement, style, req));
		}

		if (clientBrowser != WebUtils.BROWSER_IE) {
			elementBuf.append("</td></tr></table></div>");
		}

		elementBuf.append("</td>");

		return elementBuf;
	}

	/**
	 * Writes a cell's text or form input, wrapped in an anchor when the cell has hyperlinks. The
	 * opening anchor and the closing tag are both keyed on the same non-empty map check.
	 */
	private static StringBuffer writeStringValue(
		CellPaintElement cellPaintElement, Style style, HttpServletRequest req) {

		StringBuffer elementBuf = new StringBuffer();

		Map hyperlinkMap = cellPaintElement.getHyperlinkMap();
		if (hyperlinkMap != null && hyperlinkMap.size() > 0) {
			int mapSize = hyperlinkMap.size();
			Iterator keyIterator = hyperlinkMap.keySet().iterator();
			// A single hyperlink uses the same doHyperlink call and encoding chain as a float's
			// link.
			if (mapSize == 1) {
				Object obj1 = keyIterator.next();
				Hyperlink hyperlink = (Hyperlink) hyperlinkMap.get(obj1);
				String targetFrame = hyperlink.getTargetFrame();
				targetFrame = (targetFrame == null ? "" : targetFrame);
				String features = hyperlink.getFeatures();
				features = (features == null ? "" : features);
				elementBuf.append("<a href=\"javascript:doHyperlink('");
				elementBuf.append(
					encodeAttribute(BaseUtils.cjkEncode(Utils.javascriptEncode(hyperlink.createURL(req)))));
				elementBuf.append("','");
				elementBuf.append(encodeAttribute(Utils.javascriptEncode(targetFrame)));
				elementBuf.append("','");
				elementBuf.append(encodeAttribute(Utils.javascriptEncode(features)));
				elementBuf.append("');\">");
			} else {
				// several hyperlinks: name, url, target and features joined by ",,.,,"
				StringBuffer sBuf = new StringBuffer();
				Object nameObj;
				while (keyIterator.hasNext()) {
					if (sBuf.length() != 0) {
						sBuf.append(",,.,,");
					}
					nameObj = keyIterator.next();
					Hyperlink hyperlink = (Hyperlink) hyperlinkMap.get(nameObj);
					String targetFrame = hyperlink.getTargetFrame();
					String features = hyperlink.getFeatures();
					sBuf.append(nameObj);
					sBuf.append(",,.,,");
					sBuf.append(hyperlink.createURL(req));
					sBuf.append(",,.,,");
					if (targetFrame != null) {
						sBuf.append(targetFrame);
					}
					sBuf.append(",,.,,");
					if (features != null) {
						sBuf.append(features);
					}
				}
				// Several links are packed into one doDialogHyperlink argument. Here the joined
				// string is cjk-encoded first and script-encoded second, the reverse of the
				// single-link order.
				elementBuf.append("<a href=\"javascript:");
				elementBuf.append("doDialogHyperlink('");
				elementBuf.append(encodeAttribute(Utils.javascriptEncode(BaseUtils.cjkEncode(sBuf.toString()))));
				elementBuf.append("');\">");
			}
		}

		Object value = cellPaintElement.getValue();

		// A plain value is formatted with the style's format and then passed through htmlEncode,
		// which escapes markup and turns line breaks and runs of blanks into HTML.
		if (! (value instanceof FormObject)) {
			String myValue = PaintUtil.valueToText(value, style.getFormat());
			myValue = htmlEncode(myValue);
			elementBuf.append(myValue);
		} else {
			// A button is sized to the clip rectangle minus 2 in width and minus 1 in height. Type
			// 0 is button, 1 is submit and any other value is reset; only type 0 writes its label
			// as the value.
			if (value instanceof ButtonFormObject) {
				ButtonFormObject buttonFormObject = (ButtonFormObject) value;
				elementBuf.append("<input");
				
				elementBuf.append(" style=\"");
				elementBuf.append("width:").append((int)cellPaintElement.getClipRectangle().getWidth() - 2).append("px;");
				elementBuf.append("height:").append((int)cellPaintElement.getClipRectangle().getHeight() - 1).append("px;");
				elementBuf.append("\"");
				
				elementBuf.append(" name=\"");
				elementBuf.append(encodeAttribute(buttonFormObject.getName()));
				elementBuf.append("\"");

				elementBuf.append(" type=\"");
				if (buttonFormObject.getType() == 0) {
					elementBuf.append("button");
				} else if (buttonFormObject.getType() == 1) {
					elementBuf.append("submit");
				} else {
					elementBuf.append("reset");
				}
				elementBuf.append("\"");
				if (buttonFormObject.getType() == 0) {
					elementBuf.append(" value=\"");
					elementBuf.append(encodeAttribute(buttonFormObject.getLabel()));
					elementBuf.append("\"");
				}
				elementBuf.append(" />");
			} else if (value instanceof TextFormObject) {
				TextFormObject textFormObject = (TextFormObject) value;

				elementBuf.append("<input");
				
				elementBuf.append(" style=\"");
				elementBuf.append("width:").append((int)cellPaintElement.getClipRectangle().getWidth() - 2).append("px;");
				elementBuf.append("height:").append((int)cellPaintElement.getClipRectangle().getHeight() - 3).append("px;");
				elementBuf.append("\"");
				
				elementBuf.append(" name=\"");
				elementBuf.append(encodeAttribute(textFormObject.getName()));
				elementBuf.append("\"");

				elementBuf.append(" type=\"");
				if (textFormObject.getType() == 1) {
					elementBuf.append("password");
				} else {
					elementBuf.append("text");
				}
				elementBuf.append("\"");
				
				elementBuf.append(" value=\"");
				elementBuf.append(encodeAttribute(textFormObject.getText()));
				elementBuf.append("\"");
				
				elementBuf.append(" />");
			}
		}

		if (hyperlinkMap != null && hyperlinkMap.size() > 0) {
			elementBuf.append("</a>");
		}

		return elementBuf;
	}

	/**
	 * Paints a cell's image-like content into a PNG the size of its clip rectangle. With several
	 * hyperlinks, doDialogHyperlink gets the cell's column and row instead of the URLs that
	 * writeStringValue packs.
	 */
	private static StringBuffer writeImageValue(
		CellPaintElement cellPaintElement,
		HttpServletRequest req,
		SessionIDInfor sessionIDInfor,
		String sessionID,
		int pageIndex,
		int cellPaintElementIndex) {

		StringBuffer elementBuf = new StringBuffer();

		Map hyperlinkMap = cellPaintElement.getHyperlinkMap();
		if (hyperlinkMap != null && hyperlinkMap.size() > 0) {
			int mapSize = hyperlinkMap.size();

			if (mapSize == 1) {
				Iterator keyIterator = hyperlinkMap.keySet().iterator();
				Hyperlink hyperlink = (Hyperlink) hyperlinkMap.get(keyIterator.next());
				String targetFrame = hyperlink.getTargetFrame();
				targetFrame = (targetFrame == null ? "" : targetFrame);
				String features = hyperlink.getFeatures();
				features = (features == null ? "" : features);

				elementBuf.append("<a href=\"javascript:doHyperlink('");
				elementBuf.append(encodeAttribute(BaseUtils.cjkEncode(Utils.javascriptEncode(hyperlink.createURL(req)))));
				elementBuf.append("','");
				elementBuf.append(encodeAttribute(Utils.javascriptEncode(targetFrame)));
				elementBuf.append("','");
				elementBuf.append(encodeAttribute(Utils.javascriptEncode(features)));
				elementBuf.append("');\" alt=''>");
			} else {
				elementBuf.append("<a href=\"javascript:");
				elementBuf.append("doDialogHyperlink('");
				elementBuf.append(cellPaintElement.getColumn());
				elementBuf.append("','");
				elementBuf.append(cellPaintElement.getRow());
				elementBuf.append("');\" alt=''>");
			}
		}

		Rectangle2D clipRectangle = cellPaintElement.getClipRectangle();
		// Both sizes are truncated first, and a size below 1 skips the image entirely, since a
		// BufferedImage needs positive sizes.
		if ((int) clipRectangle.getWidth() > 0 && (int) clipRectangle.getHeight() > 0) {
			BufferedImage bufferedImage =
				new BufferedImage((int) clipRectangle.getWidth(), (int) clipRectangle.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2d = bufferedImage.createGraphics();

			g2d.setPaint(Color.white);
			Rectangle2D paintBounds =
				new Rectangle2D.Double(
					0,
					0,
					clipRectangle.getWidth(),
					clipRectangle.getHeight());
			GraphHelper.fill(g2d, paintBounds);

			// The translate maps the cell's paint origin to the image origin, but negative
			// coordinates are not shifted. paintContent receives the paint rectangle grown by one
			// pixel on every side and the clip widened by 2 with the same origin. Example: paint
			// (100, 50, 80, 20) becomes (99, 49, 82, 22).
			Rectangle2D cellPaintRect = cellPaintElement.getPaintRectangle();
			g2d.translate(
				-Math.max(0, cellPaintRect.getX()),
				-Math.max(0, cellPaintRect.getY()));
			cellPaintElement.paintContent(
				g2d,
				new Rectangle2D.Double(
					cellPaintRect.getX() - 1,
					cellPaintRect.getY() - 1,
					cellPaintRect.getWidth() + 2,
					cellPaintRect.getHeight() + 2),
				new Rectangle2D.Double(
					clipRectangle.getX(),
					clipRectangle.getY(),
					clipRectangle.getWidth() + 2,
					clipRectangle.getHeight() + 2));

			bufferedImage.flush();
			g2d.dispose();

			int imageIndex = sessionIDInfor.addReportPageImage(bufferedImage);

			elementBuf.append("<img src=\"");
			elementBuf.append(WebUtils.createHttpURL(req));
			elementBuf.append("?op=page_image&sessionID=");
			elementBuf.append(sessionID);
			elementBuf.append("&pn=");
			elementBuf.append(pageIndex);
			elementBuf.append("&imageIndex=");
			elementBuf.append(imageIndex);
			elementBuf.append("&format=png\"");

			Object value = cellPaintElement.getValue();
			// Cell chart maps are named cell_hotmap_ plus the index in the sorted cell list, so
			// they never clash with float_hotmap_ names.
			if (value instanceof Chart && ((Chart) value).getChartDescriptor().getHotHyperlink() != null) {
				StringBuffer hotMapNameBuf = new StringBuffer("cell_hotmap_");
				hotMapNameBuf.append(cellPaintElementIndex);
				elementBuf.append(" usemap=\"#").append(hotMapNameBuf).append("\">");
				elementBuf.append(writeHotMapOfHotHyperlink(req, (Chart) value, hotMapNameBuf));
			} else {
				elementBuf.append(">");
			}
		}

		return elementBuf;
	}

	/**
	 * Builds an HTML image map with one area per coordinate array of every chart shape. Each
	 * shape's link is made from a clone of the chart's hot hyperlink. If there is no hot
	 * hyperlink, an empty buffer comes back. Area ids count up from 0 across all shapes.
	 */
	public static StringBuffer writeHotMapOfHotHyperlink(
		HttpServletRequest req,
		Chart chart,
		StringBuffer hotmapNameBuf) {

		StringBuffer pageBuf = new StringBuffer();
		Map shapeMap = chart.getChartDescriptor().getShapeMap();

		Hyperlink sourceHotHyperlink = chart.getChartDescriptor().getHotHyperlink();
		if (sourceHotHyperlink != null) {
			pageBuf.append("<map name=\"").append(hotmapNameBuf).append("\">");

			Iterator keyIterator = shapeMap.keySet().iterator();
			int index = 0;
			while (keyIterator.hasNext()) {
				ShapeKey shapeKey = (ShapeKey) keyIterator.next();
				List valueList = (List) shapeMap.get(shapeKey);

				Hyperlink hotHyperlink;
				// A CloneNotSupportedException ends the loop, but the map is still closed below.
				try {
					hotHyperlink = (Hyperlink) sourceHotHyperlink.clone();
				} catch (CloneNotSupportedException e) {
					break;
				}

				// substitute the placeholder parameter values with the series and x label of this shape
				if (hotHyperlink instanceof ReportletHyperlink) {
					Parameter[] parameters = ((ReportletHyperlink) hotHyperlink).getParameters();
					if (parameters != null) {
						for (int m = 0; m < parameters.length; m++) {
							Parameter tmpparameter = parameters[m];
							String strParameter = tmpparameter.getValue().toString();
							if (strParameter.equals("the-First-List")) {
								tmpparameter.setValue(shapeKey.getSeries());
							}
							if (strParameter.equals("the-Second-List")) {
								tmpparameter.setValue(shapeKey.getXLabel());
							}
						}
					}
				}
				if (hotHyperlink instanceof WebHyperlink) {
					Parameter[] parameters = ((WebHyperlink) hotHyperlink).getParameters();
					if (parameters != null) {
						for (int m = 0; m < parameters.length; m++) {
							Parameter tmpparameter = parameters[m];
							String strParameter = tmpparameter.getValue().toString();
							if (strParameter.equals("the-First-List")) {
								tmpparameter.setValue(shapeKey.getSeries());
							}
							if (strParameter.equals("the-Second-List")) {
								tmpparameter.setValue(shapeKey.getXLabel());
							}
						}
					}
				}

				// The URL is cjk-encoded here and attribute-encoded when written; a null target
				// becomes an empty string.
				String strHyperlink = BaseUtils.cjkEncode(hotHyperlink.createURL(req));
				String target = hotHyperlink.getTargetFrame();
				target = (target == null ? "" : target);
				String altString = shapeKey.toString();
				String shape = "circle";

				for (int j = 0; j < valueList.size(); j++) {
					double[] value = (double[]) valueList.get(j);

					// value[0] is the shape type, the rest are the coordinates
					if (value.length > 0) {
						switch ((int) value[0]) {
							case 1 :
								shape = "rect";
								break;
							case 2 :
								shape = "poly";
								break;
							case 3 :
								shape = "poly";
								break;
							default :
								shape = "circle";
								break;
						}
					}

					pageBuf.append("<area id='");
					pageBuf.append(index);
					pageBuf.append("' shape='");
					pageBuf.append(shape);
					pageBuf.append("' coords='");
					for (int k = 1; k < value.length; k++) {
						pageBuf.append(value[k]);
						if (k != value.length - 1) {
							pageBuf.append(",");
						}
					}
					pageBuf.append("' alt='");
					pageBuf.append(encodeAttribute(altString));
					pageBuf.append("' href='");
					pageBuf.append(encodeAttribute(strHyperlink));
					pageBuf.append("' target='");
					pageBuf.append(encodeAttribute(target));
					pageBuf.append("'/>");

					index++;
				}
			}

			pageBuf.append("</map>");
			return pageBuf;
		} else {
			return pageBuf;
		}
	}

	/**
	 * Writes the .fg class and then one .sN class per style, where N is the style's index in the
	 * list that writeCellPaintElement filled.
	 */
	private static StringBuffer writeStyleList(List styleList, int clientBrowser) {
		StringBuffer styleBuf = new StringBuffer();

		styleBuf.append("<style type='text/css'>");
		styleBuf.append(".fg {overflow:hidden;}");
		for (int i = 0, slen = styleList.size(); i < slen; i++) {
			Style style = (Style) styleList.get(i);

			styleBuf.append(".s").append(i).append(" {");

			// Border styles are compared as ints and colors by reference, so equal but distinct
			// color objects take the per-side path. That path passes codes 1, 4, 3 and 2 for top,
			// right, bottom and left; the single rule passes -1. Empty or null results are left
			// out.
			if ((style.getBorderTop() == style.getBorderBottom() && style.getBorderTop() == style.getBorderLeft() && style.getBorderTop() == style.getBorderRight()) && (style.getBorderTopColor() == style.getBorderBottomColor() && style.getBorderTopColor() == style.getBorderLeftColor() && style.getBorderTopColor() == style.getBorderRightColor())) {
				// all four borders are alike: one border rule for the whole cell
				String boderString = IOHelper.createCSSBorder(-1, style.getBorderTop(), style.getBorderTopColor());
				if (boderString != null && boderString.length() > 0) {
					styleBuf.append(boderString);
				}
			} else {
				String boderString = IOHelper.createCSSBorder(1, style.getBorderTop(), style.getBorderTopColor());
				if (boderString != null && boderString.length() > 0) {
					styleBuf.append(boderString);
				}
				boderString = IOHelper.createCSSBorder(4, style.getBorderRight(), style.getBorderRightColor());
				if (boderString != null && boderString.length() > 0) {
					styleBuf.append(boderString);
				}
				boderString = IOHelper.createCSSBorder(3, style.getBorderBottom(), style.getBorderBottomColor());
				if (boderString != null && boderString.length() > 0) {
					styleBuf.append(boderString);
				}
				boderString = IOHelper.createCSSBorder(2, style.getBorderLeft(), style.getBorderLeftColor());
				if (boderString != null && boderString.length() > 0) {
					styleBuf.append(boderString);
				}
			}

			// Color backgrounds live in the class, which is why writeCellPaintElement paints only
			// the other kinds. A non-zero text style adds nowrap.
			if (style.getBackground() instanceof ColorBackground) {
				styleBuf.append(createCSSColorBg((ColorBackground) style.getBackground()));
			}
			
			if (style.getTextStyle() != 0) {
				styleBuf.append("white-space:nowrap;");
			}
			
			// Only BROWSER_IE has no inner wrapper td, so alignment, font and indent go into the
			// class for it alone.
			if (clientBrowser == WebUtils.BROWSER_IE) {
				styleBuf.append(writeAlign(style));
				styleBuf.append(IOHelper.createCSSFont(style.getFRFont()));
				styleBuf.append(writeIndent(style));
			}

			styleBuf.append("}");
		}
		styleBuf.append("</style>");
		return styleBuf;
	}

	/**
	 * Horizontal codes 2, 0 and 4 map to left, center and right; vertical codes 1, 0 and 3 map to
	 * top, middle and bottom. Other codes add nothing, so the browser default applies. The
	 * parameter dialog styles reuse this mapping.
	 */
	public static StringBuffer writeAlign(Style style) {
		StringBuffer alignBuf = new StringBuffer();

		int horizontalAlignment = style.getHorizontalAlignment();
		if (horizontalAlignment == 2) {
			alignBuf.append("text-align:left;");
		} else if (horizontalAlignment == 0) {
			alignBuf.append("text-align:center;");
		} else if (horizontalAlignment == 4) {
			alignBuf.append("text-align:right;");
		}

		int verticalAlignment = style.getVerticalAlignment();
		if (verticalAlignment == 1) {
			alignBuf.append("vertical-align:top;");
		} else if (verticalAlignment == 0) {
			alignBuf.append("vertical-align:middle;");
		} else if (verticalAlignment == 3) {
			alignBuf.append("vertical-align:bottom;");
		}

		return alignBuf;
	}

	/**
	 * Indents become padding only when positive; zero or negative indents add nothing.
	 */
	private static StringBuffer writeIndent(Style style) {
		StringBuffer indentBuf = new StringBuffer();

		if (style.getLeftIndent() > 0) {
			indentBuf.append("padding-left:").append(style.getLeftIndent()).append("px;");
		}

		if (style.getRightIndent() > 0) {
			indentBuf.append("padding-right:").append(style.getRightIndent()).append("px;");
		}

		return indentBuf;
	}

	/**
	 * Returns an empty string for null and a background-color declaration for a color. Any other
	 * background is painted at width by height into an image stored in the session and referenced
	 * by URL. Both sizes must be positive for the BufferedImage.
	 */
	private static String createCSSBackground(
		Background background,
		int width,
		int height,
		int clientBrowser,
		SessionIDInfor sessionIDInfor,
		HttpServletRequest req,
		String sessionID,
		int pageIndex, boolean isContent) {

		if (background == null) {
			return "";
		} else if (background instanceof ColorBackground) {
			return createCSSColorBg((ColorBackground) background);
		}

		BufferedImage bufferedImage =
			new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = bufferedImage.createGraphics();

		background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));

		bufferedImage.flush();
		g2d.dispose();
		int imageIndex = sessionIDInfor.addReportPageImage(bufferedImage);

		return createCSSBackgroundURL(
			new StringBuffer()
				.append(WebUtils.createHttpURL(req))
				.append("?op=page_image&sessionID=")
				.append(sessionID)
				.append("&pn=")
				.append(pageIndex)
				.append("&imageIndex=")
				.append(imageIndex)
				.append("&format=png").toString(), clientBrowser, isContent);
	}

	private static String createCSSColorBg(ColorBackground colorBackground) {
		if (colorBackground == null) {
			return "";
		}

		return new StringBuffer()
			.append("background-color:")
			.append(Utils.javaColorToCSSColor(colorBackground.getColor()))
			.append(";").toString();
	}

	/**
	 * The filter form is used only for BROWSER_IE page content, where the image is loaded through
	 * an alpha image loader filter. It has no trailing semicolon, so it must be the last
	 * declaration in the style, as it is in writeContent.
	 */
	private static String createCSSBackgroundURL(String url, int clientBrowser, boolean isContent) {
		if (clientBrowser == WebUtils.BROWSER_IE && isContent) {
			return new StringBuffer().append("filter:progid:DXImageTransform.Microsoft.AlphaImageLoader(src='").append(url).append("')").toString();
		} else {
			return new StringBuffer().append("background-image:url(").append(url).append(");").toString();
		}
	}

	/**
	 * String.valueOf turns null into the text null. All five characters that can end or break a
	 * quoted attribute are escaped, including the single quote as &#39;, so the result fits in
	 * single- or double-quoted attributes.
	 */
	private static String encodeAttribute(Object value) {
		String str = String.valueOf(value);
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
				case '<' :
					sb.append("&lt;");
					break;
				case '>' :
					sb.append("&gt;");
					break;
				case '&' :
					sb.append("&amp;");
					break;
				case '\"' :
					sb.append("&quot;");
					break;
				case '\'' :
					sb.append("&#39;");
					break;
				default :
					sb.append(c);
					break;
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an empty string for null. It escapes <, >, & and the double quote but not the single
	 * quote. A CR LF pair, a lone CR and a lone LF each become one <br>. Example: "a\r\nb" becomes
	 * "a<br>b". Whitespace runs are then rewritten by replaceBlankToHtmlBlank.
	 */
	public static String htmlEncode(String rawValue) {
		if (rawValue == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();

		char[] chars = rawValue.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			switch (c) {
				case '<' :
					sb.append("&lt;");
					break;
				case '>' :
					sb.append("&gt;");
					break;
				case '&' :
					sb.append("&amp;");
					break;
				case '\"' :
					sb.append("&quot;");
					break;
				case '\r' :
					if (i + 1 < chars.length && chars[i + 1] == '\n') {
						i++;
					}
					sb.append("<br>");
					break;
				case '\n' :
					sb.append("<br>");
					break;
				default :
					sb.append(c);
					break;
			}
		}
		String str = replaceBlankToHtmlBlank(sb.toString());
		return Utils.replaceAllString(str, "\\n", "<br>");
	}

	/**
	 * Splits on whitespace runs and rebuilds the text with each run replaced by spaces and &nbsp;
	 * entities, so browsers do not collapse it. Any whitespace character counts, and a run at the
	 * very end is dropped because split drops trailing empty strings. A run of length n gives one
	 * space plus about n/2 entities and spaces. Example: "a   b" with three spaces becomes "a
	 * &nbsp; b".
	 */
	private static String replaceBlankToHtmlBlank(String str) {
		Pattern p = Pattern.compile("\\s+");
		Matcher m = p.matcher(str);
		List spliters = new ArrayList();
		while (m.find()) {
			spliters.add(m.group());
		}

		String[] strs = str.split("\\s+");

		StringBuffer sb = new StringBuffer();
		for (int si = 0, size = strs.length; si < size; si++) {
			sb.append(strs[si]);
			if (si < size - 1) {
				String spliter = (String) spliters.remove(0);

				sb.append(" ");
				int psize = spliter.length();
				// Trace: n = 1 or 2 gives a single space; n = 3 or 4 gives " &nbsp; "; n = 5 gives
				// " &nbsp;&nbsp; ".
				for (int pi = 1; pi * 2 < psize; pi++) {
					sb.append("&nbsp;");
					if ((pi + 1) * 2 >= psize) {
						sb.append(" ");
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Writes an empty td for each free position from column 0 through column in this row and marks
	 * it taken. A negative row or column writes nothing; for example, a cell in column 0 asks for
	 * column -1.
	 */
	private static void fillBlankTD(StringBuffer sb, byte[][] planar, int row, int column) {
		if(column < 0 || row < 0) {
			return;
		}
		for (int startColumn = 0; startColumn <= column; startColumn++) {
			if (planar[row][startColumn] == 0) {
				planar[row][startColumn] = 1;
				sb.append("<td></td>");
			}
		}

	}

	/**
	 * Writes a self-closing tr without tds; a zero height also hides the row.
	 */
	private static void fillBlankTR(StringBuffer pageBuf, double rowHeight) {
		pageBuf.append("<tr style=\"").append("height:").append(rowHeight).append("px;");
		if (rowHeight == 0) {
			pageBuf.append("display:none;");
		}
		pageBuf.append("\" ");
		pageBuf.append("/>");
		
	}

	/**
	 * Marks the cell's whole span as taken. writeTable's range check ensures the span fits inside
	 * the grid before this runs.
	 */
	private static void fillContentTD(byte[][] planar, int row, int column, int rowSpan, int columnSpan) {
		for (int r = 0; r < rowSpan; r++) {
			for (int c = 0; c < columnSpan; c++) {
				planar[r + row][c + column] = 1;
			}
		}
	}
	
	/**
	 * Finds the session's SessionIDInfor and updates every parameter array from session values;
	 * arrays after the first try name_i before the plain name. A popup page is needed when a popup
	 * parameter has no value or the window position is 1. The result is a JavaScript array: a
	 * user-defined form takes precedence, then generated popup fields; otherwise it is an empty
	 * array.
	 */
	public static StringBuffer collectParameterWidget(String sessionID, ReportParameterAttr paramAttr, Map dealWithMap) throws Exception {
		StringBuffer parameterSBuf = new StringBuffer();
		
		parameterSBuf.append("[");
		
		Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
		boolean isPopupParameterPage = false;
		
		List paramArrayList = sessionIDInfor.getParamArrayList();
		for (int i = 0; i < paramArrayList.size(); i++) {
			Parameter[] parameters = (Parameter[]) paramArrayList.get(i);
			if (parameters == null) {
				continue;
			}
			for (int p = 0; p < parameters.length; p++) {
				Object returnParameterValue = null;
				if (i != 0) {
					returnParameterValue = WebUtils.getSessionIDInforParameter(sessionIDInfor, new StringBuffer().append(parameters[p].getName()).append("_").append(i).toString());
				}

				if (returnParameterValue == null) {
					returnParameterValue = WebUtils.getSessionIDInforParameter(sessionIDInfor, parameters[p].getName());
				}
				if (returnParameterValue != null) {
					parameters[p].setValue(returnParameterValue);
				}
				if (parameters[p].isPopup() && (returnParameterValue == null || paramAttr.getWindowPosition() == 1)) {
					isPopupParameterPage = true;
				}
			}
		}

		// 420 is the default dialog width; the user-form branch overwrites it.
		dealWithMap.put("dialogWidth", new Integer(420));

		// For a user-defined form, session values are applied by plain parameter name only,
		// without the _i suffix used above.
		if (paramAttr.isUserDefineWindow() && paramAttr.getParameterForm() != null) {
			WorkSheet form = paramAttr.getParameterForm();
			
			Iterator ceIt = form.cellIterator();
			while (ceIt.hasNext()) {
				CellElement ce = (CellElement) ceIt.next();
				if (ce.getValue() instanceof Parameter) {
					Parameter p = (Parameter) ce.getValue();
					String parameter_name = p.getName();
					
					Object session_value = WebUtils.getSessionIDInforParameter(sessionIDInfor,parameter_name);
					if(session_value != null){
						p.setValue(session_value);
					}
				}
			}
			
			parameterSBuf.append(writeParameterForm(form));
			// The dialog width is the sum of the form's column widths plus 40. columns is one more
			// than the form's column count, because writeParameterForm adds a leading spacer
			// column.
			dealWithMap.put("dialogWidth", new Integer((int) ReportHelper.getColumnWidthList(paramAttr.getParameterForm()).getRangeValue(0, paramAttr.getParameterForm().getColumnCount()) + 40));
			dealWithMap.put("columns", new Integer(paramAttr.getParameterForm().getColumnCount() + 1));
		} else if (isPopupParameterPage) {
			// The set keeps each name once, and arrays after the first use name_i. A comma
			// precedes every entry after the first. Each field is 200 wide in a right-labelled
			// form layout, and the column count is 1 for window position 0 and 3 otherwise.
			Set parameterNameSet = new HashSet();
			for (int i = 0, arraylen = paramArrayList.size(); i < arraylen; i++) {
				Parameter[] parameters = (Parameter[]) paramArrayList.get(i);
				if (parameters == null) {
					continue;
				}
				for (int p = 0, parlen = parameters.length; p < parlen; p++) {
					Parameter parameter = parameters[p];
					String parameterName = i == 0 ? parameter.getName() : new StringBuffer().append(parameter.getName()).append("_").append(i).toString();
					if (parameter.isPopup() && ! parameterNameSet.contains(parameterName)) {
						parameterNameSet.add(parameterName);
						if (parameterNameSet.size() > 1) {
							parameterSBuf.append(',');
						}
						parameterSBuf.append("{layout:'form',labelAlign:'right',items:");
						parameterSBuf.append(writeExtField(parameter.getCellEditorDef(), parameterName, parameter.getValue(), 200));
						parameterSBuf.append("}");
					}
				}
			}
			if (paramAttr.getWindowPosition() == 0) {
				dealWithMap.put("columns", new Integer(1));
			} else {
				dealWithMap.put("columns", new Integer(3));
			}
		}
		parameterSBuf.append("]");

		return parameterSBuf;
	}

	/**
	 * Lays out the form as Ext items for a grid with one extra row and column. The first row has a
	 * 1 by 1 corner box and then one box per column at that column's width. Each form row starts
	 * with a box at the row's height and 1 wide, followed by its cells. Example: columns 80 and
	 * 100 wide start with boxes of width 1, 80 and 100.
	 */
	private static StringBuffer writeParameterForm(WorkSheet form) {
		StringBuffer sb = new StringBuffer();

		WorkSheet.fillBlank(form);

		int rowCount = form.getRowCount();
		int columnCount = form.getColumnCount();
		DynamicValueList rowHeightList = ReportHelper.getRowHeightList(form);
		DynamicValueList colWidthList = ReportHelper.getColumnWidthList(form);

		writeParameterFormBox(sb, 1, 1);
		for (int i = 0; i < columnCount; i++) {
			sb.append(",");
			writeParameterFormBox(sb, 1, (int) colWidthList.get(i));
		}

		for (int ri = 0; ri < rowCount; ri++) {
			CellElement[] cells = form.getRow(ri);
			sb.append(",");
			writeParameterFormBox(sb, (int) rowHeightList.get(ri), 1);
			for (int ci = 0, len = cells.length; ci < len; ci++) {
				CellElement cell = cells[ci];
				sb.append(",");
				// Each cell's width and height are range sums over its column and row span, taken
				// from the size lists.
				writeParameterCE(sb, cell,
					(int) colWidthList.getRangeValue(cell.getColumn(), cell.getColumn() + cell.getColumnSpan()),
					(int) rowHeightList.getRangeValue(cell.getRow(), cell.getRow() + cell.getRowSpan()));
			}
		}
		return sb;
	}

	/**
	 * The spacer is an empty div whose width and height are written as bare numbers without units.
	 */
	private static void writeParameterFormBox(StringBuffer sb, int height, int width) {
		sb.append("{");
		sb.append("html:'<div style=\"");
		sb.append("width:").append(width).append(";");
		sb.append("height:").append(height);
		sb.append("\"></div>'");
		sb.append("}");
	}
	
	/**
	 * A null cell becomes an empty config object so the item count per row stays the same.
	 */
	private static void writeParameterCE(StringBuffer sb, CellElement cell, int width, int height) {
		if (cell != null) {
			sb.append(writeParameterCell(cell, width, height));
		} else {
			sb.append("{}");
		}
	}

	/**
	 * Builds one cell's config. A null or empty value becomes &nbsp;. A parameter becomes an Ext
	 * field as wide as the cell. Any other value becomes a sized div with script-encoded text, and
	 * its style goes into bodyStyle when non-empty.
	 */
	private static StringBuffer writeParameterCell(CellElement cell, int width, int height) {
		StringBuffer sb = new StringBuffer("{");

		Object val = cell.getValue();
		if (val == null || val.toString().length() == 0) {
			val = "&nbsp;";
		}

		if (! (val instanceof Parameter)) {
			StringBuffer styleBuf = writeParameterStyle(cell.getStyle() == null ? Style.DEFAULT_STYLE : cell.getStyle());
			if (styleBuf.length() > 0) {
				sb.append("bodyStyle:'").append(styleBuf).append("',");
			}
		}

		if (cell.getRowSpan() > 1) {
			sb.append("rowspan:").append(cell.getRowSpan()).append(",");
		}
		if (cell.getColumnSpan() > 1) {
			sb.append("colspan:").append(cell.getColumnSpan()).append(",");
		}

		if (val instanceof Parameter) {
			Parameter p = (Parameter) val;

			sb.append("items:").append(writeExtField(p.getCellEditorDef(), p.getName(), p.getValue(), width));
		} else {
			sb.append("html:'<div");
			sb.append(" style=\"");
			sb.append("width:").append(width).append(";");
			sb.append("height:").append(height);
			sb.append("\"").append(">").append(Utils.javascriptEncode(val.toString())).append("</div>'");
		}

		sb.append("}");
		return sb;
	}

	/**
	 * Combines font, alignment and color background into one bodyStyle string; a semicolon always
	 * follows the alignment text, even when it is empty.
	 */
	private static StringBuffer writeParameterStyle(Style style) {
		StringBuffer sb = new StringBuffer();

		String fontStr = IOHelper.createCSSFont(style.getFRFont());
		if (fontStr.length() > 0) {
			sb.append(fontStr);
		}
		sb.append(writeAlign(style)).append(";");

		if (style.getBackground() instanceof ColorBackground) {
			sb.append("background-color:").append(Utils.javaColorToCSSColor(((ColorBackground) style.getBackground()).getColor()));
		}
		return sb;
	}

	/**
	 * Chooses the Ext field by editor type. Combo, checkbox and radio need an item map, and a null
	 * map yields an empty buffer. Names are script- and cjk-encoded for name and hiddenName but
	 * only script-encoded for fieldLabel. A width of 0 or less adds no width, and a null value
	 * adds no value.
	 */
	private static StringBuffer writeExtField(CellEditorDef cellEditorDef, String name, Object value, int width) {
		StringBuffer sb = new StringBuffer();

		if (cellEditorDef instanceof ComboBoxCellEditorDef) {
			ComboBoxCellEditorDef comboBoxCellEditor = (ComboBoxCellEditorDef) cellEditorDef;
			Map itemMap = comboBoxCellEditor.getMap();
			if (itemMap != null) {

				sb.append("new Ext.form.ComboBox({store:").append(writeStore(itemMap));
				sb.append(",valueField:\"value\",displayField:\"text\"");
				sb.append(",mode:'local',editable:false,allowBlank:false,triggerAction:'all'");
				sb.append(",name:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'");
				sb.append(",hiddenName:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'");
				sb.append(",fieldLabel:'").append(Utils.javascriptEncode(name)).append("'");
				sb.append(",forceSelection:true");

				if (width > 0) {
					sb.append(",width:").append(width);
				}
				if (value != null) {
					sb.append(",value:'").append(Utils.javascriptEncode(value.toString())).append("'");
				}
				sb.append("})");
			}
		} else if (cellEditorDef instanceof CheckBoxFieldCellEditorDef) {
			CheckBoxFieldCellEditorDef checkBoxFieldCellEditor = (CheckBoxFieldCellEditorDef) cellEditorDef;
			Map itemMap = checkBoxFieldCellEditor.getMap();
			if (itemMap != null) {
				sb.append("new Ext.fr.CheckBoxField({store:").append(writeStore(itemMap));
				sb.append(",valueField:\"value\",displayField:\"text\"");
				sb.append(",allowBlank:false");
				sb.append(",name:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'");
				sb.append(",hiddenName:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'");
				sb.append(",fieldLabel:'").append(Utils.javascriptEncode(name)).append("'");

				if (width > 0) {
					sb.append(",width:").append(width);
				}
				if (value != null) {
					sb.append(",value:'").append(Utils.javascriptEncode(value.toString())).append("'");
				}
				sb.append("})");
			}
		} else if (cellEditorDef instanceof RadioFieldCellEditorDef) {
			RadioFieldCellEditorDef radioFieldCellEditor = (RadioFieldCellEditorDef) cellEditorDef;
			Map itemMap = radioFieldCellEditor.getMap();
			if (itemMap != null) {
				sb.append("new Ext.fr.RadioField({store:").append(writeStore(itemMap));
				sb.append(",valueField:\"value\",displayField:\"text\"");
				sb.append(",allowBlank:false");
				sb.append(",name:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'");
				sb.append(",hiddenName:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'");
				sb.append(",fieldLabel:'").append(Utils.javascriptEncode(name)).append("'");

				if (width > 0) {
					sb.append(",width:").append(width);
				}
				if (value != null) {
					sb.append(",value:'").append(Utils.javascriptEncode(value.toString())).append("'");
				}
				sb.append("})");
			}
		} else if (cellEditorDef instanceof NumberCellEditorDef) {
			NumberCellEditorDef numberCellEditorDef = (NumberCellEditorDef) cellEditorDef;
			double mxv = numberCellEditorDef.getMaxValue();
			double mnv = numberCellEditorDef.getMinValue();
			int dec = numberCellEditorDef.getMaxDecimalLength();

			// A missing or blank number becomes "0". The value is written without quotes, so it
			// has to read as a script number.
			if (value == null || value.toString().trim().length() == 0) {
				value = "0";
			}
			sb.append("new Ext.form.NumberField({fieldLabel:'").append(Utils.javascriptEncode(name)).append("'").append(",name:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'").append(",maxValue:").append(mxv).append(",minValue:").append(mnv).append(",decimalPrecision:").append(dec).append(",value:").append(Utils.javascriptEncode(value.toString()));

			if (width > 0) {
				sb.append(",width:").append(width);
			}
			sb.append("})");

		} else if (cellEditorDef instanceof DateCellEditorDef) {

			sb.append("new Ext.form.DateField({fieldLabel:'").append(Utils.javascriptEncode(name)).append("'").append(",name:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'").append(",format:'Y-m-d'");

			if (width > 0) {
				sb.append(",width:").append(width);
			}
			// The value goes through the shared date format; if formatting throws, as for a
			// non-date value, its own toString is written instead.
			if (value != null) {
				try {
					value = BaseCoreConstants.dateFormat.format(value);
				} catch (Exception e) {

				}

				sb.append(",value:'").append(Utils.javascriptEncode(value.toString())).append("'");
			}

			sb.append("})");
		} else {
			sb.append("new Ext.form.TextField({");
			sb.append("fieldLabel:").append("'").append(Utils.javascriptEncode(name)).append("'");
			sb.append(",name:'").append(BaseUtils.cjkEncode(Utils.javascriptEncode(name))).append("'");

			// The regex is placed between slashes as given, and the error text between double
			// quotes, so both must already be valid at those places in the script;
			// allowBlank:false is written only when the editor disallows blanks.
			if (cellEditorDef instanceof TextCellEditorDef) {
				TextCellEditorDef def = (TextCellEditorDef) cellEditorDef;
				if (def.getRegex().length() > 0) {
					sb.append(",regex:/").append(def.getRegex()).append("/");
					sb.append(",msgTarget:\"under\"");
				}
				if (def.getErrorMessage().length() > 0) {
					sb.append(",regexText:\"").append(def.getErrorMessage()).append("\"");
				}

				if (! def.isAllowBlank()) {
					sb.append(",allowBlank:false");
				}
			}

			if (width > 0) {
				sb.append(",width:").append(width);
			}
			if (value != null) {
				sb.append(",value:'").append(Utils.javascriptEncode(value.toString())).append("'");
			}
			sb.append(",plain:true})");
		}

		return sb;
	}

	/**
	 * Builds a SimpleStore of [value, text] pairs from the map. Non-number keys and values are
	 * script-encoded and quoted, while numbers go in as they are. Every key's text is also
	 * cjk-encoded. Commas go between pairs, and an empty map gives data:[].
	 */
	private static StringBuffer writeStore(Map map) {
		StringBuffer sb = new StringBuffer();

		sb.append("new Ext.data.SimpleStore({fields:[\"value\",\"text\"],data:[");
		for (Iterator keyIt = map.keySet().iterator(); keyIt.hasNext();) {
			Object key = keyIt.next();
			Object val = map.get(key);
			if (! (key instanceof Number)) {
				key = new StringBuffer().append("\"").append(Utils.javascriptEncode(String.valueOf(key))).append("\"").toString();
			}
			if (! (val instanceof Number)) {
				val = new StringBuffer().append("\"").append(Utils.javascriptEncode(String.valueOf(val))).append("\"").toString();
			}
			sb.append("[").append(BaseUtils.cjkEncode(key.toString())).append(",").append(val).append("]");
			if (keyIt.hasNext()) {
				sb.append(",");
			}
		}
		sb.append("]})");
		return sb;
	}

}
