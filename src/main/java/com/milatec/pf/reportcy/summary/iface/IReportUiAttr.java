/*
 * A report's UI attributes: written to a StringBuffer, read from an element, and cloned.
 */
package com.milatec.pf.reportcy.summary.iface;

import org.w3c.dom.Element;

public interface IReportUiAttr {
	public void asXML(StringBuffer buffer);

	public void readXML(Element element);

	public Object clone();
}
