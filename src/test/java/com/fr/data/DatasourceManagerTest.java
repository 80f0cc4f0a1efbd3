/*
 * Loads the data source manager from the webapp's WEB-INF folder and checks a named map entry. It
 * then writes the manager to XML, reads that into a new manager, and expects the same text when it
 * is written again.
 */
package com.fr.data;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.util.Consts;

public class DatasourceManagerTest {

	@Test
	public void namedMapAndXMLRoundTrip() throws Exception {
		Consts.setEnvHome("src/main/webapp/WEB-INF");
		DatasourceManager manager = FRContext.getFRContext().getDatasourceManager();
		// The map departmentName sends key 20 to Finance.
		assertEquals("Finance", manager.getMap("departmentName").get(new Integer(20)));

		String xml = toXML(manager);
		DatasourceManager read = new DatasourceManager();
		read.readXML(BaseCoreUtils.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8")), "UTF-8").getDocumentElement());
		assertEquals(xml, toXML(read));
	}

	private static String toXML(DatasourceManager manager) {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		manager.writeXML(writer);
		// PrintWriter buffers its output, so it is flushed before the StringWriter's text is
		// taken.
		writer.flush();
		return out.toString();
	}
}
