/*
 * Checks a summary report made by SummaryReportExample: its XML round trip, the area order
 * getCellElement searches, and its width and height iterators. The round trip compares text, so
 * writing, reading and writing again must give the same string. Adding cells to the calculate or
 * header area at a position already taken leaves the earlier find in place: the title still wins
 * at 0,0 and the group cell at 0,2.
 */
package com.milatec.pf.reportcy.summary.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.milatec.pf.reportcy.common.ifun.io.IDoubleIterator;
import com.milatec.pf.reportcy.summary.example.SummaryReportExample;
import com.milatec.pf.reportcy.summary.example.SummaryReportExample.Area;
import com.milatec.pf.reportcy.summary.example.SummaryReportExample.Report;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class AbstractSummaryReportTest {

	@Test
	public void readsBackWhatItWrote() throws Exception {
		Report report = SummaryReportExample.createReport();
		String xml = SummaryReportExample.toXML(report);
		Report copy = SummaryReportExample.fromXML(xml);
		assertEquals(xml, SummaryReportExample.toXML(copy));
		// The formula cell is read back with its text, the = sign included.
		assertEquals("=SUM(amount)", String.valueOf(copy.getCellElement(1, 2)));

		// asXML and writeXML write the same text
		ReportQuerySource source = new ReportQuerySource();
		source.setParameterArray(report.getParameterArray());
		source.setDataSourceManager(report.getDataSourceManager());
		StringBuffer buffer = new StringBuffer();
		source.asXML(buffer);
		StringWriter out = new StringWriter();
		source.writeXML(new PrintWriter(out));
		assertEquals(buffer.toString(), out.toString());
	}

	@Test
	public void searchesTitleHeaderGroupThenCalculate() {
		Report report = SummaryReportExample.createReport();
		assertEquals("Sales by region", String.valueOf(report.getCellElement(0, 0)));
		assertEquals("Amount", String.valueOf(report.getCellElement(1, 1)));
		assertEquals("=$region", String.valueOf(report.getCellElement(0, 2)));
		assertEquals("=B3", String.valueOf(report.getCellElement(1, 3)));
		// No area holds a cell at 2,3, so the lookup gives null.
		assertNull(report.getCellElement(2, 3));

		((Area)report.getCalculateArea()).add(0, 2, "hidden");
		((Area)report.getHeaderArea()).add(0, 0, "hidden");
		assertEquals("Sales by region", String.valueOf(report.getCellElement(0, 0)));
		assertEquals("=$region", String.valueOf(report.getCellElement(0, 2)));
	}

	@Test
	public void iteratorsGiveEveryStoredValue() {
		Report report = SummaryReportExample.createReport();
		// Stored widths and heights come back in order, one double each.
		assertEquals("80.0 60.0 60.0", values(report.getColumnWidthIterator()));
		assertEquals("30.0 20.0 20.0 20.0", values(report.getRowHeightIterator()));

		// Without a row-height list the iterator is empty, and any row height reads 0.0 instead of
		// failing.
		report.setRowHeightList(null);
		assertFalse(report.getRowHeightIterator().hasNext());
		assertEquals(0.0, report.getRowHeight(1), 0.0);
	}

	private static String values(IDoubleIterator it) {
		StringBuffer buffer = new StringBuffer();
		while (it.hasNext()) {
			buffer.append(buffer.length() == 0 ? "" : " ").append(it.next());
		}
		return buffer.toString();
	}
}
