/*
 * Stand-in for Milton 1.x's MiltonServlet, which no package registry serves: a small WebDAV
 * server over the files of a ResourceFactory. It answers OPTIONS, PROPFIND (depth 0 and 1), GET
 * and HEAD, PUT, DELETE, MKCOL, COPY and MOVE, after HTTP Basic authentication.
 */
package com.bradmcevoy.http;

import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MiltonServlet {
	private static final String ALLOW = "OPTIONS, PROPFIND, GET, HEAD, PUT, DELETE, MKCOL, COPY, MOVE";

	private String mRealm = null;
	private ResourceFactory mResourceFactory = null;

	/**
	 * Creates the configured ResourceFactoryFactory and takes its resource factory.
	 */
	public void init(ServletConfig config) throws ServletException {
		// In this stub the realm is the servlet name and the factory class comes from
		// config.getServletClass(); Milton's own servlet reads the factory class from init
		// parameters.
		mRealm = config.getServletName();
		try {
			ResourceFactoryFactory factoryFactory = (ResourceFactoryFactory) Class.forName(config.getServletClass())
					.newInstance();
			factoryFactory.init();
			mResourceFactory = factoryFactory.createResourceFactory();
			factoryFactory.createResponseHandler();
		} catch (Exception e) {
			throw new ServletException("cannot create " + config.getServletClass(), e);
		}
		if (mResourceFactory == null) {
			throw new ServletException("no resource factory");
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (mResourceFactory == null) {
			throw new ServletException("not initialised");
		}
		String method = request.getMethod();
		if (method.equals("OPTIONS")) {
			response.setHeader("DAV", "1");
			response.setHeader("Allow", ALLOW);
			response.setStatus(200);
			return;
		}
		if (!authenticated(request.getHeader("Authorization"))) {
			response.setHeader("WWW-Authenticate", "Basic realm=\"" + mRealm + "\"");
			response.setStatus(401);
			return;
		}
		String path = URLDecoder.decode(request.getRequestURI(), "UTF-8");
		File file = mResourceFactory.getFile(path);
		if (file == null) {
			response.setStatus(403);
		} else if (method.equals("PROPFIND")) {
			propfind(file, request.getRequestURI(), request.getHeader("Depth"), response);
		} else if (method.equals("GET") || method.equals("HEAD")) {
			get(file, response);
		} else if (method.equals("PUT")) {
			put(file, request.getInputStream(), response);
		} else if (method.equals("DELETE")) {
			response.setStatus(file.exists() ? (deleteAll(file) ? 204 : 500) : 404);
		} else if (method.equals("MKCOL")) {
			response.setStatus(file.exists() ? 405 : !file.getParentFile().isDirectory() ? 409 : file.mkdir() ? 201 : 500);
		} else if (method.equals("COPY") || method.equals("MOVE")) {
			copyOrMove(file, method.equals("MOVE"), request, response);
		} else {
			// In this stub, methods such as LOCK, UNLOCK and PROPPATCH end here with 405, whereas
			// Milton's HTTP manager has handlers for them.
			response.setHeader("Allow", ALLOW);
			response.setStatus(405);
		}
	}

	private boolean authenticated(String authorization) {
		if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		String credentials;
		try {
			credentials = new String(Base64.decode(authorization.substring(6).trim(), Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			return false;
		}
		int colon = credentials.indexOf(':');
		return colon >= 0
				&& mResourceFactory.authenticate(credentials.substring(0, colon), credentials.substring(colon + 1));
	}

	private void propfind(File file, String href, String depth, HttpServletResponse response) throws IOException {
		if (!file.exists()) {
			response.setStatus(404);
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<D:multistatus xmlns:D=\"DAV:\">\n");
		if (file.isDirectory() && !href.endsWith("/")) {
			href += "/";
		}
		appendResponse(xml, file, href);
		File[] children = file.listFiles();
		if (file.isDirectory() && !"0".equals(depth) && children != null) {
			for (File child : children) {
				appendResponse(xml, child, href + Uri.encode(child.getName()) + (child.isDirectory() ? "/" : ""));
			}
		}
		xml.append("</D:multistatus>\n");
		response.setStatus(207);
		write(response, "application/xml; charset=utf-8", xml.toString().getBytes("UTF-8"));
	}

	private void appendResponse(StringBuilder xml, File file, String href) {
		xml.append("<D:response><D:href>").append(escape(href)).append("</D:href><D:propstat><D:prop>");
		xml.append("<D:displayname>").append(escape(file.getName())).append("</D:displayname>");
		xml.append("<D:getlastmodified>").append(httpDate(file.lastModified())).append("</D:getlastmodified>");
		if (file.isDirectory()) {
			xml.append("<D:resourcetype><D:collection/></D:resourcetype>");
		} else {
			xml.append("<D:resourcetype/><D:getcontentlength>").append(file.length()).append("</D:getcontentlength>");
		}
		xml.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>\n");
	}

	private void get(File file, HttpServletResponse response) throws IOException {
		if (!file.exists()) {
			response.setStatus(404);
		} else if (file.isDirectory()) {
			StringBuilder html = new StringBuilder("<html><body><ul>\n");
			String[] names = file.list();
			for (int i = 0; names != null && i < names.length; i++) {
				html.append("<li>").append(escape(names[i])).append("</li>\n");
			}
			html.append("</ul></body></html>\n");
			response.setStatus(200);
			write(response, "text/html; charset=utf-8", html.toString().getBytes("UTF-8"));
		} else {
			response.setStatus(200);
			response.setContentType("application/octet-stream");
			copyStream(new FileInputStream(file), response.getOutputStream());
		}
	}

	private void put(File file, InputStream in, HttpServletResponse response) throws IOException {
		if (file.isDirectory()) {
			response.setStatus(405);
		} else if (!file.getParentFile().isDirectory()) {
			response.setStatus(409);
		} else {
			boolean existed = file.exists();
			copyStream(in, new FileOutputStream(file));
			response.setStatus(existed ? 204 : 201);
		}
	}

	private void copyOrMove(File file, boolean move, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		String destination = request.getHeader("Destination");
		if (!file.exists()) {
			response.setStatus(404);
			return;
		}
		if (destination == null) {
			response.setStatus(400);
			return;
		}
		File target;
		try {
			target = mResourceFactory.getFile(URLDecoder.decode(new URI(destination).getRawPath(), "UTF-8"));
		} catch (Exception e) {
			response.setStatus(400);
			return;
		}
		if (target == null || target.equals(file)) {
			response.setStatus(403);
			return;
		}
		boolean existed = target.exists();
		if (existed && "F".equalsIgnoreCase(request.getHeader("Overwrite"))) {
			response.setStatus(412);
			return;
		}
		if (!target.getParentFile().isDirectory()) {
			response.setStatus(409);
			return;
		}
		if (existed) {
			deleteAll(target);
		}
		boolean done = move ? (file.renameTo(target) || (copyAll(file, target) && deleteAll(file)))
				: copyAll(file, target);
		response.setStatus(!done ? 500 : existed ? 204 : 201);
	}

	private static boolean copyAll(File from, File to) throws IOException {
		if (from.isDirectory()) {
			if (!to.mkdir()) {
				return false;
			}
			File[] children = from.listFiles();
			for (int i = 0; children != null && i < children.length; i++) {
				if (!copyAll(children[i], new File(to, children[i].getName()))) {
					return false;
				}
			}
			return true;
		}
		copyStream(new FileInputStream(from), new FileOutputStream(to));
		return true;
	}

	private static boolean deleteAll(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		return file.delete();
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private static void write(HttpServletResponse response, String type, byte[] body) throws IOException {
		response.setContentType(type);
		OutputStream out = response.getOutputStream();
		out.write(body);
		out.close();
	}

	private static String httpDate(long time) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
