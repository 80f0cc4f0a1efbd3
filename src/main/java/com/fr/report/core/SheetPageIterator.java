package com.fr.report.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;

/**
 * The pages of a sheet: its rows cut to the height of a page's content area, its columns to the
 * width, taken down then across (page order 0) or across then down (1).
 */
public class SheetPageIterator extends ReportPageIterator {
	private Report report;
	private int[] rowCuts;
	private int[] columnCuts;
	private int index = 0;

	/**
	 * Runs the report's paginate script and evaluates the formulas that have no result yet.
	 */
	public SheetPageIterator(Report report) {
		this.report = report;
		BSHUtils.executeScript(report);
		Calculator calculator = new Calculator();
		calculator.setCurrentReport(report);
		Iterator it = report.cellIterator();
		while(it.hasNext()) {
			CellElement ce = (CellElement)it.next();
			if(ce.getValue() instanceof Formula && ((Formula)ce.getValue()).getResult() == null) {
				calculator.setCurrentCellElement(ce);
				ScriptUtils.executeFormula(calculator, (Formula)ce.getValue());
			}
		}
		ReportPage page = new ReportPage(report, 1, 1);
		rowCuts = cut(report.getRowHeightList(), report.getRowCount(), page.getContentHeight());
		columnCuts = cut(report.getColumnWidthList(), report.getColumnCount(), page.getContentWidth());
	}

	public int getPageCount() {
		return (rowCuts.length - 1) * (columnCuts.length - 1);
	}

	public boolean hasNext() {
		return index < getPageCount();
	}

	public Object next() {
		if(!hasNext()) {
			throw new NoSuchElementException();
		}
		int rowPages = rowCuts.length - 1;
		int columnPages = columnCuts.length - 1;
		int rowPage = report.getReportSettings() != null && report.getReportSettings().getPageOrder() == 1 ? index / columnPages : index % rowPages;
		int columnPage = report.getReportSettings() != null && report.getReportSettings().getPageOrder() == 1 ? index % columnPages : index / rowPages;
		int row0 = rowCuts[rowPage];
		int row1 = rowCuts[rowPage + 1];
		// the cells starting above the page may reach into it
		List cellList = new ArrayList();
		for(int r = 0; r < row1; r++) {
			CellElement[] cells = report.getRow(r);
			for(int i = 0; i < cells.length; i++) {
				cellList.add(cells[i]);
			}
		}
		ReportPage page = createPage(report, getFirstPageNumber() + index, getNumberOfPage(), cellList, report.getRowHeightList(), row0, row1,
			report.getColumnWidthList(), columnCuts[columnPage], columnCuts[columnPage + 1]);
		index++;
		return page;
	}
}
