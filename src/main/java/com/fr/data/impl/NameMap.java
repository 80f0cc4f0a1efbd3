package com.fr.data.impl;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import com.fr.base.FRContext;

/**
 * Stands for the DatasourceManager's map of that name, and reads as it (empty when there is
 * none).
 */
public class NameMap extends AbstractMap {
	private String name;

	public NameMap(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Set entrySet() {
		Map map = FRContext.getFRContext().getDatasourceManager().getMap(name);
		return map == null ? Collections.EMPTY_SET : map.entrySet();
	}
}
