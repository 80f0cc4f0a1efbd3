package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;

import java.io.Serializable;

/**
 * 格子相对于parent父格子的信息，包括相对父元素位置，及父格子索引
 */
public class ColumnRowIndex implements Cloneable, Serializable {
	// 列行号
	private ColumnRow columnRow;
	// 父格子索引
	private int index;

    /**
     * Leaves columnRow null, and clone then fails until a columnRow is set.
     */
    public ColumnRowIndex(){

    }

	/**
	 * @param c
	 * @param r
	 * @param index
	 */
	public ColumnRowIndex(int c, int r, int index) {
        this(new ColumnRow(c, r), index);
	}

    /**
     *
     * @param columnRow
     * @param index
     */
    public ColumnRowIndex(ColumnRow columnRow, int index) {
        this.columnRow = columnRow;
        this.index = index;
    }

	/**
	 * @return Returns the index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index The index to set.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @return Returns the columnRow.
	 */
	public ColumnRow getColumnRow() {
		return columnRow;
	}

	/**
	 * @param columnRow The columnRow to set.
	 */
	public void setColumnRow(ColumnRow columnRow) {
		this.columnRow = columnRow;
	}

	/**
	 * Equal only when both the column-row and the parent index match.
	 */
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ColumnRowIndex) {
			ColumnRowIndex tmpParentInfor = (ColumnRowIndex) obj;
			return ComparatorUtils.equals(tmpParentInfor.getColumnRow(), this.columnRow)
				&& tmpParentInfor.getIndex() == this.index;
		} else {
			return false;
		}
	}

	/**
	 * Agrees with equals: the column-row and the parent index.
	 */
	public int hashCode() {
		return (columnRow == null ? 0 : columnRow.hashCode()) * 31 + index;
	}

	/**
	 * Deep-copies columnRow, which must not be null.
	 */
	public Object clone() throws CloneNotSupportedException {
		ColumnRowIndex newParentInfor = (ColumnRowIndex) super.clone();
		newParentInfor.setIndex(this.index);
		newParentInfor.setColumnRow((ColumnRow) this.columnRow.clone());
		return newParentInfor;
	}

	/**
	 * For example, it prints "(" + columnRow + ",3)" for parent index 3.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(").append(columnRow).append(",").append(index).append(")");

		return sb.toString();
	}
}
