package com.fr.report.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import com.fr.report.Report;
import com.fr.report.WorkBook;

/**
 * Writes a report as a template (.cpt) in UTF-8: a &lt;WorkBook&gt; root for a workbook, else a
 * &lt;Report class=".."&gt; root, each holding what the report writes of itself.
 */
public class TemplateExporter extends AbstractExporter {

	public TemplateExporter() {
	}

	public TemplateExporter(OutputStream outputStream) {
		super(outputStream);
	}

	public void exportReport(Report report) throws Exception {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), "UTF-8"));
		writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		String tag = report instanceof WorkBook ? "WorkBook" : "Report";
		writer.println(report instanceof WorkBook ? "<WorkBook>" : "<Report class=\"" + report.getClass().getName() + "\">");
		report.writeXML(writer);
		writer.println("</" + tag + ">");
		writer.flush();
	}
}
