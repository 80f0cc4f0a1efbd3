/*
 * Wraps a filled sheet whose cells carry the SheetFiller SOURCE attribute (their template place)
 * and CONTEXT attribute (instance ids of the expanding cells). createCalculator builds an
 * ExCalculator that indexes cells by source and resolves references by context agreement.
 * recalculate clears every formula result, then evaluates those still empty; referenced formulas
 * are filled in on demand first. appendData and deleteData rebuild the cell set around a block of
 * rows or columns and adjust sizes before recalculating, and deleteData also records the dropped
 * cells.
 */
package com.fr.report.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.UtilEvalError;

/**
 * A filled sheet (see SheetFiller). Its formulas read a template cell reference as the values the
 * cell was filled into within the formula's own instances (SUM(C2) in a group's row sums that
 * group's C2 values); data rows or columns can be appended and deleted.
 */
public class ExWorkSheet extends WorkSheet {
	/**
	 * Exposed to formulas as $name; setParameterValues replaces the map object itself.
	 */
	private Map parameterValues = new HashMap();
	// the cells of each deleted data row (or column), for the submitters
	private List deletedDataList = new ArrayList();

	public void setParameterValues(Map parameterValues) {
		this.parameterValues = parameterValues;
	}

	/**
	 * Already filled.
	 */
	protected Report executeIn(Report owner, Map parameterValues) {
		// Returns this sheet unchanged; owner and the given values are ignored, and the stored
		// parameter values stay as they were.
		return this;
	}

	/**
	 * The cells of each data row (or column) deleted so far, a List for each.
	 */
	public List getDeletedDataList() {
		// The live list is returned, so callers see later deletions and can alter it.
		return deletedDataList;
	}

	/**
	 * A calculator of this sheet with the parameter values as $name.
	 */
	public Calculator createCalculator() {
		// Each call indexes the cells present now, so a calculator made earlier does not see cells
		// appended afterwards.
		Calculator calculator = new ExCalculator(this);
		Iterator it = parameterValues.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry entry = (Map.Entry)it.next();
			// Each key gets a $ prefix: a parameter named year is read as $year.
			calculator.set("$" + entry.getKey(), entry.getValue());
		}
		calculator.setCurrentReport(this);
		return calculator;
	}

	/**
	 * Evaluates every formula again.
	 */
	public void recalculate() {
		// Clearing every result first makes a formula that references another read a fresh value,
		// because ExCalculator evaluates any referenced formula whose result is null.
		Iterator it = cellIterator();
		while(it.hasNext()) {
			Object value = ((CellElement)it.next()).getValue();
			if(value instanceof Formula) {
				((Formula)value).setResult(null);
			}
		}
		Calculator calculator = createCalculator();
		it = cellIterator();
		while(it.hasNext()) {
			CellElement ce = (CellElement)it.next();
			// The null check skips formulas already evaluated on demand while an earlier formula
			// resolved its references.
			if(ce.getValue() instanceof Formula && ((Formula)ce.getValue()).getResult() == null) {
				calculator.setCurrentCellElement(ce);
				ScriptUtils.executeFormula(calculator, (Formula)ce.getValue());
			}
		}
	}

	/**
	 * Adds a copy of the data row (or column) of the expanded cell at columnRow after it: its
	 * expanded cells empty, its formulas evaluated anew; cells spanning it grow.
	 */
	public void appendData(ColumnRow columnRow) throws FormException {
		CellElement ce = dataCell(columnRow);
		// Refused without a write attribute or when appendType is 2.
		if(ce.getCellWriteAttr() == null || ce.getCellWriteAttr().getAppendType() == 2) {
			throw new FormException("No data can be appended at " + columnRow);
		}
		boolean down = isDown(ce);
		// The block is the data cell's own span: a cell at row 5 with row span 2 gives start 5 and
		// count 2, i.e. rows 5 and 6.
		int start = down ? ce.getRow() : ce.getColumn();
		int count = down ? ce.getRowSpan() : ce.getColumnSpan();
		List cells = allCells();
		// the instances of the copied expanded cells are new ones
		int maxId = 0;
		Map freshIds = new HashMap();
		for(int i = 0; i < cells.size(); i++) {
			CellElement cell = (CellElement)cells.get(i);
			Map context = context(cell);
			Iterator it = context.values().iterator();
			while(it.hasNext()) {
				maxId = Math.max(maxId, ((Integer)it.next()).intValue());
			}
			if(inBlock(cell, down, start, count) && context.containsKey(source(cell))) {
				freshIds.put(source(cell), null);
			}
		}
		Iterator it = new ArrayList(freshIds.keySet()).iterator();
		while(it.hasNext()) {
			freshIds.put(it.next(), new Integer(++maxId));
		}
		// The sheet is emptied and each cell added back after its position or span changes.
		removeAllCellElements();
		for(int i = 0; i < cells.size(); i++) {
			CellElement cell = (CellElement)cells.get(i);
			int from = down ? cell.getRow() : cell.getColumn();
			int span = down ? cell.getRowSpan() : cell.getColumnSpan();
			// Block rows 5 to 6 (count 2): a cell at row 8 moves to 10, a cell at row 4 with span
			// 3 grows to span 5, and a cell at row 5 gets a copy at row 7. Cells ending before the
			// block are re-added unchanged.
			if(from >= start + count) {
				move(cell, down, count, 0);
			} else if(from < start && from + span > start) {
				move(cell, down, 0, count);
			} else if(from >= start) {
				CellElement copy = down ? cell.deriveCellElement(cell.getColumn(), from + count)
					: cell.deriveCellElement(from + count, cell.getRow());
				Map context = new HashMap(context(cell));
				Object value = cell.getValue();
				// A formula gets a new Formula with the same text and no result, and an expanded
				// value cell (its own source in its context) is left empty. Any other value is
				// carried over.
				copy.setValue(value instanceof Formula ? new Formula(((Formula)value).getContent())
					: (context.containsKey(source(cell)) ? null : value));
				// Only the ids of expanding cells in the block change, so the copy keeps its outer
				// instances, such as its group, and forms a new inner instance.
				Iterator keys = freshIds.keySet().iterator();
				while(keys.hasNext()) {
					Object key = keys.next();
					if(context.containsKey(key)) {
						context.put(key, freshIds.get(key));
					}
				}
				// Without an attributes map the context is not stored, and the copy then reads as
				// having an empty context.
				if(copy.getAttributes() != null) {
					copy.getAttributes().put(SheetFiller.CONTEXT, context);
				}
				addCellElement(copy, true);
			}
			// The original is always re-added, after its copy when it has one.
			addCellElement(cell, true);
		}
		DynamicValueList sizes = down ? getRowHeightList() : getColumnWidthList();
		sizes.insert(start + count, count);
		for(int i = 0; i < count; i++) {
			// The block's sizes are repeated in the new positions: heights 20 and 30 at rows 5 to
			// 6 reappear at rows 7 to 8.
			sizes.set(start + count + i, sizes.get(start + i));
		}
		// Ranges and instances changed, so every formula is evaluated anew.
		recalculate();
	}

	/**
	 * Removes the data row (or column) of the expanded cell at columnRow; cells spanning it shrink.
	 */
	public void deleteData(ColumnRow columnRow) throws FormException {
		CellElement ce = dataCell(columnRow);
		// Refused without a write attribute or when deleteType is 0.
		if(ce.getCellWriteAttr() == null || ce.getCellWriteAttr().getDeleteType() == 0) {
			throw new FormException("No data can be deleted at " + columnRow);
		}
		boolean down = isDown(ce);
		int start = down ? ce.getRow() : ce.getColumn();
		int count = down ? ce.getRowSpan() : ce.getColumnSpan();
		List cells = allCells();
		List deleted = new ArrayList();
		removeAllCellElements();
		for(int i = 0; i < cells.size(); i++) {
			CellElement cell = (CellElement)cells.get(i);
			int from = down ? cell.getRow() : cell.getColumn();
			int span = down ? cell.getRowSpan() : cell.getColumnSpan();
			if(from >= start + count) {
				move(cell, down, -count, 0);
			} else if(from < start && from + span > start) {
				// A spanning cell shrinks only by its overlap: at row 4 with span 2, against block
				// rows 5 to 6, it loses 1 row, not 2.
				move(cell, down, 0, -Math.min(count, from + span - start));
			} else if(from >= start) {
				// Cells starting inside the block are collected and not re-added.
				deleted.add(cell);
				continue;
			}
			addCellElement(cell, true);
		}
		DynamicValueList sizes = down ? getRowHeightList() : getColumnWidthList();
		for(int i = 0; i < count; i++) {
			sizes.remove(start);
		}
		// Each deletion adds exactly one List, holding at least the data cell itself.
		deletedDataList.add(deleted);
		recalculate();
	}

	private CellElement dataCell(ColumnRow columnRow) throws FormException {
		CellElement ce = getCellElement(columnRow.column, columnRow.row);
		// The cell's own source must be among its context keys; an expand attribute of NONE is
		// refused even so, while a missing expand attribute is accepted.
		if(ce == null || !context(ce).containsKey(source(ce)) || (ce.getCellExpandAttr() != null
			&& ce.getCellExpandAttr().getDirection() == CellExpandAttr.NONE)) {
			throw new FormException("No expanded data at " + columnRow);
		}
		return ce;
	}

	private static boolean isDown(CellElement ce) {
		return ce.getCellExpandAttr() == null || ce.getCellExpandAttr().getDirection() == CellExpandAttr.TOP_TO_BOTTOM;
	}

	private static boolean inBlock(CellElement cell, boolean down, int start, int count) {
		int from = down ? cell.getRow() : cell.getColumn();
		// Half-open range: start is in the block, start + count is not.
		return from >= start && from < start + count;
	}

	/**
	 * offset shifts the start and grow changes the span; deleteData passes negative values to move
	 * back or shrink.
	 */
	private static void move(CellElement cell, boolean down, int offset, int grow) {
		if(down) {
			cell.setRow(cell.getRow() + offset);
			cell.setRowSpan(cell.getRowSpan() + grow);
		} else {
			cell.setColumn(cell.getColumn() + offset);
			cell.setColumnSpan(cell.getColumnSpan() + grow);
		}
	}

	private List allCells() {
		// A snapshot, so the walk survives removeAllCellElements and re-adding.
		List cells = new ArrayList();
		Iterator it = cellIterator();
		while(it.hasNext()) {
			cells.add(it.next());
		}
		return cells;
	}

	static Object source(CellElement ce) {
		// Null when the cell, its attributes or a stored source is missing.
		return ce == null || ce.getAttributes() == null ? null : ce.getAttributes().get(SheetFiller.SOURCE);
	}

	/**
	 * The instances the filled cell stands in: template place of the expanding cell to instance id.
	 */
	static Map context(CellElement ce) {
		Object context = ce == null || ce.getAttributes() == null ? null : ce.getAttributes().get(SheetFiller.CONTEXT);
		// Anything other than a Map, including absence, gives a new empty map, so callers never
		// get null; a stored map is returned itself, which is why appendData copies it before
		// changing it.
		return context instanceof Map ? (Map)context : new HashMap();
	}

	/**
	 * Reads a cell reference as the values of the cells filled from that template cell whose
	 * instances agree with those of the current cell.
	 */
	private static class ExCalculator extends Calculator {
		/**
		 * sourceMap maps a template place to every cell filled from it; evaluatingSet holds cells
		 * whose formulas are being evaluated.
		 */
		private Map sourceMap = new HashMap();
		private Set evaluatingSet = new HashSet();

		ExCalculator(ExWorkSheet sheet) {
			Iterator it = sheet.cellIterator();
			while(it.hasNext()) {
				CellElement ce = (CellElement)it.next();
				Object source = source(ce);
				if(source != null) {
					List list = (List)sourceMap.get(source);
					if(list == null) {
						list = new ArrayList();
						sourceMap.put(source, list);
					}
					list.add(ce);
				}
			}
		}

		protected Object resolveName(String name) throws UtilEvalError {
			// other is the name with its $ toggled, so a variable set as $x also stops x from
			// being read as a cell reference.
			String other = name.startsWith("$") ? name.substring(1) : "$" + name;
			int colon = name.indexOf(':');
			ColumnRow from = ColumnRow.valueOf(colon < 0 ? name : name.substring(0, colon));
			ColumnRow to = colon < 0 ? from : ColumnRow.valueOf(name.substring(colon + 1));
			// Variables, names for which ColumnRow.valueOf gives null, and sheets with no filled
			// cells fall back to the plain Calculator.
			if(get(name) != null || get(other) != null || from == null || to == null || sourceMap.isEmpty()) {
				return super.resolveName(name);
			}
			Map context = context(getCurrentCellElement());
			List values = new ArrayList();
			// Works in either corner order: C5:A2 covers the same cells as A2:C5.
			for(int r = Math.min(from.row, to.row); r <= Math.max(from.row, to.row); r++) {
				for(int c = Math.min(from.column, to.column); c <= Math.max(from.column, to.column); c++) {
					addValues(values, (List)sourceMap.get(new ColumnRow(c, r)), context);
				}
			}
			// A single reference with at most one match gives that value or null; a range, or a
			// reference matching several instances, gives an array, e.g. C2 in a group of three
			// rows gives three values.
			if(colon < 0 && values.size() <= 1) {
				return values.isEmpty() ? null : values.get(0);
			}
			return values.toArray();
		}

		private void addValues(List values, List cells, Map context) throws UtilEvalError {
			for(int i = 0; cells != null && i < cells.size(); i++) {
				CellElement ce = (CellElement)cells.get(i);
				if(agrees(context, context(ce))) {
					values.add(value(ce));
				}
			}
		}

		/**
		 * Keys present in only one map are ignored, so a group-level cell agrees with every detail
		 * instance of its group.
		 */
		private static boolean agrees(Map a, Map b) {
			Iterator it = a.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry entry = (Map.Entry)it.next();
				if(b.containsKey(entry.getKey()) && !entry.getValue().equals(b.get(entry.getKey()))) {
					return false;
				}
			}
			return true;
		}

		private Object value(CellElement ce) throws UtilEvalError {
			if(!(ce.getValue() instanceof Formula)) {
				return ce.getValue();
			}
			Formula formula = (Formula)ce.getValue();
			if(formula.getResult() == null) {
				// A cell already being evaluated is in a cycle and yields Primitive.ERROR_VALUE
				// instead of recursing.
				if(!evaluatingSet.add(ce)) {
					return Primitive.ERROR_VALUE;
				}
				CellElement oldCellElement = getCurrentCellElement();
				// The referenced cell becomes current so its own references resolve within its
				// instances; finally restores the caller's cell and clears the mark even when eval
				// throws.
				setCurrentCellElement(ce);
				try {
					formula.setResult(eval(formula.getContent()));
				} finally {
					setCurrentCellElement(oldCellElement);
					evaluatingSet.remove(ce);
				}
			}
			return formula.getResult();
		}
	}
}
