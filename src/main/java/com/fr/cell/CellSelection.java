package com.fr.cell;

import com.fr.report.core.ReportUtils;

import java.io.Serializable;

/**
 * Holds two cell rectangles: the edited cell (editColumn, editRow and spans) and the selected
 * range (column, row and spans). The default is the single cell 0,0 for both. No index or span is
 * checked, so callers keep spans positive.
 */
public class CellSelection implements Cloneable, Serializable {

    private int editColumn = 0;
    private int editRow = 0;
    private int editColumnSpan = 1;
    private int editRowSpan = 1;

    private int column = 0;
    private int row = 0;
    private int columnSpan = 1;
    private int rowSpan = 1;

    public CellSelection() {
    }

    /**
     * Selects one cell, which is both the edited cell and the whole range.
     */
    public CellSelection(int editColumn, int editRow) {
        this(editColumn, editRow, editColumn, editRow);
    }

    /**
     * The edited cell and the range start may differ; both spans are 1.
     */
    public CellSelection(int editColumn, int editRow, int startColumn, int startRow) {
        this(editColumn, editRow, 1, 1, startColumn, startRow, 1, 1);
    }

    /**
     * The edited cell spans one cell while the range uses the given spans.
     */
    public CellSelection(int editColumn, int editRow, int startColumn, int startRow, int columnSpan, int rowSpan) {
        this(editColumn, editRow, 1, 1, startColumn, startRow, columnSpan, rowSpan);
    }

    public CellSelection(int editColumn, int editRow, int editColumnSpan, int editRowSpan, int column, int row, int columnSpan, int rowSpan) {
        this.editColumn = editColumn;
        this.editRow = editRow;
        this.editColumnSpan = editColumnSpan;
        this.editRowSpan = editRowSpan;

        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    /**
     * Retruns the column index of edited cell.
     * @return  the column index of edited cell.
     */
    public int getEditColumn() {
        return editColumn;
    }
    /**
     * Sets the column index of edited cell.
     * @param editColumn  the column index of edited cell.
     */
    public void setEditColumn(int editColumn) {
        this.editColumn = editColumn;
    }
    /**
     * Retruns the row index of edited cell.
     * @return  the row index of edited cell.
     */
    public int getEditRow() {
        return editRow;
    }
    /**
     * Sets the row index of edited cell.
     * @param editRow  the row index of edited cell.
     */
    public void setEditRow(int editRow) {
        this.editRow = editRow;
    }
    /**
     * Returns the column span of edited cell.
     * @return  the column span of edited cell.
     */
    public int getEditColumnSpan() {
        return editColumnSpan;
    }
    /**
     * Sets the column span of edited cell.
     * @param editColumnSpan  the column span of edited cell.
     */
    public void setEditColumnSpan(int editColumnSpan) {
        this.editColumnSpan = editColumnSpan;
    }
    /**
     * Retruns the row span of edited cell.
     * @return  the row span of edited cell.
     */
    public int getEditRowSpan() {
        return editRowSpan;
    }
    /**
     * Sets the row span of edited cell.
     * @param editRowSpan  the row span of edited cell.
     */
    public void setEditRowSpan(int editRowSpan) {
        this.editRowSpan = editRowSpan;
    }

    /**
     * Retruns the column index of the start cell.
     * @return  the column index of the start cell.
     */
    public int getColumn() {
        return column;
    }
    /**
     * Sets the column start index of the cellselection.
     * @param column  the column start index of the cellselection.
     */
    public void setColumn(int column) {
        this.column = column;
    }
    /**
     * Retruns the row index of the start cell.
     * @return  the row index of the start cell.
     */
    public int getRow() {
        return row;
    }
    /**
     * Sets the row start index of the cellselection.
     * @param row  the row start index of the cellselection.
     */
    public void setRow(int row) {
        this.row = row;
    }
    /**
     * Returns the column span of the cellselection.
     * @return  the column span of the cellselection
     */
    public int getColumnSpan() {
        return columnSpan;
    }
    /**
     * Sets the column span of the cellselection
     * @param columnSpan  the column span of the cellselection
     */
    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }
    /**
     * Retruns the row span of the cellselection
     * @return  the row span of the cellselection
     */
    public int getRowSpan() {
        return rowSpan;
    }
    /**
     * Sets the row span of the cellselection
     * @param rowSpan  the row span of the cellselection
     */
    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    /**
     * Returns true if cellselection contains the cell(column, row)
     * @param column    column index of the cell
     * @param row       row index of thr cell
     * @return  true if cellselection contains the specified cell
     */
    public boolean contains(int column, int row) {
        // The parameters shadow the fields, so this. marks the range's own bounds; only the range
        // is tested, not the edited cell.
        return ReportUtils.contains(this.column, this.row, this.columnSpan, this.rowSpan, column, row);
    }
    /**
     * Compare two cell selections
     * @param obj  the compared object
     * @return true if all properties the specified object equal to its properties.
     */
    public boolean equals(Object obj) {
        // Equal only when all eight fields match, so the same range with another edited cell is
        // not equal.
        if (obj instanceof CellSelection) {
            CellSelection cellSelection = (CellSelection) obj;
            if (cellSelection.getEditColumn() == getEditColumn()
                    && cellSelection.getEditRow() == getEditRow()
                    && cellSelection.getEditColumnSpan() == getEditColumnSpan()
                    && cellSelection.getEditRowSpan() == getEditRowSpan()
                    && cellSelection.getColumn() == getColumn()
                    && cellSelection.getRow() == getRow()
                    && cellSelection.getColumnSpan() == getColumnSpan()
                    && cellSelection.getRowSpan() == getRowSpan()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets all four edit fields together; the range is untouched.
     */
    public void setEditRange(int editColumn, int editRow, int editColumnSpan, int editRowSpan) {
        this.editColumn = editColumn;
        this.editRow = editRow;
        this.editColumnSpan = editColumnSpan;
        this.editRowSpan = editRowSpan;
    }

    /**
     * Sets all four range fields together; the edited cell is untouched.
     */
    public void setRange(int column, int row, int columnSpan, int rowSpan) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }

    /**
     * All fields are ints, so the field copy from Object.clone gives a fully independent
     * selection.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("CellSelection");
        // The default selection prints as
        // CellSelection[editColumn=0,editRow=0,editColumnSpan=1,editRowSpan=1][column=0,row=0,columnSpan=1,rowSpan=1].
        stringBuffer.append("[editColumn="+getEditColumn()+",editRow="+getEditRow()+",editColumnSpan="+getEditColumnSpan()+",editRowSpan="+getEditRowSpan()+"]");
        stringBuffer.append("[column="+getColumn()+",row="+getRow()+",columnSpan="+getColumnSpan()+",rowSpan="+getRowSpan()+"]");

        return stringBuffer.toString();
    }
}
