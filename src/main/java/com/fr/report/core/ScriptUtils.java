package com.fr.report.core;

import com.fr.base.core.FRCoreContext;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.UtilEvalError;

/**
 * Runs formulas through a calculator.
 */
public class ScriptUtils {
	private ScriptUtils() {
	}

	/**
	 * Evaluates the formula, keeps the value as its result and returns it; a formula that does not
	 * parse gives ERROR_NAME.
	 */
	public static Object executeFormula(Calculator calculator, Formula formula) {
		Object result;
		try {
			result = calculator.eval(formula.getContent());
		} catch(UtilEvalError e) {
			FRCoreContext.log(e);
			result = Primitive.ERROR_NAME;
		}
		formula.setResult(result);
		return result;
	}
}
