/*
 * Answers the browser requests of a paged report view: the page shell with its toolbar script, the
 * markup of one page, and the images on that page. Each entry point looks up the SessionIDInfor
 * stored under the sessionID in FRCoreContext's session map and returns without writing if none is
 * found. dealWithPageHtml fills page.html with a script that writePageScript renders from
 * tpl_page_script.js, into which writePageToolbar inserts Ext toolbar statements. The report's own
 * web attributes are used only when present and marked as a specified toolbar; otherwise the
 * server-wide ones apply.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.core.ReportUtils;

import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageDealWith {

	/**
	 * Evaluated once when the class loads; any result other than "success" makes every
	 * page-content answer carry a registration notice.
	 */
	private static final String flagString = WebUtils.checkServer();

	private PageDealWith() {

	}

	/**
	 * sessionID is passed in rather than read from the request here; the template receives it
	 * along with the server charset and the title.
	 */
	public static void dealWithPageHtml(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse, String sessionID)
			throws Exception {

		Map sessionIDMap = FRCoreContext.getFRCoreContext()
				.getSessionIDMap();

		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);

		if (sessionIDInfor == null) {
			return;
		}

		Map map = WebUtils.createTemplateMap(httpServletRequest);
		FRContext frContext = FRContext.getFRContext();
		map.put("charset", frContext.getServerConfigManager()
				.getServerCharset());

		map.put("sessionID", sessionID);
		Report report = sessionIDInfor.getReport();
		//先从Report获取ReportWebAttr，如果有个性化设计则使用，否则使用平台的
    	ReportWebAttr reportWebAttr=report.getReportWebAttr();
		// writePageToolbar repeats this same choice, so the toolbar position and its buttons come
		// from the same attributes.
		if(reportWebAttr==null||!reportWebAttr.isSpecifiedToolbar()){
	        reportWebAttr=frContext
			        			.getServerConfigManager()
			        			.getReportWebAttr();
		}
		if(reportWebAttr.getTitle()!=null){
			map.put("reportlet.title", reportWebAttr.getTitle());
		}else{
			map.put("reportlet.title", Inter.getLocText("Reportlet"));
		}
		map.put("script", writePageScript(reportWebAttr, WebUtils
				.createHttpURL(httpServletRequest),sessionIDInfor));
		try {
			// The writer uses the server charset, the same value put into the map as "charset".
			PrintWriter pw=WebUtils.createPrintWriter(httpServletResponse,frContext.getServerConfigManager().getServerCharset());
			ReportUtils
            .dealWithTemplate("/com/fr/web/core/page.html",pw ,map);
	        pw.flush();
	        pw.close();
		} catch (IOException ioe) {
			FRCoreContext.log(ioe);
		}

	}

	private static StringBuffer writePageScript(
			ReportWebAttr reportWebAttr, String httpURL,SessionIDInfor sessionIDInfor) {

		Map map = new HashMap();
		// Codes 2, 3 and 4 map to west, south and east; every other value, including 0 and 1,
		// places the toolbar north.
		switch (reportWebAttr.getToolbarPosition()) {
		case 3:
			map.put("toolbarPosition", "south");
			break;
		case 4:
			map.put("toolbarPosition", "east");
			break;
		case 2:
			map.put("toolbarPosition", "west");
			break;
		default:
			map.put("toolbarPosition", "north");
		}
		map.put("toolbarButtons", writePageToolbar(httpURL,sessionIDInfor));
		StringWriter sw = new StringWriter();
		try {
			PrintWriter pw=new PrintWriter(sw);
			ReportUtils
					.dealWithTemplate("/com/fr/web/core/tpl_page_script.js",
				new PrintWriter(sw), map);
			pw.flush();
			pw.close();
		} catch (IOException ioe) {
			FRCoreContext.log(ioe);
		}
		// The rendered text is returned as the StringBuffer behind the StringWriter; an
		// IOException is only logged, leaving whatever was written so far.
		return sw.getBuffer();
	}

	

	/**
	 * 显示报表中 pageindex 那一页的内容   
	 * @param httpServletRequest
	 * @param httpServletResponse
	 * @throws Exception
	 */
	public static void readReportPageContent(
			HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {

		String sessionID = WebUtils.getHTTPRequestParameter(
				httpServletRequest, "sessionID");
		// Without pn, page number 0 is requested; a non-numeric value throws NumberFormatException
		// out of the method.
		int pn=0;
		String pnValue =  WebUtils.getHTTPRequestParameter(
				httpServletRequest, "pn");
		if(pnValue!=null)
			pn = Integer.parseInt(pnValue);

		Map sessionIDMap = FRCoreContext.getFRCoreContext()
				.getSessionIDMap();

		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);
		if (sessionIDInfor == null) {
			return;
		}
		
		// A page number the session cannot resolve yields null and an empty response.
		IndexAndReportPage indexAndReportPage=sessionIDInfor.getIndexAndReportPage(pn);
		if(indexAndReportPage==null)
			return;
		ReportPage reportPage=indexAndReportPage.getReportPage();
		// The index from IndexAndReportPage, not pn, is what the page script receives.
		int pageIndex=indexAndReportPage.getIndex();
		int numberOfPage=reportPage.getNumberOfPage();
		// The session's page images are cleared before writePage builds the markup for this page.
		sessionIDInfor.clearReportPageImages();

		StringBuffer pageBuf = new StringBuffer();
		// For index 2 of 10 pages the buffer starts with
		// "<script>currentPageIndex=2;reportTotalPage=10;</script>".
		pageBuf.append("<script>currentPageIndex=").append(pageIndex).append(";");
		pageBuf.append("reportTotalPage=").append(numberOfPage).append(";");
		pageBuf.append("</script>");
		pageBuf.append(HTMLWriterUtils.writePage(reportPage, sessionIDInfor
				,httpServletRequest, sessionID,pageIndex, WebUtils.createHttpURL(httpServletRequest)));

		
		
		// The notice is appended after the page markup, inside its own div.
		if (!flagString.equals("success")) {
			pageBuf
					.append(new StringBuffer()
							.append("<div style='font:normal bolder 10pt Arial'>")
							.append(Inter
									.getLocText("Registration-Please_Purchase_FineReport_Enterprise_Edition"))
							.append(WebUtils.writeRegistration(
									httpServletRequest, sessionID)).append(
									"</div>").toString());

		}

		try {
			FRContext frContext = FRContext.getFRContext();
	        PrintWriter pw=WebUtils.createPrintWriter(httpServletResponse,frContext.getServerConfigManager().getServerCharset());
			pw.print(pageBuf);
			pw.flush();
			pw.close();
		} catch (IOException ioe) {
			FRCoreContext.log(ioe);
		}
	}

	public static void readReportPageImage(
			HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		String sessionID = WebUtils.getHTTPRequestParameter(
				httpServletRequest, "sessionID");

		Map sessionIDMap = FRCoreContext.getFRCoreContext()
				.getSessionIDMap();

		SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
				.get(sessionID);

		if (sessionIDInfor == null) {
			return;
		}

		String format = WebUtils.getHTTPRequestParameter(
				httpServletRequest, "format");
		// Without format the image is encoded as PNG; any given value is passed to
		// BaseUtils.writeImage as it is.
		if (format == null)
			format = "png";
		OutputStream output = httpServletResponse.getOutputStream();

		// A missing imageIndex leaves -1, which is passed to getReportPageImage unchanged.
		int imageIndex = -1;
		String imageIndexString = WebUtils.getHTTPRequestParameter(
				httpServletRequest, "imageIndex");
		if (imageIndexString != null)
			imageIndex = Integer.parseInt(imageIndexString);
		Image image = sessionIDInfor.getReportPageImage(imageIndex);
		BaseUtils.writeImage(image, format, output);
		output.flush();
		// The stream is closed here, so nothing more can be written to this response.
		output.close();
	}

	/**
	 * Builds JavaScript statements, not markup: every button call is followed by
	 * "pageToolbar.addSeparator();", so the text always ends with a separator, and the statements
	 * use pageToolbar and pageIndexTextItem, names the surrounding script must provide.
	 */
	private static StringBuffer writePageToolbar(String httpURL,SessionIDInfor sessionIDInfor) {
		Report report = sessionIDInfor.getReport();
		ReportWebAttr reportWebAttr=report.getReportWebAttr();
		if(reportWebAttr==null||!reportWebAttr.isSpecifiedToolbar()){
		FRContext frContext = FRContext.getFRContext();
		reportWebAttr = frContext.getServerConfigManager().getReportWebAttr();
		}
		StringBuffer toolBarButtonsBuf = new StringBuffer();
		toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
				httpURL, reportWebAttr.getFirstIconObject(),
				Inter.getLocText("ReportServerP-First"),
				"gotoFirstPage"));
		toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
				httpURL, reportWebAttr.getPreviousIconObject(),
				Inter.getLocText("ReportServerP-Previous"),
				"gotoPreviousPage"));
		toolBarButtonsBuf.append("pageToolbar.addSeparator();");

		// The read-only field placed between the previous and next buttons is created empty and
		// stored in pageIndexTextItem.
		toolBarButtonsBuf
				.append("pageIndexTextItem = new Ext.form.TextField({readOnly:true,autocomplete:'off'});");
		toolBarButtonsBuf.append("pageToolbar.add(pageIndexTextItem);");
		toolBarButtonsBuf.append("pageToolbar.addSeparator();");

		toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
				httpURL, reportWebAttr.getNextIconObject(),
				Inter.getLocText("ReportServerP-Next"), "gotoNextPage"));
		toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
				httpURL, reportWebAttr.getLastIconObject(),
				Inter.getLocText("ReportServerP-Last"), "gotoLastPage"));
		toolBarButtonsBuf.append("pageToolbar.addSeparator();");

		// The optional buttons appear only when their flag is set, in this fixed order: page
		// setup, client print, server print, PDF, Excel, export, email.
		if (reportWebAttr.isShowPageSetup()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
					httpURL, reportWebAttr.getPageSetupIconObject(),
					Inter.getLocText("PageSetup-Page_Setup"),
					"pageSetup"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		if (reportWebAttr.isShowPrintClient()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
					httpURL, reportWebAttr.getPdfPrintIconObject(),
					Inter.getLocText("Utils-Print[Client]"),
					"printReportClient"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		if (reportWebAttr.isShowPrint()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
					httpURL, reportWebAttr.getServerPrintIconObject(),
					Inter.getLocText("ReportServerP-Print[Server]"),
					"printReportServer"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		if (reportWebAttr.isShowPDF()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
					httpURL, reportWebAttr.getPdfIconObject(),
					Inter.getLocText("ReportServerP-PDF"), "exportReportToPDF"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		if (reportWebAttr.isShowExcel()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
					httpURL, reportWebAttr.getExcelIconObject(),
					Inter.getLocText("Excel"), "exportReportToExcel"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		if (reportWebAttr.isShowExport()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
					httpURL, reportWebAttr.getExportIconObject(),
					Inter.getLocText("Export"), "exportReport"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		if (reportWebAttr.isShowEmail()) {
			toolBarButtonsBuf.append(HTMLWriterUtils.writeExtToolbarButton(reportWebAttr,
					httpURL, reportWebAttr.getEmailIconObject(),
					Inter.getLocText("Email"),
					"emailReport"));
			toolBarButtonsBuf.append("pageToolbar.addSeparator();");
		}

		return toolBarButtonsBuf;
	}

}
