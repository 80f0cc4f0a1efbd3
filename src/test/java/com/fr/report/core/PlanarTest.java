/*
 * Checks that removing one of two stored elements leaves a size of one.
 */
package com.fr.report.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlanarTest {
	@Test
	public void removingAnElementLowersTheSize() {
		Planar planar = new Planar();
		planar.set(0, 0, "a", true);
		planar.set(1, 2, "b", true);
		// Removal goes by the same column and row the element was set at.
		planar.remove(1, 2);
		assertEquals(1, planar.size());
	}
}
