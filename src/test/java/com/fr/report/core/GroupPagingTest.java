/*
 * Pages the group report template demo/group.cpt and checks the text of each page's first column.
 * The checks cover page headers and footers repeating, each group's footer closing it before the
 * next group's header, and the report header and footer appearing once. A stopped iterator yields
 * no pages.
 */
package com.fr.report.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fr.report.GroupReport;
import com.fr.report.ReportPage;
import com.fr.report.core.paint.CellPaintElement;
import com.fr.report.core.paint.PaintUtil;
import com.fr.report.io.TemplateImporter;
import com.fr.util.Consts;

public class GroupPagingTest {
	@BeforeClass
	public static void setEnvHome() {
		Consts.setEnvHome("src/main/webapp/WEB-INF");
	}

	/**
	 * Reads the template without parameters and closes the stream even if reading fails; the cast
	 * holds because group.cpt holds a group report.
	 */
	static GroupReport demo() throws Exception {
		FileInputStream in = new FileInputStream("src/main/webapp/WEB-INF/reportlets/demo/group.cpt");
		try {
			return (GroupReport)new TemplateImporter(in).generateReport(null, "UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * The texts of the first column's cells, top to bottom.
	 */
	static List firstColumn(ReportPage page) {
		// The array has one slot per page row, and rows with no cell in column 0 stay null, so the
		// list's size is the page's row count.
		String[] texts = new String[page.getRowHeightArray().length];
		for(int i = 0; i < page.getPaintElementCount(); i++) {
			CellPaintElement cpe = (CellPaintElement)page.getPaintElement(i);
			if(cpe.getColumn() == 0) {
				texts[cpe.getRow()] = PaintUtil.valueToText(cpe.getValue(), null);
			}
		}
		return java.util.Arrays.asList(texts);
	}

	@Test
	public void demoRepeatsPageHeaderAndClosesEachGroup() throws Exception {
		GroupIterator it = (GroupIterator)demo().generateReportPageIterator();
		List pages = new ArrayList();
		while(it.hasNext()) {
			// Each page is reduced to its first column at once, so only the texts are kept.
			pages.add(firstColumn((ReportPage)it.next()));
		}
		// 24 sales in 3 regions: 710 px of rows on A5 pages of 556.56 px
		assertEquals(2, pages.size());
		List first = (List)pages.get(0);
		List second = (List)pages.get(1);
		assertEquals("Sales by region", first.get(0));
		assertEquals("Salesman", first.get(1));
		assertEquals("Region: East", first.get(2));
		assertEquals("Alice", first.get(3));
		// The last row of each page is its page footer, numbered against the total of 2.
		assertEquals("Page 1 of 2", first.get(first.size() - 1));
		assertEquals("Salesman", second.get(0));
		assertEquals("Page 2 of 2", second.get(second.size() - 1));
		// The report footer sits just above the last page footer.
		assertEquals("End of report", second.get(second.size() - 2));

		// Joining both pages lets the group order be checked across the page break.
		List all = new ArrayList(first);
		all.addAll(second);
		assertTrue(all.indexOf("End of East") < all.indexOf("Region: North"));
		assertTrue(all.indexOf("End of North") < all.indexOf("Region: West"));
		// The last group's footer follows its own header.
		assertTrue(all.indexOf("End of West") > all.indexOf("Region: West"));
		// the details, group headers and footers, report header and footer, and page header and footer twice
		assertEquals(24 + 3 * 2 + 2 + 2 * 2, all.size());
	}

	@Test
	public void stoppedThreadEndsThePages() throws Exception {
		GroupIterator it = (GroupIterator)demo().generateReportPageIterator();
		// With the stop flag set before the first call, hasNext answers false.
		it.setStopThread(true);
		assertFalse(it.hasNext());
	}
}
