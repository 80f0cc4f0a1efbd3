package com.fr.base;

/**
 * Something with a name.
 */
public interface Nameable {
	public String getName();

	public void setName(String name);
}
