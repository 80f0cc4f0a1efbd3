package com.fr.base;

import java.awt.Graphics;

/**
 * A cell value that is drawn (an image, a chart, a number sequence...) rather than written as text.
 */
public interface Painter extends XMLable, java.io.Serializable {
	/**
	 * Draws the value into a box of the given size in pixels, at the origin of g.
	 */
	public void paint(Graphics g, double width, double height, Style style);
}
