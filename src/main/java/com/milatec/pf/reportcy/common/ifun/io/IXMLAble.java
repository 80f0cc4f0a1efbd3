package com.milatec.pf.reportcy.common.ifun.io;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A part written as the content of the element its owner opens, and read back from that element.
 */
public interface IXMLAble {
	public void asXML(StringBuffer buffer);

	public void readXML(Element element);

	public void writeXML(PrintWriter writer);
}
