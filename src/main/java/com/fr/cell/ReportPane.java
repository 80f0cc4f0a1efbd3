package com.fr.cell;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import com.fr.report.Report;

/**
 * Holds a report and the grid that edits it, with the row header on the left and the column
 * header on top, all in one scroll pane.
 */
public class ReportPane extends JComponent {

    private Report report;
    private Grid grid;
    private GridRow gridRow;
    private GridColumn gridColumn;

    public ReportPane(Report report) {
        this.report = report;
        this.grid = new Grid(this);
        this.gridRow = new GridRow(this);
        this.gridColumn = new GridColumn(this);

        JScrollPane scrollPane = new JScrollPane(grid);
        scrollPane.setRowHeaderView(gridRow);
        scrollPane.setColumnHeaderView(gridColumn);
        scrollPane.getVerticalScrollBar().setUnitIncrement((int) Report.DEFAULT_ROW_HEIGHT);
        scrollPane.getHorizontalScrollBar().setUnitIncrement((int) Report.DEFAULT_COLUMN_WIDTH);
        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);
    }

    public Report getReport() {
        return report;
    }

    public Grid getGrid() {
        return grid;
    }

    public GridRow getGridRow() {
        return gridRow;
    }

    public GridColumn getGridColumn() {
        return gridColumn;
    }
}
