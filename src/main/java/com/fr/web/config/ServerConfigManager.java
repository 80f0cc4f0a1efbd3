package com.fr.web.config;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

/**
 * The server's settings, kept in WEB-INF/resources/config.xml.
 */
public class ServerConfigManager extends XMLFileManager {
	private String serverCharset = "UTF-8";
	private List globeParameters = new ArrayList();

	public String fileName() {
		return "config.xml";
	}

	public String getServerCharset() {
		return serverCharset;
	}

	public void setServerCharset(String serverCharset) {
		this.serverCharset = serverCharset;
	}

	/**
	 * The global parameters, a List of Parameter.
	 */
	public List getGlobeParameters() {
		return globeParameters;
	}

	public void readXML(Element element) {
		String tmpVal;
		if((tmpVal = BaseUtils.getAttrValue(element, "charset")) != null) {
			serverCharset = tmpVal;
		}
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element && "Parameters".equals(node.getNodeName())) {
				globeParameters.clear();
				globeParameters.addAll(Arrays.asList(ReportXMLUtils.readParameters((Element)node)));
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ServerConfigManager charset=\"" + BaseXMLUtils.xmlAttrEncode(serverCharset) + "\">");
		writer.println("<Parameters>");
		for(int i = 0; i < globeParameters.size(); i++) {
			ReportXMLUtils.writeParameter(writer, (Parameter)globeParameters.get(i));
		}
		writer.println("</Parameters>");
		writer.println("</ServerConfigManager>");
	}
}
