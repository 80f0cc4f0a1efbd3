/*
 * A forward walk that yields primitive double values rather than boxed Doubles.
 */
package com.milatec.pf.reportcy.common.ifun.io;

public interface IDoubleIterator {
	public boolean hasNext();

	public double next();
}
