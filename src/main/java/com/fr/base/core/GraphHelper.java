package com.fr.base.core;

import java.awt.Graphics2D;
import java.awt.Shape;

/**
 * Drawing helpers.
 */
public class GraphHelper {
	private GraphHelper() {
	}

	/**
	 * Fills the shape with the current paint.
	 */
	public static void fill(Graphics2D g2d, Shape shape) {
		g2d.fill(shape);
	}
}
