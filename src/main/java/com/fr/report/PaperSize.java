/*
 * A width and height in inches with no setters, plus shared constants for common sheets;
 * ReportPage swaps the two for landscape and uses A4 when the settings give none.
 */
package com.fr.report;

import java.io.Serializable;

/**
 * A paper size in inches.
 */
public class PaperSize implements Serializable, Cloneable {
	public static final PaperSize PAPERSIZE_LETTER = new PaperSize(8.5, 11);
	public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(8.5, 14);
	public static final PaperSize PAPERSIZE_A3 = new PaperSize(11.69, 16.54);
	public static final PaperSize PAPERSIZE_A4 = new PaperSize(8.27, 11.69);
	public static final PaperSize PAPERSIZE_A5 = new PaperSize(5.83, 8.27);
	public static final PaperSize PAPERSIZE_B4 = new PaperSize(9.84, 13.9);
	public static final PaperSize PAPERSIZE_B5 = new PaperSize(6.93, 9.84);

	private double width;
	private double height;

	public PaperSize(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public boolean equals(Object obj) {
		return obj instanceof PaperSize && ((PaperSize)obj).width == width && ((PaperSize)obj).height == height;
	}

	public int hashCode() {
		// For example Letter gives 850 * 31 + 1100 = 27450; sizes that are equal under equals have
		// the same doubles and so the same hash code.
		return (int)(width * 100) * 31 + (int)(height * 100);
	}

	public String toString() {
		// Letter prints as 8.5x11.0.
		return width + "x" + height;
	}
}
