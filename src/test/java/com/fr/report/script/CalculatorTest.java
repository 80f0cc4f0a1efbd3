/*
 * Evaluates formula strings through one Calculator and checks both the value and its boxed type.
 * assertEquals compares with equals, so an Integer never matches a Long or Double of the same
 * number. Bad arguments, unknown names and type clashes come back as Primitive error values, while
 * only malformed text throws UtilEvalError. JUnit makes a fresh instance for each test method, so
 * names set in one test do not reach another.
 */
package com.fr.report.script;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.fr.report.script.core.parser.UtilEvalError;

public class CalculatorTest {
	private Calculator calculator = new Calculator();

	private Object eval(String formula) throws UtilEvalError {
		return calculator.eval(formula);
	}

	@Test
	public void testMathFunctions() throws Exception {
		assertEquals(new Integer(3), eval("=ABS(-3)"));
		// CEILING rounds up to the next multiple of the step: 7 with step 2 gives 8, and with both
		// negative -7 gives -8. A positive number with a negative step gives an error value
		// instead.
		assertEquals(new Integer(8), eval("=CEILING(7, 2)"));
		assertEquals(new Integer(-8), eval("=CEILING(-7, -2)"));
		assertEquals(Primitive.ERROR_VALUE, eval("=CEILING(7, -2)"));
		// COMBIN counts choices as a Long: 5 choose 2 is 5*4/2 = 10 and 30 choose 2 is 30*29/2 =
		// 435. Choosing more items than there are gives an error value.
		assertEquals(new Long(10), eval("=COMBIN(5, 2)"));
		assertEquals(Primitive.ERROR_VALUE, eval("=COMBIN(2, 5)"));
		assertEquals(new Long(435), eval("=COMBIN(30, 2)"));
		assertEquals(new Integer(2), eval("=ABS(COS(0) - 3)"));
		assertEquals(Math.PI / 4, ((Number)eval("=ATAN2(1, 1)")).doubleValue(), 1e-9);
		// x first, then y
		assertEquals(0, ((Number)eval("=ATAN2(1, 0)")).doubleValue(), 1e-9);
	}

	@Test
	public void testTextAndListFunctions() throws Exception {
		assertEquals("3.5", eval("=BIGNUMOP(\"1.5\", \"2\", \"+\")"));
		assertEquals(Primitive.ERROR_NAME, eval("=BIGNUMOP(\"1.5\", \"2\", \"*\")"));
		// COUNT counts every argument, text included, so "a" makes it 3.
		assertEquals(new Integer(3), eval("=COUNT(1, \"a\", 2)"));
		// Numeric text counts toward AVERAGE while other text is dropped: 1 and "3" average to 2,
		// whereas counting "x" as zero would give 4/3.
		assertEquals(new Integer(2), eval("=AVERAGE(1, \"3\", \"x\")"));
		assertEquals(new Character('A'), eval("=CHAR(65)"));
	}

	@Test
	public void testDateFunctions() throws Exception {
		// The Date constructor counts years from 1900 and months from zero, so each expected value
		// names the same calendar day as the formula does. DATE below takes its month from one.
		assertEquals(new Date(106, 0, 4), eval("=DATEDELTA(\"2006-01-01\", 3)"));
		assertEquals(new Date(105, 11, 29), eval("=DATEDELTA(\"2006/1/1\", -3)"));
		assertEquals(new Date(106, 11, 5), eval("=DATEINMONTH(\"2006-12-12\", 5)"));
		assertEquals(new Date(106, 1, 3), eval("=DATE(2006, 2, 3)"));
		// The first date is the later one, yet the day count comes back as a positive 4.
		assertEquals(new Integer(4), eval("=DATEDIF(\"2006-04-05\", \"2006-04-01\", \"D\")"));
		assertEquals(Primitive.ERROR_NAME, eval("=DATEDELTA(\"soon\", 3)"));
	}

	@Test
	public void testDaysAcrossSummerTime() throws Exception {
		TimeZone old = TimeZone.getDefault();
		// In this zone the span crosses the spring switch to summer time, so it lasts 31 days less
		// one hour. Dividing milliseconds by a 24-hour day and truncating would give 30. The
		// default zone is global, hence it is restored in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(new Integer(31), eval("=DATEDIF(DATE(2024, 3, 1), DATE(2024, 4, 1), \"D\")"));
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void testOperatorsAndNames() throws Exception {
		calculator.set("$date", new Date(106, 0, 1));
		calculator.set("$rate", new Double(0.5));
		assertEquals(new Integer(7), eval("=1 + 2 * 3"));
		assertEquals(new Integer(9), eval("=(1 + 2) * 3"));
		// Dividing two integers gives a Double rather than truncating. By contrast, 0.5 * 4 below
		// comes back as Integer 2, so whole results are narrowed.
		assertEquals(new Double(3.5), eval("=7 / 2"));
		assertEquals(new Integer(-2), eval("=-(1 + 1)"));
		assertEquals("ab1", eval("=\"a\" & \"b\" & 1"));
		assertEquals(Boolean.TRUE, eval("=2 >= 1 + 1"));
		assertEquals(Boolean.FALSE, eval("=\"a\" <> \"a\""));
		assertEquals(new Integer(2), eval("=$rate * 4"));
		assertEquals(new Date(106, 0, 3), eval("=DATEDELTA($date, 2)"));
	}

	@Test
	public void testErrors() throws Exception {
		assertEquals(Primitive.ERROR_NAME, eval("=NOSUCHFUNCTION(1)"));
		assertEquals(Primitive.ERROR_NAME, eval("=$unknown"));
		assertEquals(Primitive.ERROR_VALUE, eval("=\"a\" * 2"));
		// Malformed formulas must throw rather than return an error value. fail takes the formula
		// as its message, so a miss names the one that parsed.
		String[] bad = new String[] {"=1 +", "=ABS(1", "=\"open", "=1 2", "=#"};
		for(int i = 0; i < bad.length; i++) {
			try {
				eval(bad[i]);
				fail(bad[i]);
			} catch(UtilEvalError e) {
				// expected
			}
		}
	}
}
