/*
 * Keeps the template's banded sections as row lists and its group sections in hashtables keyed by
 * group column, and turns them to and from the report XML by overriding Report's writeCells and
 * readOther. SECTIONS and sectionLists() pair tag names with lists by index, so writing, reading
 * and cloning all walk the same five sections. Paging hands a GroupIterator this template itself
 * rather than the result of execute(). clone gives every section its own copy of the rows, so a
 * copy can be edited without touching the original.
 */
package com.fr.report;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.TableData;
import com.fr.data.filter.TableDataFilter;
import com.fr.report.core.GroupIterator;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * A banded report over one table data: report, page and group headers, detail rows, group, page and
 * report footers, each a list of CellElementRow whose cells' rows count from the section's first
 * row. Groups are by the group columns, sorted by sortOrders (1 ascending, 2 descending). XML:
 * &lt;GroupReportAttr groupColumns="0,2" sortOrders="1,1"/&gt;, &lt;TableData class=".."&gt;,
 * &lt;TableDataFilter class=".."&gt; and a section element for each section, rowCount="n" and (for
 * group sections) groupColumn="c".
 */
public class GroupReport extends Report {
	/**
	 * Order must match sectionLists(): writeCells and readOther pair a tag with a list by the same
	 * index, so reordering one without the other reads sections into the wrong list.
	 */
	private static final String[] SECTIONS = {"ReportHeader", "PageHeader", "Detail", "PageFooter", "ReportFooter"};

	// GroupReportHelper reads these fields by name
	private List reportHeaderRowList_DEC = new ArrayList();
	private List pageHeaderRowList_DEC = new ArrayList();
	/**
	 * Maps an Integer group column to that group's list of rows; a group column with no entry has
	 * no header rows.
	 */
	private Hashtable groupHeaderRowHash_DEC = new Hashtable();
	private List detailRowList_DEC = new ArrayList();
	private Hashtable groupFooterRowHash_DEC = new Hashtable();
	private List pageFooterRowList_DEC = new ArrayList();
	private List reportFooterRowList_DEC = new ArrayList();

	private TableData tableData = null;
	private TableDataFilter tableDataFilter = null;
	/**
	 * Empty by default, so a new report writes groupColumns="" and that text reads back as an
	 * empty array.
	 */
	private int[] groupColumnIndexs = new int[0];
	private int[] sortOrders = new int[0];

	public int getReportHeaderRowCount() {
		return reportHeaderRowList_DEC.size();
	}

	public int getPageHeaderRowCount() {
		return pageHeaderRowList_DEC.size();
	}

	/**
	 * The Integer key matches by value, so any group column may be asked for; one without a
	 * section gives 0.
	 */
	public int getGroupHeaderRowCount(int groupColumn) {
		List list = (List)groupHeaderRowHash_DEC.get(new Integer(groupColumn));
		return list == null ? 0 : list.size();
	}

	public int getDetailRowCount() {
		return detailRowList_DEC.size();
	}

	public int getGroupFooterRowCount(int groupColumn) {
		List list = (List)groupFooterRowHash_DEC.get(new Integer(groupColumn));
		return list == null ? 0 : list.size();
	}

	public int getPageFooterRowCount() {
		return pageFooterRowList_DEC.size();
	}

	public int getReportFooterRowCount() {
		return reportFooterRowList_DEC.size();
	}

	public int[] getGroupColumnIndexs() {
		return groupColumnIndexs;
	}

	/**
	 * Keeps the caller's array itself, so later changes to that array show here.
	 */
	public void setGroupColumnIndexs(int[] groupColumnIndexs) {
		this.groupColumnIndexs = groupColumnIndexs;
	}

	public int[] getSortOrders() {
		return sortOrders;
	}

	public void setSortOrders(int[] sortOrders) {
		this.sortOrders = sortOrders;
	}

	public TableData getTableData() {
		return tableData;
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	public TableDataFilter getTableDataFilter() {
		return tableDataFilter;
	}

	public void setTableDataFilter(TableDataFilter tableDataFilter) {
		this.tableDataFilter = tableDataFilter;
	}

	/**
	 * The pages, made on a thread of their own by a GroupIterator.
	 */
	public Iterator generateReportPageIterator() {
		// Report's version pages the filled copy from execute(); here the iterator is given the
		// template itself.
		return new GroupIterator(this);
	}

	private List[] sectionLists() {
		return new List[] {reportHeaderRowList_DEC, pageHeaderRowList_DEC, detailRowList_DEC, pageFooterRowList_DEC, reportFooterRowList_DEC};
	}

	protected void writeCells(PrintWriter writer) {
		// Always written, even with no grouping; empty arrays give empty attribute values.
		writer.println("<GroupReportAttr groupColumns=\"" + intsToText(groupColumnIndexs) + "\" sortOrders=\"" + intsToText(sortOrders) + "\"/>");
		if(tableData != null) {
			// Written with a null name, apart from the named table data that Report writes in
			// TableDataMap.
			ReportXMLUtils.writeTableData(writer, null, tableData);
		}
		// A filter that is not XMLable is not written, so it does not survive a save and reload.
		if(tableDataFilter instanceof XMLable) {
			BaseXMLUtils.writeXMLable(writer, (XMLable)tableDataFilter, "TableDataFilter");
		}
		List[] lists = sectionLists();
		for(int i = 0; i < SECTIONS.length; i++) {
			CellElementRow.writeRowList(writer, lists[i], SECTIONS[i], " rowCount=\"" + lists[i].size() + "\"");
		}
		writeGroupSections(writer, groupHeaderRowHash_DEC, "GroupHeader");
		writeGroupSections(writer, groupFooterRowHash_DEC, "GroupFooter");
	}

	/**
	 * Hashtable keys come in no set order, so group sections may appear in any order; readOther
	 * stores each by its groupColumn and does not depend on that order.
	 */
	private static void writeGroupSections(PrintWriter writer, Hashtable hash, String tag) {
		Iterator it = hash.keySet().iterator();
		while(it.hasNext()) {
			Object groupColumn = it.next();
			List list = (List)hash.get(groupColumn);
			CellElementRow.writeRowList(writer, list, tag, " groupColumn=\"" + groupColumn + "\" rowCount=\"" + list.size() + "\"");
		}
	}

	protected void readOther(Element child) {
		String name = child.getTagName();
		// Read for every child, though GroupReportAttr, TableData and TableDataFilter are written
		// without one; a missing rowCount gives 0.
		int rowCount = BaseUtils.getAttrValue(child, "rowCount", 0);
		if("GroupReportAttr".equals(name)) {
			groupColumnIndexs = textToInts(BaseUtils.getAttrValue(child, "groupColumns", ""));
			sortOrders = textToInts(BaseUtils.getAttrValue(child, "sortOrders", ""));
		} else if("TableData".equals(name)) {
			tableData = ReportXMLUtils.readTableData(child);
		} else if("TableDataFilter".equals(name)) {
			// The element's class must be a TableDataFilter, or the cast throws
			// ClassCastException.
			tableDataFilter = (TableDataFilter)BaseXMLUtils.readXMLable(child);
		} else if("GroupHeader".equals(name) || "GroupFooter".equals(name)) {
			("GroupHeader".equals(name) ? groupHeaderRowHash_DEC : groupFooterRowHash_DEC).put(
				new Integer(BaseUtils.getAttrValue(child, "groupColumn", 0)), CellElementRow.readRowList(child, rowCount));
		} else {
			// Any other tag, Report's CellElementList included, matches no section and is ignored,
			// since this override does not call Report.readOther. Clearing first means a repeated
			// section element replaces the rows rather than adding to them.
			for(int i = 0; i < SECTIONS.length; i++) {
				if(SECTIONS[i].equals(name)) {
					List list = sectionLists()[i];
					list.clear();
					list.addAll(CellElementRow.readRowList(child, rowCount));
				}
			}
		}
	}

	private static String intsToText(int[] ints) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < ints.length; i++) {
			// For example {0, 2} gives "0,2", and an empty array gives "".
			sb.append(i > 0 ? "," : "").append(ints[i]);
		}
		return sb.toString();
	}

	private static int[] textToInts(String text) {
		// Blank text gives an empty array rather than one empty part, which parseInt would reject;
		// " 0, 2" gives {0, 2} because each part is trimmed, while "0,,2" throws
		// NumberFormatException.
		String[] parts = text.trim().length() == 0 ? new String[0] : text.split(",");
		int[] ints = new int[parts.length];
		for(int i = 0; i < parts.length; i++) {
			ints[i] = Integer.parseInt(parts[i].trim());
		}
		return ints;
	}

	public Object clone() throws CloneNotSupportedException {
		// Report.clone copies the inherited cells and attributes; the group column and sort order
		// arrays, the table data and the filter still point at this report's objects.
		GroupReport report = (GroupReport)super.clone();
		report.reportHeaderRowList_DEC = CellElementRow.cloneRowList(reportHeaderRowList_DEC);
		report.pageHeaderRowList_DEC = CellElementRow.cloneRowList(pageHeaderRowList_DEC);
		report.detailRowList_DEC = CellElementRow.cloneRowList(detailRowList_DEC);
		report.pageFooterRowList_DEC = CellElementRow.cloneRowList(pageFooterRowList_DEC);
		report.reportFooterRowList_DEC = CellElementRow.cloneRowList(reportFooterRowList_DEC);
		report.groupHeaderRowHash_DEC = cloneHash(groupHeaderRowHash_DEC);
		report.groupFooterRowHash_DEC = cloneHash(groupFooterRowHash_DEC);
		return report;
	}

	/**
	 * A new Hashtable with the same Integer keys, each row list cloned through
	 * CellElementRow.cloneRowList.
	 */
	private static Hashtable cloneHash(Hashtable hash) throws CloneNotSupportedException {
		Hashtable copy = new Hashtable();
		Iterator it = hash.keySet().iterator();
		while(it.hasNext()) {
			Object key = it.next();
			copy.put(key, CellElementRow.cloneRowList((List)hash.get(key)));
		}
		return copy;
	}
}
