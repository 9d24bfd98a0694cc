package jp.co.velbemex.android.filemanager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.SDCardDirectoryScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * Standard view
 * 
 */
public class DefaultBrowser extends BaseBrowser{
	/**
	 * The content view is set first, because findViewById returns null until a layout is attached.
	 */
	private static String TAG = "[FE] DefaulBrowser";
	
    @Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.default_browser_view);
		addAdMod();
		setupView();

		Intent launchIntent = getIntent(); 
		
		// Only a launch with the fromCui action may replace the home folder. Any other intent
		// keeps mHomePath as it already was.
		if(launchIntent != null && launchIntent.getAction() != null &&
				launchIntent.getAction().equals(Def.ACTION_START_DEFAULT_BROWSE_FROM_CUI)){
			//is coming from a cui session
			if(launchIntent.getExtras() != null){
				if(launchIntent.getExtras().getString("browser_to") != null){
					//open a certain directory first
					mHomePath = new SDCardFile(new Safile()); 
					// browser_to holds the console folder's string id, which becomes the new home
					// before the current directory is derived from it below.
					mHomePath = mHomePath.getFile(this, launchIntent.getExtras().getString("browser_to"));
					
					//Prevent multiple opening
					launchIntent.putExtra(Def.EXTRA_BROWSER_TO, (String)null);
					launchIntent.putExtra(Def.EXTRA_GO_HOME, (String)null);
					launchIntent.getExtras().clear();
				}
			}
		}
		
		// Browsing starts at home. A nonzero defaultopentype may then point it at a storage root
		// instead.
		mCurrentDirectory = new SDCardFile(mHomePath);

		Funcs.log("DefaultBrowser -- home?");
		if (launchIntent != null) {
			int type = Safile.PATHTYPE_UNKNOWN;
			// An unknown type, which is also the value when the extra is missing, keeps home. A
			// known type switches only when StorageMgr knows that type and its Safile exists.
			// Otherwise home stays.
			type = launchIntent.getIntExtra("defaultopentype", Safile.PATHTYPE_UNKNOWN);
			Funcs.log("DefaultBrowser -- home - type " + type);
			if (type != Safile.PATHTYPE_UNKNOWN) {
				StorageMgr.StorageInfo info = mStorageMgr.getStorageInfoByType(type);
				Funcs.log("DefaultBrowser -- home - info " + info);
				if (info != null) {
					if (info.mSafile != null && info.mSafile.exists()) {
						Funcs.log("DefaultBrowser -- home - setSafile " + info.mSafile);
						mCurrentDirectory.setSafile(info.mSafile);
					}
				}
			}
		}
		
		/**********************************************************/
		// Load the bookmark database
		/**********************************************************/
		BookmarkControl.initBookmark(this, mCurrentDirectory);

		/**********************************************************/
		// Check if there is a recycle bin / open the database / start the schedule of emptying the contents of the recycle bin daily
		/**********************************************************/
		if (isVer11() && !isDelete()) {
			// The same isVer11() && !isDelete() test guards the stop calls in finish and
			// onDestroy, so starting and stopping the schedule stay paired.
			RecycleBinControl.initBin(this, mCurrentDirectory);
			RecycleBinControl.startRecycleBinEmptySchedule(this);
		}

		buildBackForwardStack();

		browseTo(mCurrentDirectory);
	}

	@Override
	protected void addAdMod() {
		super.addAdMod();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// A missing license flag counts as false, so ads are shown.
		boolean isSupport = pref.getBoolean("license", false);
		if (!isSupport) {
			showAdmod(true);
		} else {
			showAdmod(false);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		/**********************************************************/
		// Set final gestures
		/**********************************************************/
		onSetUpGesture();
	}
	
	@Override
	public void finish() {
		/**********************************************************/
		//Check if there is a recycle bin / release schedule recycle bin daily
		/**********************************************************/
		if (isVer11() && !isDelete()) {
			// This also runs in onDestroy, so a normal finish stops the schedule twice.
			// stopRecycleBinSchedule must accept a repeated call.
			RecycleBinControl.stopRecycleBinSchedule();
		}
		
		super.finish();
	}

	@Override
	protected void onDestroy() {
		/**********************************************************/
		//Check if there is a recycle bin / release schedule recycle bin daily
		/**********************************************************/
		if (isVer11() && !isDelete()) {
			RecycleBinControl.stopRecycleBinSchedule();
		}
		
		super.onDestroy();

		/**********************************************************/
		//Gesture event posted
		/**********************************************************/
		if (mAccelerometerManager.isListening()) {
			// Guarded by isListening, so nothing is stopped when gestures were never enabled.
			mAccelerometerManager.stopListening();
		}
	}

	@Override
	protected void doSdcardMounted(String strPath) {
		LogUtils.d(TAG, "Sdcard mounted");
		// The card was missing until now, so gestures, bookmarks and the bin store are set up
		// again before the list reloads.
		super.doSdcardMounted(strPath);
		// Set final gestures
		onSetUpGesture();

		/**********************************************************/
		//Reload bookmark database
		/**********************************************************/
		BookmarkControl.initBookmark(this, mCurrentDirectory);
		/**********************************************************/
		//Check if there is a recycle bin / open the database
		/**********************************************************/
		if (isVer11() && !isDelete()) {
			RecycleBinControl.initBin(this, mCurrentDirectory);
		}

		refreshList();
	}

	@Override
	protected void doSdcardUnMounted(String strPath) {
		LogUtils.d(TAG, "Sdcard unmounted");
		super.doSdcardUnMounted(strPath);
		// Scanning stops before the folder check, so no scan keeps reading storage that is gone.
		stopDirScanner();
		/**********************************************************/
		// Check the current folder: if it no longer exists jump to the root
		/**********************************************************/
		if (mCurrentDirectory != null && !mCurrentDirectory.exists()) {
			goRoot();
			ToastUtils.show(this, R.string.error_device_unmount);
		}

		/**********************************************************/
		//Disable gestures
		/**********************************************************/
		mGestureOverlayView.setEnabled(false);
	}

	@Override
	protected void refreshList() {
		LogUtils.d(TAG, "refreshList");
		findViewById(R.id.empty_text).setVisibility(View.GONE);

		// Clear old contents, prepare to update new
		clearList();
		mProgressBar.setVisibility(View.VISIBLE);
		
		/**********************************************************/
		//Parent directory thumbnail load
		/**********************************************************/

		if(isThumbView()){
			// If the parent directory update flag is in a false state
			if (!mPreventBrowseUpList) {
				// Start the parent directory class
				mParentDirectoryScanner = new SDCardDirectoryScanner(
						mIconManagement, mCurrentDirectory.getParentFolder(), mCurrentHandler,
						MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS, this);
				// Speed settings
				if (mBrowseState == Def.BROWSE_UP) { // If the panel is collapsed
					// These intervals are the reverse of the current-directory scanner's, so in
					// each panel state the two scanners run at different intervals.
					mParentDirectoryScanner.setRunTime(300);
				} else {
					mParentDirectoryScanner.setRunTime(350);
				}
				// Start running loading parent directory thumbnails
				mParentDirectoryScanner.execute();
			}
			// mPreventBrowseUpList is one-shot. It skips the parent scan for exactly one refresh
			// and is then cleared.
			mPreventBrowseUpList = false;
		}
		
		/**********************************************************/
		//Current directory thumbnail load
		/**********************************************************/
		// Start the directory load process
		mDirectoryScanner = new SDCardDirectoryScanner(mIconManagement, mCurrentDirectory,
				mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS, this);
		// Speed settings
		
		if (isThumbView()) {
			// In non-thumbnail views no run time is set, so the scanner keeps its own default.
			if (mBrowseState == Def.BROWSE_UP) { // If the panel is collapsed
				mDirectoryScanner.setRunTime(350);
			} else {
				mDirectoryScanner.setRunTime(300);// Update interval
			}
		} 
		// Start running loading current directory thumbnails
		mDirectoryScanner.execute();
	}

	@Override
	protected void basicSearch(final String key) {
		/**********************************************************/
		// To eliminate the gesture event posted
		/**********************************************************/
		mGestureOverlayView.setEnabled(false);

		Intent intent = new Intent(this, SearchResult.class);
		intent.setAction(Def.ACTION_SEARCH_BASIC);
		intent.putExtra(Def.EXTRA_SEARCH_KEY_WORD, key);
		intent.putExtra(Def.EXTRA_FILE_TYPE, Def.FILE_TYPE_SDCARD);
		// A basic search always covers the current folder. A detail search uses the path passed in
		// by the caller.
		intent.putExtra(Def.EXTRA_SEARCH_FOLDER, mCurrentDirectory
				.getStringId());

		// The request code is shared with detailSearch, so the result cannot tell the two searches
		// apart by code.
		startActivityForResult(intent, Def.REQ_CODE_SEARCH);
	}

	@Override
	protected void detailSearch(final String key, final String mimetype,
			final String path, final boolean issub, final boolean ismatch_case) {

		/**********************************************************/
		// To eliminate the gesture event posted
		/**********************************************************/
		mGestureOverlayView.setEnabled(false);

		Intent intent = new Intent(this, SearchResult.class);
		intent.setAction(Def.ACTION_SEARCH_DETAIL);
		intent.putExtra(Def.EXTRA_SEARCH_KEY_WORD, key);
		intent.putExtra(Def.EXTRA_SEARCH_MIME_TYPE, mimetype);
		intent.putExtra(Def.EXTRA_SEARCH_FOLDER, path);
		intent.putExtra(Def.EXTRA_SEARCH_SUB, issub);
		intent.putExtra(Def.EXTRA_SEARCH_MATCH_CASE, ismatch_case);
		intent.putExtra(Def.EXTRA_FILE_TYPE, Def.FILE_TYPE_SDCARD);

		startActivityForResult(intent, Def.REQ_CODE_SEARCH);
	}

	public BaseFile getCurrentDirectory() {
		return mCurrentDirectory;
	}

	@Override
	protected void onSetUpGesture() {
		// With the setting off, the accelerometer and overlay are shut down. With it on, listening
		// starts only if supported and not already running. Gesture libraries are reloaded on
		// every call, which happens on each resume and mount.
		if (!SettingController.getGestureStatusSetting(this)) {
			if (mAccelerometerManager.isSupported() ==true
					&& mAccelerometerManager.isListening() == true) {
				mAccelerometerManager.stopListening();
			}
			mGestureOverlayView.setEnabled(false);

		} else {
			mGestureOverlayView.setEnabled(true);
			/**********************************************************/
			//Gesture event listener
			/**********************************************************/
			if (mAccelerometerManager.isSupported()==true) {
				if (mAccelerometerManager.isListening() == false) {
					mAccelerometerManager.startListening();
				}
			}
			loadGestureLibraries();
		}
	}
}
