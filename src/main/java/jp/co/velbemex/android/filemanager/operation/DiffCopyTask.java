/*
 * Copies a profile's source items into one destination folder, taking only files modified at or
 * after the profile's processing date. doInBackground first counts the entries to size the
 * progress bar, then creates the destination if needed and empties it. It then copies each
 * top-level item, handing folders to the recursive copyFolder. Both methods share the cancel flag,
 * the byte counter `current` and the folder, file and total counters, and each finished file or
 * folder publishes the running total. onPostExecute turns the result code into a toast and posts
 * the folder and file counts to the caller's handler.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInputStreamEx;
import jp.co.velbemex.android.filemanager.data.FileOutputStreamEx;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.easycopy.ProfileItem;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;

public class DiffCopyTask extends OperationTask {
    private static final int SYNC_COUNT = 160;
    /**
     * Cutoff date taken from the profile. Date.before is strict, so a file stamped exactly at this
     * time is still copied.
     */
    private Date mProcDate = null;
    private static final int COPY_BUFFER_SIZE = 32768;
    private static final String TAG = "[FE] DiffCopyTask";
    public static final int EASYCOPY_DUPMODE_CANCEL = 0;
    public static final int EASYCOPY_DUPMODE_OVER = 1;
    public static final int EASYCOPY_DUPMODE_DUP = 2;
    public static final int EASYCOPY_DUPMODE_ALL = 16;
    private BaseFile mFolderDst = null;
    private ProfileItem mItem = null;
    private BaseFile[] mCopySrcList = null;
    /**
     * Folders finished by copyFolder. onPostExecute sets it to -1 on an error or a cancel, and
     * that -1 is what the handler receives as the folder count.
     */
    private int mFolderNum = 0;
    private int mFileNum = 0;
    /**
     * Files plus folders finished so far. This is the value published as progress.
     */
    private int mCopyTotalNum = 0;
    CustomizeConfirmDialog mEasyCopyResultDialog = null;
    /**
     * Number of entries found by the counting pass, used as the progress bar's maximum.
     */
    private int mCopySize = 0;
    private int mCopyDupMode = 0;

    /**
     * mDone is also set in the constructor, so this returns true before the task has run as well.
     */
    public boolean isDone() {
        return this.mDone;
    }

    /**
     * The copy list and the date are read once here; aLogger and aMimeTypes are not kept.
     */
    public DiffCopyTask(Activity aActivity, BaseFile aDst, ProfileItem aItems, String aTitle, Handler aHandler, int aMsgNo, Logger aLogger, MimeTypes aMimeTypes) {
        this.mActivity = aActivity;
        this.mFolderDst = aDst;
        this.mItem = aItems;
        this.mCopySrcList = aItems.getCopyList();
        this.mProcDate = aItems.getProcDate();
        this.mTitle = aTitle;
        this.mCurrentHandler = aHandler;
        this.mWhat = aMsgNo;
        this.mDone = true;
    }

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        super.onPreExecute();
        // The maximum starts at 1 and is replaced by the counted total in doInBackground. Style 1
        // is ProgressDialog's horizontal bar.
        this.mProgressDialog.setMax(1);
        this.mProgressDialog.setProgressStyle(1);
        this.mProgressDialog.show();
    }

    @Override
    protected Integer doInBackground(Boolean... aParams) {
        Funcs.log("doInBackground------start");
        int result = 0;
        // Counting pass. A source folder holding 2 subfolders and 3 files, one of them older than
        // mProcDate, adds 2 + 2 + 1 for the folder itself = 5. Top-level files are counted without
        // a date check.
        for (int i = 0; this.mCopySrcList != null && i < this.mCopySrcList.length; i++) {
            if (this.mCopySrcList[i].isDirectory()) {
                BaseFile[] files = this.mCopySrcList[i].listAllFiles();
                for (int j = 0; j < files.length; j++) {
                    if (files[j].isDirectory()) {
                        this.mCopySize++;
                    } else {
                        Date flDate = new Date(files[j].lastModified());
                        if (!flDate.before(this.mProcDate)) {
                            this.mCopySize++;
                        }
                    }
                }
                this.mCopySize++;
            } else {
                this.mCopySize++;
            }
        }
        if (this.mCancel) {
            return Integer.valueOf(R.string.task_cancel);
        }
        this.mProgressDialog.setMax(this.mCopySize);
        if (this.mCopySrcList == null) {
            return Integer.valueOf(result);
        }
        BaseFile[] srcItemList = this.mCopySrcList;
        FileInputStreamEx inStrm = null;
        FileOutputStreamEx outStrm = null;
        // The list is static, so it is reset on every run. Each top-level destination is added
        // before copying, including files later skipped by date.
        if (ProfileItem.mCopyDstList == null) {
            ProfileItem.mCopyDstList = new ArrayList<>();
        } else {
            ProfileItem.mCopyDstList.clear();
        }
        try {
            Funcs.log("+++ mFolderDst.getSafile() = " + this.mFolderDst.getSafile());
            Funcs.log("+++ mFolderDst.getSubPath() = " + this.mFolderDst.getSubPath());
            // The folder is created, with any missing parents, only when absent, and is then
            // passed to scanFile.
            if (!this.mFolderDst.exists()) {
                if (!this.mFolderDst.mkdirs()) {
                    Funcs.log("DiffCopy doInBackground mFolderDst.mkdirs -> false  ");
                    throw new IOException("mkdirs failed!:" + this.mFolderDst.getStringId());
                }
                scanFile(this.mFolderDst);
            }
            Funcs.log("+++ clear dst");
            // Every entry directly inside the destination is deleted before copying, and the
            // result of delete is not checked.
            BaseFile[] ldesFolderFiles = this.mFolderDst.listFiles();
            for (int i = 0; i < ldesFolderFiles.length; i++) {
                ldesFolderFiles[i].delete();
            }
            Funcs.log("+++ srcItemList.length; = " + srcItemList.length);
            nextItem: for (int i = 0; i < srcItemList.length; i++) {
                Funcs.log("+++ >>> " + i);
                // The destination path is the destination folder plus the source item's name.
                BaseFile dest = new SDCardFile(this.mFolderDst);
                dest.setSubPath(srcItemList[i].getName());
                Funcs.log("+++ >>> dest = " + dest);
                ProfileItem.mCopyDstList.add(dest);
                if (srcItemList[i].isDirectory()) {
                    Funcs.log("+++ >>> folder!");
                    // Each item overwrites result, so the return value reflects the last item
                    // copied. An error code returned by copyFolder without throwing does not stop
                    // the loop, but a cancel, here or in a folder below, ends the run.
                    result = copyFolder(srcItemList[i], dest);
                    if (this.mCancel) {
                        return Integer.valueOf(R.string.task_cancel);
                    }
                } else {
                    Funcs.log("+++ >>> file!");
                    Date flDate = new Date(srcItemList[i].lastModified());
                    // Older files are skipped, and result keeps the previous item's value.
                    if (flDate.before(this.mProcDate)) {
                        Funcs.log("+++ >>> before -> continue");
                    } else {
                        dest.mkNewFileWithFolder();
                        inStrm = new FileInputStreamEx(srcItemList[i], this.mActivity);
                        outStrm = new FileOutputStreamEx(dest, this.mActivity);
                        LogUtils.d(TAG, srcItemList[i].getPathString() + " -> " + dest.getPathString());
                        byte[] buff = new byte[COPY_BUFFER_SIZE];
                        int wk = 0;
                        // Reads 32 KB chunks until read returns 0 or less. If cancelled, the loop
                        // exits, the streams are closed, the partial file is deleted and
                        // task_cancel is returned.
                        while (!this.mCancel) {
                            int size = inStrm.read(buff);
                            if (size <= 0) {
                                LogUtils.d(TAG, "write Done!!");
                                outStrm.close();
                                inStrm.close();
                                this.mFileNum++;
                                this.mCopyTotalNum++;
                                publishProgress(Integer.valueOf(this.mCopyTotalNum));
                                scanFile(dest);
                                result = R.string.file_copied;
                                // Labelled continue, used to leave the copy loop and move on to
                                // the next source item.
                                continue nextItem;
                            } else {
                                outStrm.write(buff, 0, size);
                                outStrm.flush();
                                // `current` accumulates bytes copied. wk limits logging to once
                                // every 161 chunks, which is about 5,275,648 bytes with the
                                // 32768-byte buffer.
                                this.current += size;
                                wk++;
                                if (wk > 160) {
                                    LogUtils.d(TAG, "write OK " + this.current + "/" + this.mCopySize);
                                    wk = 0;
                                }
                            }
                        }
                        outStrm.close();
                        inStrm.close();
                        dest.delete();
                        return Integer.valueOf(R.string.task_cancel);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // A missing file maps to error_file_does_not_exists. The streams are closed, and
            // errors from closing them are swallowed.
            LogUtils.e(TAG, e.toString() + ":" + e.getMessage());
            Funcs.log("DiffCopy doInBackground FileNotFoundException!  " + e);
            result = R.string.error_file_does_not_exists;
            if (inStrm != null) {
                try {
                    inStrm.close();
                } catch (Exception e1) {
                }
            }
            if (outStrm != null) {
                try {
                    outStrm.close();
                } catch (Exception e1) {
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString() + ":" + e.getMessage());
            Funcs.log("DiffCopy doInBackground Exception!  " + e);
            // The exception message is mapped to a result code. The exact text "No space left on
            // device" means the media is full, text starting with "mkdirs failed" (thrown here or
            // in copyFolder) means a folder could not be created, and anything else is a generic
            // copy error.
            if (e.getMessage() != null && e.getMessage().equals("No space left on device")) {
                result = R.string.error_copying_media_full;
            } else if (e.getMessage() != null && e.getMessage().startsWith("mkdirs failed")) {
                result = R.string.error_creating_new_folder;
            } else {
                result = R.string.error_copying_file;
            }
            if (inStrm != null) {
                try {
                    inStrm.close();
                } catch (Exception e1) {
                }
            }
            if (outStrm != null) {
                try {
                    outStrm.close();
                } catch (Exception e1) {
                }
            }
        }
        Funcs.log("doInBackground------end");
        return Integer.valueOf(result);
    }

    /**
     * Recursively copies a folder, applying the same date filter to files. It returns
     * error_copying_folder_sub when the target lies inside the source, task_cancel on cancel, and
     * file_copied otherwise.
     */
    private int copyFolder(BaseFile aFileFrom, BaseFile aFileTo) throws Exception {
        int result = R.string.file_copied;
        int index = aFileTo.getPathString().indexOf(aFileFrom.getPathString());
        // The target is inside the source when the source path is its prefix and is followed by
        // "/". From "/sdcard/A" to "/sdcard/A/B", index 9 is "/", so the copy is refused. To
        // "/sdcard/AB", index 9 is "B", so the copy proceeds.
        if (index == 0 && aFileTo.getPathString().startsWith("/", aFileFrom.getPathString().length())) {
            LogUtils.e(TAG, " copying folder sub");
            return R.string.error_copying_folder_sub;
        } else {
            BaseFile[] vFiles = aFileFrom.listFiles();
            // If mkdirs returns false, an IOException whose message starts with "mkdirs failed" is
            // thrown, and doInBackground maps it to error_creating_new_folder.
            if (aFileTo.mkdirs()) {
                scanFile(aFileTo);
                FileInputStreamEx inStrm = null;
                FileOutputStreamEx outStrm = null;
                int i = 0;
                while (i < vFiles.length) {
                    try {
                        BaseFile vDest = vFiles[i];
                        BaseFile dest = new SDCardFile(aFileTo);
                        dest.setSubPath(vFiles[i].getName());
                        if (vDest.isDirectory()) {
                            // The nested return value is dropped. A cancel still takes effect
                            // through the shared mCancel flag, which doInBackground checks after
                            // each top-level folder.
                            copyFolder(vDest, dest);
                        } else {
                            Date flDate = new Date(vDest.lastModified());
                            if (!flDate.before(this.mProcDate)) {
                                dest.mkNewFileWithFolder();
                                inStrm = new FileInputStreamEx(vDest, this.mActivity);
                                outStrm = new FileOutputStreamEx(dest, this.mActivity);
                                byte[] buff = new byte[COPY_BUFFER_SIZE];
                                int wk = 0;
                                while (true) {
                                    // Cancel is checked before each read. It deletes the partial
                                    // file and then this destination folder.
                                    if (this.mCancel) {
                                        outStrm.close();
                                        inStrm.close();
                                        dest.delete();
                                        aFileTo.delete();
                                        return R.string.task_cancel;
                                    }
                                    int size = inStrm.read(buff);
                                    if (size <= 0) {
                                        LogUtils.d(TAG, "write Done!!");
                                        outStrm.close();
                                        inStrm.close();
                                        this.mFileNum++;
                                        this.mCopyTotalNum++;
                                        publishProgress(Integer.valueOf(this.mCopyTotalNum));
                                        scanFile(dest);
                                        result = R.string.file_copied;
                                        break;
                                    }
                                    outStrm.write(buff, 0, size);
                                    outStrm.flush();
                                    this.current += size;
                                    wk++;
                                    if (wk > 160) {
                                        LogUtils.d(TAG, "write OK " + this.current);
                                        wk = 0;
                                    }
                                }
                            }
                        }
                        i++;
                    } catch (Exception e) {
                        if (inStrm != null) {
                            try {
                                inStrm.close();
                            } catch (Exception e1) {
                            }
                        }
                        if (outStrm != null) {
                            try {
                                outStrm.close();
                            } catch (Exception e1) {
                            }
                        }
                        aFileTo.delete();
                        throw e;
                    }
                }
                // A folder is counted only after all of its entries have finished.
                this.mFolderNum++;
                this.mCopyTotalNum++;
                publishProgress(Integer.valueOf(this.mCopyTotalNum));
            } else {
                throw new IOException("mkdirs failed!:" + aFileTo.getPathString());
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... aProgress) {
        // The first value is the running total. A second value of 1 opens the replace confirmation
        // dialog, and any other second value is ignored.
        this.mProgressDialog.setProgress(aProgress[0].intValue());
        if (aProgress.length <= 1) {
            return;
        }
        int dispReq = aProgress[1].intValue();
        switch (dispReq) {
            case 1:
                confirmReplaceDialog();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onPostExecute(Integer aResult) {
        this.mDone = true;
        LogUtils.d(TAG, "end");
        this.mProgressDialog.dismiss();
        this.mProgressDialog = null;
        // Error codes and cancel show a short toast, since duration 0 is Toast.LENGTH_SHORT, and
        // mark the folder count as -1. Any other result sends the counts unchanged.
        if (aResult.intValue() == R.string.error_copying_file || aResult.intValue() == R.string.error_copying_media_full || aResult.intValue() == R.string.error_creating_new_folder || aResult.intValue() == R.string.error_file_does_not_exists) {
            Toast.makeText(this.mActivity, this.mActivity.getResources().getString(aResult.intValue()), 0).show();
            this.mFolderNum = -1;
        } else if (aResult.intValue() == R.string.task_cancel) {
            Toast.makeText(this.mActivity, this.mActivity.getResources().getString(aResult.intValue()), 0).show();
            this.mFolderNum = -1;
        }
        Message msg = this.mCurrentHandler.obtainMessage(this.mWhat);
        // The message carries an int array of folders copied, or -1, followed by files copied.
        int[] copyNum = {this.mFolderNum, this.mFileNum};
        msg.obj = copyNum;
        msg.sendToTarget();
    }
}
