/*
 * Extends httpcore's server connection with a request factory that builds body-capable requests
 * for methods that may carry a body and plain requests for the other known methods. Every other
 * method is rejected. It also skips reading a body that the client did not announce.
 */
package org.apache.http2;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.RequestLine;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.protocol.HTTP;

/**
 * httpcore's server connection, accepting the WebDAV methods besides HTTP's own.
 */
@SuppressWarnings("deprecation")
public class DefaultHttpServerConnection2 extends DefaultHttpServerConnection {
	private static final List<String> METHODS = Arrays.asList("GET", "HEAD", "OPTIONS", "DELETE", "TRACE",
			"MKCOL", "COPY", "MOVE", "UNLOCK");
	private static final List<String> METHODS_WITH_BODY = Arrays.asList("POST", "PUT", "PROPFIND", "PROPPATCH",
			"LOCK");

	@Override
	protected HttpRequestFactory createHttpRequestFactory() {
		return new HttpRequestFactory() {
			@Override
			public HttpRequest newHttpRequest(RequestLine requestline) throws MethodNotSupportedException {
				String method = requestline.getMethod().toUpperCase();
				// Only this type can get a body: HttpServletRequest.getInputStream checks for
				// HttpEntityEnclosingRequest and gives other requests an empty stream.
				if (METHODS_WITH_BODY.contains(method)) {
					return new BasicHttpEntityEnclosingRequest(requestline);
				} else if (METHODS.contains(method)) {
					return new BasicHttpRequest(requestline);
				}
				// Any other method, for example PATCH, is refused here before a request object
				// exists.
				throw new MethodNotSupportedException(method + " method not supported");
			}

			@Override
			public HttpRequest newHttpRequest(String method, String uri) throws MethodNotSupportedException {
				// Builds a throwaway request only to get a RequestLine, so that both overloads
				// share one decision.
				return newHttpRequest(new BasicHttpRequest(method, uri).getRequestLine());
			}
		};
	}

	/**
	 * A request that names no length carries no body.
	 */
	@Override
	public void receiveRequestEntity(HttpEntityEnclosingRequest request) throws HttpException, IOException {
		// Without Content-Length or Transfer-Encoding the entity stays unset. A bodiless PROPFIND
		// therefore does not make the connection wait for bytes, and getInputStream returns an
		// empty stream.
		if (request.containsHeader(HTTP.CONTENT_LEN) || request.containsHeader(HTTP.TRANSFER_ENCODING)) {
			super.receiveRequestEntity(request);
		}
	}
}
