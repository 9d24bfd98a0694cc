/*
 * Deletes the selected items in the background, showing a horizontal progress dialog.
 * doInBackground first checks every item and adds its length to size, stopping before any delete
 * if one is read-only. It then calls the recursive deleteFile on each existing item, which empties
 * a folder before deleting it and publishes the percentage after each entry. mContextFile tracks
 * the last file handled, and onPostExecute names it in the error toast.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;

public class FileDeleteTask extends OperationTask {

	private static final String TAG = "[FE] FileDeleteTask ";
	private FileInfo[] mItemList = null;
	private BaseFile mContextFile = null;

	public FileDeleteTask(Activity activity, FileInfo[] it, String title, Handler handler, int what, Logger L) {
		this.mActivity = activity;
		this.mItemList = it;
		this.mTitle = title;
		this.mCurrentHandler = handler;
		this.mWhat = what;
	}

	/**
	 * Children are deleted first and their results ignored; only this entry's own delete result is
	 * returned. Once mCancel is set, the walk still counts progress but deletes nothing.
	 */
	private boolean deleteFile(BaseFile baseFile) {
		boolean rst=true;
		int j=0;
		mContextFile = baseFile;
        if (baseFile.isDirectory()) {
        	BaseFile[] fs = baseFile.listFiles();
        	if(fs != null){
        		for (int i = 0; i < fs.length; ++i) {
	                deleteFile(fs[i]);
	            }
	        }
        }

        current += baseFile.length();
    	// A zero total shows 100 instead of dividing by zero.
    	if (size == 0) {
    		percent = 100;
    	} else {
    		j = (int) (current * 100 / size);
    		if (percent != j) {
    			percent = j;
    		}
    	}

        this.publishProgress(percent);
    	if (!mCancel) {
    		// The Uri is taken before deletion and only for entries backed by a File; any failure
    		// leaves it null and skips the scan.
    		Uri uri = null;
    		try {
				if (baseFile.getSafile().getFile() != null) {
					uri = baseFile.getUri();
				}
			} catch (Exception e) {
			}
        	rst = baseFile.delete();
			if (uri != null) {
				this.scanFile(uri);
			}
        }
		return rst;
    }

	@Override
	protected Integer doInBackground(Boolean ... params) {
		int r = 0;
		
		if (mItemList == null)
			return r;
		try {
			for (int i = 0; i < mItemList.length;i++) {
				mContextFile = mItemList[i].getBaseFile();
				// A read-only item fails the whole task before anything is deleted, and
				// mContextFile stays on that item for the message.
				if (mContextFile.isReadOnly()){
					throw new Exception();
				}
				size += mContextFile.length();
			}

			boolean rst = true;
			for (int i = 0; i < mItemList.length;i++) {
				// Missing items are skipped, the first failed delete stops the loop, and
				// cancellation is checked after each top-level item.
				if (mItemList[i].getBaseFile().exists()){
					if(deleteFile(mItemList[i].getBaseFile()) == false){
						rst = false;
						break;
					}
					if(mCancel){
						LogUtils.d(TAG, "Deleted cancel");
						return R.string.task_cancel;
					}
				}
			}
			if(!rst){
				r = R.string.error_deleting_file;
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
			r = R.string.error_deleting_file;
		}
		
		return r;
	}

	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		super.onPreExecute();
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer ... progress) {
		 mProgressDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		LogUtils.d(TAG, "end");
		mProgressDialog.dismiss();
		mProgressDialog = null;
		// Error results get a message naming mContextFile as a file or folder, and the message is
		// empty when there is no context file. Other results are shown as plain string toasts.
		if ((result == R.string.error_deleting_folder)
			||(result == R.string.error_deleting_file)) {
			String mess= "";
			if (mContextFile!=null) {
				if (mContextFile.isDirectory()) 
					mess = mActivity.getString(R.string.error_deleting_folder, mContextFile.getName());
				else 	
					mess = mActivity.getString(R.string.error_deleting_file, mContextFile.getName());
			}
			ToastUtils.showErrorMess(mActivity, mess);
		}
		else{
			ToastUtils.show(mActivity, result.intValue());
		}
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}
}
