/*
 * Stores and loads ReportSettings for each client IP and reportlet as XML files in the settings
 * folder under Consts.getEnvHome(). The three public methods all derive the same file name through
 * createSettingsFileName. They are static synchronized, so they share the class lock, and their
 * file reads and writes do not interleave within one JVM. adjustXML writes the file that
 * adjustSetting later parses back, and isLocaleSetting only tests whether that file exists.
 */
package com.fr.web.core;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.report.ReportSettings;
import com.fr.util.Consts;
import com.fr.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReportSettingsManager {

    public synchronized static boolean isLocaleSetting(String ip, String reportletName) {
        String envHome = Consts.getEnvHome();
        File settingFile = new File(new StringBuffer().append(envHome).append(File.separator).append("settings").toString(), createSettingsFileName(ip, reportletName));
        if (settingFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null when no file exists for this pair. A file that parses to no document or no root
     * element raises an Exception instead of returning defaults.
     */
    public static synchronized ReportSettings adjustSetting(String ip, String reportletName) throws Exception {
        String envHome = Consts.getEnvHome();
        File settingFile = new File(new StringBuffer().append(envHome).append(File.separator).append("settings").toString(), createSettingsFileName(ip, reportletName));
        if (!settingFile.exists()) {
            return null;
        } else {
            Document doc = BaseCoreUtils.parseXML(new FileInputStream(settingFile), "UTF8");
            if (doc == null) {
                throw new Exception("Cannot parse template file.");
            }
            Element docElem = doc.getDocumentElement();
            if (docElem == null) {
                throw new Exception("Error template file.");
            }
            ReportSettings reportSettings = new ReportSettings();
            reportSettings.readXML(docElem);
            return reportSettings;
        }
    }

    private static String createSettingsFileName(String ip, String reportletName) {
        StringBuffer sbuf = new StringBuffer();
        for (int i = 0; i < ip.length(); i++) {
            char ch = ip.charAt(i);
            if (Utils.isFileNameInvalidChar(ch)) {
                sbuf.append("_");
            } else {
                sbuf.append(ch);
            }
        }
        sbuf.append("_");
        for (int i = 0; i < reportletName.length(); i++) {
            char ch = reportletName.charAt(i);
            if (Utils.isFileNameInvalidChar(ch)) {
                sbuf.append("_");
            } else {
                sbuf.append(ch);
            }
        }
        sbuf.append(".xml");
        return sbuf.toString();
    }

    /**
     * Creates the settings folder when needed and overwrites any existing file. If the UTF8 writer
     * cannot be made, the error is logged and the platform default encoding is used instead.
     */
    public static synchronized void adjustXML(String ip, String reportletName, ReportSettings reportSettings) throws IOException {
        String envHome = Consts.getEnvHome();
        File settingFile = new File(new StringBuffer().append(envHome).append(File.separator).append("settings").toString(), createSettingsFileName(ip, reportletName));
        if (!settingFile.getParentFile().exists()) {
            Utils.mkdirs(settingFile.getParentFile());
        }
        FileOutputStream outputStream = new FileOutputStream(settingFile);
        PrintWriter writer;
        try {
            writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF8"));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            FRCoreContext.log(unsupportedEncodingException);
            writer = new PrintWriter(outputStream);
        }
        writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        reportSettings.writeXML(writer);
        writer.flush();
        writer.close();
        outputStream.close();
    }

}
