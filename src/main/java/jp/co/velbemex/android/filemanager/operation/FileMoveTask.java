/*
 * Moves a set of files and folders into one destination folder on a background thread by copying
 * each item byte by byte and then deleting its source. doInBackground walks the items, copying
 * plain files inline and handing folders to the recursive moveFolder. Both update the inherited
 * size, current and percent counters that drive the horizontal progress dialog. When a name
 * already exists in the destination, the worker publishes a second progress value of 1 so that
 * onProgressUpdate shows the overwrite dialog on the UI thread, then blocks on the activity's
 * monitor until the answer is in mOkContext. onPostExecute closes the dialog, shows the result
 * string as a toast and sends mWhat to the handler.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInputStreamEx;
import jp.co.velbemex.android.filemanager.data.FileOutputStreamEx;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;

public class FileMoveTask extends OperationTask {
	private static final String TAG = "[FE] FileMoveTask";

	private BaseFile mFolderTo = null;
	/**
	 * Items to move; a null array makes doInBackground return 0 at once.
	 */
	private BaseFile [] mIT = null;
	private MimeTypes	mMimeTypes;
    private static final int COPY_BUFFER_SIZE = 32768;
    /**
     * Chunk count between debug log lines: the counter resets once wk > 160, so a line is written
     * every 161 chunks, 5,275,648 bytes at 32768 bytes per chunk.
     */
    private static final int SYNC_COUNT = 160;

	public FileMoveTask(Activity activity, BaseFile aFolderTo, BaseFile [] aIT, String title, Handler handler, int what, Logger logger, MimeTypes aMimeTypes) {
		mActivity 		= activity;
		mFolderTo		= aFolderTo;
		mIT				= aIT;
		mTitle			= title;
		mCurrentHandler = handler;
		mWhat			= what;
		mDone			= true;
		mMimeTypes		= aMimeTypes;
	}

	public boolean isDone () {
		return mDone;
	}

	@Override
	protected void onPreExecute() {
		LogUtils.d(TAG, "start");
		super.onPreExecute();
		// プログレスダイアログを表示
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();
	}

	@Override
	protected Integer doInBackground(Boolean... params) {
		// Keeps the plain destination path for the current item, because dest is cleared during
		// the overwrite wait and buildDuplicateFile is given this original path.
		BaseFile ltmpFile = null;
        int ret = 0;
		if (mIT == null) {
			return 0;
		}

		BaseFile[] srcItemList = mIT;
        BaseFile dest = null;
        FileInputStreamEx  is = null;
        FileOutputStreamEx os = null;

        mFolderTo.listFiles();
        // A read-only destination rejects the whole batch before any copy. The message is chosen
        // by the first item only, so a folder first gives error_moving_folder even if later items
        // are files.
        if (mFolderTo.isReadOnly() && srcItemList.length > 0) {
    		return (srcItemList[0].isDirectory()) ? R.string.error_moving_folder : R.string.error_moving_file;
        }
        try {
	     // targetFileの全長をバイト単位で求める
	        for (int i = 0; i < srcItemList.length; i++) {
	        	// Total bytes of all top-level items, the denominator of every percent computed
	        	// below and in moveFolder.
	        	size += srcItemList[i].length();
	        }

	        for (int i = 0; i < srcItemList.length; i++) {
	        	// 前の項目の移動先をエラー時に削除しないよう解除
	        	dest = null;
		     // readOnly チェック
		        if (srcItemList[i].isReadOnly()) {
		        	// A read-only source ends the loop through the catch below; items moved
		        	// earlier in the loop stay moved.
		        	throw new Exception();
		        }

		        // The destination path is the target folder plus the source's own name.
		        dest = new SDCardFile(mFolderTo);
	            dest.setSubPath(srcItemList[i].getName());
            ltmpFile = dest;

        // 存在するかチェック
        // 重複する場合
			if (dest.exists()) {

				if (dest.isFile()) {
					mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_file), srcItemList[i].getName());
				} else {
					mstrConfirmMessage = String.format(mActivity.getString(R.string.duplicate_folder), srcItemList[i].getName());
				}
			// ① この処理から移動ファイル上書き確認ダイアログを表示する
				// dest names the existing item until the answer; an interrupted wait must not
				// delete it.
				dest = null;
				// The second value 1 makes onProgressUpdate open the overwrite dialog on the UI
				// thread; percent is resent unchanged.
				publishProgress(percent, 1);
			//上書き確認ダイアログがOKの処理が終わるまで停止
				synchronized (mActivity) {
					// mOkContext is read right after waking, so the answer has to be stored before
					// this monitor is notified.
					mActivity.wait();
				}
			// ②結果の評価
				if (!mOkContext) {
                    // 複製をとりやめ
                	current += srcItemList[i].length();
                    // A declined overwrite still counts the item's bytes as done so later
                    // percentages can reach 100; ret keeps whatever the previous item left, or 0
                    // if none.
                    continue;
				} else {
					dest = FileController.buildDuplicateFile(mActivity, ltmpFile);
				}
        	}
            if (srcItemList[i].isDirectory()) {
            	// A folder that fails or is cancelled ends the whole batch with moveFolder's
            	// result, and later items are not touched.
            	ret = moveFolder(srcItemList[i], dest);
	            if (ret == R.string.file_moved) {
	            	// メディア管理から削除
					FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, srcItemList[i]);
	            } else {
            		break;
	            }

            } else {
				// A path set through setSubPath is created together with any missing parent
				// folders; otherwise the target folder creates the file by name.
				if (dest.getSubPath() != null) {
	            	dest.mkNewFileWithFolder();
				} else {
					dest = mFolderTo.createNewFile(srcItemList[i].getName());
				}
				is = new FileInputStreamEx(srcItemList[i], mActivity);
				os = new FileOutputStreamEx(dest, mActivity);

				int			tmp;
    			int wk = 0;
                byte[] buf = new byte[COPY_BUFFER_SIZE];
                while (true) {
                	// Cancellation is checked before every chunk: the partial destination file is
                	// removed and the source remains, so a cancelled file is left unmoved.
                	if (mCancel) {
                		os.close();
                		is.close();
            			dest.delete();
            	        return R.string.task_cancel;
                	}
                    tmp = is.read(buf);
                    if (tmp <= 0)
                        break;
                    os.write(buf, 0, tmp);
                    os.flush();

                    current += tmp;
    				wk++;
    				if (wk > SYNC_COUNT) {
    					LogUtils.d(TAG, "write OK "+current+"/"+size);
    					wk = 0;
    				}
    				// Integer percentage of all bytes copied so far, e.g. 65536 of 200000 bytes
    				// gives 32; the dialog is only updated when this value changes.
    				tmp = (int)(current * 100 / size);
    				if (percent != tmp) {
    					percent = tmp;
    					this.publishProgress(percent);
    				}
                }
    			LogUtils.d(TAG, "write Done!!");
    			os.close();
    			is.close();

                Uri uri = null;
                try {
                	// The source's Uri is read while the source still exists, for the media scan
                	// after deletion; any exception leaves uri null and is ignored.
                	if (srcItemList[i].getSafile().getFile() != null) { uri = srcItemList[i].getUri(); }
                } catch (Exception e) {
                	// 無視
                }
                // The source is deleted only after both streams are closed, once its copy is
                // complete.
                srcItemList[i].delete();	// 移動元を削除

                // Media管理から削除
                this.scanFile(uri);

				// メディア管理から削除
				FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, srcItemList[i]);

				// Media管理に登録
				this.scanFile(dest);

				// ret holds the outcome of the last item processed, so the toast reflects only
				// that item.
				ret = R.string.file_moved;
            }
	        }
        } catch (Exception e) {
            LogUtils.e(TAG, " moveFile", e);
            // Every exception, including the read-only throw and an interrupted wait, is reported
            // as error_moving_file; items finished before it stay moved.
            ret = R.string.error_moving_file;
            // コピー途中だったファイルを削除する
            if (is != null)	try {is.close();} catch (Exception e1) {}
            if (os != null)	try {os.close();} catch (Exception e1) {}
            if (dest != null) dest.delete();
        }

		return ret;
	}


    /**
     * Copies a folder tree into aFileTo depth first and deletes aFileFrom only when every child
     * was copied; returns file_moved or an error or cancel string id, which the caller uses to
     * stop the batch.
     */
    private int moveFolder(BaseFile aFileFrom,BaseFile aFileTo) {

        // Refuses to move a folder into itself or its own subfolder: for source /a/b, target
        // /a/b/c starts with the source and has '/' right after it, so it is refused, while /a/bc
        // passes because the next character is 'c'.
        if (aFileTo.getPathString().indexOf(aFileFrom.getPathString()) == 0
        && aFileTo.getPathString().startsWith("/",aFileFrom.getPathString().length())) {
            LogUtils.e(TAG, " moving folder sub");
            return R.string.error_moving_folder_sub;
        }

    	BaseFile[] vFiles = aFileFrom.listFiles();

    	// 指定されたフォルダを作成
    	aFileTo.mkdirs();
		// The new folder is registered with the media scanner before any child is copied.
		scanFile(aFileTo);
		BaseFile dest;
        BaseFile vDest;

        int ret = R.string.file_moved;

        FileInputStreamEx  is = null;
        FileOutputStreamEx os = null;

        try {
	        for (int i = 0; i < vFiles.length; i++) {
            // 移動元ファイル
            vDest = vFiles[i];
            // 移動先ファイル作成
            dest = new SDCardFile(aFileTo);
            dest.setSubPath(vFiles[i].getName());


            // フォルダの場合、再帰呼び出し
	           if (vDest.isDirectory()) {
	        	   // Recursion moves each subfolder completely, deleting its source, before the
	        	   // next sibling is handled.
	        	   ret = moveFolder(vDest, dest);
	        	   // A subfolder that was not moved keeps this folder's source too.
	        	   if (ret != R.string.file_moved) {
	        		   // This level's target folder is deleted on failure; the nested call that
	        		   // failed has already deleted its own target.
	        		   aFileTo.delete();
	        		   return ret;
	        	   }
	           } else {
            // フォルダ内のファイルの場合
	        	   // 指定されたフォルダを作成
	        	   dest.getParentFolder().mkdirs();
	        	   scanFile(dest.getParentFolder());
            	   dest.mkNewFileWithFolder();
		    	   is = new FileInputStreamEx(vDest, mActivity);
		    	   os = new FileOutputStreamEx(dest, mActivity);

		    	   int			tmp;
		    	   int wk = 0;
		    	   byte[] buf = new byte[COPY_BUFFER_SIZE];
		    	   while (true) {
		    	   	// Cancel removes the partial file and this level's target folder; the source
		    	   	// folder stays, since it is deleted only on success.
		    	   	if (mCancel) {
		    		   os.close();
		    		   is.close();
		    		   dest.delete();
		    		   aFileTo.delete();
		    		   return R.string.task_cancel;
		    	   	}

		    	   	tmp = is.read(buf);
		    	   	if (tmp <= 0) {
		    	   		break;
		    	   	}

		    	   	os.write(buf, 0, tmp);
		    	   	os.flush();

		    	   	current += tmp;
		    	   	wk++;
		    	   	if (wk > SYNC_COUNT) {
		    	   		LogUtils.d(TAG, "write OK "+current);
		    	   		wk = 0;
		    	   	}

		    	   	// A size of 0 counts as 100 percent instead of dividing by zero.
		    	   	tmp = (int) (size == 0 ? 100 : (current * 100 / size));
		    	   	if (percent != tmp) {
		    	   		percent = tmp;
		    	   		this.publishProgress(percent);
		    	   	}
		    	   }
		    	   LogUtils.d(TAG, "write Done!!");
		    	   os.close();
		    	   is.close();
		    	   scanFile(dest);
            }
	        }

        } catch (Exception e) {
            LogUtils.e(TAG, " move task ", e);
            // A copy failure at this level reports error_moving_folder and deletes this level's
            // target folder, leaving the source in place.
            ret = R.string.error_moving_folder;
        	if (is != null)	try {is.close();} catch (Exception e1) {}
        	if (os != null)	try {os.close();} catch (Exception e1) {}
        	aFileTo.delete();

        }
        // The source goes only when everything in it was copied.
        if (ret == R.string.file_moved) {
        	aFileFrom.delete();
        }

        return ret;
    }


	@Override
	protected void onProgressUpdate(Integer... progress) {
		mProgressDialog.setProgress(progress[0]);

		// Only the duplicate check sends a second value; 1 opens the overwrite dialog.
		if (progress.length > 1) {
			int what = progress[1];
			if (what == 1) {
				confirmReplaceDialog();
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {

		mDone = true;

		LogUtils.d(TAG, "end");

		// プログレスダイアログの終了
		mProgressDialog.dismiss();
		mProgressDialog = null;

		// メッセージの表示
		ToastUtils.show(mActivity, result);

		// Tells the owner the task is over with the fixed mWhat code, whatever the result.
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}
}
