package com.fr.data.condition;

import java.util.List;

import com.fr.report.parameter.Parameter;

/**
 * Helpers for conditions.
 */
public class LiteConditionUtils {
	private LiteConditionUtils() {
	}

	/**
	 * Adds to the list the parameters the condition takes its values from; a null condition adds
	 * nothing.
	 */
	public static void getAllParameters(Condition condition, List parameterList) {
		if(condition instanceof CommonCondition && ((CommonCondition) condition).getValue() instanceof Parameter) {
			parameterList.add(((CommonCondition) condition).getValue());
		}
	}
}
