/*
 * Stores a cell's expansion settings and reads and writes them as a single Expand element.
 */
package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.XMLable;

/**
 * How a cell expands: direction (0 into rows, 1 into columns, 2 not at all) and the cells it follows
 * on the left and above (null for the default). XML: &lt;Expand dir="0" leftParent="A1" upParent="B1"/&gt;.
 */
public class CellExpandAttr implements XMLable, java.io.Serializable {
	public static final int TOP_TO_BOTTOM = 0;
	public static final int LEFT_TO_RIGHT = 1;
	public static final int NONE = 2;

	/**
	 * Holds one of the three constants above, but neither the setter nor readXML checks the range.
	 */
	private int direction = TOP_TO_BOTTOM;
	private ColumnRow leftParent = null;
	private ColumnRow upParent = null;

	public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public ColumnRow getLeftParent() {
		return leftParent;
	}

	public void setLeftParent(ColumnRow leftParent) {
		this.leftParent = leftParent;
	}

	public ColumnRow getUpParent() {
		return upParent;
	}

	public void setUpParent(ColumnRow upParent) {
		this.upParent = upParent;
	}

	public void readXML(Element element) {
		// A missing dir becomes TOP_TO_BOTTOM, but missing parent attributes leave the current
		// parents as they are rather than clearing them.
		direction = BaseUtils.getAttrValue(element, "dir", TOP_TO_BOTTOM);
		String tmpVal;
		if((tmpVal = BaseUtils.getAttrValue(element, "leftParent")) != null) {
			leftParent = ColumnRow.valueOf(tmpVal);
		}
		if((tmpVal = BaseUtils.getAttrValue(element, "upParent")) != null) {
			upParent = ColumnRow.valueOf(tmpVal);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Expand dir=\"" + direction + "\"");
		// Null parents are left out, so reading the element into a fresh object keeps its default
		// of null for them.
		if(leftParent != null) {
			writer.print(" leftParent=\"" + leftParent + "\"");
		}
		if(upParent != null) {
			writer.print(" upParent=\"" + upParent + "\"");
		}
		writer.print("/>");
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow copy: the copy shares the ColumnRow objects of both parents.
		return super.clone();
	}
}
