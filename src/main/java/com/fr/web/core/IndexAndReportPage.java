package com.fr.web.core;

import com.fr.report.ReportPage;

/**
 * A report page and its index (0 first) in the session's pages.
 */
public class IndexAndReportPage {
	private int index;
	private ReportPage reportPage;

	public IndexAndReportPage(int index, ReportPage reportPage) {
		this.index = index;
		this.reportPage = reportPage;
	}

	public int getIndex() {
		return index;
	}

	public ReportPage getReportPage() {
		return reportPage;
	}
}
