/*
 * A background task that creates one folder, with a spinner progress dialog while it runs. The
 * work step returns a string resource ID that stands for success, "already exists" or failure, and
 * the UI step shows that message as a toast. After that it sends a message with mWhat to the
 * handler given by the caller so the screen can react.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;

public class CreateNewFolderTask extends OperationTask {

    private static final String TAG = "[FE] CreateNewFolderTask ";
    private BaseFile mFolderName    = null;

    /**
     * the task for create a folder
     * 
     * @param act activity
     * @param folderName the folder tobe created
     * @param title the title of progress dialog
     * @param handler the screen handler
     * @param what the info for screen handler
     * @param log the logger, not used
     * 
     */
    public CreateNewFolderTask(Activity act, BaseFile folderName, String title, Handler handler,
            int what, Logger log) {
        // mProgressDialog is not set here; it is used from onPreExecute onward.
        mActivity = act;
        mFolderName = folderName;
        mTitle = title;
        mCurrentHandler = handler;
        mWhat = what;
    }

    @Override
    protected Integer doInBackground(Boolean... values) {
    	Funcs.log("doInBackground-------------");
        LogUtils.d(TAG, "start");
        // Each result is a string resource ID that onPostExecute turns into a message.
        if (mFolderName == null) {
        	Funcs.log("mFolderName==null -> return error");
            return R.string.error_creating_new_folder;
        }

        // An existing folder gets its own result so the message can include the folder name.
        if (mFolderName.exists()) {
            return R.string.error_creating_new_folder_exist;
        }
        int result = R.string.folder_created;
        try {
            // A false return from mkdirs and an exception thrown by it both give the same error
            // result.
            if (mFolderName.mkdirs()) {
                result = R.string.folder_created;
                Funcs.log("mFolderName.mkdirs -> ok");
            } else {
            	Funcs.log("mFolderName.mkdirs -> error");
                result = R.string.error_creating_new_folder;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            result = R.string.error_creating_new_folder;
            Funcs.log("Exception! doInBackground  " + e);
        }
        // Runs on every path that reaches here, including a failed mkdirs.
        scanFile(mFolderName);
        return result;
    }

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        // The superclass step runs first, since the progress dialog is used right after it.
        super.onPreExecute();
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        mProgressDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");
        mProgressDialog.dismiss();

        // The dialog is cleared after dismiss, so onProgressUpdate must not run after this point.
        mProgressDialog = null;
        if (result == R.string.error_creating_new_folder_exist) {
            // Only the "already exists" string gets the folder name as a format argument.
            ToastUtils.showErrorMess(mActivity, mActivity.getString(result, mFolderName.getName()));
        } else {
            ToastUtils.show(mActivity, result);
        }
        // Sent on success and on failure alike, so the handler cannot tell the outcome from this
        // message.
        mCurrentHandler.obtainMessage(mWhat).sendToTarget();
    }

}
