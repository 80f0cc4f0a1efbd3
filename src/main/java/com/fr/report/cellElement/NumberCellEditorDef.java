/*
 * Adds value bounds and a decimal-place limit to a cell editor definition. writeAttributes emits
 * all three as attributes, and readAttributes reads them back.
 */
package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;

/**
 * A number field: the largest and smallest values (Double.MAX_VALUE and Double.MIN_VALUE when not
 * limited) and the most decimal places.
 */
public class NumberCellEditorDef extends CellEditorDef {
	private double maxValue = Double.MAX_VALUE;
	private double minValue = Double.MIN_VALUE;
	/**
	 * 16 is both the field default and the value read when the attribute is missing.
	 */
	private int maxDecimalLength = 16;

	public double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	public double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public int getMaxDecimalLength() {
		return maxDecimalLength;
	}

	public void setMaxDecimalLength(int maxDecimalLength) {
		this.maxDecimalLength = maxDecimalLength;
	}

	protected void writeAttributes(PrintWriter writer) {
		// Doubles are written with Java's default conversion, e.g. Double.MAX_VALUE as
		// 1.7976931348623157E308.
		writer.print(" maxValue=\"" + maxValue + "\" minValue=\"" + minValue + "\" maxDecimalLength=\"" + maxDecimalLength + "\"");
	}

	protected void readAttributes(Element element) {
		// Unlike the date editor, a missing attribute resets to the class default instead of
		// keeping the value held.
		maxValue = BaseUtils.getAttrValue(element, "maxValue", Double.MAX_VALUE);
		minValue = BaseUtils.getAttrValue(element, "minValue", Double.MIN_VALUE);
		maxDecimalLength = BaseUtils.getAttrValue(element, "maxDecimalLength", 16);
	}
}
