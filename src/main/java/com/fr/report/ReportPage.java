package com.fr.report;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fr.base.background.Background;
import com.fr.base.core.list.DoubleList;
import com.fr.report.core.headerfooter.ReportHFPaintable;
import com.fr.report.core.paint.PaintElement;
import com.fr.report.parameter.Parameter;

/**
 * One printed page of a report. All sizes are pixels at 72 to the inch: the paper (landscape swaps
 * its width and height), the margins, the heights of the page header and footer (drawn inside the
 * top and bottom margins' inner edges), and the column widths and row heights of the part of the
 * report's grid on this page. The paint elements are placed in the content area, which starts at
 * (marginLeft, marginTop + headerHeight). Page numbers count from 1.
 */
public class ReportPage implements Serializable {
	private static final double PIXELS_PER_INCH = 72;

	private double width;
	private double height;
	private double marginLeft;
	private double marginTop;
	private double marginRight;
	private double marginBottom;
	private double headerHeight;
	private double footerHeight;
	private ReportHFPaintable headerPaintable = null;
	private ReportHFPaintable footerPaintable = null;
	private Background background;
	private boolean horizontalCenterOnPage;
	private boolean verticalCenterOnPage;
	private double[] columnWidthArray = new double[0];
	private double[] rowHeightArray = new double[0];
	private List paintElementList = new ArrayList();
	private int pageNumber;
	private int numberOfPage;

	/**
	 * A page without content, laid out by the report's page settings, with the report's header
	 * and footer (page type 0); a header or footer higher than its setting gets the height it
	 * needs.
	 */
	public ReportPage(Report report, int pageNumber, int numberOfPage) {
		ReportSettings settings = report.getReportSettings() == null ? new ReportSettings() : report.getReportSettings();
		PaperSize paperSize = settings.getPaperSize() == null ? PaperSize.PAPERSIZE_A4 : settings.getPaperSize();
		boolean landscape = settings.getOrientation() == ReportSettings.LANDSCAPE;
		width = (landscape ? paperSize.getHeight() : paperSize.getWidth()) * PIXELS_PER_INCH;
		height = (landscape ? paperSize.getWidth() : paperSize.getHeight()) * PIXELS_PER_INCH;
		Margin margin = settings.getMargin() == null ? new Margin() : settings.getMargin();
		marginLeft = margin.getLeft() * PIXELS_PER_INCH;
		marginTop = margin.getTop() * PIXELS_PER_INCH;
		marginRight = margin.getRight() * PIXELS_PER_INCH;
		marginBottom = margin.getBottom() * PIXELS_PER_INCH;
		background = settings.getBackground();
		horizontalCenterOnPage = settings.isHorizontalCenterOnPage();
		verticalCenterOnPage = settings.isVerticalCenterOnPage();
		this.pageNumber = pageNumber;
		this.numberOfPage = numberOfPage;

		Map parameterMap = new HashMap();
		ReportParameterAttr parameterAttr = report.getReportParameterAttr();
		for(int i = 0; parameterAttr != null && i < parameterAttr.getParameterCount(); i++) {
			Parameter parameter = parameterAttr.getParameter(i);
			if(parameter != null) {
				parameterMap.put(parameter.getName(), parameter.getValue());
			}
		}
		headerHeight = settings.getHeaderHeight() * PIXELS_PER_INCH;
		ReportHF header = report.getHeader(0);
		if(!isEmpty(header)) {
			headerPaintable = new ReportHFPaintable(header, pageNumber, numberOfPage, parameterMap);
			headerHeight = Math.max(headerHeight, headerPaintable.getPreferredHeight());
		}
		footerHeight = settings.getFooterHeight() * PIXELS_PER_INCH;
		ReportHF footer = report.getFooter(0);
		if(!isEmpty(footer)) {
			footerPaintable = new ReportHFPaintable(footer, pageNumber, numberOfPage, parameterMap);
			footerHeight = Math.max(footerHeight, footerPaintable.getPreferredHeight());
		}
	}

	private static boolean isEmpty(ReportHF hf) {
		return hf == null || hf.getLeftList().size() + hf.getCenterList().size() + hf.getRightList().size() == 0;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getMarginLeft() {
		return marginLeft;
	}

	public double getMarginTop() {
		return marginTop;
	}

	public double getMarginRight() {
		return marginRight;
	}

	public double getMarginBottom() {
		return marginBottom;
	}

	public double getHeaderHeight() {
		return headerHeight;
	}

	public double getFooterHeight() {
		return footerHeight;
	}

	/**
	 * The width of the content area: the paper less the left and right margins.
	 */
	public double getContentWidth() {
		return width - marginLeft - marginRight;
	}

	/**
	 * The height of the content area: the paper less the margins, the header and the footer.
	 */
	public double getContentHeight() {
		return height - marginTop - marginBottom - headerHeight - footerHeight;
	}

	/**
	 * Null when the report has no page header.
	 */
	public ReportHFPaintable getHeaderPaintable() {
		return headerPaintable;
	}

	public ReportHFPaintable getFooterPaintable() {
		return footerPaintable;
	}

	public Background getBackground() {
		return background;
	}

	public boolean isHorizontalCenterOnPage() {
		return horizontalCenterOnPage;
	}

	public boolean isVerticalCenterOnPage() {
		return verticalCenterOnPage;
	}

	public double[] getColumnWidthArray() {
		return columnWidthArray;
	}

	public void setColumnWidthArray(double[] columnWidthArray) {
		this.columnWidthArray = columnWidthArray;
	}

	public double[] getRowHeightArray() {
		return rowHeightArray;
	}

	public void setRowHeightArray(double[] rowHeightArray) {
		this.rowHeightArray = rowHeightArray;
	}

	public int getPaintElementCount() {
		return paintElementList.size();
	}

	public PaintElement getPaintElement(int index) {
		return (PaintElement)paintElementList.get(index);
	}

	public void addPaintElement(PaintElement paintElement) {
		paintElementList.add(paintElement);
	}

	public void removePaintElement(int index) {
		paintElementList.remove(index);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getNumberOfPage() {
		return numberOfPage;
	}

	/**
	 * Draws the whole page at the origin: the background, the header, the paint elements in the
	 * content area (centred as the page settings ask) and the footer.
	 */
	public void paint(Graphics2D g2d) {
		if(background != null) {
			background.paint(g2d, new Rectangle2D.Double(0, 0, width, height));
		}
		if(headerPaintable != null) {
			headerPaintable.paint(g2d, new Rectangle2D.Double(marginLeft, marginTop, getContentWidth(), headerHeight));
		}
		if(footerPaintable != null) {
			footerPaintable.paint(g2d, new Rectangle2D.Double(marginLeft, height - marginBottom - footerHeight, getContentWidth(), footerHeight));
		}
		double x = marginLeft;
		double y = marginTop + headerHeight;
		if(horizontalCenterOnPage) {
			x += (getContentWidth() - DoubleList.sumDoubleArray(columnWidthArray)) / 2;
		}
		if(verticalCenterOnPage) {
			y += (getContentHeight() - DoubleList.sumDoubleArray(rowHeightArray)) / 2;
		}
		Graphics2D content = (Graphics2D)g2d.create();
		content.translate(x, y);
		for(int i = 0; i < paintElementList.size(); i++) {
			((PaintElement)paintElementList.get(i)).paint(content);
		}
		content.dispose();
	}

}
