/*
 * Wraps an httpcore request so that the servlet can read its method, path, headers and body in
 * servlet style. Each getter reads the wrapped request afresh.
 */
package javax.servlet.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;

/**
 * An Apache request as the servlet reads it.
 */
public class HttpServletRequest {
	private final HttpRequest mRequest;

	public HttpServletRequest(HttpRequest request) {
		mRequest = request;
	}

	public String getMethod() {
		// Upper-cased so that a lower-case method such as propfind compares equal to "PROPFIND".
		return mRequest.getRequestLine().getMethod().toUpperCase();
	}

	/**
	 * The path of the request, without its query, still encoded.
	 */
	public String getRequestURI() {
		String uri = mRequest.getRequestLine().getUri();
		int query = uri.indexOf('?');
		// For "/dav/a%20b.txt?x=1" the cut at the first '?' gives "/dav/a%20b.txt". With no '?'
		// the whole uri is returned.
		return (query >= 0) ? uri.substring(0, query) : uri;
	}

	public String getHeader(String name) {
		Header header = mRequest.getFirstHeader(name);
		return (header != null) ? header.getValue() : null;
	}

	public InputStream getInputStream() throws IOException {
		if (mRequest instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) mRequest).getEntity();
			if (entity != null) {
				return entity.getContent();
			}
		}
		// A request without an entity gets an empty stream, never null, so callers can always
		// read.
		return new ByteArrayInputStream(new byte[0]);
	}
}
