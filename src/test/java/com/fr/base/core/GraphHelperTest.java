/*
 * Splits a 120-row, one-column sheet into pages and prints them on the printer named PNG Printer.
 * It expects more than one page, one file per page in the folder set as fr.printer.dir, and a
 * PrinterException for an unknown printer name.
 */
package com.fr.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.print.PrinterException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.fr.report.CellElement;
import com.fr.report.WorkSheet;

public class GraphHelperTest {

	@Test
	public void testPrintEachPage() throws Exception {
		// The time in the name gives each run an empty folder, so the file count reflects only
		// this run.
		File folder = new File("target/printed-" + System.currentTimeMillis());
		System.setProperty("fr.printer.dir", folder.getPath());
		WorkSheet sheet = new WorkSheet();
		for(int r = 0; r < 120; r++) {
			sheet.addCellElement(new CellElement(0, r, "line " + r));
		}
		List pages = new ArrayList();
		for(java.util.Iterator it = sheet.generateReportPageIterator(); it.hasNext(); ) {
			pages.add(it.next());
		}
		assertTrue(GraphHelper.getSystemPrinterNameList().contains("PNG Printer"));
		GraphHelper.print(pages.iterator(), false, "PNG Printer");
		assertEquals(pages.size(), folder.list().length);
		assertTrue(pages.size() > 1);
		try {
			GraphHelper.print(pages.iterator(), false, "No Such Printer");
			assertTrue(false);
		} catch(PrinterException e) {
			// expected
		}
	}
}
