/*
 * Stand-in for Milton 1.x's ResourceFactoryFactory, which no package registry serves: the
 * servlet creates the named class and asks it for its resource factory.
 */
package com.bradmcevoy.http;

public interface ResourceFactoryFactory {

	void init();

	ResourceFactory createResourceFactory();

	ResponseHandler createResponseHandler();
}
