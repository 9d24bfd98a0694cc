package jp.co.velbemex.android.filemanager.operation;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

public class FileController {
    private static final String TAG = "FileController";

	
    /**
     * Returns the first entry that BaseFile.equals reports equal to aSrcFile, or null when either
     * argument is null or nothing matches.
     */
    public static BaseFile getDuplicateFile(BaseFile[] aFileList, BaseFile aSrcFile) {
        BaseFile lblRst = null;
        if (aFileList != null && aSrcFile != null) {
            for (BaseFile lfile : aFileList) {
                if (aSrcFile.equals(lfile)) {
                    lblRst = lfile;
                    break;
                }
            }
        } else {
            lblRst = null;
        }
        return lblRst;
    }

    /**
	 * Returns a file/folder with the same name of another file/folder on the
	 * same folder
	 * 
	 * @param aFolder
	 * @param aSrcFile
	 * @return found file or folder
	 */
	public static BaseFile getDuplicateFile(BaseFile aFolder, BaseFile aSrcFile) {
        return aFolder == null ? null : getDuplicateFile(aFolder.listFiles(), aSrcFile);
    }
	
	/**
	 * Finds the first unused copy name in the source's parent folder. Candidate 1 appends the
	 * copied_file_name1 string, and later candidates append the copied_file_name pattern formatted
	 * with the counter. Returns null for a null source, and throws IOException once a candidate
	 * exceeds 254 characters.
	 */
	public static BaseFile buildDuplicateFile(Context c, BaseFile aSrcFile) throws IOException {
	    Funcs.log("buildDuplicateFile( c , " + aSrcFile);
		BaseFile lblRst = null;
		if (aSrcFile != null) {
		    Funcs.log("buildDuplicateFile   aSrcFile.getParentFolder() = " + aSrcFile.getParentFolder());
			BaseFile[] srcList = null;
			srcList = aSrcFile.getParentFolder().listFiles();
            Funcs.log("buildDuplicateFile   srcList = " + srcList);
			String lext = FileUtils.getExtension(aSrcFile.getName());
            Funcs.log("buildDuplicateFile   lext = " + lext);
			String lsrcName = aSrcFile.getName();
            Funcs.log("buildDuplicateFile   lsrcName = " + lsrcName);
			if (aSrcFile.isFile()) {
                Funcs.log("buildDuplicateFile   aSrcFile.isFile!");
				// Cuts the extension's length off the end so the copy suffix goes between the base
				// name and the extension, which is added back below when it is non-empty; folders
				// keep their whole name.
				lsrcName = lsrcName.substring(0, lsrcName.length()- lext.length());
            }
            Funcs.log("buildDuplicateFile   lsrcName = " + lsrcName);
			int i = 1;
			String ldestName = null;
			while (true) {
                Funcs.log("buildDuplicateFile   --- " + i);
                Funcs.log("buildDuplicateFile   --- lsrcName = " + lsrcName);
                if (i == 1) {
                    ldestName = lsrcName + c.getString(R.string.copied_file_name1);
                } else {
                    ldestName = lsrcName + String.format((c.getString(R.string.copied_file_name)), i);
                }
                Funcs.log("buildDuplicateFile   --- ldestName = " + ldestName);

                if (aSrcFile.isFile() && lext.length() > 0) {
                    Funcs.log("buildDuplicateFile   --- -----11");
                    ldestName += lext;
                }
                Funcs.log("buildDuplicateFile   --- ldestName = " + ldestName);

                // The limit applies to the full candidate, extension included, so a long source
                // name can fail on the first try.
                if (ldestName.length() > 254) {
                    Funcs.log("buildDuplicateFile   --- ldestName.length() > Def.MAX_NAME_LENGTH");

                    Funcs.log("buildDuplicateFile -> throw new IOException!");
                    throw (new IOException());
                }
                Funcs.log("buildDuplicateFile   --- 333");
                // A null sub path means nothing of this name exists in the parent, so the
                // candidate is free.
                Safile existPath = aSrcFile.getParentFolder().getSafile().getSubPath(ldestName);
                Funcs.log("buildDuplicateFile   --- existPath = " + existPath);
                if (existPath == null) {
                    // The result is the parent folder with the new name as its sub path; nothing
                    // is created here.
                    lblRst = new SDCardFile(aSrcFile.getParentFolder().getSafile());
                    Funcs.log("buildDuplicateFile   --- lblRst = " + lblRst);
                    lblRst.setSubPath(ldestName);
                    Funcs.log("buildDuplicateFile   --- ldestName = " + ldestName);
                    Funcs.log("buildDuplicateFile -> return " + lblRst);
                    return (SDCardFile) lblRst;
                }
                Funcs.log("buildDuplicateFile   --- 55");
                i = i + 1;
            }
		}
		Funcs.log("buildDuplicateFile -> return null");
		return (SDCardFile) lblRst;
	}
	
	
	/**
	 * Removes MediaStore image, audio and video rows whose DATA is the path or lies under it, so
	 * entries under a folder go with it. Returns the total rows removed. On an exception it logs
	 * and returns the count so far.
	 */
	public static int deleteFileOrFolderDB(MimeTypes aMimeTypes, Context c, BaseFile aFile){
		int result = 0;
		if (aFile != null) {
			// Matches the exact path, or any DATA whose first length+1 characters equal the path
			// plus a slash. For /sdcard/A the arguments are 10 and /sdcard/A/, so /sdcard/A/x.jpg
			// matches and /sdcard/AB.jpg does not.
			final String where = MediaStore.Images.Media.DATA + " = ? or substr("
					+ MediaStore.Images.Media.DATA + ", 1, ?) = ?";
			final String[] whereArgs = new String[] { aFile.getPathString(),
					String.valueOf(aFile.getPathString().length() + 1), aFile.getPathString() + "/" };
		    try {
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	        	// The three tables share one try, so an exception in an earlier delete skips the
	        	// later tables.
	        	result +=c.getContentResolver().delete(uri, where, whereArgs);
	            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	        	result +=c.getContentResolver().delete(uri, where, whereArgs);
	            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	        	result +=c.getContentResolver().delete(uri, where, whereArgs);
			} catch (Exception e) {
				LogUtils.d(TAG, "Delete from database exception : " + e.toString());
			}
		}
		return result;
	}

	public static String createUrl(String domain, String user, String pass) {
		String ret = "smb://"; 
		if (!"".equals(user)) {
			ret += Uri.encode(user);
			if (!"".equals(pass)) {
				ret += ":" + Uri.encode(pass);
			}
			ret += "@";
		}
		if (!"".equals(domain)) {
			ret += domain;
		}
		if(!"".equals(user) || !"".equals(domain)){
			ret += "/";
		}
		return ret;
	}

	public static String[] parseUrl(String url) {
		String[] ret = {null, null, null};
		if (url != null && url.startsWith("smb://")) {
			int top = 6;
			int index = url.indexOf('@', top);
			if (index != -1) {
				// Credentials end at the first '@' after the scheme. The password is set only when
				// they split into exactly two parts on ':'. createUrl encodes both, so neither holds
				// a bare ':' or '@'.
				String[] str = url.substring(top, index).split(":");
				ret[1] = Uri.decode(str[0]);
				if (str.length == 2)
					ret[2] = Uri.decode(str[1]);
				top = index + 1;
			}
			ret[0] = url.substring(top);
			if (!"".equals(ret[0]) && url.endsWith("/")) {
				ret[0] = ret[0].substring(0, ret[0].length() - 1);
			}
		}
		return ret;
	}

}
