/*
 * Empties the recycle bin once, with an optional progress dialog, then notifies the caller's
 * handler. The constructor lists the bin's entries with listAllFiles. doInBackground deletes each
 * entry that still exists through the recursive deleteFile, updating a byte-based percent, then
 * has RecycleBinControl recheck its bin record file. onPostExecute shows an error or cancel
 * message and sends the handler message.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.lanvebex.android.smartcopy.R;

public class EmptyRecycleBinTask extends OperationTask {
    private static final String TAG = "[FE] EmptyRecycleBinTask";
    private BaseFile[] mItemList = null;

    public EmptyRecycleBinTask(Activity activity, BaseFile mRecycleBinFolder, String title,
            Handler currentHandler,int what,boolean isShowDialog) {
        // When the folder is null or missing nothing is stored. mItemList stays null, so
        // doInBackground returns 0, and mCurrentHandler stays null, so no message is sent.
        if (mRecycleBinFolder!=null && mRecycleBinFolder.exists()) {
            mActivity = activity;
            mItemList = mRecycleBinFolder.listAllFiles();
            mTitle = title;
            mCurrentHandler = currentHandler;
            mWhat = what;
            this.mIsShowDialog = isShowDialog;
        }
    }

    /**
     * Children are deleted first and their results ignored, and only the target's own delete
     * result is returned. Once mCancel is set the walk continues, but nothing more is deleted.
     */
    private boolean deleteFile(BaseFile target) {
        boolean ret = true;
        if (target.isDirectory()) {
            BaseFile[] items = target.listFiles();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    deleteFile(items[i]);
                }
            }
        }
        current += target.length();
        if (size == 0)
            percent = 100;
        else {
            // Example: with size 1200 and current 300, the percent is 25, and publishProgress
            // passes that value to the dialog.
            int percent1 = (int) (current * 100 / size);
            if (percent != percent1) {
                percent = percent1;
            }
        }
        publishProgress(percent);
        if (!mCancel)
            ret = target.delete();
        return ret;
    }

  

    @Override
    protected Integer doInBackground(Boolean... params) {
        int ret = 0;
        if (mItemList==null) 
            return 0;
        try {
            for (int i = 0; i < mItemList.length; i++) {
                size += mItemList[i].length();
            }
            boolean result = true;
            for(int i=0;i<mItemList.length;i++) {
                // Entries that are no longer present are skipped without affecting the result.
                if (mItemList[i].exists()) {
                    result = deleteFile(mItemList[i]);
                    // A failed delete stops the loop and gives -1; a cancel gives task_cancel and
                    // also stops the loop.
                    if (!result) {
                        break;
                    }
                    LogUtils.d("[FE] EmptyRecycleBinTask",
                            "Deleted " + mItemList[i].getPathString());
                    if (mCancel) {
                        ret = R.string.task_cancel;
                        break;
                    }
                }
            }
                 
            if (!result) {
                ret = -1;
            }
        } catch (Exception e) {
            LogUtils.e("[FE] EmptyRecycleBinTask", e.toString());
            ret = -1;
        }
        // Also runs on cancel, so the records drop the items already deleted.
        RecycleBinControl.checkBinXmlFile();
        return ret;
    }
    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        super.onPreExecute();
       
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is a percent, not an item count.
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");
        mProgressDialog.dismiss();
        mProgressDialog = null;

        // A failed or cancelled emptying is shown; success shows nothing.
        if (result == -1) {
            ToastUtils.showErrorMess(mActivity, mActivity.getString(R.string.error_deleting_folder,
                    mActivity.getString(R.string.screen_title_recycle_bin)));
        } else if (result != 0) {
            ToastUtils.show(mActivity, result);
        }
        // The handler is optional; without one the result is only shown to the user.
        if (mCurrentHandler != null)
            mCurrentHandler.obtainMessage(mWhat).sendToTarget();
    }
}
