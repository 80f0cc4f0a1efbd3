/*
 * Builds sheets in code and checks formula results, either after a WorkBook recalculation or by
 * evaluating directly against a sheet bound to a Calculator. CellElement takes zero-based column
 * and row indexes, while references use letter columns and one-based rows, so index (2, 0) is C1.
 */
package com.fr.report.script;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.fr.data.AbstractTableData;
import com.fr.report.CellElement;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;

public class CellReferenceTest {
	/**
	 * Assumes the cell holds a Formula that has already been calculated; otherwise the cast fails.
	 */
	private static Object result(WorkSheet sheet, int column, int row) {
		return ((Formula)sheet.getCellElement(column, row).getValue()).getResult();
	}

	@Test
	public void formulasOverCellsAndColumnFunctions() throws Exception {
		WorkSheet sheet = new WorkSheet();
		sheet.addCellElement(new CellElement(0, 0, new Integer(2)));
		sheet.addCellElement(new CellElement(1, 0, new Integer(3)));
		// C1 refers to D1, which is evaluated first
		sheet.addCellElement(new CellElement(2, 0, new Formula("=A1+B1*D1")));
		// D1 is AVERAGE(2, 3) * 2 = 5, so C1 = 2 + 3 * 5 = 17. This needs D1 done before C1, even
		// though D1 comes later.
		sheet.addCellElement(new CellElement(3, 0, new Formula("=AVERAGE(A1:B1)*2")));
		// COL() gives the one-based column of its own cell: index 4 is column E, so the result is
		// 5.
		sheet.addCellElement(new CellElement(4, 1, new Formula("=COL()")));
		sheet.addCellElement(new CellElement(5, 1, new Formula("=COLCOUNT(\"people\")")));
		// COLNAME counts columns from one, so 2 picks getColumnName(1), which is "NAME".
		sheet.addCellElement(new CellElement(6, 1, new Formula("=COLNAME(\"people\", 2)")));
		// The table data only has to be in place before recalculate. Three columns and no rows are
		// enough for COLCOUNT and COLNAME.
		sheet.putTableData("people", new AbstractTableData() {
			public int getColumnCount() {
				return 3;
			}

			public String getColumnName(int columnIndex) {
				return new String[] {"ID", "NAME", "AGE"}[columnIndex];
			}

			public int getRowCount() {
				return 0;
			}

			public Object getValueAt(int rowIndex, int columnIndex) {
				return null;
			}
		});
		WorkBook workBook = new WorkBook();
		workBook.addReport(sheet);
		workBook.recalculate();
		assertEquals(17, ((Number)result(sheet, 2, 0)).intValue());
		assertEquals(5, ((Number)result(sheet, 3, 0)).intValue());
		assertEquals(new Integer(5), result(sheet, 4, 1));
		assertEquals(new Integer(3), result(sheet, 5, 1));
		assertEquals("NAME", result(sheet, 6, 1));
	}

	@Test
	public void cyclesAndUnknownNamesGiveErrors() throws Exception {
		WorkSheet sheet = new WorkSheet();
		// A1 and B1 refer to each other, and evaluating either gives ERROR_VALUE instead of
		// looping.
		sheet.addCellElement(new CellElement(0, 0, new Formula("=B1+1")));
		sheet.addCellElement(new CellElement(1, 0, new Formula("=A1+1")));
		Calculator calculator = new Calculator();
		calculator.setCurrentReport(sheet);
		assertEquals(Primitive.ERROR_VALUE, calculator.eval("=A1"));
		// A name that does not resolve to a cell gives ERROR_NAME, while a valid reference to an
		// empty cell gives null.
		assertEquals(Primitive.ERROR_NAME, calculator.eval("=ABCD1"));
		assertEquals(null, calculator.eval("=Z9"));
	}
}
