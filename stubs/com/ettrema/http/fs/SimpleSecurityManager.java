/*
 * Stand-in for Milton 1.x's SimpleSecurityManager, which no package registry serves: a fixed table
 * of user names and passwords.
 */
package com.ettrema.http.fs;

import java.util.HashMap;
import java.util.Map;

public class SimpleSecurityManager {
	private Map<String, String> mNameAndPasswords = new HashMap<String, String>();

	public void setNameAndPasswords(Map<String, String> nameAndPasswords) {
		mNameAndPasswords = nameAndPasswords;
	}

	public boolean authenticate(String user, String password) {
		return user != null && password != null && password.equals(mNameAndPasswords.get(user));
	}
}
