/*
 * Drives a grid built over an empty sheet through the key bindings it installs. It checks how
 * arrows, Shift-arrows, Enter and Tab move or stretch the cell selection, that a merged cell is
 * selected whole, and that typed text is stored converted.
 */
package com.fr.cell;

import static org.junit.Assert.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import org.junit.Test;

import com.fr.report.CellElement;
import com.fr.report.WorkSheet;

public class GridTest {
	private WorkSheet sheet = new WorkSheet();
	private Grid grid = new ReportPane(sheet).getGrid();

	// runs the action the grid binds to the key
	private void press(int keyCode, boolean shift) {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyCode, shift ? KeyEvent.SHIFT_DOWN_MASK : 0);
		// Looks up the action name bound to the keystroke, then runs that action with a null
		// event.
		grid.getActionMap().get(grid.getInputMap().get(keyStroke)).actionPerformed(null);
	}

	private void assertSelection(int editColumn, int editRow, int column, int row, int columnSpan, int rowSpan) {
		// CellSelection takes the edited cell's place and span, then the range's place and span.
		// The edited cell here always spans one by one.
		assertEquals(new CellSelection(editColumn, editRow, 1, 1, column, row, columnSpan, rowSpan), grid.getCellSelection());
	}

	@Test
	public void testArrowKeysMove() {
		press(KeyEvent.VK_RIGHT, false);
		press(KeyEvent.VK_DOWN, false);
		assertSelection(1, 1, 1, 1, 1, 1);
		press(KeyEvent.VK_LEFT, false);
		press(KeyEvent.VK_UP, false);
		assertSelection(0, 0, 0, 0, 1, 1);
		// nothing lies before the first row and column
		press(KeyEvent.VK_UP, false);
		press(KeyEvent.VK_LEFT, false);
		assertSelection(0, 0, 0, 0, 1, 1);
	}

	@Test
	public void testShiftArrowsStretchRange() {
		grid.setCellSelection(new CellSelection(1, 1));
		press(KeyEvent.VK_RIGHT, true);
		press(KeyEvent.VK_DOWN, true);
		assertSelection(1, 1, 1, 1, 2, 2);
		// back towards the edited cell shrinks, past it grows the other way
		press(KeyEvent.VK_LEFT, true);
		press(KeyEvent.VK_LEFT, true);
		press(KeyEvent.VK_UP, true);
		// From the 2x2 range at (1,1), the first Shift-Left shrinks it to one column and the
		// second grows it left to columns 0 and 1. Shift-Up then shrinks it to row 1 only.
		assertSelection(1, 1, 0, 1, 2, 1);
	}

	@Test
	public void testEnterAndTab() {
		press(KeyEvent.VK_ENTER, false);
		press(KeyEvent.VK_TAB, false);
		assertSelection(1, 1, 1, 1, 1, 1);
		// Shift-Enter moves up and Shift-Tab moves left, the reverse of Enter and Tab.
		press(KeyEvent.VK_ENTER, true);
		assertSelection(1, 0, 1, 0, 1, 1);
		press(KeyEvent.VK_TAB, true);
		assertSelection(0, 0, 0, 0, 1, 1);
	}

	@Test
	public void testMergedCellIsSelectedWhole() {
		CellElement merged = new CellElement(1, 1);
		merged.setColumnSpan(2);
		merged.setRowSpan(2);
		sheet.addCellElement(merged);
		grid.setCellSelection(new CellSelection(2, 0));
		press(KeyEvent.VK_DOWN, false);
		// Moving down from (2,0) lands in the merge covering columns 1-2 and rows 1-2, so both the
		// edited cell and the range become the whole merge starting at (1,1).
		assertEquals(new CellSelection(1, 1, 2, 2, 1, 1, 2, 2), grid.getCellSelection());
		press(KeyEvent.VK_DOWN, false);
		// The next step leaves the merge at row 3, in the merge's first column 1 rather than
		// column 2.
		assertSelection(1, 3, 1, 3, 1, 1);
	}

	@Test
	public void testTypedTextGoesIntoCell() {
		grid.setCellSelection(new CellSelection(2, 3));
		grid.startEditing("(12)");
		grid.stopEditing();
		// The parenthesised number is stored as Integer -12, the value GUIHelperTest expects from
		// convertGeneralStringAccordingToExcel for the same text.
		assertEquals(new Integer(-12), sheet.getCellElement(2, 3).getValue());
	}
}
