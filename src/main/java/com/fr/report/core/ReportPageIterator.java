package com.fr.report.core;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import com.fr.base.core.list.IntList;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.paint.CellPaintElement;

/**
 * Gives the pages of a report one after another. The pages are numbered from firstPageNumber,
 * out of numberOfPage; by default from 1, out of the iterator's own count.
 */
public abstract class ReportPageIterator implements Iterator {
	private int firstPageNumber = 1;
	private int numberOfPage = -1;

	/**
	 * The number of pages this iterator gives.
	 */
	public abstract int getPageCount();

	/**
	 * Numbers the pages as part of a longer run (a workbook's); call before the first page.
	 */
	public void setPageNumbering(int firstPageNumber, int numberOfPage) {
		this.firstPageNumber = firstPageNumber;
		this.numberOfPage = numberOfPage;
	}

	protected int getFirstPageNumber() {
		return firstPageNumber;
	}

	protected int getNumberOfPage() {
		return numberOfPage < 0 ? getPageCount() : numberOfPage;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Where to cut a run of rows (or columns) into pages of the given size: the first index of
	 * each page and, last, the count. A row higher than a page gets a page of its own; no rows
	 * give one empty page.
	 */
	protected static int[] cut(DynamicValueList sizeList, int count, double pageSize) {
		IntList cuts = new IntList();
		cuts.add(0);
		double sum = 0;
		for(int i = 0; i < count; i++) {
			double size = sizeList.get(i);
			if(sum + size > pageSize && i > cuts.get(cuts.size() - 1)) {
				cuts.add(i);
				sum = 0;
			}
			sum += size;
		}
		cuts.add(count);
		return cuts.toArray();
	}

	/**
	 * A page holding the part of the cells in rows [row0, row1) and columns [column0, column1): a
	 * cell reaching past the part is cut, its paint rectangle keeping its whole size and its clip
	 * rectangle the part on the page. Formula values are copied, keeping their results.
	 */
	protected static ReportPage createPage(Report report, int pageNumber, int numberOfPage, List cellList,
		DynamicValueList rowHeightList, int row0, int row1, DynamicValueList columnWidthList, int column0, int column1) {
		ReportPage page = new ReportPage(report, pageNumber, numberOfPage);
		double[] rowHeights = new double[row1 - row0];
		for(int i = 0; i < rowHeights.length; i++) {
			rowHeights[i] = rowHeightList.get(row0 + i);
		}
		double[] columnWidths = new double[column1 - column0];
		for(int i = 0; i < columnWidths.length; i++) {
			columnWidths[i] = columnWidthList.get(column0 + i);
		}
		page.setRowHeightArray(rowHeights);
		page.setColumnWidthArray(columnWidths);
		for(int i = 0; i < cellList.size(); i++) {
			CellElement ce = (CellElement)cellList.get(i);
			int top = Math.max(ce.getRow(), row0);
			int bottom = Math.min(ce.getRow() + ce.getRowSpan(), row1);
			int left = Math.max(ce.getColumn(), column0);
			int right = Math.min(ce.getColumn() + ce.getColumnSpan(), column1);
			if(top >= bottom || left >= right) {
				continue;
			}
			Object value = ce.getValue();
			if(value instanceof Formula) {
				try {
					value = ((Formula)value).clone();
				} catch(CloneNotSupportedException e) {
					// the formula itself is kept
				}
			}
			Rectangle2D paintRect = new Rectangle2D.Double(columnWidthList.getRangeValue(column0, ce.getColumn()),
				rowHeightList.getRangeValue(row0, ce.getRow()), columnWidthList.getRangeValue(ce.getColumn(), ce.getColumn() + ce.getColumnSpan()),
				rowHeightList.getRangeValue(ce.getRow(), ce.getRow() + ce.getRowSpan()));
			Rectangle2D clipRect = new Rectangle2D.Double(columnWidthList.getRangeValue(column0, left), rowHeightList.getRangeValue(row0, top),
				columnWidthList.getRangeValue(left, right), rowHeightList.getRangeValue(top, bottom));
			page.addPaintElement(new CellPaintElement(left - column0, top - row0, right - left, bottom - top, value, ce.getStyle(),
				ce.getCellGUIAttr() == null ? null : ce.getCellGUIAttr().getTooltipText(), ce.getHyperlinkMap(), paintRect, clipRect));
		}
		return page;
	}
}
