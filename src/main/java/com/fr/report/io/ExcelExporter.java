/*
 * Builds an HSSF workbook in memory, one sheet for each report sheet, and writes it to the output
 * stream only when every sheet is filled. exportReport names each sheet and passes it to
 * exportSheet, which sizes all columns and rows first, then writes each cell's value and style and
 * merges its span. A style map shared by all sheets lets getCellStyle hand back one Excel style
 * for equal report styles instead of making a new one for each cell.
 */
package com.fr.report.io;

import java.awt.Color;
import java.awt.Font;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

import com.fr.base.FRFont;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkBook;

/**
 * Writes the filled cells of a report to an Excel (.xls) workbook, a sheet for each sheet: their
 * values, merged spans, column widths and row heights, fonts, colours, borders and alignment.
 */
public class ExcelExporter extends AbstractExporter {

	public ExcelExporter() {
	}

	public ExcelExporter(OutputStream outputStream) {
		super(outputStream);
	}

	public void exportReport(Report report) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		Map styleMap = new HashMap();
		List sheetList = getSheetList(report);
		for(int s = 0; s < sheetList.size(); s++) {
			String sheetName = report instanceof WorkBook ? ((WorkBook)report).getSheetName(s) : null;
			// A report that is not a workbook, or a sheet with a null or empty name, is named by
			// its position: the third sheet becomes Sheet3.
			HSSFSheet sheet = workbook.createSheet(sheetName == null || sheetName.length() == 0 ? "Sheet" + (s + 1) : sheetName);
			exportSheet(workbook, sheet, (Report)sheetList.get(s), styleMap);
		}
		workbook.write(getOutputStream());
	}

	private void exportSheet(HSSFWorkbook workbook, HSSFSheet sheet, Report report, Map styleMap) {
		// Example: a 70 pixel column gives 70 * 256 / 7 = 2560, ten characters; wider columns stop
		// at the cap of 255 characters.
		for(int c = 0; c < report.getColumnCount(); c++) {
			// pixels to 1/256 of a character of about 7 pixels
			sheet.setColumnWidth(c, Math.min(255 * 256, (int)(report.getColumnWidth(c) * 256 / 7)));
		}
		// Every row up to the row count gets a height here, empty or not, so the cell loop below
		// finds its rows already made.
		for(int r = 0; r < report.getRowCount(); r++) {
			// pixels at 72 to the inch are points
			getRow(sheet, r).setHeightInPoints((float)report.getRowHeight(r));
		}
		Iterator cellIterator = report.cellIterator();
		while(cellIterator.hasNext()) {
			CellElement cellElement = (CellElement)cellIterator.next();
			// A spanned cell is written only at its top-left position; the rest of its span is
			// covered by the merge below.
			HSSFCell cell = getRow(sheet, cellElement.getRow()).createCell(cellElement.getColumn());
			Object value = getCellValue(cellElement);
			Style style = cellElement.getStyle() == null ? Style.DEFAULT_STYLE : cellElement.getStyle();
			// Numbers and dates without a format stay typed, so Excel can compute with them; with
			// a format they are written as the formatted text the report shows. A null value
			// leaves the cell blank but still styled.
			if(value instanceof Number && style.getFormat() == null) {
				cell.setCellValue(((Number)value).doubleValue());
			} else if(value instanceof Date && style.getFormat() == null) {
				cell.setCellValue((Date)value);
			} else if(value instanceof Boolean) {
				cell.setCellValue(((Boolean)value).booleanValue());
			} else if(value != null) {
				cell.setCellValue(getCellText(cellElement));
			}
			// Any Date value asks for the date variant of the style, which adds a date data
			// format.
			cell.setCellStyle(getCellStyle(workbook, style, value instanceof Date, styleMap));
			if(cellElement.getColumnSpan() > 1 || cellElement.getRowSpan() > 1) {
				// Example: a cell at row 2, column 1 spanning 2 rows and 3 columns merges rows 2
				// to 3 and columns 1 to 3.
				sheet.addMergedRegion(new CellRangeAddress(cellElement.getRow(), cellElement.getRow() + cellElement.getRowSpan() - 1,
						cellElement.getColumn(), cellElement.getColumn() + cellElement.getColumnSpan() - 1));
			}
		}
	}

	/**
	 * Returns the row already made for this index, creating it only when there is none, so cells
	 * go into the row whose height was set.
	 */
	private static HSSFRow getRow(HSSFSheet sheet, int row) {
		HSSFRow hssfRow = sheet.getRow(row);
		return hssfRow == null ? sheet.createRow(row) : hssfRow;
	}

	/**
	 * One Excel style for each different report style.
	 */
	private static HSSFCellStyle getCellStyle(HSSFWorkbook workbook, Style style, boolean isDate, Map styleMap) {
		// A date style is cached under a separate string key because it adds a data format; other
		// styles are keyed by the Style itself.
		Object key = isDate ? (Object)("date" + style.hashCode()) : style;
		HSSFCellStyle cellStyle = (HSSFCellStyle)styleMap.get(key);
		if(cellStyle != null) {
			return cellStyle;
		}
		cellStyle = workbook.createCellStyle();
		// findSimilarColor picks the nearest colour already in the palette; no colour is added.
		HSSFPalette palette = workbook.getCustomPalette();
		FRFont frFont = style.getFRFont();
		HSSFFont font = workbook.createFont();
		font.setFontName(frFont.getName());
		font.setFontHeightInPoints((short)frFont.getSize());
		font.setBold((frFont.getStyle() & Font.BOLD) != 0);
		font.setItalic((frFont.getStyle() & Font.ITALIC) != 0);
		if(frFont.getForeground() != null) {
			font.setColor(getColorIndex(palette, frFont.getForeground()));
		}
		cellStyle.setFont(font);
		// Only a plain colour background becomes a solid fill; any other background leaves the
		// cell unfilled.
		if(style.getBackground() instanceof ColorBackground) {
			cellStyle.setFillForegroundColor(getColorIndex(palette, ((ColorBackground)style.getBackground()).getColor()));
			cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		}
		cellStyle.setBorderTop(getBorderStyle(style.getBorderTop()));
		cellStyle.setTopBorderColor(getColorIndex(palette, style.getBorderTopColor()));
		cellStyle.setBorderBottom(getBorderStyle(style.getBorderBottom()));
		cellStyle.setBottomBorderColor(getColorIndex(palette, style.getBorderBottomColor()));
		cellStyle.setBorderLeft(getBorderStyle(style.getBorderLeft()));
		cellStyle.setLeftBorderColor(getColorIndex(palette, style.getBorderLeftColor()));
		cellStyle.setBorderRight(getBorderStyle(style.getBorderRight()));
		cellStyle.setRightBorderColor(getColorIndex(palette, style.getBorderRightColor()));
		int horizontal = style.getHorizontalAlignment();
		// Horizontal 0 gives centre and 4 right, any other value left; vertical 1 gives top and 3
		// bottom, any other centre.
		cellStyle.setAlignment(horizontal == 0 ? HorizontalAlignment.CENTER : (horizontal == 4 ? HorizontalAlignment.RIGHT : HorizontalAlignment.LEFT));
		int vertical = style.getVerticalAlignment();
		cellStyle.setVerticalAlignment(vertical == 1 ? VerticalAlignment.TOP : (vertical == 3 ? VerticalAlignment.BOTTOM : VerticalAlignment.CENTER));
		cellStyle.setWrapText(style.getTextStyle() == 0);
		if(isDate) {
			// The report's SimpleDateFormat pattern is used as it stands; any other format, or
			// none, gives yyyy-mm-dd.
			String pattern = style.getFormat() instanceof SimpleDateFormat ? ((SimpleDateFormat)style.getFormat()).toPattern() : "yyyy-mm-dd";
			cellStyle.setDataFormat(workbook.createDataFormat().getFormat(pattern));
		}
		styleMap.put(key, cellStyle);
		return cellStyle;
	}

	/**
	 * The report's line styles are Excel's border codes; 0 is none.
	 */
	private static BorderStyle getBorderStyle(int border) {
		// Codes 0 to 13 pass through unchanged; anything outside, such as -1 or 20, is drawn thin.
		return border >= 0 && border <= 13 ? BorderStyle.valueOf((short)border) : BorderStyle.THIN;
	}

	private static short getColorIndex(HSSFPalette palette, Color color) {
		// A missing colour, for a border or a font, is drawn black.
		if(color == null) {
			color = Color.black;
		}
		return palette.findSimilarColor(color.getRed(), color.getGreen(), color.getBlue()).getIndex();
	}
}
