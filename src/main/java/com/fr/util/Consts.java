package com.fr.util;

/**
 * Constants of the installation: the env home is the web application's WEB-INF directory.
 */
public class Consts {
	private static String envHome = null;

	private Consts() {
	}

	public static String getEnvHome() {
		return envHome;
	}

	public static void setEnvHome(String home) {
		envHome = home;
	}

	/**
	 * The version of this server; a registration is made for one version.
	 */
	public static String getVersion() {
		return "1.0";
	}
}
