/*
 * Stand-in for Milton 1.x's FileSystemResourceFactory, which no package registry serves: the files
 * under one root folder, guarded by a SimpleSecurityManager.
 */
package com.ettrema.http.fs;

import com.bradmcevoy.http.ResourceFactory;

import java.io.File;
import java.io.IOException;

public class FileSystemResourceFactory implements ResourceFactory {
	private final File mRoot;
	private final SimpleSecurityManager mSecurityManager;

	public FileSystemResourceFactory(File root, SimpleSecurityManager securityManager) {
		mRoot = root;
		mSecurityManager = securityManager;
	}

	@Override
	public File getFile(String path) {
		try {
			String root = mRoot.getCanonicalPath();
			File file = new File(mRoot, path).getCanonicalFile();
			String name = file.getPath();
			String prefix = root.endsWith(File.separator) ? root : root + File.separator;
			if (name.equals(root) || name.startsWith(prefix)) {
				return file;
			}
		} catch (IOException e) {
			// outside what is served
		}
		return null;
	}

	@Override
	public boolean authenticate(String user, String password) {
		return mSecurityManager.authenticate(user, password);
	}
}
