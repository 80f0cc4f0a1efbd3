package com.fr.web.core.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields of an upload other than its files.
 */
public class SmartRequest {
	private Map parameterMap = new HashMap();

	void putParameter(String name, String value) {
		parameterMap.put(name, value);
	}

	public String getParameter(String name) {
		return (String)parameterMap.get(name);
	}
}
