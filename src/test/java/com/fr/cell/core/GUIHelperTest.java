/*
 * Checks how convertGeneralStringAccordingToExcel turns typed text into a cell value: a Formula,
 * an Integer, a BigInteger, a BigDecimal or a Double, or the text unchanged.
 */
package com.fr.cell.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.junit.Test;

import com.fr.report.cellElement.Formula;

public class GUIHelperTest {

	private static Object convert(String text) {
		return GUIHelper.convertGeneralStringAccordingToExcel(text);
	}

	@Test
	public void testTypedText() {
		Object formula = convert("=1+2");
		assertTrue(formula instanceof Formula);
		assertEquals("=1+2", ((Formula) formula).getContent());
		// Parentheses make the number negative, while leading zeros keep 007 as text.
		assertEquals(new Integer(-12), convert("(12)"));
		assertEquals("007", convert("007"));
		// The trailing zero gives a BigDecimal with scale 2, whereas 1.5 in testNumberKinds gives
		// a Double.
		assertEquals(new BigDecimal("1.50"), convert("1.50"));
	}

	@Test
	public void testNumberKinds() {
		assertEquals(new Double(1.5), convert("1.5"));
		// Too big for an int, so it becomes a BigInteger.
		assertEquals(new BigInteger("3000000000"), convert("3000000000"));
		// only a leading zero of the text itself keeps it text
		assertEquals(new Integer(-5), convert("-05"));
		assertEquals("12a", convert("12a"));
	}
}
