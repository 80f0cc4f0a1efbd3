/*
 * Cuts a 100 by 10 sheet into printed pages and checks the layout: rows and columns per page from
 * the paper size, and pages ordered down and then across. It also checks a two-row cell split at a
 * page edge, landscape paper, room made for a footer, and page numbering across the sheets of a
 * workbook. The helpers build the sheet, drain a page iterator and find a cell's paint element on
 * a page.
 */
package com.fr.report.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

import com.fr.base.FRFont;
import com.fr.report.CellElement;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.core.paint.CellPaintElement;

public class SheetPagingTest {
	// 100 rows of 19 px and 10 columns of 72 px; the cell at A42 spans two rows
	static WorkSheet sheet() {
		WorkSheet sheet = new WorkSheet();
		for(int r = 0; r < 100; r++) {
			// Row 42 starts at column 1 because column 0 there is covered by the span set below.
			for(int c = r == 42 ? 1 : 0; c < 10; c++) {
				sheet.addCellElement(new CellElement(c, r, r + "," + c));
			}
		}
		// A42 is row 41; its two-row span reaches row 42, the first row of the second portrait
		// page.
		sheet.getCellElement(0, 41).setRowSpan(2);
		sheet.getReportSettings().getMargin().setTop(0.27);
		return sheet;
	}

	/**
	 * Drains the iterator into a list, one page per next call.
	 */
	static List pages(Iterator it) {
		List list = new ArrayList();
		while(it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	/**
	 * Looks a cell up by its column and row on the page, not in the sheet; gives null if the cell
	 * is not painted there.
	 */
	static CellPaintElement cell(ReportPage page, int column, int row) {
		for(int i = 0; i < page.getPaintElementCount(); i++) {
			CellPaintElement cpe = (CellPaintElement)page.getPaintElement(i);
			if(cpe.getColumn() == column && cpe.getRow() == row) {
				return cpe;
			}
		}
		return null;
	}

	@Test
	public void rowsAndColumnsAreCutDownThenAcross() {
		// A4 portrait: content 487.44 x 802.8 px gives 42 rows and 6 columns a page
		List pages = pages(sheet().generateReportPageIterator());
		// At 42 rows a page, 100 rows give 3 pages down (42, 42, 16); at 6 columns a page, 10
		// columns give 2 across (6, 4), making 6 pages.
		assertEquals(6, pages.size());
		ReportPage second = (ReportPage)pages.get(1);
		// Width is the whole paper: the content's 487.44 plus 54 on each side.
		assertEquals(595.44, second.getWidth(), 0.01);
		assertEquals(54, second.getMarginLeft(), 0.01);
		assertEquals(42, second.getRowHeightArray().length);
		assertEquals(6, second.getColumnWidthArray().length);
		// Row 0 of page two holds the lower part of the cut cell, so row 43 comes at index 1.
		assertEquals("43,0", cell(second, 0, 1).getValue());
		assertEquals(2, second.getPageNumber());
		assertEquals(6, second.getNumberOfPage());
		// Page four starts the second run of columns, so its first cell is row 0, column 6.
		assertEquals("0,6", cell((ReportPage)pages.get(3), 0, 0).getValue());
		assertEquals(4, ((ReportPage)pages.get(3)).getColumnWidthArray().length);

		// the two-row cell is cut: its paint rectangle keeps the whole cell
		CellPaintElement top = cell((ReportPage)pages.get(0), 0, 41);
		// On each page the cut part has a row span of one; the paint rectangle keeps the whole 38
		// px cell while the clip is the 19 px on this page.
		assertEquals(1, top.getRowSpan());
		assertEquals(38, top.getPaintRectangle().getHeight(), 0.01);
		assertEquals(19, top.getClipRectangle().getHeight(), 0.01);
		CellPaintElement bottom = cell(second, 0, 0);
		assertEquals("41,0", bottom.getValue());
		// The cell is moved up by one row, so only its lower half falls inside the clip.
		assertEquals(-19, bottom.getPaintRectangle().getY(), 0.01);
		assertEquals(0, bottom.getClipRectangle().getY(), 0.01);
	}

	@Test
	public void landscapeSwapsThePaperAndAFooterTakesItsRoom() {
		WorkSheet sheet = sheet();
		sheet.getReportSettings().setOrientation(ReportSettings.LANDSCAPE);
		// content 733.68 x 556.56 px: all 10 columns, 29 rows a page
		List pages = pages(sheet.generateReportPageIterator());
		// At 29 rows a page, 100 rows give 29, 29, 29 and 13: 4 pages.
		assertEquals(4, pages.size());
		ReportPage page = (ReportPage)pages.get(0);
		// 733.68 + 2 × 54 = 841.68, the long side of the paper.
		assertEquals(841.68, page.getWidth(), 0.01);
		assertEquals(29, page.getRowHeightArray().length);
		assertEquals(10, page.getColumnWidthArray().length);

		// a footer text with no footer height set still gets the room it needs
		sheet.getFooter(0).addCenterText("footer", FRFont.getInstance("Dialog", 0, 40, null));
		// Only the first page is needed to see the smaller row count.
		page = (ReportPage)sheet.generateReportPageIterator().next();
		assertTrue(page.getFooterHeight() > 40);
		// The footer's room comes out of the content height.
		assertTrue(page.getRowHeightArray().length < 29);
	}

	@Test
	public void workBookNumbersPagesThroughItsSheets() {
		WorkBook workBook = new WorkBook();
		workBook.addReport(sheet());
		WorkSheet small = new WorkSheet();
		small.addCellElement(new CellElement(0, 0, "only"));
		workBook.addReport(small);
		List pages = pages(workBook.generateReportPageIterator());
		// The first sheet's six pages plus one page for the second sheet.
		assertEquals(7, pages.size());
		ReportPage last = (ReportPage)pages.get(6);
		// Numbering runs on across the sheets, so the last page is 7 of 7.
		assertEquals(7, last.getPageNumber());
		assertEquals(7, last.getNumberOfPage());
		assertEquals("only", cell(last, 0, 0).getValue());
		// The last two pages are separate page objects.
		assertFalse(pages.get(5) == last);
	}
}
