package com.fr.report.script.core.parser;

/**
 * A formula that cannot be parsed.
 */
public class UtilEvalError extends Exception {
	public UtilEvalError(String message) {
		super(message);
	}
}
