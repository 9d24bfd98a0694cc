/*
 * Copies a list of files and folders into one destination folder on a background task, and asks
 * the user on the UI thread what to do when a name already exists. doInBackground first counts the
 * items to size the progress bar, then copies each top-level item and sends folders through the
 * recursive copyFolder. On a conflict the worker publishes a progress update with a second value
 * of 1; onProgressUpdate then opens confirmReplaceDialog, whose buttons set mCopyDupMode and
 * notify the worker, which waits on mActivity. Each top-level destination is added to the shared
 * ProfileItem.mCopyDstList, and onPostExecute sends the folder and file counts to the caller's
 * handler.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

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

public class EasyCopyTask extends OperationTask {

	/**
	 * Each file is copied through a newly allocated buffer of this size (32 KiB).
	 */
	private static final int COPY_BUFFER_SIZE = 32 * 1024;
	private static final String TAG = "[FE] EasyCopyTask";
	private BaseFile mFolderDst = null;
	private BaseFile[] mCopySrcList = null;
	/**
	 * Counts of copied folders and files that are sent to the handler; mFolderNum becomes -1 on
	 * error or cancel.
	 */
	private int mFolderNum = 0;
	private int mFileNum = 0;
	/**
	 * Items finished so far, folders included; this is the value shown on the progress bar.
	 */
	private int mCopyTotalNum = 0;
	/**
	 * Progress maximum: one for each top-level file or folder, plus the listAllFiles count of each
	 * top-level folder.
	 */
	private long mMaxSize = 0;

	/**
	 * A debug line is logged once more than this many writes have passed since the last one, so
	 * with full 32 KiB reads it is logged about every 5 MiB.
	 */
	private static final int SYNC_COUNT = 160;
	CustomizeConfirmDialog mEasyCopyResultDialog = null; 
	
	public EasyCopyTask(Activity activity, BaseFile dstPath, BaseFile[] srcList, String title,
			Handler currentHandler, int what, Logger log, MimeTypes aMimeTypes) {
		mActivity = activity;
		mFolderDst = dstPath;
		mCopySrcList = srcList;
		mTitle = title;
		mCurrentHandler = currentHandler;
		mWhat = what;
		mDone = true;
	}

	public boolean isDone() {
		return mDone;
	}

	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		super.onPreExecute();
		// The maximum stays 1 until doInBackground has counted the items.
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(1);
		mProgressDialog.show();

	}

	/**
	 * Bit flags for mCopyDupMode. OVER or DUP picks the action, and ALL is added when the dialog's
	 * check box is ticked so that later conflicts skip the dialog. CANCEL (0) ends the task. For
	 * example, DUP with the box ticked is 18, which passes both the ALL test and the DUP test.
	 */
	public static final int EASYCOPY_DUPMODE_ALL = 0x10; // 16
	public static final int EASYCOPY_DUPMODE_CANCEL = 0x0; // 0
	public static final int EASYCOPY_DUPMODE_DUP = 0x2; // 2
	public static final int EASYCOPY_DUPMODE_OVER = 0x1; // 1
	private int mCopyDupMode=EASYCOPY_DUPMODE_CANCEL;

	@Override
	protected Integer doInBackground(Boolean... params) {
		int ret = 0;
		// Example: one folder whose listAllFiles returns 3 entries, plus one plain file, gives a
		// maximum of 3 + 1 + 1 = 5.
		for (int i = 0; i < mCopySrcList.length; i++) {
			if (mCancel) {
				ret = R.string.task_cancel;
				break;
			}
			if(mCopySrcList[i].isDirectory()==true){
				mMaxSize += mCopySrcList[i].listAllFiles().length;
				mMaxSize += 1;
			}else{
				mMaxSize += 1;
			}
		}

		if (mCancel) {
			return R.string.task_cancel;
		}
		
		mProgressDialog.setMax((int)mMaxSize);

		Funcs.log("easycopy doInBackground-->");		
		if (mCopySrcList != null) {
			BaseFile[] selectionItemList = mCopySrcList;
			FileInputStreamEx fin = null;
			FileOutputStreamEx fout = null;
			BaseFile dest = null;
			mFolderDst.listFiles();
			// size, current and percent are inherited progress fields; here size takes the item
			// count.
			size = mMaxSize;
			// The static list is reset on each run, so it holds only this run's top-level
			// destinations, renamed ones included.
			if(ProfileItem.mCopyDstList==null)
				ProfileItem.mCopyDstList = new ArrayList<BaseFile>();
			else
				ProfileItem.mCopyDstList.clear();
			for (int i = 0; i < selectionItemList.length; i++) {				
				try {
					// dest starts from the destination folder and takes the source item's name as
					// its sub-path.
					dest = mFolderDst.getFile(mFolderDst);
					dest.setSubPath(selectionItemList[i].getName());
					Funcs.log("easycopy doInBackground--> dest"+dest);
					if(dest.exists()==true){
						Funcs.log("easycopy doInBackground--> dest.exist=true");
						//check duplicated dialog when it's not set "always" to mCopyDupMode
						if((mCopyDupMode & EASYCOPY_DUPMODE_ALL)==0){
							Funcs.log("easycopy doInBackground--> --1");
							if (dest.isFile() == true) {
								mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_file), selectionItemList[i].getName());
								
							} else {
								mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_folder), selectionItemList[i].getName());
							}
							Funcs.log("easycopy doInBackground--> mstrConfirmMessage="+mstrConfirmMessage);
							
							// ask the UI thread to show the dialog and wait for the user's choice
							publishProgress(mCopyTotalNum, 1);
							// The worker blocks on mActivity until a dialog button calls notify.
							// An InterruptedException here lands in the general catch below and
							// ends the run as a copy error.
							synchronized (mActivity) {
								mActivity.wait();
							}						
							Funcs.log("easycopy doInBackground--> ---3");
						}
						Funcs.log("easycopy doInBackground--> mCopyDupMode = "+mCopyDupMode);
						// Cancel stops the whole run, not just this item, and items already copied
						// stay in place.
						if(mCopyDupMode == EASYCOPY_DUPMODE_CANCEL){
							Funcs.log("easycopy doInBackground--> mCopyDupMode = EASYCOPY_DUPMODE_CANCEL");
							current +=selectionItemList[i].length();
							ret = R.string.task_cancel;
							return ret;
						}else if((mCopyDupMode & EASYCOPY_DUPMODE_DUP)!=0){
							Funcs.log("easycopy doInBackground--> rename!");
		                    dest = FileController.buildDuplicateFile(mActivity, dest);
		                    Funcs.log("easycopy doInBackground--> rename! dest = "+dest);
						}
					}else{
						// A free name sets plain OVER, which also drops any ALL flag, so the next
						// conflict shows the dialog again; copyFolder then creates the folder only
						// if it is missing.
						mCopyDupMode = EASYCOPY_DUPMODE_OVER;
					}
					
					ProfileItem.mCopyDstList.add(dest);
					// The folder result replaces ret. The continue still runs the finally block,
					// where both streams are already null.
					if (selectionItemList[i].isDirectory()) {
						ret = copyFolder(selectionItemList[i], dest);
						continue;
					} else {
						// Creates the empty target file, and any missing parent folders, before
						// the output stream is opened on it.
						dest.mkNewFileWithFolder();
						fin = new FileInputStreamEx(selectionItemList[i],mActivity);
					}

					fout = new FileOutputStreamEx(dest,mActivity);

					byte[] buffer = new byte[COPY_BUFFER_SIZE];
					int rc = 0;
					int progressOK = 0;
					while (true) {
						// On cancel the half-written file is deleted, so no partial copy is left
						// behind.
						if (mCancel) {
							fout.close();
							fout = null;
							fin.close();
							fin = null;

							dest.delete();
							return R.string.task_cancel;
						}
						// A read that returns 0 or -1 ends the loop.
						rc = fin.read(buffer);
						if (rc > 0) {
							fout.write(buffer, 0, rc);
							fout.flush();
							current += rc;
							progressOK++;
							if (progressOK > SYNC_COUNT) {
								progressOK = 0;
								LogUtils.d(TAG, "write OK " + current + "/"
										+ size);
							}
							int percent1 = (int)(current * 100 / size);
							if (percent != percent1) {
								percent = percent1;
							}

						} else {
							break;
						}
					}

					LogUtils.d(TAG, "write Done!!");
					
					fout.close();
					fout = null;
					fin.close();
					fin = null;
					
					// Counted only after both streams have closed without error; publishProgress
					// moves the bar to the new total.
					mFileNum++;
					mCopyTotalNum++;
					publishProgress(mCopyTotalNum);
					ret = R.string.file_copied;
					scanFile(dest);
				} catch (FileNotFoundException e) {
					// A missing source or destination ends the loop with
					// error_file_does_not_exists, and later items are not tried.
					LogUtils.e(TAG, e.toString() + ":" + e.getMessage());
					ret = R.string.error_file_does_not_exists;
					break;
				} catch (Exception e) {
					LogUtils.e(TAG, e.toString() + ":" + e.getMessage());
					// The device-full message text maps to its own error string. Every other
					// failure, InterruptedException included, becomes error_copying_file.
					if (e.getMessage() != null
							&& e.getMessage().equals("No space left on device"))
						ret = R.string.error_copying_media_full;
					else
						ret = R.string.error_copying_file;
					// The streams are closed and set to null here, so the finally block below
					// finds them null and does nothing more.
					if (fin != null) {
						try {
							fin.close();
						} catch (Exception ee) {
						}
						fin = null;
					}
					if (fout != null) {
						try {
							fout.close();
						} catch (Exception ee) {
						}
						fout = null;
					}
					break;
				} finally {
					// Runs on every exit from the try. Streams already closed were set to null, so
					// each stream is closed here at most once.
					if (fin != null) {
						try {
							fin.close();
						} catch (Exception e) {
						}
						fin = null;
					}
					if (fout != null) {
						try {
							fout.close();
						} catch (Exception e) {
						}
						fout = null;
					}
				}
			}
			Funcs.log("easycopy doInBackground-->end-> "+ret);
			return ret;
		}
		Funcs.log("easycopy doInBackground--> return 0");
		return 0;
	}

	@Override
	protected void confirmReplaceDialog() {
		// A new dialog is built for each conflict. It cannot be dismissed with back, so the worker
		// keeps waiting until a button is pressed.
		mReplaceConfirmDialog = new CustomizeConfirmDialog(mActivity);
		mReplaceConfirmDialog.setEasyCopyOverlay(mstrConfirmMessage);
		mReplaceConfirmDialog.setCancelable(false);
		mReplaceConfirmDialog.setPositiveButton(R.string.easycopy_duplicate_over,
				new android.view.View.OnClickListener() {
					public void onClick(View arg0) {
						// Overwrite is 1, or 17 when the box is ticked; the notify wakes the
						// worker that is blocked in doInBackground.
						mCopyDupMode = EASYCOPY_DUPMODE_OVER;
						if(mReplaceConfirmDialog.getCheckBox().isChecked() == true){
							mCopyDupMode += EASYCOPY_DUPMODE_ALL;
						}
						synchronized (mActivity) {
							mActivity.notify();
						}
						mReplaceConfirmDialog.dismiss();
					};
				});
		mReplaceConfirmDialog.setNeutralButton(R.string.easycopy_duplicate_copy,
				new android.view.View.OnClickListener() {
					public void onClick(View arg0) {
						// Keep-both is 2, or 18 when the box is ticked.
						mCopyDupMode = EASYCOPY_DUPMODE_DUP;
						if(mReplaceConfirmDialog.getCheckBox().isChecked() == true){
							mCopyDupMode += EASYCOPY_DUPMODE_ALL;
						}
						synchronized (mActivity) {
							mActivity.notify();
						}
						mReplaceConfirmDialog.dismiss();
					};
				});
		mReplaceConfirmDialog.setNegativeButton(R.string.easycopy_duplicate_cancel,
				new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// Cancel ignores the check box; mode 0 makes doInBackground return
						// task_cancel.
						mCopyDupMode = EASYCOPY_DUPMODE_CANCEL;
						synchronized (mActivity) {
							mActivity.notify();
						}
						mReplaceConfirmDialog.dismiss();
					};
				});
		mReplaceConfirmDialog.show();
	}

	private int copyFolder(BaseFile aFileFrom, BaseFile aFileTo)
			throws Exception {
		// Don't copy dir to child
		int ret = R.string.file_copied;
		// Refuses to copy a folder into itself or into one of its children. Copying /a/b to /a/b/c
		// gives index 0 and a '/' at offset 4, so it is refused. Copying to /a/bc has 'c' at that
		// offset, so it goes ahead.
		int start = aFileTo.getPathString().indexOf(aFileFrom.getPathString());
		if (start == 0
				&& aFileTo.getPathString().startsWith("/",
						aFileFrom.getPathString().length())) {
			ret = R.string.error_copying_folder_sub;
			LogUtils.e(TAG, " copying folder sub");
		} else {
			FileInputStreamEx fin = null;
			FileOutputStreamEx fout = null;
			BaseFile dest = null;
			// Lists only the direct children; subfolders are handled by the recursive call below.
			BaseFile[] vFiles = aFileFrom.listFiles();
			// In DUP mode the target name is new, so mkdirs must succeed. In OVER mode an existing
			// folder is reused and the copied contents are merged into it.
			if((mCopyDupMode & EASYCOPY_DUPMODE_DUP)!=0){ //if not overwrite
			
				if (!aFileTo.mkdirs()) {
					throw new IOException("mkdirs failed!:"
							+ aFileTo.getPathString());
				}
			}else if((mCopyDupMode & EASYCOPY_DUPMODE_OVER)!=0){
				if (!aFileTo.exists()) {
					if (!aFileTo.mkdirs()) {
						throw new IOException("mkdirs failed!:"
								+ aFileTo.getPathString());
					}
					
				}
			}
			scanFile(aFileTo);
			for (int i = 0; i < vFiles.length; i++) {
				BaseFile vDest = vFiles[i];
				// Child targets are built as SDCardFile under aFileTo, whatever type the
				// destination has.
				dest = new SDCardFile(aFileTo);
				dest.setSubPath(vFiles[i].getName());
				try {
					if (!vDest.isDirectory()) {
						dest.mkNewFileWithFolder();
						fin = new FileInputStreamEx(vDest,mActivity);
						fout = new FileOutputStreamEx(dest,mActivity);

						byte[] buffer = new byte[COPY_BUFFER_SIZE];

						int rc = 0;
						int progressOK = 0;
						while (true) {
							// On cancel the partial file is deleted and a delete of the target
							// folder is tried before task_cancel is returned.
							if (mCancel) {
								fout.close();
								fin.close();
								dest.delete();

								// delete dest folder
								aFileTo.delete();

								return R.string.task_cancel;
							}
							rc = fin.read(buffer);
							if (rc > 0) {
								fout.write(buffer, 0, rc);
								fout.flush();
								current += rc;
								progressOK++;
								if (progressOK > SYNC_COUNT) {
									progressOK = 0;
									LogUtils.d(TAG, "write OK " + current);
								}
								int percent1;
								// Avoids dividing by zero when the total is 0 by showing 100.
								if (size == 0)
									percent1 = 100;
								else
									percent1 = (int) (current * 100 / size);
								if (percent != percent1) {
									percent = percent1;
								}

							} else {
								break;
							}
						}

						LogUtils.d(TAG, "write Done!!");
						
						fout.close();
						fin.close();
						
						// Files are counted the same way as in the top-level copy, so the bar
						// advances once per file at any depth.
						mFileNum++;
						mCopyTotalNum++;
						publishProgress(mCopyTotalNum);
						ret = R.string.file_copied;
						scanFile(dest);

					} else {
						// Recurses with the same mCopyDupMode, so nested folders follow the choice
						// made for the top-level item.
						copyFolder(vDest, dest);
					}
				} catch (Exception e) {
					if (fin != null) {
						try {
							fin.close();
						} catch (Exception ee) {
						}
					}
					if (fout != null) {
						try {
							fout.close();
						} catch (Exception ee) {
						}
					}
					// The failed target is deleted and the exception rethrown. Each enclosing
					// copyFolder then deletes its own entry, and doInBackground maps the error to
					// a message.
					dest.delete();
					throw e;
				}
			}
			// A folder is counted only once its whole contents have been copied.
			mFolderNum++;
			mCopyTotalNum++;
			publishProgress(mCopyTotalNum);
		}
		return ret;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// progress[0] is the total of finished items. A second value of 1 is the worker's request
		// to show the duplicate dialog on the UI thread.
		mProgressDialog.setProgress(progress[0]);

		if (progress.length > 1) {
			int nType = progress[1];
			switch(nType){
			case 1: // confirm
				confirmReplaceDialog();
				break;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		mDone = true;
		LogUtils.d(TAG, "end");
		mProgressDialog.dismiss();
		mProgressDialog = null;

		if (result == R.string.error_copying_file
				|| result == R.string.error_copying_media_full
				|| result == R.string.error_file_does_not_exists) {
			Toast.makeText(mActivity, mActivity.getResources().getString(result),
					Toast.LENGTH_SHORT).show();
			// A -1 in the folder slot tells the receiver that the copy failed or was cancelled;
			// the file count still reports the files that were done.
			mFolderNum = -1;
		} else if (result == R.string.task_cancel) {
			Toast.makeText(mActivity, mActivity.getResources().getString(result),
					Toast.LENGTH_SHORT).show();
			mFolderNum = -1;
		}

		// The handler receives an int[2] of {folders, files} as msg.obj.
		Message msg = mCurrentHandler.obtainMessage(mWhat);
		int[] copyNum = new int[2];
		copyNum[0] = mFolderNum;
		copyNum[1] = mFileNum;
		msg.obj = copyNum;
		msg.sendToTarget();
	}
}
