package com.fr.web.config;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.fr.base.BaseUtils;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.util.ListMap;
import com.fr.report.ReportWebAttr;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

/**
 * The server's settings, kept in WEB-INF/resources/config.xml: charset, session timeout (ms),
 * concurrency, processor path and SMTP port as attributes; the ReportWebAttr (toolbar, printers,
 * mail), &lt;PrinterAlias name=".." printer=".."/&gt;, &lt;PrinterGroup name=".."&gt; with
 * &lt;Printer&gt; children, and the global &lt;Parameters&gt;.
 */
public class ServerConfigManager extends XMLFileManager {
	private String serverCharset = "UTF-8";
	private List globeParameters = new ArrayList();
	private ReportWebAttr reportWebAttr = new ReportWebAttr();
	// alias to the real printer's name
	private ListMap printerAliasListMap = new ListMap();
	// group name to an ArrayList of printer names
	private ListMap printerGroupListMap = new ListMap();
	private long sessionTimeout = 20 * 60 * 1000;
	// 0 or less: the default
	private int concurrency = 0;
	private String processorPath = null;
	private int mailPort = 25;

	public String fileName() {
		return "config.xml";
	}

	public String getServerCharset() {
		return serverCharset;
	}

	public void setServerCharset(String serverCharset) {
		this.serverCharset = serverCharset;
	}

	public ReportWebAttr getReportWebAttr() {
		return reportWebAttr;
	}

	public ListMap getPrinterAliasListMap() {
		return printerAliasListMap;
	}

	public ListMap getPrinterGroupListMap() {
		return printerGroupListMap;
	}

	/**
	 * How long an idle session is kept, in milliseconds.
	 */
	public long getSessionTimeout() {
		return sessionTimeout;
	}

	/**
	 * The most sessions at once; 0 or less for the default.
	 */
	public int getConcurrency() {
		return concurrency;
	}

	/**
	 * The class name of the Processor run after a data-entry submit; null for none.
	 */
	public String getProcessorPath() {
		return processorPath;
	}

	/**
	 * The port of the SMTP host named by the ReportWebAttr.
	 */
	public int getMailPort() {
		return mailPort;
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
		sessionTimeout = Long.parseLong(BaseUtils.getAttrValue(element, "sessionTimeout", String.valueOf(sessionTimeout)));
		concurrency = BaseUtils.getAttrValue(element, "concurrency", concurrency);
		processorPath = BaseUtils.getAttrValue(element, "processorPath", processorPath);
		mailPort = BaseUtils.getAttrValue(element, "mailPort", mailPort);
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node instanceof Element && "Parameters".equals(node.getNodeName())) {
				globeParameters.clear();
				globeParameters.addAll(Arrays.asList(ReportXMLUtils.readParameters((Element)node)));
			} else if(node instanceof Element && "ReportWebAttr".equals(node.getNodeName())) {
				reportWebAttr = new ReportWebAttr();
				reportWebAttr.readXML((Element)node);
			} else if(node instanceof Element && "PrinterAlias".equals(node.getNodeName())) {
				printerAliasListMap.put(((Element)node).getAttribute("name"), ((Element)node).getAttribute("printer"));
			} else if(node instanceof Element && "PrinterGroup".equals(node.getNodeName())) {
				ArrayList printerList = new ArrayList();
				List children = BaseUtils.getChildElements((Element)node);
				for(int j = 0; j < children.size(); j++) {
					printerList.add(BaseUtils.getElementValue((Element)children.get(j)));
				}
				printerGroupListMap.put(((Element)node).getAttribute("name"), printerList);
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<ServerConfigManager charset=\"" + BaseXMLUtils.xmlAttrEncode(serverCharset) + "\" sessionTimeout=\"" + sessionTimeout
			+ "\" concurrency=\"" + concurrency + "\" mailPort=\"" + mailPort + "\"");
		if(processorPath != null) {
			writer.print(" processorPath=\"" + BaseXMLUtils.xmlAttrEncode(processorPath) + "\"");
		}
		writer.println(">");
		reportWebAttr.writeXML(writer);
		for(Iterator it = printerAliasListMap.keySet().iterator(); it.hasNext();) {
			String name = (String)it.next();
			writer.println("<PrinterAlias name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\" printer=\""
				+ BaseXMLUtils.xmlAttrEncode((String)printerAliasListMap.get(name)) + "\"/>");
		}
		for(Iterator it = printerGroupListMap.keySet().iterator(); it.hasNext();) {
			String name = (String)it.next();
			List printerList = (List)printerGroupListMap.get(name);
			writer.println("<PrinterGroup name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\">");
			for(int i = 0; i < printerList.size(); i++) {
				writer.println("<Printer><![CDATA[" + printerList.get(i) + "]]></Printer>");
			}
			writer.println("</PrinterGroup>");
		}
		writer.println("<Parameters>");
		for(int i = 0; i < globeParameters.size(); i++) {
			ReportXMLUtils.writeParameter(writer, (Parameter)globeParameters.get(i));
		}
		writer.println("</Parameters>");
		writer.println("</ServerConfigManager>");
	}
}
