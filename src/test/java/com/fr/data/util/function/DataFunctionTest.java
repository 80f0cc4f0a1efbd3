/*
 * Feeds each aggregate function the same mixed values and checks which of them each function takes
 * into account.
 */
package com.fr.data.util.function;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class DataFunctionTest {

	/**
	 * reset comes before the values so a function object starts from nothing; the values mix an
	 * Integer, a null, a string, a BigDecimal and a Double.
	 */
	private static Object run(DataFunction function) {
		Object[] values = {new Integer(3), null, "x", new BigDecimal("1.5"), new Double(4.5)};
		function.reset();
		for(int i = 0; i < values.length; i++) {
			function.addData(values[i]);
		}
		return function.getResult();
	}

	@Test
	public void numbersAreSummedAndOthersSkipped() {
		// compareTo is used because BigDecimal equals also compares scale. 3 + 1.5 + 4.5 is 9 and
		// the average is 9 / 3 = 3, so the null and "x" are left out.
		assertEquals(0, new BigDecimal("9").compareTo((BigDecimal) run(new SumFunction())));
		assertEquals(0, new BigDecimal("3").compareTo((BigDecimal) run(new AverageFunction())));
		assertEquals(new Double(4.5), run(new MaxFunction()));
		assertEquals(new BigDecimal("1.5"), run(new MinFunction()));
		// Count gives 4: the null is skipped but the string is counted.
		assertEquals(new Integer(4), run(new CountFunction()));
		// NoneFunction gives back the first value fed in.
		assertEquals(new Integer(3), run(new NoneFunction()));
	}
}
