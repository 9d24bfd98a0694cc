/*
 * Base for file operations that run as an AsyncTask, with progress counters, a cancel flag and
 * dialogs that subclasses drive. onPreExecute builds, but does not show, a horizontal progress
 * dialog whose cancel button only sets mCancel. confirmReplaceDialog shows an overwrite
 * confirmation whose buttons store the answer in mOkContext and then call notify on mActivity, so
 * a thread waiting on that same object can resume and read the answer. The scan helpers hand files
 * to the media scanner: a file directly, a directory by creating a temporary file inside it,
 * scanning that file, then deleting it and scanning its path again.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

abstract public class OperationTask extends AsyncTask<Boolean,Integer,Integer>
{

	/**
	 * mActivity also serves as the monitor that the confirmation buttons notify.
	 */
	protected Context mActivity = null;
	protected ProgressDialog mProgressDialog = null;

	// プログレスダイアログにセットするタイトル
	protected String mTitle = null;

	// キャンセルするかどうか
	protected boolean mCancel = false;

	// 現在選択しているファイルHandler(非同期)
	protected Handler mCurrentHandler = null;
	// Handleのメッセージ識別番号
	protected int mWhat = 0;
	// タスクＤＯＮＥ　待機処理用フラグ
	protected Boolean mDone = true;

	// 現在の全体進捗数
	protected long current = 0;
	/**
	 * A value of -1 means no percentage has been reported yet.
	 */
	protected int percent = -1;
	protected long size = 0;

	protected boolean mOkContext = false;
	protected String mstrConfirmMessage = "";



	/** 上書き確認ダイアログ */
	protected CustomizeConfirmDialog mReplaceConfirmDialog = null;

	/**
	 * When false, onPreExecute creates no progress dialog and mDone stays true.
	 */
	protected boolean mIsShowDialog = true;







	protected void onPreExecute()
	{

		if(mIsShowDialog) {
			// The dialog is only built here; showing it is left to the caller or subclass.
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setTitle(mTitle);

			mProgressDialog.setButton(mActivity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					mCancel = true;
				}
			});
			// Not cancelable, so the back key cannot close it and only the button sets mCancel.
			mProgressDialog.setCancelable(false);
			mDone = false;
		}
	}



	protected Integer doInBackground(Boolean... params)
	{
		// The base task does no work; subclasses override this.
		return null;
	}

	
	// ダイアログで選択を実施をする。
	protected void confirmReplaceDialog()
	{

		// Resetting here keeps an earlier answer from carrying over into this prompt.
		mOkContext = false;

		// Create the replace confirmation dialog.
		mReplaceConfirmDialog = new CustomizeConfirmDialog(mActivity);
		mReplaceConfirmDialog.setCancelable(false);
		mReplaceConfirmDialog.setTitle(mActivity.getString( R.string.duplicate_title));
		mReplaceConfirmDialog.setIcon(R.drawable.fe_dialog);
		mReplaceConfirmDialog.setContent(mstrConfirmMessage);

		mReplaceConfirmDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The answer is stored before notify, so the woken thread reads the new value.
				mOkContext = true;

				// OKを実行する場合
				// LockしているスレッドにNotifyを通知して動作を再開させる。
				synchronized (mActivity)
				{
					// notify must hold the monitor of mActivity, otherwise it throws
					// IllegalMonitorStateException.
					mActivity.notify();
				}

				mReplaceConfirmDialog.dismiss();
			}
		});
		mReplaceConfirmDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener()
		{
			public void onClick(View view)
			{
				mOkContext = false;

				// LockしているスレッドにNotifyを通知して動作を再開させる。
				synchronized (mActivity)
				{
					mActivity.notify();
				}

				mReplaceConfirmDialog.dismiss();

			}
		});

		mReplaceConfirmDialog.show();

	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.os.AsyncTask#onCancelled()
	 */
	protected void onCancelled()
	{

		// Closes whichever dialogs exist and raises mCancel, so state matches a press of the
		// cancel button.
		if (mReplaceConfirmDialog != null)
		{
			mReplaceConfirmDialog.dismiss();
		}

		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		mCancel = true;

	}

	protected boolean scanFile(BaseFile f)
	{

		boolean ret = false;

		// Only the internal storage type with a backing File is scanned. Any other file returns
		// false without scanning.
		if (f != null && f.getSafile() !=null && f.getSafile().getFile() != null && f.getSafile().getPathType() == Safile.PATHTYPE_STORAGE)
		{
			// Directories take the temporary-file route; plain files are scanned by path.
			if (f.isDirectory())
				ret = scanDir(f.getSafile().getAbsolutePath());
			else
				ret = scanFile(f.getSafile().getAbsolutePath());
		}

		Funcs.log("scanFile -> " + "  " + ret );
		return ret;
	}

	protected boolean scanFile(Uri contentUri)
	{

		boolean ret = false;

		if (mActivity != null){
			if( contentUri != null){
				try{
					// Any exception while broadcasting turns into a false result.
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
					mActivity.sendBroadcast(mediaScanIntent);
					Funcs.log("sendBroadcast" + "  " + contentUri );
					ret = true;
				}
				catch (Exception e)
				{
					ret = false;
				}
			}
		}
		return ret;
	}

	private boolean scanDir(String path)
	{

		boolean ret = false;
		String dummyFile;

		// A null path means no temporary file could be made, so nothing is scanned and the result
		// is false.
		dummyFile = createTmpFile(path);
		if (dummyFile != null)
		{

			try
			{
				String[] mimes = getMimeList(dummyFile);

				// MediaScannerConnection.scanFile is asynchronous, so true only means the request
				// was issued.
				MediaScannerConnection.scanFile(mActivity, new String[]
				{ dummyFile }, mimes, new MediaScannerConnection.OnScanCompletedListener()
				{

					public void onScanCompleted(String path, Uri uri)
					{
						Funcs.log("onScanCompleted-----------------------------" );
						Funcs.log("file = " + path );
						Funcs.log("uri = " + uri );

						if (path != null)
						{
							try
							{
								// Deletes the temporary file, pauses briefly, then scans the
								// now-missing path again.
								new File(path).delete();
								Thread.sleep(20);
								scanFile(path);
							}
							catch (Exception e)
							{
								Funcs.log("Exception! onScanCompleted  " + e );
							}
						}

					}
				});

				ret = true;
			}
			catch (Exception e)
			{
				ret = false;
			}
		}

		return ret;
	}

	private boolean scanDelPath(String path)
	{

		boolean ret = false;

		try
		{
			// Deletes MediaStore rows on the external volume whose _data column equals the path.
			mActivity.getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{ path });
			ret = true;
			Funcs.log("scanDelPath  ok" );
		}
		catch (Exception e)
		{
			ret = false;
			Funcs.log("Exception! scanDelPath  " + e );
		}

		return ret;

	}

	private boolean scanFile(String path)
	{

		Funcs.log("scanFile ( " + path );
		boolean ret = false;

		if (path != null)
		{
			String[] mimes = getMimeList(path);

			try
			{
				MediaScannerConnection.scanFile(mActivity, new String[]
				{ path }, mimes, new MediaScannerConnection.OnScanCompletedListener()
				{

					public void onScanCompleted(String path, Uri uri)
					{
						Funcs.log("onScanCompleted(file)-----------------------------" );
						Funcs.log("file = " + path );
						Funcs.log("uri = " + uri );
					}
				});

				ret = true;
			}
			catch (Exception e)
			{
				ret = false;
			}

		}

		return ret;
	}



	private String[] getMimeList(String filepath)
	{

		String[] mimes = null;

		// 1つのmimeだけ。
		MimeTypes mt = new MimeTypes();
		String mime = mt.getMimeType(filepath);
		// When Funcs.checkString rejects the looked-up type, the generic binary type is used.
		if (!Funcs.checkString(mime))
		{
			mime = "application/octet-stream";
		}
		Funcs.log("scanFile mime " + mime );

		if (mime != null)
		{
			mimes = new String[]
			{ mime };
		}
		return mimes;
	}

	/**
	 * Tries tmp.txt, then tmp1.txt, tmp2.txt and so on up to tmp9999998.txt. Returns null when
	 * every one of those names already exists, or when the first free one cannot be created.
	 */
	private String createTmpFile(String dirPath)
	{

		String ret = null;

		String name = "tmp.txt";
		File f;

		// n picks the next name; if tmp.txt and tmp1.txt already exist, n reaches 2 and tmp2.txt
		// is created.
		int n = 0;
		while (true)
		{
			f = new File(dirPath, name);
			if (f.exists() == false)
			{
				try
				{
					f.createNewFile();
					ret = f.getAbsolutePath();
				}
				catch (Exception e)
				{
				}
				break;
			}
			if (++n >= 9999999)
				break;
			name = "tmp" + n + ".txt";
		}
		return ret;
	}

}
