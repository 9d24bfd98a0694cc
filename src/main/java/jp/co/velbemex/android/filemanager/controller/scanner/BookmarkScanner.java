/*
 * Lists the stored bookmarks as browser entries and drops any whose target no longer exists. Each
 * bookmark's absolute path is loaded into one reused Safile, wrapped in an SDCardFile and checked.
 * Bookmarks that still exist become BookmarkFileInfo entries carrying an icon and the bookmark's
 * alias, and are split into the directory and file lists. The lists are then sorted and sent to
 * the handler, and doInBackground filters them and sends them once more.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.bookmark.BookmarkItem;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.BookmarkFileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.saf.Safile;

/**
 * Scanner for Bookmark
 */
public class BookmarkScanner extends DirectoryScanner {
    private static String TAG = "[FE] BookmarkScanner";

    public BookmarkScanner(IconManagement aIconManage, BaseFile folder,
            Handler handler, int what, Context c) {
        super(aIconManage, folder, handler, what, c);
    }

    @Override
    protected void onRun() {
        LogUtils.d(TAG, "-- Start --");

        try {
            final ArrayList<BookmarkItem> items = BookmarkControl
                    .getAllBookmark();
            // One Safile is re-pointed with set on each pass rather than created per bookmark, and
            // each pass wraps it in a new SDCardFile.
            Safile safile = new Safile();
            for (final BookmarkItem bookmarkItem : items) {
            	// check file exist
            	safile.set(mContext, bookmarkItem.getAbsolutePath());
                final BaseFile tmpFile = new SDCardFile(safile);
                // A missing target is also deleted from the bookmark store, so it is not offered
                // again.
                if (!tmpFile.exists()) {
                    // Item is not exits, remove
                    BookmarkControl.removeBookmark(mContext, tmpFile);
                    continue;
                }
                final BookmarkFileInfo lFileInf = new BookmarkFileInfo(
                        mContext, tmpFile, null, this.miSortType);
                final Drawable icon = this.mIconManage.getFileIcon(
                        mContext, lFileInf);
                lFileInf.setIcon(icon);
                lFileInf.setAlias(bookmarkItem.getAlias());
                if (tmpFile.isDirectory()) {
                    this.mListDir.add(lFileInf);
                } else {
                    this.mListFile.add(lFileInf);
                }
            }
        } catch (final Exception e) {
        }

        // An exception anywhere in the loop ends it silently, and entries added before it are
        // still sorted and sent.
        Collections.sort(mListDir);
        Collections.sort(mListFile);
        sendBackMessage();
        LogUtils.d(TAG, "-- End --");
    }
}
