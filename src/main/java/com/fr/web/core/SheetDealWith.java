/*
 * Renders a report held in a session as an HTML page with a toolbar, and serves that report's
 * pages as an HTML fragment. dealWithPageHtml picks the web attributes (the report's own when it
 * specifies a toolbar, otherwise the server-wide ones), builds a script through writePageScript
 * and writePageToolbar, and fills the page.html template. readSheetContent takes the session from
 * its sessionID parameter and writes one sheet's pages, split by rules, inside a scrolling div.
 * Both return without writing anything when the session ID is not in the shared session map.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以网页的形式将报表的内容展现出来。
 */
public class SheetDealWith {

	private SheetDealWith() {}

	
	/**
	 * Fills the page template with the charset, sessionID, the op suffix "&op=sheet", a title and
	 * the generated script, then writes it in the server charset.
	 */
	public static void dealWithPageHtml(HttpServletRequest req, 
									    HttpServletResponse res,
									    String sessionID) throws Exception {

		Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		SessionIDInfor sessionIDInfor = (SessionIDInfor)sessionIDMap.get(sessionID);
		if(sessionIDInfor == null){//session已经失效
			return;
		}
		
		Map map = WebUtils.createTemplateMap(req);

		FRContext frContext = FRContext.getFRContext();

		map.put("charset", frContext.getServerConfigManager().getServerCharset());
		map.put("sessionID", sessionID);
		map.put("op", "&op=sheet");

		Report report = sessionIDInfor.getReport();
		ReportWebAttr reportWebAttr = report.getReportWebAttr();
		// writePageToolbar makes the same choice, so the title, toolbar position and buttons all
		// come from one attribute set.
		if(reportWebAttr == null || !reportWebAttr.isSpecifiedToolbar()){
			reportWebAttr = frContext.getServerConfigManager().getReportWebAttr();
		}

		// A missing title falls back to the localized "Reportlet" text.
		if(reportWebAttr.getTitle() != null){
			map.put("reportlet.title", reportWebAttr.getTitle());
		}else{
			map.put("reportlet.title", Inter.getLocText("Reportlet"));
		}
		map.put("script", writePageScript(reportWebAttr, WebUtils.createHttpURL(req), sessionIDInfor));

		// An IOException while writing is only logged; any other exception reaches the caller.
		try{
			PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());

			ReportUtils.dealWithTemplate("/com/fr/web/core/page.html", writer, map);

			writer.flush();
			writer.close();
		}catch (IOException ioe){
			FRCoreContext.log(ioe);
		}

	}
	
	/**
	 * Renders tpl_sheet_script.js with two values, the toolbar side and the button script, and
	 * returns the rendered text; an IOException is logged and the text written so far is returned.
	 */
	private static StringBuffer writePageScript(ReportWebAttr reportWebAttr, String httpURL, SessionIDInfor sessionIDInfor) {

		Map map = new HashMap();

		// 2 gives west, 4 east and 3 south; any other value gives north.
		switch(reportWebAttr.getToolbarPosition()){
			case 2 :{
				map.put("toolbarPosition", "west");
				break;
			}

			case 4 :{
				map.put("toolbarPosition", "east");
				break;
			}

			case 3 :{
				map.put("toolbarPosition", "south");
				break;
			}

			default:{
				map.put("toolbarPosition", "north");
				break;
			}

		}
		
		map.put("toolbarButtons", writePageToolbar(httpURL, sessionIDInfor));

		StringWriter sw = new StringWriter();
		try{
			PrintWriter writer = new PrintWriter(sw);
			ReportUtils.dealWithTemplate("/com/fr/web/core/tpl_sheet_script.js", new PrintWriter(sw), map);

			writer.flush();
			writer.close();
		}catch (IOException e) {
			FRCoreContext.log(e);
		}
		return sw.getBuffer();

	}
	
    
	/**
	 * Appends a script snippet for each enabled option, each followed by
	 * pageToolbar.addSeparator(), in fixed order: page setup, client print, server print, PDF,
	 * Excel, export panel, email. Example: with only PDF and email on, the result is PDF button,
	 * separator, email button, separator; with all off it is empty.
	 */
	private static StringBuffer writePageToolbar(String httpURL, SessionIDInfor sessionIDInfor) {
		Report report = sessionIDInfor.getReport();
		ReportWebAttr reportWebAttr = report.getReportWebAttr();
		if(reportWebAttr == null || !reportWebAttr.isSpecifiedToolbar()){
			FRContext frContext = FRContext.getFRContext();
			reportWebAttr = frContext.getServerConfigManager().getReportWebAttr();
		}
		StringBuffer toolBarButtonsBuf = new StringBuffer();

		//设置页面
		if(reportWebAttr.isShowPageSetup()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr, 
			        httpURL, 
			        reportWebAttr.getPageSetupIconObject(), 
			        Inter.getLocText("PageSetup-Page_Setup"), 
			        "pageSetup"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		//客户端打印
		if (reportWebAttr.isShowPrintClient()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr, 
					httpURL, 
					reportWebAttr.getPdfPrintIconObject(), 
					Inter.getLocText("Utils-Print[Client]"), 
					"printReportClient"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}
		
		//服务器端打印
		if(reportWebAttr.isShowPrint()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr, 
			        httpURL, 
			        reportWebAttr.getServerPrintIconObject(), 
			        Inter.getLocText("ReportServerP-Print[Server]"), 
			        "printReportServer"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}
		
		//pdf 输出
		if (reportWebAttr.isShowPDF()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr, 
			        httpURL, 
			        reportWebAttr.getPdfIconObject(), 
			        Inter.getLocText("ReportServerP-PDF"), 
			        "exportReportToPDF"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}
		
		//excel 输出
		if (reportWebAttr.isShowExcel()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr, 
			        httpURL, 
			        reportWebAttr.getExcelIconObject(), 
			        Inter.getLocText("Excel"), 
			        "exportReportToExcel"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}
		//导出面板
		if(reportWebAttr.isShowExport()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr, 
			        httpURL, 
			        reportWebAttr.getExportIconObject(), 
			        Inter.getLocText("Export"), 
			        "exportReport"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		//邮件
		if (reportWebAttr.isShowEmail()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr, 
			        httpURL, 
			        reportWebAttr.getEmailIconObject(), 
			        Inter.getLocText("Email"), 
			        "emailReport"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}
		
		return toolBarButtonsBuf;
	}

	
	/**
	 * 从服务器端获取报表内容。
	 */
	public static void readSheetContent(HttpServletRequest req, HttpServletResponse res) throws Exception {

		// The session ID is read from the request here, whereas dealWithPageHtml receives it as an
		// argument.
		String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");

		Map sessionMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
		SessionIDInfor sessionIDInfor  = (SessionIDInfor)sessionMap.get(sessionID);
		if(sessionIDInfor == null){//session已经失效
			return;
		}
		// The session's report is cast to WorkBook, so a report of another type throws
		// ClassCastException.
		WorkBook workBook = (WorkBook)sessionIDInfor.getReport();
		if(workBook == null){
			return;
		}

		// sheetIndex defaults to 0, and a value past the last sheet is clamped to it: sheetIndex=5
		// with 3 sheets reads sheet 2. A non-numeric value throws NumberFormatException to the
		// caller.
		int reportIndex = 0;
		String rIndexStr = WebUtils.getHTTPRequestParameter(req, "sheetIndex");
		if(rIndexStr != null){
			reportIndex = Integer.parseInt(rIndexStr);
		}
		if(reportIndex >= workBook.getReportCount()) {
			reportIndex = workBook.getReportCount() - 1;
		}

		Report currentReport = workBook.getReport(reportIndex);
		Iterator reportPageIterator = null;
		try{	
			// Pages are generated from a clone of the sheet when possible; if clone throws
			// CloneNotSupportedException, the sheet held by the session is paged directly.
			reportPageIterator = ((Report)currentReport.clone()).generateReportPageIterator();
		}catch(CloneNotSupportedException e){
			reportPageIterator = currentReport.generateReportPageIterator();
		}

		int pageIndex = 0;
		StringBuffer sheetBuf = new StringBuffer("<div style=\"overflow: auto; width: 100%; height: 100%;\">");
		while(reportPageIterator.hasNext()){
			ReportPage reportPage = (ReportPage)reportPageIterator.next();

			//页分割
			if(pageIndex != 0){
				sheetBuf.append("<hr>");
			}

			sheetBuf.append(HTMLWriterUtils.writePage(reportPage, 
			        sessionIDInfor, 
			        req, 
			        sessionID, 
			        pageIndex,
			        WebUtils.createHttpURL(req)));

			pageIndex++;
		}
		sheetBuf.append("</div>");

		// Written in the server charset; an IOException is only logged.
		try{

			FRContext frContext = FRContext.getFRContext();
			PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
			writer.print(sheetBuf);

			writer.flush();
			writer.close();
		}catch (IOException ioe){
			FRCoreContext.log(ioe);
		}
	}
	
}
