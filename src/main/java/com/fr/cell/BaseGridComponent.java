package com.fr.cell;

import javax.swing.JComponent;

/**
 * Base for grid parts that share one ReportPane and report its changes as the bound property
 * "ReportPane".
 */
public abstract class BaseGridComponent extends JComponent {

    private ReportPane reportPane;

    public BaseGridComponent() {
        // A null pane is allowed; setReportPane fires no event when old and new are equal.
        this(null);
    }

    public BaseGridComponent(ReportPane reportPane) {
        this.setReportPane(reportPane);
    }

    /**
     * Sets the report pane
     * @param reportPane the reportPane
     */
    public void setReportPane(ReportPane reportPane) {
        // The old value is kept so listeners receive both the previous and the new pane.
        ReportPane oldReportPane = this.reportPane;
        this.reportPane = reportPane;
        this.firePropertyChange("ReportPane", oldReportPane, reportPane);
    }

    /**
     * Returns the report pane
     * @return the report pane
     */
    public ReportPane getReportPane() {
        return reportPane;
    }
}
