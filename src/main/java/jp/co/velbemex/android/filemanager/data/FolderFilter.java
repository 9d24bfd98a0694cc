/*
 * Accepts only directories, for use with File.listFiles(FileFilter).
 */
package jp.co.velbemex.android.filemanager.data;

import java.io.File;
import java.io.FileFilter;

public class FolderFilter implements FileFilter{

	@Override
	public boolean accept(File file) {
		return file.isDirectory();
	}

}
