/*
 * An empty config with no settings; TemplateReportlet's init reads nothing from it.
 */
package com.fr.web.core;

import com.fr.web.ReportletConfig;

public class ReportletConfigImpl implements ReportletConfig {
	public ReportletConfigImpl() {
	}
}
