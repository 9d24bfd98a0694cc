/*
 * Renames one file or folder in the background behind a spinner dialog, taking only the name from
 * the target mTo. The result is a string resource id that onPostExecute shows as a toast before
 * posting message mWhat to the handler.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;

/**
 * Rename task
 */
public class RenameTask extends OperationTask {

    private static final String TAG = "[FE] CreateNewFolderTask ";
    private BaseFile mFrom = null;
    private BaseFile mTo = null;

    public RenameTask(Activity activity, final BaseFile from, final BaseFile to, String title, Handler handler, int what, Logger log) {
        mActivity = activity;
        mFrom = from;
        mTo = to;
        mTitle = title;
        mCurrentHandler = handler;
        mWhat = what;
    }
    
    @Override
    protected Integer doInBackground(Boolean... params) {
        // r holds the string resource id for the toast; it stays 0 when the early return is taken.
        int r = 0;
        
        if (mFrom == null || mFrom == null) {
            return r;
        }

        try {
            // Names over 254 characters go straight to the catch block, which reports the folder
            // or file renaming error.
            if (mTo.getName().length() > 254) {
                throw new Exception();
            }
            
            // org is built from mFrom before renameTo is called, and both are passed to scanFile
            // afterwards.
            BaseFile org = new SDCardFile(mFrom);
            
            
            if (mFrom.renameTo(mTo.getName())) {
            	r = R.string.file_renamed;
            } else {
            	// Whether the failure message names a folder or a file follows
            	// mFrom.isDirectory().
            	if (mFrom.isDirectory() ){
                	r = R.string.error_renaming_folder;
            	} else {
                	r = R.string.error_renaming_file;
            	}
            }
            
            // Update the database
            scanFile(mFrom);
            scanFile(org);

        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            if (mFrom.isDirectory() ){
            	r = R.string.error_renaming_folder;
        	} else {
            	r = R.string.error_renaming_file;
        	}
        }
      
        return r;
    }

    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG,"start");
        super.onPreExecute();
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        mProgressDialog.setProgress(progress[0]);
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");
        mProgressDialog.dismiss();
        mProgressDialog = null;

        ToastUtils.show(mActivity, result);         

        mCurrentHandler.obtainMessage(mWhat).sendToTarget();
        
    }

    @Override
    protected void onCancelled() {
        // Unlike onPostExecute, this shows no toast and sends no handler message; besides closing
        // the dialog it only sets mCancel.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mCancel = true;
        
        LogUtils.d(TAG, "onCanceled(interrupt)");
    }

}
