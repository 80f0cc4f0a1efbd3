package com.fr.data.core;

import com.fr.data.DatasourceManager;
import com.fr.data.TableData;

/**
 * Helpers for table data.
 */
public class DataUtils {
	private DataUtils() {
	}

	/**
	 * A clone of the manager's table data of that name, or null when it has none; each caller
	 * gets its own parameters and rows.
	 */
	public static TableData getClonedTableData(DatasourceManager datasourceManager, String name) throws Exception {
		TableData tableData = datasourceManager.getTableData(name);
		if(tableData == null) {
			return null;
		}
		return (TableData) tableData.clone();
	}

	public static void swap(int[] array, int a, int b) {
		int tmp = array[a];
		array[a] = array[b];
		array[b] = tmp;
	}
}
