package com.fr.report.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.list.DoubleList;
import com.fr.data.TableData;
import com.fr.report.CellElement;
import com.fr.report.CellElementRow;
import com.fr.report.GroupReport;
import com.fr.report.ReportPage;
import com.fr.report.cellElement.Formula;
import com.fr.report.painter.core.Column;
import com.fr.report.painter.core.DSColumn;
import com.fr.report.script.Calculator;

/**
 * The pages of a group report, made on a thread of their own: the report header once, the page
 * header at the top (below the report header on the first page) and the page footer at the bottom
 * of every page, around each group (a run of rows with equal values in a group column) its header
 * and footer, the detail rows once for each data row (of the table data filtered and sorted by
 * GroupReportHelper), then the report footer. A section is never cut across pages; pages too wide
 * are cut across as a sheet's are.
 * <p>
 * Cell values: a DSColumn gives the column's value in the current row; a formula is evaluated
 * with each column name set to that value. The current row is the data row for the detail, the
 * group's first row for its header and footer, and the first row for the report header and
 * footer. The page header and footer are evaluated with $$page_number and $$totalPage_number set.
 * Section rows take their heights from the report's row heights in the order of
 * GroupReportHelper.endRowForMerge.
 */
public class GroupIterator extends ReportPageIterator {
	/**
	 * The value of a cell whose value is empty; merging extra blank cells absorbs it.
	 */
	public static final Object BLANK = "";

	private static final int REPORT_HEADER = 0;
	private static final int PAGE_HEADER = 1;
	private static final int GROUP_HEADER = 2;
	private static final int DETAIL = 3;
	private static final int GROUP_FOOTER = 4;
	private static final int PAGE_FOOTER = 5;
	private static final int REPORT_FOOTER = 6;
	// pages made ahead of the reader
	private static final int MAX_PENDING = 3;

	private GroupReport report;
	private Object lock = new Object();
	private Thread thread = null;
	private LinkedList pendingList = new LinkedList();
	private int pageCount = 0;
	private boolean counted = false;
	private boolean numbered = false;
	private boolean finished = false;
	private boolean stopThread = false;

	// set while laying out
	private String[] columnNames;
	private int[] endRows;
	private int[] groupColumns;
	private List pageListList = new ArrayList();
	private GroupReportPageList pageList;
	private Block pageHeader;
	private Block pageFooter;
	private double contentHeight;

	public GroupIterator(GroupReport report) {
		this.report = report;
	}

	/**
	 * Stops the thread making the pages; the iterator then ends.
	 */
	public void setStopThread(boolean stopThread) {
		synchronized(lock) {
			this.stopThread = stopThread;
			lock.notifyAll();
		}
	}

	public int getPageCount() {
		start();
		synchronized(lock) {
			while(!counted) {
				waitLock();
			}
			return pageCount;
		}
	}

	public void setPageNumbering(int firstPageNumber, int numberOfPage) {
		super.setPageNumbering(firstPageNumber, numberOfPage);
		synchronized(lock) {
			numbered = true;
			lock.notifyAll();
		}
	}

	public boolean hasNext() {
		start();
		synchronized(lock) {
			numbered = true;
			lock.notifyAll();
			while(pendingList.isEmpty() && !finished && !stopThread) {
				waitLock();
			}
			return !pendingList.isEmpty();
		}
	}

	public Object next() {
		if(!hasNext()) {
			throw new NoSuchElementException();
		}
		synchronized(lock) {
			Object page = pendingList.removeFirst();
			lock.notifyAll();
			return page;
		}
	}

	private void waitLock() {
		try {
			lock.wait();
		} catch(InterruptedException e) {
			stopThread = true;
		}
	}

	private synchronized void start() {
		if(thread == null) {
			thread = new Thread(new Runnable() {
				public void run() {
					produce();
				}
			}, "GroupIterator");
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void produce() {
		try {
			BSHUtils.executeScript(report);
			layout();
			ReportPage page = new ReportPage(report, 1, 1);
			int columnCount = 0;
			for(int i = 0; i < pageListList.size(); i++) {
				List cellList = ((GroupReportPageList)pageListList.get(i)).getCellElementList();
				for(int j = 0; j < cellList.size(); j++) {
					CellElement ce = (CellElement)cellList.get(j);
					columnCount = Math.max(columnCount, ce.getColumn() + ce.getColumnSpan());
				}
			}
			int[] columnCuts = cut(report.getColumnWidthList(), columnCount, page.getContentWidth());
			synchronized(lock) {
				pageCount = pageListList.size() * (columnCuts.length - 1);
				counted = true;
				lock.notifyAll();
				while(!numbered && !stopThread) {
					waitLock();
				}
			}
			int number = getFirstPageNumber();
			for(int i = 0; i < pageListList.size(); i++) {
				GroupReportPageList groupPage = (GroupReportPageList)pageListList.get(i);
				pageListList.set(i, null);
				List cellList = groupPage.getCellElementList();
				// the page header and footer cells: the footer's are the last added
				List pageCellList = new ArrayList();
				if(groupPage.getPageHeaderCellElementList() != null) {
					pageCellList.addAll(groupPage.getPageHeaderCellElementList());
				}
				pageCellList.addAll(cellList.subList(cellList.size() - pageFooter.cellList.size(), cellList.size()));
				cellList = new ArrayList(cellList);
				evaluatePageCells(pageCellList, number);
				GroupReportHelper.mergeSameValueCellVertically(cellList);
				DynamicValueList rowHeightList = new DynamicValueList(0, groupPage.getRowHeightList().toArray());
				for(int c = 0; c + 1 < columnCuts.length; c++) {
					if(c > 0) {
						evaluatePageCells(pageCellList, number);
					}
					ReportPage reportPage = createPage(report, number, getNumberOfPage(), cellList, rowHeightList, 0,
						groupPage.getRowHeightList().size(), report.getColumnWidthList(), columnCuts[c], columnCuts[c + 1]);
					number++;
					synchronized(lock) {
						while(pendingList.size() >= MAX_PENDING && !stopThread) {
							waitLock();
						}
						if(stopThread) {
							return;
						}
						pendingList.add(reportPage);
						lock.notifyAll();
					}
				}
			}
		} catch(Exception e) {
			FRCoreContext.log(e);
		} finally {
			synchronized(lock) {
				finished = true;
				counted = true;
				lock.notifyAll();
			}
		}
	}

	private void evaluatePageCells(List cellList, int pageNumber) {
		Calculator calculator = new Calculator();
		calculator.set("$$page_number", new Integer(pageNumber));
		calculator.set("$$totalPage_number", new Integer(getNumberOfPage()));
		for(int i = 0; i < cellList.size(); i++) {
			CellElement ce = (CellElement)cellList.get(i);
			if(ce.getValue() instanceof Formula) {
				calculator.setCurrentCellElement(ce);
				ScriptUtils.executeFormula(calculator, (Formula)ce.getValue());
			}
		}
	}

	/**
	 * Lays the sections out on pages, one GroupReportPageList each.
	 */
	private void layout() throws CloneNotSupportedException {
		TableData tableData = GroupReportHelper.getFilteredTableData(report.getTableData(), report);
		columnNames = GroupReportHelper.getColumnNames(report);
		endRows = GroupReportHelper.endRowForMerge(report);
		groupColumns = report.getGroupColumnIndexs() == null ? new int[0] : report.getGroupColumnIndexs();
		contentHeight = new ReportPage(report, 1, 1).getContentHeight();
		int rowCount = tableData == null ? 0 : tableData.getRowCount();
		Object[] firstRow = rowCount > 0 ? rowData(tableData, 0) : new Object[0];
		pageHeader = block(PAGE_HEADER, 0, null);
		pageFooter = block(PAGE_FOOTER, 0, null);
		// the report header comes above the first page's header
		Block reportHeader = block(REPORT_HEADER, 0, firstRow);
		pageList = new GroupReportPageList(new ArrayList(), firstRow, getFirstPageNumber(), 0);
		pageList.addReportHeaderCellElementList(reportHeader.cellList, reportHeader.heightList);
		pageList.addPageHeaderCellElementList(pageHeader.cellList, pageHeader.heightList);

		Object[][] groupFirstRows = new Object[groupColumns.length][];
		Object[] lastRow = null;
		for(int r = 0; r < rowCount; r++) {
			if(stopThread) {
				return;
			}
			Object[] row = rowData(tableData, r);
			int level = 0;
			while(lastRow != null && level < groupColumns.length
				&& ComparatorUtils.equals(value(lastRow, groupColumns[level]), value(row, groupColumns[level]))) {
				level++;
			}
			if(lastRow != null && level == groupColumns.length) {
				level = -1;
			}
			for(int g = groupColumns.length - 1; lastRow != null && level >= 0 && g >= level; g--) {
				add(block(GROUP_FOOTER, g, groupFirstRows[g]), GROUP_FOOTER, row);
			}
			for(int g = Math.max(level, 0); level >= 0 && g < groupColumns.length; g++) {
				groupFirstRows[g] = row;
				add(block(GROUP_HEADER, g, row), GROUP_HEADER, row);
			}
			add(block(DETAIL, 0, row), DETAIL, row);
			lastRow = row;
		}
		for(int g = groupColumns.length - 1; lastRow != null && g >= 0; g--) {
			add(block(GROUP_FOOTER, g, groupFirstRows[g]), GROUP_FOOTER, lastRow);
		}
		add(block(REPORT_FOOTER, 0, firstRow), REPORT_FOOTER, lastRow);
		pageList.addPageFooterCellElementList(pageFooter.cellList, pageFooter.heightList);
		pageListList.add(pageList);
	}

	private void newPage(Object[] firstRow) {
		pageList = new GroupReportPageList(new ArrayList(), firstRow, getFirstPageNumber() + pageListList.size(), 0);
		pageList.addPageHeaderCellElementList(pageHeader.cellList, pageHeader.heightList);
	}

	/**
	 * Adds a section's rows to the page, first closing it when they do not fit above the page
	 * footer and the page holds more than its header.
	 */
	private void add(Block block, int section, Object[] row) {
		if(block.cellList.isEmpty() && block.heightList.size() == 0) {
			return;
		}
		if(pageList.check() && pageList.getRowHeight() + block.heightList.toSum() + pageFooter.heightList.toSum() > contentHeight) {
			pageList.addPageFooterCellElementList(pageFooter.cellList, pageFooter.heightList);
			pageListList.add(pageList);
			newPage(row);
		}
		if(section == DETAIL) {
			pageList.addDetailCellElementList(block.cellList, block.heightList);
		} else {
			pageList.addNormalCellElementList(block.cellList, block.heightList);
		}
	}

	/**
	 * Copies of a section's cells, evaluated over the row unless it is null, and its row heights.
	 */
	private Block block(int section, int groupIndex, Object[] row) throws CloneNotSupportedException {
		int groupColumn = section == GROUP_HEADER || section == GROUP_FOOTER ? groupColumns[groupIndex] : 0;
		int count;
		int startRow;
		int n = groupColumns.length;
		switch(section) {
			case REPORT_HEADER:
				count = report.getReportHeaderRowCount();
				startRow = endRows[0];
				break;
			case PAGE_HEADER:
				count = report.getPageHeaderRowCount();
				startRow = endRows[1];
				break;
			case GROUP_HEADER:
				count = report.getGroupHeaderRowCount(groupColumn);
				startRow = endRows[2 + groupIndex];
				break;
			case DETAIL:
				count = report.getDetailRowCount();
				startRow = endRows[2 + n];
				break;
			case GROUP_FOOTER:
				count = report.getGroupFooterRowCount(groupColumn);
				startRow = endRows[3 + n + groupIndex];
				break;
			case PAGE_FOOTER:
				count = report.getPageFooterRowCount();
				startRow = endRows[3 + 2 * n];
				break;
			default:
				count = report.getReportFooterRowCount();
				startRow = endRows[4 + 2 * n];
		}
		Calculator calculator = null;
		if(row != null) {
			calculator = new Calculator();
			for(int i = 0; i < columnNames.length && i < row.length; i++) {
				calculator.set(columnNames[i], row[i]);
			}
		}
		Block block = new Block();
		for(int i = 0; i < count; i++) {
			block.heightList.add(report.getRowHeight(startRow + i));
			CellElementRow ceRow = sectionRow(section, groupColumn, i);
			for(int j = 0; ceRow != null && j < ceRow.size(); j++) {
				CellElement ce = (CellElement)ceRow.get(j).clone();
				if(calculator != null) {
					evaluate(ce, calculator, row);
				}
				block.cellList.add(ce);
			}
		}
		return block;
	}

	private CellElementRow sectionRow(int section, int groupColumn, int index) {
		switch(section) {
			case REPORT_HEADER:
				return GroupReportHelper.getReportHeaderCERow(report, index);
			case PAGE_HEADER:
				return GroupReportHelper.getPageHeaderCERow(report, index);
			case GROUP_HEADER:
				return GroupReportHelper.getGroupHeaderCERow(report, groupColumn, index);
			case DETAIL:
				return GroupReportHelper.getDetailCERow(report, index);
			case GROUP_FOOTER:
				return GroupReportHelper.getGroupFooterCERow(report, groupColumn, index);
			case PAGE_FOOTER:
				return GroupReportHelper.getPageFooterCERow(report, index);
			default:
				return GroupReportHelper.getReportFooterCERow(report, index);
		}
	}

	private void evaluate(CellElement ce, Calculator calculator, Object[] row) {
		Object value = ce.getValue();
		if(value instanceof DSColumn) {
			Column column = ((DSColumn)value).getColumn();
			int index = column == null ? -1 : column.getColumnIndex();
			for(int i = 0; column != null && column.getColumnName() != null && i < columnNames.length; i++) {
				if(columnNames[i].equalsIgnoreCase(column.getColumnName())) {
					index = i;
				}
			}
			value = value(row, index);
			ce.setValue(value == null ? BLANK : value);
		} else if(value instanceof Formula) {
			calculator.setCurrentCellElement(ce);
			ScriptUtils.executeFormula(calculator, (Formula)value);
		}
	}

	private static Object[] rowData(TableData tableData, int row) {
		Object[] data = new Object[tableData.getColumnCount()];
		for(int i = 0; i < data.length; i++) {
			data[i] = tableData.getValueAt(row, i);
		}
		return data;
	}

	private static Object value(Object[] row, int column) {
		return row != null && column >= 0 && column < row.length ? row[column] : null;
	}

	/**
	 * The cells and row heights of a section.
	 */
	private static class Block {
		private List cellList = new ArrayList();
		private DoubleList heightList = new DoubleList();
	}
}
