/*
 * Finds entries whose names contain a keyword and files the matches into the inherited directory
 * and file lists. When matching ignores case, the constructor lowercases the keyword once and
 * search lowercases each name, so both sides compare in one case. A plain BasicSearchScanner tests
 * only the current folder's direct children. A DetailSearchScanner is handed the folder itself, so
 * its own search can walk it.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.Collections;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

/**
 * Searching File scanner
 */
public class BasicSearchScanner extends DirectoryScanner {
    /**
     * Lowercased in the constructor when matching ignores case, so search only has to lowercase
     * the name being tested.
     */
    protected String mSearchKeyWord = "";

    protected Boolean mSearchMatch = false; // Case sensitive

    private static String TAG = "[FE] BasicSearchScanner";

    public BasicSearchScanner(IconManagement aIconManage, BaseFile path,
            Handler handler, int what, String keyword, boolean matchCase,
            Context c) {
        super(aIconManage, path, handler, what, c);
        this.mSearchMatch = matchCase;
        this.mSearchKeyWord = keyword;
        // The keyword must not be null: it is lowercased here or passed to contains in search.
        if (!this.mSearchMatch) {
            this.mSearchKeyWord = this.mSearchKeyWord.toLowerCase();
        }
    }

    @Override
    protected void onRun() {
        LogUtils.d(TAG, "-- Start --");
        try {
            if (this instanceof DetailSearchScanner) {
                this.search(mCurrentFolder);
            } else {
                // BasicSearchScanner, only search in current folder
                final BaseFile[] files = mCurrentFolder.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        this.search(files[i]);
                    }
                }
            }
        } catch (final Exception e) {
        }

        // Reached even after a failure in the listing, so partial matches are still sorted and
        // sent. This message carries the lists before doInBackground removes hidden entries and
        // sends them again.
        Collections.sort(mListDir);
        Collections.sort(mListFile);
        this.sendBackMessage();
        LogUtils.d(TAG, "-- End --");
    }

    protected void search(final BaseFile file) {
        if (!this.isCancelled() && !file.isHidden()) {
            String fileName = file.getName();
            if (!this.mSearchMatch) {
                fileName = fileName.toLowerCase();
            }

            // Example: keyword Doc with matchCase false becomes doc, and MyDocs.pdf becomes
            // mydocs.pdf, which matches. An empty keyword matches every visible name.
            if (fileName.contains(this.mSearchKeyWord)) {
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
