/*
 * Stand-in for Milton 1.x's ResourceFactory, which no package registry serves: what the servlet
 * serves, and who may use it. The app only hands the factory on; getFile and authenticate are not
 * members it calls, but the stand-in's MiltonServlet needs them to reach FileSystemResourceFactory.
 */
package com.bradmcevoy.http;

import java.io.File;

/**
 * Milton's own interface declares getResource(host, path) instead.
 */
public interface ResourceFactory {

	/**
	 * The file that the decoded request path names, or null when it lies outside what is served.
	 */
	File getFile(String path);

	boolean authenticate(String user, String password);
}
