/*
 * Filters the sales table with an OR group of two conditions. It checks that only matching rows
 * remain, in their original order, reindexed from 0.
 */
package com.fr.data.impl.alter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.fr.data.condition.CommonCondition;
import com.fr.data.util.ConditionGroup;

public class ConditionAlterTest {

	@Test
	public void keepsRowsPassingTheGroupInOriginalOrder() throws Exception {
		// REGION = West (8 rows) or AMOUNT >= 2000 (IDs 4, 14, 24)
		ConditionGroup group = new ConditionGroup(ConditionGroup.OR);
		group.addCondition(new CommonCondition(1, CommonCondition.EQUALS, "West"));
		group.addCondition(new CommonCondition(5, CommonCondition.GREATER_EQUAL, "2000"));
		// Conditions name columns by index, 1 for region and 5 for amount, with the compared
		// values given as text.
		ConditionAlter alter = new ConditionAlter(SortAlterTest.sales(), group);
		assertTrue(alter.hasRow(4));
		assertEquals(new Integer(14), alter.getValueAt(4, 0));
		// Ten rows pass, so indexes run 0 to 9 and index 9 holds ID 24.
		assertFalse(alter.hasRow(10));
		assertEquals(10, alter.getRowCount());
		assertEquals(new Integer(24), alter.getValueAt(9, 0));
	}
}
