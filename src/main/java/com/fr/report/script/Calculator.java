/*
 * Evaluates formula text with a recursive-descent parser. Precedence runs from lowest to highest:
 * comparison, & concatenation, + and -, * and /, unary sign, then primary values. The parser's
 * place is kept in the shared fields text and pos, and eval saves and restores them, so a
 * referenced cell's formula can be evaluated in the middle of another formula. Names resolve first
 * to values given by set and then to cells of the current report. Arithmetic problems are passed
 * along as Primitive error values, and UtilEvalError is thrown only for text that cannot be
 * parsed.
 */
package com.fr.report.script;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import com.fr.base.ColumnRow;
import com.fr.base.core.FRCoreContext;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.cellElement.Formula;
import com.fr.report.script.core.FunctionHelper;
import com.fr.report.script.core.parser.UtilEvalError;

/**
 * Evaluates formulas: numbers, strings, + - * / &, comparisons, parentheses, names set with
 * set (such as $name), cell references (A1, and A1:B3 giving the values of the range row by row,
 * spread into a function's arguments) in the current report, and function calls found by name in
 * com.fr.report.script.function.
 */
public class Calculator {
	/**
	 * The function name is upper-cased before this prefix is added, so sum and Sum both look for
	 * the class SUM.
	 */
	private static final String FUNCTION_PACKAGE = "com.fr.report.script.function.";

	/**
	 * resolveName checks these before any cell reference, so a name such as A1 set here hides that
	 * cell.
	 */
	private Map nameValueMap = new HashMap();
	private Report currentReport = null;
	private CellElement currentCellElement = null;
	// the cells whose formulas are being evaluated, to stop at a cycle
	private Set evaluatingSet = new HashSet();

	// the formula being read and the position in it
	private String text;
	private int pos;

	public Calculator() {
	}

	public void set(String name, Object value) {
		nameValueMap.put(name, value);
	}

	public Object get(String name) {
		return nameValueMap.get(name);
	}

	/**
	 * The report whose cells the formula's cell references read.
	 */
	public Report getCurrentReport() {
		return currentReport;
	}

	public void setCurrentReport(Report currentReport) {
		this.currentReport = currentReport;
	}

	/**
	 * The cell whose formula is being evaluated.
	 */
	public CellElement getCurrentCellElement() {
		return currentCellElement;
	}

	public void setCurrentCellElement(CellElement currentCellElement) {
		this.currentCellElement = currentCellElement;
	}

	/**
	 * Evaluates the formula text, with or without its leading "=".
	 */
	public Object eval(String formula) throws UtilEvalError {
		// Saved because cellValue calls eval for a referenced formula; without the restore, the
		// outer formula would go on reading the inner formula's text.
		String oldText = text;
		int oldPos = pos;
		text = formula.trim();
		// Skipping a leading = makes =1+2 and 1+2 both give 3.
		pos = text.startsWith("=") ? 1 : 0;
		try {
			Object value = parseComparison();
			skipSpace();
			// Anything left after a complete expression is an error: for 1 2, the 1 is parsed and
			// the parse then fails on "2".
			if(pos < text.length()) {
				throw new UtilEvalError("Unexpected \"" + text.substring(pos) + "\" in " + formula);
			}
			return value;
		} finally {
			text = oldText;
			pos = oldPos;
		}
	}

	private Object parseComparison() throws UtilEvalError {
		Object left = parseConcat();
		while(true) {
			// Two-character operators come before their one-character prefixes, so <= is not read
			// as < followed by =.
			String op = matchAny(new String[] {"<=", ">=", "<>", "!=", "==", "=", "<", ">"});
			if(op == null) {
				return left;
			}
			// Comparisons chain from left to right: 1<2<3 compares true with 3 as text, and gives
			// false because "true" sorts after "3".
			left = Boolean.valueOf(compare(op, left, parseConcat()));
		}
	}

	private Object parseConcat() throws UtilEvalError {
		Object left = parseAdditive();
		while(matchAny(new String[] {"&"}) != null) {
			// & always joins as text, with null as empty text, so 1&2 gives the String 12.
			left = toText(left) + toText(parseAdditive());
		}
		return left;
	}

	private Object parseAdditive() throws UtilEvalError {
		Object left = parseTerm();
		while(true) {
			String op = matchAny(new String[] {"+", "-"});
			if(op == null) {
				return left;
			}
			Object right = parseTerm();
			// + joins as text when either side is not a number and neither side is an error: "a"+1
			// gives a1, null+1 gives the text 1, and "2"+1 gives 3 because numeric text counts as
			// a number.
			if("+".equals(op) && errorOf(left, right) == null && (toNumber(left) == null || toNumber(right) == null)) {
				left = toText(left) + toText(right);
			} else {
				left = arithmetic(op.charAt(0), left, right);
			}
		}
	}

	private Object parseTerm() throws UtilEvalError {
		Object left = parseUnary();
		while(true) {
			String op = matchAny(new String[] {"*", "/"});
			if(op == null) {
				return left;
			}
			left = arithmetic(op.charAt(0), left, parseUnary());
		}
	}

	private Object parseUnary() throws UtilEvalError {
		if(matchAny(new String[] {"-"}) != null) {
			// Unary minus computes 0 minus the operand, so -"3" gives Integer -3 and -"x" gives
			// #VALUE!.
			return arithmetic('-', new Integer(0), parseUnary());
		}
		if(matchAny(new String[] {"+"}) != null) {
			return parseUnary();
		}
		return parsePrimary();
	}

	private Object parsePrimary() throws UtilEvalError {
		skipSpace();
		if(pos >= text.length()) {
			throw new UtilEvalError("Unexpected end of " + text);
		}
		char c = text.charAt(pos);
		if(c == '(') {
			pos++;
			// A parenthesis restarts the parse at the lowest precedence, so comparisons and & may
			// appear inside it.
			Object value = parseComparison();
			expect(')');
			return value;
		}
		if(c == '"' || c == '\'') {
			return parseString(c);
		}
		// A leading dot starts a number, so .5 reads as 0.5.
		if(Character.isDigit(c) || c == '.') {
			return parseNumber();
		}
		if(isNameChar(c)) {
			String name = parseName();
			skipSpace();
			// A name is a function call only when a ( follows it, with spaces allowed between;
			// otherwise it is a variable or a cell reference.
			if(pos < text.length() && text.charAt(pos) == '(') {
				pos++;
				return callFunction(name, parseArguments());
			}
			return resolveName(name);
		}
		throw new UtilEvalError("Unexpected \"" + c + "\" in " + text);
	}

	private List parseArguments() throws UtilEvalError {
		List args = new ArrayList();
		skipSpace();
		// f() gives no arguments, but a trailing comma such as f(1,) fails in parsePrimary on the
		// ")".
		if(pos < text.length() && text.charAt(pos) == ')') {
			pos++;
			return args;
		}
		while(true) {
			Object arg = parseComparison();
			if(arg instanceof Object[]) {
				// a range gives each of its values as an argument
				args.addAll(java.util.Arrays.asList((Object[])arg));
			} else {
				args.add(arg);
			}
			skipSpace();
			if(pos < text.length() && text.charAt(pos) == ',') {
				pos++;
				continue;
			}
			expect(')');
			return args;
		}
	}

	/**
	 * Calls the function of that name with the arguments pushed last first; an unknown function
	 * gives ERROR_NAME.
	 */
	private Object callFunction(String name, List args) {
		AbstractFunction function;
		try {
			// Any failure to load or create the class, including a class that is not an
			// AbstractFunction, gives ERROR_NAME.
			function = (AbstractFunction)FRCoreContext.classForName(FUNCTION_PACKAGE + name.toUpperCase()).newInstance();
		} catch(Exception e) {
			return Primitive.ERROR_NAME;
		}
		function.setCalculator(this);
		Stack stack = new Stack();
		// Pushing from the last argument down leaves the first on top, so the function's first pop
		// gives the first argument.
		for(int i = args.size() - 1; i >= 0; i--) {
			stack.push(args.get(i));
		}
		return function.run(stack);
	}

	/**
	 * A name set on this calculator, with or without its "$"; else a cell reference in the current
	 * report.
	 */
	protected Object resolveName(String name) throws UtilEvalError {
		if(nameValueMap.containsKey(name)) {
			return nameValueMap.get(name);
		}
		// Adding or removing the $ lets $x and x each find a value stored under either form.
		String other = name.startsWith("$") ? name.substring(1) : "$" + name;
		if(nameValueMap.containsKey(other)) {
			return nameValueMap.get(other);
		}
		if(currentReport != null) {
			int colon = name.indexOf(':');
			// A null from ColumnRow.valueOf for either end means the name is not a cell reference,
			// and it falls through to ERROR_NAME.
			ColumnRow from = ColumnRow.valueOf(colon < 0 ? name : name.substring(0, colon));
			ColumnRow to = colon < 0 ? from : ColumnRow.valueOf(name.substring(colon + 1));
			if(from != null && to != null) {
				if(colon < 0) {
					return cellValue(from.column, from.row);
				}
				List values = new ArrayList();
				// The corners may come in either order, and the range is walked row by row: B3:A1
				// gives A1, B1, A2, B2, A3, B3, six values.
				for(int r = Math.min(from.row, to.row); r <= Math.max(from.row, to.row); r++) {
					for(int c = Math.min(from.column, to.column); c <= Math.max(from.column, to.column); c++) {
						values.add(cellValue(c, r));
					}
				}
				return values.toArray();
			}
		}
		return Primitive.ERROR_NAME;
	}

	/**
	 * The value of the cell at (column, row) of the current report; a formula gives its result,
	 * evaluated now when it has none; an empty place gives null.
	 */
	private Object cellValue(int column, int row) throws UtilEvalError {
		CellElement ce = currentReport.getCellElement(column, row);
		// A cell found here whose own start lies elsewhere gives null, so only a cell's start
		// position reads its value.
		if(ce == null || ce.getColumn() != column || ce.getRow() != row) {
			return null;
		}
		if(!(ce.getValue() instanceof Formula)) {
			return ce.getValue();
		}
		Formula formula = (Formula)ce.getValue();
		// A result already stored is returned without evaluating the formula again.
		if(formula.getResult() == null) {
			// A cell that is already being evaluated means a cycle. With A1 =B1 and B1 =A1, the
			// inner read of A1 gives #VALUE!, which B1 and then A1 store as their results.
			if(!evaluatingSet.add(ce)) {
				return Primitive.ERROR_VALUE;
			}
			CellElement oldCellElement = currentCellElement;
			// The referenced cell is the current cell while its formula runs, and the previous
			// cell is restored afterwards, even on error.
			currentCellElement = ce;
			try {
				formula.setResult(eval(formula.getContent()));
			} finally {
				currentCellElement = oldCellElement;
				evaluatingSet.remove(ce);
			}
		}
		return formula.getResult();
	}

	private String parseString(char quote) throws UtilEvalError {
		StringBuffer sb = new StringBuffer();
		pos++;
		while(pos < text.length()) {
			char c = text.charAt(pos++);
			if(c == quote) {
				// a doubled quote stands for one quote
				if(pos < text.length() && text.charAt(pos) == quote) {
					pos++;
				} else {
					return sb.toString();
				}
			}
			sb.append(c);
		}
		throw new UtilEvalError("Unclosed string in " + text);
	}

	private Object parseNumber() throws UtilEvalError {
		int start = pos;
		while(pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
			pos++;
		}
		String number = text.substring(start, pos);
		try {
			if(number.indexOf('.') < 0) {
				long l = Long.parseLong(number);
				// Whole numbers up to Integer.MAX_VALUE become Integer and larger ones Long, so
				// 3000000000 gives a Long. Text too long for a long, or with two dots as in 1.2.3,
				// gives UtilEvalError.
				return l <= Integer.MAX_VALUE ? (Object)new Integer((int)l) : (Object)new Long(l);
			}
			return new Double(number);
		} catch(NumberFormatException e) {
			throw new UtilEvalError("Bad number " + number + " in " + text);
		}
	}

	private String parseName() {
		int start = pos;
		while(pos < text.length() && (isNameChar(text.charAt(pos)) || Character.isDigit(text.charAt(pos)))) {
			pos++;
		}
		// a range such as A1:B3 is read as one name
		if(pos + 1 < text.length() && text.charAt(pos) == ':' && Character.isLetter(text.charAt(pos + 1))) {
			// The part after the colon is read recursively, so A1:B3 stays one name; a colon
			// followed by a digit is not taken.
			pos++;
			parseName();
		}
		return text.substring(start, pos);
	}

	private static boolean isNameChar(char c) {
		// Digits may continue a name but cannot start one, and $ starts a name so $name reads as
		// one.
		return Character.isLetter(c) || c == '_' || c == '$';
	}

	private void skipSpace() {
		while(pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	private void expect(char c) throws UtilEvalError {
		skipSpace();
		if(pos >= text.length() || text.charAt(pos) != c) {
			throw new UtilEvalError("Missing \"" + c + "\" in " + text);
		}
		pos++;
	}

	private String matchAny(String[] ops) {
		skipSpace();
		for(int i = 0; i < ops.length; i++) {
			// The first match in array order wins, which is why callers list longer operators
			// first.
			if(text.startsWith(ops[i], pos)) {
				pos += ops[i].length();
				return ops[i];
			}
		}
		return null;
	}

	private static Object arithmetic(char op, Object left, Object right) {
		Number l = toNumber(left);
		Number r = toNumber(right);
		if(l == null || r == null) {
			// Non-numbers that are not errors, such as a Boolean or null, give #VALUE!.
			return errorOf(left, right) != null ? errorOf(left, right) : Primitive.ERROR_VALUE;
		}
		double a = l.doubleValue();
		double b = r.doubleValue();
		switch(op) {
			case '+':
				// All arithmetic runs in double and is narrowed back, so 2*3 gives Integer 6 and
				// 1/4 gives Double 0.25.
				return FunctionHelper.parsePrimitiveDouble(a + b);
			case '-':
				return FunctionHelper.parsePrimitiveDouble(a - b);
			case '*':
				return FunctionHelper.parsePrimitiveDouble(a * b);
			default:
				// 1/0 gives a Double Infinity, since Infinity fails the int range check in
				// parsePrimitiveDouble.
				return FunctionHelper.parsePrimitiveDouble(a / b);
		}
	}

	private static boolean compare(String op, Object left, Object right) {
		Number l = toNumber(left);
		Number r = toNumber(right);
		int result;
		if(l != null && r != null) {
			result = Double.compare(l.doubleValue(), r.doubleValue());
		} else {
			// Without two numbers the comparison is by character code and case-sensitive, so "a10"
			// is less than "a9", whereas "10" and "9" compare as numbers.
			result = toText(left).compareTo(toText(right));
		}
		if("<".equals(op)) {
			return result < 0;
		} else if(">".equals(op)) {
			return result > 0;
		} else if("<=".equals(op)) {
			return result <= 0;
		} else if(">=".equals(op)) {
			return result >= 0;
		} else if("<>".equals(op) || "!=".equals(op)) {
			return result != 0;
		}
		// = and == both fall through to this equality test.
		return result == 0;
	}

	/**
	 * The first operand that is an error value, which an operation passes on; null when none is.
	 */
	private static Object errorOf(Object left, Object right) {
		if(left == Primitive.ERROR_NAME || left == Primitive.ERROR_VALUE) {
			return left;
		}
		return right == Primitive.ERROR_NAME || right == Primitive.ERROR_VALUE ? right : null;
	}

	/**
	 * A number, or text that reads as one; null for anything else.
	 */
	private static Number toNumber(Object value) {
		if(value instanceof Number) {
			return (Number)value;
		}
		if(value instanceof String) {
			try {
				// Numeric text is trimmed first, so " 2 " counts as 2.
				return new Double(((String)value).trim());
			} catch(NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	private static String toText(Object value) {
		return value == null ? "" : value.toString();
	}
}
