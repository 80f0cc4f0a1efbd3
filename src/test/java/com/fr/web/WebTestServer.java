/*
 * Serves the web application in an embedded Jetty on a port the system picks. start must run
 * before getPort or stop.
 */
package com.fr.web;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application (src/main/webapp) in an embedded Jetty on a free port of 127.0.0.1.
 */
public class WebTestServer {
	private Server server;

	public void start() throws Exception {
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the webapp share the test's classes and static state.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
	}

	public int getPort() {
		// Port 0 is only resolved on start, so the real port is read from the connector.
		return ((ServerConnector)server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
	}
}
