/*
 * Wraps another table data and answers column names, column and row counts, row checks, cell
 * values and parameters by forwarding each call to it, so a subclass overrides only the calls it
 * changes. release passes down to the wrapped table when one is set.
 */
package com.fr.data.impl.alter;

import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.report.parameter.Parameter;

public abstract class AbstractAlter extends AbstractTableData implements Alter{

    private TableData originalTableData;

    /**
     * The wrapped table is stored through setBaseTableData, so a subclass that overrides that
     * setter also sees the constructor's value.
     */
    public AbstractAlter(TableData tableData) {
        setBaseTableData(tableData);
    }

    public TableData getOriginalTableData() {
        return originalTableData;
    }

    public void setBaseTableData(TableData tableData) {
        this.originalTableData = tableData;
    }

    public int getColumnCount() {
        return getOriginalTableData().getColumnCount();
    }

    public String getColumnName(int columnIndex) {
        return getOriginalTableData().getColumnName(columnIndex);
    }

    public boolean hasRow(int rowIndex) {
        return getOriginalTableData().hasRow(rowIndex);
    }

    public int getRowCount() {
        return getOriginalTableData().getRowCount();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return getOriginalTableData().getValueAt(rowIndex, columnIndex);
    }
    
    /**
     * 获得参数，仅返回传入的表格数据中的
     * @return 参数
     */
    public Parameter[] getParameters(){
    	return originalTableData.getParameters();
    }

    public void release() throws Exception {
        // The null check lets an alter built without a base table be released without error.
        if (originalTableData != null) {
            originalTableData.release();
        }
    }
}
