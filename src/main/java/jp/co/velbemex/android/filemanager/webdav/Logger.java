/*
 * Routes log calls to LogUtils under one fixed tag, with warn, debug, error and info overloads
 * that take either one message or two parts joined by a space.
 */
package jp.co.velbemex.android.filemanager.webdav;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;

public class Logger {

	/**
	 * Every message from this class is written under this tag, whatever its level.
	 */
	private String TAG = "WEB_DAV";
	
	/**
	 * Warn (1)
	 * @param msg
	 */
	public void warn(String msg) {
		LogUtils.w(TAG, msg);
	}
	
	/**
	 * Warn (2)
	 * @param msg1
	 * @param msg2
	 */
	public void warn(String msg1, String msg2) {
		// The two parts are joined with a single space, so warn("Copy", "done") logs "Copy done".
		LogUtils.w(TAG, msg1 + " " + msg2);
	}
	
	/**
	 * Warn (3)
	 * @param msg1
	 * @param msg2 Object
	 */
	public void warn(String msg1, Object msg2) {
		// String concatenation turns the Object into text, so a null msg2 appears as "null" and
		// any other value uses its toString().
		LogUtils.w(TAG, msg1 + " " + msg2);
	}
	
	/**
	 * Debug (1)
	 * @param msg
	 */
	public void debug(String msg) {
		LogUtils.d(TAG, msg);
	}
	
	/**
	 * Debug (2)
	 * @param msg1
	 * @param msg2
	 */
	public void debug(String msg1, String msg2) {
		LogUtils.d(TAG, msg1 + " " + msg2);
	}
	
	/**
	 * Debug (3)
	 * @param msg1
	 * @param msg2 Object
	 */
	public void debug(String msg1, Object msg2) {
		LogUtils.d(TAG, msg1 + " " + msg2);
	}
	
	/**
	 * Error (1)
	 * @param msg
	 */
	public void error(String msg) {
		LogUtils.e(TAG, msg);
	}
	
	/**
	 * Error (2)
	 * @param msg1
	 * @param msg2 String
	 */
	public void error(String msg1, String msg2) {
		LogUtils.e(TAG, msg1 + " " + msg2);
	}
	
	/**
	 * Error (3)
	 * @param msg1
	 * @param msg2 Object
	 */
	public void error(String msg1, Object msg2) {
	}
	
	/**
	 * info (1)
	 * @param msg1
	 */
	public void info(String msg1) {
		LogUtils.e(TAG, msg1);
	}
	
	/**
	 * info (2)
	 * @param msg1 String
	 * @param msg2 String
	 */
	public void info(String msg1, String msg2) {
		LogUtils.e(TAG, msg1 + " " + msg2);
	}
	
	/**
	 * info (3)
	 * @param msg1 String
	 * @param msg2 Object
	 */
	public void info(String msg1, Object msg2) {
		LogUtils.e(TAG, msg1 + " " + msg2);
	}
	
	/**
	 * Always returns true, so callers that check this before building debug text will always build
	 * it.
	 */
	public boolean isDebugEnabled() {
		return true;
	}
}
