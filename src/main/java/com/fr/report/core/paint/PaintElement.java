package com.fr.report.core.paint;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Map;

/**
 * Something drawn on a report page: its value, where it is drawn (the paint rectangle, in pixels
 * from the top left of the page's content area, which may reach past the page when the thing is
 * cut across pages) and the part of that which lies on the page (the clip rectangle, in the same
 * coordinates).
 */
public abstract class PaintElement implements Serializable {
	private Object value;
	private Map hyperlinkMap;
	private Rectangle2D paintRectangle;
	private Rectangle2D clipRectangle;

	protected PaintElement(Object value, Map hyperlinkMap, Rectangle2D paintRectangle, Rectangle2D clipRectangle) {
		this.value = value;
		this.hyperlinkMap = hyperlinkMap;
		this.paintRectangle = paintRectangle;
		this.clipRectangle = clipRectangle;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The hyperlinks by name; null when there are none.
	 */
	public Map getHyperlinkMap() {
		return hyperlinkMap;
	}

	public Rectangle2D getPaintRectangle() {
		return paintRectangle;
	}

	public Rectangle2D getClipRectangle() {
		return clipRectangle;
	}

	/**
	 * Draws the element at its paint rectangle, in content-area coordinates.
	 */
	public abstract void paint(Graphics2D g2d);
}
