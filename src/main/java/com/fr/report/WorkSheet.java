package com.fr.report;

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
}
