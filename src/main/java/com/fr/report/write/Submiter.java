package com.fr.report.write;

import java.util.Map;

import com.fr.base.XMLable;
import com.fr.report.Report;

/**
 * Sends the data entered in a filled report somewhere, such as a database table.
 */
public interface Submiter extends XMLable, java.io.Serializable {
	/**
	 * Submits the report's data; parameterMap holds the request's parameters.
	 */
	public void execute(Report report, Map parameterMap) throws Exception;
}
