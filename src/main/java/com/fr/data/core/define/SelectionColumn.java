package com.fr.data.core.define;

import java.io.Serializable;

/**
 * A column chosen from table data, by index, and the name it is shown under.
 */
public class SelectionColumn implements Serializable {
	private String name;
	private int columnIndex;

	public SelectionColumn(String name, int columnIndex) {
		this.name = name;
		this.columnIndex = columnIndex;
	}

	public String getName() {
		return name;
	}

	public int getColumnIndex() {
		return columnIndex;
	}
}
