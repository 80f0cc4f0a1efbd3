package com.fr.base;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * An object written to and read from one XML element.
 */
public interface XMLable extends Cloneable {
	public void readXML(Element element);

	public void writeXML(PrintWriter writer);

	public Object clone() throws CloneNotSupportedException;
}
