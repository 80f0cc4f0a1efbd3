/*
 * Evaluates a row against the conditions in the order they were added, stopping at the first
 * decisive result: a failure under AND or a pass under OR.
 */
package com.fr.data.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fr.data.condition.Condition;

/**
 * Conditions joined all by AND or all by OR. An empty group passes every row.
 */
public class ConditionGroup implements Serializable {
	public static final int AND = 0;
	public static final int OR = 1;

	private int join;
	private List conditionList = new ArrayList();

	public ConditionGroup(int join) {
		this.join = join;
	}

	public void addCondition(Condition condition) {
		conditionList.add(condition);
	}

	public boolean eval(Object[] rowValues) {
		for(int i = 0; i < conditionList.size(); i++) {
			boolean passed = ((Condition) conditionList.get(i)).eval(null, rowValues, null);
			if(join == OR && passed) {
				return true;
			}
			if(join == AND && !passed) {
				return false;
			}
		}
		// Reached only when no condition decided: AND passes, while OR passes only when empty; for
		// example, OR with two failing conditions gives false.
		return join == AND || conditionList.isEmpty();
	}
}
