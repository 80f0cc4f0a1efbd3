package com.fr.base;

import java.io.File;
import java.util.Locale;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import com.fr.data.DatasourceManager;
import com.fr.web.config.ServerConfigManager;
import com.fr.web.privilege.PrivilegeManager;
import com.fr.web.schedule.ScheduleManager;

/**
 * The context of the running server, set up by the servlet's init: the ServletContext, the locale,
 * the logger, the cache directory, and the managers read from WEB-INF/resources.
 */
public class FRContext {
	private static FRContext frContext = null;

	private Logger logger = Logger.getLogger("com.fr");
	private DefaultValues defaultValues = new DefaultValues();
	private Locale locale = Locale.getDefault();
	private DatasourceManager datasourceManager = null;
	private ServerConfigManager serverConfigManager = null;
	private Registration registration = null;
	private PrivilegeManager privilegeManager = null;
	private ScheduleManager scheduleManager = null;
	private ServletContext servletContext = null;
	private File cacheDirectory = new File(System.getProperty("java.io.tmpdir"), "fr-cache");

	public static FRContext getFRContext() {
		if(frContext == null) {
			frContext = new FRContext();
		}
		return frContext;
	}

	/**
	 * Starts the context anew, as the servlet does when the web application starts; its managers
	 * are read from WEB-INF/resources on first use.
	 */
	public static FRContext createFRContext() {
		frContext = new FRContext();
		return frContext;
	}

	public Logger getLogger() {
		return logger;
	}

	public DefaultValues getDefaultValues() {
		return defaultValues;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * The web application's context; null outside a servlet container.
	 */
	public ServletContext getServletContext() {
		return servletContext;
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	/**
	 * Where pages and other objects kept out of memory are written; by default fr-cache in the
	 * temporary directory.
	 */
	public File getCacheDirectory() {
		return cacheDirectory;
	}

	public void setCacheDirectory(File cacheDirectory) {
		this.cacheDirectory = cacheDirectory;
	}

	/**
	 * The named connections, table data and maps, read from datasource.xml on first use.
	 */
	public synchronized DatasourceManager getDatasourceManager() {
		if(datasourceManager == null) {
			datasourceManager = new DatasourceManager();
			datasourceManager.readXMLFile();
		}
		return datasourceManager;
	}

	/**
	 * The server's settings, read from config.xml on first use.
	 */
	public synchronized ServerConfigManager getServerConfigManager() {
		if(serverConfigManager == null) {
			serverConfigManager = new ServerConfigManager();
			serverConfigManager.readXMLFile();
		}
		return serverConfigManager;
	}

	/**
	 * The registration, read from registration.xml on first use; never null.
	 */
	public synchronized Registration getRegistration() {
		if(registration == null) {
			registration = new Registration();
			registration.readXMLFile();
		}
		return registration;
	}

	/**
	 * The roles and the reportlets each may view or write, read from privilege.xml on first use.
	 */
	public synchronized PrivilegeManager getPrivilegeManager() {
		if(privilegeManager == null) {
			privilegeManager = new PrivilegeManager();
			privilegeManager.setFileName("privilege.xml");
			privilegeManager.readXMLFile();
		}
		return privilegeManager;
	}

	/**
	 * The schedule tasks, read from schedule.xml on first use.
	 */
	public synchronized ScheduleManager getScheduleManager() {
		if(scheduleManager == null) {
			scheduleManager = new ScheduleManager();
			scheduleManager.setFileName("schedule.xml");
			scheduleManager.readXMLFile();
		}
		return scheduleManager;
	}
}
