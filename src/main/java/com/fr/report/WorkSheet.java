package com.fr.report;

import java.util.Map;

import com.fr.report.core.ExWorkSheet;
import com.fr.report.core.SheetFiller;

/**
 * A plain sheet of cells.
 */
public class WorkSheet extends Report {
	/**
	 * Puts an empty cell at each place of the sheet's grid that no cell covers.
	 */
	public static void fillBlank(WorkSheet sheet) {
		int rowCount = sheet.getRowCount();
		int columnCount = sheet.getColumnCount();
		for(int r = 0; r < rowCount; r++) {
			for(int c = 0; c < columnCount; c++) {
				if(sheet.getCellElement(c, r) == null) {
					sheet.addCellElement(new CellElement(c, r), false);
				}
			}
		}
	}

	/**
	 * The sheet filled into an ExWorkSheet with its own attributes.
	 */
	protected Report executeIn(Report owner, Map parameterValues) {
		ExWorkSheet sheet = new ExWorkSheet();
		try {
			copyAttributesTo(sheet);
		} catch(CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		new SheetFiller(this, owner, parameterValues, owner.getCollectedTableDataMap()).fill(sheet);
		return sheet;
	}
}
