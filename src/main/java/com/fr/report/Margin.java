/*
 * Holds page margins in inches, which ReportPage multiplies by 72 to get pixels; each side has a
 * setter, and clone gives an independent copy because the fields are plain doubles.
 */
package com.fr.report;

import java.io.Serializable;

/**
 * Page margins in inches.
 */
public class Margin implements Serializable, Cloneable {
	private double top;
	private double left;
	private double bottom;
	private double right;

	public Margin() {
		// Defaults are 0.27 for top and bottom and 0.75 for left and right, passed in top, left,
		// bottom, right order.
		this(0.27, 0.75, 0.27, 0.75);
	}

	public Margin(double top, double left, double bottom, double right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public double getRight() {
		return right;
	}

	public void setRight(double right) {
		this.right = right;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
