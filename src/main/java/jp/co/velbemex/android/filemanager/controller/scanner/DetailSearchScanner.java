/*
 * Extends the keyword search with an extension filter and an optional breadth-first walk of
 * subfolders. BasicSearchScanner.onRun passes the starting folder to search. Search lists that
 * folder and then each queued folder in turn, handing every child to doSearch for the name and
 * extension test. Folders are queued by string id and resolved again through getFile. The walk
 * stops on cancellation, on an empty queue, or once there are more than 3000 results.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.LinkedList;

import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

/**
 * Detail Searching File scanner
 */
public class DetailSearchScanner extends BasicSearchScanner {

    /**
     * Cap on folders waiting in the queue. Once it is reached, further subfolders are still tested
     * by name but are not entered.
     */
    private static final int MAX_QUEUE_SIZE = 10000;
    protected String mExtension = "";
    protected Boolean mSearchSub = false;

    public DetailSearchScanner(IconManagement aIconManage, BaseFile folder,
            Handler handler, int what, String keyword, String extention,
            boolean subdir, boolean matchCase, Context c) {
        super(aIconManage, folder, handler, what, keyword, matchCase, c);
        // Lowercased like the keyword when matching ignores case, because doSearch compares it
        // with the extension of the lowercased name.
        this.mExtension = matchCase ? extention : extention.toLowerCase();
        this.mSearchSub = subdir;
    }

	private boolean isLimited() {
		// Counts matched directories and files together. The limit is only checked before each
		// folder, so one large folder can push the final count past 3000.
		int result = mListDir.size() + mListFile.size();
		boolean isLimited = false;
		if (result > 3000) {
			isLimited = true;
		}else {
			LogUtils.d("Detail Scanner", "result = " + result);
		}
		return isLimited;
	}

    @Override
    protected void search(final BaseFile file) {
        final LinkedList<String> queue = new LinkedList<String>();
        queue.add(file.getStringId());
        while ((queue.size() > 0) && !this.isCancelled()&&!isLimited()) { // Have remain folders or not cancelled
            final String firstItem = queue.removeFirst();
            // The starting folder is only listed, never tested itself, so only its descendants can
            // match.
            final BaseFile[] files = file.getFile(mContext, firstItem).listFiles();
            if (files == null) {
                // unreadable folder, skip it
                continue;
            }
            for (int i = 0; i < files.length; i++) {
                this.doSearch(files[i]);

                // Symbolic links are not followed and hidden folders are not entered.
                if (this.mSearchSub && files[i].isDirectory()
                        && !files[i].isSymlink() && !files[i].isHidden() && queue.size()<MAX_QUEUE_SIZE) {
                	queue.add(files[i].getStringId());
                }
            }
            System.gc();
        }
    }

    protected void doSearch(final BaseFile file) {
        if (!file.isHidden()) {
            String fileName = file.getName();
            if (!mSearchMatch) {
				fileName = fileName.toLowerCase();
			}

            Boolean found = false;
            if (fileName.contains(mSearchKeyWord)) {

                // Matched keyword
                if (mExtension.equals("")) {
                    // no file extension restriction
                    found = true;
                } else {
                    // has a file extension, check
                    final String extension = FileUtils
                            .getExtension(fileName);
                    // Uses endsWith rather than equals, so a filter value also matches any longer
                    // extension ending in it. A name without an extension fails whenever a filter
                    // is set.
                    if ((extension != null)
                            && extension.endsWith(this.mExtension)) {
                        // Matched file extension
                        found = true;
                    }
                }
            }

            if (found) {
                final FileInfo lFileInf = new FileInfo(this.mContext, file,
                        null, this.miSortType);
                final Drawable icon = this.mIconManage.getFileIcon(
                        this.mContext, lFileInf);
                lFileInf.setIcon(icon);
                if (file.isDirectory()) {
                    this.mListDir.add(lFileInf);
                } else {
                    this.mListFile.add(lFileInf);
                }
            }
        }
    }
}
