/*
 * Holds only a name and looks the map up on every entrySet call. AbstractMap builds get, size and
 * iteration on entrySet, so each read reflects the DatasourceManager's current map; nothing is
 * cached, and clone copies just the name.
 */
package com.fr.data.impl;

import java.io.PrintWriter;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

/**
 * Stands for the DatasourceManager's map of that name, and reads as it (empty when there is
 * none).
 */
public class NameMap extends AbstractMap implements XMLable, java.io.Serializable {
	private String name;

	public NameMap() {
	}

	public NameMap(String name) {
		this.name = name;
	}

	/**
	 * XML: &lt;NameMap name=".."/&gt;.
	 */
	public void readXML(Element element) {
		name = BaseUtils.getAttrValue(element, "name");
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<NameMap name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"/>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getName() {
		return name;
	}

	public Set entrySet() {
		// A missing map gives the shared empty set.
		Map map = FRContext.getFRContext().getDatasourceManager().getMap(name);
		return map == null ? Collections.EMPTY_SET : map.entrySet();
	}
}
