/*
 * Handles a reportlet request by first securing a session ID and then producing one of three
 * outputs. An export or PDF print is produced when format is given, a loading script when frload
 * is given, and otherwise the page HTML of the write, sheet or default view. The op parameter
 * selects write or sheet mode, ignoring case, and sets both the loading script's flags and the
 * final dispatch. The loading branch reads the WorkBook stored for the session, checks the
 * registration, and fills a template map for loading.js.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.Registration;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.report.ReportHF;
import com.fr.report.ReportParameterAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.util.Consts;
import com.fr.web.core.write.WriteProcessor;

import java.awt.Color;
import java.awt.Font;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportletDealWith {
    private ReportletDealWith() {
    }

    public static void dealWithReportlet(HttpServletRequest req,
                                         HttpServletResponse res) throws Exception {

        String sessionID = WebUtils.getHTTPRequestParameter(req,
                "sessionID");

        // Without a sessionID parameter, a new session ID is generated from the request. When that
        // yields null, the request ends here with nothing more written by this method.
        if (sessionID == null) {

            sessionID = SessionDealWith.generateSessionID(req, res);
            
            if(sessionID == null){ //无法生成sessionID时结束该请求.
            	return;
            }
        }

        String format = WebUtils.getHTTPRequestParameter(req, "format");

        // Any format value skips the page flow entirely. pdfprint hands the session ID to
        // ReportDispatcher as a request attribute, and every other value goes to
        // SessionDealWith.dealWithExport with false as its last argument.
        if (format != null) {

            if (format.equals("pdfprint")) {
                req.setAttribute("sessionID", sessionID);
                ReportDispatcher.dealWithPDFPrint(req, res);
            } else {

                SessionDealWith.dealWithExport(req, res, sessionID, false);
            }
            return;
        }

        boolean isWrite = false;
        boolean isSheet = false;
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        if ("write".equalsIgnoreCase(op)) {
            isWrite = true;

        } else if ("sheet".equalsIgnoreCase(op)) {
            isSheet = true;
        }

        String loading = WebUtils.getHTTPRequestParameter(req,
                "frload");
        // An empty frload counts as absent. A session ID that is no longer in the shared session
        // map gets the timeout response.
        if (loading != null && loading.length() > 0) {
            Map sessionIDMap = FRCoreContext.getFRCoreContext()
                    .getSessionIDMap();
            SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap
                    .get(sessionID);
            if (sessionIDInfor == null) {
                SessionDealWith.writeSessionTimeout(req, res);
                return;
            }
            Map map = WebUtils.createTemplateMap(req);
            map.put("container", loading);
            map.put("sessionID", sessionID);
            map.put("isWrite", isWrite);
            map.put("isSheet", isSheet);

            WorkBook workBook = (WorkBook) sessionIDInfor.getReport();
            Registration registration = FRContext.getFRContext()
                    .getRegistration();
            if (registration == null || registration.isRegistrated()) {

                for (int i = 0; i < workBook.getReportCount(); i++) {
                    Report report = workBook.getReport(i);
                    ReportHF footer = report.getFooter(0);
                    footer
                            .addCenterText(
                                    Inter
                                            .getLocText("Registration-Please_Purchase_FineReport_Enterprise_Edition"),
                                    FRFont.getInstance("Dialog", Font.BOLD, 15,
                                            Color.red));
                }
            } else {
                // In this branch, the stored version must equal Consts.getVersion() ignoring case,
                // and BaseXMLUtils.checkRegistration must accept the registration. Either failure
                // sends an error and stops before any script is written.
                if (!Consts.getVersion()
                        .equalsIgnoreCase(registration.getVersion())) {
                    WebUtils.error(req, res,
                            "Please check the version of FineReport");
                    return;
                } else if (!BaseXMLUtils.checkRegistration(registration)) {
                    WebUtils.error(req, res,
                            "The Registration is invalid");
                    return;
                }
            }

            // Page mode lists only the first sheet, while write or sheet mode lists all of them.
            // With sheets A, B and C, write mode gives ["A","B","C"] and page mode gives ["A"].
            StringBuffer nameBuf = new StringBuffer("[");
            int reportCount = 1;
            if (isWrite || isSheet) {
                reportCount = workBook.getReportCount();
            }
            for (int i = 0; i < reportCount; i++) {
                if (i > 0) {
                    nameBuf.append(",");
                }
                nameBuf.append("\"").append(workBook.getSheetName(i)).append(
                        "\"");
            }
            nameBuf.append("]");
            map.put("sheetnames", nameBuf);

            // The defaults describe no parameter window: one column, an empty widget list,
            // showType 0 and a dialog width of 420. The window settings replace them only when
            // isShowWindow is true.
            ReportParameterAttr paramAttr = workBook.getReportParameterAttr();
            map.put("columns", new Integer(1));
            map.put("widgets", "[]");
            map.put("showType", new Integer(0));
            map.put("dialogWidth", new Integer(420));
            map.put("direct", "false");
            if (paramAttr.isShowWindow()) {
                StringBuffer paramWidgetBuf = HTMLWriterUtils
                        .collectParameterWidget(sessionID, paramAttr, map);
                map.put("widgets", paramWidgetBuf);
                // 参数窗口位置
                map.put("showType", new Integer(paramAttr.getWindowPosition()));
                // 不延迟展示且窗口位置为1时直接执行
                map.put("direct", paramAttr.isDelayPlaying() == false
                        && paramAttr.getWindowPosition() == 1
                        ? "true"
                        : "false");
            }
            PrintWriter writer = WebUtils.createPrintWriter(res,
                    FRContext.getFRContext().getServerConfigManager()
                            .getServerCharset());
            ReportUtils.dealWithTemplate("/com/fr/web/core/js/loading.js",
                    writer, map);
            writer.flush();
            writer.close();
            return;
        }

        // Reached only when neither format nor frload is given. Each processor renders the page
        // for the existing session.
        if (isWrite) {
            WriteProcessor.dealWithPageHtml(req, res, sessionID);
        } else if (isSheet) {
            SheetDealWith.dealWithPageHtml(req, res, sessionID);
        } else {
            PageDealWith.dealWithPageHtml(req, res, sessionID);
        }
    }
}
