/*
 * Fills a CacheObjectList with the six pages of the paging test sheet. It checks that indexes 0
 * and 2 are held as paths of files in the cache directory and index 3 as the page itself, that get
 * reads a page back and deletes its file, and that clear empties the directory. An element that
 * cannot be written stays in memory.
 */
package com.fr.report.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.fr.base.FRContext;
import com.fr.report.ReportPage;
import com.fr.report.core.paint.CellPaintElement;

public class CacheObjectListTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pagesBeyondThreeGoToDiskAndComeBack() throws Exception {
		// The cache directory points at the JUnit temporary folder before anything is added, so
		// written pages land there.
		FRContext.getFRContext().setCacheDirectory(folder.getRoot());
		CacheObjectList list = new CacheObjectList();
		Iterator it = SheetPagingTest.sheet().generateReportPageIterator();
		while(it.hasNext()) {
			list.add(it.next());
		}
		assertEquals(6, list.size());
		// get2 returns what is stored rather than the element: a path string at index 2, the page
		// at index 3.
		assertTrue(list.get2(2) instanceof String);
		assertTrue(list.get2(3) instanceof ReportPage);
		File file = new File((String)list.get2(0));
		assertTrue(file.exists());

		// Reading the page back removes its file. The page still has the first page's 42 rows, and
		// the two-row cell cut at its bottom is painted 38 px high (two rows of 19).
		ReportPage page = (ReportPage)list.get(0);
		assertFalse(file.exists());
		assertEquals(42, page.getRowHeightArray().length);
		assertEquals("0,0", SheetPagingTest.cell(page, 0, 0).getValue());
		assertEquals(1, page.getPageNumber());
		CellPaintElement cut = SheetPagingTest.cell(page, 0, 41);
		assertEquals(38, cut.getPaintRectangle().getHeight(), 0.01);

		list.clear();
		// clear deletes the remaining cache files.
		assertEquals(0, file.getParentFile().listFiles().length);
	}

	@Test
	public void anElementThatCannotBeWrittenStaysInMemory() throws Exception {
		FRContext.getFRContext().setCacheDirectory(folder.getRoot());
		CacheObjectList list = new CacheObjectList();
		// A plain Object cannot be serialized, so it stays in memory and comes back as the very
		// same instance after three more adds.
		Object unserializable = new Object();
		list.add(unserializable);
		for(int i = 1; i <= 3; i++) {
			list.add(new Integer(i));
		}
		assertSame(unserializable, list.get(0));
	}
}
