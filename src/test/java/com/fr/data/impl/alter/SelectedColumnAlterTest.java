/*
 * Checks that a column selection over the sales data shows only the given columns, in the given
 * order rather than the source order, while keeping every row.
 */
package com.fr.data.impl.alter;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class SelectedColumnAlterTest {

	@Test
	public void showsChosenColumnsInChosenOrder() throws Exception {
		SelectedColumnAlter alter = new SelectedColumnAlter(SortAlterTest.sales(), new int[]{5, 2});
		assertEquals(2, alter.getColumnCount());
		assertEquals("AMOUNT", alter.getColumnName(0));
		assertEquals("SALESMAN", alter.getColumnName(1));
		// Indexes now count within the selection: column 0 is source column 5.
		assertEquals(new BigDecimal("1200.00"), alter.getValueAt(0, 0));
		assertEquals("Alice", alter.getValueAt(0, 1));
		assertEquals(24, alter.getRowCount());
	}
}
