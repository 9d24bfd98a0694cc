/*
 * Runs a basic or a detailed search, chosen by the intent action, and lists the matches, with the
 * hit count in the title. It never browses itself. Tapping a folder, going back, going home or
 * removing a card all finish the screen and hand a result to the caller, with any copy and move
 * lists. Gestures follow the user setting, which is reapplied on every resume, and only the back
 * gesture acts.
 */
package jp.co.velbemex.android.filemanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.scanner.BasicSearchScanner;
import jp.co.velbemex.android.filemanager.controller.scanner.DetailSearchScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * Search result screen. It reports back with Def.RESULT_OK and the extras copy_item, move_item,
 * go_home or browser_to, or with Def.RESULT_SDCARD_ERROR when a card is removed.
 */
public class SearchResult extends BaseBrowser {
	private static String TAG = "[FE] SearchResult";

	private String mAction = "";
	private String mKeyWord = "";
	private String mExtension = "";
	private Boolean mSearchSub = false;
	private Boolean mSearchMatch = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.default_browser_view);
		mViewKind = EModeView.LIST;

		// Get detail search filter options
		Intent lIntent = this.getIntent();
		
		mAction = lIntent.getAction();
		// A missing action finishes at once, and nothing else is set up.
		if (mAction == null) {
			finish();
		} else {
			mKeyWord = lIntent.getStringExtra(Def.EXTRA_SEARCH_KEY_WORD);
			// detail search function
			String searchFolder = lIntent.getStringExtra(Def.EXTRA_SEARCH_FOLDER);
			int fileType = lIntent.getIntExtra(Def.EXTRA_FILE_TYPE, Def.FILE_TYPE_SDCARD);
			// For the WebDAV type mCurrentDirectory is left unset; any type other than SD card or
			// WebDAV finishes.
			if(fileType == Def.FILE_TYPE_SDCARD) {
				mCurrentDirectory = (BaseFile) new SDCardFile(new Safile());
				mCurrentDirectory = mCurrentDirectory.getFile(SearchResult.this, searchFolder);
			} else if(fileType == Def.FILE_TYPE_WEB_DAV) {
				// DOC探索の場合はファイルシステムに関係ないので何もしない。
			} else {
				finish();
				return;
			}
	
			// Basic search needs only the keyword; detail search also reads the MIME type and the
			// subfolder and match-case flags, which default to false.
			if (mAction.equals(Def.ACTION_SEARCH_BASIC)){
				// nothing to do, keep it.
			} else if (!mAction.equals(Def.ACTION_SEARCH_DETAIL)) {
				finish();
				return;
			} else {
				mExtension = lIntent.getStringExtra(Def.EXTRA_SEARCH_MIME_TYPE);
				mSearchSub = lIntent.getBooleanExtra(Def.EXTRA_SEARCH_SUB, false);
				mSearchMatch = lIntent.getBooleanExtra(Def.EXTRA_SEARCH_MATCH_CASE, false);
			}
			setupView();
			setTitle(getString(R.string.search_result_dialog_title, mKeyWord));
			LogUtils.d(TAG, "Browse to start " + mKeyWord);
			refreshList();
			onSetUpGesture();
		}
	}

	@Override
	protected void browseBackForward(BaseFile aDirectory) {
		
	}
	
	@Override
	protected void onShowDirectoryContents(DirectoryContents contents){
		super.onShowDirectoryContents(contents);
		
		int count = 0;
		// The count is 0 while no adapter exists, and the keyword prefixes the message only when
		// it is non-empty.
		if (mMainAdapter != null) {
			count = mMainAdapter.getCount();
		}
		String mess = getString(R.string.search_result_mess, count);
		if (!mKeyWord.equals("")) {
			mess = mKeyWord + ":" + mess;
		}
		setTitle(mess);
	}

	@Override
	protected void refreshList() {
		findViewById(R.id.empty_text).setVisibility(View.GONE);
		this.clearList();
		mProgressBar.setVisibility(View.VISIBLE);

		// The scanner is picked by action; an unknown action finishes without scanning.
		if (mAction.equals(Def.ACTION_SEARCH_BASIC)) {
			mDirectoryScanner = new BasicSearchScanner(mIconManagement, mCurrentDirectory,
					mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS, mKeyWord, false, this);
		} else if (mAction.equals(Def.ACTION_SEARCH_DETAIL)) {
			mDirectoryScanner = new DetailSearchScanner(mIconManagement, mCurrentDirectory,
					mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS, mKeyWord, mExtension, mSearchSub,
					mSearchMatch, this);
		}else{
			finish();
			return;
		}
		mDirectoryScanner.setContext(this);
		mDirectoryScanner.execute();
	}

	@Override
	protected void basicSearch(String keyWord) {
	}

	@Override
	protected void gestureAction(String action) {
		LogUtils.d(TAG, "action : " + action);
		boolean actionSuccess = false;

		// Only gesture_back acts and closes the overlay. The other named gestures are swallowed
		// with no action, and unnamed ones go to the base class.
		if ("gesture_home".equals(action)) {

		} else if ("gesture_back".equals(action)) {
			this.exit();
			actionSuccess = true;
		} else if ("gesture_forward".equals(action)) {

		} else if("gesture_paste".equals(action)){

		} else if("gesture_new_folder".equals(action)){

		} else if ("gesture_backtwo".equals(action)) {

		} else {
			super.gestureAction(action);
		}

		if (actionSuccess) {
			LogUtils.d(TAG, "actionSuccess : " + actionSuccess);
			closeGestureOverlayView();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back closes an open gesture overlay first, and only otherwise leaves the screen
				// with results.
				if (mGestureOverlayView.isShown()) {
					closeGestureOverlayView();
				} else {
					this.exit();
				}
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	protected void exit() {

		// The scanner is stopped before the result is built, so no new contents arrive.
		this.stopDirScanner();

		Intent data = this.getIntent();
		setResultData(data);
		
		setResult(Def.RESULT_OK, data); // 获取对象用的Activity 需间Act差异化的话就换看看RequestCode

		finish();
		onDestroy();
	}

	private void setResultData(Intent data) {
		// add for copy and move function
		String items[] = null;

		// Copy and move extras are added only when the lists convert to non-empty arrays. go_home
		// is always false here; goHome sets it to true.
		items = baseFileToString(mCopyList);
		if (items != null && items.length > 0)
			data.putExtra(Def.EXTRA_COPY_ITEMS, items);

		items = baseFileToString(mMoveList);
		if (items != null && items.length > 0)
			data.putExtra(Def.EXTRA_MOVE_ITEMS, items);

		data.putExtra(Def.EXTRA_GO_HOME, false);
	}
	
	@Override
	protected void browseTo(BaseFile aDirectory)
	{
		// Null and files are ignored. For a folder the screen finishes and the caller gets its id
		// to browse to.
		if( aDirectory == null ) return;
		// ファイルの場合は何もしない
		if( aDirectory.isFile() ) return;

		Intent data = this.getIntent();

		// ファイルリストが必要ない場合はそのフォルダへ移動を行う
		data.putExtra(Def.EXTRA_BROWSER_TO, aDirectory.getStringId());
		
		setResultData(data);

		setResult(Def.RESULT_OK, data);

		finish();
	}

	@Override
	protected void detailSearch(String key, String mimetype, String folder, boolean subdir,
			boolean ulc) {
	}

	@Override
	protected void doSdcardMounted(String sdcard) {
	}
	
	@Override
	protected void doSdcardUnMounted(String sdcard) {
		// Any unmount ends the screen, whatever card it was.
		setResult(Def.RESULT_SDCARD_ERROR);
		finish();
	}
	
	@Override
	protected void onSetUpGesture() {
		// With gestures off, the overlay is disabled and the accelerometer stopped if listening.
		// With gestures on, the overlay is enabled, listening starts if supported, and gesture
		// libraries are loaded.
		if (SettingController.getGestureStatusSetting(this) == false) {

			if (mAccelerometerManager.isSupported()) {

				if (mAccelerometerManager.isListening()) {
					mAccelerometerManager.stopListening();
				}
			}
			mGestureOverlayView.setEnabled(false);
		} else {
			mGestureOverlayView.setEnabled(true);
			if (mAccelerometerManager.isSupported()) {
				if (!mAccelerometerManager.isListening()) {
					mAccelerometerManager.startListening();
				}
			}
			loadGestureLibraries();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on each resume so a changed gesture setting takes effect.
		onSetUpGesture();
	}

	@Override
	protected void goHome() {

		// The scanner, accelerometer, adapter and list view are released before the go_home result
		// is set and the screen finishes.
		this.stopDirScanner();
		if (mAccelerometerManager.isListening()) {
			mAccelerometerManager.stopListening();
		}

		if (mMainAdapter != null) {
			mMainAdapter.clearData();
			mMainAdapter = null;
		}
		if(mMainView != null){
			mMainView.setAdapter(null);
			mMainView = null;
		}
		System.gc();
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
		}

		Intent data = this.getIntent();
		data.putExtra(Def.EXTRA_GO_HOME, true);
		setResult(Def.RESULT_OK, data); // 获取对象用的Activity 需间Act差异化的话就换看看RequestCode
		finish();
	}

}
