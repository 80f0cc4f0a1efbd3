/*
 * Shows only chosen columns of the wrapped table in the given order, while rows, row count and
 * parameters pass straight through.
 */
package com.fr.data.impl.alter;

import com.fr.data.TableData;

/**
 * 去处不显示的列，可以用来裁减查询含有多出列的SQL结果集
 *
 */
public class SelectedColumnAlter extends AbstractAlter {
    /**
     * Position i holds the original column shown as column i; for {2, 0}, column 0 reads original
     * column 2 and column 1 reads original column 0.
     */
    private int[] selectedColumnIndexArray = null;

    public SelectedColumnAlter(TableData data, int[] selectedColumnIndexArray) {
        super(data);
        this.selectedColumnIndexArray = selectedColumnIndexArray;
    }

    public int[] getSelectedColumnIndexArray() {
        return this.selectedColumnIndexArray;
    }

    public void setSelectedColumnIndexArray(int[] columnIndexArray) {
        this.selectedColumnIndexArray = columnIndexArray;
    }

    public int getColumnCount() {
        return this.selectedColumnIndexArray.length;
    }

    public String getColumnName(int columnIndex) {
        return getOriginalTableData().getColumnName(this.selectedColumnIndexArray[columnIndex]);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return getOriginalTableData().getValueAt(rowIndex, this.selectedColumnIndexArray[columnIndex]);
    }


}
