/*
 * Routes each request given to dealWithRequest by its parameters. A session check runs first, then
 * reportlet loading. Next, posted report XML is merged into the session's executed workbook.
 * Finally it dispatches on the lowercased op parameter. Most ops are handed to other processors;
 * the handlers here cover static and template resources, PDF and server printing, mailing an
 * exported report, verification, a test page, config downloads and the login page with its
 * reportlet tree. Shared state is the core context's session map, keyed by sessionID, whose
 * SessionIDInfor entries hold the executed report and a PDF-print flag that several handlers read
 * and set.
 */
package com.fr.web.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.ListMap;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportWebAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.io.TextExporter;
import com.fr.util.Utils;
import com.fr.web.config.ServerConfigManager;
import com.fr.web.core.dialog.DialogProcessor;
import com.fr.web.core.write.WriteProcessor;
import com.fr.web.privilege.PrivilegeDealWith;
import com.fr.web.schedule.Scheduler;

import java.awt.Image;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.GrayFilter;

/**
 * Holds only static handlers; state lives in FRContext, FRCoreContext and the per-session
 * SessionIDInfor entries.
 */
public class ReportDispatcher {
    /**
     * 不能创建对象
     */
    private ReportDispatcher() {
    }

    /**
     * 让报表处理请求
     *
     * @param req HttpServletRequest 请求
     * @param res HttpServletResponse 回应
     * @throws Exception
     */
    public static void dealWithRequest(HttpServletRequest req,
                                       HttpServletResponse res) throws Exception {
        // Default content type; branches that stream images, scripts or binaries replace it before
        // writing.
        res.setContentType("text/html");

        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        // A sessionID that is given but absent from the session map is answered with the
        // session-timeout page and nothing else runs; this check comes before reportlet handling
        // and the op dispatch.
        if (sessionID != null) {
            SessionDealWith.applySessionID(sessionID);
            Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
            if (!sessionIDMap.containsKey(sessionID)) {
                SessionDealWith.writeSessionTimeout(req, res);
                return;
            }
        }

        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        String frload = WebUtils.getHTTPRequestParameter(req, "frload");
        /*********权限***********/
        String reportlet_role = WebUtils.getHTTPRequestParameter(req, "role");//当前的角色
        // The role is stored in the HTTP session under REPORTLET_ROLE, so it stays there for later
        // requests that omit the parameter.
        if (reportlet_role != null) {
            req.getSession().setAttribute("REPORTLET_ROLE", reportlet_role);//当前角色放到session
        }
        // Either parameter means a reportlet is being opened; the privilege check gets the
        // reportlet path, which is null when only frload is set, and the method returns here, so
        // op is never read for such requests.
        if (reportlet != null || frload != null) {
            if (FRContext.getFRContext().getPrivilegeManager().hasReportletAcessPrivilege(req, reportlet, false)) {
                ReportletDealWith.dealWithReportlet(req, res);
            } else {
                PrivilegeDealWith.dealWithNoPrivilege(req, res);
            }
            return;
        }
        // Report XML posted with a live session is merged into that session's executed report
        // before the op is handled, so the op below sees the updated values.
        if (sessionID != null) {
            Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
            SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
            if (sessionIDInfor != null) {
                String reportXMLStr = WebUtils.getHTTPRequestParameter(req, "reportXML");
                if (reportXMLStr != null && reportXMLStr.length() > 0) {
                    applyExecutedReportData(sessionIDInfor, reportXMLStr);
                }
            }
        }

        // op selects the handler; an op matching none of the branches below gets an empty
        // text/html response.
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        // With no op, the login page is rendered in the server charset together with a JSON tree
        // of the .cpt reportlets the requester may access.
        if (op == null) {
            //没有op参数
            FRContext frContext = FRContext.getFRContext();
            PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
            Map map = WebUtils.createTemplateMap(req);

            String charset = frContext.getServerConfigManager().getServerCharset();
            map.put("charset", charset);
            map.put("reportlets", writeJSONOfAllReportlets(req));
            ReportUtils.dealWithTemplate("/com/fr/web/core/login.html", writer, map);

            writer.flush();
            writer.close();
        } else {
            // After lowercasing, the comparisons below must use lowercase literals; closeSessionID
            // still matches because its test ignores case. Order matters where prefixes overlap:
            // dialog_acrobatreaderdialog is tested before the general dialog_ prefix, so it never
            // reaches DialogProcessor.
            op = op.toLowerCase();
            if (op.equals("dialog_acrobatreaderdialog")) {
                FRContext frContext = FRContext.getFRContext();
                PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
                ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html",
                        writer, new HashMap());

                writer.flush();
                writer.close();
            } else if (op.equals("resource")) {
                //处理资源文件
                dealWithResource(req, res);
            } else if (op.equals("page_content")) {
                //处理页面内容
                PageDealWith.readReportPageContent(req, res);
            } else if (op.equals("page_image")) {
                //处理页面图片
                PageDealWith.readReportPageImage(req, res);
            } else if (op.equals("export")) {
                SessionDealWith.dealWithExport(req, res, sessionID, false);
            } else if (op.equals("fr_pdfprint")) {
                //fr pdf打印
                dealWithPDFPrint(req, res);
            } else if (op.equals("print") || op.startsWith("print_")) {
                //服务器打印
                dealWithPrint(req, res);
            } else if (op.equals("email")) {
                dealWithEmail(req, res);
            } else if (op.equals("schedule_start")) {
                // Starts the shared scheduler and answers with one confirmation line, using the
                // response's own writer rather than one built with the server charset.
                Scheduler.getScheduler().start();
                PrintWriter writer = res.getWriter();
                writer.println("schedule Starting.");
                writer.close();
            } else if (op.equalsIgnoreCase("closeSessionID")) {
                // The session is closed and no body is written.
                SessionDealWith.closeSession(sessionID, null);
            } else if (op.startsWith("write_")) {
                //写报表处理
                WriteProcessor.dealWithRequest(op, sessionID, req, res);
            } else if (op.startsWith("dialog_")) {
                DialogProcessor.dealWithRequest(op, sessionID, req, res);
            } else if (op.startsWith("sheet_")) {
                SheetDealWith.readSheetContent(req, res);
            } else if (op.startsWith("fr_file_")) {
                //用户文件处理
                FileProcessor.dealWithRequest(req, res, WebUtils.getWebServerRealPath(FRContext.getFRContext().getServletContext()));
            } else if ("text".equals(op)) {
                TextProcessor.dealWithRequest(sessionID, res);
            } else if (op.equals("verify")) {
                //校验
                dealWithVerify(req);
            } else if (op.equals("test")) {
                dealWithTest(res);
            } else if (op.equals("reg") || op.startsWith("reg_")) {
                //服务器注册
                RegProcessor.dealWithRequest(req, res);
            } else if (op.equals("config")) {
                //down the config from server.
                downConfigInfoFromServer(req, res);
            }
        }
    }

    /**
     * Streams a file from /WEB-INF/resources named by the resourcename parameter. A name with a ..
     * segment returns an empty response, and nothing is sent when no servlet context is set.
     * IOExceptions are printed to standard error rather than reported to the client.
     */
    private static void downConfigInfoFromServer(HttpServletRequest req, HttpServletResponse res) {
        String resourceName = req.getParameter("resourcename");
        if (containsParentSegment(resourceName)) {
            return;
        }
        FRContext frContext = FRContext.getFRContext();
        ServletContext servletContext = frContext.getServletContext();
        if (servletContext != null) {
            InputStream inputStream = servletContext.getResourceAsStream(
                    new StringBuffer().append("/WEB-INF/resources/").append(resourceName).toString());
            try {
                OutputStream out = res.getOutputStream();
                Utils.copyBinaryTo(inputStream, out);
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reports whether a path has a parent-directory segment: the name is split on both slash and
     * backslash and each trimmed piece is compared with "..". For example "a/../b" splits to a,
     * .., b and returns true, while "a..b" or "..x/y" return false. Null returns false, so callers
     * handle null themselves.
     */
    private static boolean containsParentSegment(String name) {
        if (name == null) {
            return false;
        }
        String[] segments = name.split("[/\\\\]");
        for (int i = 0; i < segments.length; i++) {
            if ("..".equals(segments[i].trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies cell values from posted report XML into the session's executed workbook. The XML is
     * parsed as UTF-8 into a fresh WorkBook. For each sheet index, every posted cell is matched to
     * the stored cell at the same column and row, and an empty stored cell is created when none
     * exists. Stored cells holding a byte[] value keep it, so binary contents are never
     * overwritten. The stored report must be a WorkBook with at least as many sheets as the posted
     * one.
     */
    private static void applyExecutedReportData(SessionIDInfor sessionIDInfor,
                                                String reportXMLContent) throws Exception {
        ByteArrayInputStream input = new ByteArrayInputStream(reportXMLContent.getBytes("UTF-8"));
        TemplateImporter importer = new TemplateImporter(input);
        WorkBook newWorkBook = (WorkBook) importer.generateReport(null, "UTF-8");
        WorkBook storedWorkBook = (WorkBook) sessionIDInfor.getExecutedReport();
        sessionIDInfor.release(false);//不关闭数据库连接

        // This is the same flag that the isCheck branch of dealWithPDFPrint waits on.
        sessionIDInfor.setCheckedPDFPrint(true);//用户不能跳转网页进行打印操作

        int newReportCount = newWorkBook.getReportCount();
        for (int i = 0; i < newReportCount; i++) {
            Report newReport = newWorkBook.getReport(i);
            Report storedReport = storedWorkBook.getReport(i);
            Iterator iterator = newReport.cellIterator();
            while (iterator.hasNext()) {
                CellElement newCellElement = (CellElement) iterator.next();
                CellElement storedCellement = storedReport.getCellElement(newCellElement.getColumn(),
                        newCellElement.getRow());
                if (storedCellement == null) {
                    storedCellement = new CellElement(newCellElement.getColumn(),
                            newCellElement.getRow());
                    storedReport.addCellElement(storedCellement, false);
                }
                if (!(storedCellement.getValue() instanceof byte[])) {
                    storedCellement.setValue(newCellElement.getValue());
                }
            }
        }
        // Recalculation runs once, after every sheet is merged, so formulas are evaluated against
        // the full set of posted values.
        storedWorkBook.recalculate();
    }

    /**
     * Serves a resource named by the resource parameter and picks the content type from the
     * lowercased extension. Text types are rendered through ReportUtils.dealWithTemplate with the
     * request's template map; these are js, css, xml and any unknown extension. Names ending in
     * _toolbaricon produce a generated GIF icon, and everything else is streamed as bytes. With
     * disabled=true, toolbar icons are grayed and other images are re-encoded as GIF.
     */
    private static void dealWithResource(HttpServletRequest req,
                                         HttpServletResponse res) throws Exception {
        boolean isTextFile = false;
        boolean isImage = false;
        boolean disabled = false;

        String disabledString = WebUtils.getHTTPRequestParameter(req, "disabled");
        if (disabledString != null) {
            disabled = Boolean.valueOf(disabledString).booleanValue();
        }

        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
        if (containsParentSegment(resourceName)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Matching uses the lowercase copy, but lookups use the original name, so the real path
        // keeps its case.
        String lowerName = resourceName.toLowerCase();
        if (lowerName.endsWith(".png")) {
            isImage = true;
            res.setContentType("image/png");
        } else if (lowerName.endsWith(".gif")) {
            isImage = true;
            res.setContentType("image/gif");
        } else if (lowerName.endsWith(".jpg")) {
            isImage = true;
            res.setContentType("image/jpeg");
        } else if (lowerName.endsWith(".js")) {
            isTextFile = true;
            res.setContentType("application/x-javascript");
        } else if (lowerName.endsWith(".css")) {
            isTextFile = true;
            res.setContentType("text/css");
        } else if (lowerName.endsWith(".xml")) {
            isTextFile = true;
            res.setContentType("text/xml");
        } else if (lowerName.endsWith(".swf")) {
            // swf, jnlp and xls set neither flag, so they are streamed as raw bytes below.
            res.setContentType("application/x-shockwave-flash");
        } else if (lowerName.endsWith(".jnlp")) {
            res.setContentType("application/x-java-jnlp-file");
        } else if (lowerName.endsWith(".xls")) {
            res.setContentType("application/vnd.ms-excel");
        } else if (lowerName.endsWith("_toolbaricon")) {
            //取得工具栏上的图片
            res.setContentType("image/gif");

            FRContext frContext = FRContext.getFRContext();
            // Strips the suffix to get the icon key: "save_toolbaricon" has 16 characters, and
            // removing the 12-character suffix leaves "save".
            resourceName = resourceName.substring(0,
                    resourceName.length()
                            - "_toolbaricon".length());
            Image iconImage = frContext.getServerConfigManager().getReportWebAttr().getToolbarIconImage(resourceName);

            GraphHelper.waitForImage(iconImage);
            if (disabled) {
                iconImage = GrayFilter.createDisabledImage(iconImage);
            }

            OutputStream output;
            try {
                output = res.getOutputStream();
                BaseUtils.writeImage(iconImage, "gif", output);
                output.flush();
                output.close();
            } catch (Exception exp) {
                frContext.getLogger().log(Level.SEVERE, exp.getMessage(), exp);
                WebUtils.error(req, res, exp);
            }
            // Returning here keeps icons out of the generic text and binary handling below.
            return;
        } else if (lowerName.endsWith(".exe")) {
            // Only .exe responses are sent as an attachment, and the attachment is always named
            // AcrobatReader.exe whatever name was requested.
            res.setContentType("application/x-msdownload");
            res.setHeader("extension", "exe");
            res.setHeader("Content-disposition", "attachment; filename=AcrobatReader.exe");
        } else {
            // Any unrecognized extension is treated as an HTML template.
            isTextFile = true;
            res.setContentType("text/html");
        }

        try {
            if (isTextFile) {
                FRContext frContext = FRContext.getFRContext();
                PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
                Map map = WebUtils.createTemplateMap(req);
                //当下载的资源为load.js时,要加入inter变量,表示当前的语言信息
                if (lowerName.endsWith("com/fr/web/load.js")) {
                    Locale locale = FRContext.getFRContext().getLocale();
                    // Locales are compared by reference with the Locale constants. Only those
                    // exact instances select zh_CN or ja; any other locale, including an equal one
                    // built separately, yields en.
                    if (locale == Locale.CHINA) {
                        map.put("inter", "zh_CN");
                    } else if (locale == Locale.JAPAN) {
                        map.put("inter", "ja");
                    } else {
                        map.put("inter", "en");
                    }
                }
                ReportUtils.dealWithTemplate(resourceName, writer, map);

                writer.close();
            } else {
                // Ensures a leading separator so the name appends to the base paths below, e.g.
                // "AdobeReader.exe" becomes "/AdobeReader.exe" where File.separator is a slash.
                if (!resourceName.startsWith("/") && !resourceName.startsWith("\\")) {
                    resourceName = new StringBuffer().append(File.separator).append(resourceName).toString();
                }
                FRContext frContext = FRContext.getFRContext();
                ServletContext servletContext = frContext.getServletContext();
                //从servlet开始
                InputStream resouceInputStream = servletContext.getResourceAsStream(
                        new StringBuffer().append("/WEB-INF/resources").append(resourceName).toString());
                //再从../Resources开始找
                if (resouceInputStream == null) {
                    resouceInputStream = servletContext.getResourceAsStream(
                            new StringBuffer().append("../Resources").append(resourceName).toString());
                }
                if (resouceInputStream == null) {
                    // The last fallback is BaseUtils.readResource with the same separator-prefixed
                    // name.
                    resouceInputStream = BaseUtils.readResource(resourceName);
                }
                // Disabled images are decoded and re-written as GIF with the content type switched
                // to image/gif; this path only re-encodes and does not apply GrayFilter.
                if (disabled && isImage) {
                    res.setContentType("image/gif");
                    Image iconImage = BaseUtils.readImage(resouceInputStream);
                    OutputStream output = res.getOutputStream();
                    BaseUtils.writeImage(iconImage, "gif", output);
                    output.flush();
                    output.close();
                    resouceInputStream.close();
                } else {
                    OutputStream output = res.getOutputStream();
                    Utils.copyBinaryTo(resouceInputStream, output);
                    output.close();
                    resouceInputStream.close();
                }
            }
        } catch (Exception exp) {
            // A failure on either path is logged as SEVERE and reported through WebUtils.error.
            FRContext.getFRContext().getLogger().log(Level.SEVERE, exp.getMessage(), exp);
            WebUtils.error(req, res, exp);
        }
    }

    /**
     * Handles two steps of the client-side PDF print flow. With isCheck=true it waits, polling
     * once a second, for the session's PDF-print flag to clear, then sets the flag again and
     * answers ok. It answers error_2 after more than 300 polls and error_1 when the session is
     * unknown. Otherwise it returns the sessionID immediately followed by an OBJECT tag whose src
     * is this servlet's PDF export URL for that session.
     */
    public static void dealWithPDFPrint(HttpServletRequest req,
                                        HttpServletResponse res) throws Exception {
        String isCheck = WebUtils.getHTTPRequestParameter(req, "isCheck");
        if (isCheck != null && isCheck.equals("true")) {
            res.setContentType("text/html");

            FRContext frContext = FRContext.getFRContext();
            PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
            String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
            Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
            SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
            if (sessionIDInfor != null) {
                int sleepTimes = 0;
                // Once set, the flag is not cleared in this method, so the loop ends only when it
                // is cleared elsewhere or when sleepTimes reaches 301 after about five minutes.
                while (sessionIDInfor.isCheckedPDFPrint()) {
                    // An interrupted sleep still counts as one pass, so interrupts shorten the
                    // wait.
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    sleepTimes++;
                    if (sleepTimes > 300) {
                        break;
                    }
                }
                // sleepTimes exceeds 300 only through the break, so this test separates a timeout
                // from a cleared flag.
                if (sleepTimes > 300) {
                    writer.print("error_2");
                } else {
                    sessionIDInfor.setCheckedPDFPrint(true);
                    writer.print("ok");
                }
            } else {
                writer.print("error_1");
            }
            writer.flush();
            writer.close();
            return;
        } else {
            res.setContentType("text/html");
            //暂时不做 判断sessionID 是否不存在
            String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
            // Without a sessionID a new session is generated; a null result ends the request with
            // no body.
            if (sessionID == null) {
                sessionID = SessionDealWith.generateSessionID(req, res);
                if (sessionID == null) {
                    return;
                }
            }

            Map map = WebUtils.createTemplateMap(req);
            // frandom is Math.random() followed directly by the current millis, e.g. 0.42 and 1234
            // give 0.421234, so repeated requests get distinct URLs.
            String pdfFileUrl = new StringBuffer().append(map.get("ServletURL")).append("?op=export&sessionID=").append(sessionID).append("&format=pdf&frandom=").append(Math.random()).append(System.currentTimeMillis()).toString();
            String codebase = WebUtils.getHTTPRequestParameter(req, "codebase");
            // codebase=true yields a full-size viewer whose codebase points at the resource op for
            // /AdobeReader.exe, which dealWithResource sends as an AcrobatReader.exe attachment;
            // otherwise the object is zero-sized and has no codebase.
            if (codebase != null && codebase.equals("true")) {
                //从WEB服务器下载AdobeReader
                String objectObj = new StringBuffer().append(sessionID).append("<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%'").append(" CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'").toString();
                objectObj = new StringBuffer().append(objectObj).append(" codebase=\"").append(map.get("ServletURL")).append("?op=resource&resource=/AdobeReader.exe\">").toString();
                objectObj = new StringBuffer().append(objectObj).append("<param name='src' value='").append(pdfFileUrl).append("'></OBJECT>").toString();

                FRContext frContext = FRContext.getFRContext();
                PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
                writer.print(objectObj);
                writer.flush();
                writer.close();
            } else {
                String objectObj = new StringBuffer().append(sessionID).append("<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0'").append(" CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'>").toString();
                objectObj = new StringBuffer().append(objectObj).append("<param name='src' value='").append(pdfFileUrl).append("'></OBJECT>").toString();

                FRContext frContext = FRContext.getFRContext();
                PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
                writer.print(objectObj);
                writer.flush();
                writer.close();
            }
        }
    }

    /**
     * Prints report pages on a server-side printer and answers true or false. The range parameter
     * selects all pages of the session, one page from pageIndex used as given, or a comma list
     * from specify whose numbers are 1-based. An unknown session ends the request with no body.
     * serverPrinter may be an alias from the server config, in which case the mapped name replaces
     * it. An empty or missing name uses the two-argument GraphHelper.print.
     */
    private static void dealWithPrint(HttpServletRequest req,
                                      HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        if (sessionIDInfor == null) {
            return;
        }
        Iterator reportPageIterator = null;
        String range = WebUtils.getHTTPRequestParameter(req, "range");
        if (range.equals("all")) {
            reportPageIterator = sessionIDInfor.toReportPageIterator();
        } else if (range.equals("current")) {
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
            List reportPageList = new ArrayList();
            reportPageList.add(sessionIDInfor.getIndexAndReportPage(pageIndex).getReportPage());
            reportPageIterator = reportPageList.iterator();
        } else if (range.equals("specify")) {
            String specifiedString = WebUtils.getHTTPRequestParameter(req, "specify");
            List reportPageList = new ArrayList();
            // Example: "3,1,3" parses to 3,1,3, sorts to 1,3,3, drops the repeat to leave 1,3, and
            // fetches page indexes 0 and 2.
            IntList intList = IntList.toIntListDecimal(specifiedString, ',');
            intList.sort();
            intList.removeEqual();
            for (int i = 0; i < intList.size(); i++) {
                reportPageList.add(sessionIDInfor.getIndexAndReportPage(intList.get(i) - 1).getReportPage());
            }
            reportPageIterator = reportPageList.iterator();
        }

        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        try {
            String tmpServerPrinter = WebUtils.getHTTPRequestParameter(req, "serverPrinter");
            //tmpServerPrinter是别名
            ListMap printerAliasListMap = frContext.getServerConfigManager().getPrinterAliasListMap();
            // A name without an alias entry is used as given.
            if (printerAliasListMap != null && printerAliasListMap.get(tmpServerPrinter) != null) {
                tmpServerPrinter = printerAliasListMap.get(tmpServerPrinter).toString();
            }
            if (tmpServerPrinter != null && tmpServerPrinter.length() > 0) {
                GraphHelper.print(reportPageIterator, false, tmpServerPrinter);
            } else {
                GraphHelper.print(reportPageIterator, false);
            }
            writer.print(true);
        } catch (PrinterException exp) {
            exp.printStackTrace();
            writer.print(false);
        }

        writer.flush();
        writer.close();
    }

    /**
     * Exports the session's report to a temporary file in the requested format and mails it as an
     * attachment, while writing an HTML status page. The HTML head is written before the session
     * lookup, so an unknown session gets just that head. Export failures and send failures each
     * print a stack trace into the page with Back and Close buttons. The mail host and credentials
     * come from the server's ReportWebAttr; the addresses, subject and message come from request
     * parameters.
     */
    private static void dealWithEmail(HttpServletRequest req,
                                      HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        res.setContentType("text/html");
        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        writer.println("<html><head>");
        //暂时给定一个
        writer.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
        writer.println(new StringBuffer().append("<link rel='stylesheet' href='").append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/core/reportPage.css' type='text/css'>").toString());
        writer.println(new StringBuffer().append("<title>").append(Inter.getLocText("Email")).append("</title>").toString());
        writer.println("</head><body>");

        Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        //作为报表的附件，将被发送出去
        String ext = "";
        // format maps to the attachment extension. HTML gets zip here but has no exporter below,
        // so it reaches the unrecognized-format error; any unlisted format leaves ext empty.
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        if (format.equalsIgnoreCase("PDF")) {
            ext = "pdf";
        } else if (format.equalsIgnoreCase("Excel")) {
            ext = "xls";
        } else if (format.equalsIgnoreCase("SVG")) {
            ext = "svg";
        } else if (format.equalsIgnoreCase("HTML")) {
            ext = "zip";
        } else if (format.equalsIgnoreCase("CSV")) {
            ext = "csv";
        } else if (format.equalsIgnoreCase("Text")) {
            ext = "txt";
        }

        // The file goes in a fresh subdirectory named _ plus the current millis, e.g.
        // <cache>/_1234/report.pdf. If that already exists, the loop tries report_0, report_1 and
        // so on, taking new millis each time.
        File attachFile = new File(frContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report.").append(ext).toString());
        int i = 0;
        while (attachFile.exists()) {
            attachFile = new File(frContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report_").append(i).append(".").append(ext).toString());
            i += 1;
        }
        // The subdirectory must exist before the stream is opened, since FileOutputStream does not
        // create parent directories.
        Utils.mkdirs(attachFile.getParentFile());
        FileOutputStream attachFileOutput = new FileOutputStream(attachFile);

        Exporter exporter = null;
        if (format.equalsIgnoreCase("PDF")) {
            exporter = new PDFExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("Excel")) {
            exporter = new ExcelExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("SVG")) {
            exporter = new SVGExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("CSV")) {
            exporter = new CSVExporter(attachFileOutput);
        } else if (format.equalsIgnoreCase("Text")) {
            exporter = new TextExporter(attachFileOutput);
        } else {
            // The stream opened above is closed here because the finally block below is not
            // reached from this branch.
            attachFileOutput.close();
            WebUtils.error(req, res, new StringBuffer().append("Cannot recognize the specifed export format:").append(format).toString());
            return;
        }

        try {
            //报表写入文件
            if (exporter != null) {
                // PDF export takes the paginated pages, while the other formats take the report
                // object itself.
                if (exporter instanceof PDFExporter) {
                    exporter.exportReport(sessionIDInfor.toReportPageIterator());
                } else {
                    exporter.exportReport(sessionIDInfor.getReport());
                }
            }

            //退出时删除临时文件
            attachFile.deleteOnExit();
            attachFile.getParentFile().deleteOnExit();
        } catch (Exception exp) {
            FRCoreContext.log(exp);
            writer.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
            writer.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
            writer.println("<pre>");
            exp.printStackTrace(writer);
            writer.println("</pre>");
            writer.println("<br>");
            writer.println("</body></html>");
            writer.flush();
            writer.close();
            return;
        } finally {
            // Closes the file whether or not export succeeded; on success this happens before the
            // file is mailed.
            attachFileOutput.close();
        }

        try {
            ReportWebAttr reportWebAttr = frContext.getServerConfigManager().getReportWebAttr();
            // The SMTP host and login are set on MailHelper before each send.
            MailHelper.setSMTPHost(reportWebAttr.getMailHost(), reportWebAttr.getUser(), reportWebAttr.getPassword());
            // Recipients, sender, subject and body are taken as given from request parameters; the
            // attachment is the exported file.
            MailHelper.send(WebUtils.getHTTPRequestParameter(req, "to"), WebUtils.getHTTPRequestParameter(req, "cc"), WebUtils.getHTTPRequestParameter(req, "bcc"), WebUtils.getHTTPRequestParameter(req, "from"), WebUtils.getHTTPRequestParameter(req, "subject"), WebUtils.getHTTPRequestParameter(req, "message"), attachFile);
            writer.println("Send successfully...<br>");
        } catch (Exception exp) {
            FRCoreContext.log(exp);
            writer.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
            writer.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
            writer.println("<p>");
            writer.println("<pre>");
            writer.println("Send failed...");
            exp.printStackTrace(writer);
            writer.println("</pre>");
            writer.println("</body></html>");
            writer.flush();
            writer.close();
            return;
        }
        writer.println("<form><input type=\"button\" value=\"Back\" onClick=\"history.back();\">");
        writer.println("<input type=\"button\" value=\"Close\" onClick=\"window.close();\"></form>");
        writer.println("</body></html>");
        writer.flush();
        writer.close();
    }

    /**
     * Runs checkFailedValueVerifiers on every sheet when the executed report is a WorkBook, or on
     * the single report otherwise. It writes nothing to the response.
     */
    private static void dealWithVerify(HttpServletRequest req)
            throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();

        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        Report storedReport = sessionIDInfor.getExecutedReport();

        if (storedReport instanceof WorkBook) {
            WorkBook workBook = (WorkBook) storedReport;
            int rptCount = workBook.getReportCount();
            Report tmpReport = null;
            for (int i = 0; i < rptCount; i++) {
                tmpReport = workBook.getReport(i);
                tmpReport.checkFailedValueVerifiers();
            }
        } else {
            storedReport.checkFailedValueVerifiers();
        }
    }

    /**
     * Answers a fixed text line in the server charset, which shows that the servlet responds.
     */
    private static void dealWithTest(HttpServletResponse res) throws IOException {
        FRContext frContext = FRContext.getFRContext();
        ServerConfigManager serverConfigManager = frContext.getServerConfigManager();
        PrintWriter writer = WebUtils.createPrintWriter(res, serverConfigManager.getServerCharset());
        writer.println("ReportServer installed successfully!");
        writer.flush();
        writer.close();
    }

    /**
     * Builds the JSON array for the login page's reportlet tree, rooted at WEB-INF/reportlets
     * under the web server's real path. writeJSON supplies the comma-separated elements and this
     * method adds the brackets.
     */
    private static String writeJSONOfAllReportlets(HttpServletRequest req) throws IOException {
        FRContext frContext = FRContext.getFRContext();
        File reportletFile = new File(new StringBuffer().append(WebUtils.getWebServerRealPath(frContext.getServletContext())).append("WEB-INF").append('/').append("reportlets").append(File.separator).toString());
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(writeJSON(req, reportletFile));
        sb.append("]");
        return sb.toString();
    }

    /**
     * Recursively lists a directory as JSON-like objects with text, href or singleClickExpand,
     * leaf, cls and, for folders, children. Files not ending in .cpt are skipped, as are entries
     * the requester lacks privilege for. Folders are collected in dirBuf and files in fileBuf, and
     * folders are emitted first. A plain file, or a directory that is empty or cannot be listed,
     * yields an empty buffer.
     */
    private static StringBuffer writeJSON(HttpServletRequest req, File directory) {
        StringBuffer tot = new StringBuffer();

        if (directory.isFile()) {
            return tot;
        }

        String[] files = directory.list();
        if (files == null || files.length == 0) {
            return tot;
        }

        StringBuffer dirBuf = new StringBuffer();
        StringBuffer fileBuf = new StringBuffer();
        String servletURL = WebUtils.createHttpURL(req);

        for (int i = 0, len = files.length; i < len; i++) {
            File file = new File(new StringBuffer().append(directory.getAbsolutePath()).append(File.separator).append(files[i]).toString());
            String reportlet = file.toURI().toString();
            // privilege is keyed by the path under reportlets, as a request names it ("/demo/x.cpt")
            if ((file.isFile() && !reportlet.endsWith(".cpt")) || !FRContext.getFRContext().getPrivilegeManager().hasReportletAcessPrivilege(req, reportlet.substring(reportlet.indexOf("reportlet") + 10), file.isDirectory())) {
                continue;
            }

            StringBuffer sb = file.isFile() ? fileBuf : dirBuf;

            // Within each buffer, a comma goes before every entry except the first.
            if (sb.length() > 0) {
                sb.append(',');
            }
            String fileName = file.getName();
            if (file.isFile()) {
                // Drops the four-character .cpt extension, so x.cpt is shown as x.
                fileName = fileName.substring(0, fileName.length() - 4);
            }
            sb.append("{");
            sb.append("text:'").append(fileName).append('\'');
            if (file.isFile()) {
                sb.append(",");
                // The link is the servlet URL plus ?reportlet= and the cjkEncode'd path under
                // reportlets, such as /demo/x.cpt.
                sb.append("href:'").append(servletURL).append("?reportlet=").append(BaseUtils.cjkEncode(reportlet.substring(reportlet.indexOf("reportlet") + 10))).append('\'');
            } else {
                sb.append(",singleClickExpand:true");
            }
            sb.append(",");
            sb.append("leaf:").append(file.isFile() ? "true" : "false");
            sb.append(",");
            sb.append("cls:'").append(file.isFile() ? "file" : "folder").append('\'');
            if (file.isDirectory()) {
                sb.append(",");
                // A folder's children come from a recursive call on it; a folder whose entries are
                // all skipped gets an empty array.
                sb.append("children:").append('[').append(writeJSON(req, file)).append(']');
            }
            sb.append("}");
        }
        tot.append(dirBuf);
        // The joining comma is added only when both buffers have content.
        if (dirBuf.length() > 0 && fileBuf.length() > 0) {
            tot.append(',');
        }
        tot.append(fileBuf);
        return tot;
    }
}
