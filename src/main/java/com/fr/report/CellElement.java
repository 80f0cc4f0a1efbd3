/*
 * Holds one cell's position, content and optional attributes, which are null until set, and moves
 * them to and from a C element. readXML fills the fields from the attributes and from child
 * elements matched by tag, and writeXML writes them back in a fixed order, leaving out spans of 1
 * and null parts. clone copies the attribute objects, a formula or XMLable value and two of the
 * maps, so deriveCellElement can place a copy elsewhere without sharing those with the source.
 * paintContent draws only painters and images.
 */
package com.fr.report;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGUIAttr;
import com.fr.report.cellElement.CellGroupAttr;
import com.fr.report.cellElement.CellWriteAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.highlight.HighlightGroup;
import com.fr.report.hyperlink.Hyperlink;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * A cell: its place and span (0-based), its value, style and attributes, the dictionary map of its
 * items, its named hyperlinks, and attributes of a filled report (such as "DEL" marking a deleted
 * row). XML: &lt;C c="0" r="0" cs="1" rs="1"&gt; with the value (&lt;O&gt;), &lt;Style&gt;, the
 * attributes' own elements, &lt;Map&gt; and &lt;HyperlinkMap&gt;.
 */
public class CellElement implements XMLable, java.io.Serializable {
	private int column;
	private int row;
	/**
	 * A span counts the columns or rows the cell covers, starting at its own, so 1 covers just
	 * that column or row.
	 */
	private int columnSpan = 1;
	private int rowSpan = 1;
	private Object value = null;
	private Style style = null;
	private CellGUIAttr cellGUIAttr = null;
	private CellExpandAttr cellExpandAttr = null;
	private CellWriteAttr cellWriteAttr = null;
	private CellGroupAttr cellGroupAttr = null;
	private HighlightGroup highlightGroup = null;
	/**
	 * clone shares this map and the style with the copy, unlike hyperlinkMap and attributes.
	 */
	private Map map = null;
	private Map hyperlinkMap = null;
	/**
	 * Not read by readXML or written by writeXML, so it lives only in memory and is passed on by
	 * clone.
	 */
	private Map attributes = null;

	public CellElement() {
	}

	public CellElement(int column, int row) {
		this(column, row, null);
	}

	public CellElement(int column, int row, Object value) {
		this.column = column;
		this.row = row;
		this.value = value;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumnSpan() {
		return columnSpan;
	}

	public void setColumnSpan(int columnSpan) {
		this.columnSpan = columnSpan;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public CellGUIAttr getCellGUIAttr() {
		return cellGUIAttr;
	}

	public void setCellGUIAttr(CellGUIAttr cellGUIAttr) {
		this.cellGUIAttr = cellGUIAttr;
	}

	public CellExpandAttr getCellExpandAttr() {
		return cellExpandAttr;
	}

	public void setCellExpandAttr(CellExpandAttr cellExpandAttr) {
		this.cellExpandAttr = cellExpandAttr;
	}

	public CellWriteAttr getCellWriteAttr() {
		return cellWriteAttr;
	}

	public void setCellWriteAttr(CellWriteAttr cellWriteAttr) {
		this.cellWriteAttr = cellWriteAttr;
	}

	public CellGroupAttr getCellGroupAttr() {
		return cellGroupAttr;
	}

	public void setCellGroupAttr(CellGroupAttr cellGroupAttr) {
		this.cellGroupAttr = cellGroupAttr;
	}

	public HighlightGroup getHighlightGroup() {
		return highlightGroup;
	}

	public void setHighlightGroup(HighlightGroup highlightGroup) {
		this.highlightGroup = highlightGroup;
	}

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	/**
	 * The hyperlinks by name, in order; null when there are none.
	 */
	public Map getHyperlinkMap() {
		return hyperlinkMap;
	}

	public void setHyperlinkMap(Map hyperlinkMap) {
		this.hyperlinkMap = hyperlinkMap;
	}

	public Map getAttributes() {
		return attributes;
	}

	public void setAttributes(Map attributes) {
		this.attributes = attributes;
	}

	/**
	 * A copy moved to (column, row).
	 */
	public CellElement deriveCellElement(int column, int row) {
		return deriveCellElement(column, row, columnSpan, rowSpan);
	}

	/**
	 * Spans are replaced too; for example, deriving a 2x1 cell at (5, 3) with spans 1 and 1 gives
	 * a 1x1 copy there and leaves the source unchanged.
	 */
	public CellElement deriveCellElement(int column, int row, int columnSpan, int rowSpan) {
		try {
			CellElement ce = (CellElement)clone();
			ce.column = column;
			ce.row = row;
			ce.columnSpan = columnSpan;
			ce.rowSpan = rowSpan;
			return ce;
		} catch(CloneNotSupportedException e) {
			// The checked exception is rethrown unchecked, so callers need not handle it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Draws a drawn value (a Painter, or a formula's result that is one, or an image) into a box of
	 * the given size in pixels.
	 */
	public void paintContent(Graphics2D g2d, double width, double height) {
		// A formula is drawn by its result, and a painter gets Style.DEFAULT_STYLE when the cell
		// has no style.
		Object paintValue = value instanceof Formula ? ((Formula)value).getResult() : value;
		if(paintValue instanceof Painter) {
			((Painter)paintValue).paint(g2d, width, height, style == null ? Style.DEFAULT_STYLE : style);
		} else if(paintValue instanceof Image) {
			// The image is drawn at its own size from the box's top-left corner, not scaled to
			// width and height.
			g2d.drawImage((Image)paintValue, 0, 0, null);
		}
	}

	public void readXML(Element element) {
		// A missing c or r reads as 0 and a missing cs or rs as 1, matching what writeXML leaves
		// out.
		column = BaseUtils.getAttrValue(element, "c", 0);
		row = BaseUtils.getAttrValue(element, "r", 0);
		columnSpan = BaseUtils.getAttrValue(element, "cs", 1);
		rowSpan = BaseUtils.getAttrValue(element, "rs", 1);
		List children = BaseUtils.getChildElements(element);
		// Unknown tags are skipped, a repeated tag replaces the earlier value, and a field without
		// a child keeps what it had.
		for(int i = 0; i < children.size(); i++) {
			Element child = (Element)children.get(i);
			String name = child.getTagName();
			if("O".equals(name)) {
				value = ReportXMLUtils.readObject(child);
			} else if("Style".equals(name)) {
				style = Style.readXML(child);
			} else if("CellGUIAttr".equals(name)) {
				cellGUIAttr = new CellGUIAttr();
				cellGUIAttr.readXML(child);
			} else if("Expand".equals(name)) {
				cellExpandAttr = new CellExpandAttr();
				cellExpandAttr.readXML(child);
			} else if("CellWriteAttr".equals(name)) {
				cellWriteAttr = new CellWriteAttr();
				cellWriteAttr.readXML(child);
			} else if("CellGroupAttr".equals(name)) {
				cellGroupAttr = new CellGroupAttr();
				cellGroupAttr.readXML(child);
			} else if("HighlightGroup".equals(name)) {
				highlightGroup = new HighlightGroup();
				highlightGroup.readXML(child);
			} else if("Map".equals(name)) {
				map = ReportXMLUtils.readMap(child);
			} else if("HyperlinkMap".equals(name)) {
				// The LinkedHashMap keeps entries in document order for writeXML. An Entry without
				// a Hyperlink child is dropped, and a repeated name keeps the later link.
				hyperlinkMap = new LinkedHashMap();
				List entries = BaseUtils.getChildElements(child);
				for(int j = 0; j < entries.size(); j++) {
					Element entry = (Element)entries.get(j);
					Element link = BaseUtils.getChildElement(entry, "Hyperlink");
					if(link != null) {
						hyperlinkMap.put(BaseUtils.getAttrValue(entry, "name"), BaseXMLUtils.readXMLable(link));
					}
				}
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		// c and r are always written and spans only when not 1, so reading with the defaults gives
		// the same cell back.
		writer.print("<C c=\"" + column + "\" r=\"" + row + "\"");
		if(columnSpan != 1) {
			writer.print(" cs=\"" + columnSpan + "\"");
		}
		if(rowSpan != 1) {
			writer.print(" rs=\"" + rowSpan + "\"");
		}
		writer.print(">");
		ReportXMLUtils.writeObject(writer, value);
		if(style != null) {
			style.writeXML(writer);
		}
		// Written in this fixed order; readXML accepts any order because it matches by tag.
		XMLable[] attrs = {cellGUIAttr, cellExpandAttr, cellWriteAttr, cellGroupAttr, highlightGroup};
		for(int i = 0; i < attrs.length; i++) {
			if(attrs[i] != null) {
				attrs[i].writeXML(writer);
			}
		}
		if(map != null) {
			ReportXMLUtils.writeMap(writer, map);
		}
		if(hyperlinkMap != null) {
			writer.print("<HyperlinkMap>");
			Iterator it = hyperlinkMap.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				// String.valueOf turns a null key into the text null.
				writer.print("<Entry name=\"" + BaseXMLUtils.xmlAttrEncode(String.valueOf(entry.getKey())) + "\">");
				// Each value is cast to Hyperlink, so a map holding another type throws
				// ClassCastException here.
				BaseXMLUtils.writeXMLable(writer, (Hyperlink)entry.getValue(), "Hyperlink");
				writer.print("</Entry>");
			}
			writer.print("</HyperlinkMap>");
		}
		writer.println("</C>");
	}

	/**
	 * The copy has its own attributes and value, where they can be copied.
	 */
	public Object clone() throws CloneNotSupportedException {
		CellElement ce = (CellElement)super.clone();
		// Formula is tested before XMLable so a formula always gets its own clone; any other
		// value, such as a string or number, is shared with the copy.
		if(value instanceof Formula) {
			ce.value = ((Formula)value).clone();
		} else if(value instanceof XMLable) {
			ce.value = ((XMLable)value).clone();
		}
		ce.cellGUIAttr = cellGUIAttr == null ? null : (CellGUIAttr)cellGUIAttr.clone();
		ce.cellExpandAttr = cellExpandAttr == null ? null : (CellExpandAttr)cellExpandAttr.clone();
		ce.cellWriteAttr = cellWriteAttr == null ? null : (CellWriteAttr)cellWriteAttr.clone();
		ce.cellGroupAttr = cellGroupAttr == null ? null : (CellGroupAttr)cellGroupAttr.clone();
		ce.highlightGroup = highlightGroup == null ? null : (HighlightGroup)highlightGroup.clone();
		// The new maps keep the same order, but their values, such as the Hyperlink objects, are
		// the same instances.
		ce.hyperlinkMap = hyperlinkMap == null ? null : new LinkedHashMap(hyperlinkMap);
		ce.attributes = attributes == null ? null : new LinkedHashMap(attributes);
		return ce;
	}

	public String toString() {
		// Prints the cell as [position:value], with the position text from ColumnRow.
		return "[" + new com.fr.base.ColumnRow(column, row) + ":" + value + "]";
	}
}
