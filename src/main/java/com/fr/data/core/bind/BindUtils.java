package com.fr.data.core.bind;

import java.util.List;

/**
 * Helpers for binding data columns.
 */
public class BindUtils {
	private BindUtils() {
	}

	/**
	 * The name itself when the list lacks it, otherwise the name with the smallest number from 1
	 * on that the list lacks ("A", then "A1", "A2").
	 */
	public static String getOnlyColumnName(List nameList, String name) {
		String newName = name;
		for(int i = 1; nameList.contains(newName); i++) {
			newName = name + i;
		}
		return newName;
	}
}
