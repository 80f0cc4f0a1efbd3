package com.milatec.pf.reportcy.summary.iface.content;

import com.milatec.pf.reportcy.summary.iface.cell.ICellElement;

import org.w3c.dom.Element;

public interface IHeaderArea {
	/**
	 * The cell at that place, or null when this area has none there.
	 */
	public ICellElement getCellElement(int column, int row);

	public void asXML(StringBuffer buffer);

	public void readXML(Element element);

	public Object clone();
}
