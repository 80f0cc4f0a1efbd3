/*
 * Reads and writes the named database connections, table data and maps of datasource.xml, holding
 * them in three insertion-ordered maps so entries are written back in the order they were read.
 * readXML takes each child element that has a name attribute and an inner element. Connection
 * builds a DatabaseConnection, while TableData and Map build an instance of the class attribute;
 * other tags are ignored. readXML adds to the maps without clearing them, and a repeated name
 * replaces the earlier value. writeXML wraps each stored object's own XML back in its tag.
 */
package com.fr.data;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.impl.DatabaseConnection;

/**
 * The named connections, table data and maps of WEB-INF/resources/datasource.xml:
 * &lt;DatasourceManager&gt; holds &lt;Connection name&gt;, &lt;TableData name class&gt; and
 * &lt;Map name class&gt; elements, each wrapping the element its object writes. An entry whose
 * class cannot be made is logged and left out.
 */
public class DatasourceManager extends XMLFileManager {
	private Map connectionMap = new LinkedHashMap();
	private Map tableDataMap = new LinkedHashMap();
	private Map mapMap = new LinkedHashMap();

	public String fileName() {
		return "datasource.xml";
	}

	public DatabaseConnection getConnection(String name) {
		return (DatabaseConnection) connectionMap.get(name);
	}

	/**
	 * The shared table data of that name; callers that fill it take a clone (DataUtils).
	 */
	public TableData getTableData(String name) {
		return (TableData) tableDataMap.get(name);
	}

	public Map getMap(String name) {
		return (Map) mapMap.get(name);
	}

	public void readXML(Element element) {
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(!(node instanceof Element)) {
				continue;
			}
			Element tmpElem = (Element) node;
			String tagName = tmpElem.getNodeName();
			String name = BaseUtils.getAttrValue(tmpElem, "name");
			Element child = getFirstChildElement(tmpElem);
			// Text and comment nodes do not count, and an entry without a name or an inner element
			// is skipped silently.
			if(name == null || child == null) {
				continue;
			}
			try {
				if("Connection".equals(tagName)) {
					DatabaseConnection connection = new DatabaseConnection();
					connection.readXML(child);
					connectionMap.put(name, connection);
				} else if("TableData".equals(tagName) || "Map".equals(tagName)) {
					// Failing to find the class, to call its no-arg constructor or to cast the
					// result to XMLable all land in the catch below.
					XMLable xmlable = (XMLable) FRCoreContext.classForName(BaseUtils.getAttrValue(tmpElem, "class")).newInstance();
					xmlable.readXML(child);
					if("TableData".equals(tagName)) {
						tableDataMap.put(name, xmlable);
					} else {
						mapMap.put(name, xmlable);
					}
				}
			} catch(Exception e) {
				FRCoreContext.log(e);
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<DatasourceManager>");
		// Connections carry no class attribute, since readXML always builds a DatabaseConnection
		// for them.
		writeMap(writer, "Connection", connectionMap, false);
		writeMap(writer, "TableData", tableDataMap, true);
		writeMap(writer, "Map", mapMap, true);
		writer.println("</DatasourceManager>");
	}

	private static void writeMap(PrintWriter writer, String tagName, Map map, boolean withClass) {
		Iterator iter = map.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Values that are not XMLable cannot write themselves, so they are left out.
			if(!(entry.getValue() instanceof XMLable)) {
				continue;
			}
			writer.print("<" + tagName + " name=\"" + BaseXMLUtils.xmlAttrEncode((String) entry.getKey()) + "\"");
			if(withClass) {
				// The runtime class name is written so that readXML can make the same class again.
				writer.print(" class=\"" + entry.getValue().getClass().getName() + "\"");
			}
			writer.println(">");
			((XMLable) entry.getValue()).writeXML(writer);
			writer.println("</" + tagName + ">");
		}
	}

	private static Element getFirstChildElement(Element element) {
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			if(nodeList.item(i) instanceof Element) {
				return (Element) nodeList.item(i);
			}
		}
		return null;
	}
}
