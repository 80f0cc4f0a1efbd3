package com.fr.report;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.TableData;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ExWorkSheet;
import com.fr.report.core.ScriptUtils;
import com.fr.report.core.WorkBookPageIterator;
import com.fr.report.script.Calculator;

/**
 * Named sheets, each a report. Its own attributes (title, parameters, table data) are the
 * workbook's. XML: after what Report writes, &lt;Report class=".." name=".."&gt; for each sheet.
 */
public class WorkBook extends Report {
	private List reportList = new ArrayList();
	private List nameList = new ArrayList();

	public void addReport(Report report) {
		addReport("Sheet" + (reportList.size() + 1), report);
	}

	public void addReport(String sheetName, Report report) {
		nameList.add(sheetName);
		reportList.add(report);
	}

	public int getReportCount() {
		return reportList.size();
	}

	public Report getReport(int index) {
		return (Report)reportList.get(index);
	}

	public String getSheetName(int index) {
		return (String)nameList.get(index);
	}

	/**
	 * The pages of the sheets one after another, numbered through the workbook.
	 */
	public Iterator generateReportPageIterator() {
		// pages are cut from the filled sheets
		WorkBook workBook = (WorkBook)execute();
		return reportList.size() == 1 ? workBook.getReport(0).generateReportPageIterator() : new WorkBookPageIterator(workBook);
	}

	/**
	 * The workbook's table data of that name, or else a sheet's.
	 */
	public TableData getTableData(String name) {
		TableData tableData = super.getTableData(name);
		for(int i = 0; tableData == null && i < reportList.size(); i++) {
			tableData = getReport(i).getTableData(name);
		}
		return tableData;
	}

	/**
	 * Also the parameters of each sheet.
	 */
	protected void collectParameters(List list, Map tableDataMap, Map collectedMaps) {
		super.collectParameters(list, tableDataMap, collectedMaps);
		for(int i = 0; i < reportList.size(); i++) {
			getReport(i).collectParameters(list, tableDataMap, collectedMaps);
		}
	}

	/**
	 * A workbook of the same attributes whose sheets are filled with the workbook's parameter values
	 * and table data.
	 */
	public Report execute() {
		Map parameterValues = prepareParameterValues();
		WorkBook workBook = new WorkBook();
		try {
			copyAttributesTo(workBook);
		} catch(CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
		for(int i = 0; i < reportList.size(); i++) {
			workBook.addReport(getSheetName(i), getReport(i).executeIn(this, parameterValues));
		}
		return workBook;
	}

	/**
	 * Evaluates again every formula of every sheet, in row order, each in its sheet.
	 */
	public void recalculate() {
		for(int i = 0; i < reportList.size(); i++) {
			// a filled sheet's formulas read the values its cells expanded into
			Calculator calculator = getReport(i) instanceof ExWorkSheet ? ((ExWorkSheet)getReport(i)).createCalculator() : new Calculator();
			calculator.setCurrentReport(getReport(i));
			Iterator it = getReport(i).cellIterator();
			// results are cleared first, so that a reference to a later cell evaluates it anew
			while(it.hasNext()) {
				Object value = ((CellElement)it.next()).getValue();
				if(value instanceof Formula) {
					((Formula)value).setResult(null);
				}
			}
			it = getReport(i).cellIterator();
			while(it.hasNext()) {
				CellElement ce = (CellElement)it.next();
				if(ce.getValue() instanceof Formula) {
					calculator.setCurrentCellElement(ce);
					ScriptUtils.executeFormula(calculator, (Formula)ce.getValue());
				}
			}
		}
	}

	protected void writeCells(PrintWriter writer) {
		for(int i = 0; i < reportList.size(); i++) {
			writer.println("<Report class=\"" + getReport(i).getClass().getName() + "\" name=\""
				+ BaseXMLUtils.xmlAttrEncode(getSheetName(i)) + "\">");
			getReport(i).writeXML(writer);
			writer.println("</Report>");
		}
	}

	protected void readOther(Element child) {
		if("Report".equals(child.getTagName())) {
			Report report = (Report)BaseXMLUtils.readXMLable(child);
			if(report != null) {
				addReport(BaseUtils.getAttrValue(child, "name", "Sheet" + (reportList.size() + 1)), report);
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		WorkBook workBook = (WorkBook)super.clone();
		workBook.reportList = new ArrayList();
		for(int i = 0; i < reportList.size(); i++) {
			workBook.reportList.add(getReport(i).clone());
		}
		workBook.nameList = new ArrayList(nameList);
		return workBook;
	}
}
