/*
 * Links to a reportlet served by the same servlet as the request; the reportlet path is also the
 * link text that the base class reads and writes as the link attribute in XML.
 */
package com.fr.report.hyperlink;

import javax.servlet.http.HttpServletRequest;

/**
 * A link to another reportlet of this server: "servlet?reportlet=path&amp;name=value...".
 */
public class ReportletHyperlink extends Hyperlink {
	private String reportletPath = "";

	public String getReportletPath() {
		return reportletPath;
	}

	public void setReportletPath(String reportletPath) {
		this.reportletPath = reportletPath;
	}

	protected String getLinkText() {
		return reportletPath;
	}

	protected void setLinkText(String text) {
		reportletPath = text;
	}

	public String createURL(HttpServletRequest req) {
		// parameterText starts each pair with '&', so it follows the reportlet directly: context
		// /web, servlet /report, path a.cpt and x=1 give /web/report?reportlet=a.cpt&x=1.
		return req.getContextPath() + req.getServletPath() + "?reportlet=" + reportletPath + parameterText();
	}
}
