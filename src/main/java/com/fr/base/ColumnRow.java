/*
 * A mutable cell position with value equality, parsed from and printed as formula-style names
 * through BaseCoreUtils's letter conversions, which count from 1, hence the ±1 on both axes.
 */
package com.fr.base;

import java.io.Serializable;

import com.fr.base.core.BaseCoreUtils;

/**
 * A cell position, both 0-based; written as in formulas: column 0, row 0 is "A1".
 */
public class ColumnRow implements Serializable, Cloneable {
	public int column;
	public int row;

	public ColumnRow(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Reads "A1", "ab12"; null when the text is no cell name.
	 */
	public static ColumnRow valueOf(String text) {
		int i = 0;
		// Only ASCII letters count as the column part; for "ab12", i ends at 2, the row is 11 and
		// the column is convertABCToInt("ab") - 1 = 27.
		while(i < text.length() && Character.isLetter(text.charAt(i)) && text.charAt(i) < 128) {
			i++;
		}
		if(i == 0 || i == text.length() || i > 3) {
			return null;
		}
		try {
			int row = Integer.parseInt(text.substring(i)) - 1;
			// The digit check rejects a sign, as in "A+1", that parseInt would accept; "A0" gives
			// row -1 and is rejected too.
			if(row < 0 || !Character.isDigit(text.charAt(i))) {
				return null;
			}
			return new ColumnRow(BaseCoreUtils.convertABCToInt(text.substring(0, i)) - 1, row);
		} catch(NumberFormatException e) {
			return null;
		}
	}

	public boolean equals(Object obj) {
		return obj instanceof ColumnRow && ((ColumnRow)obj).column == column && ((ColumnRow)obj).row == row;
	}

	public int hashCode() {
		return column * 31 + row;
	}

	public Object clone() {
		return new ColumnRow(column, row);
	}

	public String toString() {
		return BaseCoreUtils.convertIntToABC(column + 1) + (row + 1);
	}
}
