/*
 * Settings that append XML to a buffer, read from an Element, and offer a public clone.
 */
package com.milatec.pf.reportcy.common.ifun.page;

import org.w3c.dom.Element;

public interface IReportSettings {
	public void asXML(StringBuffer buffer);

	public void readXML(Element element);

	public Object clone();
}
