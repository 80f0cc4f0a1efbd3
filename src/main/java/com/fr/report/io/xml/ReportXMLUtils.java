package com.fr.report.io.xml;

import java.awt.Image;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.CellEditorDef;
import com.fr.report.parameter.DefaultParameter;
import com.fr.report.parameter.Parameter;

/**
 * Reads and writes the shared pieces of the XML formats: values, parameters, maps, table data and
 * conditions.
 */
public class ReportXMLUtils {
	private ReportXMLUtils() {
	}

	/**
	 * The parameters written as Parameter children of the element.
	 */
	public static Parameter[] readParameters(Element element) {
		List list = new ArrayList();
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element && "Parameter".equals(node.getNodeName())) {
				Element paraElem = (Element) node;
				DefaultParameter parameter = new DefaultParameter(BaseUtils.getAttrValue(paraElem, "name"), null);
				Element valueElem = getValueElement(paraElem);
				if(valueElem != null) {
					parameter.setValue(readObject(valueElem));
				}
				parameter.setPopup(!"false".equals(BaseUtils.getAttrValue(paraElem, "popup")));
				Element editorElem = BaseUtils.getChildElement(paraElem, "CellEditorDef");
				if(editorElem != null) {
					parameter.setCellEditorDef((CellEditorDef)BaseXMLUtils.readXMLable(editorElem));
				}
				list.add(parameter);
			}
		}
		return (Parameter[]) list.toArray(new Parameter[list.size()]);
	}

	/**
	 * Writes &lt;Parameter name="..."&gt; with its value; a null value is left out.
	 */
	public static void writeParameter(PrintWriter writer, Parameter parameter) {
		writer.print("<Parameter name=\"" + BaseXMLUtils.xmlAttrEncode(parameter.getName()) + "\""
				+ (parameter.isPopup() ? "" : " popup=\"false\"") + ">");
		writeObject(writer, parameter.getValue());
		BaseXMLUtils.writeXMLable(writer, parameter.getCellEditorDef(), "CellEditorDef");
		writer.println("</Parameter>");
	}

	/**
	 * Reads a value element (O) written by writeObject; the attribute t names its type, and a
	 * missing or unknown type gives the text.
	 */
	public static Object readObject(Element element) {
		String type = BaseUtils.getAttrValue(element, "t");
		String text = BaseUtils.getElementValue(element);
		if("XMLable".equals(type)) {
			return BaseXMLUtils.readXMLable(element);
		} else if("Parameter".equals(type)) {
			Parameter[] parameters = readParameters(element);
			return parameters.length > 0 ? parameters[0] : null;
		} else if("Formula".equals(type)) {
			return new Formula(text);
		} else if("Date".equals(type)) {
			return new Date(Long.parseLong(text.trim()));
		} else if("ColumnRow".equals(type)) {
			return ColumnRow.valueOf(text.trim());
		} else if("Image".equals(type)) {
			return BaseUtils.bytesToImage(Base64.getDecoder().decode(text.trim()));
		} else if("Integer".equals(type)) {
			return Integer.valueOf(text);
		} else if("Long".equals(type)) {
			return Long.valueOf(text);
		} else if("Double".equals(type)) {
			return Double.valueOf(text);
		} else if("BigDecimal".equals(type)) {
			return new BigDecimal(text);
		} else if("Boolean".equals(type)) {
			return Boolean.valueOf(text);
		}
		return text;
	}

	/**
	 * Writes the value as &lt;O t="type"&gt; with its text in CDATA: String, Integer, Long,
	 * Double, BigDecimal and Boolean keep their type, other values are written as text; null
	 * writes nothing. A Formula's text is its content, a Date's its milliseconds, a ColumnRow's
	 * its name ("A1") and an Image's its PNG in Base64; a Parameter (t="Parameter") and an XMLable
	 * (t="XMLable" class="..") write their own elements inside.
	 */
	public static void writeObject(PrintWriter writer, Object value) {
		if(value == null) {
			return;
		}
		if(value instanceof Parameter) {
			writer.print("<O t=\"Parameter\">");
			writeParameter(writer, (Parameter)value);
			writer.print("</O>");
			return;
		} else if(value instanceof XMLable) {
			writer.print("<O t=\"XMLable\" class=\"" + value.getClass().getName() + "\">");
			((XMLable)value).writeXML(writer);
			writer.print("</O>");
			return;
		} else if(value instanceof Image) {
			writer.print("<O t=\"Image\"><![CDATA[" + Base64.getEncoder().encodeToString(BaseUtils.imageToBytes((Image)value)) + "]]></O>");
			return;
		} else if(value instanceof Formula) {
			writer.print("<O t=\"Formula\"><![CDATA[" + ((Formula)value).getContent() + "]]></O>");
			return;
		} else if(value instanceof Date) {
			writer.print("<O t=\"Date\"><![CDATA[" + ((Date)value).getTime() + "]]></O>");
			return;
		} else if(value instanceof ColumnRow) {
			writer.print("<O t=\"ColumnRow\"><![CDATA[" + value + "]]></O>");
			return;
		}
		String type = "String";
		if(value instanceof Integer) {
			type = "Integer";
		} else if(value instanceof Long) {
			type = "Long";
		} else if(value instanceof Double) {
			type = "Double";
		} else if(value instanceof BigDecimal) {
			type = "BigDecimal";
		} else if(value instanceof Boolean) {
			type = "Boolean";
		}
		writer.print("<O t=\"" + type + "\"><![CDATA[" + value + "]]></O>");
	}

	private static Element getValueElement(Element element) {
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element && ("O".equals(node.getNodeName()) || "Object".equals(node.getNodeName()))) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Writes &lt;Map class=".."&gt; with the map's own element for a map that writes itself, else
	 * &lt;Map&gt; with an &lt;Entry&gt; of two values (key, value) for each entry.
	 */
	public static void writeMap(PrintWriter writer, Map map) {
		if(map instanceof XMLable) {
			writeXMLableElement(writer, "Map", null, (XMLable)map);
			return;
		}
		writer.print("<Map>");
		Iterator it = map.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			writer.print("<Entry>");
			writeObject(writer, entry.getKey());
			writeObject(writer, entry.getValue());
			writer.print("</Entry>");
		}
		writer.println("</Map>");
	}

	public static Map readMap(Element element) {
		if(BaseUtils.getAttrValue(element, "class") != null) {
			return (Map)readXMLableElement(element);
		}
		Map map = new LinkedHashMap();
		List entries = BaseUtils.getChildElements(element);
		for(int i = 0; i < entries.size(); i++) {
			List values = BaseUtils.getChildElements((Element)entries.get(i));
			if(values.size() == 2) {
				map.put(readObject((Element)values.get(0)), readObject((Element)values.get(1)));
			}
		}
		return map;
	}

	/**
	 * Writes &lt;TableData class=".."&gt; (with name=".." when the name is not null) and the table
	 * data's own element.
	 */
	public static void writeTableData(PrintWriter writer, String name, TableData tableData) {
		writeXMLableElement(writer, "TableData", name, tableData);
	}

	public static TableData readTableData(Element element) {
		return (TableData)readXMLableElement(element);
	}

	/**
	 * Writes &lt;Condition class=".."&gt; and the condition's own element; nothing for a condition
	 * that does not write itself.
	 */
	public static void writeCondition(PrintWriter writer, Condition condition) {
		if(condition instanceof XMLable) {
			writeXMLableElement(writer, "Condition", null, (XMLable)condition);
		}
	}

	public static Condition readCondition(Element element) {
		return (Condition)readXMLableElement(element);
	}

	/**
	 * The convention of the data classes (as in datasource.xml): a wrapper naming the class, and
	 * inside it the object's own element, from which it reads itself.
	 */
	private static void writeXMLableElement(PrintWriter writer, String tag, String name, XMLable obj) {
		writer.print("<" + tag + (name == null ? "" : " name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"") + " class=\""
			+ obj.getClass().getName() + "\">");
		obj.writeXML(writer);
		writer.println("</" + tag + ">");
	}

	private static Object readXMLableElement(Element element) {
		List children = BaseUtils.getChildElements(element);
		try {
			XMLable obj = (XMLable)FRCoreContext.classForName(BaseUtils.getAttrValue(element, "class")).newInstance();
			if(!children.isEmpty()) {
				obj.readXML((Element)children.get(0));
			}
			return obj;
		} catch(Exception e) {
			FRCoreContext.log(e);
			return null;
		}
	}
}
