/*
 * A Background that fills the whole rectangle with one colour, stored as one signed ARGB int
 * attribute and compared by that colour.
 */
package com.fr.base.background;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;

/**
 * A plain colour: color="RGB int".
 */
public class ColorBackground extends Background {
	private Color color = Color.white;

	public ColorBackground() {
	}

	public ColorBackground(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	public void paint(Graphics2D g2d, Rectangle2D rect) {
		// The old colour is put back after the fill, so the caller's Graphics2D keeps its colour.
		Color old = g2d.getColor();
		g2d.setColor(color);
		g2d.fill(rect);
		g2d.setColor(old);
	}

	protected void writeAttributes(PrintWriter writer) {
		writer.print(" color=\"" + color.getRGB() + "\"");
	}

	protected void readAttributes(Element element) {
		// A missing color attribute makes parseInt throw, and Background.readXML then returns
		// null; the true flag keeps the stored alpha.
		color = new Color(Integer.parseInt(BaseUtils.getAttrValue(element, "color")), true);
	}

	public boolean equals(Object obj) {
		return obj instanceof ColorBackground && color.equals(((ColorBackground)obj).color);
	}

	public int hashCode() {
		return color.hashCode();
	}
}
