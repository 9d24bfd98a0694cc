/*
 * Handles every HTTP request the embedded server receives. It wraps the request, decodes its path
 * and refuses any path with a parent segment with 403. Every other request goes to one
 * MiltonServlet that the constructor sets up, shared by all requests this handler serves.
 */
package jp.co.velbemex.android.filemanager.webdav;

import android.content.Context;

import com.bradmcevoy.http.MiltonServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

public class RequestCommandHandler implements HttpRequestHandler{
	private  Context mContext = null;
	int serverPort = 0;
	ServletConfig servletConfig = null;
	MiltonServlet miltonServlet = null;
	private String TAG = "RequestCommandHandler";
	
	public RequestCommandHandler (Context pContext, int pPort) {
		mContext = pContext;
		serverPort = pPort;
		servletConfig = new ServletConfig(mContext);
		miltonServlet = new MiltonServlet();
		// A failed servlet init is only logged: the handler is still built, and handle keeps
		// calling the same servlet.
		try {
			miltonServlet.init(servletConfig);
		} catch (ServletException e) {
			LogUtils.e(TAG, e.toString());
		}
	}

	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		LogUtils.d(TAG, "handle");
		
		HttpServletRequest httpServletRequest = new HttpServletRequest(request);
		String uri = httpServletRequest.getRequestURI();
		
		LogUtils.d(TAG, "handle with uri before decode = " + uri);
		
		// Decoding runs before the parent-segment check so that encoded dots are caught too:
		// "/a/%2E%2E/b" becomes "/a/../b" and is refused. If decoding throws, the raw URI is
		// checked instead.
		try {
			uri = URLDecoder.decode(uri, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			LogUtils.e(TAG, e1.toString());
		}
		
		if (hasParentSegment(uri)) {
			response.setStatusCode(HttpStatus.SC_FORBIDDEN);
			return;
		}
		
		String method = httpServletRequest.getMethod();
		
		LogUtils.d(TAG, "handle with method = " + method);

		LogUtils.d(TAG, "handle with uri = " + uri);
		
		HttpServletResponse httpServletResponse = new HttpServletResponse(uri, response, method);
		LogUtils.d(TAG, "handle with httpServletResponse.isFile = " + httpServletResponse.isFile);
		
		// The servlet is skipped only for a GET where isFile is set. Every other method, and any
		// request that is not a file, goes to the servlet.
		if (httpServletResponse.isFile == false || (httpServletResponse.isFile == true && !method.equalsIgnoreCase("GET"))) {
			try {
				miltonServlet.service(httpServletRequest, httpServletResponse);
			} catch (ServletException e) {
				LogUtils.d(TAG, e.toString());
			}
		}
	}

	/**
	 * Splits on both forward and back slashes, so "/docs/../x" and "docs\..\x" both return true. A
	 * name like "a..b" is one segment and does not match. A null path returns false.
	 */
	private static boolean hasParentSegment(String path) {
		if (path == null) {
			return false;
		}
		for (String segment : path.split("[/\\\\]")) {
			if ("..".equals(segment)) {
				return true;
			}
		}
		return false;
	}

}
