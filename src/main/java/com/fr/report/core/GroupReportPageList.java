/*
 * Accumulates the cell elements and row heights that make up one page of a group report. Each add
 * method shifts incoming cells down by the number of rows already recorded in rowHeightList and
 * then appends the new heights. Rows therefore stack in call order, and cellElementList holds the
 * whole page in one coordinate space. Report and page header cells are cloned before shifting and
 * kept separately, and the page footer list is kept too, so check can tell whether anything
 * besides page header and footer was added. Page numbers run from firstPageNumber to
 * firstPageNumber plus the size of reportPageList minus one.
 */
package com.fr.report.core;

import com.fr.base.core.FRCoreContext;
import com.fr.base.core.list.DoubleList;
import com.fr.report.CellElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分组报表一页的List.
 */

public class GroupReportPageList implements Cloneable, Serializable {
	private List reportPageList;
	private Object[] firstRowDataArray;//第一行数据
	
	/**
	 * One height per row; its size doubles as the next free row index.
	 */
	private DoubleList rowHeightList = new DoubleList();
	private List cellElementList = new ArrayList();
	private List pageHeaderCellElementList;
	private List pageFooterCellElementList;
	private List reportHeaderCellElementList;
	
	/**
	 * Counts addDetailCellElementList calls that got non-null input.
	 */
	private int detailRowNumber = 0;
    private int firstPageNumber = 0;
    private int totalPageNumberIndex = 0;
    
    /**
     * 构造函数
     * @param reportPageList List, 报表页列表
     * @param firstRowDataArray Object[], 第一行数据
     * @param firstPageNumber int, 此页起始编号
     * @param totalPageNumberIndex int, 总页数单元格的序号(RowList中的)
     */
    public GroupReportPageList(List reportPageList, Object[] firstRowDataArray,
            int firstPageNumber, int totalPageNumberIndex) {
    	this.reportPageList = reportPageList;
    	this.firstRowDataArray = firstRowDataArray;
       this.firstPageNumber = firstPageNumber;
       this.totalPageNumberIndex = totalPageNumberIndex;
    }
    
    public void addNormalCellElementList(List cellElementList, DoubleList rowHeightList) {
        // The offset is read before the heights are appended. Example: with 4 rows recorded, a
        // cell at row 1 lands at row 5. No clone call is made here, unlike for headers.
        int nextRowIndex = this.rowHeightList.size();
        int len = cellElementList.size();
        for (int i = 0; i < len; i++) {
            CellElement ce = (CellElement) cellElementList.get(i);
            this.cellElementList.add(ce.deriveCellElement(ce.getColumn(), nextRowIndex + ce.getRow()));
        }
        
        this.rowHeightList.addAll(rowHeightList);
    }
    
    private List cloneModifyCellElementListRowIndex(List cellElementList) {
        int nextRowIndex = this.rowHeightList.size();
        List newCellElementList = new ArrayList();
        int len = cellElementList.size();
        for (int i = 0; i < len; i++) {
            CellElement ce = (CellElement) cellElementList.get(i);
            // If cloning fails, the error is logged and the original element is shifted instead.
            try {
				ce = (CellElement) ce.clone();
			} catch (CloneNotSupportedException e) {
				FRCoreContext.log(e);
			}
            newCellElementList.add(ce.deriveCellElement(ce.getColumn(), nextRowIndex + ce.getRow()));
        }
        
        return newCellElementList;
    }
    
    public void addReportHeaderCellElementList(List cellElementList,
            DoubleList rowHeightList) {
        if (cellElementList == null || rowHeightList == null ) {
            return;
        }
        
        cellElementList = cloneModifyCellElementListRowIndex(cellElementList);
        this.reportHeaderCellElementList = cellElementList;
        this.cellElementList.addAll(cellElementList);
        this.rowHeightList.addAll(rowHeightList);
    }
    
    public void addPageHeaderCellElementList(List cellElementList,
            DoubleList rowHeightList) {
        // An empty height list also skips the page header, leaving pageHeaderCellElementList null
        // so that check counts it as zero.
        if (cellElementList == null || rowHeightList == null || rowHeightList.size() == 0) {
            return;
        }
        
        cellElementList = cloneModifyCellElementListRowIndex(cellElementList);
        this.pageHeaderCellElementList = cellElementList;
        this.cellElementList.addAll(cellElementList);
        this.rowHeightList.addAll(rowHeightList);
    }
    
    public void addPageFooterCellElementList(List cellElementList,
            DoubleList rowHeightList) {
        // The stored footer list is the unshifted input, not the shifted cells in cellElementList;
        // check only uses its size, which is the same.
        addNormalCellElementList(cellElementList, rowHeightList);
        this.pageFooterCellElementList = cellElementList;
    }
    
    public void addDetailCellElementList(List cellElementList,
            DoubleList rowHeightList) {
        if (cellElementList == null || rowHeightList == null ) {
            return;
        }
        
        addNormalCellElementList(cellElementList, rowHeightList);
        detailRowNumber++;
    }
    
    /**
     * 检查是否加入内容Cell
     * @return boolean
     */
    public boolean check() {
        // True when more cells were added than the page header and page footer hold together,
        // meaning report header, detail or other content is present. A page with only a header and
        // footer returns false.
        return this.cellElementList.size() > (
        		(this.pageHeaderCellElementList == null ? 0 : this.pageHeaderCellElementList.size())
        		+ 
    			(this.pageFooterCellElementList == null ? 0 : this.pageFooterCellElementList.size()));
    }
    
    public double getRowHeight() {
        return this.rowHeightList.toSum();
    }
    
    public DoubleList getRowHeightList() {
    	return this.rowHeightList;
    }
    
    public int getFirstPageNumber() {
        return this.firstPageNumber;
    }
    
    /**
     * Example: a first page number of 5 with three report pages gives 7.
     */
    public int getLastPageNumber() {
        return this.firstPageNumber + reportPageList.size() - 1;
    }
    
    public int getTotalPageNumberIndex() {
        return this.totalPageNumberIndex;
    }
    
    public Object[] getFirstRowDataArray() {
        return this.firstRowDataArray;
    }

	public List getReportHeaderCellElementList() {
		return reportHeaderCellElementList;
	}

	public List getPageHeaderCellElementList() {
		return pageHeaderCellElementList;
	}

	public List getCellElementList() {
		return cellElementList;
	}

	public int getDetailRowNumber() {
		return detailRowNumber;
	}

	public List getPageFooterCellElementList() {
		return pageFooterCellElementList;
	}

	public void setPageFooterCellElementList(List pageFooterCellElementList) {
		this.pageFooterCellElementList = pageFooterCellElementList;
	}

	public List getReportPageList() {
		return reportPageList;
	}

	public void setReportPageList(List reportPageList) {
		this.reportPageList = reportPageList;
	}
    
}
