/*
 * Static helpers for file sizes, names, extensions and the conversions between path, File and Uri
 * that the file manager uses. Every method is stateless and works on the arguments passed in.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;

import jp.co.velbemex.android.filemanager.data.BaseFile;

public class FileUtils {

    static final String TAG = "[FE] FileUtils";
    
    /**
     * Divides by 1024 at most three times, so a size of 1536 becomes "1.5 KB". Values of 1024 GB
     * and more stay in GB.
     */
    public static String formatSize(double length) {
    	String ext = " B";
    	
    	if (length >= 1024) {
    		length = length / 1024;
    		ext = " KB";
    		
    		if (length >= 1024) {
    			length = length / 1024;
    			ext = " MB";
    			
    			if (length >= 1024) {
    				length = length / 1024;
    				ext = " GB";
    			}
    		}
    	}
    	
    	// The pattern "#.##" prints at most two decimals and drops trailing zeros, so 2.0 prints
    	// as "2".
    	DecimalFormat formatter = new DecimalFormat("#.##");
    	String size = formatter.format(length) + ext;
    	
    	return size;
    }

    public static boolean isHidenFile(String path) {
        boolean rst = false;
        // A null or empty path counts as hidden, as does the exact marker name; any other name is
        // not hidden.
        if (path == null || path.equals("")) {
            rst = true;
        } else { 
            if (path.equals(".fe.browser.folder.type")) {
                rst = true;
            }
        }
        return rst;
    }
    
    public static boolean isLocal(String url) {
        return url != null && !url.startsWith("http://") && !url.startsWith("https://");
    }

    public static String getExtension(String uri) {
        if (uri == null) {
            return null;
        }

        int dot = uri.lastIndexOf(".");
        // The result keeps the dot, so "a.tar.gz" gives ".gz". A name with no dot gives an empty
        // string, and null gives null.
        return (dot >= 0) ? uri.substring(dot) : "";
    }

    public static boolean isMediaUri(String uri) {
        return uri.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString()) ||
               uri.startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString()) ||
               uri.startsWith(MediaStore.Video.Media.INTERNAL_CONTENT_URI.toString()) ||
               uri.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString());
    }
    
    public static Uri getUri(File file) {
        return (file != null) ? Uri.fromFile(file) : null;
    }
    
    public static Uri getUri(String filename) {
        File f = new File(filename);
        return Uri.fromFile(f);
    }
    
    public static File getFile(Uri uri) {
        if (uri != null) {
            String filepath = uri.getPath();
            if (filepath != null) {
                return new File(filepath);
            }
        }
        return null;
    }
    
		/**
		* Lay ra thu muc chua file
		* @param file
		* @return thu muc, hoac chinh file neu la thu muc
		*/
    public static BaseFile getPathWithoutFilename(BaseFile file) {
        if (file != null) {
            if (file.isDirectory()) {
                // No ops
            } else {
	        	file = file.getParentFolder();
	        }
        }
        
        return file;
    }
    
		/**
		* get filename without extension
		* @param filename
		* @return ten file khong co phan mo rong
		*/
    public static String getNameWithoutExtention(String filename) {
        if (filename == null) {
            return "";
        }

        int dot = filename.lastIndexOf(".");
        // Requiring dot > 0 means a leading-dot name such as ".profile", or a name with no dot,
        // returns an empty string rather than the name itself.
        return (dot > 0) ? filename.substring(0, dot) : "";
    }
    
    /**
     * 
     * @param curdir
     *        Full path.
     * @param file
     *        File pattern.
     * @return
     *        File path join curdir and file with appropriate separator.
     */
    public static File getFile(String curdir, String file) {
        // Adds a slash only when curdir lacks one, so "/sd" and "/sd/" both join with "a.txt" to
        // give "/sd/a.txt".
        String separator = "/";
        if (curdir.endsWith("/")) {
            separator = "";
        }
        return new File(curdir + separator + file);
    }
    
    public static File getFile(File curdir, String file) {
    		//Tim file voi duong dan tuyet doi
        return getFile(curdir.getAbsolutePath(), file);
    }
}
