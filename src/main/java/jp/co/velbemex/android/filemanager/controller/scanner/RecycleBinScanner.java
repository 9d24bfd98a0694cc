/*
 * Lists the items recorded in the recycle bin store that still exist on disk. For each record it
 * takes the current folder's recycle folder and joins the record's id onto it. A record whose file
 * is gone is removed from the store. Files that still exist become RecycleBinFileInfo entries that
 * keep their record, and are split into the directory and file lists and sorted.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.Collections;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.IconManagement;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinItem;

/**
 * Recycle bin scanner
 */
public class RecycleBinScanner extends DirectoryScanner {
    private static String TAG = "[FE] RecycleBinScanner";

    public RecycleBinScanner(IconManagement aIconManage, BaseFile folder,
            Handler handler, int what, Context c) {
        super(aIconManage, folder, handler, what, c);
    }

    @Override
    protected void onRun() {
        LogUtils.d(TAG, "-- Start --");

        try {
            for (final RecycleBinItem deleteItem : RecycleBinControl
                    .getAllBinItem()) {

                // Looked up again for every record. A null recycle folder or a null joined path
                // skips the record without touching the store.
                BaseFile tmpFile = this.mCurrentFolder.getRecycleFolder();
				if (tmpFile != null) {
					tmpFile = tmpFile.getConnectedPath(deleteItem.getId());
				}
				if (tmpFile == null) {
					continue;
				}
                if (!tmpFile.exists()) {
                    // Item is not exits, remove
                    RecycleBinControl.removeBinItem(mContext, tmpFile,
                            deleteItem.getId());
                    continue;
                }

                // The bin record is attached to the entry along with the usual context, file and
                // sort type.
                final RecycleBinFileInfo lFileInf = new RecycleBinFileInfo(
                        this.mContext, tmpFile, null, this.miSortType,
                        deleteItem);
                final Drawable icon = this.mIconManage
                        .getFileIcon(this.mContext, lFileInf);
                lFileInf.setIcon(icon);
                if (tmpFile.isDirectory()) {
                    this.mListDir.add(lFileInf);
                } else {
                    this.mListFile.add(lFileInf);
                }
            }
        } catch (final Exception e) {
        }

        // Any exception ends the loop silently. Partial results are still sorted, and
        // doInBackground sends them.
        Collections.sort(mListDir);
        Collections.sort(mListFile);
        LogUtils.d(TAG, "-- End --");
    }
}
