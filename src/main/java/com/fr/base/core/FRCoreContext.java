package com.fr.base.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import com.fr.base.FRContext;

/**
 * The core context: logging and class loading helpers.
 */
public class FRCoreContext {
	private static FRCoreContext frCoreContext = null;

	// sessionID to SessionIDInfor
	private Map sessionIDMap = new ConcurrentHashMap();
	// the web application's real directory, ending with a separator
	private String realPath = null;

	public static FRCoreContext getFRCoreContext() {
		if(frCoreContext == null) {
			frCoreContext = new FRCoreContext();
		}
		return frCoreContext;
	}

	public Map getSessionIDMap() {
		return sessionIDMap;
	}

	public String getRealPath() {
		return realPath;
	}

	public void setRealPath(String realPath) {
		this.realPath = realPath;
	}

	public static void log(Throwable e) {
		FRContext.getFRContext().getLogger().log(Level.WARNING, e.getMessage(), e);
	}

	public static void log(String message) {
		FRContext.getFRContext().getLogger().info(message);
	}

	public static void log(Level level, String message, Throwable e) {
		FRContext.getFRContext().getLogger().log(level, message, e);
	}

	/**
	 * The class of that name; throws when it cannot be found.
	 */
	public static Class classForNameWithClasses(String className) throws ClassNotFoundException {
		Class cls = classForName(className);
		if(cls == null) {
			throw new ClassNotFoundException(className);
		}
		return cls;
	}

	public static double convertChinaMillToInch(double mm) {
		return mm / 25.4;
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
