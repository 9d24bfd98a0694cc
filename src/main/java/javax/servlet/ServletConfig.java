/*
 * Reads the servlet's name and class from string resources once, in the constructor. Every later
 * call returns those same strings, so resource changes after construction are not seen.
 */
package javax.servlet;

import android.content.Context;

import jp.co.lanvebex.android.smartcopy.R;

/**
 * The WebDAV servlet's name and the class of its resource factory factory, from the resources.
 */
public class ServletConfig {
	private final String mServletName;
	private final String mServletClass;

	public ServletConfig(Context context) {
		mServletName = context.getString(R.string.servlet_name);
		mServletClass = context.getString(R.string.servlet_class);
	}

	public String getServletName() {
		return mServletName;
	}

	public String getServletClass() {
		return mServletClass;
	}
}
