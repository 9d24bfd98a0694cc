package jp.co.velbemex.android.filemanager.controller.commons;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
	
	private Map<String, String> mMimeTypes;
	
	public MimeTypes() {
		this.mMimeTypes = new HashMap<String, String>();
	}
	
	public void put(String contentType, String extension) {
		extension = extension.toLowerCase();
		mMimeTypes.put(extension, contentType);
	}
	
	public String getMimeType(String url) {
		String extension = FileUtils.getExtension(url);
		if (extension != null) {
			extension = extension.toLowerCase();
			if (extension.length() > 0) {
				
				// substring(1) drops the leading dot, since MimeTypeMap expects the bare
				// extension. A type MimeTypeMap does not know is looked up among the registered
				// ones; null when there is no extension or no known type.
				String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
				if (mime != null) return mime;
			}
			return mMimeTypes.get(extension);
		}
		return null;
	}
}
