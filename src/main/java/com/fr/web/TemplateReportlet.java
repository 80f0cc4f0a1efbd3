/*
 * Resolves the requested path under the env home's reportlets directory, copies every request
 * parameter (reportlet included) into a map, and imports the opened file as UTF-8. A missing
 * parameter, a missing file and any import failure all end as ReportletException.
 */
package com.fr.web;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.fr.report.Report;
import com.fr.report.io.TemplateImporter;
import com.fr.util.Consts;

/**
 * The report of a template (.cpt) under WEB-INF/reportlets, named by the request's "reportlet";
 * the request's parameters give values to the report's parameters.
 */
public class TemplateReportlet implements Reportlet {
	public void init(ReportletConfig reportletConfig) {
		// a template needs no settings
	}

	public Report createReport(ReportletRequest reportletRequest) throws ReportletException {
		Object path = reportletRequest.getParameter("reportlet");
		if(path == null) {
			throw new ReportletException("Need to specify parameter \"reportlet\".");
		}
		// Subdirectories are allowed: env home /app/WEB-INF with a/b.cpt gives
		// /app/WEB-INF/reportlets/a/b.cpt.
		File file = new File(new File(Consts.getEnvHome(), "reportlets"), path.toString());
		// A directory fails isFile too, so it is reported as not found.
		if(!file.isFile()) {
			throw new ReportletException("Not found reportlet: " + path);
		}
		Map parameterMap = new HashMap();
		for(Iterator it = reportletRequest.getParameterNames(); it.hasNext();) {
			String name = (String)it.next();
			parameterMap.put(name, reportletRequest.getParameter(name));
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				return new TemplateImporter(in).generateReport(parameterMap, "UTF-8");
			} finally {
				in.close();
			}
		} catch(Exception e) {
			throw new ReportletException("Error to create report from : " + path, e);
		}
	}
}
