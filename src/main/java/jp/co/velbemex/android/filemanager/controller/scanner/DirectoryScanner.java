/*
 * Base AsyncTask for the scanners. doInBackground calls the subclass's onRun, which fills mListDir
 * and mListFile with FileInfo entries, then strips hidden entries and posts the result. Posting
 * builds a DirectoryContents from both lists and sends it to the handler under the what code given
 * at construction, unless the task is cancelled. Sort type and context are plain fields read while
 * entries are built, so setters must run before the scan. Static helpers format times and sizes
 * for display.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

/**
 * Directory scanner
 */
public abstract class DirectoryScanner extends
        AsyncTask<Boolean, Integer, Integer> {
    protected IconManagement mIconManage;
    protected BaseFile mCurrentFolder;

    /**
     * Package-private, so subclasses fill these lists directly. A subclass may replace mListDir
     * outright, as the SD card scanner does with a cached list.
     */
    List<FileInfo> mListDir = new ArrayList<FileInfo>();
    List<FileInfo> mListFile = new ArrayList<FileInfo>();
    protected Handler mHandler;
    protected int mWhat;
    protected int mRunTime = 0;
    protected Object mStopFlag = new Object();
    /**
     * Stays -1 until setSortType is called, and is passed to each FileInfo as it is built.
     */
    protected int miSortType = -1;
    protected Context mContext = null;

    public DirectoryScanner(final IconManagement aIconManage,
            final BaseFile folder, final Handler handler, final int what,
            Context c) {
        this.mIconManage = aIconManage;
        this.mCurrentFolder = folder;
        this.mHandler = handler;
        this.mWhat = what;
        this.miSortType = -1;
        this.mContext = c;
    }

    static {
        initializeCupcakeInterface();
    }

    public void setRunTime(final int time) {
        this.mRunTime = time;
    }

    /**
     * Without an IconManagement the entry is still added, with a null icon.
     */
    protected void addItem(final BaseFile file) {
        Drawable icon = null;
        if (file != null) {
            final FileInfo lFileInf = new FileInfo(this.mContext, file, null,
                    this.miSortType);
            if (this.mIconManage != null) {
                icon = this.mIconManage.getFileIcon(this.mContext, lFileInf);
            }
            lFileInf.setIcon(icon);
            if (file.isDirectory()) {
                this.mListDir.add(lFileInf);
            } else {
                this.mListFile.add(lFileInf);
            }
        }
    }

    public void setSortType(final int sortType) {
        this.miSortType = sortType;
    }

    protected synchronized void sendBackMessage() {
        final DirectoryContents dirContents = new DirectoryContents();
        dirContents.listDir.addAll(this.mListDir);
        dirContents.listFile.addAll(this.mListFile);
        // Cancellation is checked after the contents are built, so a cancelled task posts nothing.
        if (!this.isCancelled()) {
            final Message msg = this.mHandler.obtainMessage(this.mWhat);
            msg.obj = dirContents;
            msg.sendToTarget();
        }
    }

    @Override
    protected Integer doInBackground(final Boolean... params) {
        this.onRun();
        // Hidden entries are removed only after onRun, so subclasses that send from onRun first
        // post them unfiltered.
        if (!this.isCancelled()) {
            this.hideHidenFileFolder();
            if (!this.isCancelled()) {                
            	this.sendBackMessage();
            }
        }
        return null;
    }

    protected abstract void onRun();

    static SimpleDateFormat mTimeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.JAPAN);

    public static String formatTime(final long aTime) {
        return mTimeFormat.format(new Date(aTime));
    }

    static Method mFormatSizeMethod;

    public static String formatFileLength(final Context context,
            final long aLength) {
        return FileUtils.formatSize(aLength);
    }

    /**
     * Looks up Formatter.formatFileSize by reflection once, when the class loads. If the lookup
     * fails, the field stays null and the exception is dropped.
     */
    private static void initializeCupcakeInterface() {
        try {
            mFormatSizeMethod = Class.forName("android.text.format.Formatter")
                    .getMethod("formatFileSize", Context.class, long.class);
        } catch (final Exception ex) {
            // ignore, use default
        }
    }

    private void hideHidenFileFolder() {
    	// recycle bin item
    	String binFolderName = "/.recyclebin/";
    	
        // Entries inside a recycle bin folder are kept whatever their name. Elsewhere, the
        // .fe.browser.folder.type marker file and anything isHiden flags are removed. After each
        // removal both i and size drop by one, so the element shifted into slot i is tested next:
        // removing index 2 of 5 leaves 4 items, and index 2 is tested again.
        int size = this.mListFile.size();
        for (int i = 0; i < size; i++) {
        	if (!this.mListFile.get(i).getPathString().contains(binFolderName)) {
        		if (this.mListFile.get(i).getName()!=null&&this.mListFile.get(i).getName().equals(".fe.browser.folder.type")) {
        			this.mListFile.remove(i);
                    i--;
                    size--;
        		}else if (isHiden(this.mListFile.get(i).getPathString())) {
                    this.mListFile.remove(i);
                    i--;
                    size--;
				}
			}
        }
        // Directories get only the isHiden test; the marker-name check applies to files alone.
        size = this.mListDir.size();
        for (int i = 0; i < size; i++) {
        	if (!this.mListDir.get(i).getPathString().contains(binFolderName)) {
	            if (isHiden(this.mListDir.get(i).getPathString())) {
	                this.mListDir.remove(i);
	                i--;
	                size--;
	            }
    		}
        }
    }

    protected boolean isHiden(final String path) {
        // True for null, for either store data path itself, or for a path that goes on with a
        // slash after one of them. PATH_FE_STORE_DATA plus /a is hidden, but PATH_FE_STORE_DATA
        // plus extra is not, since the next character is not a slash.
        if ((path == null) || path.equals(Def.PATH_FE_STORE_DATA)
                || path.equals(Def.OLD_PATH_FE_STORE_DATA)
                || (path.startsWith(Def.PATH_FE_STORE_DATA) && path.startsWith(
                        "/", Def.PATH_FE_STORE_DATA.length()))
                || (path.startsWith(Def.OLD_PATH_FE_STORE_DATA) && path
                        .startsWith("/", Def.OLD_PATH_FE_STORE_DATA.length()))) {
            return true;
        } else {
            return false;
        }
    }

    public void setContext(Context c) {
        this.mContext = c;
    }

}
