package com.fr.base;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * An object written to and read from one XML element; serializable, as templates live in sessions.
 */
public interface XMLable extends Cloneable, java.io.Serializable {
	public void readXML(Element element);

	public void writeXML(PrintWriter writer);

	public Object clone() throws CloneNotSupportedException;
}
