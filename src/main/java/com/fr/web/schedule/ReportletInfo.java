/*
 * Describes one reportlet to run on a schedule: its path plus an ordered list of Parameter values,
 * with an XML round trip. readXML takes the path from the reporletPath attribute and rebuilds the
 * parameters from a Parameters child, and writeXML emits a ReportletInfo element in that same
 * shape.
 */
package com.fr.web.schedule;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportletInfo implements Serializable, Cloneable {
    private String reporletPath = null;
    /**
     * Holds Parameter instances in order; getParameter casts each element back on read.
     */
    private List parameterList = new ArrayList();


    public ReportletInfo() {
    }

    public String getReporletPath() {
        return this.reporletPath;
    }

    public void setReporletPath(String reporletPath) {
        this.reporletPath = reporletPath;
    }

    public int getParameterCount() {
        return parameterList.size();
    }

    public Parameter getParameter(int index) {
        return (Parameter) parameterList.get(index);
    }

    public void addParameter(Parameter parameter) {
        parameterList.add(parameter);
    }

    public void setParameter(int index, Parameter parameter) {
        parameterList.set(index, parameter);
    }

    public void clearParameters() {
        parameterList.clear();
    }

    public void readXML(Element element) {
        String tmpVal = null;
        // A missing attribute leaves the current path unchanged, which is null on a fresh
        // instance, and run later skips entries whose path is null.
        if ((tmpVal = BaseUtils.getAttrValue(element, "reporletPath")) != null) {
            setReporletPath(tmpVal);
        }

        NodeList nodeList = element.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            Element tmpElem = null;
            String name = null;

            if (node instanceof Element) {
                tmpElem = (Element) node;
                name = tmpElem.getTagName();
                if ("Parameters".equals(name)) {
                    // Each Parameters element clears the list before filling it, so with several
                    // such elements only the last one's parameters remain; with none, the existing
                    // list is kept.
                    clearParameters();
                    Parameter[] parameters = ReportXMLUtils.readParameters(tmpElem);
                    // A null result from readParameters leaves the list empty, because it was
                    // already cleared.
                    if (parameters != null) {
                        for (int p = 0; p < parameters.length; p++) {
                            addParameter(parameters[p]);
                        }
                    }
                }
            }
        }
    }

    public void writeXML(PrintWriter writer) {
        writer.println("<ReportletInfo reporletPath=\"" +
                BaseXMLUtils.xmlAttrEncode(getReporletPath()) + "\"" + ">");

        // The Parameters element is written even when there are no parameters, so reading this
        // output back clears any parameters the target held.
        writer.println("<Parameters>");
        int parameterCount = getParameterCount();
        for (int i = 0; i < parameterCount; i++) {
            ReportXMLUtils.writeParameter(writer, getParameter(i));
        }
        writer.println("</Parameters>");

        writer.println("</ReportletInfo>");
    }
}
