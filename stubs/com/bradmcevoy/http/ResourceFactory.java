/*
 * Stand-in for Milton 1.x's ResourceFactory, which no package registry serves: what the servlet
 * serves, and who may use it.
 */
package com.bradmcevoy.http;

import java.io.File;

public interface ResourceFactory {

	/**
	 * The file that the decoded request path names, or null when it lies outside what is served.
	 */
	File getFile(String path);

	boolean authenticate(String user, String password);
}
