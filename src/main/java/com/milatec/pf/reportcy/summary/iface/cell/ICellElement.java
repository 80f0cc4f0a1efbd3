package com.milatec.pf.reportcy.summary.iface.cell;

/**
 * A cell of a summary report, as its areas give it.
 */
public interface ICellElement {
}
