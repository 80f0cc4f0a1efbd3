/*
 * Paints the column header above the grid. paintComponent fills the background, then walks the
 * columns left to right, advancing x by each column's width so the cells line up with the grid
 * below. Columns inside the grid's selection get a darker fill, and each cell gets a gray frame
 * and its renderer text centered. The preferred width follows the grid's, so the header scrolls in
 * step with it.
 */
package com.fr.cell;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.UIManager;

/**
 * The column header above the grid: one title per column, given by its renderer (A, B, C...).
 */
public class GridColumn extends BaseGridComponent {

    private static final int HEIGHT = 20;

    private final GridCRRenderer gridCRRenderer = new DefaultGridColumnRenderer();

    public GridColumn(ReportPane reportPane) {
        super(reportPane);
        this.setOpaque(true);
        this.setBackground(new Color(228, 236, 247));
        this.setFont(UIManager.getFont("Label.font"));
    }

    public Dimension getPreferredSize() {
        Grid grid = getReportPane().getGrid();
        return new Dimension(grid.getPreferredSize().width, HEIGHT);
    }

    protected void paintComponent(Graphics g) {
        Grid grid = getReportPane().getGrid();
        CellSelection cellSelection = grid.getCellSelection();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        FontMetrics fontMetrics = g.getFontMetrics(getFont());
        g.setFont(getFont());
        int height = getHeight();
        int columnCount = grid.getColumnCount();
        for (int column = 0, x = 0; column < columnCount; column++) {
            int width = grid.getColumnWidth(column);
            // The range is half-open: a selection at column 2 with span 3 shades columns 2, 3 and
            // 4.
            if (column >= cellSelection.getColumn() && column < cellSelection.getColumn() + cellSelection.getColumnSpan()) {
                g.setColor(getBackground().darker());
                g.fillRect(x, 0, width, height);
            }
            g.setColor(Color.gray);
            g.drawRect(x, 0, width, height - 1);
            String text = String.valueOf(gridCRRenderer.getDisplay(column));
            g.setColor(Color.black);
            // The baseline (height + ascent - descent) / 2 centers the glyphs vertically; height
            // 20, ascent 12 and descent 3 give 14.
            g.drawString(text, x + (width - fontMetrics.stringWidth(text)) / 2,
                    (height + fontMetrics.getAscent() - fontMetrics.getDescent()) / 2);
            x += width;
        }
    }
}
