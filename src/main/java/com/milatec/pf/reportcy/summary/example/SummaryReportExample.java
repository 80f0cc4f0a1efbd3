/*
 * Builds a three-column, four-row summary report from small nested parts, writes it as XML inside
 * a SummaryReport root, parses that text into a new report, and prints whether writing the copy
 * gives the same text. It then prints the copy's cells, widths and heights. Props, Sizes and Area
 * each write themselves into a StringBuffer and read themselves back from the element they are
 * given. Report only adds its last column and row, taken from its size lists.
 */
package com.milatec.pf.reportcy.summary.example;

import com.milatec.pf.reportcy.common.ifun.io.IDoubleIterator;
import com.milatec.pf.reportcy.common.ifun.page.IReportSettings;
import com.milatec.pf.reportcy.summary.iface.IDataSourceManager;
import com.milatec.pf.reportcy.summary.iface.IDynamicValueList;
import com.milatec.pf.reportcy.summary.iface.cell.ICellElement;
import com.milatec.pf.reportcy.summary.iface.content.ICalculateArea;
import com.milatec.pf.reportcy.summary.iface.content.IGroupArea;
import com.milatec.pf.reportcy.summary.iface.content.IHeaderArea;
import com.milatec.pf.reportcy.summary.iface.content.ITitleArea;
import com.milatec.pf.reportcy.summary.iface.enumer.IEnumSourceManager;
import com.milatec.pf.reportcy.summary.iface.paras.IParameter;
import com.milatec.pf.reportcy.summary.object.AbstractSummaryReport;

import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A small summary report written to XML, read back and asked for its cells, column widths and
 * row heights. Its parts are public nested classes with no-argument constructors, because
 * reading creates each part from its class name.
 */
public class SummaryReportExample {

	public static void main(String[] args) throws Exception {
		String xml = toXML(createReport());
		System.out.println(xml);

		// Everything printed from here on comes from the parsed copy. With three widths and four
		// heights, the loops visit rows 0 to 3 and columns 0 to 2.
		Report copy = fromXML(xml);
		System.out.println("read back equal: " + xml.equals(toXML(copy)));
		for (int row = 0; row <= copy.getLastRow(); row++) {
			StringBuffer line = new StringBuffer("row " + row + ", height " + copy.getRowHeight(row) + ":");
			for (int column = 0; column <= copy.getLastColumn(); column++) {
				// A place with no cell gives null, which StringBuffer.append prints as null, so
				// row 0 shows [Sales by region] [null] [null]. A Cell prints its text through
				// toString.
				line.append(" [").append(copy.getCellElement(column, row)).append("]");
			}
			System.out.println(line);
		}
		System.out.println("column widths:" + values(copy.getColumnWidthIterator()));
		System.out.println("row heights:" + values(copy.getRowHeightIterator()));
	}

	/**
	 * Three columns and four rows: title, header, group and calculate rows.
	 */
	public static Report createReport() {
		Report report = new Report();
		// Props keeps its entries in a TreeMap, so they are written in key order whatever the put
		// order.
		report.setParameterArray(new IParameter[] { new Props().put("name", "region").put("value", "East") });
		report.setDataSourceManager(new Props().put("connection", "demo").put("table", "SALES"));
		report.setEnumSourceManager(new Props().put("region", "East,West"));
		report.setReportSettings(new Props().put("paper", "A4").put("orientation", "landscape"));
		// Three widths make getLastColumn 2 and four heights make getLastRow 3. A cell placed
		// outside them would still be written but never printed by main.
		report.setColumnWidthList(new Sizes(new double[] { 80, 60, 60 }));
		report.setRowHeightList(new Sizes(new double[] { 30, 20, 20, 20 }));
		report.setTitleArea(new Area().add(0, 0, "Sales by region"));
		report.setHeaderArea(new Area().add(0, 1, "Region").add(1, 1, "Amount").add(2, 1, "Share"));
		// Cell texts are stored and written exactly as given; nothing here evaluates the
		// formula-like strings.
		report.setGroupArea(new Area().add(0, 2, "=$region").add(1, 2, "=SUM(amount)"));
		report.setCalculateArea(new Area().add(0, 3, "Total").add(1, 3, "=B3"));
		return report;
	}

	/**
	 * The root element is added around whatever the report appends, and fromXML hands that same
	 * root to readXML.
	 */
	public static String toXML(Report report) {
		StringBuffer buffer = new StringBuffer("<SummaryReport>");
		report.asXML(buffer);
		return buffer.append("</SummaryReport>").toString();
	}

	public static Report fromXML(String xml) throws Exception {
		// Parses with a default factory; malformed text throws from parse before any report is
		// created.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		Report report = new Report();
		report.readXML(root);
		return report;
	}

	/**
	 * Drains the iterator and puts a space before each value, so an empty iterator gives an empty
	 * string.
	 */
	private static String values(IDoubleIterator it) {
		StringBuffer buffer = new StringBuffer();
		while (it.hasNext()) {
			buffer.append(' ').append(it.next());
		}
		return buffer.toString();
	}

	/**
	 * Collects only direct children with that tag, in document order. Text nodes and deeper
	 * elements of the same name are not collected.
	 */
	private static List childElements(Element element, String name) {
		List list = new ArrayList();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element && name.equals(node.getNodeName())) {
				list.add(node);
			}
		}
		return list;
	}

	/**
	 * The report: its last column and row are those of its widths and heights.
	 */
	public static class Report extends AbstractSummaryReport {
		public int getLastColumn() {
			// Returning -1 when there is no width list makes main's column loop run zero times.
			return getColumnWidthList() == null ? -1 : getColumnWidthList().getLastIndex();
		}

		public int getLastRow() {
			return getRowHeightList() == null ? -1 : getRowHeightList().getLastIndex();
		}
	}

	/**
	 * Named texts, serving as a parameter, both source managers and the settings.
	 */
	public static class Props implements IParameter, IDataSourceManager, IEnumSourceManager, IReportSettings {
		private Map map = new TreeMap();

		public Props() {
		}

		/**
		 * Returns this so puts can be chained; a repeated key keeps its last value.
		 */
		public Props put(String key, String value) {
			map.put(key, value);
			return this;
		}

		public void asXML(StringBuffer buffer) {
			for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry)it.next();
				// One Prop per entry, with the key in an attribute and the value as CDATA.
				buffer.append("<Prop key=\"").append(entry.getKey()).append("\"><![CDATA[").append(entry.getValue()).append("]]></Prop>");
			}
		}

		public void writeXML(PrintWriter writer) {
			StringBuffer buffer = new StringBuffer();
			asXML(buffer);
			// Prints exactly the text asXML builds, so both forms of output match.
			writer.print(buffer);
		}

		public void readXML(Element element) {
			List list = childElements(element, "Prop");
			for (int i = 0; i < list.size(); i++) {
				Element prop = (Element)list.get(i);
				// Adds to the entries already present instead of clearing them, so reading into a
				// filled Props merges the two.
				map.put(prop.getAttribute("key"), prop.getTextContent());
			}
		}

		/**
		 * The new map gets the same entries; the string keys and values are shared.
		 */
		public Object clone() {
			Props props = new Props();
			props.map.putAll(map);
			return props;
		}
	}

	/**
	 * Column widths or row heights.
	 */
	public static class Sizes implements IDynamicValueList {
		private double[] values = new double[0];

		public Sizes() {
		}

		public Sizes(double[] values) {
			// Keeps the given array itself; clone is what makes a copy.
			this.values = values;
		}

		public int getLastIndex() {
			return values.length - 1;
		}

		public double get(int index) {
			// Any index outside 0 to getLastIndex gives 0.0 instead of throwing.
			return index >= 0 && index < values.length ? values[index] : 0.0;
		}

		public void asXML(StringBuffer buffer) {
			for (int i = 0; i < values.length; i++) {
				// Writes comma-joined doubles, so {80, 60, 60} gives 80.0,60.0,60.0.
				buffer.append(i == 0 ? "" : ",").append(values[i]);
			}
		}

		public void readXML(Element element) {
			String text = element.getTextContent().trim();
			// Blank text becomes an empty list, because splitting an empty string gives one empty
			// part that parseDouble rejects. Any other non-number part throws
			// NumberFormatException.
			String[] parts = text.length() == 0 ? new String[0] : text.split(",");
			values = new double[parts.length];
			for (int i = 0; i < parts.length; i++) {
				values[i] = Double.parseDouble(parts[i]);
			}
		}

		public Object clone() {
			return new Sizes(values.clone());
		}
	}

	/**
	 * A cell: its place and its text.
	 */
	public static class Cell implements ICellElement {
		private int column;
		private int row;
		private String value;

		public Cell(int column, int row, String value) {
			this.column = column;
			this.row = row;
			this.value = value;
		}

		public String toString() {
			return value;
		}
	}

	/**
	 * The cells of one area; it serves as each of the four areas.
	 */
	public static class Area implements ITitleArea, IHeaderArea, IGroupArea, ICalculateArea {
		private List cellList = new ArrayList();

		public Area() {
		}

		public Area add(int column, int row, String value) {
			cellList.add(new Cell(column, row, value));
			return this;
		}

		/**
		 * A linear search that returns the first cell added at that place, so a later duplicate is
		 * never returned.
		 */
		public ICellElement getCellElement(int column, int row) {
			for (int i = 0; i < cellList.size(); i++) {
				Cell cell = (Cell)cellList.get(i);
				if (cell.column == column && cell.row == row) {
					return cell;
				}
			}
			return null;
		}

		public void asXML(StringBuffer buffer) {
			for (int i = 0; i < cellList.size(); i++) {
				Cell cell = (Cell)cellList.get(i);
				buffer.append("<Cell column=\"").append(cell.column).append("\" row=\"").append(cell.row);
				buffer.append("\"><![CDATA[").append(cell.value).append("]]></Cell>");
			}
		}

		public void readXML(Element element) {
			List list = childElements(element, "Cell");
			for (int i = 0; i < list.size(); i++) {
				Element cell = (Element)list.get(i);
				// Appends to the cells already present. A missing or non-numeric column or row
				// makes parseInt throw NumberFormatException.
				add(Integer.parseInt(cell.getAttribute("column")), Integer.parseInt(cell.getAttribute("row")), cell.getTextContent());
			}
		}

		public Object clone() {
			Area area = new Area();
			// Copies the list but shares the Cell objects.
			area.cellList.addAll(cellList);
			return area;
		}
	}
}
