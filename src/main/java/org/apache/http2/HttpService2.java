package org.apache.http2;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpResponseFactory;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpService;

/**
 * The server's request loop: httpcore's HttpService.
 */
@SuppressWarnings("deprecation")
public class HttpService2 extends HttpService {

	public HttpService2(HttpProcessor proc, ConnectionReuseStrategy connStrategy, HttpResponseFactory responseFactory) {
		super(proc, connStrategy, responseFactory);
	}
}
