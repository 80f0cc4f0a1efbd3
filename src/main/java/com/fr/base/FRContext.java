package com.fr.base;

import java.util.logging.Logger;

/**
 * The context of the running server: its logger, and the managers that later parts add.
 */
public class FRContext {
	private static FRContext frContext = null;

	private Logger logger = Logger.getLogger("com.fr");
	private DefaultValues defaultValues = new DefaultValues();

	public static FRContext getFRContext() {
		if(frContext == null) {
			frContext = new FRContext();
		}
		return frContext;
	}

	public Logger getLogger() {
		return logger;
	}

	public DefaultValues getDefaultValues() {
		return defaultValues;
	}
}
