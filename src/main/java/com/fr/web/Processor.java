package com.fr.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fr.report.Report;

/**
 * A plug-in run after a data-entry report is submitted; its class is named by the processor path
 * of config.xml.
 */
public interface Processor {
	public void dealWithOperation(HttpServletRequest req, HttpServletResponse res, Report report, String sessionID) throws Exception;
}
