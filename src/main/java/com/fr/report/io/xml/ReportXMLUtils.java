package com.fr.report.io.xml;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.parameter.DefaultParameter;
import com.fr.report.parameter.Parameter;

/**
 * Reads and writes the shared pieces of the XML formats: values and parameters.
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
				list.add(parameter);
			}
		}
		return (Parameter[]) list.toArray(new Parameter[list.size()]);
	}

	/**
	 * Writes &lt;Parameter name="..."&gt; with its value; a null value is left out.
	 */
	public static void writeParameter(PrintWriter writer, Parameter parameter) {
		writer.print("<Parameter name=\"" + BaseXMLUtils.xmlAttrEncode(parameter.getName()) + "\">");
		writeObject(writer, parameter.getValue());
		writer.println("</Parameter>");
	}

	/**
	 * Reads a value element (O) written by writeObject; the attribute t names its type, and a
	 * missing or unknown type gives the text.
	 */
	public static Object readObject(Element element) {
		String type = BaseUtils.getAttrValue(element, "t");
		String text = BaseUtils.getElementValue(element);
		if("Integer".equals(type)) {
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
	 * writes nothing.
	 */
	public static void writeObject(PrintWriter writer, Object value) {
		if(value == null) {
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
}
