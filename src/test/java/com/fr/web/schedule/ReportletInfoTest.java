/*
 * Round-trips a ReportletInfo through its XML form and checks that the path and three parameters
 * survive: a string holding XML special characters, an Integer, and one whose value is null.
 */
package com.fr.web.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.fr.base.core.BaseCoreUtils;
import com.fr.report.parameter.DefaultParameter;

public class ReportletInfoTest {

	@Test
	public void parametersKeepNameTypeAndValueThroughXML() throws Exception {
		ReportletInfo info = new ReportletInfo();
		info.setReporletPath("demo/sales.cpt");
		info.addParameter(new DefaultParameter("region", "East & <West>"));
		info.addParameter(new DefaultParameter("month", new Integer(3)));
		info.addParameter(new DefaultParameter("none", null));
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		info.writeXML(writer);
		writer.flush();

		ReportletInfo read = new ReportletInfo();
		// The written text is parsed back as UTF-8, and its root element is handed to readXML.
		read.readXML(BaseCoreUtils.parseXML(new ByteArrayInputStream(out.toString().getBytes("UTF-8")), "UTF-8").getDocumentElement());
		assertEquals("demo/sales.cpt", read.getReporletPath());
		assertEquals(3, read.getParameterCount());
		assertEquals("East & <West>", read.getParameter(0).getValue());
		// Comparing with new Integer(3) shows the type is kept; a String "3" would not be equal.
		assertEquals(new Integer(3), read.getParameter(1).getValue());
		assertEquals("none", read.getParameter(2).getName());
		assertNull(read.getParameter(2).getValue());
	}
}
