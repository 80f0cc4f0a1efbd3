/*
 * Filters the East rows of the parameterised data set salesByRegion by a condition on column 5
 * (AMOUNT) against a second parameter. It then checks that a changed parameter value reaches a
 * rebuilt filter, and that the filter reports both parameters.
 */
package com.fr.data.impl.alter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.fr.base.FRContext;
import com.fr.data.TableData;
import com.fr.data.condition.CommonCondition;
import com.fr.data.core.DataUtils;
import com.fr.report.parameter.DefaultParameter;
import com.fr.report.parameter.Parameter;

public class LiteConditionAlterTest {

	@Test
	public void filtersByParameterValue() throws Exception {
		// Called only for its side effect of setting the environment home, so the data source
		// manager can find salesByRegion; the returned data is dropped.
		SortAlterTest.sales();
		// salesByRegion gives the East rows; AMOUNT > $minAmount keeps IDs 1, 8 and 14
		TableData east = DataUtils.getClonedTableData(FRContext.getFRContext().getDatasourceManager(), "salesByRegion");
		DefaultParameter minAmount = new DefaultParameter("minAmount", "1000");
		LiteConditionAlter alter = new LiteConditionAlter(east, new CommonCondition(5, CommonCondition.GREATER, minAmount));
		assertEquals(3, alter.getRowCount());
		// Row 1 of the filtered view is the second kept row, ID 8.
		assertEquals(new Integer(8), alter.getValueAt(1, 0));

		minAmount.setValue("2000");
		// The condition handed back still holds the same minAmount object, so after the value
		// change only one East row stays above 2000.
		assertEquals(1, new LiteConditionAlter(east, alter.getLiteCondition()).getRowCount());

		Parameter[] parameters = alter.getParameters();
		assertEquals("minAmount", parameters[0].getName());
		// The condition's parameter comes first, then the data set's own region.
		assertEquals("region", parameters[1].getName());
	}
}
