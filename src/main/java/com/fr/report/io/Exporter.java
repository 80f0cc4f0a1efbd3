package com.fr.report.io;

import java.io.OutputStream;
import java.util.Iterator;

import com.fr.report.Report;

/**
 * Writes a report, or the pages of a report, to an output stream in one format.
 */
public interface Exporter {
	public void setOutputStream(OutputStream outputStream);

	public void exportReport(Report report) throws Exception;

	/**
	 * Exports the ReportPages the iterator gives.
	 */
	public void exportReport(Iterator reportPageIterator) throws Exception;
}
