package com.fr.report.io;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;

import com.fr.report.Report;

/**
 * Writes the filled cells' text, one line a row, values separated by commas; a workbook's sheets
 * follow one another with an empty line between them.
 */
public class CSVExporter extends AbstractExporter {

	public CSVExporter() {
	}

	public CSVExporter(OutputStream outputStream) {
		super(outputStream);
	}

	public void exportReport(Report report) throws Exception {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), "UTF-8"));
		List sheetList = getSheetList(report.execute());
		for(int s = 0; s < sheetList.size(); s++) {
			if(s > 0) {
				writer.print("\r\n");
			}
			String[][] texts = getCellTexts((Report)sheetList.get(s));
			for(int r = 0; r < texts.length; r++) {
				for(int c = 0; c < texts[r].length; c++) {
					if(c > 0) {
						writer.print(getSeparator());
					}
					writer.print(toText(texts[r][c]));
				}
				writer.print("\r\n");
			}
		}
		writer.flush();
	}

	protected char getSeparator() {
		return ',';
	}

	/**
	 * Text with a comma, quote or line break goes in quotes, its quotes doubled.
	 */
	protected String toText(String text) {
		if(text == null) {
			return "";
		}
		if(text.indexOf(',') < 0 && text.indexOf('"') < 0 && text.indexOf('\n') < 0 && text.indexOf('\r') < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer("\"");
		for(int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if(ch == '"') {
				sb.append('"');
			}
			sb.append(ch);
		}
		return sb.append('"').toString();
	}
}
