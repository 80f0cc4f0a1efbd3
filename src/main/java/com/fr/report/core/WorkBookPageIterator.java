/*
 * Chains the page iterators of a workbook's reports into one sequence. The first call to hasNext
 * gives each report's iterator its starting number and the workbook total before any page is made,
 * so page numbers run on across reports.
 */
package com.fr.report.core;

import java.util.NoSuchElementException;

import com.fr.report.WorkBook;

/**
 * The pages of a workbook's sheets one after another, numbered through the whole workbook.
 */
public class WorkBookPageIterator extends ReportPageIterator {
	private ReportPageIterator[] iterators;
	private int current = 0;
	private boolean numbered = false;

	public WorkBookPageIterator(WorkBook workBook) {
		iterators = new ReportPageIterator[workBook.getReportCount()];
		for(int i = 0; i < iterators.length; i++) {
			iterators[i] = (ReportPageIterator)workBook.getReport(i).generateReportPageIterator();
		}
	}

	public int getPageCount() {
		int count = 0;
		for(int i = 0; i < iterators.length; i++) {
			count += iterators[i].getPageCount();
		}
		return count;
	}

	public boolean hasNext() {
		if(!numbered) {
			numbered = true;
			// For example, with a first number of 1 and reports of 3 and 2 pages, the second
			// report starts at 4.
			int total = getNumberOfPage();
			int first = getFirstPageNumber();
			for(int i = 0; i < iterators.length; i++) {
				iterators[i].setPageNumbering(first, total);
				first += iterators[i].getPageCount();
			}
		}
		// Skips reports with no pages left, so current stays on the report that the next page
		// comes from.
		while(current < iterators.length && !iterators[current].hasNext()) {
			current++;
		}
		return current < iterators.length;
	}

	public Object next() {
		if(!hasNext()) {
			throw new NoSuchElementException();
		}
		return iterators[current].next();
	}
}
