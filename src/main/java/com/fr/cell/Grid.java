/*
 * Draws a spreadsheet-like grid of the report's cells and keeps a selection made of an edited cell
 * inside a wider range; every x and y is found by summing the report's column widths and row
 * heights from zero. Mouse presses and the bound keys go through selectCell, moveTo or the extend
 * helpers, which update cellSelection and then call selectionChanged to repaint this grid and the
 * pane's headers and scroll the cell into view. A typed printable character opens a JTextField
 * over the edited cell, and stopEditing writes its text into that cell, so an open edit is
 * committed before the mouse or Enter/Tab moves the selection. Painting fills the clip, draws grid
 * lines, then each visible cell, then the selection on top.
 */
package com.fr.cell;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import com.fr.base.Painter;
import com.fr.base.Style;
import com.fr.cell.core.GUIHelper;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.paint.PaintUtil;

/**
 * Draws the cells of the report of its ReportPane and keeps the CellSelection. The arrow, Enter
 * and Tab keys move the selection; the boolean of their methods is true for the shifted key:
 * Shift+arrow stretches the selected range, Shift+Enter and Shift+Tab move back.
 * A typed character opens a text field over the edited cell; its text goes into the cell
 * through GUIHelper.convertGeneralStringAccordingToExcel.
 */
public class Grid extends BaseGridComponent {

    private static final Color LINE_COLOR = new Color(208, 215, 229);
    private static final Color SELECTION_COLOR = new Color(0, 0, 160);
    /**
     * An alpha of 32 out of 255 tints the range lightly, so cell content stays readable under it.
     */
    private static final Color SELECTION_FILL = new Color(0, 0, 160, 32);

    // columns and rows beyond the used ones that are always drawn
    private static final int EXTRA_COLUMNS = 30;
    private static final int EXTRA_ROWS = 100;

    /**
     * Holds both the range and the edited cell within it; setCellSelection replaces the whole
     * object.
     */
    private CellSelection cellSelection = new CellSelection();
    /**
     * Non-null only while an in-place edit is open; stopEditing and cancelEditing do nothing when
     * it is null.
     */
    private JTextField editor;

    public Grid(ReportPane reportPane) {
        super(reportPane);
        // A null layout lets startEditing place the editor with setBounds exactly over the edited
        // cell.
        this.setLayout(null);
        this.setOpaque(true);
        this.setBackground(Color.white);
        this.setFocusable(true);
        // With focus traversal keys off, Tab reaches the tab bindings instead of moving focus out
        // of the grid.
        this.setFocusTraversalKeysEnabled(false);

        InputMap inputMap = this.getInputMap(WHEN_FOCUSED);
        ActionMap actionMap = this.getActionMap();
        // Each call maps the plain key to the first action and the Shift variant to the second.
        bind(inputMap, actionMap, "up", KeyEvent.VK_UP, new UpKeyFalseAction(this), new UpKeyTrueAction(this));
        bind(inputMap, actionMap, "down", KeyEvent.VK_DOWN, new DownKeyFalseAction(this), new DownKeyTrueAction(this));
        bind(inputMap, actionMap, "left", KeyEvent.VK_LEFT, new LeftKeyFalseAction(this), new LeftKeyTrueAction(this));
        bind(inputMap, actionMap, "right", KeyEvent.VK_RIGHT, new RightKeyFalseAction(this), new RightKeyTrueAction(this));
        bind(inputMap, actionMap, "enter", KeyEvent.VK_ENTER, new EnterActionMoveFalseAction(this), new EnterActionMoveTrueAction(this));
        bind(inputMap, actionMap, "tab", KeyEvent.VK_TAB, new TabActionMoveFalseAction(this), new TabActionMoveTrueAction(this));

        this.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                char c = evt.getKeyChar();
                // Only printable characters start an edit: control codes below space, DEL (127),
                // undefined characters and Ctrl or Alt chords are ignored.
                if (c >= ' ' && c != KeyEvent.CHAR_UNDEFINED && c != 127
                        && !evt.isControlDown() && !evt.isAltDown()) {
                    // The typed character becomes the editor's whole initial text, so the cell's
                    // current value is replaced, not appended to.
                    startEditing(String.valueOf(c));
                    evt.consume();
                }
            }
        });
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                // Commits an open edit first, because stopEditing writes to whichever cell is
                // edited at that moment and selectCell is about to change it.
                stopEditing();
                requestFocusInWindow();
                selectCell(columnAtX(evt.getX()), rowAtY(evt.getY()));
            }
        });
        // a merged first cell is selected whole
        selectCell(0, 0);
    }

    /**
     * Shift is matched exactly by SHIFT_DOWN_MASK, so a chord such as Ctrl+Shift+Up matches
     * neither entry.
     */
    private static void bind(InputMap inputMap, ActionMap actionMap, String name, int keyCode,
            Action plainAction, Action shiftAction) {
        inputMap.put(KeyStroke.getKeyStroke(keyCode, 0), name);
        inputMap.put(KeyStroke.getKeyStroke(keyCode, KeyEvent.SHIFT_DOWN_MASK), name + "-shift");
        actionMap.put(name, plainAction);
        actionMap.put(name + "-shift", shiftAction);
    }

    public CellSelection getCellSelection() {
        return cellSelection;
    }

    public void setCellSelection(CellSelection cellSelection) {
        this.cellSelection = cellSelection;
        selectionChanged(cellSelection.getEditColumn(), cellSelection.getEditRow());
    }

    /**
     * Null when there is no pane or it has no report; the size and paint methods then fall back to
     * defaults.
     */
    private Report getReport() {
        return getReportPane() == null ? null : getReportPane().getReport();
    }

    /**
     * Up moves the edited cell one row up; with shift the range grows or shrinks by one row.
     */
    public void upKeyPressed(boolean isShift) {
        if (isShift) {
            extendRow(-1);
        } else {
            // Only the edited row minus one is used; selectCell then snaps to the origin of a
            // merged cell found there.
            moveTo(cellSelection.getEditColumn(), cellSelection.getEditRow() - 1);
        }
    }

    public void downKeyPressed(boolean isShift) {
        if (isShift) {
            extendRow(1);
        } else {
            // Moves to the row just below the edited cell's whole span, so leaving a cell at row 2
            // with rowSpan 3 lands on row 5.
            moveTo(cellSelection.getEditColumn(), cellSelection.getEditRow() + cellSelection.getEditRowSpan());
        }
    }

    public void leftKeyPressed(boolean isShift) {
        if (isShift) {
            extendColumn(-1);
        } else {
            moveTo(cellSelection.getEditColumn() - 1, cellSelection.getEditRow());
        }
    }

    public void rightKeyPressed(boolean isShift) {
        if (isShift) {
            extendColumn(1);
        } else {
            // Skips past the edited cell's column span, as downKeyPressed does for rows.
            moveTo(cellSelection.getEditColumn() + cellSelection.getEditColumnSpan(), cellSelection.getEditRow());
        }
    }

    /**
     * Enter moves down, Shift+Enter up.
     */
    public void enterActionMoveDirectoin(boolean isShift) {
        if (isShift) {
            upKeyPressed(false);
        } else {
            downKeyPressed(false);
        }
    }

    /**
     * Tab moves right, Shift+Tab left.
     */
    public void tabActionMoveDirectoin(boolean isShift) {
        if (isShift) {
            leftKeyPressed(false);
        } else {
            rightKeyPressed(false);
        }
    }

    /**
     * Makes (column, row) the edited cell and the whole range; a merged cell there is taken whole.
     * Beyond the first row or column nothing moves.
     */
    private void moveTo(int column, int row) {
        // No upper bound is checked, because getColumnCount and getRowCount grow with the
        // selection.
        if (column < 0 || row < 0) {
            return;
        }
        selectCell(column, row);
    }

    /**
     * When an element is found, its own origin and spans replace the arguments, so an element
     * covering several cells is selected as one block.
     */
    private void selectCell(int column, int row) {
        int columnSpan = 1;
        int rowSpan = 1;
        Report report = getReport();
        CellElement cellElement = report == null ? null : report.getCellElement(column, row);
        if (cellElement != null) {
            column = cellElement.getColumn();
            row = cellElement.getRow();
            columnSpan = cellElement.getColumnSpan();
            rowSpan = cellElement.getRowSpan();
        }
        // The range is reset to the edited block, so a plain move drops any range stretched with
        // Shift.
        cellSelection.setEditRange(column, row, columnSpan, rowSpan);
        cellSelection.setRange(column, row, columnSpan, rowSpan);
        selectionChanged(column, row);
    }

    /**
     * Moves the range's edge away from the edited cell by step columns: it grows when that edge
     * lies on the step's side, shrinks otherwise (as in a spreadsheet).
     */
    private void extendColumn(int step) {
        // extend works on first and last indices; the span is rebuilt as last - first + 1.
        int[] range = extend(cellSelection.getColumn(), cellSelection.getColumnSpan(),
                cellSelection.getEditColumn(), cellSelection.getEditColumnSpan(), step);
        cellSelection.setRange(range[0], cellSelection.getRow(), range[1] - range[0] + 1, cellSelection.getRowSpan());
        // Scrolls toward the step: to the range's last column for a right step and its first for a
        // left step, even when the opposite edge was the one that moved.
        selectionChanged(step > 0 ? range[1] : range[0], cellSelection.getEditRow());
    }

    private void extendRow(int step) {
        int[] range = extend(cellSelection.getRow(), cellSelection.getRowSpan(),
                cellSelection.getEditRow(), cellSelection.getEditRowSpan(), step);
        cellSelection.setRange(cellSelection.getColumn(), range[0], cellSelection.getColumnSpan(), range[1] - range[0] + 1);
        selectionChanged(cellSelection.getEditColumn(), step > 0 ? range[1] : range[0]);
    }

    /**
     * The first and last index of a range moved one step away from (or back towards) the edited
     * cell, along one direction.
     */
    private static int[] extend(int first, int span, int editFirst, int editSpan, int step) {
        // Only the sign of step matters; one edge moves by one index. With range 2..5 and edited
        // column 2, a step of -1 gives 2..4; with range 2..2 it gives 1..2, and a following step
        // of +1 brings it back to 2..2.
        int last = first + span - 1;
        int editLast = editFirst + editSpan - 1;
        if (step > 0) {
            // The range reaches before the edited cell, so a forward step shrinks that side first;
            // otherwise the far edge grows, with no upper limit.
            if (first < editFirst) {
                first++;
            } else {
                last++;
            }
        } else {
            // The range reaches past the edited cell, so a backward step shrinks it; otherwise it
            // grows backward until index 0, where it stops.
            if (last > editLast) {
                last--;
            } else if (first > 0) {
                first--;
            }
        }
        return new int[] {first, last};
    }

    /**
     * Repaints the grid and its headers and scrolls (column, row) into view.
     */
    private void selectionChanged(int column, int row) {
        // revalidate is needed because getPreferredSize depends on the selection through
        // getColumnCount and getRowCount.
        revalidate();
        repaint();
        // The row and column headers are refreshed together, guarded by the row header alone.
        if (getReportPane() != null && getReportPane().getGridRow() != null) {
            getReportPane().getGridRow().revalidate();
            getReportPane().getGridRow().repaint();
            getReportPane().getGridColumn().revalidate();
            getReportPane().getGridColumn().repaint();
        }
        // The target is the single cell at the given indices, not its span; scrolling takes effect
        // only inside a scrolling ancestor such as a JViewport.
        scrollRectToVisible(new Rectangle(getColumnX(column), getRowY(row), getColumnWidth(column), getRowHeight(row)));
    }

    /**
     * Opens a text field over the edited cell holding text.
     */
    public void startEditing(String text) {
        // Commits any open edit first, so starting a new one never loses the earlier text.
        stopEditing();
        editor = new JTextField(text);
        // The caret goes to the end so further typing follows the first character.
        editor.setCaretPosition(text.length());
        // Lets Tab reach the key listener below instead of moving focus away.
        editor.setFocusTraversalKeysEnabled(false);
        editor.setBorder(javax.swing.BorderFactory.createLineBorder(SELECTION_COLOR, 2));
        editor.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                int keyCode = evt.getKeyCode();
                if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_TAB) {
                    evt.consume();
                    // Commits before moving, so the text lands in the cell being left and not in
                    // the next one.
                    stopEditing();
                    if (keyCode == KeyEvent.VK_ENTER) {
                        enterActionMoveDirectoin(evt.isShiftDown());
                    } else {
                        tabActionMoveDirectoin(evt.isShiftDown());
                    }
                } else if (keyCode == KeyEvent.VK_ESCAPE) {
                    evt.consume();
                    // Escape drops the text and leaves the cell untouched.
                    cancelEditing();
                }
            }
        });
        int column = cellSelection.getEditColumn();
        int row = cellSelection.getEditRow();
        int width = 0;
        // Width and height add up the edited span, so a merged cell gets one editor covering the
        // whole block.
        for (int i = 0; i < cellSelection.getEditColumnSpan(); i++) {
            width += getColumnWidth(column + i);
        }
        int height = 0;
        for (int i = 0; i < cellSelection.getEditRowSpan(); i++) {
            height += getRowHeight(row + i);
        }
        // At least 60 pixels wide, so a narrow column still leaves room to type.
        editor.setBounds(getColumnX(column), getRowY(row), Math.max(width, 60), height);
        // As a child under the null layout, the editor's bounds are in grid coordinates, the same
        // ones getColumnX and getRowY give.
        this.add(editor);
        editor.requestFocusInWindow();
        repaint();
    }

    /**
     * Puts the editor's text into the edited cell, creating the cell when there is none.
     */
    public void stopEditing() {
        if (editor == null) {
            return;
        }
        // The text is read before cancelEditing removes the editor and clears the field.
        String text = editor.getText();
        cancelEditing();
        Report report = getReport();
        if (report == null) {
            return;
        }
        // Uses the edited cell at commit time, which is why callers commit before changing the
        // selection.
        int column = cellSelection.getEditColumn();
        int row = cellSelection.getEditRow();
        CellElement cellElement = report.getCellElement(column, row);
        // An empty position gets a new one-cell element before the value is set.
        if (cellElement == null) {
            cellElement = new CellElement(column, row);
            report.addCellElement(cellElement, true);
        }
        cellElement.setValue(GUIHelper.convertGeneralStringAccordingToExcel(text));
        repaint();
    }

    private void cancelEditing() {
        if (editor == null) {
            return;
        }
        this.remove(editor);
        editor = null;
        // Focus returns to the grid, because the key bindings are registered for WHEN_FOCUSED.
        requestFocusInWindow();
        repaint();
    }

    int getColumnWidth(int column) {
        Report report = getReport();
        // Widths are cut to whole pixels; without a report, every column has
        // Report.DEFAULT_COLUMN_WIDTH.
        return report == null ? (int) Report.DEFAULT_COLUMN_WIDTH : (int) report.getColumnWidth(column);
    }

    int getRowHeight(int row) {
        Report report = getReport();
        return report == null ? (int) Report.DEFAULT_ROW_HEIGHT : (int) report.getRowHeight(row);
    }

    /**
     * Sums the widths of the columns before column, so getColumnX(0) is 0 and getColumnX(n) is the
     * right edge of column n-1; with 80-pixel columns, getColumnX(2) is 160.
     */
    int getColumnX(int column) {
        int x = 0;
        for (int i = 0; i < column; i++) {
            x += getColumnWidth(i);
        }
        return x;
    }

    int getRowY(int row) {
        int y = 0;
        for (int i = 0; i < row; i++) {
            y += getRowHeight(i);
        }
        return y;
    }

    /**
     * Walks right edges until one passes x, so a point on a boundary belongs to the column to its
     * right: with 80-pixel columns, x=79 gives 0 and x=80 gives 1. A negative x gives 0.
     */
    private int columnAtX(int x) {
        int column = 0;
        for (int right = getColumnWidth(0); right <= x; right += getColumnWidth(column)) {
            column++;
        }
        return column;
    }

    private int rowAtY(int y) {
        int row = 0;
        for (int bottom = getRowHeight(0); bottom <= y; bottom += getRowHeight(row)) {
            row++;
        }
        return row;
    }

    /**
     * The used columns and rows (and the selection) plus some blank ones.
     */
    int getColumnCount() {
        // Including the selection's end keeps a range stretched past the used columns drawn. With
        // 5 used columns and a selection at column 8 with span 2, this gives max(5, 10) + 30 = 40.
        Report report = getReport();
        int count = report == null ? 0 : report.getColumnCount();
        return Math.max(count, cellSelection.getColumn() + cellSelection.getColumnSpan()) + EXTRA_COLUMNS;
    }

    int getRowCount() {
        Report report = getReport();
        int count = report == null ? 0 : report.getRowCount();
        return Math.max(count, cellSelection.getRow() + cellSelection.getRowSpan()) + EXTRA_ROWS;
    }

    /**
     * Recomputed on each call from the counts, so revalidate after a selection change resizes the
     * scrollable area.
     */
    public Dimension getPreferredSize() {
        return new Dimension(getColumnX(getColumnCount()), getRowY(getRowCount()));
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Rectangle clip = g2d.getClipBounds();
        // With no clip, the whole component is treated as the area to paint.
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        g2d.setColor(getBackground());
        g2d.fill(clip);

        // grid lines
        g2d.setColor(LINE_COLOR);
        int columnCount = getColumnCount();
        int rowCount = getRowCount();
        int width = getColumnX(columnCount);
        int height = getRowY(rowCount);
        // Draws columnCount + 1 lines, both outer edges included; x accumulates widths, so each
        // line lands at getColumnX(column) without summing again.
        for (int column = 0, x = 0; column <= columnCount; x += getColumnWidth(column), column++) {
            g2d.drawLine(x, 0, x, height);
        }
        for (int row = 0, y = 0; row <= rowCount; y += getRowHeight(row), row++) {
            g2d.drawLine(0, y, width, y);
        }

        // cells
        Report report = getReport();
        if (report != null) {
            Iterator cellIterator = report.cellIterator();
            while (cellIterator.hasNext()) {
                CellElement cellElement = (CellElement) cellIterator.next();
                Rectangle rect = getCellRectangle(cellElement.getColumn(), cellElement.getRow(),
                        cellElement.getColumnSpan(), cellElement.getRowSpan());
                // Cells outside the repaint clip are skipped, though every cell of the report is
                // still visited.
                if (!rect.intersects(clip)) {
                    continue;
                }
                // The child graphics is moved to the cell's corner and clipped one pixel larger,
                // so the right and bottom border lines drawn at width and height stay visible.
                Graphics2D cellGraphics = (Graphics2D) g2d.create(rect.x, rect.y, rect.width + 1, rect.height + 1);
                paintCellElement(cellGraphics, cellElement, rect.width, rect.height);
                cellGraphics.dispose();
            }
        }

        // selection
        Rectangle range = getCellRectangle(cellSelection.getColumn(), cellSelection.getRow(),
                cellSelection.getColumnSpan(), cellSelection.getRowSpan());
        Rectangle edit = getCellRectangle(cellSelection.getEditColumn(), cellSelection.getEditRow(),
                cellSelection.getEditColumnSpan(), cellSelection.getEditRowSpan());
        // Drawn last, so the selection lies over the cell content: a translucent fill and outline
        // for the range, and an inset outline for the edited cell.
        g2d.setColor(SELECTION_FILL);
        g2d.fill(range);
        g2d.setColor(SELECTION_COLOR);
        g2d.drawRect(range.x, range.y, range.width, range.height);
        g2d.drawRect(edit.x + 1, edit.y + 1, edit.width - 2, edit.height - 2);
    }

    /**
     * Draws the cell's background, borders and value at the origin. A formula shows its text;
     * pictures and drawn values draw themselves.
     */
    private static void paintCellElement(Graphics2D g2d, CellElement cellElement, int width, int height) {
        // A cell without a style is drawn with Style.DEFAULT_STYLE.
        Style style = cellElement.getStyle() == null ? Style.DEFAULT_STYLE : cellElement.getStyle();
        if (style.getBackground() != null) {
            style.getBackground().paint(g2d, new Rectangle2D.Double(0, 0, width, height));
        }
        Object value = cellElement.getValue();
        if (value instanceof Painter || value instanceof Image) {
            cellElement.paintContent(g2d, width, height);
        } else if (value instanceof Formula) {
            PaintUtil.paintCellStyleString(g2d, width, height, ((Formula) value).getContent(), style);
        } else if (value != null) {
            // Any other non-null value is turned into text through the style's format; a null
            // value draws no text.
            PaintUtil.paintCellStyleString(g2d, width, height, PaintUtil.valueToText(value, style.getFormat()), style);
        }
        // Borders come after the value so content cannot cover them; a nonzero border value only
        // decides whether a one-pixel line is drawn, in that side's color.
        if (style.getBorderTop() != 0) {
            g2d.setColor(style.getBorderTopColor());
            g2d.drawLine(0, 0, width, 0);
        }
        if (style.getBorderBottom() != 0) {
            g2d.setColor(style.getBorderBottomColor());
            g2d.drawLine(0, height, width, height);
        }
        if (style.getBorderLeft() != 0) {
            g2d.setColor(style.getBorderLeftColor());
            g2d.drawLine(0, 0, 0, height);
        }
        if (style.getBorderRight() != 0) {
            g2d.setColor(style.getBorderRightColor());
            g2d.drawLine(width, 0, width, height);
        }
    }

    /**
     * Width and height are differences of edges, so columns 1-2 with widths 80 and 50, after an
     * 80-pixel column 0, give x = 80 and width = 130.
     */
    private Rectangle getCellRectangle(int column, int row, int columnSpan, int rowSpan) {
        return new Rectangle(getColumnX(column), getRowY(row),
                getColumnX(column + columnSpan) - getColumnX(column), getRowY(row + rowSpan) - getRowY(row));
    }
}
