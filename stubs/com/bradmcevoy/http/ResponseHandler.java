/*
 * Stand-in for Milton 1.x's ResponseHandler, which no package registry serves. MiltonServlet
 * writes its answers itself, so a factory may hand out none.
 */
package com.bradmcevoy.http;

/**
 * Empty here; Milton's declares the methods that write responses.
 */
public interface ResponseHandler {
}
