/*
 * Lets a caller pick one file. It starts at the home path, opens a directory when one is tapped,
 * and returns the tapped file's path. Cancel is the only menu entry. Context menu, search and
 * gesture hooks are empty. An unmounted card moves the view to the root when the current folder
 * lies on it.
 */
package jp.co.velbemex.android.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.SDCardDirectoryScanner;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.easycopy.UsbDevice;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * File picker. A chosen file is returned with Def.RESULT_OK; cancel returns Def.RESULT_CANCELED.
 */
public class GetFileBrowser extends BaseBrowser {
	private static String TAG = "[FE] GetFileBrowser";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_browser_view);
		mViewKind = EModeView.LIST;
		// Views are set up before gestures are disabled and the first browse starts.
		setupView();
		disableGesture();
		mCurrentDirectory = new SDCardFile(mHomePath);
		browseTo(mCurrentDirectory);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// 选单更新前，清除所有项目
		menu.clear();

		// Cancel is the only menu entry and is matched in onOptionsItemSelected.
		menu.add(Menu.NONE, Def.OPTION_MENU_CANCEL_ID, Menu.NONE, R.string.btn_cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Def.OPTION_MENU_CANCEL_ID:
			Intent getIntent = getIntent();
			setResult(Def.RESULT_CANCELED, getIntent); // 获取对象用的Activity 需间Act差异化的话就换看看RequestCode
			finish();
			break;
		default:
		}

		// False is returned for every item, Cancel included.
		return false;
	}

	@Override
	protected void doSdcardMounted(String sdcard) {
		super.doSdcardMounted(sdcard);
	}
	
	@Override
	protected void doSdcardUnMounted(String sdcard) {
		super.doSdcardUnMounted(sdcard);
		// Only leaves the folder when its file path starts with the unmounted path; the storage
		// list is refreshed in every case.
		if(mCurrentDirectory != null
				&& mCurrentDirectory.getSafile().toFilePath() != null
				&& mCurrentDirectory.getSafile().toFilePath().startsWith(sdcard)) {
			goRoot();
			ToastUtils.show(this, R.string.error_device_unmount);
		}
		// 刷新内部存储
		UsbDevice.getStorageList(this);
	}

	@Override
	protected void refreshList() {
		LogUtils.d(TAG, "refreshList");

		// Old rows and the empty message are cleared and the spinner shown before any scanner
		// starts; each scanner gets mCurrentHandler and a message id.
		findViewById(R.id.empty_text).setVisibility(View.GONE);
		this.clearList();
		mProgressBar.setVisibility(View.VISIBLE);
		if (isThumbView()) {
			// The flag suppresses a single parent scan and is reset right after, so the next
			// refresh scans the parent again.
			if (!mPreventBrowseUpList) {
				mParentDirectoryScanner = new SDCardDirectoryScanner(mIconManagement,
						mCurrentDirectory.getParentFolder(), mCurrentHandler,
						MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS, this);
				// Run times swap with mBrowseState: going up, the parent gets 300 and the current
				// folder 350; otherwise the parent gets 350 and the current folder 300.
				if(mBrowseState == Def.BROWSE_UP){
					mParentDirectoryScanner.setRunTime(300);
				}else{
					mParentDirectoryScanner.setRunTime(350);
				}
				mParentDirectoryScanner.execute();
			}
			mPreventBrowseUpList = false;
		}
		mDirectoryScanner = new SDCardDirectoryScanner(mIconManagement, mCurrentDirectory,
				mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS, this);
		if(isThumbView()){
			if(mBrowseState == Def.BROWSE_UP){
				mDirectoryScanner.setRunTime(350);
			}else{
				mDirectoryScanner.setRunTime(300);
			}
		}
		mDirectoryScanner.execute();

	}

	@Override
	protected void basicSearch(String keyWord) {
	}

	@Override
	protected void detailSearch(String keyWord, String mimetype, String folder,
			boolean subdir, boolean ulc) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		DefaultModeDataAdapter dataadapter = (DefaultModeDataAdapter) arg0.getAdapter();
		FileInfo fileInfo = (FileInfo) dataadapter.getItem(position);
		// Taps are ignored in multi-select mode or when the position has no item.
		if (fileInfo != null && !mIsMultiSelect) {
			mContextFile = fileInfo;
			if (mContextFile.isDirectory()) {
				// A directory is opened in place; only a file ends the picker.
				browseTo(mContextFile.getBaseFile());
			} else {
				Intent getIntent = getIntent();
				// The caller reads the file's path from "script_file".
				getIntent.putExtra(Def.EXTRA_SCRIPT_FILE, mContextFile.getBaseFile().getPathString());
				setResult(Def.RESULT_OK, getIntent); // 获取对象用的Activity 需间Act差异化的话就换看看RequestCode
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		// Every pause sets Def.RESULT_CANCELED with no data.
		setResult(Def.RESULT_CANCELED, null);
		LogUtils.d(TAG, "Get file canceled");
		super.onPause();
	}

	@Override
	protected void onSetUpGesture() {
	}
}
