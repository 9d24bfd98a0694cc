/*
 * Copies the selected items into one destination folder in the background, showing a horizontal
 * progress dialog. doInBackground sums the sources' lengths into size, then streams each file in
 * 32 KiB buffers and hands folders to the recursive copyFolder. Both paths add to current and
 * publish the percentage only when it changes. On a name clash the worker publishes a second value
 * of 1, onProgressUpdate shows the replace dialog on the UI thread, and the worker waits on the
 * activity's monitor before reading mOkContext. onPostExecute shows the result string as a toast
 * and sends mWhat to the handler.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.IOException;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInputStreamEx;
import jp.co.velbemex.android.filemanager.data.FileOutputStreamEx;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;

public class FileCopyTask extends OperationTask {

	private static final int COPY_BUFFER_SIZE = 32768;
	/**
	 * A log line is written after more than this many buffers: 161 buffers of 32768 bytes, about 5
	 * MB.
	 */
	private static final int SYNC_COUNT = 160;
	private static final String TAG = "[FE] FileCopyTask";

	private BaseFile mFolderTo = null;
	private BaseFile[] mIT = null;

	public FileCopyTask(Activity activity, BaseFile to, BaseFile[] it, String title, Handler handler, int what, Logger L, MimeTypes aMimeTypes) {
		this.mActivity = activity;
		this.mFolderTo = to;
		this.mIT = it;
		this.mTitle = title;
		this.mCurrentHandler = handler;
		this.mWhat = what;
		this.mDone = true;

	}

	public boolean isDone() {
		return mDone;
	}

	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		super.onPreExecute();
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Boolean ... params){
		int r = 0;
		if(mIT==null)
			return r;

		FileInputStreamEx in = null;
		FileOutputStreamEx out = null;

		BaseFile[] srcItemList = mIT ;

		mFolderTo.listFiles();

		int i=0 ;
		int  j=0;
		try {

			// get total size of source list
			for (i = 0; i < srcItemList.length; i++) {
				// The total is taken before any copying, so each percentage is current*100/size
				// over the whole job.
				size += srcItemList[i].length();
			}

			for (i = 0; i < srcItemList.length; i++) {
				// first test name file if allocate on destin dir
				BaseFile ltmpFile = new SDCardFile(mFolderTo);
				ltmpFile.setSubPath(srcItemList[i].getName());
				if (ltmpFile.exists()) {
					if (ltmpFile.isFile()) 
						mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_file), srcItemList[i].getName());
					else    			
						mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_folder), srcItemList[i].getName());
					// The second value 1 is the signal onProgressUpdate uses to open the
					// confirmation dialog.
					this.publishProgress(percent, 1);
					// wait for the user's answer to the replace dialog
					synchronized (mActivity) {
						// wait must run while holding mActivity's monitor, and mOkContext is read
						// as soon as it returns.
						mActivity.wait();
					}
					// A declined item is skipped, but its length still counts as done so the bar
					// keeps its scale.
					if(!mOkContext){
						current += srcItemList[i].length();
						continue;
					}
			    	// On acceptance the item is copied under a new free name beside the existing
			    	// entry; if no name fits in 254 characters this throws and the task ends with
			    	// error_copying_file.
			    	ltmpFile = FileController.buildDuplicateFile(mActivity, ltmpFile);
		    	}
				// Folders go to copyFolder, whose result replaces r for this item.
				if(srcItemList[i].isDirectory()){
					r = copyFolder(srcItemList[i], ltmpFile);
					continue;
				}
				if(ltmpFile.getSubPath()!=null)
					ltmpFile.mkNewFileWithFolder();
				else
					ltmpFile = mFolderTo.createNewFile(srcItemList[i].getName());
						
				in = new FileInputStreamEx(srcItemList[i], mActivity);
				out = new FileOutputStreamEx(ltmpFile, mActivity);
					
				byte[] buffer = new byte[COPY_BUFFER_SIZE];
				int read;
				int wk = 0;
				// Cancellation is checked before every read; the partly written file is deleted
				// and the task returns task_cancel without touching later items.
				while (true) {
					if (mCancel) {
						out.close();
						in.close();
						ltmpFile.delete();
						return R.string.task_cancel;
					}
				    read = in.read(buffer);
				    // A read of zero or less is end of input: the streams close and the new file
				    // goes to scanFile before r becomes file_copied.
				    if(read <= 0){
				    	LogUtils.d(TAG, "write Done!!");
				    	out.close();
						in.close();
						// add file to scan now
						this.scanFile(ltmpFile);
					    r = R.string.file_copied;
				    	break;
				    }else{
				    	out.write(buffer, 0, read);						    	
						out.flush();
				    	current += read;
				    	wk +=1;
				    	if(wk>SYNC_COUNT){
				    		LogUtils.d(TAG, "write OK "+ current +"/"  + size );
							wk=0;
				    	}
				    	// For 16384 bytes done of 65536 this gives 25; publishing only on change
				    	// limits updates to about one per percent.
				    	j = (int) (current * 100 / size);
				    	if (percent != j){
							// set here percent changed
							percent = j;
							this.publishProgress(percent);
						}
	
				    }
				}
			}
		} catch (Exception e) {
			// Any exception from any item ends the loop, closes the open streams and reports
			// error_copying_file.
			LogUtils.e(TAG, e.toString());
			r = R.string.error_copying_file;
			if (in != null) {
				try { in.close(); } catch (Exception e2){};
			}
			if (out != null) {
				try { out.close(); } catch (Exception e2){};
			}
		}
		return r;
	}

	/**
	 * Copies a folder tree and returns file_copied or error_copying_folder_sub. Throws IOException
	 * when the destination folder cannot be made or any nested step fails.
	 */
	private int copyFolder(BaseFile aFileFrom, BaseFile aFileTo)throws IOException {
		int r = R.string.file_copied;
		// Refuses a destination inside the source: /sdcard/A to /sdcard/A/B is refused because the
		// path continues with a slash right after the source, but /sdcard/AB is allowed.
		int index = aFileTo.getPathString().indexOf(aFileFrom.getPathString());
		// check not copy folder to sub folder
		if (index == 0 && aFileTo.getPathString().startsWith("/", aFileFrom.getPathString().length())) {
			r=R.string.error_copying_folder_sub;
			LogUtils.e(TAG, " copying folder sub");
		} else {
			BaseFile[] vFiles = null;
			vFiles = aFileFrom.listFiles();
			// If mkdirs reports false, IOException is thrown before anything is copied into the
			// folder.
			boolean isSuccessfulCreation = aFileTo.mkdirs();
			if (!isSuccessfulCreation) {
				throw new IOException();
			}
			// add folder create to scan now
			this.scanFile(aFileTo);
			
			FileInputStreamEx in = null;
			FileOutputStreamEx out = null;
			int i=0;
			int j=0;
			try {
				// copy item from Array
				for (i = 0; i < vFiles.length; i++) {
					BaseFile vDest = vFiles[i];
					BaseFile ltmpFile = new SDCardFile(aFileTo);
					ltmpFile.setSubPath(vFiles[i].getName());
					// Files stream as in doInBackground. Subfolders recurse and their return
					// values are unused, but a failure inside them throws up through this catch.
					if (!vDest.isDirectory()){
						ltmpFile.mkNewFileWithFolder();
						in = new FileInputStreamEx(vDest, mActivity);
						out = new FileOutputStreamEx(ltmpFile, mActivity);
							
						byte[] buffer = new byte[COPY_BUFFER_SIZE];
						int read;
						int wk=0;
						
						while (true) {
							// On cancel both the partial file and this level's destination folder
							// are deleted.
							if (mCancel) {
								out.close();
								in.close();
								ltmpFile.delete();
								aFileTo.delete();
								return R.string.task_cancel;
							}
							read = in.read(buffer);
							if(read <= 0){
						    	LogUtils.d(TAG, "write Done!!");
						    	out.close();
								in.close();
								// add file to scan now
								this.scanFile(ltmpFile);
							    r = R.string.file_copied;
						    	break;
						    }else{
								out.write(buffer, 0, read);
								out.flush();
								current += read;
						    	wk +=1;
						    	if(wk>SYNC_COUNT){
						    		LogUtils.d(TAG, "write OK "+ current);
									wk=0;
						    	}
								// A zero total maps to 100 instead of dividing by zero.
								if (size == 0) {
									j = 100;
								} else {
									j = (int) (current * 100 / size);
								}
								if (percent != j) {
									percent = j;
									this.publishProgress(percent);
								}
							}
						}
					}
					else {
						copyFolder(vDest, ltmpFile);
					}
				}
			} catch (Exception e) {
				// Any failure closes the streams, deletes this level's destination folder and
				// rethrows, so each caller's catch handles it in turn.
				if (in != null) {
					try { in.close(); } catch (Exception e2){};
				}
				if (out != null) {
					try { out.close(); } catch (Exception e2){};
				}
				aFileTo.delete();
				throw new IOException();
			}
		}
		return r;
	}

	@Override
	protected void onProgressUpdate(Integer ... progress) {
	    // progress[0] is the percentage; a second value of 1 opens the replace dialog the worker
	    // is waiting on.
	    mProgressDialog.setProgress(progress[0]);
	    if (progress.length > 1) {
	    	int r = progress[1];
    		if (r == 1)
    		    confirmReplaceDialog();
	    }
	}

	@Override
	protected void onPostExecute(Integer result) {
	    mDone = true;
	    LogUtils.d(TAG, "end");
	    mProgressDialog.dismiss();
	    mProgressDialog = null;
		ToastUtils.show(mActivity, result.intValue());
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}
}
