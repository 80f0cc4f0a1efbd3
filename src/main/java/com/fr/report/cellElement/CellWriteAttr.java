package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

/**
 * Data entry on an expanded cell: rows or columns may be appended (appendType, 2 for none) or deleted
 * (deleteType, 0 for none). XML: &lt;CellWriteAttr appendType="0" deleteType="1"/&gt;.
 */
public class CellWriteAttr implements XMLable, java.io.Serializable {
	private int appendType = 2;
	private int deleteType = 0;

	public int getAppendType() {
		return appendType;
	}

	public void setAppendType(int appendType) {
		this.appendType = appendType;
	}

	public int getDeleteType() {
		return deleteType;
	}

	public void setDeleteType(int deleteType) {
		this.deleteType = deleteType;
	}

	public void readXML(Element element) {
		appendType = BaseUtils.getAttrValue(element, "appendType", 2);
		deleteType = BaseUtils.getAttrValue(element, "deleteType", 0);
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<CellWriteAttr appendType=\"" + appendType + "\" deleteType=\"" + deleteType + "\"/>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
