package com.fr.report;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;

/**
 * The cells whose top-left corner is in one row, in column order. The static methods work on a
 * list of rows (index = row), the storage of a report or of a group report's section.
 */
public class CellElementRow implements Serializable, Cloneable {
	private List cellList = new ArrayList();

	public int size() {
		return cellList.size();
	}

	public CellElement get(int index) {
		return (CellElement)cellList.get(index);
	}

	public CellElement[] toArray() {
		return (CellElement[])cellList.toArray(new CellElement[cellList.size()]);
	}

	/**
	 * Puts the cell in column order; a cell already at its column is replaced when override is
	 * true, and kept otherwise.
	 */
	public void add(CellElement cellElement, boolean override) {
		int i = 0;
		while(i < cellList.size() && get(i).getColumn() < cellElement.getColumn()) {
			i++;
		}
		if(i < cellList.size() && get(i).getColumn() == cellElement.getColumn()) {
			if(override) {
				cellList.set(i, cellElement);
			}
		} else {
			cellList.add(i, cellElement);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		CellElementRow row = (CellElementRow)super.clone();
		row.cellList = new ArrayList();
		for(int i = 0; i < cellList.size(); i++) {
			row.cellList.add(get(i).clone());
		}
		return row;
	}

	/**
	 * The cell whose area covers (column, row) in the rows, or null.
	 */
	public static CellElement getCellElement(List rowList, int column, int row) {
		for(int r = Math.min(row, rowList.size() - 1); r >= 0; r--) {
			CellElementRow ceRow = (CellElementRow)rowList.get(r);
			for(int i = 0; ceRow != null && i < ceRow.size(); i++) {
				CellElement ce = ceRow.get(i);
				if(ce.getColumn() <= column && column < ce.getColumn() + ce.getColumnSpan() && row < r + ce.getRowSpan()) {
					return ce;
				}
			}
		}
		return null;
	}

	public static void addCellElement(List rowList, CellElement cellElement, boolean override) {
		while(rowList.size() <= cellElement.getRow()) {
			rowList.add(new CellElementRow());
		}
		((CellElementRow)rowList.get(cellElement.getRow())).add(cellElement, override);
	}

	/**
	 * All the cells of the rows, row by row.
	 */
	public static Iterator cellIterator(List rowList) {
		List list = new ArrayList();
		for(int r = 0; r < rowList.size(); r++) {
			CellElementRow ceRow = (CellElementRow)rowList.get(r);
			for(int i = 0; ceRow != null && i < ceRow.size(); i++) {
				list.add(ceRow.get(i));
			}
		}
		return list.iterator();
	}

	public static List cloneRowList(List rowList) throws CloneNotSupportedException {
		List list = new ArrayList();
		for(int r = 0; r < rowList.size(); r++) {
			list.add(rowList.get(r) == null ? null : ((CellElementRow)rowList.get(r)).clone());
		}
		return list;
	}

	/**
	 * Writes &lt;tag attributes&gt;, the cells as &lt;C&gt; elements and &lt;/tag&gt;.
	 */
	public static void writeRowList(PrintWriter writer, List rowList, String tag, String attributes) {
		writer.println("<" + tag + attributes + ">");
		Iterator it = cellIterator(rowList);
		while(it.hasNext()) {
			((CellElement)it.next()).writeXML(writer);
		}
		writer.println("</" + tag + ">");
	}

	/**
	 * Reads the C children of the element into a new list of rows, with rowCount rows at least.
	 */
	public static List readRowList(Element element, int rowCount) {
		List rowList = new ArrayList();
		while(rowList.size() < rowCount) {
			rowList.add(new CellElementRow());
		}
		List children = BaseUtils.getChildElements(element);
		for(int i = 0; i < children.size(); i++) {
			Element child = (Element)children.get(i);
			if("C".equals(child.getTagName())) {
				CellElement ce = new CellElement();
				ce.readXML(child);
				addCellElement(rowList, ce, true);
			}
		}
		return rowList;
	}
}
