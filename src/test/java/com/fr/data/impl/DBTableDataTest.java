/*
 * Runs named table data from the manager loaded out of WEB-INF. A parameter value is bound as a
 * query parameter, and each clone keeps its own value. Two data sets on one connection share one
 * DBCP pool, which has no active connections afterwards.
 */
package com.fr.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Before;
import org.junit.Test;

import com.fr.base.FRContext;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.util.Consts;

public class DBTableDataTest {
	private DatasourceManager manager;

	@Before
	public void setUp() {
		Consts.setEnvHome("src/main/webapp/WEB-INF");
		manager = FRContext.getFRContext().getDatasourceManager();
	}

	@Test
	public void queryTakesParameterValueAsJdbcParameter() throws Exception {
		// This is a clone, so setting its parameter leaves the named table data at its default,
		// which the last check reads.
		TableData west = DataUtils.getClonedTableData(manager, "salesByRegion");
		west.getParameters()[0].setValue("West");
		// Eight West rows, with the region in column 1.
		assertEquals(8, west.getRowCount());
		assertEquals("West", west.getValueAt(7, 1));

		// the value is data, never SQL text
		TableData injected = DataUtils.getClonedTableData(manager, "salesByRegion");
		injected.getParameters()[0].setValue("East' OR '1'='1");
		assertEquals(0, injected.getRowCount());
		assertEquals(6, injected.getColumnCount());

		// the named table data keeps its default
		assertEquals("East", DataUtils.getClonedTableData(manager, "salesByRegion").getValueAt(0, 1));
	}

	@Test
	public void dataSetsOnOneConnectionShareOnePool() throws Exception {
		DBTableData sales = (DBTableData) DataUtils.getClonedTableData(manager, "sales");
		DBTableData employee = (DBTableData) DataUtils.getClonedTableData(manager, "employee");
		assertEquals(24, sales.getRowCount());
		assertEquals(10, employee.getRowCount());
		// The pool is the connection's data source cast to DBCP's BasicDataSource. Getting the
		// same instance for both names means they share one pool.
		BasicDataSource pool = (BasicDataSource) manager.getConnection(sales.getConnectionName()).getDataSource();
		assertSame(pool, manager.getConnection(employee.getConnectionName()).getDataSource());
		// both queries gave their connection back
		assertEquals(0, pool.getNumActive());
	}
}
