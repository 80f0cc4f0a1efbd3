package com.fr.report.core;

import com.fr.report.WorkSheet;

/**
 * Sizes of a sheet's grid.
 */
public class ReportHelper {
	private ReportHelper() {
	}

	/**
	 * The row heights of the sheet, in pixels.
	 */
	public static DynamicValueList getRowHeightList(WorkSheet sheet) {
		return sheet.getRowHeightList();
	}

	/**
	 * The column widths of the sheet, in pixels.
	 */
	public static DynamicValueList getColumnWidthList(WorkSheet sheet) {
		return sheet.getColumnWidthList();
	}
}
