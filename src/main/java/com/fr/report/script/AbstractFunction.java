package com.fr.report.script;

import java.util.Stack;

/**
 * A formula function. Its class's simple name is the function name; the calculator pushes the
 * arguments last first, so the first argument is on top of the stack.
 */
public abstract class AbstractFunction {
	private Calculator calculator;

	public Calculator getCalculator() {
		return calculator;
	}

	public void setCalculator(Calculator calculator) {
		this.calculator = calculator;
	}

	public abstract Object run(Stack stack);
}
