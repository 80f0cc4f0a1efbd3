package com.milatec.pf.reportcy.common.ifun.io;

/**
 * The walk over a report's cells; AbstractSummaryReport gives none yet.
 */
public interface ICellGridIterator {
}
