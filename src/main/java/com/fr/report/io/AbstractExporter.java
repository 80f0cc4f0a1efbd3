package com.fr.report.io;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.fr.base.Style;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.paint.PaintUtil;

/**
 * The output stream of an exporter, and helpers shared by the exporters.
 */
public abstract class AbstractExporter implements Exporter {
	private OutputStream outputStream;

	public AbstractExporter() {
	}

	public AbstractExporter(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	/**
	 * Exporters that draw pages export the pages of the report.
	 */
	public void exportReport(Report report) throws Exception {
		exportReport(report.generateReportPageIterator());
	}

	public void exportReport(Iterator reportPageIterator) throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + " exports reports, not pages");
	}

	/**
	 * The sheets of a workbook, or the report itself.
	 */
	protected static List getSheetList(Report report) {
		List sheetList = new ArrayList();
		if(report instanceof WorkBook) {
			WorkBook workBook = (WorkBook)report;
			for(int i = 0; i < workBook.getReportCount(); i++) {
				sheetList.add(workBook.getReport(i));
			}
		} else {
			sheetList.add(report);
		}
		return sheetList;
	}

	/**
	 * The value a cell shows: a formula's result in place of the formula.
	 */
	protected static Object getCellValue(CellElement cellElement) {
		Object value = cellElement.getValue();
		return value instanceof Formula ? ((Formula)value).getResult() : value;
	}

	/**
	 * The text a cell shows, in its style's format.
	 */
	protected static String getCellText(CellElement cellElement) {
		Style style = cellElement.getStyle();
		return PaintUtil.valueToText(getCellValue(cellElement), style == null ? null : style.getFormat());
	}

	/**
	 * The filled cells of a sheet, by row then column: rows of text, null where no cell starts.
	 */
	protected static String[][] getCellTexts(Report sheet) {
		String[][] texts = new String[sheet.getRowCount()][sheet.getColumnCount()];
		Iterator cellIterator = sheet.cellIterator();
		while(cellIterator.hasNext()) {
			CellElement cellElement = (CellElement)cellIterator.next();
			texts[cellElement.getRow()][cellElement.getColumn()] = getCellText(cellElement);
		}
		return texts;
	}
}
