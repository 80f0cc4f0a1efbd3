package com.fr.report.painter.core;

import com.fr.report.cellElement.Formula;

/**
 * A value that passes each of its results through a formula, in which $$$ is the result.
 */
public interface FormulaResult {
	public Formula getFormula();

	public void setFormula(Formula formula);
}
