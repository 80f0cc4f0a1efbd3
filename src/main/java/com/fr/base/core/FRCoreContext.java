package com.fr.base.core;

public class FRCoreContext {
	/**
	 * Loads a class through the thread's context class loader, then this class's own loader.
	 * A class that neither finds gives null.
	 */
	public static Class classForName(String className) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				return Class.forName(className, true, loader);
			} catch (ClassNotFoundException e) {
			}
		}
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
