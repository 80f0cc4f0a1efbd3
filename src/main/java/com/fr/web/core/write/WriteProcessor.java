/*
 * Serves the browser side of an editable report. dealWithRequest looks up the session by ID and
 * routes an op string to one of three handlers: rendering one sheet as HTML, or appending or
 * deleting data on the executed workbook. dealWithPageHtml fills the page template, including
 * toolbar script built from the report's cells and web attributes. Sheet rendering walks cells row
 * by row and keeps a byte grid of covered positions, so blank TDs fill the gaps. Styles collected
 * along the way are written as CSS classes after the table, and option maps are appended as script
 * to the session's text buffer.
 */
package com.fr.web.core.write;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.background.Background;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportGUIAttr;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CheckBoxFieldCellEditorDef;
import com.fr.report.cellElement.ComboBoxCellEditorDef;
import com.fr.report.cellElement.DateCellEditorDef;
import com.fr.report.cellElement.FileCellEditorDef;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.NumberCellEditorDef;
import com.fr.report.cellElement.RadioFieldCellEditorDef;
import com.fr.report.cellElement.TextCellEditorDef;
import com.fr.report.cellElement.TextFormat;
import com.fr.report.core.ExWorkSheet;
import com.fr.report.core.FormException;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.paint.PaintUtil;
import com.fr.report.io.core.IOHelper;
import com.fr.util.Utils;
import com.fr.web.config.ServerConfigManager;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 回写类，用于将报表内容回写至服务端。
 */
public class WriteProcessor {

	/**
	 * Computed once when the class loads; writeReportPane compares it with "success" to decide
	 * whether to append a registration notice under each sheet.
	 */
	private static final String flagString = WebUtils.checkServer();

	/**
	 * Every member is static, so no instance is needed.
	 */
	private WriteProcessor() {
	}

	/**
	 * 处理http 请求
	 * 
	 * @param op
	 *            - 操作标志
	 * @param sessionID
	 *            - sessionID 字符串
	 * @param req
	 *            - http请求对象
	 * @param res
	 *            - http相应对象
	 * @throws Exception
	 */
	public static void dealWithRequest(String op, String sessionID,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// 取得SessionIDInfor
		java.util.Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		// The session map is keyed by the session ID string; a missing entry means the request
		// refers to an unknown or expired session.
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
		// Reports the timed-out ID and returns before any handler runs, so the handlers can rely
		// on a non-null SessionIDInfor.
		if (sessionIDInfor == null) {
			WebUtils.error(req, res, new StringBuffer().
					append("SessionID: \"").append(sessionID).
					append("\" time out.").toString());
			return;
		}
		// Ops are matched ignoring case; an op that matches none of the three writes nothing to
		// the response.
		if ("write_readContent".equalsIgnoreCase(op)) {
			readContent(sessionID, sessionIDInfor, req, res);
		} else if ("write_appendData".equalsIgnoreCase(op)) {
			appendData(sessionIDInfor, req, res);
		} else if ("write_deleteData".equalsIgnoreCase(op)) {
			deleteData(sessionIDInfor, req, res);
		}
	}

	/**
	 * 前台输出页面内容
	 * 
	 * @param req
	 *            - http请求对象
	 * @param res
	 *            - http相应对象
	 * @throws Exception
	 */
	public static void dealWithPageHtml(HttpServletRequest req,
			HttpServletResponse res, String sessionID) throws Exception {
		java.util.Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
		// Unlike dealWithRequest, a missing session here ends the request silently, with no error
		// text.
		if (sessionIDInfor == null) {
			return;
		}
		// The map supplies the placeholders that page.html consumes when dealWithTemplate renders
		// it below.
		java.util.Map map = WebUtils.createTemplateMap(req);
		FRContext frContext = FRContext.getFRContext();
		map.put("charset", frContext.getServerConfigManager().getServerCharset());
		map.put("sessionID", sessionID);

		Report report = sessionIDInfor.getReport();

		ReportWebAttr reportWebAttr = report.getReportWebAttr();
		// The report's own web attributes are used only when it specifies its own toolbar;
		// otherwise the server-wide ones apply. writeFormToolBar applies the same rule, so the
		// title and the buttons come from the same source.
		if (reportWebAttr == null || !reportWebAttr.isSpecifiedToolbar()) {
			reportWebAttr = FRContext.getFRContext().getServerConfigManager().getReportWebAttr();
		}

		// Without a configured title, the localized text for "Reportlet" is used.
		if (reportWebAttr.getTitle() != null) {
			map.put("reportlet.title", reportWebAttr.getTitle());
		} else {
			map.put("reportlet.title", Inter.getLocText("Reportlet"));
		}

		map.put("op", "&op=write");
		// The script placeholder carries the toolbar JavaScript produced by writeFormScript and
		// writeFormToolBar.
		map.put("script",
				writeFormScript(WebUtils.createHttpURL(req), sessionIDInfor));

		// Only IOException is caught and logged here; any other exception from the template call
		// reaches the caller.
		try {
			PrintWriter writer = WebUtils.createPrintWriter(res,
					frContext.getServerConfigManager().getServerCharset());
			ReportUtils.dealWithTemplate(
					"/com/fr/web/core/page.html", writer, map);
			writer.flush();
			writer.close();
		} catch (IOException ioe) {
			FRCoreContext.log(ioe);
		}
	}

	// 书写前台js，现在使用Ext的方式。
	private static StringBuffer writeFormScript(String httpURL,
			SessionIDInfor sessionIDInfor) {
		// The script template receives a single key, toolbarButtons.
		java.util.Map map = new java.util.HashMap();
		// 写成基于ext的风格
		map.put("toolbarButtons", writeFormToolBar(httpURL, sessionIDInfor));
		// The template is rendered into a StringWriter rather than the response, so its text can
		// be returned and embedded in the page template.
		java.io.StringWriter sw = new java.io.StringWriter();
		try {
			PrintWriter writer = new PrintWriter(sw);
			ReportUtils.dealWithTemplate(
					"/com/fr/web/core/tpl_write_script.js",
					new java.io.PrintWriter(sw), map);
			writer.flush();
			writer.close();
		} catch (java.io.IOException ioe) {
			FRCoreContext.log(ioe);
		}
		// Returns the StringWriter's own buffer holding the rendered script.
		return sw.getBuffer();
	}

	/**
	 * 读取回写内容
	 * 
	 * @throws Exception
	 */
	private static void readContent(String sessionID,
			SessionIDInfor sessionIDInfor, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Integer.parseInt throws NumberFormatException when the parameter is not a number, and
		// that ends the request with an exception.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(
				req, "reportIndex"));
		// Sheet content comes from the executed report, cast to WorkBook, whereas the page title
		// and toolbar use getReport().
		WorkBook workBook = (WorkBook) sessionIDInfor.getExecutedReport();
		Report report = workBook.getReport(reportIndex);

		FRContext frContext = FRContext.getFRContext();
		ServerConfigManager serverConfigManager = frContext.getServerConfigManager();

		// The response writer uses the server charset, the same one dealWithPageHtml declares in
		// the page template.
		PrintWriter writer = WebUtils.createPrintWriter(res,
				serverConfigManager.getServerCharset());
		writeReportPane(writer, report, reportIndex, req, sessionIDInfor,
				sessionID);
		writer.flush();
		writer.close();
	}

	/**
	 * 标签页的具体内容，包括左上角、工具条、标签条、表格、状态条
	 */
	private static void writeReportPane(PrintWriter writer, Report report,
			int reportIndex, HttpServletRequest req,
			SessionIDInfor sessionIDInfor, String sessionID) {

		// The outer grid has two rows: corner and column headers on top, then row headers and the
		// sheet. The fixed table layout keeps the header widths in line with the sheet's columns.
		writer.write("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" style=\"table-layout:fixed;height:100%;width:100%;\">"); 
		writer.write("<tbody>");

		// The header row is fixed at 20px.
		writer.write("<tr style=\"height:20px;\">");
		writer.write("<td valign=\"top\" style=\"width:30px\" style=\"border:1px solid #FFFFFF\">"); 
		// 角，不动。
		writer.write(new StringBuffer().append("<div style=\"height:100%\" id=\"corner-")
				.append(reportIndex).append("\">").toString());
		writer.write("<table width=\"100%\" height=\"100%\" cellspacing=\"0\" cellpadding=\"0\" style=\"border-collapse:collapse;\"><tbody><tr><td height=\"100%\" class=\"cH\"></td></tr></tbody></table>"); 
		writer.write("</div>");		
		writer.write("</td>");

		writer.write("<td valign=\"top\">");
		// 列标题
		writer.write(new StringBuffer().append("<div id=\"cH-").append(reportIndex).append(
				"\" style=\"height:100%;width:100%;overflow:hidden;\">").toString()); 

		// The header strip covers at least 30 columns even when the report has fewer. With 5
		// columns, the widths of columns 0 to 29 are summed, so a narrow sheet still shows a full
		// row of headers.
		int width = 0;
		int columnCount = report.getColumnCount();
		int size = Math.max(columnCount, 30);
		for (int i = 0; i < size; i++) {
			width += report.getColumnWidth(i);
		}
		writer.write(new StringBuffer().append("<table cellspacing=\"0\" cellpadding=\"0\" style=\"border-collapse:collapse;table-layout:fixed;width:").append(width).append("px;height:100%;\">").toString()); 

		// The colgroup repeats the same widths, so the fixed layout honours them cell by cell.
		writer.write("<colgroup>");
		int size1 = Math.max(columnCount, 30);
		for (int i = 0; i < size1; i++) {
			writer.write(new StringBuffer().append("<col style=\"width:").append(report.getColumnWidth(i)).append("px\">").toString()); 
		}
		writer.write("</colgroup>");

		writer.write("<tbody><tr>");
		int size2 = Math.max(columnCount, 30);
		for (int i = 0; i < size2; i++) {
			writer.write(new StringBuffer().append("<td align=\"center\" id=\"cH-").append(i).append("-").append(
					reportIndex).append("\" class=\"cH\" style=\"width:").append(report.getColumnWidth(i)).append(
					"px\"><div>").toString()); 
			// Labels are 1-based: column index 0 gets the label for 1.
			writer.write(BaseCoreUtils.convertIntToABC(i + 1));
			writer.write("</div></td>");
		}
		writer.write("</tr></tbody></table>");
		writer.write("</div></td>");
		writer.write("</tr>");

		// 行标题与工作表
		writer.write("<tr>");
		// 行标题
		writer.write(new StringBuffer().append("<td valign=\"top\"><div id=\"rH-").append(reportIndex).append("\" style=\"width:100%;height:100%;overflow:hidden\"><table cellspacing=\"0\" cellpadding=\"0\" border=\"0\" style=\"border-collapse:collapse;width:100%\"><tbody>").toString()); 
		// Row headers also cover at least 30 rows. A zero-height row keeps its header cell but
		// hides it with display:none, so header i stays aligned with sheet row i.
		int size3 = Math.max(report.getRowCount(), 30);
		for (int i = 0; i < size3; i++) {
			double rowHeight = report.getRowHeight(i);
			writer.write(new StringBuffer().append("<tr>").append("<td id=\"rH-").append(i).append('-').append(
					reportIndex).append("\"").toString()); 
			if (rowHeight == 0) {
				writer.write(new StringBuffer().append(" style=\"display:none\"").toString());
			} else {
				writer.write(new StringBuffer().append(" height=\"").append(rowHeight).append("\"").toString());
			}
			// The visible row number is i + 1.
			writer.write(new StringBuffer().append(" class=\"rH\">").append(i + 1).append("</td></tr>").toString());
		}
		writer.write("</tbody></table></div></td>");

		// 工作表
		// 校验公式
		boolean hasValueVerifier = report.getReportWriteAttr()
				.getValueVerifierCount() > 0;
		writer.write(new StringBuffer().append("<td valign=\"top\">").toString());
		writer.write(new StringBuffer().append("<div id=\"sheet-").append(reportIndex).append("\" vv=\"").append(
				hasValueVerifier).append("\" class=\"sheet\" style=\"width:100%;height:100%\">").toString()); 
		// 一个关键的方法
		writeJSReport(writer, report, reportIndex, req, sessionIDInfor, sessionID);
		// 编辑框DIV
		writer.write(new StringBuffer().append("<div id=\"fD-").append(reportIndex).append("\" class=\"fD\">").toString()); 
		writer.write(new StringBuffer().append("<span id=\"tS-").append(reportIndex).append("\" class=\"tS\" style=\"display:none;\"><img width=\"1\" height=\"1\" src=\"").append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/s.gif\"/></span>").toString()); 
		writer.write(new StringBuffer().append("<div id=\"fSC-").append(reportIndex).append("\" class=\"fSC\"><img width=\"1\" height=\"1\" style=\"display: none;\" src=\"").append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/s.gif\"/></div>").toString()); 
		writer.write("</div>");
		// 编辑单元格的div
		writer.write(new StringBuffer().append("<div style=\"position:absolute;visibility:hidden;z-index:4;")
				.append("padding-left: 0px;\"") // 在这之前表格的td与div存在缝隙
				.append(" class=\"x-form-element\"")
				.append(" id=\"editorDIV-").append(reportIndex).append("\"></div>").toString());
		writer.write("</div>");
		writer.write("</div></td>");
		writer.write("</tr>");

		writer.write("</tbody></table>");
		// 弹出菜单的div
		writer.write("<div id=\"poupMenuDIV\" style=\"z-index:3;visibility:visible\"></div>");
		// 增加未注册提示信息.
		if (!flagString.equals("success")) {
			writer.write(new StringBuffer().append(
					"<div style='position:absolute;left:32px;bottom:15px; font:normal bolder 10pt Arial'>").append(
					Inter.getLocText("Registration-Please_Purchase_FineReport_Enterprise_Edition")).append(
					WebUtils.writeRegistration(req, sessionID)).append("</div>").toString());
		}
	}

	/**
	 * 每页写的js内容，里面写的是具体的工作表的内容。
	 */
	private static void writeJSReport(PrintWriter writer, Report report,
			int reportIndex, HttpServletRequest req,
			SessionIDInfor sessionIDInfor, String sessionID) {
		// The sheet table's width sums only the report's real columns, unlike the header strip,
		// which pads to 30.
		writer.write(new StringBuffer().append("<table id=table-").append(reportIndex).toString());
		writer.write(" style=\"table-layout:fixed;overflow:hidden;border-collapse:collapse;");

		int columnCount = report.getColumnCount();
		int width = 0;
		for (int i = 0; i < columnCount; i++) {
			width += report.getColumnWidth(i);
		}
		writer.write(new StringBuffer().append("width:").append(width).append("px;\"").toString());
		writer.write(" ");
		writer.write("cellSpacing=\"0\" cellPadding=\"0\">");

		writer.write("<colgroup>");
		for (int i = 0; i < columnCount; i++) {
			writer.write(new StringBuffer().append("<col style=\"width:").append(report.getColumnWidth(i)).append("px\">").toString());
		}
		writer.write("</colgroup>");

		writer.write("<tbody>");
		// java端的style定义成js端的好，想指定的记住。
		java.util.List styleList = new java.util.ArrayList();
		// Entry 0 is the default style. A TD's class s<reportIndex>-<n> points at position n in
		// this list, so entries must never be reordered or removed before the CSS is written after
		// the table. Deduplication uses indexOf, so it relies on Style equality.
		styleList.add(Style.DEFAULT_STYLE);
		// Collects the distinct option maps of combo box, checkbox and radio editors; a map's
		// index n becomes the script name FR.m<n>.
		java.util.List mapList = new java.util.ArrayList();

		// The index of the row whose <tr> is currently open; -1 means no row has been opened yet.
		int lastRowPainted = -1;

		int rowCount = report.getRowCount();
		// columnCount在上面已经定义过了。
		byte[][] planar = new byte[rowCount][];
		for (int i = 0; i < planar.length; i++) {
			byte[] linear = new byte[columnCount];
			for (int j = 0; j < linear.length; j++) {
				linear[j] = 0;
			}
			planar[i] = linear;
		}

		CellElement ce = null;

		// Cells are processed in the order getRow returns them, and the row actually used is each
		// cell's own getRow. The blank filling assumes cells in a row arrive left to right.
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			CellElement[] cells = report.getRow(rowIndex);

			for (int ci = 0, clen = cells.length; ci < clen; ci++) {
				ce = cells[ci];
				int ceRowIndex = ce.getRow();
				int ceColumnIndex = ce.getColumn();
				int ceRowSpan = ce.getRowSpan();
				int ceColumnSpan = ce.getColumnSpan();

				// A cell whose span crosses the sheet edge is logged and skipped, so planar is
				// never indexed out of range. With 10 rows, a cell at row 8 spanning 3 rows gives
				// 8+3-1=10 >= 10 and is skipped.
				if (ceRowIndex < 0
						|| ceRowIndex + ceRowSpan - 1 >= rowCount
						|| ceColumnIndex < 0
						|| ceColumnIndex + ceColumnSpan - 1 >= columnCount) {
					FRCoreContext.log(new StringBuffer().append(ce).append(
							" out of Range!").toString());
					continue;
				}

				// A row's first cell opens the rows needed to reach it. For the first cell, delta
				// is ceRowIndex + 1. A first cell at row 2 gives delta 3: rows 0 and 1 are written
				// complete with blank TDs and closed, and row 2 is left open for the cell.
				if (lastRowPainted < ceRowIndex) {
					if (lastRowPainted == -1) {
						int delta = ceRowIndex - lastRowPainted;
						for (int di = 0; di < delta; di++) {
							double rowHeight = report.getRowHeight(di);
							writer.write("<tr style=\"height:");
							writer.write(new StringBuffer().append(rowHeight).append("px;\"").toString());
							if (di == delta - 1) {
								writer.write(" >");
							} else {
								writer.write(" >");
								fillBlankTD(writer, planar, di, columnCount - 1,
										reportIndex, report, styleList);
								writer.write("</tr>");
							}
						}
					} else {
						// Later rows first finish the open row with blanks up to the last column
						// and close it. They then open every row up to the new one, filling and
						// closing the intermediate rows. With lastRowPainted 3 and a cell in row
						// 6, rows 4 and 5 are written complete and row 6 is left open. fillBlankTD
						// skips positions already covered by a rowspan from above.
						fillBlankTD(writer, planar, lastRowPainted, columnCount - 1, reportIndex, report, styleList);
						writer.write("</tr>");
						int delta = ceRowIndex - lastRowPainted;
						for (int di = 1; di <= delta; di++) {
							int r = lastRowPainted + di;
							double rowHeight = report.getRowHeight(r);
							writer.write("<tr style=\"height:");
							writer.write(new StringBuffer().append(rowHeight).append("px;\"").toString());
							if (di == delta) {
								writer.write(" >");
							} else {
								// firefox 不支持以相对宽度(百分比)定制tr高度，我们只能以相对值处理
								writer.write(" >");
								fillBlankTD(writer, planar, r, columnCount - 1,
										reportIndex, report, styleList);
								writer.write("</tr>");
							}
						}
					}

					lastRowPainted = ceRowIndex;
				}

				// Blanks for unfilled columns left of the cell come first, then the cell's whole
				// span is marked, then its TD is written. Because the marking comes before later
				// rows are filled, no blank TD is emitted under a covering rowspan or colspan.
				fillBlankTD(writer, planar, ceRowIndex, ceColumnIndex - 1,
						reportIndex, report, styleList);
				fillContentTD(planar, ceRowIndex, ceColumnIndex, ceRowSpan,
						ceColumnSpan);
				writer.print(cellElementToTDBuf(ce, report, reportIndex,
						styleList, mapList, req, sessionIDInfor, sessionID));
			}
		}

		// ce is the last cell taken from the loop, including one skipped as out of range. When the
		// sheet has no cells, no rows are written at all.
		if (ce != null) {
			fillBlankTD(writer, planar, ce.getRow(), columnCount - 1,
					reportIndex, report, styleList);
			writer.write("</tr>");

			// After the last row is closed, bare rows cover the rest of the last cell's span and
			// then every remaining sheet row. With 10 rows and a last cell at row 5 with rowspan
			// 2, one row is written for row 6 and delta = 10-5-2 = 3 rows for rows 7 to 9.
			int rowSpan = ce.getRowSpan();
			for (int ri = 1; ri < rowSpan; ri++) {
				fillBlankTR(writer, report.getRowHeight(ri + ce.getRow()));
			}
			int delta = rowCount - ce.getRow() - ce.getRowSpan();
			for (int ri = delta; ri > 0; ri--) {
				fillBlankTR(writer, report.getRowHeight(rowCount - ri));
			}
		}
		writer.write("</tbody>");

		writer.write("</table>");

		// 写出报表的其他细节
		writer.write("<style type='text/css'>");

		// The CSS is written after the table because styleList only reaches its final size once
		// every TD has been produced. Each entry becomes class .s<reportIndex>-<n>.
		int slen = styleList.size();
		for (int si = 0; si < slen; si++) {
			writer.write(new StringBuffer().append(".s").append(reportIndex).
					append("-").append(si).append("{").toString());
			writer.print(convertStyleToString((Style) styleList.get(si)));
			writer.write("}");
		}

		writer.write("</style>");

		// 写出回写单元格具体信息了，在Java端写成js脚本，记录在session中。
		// 该StringBuffer中只含有回写单元格所有的扩展信息，形如：FR.m2=[["0","110-999"],["112","已婚"],["114","未婚"]];
		StringBuffer textBuffer = sessionIDInfor.getTextBuffer();

		// Each map becomes FR.m<n> = an array of [key, value] pairs. Both key and value are turned
		// into strings and JavaScript-encoded, with commas only between pairs. An empty map yields
		// FR.m<n>=[];.
		for (int mi = 0, mlen = mapList.size(); mi < mlen; mi++) {
			Map map = (Map) mapList.get(mi);
			textBuffer.append("FR.m").append(mi).append("=[");
			for (Iterator keyIt = map.keySet().iterator(); keyIt.hasNext();) {
				Object key = keyIt.next();
				// 写出值。
				Object val = map.get(key);
				textBuffer.append("[\"").append(Utils.javascriptEncode(String.valueOf(key))).append("\",\"").append(
						Utils.javascriptEncode(String.valueOf(val))).append("\"]");
				if (keyIt.hasNext()) {
					textBuffer.append(',');
				}
			}
			textBuffer.append("];");
		}
	}

	/**
	 * 填充空白的TD
	 */
	private static void fillBlankTD(PrintWriter writer, byte[][] planar,
			int row, int column, int sheetIndex, Report report, List styleList) {
		// column is the last column to fill, inclusive. A cell at column 0 passes -1, and nothing
		// is written.
		if (column < 0 || row < 0) {
			return;
		}

		// Only unfilled positions get a TD, and each one is marked as it is written. A blank
		// cell's style starts from the default and takes borders from its neighbours via
		// modifyStyle, then joins styleList like any cell's style.
		for (int startColumn = 0; startColumn <= column; startColumn++) {
			if (planar[row][startColumn] == 0) {
				planar[row][startColumn] = 1;
				Style style = modifyStyle(null, report, startColumn, row, 1, 1);
				int styleIndex = styleList.indexOf(style);
				if (styleIndex < 0) {
					styleList.add(style);
					styleIndex = styleList.size() - 1;
				}
				writer.write(new StringBuffer().append("<td").append(" id=\"").append(
						new ColumnRow(startColumn, row)).append("-").append(sheetIndex).append("\" class=\"s").append(
						sheetIndex).append('-').append(styleIndex).append("\" >").append("</td>").toString()); 
			}
		}
	}

	/**
	 * 填充内容
	 */
	private static void fillContentTD(byte[][] planar, int row, int column,
			int rowSpan, int columnSpan) {
		// Marks every position of the span; the caller has already checked that the span fits
		// inside planar.
		for (int r = 0; r < rowSpan; r++) {
			for (int c = 0; c < columnSpan; c++) {
				planar[r + row][c + column] = 1;
			}
		}
	}

	/**
	 * 填充空白的行
	 */
	private static void fillBlankTR(PrintWriter writer, double rowHeight) {
		// Writes a row with only its height and no TDs; a zero-height row is also hidden.
		writer.write("<tr style=\"height:");
		// Firefox 会忽略百分比高度的定义，所以这里我们采用绝对值给出高度
		writer.write(new StringBuffer().append(rowHeight).append("px;").toString());
		if (rowHeight == 0) {
			writer.write("display:none;");
		}
		writer.write("\" />");
	}

	/**
	 * @param cellElement
	 * @return 转换成相应单元格元素的文本.
	 */
	private static StringBuffer cellElementToTDBuf(CellElement cellElement,
			Report report, int reportIndex, List styleList, List mapList,
			HttpServletRequest req, SessionIDInfor sessionIDInfor,
			String sessionID) {
		StringBuffer sBuf = new StringBuffer();
		sBuf.append("<td");

		// The id combines the ColumnRow text with the reportIndex, matching the ids of the blank
		// TDs.
		sBuf.append(" id=\"").append(
				new ColumnRow(cellElement.getColumn(), cellElement.getRow()))
				.append('-').append(reportIndex).append("\"");

		// colSpan and rowSpan are written only when greater than 1.
		if (cellElement.getColumnSpan() > 1) {
			sBuf.append(" colSpan=");
			sBuf.append(cellElement.getColumnSpan());
		}

		if (cellElement.getRowSpan() > 1) {
			sBuf.append(" rowSpan=");
			sBuf.append(cellElement.getRowSpan());
		}

		// 计算单元格高度
		int cellHeight = 0;
		// Sums the heights of every spanned row. A total of 0 means all of them are hidden, so the
		// TD gets only grey side borders, with no class, editor or value.
		for (int ri = cellElement.getRow(), rs = cellElement.getRowSpan()
				+ cellElement.getRow(); ri < rs; ri++) {
			cellHeight += report.getRowHeight(ri);
		}
		if (cellHeight == 0) {
			sBuf.append(" style=\"border-right:1px solid #C0C0C0;border-left:1px solid #C0C0C0\"></td>"); 
			return sBuf;
		}

		// Any append type other than 2 adds ap="row" or ap="col", following the expand direction.
		// A cell without an expand attribute, or with another direction, gets no ap. Any non-zero
		// delete type adds del the same way.
		if (cellElement.getCellWriteAttr() != null) {
			if (cellElement.getCellWriteAttr().getAppendType() != 2) {
				if (cellElement.getCellExpandAttr() != null) {
					if (cellElement.getCellExpandAttr().getDirection() == CellExpandAttr.TOP_TO_BOTTOM) {
						sBuf.append(" ap=\"row\"");
					} else if (cellElement.getCellExpandAttr().getDirection() == CellExpandAttr.LEFT_TO_RIGHT) {
						sBuf.append(" ap=\"col\"");
					}
				}
			}
		}
		if (cellElement.getCellWriteAttr() != null) {
			if (cellElement.getCellWriteAttr().getDeleteType() != 0) {
				if (cellElement.getCellExpandAttr() != null) {
					if (cellElement.getCellExpandAttr().getDirection() == CellExpandAttr.TOP_TO_BOTTOM) {
						sBuf.append(" del=\"row\"");
					} else if (cellElement.getCellExpandAttr().getDirection() == CellExpandAttr.LEFT_TO_RIGHT) {
						sBuf.append(" del=\"col\"");
					}
				}
			}
		}
		// A cell without GUI attributes uses the default ones.
		CellGUIAttr cellGUIAttr = cellElement.getCellGUIAttr();
		if (cellGUIAttr == null) {
			cellGUIAttr = CellGUIAttr.DEFAULT_CELLGUIATTR;
		}

		// Editable state 0 defers to the report's GUI attributes, using a new ReportGUIAttr when
		// the report has none; 1 means editable; any other value means not editable. Only the
		// report-level case writes editable="false".
		boolean editable = true;
		if (cellGUIAttr.getEditableState() == 0) {
			ReportGUIAttr reportGUIAttr = report.getReportGUIAttr();
			if (reportGUIAttr == null) {
				reportGUIAttr = new ReportGUIAttr();
			}
			editable = reportGUIAttr.isEditable();
			if (!reportGUIAttr.isEditable()) {
				sBuf.append(" editable=\"false\"");
			}
		} else {
			editable = cellGUIAttr.getEditableState() == 1;
		}

		// The tooltip is framed by &#10; entities inside a single-quoted title attribute.
		String tooltip = cellGUIAttr.getTooltipText();
		if (tooltip != null) {
			sBuf.append(" title='&#10;");
			sBuf.append(tooltip);
			sBuf.append("&#10;'");
		}
		CellEditorDef cellEditorDef = cellGUIAttr.getCellEditorDef();
		// Editor attributes are written only for editable cells; a non-editable cell gets no
		// editor attribute even when one is defined.
		if (cellEditorDef != null && editable) {
			if (cellEditorDef instanceof TextCellEditorDef) {
				// 文本框正则表达式和错误提示信息
				sBuf.append(" editor=\"text\"");
				// regex and emsg are added only when non-empty, and blank="false" only when blanks
				// are disallowed.
				String text = "";
				if ((text = ((TextCellEditorDef) cellEditorDef).getRegex())
						.length() > 0) {
					sBuf.append(" regex=\"").append(text).append("\"");
				}
				if ((text = ((TextCellEditorDef) cellEditorDef)
						.getErrorMessage()).length() > 0) {
					sBuf.append(" emsg=\"").append(text).append("\"");
				}
				if (!((TextCellEditorDef) cellEditorDef).isAllowBlank()) {
					sBuf.append(" blank=\"false\"");
				}
			} else if (cellEditorDef instanceof NumberCellEditorDef) {
				// 最大值、最小值、精度
				sBuf.append(" editor=\"number\"");
				NumberCellEditorDef def = ((NumberCellEditorDef) cellEditorDef);
				// mxv and mnv are omitted when the limits equal Double.MAX_VALUE and
				// Double.MIN_VALUE; dec is always written.
				if (def.getMaxValue() != Double.MAX_VALUE) {
					sBuf.append(" mxv=\"").append(def.getMaxValue()).append(
							"\"");
				}
				if (def.getMinValue() != Double.MIN_VALUE) {
					sBuf.append(" mnv=\"").append(def.getMinValue()).append(
							"\"");
				}
				sBuf.append(" dec=\"").append(def.getMaxDecimalLength()).append(
						"\"");
			} else if (cellEditorDef instanceof ComboBoxCellEditorDef) {
				sBuf.append(" editor=\"comboBox\""); // 编辑框类型
				// Maps are deduplicated with mapList.indexOf, so cells with equal maps share one
				// FR.m entry. A cell without a map gets no map attribute. The checkbox and radio
				// branches below follow the same steps.
				java.util.Map map = cellElement.getMap();
				if (map != null) {
					int idx = mapList.indexOf(map);
					if (idx == -1) {
						mapList.add(map);
						idx = mapList.size() - 1;
					}
					sBuf.append(" map=\"m").append(idx).append("\"");
				}
			} else if (cellEditorDef instanceof CheckBoxFieldCellEditorDef) {
				sBuf.append(" editor=\"cbfld\"");
				java.util.Map map = cellElement.getMap();
				if (map != null) {
					int idx = mapList.indexOf(map);
					if (idx == -1) {
						mapList.add(map);
						idx = mapList.size() - 1;
					}
					sBuf.append(" map=\"m").append(idx).append("\"");
				}
			} else if (cellEditorDef instanceof RadioFieldCellEditorDef) {
				sBuf.append(" editor=\"rfld\"");
				java.util.Map map = cellElement.getMap();
				if (map != null) {
					int idx = mapList.indexOf(map);
					if (idx == -1) {
						mapList.add(map);
						idx = mapList.size() - 1;
					}
					sBuf.append(" map=\"m").append(idx).append("\"");
				}
			} else if (cellEditorDef instanceof DateCellEditorDef) {
				sBuf.append(" editor=\"date\"");
			} else if (cellEditorDef instanceof FileCellEditorDef) {
				sBuf.append(" editor=\"file\"");
			}
		}
		// The adjusted style is deduplicated into styleList like the blank cells' styles. The
		// class list also gets a "del" token when the DEL attribute is the Boolean.TRUE instance.
		Style style = cellElement.getStyle();
		style = modifyStyle(style, report, cellElement.getColumn(),
				cellElement.getRow(), cellElement.getColumnSpan(),
				cellElement.getRowSpan());
		int styleIndex = styleList.indexOf(style);
		if (styleIndex < 0) {
			styleList.add(style);
			styleIndex = styleList.size() - 1;
		}
		sBuf.append(" class=\"s").append(reportIndex).append('-').append(
				styleIndex);
		if (cellElement.getAttributes() != null
				&& cellElement.getAttributes().get("DEL") == Boolean.TRUE) {
			sBuf.append(" del");
		}
		sBuf.append("\"");

		// fmt tells the client how to parse and show values. A date editor with no style format
		// gets "D" plus the editor's format text, SimpleDateFormat gets "D" plus its pattern,
		// DecimalFormat gets its bare pattern, and the TextFormat instance gets "T".
		Format fmt = style.getFormat();
		if (fmt == null && cellEditorDef instanceof DateCellEditorDef) {
			String formatText = ((DateCellEditorDef) cellEditorDef).getFormatText();
			sBuf.append(" fmt=\"D").append(formatText).append("\"");
		}
		if (fmt instanceof SimpleDateFormat) {
			sBuf.append(" fmt=\"D").append(
					((SimpleDateFormat) fmt).toPattern()).append("\"");
		} else if (fmt instanceof DecimalFormat) {
			sBuf.append(" fmt=\"").append(((DecimalFormat) fmt).toPattern())
					.append("\"");
		} else if (fmt == TextFormat.getInstance()) {
			sBuf.append(" fmt=\"T\"");
		}

		// For a formula, fm holds its content without the first character, attribute-encoded; for
		// example, "=SUM(A1)" gives fm="SUM(A1)". The shown value then becomes the formula's
		// result.
		Object value = cellElement.getValue();
		if (value instanceof Formula) {
			sBuf.append(" fm=\"").append(
					encodeAttribute(((Formula) value).getContent().substring(1))).append("\"");
			value = ((Formula) value).getResult();
		}

		// 输出CellElement值的内容，时间经过特殊处理.
		String text = "";
		// Painters and images are drawn to a PNG of the cell's full spanned size and get no cv
		// attribute. When the width is 0 because every spanned column is hidden, the text stays
		// empty.
		if (value instanceof Painter || value instanceof Image) {
			int cellWidth = 0;
			for (int ci = cellElement.getColumn(), cs = cellElement
					.getColumnSpan()
					+ cellElement.getColumn(); ci < cs; ci++) {
				cellWidth += report.getColumnWidth(ci);
			}
			// hidden columns give no width, and no picture
			if (cellWidth > 0) {
				text = writeImageValue(cellElement, cellWidth, cellHeight, req,
						sessionIDInfor, sessionID);
			}
		} else if (value != null) {
			// Dates keep the unformatted dateTimeFormat text in cv; the displayed text uses the
			// style format, or dateFormat when there is none.
			if (value instanceof java.util.Date) {
				sBuf.append(" cv=\"").append(
						BaseCoreConstants.dateTimeFormat
								.format((java.util.Date) value)).append("\""); // 客户端保存未格式化
				if (fmt == null) {
					fmt = BaseCoreConstants.dateFormat;
				}
			} else {
				// Other values keep their encoded string form in cv. A non-empty String also gets
				// fmt="T" unless its format is already the text format, so a string that looks
				// like a number stays text on the client.
				sBuf.append(" cv=\"").append(encodeAttribute(String.valueOf(value))).append("\""); // 客户端保存未格式化的value
				// 为解决：在服务器端已经回写的data是字符类型客户端被认为成数字类型的问题。
				// 为FR添加对于字符类型的格式fmt="T"，这样在服务器端和客户端都可以将字符类型识别出来，从而含数字样式的字符不被误以为数字类型。
				if (fmt != TextFormat.getInstance()
						&& value instanceof String && value.toString().length() > 0) {
					sBuf.append(" fmt=\"T\"");
				}
			}
			// The displayed text is formatted with fmt and then HTML-encoded before it goes
			// between the TD tags.
			text = PaintUtil.valueToText(value, fmt);
			text = HTMLWriterUtils.htmlEncode(text);
		}
		sBuf.append('>').append(text);
		sBuf.append("</td>");
		return sBuf;
	}

	/**
	 * Escapes the five characters that could break out of a quoted HTML attribute and copies the
	 * rest unchanged; for example, a"b becomes a&quot;b.
	 */
	private static String encodeAttribute(String s) {
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\'':
				buf.append("&#39;");
				break;
			default:
				buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * 对不符合要求的style按要求重新构造一个：下、右边框取与相邻单元格中较宽的一个
	 */
	private static Style modifyStyle(Style style, Report report, int column,
			int row, int columnSpan, int rowSpan) {
		// A null style starts from the default. Each TD draws only its bottom and right borders,
		// so top and left are zeroed. The neighbour's top or left border is folded in when its
		// value is larger; on a tie, this cell's border is kept.
		if (style == null) {
			style = Style.DEFAULT_STYLE;
		}
		int border_bottom = style.getBorderBottom();
		Color border_bottom_color = style.getBorderBottomColor();
		int border_right = style.getBorderRight();
		Color border_right_color = style.getBorderRightColor();
		Style style_below, style_right;
		// The cell below is looked up under the span's first column and the cell to the right
		// beside its first row. For example, a bottom border of 1 with a border-top of 2 below
		// becomes 2, in the below cell's top colour.
		CellElement below = report.getCellElement(column, row + rowSpan);
		if (below != null) {
			style_below = below.getStyle();
			if (style_below != null
					&& style_below.getBorderTop() > border_bottom) {
				border_bottom = style_below.getBorderTop();
				border_bottom_color = style_below.getBorderTopColor();
			}
		}
		CellElement right = report.getCellElement(column + columnSpan, row);
		if (right != null) {
			style_right = right.getStyle();
			if (style_right != null
					&& style_right.getBorderLeft() > border_right) {
				border_right = style_right.getBorderLeft();
				border_right_color = style_right.getBorderLeftColor();
			}
		}
		return style.deriveBorder(0, Color.black,
				border_bottom, border_bottom_color, 0,
				Color.black, border_right, border_right_color);
	}

	/**
	 * 将单元格对于的值当作图片写出
	 */
	private static String writeImageValue(CellElement cellElement, int width,
			int height, HttpServletRequest req, SessionIDInfor sessionIDInfor,
			String sessionID) {
		StringBuffer elementBuf = new StringBuffer();
		// The image matches the cell's pixel size; paintContent draws onto it before the graphics
		// are disposed.
		BufferedImage bufferedImage = new BufferedImage(width, height,
				BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.setPaint(Color.white);
		cellElement.paintContent(g2d, width, height);
		bufferedImage.flush();
		g2d.dispose();

		// The image is stored in the session, and its index goes into the page_image URL, so a
		// later request can fetch it from there.
		int imageIndex = sessionIDInfor.addReportPageImage(bufferedImage);

		elementBuf.append("<img src=\"");
		elementBuf.append(WebUtils.createHttpURL(req));
		elementBuf.append("?op=page_image&sessionID=");
		elementBuf.append(sessionID);
		elementBuf.append("&imageIndex=");
		elementBuf.append(imageIndex);
		elementBuf.append("&format=png\"");
		elementBuf.append(">");
		return elementBuf.toString();
	}

	/**
	 * @param style
	 *            Style对象
	 * @return 该Style对象输出的CSS属性.
	 */
	private static StringBuffer convertStyleToString(Style style) {
		StringBuffer sBuf = new StringBuffer();

		// 修复了Opera中，一个表格div里面的内容溢出时，和其他部分一起滚动的缺陷。
		sBuf.append("overflow:hidden;");

		sBuf.append(HTMLWriterUtils.writeAlign(style));

		// 只输出下、右两个border定义
		sBuf.append(createCSSBorder(3, style.getBorderBottom(), style.getBorderBottomColor()));
		sBuf.append(createCSSBorder(4, style.getBorderRight(), style.getBorderRightColor()));

		// Text style 0 wraps long words; any other value keeps the text on one line.
		if (style.getTextStyle() == 0) {
			sBuf.append("word-wrap:break-word;");
		} else {
			sBuf.append("white-space:nowrap;");
		}

		FRFont frFont = style.getFRFont();
		sBuf.append(IOHelper.createCSSFont(frFont));
		// 只支持ColorBackground
		Background bg = style.getBackground();
		// Only a plain colour background is written, and white is skipped.
		if (bg instanceof ColorBackground) {
			ColorBackground cbg = (ColorBackground) bg;
			// 背景颜色为白色时就不用写上了。
			if (!cbg.getColor().equals(Color.white)) {
				sBuf.append("background:");
				sBuf.append(Utils.javaColorToCSSColor(cbg.getColor()));
				sBuf.append(";");
			}
		}

		// 左右留空
		if (style.getLeftIndent() > 0) {
			sBuf.append("padding-left:").append(style.getLeftIndent()).append(
					"px;");
		}
		if (style.getRightIndent() > 0) {
			sBuf.append("padding-right:")
					.append(style.getRightIndent()).append("px;");
		}

		return sBuf;
	}

	private static String createCSSBorder(int borderType, int borderStyle,
			Color color) {
		// A border style of 0 becomes a 1px #C0C0C0 line, so cells without borders still show the
		// grid, in the same grey used for zero-height cells.
		if (borderStyle == 0) {
			// 没有边框时输出灰色边框
			return IOHelper.createCSSBorder(borderType, 1,
					"#C0C0C0");
		} else {
			return IOHelper.createCSSBorder(borderType, borderStyle, color);
		}
	}

	/**
	 * 添加数据
	 */
	private static void appendData(SessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// reportIndex is read through WebUtils, while column and row come straight from
		// req.getParameter. A non-numeric value throws NumberFormatException.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(
				req, "reportIndex"));
		int column = Integer.parseInt(req.getParameter("column"));
		int row = Integer.parseInt(req.getParameter("row"));

		WorkBook workBook = (WorkBook) sessionIDInfor.getExecutedReport();
		Report report = workBook.getReport(reportIndex);
		// Only an ExWorkSheet is changed; for any other report type, nothing is done and the
		// response stays empty.
		if (report instanceof ExWorkSheet) {
			ExWorkSheet exs = (ExWorkSheet) report;
			try {
				exs.appendData(new ColumnRow(column, row));
			} catch (FormException e) {
				FRContext frContext = FRContext.getFRContext();
				PrintWriter writer = WebUtils.createPrintWriter(res,
						frContext.getServerConfigManager().getServerCharset());
				writer.print(e.getMessage());
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * 删除数据
	 */
	private static void deleteData(SessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// Mirrors appendData, except that deleteData is called on the ExWorkSheet at the given
		// position.
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(
				req, "reportIndex"));
		int column = Integer.parseInt(req.getParameter("column"));
		int row = Integer.parseInt(req.getParameter("row"));

		WorkBook workBook = (WorkBook) sessionIDInfor.getExecutedReport();
		Report report = workBook.getReport(reportIndex);
		if (report instanceof ExWorkSheet) {
			ExWorkSheet exs = (ExWorkSheet) report;
			try {
				exs.deleteData(new ColumnRow(column, row));
			} catch (FormException e) {
				FRContext frContext = FRContext.getFRContext();
				PrintWriter writer = WebUtils.createPrintWriter(res,
						frContext.getServerConfigManager().getServerCharset());
				writer.print(e.getMessage());
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * 写回写页面的工具条.
	 */
	private static StringBuffer writeFormToolBar(String httpURL,
			SessionIDInfor sessionIDInfor) {
		// Uses the same toolbar source rule as dealWithPageHtml. Each button's script is followed
		// by a newline and a pageToolbar.add('-') separator. Submit and verify are always present,
		// and the verify button starts disabled.
		Report report = sessionIDInfor.getReport();
		ReportWebAttr reportWebAttr = report.getReportWebAttr();
		if (reportWebAttr == null || !reportWebAttr.isSpecifiedToolbar()) {
			FRContext frContext = FRContext.getFRContext();
			reportWebAttr = frContext.getServerConfigManager().getReportWebAttr();
		}

		StringBuffer toolBarButtonsBuf = new StringBuffer();

		// 提交
		toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
				reportWebAttr, httpURL,
				"/com/fr/web/images/file/save.png" , Inter.getLocText("Submit"),
				"writeReport"));
		toolBarButtonsBuf.append("\n");
		toolBarButtonsBuf.append("pageToolbar.add('-');");

		// 验证
		toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
				reportWebAttr, httpURL,
				"/com/fr/web/images/verify.gif", Inter.getLocText("Verify-Verify"),
				"verifyReport"));
		toolBarButtonsBuf.append("\n");

		toolBarButtonsBuf.append("pageToolbar.add('-');");
		toolBarButtonsBuf.append(" verifyReportButton.disable();");

		// 首先，报表中得有写单元格
		boolean append = false, delete = false;
		// a workbook's cells are those of its sheets
		java.util.List ceList = new java.util.ArrayList();
		for (int i = 0; report instanceof WorkBook && i < ((WorkBook) report).getReportCount(); i++) {
			for (Iterator it = ((WorkBook) report).getReport(i).cellIterator(); it.hasNext();) {
				ceList.add(it.next());
			}
		}
		Iterator ceIt = report instanceof WorkBook ? ceList.iterator() : report.cellIterator();
		// The scan stops once both flags are set. An append type other than 2 enables the append
		// buttons; a non-zero delete type enables the delete buttons.
		while (ceIt.hasNext()) {
			CellElement ce = (CellElement) ceIt.next();
			if (ce.getCellWriteAttr() != null) {
				if (!append
						&& ce.getCellWriteAttr().getAppendType() != 2) {
					append = true;
				}
				if (!delete
						&& ce.getCellWriteAttr().getDeleteType() != 0) {
					delete = true;
				}
			}
			if (append && delete) {
				break;
			}
		}

		// The row and column buttons are both added disabled, and the column button is also
		// hidden. The delete group below follows the same pattern.
		if (append) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL,
					"/com/fr/web/images/appendRow.png",  Inter.getLocText("Utils-Add_Row"),
					"appendReportRow"));
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL,
					"/com/fr/web/images/appendColumn.png",  Inter.getLocText("Utils-Add_Column"),
					"appendReportColumn"));
			toolBarButtonsBuf.append("\n");
			toolBarButtonsBuf.append("pageToolbar.add('-');");
			toolBarButtonsBuf.append(" appendReportRowButton.disable();");
			toolBarButtonsBuf.append(" appendReportColumnButton.disable();");
			toolBarButtonsBuf.append(" appendReportColumnButton.hide();");
		}

		if (delete) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL,
					"/com/fr/web/images/deleteRow.png",  Inter.getLocText("Utils-Delete_Row"),
					"deleteReportRow"));
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL,
					"/com/fr/web/images/deleteColumn.png", Inter.getLocText("Utils-Delete_Column"),
					"deleteReportColumn"));
			toolBarButtonsBuf.append("\n");

			toolBarButtonsBuf.append("pageToolbar.add('-');");
			toolBarButtonsBuf.append(" deleteReportRowButton.disable();");
			toolBarButtonsBuf.append(" deleteReportColumnButton.disable();");
			toolBarButtonsBuf.append(" deleteReportColumnButton.hide();");
		}

		// 是否显示客户端打印按钮
		if (reportWebAttr.isShowPrintClient()) {
			toolBarButtonsBuf.append(HTMLWriterUtils
					.writeExtToolbarButton(reportWebAttr, httpURL, reportWebAttr.getPdfPrintIconObject(),
							Inter.getLocText("Utils-Print[Client]"), "printReportClient"));
			toolBarButtonsBuf.append("\n");
			toolBarButtonsBuf.append("pageToolbar.add('-');");
		}

		// 是否显示服务器端打印按钮
		if (reportWebAttr.isShowPrint()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL, reportWebAttr.getServerPrintIconObject(),
					Inter.getLocText("ReportServerP-Print[Server]"), "printReportServer"));
			toolBarButtonsBuf.append("\n");
			toolBarButtonsBuf.append("pageToolbar.add('-');");
		}

		// 是否显示导出PDF按钮
		if (reportWebAttr.isShowPDF()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL, reportWebAttr.getPdfIconObject(),
					Inter.getLocText("ReportServerP-PDF"), "exportReportToPDF"));
			toolBarButtonsBuf.append("\n");
			toolBarButtonsBuf.append("pageToolbar.add('-');");
		}

		// 是否显示导出EXCEL按钮
		if (reportWebAttr.isShowExcel()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL, reportWebAttr.getExcelIconObject(),
					Inter.getLocText("Excel"), "exportReportToExcel"));
			toolBarButtonsBuf.append("\n");
			toolBarButtonsBuf.append("pageToolbar.add('-');");
		}

		if (reportWebAttr.isShowExport()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL, reportWebAttr.getExportIconObject(),
					Inter.getLocText("Export"), "exportReport"));
			toolBarButtonsBuf.append("\n");
			toolBarButtonsBuf.append("pageToolbar.add('-');");
		}

		// 是否显示发送邮件按钮
		if (reportWebAttr.isShowEmail()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(
					reportWebAttr, httpURL, reportWebAttr.getEmailIconObject(),
					Inter.getLocText("Email"), "emailReport"));
			toolBarButtonsBuf.append("\n");
			toolBarButtonsBuf.append("pageToolbar.add('-');");
		}
		// Ends the toolbar with an empty text item named messageItem.
		toolBarButtonsBuf
				.append("messageItem = new Ext.Toolbar.TextItem(\"\");pageToolbar.add(messageItem);");
		return toolBarButtonsBuf;
	}
}
