/*
 * Filters the wrapped table lazily with one condition. hasRow scans original rows forward from
 * where the last scan stopped, records the original indices of accepted rows and stops once the
 * requested filtered index exists. getRowCount scans to the end, getValueAt reads through the
 * recorded index, and getParameters joins the condition's parameters with the wrapped table's.
 */
package com.fr.data.impl.alter;

import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.condition.LiteConditionUtils;
import com.fr.report.parameter.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤表数据
 */
public class LiteConditionAlter extends AbstractAlter {

    private Condition liteCondition;

    /**
     * Next original row to test; rows before it have already been judged and are not read again.
     */
    private int lastLoadRowIndex = 0;
    private IntList rowmapList = new IntList();

    public LiteConditionAlter(TableData tableData, Condition liteCondition) {
        super(tableData);
        this.liteCondition = liteCondition;
    }

    public Condition getLiteCondition() {
        return this.liteCondition;
    }

    public void setLiteCondition(Condition liteCondition) {
        this.liteCondition = liteCondition;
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
            if ((this.liteCondition == null) || this.liteCondition.eval(oriData, tmpRowValueArray, null)) {
                rowmapList.add(lastLoadRowIndex);
                lastLoadRowIndex++;
            } else {
                lastLoadRowIndex++;
                continue;
            }
            // Rejected rows skip this check through continue, since they add no index and cannot
            // satisfy it.
            if (rowmapList.size() > rowIndex) {
                break;
            }
        }

        return rowmapList.size() > rowIndex;
    }

    public int getRowCount() {
        // Integer.MAX_VALUE is never reached by the list size, so this reads the whole original
        // table.
        hasRow(Integer.MAX_VALUE);
        return rowmapList.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        //map the filtered row index to the original row index
        int newRowIndex = rowmapList.get(rowIndex);
        return getOriginalTableData().getValueAt(newRowIndex, columnIndex);
    }

    public Parameter[] getParameters() {
        List list = new ArrayList();
        // Condition parameters are collected first, then the wrapped table's are appended; one
        // found in both appears twice, as nothing removes duplicates.
        LiteConditionUtils.getAllParameters(this.liteCondition, list);
        Parameter[] pars = super.getParameters();
        if (pars != null && pars.length > 0) {
            for (int i = 0; i < pars.length; i++) {
                list.add(pars[i]);
            }
        }
        return (Parameter[]) list.toArray(new Parameter[0]);
    }
}
