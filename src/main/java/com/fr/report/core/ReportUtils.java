package com.fr.report.core;

/**
 * Static helpers for reports.
 */
public class ReportUtils {

	private ReportUtils() {
	}

	/**
	 * Whether the cell (testColumn, testRow) lies in the rectangle that starts at (column, row)
	 * and covers columnSpan columns and rowSpan rows.
	 */
	public static boolean contains(int column, int row, int columnSpan, int rowSpan, int testColumn, int testRow) {
		return testColumn >= column && testColumn < column + columnSpan
				&& testRow >= row && testRow < row + rowSpan;
	}
}
