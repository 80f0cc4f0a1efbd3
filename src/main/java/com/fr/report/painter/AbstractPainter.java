package com.fr.report.painter;

import java.awt.Graphics;
import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.Painter;
import com.fr.base.Style;

/**
 * The base of drawn cell values. It keeps nothing of its own in XML.
 */
public abstract class AbstractPainter implements Painter {
	public abstract void paint(Graphics g, double width, double height, Style style);

	public void readXML(Element element) {
	}

	public void writeXML(PrintWriter writer) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
