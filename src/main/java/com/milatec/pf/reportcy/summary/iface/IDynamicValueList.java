package com.milatec.pf.reportcy.summary.iface;

import org.w3c.dom.Element;

/**
 * Column widths or row heights, by index.
 */
public interface IDynamicValueList {
	/**
	 * The index of the last stored value, -1 when there is none (as DynamicValueList.getLastIndex).
	 */
	public int getLastIndex();

	public double get(int index);

	public void asXML(StringBuffer buffer);

	public void readXML(Element element);

	public Object clone();
}
