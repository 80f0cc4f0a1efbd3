/*
 * A summary report adds layout to its query source: width and height lists, settings, four content
 * areas and UI attributes, each with a getter and setter. It also offers iterators and per-index
 * lookups over the sizes and a cell lookup over the areas. In the example, getLastColumn and
 * getLastRow follow the size lists, and main reads cells from index 0 up to them.
 */
package com.milatec.pf.reportcy.summary.iface;

import com.milatec.pf.reportcy.common.ifun.io.ICellGridIterator;
import com.milatec.pf.reportcy.common.ifun.io.IDoubleIterator;
import com.milatec.pf.reportcy.common.ifun.page.IReportSettings;
import com.milatec.pf.reportcy.summary.iface.cell.ICellElement;
import com.milatec.pf.reportcy.summary.iface.content.ICalculateArea;
import com.milatec.pf.reportcy.summary.iface.content.IGroupArea;
import com.milatec.pf.reportcy.summary.iface.content.IHeaderArea;
import com.milatec.pf.reportcy.summary.iface.content.ITitleArea;

public interface ISummaryReport extends IReportQuerySource {
	/**
	 * The example takes this from the width list's getLastIndex, giving -1 when no list is set.
	 */
	public int getLastColumn();

	public int getLastRow();

	/**
	 * Values by column index; an empty list has last index -1.
	 */
	public IDynamicValueList getColumnWidthList();

	public void setColumnWidthList(IDynamicValueList columnWidthList);

	public IDynamicValueList getRowHeightList();

	public void setRowHeightList(IDynamicValueList rowHeightList);

	public IReportSettings getReportSettings();

	public void setReportSettings(IReportSettings reportSettings);

	public ITitleArea getTitleArea();

	public void setTitleArea(ITitleArea titleArea);

	public IHeaderArea getHeaderArea();

	public void setHeaderArea(IHeaderArea headerArea);

	public IGroupArea getGroupArea();

	public void setGroupArea(IGroupArea groupArea);

	public ICalculateArea getCalculateArea();

	public void setCalculateArea(ICalculateArea calculateArea);

	public IReportUiAttr getReportUiAttr();

	public void setReportUiAttr(IReportUiAttr reportUiAttr);

	public ICellGridIterator getCellGridIterator();

	public IDoubleIterator getColumnWidthIterator();

	public IDoubleIterator getRowHeightIterator();

	public double getColumnWidth(int columnIndex);

	public double getRowHeight(int rowIndex);

	/**
	 * The first cell found at that place, searching the title, header, group and calculate areas
	 * in turn; null when none has one.
	 */
	public ICellElement getCellElement(int column, int row);
}
