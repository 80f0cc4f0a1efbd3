/*
 * Runs one scheduled export. Each configured ReportletInfo is turned into a report from its
 * parameters, with formula parameters evaluated against the scheduled time, and all resulting
 * reports are merged into one WorkBook. That workbook is then written to a save directory once per
 * enabled format, with a file name built from the action name and a date shifted back according to
 * the task's schedule type. readXML and writeXML persist the format flags, the directory and the
 * reportlet list.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.Exporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.TemplateExporter;
import com.fr.report.io.WordExporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.Reportlet;
import com.fr.web.ReportletRequest;
import com.fr.web.core.ReportletRequestImp;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportletScheduleAction extends AbstractScheduleAction {

    /**
     * ReportletInfo entries in the order run processes them, which is also the order their reports
     * appear in the merged workbook.
     */
    private List reportletInfoList = new ArrayList();
    private boolean savePDF = false;
    private boolean saveExcel = false;
    private boolean saveWord = false;
    private boolean saveXML = false;
    /**
     * A null or blank value makes run fall back to the web root's reportlets directory.
     */
    private String savedDirectoryPath = null;
    private boolean emailPDF = false;
    private boolean emailExcel = false;
    private boolean emailWord = false;
    private boolean emailXML = false;


    public ReportletScheduleAction() {
    }

    public int getReportletInfoCount() {
        return reportletInfoList.size();
    }

    public ReportletInfo getReportletInfo(int index) {
        return (ReportletInfo) reportletInfoList.get(index);
    }

    public void addReportletInfo(ReportletInfo reportletInfo) {
        reportletInfoList.add(reportletInfo);
    }

    public void setReportletInfo(int index, ReportletInfo reportletInfo) {
        reportletInfoList.set(index, reportletInfo);
    }

    public void clearReportletInfos() {
        reportletInfoList.clear();
    }

    public String getSavedDirectoryPath() {
        return savedDirectoryPath;
    }

    public void setSavedDirectoryPath(String savedDirectoryPath) {
        this.savedDirectoryPath = savedDirectoryPath;
    }

    public boolean isSavePDF() {
        return savePDF;
    }

    public void setSavePDF(boolean savePDF) {
        this.savePDF = savePDF;
    }

    public boolean isSaveExcel() {
        return saveExcel;
    }

    public void setSaveExcel(boolean saveExcel) {
        this.saveExcel = saveExcel;
    }

    public boolean isSaveWord() {
        return saveWord;
    }

    public void setSaveWord(boolean saveWord) {
        this.saveWord = saveWord;
    }

    public boolean isSaveXML() {
        return saveXML;
    }

    public void setSaveXML(boolean saveXML) {
        this.saveXML = saveXML;
    }

    public boolean isEmailPDF() {
        return emailPDF;
    }

    public void setEmailPDF(boolean emailPDF) {
        this.emailPDF = emailPDF;
    }

    public boolean isEmailExcel() {
        return emailExcel;
    }

    public void setEmailExcel(boolean emailExcel) {
        this.emailExcel = emailExcel;
    }

    public boolean isEmailWord() {
        return emailWord;
    }

    public void setEmailWord(boolean emailWord) {
        this.emailWord = emailWord;
    }

    public boolean isEmailXML() {
        return emailXML;
    }

    public void setEmailXML(boolean emailXML) {
        this.emailXML = emailXML;
    }

    /**
     * currentTimeInMillis fixes both the $date seen by formula parameters and the base date used
     * for file names, so a run gives the same names however long the exports take.
     */
    public void run(ScheduleTask scheduleTask, long currentTimeInMillis) {
        // 若尚未设置真实路径，则从ServletContext中初始化
        FRCoreContext frCoreContext = FRCoreContext.getFRCoreContext();
        if (frCoreContext.getRealPath() == null) {
            FRContext frContext = FRContext.getFRContext();
            ServletContext servletContext = frContext.getServletContext();
            String realRootPath = servletContext.getRealPath("/");
            // Both separators are accepted as an ending so that Unix and Windows roots are not
            // doubled; for example "/srv/app" becomes "/srv/app/" on Unix, and the later
            // "reportlets" suffix then joins cleanly.
            if (!realRootPath.endsWith("/") &&
                    !realRootPath.endsWith("\\")) {
                realRootPath = realRootPath + File.separator;
            }
            frCoreContext.setRealPath(realRootPath);
        }

        File scheduleDirectory = null;
        String saveFilePath = getSavedDirectoryPath();
        // A whitespace-only setting counts as unset, so "  " also selects the default directory
        // under the real root path.
        if (saveFilePath != null && saveFilePath.trim().length() > 0) {
            scheduleDirectory = new File(saveFilePath);
        } else {
        	scheduleDirectory = new File(frCoreContext.getRealPath() + "reportlets");
        }

        // 创建存储路径
        if (!scheduleDirectory.exists()) {
            Utils.mkdirs(scheduleDirectory);
        }

        // The calendar uses the default time zone, so the date in file names follows the server's
        // local time.
        Calendar scheduleCalendar = Calendar.getInstance();
        scheduleCalendar.setTimeInMillis(currentTimeInMillis);

        WorkBook workBook = new WorkBook(); // 书本中包含多个Report
        int reportletInfoCount = getReportletInfoCount();
        // Entries without a path are skipped; an exception in one entry is logged and that entry
        // skipped, so the remaining reportlets are still merged and exported.
        for (int i = 0; i < reportletInfoCount; i++) {
            ReportletInfo reportletInfo = getReportletInfo(i);
            String reportletPath = reportletInfo.getReporletPath();
            if (reportletPath == null) {
                continue;
            }

            Report report = null;
            try {
                Reportlet reportlet = WebUtils.initReportletFromPath(reportletPath);
                if (reportlet == null) {
                    System.err.println("Not found reportlet: " + reportletPath);
                }

                ReportletRequest reportletRequest = new ReportletRequestImp();
                // The reportlet path is set on the request before the configured parameters.
                reportletRequest.setParameter("reportlet", reportletPath);
                int parameterCount = reportletInfo.getParameterCount();
                for (int p = 0; p < parameterCount; p++) {
                    Parameter parameter = reportletInfo.getParameter(p);
                    String parameterName = parameter.getName();
                    Object value = parameter.getValue();
                    // Formula values are evaluated freshly for each run with $date bound to the
                    // scheduled time, and a leading "=" is removed first, so "=$date" is evaluated
                    // as "$date". If evaluation throws, the error is logged and the parameter is
                    // not set at all.
                    if (value instanceof Formula) {
                        Formula formula = (Formula) value;
                        Calculator calculator = new Calculator();

                        try {
                            calculator.set("$date", scheduleCalendar.getTime());
                            String formulaContent = formula.getContent();
                            if (formulaContent.startsWith("=")) {
                                formulaContent = formulaContent.substring(1);
                            }
                            Object formulaValue = calculator.eval(formulaContent);

                            // 设置参数
                            reportletRequest.setParameter(parameterName, formulaValue);
                        } catch (Exception exp) {
                            FRCoreContext.log(exp);
                        }

                    } else {
                        reportletRequest.setParameter(parameterName, value);
                    }
                }

                // 计算该Report
                report = reportlet.createReport(reportletRequest);
                // The created report's parameters get their values from the request by name, so
                // each report carries the values it was computed with; a null report skips this
                // loop.
                Parameter[] parameters = report == null ? null : report.getParameters();
                if (parameters != null) {
                    for (int p = 0; p < parameters.length; p++) {
                        parameters[p].setValue(reportletRequest.getParameter(parameters[p].getName()));
                    }
                }

                if (report == null) {
                    System.err.println("Not found reportlet: " + reportletPath);
                }
            } catch (Exception exp) {
                // Any failure while building this report ends work on this entry only.
                FRCoreContext.log(exp);
                // 继续跑其余Report
                continue;
            }

            if (report == null) {
                System.err.println("Not found reportlet: " + reportletPath);
            } else if (report instanceof WorkBook) {
                WorkBook curWorkBook = (WorkBook) report;
                for (int w = 0; w < curWorkBook.getReportCount(); w++) {
                    workBook.addReport(curWorkBook.getReport(w));
                }
            } else {
                workBook.addReport(report);
            }

        }

        // 存储为文件
        try {
            // Formats are exported in the order PDF, Excel, Word, XML inside one try block, so an
            // exception in one export skips every later format. Excel and XML receive
            // workBook.execute(), called separately for each, while PDF and Word receive the
            // workbook itself.
            if (isSavePDF()) {
                saveFile(scheduleTask, scheduleCalendar, scheduleDirectory, workBook, new PDFExporter(), "pdf");
            }
            if (isSaveExcel()) {
                saveFile(scheduleTask, scheduleCalendar, scheduleDirectory, workBook.execute(), new ExcelExporter(), "xls");
            }
            if (isSaveWord()) {
                saveFile(scheduleTask, scheduleCalendar, scheduleDirectory, workBook, new WordExporter(), "doc");
            }
            if (isSaveXML()) {
                saveFile(scheduleTask, scheduleCalendar, scheduleDirectory, workBook.execute(), new TemplateExporter(), "xml");
            }
        } catch (Exception exp) {
            FRCoreContext.log(exp);
        }

    }

    /**
     * Writes one export to scheduleDirectory under the name "<action
     * name>-<year>-<month>-<day>.<ext>", where the date is shifted back to the period being
     * reported; an existing file of that name is overwritten because FileOutputStream truncates
     * it.
     */
    private void saveFile(ScheduleTask scheduleTask, Calendar scheduleCalendar, File scheduleDirectory,
                          Report report, Exporter exporter, String fileExt) throws Exception {
        // 使用副本，避免多次导出时时间被重复前移
        scheduleCalendar = (Calendar) scheduleCalendar.clone();

        StringBuffer nameBuf = new StringBuffer(getName());
        nameBuf.append("-");

        // ! 时间重设，前移
        // 每天
        if (scheduleTask.getType() == ScheduleTask.DAILY) {
            // Daily runs step back one hour, so a run at 00:30 is named after the previous day
            // while a run at 09:00 keeps its own day. Calendar.MONTH is zero-based, hence the plus
            // one, and parts are not zero-padded, giving for example "3" rather than "03".
            scheduleCalendar.setTimeInMillis(scheduleCalendar.getTimeInMillis() - 1 * 60 * 60 * 1000);
            nameBuf.append(scheduleCalendar.get(Calendar.YEAR));
            nameBuf.append("-");
            nameBuf.append(scheduleCalendar.get(Calendar.MONTH) + 1);
            nameBuf.append("-");
            nameBuf.append(scheduleCalendar.get(Calendar.DATE));
        }
        // 每月
        else if (scheduleTask.getType() == ScheduleTask.MONTHLY) {
            // Monthly runs do not shift the time: the zero-based month index already equals the
            // previous month's one-based number, so a run in May writes 4, and a run in January
            // writes 12 with the year minus one. The day of the month is the run's own day.
            if (scheduleCalendar.get(Calendar.MONTH) == 0) {
                nameBuf.append(scheduleCalendar.get(Calendar.YEAR) - 1);
                nameBuf.append("-");
                nameBuf.append(12);
                nameBuf.append("-");
                nameBuf.append(scheduleCalendar.get(Calendar.DATE));
            } else {
                nameBuf.append(scheduleCalendar.get(Calendar.YEAR));
                nameBuf.append("-");
                nameBuf.append(scheduleCalendar.get(Calendar.MONTH));
                nameBuf.append("-");
                nameBuf.append(scheduleCalendar.get(Calendar.DATE));
            }

        }// 每周
        else if (scheduleTask.getType() == ScheduleTask.WEEKLY) {
            // Weekly runs step back seven days; 7 * 24 * 60 * 60 * 1000 is 604800000, which fits
            // in an int, so this arithmetic does not overflow before the subtraction from the
            // long.
            scheduleCalendar.setTimeInMillis(scheduleCalendar.getTimeInMillis() - 7 * 24 * 60 * 60 * 1000);
            nameBuf.append(scheduleCalendar.get(Calendar.YEAR));
            nameBuf.append("-");
            nameBuf.append(scheduleCalendar.get(Calendar.MONTH) + 1);
            nameBuf.append("-");
            nameBuf.append(scheduleCalendar.get(Calendar.DATE));
        } // 每年
        else if (scheduleTask.getType() == ScheduleTask.YEALY) {
            // Yearly runs keep the run's month and day and write the year minus one, using the
            // constant name YEALY as ScheduleTask declares it.
            nameBuf.append(scheduleCalendar.get(Calendar.YEAR) - 1);
            nameBuf.append("-");
            nameBuf.append(scheduleCalendar.get(Calendar.MONTH) + 1);
            nameBuf.append("-");
            nameBuf.append(scheduleCalendar.get(Calendar.DATE));
        }

        // For any other schedule type no date is appended, which gives a name like "<action
        // name>-.pdf".
        nameBuf.append(".");
        nameBuf.append(fileExt);

        // The directory is checked again because it may have been removed after run created it.
        if(!scheduleDirectory.exists()){
            Utils.mkdirs(scheduleDirectory);
        }

        File exportFile = new File(scheduleDirectory, nameBuf.toString());

        FRContext frContext = FRContext.getFRContext();
        frContext.getLogger().log(Level.INFO, "Save File: " + exportFile);

        // The stream is closed even if the export throws; the exception still propagates to run,
        // where it is logged.
        FileOutputStream out = new FileOutputStream(exportFile);
        try {
            exporter.setOutputStream(out);
            exporter.exportReport(report);
        } finally {
            out.close();
        }
    }

    /**
     * Reads the children of the given element: attributes of an Action child, the text of a
     * SavedDirectory child, and one ReportletInfo per ReportletInfo child. Absent attributes leave
     * the current values, and Boolean.valueOf yields true only for "true" in any letter case, so
     * "yes" reads as false.
     */
    public void readXML(Element element) {
        String tmpVal = null;

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            Element tmpElem = null;
            String name = null;

            if (node instanceof Element) {
                tmpElem = (Element) node;
                name = tmpElem.getTagName();
                if ("Action".equals(name)) {
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "name")) != null) {
                        setName(tmpVal);
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "savePDF")) != null) {
                        setSavePDF(Boolean.valueOf(tmpVal).booleanValue());
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "saveExcel")) != null) {
                        setSaveExcel(Boolean.valueOf(tmpVal).booleanValue());
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "saveWord")) != null) {
                        setSaveWord(Boolean.valueOf(tmpVal).booleanValue());
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "saveXML")) != null) {
                        setSaveXML(Boolean.valueOf(tmpVal).booleanValue());
                    }

                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "emailPDF")) != null) {
                        setEmailPDF(Boolean.valueOf(tmpVal).booleanValue());
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "emailExcel")) != null) {
                        setEmailExcel(Boolean.valueOf(tmpVal).booleanValue());
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "emailWord")) != null) {
                        setEmailWord(Boolean.valueOf(tmpVal).booleanValue());
                    }
                    if ((tmpVal = BaseUtils.getAttrValue(tmpElem, "emailXML")) != null) {
                        setEmailXML(Boolean.valueOf(tmpVal).booleanValue());
                    }

                } else if ("SavedDirectory".equals(name)) { // Schedule目录的存储位置
                    if ((tmpVal = BaseUtils.getElementValue(tmpElem)) != null) {
                        // Trimmed so that whitespace around the element text does not become part
                        // of the path.
                        setSavedDirectoryPath(tmpVal.trim());
                    }

                } else if ("ReportletInfo".equals(name)) {
                    // Entries are appended without clearing the list first, so reading into an
                    // already loaded action adds duplicates.
                    ReportletInfo reportletInfo = new ReportletInfo();
                    reportletInfo.readXML(tmpElem);
                    addReportletInfo(reportletInfo);
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        // No enclosing element is written; Action, SavedDirectory and ReportletInfo are emitted as
        // siblings, matching readXML, which expects them as children of an element the caller
        // supplies.
        writer.println("<Action name=\"" + BaseXMLUtils.xmlAttrEncode(getName()) + "\"" +
                " savePDF=\"" + isSavePDF() + "\"" +
                " saveExcel=\"" + isSaveExcel() + "\"" +
                " saveWord=\"" + isSaveWord() + "\"" +
                " saveXML=\"" + isSaveXML() + "\"" +
                " emailPDF=\"" + isEmailPDF() + "\"" +
                " emailExcel=\"" + isEmailExcel() + "\"" +
                " emailWord=\"" + isEmailWord() + "\"" +
                " emailXML=\"" + isEmailXML() + "\" />");
        // When the directory is null the element is omitted, so reading this output back leaves
        // the target's directory as it was.
        if (getSavedDirectoryPath() != null) {
            writer.print("<SavedDirectory>");
            // The path is escaped with the attribute encoder even though it goes into element
            // text; readXML trims the value when reading it back.
            writer.print(BaseXMLUtils.xmlAttrEncode(getSavedDirectoryPath()));
            writer.println("</SavedDirectory>");
        }

        int reportletInfoCount = getReportletInfoCount();
        for (int i = 0; i < reportletInfoCount; i++) {
            ReportletInfo reportletInfo = getReportletInfo(i);
            reportletInfo.writeXML(writer);
        }
    }
}
