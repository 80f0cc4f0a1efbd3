package com.fr.base.core.util;

import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in the order they were put.
 */
public class ListMap extends LinkedHashMap {
	public ListMap() {
	}
}
