package com.fr.report.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.list.IntList;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.core.DataUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.CellGroupAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.painter.core.AbstractGroupCalculator;
import com.fr.report.painter.core.Column;
import com.fr.report.painter.core.ConditionGroup;
import com.fr.report.painter.core.DSColumn;
import com.fr.report.painter.core.DefaultGroupCalculator;
import com.fr.report.painter.core.ExpandSerial;
import com.fr.report.painter.core.Group;
import com.fr.report.painter.core.GroupAttr;
import com.fr.report.painter.core.SelectCount;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

/**
 * Fills a sheet. A data column (DSColumn) or number sequence (ExpandSerial) expands into rows
 * (CellExpandAttr direction 0, the default) or columns (1), one instance per group; 2 does not
 * expand. A cell's left parent is the one its CellExpandAttr names, else the nearest cell expanding
 * into rows to its left in its row (a cell whose span covers the row counts); its up parent is the
 * one named, else the nearest cell expanding into columns above it in its column. An expanding
 * cell repeats its rows (its row span) once per instance, inside each instance of its left parent,
 * and its columns likewise inside its up parent; cells that do not expand are copied with the rows
 * and columns they stand in. A data column takes only the rows of the instances of its parents on
 * the same data set, passing its condition, grouped by its group calculator (none: one group per
 * row), chosen by its select count. Each filled cell keeps its template place (SOURCE) and the
 * instances it stands in (CONTEXT) as attributes, which formulas read through ExWorkSheet.
 */
public class SheetFiller {
	public static final String SOURCE = "SRC";
	public static final String CONTEXT = "CTX";

	private static final int DOWN = CellExpandAttr.TOP_TO_BOTTOM;
	private static final int ACROSS = CellExpandAttr.LEFT_TO_RIGHT;
	// states of a filled place of a cell along one direction
	private static final int COVERED = -1;
	private static final int REPEAT = 0;

	private Report sheet;
	private Report owner;
	private Map parameterValues;
	private Map collectedTableDataMap;
	private Map usedTableDataMap = new HashMap();
	private Calculator calculator = new Calculator();
	private Planar grid = new Planar();
	private List rceList = new ArrayList();
	private int nextId = 0;

	/**
	 * @param owner the report whose table data the cells name (the sheet or its workbook)
	 * @param collectedTableDataMap table data clones that collecting the parameters made, by name
	 */
	public SheetFiller(Report sheet, Report owner, Map parameterValues, Map collectedTableDataMap) {
		this.sheet = sheet;
		this.owner = owner;
		this.parameterValues = parameterValues == null ? new HashMap() : parameterValues;
		this.collectedTableDataMap = collectedTableDataMap == null ? new HashMap() : collectedTableDataMap;
		Iterator it = this.parameterValues.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			calculator.set("$" + entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Lays the filled cells, row heights and column widths into result and evaluates its formulas.
	 */
	public void fill(ExWorkSheet result) {
		Iterator it = sheet.cellIterator();
		while(it.hasNext()) {
			RCellElement rce = new RCellElement((CellElement)it.next());
			rceList.add(rce);
			Planar.setSpanCellElement(grid, rce.ce.getRow(), rce.ce.getColumn(), new SpanCellElement(rce));
		}
		for(int i = 0; i < rceList.size(); i++) {
			findParents((RCellElement)rceList.get(i));
		}
		List rowItems = new ArrayList();
		layout(DOWN, 0, sheet.getRowCount(), new HashMap(), rowItems);
		List colItems = new ArrayList();
		layout(ACROSS, 0, sheet.getColumnCount(), new HashMap(), colItems);

		for(int i = 0; i < rowItems.size(); i++) {
			Item rowItem = (Item)rowItems.get(i);
			result.setRowHeight(i, sheet.getRowHeight(rowItem.t));
			for(int j = 0; j < colItems.size(); j++) {
				Item colItem = (Item)colItems.get(j);
				if(i == 0) {
					result.setColumnWidth(j, sheet.getColumnWidth(colItem.t));
				}
				Object o = rowItem.t < grid.height() ? grid.get(rowItem.t, colItem.t) : null;
				if(o instanceof SpanCellElement) {
					emit(result, ((SpanCellElement)o).rce, rowItems, i, colItems, j);
				}
			}
		}
		result.setParameterValues(parameterValues);
		result.recalculate();
	}

	private void emit(ExWorkSheet result, RCellElement rce, List rowItems, int i, List colItems, int j) {
		int rowState = state(rce, DOWN, rowItems, i);
		int colState = state(rce, ACROSS, colItems, j);
		if(rowState == COVERED || colState == COVERED) {
			return;
		}
		CellElement ce = rce.ce;
		CellGroupAttr groupAttr = ce.getCellGroupAttr() == null ? CellGroupAttr.DEFAULT_CELLGROUPATTR : ce.getCellGroupAttr();
		boolean merge = groupAttr.isMergeSameCellsVertically();
		int rowSpan = rowState > 0 && (ce.getRowSpan() > 1 || merge) ? rowState : 1;
		int colSpan = colState > 0 && (ce.getColumnSpan() > 1 || merge) ? colState : 1;
		Map ctx = new HashMap(((Item)rowItems.get(i)).ctx);
		ctx.putAll(((Item)colItems.get(j)).ctx);

		Object value = ce.getValue();
		if(direction(rce) != CellExpandAttr.NONE) {
			NCellElement nce = (NCellElement)ctx.get(rce);
			value = nce == null ? null : nce.value;
		} else if(value instanceof DSColumn || value instanceof ExpandSerial) {
			List instances = instances(rce, ctx);
			value = instances.isEmpty() ? null : ((NCellElement)instances.get(0)).value;
		} else if(value instanceof Formula) {
			value = new Formula(((Formula)value).getContent());
		}
		if((rowState == REPEAT || colState == REPEAT) && groupAttr.isHideSameCellVertically()) {
			value = null;
		}
		CellElement filled = ce.deriveCellElement(j, i, colSpan, rowSpan);
		filled.setValue(value);
		Map attributes = ce.getAttributes() == null ? new LinkedHashMap() : new LinkedHashMap(ce.getAttributes());
		attributes.put(SOURCE, new ColumnRow(ce.getColumn(), ce.getRow()));
		Map context = new HashMap();
		Iterator it = ctx.values().iterator();
		while(it.hasNext()) {
			NCellElement nce = (NCellElement)it.next();
			context.put(new ColumnRow(nce.rce.ce.getColumn(), nce.rce.ce.getRow()), new Integer(nce.id));
		}
		attributes.put(CONTEXT, context);
		filled.setAttributes(attributes);
		result.addCellElement(filled, true);
	}

	/**
	 * Along one direction, at the filled place index of the cell's first template row or column:
	 * COVERED when an earlier place of the same instances holds it, REPEAT when an expanding cell is
	 * shown again there, else the count of places its instances fill from there.
	 */
	private int state(RCellElement rce, int dir, List items, int index) {
		int start = start(rce.ce, dir);
		int span = span(rce.ce, dir);
		List key = key(rce, dir);
		Item item = (Item)items.get(index);
		if(index > 0) {
			Item prev = (Item)items.get(index - 1);
			if(prev.t >= start && prev.t < start + span && sameInstances(prev, item, key)) {
				boolean merge = rce.ce.getCellGroupAttr() != null && rce.ce.getCellGroupAttr().isMergeSameCellsVertically();
				return span == 1 && !merge && direction(rce) == dir ? REPEAT : COVERED;
			}
		}
		int count = 1;
		while(index + count < items.size()) {
			Item next = (Item)items.get(index + count);
			if(next.t < start || next.t >= start + span || !sameInstances(next, item, key)) {
				break;
			}
			count++;
		}
		return count;
	}

	private static boolean sameInstances(Item a, Item b, List key) {
		for(int i = 0; i < key.size(); i++) {
			if(a.ctx.get(key.get(i)) != b.ctx.get(key.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The cell, when it expands that way, and its parents that way, nearest first.
	 */
	private List key(RCellElement rce, int dir) {
		List key = new ArrayList();
		RCellElement cur = direction(rce) == dir ? rce : parent(rce, dir);
		while(cur != null && !key.contains(cur)) {
			key.add(cur);
			cur = parent(cur, dir);
		}
		return key;
	}

	/**
	 * Adds the filled rows (or columns) of template rows from..to-1: each expanding cell starting
	 * there whose parent is placed repeats its rows once per instance.
	 */
	private void layout(int dir, int from, int to, Map ctx, List out) {
		int t = from;
		while(t < to) {
			RCellElement expanding = null;
			for(int i = 0; i < rceList.size() && expanding == null; i++) {
				RCellElement rce = (RCellElement)rceList.get(i);
				RCellElement parent = parent(rce, dir);
				if(direction(rce) == dir && start(rce.ce, dir) == t && t + span(rce.ce, dir) <= to && !ctx.containsKey(rce)
					&& (parent == null || ctx.containsKey(parent))) {
					expanding = rce;
				}
			}
			if(expanding == null) {
				out.add(new Item(t, ctx));
				t++;
				continue;
			}
			List instances = instances(expanding, ctx);
			if(instances.isEmpty()) {
				// an empty expansion keeps one blank instance
				instances.add(new NCellElement(expanding, nextId++, null, new int[0]));
			}
			for(int i = 0; i < instances.size(); i++) {
				Map sub = new HashMap(ctx);
				sub.put(expanding, instances.get(i));
				layout(dir, t, t + span(expanding.ce, dir), sub, out);
			}
			t += span(expanding.ce, dir);
		}
	}

	private void findParents(RCellElement rce) {
		CellElement ce = rce.ce;
		CellExpandAttr attr = ce.getCellExpandAttr();
		if(attr != null && attr.getLeftParent() != null) {
			rce.leftParent = cellAt(attr.getLeftParent().row, attr.getLeftParent().column);
		} else {
			for(int c = ce.getColumn() - 1; c >= 0 && rce.leftParent == null; c--) {
				RCellElement left = cellAt(ce.getRow(), c);
				if(left != null && left != rce && direction(left) == DOWN) {
					rce.leftParent = left;
				}
			}
		}
		if(attr != null && attr.getUpParent() != null) {
			rce.upParent = cellAt(attr.getUpParent().row, attr.getUpParent().column);
		} else {
			for(int r = ce.getRow() - 1; r >= 0 && rce.upParent == null; r--) {
				RCellElement up = cellAt(r, ce.getColumn());
				if(up != null && up != rce && direction(up) == ACROSS) {
					rce.upParent = up;
				}
			}
		}
		if(rce.leftParent == rce) {
			rce.leftParent = null;
		}
		if(rce.upParent == rce) {
			rce.upParent = null;
		}
		if(rce.leftParent != null) {
			rce.leftParent.addSon(rce);
		}
		if(rce.upParent != null) {
			rce.upParent.addSon(rce);
		}
	}

	/**
	 * The template cell covering (row, column), or null.
	 */
	private RCellElement cellAt(int row, int column) {
		if(row < 0 || column < 0 || row >= grid.height()) {
			return null;
		}
		Object o = grid.get(row, column);
		if(o instanceof Span) {
			o = ((Span)o).sce;
		}
		return o instanceof SpanCellElement ? ((SpanCellElement)o).rce : null;
	}

	/**
	 * The parent that way, when it expands that way.
	 */
	private static RCellElement parent(RCellElement rce, int dir) {
		RCellElement parent = dir == DOWN ? rce.leftParent : rce.upParent;
		return parent != null && direction(parent) == dir ? parent : null;
	}

	/**
	 * How the cell expands; NONE for a cell that is no data column or sequence.
	 */
	static int direction(RCellElement rce) {
		Object value = rce.ce.getValue();
		if(!(value instanceof DSColumn) && !(value instanceof ExpandSerial)) {
			return CellExpandAttr.NONE;
		}
		return rce.ce.getCellExpandAttr() == null ? DOWN : rce.ce.getCellExpandAttr().getDirection();
	}

	private static int start(CellElement ce, int dir) {
		return dir == DOWN ? ce.getRow() : ce.getColumn();
	}

	private static int span(CellElement ce, int dir) {
		return dir == DOWN ? ce.getRowSpan() : ce.getColumnSpan();
	}

	/**
	 * The instances of a data column or sequence among the instances of ctx.
	 */
	private List instances(RCellElement rce, Map ctx) {
		List list = new ArrayList();
		Object value = rce.ce.getValue();
		if(value instanceof ExpandSerial) {
			ExpandSerial serial = (ExpandSerial)value;
			Object[] results = ExpandSerial.getResult(serial, calculator);
			Formula formula = serial.getFormula();
			boolean plain = formula == null || "$$$".equals(formula.getContent()) || "=$$$".equals(formula.getContent());
			for(int i = 0; i < results.length; i++) {
				Object result = results[i];
				if(!plain) {
					calculator.set("$$$", result);
					result = ScriptUtils.executeFormula(calculator, new Formula(formula.getContent()));
				}
				list.add(new NCellElement(rce, nextId++, result, null));
			}
			return list;
		}
		DSColumn dsColumn = (DSColumn)value;
		TableData tableData = getTableData(dsColumn.getDSName());
		if(tableData == null) {
			return list;
		}
		int column = columnIndex(tableData, dsColumn.getColumn());
		int[] rows = parentRows(rce, dsColumn.getDSName(), ctx, new ArrayList());
		if(rows == null) {
			IntList all = new IntList();
			for(int r = 0; tableData.hasRow(r); r++) {
				all.add(r);
			}
			rows = all.toArray();
		}
		Condition condition = dsColumn.getLiteCondition();
		if(condition != null) {
			IntList passed = new IntList();
			for(int i = 0; i < rows.length; i++) {
				if(condition.eval(tableData, rowValues(tableData, rows[i]), calculator)) {
					passed.add(rows[i]);
				}
			}
			rows = passed.toArray();
		}
		List groups = group(tableData, rows, column, dsColumn.getGroupCalculator());
		groups = select(groups, dsColumn.getSelectCount());
		for(int i = 0; i < groups.size(); i++) {
			Group group = (Group)groups.get(i);
			list.add(new NCellElement(rce, nextId++, group.getValue() == Primitive.NULL ? null : group.getValue(), group.getArray()));
		}
		return list;
	}

	/**
	 * The rows shared by the instances in ctx of the nearest parents on the same data set; null when
	 * there are none.
	 */
	private static int[] parentRows(RCellElement rce, String dsName, Map ctx, List visited) {
		int[] rows = null;
		RCellElement[] parents = {rce.leftParent, rce.upParent};
		for(int i = 0; i < parents.length; i++) {
			RCellElement parent = parents[i];
			if(parent == null || visited.contains(parent)) {
				continue;
			}
			visited.add(parent);
			NCellElement nce = (NCellElement)ctx.get(parent);
			int[] parentRows;
			if(nce != null && nce.rows != null && parent.ce.getValue() instanceof DSColumn
				&& ComparatorUtils.equals(dsName, ((DSColumn)parent.ce.getValue()).getDSName())) {
				parentRows = nce.rows;
			} else {
				parentRows = parentRows(parent, dsName, ctx, visited);
			}
			rows = rows == null ? parentRows : intersect(rows, parentRows);
		}
		return rows;
	}

	private static int[] intersect(int[] a, int[] b) {
		if(b == null) {
			return a;
		}
		IntList list = new IntList();
		for(int i = 0; i < a.length; i++) {
			for(int j = 0; j < b.length; j++) {
				if(a[i] == b[j]) {
					list.add(a[i]);
					break;
				}
			}
		}
		return list.toArray();
	}

	/**
	 * The groups of the rows in order of first appearance: condition groups of a GroupAttr in its
	 * order (an empty one only when forced), then the others as it says; without a group calculator
	 * each row is its own group.
	 */
	private List group(TableData tableData, int[] rows, int column, AbstractGroupCalculator groupCalculator) {
		List values = new ArrayList();
		List members = new ArrayList();
		GroupAttr attr = groupCalculator instanceof DefaultGroupCalculator ? ((DefaultGroupCalculator)groupCalculator).getAttr() : null;
		if(attr != null) {
			for(int i = 0; i < attr.getGroupCount(); i++) {
				values.add(attr.getConditionGroup(i).getDisplay());
				members.add(new IntList());
			}
		}
		int conditionGroupCount = values.size();
		for(int i = 0; i < rows.length; i++) {
			Object value = column < 0 ? null : tableData.getValueAt(rows[i], column);
			if(groupCalculator == null) {
				values.add(value);
				IntList one = new IntList();
				one.add(rows[i]);
				members.add(one);
				continue;
			}
			Object[] owners;
			if(attr != null) {
				owners = conditionOwners(attr, tableData, rows[i], value);
			} else {
				owners = groupCalculator.owner(tableData, rows[i], column, calculator);
			}
			for(int k = 0; k < owners.length; k++) {
				int index = -1;
				if(attr != null && owners[k] instanceof Integer && ((Integer)owners[k]).intValue() < conditionGroupCount) {
					index = ((Integer)owners[k]).intValue();
				} else {
					Object key = owners[k] instanceof Object[] ? ((Object[])owners[k])[0] : owners[k];
					for(int g = conditionGroupCount; g < values.size() && index < 0; g++) {
						if(ComparatorUtils.equals(values.get(g), key)) {
							index = g;
						}
					}
					if(index < 0) {
						values.add(key);
						members.add(new IntList());
						index = values.size() - 1;
					}
				}
				((IntList)members.get(index)).add(rows[i]);
			}
		}
		List groups = new ArrayList();
		for(int g = 0; g < values.size(); g++) {
			IntList list = (IntList)members.get(g);
			if(list.size() > 0 || (g < conditionGroupCount && attr.isForce())) {
				groups.add(new Group(values.get(g), list.toArray()));
			}
		}
		return groups;
	}

	/**
	 * The condition groups (by index, an Integer) a row passes; one that passes none goes to the
	 * others' group (a one-value array holding its name), to the group of its own value, or nowhere.
	 */
	private Object[] conditionOwners(GroupAttr attr, TableData tableData, int row, Object value) {
		Object[] rowValues = rowValues(tableData, row);
		List owners = new ArrayList();
		for(int i = 0; i < attr.getGroupCount(); i++) {
			ConditionGroup group = attr.getConditionGroup(i);
			if(group.getCondition() == null || group.getCondition().eval(tableData, rowValues, calculator)) {
				owners.add(new Integer(i));
			}
		}
		if(owners.isEmpty()) {
			if(attr.getOther() == GroupAttr.TOGETHER) {
				owners.add(new Object[] {attr.getOdisplay()});
			} else if(attr.getOther() == GroupAttr.LEAVE) {
				owners.add(new Object[] {value});
			}
		}
		return owners.toArray();
	}

	/**
	 * The groups the select count keeps: the first or last count, those at odd or even places, or
	 * those at the places (from 1) its serial lists, in that order.
	 */
	private static List select(List groups, SelectCount selectCount) {
		if(selectCount == null) {
			return groups;
		}
		List list = new ArrayList();
		int size = groups.size();
		switch(selectCount.getType()) {
			case SelectCount.TOP:
				return new ArrayList(groups.subList(0, Math.min(Math.max(selectCount.getCount(), 0), size)));
			case SelectCount.BOTTOM:
				return new ArrayList(groups.subList(Math.max(size - Math.max(selectCount.getCount(), 0), 0), size));
			case SelectCount.ODD:
			case SelectCount.EVEN:
				for(int i = selectCount.getType() == SelectCount.ODD ? 0 : 1; i < size; i += 2) {
					list.add(groups.get(i));
				}
				return list;
			case SelectCount.SPECIFY:
				IntList places = IntList.toIntListDecimal(selectCount.getSerial() == null ? "" : selectCount.getSerial(), ',');
				for(int i = 0; i < places.size(); i++) {
					if(places.get(i) >= 1 && places.get(i) <= size) {
						list.add(groups.get(places.get(i) - 1));
					}
				}
				return list;
			default:
				return groups;
		}
	}

	private static Object[] rowValues(TableData tableData, int row) {
		Object[] values = new Object[tableData.getColumnCount()];
		for(int c = 0; c < values.length; c++) {
			values[c] = tableData.getValueAt(row, c);
		}
		return values;
	}

	private static int columnIndex(TableData tableData, Column column) {
		if(column == null) {
			return -1;
		}
		if(column.getColumnName() == null) {
			return column.getColumnIndex() < tableData.getColumnCount() ? column.getColumnIndex() : -1;
		}
		for(int c = 0; c < tableData.getColumnCount(); c++) {
			if(column.getColumnName().equalsIgnoreCase(tableData.getColumnName(c))) {
				return c;
			}
		}
		return -1;
	}

	/**
	 * The table data of that name, once per filling: a clone of the owner's own, else the one
	 * collected with the parameters, else a clone of the DatasourceManager's; its parameters take
	 * the parameter values of the same names.
	 */
	private TableData getTableData(String name) {
		if(usedTableDataMap.containsKey(name)) {
			return (TableData)usedTableDataMap.get(name);
		}
		TableData tableData = null;
		try {
			tableData = owner.getTableData(name);
			if(tableData != null) {
				tableData = (TableData)tableData.clone();
			} else if((tableData = (TableData)collectedTableDataMap.get(name)) != null) {
				// read again with the values set now
				tableData.release();
			} else {
				tableData = DataUtils.getClonedTableData(FRContext.getFRContext().getDatasourceManager(), name);
			}
		} catch(Exception e) {
			FRCoreContext.log(e);
		}
		Parameter[] parameters = tableData == null ? null : tableData.getParameters();
		for(int i = 0; parameters != null && i < parameters.length; i++) {
			if(parameters[i] != null && parameterValues.containsKey(parameters[i].getName())) {
				parameters[i].setValue(parameterValues.get(parameters[i].getName()));
			}
		}
		usedTableDataMap.put(name, tableData);
		return tableData;
	}

	/**
	 * A filled row (or column): its template row and the instances it stands in.
	 */
	private static class Item {
		int t;
		Map ctx;

		Item(int t, Map ctx) {
			this.t = t;
			this.ctx = ctx;
		}
	}
}
