/*
 * Serves the dialog requests of the report web front end. dealWithRequest looks the session up in
 * the global session map, fills a template map, and dispatches on the op name to a static handler.
 * Each handler either renders an HTML template from the classpath with its values filled in, or
 * carries out an action such as printing, emailing, uploading, submitting or page setup and writes
 * a short text reply. The handlers share no fields: state lives in the SessionIDInfor taken from
 * the session map and in the server configuration reached through FRContext. Dialogs come in
 * read/submit pairs, where the read op renders a form that the submit op then applies.
 */
package com.fr.web.core.dialog;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.GraphHelper;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.ListMap;
import com.fr.report.CellElement;
import com.fr.report.Margin;
import com.fr.report.PaperSize;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ReportWebAttr;
import com.fr.report.ReportWriteAttr;
import com.fr.report.WorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.UploadedImage;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.write.Submiter;
import com.fr.report.write.ValueVerifier;
import com.fr.util.Utils;
import com.fr.web.Processor;
import com.fr.web.config.ServerConfigManager;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.MailHelper;
import com.fr.web.core.ReportSettingsManager;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.upload.SmartFile;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartRequest;
import com.fr.web.core.upload.SmartUpload;

import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the dialog related operations of the report server.
 */
public class DialogProcessor {

    /**
     * Only static methods are offered, so the constructor is private and no instance is ever made.
     */
    private DialogProcessor(){

    }

    /**
     * Dispatches a dialog operation to its handler.
     * @param op        Operation name
     * @param sessionID Session Identifier
     * @param req       Request {@code javax.servlet.http.HttpServletRequest}
     * @param res       Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    public static void dealWithRequest(String op, String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session must already be in the global session map; an unknown or expired ID gets an
        // error page and no handler runs.
        Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        if (sessionIDInfor == null) {
            WebUtils.error(req, res, new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
            return;
        }
        // This map goes to the handlers that render templates with it. readPageSetup,
        // setLocalAuthorizationFile and verifyReportResult build their own map, so the sessionID
        // and opwrite entries set here do not reach them.
        Map map = WebUtils.createTemplateMap(req);
        map.put("sessionID", sessionID);
        String writeStr = WebUtils.getHTTPRequestParameter(req, "opwrite");
        // Any non-empty opwrite value, not only "true", adds the write-mode query suffix and an
        // empty hidden reportXML field for the templates to place.
        if (writeStr != null && writeStr.length() > 0) {
            map.put("opwrite", "&opwrite=true");
            map.put("reportXMLInput", "<input type=\"hidden\" name=\"reportXML\" value=\"\">");
        }
        // Op names compare case-insensitively. An op that matches none of the branches writes
        // nothing to the response.
        if ("dialog_saveContent".equalsIgnoreCase(op)) {
            saveContent(res);
        } else if ("dialog_writeContent".equalsIgnoreCase(op)) {
            writeContent(sessionIDInfor, req, res, sessionID);
        } else if ("dialog_readPageSetupDialog".equalsIgnoreCase(op)) {
            readPageSetup(sessionID, sessionIDInfor, req, res);
        } else if ("dialog_submitPageSetupDialog".equalsIgnoreCase(op)) {
            submitPageSetup(sessionIDInfor, req, res);
        } else if ("dialog_readPrintServerDialog".equalsIgnoreCase(op)) {
            readPrintServerDialog(map, sessionIDInfor, req, res);
        } else if ("dialog_submitPrintServerDialog".equalsIgnoreCase(op)) {
            submitPrintServerDialog(sessionIDInfor, req, res);
        } else if ("dialog_readExportDialog".equalsIgnoreCase(op)) {
            readExport(map, res);
        } else if ("dialog_readEmailDialog".equalsIgnoreCase(op)) {
            readEmailDialog(sessionIDInfor, map, res);
        } else if ("dialog_submitEmailDialog".equalsIgnoreCase(op)) {
            submitEmailDialog(sessionIDInfor, req, res);
        } else if ("dialog_readUploadDialog".equalsIgnoreCase(op)) {
            readUploadDialog(map, req, res);
        } else if ("dialog_submitUploadDialog".equalsIgnoreCase(op)) {
            // submitUpload also gets the raw session ID because the image URL it returns carries
            // it.
            submitUpload(sessionID, sessionIDInfor, req, res);
        } else if ("dialog_acrobatReaderDialog".equalsIgnoreCase(op)) {
            readAcrobatReaderDialog(map, res);
        } else if ("dialog_hyperlink".equalsIgnoreCase(op)) {
            readHyperlinkDialog(map, req, res);
        } else if ("dialog_parameters".equalsIgnoreCase(op)) {
            // Saves this request's parameters and attributes for the session and then releases the
            // session's state; no body is written back.
            WebUtils.saveRequestParamAndAttr(req, sessionID);
            sessionIDInfor.release(true);
        } else if ("dialog_verify".equalsIgnoreCase(op)) {
            // Both verify ops read the same failure list from getVerifyFailedResults; one renders
            // an HTML table, the other returns a JavaScript array.
            verifyReportResult(sessionID, req, res);
        } else if ("dialog_verify_result".equalsIgnoreCase(op)) {
            verifyReportJSONResult(sessionID, req, res);
        } else if ("dialog_localAuthorizationFile".equalsIgnoreCase(op)) {
            setLocalAuthorizationFile(req, res);
        }
    }
    /**
     * Renders the local authorization file path dialog.
     * @param req               Request {@code javax.servlet.http.HttpServletRequest}
     * @param res               Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void setLocalAuthorizationFile(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FRContext frContext = FRContext.getFRContext();
        ServerConfigManager serverConfigManager = frContext.getServerConfigManager();
        PrintWriter writer = WebUtils.createPrintWriter(res, serverConfigManager.getServerCharset());

        Map map = WebUtils.createTemplateMap(req);
        // The server charset goes into the template map as well as onto the writer, so the
        // template can use the same charset the writer encodes with.
        map.put("charset", frContext.getServerConfigManager().getServerCharset());
        // The template is loaded from the classpath and filled from the map before the writer is
        // flushed and closed.
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/authorfilepath.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Tells the client that the content was saved.
     *
     * @param res Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception  Exception
     */
    private static void saveContent(HttpServletResponse res) throws Exception {
        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        // The reply is the localized save-success text followed by an exclamation mark. Nothing is
        // stored by this op; it only reports.
        writer.print(new StringBuffer().append(Inter.getLocText("HTML-Write_Content_Save_Successfully")).append("!").toString());
        writer.flush();
        writer.close();
    }

    /**
     * Runs the report's submitters and the configured processor, then tells the client the outcome.
     *
     * @param sessionIDInfor Session Identifier Information
     * @param req            Request {@code javax.servlet.http.HttpServletRequest}
     * @param res            Response {@code javax.servlet.http.HttpServletResponse}
     * @param sessionID      SessionID
     * @throws Exception Exception
     */
    private static void writeContent(SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        // Submitters and the processor both receive the session's executed report, not its
        // template report.
        Report currentReport = sessionIDInfor.getExecutedReport();
        try {
            // Submitters run first. If any of them throws, the processor is skipped and the catch
            // below sends the failure text.
            writeReportData(currentReport, sessionIDInfor.getParameterMap());
            FRContext frContext = FRContext.getFRContext();
            ServerConfigManager serverConfigManager = frContext.getServerConfigManager();
            String processorPath = serverConfigManager.getProcessorPath();
            if (processorPath != null) {
                // The processor class named in the server config is loaded by name and created
                // with its no-argument constructor on every call. A load or instantiation failure
                // also ends in the failure text.
                Processor processor = (Processor) FRCoreContext.classForName(processorPath).newInstance();
                if (processor != null) {
                    processor.dealWithOperation(req, res, currentReport, sessionID);
                }
            }
            // The success text goes into the same response the processor was handed, after the
            // processor has run.
            PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
            writer.print(new StringBuffer().append(Inter.getLocText("HTML-Write_Content_Save_Successfully")).append("!").toString());
            writer.flush();
            writer.close();
        } catch (Exception exp) {
            // Exceptions from submitters, the processor or class loading all end here. They are
            // logged, and the client gets the localized failure text rather than an error page.
            FRCoreContext.log(exp);
            FRContext frContext = FRContext.getFRContext();
            PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
            writer.print(new StringBuffer().append(Inter.getLocText("HTML-Write_Content_Save_Failed")).append("!").toString());
            writer.flush();
            writer.close();
        }
    }

    /**
     * Walks a workbook recursively and runs each sheet's submitters in index order; a null report,
     * or a sheet with no write attribute, is skipped without notice. For example, with three
     * sheets where sheet 1 has two submitters, those two run after sheet 0's and before sheet 2's.
     */
    private static void writeReportData(Report currentReport, Map parameterMap) throws Exception {
        if (currentReport instanceof WorkBook) {
            WorkBook workBook = (WorkBook) currentReport;
            int reportCount = workBook.getReportCount();
            for (int i = 0; i < reportCount; i++) {
                writeReportData(workBook.getReport(i), parameterMap);
            }
        } else if (currentReport != null) {
            ReportWriteAttr reportWriteAttr = currentReport.getReportWriteAttr();
            if (reportWriteAttr == null) {
                return;
            }
            int submiterCount = reportWriteAttr.getSubmiterCount();
            for (int i = 0; i < submiterCount; i++) {
                Submiter submiter = reportWriteAttr.getSubmiter(i);
                try {
                    // A failing submitter logs its class name and message and rethrows. Later
                    // submitters and later sheets then do not run, while the earlier ones have
                    // already executed.
                    submiter.execute(currentReport, parameterMap);
                } catch (Exception exp) {
                    FRCoreContext.log(new StringBuffer().append("Error: ").append(submiter.getClass().getName()).toString());
                    FRCoreContext.log(exp.getMessage());
                    throw exp;
                }
            }
        }
    }

    /**
     * Reads the printServer dialog.
     *
     * @param map            Map for store the information of printServer
     * @param sessionIDInfor Session Identifier Information
     * @param req            Request {@code javax.servlet.http.HttpServletRequest}
     * @param res            Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void readPrintServerDialog(Map map, SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        FRContext frContext = FRContext.getFRContext();
        Report report = sessionIDInfor.getReport();
        // The printer list comes from the report and the server config. The first entry is
        // preselected, and an empty list gives an empty select.
        List printServerNameList = HTMLWriterUtils.createServerPrintNameList(report, frContext.getServerConfigManager());
        StringBuffer printServerBuf = new StringBuffer();
        printServerBuf.append("<select name='serverPrinter' style='width:360px'>");
        for (int i = 0; i < printServerNameList.size(); i++) {
            String tmpPrinterName = (String) printServerNameList.get(i);
            String selected = "";
            if (i == 0) {
                selected = " selected ";
            }
            printServerBuf.append("<option value='");
            printServerBuf.append(tmpPrinterName);
            printServerBuf.append("'");
            printServerBuf.append(selected);
            printServerBuf.append(">");
            printServerBuf.append(tmpPrinterName);
            printServerBuf.append("</option>");
        }
        printServerBuf.append("</select>");
        map.put("PrinterServerNameList", printServerBuf);
        // The pn page number is HTML-encoded before it goes into the template, and it is left out
        // when absent.
        String pageIndexStr = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pageIndexStr != null) {
            map.put("pageIndex", htmlEncode(pageIndexStr));
        }
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        // The select markup is passed as a StringBuffer under PrinterServerNameList, and the
        // template renders it as written.
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/printServer.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Submits the printServer dialog.
     *
     * @param sessionIDInfor Session Identifier Information
     * @param req            Request {@code javax.servlet.http.HttpServletRequest}
     * @param res            Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void submitPrintServerDialog(SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Iterator reportPageIterator = null;
        String range = WebUtils.getHTTPRequestParameter(req, "range");
        // The range value selects all pages, the single page at pageIndex, or a comma list of page
        // numbers. It is compared case-sensitively, unlike the op names.
        if (range.equals("all")) {
            reportPageIterator = sessionIDInfor.toReportPageIterator();
        } else if (range.equals("current")) {
            // pageIndex goes to the session lookup as given, while the specify list below
            // subtracts one. So specify takes page numbers counted from one.
            int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "pageIndex"));
            List reportPageList = new ArrayList();
            reportPageList.add(sessionIDInfor.getIndexAndReportPage(pageIndex).getReportPage());
            reportPageIterator = reportPageList.iterator();
        } else if (range.equals("specify")) {
            String specifiedString = WebUtils.getHTTPRequestParameter(req, "specify");
            List reportPageList = new ArrayList();
            IntList intList = IntList.toIntListDecimal(specifiedString, ',');
            // Sorting first puts equal numbers side by side before removeEqual runs, and pages
            // print in ascending order. For example, "5,2" becomes 2,5 and looks up page indices 1
            // and 4.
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
            // A printer name that is a key in the alias map is replaced by the mapped value; any
            // other name passes through unchanged.
            ListMap printerAliasListMap = frContext.getServerConfigManager().getPrinterAliasListMap();
            if (printerAliasListMap != null && printerAliasListMap.get(tmpServerPrinter) != null) {
                tmpServerPrinter = printerAliasListMap.get(tmpServerPrinter).toString();
            }
            // A null or empty printer name uses the print overload that takes no printer name.
            if (tmpServerPrinter != null && tmpServerPrinter.length() > 0) {
                GraphHelper.print(reportPageIterator, false, tmpServerPrinter);
            } else {
                GraphHelper.print(reportPageIterator, false);
            }
            // The client gets the bare text true or false. Only a PrinterException becomes false;
            // other exceptions propagate out of the handler.
            writer.print(true);
        } catch (PrinterException exp) {
            exp.printStackTrace();
            writer.print(false);
        }
        writer.flush();
        writer.close();
    }

    /**
     * Renders the page setup dialog.
     *
     * @param sessionID      Session Identifier
     * @param sessionIDInfor Session Identifier Information
     * @param req            Request {@code javax.servlet.http.HttpServletRequest}
     * @param res            Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void readPageSetup(String sessionID, SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        FRContext frContext = FRContext.getFRContext();
        // The form is prefilled from the current settings of the session's report. Margins are
        // held in inches, as the conversions below assume.
        Report report = sessionIDInfor.getReport();
        Locale locale = frContext.getLocale();
        Map map = WebUtils.createTemplateMap(req);
        map.put("sessionID", sessionID);
        ReportSettings reportSettings = report.getReportSettings();
        int orientation = reportSettings.getOrientation();
        PaperSize selectedPaperSize = reportSettings.getPaperSize();
        Margin margin = reportSettings.getMargin();
        double left = margin.getLeft();
        double top = margin.getTop();
        double right = margin.getRight();
        double bottom = margin.getBottom();
        // 如果没有PaperSize设置，放一个缺省页面大小。
        if (selectedPaperSize == null) {
            selectedPaperSize = PaperSize.PAPERSIZE_A4;
        }
        // isPredefined records whether the current size equals an entry of the predefined table,
        // where each entry pairs a display name with a PaperSize.
        boolean isPredefined = false;
        StringBuffer predefinedPaperSizeBuf = new StringBuffer();
        predefinedPaperSizeBuf.append("<select name=\"predefinedPaperSize\">");
        for (int i = 0; i < BaseCoreConstants.PaperSizeNameSizeArray.length; i++) {
            Object[] tmpPaperSizeNameArray = BaseCoreConstants.PaperSizeNameSizeArray[i];
            // Only the first matching entry checks the predefined radio, but every matching entry
            // is marked selected in the list.
            if (!isPredefined && ComparatorUtils.equals(selectedPaperSize, tmpPaperSizeNameArray[1])) {
                map.put("predefined", "checked");
                isPredefined = true;
            }
            predefinedPaperSizeBuf.append("<option value=\"");
            // The table name serves as both option value and label; submitPageSetup matches that
            // name exactly to find the size again.
            predefinedPaperSizeBuf.append(tmpPaperSizeNameArray[0]);
            predefinedPaperSizeBuf.append("\" ");
            if (ComparatorUtils.equals(selectedPaperSize, tmpPaperSizeNameArray[1])) {
                predefinedPaperSizeBuf.append("selected");
            }
            predefinedPaperSizeBuf.append(">");
            predefinedPaperSizeBuf.append(tmpPaperSizeNameArray[0]);
            PaperSize paperSize = (PaperSize) tmpPaperSizeNameArray[1];
            predefinedPaperSizeBuf.append(" [");
            // Under the China locale the bracketed size is shown in millimetres, otherwise in
            // inches as stored. For example, a width of 8.5 inches is listed as about 215.9 mm.
            if (ComparatorUtils.equals(Locale.CHINA, locale)) {
                predefinedPaperSizeBuf.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getWidth())));
                predefinedPaperSizeBuf.append("x");
                predefinedPaperSizeBuf.append(Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(paperSize.getHeight())));
                predefinedPaperSizeBuf.append(" ");
                predefinedPaperSizeBuf.append(Inter.getLocText("PageSetup-mm"));
            } else {
                predefinedPaperSizeBuf.append(paperSize.getWidth());
                predefinedPaperSizeBuf.append("x");
                predefinedPaperSizeBuf.append(paperSize.getHeight());
                predefinedPaperSizeBuf.append(" ");
                predefinedPaperSizeBuf.append(Inter.getLocText("PageSetup-inches"));
            }
            predefinedPaperSizeBuf.append("]");
            predefinedPaperSizeBuf.append("</option>");
        }
        predefinedPaperSizeBuf.append("</select>");
        map.put("predefinedPaperSize", predefinedPaperSizeBuf);
        if (orientation == ReportSettings.PORTRAIT) {
            map.put("portrait", "checked");
        } else {
            map.put("landscape", "checked");
        }
        if (ComparatorUtils.equals(Locale.CHINA, locale)) {
            map.put("Unit", Inter.getLocText("PageSetup-mm"));
        } else {
            map.put("Unit", Inter.getLocText("PageSetup-inches"));
        }
        // With no table match the custom radio is checked instead, so exactly one of the two
        // radios is set.
        if (!isPredefined) {
            map.put("custom", "checked");
        }
        // The width and height fields are filled in millimetres whatever the locale. This matches
        // submitPageSetup, which converts custom sizes from millimetres in every locale.
        map.put("paperwidth", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(selectedPaperSize.getWidth())));
        map.put("paperheight", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(selectedPaperSize.getHeight())));
        // Margins, unlike paper size, follow the locale; marginInInches reverses this choice on
        // submit.
        if (ComparatorUtils.equals(Locale.CHINA, locale)) {
            map.put("topmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(top)));
            map.put("leftmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(left)));
            map.put("bottommargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(bottom)));
            map.put("rightmargin", Utils.doubleToString(BaseCoreUtils.convertInchesToMillimeters(right)));
        } else {
            map.put("topmargin", Utils.doubleToString(top));
            map.put("leftmargin", Utils.doubleToString(left));
            map.put("bottommargin", Utils.doubleToString(bottom));
            map.put("rightmargin", Utils.doubleToString(right));
        }
        // The save-to-server checkbox is only offered when the request carries a reportSettings
        // value, and submitPageSetup needs that value again in order to save.
        Object reportSettingsObj = WebUtils.getHTTPRequestParameter(req, "reportSettings");
        if (reportSettingsObj != null) {
            map.put("saveReportSettings", new StringBuffer().append("<input type =\"checkbox\" name=\"saving\"  checked>").append(Inter.getLocText("PageSetup-Saving_current_settings_to_server")).append(".<br>").toString());
        }

        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/pageSetup.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Renews the pageSetup.
     *
     * @param sessionIDInfor Session Identifier Information
     * @param req            Request {@code javax.servlet.http.HttpServletRequest}
     * @param res            Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void submitPageSetup(SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The session is released and its checked-PDF-print flag is set before any setting of the
        // report changes.
        sessionIDInfor.release(true);
        sessionIDInfor.setCheckedPDFPrint(true);

        Report report = sessionIDInfor.getReport();
        ReportSettings reportSettings = report.getReportSettings();
        String orientationStr = WebUtils.getHTTPRequestParameter(req, "orientation");
        // Only "1" selects landscape; any other value, or a missing parameter, gives portrait.
        if (ComparatorUtils.equals(orientationStr, "1")) {
            reportSettings.setOrientation(ReportSettings.LANDSCAPE);
        } else {
            reportSettings.setOrientation(ReportSettings.PORTRAIT);
        }
        String pagesizeStr = WebUtils.getHTTPRequestParameter(req, "pagesize");
        // A pagesize of "0" picks a predefined size by name and "1" builds a custom size. Any
        // other value, or none, keeps the current paper size.
        if (pagesizeStr != null) {
            if (ComparatorUtils.equals(pagesizeStr, "0")) {
                String predefinedPaperSizeStr = WebUtils.getHTTPRequestParameter(req, "predefinedPaperSize");
                for (int i = 0; i < BaseCoreConstants.PaperSizeNameSizeArray.length; i++) {
                    Object[] tmpPaperSizeNameArray = BaseCoreConstants.PaperSizeNameSizeArray[i];
                    // Names are matched exactly, and an unknown name leaves the paper size
                    // unchanged.
                    if (ComparatorUtils.equals(predefinedPaperSizeStr, tmpPaperSizeNameArray[0])) {
                        reportSettings.setPaperSize((PaperSize) tmpPaperSizeNameArray[1]);
                    }
                }
            } else if (ComparatorUtils.equals(pagesizeStr, "1")) {
                // A4 dimensions are the fallback for each missing or unparsable side. For example,
                // paperwidth=100 with no paperheight converts only the width and keeps the A4
                // height.
                double paperwidth = PaperSize.PAPERSIZE_A4.getWidth();
                double paperheight = PaperSize.PAPERSIZE_A4.getHeight();
                String paperwidthStr = WebUtils.getHTTPRequestParameter(req, "paperwidth");
                if (paperwidthStr != null) {
                    try {
                        paperwidth = FRCoreContext.convertChinaMillToInch(Double.parseDouble(paperwidthStr));
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                    }
                }
                String paperheightStr = WebUtils.getHTTPRequestParameter(req, "paperheight");
                if (paperheightStr != null) {
                    try {
                        paperheight = FRCoreContext.convertChinaMillToInch(Double.parseDouble(paperheightStr));
                    } catch (NumberFormatException numberFormatException) {
                        numberFormatException.printStackTrace();
                    }
                }
                reportSettings.setPaperSize(new PaperSize(paperwidth, paperheight));
            }
        }

        // Each margin is handled on its own. A missing or unparsable value leaves that margin as
        // it was, and the others still apply.
        String topmarginStr = WebUtils.getHTTPRequestParameter(req, "topmargin");
        if (topmarginStr != null) {
            try {
                double topmargin = marginInInches(Double.parseDouble(topmarginStr));
                reportSettings.getMargin().setTop(topmargin);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        String leftmarginStr = WebUtils.getHTTPRequestParameter(req, "leftmargin");
        if (leftmarginStr != null) {
            try {
                double leftmargin = marginInInches(Double.parseDouble(leftmarginStr));
                reportSettings.getMargin().setLeft(leftmargin);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        String bottommarginStr = WebUtils.getHTTPRequestParameter(req, "bottommargin");
        if (bottommarginStr != null) {
            try {
                double bottommargin = marginInInches(Double.parseDouble(bottommarginStr));
                reportSettings.getMargin().setBottom(bottommargin);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        String rightmarginStr = WebUtils.getHTTPRequestParameter(req, "rightmargin");
        if (rightmarginStr != null) {
            try {
                double rightmargin = marginInInches(Double.parseDouble(rightmarginStr));
                reportSettings.getMargin().setRight(rightmargin);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        String whetherSave = WebUtils.getHTTPRequestParameter(req, "saving");
        // A ticked HTML checkbox posts "on", so saving happens only then, and only with a
        // reportSettings value. It adjusts the stored settings for the session's reportlet paths.
        if ("on".equals(whetherSave)) {
            Object reportSettingsObj = WebUtils.getHTTPRequestParameter(req, "reportSettings");
            if (reportSettingsObj != null) {
                ReportSettingsManager.adjustXML(new StringBuffer().append("").append(reportSettingsObj).toString(), SessionIDInfor.getReportSettingReportPaths(sessionIDInfor.getReportletPathList()), reportSettings);
            }
        }
        // The reply is the plain text ok, sent as text/html.
        res.setContentType("text/html");
        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        writer.print("ok");
        writer.flush();
        writer.close();
    }

    // margins come back in the unit the dialog showed: millimetres under zh_CN, else inches
    private static double marginInInches(double margin) {
        return ComparatorUtils.equals(Locale.CHINA, FRContext.getFRContext().getLocale()) ? FRCoreContext.convertChinaMillToInch(margin) : margin;
    }

    /**
     * Renders the export template with the shared map from dealWithRequest, so the sessionID and
     * opwrite entries reach it.
     */
    private static void readExport(Map map, HttpServletResponse res) throws Exception {
        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/export.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Reads the email dialog.
     *
     * @param sessionIDInfor Session Identifier Information
     * @param map            Map for store the information of email
     * @param res            Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void readEmailDialog(SessionIDInfor sessionIDInfor, Map map, HttpServletResponse res) throws Exception {
        FRContext frContext = FRContext.getFRContext();
        ServerConfigManager reportServerManager = frContext.getServerConfigManager();
        sessionIDInfor.getReport();
        ReportWebAttr reportWebAttr = reportServerManager.getReportWebAttr();
        // The from-address is prefilled from the server web attributes when they exist; otherwise
        // the template gets no fromAddress entry.
        if (reportWebAttr != null) {
            map.put("fromAddress", reportWebAttr.getFromEmailAddress());
        }
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/email.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Submits the email dialog and sends the report to the target email address.
     *
     * @param sessionIDInfor Session Identifier Information
     * @param req            Request {@code javax.servlet.http.HttpServletRequest}
     * @param res            Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void submitEmailDialog(SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        FRContext frContext = FRContext.getFRContext();
        ServerConfigManager reportServerManager = frContext.getServerConfigManager();
        Report report = sessionIDInfor.getReport();
        // When the session generates pages from the executed report, that report is the one used
        // by formats that export a report rather than pages.
        if (sessionIDInfor.isGenerateReportPageFromExecutedReport()) {
            report = sessionIDInfor.getExecutedReport();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        String ext = "";
        // The format is compared case-insensitively twice: here to choose the file extension, and
        // again below to choose the exporter.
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
        } else if (format.equalsIgnoreCase("Word")) {
            ext = "doc";
        }
        // The attachment goes under the cache directory, in a folder named by an underscore and
        // the current milliseconds, as report.pdf and so on. While that path exists, report_0,
        // report_1 and further names are tried, each under a fresh timestamp.
        File attachFile = new File(frContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report.").append(ext).toString());
        int i = 0;
        while (attachFile.exists()) {
            attachFile = new File(frContext.getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report_").append(i).append(".").append(ext).toString());
            i++;
        }
        // The parent folder is created before the stream opens, because each attempt uses a new
        // folder.
        Utils.mkdirs(attachFile.getParentFile());
        FileOutputStream attachFileOutput = new FileOutputStream(attachFile);
        Exporter exporter = null;
        // Formats with no exporter here, HTML among them, close the stream and answer with an
        // error page instead of true or false.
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
        } else if (format.equalsIgnoreCase("Word")) {
            exporter = new WordExporter(attachFileOutput);
        } else {
            attachFileOutput.close();
            WebUtils.error(req, res, new StringBuffer().append("Cannot recognize the specifed export format:").append(format).toString());
            return;
        }
        try {
            // PDF and Word export the session's page iterator, and a PDF export also clears the
            // checked-PDF-print flag. Excel always exports the executed report, while SVG, CSV and
            // Text export the report chosen above.
            if (exporter instanceof PDFExporter) {
                exporter.exportReport(sessionIDInfor.toReportPageIterator());
                sessionIDInfor.setCheckedPDFPrint(false);
            } else if (exporter instanceof WordExporter) {
                exporter.exportReport(sessionIDInfor.toReportPageIterator());
            } else {
                if (exporter instanceof ExcelExporter) {
                    report = sessionIDInfor.getExecutedReport();
                }
                exporter.exportReport(report);
            }
            // Deletion at JVM exit is registered for the file before its folder. deleteOnExit
            // deletes in reverse order of registration, so the folder is already empty when its
            // turn comes.
            attachFile.deleteOnExit();
            attachFile.getParentFile().deleteOnExit();
        } catch (Exception exp) {
            // An export failure answers false and returns, and the finally block still closes the
            // file stream.
            FRCoreContext.log(exp);
            writer.print("false");
            writer.flush();
            writer.close();
            return;
        } finally {
            attachFileOutput.close();
        }
        try {
            // Mail goes out only when server web attributes exist, using their host and
            // credentials. With none, true is still answered and nothing is sent.
            ReportWebAttr reportWebAttr = reportServerManager.getReportWebAttr();
            if (reportWebAttr != null) {
                MailHelper.setSMTPHost(reportWebAttr.getMailHost(), reportWebAttr.getUser(), reportWebAttr.getPassword());
                // The recipients, sender, subject and body all come straight from the form fields,
                // with the exported file as the attachment.
                MailHelper.send(WebUtils.getHTTPRequestParameter(req, "to"), WebUtils.getHTTPRequestParameter(req, "cc"), WebUtils.getHTTPRequestParameter(req, "bcc"), WebUtils.getHTTPRequestParameter(req, "from"), WebUtils.getHTTPRequestParameter(req, "subject"), WebUtils.getHTTPRequestParameter(req, "message"), attachFile);
            }
            writer.print("true");
        } catch (Exception exp) {
            FRCoreContext.log(exp);
            writer.print("false");
        }
        writer.flush();
        writer.close();
    }

    /**
     * Reads the upload dialog.
     *
     * @param map Map for store the information of the upload target cell
     * @param req Request {@code javax.servlet.http.HttpServletRequest}
     * @param res Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void readUploadDialog(Map map, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reportIndexString = req.getParameter("reportIndex");
        // The target cell's coordinates are passed on to the upload form. A missing or non-numeric
        // value makes Integer.valueOf throw before anything is written.
        map.put("reportIndex", Integer.valueOf(reportIndexString));
        String columnIndexString = req.getParameter("column");
        map.put("column", Integer.valueOf(columnIndexString));
        String rowIndexString = req.getParameter("row");
        map.put("row", Integer.valueOf(rowIndexString));
        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/upload.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Submits the upload file dialog, supports uploading pictures.
     *
     * @param sessionID      Session Identifier
     * @param sessionIDInfor Session Identifier Information
     * @param req            Request {@code javax.servlet.http.HttpServletRequest}
     * @param res            Response {@code javax.servlet.http.HttpServletResponse}
     * @throws Exception Exception
     */
    private static void submitUpload(String sessionID, SessionIDInfor sessionIDInfor, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The body is multipart, so the upload parser reads it; the form fields below come from
        // its SmartRequest rather than from req.
        SmartUpload smartUpload = new SmartUpload();
        smartUpload.initialize(FRContext.getFRContext().getServletContext(), req, res);
        smartUpload.upload();
        SmartFiles uploadFiles = smartUpload.getFiles();
        // With no file in the request, the reply is the URL of an error image in place of an image
        // URL.
        if (uploadFiles.getCount() <= 0) {
            FRContext frContext = FRContext.getFRContext();
            PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
            writer.print(new StringBuffer().append(WebUtils.createHttpURL(req)).append("?op=resource&resource=/com/fr/web/images/error.png").toString());
            writer.flush();
            writer.close();
            return;
        }
        // The executed report is cast to WorkBook, so this op expects the session's executed
        // report to be one.
        WorkBook currentWorkBook = (WorkBook) sessionIDInfor.getExecutedReport();
        SmartRequest smartRequest = smartUpload.getRequest();
        int reportIndex = 0;
        // Each of reportIndex, column and row falls back to 0 when absent or unparsable.
        String reportIndexString = smartRequest.getParameter("reportIndex");
        if (reportIndexString != null) {
            try {
                reportIndex = Integer.parseInt(reportIndexString);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        int columnIndex = 0;
        String columnIndexString = smartRequest.getParameter("column");
        if (columnIndexString != null) {
            try {
                columnIndex = Integer.parseInt(columnIndexString);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        int rowIndex = 0;
        String rowIndexString = smartRequest.getParameter("row");
        if (rowIndexString != null) {
            try {
                rowIndex = Integer.parseInt(rowIndexString);
            } catch (NumberFormatException numberFormatException) {
                numberFormatException.printStackTrace();
            }
        }
        // An index past the last sheet writes no response at all.
        if (currentWorkBook.getReportCount() > reportIndex) {
            Report report = currentWorkBook.getReport(reportIndex);
            CellElement cellElement = report.getCellElement(columnIndex, rowIndex);
            // A missing cell is created at the given coordinates and added before the image is set
            // on it.
            if (cellElement == null) {
                cellElement = new CellElement(columnIndex, rowIndex);
                report.addCellElement(cellElement, false);
            }
            // Only the first uploaded file is used; its bytes become an UploadedImage stored as
            // the cell value.
            SmartFile smartFile = uploadFiles.getFile(0);
            byte[] fileBytes = smartFile.getBytes();
            UploadedImage uploadedImage = new UploadedImage(fileBytes);
            cellElement.setValue(uploadedImage);
            StringBuffer outBuf = new StringBuffer();
            // The image is also registered with the session, and the returned index builds the
            // page_image URL the reply carries, e.g.
            // ?op=page_image&sessionID=abc&imageIndex=3&format=png.
            int imageIndex = sessionIDInfor.addReportPageImage(uploadedImage.getImage());
            outBuf.append(WebUtils.createHttpURL(req));
            outBuf.append("?op=page_image&sessionID=");
            outBuf.append(sessionID);
            outBuf.append("&imageIndex=");
            outBuf.append(imageIndex);
            outBuf.append("&format=png");
            if (outBuf.length() <= 0) {
                outBuf.append(WebUtils.createHttpURL(req));
                outBuf.append("?op=resource&resource=/com/fr/web/images/error.png");
            }
            FRContext frContext = FRContext.getFRContext();
            PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
            writer.print(outBuf.toString());
            writer.flush();
            writer.close();
        }
    }

    private static void readAcrobatReaderDialog(Map map, HttpServletResponse res) throws Exception {
        // This dialog is always written in UTF8 rather than the server charset.
        PrintWriter writer = WebUtils.createPrintWriter(res, "UTF8");
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Builds one radio row per group of entries, with the first row checked. The dialog height
     * starts at 100 and grows by 30 per group, so eight entries give two rows and a height of 160.
     */
    private static void readHyperlinkDialog(Map map, HttpServletRequest req, HttpServletResponse res) throws Exception {
        StringBuffer sbuf = new StringBuffer();
        int height = 100;
        String hyperlinkContent = WebUtils.getHTTPRequestParameter(req, "content");
        // Entries come in groups of four; the first two are the link name and its value
        String[] hyperTexts = Utils.splitString(hyperlinkContent, ",,.,,");
        for (int i = 0; i < hyperTexts.length; i += 4) {
            sbuf.append("<tr><td align=\"left\">&nbsp;&nbsp;");
            // The link value and the label are HTML-encoded before they go into the attribute and
            // the cell text.
            sbuf.append("<input name=\"hlink\" type=\"radio\" value=\"").append(htmlEncode(hyperTexts[i + 1])).append("\"").append(i == 0 ? " checked" : "").append(">").append(htmlEncode(hyperTexts[i]));
            sbuf.append("</td></tr>");
            height += 30;
        }
        map.put("dheight", new Integer(height));
        map.put("hform", sbuf.toString());
        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/hyperlink.html", writer, map);
        writer.flush();
        writer.close();
    }

    /**
     * Escapes the five HTML special characters so request text can sit inside attributes and
     * element text. Null stays null; for example, a"b<c becomes a&quot;b&lt;c.
     */
    private static String htmlEncode(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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
     * Renders the failed verifiers as table rows. With no failures there is a single success row;
     * otherwise a header row comes first, then rows that alternate plain and grid-row-alt,
     * starting plain.
     */
    private static void verifyReportResult(String sessionID, HttpServletRequest req, HttpServletResponse res) throws IOException {
        List failedValueVerifierList = getVerifyFailedResults(sessionID);
        StringBuffer verifyMessageSB = new StringBuffer();
        if (failedValueVerifierList.size() == 0) {
            verifyMessageSB.append(new StringBuffer().append("<tr><td class=\"grid-td\">").append(Inter.getLocText("Verify-Verify_Success")).append("</td></tr>").toString());
        } else {
            verifyMessageSB.append(new StringBuffer().append("<tr class=\"grid-header\"><td class=\"grid-td\">").append(Inter.getLocText("Verify-Expression")).append("</td><td class=\"grid-td\">").append(Inter.getLocText("Verify-Message")).append("</td></tr>").toString());
            int size = failedValueVerifierList.size();
            for (int i = 0; i < size; i++) {
                ValueVerifier valueVerifier = (ValueVerifier) failedValueVerifierList.get(i);
                if (i % 2 == 0) {
                    verifyMessageSB.append("<tr>");
                } else {
                    verifyMessageSB.append("<tr class=\"grid-row-alt\">");
                }
                // Type 1 shows the verifier's own message; any other type shows the localized
                // formula parser error text.
                if (valueVerifier.getType() == 1) {
                    verifyMessageSB.append(new StringBuffer().append("<td class=\"grid-td\">").append(valueVerifier.getExpression()).append("</td><td class=\"grid-td\">").append(valueVerifier.getMessage()).append("</td></tr>").toString());
                } else {
                    verifyMessageSB.append(new StringBuffer().append("<td class=\"grid-td\">").append(valueVerifier.getExpression()).append("</td><td class=\"grid-td\">").append(Inter.getLocText("Verify-Formular_Parser_Error")).append("</td></tr>").toString());
                }
            }
        }
        Map verifyMessageMap = WebUtils.createTemplateMap(req);
        verifyMessageMap.put("VerifyMessage", verifyMessageSB.toString());
        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        ReportUtils.dealWithTemplate("/com/fr/web/core/dialog/verify.html", writer, verifyMessageMap);
        writer.flush();
        writer.close();
    }

    /**
     * Collects verifiers of type 1 and type 2 across every sheet of a workbook, or from the single
     * report; other types are left out. Type 1 is inserted at the head and type 2 appended, so
     * verifiers A(1), B(2), C(1) give the list C, A, B.
     */
    private static List getVerifyFailedResults(String sessionID) {
        Map sessionIDMap = FRCoreContext.getFRCoreContext().getSessionIDMap();
        SessionIDInfor sessionIDInfor = (SessionIDInfor) sessionIDMap.get(sessionID);
        Report report = sessionIDInfor.getExecutedReport();
        List failedValueVerifierList = new ArrayList();
        if (report instanceof WorkBook) {
            WorkBook workBook = (WorkBook) report;
            int rptCount = workBook.getReportCount();
            for (int i = 0; i < rptCount; i++) {
                Report tmpReport = workBook.getReport(i);
                ReportWriteAttr reportWriteAttr = tmpReport.getReportWriteAttr();
                // A sheet without write attributes counts as having zero verifiers and contributes
                // nothing.
                int vvCount = reportWriteAttr == null ? 0 : reportWriteAttr.getValueVerifierCount();
                for (int j = 0; j < vvCount; j++) {
                    ValueVerifier valueVerifier = reportWriteAttr.getValueVerifier(j);
                    if (valueVerifier.getType() == 1) {
                        failedValueVerifierList.add(0, valueVerifier);
                    } else if (valueVerifier.getType() == 2) {
                        failedValueVerifierList.add(valueVerifier);
                    }
                }
            }
        } else {
            ReportWriteAttr reportWriteAttr = report.getReportWriteAttr();
            int vvCount = reportWriteAttr == null ? 0 : reportWriteAttr.getValueVerifierCount();
            for (int j = 0; j < vvCount; j++) {
                ValueVerifier valueVerifier = reportWriteAttr.getValueVerifier(j);
                if (valueVerifier.getType() == 1) {
                    failedValueVerifierList.add(0, valueVerifier);
                } else if (valueVerifier.getType() == 2) {
                    failedValueVerifierList.add(valueVerifier);
                }
            }
        }
        return failedValueVerifierList;
    }

    /**
     * Returns the failures as a JavaScript array literal with unquoted keys and single-quoted
     * strings, not strict JSON; with no failures the reply is [].
     */
    private static void verifyReportJSONResult(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        List failedValueVerifierList = getVerifyFailedResults(sessionID);
        StringBuffer resultJSONSB = new StringBuffer("[");
        int fCount = failedValueVerifierList.size();
        if (fCount > 0) {
            for (int i = 0; i < fCount; i++) {
                ValueVerifier valueVerifier = (ValueVerifier) failedValueVerifierList.get(i);
                // A comma goes before every element except the first, so two failures give
                // [{...},{...}].
                if (i != 0) {
                    resultJSONSB.append(",");
                }
                resultJSONSB.append("{");
                // Type 1 maps to 'error' and every other type to 'warn'. Expression and message
                // are JavaScript-encoded so they fit inside the single quotes.
                if (valueVerifier.getType() == 1) {
                    resultJSONSB.append("type:'error',");
                    resultJSONSB.append("exp:'").append(Utils.javascriptEncode(valueVerifier.getExpression())).append("',");
                    resultJSONSB.append("msg:'").append(Utils.javascriptEncode(valueVerifier.getMessage())).append("'");
                } else {
                    resultJSONSB.append("type:'warn',");
                    resultJSONSB.append("exp:'").append(Utils.javascriptEncode(valueVerifier.getExpression())).append("',");
                    resultJSONSB.append("msg:'").append(Utils.javascriptEncode(valueVerifier.getMessage())).append("'");
                }
                resultJSONSB.append("}");
            }
        }
        resultJSONSB.append("]");
        FRContext frContext = FRContext.getFRContext();
        PrintWriter writer = WebUtils.createPrintWriter(res, frContext.getServerConfigManager().getServerCharset());
        writer.print(resultJSONSB);
        writer.flush();
        writer.close();
    }
}
