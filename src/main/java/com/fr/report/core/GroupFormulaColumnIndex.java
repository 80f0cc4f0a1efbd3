/*
 * Pairs a column index with an optional CellElement, and clone copies the element as well.
 */
package com.fr.report.core;

import com.fr.report.CellElement;

import java.io.Serializable;

/**
 * Both constructors store their columnIndex argument, so the initial -1 is
 * always replaced.
 */
public class GroupFormulaColumnIndex implements Cloneable, Serializable {
    // 列索引
    private int columnIndex = -1;
    // 分组公式所在的格子
    private CellElement cellElement;

    public GroupFormulaColumnIndex(int columnIndex) {
        super();
        // Both constructors store through the setter, so any logic added to setColumnIndex also
        // applies at construction.
        this.setColumnIndex(columnIndex);
    }

    public GroupFormulaColumnIndex(CellElement cellElement, int columnIndex) {
        super();
        this.cellElement = cellElement;
        this.setColumnIndex(columnIndex);
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public CellElement getCellElement() {
        return cellElement;
    }

    public void setCellElement(CellElement cellElement) {
        this.cellElement = cellElement;
    }

    public Object clone() throws CloneNotSupportedException {
        GroupFormulaColumnIndex newGroupFormulColumnIndex =
            (GroupFormulaColumnIndex) super.clone();
        // The cell element is cloned so that the copy can be changed without touching the
        // original's; a null element stays null, and columnIndex is copied by super.clone.
        if (cellElement != null) {
            newGroupFormulColumnIndex.setCellElement((CellElement) (cellElement.clone()));
        }
        return newGroupFormulColumnIndex;
    }
}
