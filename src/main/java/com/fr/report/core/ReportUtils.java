package com.fr.report.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Map;

import com.fr.base.BaseUtils;

/**
 * Static helpers for reports.
 */
public class ReportUtils {

	private ReportUtils() {
	}

	/**
	 * Writes the class path resource (UTF-8) with each ${key} replaced by the map's value
	 * (toString()); a key the map lacks gives nothing. All other text passes unchanged.
	 */
	public static void dealWithTemplate(String resource, PrintWriter writer, Map map) throws IOException {
		InputStream in = BaseUtils.readResource(resource);
		if(in == null) {
			throw new IOException("No template " + resource);
		}
		StringBuffer text = new StringBuffer();
		Reader reader = new InputStreamReader(in, "UTF-8");
		try {
			char[] buf = new char[4096];
			int len;
			while((len = reader.read(buf)) > 0) {
				text.append(buf, 0, len);
			}
		} finally {
			reader.close();
		}
		int from = 0;
		int start;
		while((start = text.indexOf("${", from)) >= 0) {
			int end = text.indexOf("}", start);
			String key = end < 0 ? null : text.substring(start + 2, end);
			if(key == null || !key.matches("[\\w.\\-]+")) {
				writer.write(text.substring(from, start + 2));
				from = start + 2;
				continue;
			}
			writer.write(text.substring(from, start));
			Object value = map == null ? null : map.get(key);
			if(value != null) {
				writer.write(value.toString());
			}
			from = end + 1;
		}
		writer.write(text.substring(from));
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
