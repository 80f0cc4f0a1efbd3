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

	public static Class classForName(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(loader != null) {
			try {
				return Class.forName(className, true, loader);
			} catch(ClassNotFoundException e) {
				// falls back to this class's loader
			}
		}
		return Class.forName(className);
	}
}
