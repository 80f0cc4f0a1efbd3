/*
 * Runs a classpath template through dealWithTemplate with a map of keys. It checks that the keys
 * are replaced by their values while the script part, with its braces and dollar signs, is copied
 * unchanged.
 */
package com.fr.report.core;

import static org.junit.Assert.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ReportUtilsTest {
	@Test
	public void templateKeysAreReplacedAndScriptPassesUnchanged() throws Exception {
		Map map = new HashMap();
		// A StringBuffer value comes out as its text, so map values need not be strings.
		map.put("reportlet.title", new StringBuffer("Sales"));
		map.put("charset", "UTF-8");
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		ReportUtils.dealWithTemplate("/com/fr/report/core/template.txt", writer, map);
		// The writer is flushed before the StringWriter is read, so all output is there.
		writer.flush();
		assertEquals("<title>Sales</title><meta charset=\"UTF-8\">\n"
			+ "<script>var o = {a: 1}; function f() { return \"$\" + \"${\"; }</script>\n", out.toString());
	}
}
