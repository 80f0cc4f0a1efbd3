package com.fr.web;

import com.fr.report.Report;

/**
 * Makes the report of a request: a template (TemplateReportlet) or a class of the user's.
 */
public interface Reportlet {
	public void init(ReportletConfig reportletConfig);

	public Report createReport(ReportletRequest reportletRequest) throws ReportletException;
}
