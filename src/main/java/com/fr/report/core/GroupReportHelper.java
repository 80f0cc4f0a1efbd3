/*
 * Reaches into a GroupReport's private row collections by reflection and supplies static helpers
 * used while building a group report. The row getters read a named private list or hashtable field
 * from the report's runtime class and fetch one CellElementRow by index; on failure they log and
 * return null. Group header and footer rows are keyed by group column index through
 * getGroupCERowList, which creates missing entries. The other helpers compute cumulative section
 * end rows, resolve column names with selection columns taking priority, wrap table data in the
 * report's filter and a SortAlter sort, and merge or blank vertically repeated cell values.
 */
package com.fr.report.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.core.bind.BindUtils;
import com.fr.data.core.define.SelectionColumn;
import com.fr.data.filter.DefaultTableDataFilter;
import com.fr.data.filter.TableDataFilter;
import com.fr.data.impl.alter.SortAlter;
import com.fr.report.CellElement;
import com.fr.report.CellElementRow;
import com.fr.report.GroupReport;
import com.fr.report.cellElement.CellGroupAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.util.CellElementComparator;
import com.fr.util.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

/**
 * 分组报表的辅助类,主要用于访问私有变量.
 * 
 */

public class GroupReportHelper {
    
    /**
     * Private so that this holder of static helpers cannot be instantiated from outside.
     */
    private GroupReportHelper() {
        
    }
    
    /**
     * 得到报表标题CellElementRow
     * @param groupReport, GroupReport
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getReportHeaderCERow(GroupReport groupReport, int index) {
        CellElementRow cellElementRow = null;
        
        // The field is looked up on the runtime class of groupReport by its private name.
        // setAccessible runs outside the try, so anything it throws reaches the caller. Failures
        // while reading the field, a null list, a bad index or a wrong element type are caught,
        // logged and yield null.
        Class groupReportClass = groupReport.getClass();
        Field listField = Utils.getDeclaredField(groupReportClass, "reportHeaderRowList_DEC");
        listField.setAccessible(true);
        try {
            List tmpRowList = (List) listField.get(groupReport);
            cellElementRow = (CellElementRow) tmpRowList.get(index);
        } catch (Exception exp) {
        	FRCoreContext.log(exp);
        }
        
        return cellElementRow;
    }
    
    /**
     * 得到页标题CellElementRow
     * @param groupReport, GroupReport
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getPageHeaderCERow(GroupReport groupReport, int index) {
        CellElementRow cellElementRow = null;
        
        // Same reflective pattern as getReportHeaderCERow, applied to the page header list field.
        Class groupReportClass = groupReport.getClass();
        Field listField = Utils.getDeclaredField(groupReportClass, "pageHeaderRowList_DEC");
        listField.setAccessible(true);
        try {
            List tmpRowList = (List) listField.get(groupReport);
            cellElementRow = (CellElementRow) tmpRowList.get(index);
        } catch (Exception exp) {
        	FRCoreContext.log(exp);
        }
        
        return cellElementRow;
    }
    
    /**
     * 得到组标题CellElementRow
     * @param groupReport, GroupReport
     * @param groupColumnIndex, 分组的列
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getGroupHeaderCERow(GroupReport groupReport, int groupColumnIndex, int index) {
        CellElementRow cellElementRow = null;
        
        Class groupReportClass = groupReport.getClass();
        Field hashtableField = Utils.getDeclaredField(groupReportClass, "groupHeaderRowHash_DEC");
        hashtableField.setAccessible(true);
        try {
            // getGroupCERowList adds an empty list for an unseen group column, so even a failed
            // lookup leaves a new entry in the report's hashtable; the get on that empty list then
            // throws, which is logged and returns null.
            Hashtable tmpRowHashtable = (Hashtable) hashtableField.get(groupReport);
            List tmpGroupRowList = getGroupCERowList(tmpRowHashtable, groupColumnIndex);
            cellElementRow = (CellElementRow) tmpGroupRowList.get(index);
        } catch (Exception exp) {
        	FRCoreContext.log(exp);
        }
        
        return cellElementRow;
    }
    
    /**
     * 得到hashtable中某分组列的CellElementRow
     * @param rowHashtable, hashtable
     * @param groupColumnIndex, 分组的列
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getGroupHashtableCERow(Hashtable rowHashtable, int groupColumnIndex, int index) {
        // Unlike the report-based getters, this has no catch: an out-of-range index throws to the
        // caller, and an unseen groupColumnIndex is first registered with an empty list.
        List tmpGroupRowList = getGroupCERowList(rowHashtable, groupColumnIndex);
        return (CellElementRow) tmpGroupRowList.get(index);
    }
    
    /**
     * 得到明细CellElementRow
     * @param groupReport, GroupReport
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getDetailCERow(GroupReport groupReport, int index) {
        CellElementRow cellElementRow = null;
        
        Class groupReportClass = groupReport.getClass();
        // Same reflective pattern applied to the detail row list field.
        Field listField = Utils.getDeclaredField(groupReportClass, "detailRowList_DEC");
        listField.setAccessible(true);
        try {
            List tmpRowList = (List) listField.get(groupReport);
            cellElementRow = (CellElementRow) tmpRowList.get(index);
        } catch (Exception exp) {
        	FRCoreContext.log(exp);
        }
        
        return cellElementRow;
    }
    
    /**
     * 得到List的CellElementRow
     * @param tmpRowList, 所有的包含 CellElementRow的list
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getListCERow(List tmpRowList, int index) {
        // Plain indexed lookup with a cast; exceptions are not caught.
        return (CellElementRow) tmpRowList.get(index);
    }
    
    /**
     * 得到组脚CellElementRow
     * @param groupReport, GroupReport
     * @param groupColumnIndex, 分组的列
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getGroupFooterCERow(GroupReport groupReport, int groupColumnIndex, int index) {
        CellElementRow cellElementRow = null;
        
        Class groupReportClass = groupReport.getClass();
        // Same pattern as getGroupHeaderCERow, with the same side effect of registering an empty
        // list for an unseen group column.
        Field hashtableField = Utils.getDeclaredField(groupReportClass, "groupFooterRowHash_DEC");
        hashtableField.setAccessible(true);
        try {
            Hashtable tmpRowHashtable = (Hashtable) hashtableField.get(groupReport);
            List tmpGroupRowList = getGroupCERowList(tmpRowHashtable, groupColumnIndex);
            cellElementRow = (CellElementRow) tmpGroupRowList.get(index);
        } catch (Exception exp) {
        	FRCoreContext.log(exp);
        }
        
        return cellElementRow;
    }
    
    /**
     * 得到页脚CellElementRow
     * @param groupReport, GroupReport
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getPageFooterCERow(GroupReport groupReport, int index) {
        CellElementRow cellElementRow = null;
        
        Class groupReportClass = groupReport.getClass();
        // Same reflective pattern applied to the page footer list field.
        Field listField = Utils.getDeclaredField(groupReportClass, "pageFooterRowList_DEC");
        listField.setAccessible(true);
        try {
            List tmpRowList = (List) listField.get(groupReport);
            cellElementRow = (CellElementRow) tmpRowList.get(index);
        } catch (Exception exp) {
        	FRCoreContext.log(exp);
        }
        
        return cellElementRow;
    }
    
    /**
     * 得到报表脚CellElementRow
     * @param groupReport, GroupReport
     * @param index, 索引
     * @return CellElementRow
     */
    public static CellElementRow getReportFooterCERow(GroupReport groupReport, int index) {
        CellElementRow cellElementRow = null;
        
        Class groupReportClass = groupReport.getClass();
        // Same reflective pattern applied to the report footer list field.
        Field listField = Utils.getDeclaredField(groupReportClass, "reportFooterRowList_DEC");
        listField.setAccessible(true);
        try {
            List tmpRowList = (List) listField.get(groupReport);
            cellElementRow = (CellElementRow) tmpRowList.get(index);
        } catch (Exception exp) {
        	FRCoreContext.log(exp);
        }
        
        return cellElementRow;
    }
    
    /**
     * 得到某分组列的CellElementRow列表,不存在时新建并放入hashtable
     * @param hashtable hashtable
     * @param groupColumnIndex 分组的列
     * @return List
     */
    public static List getGroupCERowList(Hashtable hashtable, int groupColumnIndex) {
        // Keys are boxed Integer group column indexes, so lookups and inserts must use Integer
        // keys to match. The returned list is the instance stored in the table, so callers that
        // add rows to it change the table's contents.
        List groupCellElementRowList = (List)hashtable.get(new Integer(groupColumnIndex));
        if(groupCellElementRowList == null) {
            groupCellElementRowList = new ArrayList();
            hashtable.put(new Integer(groupColumnIndex), groupCellElementRowList);
        }
        
        return groupCellElementRowList;
    }
    
    /**
     * 合并过程中各部分累计的结束行,
     * 依次为{0, 报表头, 页头, 各组头, 明细, 各组脚, 页脚, 报表脚}
     * @param groupReport, GroupReport
     * @return int[]
     */
    public static int[] endRowForMerge(GroupReport groupReport) {
        // Seeding the result with 0 means entries k and k+1 bound section k. A null report yields
        // just {0}.
        IntList intList = new IntList();
        intList.add(0);
        
        if (groupReport == null) {
            return intList.toArray();
        }
        
        // Running row total: each section adds its row count and appends the new total. Example:
        // report header 1, page header 2, group columns {3,5} with headers 1 and 1, detail 3,
        // group footers 0 and 1, page footer 1 and report footer 0 give {0,1,3,4,5,8,8,9,10,10}.
        int tmpRowCount = 0;
        tmpRowCount += groupReport.getReportHeaderRowCount();
        intList.add(tmpRowCount);
        
        tmpRowCount += groupReport.getPageHeaderRowCount();
        intList.add(tmpRowCount);
        
        int[] groupColumnIndex = groupReport.getGroupColumnIndexs();
        // Without group columns, both group loops are skipped and the result has six entries; with
        // g group columns it has 6 + 2g.
        if(groupColumnIndex != null) {
        	for(int i = 0; i < groupColumnIndex.length; i++) {
        		tmpRowCount += groupReport.getGroupHeaderRowCount(groupColumnIndex[i]);
        		intList.add(tmpRowCount);
        	}
        }
        tmpRowCount += groupReport.getDetailRowCount();
        intList.add(tmpRowCount);
        
        if(groupColumnIndex != null) {
        	// Footers are walked in the same order as the group headers, not reversed.
        	for(int i = 0; i < groupColumnIndex.length; i++) {
        		tmpRowCount += groupReport.getGroupFooterRowCount(groupColumnIndex[i]);
        		intList.add(tmpRowCount);
        	}
        }
        tmpRowCount += groupReport.getPageFooterRowCount();
        intList.add(tmpRowCount);
        
        tmpRowCount += groupReport.getReportFooterRowCount();
        intList.add(tmpRowCount);
        
        return intList.toArray();
    }
    
    /**
     * 得到列名数组
     * 列名是优先使用选择列中的名称
     * @param groupReport GroupReport
     * @return String[]
     */
    public static String[] getColumnNames(GroupReport groupReport) {
    	TableDataFilter tableDataFilter = groupReport.getTableDataFilter();
        List list = new ArrayList();
        // Falls back to the table data's own column names unless the filter is a
        // DefaultTableDataFilter with a non-null selection column array. A non-null but empty
        // array yields an empty result rather than the fallback.
        if(tableDataFilter == null || !(tableDataFilter instanceof DefaultTableDataFilter)
        		|| ((DefaultTableDataFilter)tableDataFilter).getSelectionColumnArray() == null) {
            return getColumnNames(groupReport.getTableData());
        }
        
        SelectionColumn[] selectionColumns = ((DefaultTableDataFilter)
        		tableDataFilter).getSelectionColumnArray();
        if(selectionColumns != null && selectionColumns.length > 0) {
            for(int i = 0; i < selectionColumns.length; i++) {
                // Each raw name is passed to BindUtils.getOnlyColumnName together with the names
                // collected so far. The returned name is what gets stored, and the output keeps
                // selection column order.
                String newColumnName = BindUtils.getOnlyColumnName(list,
                		selectionColumns[i].getName());
                list.add(newColumnName);
            } 
        }
        return (String[])list.toArray(new String[list.size()]);
    }
    
    /**
     * 得到列名数组
     * @param tableData 数据集,为空时返回空数组
     * @return 不重复的列名数组
     */
    public static String[] getColumnNames(TableData tableData) {
        // A null table data gives an empty array, not null.
        if(tableData == null) {
            return new String[]{};
        }
        
        List list = new ArrayList();
        int columnCount = tableData.getColumnCount();
        for(int i = 0; i < columnCount; i++) {
        	// As with selection columns, each name is resolved against the names already gathered,
        	// in column index order from 0 to columnCount - 1.
        	String newColumnName = BindUtils.getOnlyColumnName(list,
            		tableData.getColumnName(i));
            list.add(newColumnName);
        }
        return (String[])list.toArray(new String[list.size()]);
    }
    
    /**
     * Applies the report's filter, if any. Then, when the group columns have matching sort orders,
     * it wraps the result in a SortAlter. A null input returns null before the filter is
     * consulted.
     */
    public static TableData getFilteredTableData(TableData orgTableData, GroupReport groupReport) {
        if(orgTableData == null) {
            return null;
        }
        
        if(groupReport.getTableDataFilter() != null) {
            orgTableData = groupReport.getTableDataFilter().createTableData(orgTableData);
        }
        //只需要在需要进行排序才进行数据包装
        int[] groupColumnIndexs = groupReport.getGroupColumnIndexs();
        int[] sortOrders = groupReport.getSortOrders();
        // Sorting is set up only when both arrays exist and have equal length; otherwise the
        // filtered data is returned unsorted.
        if (groupColumnIndexs != null && sortOrders != null && groupColumnIndexs.length == sortOrders.length) {
        	List groupColumnIndexList = new ArrayList();
        	List sortOrderBooleanList = new ArrayList();
        	//暂时只支持-升序(1)和降序(2)，自定义序需要修改这里
        	for (int i = 0; i < groupColumnIndexs.length; i++) {
        		// Order 1 maps to TRUE (ascending) and 2 maps to FALSE (descending); any other
        		// code drops that group column from the sort. Example: columns {2,4,7} with orders
        		// {1,0,2} sort by {2,7} with {true,false}.
        		if(sortOrders[i] == 1) {
        			groupColumnIndexList.add(new Integer(groupColumnIndexs[i]));
            		sortOrderBooleanList.add(Boolean.TRUE);
        		} else if(sortOrders[i] == 2) {
        			groupColumnIndexList.add(new Integer(groupColumnIndexs[i]));
            		sortOrderBooleanList.add(Boolean.FALSE);
        		}
			}
        	// If no order code was 1 or 2, no SortAlter wrapper is added.
        	if (groupColumnIndexList.size() > 0) {
        		int[] groupColumnIndexArray = new int[groupColumnIndexList.size()];
                boolean[] sortOrderArray = new boolean[groupColumnIndexList.size()];
                for (int i = 0; i < groupColumnIndexArray.length; i++) {
                    groupColumnIndexArray[i] = ((Integer)groupColumnIndexList.get(i)).intValue();
                    sortOrderArray[i] = ((Boolean)sortOrderBooleanList.get(i)).booleanValue();
                }
                orgTableData = new SortAlter(orgTableData, groupColumnIndexArray, sortOrderArray);
			}
		}
        
        return orgTableData;
    }
    
    
    /* 
     * 按列优先排序后,处理竖向相邻且列位置、列宽相同的单元格:
     * 设置了上下合并时,值相同的相邻格合并为一格;
     * 设置了隐藏相同值时,下方值相同的相邻格内容置为空串.
     * 公式使用其计算结果进行比较.
     * @param list 单元格列表
     */
    public static void mergeSameValueCellVertically(List list) {
    	// Sorting column-first puts cells of the same column next to each other, so each cell only
    	// needs comparing with the list element after it. The list is changed in place: merged
    	// cells replace entries and absorbed cells are removed.
    	Collections.sort(list, CellElementComparator.getColumnFirstComparator());
    	
    	for (int i = 0; i < list.size(); i++) {
            CellElement ce = (CellElement)list.get(i);
            CellGroupAttr cellGroupAttr = ce.getCellGroupAttr();
            if(cellGroupAttr == null) {
            	// Cells without group attributes use the shared default attribute.
            	cellGroupAttr = CellGroupAttr.DEFAULT_CELLGROUPATTR;
            }
            
            if(cellGroupAttr.isMergeSameCellsVertically()) {
	            int row = ce.getRow();
	            int rowSpan = ce.getRowSpan();
	            int column = ce.getColumn();
	            int columnSpan = ce.getColumnSpan();
	            
	            // The last element has no successor and is left unchanged.
	            if(i + 1 < list.size()) {
	                CellElement next = (CellElement)list.get(i + 1);
	                Object obj1 = ce.getValue();
	                Object obj2 = next.getValue();
	                
	                // 开启合并多余空白格时,下方紧邻的空白格直接并入此格
	                if(cellGroupAttr.isMergeExtraBlankCell()) {
	                	 // A blank neighbour directly below, in the same column and with the same
	                	 // column span, is absorbed whatever this cell's value is. Example: a cell
	                	 // at row 2 with span 1 above a blank at row 3 with span 2 becomes row 2
	                	 // with span 3.
	                	 if(GroupIterator.BLANK.equals(obj2)
	 	                		&& next.getRow() == row + rowSpan
	 	                		&& next.getColumn() == column 
	 	                		&& next.getColumnSpan() == columnSpan) {
	 	                	list.set(i, ce.deriveCellElement(ce.getColumn(), 
	 	    		                ce.getRow(), ce.getColumnSpan(), 
	 	    		                rowSpan + next.getRowSpan()));
	 	    		        list.remove(i+1);
	 	    		        // Stepping i back makes the loop revisit the grown cell at the same
	 	    		        // index, so it can keep absorbing cells below.
	 	    		        i--;
	 	    		        continue;
	 	                }
	                }
	               
	                /**
	                 *  1. 两值都非空且类型不同时不合并
	                 *  2. 如果是Formular,则使用得到的getResult值
	                 *  3. 位置相邻且值相同时合并
	                 */
	                if ((obj1 != null && obj2 != null) 
	                        && (obj1.getClass() != obj2.getClass())) {
	                    // Classes are compared before formula results are resolved, so a Formula
	                    // cell and a plain value cell are not merged here; continue moves on to
	                    // the next pair.
	                    continue;
	                } else {
	                    if (obj1 instanceof Formula) {
	                        obj1 = ((Formula) obj1).getResult();
	                    }
	                    if (obj2 instanceof Formula) {
	                        obj2 = ((Formula) obj2).getResult();
	                    }
	                    
	                    // Merges only when next starts right after this cell's last row, in the
	                    // same column with the same span, and the values (formula results where
	                    // present) are equal by ComparatorUtils.equals. Example: a cell at row 4
	                    // with span 2 and a next cell at row 6 with span 1 and the same value give
	                    // row 4 with span 3.
	                    if(next.getRow() == row + rowSpan
		                		&& next.getColumn() == column 
		                		&& next.getColumnSpan() == columnSpan
	                		    && ComparatorUtils.equals(obj1, obj2)) {
	                    	list.set(i, ce.deriveCellElement(ce.getColumn(), 
	    	                ce.getRow(), ce.getColumnSpan(), 
	    	                rowSpan + next.getRowSpan()));
	    	                list.remove(i+1);
	    	                // As in the blank case, the loop revisits the merged cell so that a
	    	                // run of equal values collapses into one cell.
	    	                i--;
	                    }
	                }
	            }
            } else if(cellGroupAttr.isHideSameCellVertically()) {
            	int row = ce.getRow();
	            int rowSpan = ce.getRowSpan();
	            int column = ce.getColumn();
	            int columnSpan = ce.getColumnSpan();
	            // delta accumulates the row spans of cells already hidden, so each following cell
	            // must start below them. Every candidate is compared with the top cell's value,
	            // and the top cell stays visible.
	            int delta = 0;
	            while(i + 1 < list.size()) {
	                CellElement next = (CellElement)list.get(i + 1);
	                Object obj1 = ce.getValue();
	                Object obj2 = next.getValue();
	                
	                /**
	                 *  1. 两值都非空且类型不同时停止
	                 *  2. 如果是Formular,则使用得到的getResult值
	                 *  3. 位置相邻且值相同(且非空串)时隐藏下方格的内容
	                 */
	                if ((obj1 != null && obj2 != null) 
	                        && (obj1.getClass() != obj2.getClass())) {
	                    break;
	                } else {
	                    if (obj1 instanceof Formula) {
	                        obj1 = ((Formula) obj1).getResult();
	                    }
	                    if (obj2 instanceof Formula) {
	                        obj2 = ((Formula) obj2).getResult();
	                    }
	                    
	                    // A top value of "" hides nothing. Example: "A" at row 0 with span 1,
	                    // followed by "A" at rows 1 and 2: row 1 is blanked and delta becomes 1,
	                    // then row 2 matches 0 + 1 + 1 and is blanked too.
	                    if(next.getRow() == row + rowSpan + delta
		                		&& next.getColumn() == column 
		                		&& next.getColumnSpan() == columnSpan
	                		    && ComparatorUtils.equals(obj1, obj2)
	                		    && !ComparatorUtils.equals(obj1, "")) {
	                    	next.setValue("");
	    	                // Advancing i makes the outer loop skip the blanked cell instead of
	    	                // treating it as a new top cell.
	    	                i++;
	                    } else {
		                	break;    
		                }
	                    delta += next.getRowSpan();
	                }
	            }
            }
        }
    }
}
