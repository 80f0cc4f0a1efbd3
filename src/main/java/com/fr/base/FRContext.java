package com.fr.base;

import java.io.File;
import java.util.Locale;
import java.util.logging.Logger;

import com.fr.data.DatasourceManager;
import com.fr.web.config.ServerConfigManager;

/**
 * The context of the running server: its logger, and the managers that later parts add.
 */
public class FRContext {
	private static FRContext frContext = null;

	private Logger logger = Logger.getLogger("com.fr");
	private DefaultValues defaultValues = new DefaultValues();
	private Locale locale = Locale.getDefault();
	private DatasourceManager datasourceManager = null;
	private ServerConfigManager serverConfigManager = null;
	private File cacheDirectory = new File(System.getProperty("java.io.tmpdir"), "fr-cache");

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

	public Locale getLocale() {
		return locale;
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
}
