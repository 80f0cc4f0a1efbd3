package com.fr.report;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.FRCoreContext;
import com.fr.data.TableData;
import com.fr.report.core.DynamicValueList;
import com.fr.report.core.ParameterHelper;
import com.fr.report.core.SheetPageIterator;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.write.ValueVerifier;

/**
 * A report template: cells in rows, row heights and column widths (pixels, 72 to the inch), page
 * settings, web, write, GUI and parameter attributes, page headers and footers by page type, the
 * paginate script and named table data. Its XML, inside the element that names its class, is the
 * attributes' own elements, &lt;PaginateScript&gt;, &lt;Header reportPageType=".."&gt;,
 * &lt;Footer ..&gt;, &lt;TableDataMap&gt;, &lt;RowHeight&gt;, &lt;ColumnWidth&gt; and what the kind
 * of report writes of its cells.
 */
public abstract class Report implements XMLable, java.io.Serializable {
	public static final double DEFAULT_ROW_HEIGHT = 19;
	public static final double DEFAULT_COLUMN_WIDTH = 72;

	private List rowList = new ArrayList();
	private DynamicValueList rowHeightList = new DynamicValueList(DEFAULT_ROW_HEIGHT);
	private DynamicValueList columnWidthList = new DynamicValueList(DEFAULT_COLUMN_WIDTH);
	private ReportSettings reportSettings = new ReportSettings();
	private ReportWebAttr reportWebAttr = new ReportWebAttr();
	private ReportWriteAttr reportWriteAttr = new ReportWriteAttr();
	private ReportGUIAttr reportGUIAttr = new ReportGUIAttr();
	private ReportParameterAttr reportParameterAttr = new ReportParameterAttr();
	private String paginateScript = null;
	private Hashtable headerHash = new Hashtable();
	private Hashtable footerHash = new Hashtable();
	private Map tableDataMap = new LinkedHashMap();
	private Map collectedTableDataMap = new HashMap();

	/**
	 * The cell whose area covers (column, row), or null.
	 */
	public CellElement getCellElement(int column, int row) {
		return CellElementRow.getCellElement(rowList, column, row);
	}

	public void addCellElement(CellElement cellElement) {
		addCellElement(cellElement, true);
	}

	/**
	 * Adds the cell; one already at its place is replaced when override is true, and kept otherwise.
	 */
	public void addCellElement(CellElement cellElement, boolean override) {
		CellElementRow.addCellElement(rowList, cellElement, override);
	}

	public Iterator cellIterator() {
		return CellElementRow.cellIterator(rowList);
	}

	/**
	 * The cells whose top-left corner is in the row.
	 */
	public CellElement[] getRow(int row) {
		return row < rowList.size() ? ((CellElementRow)rowList.get(row)).toArray() : new CellElement[0];
	}

	/**
	 * The pages (ReportPage) of the filled report, cut by its page settings.
	 */
	public Iterator generateReportPageIterator() {
		return new SheetPageIterator(execute());
	}

	public int getRowCount() {
		int count = 0;
		Iterator it = cellIterator();
		while(it.hasNext()) {
			CellElement ce = (CellElement)it.next();
			count = Math.max(count, ce.getRow() + ce.getRowSpan());
		}
		return count;
	}

	public int getColumnCount() {
		int count = 0;
		Iterator it = cellIterator();
		while(it.hasNext()) {
			CellElement ce = (CellElement)it.next();
			count = Math.max(count, ce.getColumn() + ce.getColumnSpan());
		}
		return count;
	}

	public double getRowHeight(int row) {
		return rowHeightList.get(row);
	}

	public void setRowHeight(int row, double height) {
		rowHeightList.set(row, height);
	}

	public double getColumnWidth(int column) {
		return columnWidthList.get(column);
	}

	public void setColumnWidth(int column, double width) {
		columnWidthList.set(column, width);
	}

	public DynamicValueList getRowHeightList() {
		return rowHeightList;
	}

	public DynamicValueList getColumnWidthList() {
		return columnWidthList;
	}

	public ReportSettings getReportSettings() {
		return reportSettings;
	}

	public void setReportSettings(ReportSettings reportSettings) {
		this.reportSettings = reportSettings;
	}

	public ReportWebAttr getReportWebAttr() {
		return reportWebAttr;
	}

	public void setReportWebAttr(ReportWebAttr reportWebAttr) {
		this.reportWebAttr = reportWebAttr;
	}

	public ReportWriteAttr getReportWriteAttr() {
		return reportWriteAttr;
	}

	public void setReportWriteAttr(ReportWriteAttr reportWriteAttr) {
		this.reportWriteAttr = reportWriteAttr;
	}

	public ReportGUIAttr getReportGUIAttr() {
		return reportGUIAttr;
	}

	public void setReportGUIAttr(ReportGUIAttr reportGUIAttr) {
		this.reportGUIAttr = reportGUIAttr;
	}

	public ReportParameterAttr getReportParameterAttr() {
		return reportParameterAttr;
	}

	public void setReportParameterAttr(ReportParameterAttr reportParameterAttr) {
		this.reportParameterAttr = reportParameterAttr;
	}

	public String getPaginateScript() {
		return paginateScript;
	}

	public void setPaginateScript(String paginateScript) {
		this.paginateScript = paginateScript;
	}

	/**
	 * The header of a page type (0 for every page); made empty when there is none.
	 */
	public ReportHF getHeader(int reportPageType) {
		return getHF(headerHash, reportPageType);
	}

	public ReportHF getFooter(int reportPageType) {
		return getHF(footerHash, reportPageType);
	}

	private static ReportHF getHF(Hashtable hash, int reportPageType) {
		ReportHF hf = (ReportHF)hash.get(new Integer(reportPageType));
		if(hf == null) {
			hf = new ReportHF();
			hash.put(new Integer(reportPageType), hf);
		}
		return hf;
	}

	/**
	 * The table data of that name kept in this report, or null.
	 */
	public TableData getTableData(String name) {
		return (TableData)tableDataMap.get(name);
	}

	public void putTableData(String name, TableData tableData) {
		tableDataMap.put(name, tableData);
	}

	public Iterator getTableDataNameIterator() {
		return tableDataMap.keySet().iterator();
	}

	/**
	 * The parameters of the report, each name once, the first found kept: the parameter attribute's,
	 * the global ones, the write attribute's, those of the cells' values, highlights and
	 * dictionaries, and those of the table data they use.
	 */
	public Parameter[] getParameters() {
		List list = collectAllParameters();
		Map nameMap = new LinkedHashMap();
		for(int i = 0; i < list.size(); i++) {
			Parameter parameter = (Parameter)list.get(i);
			if(parameter.getName() != null && !nameMap.containsKey(parameter.getName())) {
				nameMap.put(parameter.getName(), parameter);
			}
		}
		return (Parameter[])nameMap.values().toArray(new Parameter[nameMap.size()]);
	}

	private List collectAllParameters() {
		List list = new ArrayList();
		collectParameters(list, collectedTableDataMap, new HashMap());
		ParameterHelper.addGlobeParameterToList(list);
		Iterator it = collectedTableDataMap.values().iterator();
		while(it.hasNext()) {
			ParameterHelper.addTableDataParameterToList(list, (TableData)it.next());
		}
		return list;
	}

	/**
	 * Adds the parameters of the report's own attributes, cells and table data; the table data the
	 * cells name are cloned once into tableDataMap.
	 */
	protected void collectParameters(List list, Map tableDataMap, Map collectedMaps) {
		ParameterHelper.addReportParameterAttrToList(list, reportParameterAttr);
		ParameterHelper.addReportWriteAttrParameterToList(list, reportWriteAttr);
		Iterator it = cellIterator();
		while(it.hasNext()) {
			try {
				// a copy, as the helper swaps named maps and chart data for real ones
				ParameterHelper.addCellElementParameterToList(list, tableDataMap, collectedMaps, (CellElement)((CellElement)it.next()).clone());
			} catch(Exception e) {
				FRCoreContext.log(e);
			}
		}
		it = this.tableDataMap.values().iterator();
		while(it.hasNext()) {
			ParameterHelper.addTableDataParameterToList(list, (TableData)it.next());
		}
	}

	/**
	 * The value of each parameter by name (see getParameters), also given to every other parameter
	 * of the same name.
	 */
	protected Map prepareParameterValues() {
		List list = collectAllParameters();
		Map values = new HashMap();
		Parameter[] parameters = getParameters();
		for(int i = 0; i < parameters.length; i++) {
			if(parameters[i].getValue() != null) {
				values.put(parameters[i].getName(), parameters[i].getValue());
			}
		}
		for(int i = 0; i < list.size(); i++) {
			Parameter parameter = (Parameter)list.get(i);
			if(values.containsKey(parameter.getName())) {
				parameter.setValue(values.get(parameter.getName()));
			}
		}
		return values;
	}

	/**
	 * The filled report: its data columns expanded over their rows, formulas evaluated.
	 */
	public Report execute() {
		return executeIn(this, prepareParameterValues());
	}

	/**
	 * Fills the report with the table data of owner (itself or its workbook) and the parameter
	 * values; a report that is not a sheet of cells is given back as it is.
	 */
	protected Report executeIn(Report owner, Map parameterValues) {
		return this;
	}

	/**
	 * The clones of the named table data that getParameters collected, whose parameters take the
	 * values set on them.
	 */
	Map getCollectedTableDataMap() {
		return collectedTableDataMap;
	}

	/**
	 * Gives the report this report's attributes, headers, footers, script and table data, and empty
	 * row heights and column widths of the same defaults.
	 */
	protected void copyAttributesTo(Report report) throws CloneNotSupportedException {
		Report copy = (Report)clone();
		report.rowHeightList = new DynamicValueList(rowHeightList.getDefaultValue());
		report.columnWidthList = new DynamicValueList(columnWidthList.getDefaultValue());
		report.reportSettings = copy.reportSettings;
		report.reportWebAttr = copy.reportWebAttr;
		report.reportWriteAttr = copy.reportWriteAttr;
		report.reportGUIAttr = copy.reportGUIAttr;
		report.reportParameterAttr = copy.reportParameterAttr;
		report.paginateScript = paginateScript;
		report.headerHash = copy.headerHash;
		report.footerHash = copy.footerHash;
		report.tableDataMap = copy.tableDataMap;
	}

	/**
	 * Drops every cell, for a filled report that lays its cells out anew.
	 */
	protected void removeAllCellElements() {
		rowList = new ArrayList();
	}

	/**
	 * A calculator whose cell references read this report's cells.
	 */
	public Calculator createCalculator() {
		Calculator calculator = new Calculator();
		calculator.setCurrentReport(this);
		return calculator;
	}

	/**
	 * Evaluates each value verifier's expression in this report and keeps its outcome as its type:
	 * 0 passed, 1 failed (false), 2 the expression gives an error.
	 */
	public void checkFailedValueVerifiers() {
		Calculator calculator = createCalculator();
		for(int i = 0; i < reportWriteAttr.getValueVerifierCount(); i++) {
			ValueVerifier verifier = reportWriteAttr.getValueVerifier(i);
			Object result;
			try {
				result = calculator.eval(verifier.getExpression());
			} catch(Exception e) {
				result = Primitive.ERROR_NAME;
			}
			verifier.setType(result instanceof Primitive ? 2 : (Boolean.FALSE.equals(result) ? 1 : 0));
		}
	}

	/**
	 * Writes the cells; a plain report writes &lt;CellElementList&gt;.
	 */
	protected void writeCells(PrintWriter writer) {
		CellElementRow.writeRowList(writer, rowList, "CellElementList", "");
	}

	/**
	 * Reads a child element that Report does not know; a plain report reads its cells.
	 */
	protected void readOther(Element child) {
		if("CellElementList".equals(child.getTagName())) {
			rowList = CellElementRow.readRowList(child, 0);
		}
	}

	public void writeXML(PrintWriter writer) {
		reportSettings.writeXML(writer);
		reportWebAttr.writeXML(writer);
		reportWriteAttr.writeXML(writer);
		reportGUIAttr.writeXML(writer);
		reportParameterAttr.writeXML(writer);
		if(paginateScript != null) {
			writer.println("<PaginateScript><![CDATA[" + paginateScript + "]]></PaginateScript>");
		}
		writeHF(writer, headerHash, "Header");
		writeHF(writer, footerHash, "Footer");
		writer.println("<TableDataMap>");
		Iterator it = tableDataMap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			ReportXMLUtils.writeTableData(writer, (String)entry.getKey(), (TableData)entry.getValue());
		}
		writer.println("</TableDataMap>");
		writeValueList(writer, "RowHeight", rowHeightList);
		writeValueList(writer, "ColumnWidth", columnWidthList);
		writeCells(writer);
	}

	private static void writeHF(PrintWriter writer, Hashtable hash, String tag) {
		Iterator it = hash.keySet().iterator();
		while(it.hasNext()) {
			Object type = it.next();
			writer.print("<" + tag + " reportPageType=\"" + type + "\">");
			((ReportHF)hash.get(type)).writeXML(writer);
			writer.println("</" + tag + ">");
		}
	}

	private static void writeValueList(PrintWriter writer, String tag, DynamicValueList list) {
		writer.print("<" + tag + " defaultValue=\"" + list.getDefaultValue() + "\"><![CDATA[");
		for(int i = 0; i <= list.getLastIndex(); i++) {
			writer.print((i > 0 ? "," : "") + list.get(i));
		}
		writer.println("]]></" + tag + ">");
	}

	private static DynamicValueList readValueList(Element element) {
		DynamicValueList list = new DynamicValueList(BaseUtils.getAttrValue(element, "defaultValue", 0.0));
		String text = BaseUtils.getElementValue(element).trim();
		String[] values = text.length() == 0 ? new String[0] : text.split(",");
		for(int i = 0; i < values.length; i++) {
			list.set(i, Double.parseDouble(values[i]));
		}
		return list;
	}

	public void readXML(Element element) {
		List children = BaseUtils.getChildElements(element);
		for(int i = 0; i < children.size(); i++) {
			Element child = (Element)children.get(i);
			String name = child.getTagName();
			if("ReportSettings".equals(name)) {
				reportSettings = new ReportSettings();
				reportSettings.readXML(child);
			} else if("ReportWebAttr".equals(name)) {
				reportWebAttr = new ReportWebAttr();
				reportWebAttr.readXML(child);
			} else if("ReportWriteAttr".equals(name)) {
				reportWriteAttr = new ReportWriteAttr();
				reportWriteAttr.readXML(child);
			} else if("ReportGUIAttr".equals(name)) {
				reportGUIAttr = new ReportGUIAttr();
				reportGUIAttr.readXML(child);
			} else if("ReportParameterAttr".equals(name)) {
				reportParameterAttr = new ReportParameterAttr();
				reportParameterAttr.readXML(child);
			} else if("PaginateScript".equals(name)) {
				paginateScript = BaseUtils.getElementValue(child);
			} else if("Header".equals(name) || "Footer".equals(name)) {
				ReportHF hf = new ReportHF();
				hf.readXML(child);
				("Header".equals(name) ? headerHash : footerHash).put(new Integer(BaseUtils.getAttrValue(child, "reportPageType", 0)), hf);
			} else if("TableDataMap".equals(name)) {
				List tableDataList = BaseUtils.getChildElements(child);
				for(int j = 0; j < tableDataList.size(); j++) {
					Element tdElement = (Element)tableDataList.get(j);
					TableData tableData = ReportXMLUtils.readTableData(tdElement);
					if(tableData != null) {
						tableDataMap.put(BaseUtils.getAttrValue(tdElement, "name"), tableData);
					}
				}
			} else if("RowHeight".equals(name)) {
				rowHeightList = readValueList(child);
			} else if("ColumnWidth".equals(name)) {
				columnWidthList = readValueList(child);
			} else {
				readOther(child);
			}
		}
	}

	/**
	 * The copy has its own cells, sizes and attributes; table data are shared.
	 */
	public Object clone() throws CloneNotSupportedException {
		Report report = (Report)super.clone();
		report.rowList = CellElementRow.cloneRowList(rowList);
		report.rowHeightList = (DynamicValueList)rowHeightList.clone();
		report.columnWidthList = (DynamicValueList)columnWidthList.clone();
		report.reportSettings = (ReportSettings)reportSettings.clone();
		report.reportWebAttr = (ReportWebAttr)reportWebAttr.clone();
		report.reportWriteAttr = (ReportWriteAttr)reportWriteAttr.clone();
		report.reportGUIAttr = (ReportGUIAttr)reportGUIAttr.clone();
		report.reportParameterAttr = (ReportParameterAttr)reportParameterAttr.clone();
		report.headerHash = cloneHF(headerHash);
		report.footerHash = cloneHF(footerHash);
		report.tableDataMap = new LinkedHashMap(tableDataMap);
		return report;
	}

	private static Hashtable cloneHF(Hashtable hash) throws CloneNotSupportedException {
		Hashtable copy = new Hashtable();
		Iterator it = hash.keySet().iterator();
		while(it.hasNext()) {
			Object key = it.next();
			copy.put(key, ((ReportHF)hash.get(key)).clone());
		}
		return copy;
	}
}
