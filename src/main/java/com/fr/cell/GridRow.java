/*
 * Paints the row header left of the grid. paintComponent walks the rows top to bottom, advancing y
 * by each row's height so titles line up with the grid's rows. Rows in the selection's row range
 * are shaded darker, and each is framed in gray and given its renderer text centered. Its height
 * follows the grid's preferred height, while its width stays fixed at 40.
 */
package com.fr.cell;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.UIManager;

/**
 * The row header left of the grid: one title per row, given by its renderer (1, 2, 3...).
 */
public class GridRow extends BaseGridComponent {

    private static final int WIDTH = 40;

    private final GridCRRenderer gridCRRenderer = new DefaultGirdRowRenderer();

    public GridRow(ReportPane reportPane) {
        super(reportPane);
        this.setOpaque(true);
        this.setBackground(new Color(228, 236, 247));
        this.setFont(UIManager.getFont("Label.font"));
    }

    public Dimension getPreferredSize() {
        Grid grid = getReportPane().getGrid();
        return new Dimension(WIDTH, grid.getPreferredSize().height);
    }

    protected void paintComponent(Graphics g) {
        Grid grid = getReportPane().getGrid();
        CellSelection cellSelection = grid.getCellSelection();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        FontMetrics fontMetrics = g.getFontMetrics(getFont());
        g.setFont(getFont());
        int width = getWidth();
        int rowCount = grid.getRowCount();
        for (int row = 0, y = 0; row < rowCount; row++) {
            int height = grid.getRowHeight(row);
            // Rows from getRow() up to getRow() + getRowSpan() - 1 are shaded; row 0 with span 1
            // shades only row 0.
            if (row >= cellSelection.getRow() && row < cellSelection.getRow() + cellSelection.getRowSpan()) {
                g.setColor(getBackground().darker());
                g.fillRect(0, y, width, height);
            }
            g.setColor(Color.gray);
            // Using width - 1 keeps the right edge of the frame inside the strip.
            g.drawRect(0, y, width - 1, height);
            String text = String.valueOf(gridCRRenderer.getDisplay(row));
            g.setColor(Color.black);
            g.drawString(text, (width - fontMetrics.stringWidth(text)) / 2,
                    y + (height + fontMetrics.getAscent() - fontMetrics.getDescent()) / 2);
            y += height;
        }
    }
}
