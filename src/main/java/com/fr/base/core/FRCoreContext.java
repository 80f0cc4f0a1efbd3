package com.fr.base.core;

import java.util.logging.Level;

import com.fr.base.FRContext;

/**
 * The core context: logging and class loading helpers.
 */
public class FRCoreContext {
	private static FRCoreContext frCoreContext = null;

	public static FRCoreContext getFRCoreContext() {
		if(frCoreContext == null) {
			frCoreContext = new FRCoreContext();
		}
		return frCoreContext;
	}

	public static void log(Throwable e) {
		FRContext.getFRContext().getLogger().log(Level.WARNING, e.getMessage(), e);
	}

	/**
	 * The class of that name, or null when it cannot be found.
	 */
	public static Class classForName(String className) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			return Class.forName(className, true, loader != null ? loader : FRCoreContext.class.getClassLoader());
		} catch(ClassNotFoundException e) {
			return null;
		}
	}
}
