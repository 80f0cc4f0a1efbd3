/*
 * Filters the wrapped table lazily. hasRow reads original rows one at a time, keeps the indices of
 * rows that pass the condition group, and stops as soon as the requested filtered row exists.
 * getRowCount forces a full scan, and getValueAt maps a filtered index back to its original row,
 * so a row must first be reached through hasRow or getRowCount.
 */
package com.fr.data.impl.alter;

import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.util.ConditionGroup;

public class ConditionAlter extends AbstractAlter {

    private ConditionGroup conditionGroup;

    /**
     * Next original row to examine; it only grows, so each original row is evaluated at most once.
     */
    private int lastLoadRowIndex = 0;
    /**
     * Original indices of matching rows in scan order; position i is filtered row i.
     */
    private IntList rowmapList = new IntList();

    public ConditionAlter(TableData tableData, ConditionGroup conditionGroup) {
        super(tableData);
        this.conditionGroup = conditionGroup;
    }

    public ConditionGroup getConditionGroup() {
        return this.conditionGroup;
    }

    public void setConditionGroup(ConditionGroup conditionGroup) {
        this.conditionGroup = conditionGroup;
    }

    public boolean hasRow(int rowIndex) {
        if (rowmapList.size() > rowIndex) {
            return true;
        }

        TableData oriData = getOriginalTableData();
        while (oriData.hasRow(lastLoadRowIndex)) {
            int columnCount = getColumnCount();
            Object[] tmpRowValueArray = new Object[columnCount];
            for (int colIndex = 0; colIndex < columnCount; colIndex++) {
                tmpRowValueArray[colIndex] = oriData.getValueAt(lastLoadRowIndex, colIndex);
            }
            //确定是否满足需求
            if ((this.conditionGroup == null) || this.conditionGroup.eval(tmpRowValueArray)) {
                rowmapList.add(lastLoadRowIndex);
                lastLoadRowIndex++;
            } else {
                lastLoadRowIndex++;
                continue;
            }
            if (rowmapList.size() > rowIndex) {
                break;
            }
        }

        return rowmapList.size() > rowIndex;
    }

    public int getRowCount() {
        // The list size can never exceed Integer.MAX_VALUE, so the scan runs until the original
        // table reports no more rows.
        hasRow(Integer.MAX_VALUE);
        return rowmapList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        //map the filtered row index to the original row index
        int newRowIndex = rowmapList.get(rowIndex);
        return getOriginalTableData().getValueAt(newRowIndex, columnIndex);
    }

}
