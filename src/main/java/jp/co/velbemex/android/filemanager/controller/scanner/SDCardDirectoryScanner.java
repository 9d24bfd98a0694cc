/*
 * Lists one folder's direct children, reusing the cached listing when ScannerCache holds this
 * folder's id. The task is held open for at least mRunTime milliseconds: a Timer resets mRunTime
 * to zero after that delay while the scan runs, and onRun then polls every 5 ms until the reset or
 * cancellation. Sorting happens here, while filtering and posting are left to doInBackground.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import android.content.Context;
import android.os.Handler;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;

/**
 * Directory scanner
 */
public class SDCardDirectoryScanner extends DirectoryScanner {
    private static String TAG = "[FE] SDCardDirectoryScanner";

    public SDCardDirectoryScanner(final IconManagement aIconManage,
            final BaseFile folder, final Handler handler, final int what,
            Context c) {
        super(aIconManage, folder, handler, what, c);
        LogUtils.d(TAG, "- NEW --");
    }

    @Override
    protected void onRun() {
        // setRunTime must be called before execution. With the default of 0 the timer fires
        // without delay, and the wait loop ends as soon as it has fired.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mRunTime = 0;
            }
        }, this.mRunTime);

        if (mCurrentFolder != null) {
            final List<FileInfo> cache = ScannerCache.getCache(mCurrentFolder
                    .getStringId());
            if (cache != null) {
                // The cached list replaces mListDir outright and mListFile stays empty, so every
                // cached entry goes out in the directory list.
                mListDir = cache;
                LogUtils.d(TAG, "Get cache from "
                        + mCurrentFolder.getStringId());
            } else {
                LogUtils.d(TAG, "-- Start --");
                this.doSdcardScan();
                LogUtils.d(TAG, "-- End --");
            }
        }

        while (!(mRunTime == 0)) {
            if (this.isCancelled()) {
                break;
            }
            try {
                Thread.sleep(5);
                if (mCurrentFolder != null) {
                    LogUtils.d(TAG, "WAIT " + mCurrentFolder.getStringId());
                }
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void doSdcardScan() {
        final BaseFile[] files = mCurrentFolder.listFiles();

        // add file to list
        if (files != null) {
            // Cancellation is checked for each entry and again before each sort, so a cancelled
            // scan stops early and its lists stay unsorted.
            for (int i = 0; (i < files.length) && !this.isCancelled(); i++) {
                this.addItem(files[i]);
            }
        }

        // scan done, sort
        if (!this.isCancelled()) {
            Collections.sort(this.mListDir);
            if (!this.isCancelled()) {
                Collections.sort(mListFile);
            }
        }
    }

}
