/*
 * Loads a template file, given as the first argument or taken from a default path, and imports it
 * with TemplateImporter. A workbook is narrowed to its first sheet, and the result is shown in a
 * ReportPane inside a frame built on the Swing event thread.
 */
package com.fr.cell;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.io.TemplateImporter;

/**
 * Opens a template (the demo one, or the .cpt given as argument) in a ReportPane; a workbook
 * shows its first sheet.
 */
public class ReportPaneExample {

    public static void main(String[] args) throws Exception {
        String path = args.length > 0 ? args[0] : "src/main/webapp/WEB-INF/reportlets/demo/model.cpt";
        InputStream input = new FileInputStream(path);
        Report report = new TemplateImporter(input).generateReport(null, "UTF-8");
        input.close();
        if (report instanceof WorkBook) {
            report = ((WorkBook) report).getReport(0);
        }
        // These are final copies, since the anonymous Runnable can only capture final locals.
        final Report shownReport = report;
        final String title = path;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame(title);
                ReportPane reportPane = new ReportPane(shownReport);
                frame.getContentPane().add(reportPane);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(800, 500);
                frame.setVisible(true);
                // Focus is asked for after setVisible, since requestFocusInWindow fails on a
                // component not yet shown.
                reportPane.getGrid().requestFocusInWindow();
            }
        });
    }
}
