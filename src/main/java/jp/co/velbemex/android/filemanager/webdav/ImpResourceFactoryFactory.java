/*
 * Builds the resource factory that serves files under the configured WebDAV root, protected by one
 * user name and password pair. init reads the folder and credentials through Utility, so
 * Utility.setInstant must run first, and init must run before createResourceFactory, which hands
 * over the fields that init filled.
 */
package jp.co.velbemex.android.filemanager.webdav;

import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.ResourceFactoryFactory;
import com.bradmcevoy.http.ResponseHandler;
import com.ettrema.http.fs.FileSystemResourceFactory;
import com.ettrema.http.fs.SimpleSecurityManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImpResourceFactoryFactory implements ResourceFactoryFactory {
	File root = null;
	String contextPath = null;
	SimpleSecurityManager securityManager = null;
	
	@Override
	public ResponseHandler createResponseHandler() {
		return null;
	}

	@Override
	public void init() {
		Map<String, String> nameAndPasswords = new HashMap<String, String>();
		
		securityManager = new SimpleSecurityManager();
		// Only one account is registered. If the user or password setting is blank, Utility
		// supplies the Def default instead.
		nameAndPasswords.put(Utility.getUserLogin(), Utility.getPassLogin());
		securityManager.setNameAndPasswords(nameAndPasswords);
		root = new File(Utility.getRootFolderServer());
	}

	@Override
	public ResourceFactory createResourceFactory() {
		return new FileSystemResourceFactory(root, securityManager);
	}


}
