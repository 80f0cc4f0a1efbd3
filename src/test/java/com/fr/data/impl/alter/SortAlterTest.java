/*
 * Sorts the sales data by one or more columns and checks the rows at both ends and at the boundary
 * between groups. The sales() helper, which other tests also use, sets the environment home and
 * clones the named data set.
 */
package com.fr.data.impl.alter;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.util.Consts;

public class SortAlterTest {
	/**
	 * The environment home must be set before the data source manager is asked, since the data set
	 * definitions are looked up from there.
	 */
	static TableData sales() throws Exception {
		Consts.setEnvHome("src/main/webapp/WEB-INF");
		return DataUtils.getClonedTableData(FRContext.getFRContext().getDatasourceManager(), "sales");
	}

	@Test
	public void sortsNumbersByValueEitherWay() throws Exception {
		// column 5 is AMOUNT: 150.00 (ID 5) is the smallest, 2400.00 (ID 4) the largest
		TableData ascending = new SortAlter(sales(), new int[]{5});
		assertEquals(new BigDecimal("150.00"), ascending.getValueAt(0, 5));
		// Row 23 is the last of the 24 rows, so ID 4, the largest amount, ends the ascending
		// order.
		assertEquals(new Integer(4), ascending.getValueAt(23, 0));
		// The third argument false turns the order round, so ID 4 leads.
		TableData descending = new SortAlter(sales(), new int[]{5}, false);
		assertEquals(new Integer(4), descending.getValueAt(0, 0));
	}

	@Test
	public void sortsSeveralColumnsEachInItsOrder() throws Exception {
		// REGION ascending, then AMOUNT descending: East (8 rows) from 2300.00, then North from 2350.00
		TableData sorted = new SortAlter(sales(), new int[]{1, 5}, new boolean[]{true, false});
		assertEquals(new Integer(14), sorted.getValueAt(0, 0));
		assertEquals("East", sorted.getValueAt(7, 1));
		// Index 8 is the first North row, because the 8 East rows take indexes 0 to 7.
		assertEquals(new Integer(24), sorted.getValueAt(8, 0));
		assertEquals("West", sorted.getValueAt(23, 1));
	}
}
