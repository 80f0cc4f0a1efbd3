/*
 * A single shared instance wraps one java.util.logging logger: error writes at SEVERE and debug at
 * FINE.
 */
package com.milatec.pf.reportcy.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's log, written through java.util.logging.
 */
public class Log {
	public static final Log logger = new Log(Logger.getLogger("com.milatec.pf.reportcy"));

	private Logger log;

	private Log(Logger log) {
		this.log = log;
	}

	public static boolean isDebugEnabled() {
		// True only when the wrapped logger would record FINE, which is debug's level.
		return logger.log.isLoggable(Level.FINE);
	}

	public void error(String message, Throwable e) {
		log.log(Level.SEVERE, message, e);
	}

	public void debug(String message) {
		log.fine(message);
	}
}
