package com.fr.report.io;

import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Element;

import com.fr.base.XMLable;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.Report;
import com.fr.report.WorkBook;
import com.fr.report.parameter.Parameter;

/**
 * Reads a template (.cpt) written by TemplateExporter: a &lt;WorkBook&gt; root, or a
 * &lt;Report class=".."&gt; root for another kind of report.
 */
public class TemplateImporter {
	private InputStream input;

	public TemplateImporter(InputStream input) {
		this.input = input;
	}

	/**
	 * The report of the stream, read in the encoding; parameterMap, when not null, gives values to
	 * the report's parameters of the same names.
	 */
	public Report generateReport(Map parameterMap, String encoding) throws Exception {
		Element root = BaseCoreUtils.parseXML(input, encoding).getDocumentElement();
		Report report;
		if("WorkBook".equals(root.getTagName())) {
			report = new WorkBook();
			report.readXML(root);
		} else {
			XMLable xmlable = BaseXMLUtils.readXMLable(root);
			if(!(xmlable instanceof Report)) {
				throw new Exception("No report in the template: " + root.getTagName());
			}
			report = (Report)xmlable;
		}
		Parameter[] parameters = report.getParameters();
		for(int i = 0; parameterMap != null && i < parameters.length; i++) {
			if(parameterMap.containsKey(parameters[i].getName())) {
				parameters[i].setValue(parameterMap.get(parameters[i].getName()));
			}
		}
		return report;
	}
}
