package com.fr.base.background;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;

/**
 * What fills a cell or a page behind its content. XML: &lt;Background name="ColorBackground" .../&gt;,
 * the name being the class's simple name in this package.
 */
public abstract class Background implements Serializable, Cloneable {
	public abstract void paint(Graphics2D g2d, Rectangle2D rect);

	/**
	 * Writes the attributes after the name.
	 */
	protected abstract void writeAttributes(PrintWriter writer);

	protected abstract void readAttributes(Element element);

	public void writeXML(PrintWriter writer) {
		writer.print("<Background name=\"" + getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1) + "\"");
		writeAttributes(writer);
		writer.print("/>");
	}

	/**
	 * The background an element describes; null for an unknown name.
	 */
	public static Background readXML(Element element) {
		try {
			Background background = (Background)Class.forName("com.fr.base.background." + BaseUtils.getAttrValue(element, "name")).newInstance();
			background.readAttributes(element);
			return background;
		} catch(Exception e) {
			return null;
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
