/*
 * Moves recycle-bin entries into a bin folder on a background thread, storing each under its id
 * rather than its name. doInBackground first checks that no source is read-only and totals their
 * sizes, then copies each plain file in 32768-byte chunks and deletes the source, or hands folders
 * to the recursive moveFolder. doInBackground publishes only single progress values, so the
 * overwrite-dialog branch in onProgressUpdate is not reached from this class's own code.
 * mContextFile tracks the item being handled so onPostExecute can build its error message.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.FileInputStreamEx;
import jp.co.velbemex.android.filemanager.data.FileOutputStreamEx;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;

public class FileMoveToBinTask extends OperationTask {
	private static final String TAG = "[FE] FileMoveToBinTask";

	private BaseFile mFolderTo = null;
	/**
	 * Entries to move; null makes doInBackground return 0.
	 */
	private RecycleBinFileInfo [] mIT = null;
	private MimeTypes	mMimeTypes;
    private static final int COPY_BUFFER_SIZE = 32768;
    private static final int SYNC_COUNT = 160;
    /**
     * Last source the loops reached, read in onPostExecute; it is set before any I/O, so it still
     * names the failing item after an exception.
     */
    private BaseFile	mContextFile = null;

	public FileMoveToBinTask(Activity activity, BaseFile aFolderTo, RecycleBinFileInfo [] aIT, String title, Handler handler, int what, Logger logger, MimeTypes aMimeTypes) {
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
        int ret = 0;
		if (mIT == null) {
			return 0;
		}

		RecycleBinFileInfo[] srcItemList = mIT;
        BaseFile dest = null;
        FileInputStreamEx  is = null;
        FileOutputStreamEx os = null;

        try {
	     // targetFileの全長をバイト単位で求める
	        for (int i = 0; i < srcItemList.length; i++) {
	            // This first pass finishes before any copy, so a single read-only source aborts
	            // the batch with nothing moved.
	            mContextFile = mIT[i].getBaseFile();
		     // readOnly チェック
		        if (mContextFile.isReadOnly()) {
		        	throw new Exception();
		        }
		        size += mContextFile.length();
	        }
	        for (int i = 0; i < srcItemList.length; i++) {
	        	mContextFile = srcItemList[i].getBaseFile();
	        	dest = new SDCardFile(mFolderTo);
	        	// The bin copy is stored under the entry's id rather than its file name.
	        	dest.setSubPath(srcItemList[i].getId());

	            if (!srcItemList[i].isDirectory()) {
	            // 移動元ファイル
	                // ファイルの場合
	            	dest.mkNewFileWithFolder();
	            	is = new FileInputStreamEx(srcItemList[i].getBaseFile(), mActivity);
	            	os = new FileOutputStreamEx(dest, mActivity);

	    			int			tmp;
	    			int wk = 0;
	                byte[] buf = new byte[COPY_BUFFER_SIZE];
	                while (true) {
	                	// Cancel closes both streams and deletes only the partial copy; the source
	                	// file is untouched.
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
	    				// With size 0 the percent stays 0; otherwise it is the share of all bytes
	    				// copied, e.g. 98304 of 393216 gives 25.
	    				if (size == 0) {
	    					percent = 0;
	    				} else {
	    					tmp = (int)(current * 100 / size);
	    					if (percent != tmp) {
	    						percent = tmp;
	    					}
	    				}
	    	            // Unlike the folder copy, progress is published after every chunk even
	    	            // when the percent did not change.
	    	            this.publishProgress(percent);
	                }
	    			LogUtils.d(TAG, "write Done!!");
	    			os.close();
	    			is.close();

	    			// Media管理に登録
	    			this.scanFile(dest);

	            	// A source that cannot be deleted marks ret as an error, but the loop goes on,
	            	// so a later item's success replaces it.
	            	if (!srcItemList[i].getBaseFile().delete()) {
	            		// 移動完了後、移動元のファイルを削除
	            	    ret = R.string.error_move_to_bin_error; // 移動元のファイルが削除できなかった
	            	} else {
	    				// メディア管理から削除
	    				FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, srcItemList[i].getBaseFile());
	    				ret = R.string.file_moved_to_bin;
	            	}
	            } else {
	            	// moveFolder returns file_moved_to_bin only when the whole tree was copied and
	            	// its source deleted; anything else stops the batch.
	            	ret = moveFolder(srcItemList[i].getBaseFile(), dest);
		            if (ret == R.string.file_moved_to_bin) {
		            	// メディア管理から削除
		            	FileController.deleteFileOrFolderDB(mMimeTypes, mActivity, srcItemList[i].getBaseFile());
		            } else {
	            		break;
		            }

	            }
	        }
        } catch (Exception e) {
            LogUtils.e(TAG, " moveFile", e);
            // Also reached from the read-only throw in the first pass, where dest is still null
            // and nothing is deleted.
            ret = R.string.error_move_to_bin_error;
            // コピー途中だったファイルを削除する
            if (is != null)	try {is.close();} catch (Exception e1) {}
            if (os != null)	try {os.close();} catch (Exception e1) {}
            if (dest != null) dest.delete();
        }

		return ret;
	}


    /**
     * Copies a folder tree under aFileTo depth first and deletes aFileFrom only when all of it was
     * copied; a failed delete turns the result into an error.
     */
    private int moveFolder(BaseFile aFileFrom,BaseFile aFileTo) {

        // Rejects a target inside the source: for source /bin/x, target /bin/x/y is refused
        // because '/' follows the source path, while /bin/xy passes.
        if (aFileTo.getPathString().indexOf(aFileFrom.getPathString()) == 0
        && aFileTo.getPathString().startsWith("/",aFileFrom.getPathString().length())) {
            LogUtils.e(TAG, " moving folder sub");
            return R.string.error_moving_folder_sub;
        }

    	BaseFile[] vFiles = aFileFrom.listFiles();

    	// 指定されたフォルダを作成
    	aFileTo.mkdirs();
		BaseFile dest;
        BaseFile vDest;

        int ret = R.string.file_moved_to_bin;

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
	              // Each subfolder is copied and its source deleted before the next sibling
	              // starts.
	              ret = moveFolder(vDest, dest);
	              // A subfolder that was not moved keeps this folder's source too.
	              if (ret != R.string.file_moved_to_bin) {
	            	  // Copies already written under aFileTo stay there when a subfolder fails.
	            	  return ret;
	              }
	           } else {
            // フォルダ内のファイルの場合
	        	   dest.getParentFolder().mkdirs();
	        	   dest.mkNewFileWithFolder();
		    	   is = new FileInputStreamEx(vDest, mActivity);
		    	   os = new FileOutputStreamEx(dest, mActivity);

		    	   int			tmp;
		    	   int wk = 0;
		    	   byte[] buf = new byte[COPY_BUFFER_SIZE];
		    	   while (true) {
		    	   	// Cancel removes only the partial file; files already copied under aFileTo and
		    	   	// the source folder stay.
		    	   	if (mCancel) {
		    		   os.close();
		    		   is.close();
		    		   dest.delete();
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

		    	   	// A size of 0 counts as 100 percent.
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
            // An exception keeps the source and reports error_move_to_bin_error; copies made so
            // far are not removed.
            ret = R.string.error_move_to_bin_error;
        	if (is != null)	try {is.close();} catch (Exception e1) {}
        	if (os != null)	try {os.close();} catch (Exception e1) {}

        }
        // The source goes only when everything in it was copied. If it cannot be deleted, the
        // result is an error even when every copy succeeded.
        if (ret == R.string.file_moved_to_bin && !aFileFrom.delete()) {
        	ret = R.string.error_move_to_bin_error;
        }

        return ret;
    }


	@Override
	protected void onProgressUpdate(Integer... progress) {
		mProgressDialog.setProgress(progress[0]);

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
		if (result == R.string.error_move_to_bin_error) {
			// Only the move-to-bin error goes through showErrorMess with text built from
			// mContextFile; every other result uses the resource-id toast.
			String mess = "";
			if (mContextFile != null) {
				if (mContextFile.isDirectory()) {
					mess = mActivity.getString(R.string.error_move_to_bin_error);
				} else {
					mess = mActivity.getString(R.string.error_move_to_bin_error);
				}
			}
			ToastUtils.showErrorMess(mActivity, mess);
		} else {
			ToastUtils.show(mActivity, result);
		}

		// The owner is notified with mWhat regardless of the result.
		mCurrentHandler.obtainMessage(mWhat).sendToTarget();
	}
}
