/*
 * Keeps three independent flags for repeated values and stores them as one empty XML element.
 * readXML and writeXML use the same attribute names, so a written element reads back to the same
 * flags.
 */
package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

/**
 * How repeated values of an expanded column are shown: merged into one cell, blank cells merged
 * into the one above, or hidden. XML: &lt;CellGroupAttr mergeSame="true" mergeBlank="false" hideSame="false"/&gt;.
 */
public class CellGroupAttr implements XMLable, java.io.Serializable {
	/**
	 * Shared default with every flag false; setters are public, so changing it changes every
	 * holder.
	 */
	public static final CellGroupAttr DEFAULT_CELLGROUPATTR = new CellGroupAttr();

	private boolean mergeSameCellsVertically = false;
	private boolean mergeExtraBlankCell = false;
	private boolean hideSameCellVertically = false;

	public boolean isMergeSameCellsVertically() {
		return mergeSameCellsVertically;
	}

	public void setMergeSameCellsVertically(boolean merge) {
		this.mergeSameCellsVertically = merge;
	}

	public boolean isMergeExtraBlankCell() {
		return mergeExtraBlankCell;
	}

	public void setMergeExtraBlankCell(boolean merge) {
		this.mergeExtraBlankCell = merge;
	}

	public boolean isHideSameCellVertically() {
		return hideSameCellVertically;
	}

	public void setHideSameCellVertically(boolean hide) {
		this.hideSameCellVertically = hide;
	}

	public void readXML(Element element) {
		// A missing attribute reads as false, matching the field defaults.
		mergeSameCellsVertically = BaseUtils.getAttrValue(element, "mergeSame", false);
		mergeExtraBlankCell = BaseUtils.getAttrValue(element, "mergeBlank", false);
		hideSameCellVertically = BaseUtils.getAttrValue(element, "hideSame", false);
	}

	public void writeXML(PrintWriter writer) {
		// All three flags are always written, even when false.
		writer.print("<CellGroupAttr mergeSame=\"" + mergeSameCellsVertically + "\" mergeBlank=\"" + mergeExtraBlankCell
			+ "\" hideSame=\"" + hideSameCellVertically + "\"/>");
	}

	public Object clone() throws CloneNotSupportedException {
		// A shallow copy is complete here since every field is a primitive boolean.
		return super.clone();
	}
}
