/*
 * Runs the behaviour shared by the file-browser activities: it keeps the current folder and a
 * back/forward stack, asks subclasses to rescan through refreshList, and receives scan results and
 * task completions through a Handler that calls handleMessage on the UI thread. The display is
 * chosen by an EModeView kind (list, small list, grid, or thumb view on the left or right side),
 * and mMainView always points at whichever view currently shows mMainAdapter; thumb views add an
 * "up" list that shows the parent folder. Options menu, context menu, flick menu, stroke gestures
 * and the toolbar all funnel into doOptionItemSelected and doContextItemSelected. Those fill the
 * copy, move, delete and share lists and start AsyncTasks that post MESSAGE_REFERSH when done.
 * setupView builds the views and the flick detector that dispatchTouchEvent and most other methods
 * use, so it has to run once the layout is set.
 */
package jp.co.velbemex.android.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.filemanager.bookmark.BookmarkBrowser;
import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.controller.commons.AccelerometerListener;
import jp.co.velbemex.android.filemanager.controller.commons.AccelerometerManager;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypeParser;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.DirectoryScanner;
import jp.co.velbemex.android.filemanager.controller.scanner.ScannerCache;
import jp.co.velbemex.android.filemanager.cui.CUIActivity;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.easycopy.ProfileItem;
import jp.co.velbemex.android.filemanager.flick.FlickGestureFilter;
import jp.co.velbemex.android.filemanager.flick.FlickGestureListener;
import jp.co.velbemex.android.filemanager.flick.FlickLeafInfo;
import jp.co.velbemex.android.filemanager.flick.FlickPositionManager;
import jp.co.velbemex.android.filemanager.flick.FlickView;
import jp.co.velbemex.android.filemanager.flick.FlickViewInfo;
import jp.co.velbemex.android.filemanager.operation.CreateNewFolderTask;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.DoCmdTask;
import jp.co.velbemex.android.filemanager.operation.ExtractTask;
import jp.co.velbemex.android.filemanager.operation.FileCopyTask;
import jp.co.velbemex.android.filemanager.operation.FileDeleteTask;
import jp.co.velbemex.android.filemanager.operation.FileMoveTask;
import jp.co.velbemex.android.filemanager.operation.FileMoveToBinTask;
import jp.co.velbemex.android.filemanager.operation.PropertyDialog;
import jp.co.velbemex.android.filemanager.operation.PropertyTask;
import jp.co.velbemex.android.filemanager.operation.RenameTask;
import jp.co.velbemex.android.filemanager.operation.SearchDetailDlg;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinBrowser;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.SafUi;
import jp.co.velbemex.android.filemanager.saf.SafUi.OnResultListener;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;
import jp.co.velbemex.android.filemanager.setting.ApplicationSetting;
import jp.co.velbemex.android.filemanager.setting.GestureDatabaseAdapter;
import jp.co.velbemex.android.filemanager.setting.GesturingCustomize;
import jp.co.velbemex.android.filemanager.setting.RecyclebinCustomize;
import jp.co.velbemex.android.filemanager.thumb.CurveListViewDown;
import jp.co.velbemex.android.filemanager.thumb.CurveListViewUp;
import jp.co.velbemex.android.filemanager.thumb.RoutingListView.OnItemTouchListener;
import jp.co.lanvebex.android.smartcopy.R;

import net.sf.microlog.core.Logger;
import net.sf.microlog.core.LoggerFactory;
import net.sf.microlog.core.PropertyConfigurator;
import net.sf.microproperties.Properties;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * The base class of all browsers(Basic browser, RecycleBin and Bookmark)
 * 
 */
public abstract class BaseBrowser extends Activity implements
		OnItemClickListener, FlickGestureListener, OnTouchListener,
		OnClickListener, OnLongClickListener, OnItemTouchListener,
		AccelerometerListener {
	/**
	 * handleMessage in this class acts on the directory, parent directory, refresh, move-to-bin
	 * and finish messages.
	 */
	public static final int MESSAGE_DELETE = 510;
	/**
	 * Result of a scan of the current folder. obj must be a DirectoryContents or the listing is
	 * dropped, and handleMessage clears mDirectoryScanner in either case.
	 */
	public static final int MESSAGE_SHOW_DIRECTORY_CONTENTS = 500;
	/**
	 * Result of a scan of the parent folder, shown in the up list in thumb view. handleMessage
	 * clears mParentDirectoryScanner whether or not obj holds contents.
	 */
	public static final int MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS = 501;
	/**
	 * Completion code that every task started in this class with mCurrentHandler posts (delete,
	 * move to bin, copy, move, rename, extract, new folder, property). The delete dialog's cancel
	 * button also posts it. handleMessage clears mTask and rescans.
	 */
	public static final int MESSAGE_REFERSH = 503;
	/**
	 * Posted by the delete dialog's OK button when items go to the recycle bin rather than being
	 * removed for good.
	 */
	public static final int MESSAGE_DO_MOVE_TO_BIN_TASK = 504;
	/**
	 * Codes 505 to 509 have no case in handleMessage here, so in this class they reach only the
	 * default branch.
	 */
	public static final int MESSAGE_DELETE_SRC = 505;
	public static final int MESSAGE_PROFILE_CRE = 506;
	public static final int MESSAGE_PROFILE_SEL = 507;
	public static final int MESSAGE_PROFILE_DELETE = 508;
	public static final int MESSAGE_DEVICE_SEL = 509;
	/**
	 * Shared by every browser instance. getMimeTypes parses it once from R.xml.mimetypes, and it
	 * is later handed to the icon manager, adapters and tasks.
	 */
	protected static MimeTypes mMimeTypes = null;
	/**
	 * Shared icon cache created by initIconManager. Only DefaultBrowser frees it in onDestroy, and
	 * onResume re-creates it if another instance has freed it.
	 */
	protected static IconManagement mIconManagement = null;
	/**
	 * Help page opened by MENU_HELP once the user confirms in showBrowserLaunchNotification.
	 */
	private final static String HELP_URL = "http://help.example/android/manual.html";
	private final static String ENGLISH_HELP_URL = "http://help.example/android/manual.html";
	/**
	 * While true, taps on the main list toggle selection instead of opening items, and
	 * onPrepareOptionsMenu shows the operation entries (copy, cut, delete, paste) instead of the
	 * view entries.
	 */
	protected boolean mIsMultiSelect = false;
	/**
	 * Created in onCreate. Tasks and dialog buttons post their codes here, and every message is
	 * passed to handleMessage.
	 */
	protected Handler mCurrentHandler = null;
	/**
	 * Non-null while a scan of the current folder is running. onShowParentDirectoryContents checks
	 * it to see whether the main listing is still pending.
	 */
	protected DirectoryScanner mDirectoryScanner = null;
	/**
	 * Non-null while the parent-folder scan for the thumb up list is running.
	 * onShowDirectoryContents clears the up list when it is still set.
	 */
	protected DirectoryScanner mParentDirectoryScanner = null;
	/**
	 * History of visited folders, with mCurrentDirIndex pointing at the current entry. Entries
	 * after that index are forward history that onForwardEvent can revisit until the next browseTo
	 * trims them.
	 */
	protected List<BaseFile> mListDirBack = new ArrayList<BaseFile>(); 
	/**
	 * Stack entry that was current before the last navigation. getLastSubFolder uses its name to
	 * scroll back to the child folder after going up.
	 */
	protected BaseFile mOldDirPath = null;
	protected BaseFile mCurrentDirectory = null;
	/**
	 * Index of the current folder in mListDirBack, or -1 while the stack is empty. browseTo moves
	 * it from -1 to 0 on the first navigation.
	 */
	protected int mCurrentDirIndex = -1;
	/**
	 * Index that was current before the last navigation, or -1. getLastSubFolder compares it with
	 * mCurrentDirIndex to tell a move back from a move forward.
	 */
	protected int mOldDirIndex = -1;
	/**
	 * Makes handleMessage finish the activity.
	 */
	public static final int MESSAGE_FIN = 900;
	/**
	 * This remembers which option item opened the context menu, and onCreateContextMenu builds its
	 * content from it. OPTION_MENU_NONE means the default per-item menu, and it is reset to that
	 * after each non-flick menu is built.
	 */
	protected int mOptionMenuSelected = Def.OPTION_MENU_NONE;
	/**
	 * Registers the media mount and unmount receiver in onCreate. onDestroy unregisters it.
	 */
	protected SDCardUtil mSdCardUtil = null;
	/**
	 * Clipboard for copy. Copy and cut each clear the other list, and doPaste clears both after
	 * starting its task, so each paste uses them once.
	 */
	protected BaseFile[] mCopyList = null;
	protected BaseFile[] mMoveList = null;
	/**
	 * Most recent dialog built by onCreateDialog. closeAlertDialog dismisses it when storage is
	 * unmounted.
	 */
	protected Dialog mCurrentDialog = null;
	protected AlertDialog mSortDialog = null;
	protected AlertDialog mEndDialog = null;
	/**
	 * Item the last tap, long press or selection targets. Many menu actions dereference it without
	 * a null check, so it has to be set before they run.
	 */
	protected FileInfo mContextFile = null;
	protected Logger mLog = null;
	protected LinearLayout mBackGroundView = null;
	protected BaseFile mHomePath = null;
	protected DefaultModeDataAdapter mMainAdapter;
	/**
	 * Active view showing mMainAdapter: the list, the grid or the lower curve view of the visible
	 * thumb side. setupView, onSwitchModeView and showLeftThum switch it.
	 */
	protected AdapterView<ListAdapter> mMainView;
	protected String mCurrentPat = "";
	protected SearchDetailDlg mSearchDetailDlg = null;
	protected PropertyDialog mPropertyDialog = null;
	/**
	 * Availability flags for flick operations, indexed as in collectOperationStatus.
	 * showFlickDialog replaces this array with a 17-entry one before it opens the flick menu, and
	 * checkAccessibleOp skips any index the array is too short to hold.
	 */
	protected boolean[] mArrOp = new boolean[12];
	/**
	 * True while the flick overlay is shown. closeFlickView clears it.
	 */
	protected boolean mIsShowingFlick = false;
	/**
	 * Set together with mIsShowingFlick when the flick menu opens, but closeFlickView does not
	 * clear it. The next item click therefore only resets the flick state and does not open
	 * anything. Touch-down handlers and clearList reset it.
	 */
	protected boolean mStateFlick = mIsShowingFlick;
	/**
	 * Last operation task started. closeAlertDialog cancels it, and MESSAGE_REFERSH clears the
	 * reference once the task reports back.
	 */
	protected AsyncTask<Boolean, Integer, Integer> mTask = null;
	/**
	 * Items the delete dialog confirms. The delete and move-to-bin starters clear it as soon as
	 * their task is running.
	 */
	protected FileInfo[] mDeleteList = null;
	/**
	 * Items to send. doShareFile reads it and sets it back to null.
	 */
	protected BaseFile[] mShareList = null;
	/**
	 * Upper curve list that shows the parent folder in thumb view. setupView and showLeftThum pick
	 * it to match mMainView's side.
	 */
	protected CurveListViewUp mUpListView;
	protected View thumbViewRight = null;
	protected View thumbViewLeft = null;
	/**
	 * Current display kind. It is loaded from preferences in onCreate and saved by
	 * onSwitchModeView.
	 */
	protected EModeView mViewKind;
	/**
	 * Touch point where the flick menu will be centred, or -1. openFlickView consumes it and
	 * resets it to -1.
	 */
	private float mCenterX = -1;
	private float mCenterY = -1;
	private FlickView mFlickView = null;
	private FlickViewInfo mFlickContent;
	private FrameLayout mFrameLayout;
	private FlickGestureFilter mFlickDetector;
	/**
	 * Adapter position whose icon currently shows the pressed look, or -1. removeHightlight
	 * restores that icon and resets the position.
	 */
	private int mLastTouchPos = -1;
	/**
	 * Item at mLastTouchPos, used to rebuild its normal icon when the highlight is removed.
	 */
	private FileInfo mLastTouchFileInfo = null;

	/**
	 * event listener for accelerometer sensor
	 */
	protected AccelerometerManager mAccelerometerManager;

	/**
	 * for gesture
	 */
	protected FrameLayout mGestureOverlayViewFrame;
	protected GestureOverlayView mGestureOverlayView;
	protected GestureLibrary mGesLibrary;
	protected TextView mGestureOverlayViewMsg;

	/**
	 * Disable Back key to avoid mis-operation while scanning in thumb view
	 */
	private boolean mDisableBackKey = false;

	/**
	 * Use for preventing browse up list when select folder in up list view
	 */
	protected boolean mPreventBrowseUpList = false;

	/**
	 * Use for preventing wrong state of thumb-view
	 */
	private boolean mBackingFlag = false;
	/**
	 * BROWSE_UP while the main view plays the upward animation, BROWSE_DOWN while the up list
	 * plays the downward one. The matching scan result clears the animation and resets this to
	 * BROWSE_NORMAL.
	 */
	protected int mBrowseState = Def.BROWSE_NORMAL;

	/**
	 * While true, onPrepareOptionsMenu returns false so no options menu opens over the gesture
	 * pad.
	 */
	private boolean mIsShowGestureOverlay = false;

	/**
	 * Spinner for a running scan. onShowDirectoryContents and clearList hide it.
	 */
	protected ProgressBar mProgressBar;

	/**
	 * Buttons and comment text of the easy-mode layout. ShowLayoutMode_Default hides their
	 * containers and ShowLayoutMode_Easy shows them.
	 */
	protected Button mButtonLeft = null;
	protected Button mButtonRight = null;
	protected TextView mCommentText = null;
	/**
	 * Set by the diff-mode entry in doContextItemSelected when it finds a USB storage: status
	 * becomes 2, and the destination index and root come from that storage.
	 */
	protected int mCopyStatus = -1;
	protected int mCopySrcDev = 0;
	protected int mCopyDstDev = 0;
	protected BaseFile mCopySrcDevPath = null;
	protected BaseFile mCopyDstDevPath = null;

	/**
	 * Dialog shown after an easy or diff copy returns without the finish flag.
	 */
	protected android.app.AlertDialog mUmountDialog = null;
	protected long mTimeKeyDown = 0;

	/**
	 * Set each time the options menu is prepared.
	 */
	protected boolean mFlagShowMenu = false;

	/**
	 * Storage list created in onCreate. Several storage menus refresh and save it before they read
	 * it.
	 */
	protected StorageMgr mStorageMgr = null;
	/**
	 * Access prompt helper. onActivityResult passes every result to it first.
	 */
	protected SafUi mSafUi = null;

	protected long mItemClickTime = 0;

	/**
	 * Loads the logger settings from the raw microlog resource and configures them. The resulting
	 * mLog is passed to the file tasks.
	 */
	private void initializeLogging() {
		// Instanciate a property object
		Properties loggingProps = new Properties();

		// Create an input stream pointing to our microlog.properties file
		InputStream propsInputStream = getResources().openRawResource(
				R.raw.microlog);

		// Load the properties from file
		loggingProps.load(propsInputStream);

		// Configure the logger
		PropertyConfigurator logConfig = new PropertyConfigurator();
		logConfig.configure(loggingProps);

		// Retrieve the logger for this class
		mLog = LoggerFactory.getLogger();
	}

	/**
	 * Check whether the user has bought the license or not
	 * 
	 * @return true: if the user has just bought free edition
	 * 
	 *         false: if the user has bought license edition
	 */
	protected boolean isLicense() {
		
		// Reads "license" from the default shared preferences. A missing key counts as false, so
		// this returns true until the flag is stored as true.
		return (PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean(
				"license", false) == false);
	}
	
	/**
	 * Hook for adding ads; does nothing here
	 */
	protected void addAdMod() {

	}

	/**
	 * Show the banner background instead of the ad views
	 */
	protected void hideAdmodBanner() {
		// Puts the banner drawable on both the list and thumb backgrounds and removes both ad
		// views from the layout.
		findViewById(R.id.admod_background).setVisibility(View.VISIBLE);
		findViewById(R.id.admod_background).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.banner));
		findViewById(R.id.admod_background_thumb).setVisibility(View.VISIBLE);
		findViewById(R.id.admod_background_thumb).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.banner));
		findViewById(R.id.admod).setVisibility(View.GONE);
		findViewById(R.id.admod_thumb).setVisibility(View.GONE);
	}

	/**
	 * Hide the banner background and show the ad views
	 */
	protected void hideAdmodBackground() {
		// Reverse of hideAdmodBanner: the backgrounds are removed and both ad views are shown.
		findViewById(R.id.admod_background).setVisibility(View.GONE);
		findViewById(R.id.admod_background_thumb).setVisibility(View.GONE);
		findViewById(R.id.admod).setVisibility(View.VISIBLE);
		findViewById(R.id.admod_thumb).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows or hides the list and thumb ad containers together. IsEasyCopyOption returns false in
	 * this class, so isShow decides.
	 */
	protected void showAdmod(boolean isShow) {
		// With the Easy Copy option on, both ad containers stay hidden.
		if (IsEasyCopyOption()) {
			findViewById(R.id.admod_list_base).setVisibility(View.GONE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.GONE);
		} else if (isShow) {
			findViewById(R.id.admod_list_base).setVisibility(View.VISIBLE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.admod_list_base).setVisibility(View.GONE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows exactly one container: the thumb one when isShow is true, otherwise the list one.
	 * hideThumbMode and showLeftThum call this when the view kind changes.
	 */
	protected void showAdmodThumbMode(boolean isShow) {
		if (IsEasyCopyOption()) {
			findViewById(R.id.admod_list_base).setVisibility(View.GONE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.GONE);
		} else if (isShow) {
			findViewById(R.id.admod_list_base).setVisibility(View.GONE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.admod_list_base).setVisibility(View.VISIBLE);
			findViewById(R.id.admod_thumb_base).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Funcs.log("BaseBrowser.onCreate");
		
		// When a subclass has not set a folder yet, browsing starts at the storage root derived
		// from a default Safile.
		if(mCurrentDirectory==null){
			mCurrentDirectory = new SDCardFile(new Safile());
			mCurrentDirectory = mCurrentDirectory.getStorageRoot();
		}

		// Mime types are parsed before initIconManager because IconManagement is built with the
		// static mMimeTypes.
		getMimeTypes();
		initializeLogging();
		initIconManager();

		// Initialise the storage access information
		mStorageMgr= new StorageMgr(this);
		// Storage information is loaded from its saved form, refreshed from the devices attached
		// now, and saved again, so later device lookups see current storages.
		mStorageMgr.load(this);
		Funcs.log("==============================1");
		mStorageMgr.dbg();
		mStorageMgr.updateStorageInfo(this);
		Funcs.log("==============================2");
		mStorageMgr.dbg();
		mStorageMgr.save(this);

		mSafUi= new SafUi(this);
		
		mSdCardUtil = new SDCardUtil(this);
		unregisterSdcardEvent();
		registerSdcardEvent();

		// The Handler is created on the thread running onCreate, the UI thread, so every posted
		// message reaches handleMessage there.
		mCurrentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				BaseBrowser.this.handleMessage(msg);
			}
		};

		// Home path from settings. It falls back to the storage root when the setting is missing
		// or the folder no longer exists.
		mHomePath = SettingController.getHomePathSetting(this);
		if (mHomePath == null || (mHomePath.exists() == false)) {
			mHomePath = new SDCardFile(new Safile());
			mHomePath = mHomePath.getStorageRoot();
		}

		// The stored view kind has to be known before setupView picks which view becomes
		// mMainView.
		mViewKind = getViewSetting();
		/**
		 * Init AccelerometerManager
		 */
		if (mAccelerometerManager == null) {
			// Created only once. onPause stops its listening, and onResume only adjusts its
			// sensitivity when it is already listening.
			mAccelerometerManager = new AccelerometerManager(this, this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Button btnToolbarFolder = (Button) findViewById(R.id.ToolbarFolder);
		Button btnToolbarMusic = (Button) findViewById(R.id.ToolbarMusic);
		Button btnToolbarMovie = (Button) findViewById(R.id.ToolbarMovie);
		Button btnToolbarPictre = (Button) findViewById(R.id.ToolbarPictre);
		Button btnToolbarDoc = (Button) findViewById(R.id.ToolbarDoc);
		getResources().getConfiguration();
	}

	/**
	 * Load stroke gesture from storage
	 * 
	 * @return true successful or false unsuccessful
	 */
	protected boolean loadGestureLibraries() {
		// Reads the ".gesture_file" library under Def.PATH_GESTURE_STORE. Any exception, including
		// a missing file, yields false. GesturesProcessor calls this for every long enough stroke,
		// so newly saved gestures take effect without a restart.
		boolean isSuccessful = false;
		try {
			File Gesfile = new File(Def.PATH_GESTURE_STORE, ".gesture_file");
			mGesLibrary = GestureLibraries.fromFile(Gesfile);
			isSuccessful = mGesLibrary.load();
		} catch (Exception e) {
			isSuccessful = false;
		}
		return isSuccessful;
	}

	public static IconManagement getIconManager() {
		// May return null after freeIconManager until initIconManager runs again.
		return mIconManagement;
	}

	/**
	 * Disable gesture for overlay view
	 */
	protected void disableGesture() {
		// Hides the pad and stops it from taking strokes, without clearing any stroke already
		// drawn.
		mGestureOverlayViewFrame.setVisibility(View.GONE);
		mGestureOverlayView.setEnabled(false);
	}

	/**
	 * Returns the up list's adapter in thumb view, and null in any other view kind or before the
	 * up list exists.
	 */
	protected DefaultModeDataAdapter getUpListAdapter() {
		DefaultModeDataAdapter upAdapter = null;
		if ((mViewKind == EModeView.THUMB_LEFT || mViewKind == EModeView.THUMB_RIGHT)
				&& mUpListView != null) {
			upAdapter = (DefaultModeDataAdapter) mUpListView
					.getAdapter();
		}
		return upAdapter;
	}

	private void registerSdcardEvent() {
		// Forwards mount and unmount events to the overridable doSdcardMounted and
		// doSdcardUnMounted hooks.
		mSdCardUtil.registryMediaReceiver(new SDCardListener() {

			@Override
			public void onSDCardUnMounted(String strPath) {
				BaseBrowser.this.doSdcardUnMounted(strPath);

			}

			@Override
			public void onSDCardMounted(String strPath) {
				BaseBrowser.this.doSdcardMounted(strPath);
			}

		});
	}

	private void unregisterSdcardEvent() {
		if (mSdCardUtil != null)
			mSdCardUtil.unRegistryMediaReceiver();
	}

	protected void doSdcardUnMounted(String strPath) {
		Funcs.log(" doSdcardUnMounted( " + strPath);
		// Unmounting cancels the running task and dismisses the open dialogs, since they may refer
		// to files on the removed storage.
		closeAlertDialog();
	}

	protected void doSdcardMounted(String strPath) {

		Funcs.log("BaseBrowser.doSdcardMounted(" + strPath);
		
		// A newly mounted storage is added to the storage list and saved, so the device menus list
		// it.
		mStorageMgr.updateStorageInfo(this);
		mStorageMgr.save(this);
	}

	/**
	 * Requires external storage to be mounted. The home path is resolved from settings and checked
	 * for existence before browsing. Otherwise a toast says the home path is invalid.
	 */
	protected void goHome() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) == false) {
			ToastUtils.show(this, R.string.error_sdcard);
		} else {
			clearList();
			BaseFile path = mCurrentDirectory.getFile(
					SettingController.getHomePathSetting(this));
			boolean result = checkPathIsValidToMove(path);
			if (result) {
				browseTo(path);
				BaseFile f = SettingController.getHomePathSetting(this); 
				// The title is set after browseTo, which set its own, so the home setting's
				// visible name wins. A missing setting gives an empty title.
				setTitle(f == null ? "" : f.getVisibleString(this));
				// Replaces the history with the home folder's ancestor chain, so Back walks up
				// through its parents instead of returning to where the user came from.
				buildBackForwardStack();
			} else {
				ToastUtils.show(this, R.string.msg_home_path_invalid);
			}
		}
	}

	protected boolean checkPathIsValidToMove(BaseFile path) {
		// Any exception from exists(), including a null path, counts as not valid.
		boolean isValid = false;
		try {
			isValid = path.exists();
		} catch (Exception e) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * Rebuilds the stack as the chain from the outermost ancestor down to the current folder.
	 * Example: current /a/b/c with parents /a/b, /a and / gives [/, /a, /a/b, /a/b/c] with index
	 * 3. Each parent is inserted at index 0 and raises the index by one.
	 */
	protected void buildBackForwardStack() {
		if (mCurrentDirectory != null) {
			BaseFile parent = mCurrentDirectory.getParentFolder();
			// A folder with no parent (a root) leaves the existing history as it is.
			if(parent!=null){
				mListDirBack.clear();
				mCurrentDirIndex = -1;
				mListDirBack.add(0, mCurrentDirectory);
				mCurrentDirIndex++;
				parent = mCurrentDirectory.getParentFolder();
				do {
					mListDirBack.add(0, parent);
					mCurrentDirIndex++;
					parent = parent.getParentFolder();
				} while (parent != null);
			}
		}
	}

	/**
	 * Starts a fresh history at the storage root of the current folder. With the index reset to
	 * -1, browseTo records the root as entry 0. The title shows the home path rather than the
	 * root.
	 */
	protected void goRoot() {
		clearList();
		BaseFile f = mHomePath; 
		setTitle(f == null ? "" : f.getVisibleString(this));
		mCurrentDirIndex = -1;
		mListDirBack.clear();
		browseTo(mCurrentDirectory.getStorageRoot());
	}

	/**
	 * Opens a file with the system handler for its mime type. For a storage-framework file whose
	 * document maps to an existing real path, a file Uri is used. Otherwise the file's own Uri is
	 * sent with read permission granted. With no matching app a toast is shown.
	 */
	protected void openFile(BaseFile aFile) {
		Funcs.log("openFile");
		String mime = mMimeTypes.getMimeType(aFile.getName());
		Funcs.log("type = " + mime);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri path = null;
		try{
			if(aFile.getSafile() != null){
				String real = Safile.uri2Path(this,aFile.getUri());
				if( (real != null) && (new File(real).exists()==true) ){
					path = Uri.fromFile(new File(real));
				}
			}
		}catch(Exception ee){
			// no-op
		}
		
		// Falls back to the file's own Uri when there is no Safile, the path lookup throws, or the
		// real path does not exist.
		if(path==null) {
			path = aFile.getUri();
		}
		Funcs.log("uri = " + path);
		
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		intent.setDataAndType(path, mime);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtils.e(TAG, "Application not available");
			ToastUtils.show(this, R.string.application_not_available);
		}
	}

	protected void browseTo(BaseFile aDirectory) {
		// Puts the sort dialog's check mark back on its first entry for the new listing.
		if (mSortDialog != null) {
			mSortDialog.getListView().setItemChecked(0, true);
		}
		// Records the folder being left, so getLastSubFolder can scroll to it when the new listing
		// arrives.
		if (mCurrentDirIndex != -1) {
			mOldDirIndex = mCurrentDirIndex;
			mOldDirPath = mListDirBack.get(mOldDirIndex);
		} else {
			mOldDirIndex = -1;
		}

		// The background context menu stays off until onShowDirectoryContents registers it again
		// after the scan.
		unregisterForContextMenu(mBackGroundView);
		// Only existing directories are accepted. A directory that no longer exists shows the
		// storage error, and a file or null argument is ignored.
		if (aDirectory != null) {

			if (aDirectory.isDirectory()) {

				if (aDirectory.exists()) {
					setTitle(aDirectory.getVisibleString(this));
					// With no current folder yet, only the title changes and no scan starts.
					if (mCurrentDirectory != null && aDirectory != null) {
						// If the last move was back or forward, forward entries beyond the current
						// index are dropped first.
						updateBackForwardList();
						if (aDirectory.getParentFolder() != null) {
							String parent = aDirectory.getParentFolder()
									.getStringId();
							String stackFolder = "";
							// Compares the new folder's parent with the parent of the last stack
							// entry. Example: last entry /a/b and new /a/c share the parent /a, so
							// /a/b is removed, /a/c is appended and the index stays. New /a/b/d
							// has parent /a/b, which differs from /a, so the index rises by one
							// and /a/b/d is appended.
							if (mListDirBack.size() > 0
									&& mListDirBack
											.get(mListDirBack.size() - 1)
											.getParentFolder() != null) {
								stackFolder = mListDirBack.get(mListDirBack.size() - 1).getParentFolder().getStringId();
							}

							if (parent.equals(stackFolder)) {
								// Back
								if (mListDirBack.size() > 0)
									mListDirBack.remove(mListDirBack.size() - 1);
							} else {
								// Forward
								mCurrentDirIndex++;

								// if select up folder the animation up to thumb
								// view will be play
								if (isThumbView()) {
									// Before the thumb view moves up a level, the current listing
									// is cached in ScannerCache under the current folder's id, and
									// the up list is emptied while the animation plays.
									if (mMainAdapter != null) {
										ScannerCache
												.cache(mMainAdapter.getAllItems(),
														mCurrentDirectory
																.getStringId());
									}
									mUpListView.setAdapter(null);
									addUpAnimationToThumb();
								}
							}
						} else {
							// A folder with no parent (a storage root) is treated as a forward
							// step.
							mCurrentDirIndex++;
						}

						mListDirBack.add(aDirectory);
						mCurrentDirectory = aDirectory;
						// The subclass rescans mCurrentDirectory. The results arrive later through
						// handleMessage.
						refreshList();
					}
				} else {
					ToastUtils.show(this, R.string.error_sdcard);
				}
			}
		}
	}

	protected void addUpAnimationToThumb() {
		// The state is set before the view kind is checked, so a non-thumb kind also ends up in
		// BROWSE_UP without an animation.
		mBrowseState = Def.BROWSE_UP;
		Animation anim = null;
		if (mViewKind == EModeView.THUMB_LEFT) {
			anim = AnimationUtils.loadAnimation(this, R.anim.translate_up_left);
		} else if (mViewKind == EModeView.THUMB_RIGHT) {
			anim = AnimationUtils
					.loadAnimation(this, R.anim.translate_up_right);
		} else {
			return;
		}
		anim.setRepeatCount(0);
		// setFillAfter keeps the main view at its final frame until onShowParentDirectoryContents
		// clears the animation.
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		mMainView.setAnimation(anim);
		anim.start();
	}

	protected void addDownAnimationToThumb() {
		// The down animation plays on the up list. onShowDirectoryContents clears it once the new
		// listing arrives.
		mBrowseState = Def.BROWSE_DOWN;
		Animation anim = null;
		if (mViewKind == EModeView.THUMB_LEFT) {
			anim = AnimationUtils
					.loadAnimation(this, R.anim.translate_down_left);
		} else if (mViewKind == EModeView.THUMB_RIGHT) {
			anim = AnimationUtils.loadAnimation(this,
					R.anim.translate_down_right);
		} else {
			return;
		}
		anim.setRepeatCount(0);
		anim.setFillAfter(true);
		anim.setZAdjustment(Animation.ZORDER_TOP);

		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		mUpListView.setAnimation(anim);
		anim.start();
	}

	protected void updateBackForwardList() {
		// Trims forward history only after a back or forward move, then clears the flag. Example:
		// 5 entries with index 2 loses the last 2 entries, leaving 3.
		if (mBackingFlag) {
			int nSize = mListDirBack.size();
			for (int i = mCurrentDirIndex + 1; i < nSize; ++i) {
				mListDirBack.remove(mListDirBack.size() - 1);
			}
			mBackingFlag = false;
		}
	}

	protected void browseBackForward(BaseFile aDirectory) {
		// Moves to a stack entry without changing the stack. The flag makes the next browseTo trim
		// forward history. Existence is not checked here, only isDirectory.
		if (mSortDialog != null)
			mSortDialog.getListView().setItemChecked(0, true);
		if (aDirectory.isDirectory()) {
			setTitle(aDirectory.getVisibleString(this));
			mCurrentDirectory = aDirectory;
			mBackingFlag = true;
			refreshList();
		}
	}

	/**
	 * Scan results and task completions arrive here on the UI thread through mCurrentHandler. Only
	 * the messages in the switch are acted on in this method; other codes fall through to default.
	 */
	protected void handleMessage(Message message) {
		switch (message.what) {
		case MESSAGE_SHOW_DIRECTORY_CONTENTS:
			if (message.obj instanceof DirectoryContents) {
				onShowDirectoryContents((DirectoryContents) message.obj);
			}
			// Cleared even when obj is not a DirectoryContents, so a finished scan is not treated
			// as still running.
			mDirectoryScanner = null;
			break;
		case MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS:
			if (message.obj instanceof DirectoryContents) {
				onShowParentDirectoryContents((DirectoryContents) message.obj);
			}
			mParentDirectoryScanner = null;
			break;

		case MESSAGE_REFERSH:
			mTask = null;
			LogUtils.d(TAG, "Received message MESSAGE_REFERSH");
			refreshList();
			break;
		case MESSAGE_FIN:
			finish();
			break;
		case MESSAGE_DO_MOVE_TO_BIN_TASK:
			doMoveToBinTask();
			break;
		default:
			break;
		}
		System.gc();
	}

	protected void sort(int which) {
		// The option index from the sort dialog is passed straight to the adapter.
		mMainAdapter.sort(which);
	}

	protected boolean isThumbView() {
		return ((mViewKind == EModeView.THUMB_LEFT) || (mViewKind == EModeView.THUMB_RIGHT));
	}

	/**
	 * Cancels both scans and hides the spinner. In thumb view the main adapter is kept unless a
	 * folder was tapped in the up list (mPreventBrowseUpList). Any flick state is reset so the
	 * next tap is handled normally.
	 */
	protected void clearList() {
		stopDirScanner();
		mProgressBar.setVisibility(View.GONE);
		if (isThumbView()) {
			if (mPreventBrowseUpList) {
				mMainView.setAdapter(null);
			}
		} else {
			mMainView.setAdapter(null);
		}

		unregisterForContextMenu(mBackGroundView);
		if (mStateFlick) {
			mIsShowingFlick = false;
			mStateFlick = mIsShowingFlick;
			mFlickDetector.setIsRunning(mIsShowingFlick);
			mFlickDetector.setIsScrolling(mIsShowingFlick);
		}
	}

	/**
	 * Cancels only the main scan and empties the up list. A running parent scan is left going.
	 */
	protected void clearUpList() {
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel(true);
			mDirectoryScanner = null;
		}
		mProgressBar.setVisibility(View.GONE);
		mUpListView.setAdapter(null);
	}

	private static final String TAG = "[FE] BaseBrowser";

	/**
	 * Maps each file to its string id in the same order. A null array gives null.
	 */
	protected String[] baseFileToString(BaseFile[] baseFile) {
		String[] operationItem = null;
		if (baseFile != null) {
			operationItem = new String[baseFile.length];
			for (int i = 0; i < baseFile.length; i++) {
				operationItem[i] = baseFile[i].getStringId();
			}
		}
		return operationItem;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String[] copyItem = null;
		String[] moveItem = null;

		System.gc();
		super.onActivityResult(requestCode, resultCode, data);
		// The storage-access helper sees every result first, including its own request codes,
		// which the switch below ignores.
		mSafUi.onActivityResult(requestCode, resultCode, data);
		
		
		switch (requestCode) {
		case Def.REQ_CODE_SEARCH:
			// A search can ask for the home folder, hand back copy or move lists as string ids,
			// and name a folder to open. Both lists are cleared first, so the returned lists
			// replace the previous clipboard.
			if (resultCode == Def.RESULT_OK) {
				boolean isGoHome = data.getBooleanExtra(Def.EXTRA_GO_HOME, false);

				if (isGoHome == true) {
					goHome();
				}
				mCopyList = null;
				mMoveList = null;
				copyItem = data.getStringArrayExtra("copy_item");
				if (copyItem != null && copyItem.length > 0) {
					mCopyList = new BaseFile[copyItem.length];
					for (int i = 0; i < copyItem.length; i++) {
						mCopyList[i] = mCurrentDirectory.getFile(this,
								copyItem[i]);
					}
				}
				moveItem = data.getStringArrayExtra("move_item");
				if (moveItem != null && moveItem.length > 0) {
					mMoveList = new BaseFile[moveItem.length];
					for (int i = 0; i < moveItem.length; i++) {
						mMoveList[i] = mCurrentDirectory.getFile(this,
								moveItem[i]);
					}
				}

				// Opens the folder the search returned, or rescans the current one when none was
				// given.
				String path = data.getStringExtra(Def.EXTRA_BROWSER_TO);
				if (path != null && !path.equals("")) {
					BaseFile folder = mCurrentDirectory.getFile(this, path);
					browseTo(folder);
				} else {
					refreshList();
				}
			} else if (resultCode != Def.RESULT_SDCARD_ERROR) {
				// An SD card error leaves the list as it is; any other result except OK rescans.
				refreshList();
			}
			break;
		case Def.REQ_CODE_BOOKMARK:
			if (resultCode == Def.RESULT_OK) {
				String path = data.getStringExtra(Def.EXTRA_BROWSER_TO);

				if (path != null && !path.equals("")) {
					BaseFile folder = mCurrentDirectory.getFile(this, path);

					browseTo(folder);
				} else {
					// With no folder to open, icons are recomputed in place for both lists without
					// a rescan.
					if (isThumbView()) {
						DefaultModeDataAdapter adapter = (DefaultModeDataAdapter) mUpListView
								.getAdapter();
						if (adapter != null) {
							adapter.refreshIcon();
							adapter.notifyDataSetChanged();
						}
					}
					if (mMainAdapter != null) {
						mMainAdapter.refreshIcon();
						mMainAdapter.notifyDataSetChanged();
					}
				}

			}
			break;
		case Def.REQ_CODE_RECYCLE_BIN:
			if (resultCode == Def.RESULT_OK) {
				refreshList();
			}
			break;
		case Def.REQ_CODE_EASY_COPY:
		case Def.REQ_CODE_DIFF_COPY:
			// Another screen sets the "finish" extra to true (as the exit dialog in onCreateDialog
			// does) to close this browser as well. Any other OK result broadcasts a media-mounted
			// intent for the current folder and shows the unmount notice.
			if (resultCode == Activity.RESULT_OK) {
				boolean blnFinish = false;
				if (data != null) {
					// Check finish application flag
					Bundle bundle = data.getExtras();
					blnFinish = bundle.getBoolean("finish");
				}
				if (blnFinish) {
					// Finish application
					finish();
				} else {
					// source Device has been removed
					LogUtils.d(TAG,
							"BaseBrowser.onActivityResult unmount dialog");
					try {
						Intent it = new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								mCurrentDirectory.getUri());

						sendBroadcast(it);
					} catch (Exception ee) {
						// ignore
					}
					showDialog(Def.DIALOG_UNMOUNT);
				}
			}
			// The list is rescanned for every result code of these two requests.
			refreshList();

			if (mSortDialog != null) {
				mSortDialog.getListView().setItemChecked(0, true);
			}

			break;
		}
	}

	protected void goTop() {
		switch (mViewKind) {
		case LIST:
		case SMALL_LIST:
			// Empty lists are left alone, since selecting position 0 or count-1 needs at least one
			// item. Thumb views move through their own showFirstView and showLastView.
			if (mMainAdapter.getCount() > 0) {
				((ListView) mMainView).setSelection(0);
			}
			break;
		case GRID:
			if (mMainAdapter.getCount() > 0) {
				((GridView) mMainView).setSelection(0);
			}
			break;
		case THUMB_LEFT:
		case THUMB_RIGHT:
			((CurveListViewDown) mMainView).showFirstView();
			break;
		default:
			break;
		}
	}

	protected void goBottom() {
		switch (mViewKind) {
		case LIST:
		case SMALL_LIST:
			if (mMainAdapter.getCount() > 0) {
				((ListView) mMainView).setSelection(mMainAdapter.getCount() - 1);
			}
			break;
		case GRID:
			if (mMainAdapter.getCount() > 0) {
				((GridView) mMainView).setSelection(mMainAdapter.getCount() - 1);
			}
			break;
		case THUMB_LEFT:
		case THUMB_RIGHT:
			((CurveListViewDown) mMainView).showLastView();
			break;
		default:
			break;
		}
	}

	protected void onShowParentDirectoryContents(DirectoryContents contents) {
		// Only thumb views have an up list, so parent results are ignored in other kinds.
		if (isThumbView()) {
			mParentDirectoryScanner = null;
			// Case of Forward->Back very fast
			if (mDirectoryScanner != null) {
				// If the main scan is still running (forward then back in quick succession), the
				// old main listing is cleared so it does not stay under the new parent.
				mMainView.setAdapter(null);
			} else {
				mMainAdapter.notifyDataSetChanged();
			}

			if (mBrowseState == Def.BROWSE_UP) {
				mMainView.clearAnimation();
				mBrowseState = Def.BROWSE_NORMAL;
			}

			DefaultModeDataAdapter newAdapter = null;
			// A new adapter with nothing selected feeds the up list. It then scrolls to the entry
			// named like the current folder.
			newAdapter = CreateDefaultModeDataAdapter(contents.listDir,
					contents.listFile);
			mUpListView.setAdapter(newAdapter);
			doSelectAll(newAdapter, false);
			int focusIndex = setFocusParentFolder();
			if (focusIndex != -1) {
				mUpListView.showViewAt(focusIndex);
			}
		}
	}

	protected void onShowDirectoryContents(DirectoryContents contents) {
		if (mMainView != null) {
			mDirectoryScanner = null;
			if (isThumbView()) {
				// A parent scan that is still running means the up list is out of date, so it is
				// emptied until that result arrives.
				if (mParentDirectoryScanner != null) {
					mUpListView.setAdapter(null);
				}
				// Clear Animation when scan ok in CurveListViewUp
				// And show the scan file in CurveListViewDown

				if (mBrowseState == Def.BROWSE_DOWN) {
					mUpListView.clearAnimation();
					mBrowseState = Def.BROWSE_NORMAL;
				}
			}
			// CreateDefaultModeDataAdapter
			DefaultModeDataAdapter newAdapter = null;
			newAdapter = CreateDefaultModeDataAdapter(contents.listDir,
					contents.listFile);

			if (isThumbView()) {
				// In thumb view the adapter swap and the selection happen under the view's
				// monitor, so other code synchronizing on the same view sees both or neither.
				synchronized (mMainView) {
					mMainView.setAdapter(newAdapter);
					// getLastSubFolder names the child folder just left when moving back. Example:
					// going back from /a/b to /a gives "b", and the list scrolls to b's index
					// among the folders, or to 0 if it is not found.
					mMainView.setSelection(findIndexSelection(
							getLastSubFolder(), contents));
				}
			} else {
				mMainView.setAdapter(newAdapter);
				// Scroll to folder contain old Folder
				mMainView.setSelection(findIndexSelection(getLastSubFolder(),
						contents));
			}
			if ((mViewKind == EModeView.LIST)
					|| (mViewKind == EModeView.SMALL_LIST)) {
				((ListView) mMainView).setTextFilterEnabled(true);
			} else if ((mViewKind == EModeView.GRID)
					|| (mViewKind == EModeView.GRID_EASY)
					|| (mViewKind == EModeView.GRID_EASY_SINGLE)) {
				((GridView) mMainView).setTextFilterEnabled(true);
				((GridView) mMainView).setGravity(Gravity.CENTER);
			} else if (isThumbView()) {
				// nothing to configure for thumb views
			} else {
				// View kinds not listed above (such as CUI) return here. In that case mMainAdapter
				// keeps the previous adapter, and the progress bar and context-menu registration
				// are left unchanged.
				return;
			}

			// The adapter is told which browser it serves.
			if (this instanceof SearchResult) {
				newAdapter.setSearchResult(Def.SCREEN_SEARCH_RESULT);
			} else if (this instanceof BookmarkBrowser) {
				newAdapter.setSearchResult(Def.SCREEN_BOOKMARK);
			} else if (this instanceof RecycleBinBrowser) {
				newAdapter.setSearchResult(Def.SCREEN_RECYCLE_BIN);
			} else {
				newAdapter.setSearchResult(Def.SCREEN_DEFAULT);
			}
			if (isThumbView()) {
				clearFocus(newAdapter);
			}
			// mMainAdapter changes only at this point, after the view already holds the new
			// adapter.
			mMainAdapter = newAdapter;
			setProgressBarIndeterminateVisibility(false);
			mProgressBar.setVisibility(View.GONE);
			// Once a listing is shown, the empty text is hidden and long presses on the background
			// open the context menu again.
			findViewById(R.id.empty_text).setVisibility(View.GONE);
			registerForContextMenu(mBackGroundView);
			// Highlights the current folder in the up list. The returned index is not needed here.
			setFocusParentFolder();
			updateBackButtonThumbMode();
		}
	}

	private void updateBackButtonThumbMode() {
		// At a storage root the thumb view hides its back control, since onBackEvent has no lower
		// stack entry to go to.
		if (isThumbView()) {
			if (mCurrentDirectory.isRoot()) {
				((CurveListViewDown) mMainView).setVisibleBackButton(false);
			} else {
				((CurveListViewDown) mMainView).setVisibleBackButton(true);
			}
		}
	}

	/**
	 * Clears the focus mark on every item, then rebinds the views.
	 */
	private void clearFocus(DefaultModeDataAdapter adapter) {
		if (adapter != null) {
			// set focus for directory if necessary
			for (int i = 0; i < adapter.getAllItems().size(); i++) {
				FileInfo fineInfo = adapter.getAllItems().get(i);
				fineInfo.setFocus(false);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Marks the up-list entry whose name equals the current folder's name and clears the others.
	 * It returns the index of the last match, or -1 outside thumb view, with no up adapter, or
	 * with no match. Only names are compared, so any entry with the same name counts.
	 */
	private int setFocusParentFolder() {
		int index = -1;
		if (mViewKind == EModeView.THUMB_LEFT
				|| mViewKind == EModeView.THUMB_RIGHT) {
			DefaultModeDataAdapter upAdapter = (DefaultModeDataAdapter) mUpListView
					.getAdapter();
			// focus on parent folder in UPLIST
			if (upAdapter != null) {
				String name = mCurrentDirectory.getName();
				FileInfo fineInfo = null;
				// set focus for directory if necessary
				for (int i = 0; i < upAdapter.getAllItems().size(); i++) {
					fineInfo = upAdapter.getAllItems().get(i);
					if ((fineInfo.getName().equals(name))) {
						fineInfo.setFocus(true);
						index = i;
					} else {
						fineInfo.setFocus(false);
					}
				}
				if (index != -1) {
					upAdapter.notifyDataSetChanged();
				}
			}
		}
		return index;
	}

	protected void setupView() {
		LogUtils.d(TAG, "go setup view");

		// The flick detector is created first, because dispatchTouchEvent hands every event to it.
		onSetupFlickView(); // for flick-function

		// for gesture
		mGestureOverlayView = (GestureOverlayView) findViewById(R.id.gestures);
		mGestureOverlayView.addOnGestureListener(new GesturesProcessor());
		mGestureOverlayViewFrame = (FrameLayout) findViewById(R.id.gesture_frame);
		mGestureOverlayViewFrame.setVisibility(View.GONE);
		mGestureOverlayViewMsg = (TextView) findViewById(R.id.msg_please_input_gesture);

		mIsMultiSelect = false;
		// Listings cached before this setup are dropped.
		ScannerCache.clearCache();
		ListView list = (ListView) findViewById(R.id.list);
		list.setSelector(R.color.eden_transparent);
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setSelector(R.color.eden_transparent);
		thumbViewRight = findViewById(R.id.thumb_right);
		thumbViewLeft = findViewById(R.id.thumb_left);
		// Both thumb sides are wired the same way, and each lower curve view is paired with its up
		// list through setViewFriend.
		CurveListViewUp listUpRight = (CurveListViewUp) thumbViewRight
				.findViewById(R.id.listview_up_right);
		listUpRight.setAdapter(null);
		listUpRight.setOnItemTouchListener(this);

		CurveListViewDown listDownRight = (CurveListViewDown) thumbViewRight
				.findViewById(R.id.listview_down_right);
		listDownRight.setAdapter(null);
		listDownRight.setOnItemTouchListener(this);
		listDownRight.setViewFriend(listUpRight);

		CurveListViewUp listUpLeft = (CurveListViewUp) thumbViewLeft
				.findViewById(R.id.listview_up_left);
		listUpLeft.setAdapter(null);
		listUpLeft.setOnItemTouchListener(this);
		CurveListViewDown listDownLeft = (CurveListViewDown) thumbViewLeft
				.findViewById(R.id.listview_down_left);
		listDownLeft.setAdapter(null);
		listDownLeft.setOnItemTouchListener(this);
		listDownLeft.setViewFriend(listUpLeft);

		list.setCacheColorHint(0);
		list.setOnItemClickListener(this);
		list.setEmptyView(findViewById(R.id.empty));

		grid.setCacheColorHint(0);
		grid.setOnItemClickListener(this);
		grid.setGravity(Gravity.CENTER);
		grid.setEmptyView(findViewById(R.id.empty));

		listDownLeft.setOnItemClickListener(this);
		listDownLeft.setEmptyView(findViewById(R.id.empty));

		listUpLeft.setOnItemClickListener(this);
		listUpLeft.setEmptyView(findViewById(R.id.empty));

		listDownRight.setOnItemClickListener(this);
		listDownRight.setEmptyView(findViewById(R.id.empty));

		listUpRight.setOnItemClickListener(this);
		listUpRight.setEmptyView(findViewById(R.id.empty));

		mProgressBar = ((ProgressBar) findViewById(R.id.scan_progress));
		// Only one of list, grid and the two thumb sides stays visible. List and grid allow any
		// orientation, while thumb views lock the screen to portrait.
		if (((mViewKind == EModeView.LIST) || (mViewKind == EModeView.SMALL_LIST))) {
			grid.setVisibility(View.GONE);
			thumbViewRight.setVisibility(View.GONE);
			thumbViewLeft.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			mMainView = list;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			hideThumbMode();
		} else if ((mViewKind == EModeView.GRID)
				|| (mViewKind == EModeView.GRID_EASY)
				|| (mViewKind == EModeView.GRID_EASY_SINGLE)) {
			list.setVisibility(View.GONE);
			thumbViewRight.setVisibility(View.GONE);
			thumbViewLeft.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
			mMainView = grid;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			hideThumbMode();
		} else if (isThumbView()) {
			list.setVisibility(View.GONE);
			grid.setVisibility(View.GONE);
			if (mViewKind == EModeView.THUMB_LEFT) {
				thumbViewLeft.setVisibility(View.VISIBLE);
				thumbViewRight.setVisibility(View.GONE);
				mMainView = listDownLeft;
				mUpListView = listUpLeft;
				showLeftThum(true);
			} else {
				thumbViewLeft.setVisibility(View.GONE);
				thumbViewRight.setVisibility(View.VISIBLE);
				mMainView = listDownRight;
				mUpListView = listUpRight;
				showLeftThum(false);
			}
			mMainView.setVisibility(View.VISIBLE);
			mUpListView.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Context menus are registered on list, grid and both lower curve views, but not on the up
		// lists, so long presses there open no item menu.
		registerForContextMenu(list);
		registerForContextMenu(grid);
		registerForContextMenu(listDownLeft);
		registerForContextMenu(listDownRight);
		mBackGroundView = (LinearLayout) findViewById(R.id.mainView);
		// Touches on the background, list and grid pass through onTouch to drive the pressed-icon
		// highlight.
		mBackGroundView.setOnTouchListener(this);
		list.setOnTouchListener(this);
		grid.setOnTouchListener(this);

		mBackGroundView.setOnLongClickListener(this);
		grid.setOnLongClickListener(this);

		// UI for Easy Mode

		mCommentText = (TextView) findViewById(R.id.CommentTextView);
		mButtonLeft = (Button) findViewById(R.id.leftButton);
		mButtonRight = (Button) findViewById(R.id.rightButton);

		mButtonLeft.setOnClickListener(this);
		mButtonRight.setOnClickListener(this);

		// Every toolbar toggle goes to onClick, which filters the listing by media type.
		ToggleButton toolbarFolder = (ToggleButton) findViewById(R.id.ToolbarFolder);
		ToggleButton toolbarMusic = (ToggleButton) findViewById(R.id.ToolbarMusic);
		ToggleButton toolbarMovie = (ToggleButton) findViewById(R.id.ToolbarMovie);
		ToggleButton toolbarPictre = (ToggleButton) findViewById(R.id.ToolbarPictre);
		ToggleButton toolbarDoc = (ToggleButton) findViewById(R.id.ToolbarDoc);

		toolbarFolder.setOnClickListener(this);
		toolbarMusic.setOnClickListener(this);
		toolbarMovie.setOnClickListener(this);
		toolbarPictre.setOnClickListener(this);
		toolbarDoc.setOnClickListener(this);

		// Starts with the easy-mode comment and buttons hidden.
		ShowLayoutMode_Default();
	}

	@Override
	public void onItemTouchUp(AdapterView<?> parent, View view, int position) {
		ImageView mImage = (ImageView) view.findViewById(R.id.image);
		TextView mTextName = (TextView) view.findViewById(R.id.title);
		if (mImage != null && mTextName != null) {
			DefaultModeDataAdapter adapter = (DefaultModeDataAdapter) parent
					.getAdapter();
			if (adapter != null) {
				// Rebinding the items restores the normal icon and text colour that
				// onItemTouchDown replaced.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemTouchDown(AdapterView<?> parent, View view, int position) {
		// Shows the pressed icon and colour on the touched row right away, without rebinding. A
		// touch also clears any lingering flick state.
		ImageView mImage = (ImageView) view.findViewById(R.id.image);
		TextView mTextName = (TextView) view.findViewById(R.id.title);
		if (mImage != null && mTextName != null) {
			DefaultModeDataAdapter adapter = (DefaultModeDataAdapter) parent
					.getAdapter();
			FileInfo fileInfo = (FileInfo) adapter.getItem(position);
			Drawable mDrawable = getIconManager().getTouchIcon(this, fileInfo);
			mImage.setImageDrawable(mDrawable);
			mImage.invalidate();
			mTextName.setTextColor(getResources().getColor(
					R.color.scroll_bar_color));
		}
		if (mStateFlick) {
			LogUtils.d("onTouchFlickView", "mStateFlick : " + mStateFlick);
			mIsShowingFlick = false;
			mStateFlick = mIsShowingFlick;
			mFlickDetector.setIsRunning(mIsShowingFlick);
			mFlickDetector.setIsScrolling(mIsShowingFlick);
		}
	}

	protected void getMimeTypes() {
		// Parsed only once per process. A parse or read failure becomes a RuntimeException, which
		// ends onCreate.
		if (mMimeTypes == null) {
			MimeTypeParser mtp = new MimeTypeParser();
			XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
			try {
				mMimeTypes = mtp.fromXmlResource(in);
			} catch (XmlPullParserException e) {
				throw new RuntimeException("XmlPullParserException");
			} catch (IOException e) {
				throw new RuntimeException("IOException");
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		boolean bRet = false;
		
		// The menu is cleared and rebuilt on each opening, so it follows multi-select and
		// clipboard state. While the gesture pad is shown it returns false and no menu appears.
		mFlagShowMenu = true;
		if (!mIsShowGestureOverlay) {
			aMenu.clear();
			MenuItem copyMenu = null;
			MenuItem cutMenu = null;
			MenuItem deleteMenu = null;
			MenuItem pasteMenu = null;
			MenuItem addBookmark = null;
			MenuItem selectSdDevice = null;
			MenuItem other = null;

			// doOptionItemSelected dispatches on these same ids.
			if (mIsMultiSelect) {
				// Multi-select entries act on the selection. Copy, cut, delete and bookmark are
				// disabled when nothing is selected, and paste is disabled when the clipboard is
				// empty or this is a search result.
				aMenu.add(Menu.NONE, Def.OPTION_MENU_DEVICESELECT,
						Menu.NONE, R.string.optMenu_menu_selectdevice)
						.setIcon(R.drawable.icon_swiching);
				copyMenu = aMenu.add(Menu.NONE, Def.OPTION_MENU_COPY_ID,
						Menu.NONE, R.string.optMenu_menu_copy).setIcon(
						R.drawable.ic_copy);
				cutMenu = aMenu.add(Menu.NONE, Def.OPTION_MENU_CUT_ID,
						Menu.NONE, R.string.optMenu_menu_cut).setIcon(
						R.drawable.ic_cut);
				// The delete entry is labelled as moving to the recycle bin only when isVer11 is
				// true and the delete resource is not "true". The same test decides elsewhere
				// between moving to the bin and deleting.
				if (isVer11() && !isDelete()) {
					deleteMenu = aMenu.add(Menu.NONE,
							Def.OPTION_MENU_DELETE_ID, Menu.NONE,
							R.string.optMenu_menu_recyclebin).setIcon(
							R.drawable.ic_delete);
				} else {
					deleteMenu = aMenu.add(Menu.NONE,
							Def.OPTION_MENU_DELETE_ID, Menu.NONE,
							R.string.optMenu_menu_delete).setIcon(
							R.drawable.ic_delete);
				}
				pasteMenu = aMenu.add(Menu.NONE, Def.OPTION_MENU_PASTE_ID,
						Menu.NONE, R.string.optMenu_menu_paste).setIcon(
						R.drawable.ic_paste);
				aMenu.add(Menu.NONE,
						Def.OPTION_MENU_DESELECT_ID, Menu.NONE,
						R.string.optMenu_menu_deselect).setIcon(
						R.drawable.icon_default);
				if (isVer11()) {
					addBookmark = aMenu.add(Menu.NONE,
							Def.OPTION_MENU_BOOKMARK_ID, Menu.NONE,
							R.string.optMenu_menu_register_bookmark).setIcon(
							R.drawable.ic_addbookmark);
				}
				if (mMainAdapter != null && mMainAdapter.countSelectedItem() == 0) {
					copyMenu.setEnabled(false);
					cutMenu.setEnabled(false);
					if (deleteMenu != null) {
						deleteMenu.setEnabled(false);
					}
					if (addBookmark != null) {
						addBookmark.setEnabled(false);
					}
				}
				if (isAllSelectedItemBookmarked()) {
					if (addBookmark != null) {
						addBookmark.setEnabled(false);
					}
				}
				if ((mCopyList == null && mMoveList == null) || this instanceof SearchResult) {
					pasteMenu.setEnabled(false);
				}
			} else {
				// Browsing entries for normal mode. Device selection and the other-menu are
				// disabled in search results.
				selectSdDevice = aMenu.add(Menu.NONE,
						Def.OPTION_MENU_DEVICESELECT, Menu.NONE,
						R.string.optMenu_menu_selectdevice).setIcon(
						R.drawable.icon_swiching);
				aMenu.add(Menu.NONE, Def.OPTION_MENU_CHANGEDISPLAY_ID,
						Menu.NONE, R.string.optMenu_menu_changedisplay)
						.setIcon(R.drawable.icon_swiching);
				aMenu.add(Menu.NONE, Def.OPTION_MENU_SORT_ID, Menu.NONE,
						R.string.optMenu_menu_sort).setIcon(R.drawable.icon_sort);
				aMenu.add(Menu.NONE, Def.OPTION_MENU_MULTI_SELECT_ID,
						Menu.NONE, R.string.optMenu_menu_multi_select)
						.setIcon(R.drawable.icon_multi);
				aMenu.add(Menu.NONE, Def.OPTION_MENU_SELECT_ALL_ID,
						Menu.NONE, R.string.optMenu_menu_select_all).setIcon(
						R.drawable.icon_all);
				other = aMenu.add(Menu.NONE, Def.OPTION_MENU_OTHER_ID, Menu.NONE,
						R.string.optMenu_menu_other)
						.setIcon(R.drawable.icon_other);
				if (this instanceof SearchResult) {
					selectSdDevice.setEnabled(false);
					other.setEnabled(false);
				}
			}

			bRet = super.onPrepareOptionsMenu(aMenu);
		}

		return bRet;
	}

	protected BaseFile[] getSelectedItems() {
		// Returns null when there is no adapter or nothing is selected (toBaseFile gives null for
		// an empty list). Callers then fall back to mContextFile.
		BaseFile[] tmp = null;
		if (mMainAdapter != null) {
			List<FileInfo> selectedItem = mMainAdapter.getSelectedItems();
			tmp = toBaseFile(selectedItem);
		}
		return tmp;
	}

	protected FileInfo[] getDeleteItems() {
		// Unlike getSelectedItems, an empty selection gives an empty array rather than null.
		// MENU_DELETE checks for both.
		FileInfo[] tmp = null;
		if (mMainAdapter != null) {
			List<FileInfo> selectedItem = mMainAdapter.getSelectedItems();
			tmp = new FileInfo[selectedItem.size()];
			tmp = selectedItem.toArray(tmp);
		}
		return tmp;
	}

	protected BaseFile[] toBaseFile(List<FileInfo> selectedItem) {
		BaseFile[] tmp = null;
		// Null for an empty list. Otherwise the files are in adapter order.
		if (selectedItem.size() > 0) {
			tmp = new BaseFile[selectedItem.size()];
			for (int i = 0; i < selectedItem.size(); i++) {
				tmp[i] = selectedItem.get(i).getBaseFile();
			}
		}
		return tmp;
	}

	private void doOptionItemSelected(int item) {
		// The id is kept so that onCreateContextMenu, run by openContextMenu, knows which submenu
		// to build. Device select, display change and other all reuse the context menu for this.
		mOptionMenuSelected = item;
		if (mIsMultiSelect) {
			switch (mOptionMenuSelected) {
			case Def.OPTION_MENU_DEVICESELECT:
				openContextMenu(mMainView);
				break;
			case Def.OPTION_MENU_COPY_ID:
				mCopyList = getSelectedItems();
				mMoveList = null;
				// Copy ends multi-select and clears the selection marks. Cut keeps the selection.
				if (mIsMultiSelect) {
					mIsMultiSelect = false;
					doSelectAll(mMainAdapter, false);
				}
				break;
			case Def.OPTION_MENU_CUT_ID:
				// Cut keeps the selection and multi-select on, unlike copy.
				mMoveList = getSelectedItems();
				mCopyList = null;
				break;
			case Def.OPTION_MENU_DELETE_ID:
				doDelete();
				break;
			case Def.OPTION_MENU_PASTE_ID:
				doPaste();
				break;
			case Def.OPTION_MENU_DESELECT_ID:
				mIsMultiSelect = false;
				doSelectAll(mMainAdapter, false);
				break;
			case Def.OPTION_MENU_BOOKMARK_ID:
				doContextItemSelected(Def.MENU_ADD_BOOKMARK, 0);
				break;
			}
		} else {
			switch (mOptionMenuSelected) {
			case Def.OPTION_MENU_DEVICESELECT:
				openContextMenu(mMainView);
				break;
			case Def.OPTION_MENU_CHANGEDISPLAY_ID:
				openContextMenu(mMainView);
				break;
			case Def.OPTION_MENU_SORT_ID:
				showDialog(Def.DIALOG_SORT_CHOICE);
				break;
			case Def.OPTION_MENU_MULTI_SELECT_ID:
				// Only turns the mode on. The selection starts empty until items are tapped.
				mIsMultiSelect = true;
				break;

			case Def.OPTION_MENU_SELECT_ALL_ID:
				mIsMultiSelect = true;
				doSelectAll(mMainAdapter, true);
				break;
			case Def.OPTION_MENU_OTHER_ID:
				openContextMenu(mMainView);
				break;
			// OPTION_MENU_FINISH is not added by onPrepareOptionsMenu. It opens the exit
			// confirmation.
			case Def.OPTION_MENU_FINISH:
				showDialog(Def.DIALOG_APP_FINISH);
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		doOptionItemSelected(item.getItemId());
		return super.onOptionsItemSelected(item);
	}

	protected void doDelete() {
		// The dialog text depends on how many items are in the list.
		mDeleteList = getDeleteItems();
		showDialog(Def.DIALOG_DELETE);
	}

	/**
	 * Changes the selection mark of every item and rebuilds its icon, which depends on the
	 * selected state, then rebinds once.
	 */
	protected void doSelectAll(DefaultModeDataAdapter dapter, boolean isSelect) {
		if (dapter != null) {
			for (FileInfo fileInfo : dapter.getAllItems()) {
				doSelectItem(fileInfo, isSelect);
			}
			dapter.notifyDataSetChanged();
		}
	}

	protected void doSelectItem(FileInfo fileInfo, boolean isSelect) {
		// The icon is recomputed because IconManagement draws selected items differently.
		fileInfo.setSelected(isSelect);
		Drawable mDrawable = mIconManagement.getFileIcon(this, fileInfo);
		fileInfo.setIcon(mDrawable);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View aView, int aPosition,
			long aId) {
		// Position -1 from a thumb view is treated as Back.
		if (isThumbView() && aPosition == -1) {
			onBackEvent();
		} else {
			try {
				DefaultItemView viww=(DefaultItemView)aView;
				if(viww!=null){
					DefaultItemView.Customview v = viww.getCheckImageView();
					if(v!=null){
						// ignore a click right after touching the check image
						if(v.mTouchTime + 500 > System.currentTimeMillis()){
							Funcs.log("cancel onItemClick");
							return ; // ignore
						}
					}
				}
			}catch(Exception ee){
				// no-op
			}
			
			DefaultModeDataAdapter dapter = (DefaultModeDataAdapter) parent
					.getAdapter();
			FileInfo fileInfo = (FileInfo) dapter.getItem(aPosition);
			if(fileInfo!=null){
				// In multi-select, an up-list tap still opens the folder, while a tap in the main
				// view toggles that item and updates its icon directly. With exactly one item
				// selected it becomes mContextFile.
				if (mIsMultiSelect) {
					if (parent instanceof CurveListViewUp) {
						mContextFile = fileInfo;
						LogUtils.d(TAG, "mStateFlick : " + mStateFlick);
						if (!mStateFlick)
							openFileFolder();
					} else if (!mStateFlick) {
						fileInfo.setSelected(!fileInfo.isSelected());
						Drawable mDrawable = mIconManagement.getFileIcon(this,
								fileInfo);
						fileInfo.setIcon(mDrawable);
						ImageView mImage = (ImageView) aView
								.findViewById(R.id.image);
						mImage.setImageDrawable(mDrawable);
						List<FileInfo> items = dapter.getSelectedItems();
						if (items != null && items.size() == 1) {
							mContextFile = items.get(0);
						}
					}
				} else {
					mContextFile = fileInfo;
					LogUtils.d(TAG, "mStateFlick : " + mStateFlick);
	
					if (!mStateFlick) { // for flick-function
						boolean bcancel = false;
						// Easy grid modes open only folders, and taps on files do nothing.
						if ((mViewKind == EModeView.GRID_EASY || mViewKind == EModeView.GRID_EASY_SINGLE))
							if (!mContextFile.isDirectory()) {
								bcancel = true;
							}
						if (bcancel == false) {
							if (parent instanceof CurveListViewUp) {
								if (mContextFile.isDirectory()) {
									// Tells clearList to drop the main listing as well when a
									// folder is opened from the up list.
									mPreventBrowseUpList = true;
								}
								openFileFolder();
							} else {
								openFileFolder();
							}
						}
					}
				}
				// A click that came while the flick state was set is used up here, and the flick
				// state is reset.
				if (mStateFlick) { // for flick-function
					mIsShowingFlick = false;
					mStateFlick = mIsShowingFlick;
					mFlickDetector.setIsRunning(mIsShowingFlick);
					mFlickDetector.setIsScrolling(mIsShowingFlick);
				}
			}
		}
	}
	
	private void preOpenFile() {
		// Chooses by mime substring: an APK type asks to install, any type containing "tar" or
		// "zip" asks to extract, and anything else, including an unknown type, opens directly.
		String mime = mMimeTypes.getMimeType(mContextFile.getName());
		Funcs.log("mContextFile.getName() = " + mContextFile.getName());
		Funcs.log("mime = " + mime);
		if (mime != null
				&& mime.contains("application/vnd.android.package-archive")) {
			// Install APK file
			showDialog(Def.DIALOG_INSTALL_CONFIRM);
		} else if (mime != null
				&& (mime.contains("tar") || mime
						.contains("zip"))) {
			// Extract zip or tar file
			showDialog(Def.DIALOG_EXTRACT_CONFIRM);
		} else {
			openFile(mContextFile.getBaseFile());
		}
	}

	protected void stopDirScanner() {
		// Cancels and forgets both scans, so their results are not expected any more.
		if (mDirectoryScanner != null) {
			mDirectoryScanner.cancel(true);
			mDirectoryScanner = null;
		}
		if (mParentDirectoryScanner != null) {
			mParentDirectoryScanner.cancel(true);
			mParentDirectoryScanner = null;
		}
	}
	
	protected synchronized boolean onBackKey() {
		boolean ret=false;
		// Physical Back clears the whole history, so the folder browsed to becomes entry 0 of a
		// new stack.
		mCurrentDirIndex = -1;
		mListDirBack.clear();
		if(mCurrentDirectory!=null && mCurrentDirectory.getSafile()!=null){
			BaseFile nextPath=null;
			BaseFile parent = mCurrentDirectory.getParentFolder();
			// Returns false, which makes onKeyDown finish the activity, when there is no current
			// folder, no Safile, or no parent with a Safile.
			if(parent!=null && parent.getSafile()!=null){
				StorageMgr.StorageInfo si = mStorageMgr.getStorageInfoByIncludePath(mCurrentDirectory.getSafile());
				// A storage that StorageMgr does not know is handled like the internal storage and can
				// always go up to its parent.
				int type=Safile.PATHTYPE_STORAGE;
				if(si!=null){
					type=si.mType;
				}				
				switch(type){
				case Safile.PATHTYPE_STORAGE:
					nextPath=parent; // move to the parent folder
					break;
				// USB and SD storages stop at the storage's own root (si.mSafile). Back from that
				// root returns false.
				case Safile.PATHTYPE_USB:
				case Safile.PATHTYPE_SD:
					// do not go above the root of the storage
					if(si!=null && !mCurrentDirectory.getSafile().equals(si.mSafile)){
						nextPath=parent; // move to the parent folder
					}
					break;
				}
	
				// Browsing up only reports true when a parent was chosen.
				if(nextPath!=null){
					browseTo(nextPath);
					ret=true;
				}
			}
		}
		return ret;
	}

	protected synchronized void onBackEvent() {
		// Debounces Back. In thumb view further Back events are ignored for 400 ms while the
		// animation plays. In other views the timer releases the lock after 0 ms. The timer runs
		// on its own thread.
		if(!mDisableBackKey) {
			mDisableBackKey = true;
			int disableTime = 0;
			if (isThumbView()) {
				// disable Back key during the thumb animation
				disableTime = 400;
			}
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					mDisableBackKey = false;
				}
			}, disableTime);
	
			// Nothing happens at stack index 0.
			if (mCurrentDirIndex > 0) {
				mOldDirIndex = mCurrentDirIndex;
				mOldDirPath = mListDirBack
						.get(mOldDirIndex);
				mCurrentDirIndex--;
				// The up list's items are cached under the parent folder's id, the main view is
				// emptied and the down animation starts before the rescan.
				if (isThumbView()) {
					// Clear animation
					mUpListView.clearAnimation();
					mMainView.clearAnimation();
					DefaultModeDataAdapter adapter = (DefaultModeDataAdapter) mUpListView
							.getAdapter();
					if (adapter != null) {
						ScannerCache.cache(adapter.getAllItems(),
								mCurrentDirectory.getParentFolder()
										.getStringId());
					}
					mMainView.setAdapter(null);
					addDownAnimationToThumb();
				}
	
				browseBackForward(mListDirBack
						.get(mCurrentDirIndex));
			}
		} else {
			LogUtils.d(TAG, "Back key is disable");
		}
	}

	protected void onBackTwoEvent() {
		// Goes back two entries, clamped at the first. Example: index 1 becomes -1 and then 0. The
		// previous index is not recorded here, so no child folder is scrolled to.
		mCurrentDirIndex -= 2;
		if (mCurrentDirIndex < 0) {
			mCurrentDirIndex = 0;
		}
		browseBackForward(mListDirBack.get(mCurrentDirIndex));
	}

	protected void onForwardEvent() {
		// Only possible when forward entries remain after a back move.
		if (mCurrentDirIndex < (mListDirBack.size() - 1)) {
			mCurrentDirIndex++;
			browseBackForward(mListDirBack.get(mCurrentDirIndex));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes the gesture pad. Otherwise it goes up a folder, or finishes when
			// onBackKey cannot.
			if (mGestureOverlayView.isShown()) {
				closeGestureOverlayView();
			} else {
				if (this.onBackKey() == false)
					finish();
			}
			break;
		case KeyEvent.KEYCODE_HOME:
			// Remove background
			clearBackGround();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		LogUtils.d(TAG, "onKeyLongPress  " + keyCode);

		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	public void finish() {
		LogUtils.d(TAG, "EXIT");
		super.finish();
	}

	// Save the view kind and the thumb view side
	private void saveThumbViewRefer(EModeView viewKind) {
		// The thumb kinds also store their side, so MENU_THUMB_MODE and getViewSetting can reopen
		// the last side.
		final SharedPreferences pre = PreferenceManager
				.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = pre.edit();
		// The thumb modes also store their side. The easy grid kinds are not saved.
		switch (viewKind) {
		case SMALL_LIST:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_SMALL_LIST);
			break;
		case LIST:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_LIST);
			break;
		case GRID:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_GRID);
			break;
		case THUMB_LEFT:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_THUMB_LEFT);
			editor.putInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_LEFT);
			break;
		case THUMB_RIGHT:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			editor.putInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			break;
		case CUI:
			editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_CUI);
			break;
		default:
			break;
		}
		editor.commit();
	}

	private EModeView getViewSetting() {
		EModeView mode;
		final SharedPreferences pre = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Unknown stored values fall back to LIST. For thumb kinds the side comes from the
		// separate key, which defaults to right. Example: view kind THUMB_LEFT with no side key
		// opens on the right.
		int kind = pre.getInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_LIST);
		switch (kind) {
		case Def.VIEW_KIND_THUMB_LEFT:
		case Def.VIEW_KIND_THUMB_RIGHT:
			int thumbViewKind = pre.getInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			if (thumbViewKind == Def.VIEW_KIND_THUMB_LEFT) {
				mode = EModeView.THUMB_LEFT;
			} else {
				mode = EModeView.THUMB_RIGHT;
			}
			break;
		case Def.VIEW_KIND_LIST:
			mode = EModeView.LIST;
			break;
		case Def.VIEW_KIND_GRID:
			mode = EModeView.GRID;
			break;
		case Def.VIEW_KIND_SMALL_LIST:
			mode = EModeView.SMALL_LIST;
			break;
		case Def.VIEW_KIND_CUI:
			mode = EModeView.CUI;
			break;
		default:
			mode = EModeView.LIST;
			break;
		}
		return mode;
	}

	/**
	 * Show grid or list view depends on which view mode the user selects
	 */
	protected void onSwitchModeView(EModeView viewKind) {
		// Moves the existing adapter to the chosen view without a rescan, except when entering a
		// thumb view from list or grid, which needs the up list and so rescans.
		ListView list = (ListView) findViewById(R.id.list);
		GridView grid = (GridView) findViewById(R.id.grid);
		CurveListViewDown downCurveView_L = (CurveListViewDown) thumbViewLeft
				.findViewById(R.id.listview_down_left);
		CurveListViewUp upCurveView_L = (CurveListViewUp) thumbViewLeft
				.findViewById(R.id.listview_up_left);
		CurveListViewDown downCurveView_R = (CurveListViewDown) thumbViewRight
				.findViewById(R.id.listview_down_right);
		CurveListViewUp upCurveView_R = (CurveListViewUp) thumbViewRight
				.findViewById(R.id.listview_up_right);
		// Reset orientation; thumb views set portrait below
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// The adapter learns the new kind before it is attached, so its item layouts match.
		if (mMainAdapter != null) {
			mMainAdapter.setViewKind(viewKind);
		}
		if (viewKind == EModeView.LIST || viewKind == EModeView.SMALL_LIST) {
			grid.setAdapter(null);
			grid.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			list.setAdapter(mMainAdapter);
			mMainView = list;
			hideThumbMode();
		} else if (viewKind == EModeView.GRID
				|| (viewKind == EModeView.GRID_EASY)
				|| (viewKind == EModeView.GRID_EASY_SINGLE)) {
			list.setAdapter(null);
			list.setVisibility(View.GONE);
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(mMainAdapter);
			mMainView = grid;
			hideThumbMode();
		} else if (viewKind == EModeView.THUMB_LEFT
				|| viewKind == EModeView.THUMB_RIGHT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Transfer to thumb mode
			if (mViewKind == EModeView.THUMB_RIGHT) { // right ->left
				DefaultModeDataAdapter upAdapter = (DefaultModeDataAdapter) upCurveView_R
						.getAdapter();
				DefaultModeDataAdapter downAdapter = (DefaultModeDataAdapter) downCurveView_R
						.getAdapter();

				if (upAdapter != null) {
					upAdapter.setViewKind(EModeView.THUMB_LEFT);
				}
				if (downAdapter != null) {
					downAdapter.setViewKind(EModeView.THUMB_LEFT);
				}
				upCurveView_L.setAdapter(upAdapter);
				downCurveView_L.setAdapter(downAdapter);

				showLeftThum(true);
			} else if (mViewKind == EModeView.THUMB_LEFT) { // left -> right
				DefaultModeDataAdapter upAdapter = (DefaultModeDataAdapter) upCurveView_L
						.getAdapter();
				DefaultModeDataAdapter downAdapter = (DefaultModeDataAdapter) downCurveView_L
						.getAdapter();

				if (upAdapter != null) {
					upAdapter.setViewKind(EModeView.THUMB_RIGHT);
				}
				if (downAdapter != null) {
					downAdapter.setViewKind(EModeView.THUMB_RIGHT);
				}

				upCurveView_R.setAdapter(upAdapter);
				downCurveView_R.setAdapter(downAdapter);
				showLeftThum(false);
			} else { // other -> thumb mode
				if (viewKind == EModeView.THUMB_LEFT) {
					showLeftThum(true);
				} else {
					showLeftThum(false);
				}
				// Set before refreshList so the scan builds adapters for the thumb layout.
				mViewKind = viewKind;
				refreshList();
			}
		}
		mViewKind = viewKind;
		// The preference is saved for every kind. saveThumbViewRefer ignores the easy grid kinds.
		saveThumbViewRefer(viewKind);

		updateBackButtonThumbMode();
		// to fill background
		resetBackGround();
	}

	/**
	 * Detaches adapters from all four curve views and hides both thumb sides. DefaultBrowser with
	 * the free edition then moves the ad to the list container.
	 */
	private void hideThumbMode() {
		CurveListViewDown downCurveView_L = (CurveListViewDown) thumbViewLeft
				.findViewById(R.id.listview_down_left);
		CurveListViewUp upCurveView_L = (CurveListViewUp) thumbViewLeft
				.findViewById(R.id.listview_up_left);
		CurveListViewDown downCurveView_R = (CurveListViewDown) thumbViewRight
				.findViewById(R.id.listview_down_right);
		CurveListViewUp upCurveView_R = (CurveListViewUp) thumbViewRight
				.findViewById(R.id.listview_up_right);
		downCurveView_L.setAdapter(null);
		upCurveView_L.setAdapter(null);
		downCurveView_R.setAdapter(null);
		upCurveView_R.setAdapter(null);
		thumbViewRight.setVisibility(View.GONE);
		thumbViewLeft.setVisibility(View.GONE);

		// When quit thumb show the admod background
		if (this instanceof DefaultBrowser) {
			if (isLicense()) {
				showAdmodThumbMode(false);
			}
		}
	}

	/**
	 * true selects the left side, false the right. List and grid lose their adapters, and
	 * mMainView and mUpListView point at the chosen side's curve views.
	 */
	private void showLeftThum(boolean isShow) {
		ListView list = (ListView) findViewById(R.id.list);
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(null);
		grid.setVisibility(View.GONE);
		list.setAdapter(null);
		list.setVisibility(View.GONE);

		if (this instanceof DefaultBrowser) {
			if (isLicense()){
				showAdmodThumbMode(true);
			}
		}
		
		CurveListViewDown downCurveView_L = (CurveListViewDown) thumbViewLeft
				.findViewById(R.id.listview_down_left);
		CurveListViewUp upCurveView_L = (CurveListViewUp) thumbViewLeft
				.findViewById(R.id.listview_up_left);
		CurveListViewDown downCurveView_R = (CurveListViewDown) thumbViewRight
				.findViewById(R.id.listview_down_right);
		CurveListViewUp upCurveView_R = (CurveListViewUp) thumbViewRight
				.findViewById(R.id.listview_up_right);
		if (isShow) {
			thumbViewLeft.setVisibility(View.VISIBLE);
			downCurveView_L.setVisibility(View.VISIBLE);
			upCurveView_L.setVisibility(View.VISIBLE);

			thumbViewRight.setVisibility(View.GONE);
			downCurveView_R.setAdapter(null);
			upCurveView_R.setAdapter(null);
			mMainView = downCurveView_L;
			mUpListView = upCurveView_L;
		} else {
			thumbViewRight.setVisibility(View.VISIBLE);
			downCurveView_R.setVisibility(View.VISIBLE);
			upCurveView_R.setVisibility(View.VISIBLE);

			thumbViewLeft.setVisibility(View.GONE);
			downCurveView_L.setAdapter(null);
			upCurveView_L.setAdapter(null);
			mMainView = downCurveView_R;
			mUpListView = upCurveView_R;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// If the base class or a view already added entries, they are shown as they are.
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu.size() > 0) {
			return;
		}
		// When flick is enabled in settings, this is not the bookmark browser, and no submenu is
		// pending, the flick overlay opens instead. The context menu stays empty, so nothing else
		// appears.
		if (mOptionMenuSelected != Def.OPTION_MENU_CHANGE_FOLDER_ID
				&& mOptionMenuSelected != Def.OPTION_MENU_CHANGEDISPLAY_ID
				&& mOptionMenuSelected != Def.OPTION_MENU_OTHER_ID
				&& mOptionMenuSelected != Def.MENU_CHANGE_THUMB_STRUCTURE
				&& mOptionMenuSelected != Def.MENU_EASY_MODE && mOptionMenuSelected != Def.MENU_DIFF_MODE
				&& mOptionMenuSelected != Def.MENU_DIFF_COPY_PROFILE
				&& mOptionMenuSelected != Def.OPTION_MENU_DEVICESELECT
				&& SettingController.getFlickStatusSetting(this)
				&& !(this instanceof BookmarkBrowser)) {
			// show the flick menu instead of the context menu
			if (!mIsShowingFlick) {
				updateContextFile(menuInfo);
				showFlickDialog(v, menuInfo);
			}
		} else {
			switch (mOptionMenuSelected) {
			// Lists the display kinds with the current kind disabled.
			case Def.OPTION_MENU_CHANGEDISPLAY_ID: {
				menu.setHeaderTitle(R.string.cxtMenu_title_change_display);
				MenuItem listItem = menu.add(0, Def.MENU_LIST_DISPLAYING, 0,
						R.string.cxtMenu_list_displaying);
				MenuItem gridItem = menu.add(0, Def.MENU_ICON_DISPLAYING, 0,
						R.string.cxtMenu_icon_displaying);
				MenuItem thumbItem = menu.add(0, Def.MENU_THUMB_MODE, 0,
						R.string.cxtMenu_thumb_mode);
				MenuItem cuiItem = menu.add(0, Def.MENU_CUI_MODE, 0, R.string.cxtMenu_cui_mode);
				MenuItem smallItem = menu.add(0, Def.MENU_BROWSE_SCREEN_MODE, 0,
						R.string.cxtMenu_browse_screen_mode);
				switch (mViewKind) {
				case SMALL_LIST:
					if (smallItem != null) {
						smallItem.setEnabled(false);
					}
					break;
				case LIST:
					if (listItem != null) {
						listItem.setEnabled(false);
					}
					break;
				case GRID:
					if (gridItem != null) {
						gridItem.setEnabled(false);
					}
					break;
				case THUMB_LEFT:
				case THUMB_RIGHT:
					if (thumbItem != null) {
						thumbItem.setEnabled(false);
					}
					break;
				case CUI:
					if (cuiItem != null) {
						cuiItem.setEnabled(false);
					}
					break;
				default:
					break;
				}
				break;
			}
			case Def.OPTION_MENU_SORT_ID:
				break;
			// Folder-type choices for mContextFile, with its current type disabled. The menu ids
			// double as folder-type values passed to setFolderType.
			case Def.OPTION_MENU_CHANGE_FOLDER_ID: {
				menu.setHeaderTitle(R.string.cxtMenu_title_change_folder);
				MenuItem defaultFolder = menu.add(0, Def.MENU_CHANGE_FOLDER_DEFAULT, 0,
						R.string.cxtMenu_folder_type_default);
				MenuItem defaultMusic = menu.add(0, Def.MENU_CHANGE_FOLDER_MUSIC, 0,
						R.string.cxtMenu_folder_type_music);
				MenuItem defaultMovie = menu.add(0, Def.MENU_CHANGE_FOLDER_MOVIE, 0,
						R.string.cxtMenu_folder_type_movie);
				MenuItem defaultPicture = menu.add(0, Def.MENU_CHANGE_FOLDER_PICTURE, 0,
						R.string.cxtMenu_folder_type_picture);
				defaultFolder.setIcon(R.drawable.folder_black);
				defaultMusic.setIcon(R.drawable.folder_music_black);
				defaultMovie.setIcon(R.drawable.folder_movie_black);
				defaultPicture.setIcon(R.drawable.folder_picture_black);
				switch (mContextFile.getFolderType()) {
				case Def.MENU_CHANGE_FOLDER_DEFAULT:
					defaultFolder.setEnabled(false);
					break;
				case Def.MENU_CHANGE_FOLDER_MUSIC:
					defaultMusic.setEnabled(false);
					break;
				case Def.MENU_CHANGE_FOLDER_MOVIE:
					defaultMovie.setEnabled(false);
					break;
				case Def.MENU_CHANGE_FOLDER_PICTURE:
					defaultPicture.setEnabled(false);
					break;
				default:
					break;
				}
				break;
			}
			// Entries that need no item. Storage info is refreshed before checking for a USB
			// storage.
			case Def.OPTION_MENU_OTHER_ID: {
				menu.setHeaderTitle(R.string.cxtMenu_title_others);
				menu.add(0, Def.MENU_HOME, 0, R.string.cxtMenu_home);
				menu.add(0, Def.MENU_CREATE_NEW_FOLDER, 0, R.string.cxtMenu_new_folder);
				menu.add(0, Def.MENU_SEARCH_NAME, 0, R.string.cxtMenu_search_name);
				menu.add(0, Def.MENU_SEARCH_DETAIL, 0, R.string.cxtMenu_search_detail);
				menu.add(0, Def.MENU_EASY_MODE, 0, R.string.cxtMenu_easy_mode);
				menu.add(0, Def.MENU_DIFF_MODE, 0, R.string.cxtMenu_diff_mode);
				menu.add(0, Def.MENU_APP_SETTING, 0, R.string.cxtMenu_application_setting);
				if (isThumbView()) {
					menu.add(0, Def.MENU_CHANGE_THUMB_STRUCTURE, 0, R.string.cxtMenu_change_thumb_structure);
				}
				if (isVer11()) {
					menu.add(0, Def.MENU_VIEW_BOOKMARK, 0, R.string.cxtMenu_view_bookmark);
					if (!isDelete()) {
						menu.add(0, Def.MENU_VIEW_RECYCLE_BIN, 0, R.string.cxtMenu_view_recycle_bin);
					}
				}
				menu.add(0, Def.MENU_APP_INFORMATION, 0, R.string.cxtMenu_application_information);
				menu.add(0, Def.MENU_HELP, 0, R.string.cxtMenu_help);
				mStorageMgr.updateStorageInfo(this);
				mStorageMgr.save(this);
				mStorageMgr.dbg();
				// The unregister entry appears only when a USB storage is present, exists and
				// is writable. Storage info is refreshed first so the check reflects the devices
				// attached now.
				StorageMgr.StorageInfo si = mStorageMgr.getStorageInfoByType(Safile.PATHTYPE_USB);
				if (si != null && si.mSafile != null && si.mSafile.exists()
						&& si.mSafile.canWrite()) {
					menu.add(0, Def.MENU_UNREGIST_DEVICE, 0, R.string.unregist_usbdevice);
				}
				break;
			}
			case Def.OPTION_MENU_DEVICESELECT: {
				menu.setHeaderTitle(R.string.optMenu_menu_selectdevice);
				mStorageMgr.updateStorageInfo(this);
				mStorageMgr.save(this);
				mStorageMgr.dbg();
				// Storage entries get ids MENU_DEVICESELECT_BASE + index. doContextItemSelected
				// accepts indices 0 to 16.
				for (int i = 0; i < mStorageMgr.getNumStorageInfo(); i++) {
					StorageMgr.StorageInfo si = mStorageMgr.getStorageInfo(i);
					if (si != null) {
						menu.add(0, i + Def.MENU_DEVICESELECT_BASE, 0, si.mName);
					}
				}
				break;
			}
			// Offers the two thumb sides with the current one disabled.
			case Def.MENU_CHANGE_THUMB_STRUCTURE: {
				menu.setHeaderTitle(R.string.cxtMenu_change_thumb_structure_title);
				MenuItem thumRight = menu.add(0, Def.MENU_CHANGE_THUMB_STRUCTURE_RIGHT, 0,
						R.string.cxtMenu_change_thumb_structure_right);
				MenuItem thumLeft = menu.add(0, Def.MENU_CHANGE_THUMB_STRUCTURE_LEFT, 0,
						R.string.cxtMenu_change_thumb_structure_left);
				if (mViewKind == EModeView.THUMB_LEFT) {
					thumLeft.setEnabled(false);
				}
				if (mViewKind == EModeView.THUMB_RIGHT) {
					thumRight.setEnabled(false);
				}
				break;
			}
			case Def.MENU_EASY_MODE:
				menu.setHeaderTitle(R.string.cxtMenu_title_easy_mode);
				menu.add(0, Def.MENU_EASY_COPY_INNER, 0, R.string.cxtMenu_easy_mode_inner);
				menu.add(0, Def.MENU_EASY_COPY_SD, 0, R.string.cxtMenu_easy_mode_sd);
				break;
			case Def.MENU_DIFF_COPY_PROFILE:
				menu.setHeaderTitle(R.string.cxtMenu_title_profile);
				// Each profile entry carries its list index as the group id, and all of them share
				// one item id.
				for (int i = 0; i < ProfileItem.mProfileList.size(); i++) {
					menu.add(i, Def.MENU_DIFF_COPY_PROFILE, 0, ProfileItem.mProfileList.get(i).getName());
				}
				// The add-profile entry uses group 99 with the same item id as the profiles.
				menu.add(99, Def.MENU_DIFF_COPY_PROFILE, 0, R.string.cxtMenu_add_profile);
				break;
			default:
				updateContextFile(menuInfo);
				addDefaultContextMenu(menu, v, menuInfo);
				break;
			}
			// Resetting means the next long press builds the default item menu again.
			mOptionMenuSelected = Def.OPTION_MENU_NONE;
		}
	}

	protected boolean isVer11() {
		// True when the version resource equals the version11 resource. This gates the bookmark,
		// recycle-bin and root/home-path entries.
		String ver = getString(R.string.version);
		return ver.equals(getString(R.string.version11));
	}

	protected boolean isDelete() {
		// When the delete resource is "true", delete removes items directly instead of moving them
		// to the recycle bin.
		return getString(R.string.delete).equals("true");
	}

	protected void updateContextFile(ContextMenuInfo menuInfo) {
		LogUtils.d(TAG, "updateContextFile");
		AdapterView.AdapterContextMenuInfo info;
		// A menu info of another type clears mContextFile. A null info, from a press on the
		// background, leaves it unchanged.
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			LogUtils.e(TAG, "bad menuInfo", e);
			mContextFile = null;
			return;
		}
		if (mMainAdapter != null && info != null) {
			FileInfo it = (FileInfo) mMainAdapter.getItem(info.position);
			// In multi-select, a long press on an unselected item makes it the only selected item,
			// so the menu acts on what was pressed.
			if (mIsMultiSelect && !it.isSelected()) {
				doSelectAll(mMainAdapter, false);
				doSelectItem(it, true);
				mMainAdapter.notifyDataSetChanged();
			}
			mContextFile = it;
		}
	}

	private void addDefaultContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		MenuItem setRootWebdavServer = null;
		MenuItem setRootHomePath = null;
		MenuItem addBookmark = null;
		menu.setHeaderTitle(R.string.cxtMenu_title_operation);
		menu.add(0, Def.MENU_HOME, 0, R.string.cxtMenu_home);
		MenuItem copyMenu = menu.add(0, Def.MENU_COPY, 0, R.string.cxtMenu_copy);
		MenuItem cutMenu = menu.add(0, Def.MENU_CUT, 0, R.string.cxtMenu_cut);
		MenuItem pasteMenu = menu.add(0, Def.MENU_PASTE, 0, R.string.cxtMenu_paste);
		// Paste is enabled only when copy or cut has filled a list.
		if (mCopyList == null && mMoveList == null) {
			pasteMenu.setEnabled(false);
		}
		MenuItem deleteMenu;
		if (isVer11() && !isDelete()) {
			deleteMenu = menu.add(0, Def.MENU_DELETE, 0, R.string.cxtMenu_recyclebin);
		} else {
			deleteMenu = menu.add(0, Def.MENU_DELETE, 0, R.string.cxtMenu_delete);
		}
		MenuItem renameMenu = menu.add(0, Def.MENU_RENAME, 0, R.string.cxtMenu_rename);
		MenuItem propertyMenu = menu.add(0, Def.MENU_PROPERTY, 0, R.string.cxtMenu_property);
		MenuItem newFolderMenu = menu.add(0, Def.MENU_NEW_FOLDER, 0, R.string.cxtMenu_new_folder);
		if (isVer11()) {
			addBookmark = menu.add(0, Def.MENU_ADD_BOOKMARK, 0, R.string.cxtMenu_add_bookmark);
			menu.add(0, Def.MENU_VIEW_BOOKMARK, 0, R.string.cxtMenu_view_bookmark);
		}
		MenuItem changeFolderMenu = menu.add(0, Def.MENU_CHANGE_FOLDER, 0,
				R.string.cxtMenu_change_folder);
		MenuItem copyPathMenu = menu.add(0, Def.MENU_COPY_PATH, 0, R.string.cxtMenu_copy_path);
		MenuItem shareMenu = menu.add(0, Def.MENU_SHARE, 0, R.string.cxtMenu_share);
		if (isVer11()) {
			if (!IsEasyCopyOption()) {
				setRootWebdavServer = menu.add(0, Def.MENU_SET_ROOT_WD_SERVERR, 0,
						R.string.cxtMenu_set_root_wd_server);
			}
			setRootHomePath = menu.add(0, Def.MENU_SET_HOME_PATH, 0, R.string.cxtMenu_set_home_path);
		}
		if (this instanceof SearchResult) {
			pasteMenu.setEnabled(false);
			newFolderMenu.setEnabled(false);
		}
		// A menu opened from the background has no item, so the selection is cleared and only the
		// folder-level entries stay enabled.
		if (menuInfo == null) {
			doSelectAll(mMainAdapter, false);
			copyMenu.setEnabled(false);
			cutMenu.setEnabled(false);
			deleteMenu.setEnabled(false);
			renameMenu.setEnabled(false);
			propertyMenu.setEnabled(false);
			changeFolderMenu.setEnabled(false);
			copyPathMenu.setEnabled(false);
			shareMenu.setEnabled(false);
			if (setRootWebdavServer != null) {
				setRootWebdavServer.setEnabled(false);
			}
			setRootHomePath.setEnabled(false);
			if (addBookmark != null) {
				addBookmark.setEnabled(false);
			}
		} else if (mMainAdapter != null) {
			// With other than exactly one item selected, single-item entries are disabled. Share
			// is disabled if any selected item is a folder.
			if (mIsMultiSelect) {
				if (mMainAdapter.countSelectedItem() != 1) {
					propertyMenu.setEnabled(false);
					renameMenu.setEnabled(false);
					changeFolderMenu.setEnabled(false);
					if (setRootWebdavServer != null) {
						setRootWebdavServer.setEnabled(false);
					}
					setRootHomePath.setEnabled(false);
					copyPathMenu.setEnabled(false);
					if (mMainAdapter.countSelectedItem() >= 1) {
						BaseFile[] tmp = getSelectedItems();
						if (tmp != null) {
							for (int i = 0; i < tmp.length; i++) {
								if (tmp[i].isDirectory()) {
									shareMenu.setEnabled(false);
									break;
								}
							}
						}
					}
				} else {
					BaseFile[] tmp = getSelectedItems();
					if (tmp != null && tmp.length > 0 && tmp[0].isDirectory()) {
						shareMenu.setEnabled(false);
					}
				}
			}
			// Folder-only entries are disabled for files, and share is disabled for folders.
			if (mContextFile.isFile()) {
				changeFolderMenu.setEnabled(false);
				if (setRootWebdavServer != null) {
					setRootWebdavServer.setEnabled(false);
				}
				setRootHomePath.setEnabled(false);
			} else {
				shareMenu.setEnabled(false);
			}
			if (isAllSelectedItemBookmarked() && addBookmark != null) {
				addBookmark.setEnabled(false);
			}
		}
	}

	private boolean isAllSelectedItemBookmarked() {
		// An empty selection falls back to mContextFile, and with neither it returns false.
		// Otherwise it is true only when every item is already bookmarked, which disables "add
		// bookmark".
		List<FileInfo> selectedItem = mMainAdapter.getSelectedItems();
		if (selectedItem.size() == 0) {
			if (mContextFile == null) {
				return false;
			}
			selectedItem.add(mContextFile);
		}
		for (FileInfo fileInfo : selectedItem) {
			if (!BookmarkControl.isBookmark(this, fileInfo.getBaseFile())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Turns finished strokes on the gesture pad into actions. Ended and cancelled strokes are
	 * handled the same way.
	 */
	private class GesturesProcessor implements
			GestureOverlayView.OnGestureListener {
		private Gesture mCurrentGesture;
		/**
		 * Strokes whose total length is below this are rejected as too short and the pad is
		 * cleared for another try.
		 */
		private static final float LENGTH_THRESHOLD = 120.0f;

		@Override
		public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
			LogUtils.d(TAG, "onGestureStarted");
			mCurrentGesture = null;
			mGestureOverlayViewMsg.setVisibility(View.GONE);
		}

		@Override
		public void onGesture(GestureOverlayView overlay, MotionEvent event) {
			LogUtils.d(TAG, "onGesture");
		}

		@Override
		public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
			LogUtils.d(TAG, "onGestureEnded");
			mCurrentGesture = overlay.getGesture();
			if (mCurrentGesture.getLength() < LENGTH_THRESHOLD) {
				overlay.clear(false);
				mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
			} else {
				// The library is read from storage again for each stroke. If that fails the stroke
				// is discarded.
				boolean isSuccessful = loadGestureLibraries();
				if (!isSuccessful) { // Load strokes gesture from storage fail
					mGestureOverlayView.clear(false);
					mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
				} else {
					ArrayList<Prediction> predictions = mGesLibrary
							.recognize(mCurrentGesture);

					if (predictions.size() > 0) {
						// Only the first prediction, the best match, is used, and only when its
						// score is above 1.0.
						Prediction prediction = predictions.get(0);
						if (prediction.score > 1.0f) {
							String action = prediction.name;
							gestureAction(action);
							LogUtils.d(TAG,
									"do action gesture in onEnded : " + action);
						}
					}
					mGestureOverlayView.clear(false);
					mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onGestureCancelled(GestureOverlayView overlay,
				MotionEvent event) {
			LogUtils.d(TAG, "onGestureCancelled");
			mCurrentGesture = overlay.getGesture();
			if (mCurrentGesture.getLength() < LENGTH_THRESHOLD) {
				overlay.clear(false);
				mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
			} else {
				boolean isSuccessful = loadGestureLibraries();
				if (!isSuccessful) { // Load strokes gesture from storage fail
					mGestureOverlayView.clear(false);
					mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
				} else {
					ArrayList<Prediction> predictions = mGesLibrary
							.recognize(mCurrentGesture);

					if (predictions.size() > 0) {
						Prediction prediction = predictions.get(0);
						if (prediction.score > 1.0f) {
							String action = prediction.name;
							gestureAction(action);
							LogUtils.d(TAG,
									"do action gesture in onCancelled : "
											+ action);
						}
					}
					mGestureOverlayView.clear(false);
					mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	protected abstract void onSetUpGesture();

	protected void gestureAction(String action) {
		boolean actionSuccess = false;
		int toastId = -1;
		// Built-in gesture names map to menu actions. Once a name is recognised, its toast shows
		// and the pad closes even when the action was skipped because nothing was selected.
		if ("gesture_home".equals(action)) {
			LogUtils.d(TAG, "GESTURE_HOME");
			doContextItemSelected(Def.MENU_HOME, 0);
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_home;
		} else if ("gesture_back".equals(action)) {
			LogUtils.d(TAG, "GESTURE_BACK");
			onBackEvent();
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_back;
		} else if ("gesture_forward".equals(action)) {
			LogUtils.d(TAG, "GESTURE_FORWARD");
			onForwardEvent();
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_forward;
		} else if ("gesture_cut".equals(action)) {
			LogUtils.d(TAG, "GESTURE_CUT");
			BaseFile[] fileList = getSelectedItems();
			// Cut, copy and delete run only when there is a selection.
			if (fileList != null && fileList.length > 0) {
				doOptionItemSelected(Def.OPTION_MENU_CUT_ID);
			}
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_cut;
		} else if ("gesture_copy".equals(action)) {
			LogUtils.d(TAG, "GESTURE_COPY");
			BaseFile[] fileList = getSelectedItems();
			if (fileList != null && fileList.length > 0) {
				doOptionItemSelected(Def.OPTION_MENU_COPY_ID);
			}
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_copy;
		} else if ("gesture_delete".equals(action)) {
			LogUtils.d(TAG, "GESTURE_DELETE");
			BaseFile[] fileList = getSelectedItems();
			if (fileList != null && fileList.length > 0) {

				doOptionItemSelected(Def.OPTION_MENU_DELETE_ID);
			}
			actionSuccess = true;
			if (isVer11() && !isDelete())
				toastId = R.string.msg_exec_gesture_recycle_bin;
			else
				toastId = R.string.msg_exec_gesture_delete;
		} else if ("gesture_paste".equals(action)) {
			LogUtils.d(TAG, "GESTURE_PASTE");
			if (!(this instanceof SearchResult)
					&& !(mCopyList == null && mMoveList == null)) {
				LogUtils.d(TAG, " Do GESTURE_PASTE");
				doContextItemSelected(Def.MENU_PASTE, 0);
			}
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_paste;
		} else if ("gesture_property".equals(action)) {
			LogUtils.d(TAG, "GESTURE_PROPERTY");
			if (mMainAdapter != null && mIsMultiSelect &&
					mMainAdapter.countSelectedItem() == 1) {
				LogUtils.d(TAG, "Do GESTURE_PROPERTY");
				doContextItemSelected(Def.MENU_PROPERTY, 0);
			}
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_property;
		} else if ("gesture_new_folder".equals(action)) {
			LogUtils.d(TAG, "GESTURE_NEW_FOLDER");
			if (!(this instanceof SearchResult)) {
				LogUtils.d(TAG, "Do GESTURE_NEW_FOLDER");
				doContextItemSelected(Def.MENU_NEW_FOLDER, 0);
			}
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_new_folder;
		} else if ("gesture_add_bookmark".equals(action)
				&& isVer11()) {
			LogUtils.d(TAG, "GESTURE_ADD_BOOKMARK");
			doContextItemSelected(Def.MENU_ADD_BOOKMARK, 0);
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_add_bookmark;
		} else if ("gesture_view_bookmark".equals(action)
				&& isVer11()) {
			LogUtils.d(TAG, "GESTURE_VIEW_BOOKMARK");
			doContextItemSelected(Def.MENU_VIEW_BOOKMARK, 0);
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_view_bookmark;
		} else if ("gesture_share".equals(action)) {
			LogUtils.d(TAG, "GESTURE_SHARE");
			boolean flg = false;
			// Share needs multi-select with a selection and is skipped if any selected item is a
			// folder.
			if (mMainAdapter != null && mIsMultiSelect
					&& mMainAdapter.countSelectedItem() >= 1) {
				mShareList = getSelectedItems();
				if (mShareList == null) {
					mShareList = new BaseFile[1];
					mShareList[0] = mContextFile.getBaseFile();
				}
				if (mShareList!=null) {
					for (int i = 0; i < mShareList.length; i++) {
						if (mShareList[i].isDirectory()) {
							flg = true;
							break;
						}
					}
					if (flg == false) {
						doShareFile();
					}
				}
			}
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_share;
		} else if ("gesture_backtwo".equals(action)) {
			LogUtils.d(TAG, "GESTURE_BACKTWO");
			onBackTwoEvent();
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_backtwo;
		} else if ("gesture_sort".equals(action)) {
			LogUtils.d(TAG, "GESTURE_SORT");
			showDialog(Def.DIALOG_SORT_CHOICE);
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_sort;
		} else if ("gesture_select_topfile".equals(action)) {
			LogUtils.d(TAG, "GESTURE_SELECT_TOPFILE");
			goTop();
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_select_topfile;
		} else if ("gesture_select_bottomfile".equals(action)) {
			LogUtils.d(TAG, "GESTURE_SELECT_BOTTOMFILE");
			goBottom();
			actionSuccess = true;
			toastId = R.string.msg_exec_gesture_select_bottomfile;
		} else {
			// Other names are looked up among the user's stored gestures, whose script path
			// DoCmdTask runs. With no match the pad stays open and no toast is shown.
			LogUtils.d(TAG, "GESTURE Customize : " + action);
			GesturingCustomize.GesInfo gesInfo = checkActionInDB(action);

			if (gesInfo != null) {
				new DoCmdTask(this).execute(new String[] { gesInfo.getPathScript() });

				actionSuccess = true;
				toastId = -1;
				ToastUtils.show(this,
						getString(R.string.msg_exec_gesture_customzie,
								gesInfo.getGesName()));
			}
		}

		if (actionSuccess) {
			LogUtils.d(TAG, "actionSuccess : " + actionSuccess);
			if (toastId != -1) {
				ToastUtils.show(this, toastId);
			}
			closeGestureOverlayView();
		}
	}

	protected GesturingCustomize.GesInfo checkActionInDB(String action) {
		// Returns the first row matching the gesture name, built from columns 0 to 3, or null when
		// the database does not open or has no match.
		GestureDatabaseAdapter mDb = new GestureDatabaseAdapter(this);
		if (mDb != null && mDb.open() != null) {

			Cursor cursor = mDb.getGesture(action);

			if (cursor != null) {

				if (cursor.moveToFirst()) {
					GesturingCustomize.GesInfo gesInfo = new GesturingCustomize.GesInfo(
							this, cursor.getString(1),
							cursor.getString(2), cursor.getString(3),
							cursor.getInt(0), false);
					cursor.close();
					mDb.close();
					return gesInfo;
				}
			}
		}
		return null;
	}

	protected void doShareFile() {
		// Sends all items in one ACTION_SEND_MULTIPLE. The type is set per file, so the last
		// file's mime type is what the intent carries, with "plain/text" for unknown types.
		if (mShareList != null) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> files = new ArrayList<Uri>();
			for (BaseFile baseFile : mShareList) {
				String mime = mMimeTypes.getMimeType(baseFile.getName());
				if (mime == null) {
					mime = "plain/text";
				}
				intent.setType(mime);
				Uri uri = baseFile.getUri();
				files.add(uri);
			}
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
			try {
				startActivity(Intent.createChooser(intent,
						getString(R.string.share_title)));
			} catch (ActivityNotFoundException e) {
				LogUtils.e(TAG, "Application not available");
				ToastUtils.show(this, R.string.application_not_available);
			}
			mShareList = null;
		}
	}

	// For flick-function(onSwipe)
	@Override
	public void onSwipe(int direction) {
	}

	// For flick-function(onOperation)
	@Override
	public void onOperation(int numLeaf) {
		// Focuses the chosen leaf, runs its operation and closes the menu.
		onShow(numLeaf);
		doOperation(numLeaf);
		onClosed();
	}

	// For flick-function(doOperation)
	private void doOperation(int numLeaf) {
		// 8 is the value onShow handles as the centre circle, so it runs nothing. Other leaves
		// must exist, be enabled, and still be accessible after checkAccessibleOp.
		if ((numLeaf != 8) && (numLeaf < mFlickContent.mLsLeafInfo.size())
				&& (mFlickContent.mLsLeafInfo.get(numLeaf).isEnable())
				&& (mFlickContent.mLsLeafInfo.get(numLeaf).isAccessible())) {
			String operation = mFlickContent.mLsLeafInfo.get(numLeaf)
					.getOperation();
			// Operation names come from the flick customisation setting. "recycle_bin" runs the
			// same delete path as "delete".
			if (operation.equals("home")) {
				goHome();
			} else if (operation.equals("copy")) {
				doContextItemSelected(Def.MENU_COPY, 0);
			} else if (operation.equals("cut")) {
				doContextItemSelected(Def.MENU_CUT, 0);
			} else if (operation.equals("delete")) {
				doContextItemSelected(Def.MENU_DELETE, 0);
			} else if (operation.equals("back_two")) {
				onBackTwoEvent();
			} else if (operation.equals("new_folder")) {
				doContextItemSelected(Def.MENU_NEW_FOLDER, 0);
			} else if (operation.equals("paste")) {
				doContextItemSelected(Def.MENU_PASTE, 0);
			} else if (operation.equals("property")) {
				doContextItemSelected(Def.MENU_PROPERTY, 0);
			} else if (operation.equals("rename")) {
				doContextItemSelected(Def.MENU_RENAME, 0);
			} else if (operation.equals("sort")) {
				showDialog(Def.DIALOG_SORT_CHOICE);
			} else if (operation.equals("select_bottom_file")) {
				goBottom();
			} else if (operation.equals("select_top_file")) {
				goTop();
			} else if (operation.equals("share")) {
				doContextItemSelected(Def.MENU_SHARE, 0);
			} else if (operation.equals("copy_path")) {
				doContextItemSelected(Def.MENU_COPY_PATH, 0);
			} else if (operation.equals("add_bookmark")) {
				doContextItemSelected(Def.MENU_ADD_BOOKMARK, 0);
			} else if (operation.equals("view_bookmark")) {
				doContextItemSelected(Def.MENU_VIEW_BOOKMARK, 0);
			} else if (operation.equals("recycle_bin")) {
				doContextItemSelected(Def.MENU_DELETE, 0);
			}
		}
	}

	// For flick-function(onShow)
	@Override
	public void onShow(int numLeaf) {
		// Leaf 8 resets the flick view and marks the circle as chosen. A valid leaf index focuses
		// that leaf only.
		if (numLeaf == 8) {
			mFlickView.resetFlick();
			mFlickContent.mCircle.setDecided(true);
		} else if (numLeaf < mFlickContent.mLsLeafInfo.size()) {
			mFlickContent.mCircle.setDecided(false);

			for (int i = 0; i < mFlickContent.mLsLeafInfo.size(); i++) {
				if (i == numLeaf) {
					mFlickContent.mLsLeafInfo.get(i).setFocused(true);
				} else {
					mFlickContent.mLsLeafInfo.get(i).setFocused(false);
				}
			}
		}
		mFlickView.invalidate();
	}

	// For flick-function(onSetCenterXY)
	@Override
	public void onSetCenterXY(float centerX, float centerY) {
		mCenterX = centerX;
		mCenterY = centerY;
	}

	// For flick-function(onClosed)
	@Override
	public void onClosed() {
		closeFlickView(mFlickView);
	}

	// For flick-function(onSetupFlickView)
	protected void onSetupFlickView() {
		// Runs once. The position manager gets the view's leaf and circle sizes, and long presses
		// are left to the context menu.
		if (mFlickView == null || mFlickDetector == null
				|| mFrameLayout == null) {
			LogUtils.d(TAG, "go setup flick-view");
			mFlickView = new FlickView(this);
			mFlickView.setTextSize(25);
			mFlickDetector = new FlickGestureFilter(this, this);
			mFlickDetector.setIsLongpressEnabled(false);
			mFlickDetector.setPositionManager(new FlickPositionManager(
					mFlickView.getRLeaf(), mFlickView.getRCircle()));
			mFrameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
			mFlickView.setOnTouchListener(mFlickDetector.getOnTouchListener());
		}
	}

	// For flick-function(openFlickView)
	public void openFlickView() {
		// Leaves are marked using the flags collected in showFlickDialog.
		mFlickContent = checkAccessibleOp(
				SettingController.getFlickCustomizeSetting(this), mArrOp);
		if (mFlickContent != null) {
			mFlickView.setFlickContent(mFlickContent);
		}
		mFlickView.setCenterX(mCenterX);
		mFlickView.setCenterY(mCenterY);
		mFlickDetector.setCenterX(mCenterX);
		mFlickDetector.setCenterY(mCenterY);
		// The centre from the last touch-down is used once and then reset.
		mCenterX = -1;
		mCenterY = -1;
		mFlickView.resetFlick();
		// Removing before adding keeps a single overlay on top.
		mFrameLayout.removeView(mFlickView);
		mFrameLayout.addView(mFlickView);
		mIsShowingFlick = true;
		mFlickDetector.setIsRunning(mIsShowingFlick);
		mStateFlick = mIsShowingFlick;
	}

	// For flick-function(closeFlickView)
	public void closeFlickView(FlickView v) {
		mIsShowingFlick = false;
		mFlickDetector.setIsRunning(mIsShowingFlick);
		mFlickDetector.setIsScrolling(mIsShowingFlick);
		mFrameLayout.removeView(v);
		// List and grid restore the pressed icon directly. Thumb views rebind instead.
		if (mMainView instanceof AbsListView) {
			removeHightlight();
		} else if (mMainAdapter != null) {
			mMainAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Mark the flick leaves whose operation is not available as inaccessible
	 */
	private FlickViewInfo checkAccessibleOp(FlickViewInfo flickContent,
			boolean[] arrOp) {
		// Marks leaves whose operation is unavailable. Index mapping: copy 0, cut 1, delete 2,
		// back_two 3, new_folder 4, paste 6, property 7, rename 8, sort 9, bottom 10, top 11,
		// copy_path 12, share 13, add_bookmark 14, view_bookmark 15, recycle_bin 16. The "length
		// >" guards skip indexes the array lacks. rst shares the passed-in leaf list.
		FlickViewInfo rst = new FlickViewInfo(this);
		rst.mCircle = flickContent.mCircle;
		List<FlickLeafInfo> lsTmp = flickContent.mLsLeafInfo;
		int length = arrOp.length;
		for (int i = 0; i < lsTmp.size(); i++) {
			String operation = lsTmp.get(i).getOperation();
			if (operation.equals("copy")) {
				if (length > 0 && !arrOp[0]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("cut")) {
				if (length > 1 && !arrOp[1]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("delete")) {
				if (length > 2 && !arrOp[2]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("back_two")) {
				if (length > 3 && !arrOp[3]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("new_folder")) {
				if (length > 4 && !arrOp[4]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("paste")) {
				if (length > 6 && !arrOp[6]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("property")) {
				if (length > 7 && !arrOp[7]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("rename")) {
				if (length > 8 && !arrOp[8]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("sort")) {
				if (length > 9 && !arrOp[9]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("select_bottom_file")) {
				if (length > 10 && !arrOp[10]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("select_top_file")) {
				if (length > 11 && !arrOp[11]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("copy_path")) {
				if (length > 12 && !arrOp[12]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("share")) {
				if (length > 13 && !arrOp[13]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("add_bookmark")) {
				if (length > 14 && !arrOp[14]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("view_bookmark")) {
				if (length > 15 && !arrOp[15]) {
					lsTmp.get(i).setAccessible(false);
				}
			} else if (operation.equals("recycle_bin") && length > 16
					&& !arrOp[16]) {
				lsTmp.get(i).setAccessible(false);
			}
		}
		rst.mLsLeafInfo = lsTmp;
		return rst;
	}

	private void onTouchFlickView(MotionEvent ev) {
		// On touch-down with flick enabled, the point becomes the next flick centre unless a flick
		// is running. With flick disabled it only clears mStateFlick.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (SettingController.getFlickStatusSetting(this)) {
				if (!mFlickDetector.isIsRunning()) {
					onSetCenterXY(ev.getX(), ev.getY());
				}
			} else if (mStateFlick) {
				LogUtils.d("onTouchFlickView", "mStateFlick : " + mStateFlick);
				mStateFlick = false;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP
				&& SettingController.getFlickStatusSetting(this)
				&& mFlickDetector.isIsRunning()
				&& mFlickDetector.isIsScrolling()) {
			// Lifting the finger after a flick swipe ends the scroll so the detector can pick a
			// leaf.
			LogUtils.d("onTouchFlickView",
					"OnTouchListener --> onTouch ACTION_UP");
			mFlickDetector.setIsScrolling(false);
			mFlickDetector.handleScrollFinished();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// List and grid only. Touch-down shows the pressed icon on the touched row and clears
		// flick state, and touch-up restores the icon.
		if (mMainView instanceof AbsListView) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				AbsListView list = (AbsListView) mMainView;
				mLastTouchPos = list.pointToPosition((int) ev.getX(),
						(int) ev.getY());
				ImageView lastImageViewTouch = null;
				if (mLastTouchPos > -1) {
					mLastTouchFileInfo = (FileInfo) mMainAdapter
							.getItem(mLastTouchPos);
					// Child views are indexed from the first visible row. Example: position 12
					// with first visible 10 is child 2.
					ViewGroup item = (ViewGroup) list.getChildAt(mLastTouchPos
							- list.getFirstVisiblePosition());
					if (item != null) {
						lastImageViewTouch = (ImageView) item
								.findViewById(R.id.image);
						LogUtils.d(TAG, "Set last touch icon -> checked "
								+ lastImageViewTouch.getId());
					}
					if (mLastTouchFileInfo != null && lastImageViewTouch != null) {
						lastImageViewTouch.setImageDrawable(getIconManager()
								.getTouchIcon(this, mLastTouchFileInfo));
					}
				} else {
					LogUtils.d(TAG, "in valid position");
				}
				if (mStateFlick) {
					LogUtils.d("onTouchFlickView", "mStateFlick : " + mStateFlick);
					mIsShowingFlick = false;
					mStateFlick = mIsShowingFlick;
					mFlickDetector.setIsRunning(mIsShowingFlick);
					mFlickDetector.setIsScrolling(mIsShowingFlick);
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				removeHightlight();
			}
			// A press on empty grid space is passed to the background view, whose context menu has
			// no item info.
			if (v instanceof GridView && mLastTouchPos == -1) {
				mBackGroundView.onTouchEvent(ev);
			}
		}
		// Returning false keeps the views' own click and scroll handling.
		return false;
	}

	protected void removeHightlight() {
		// A row scrolled out of view has no child, so its position is kept until it can be
		// restored.
		if (mLastTouchPos > -1 && mMainView instanceof AbsListView) {
			AbsListView list = (AbsListView) mMainView;
			ViewGroup item = (ViewGroup) list.getChildAt(mLastTouchPos
					- list.getFirstVisiblePosition());
			if (item != null) {
				ImageView lastImageViewTouch = (ImageView) item
						.findViewById(R.id.image);
				if (mLastTouchFileInfo != null && lastImageViewTouch != null) {
					lastImageViewTouch.setImageDrawable(getIconManager()
							.getFileIcon(this, mLastTouchFileInfo));
					LogUtils.d(TAG, "Set last touch icon -> unchecked "
							+ lastImageViewTouch.getId());
				}
				mLastTouchPos = -1;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The flick detector sees every event before the views do.
		mFlickDetector.onTouchEvent(ev);
		onTouchFlickView(ev);
		// swallow move events while the flick menu is running
		if (mFlickDetector.isIsRunning()
				&& ev.getAction() == MotionEvent.ACTION_MOVE) {
			// While the flick menu runs, move events are consumed so the list does not scroll
			// under it.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		// Rebinding shows selection changes made while the menu was open.
		if (mMainAdapter != null) {
			mMainAdapter.notifyDataSetChanged();
		}
		super.onContextMenuClosed(menu);
	}

	public void showGestureOverlayView() {
		// The pad is offered only in browsers other than GetFileBrowser and BookmarkBrowser, and
		// only after a listing exists. Opening it closes the options menu.
		if (!(this instanceof GetFileBrowser)
				&& !(this instanceof BookmarkBrowser) && mMainAdapter != null) {
			mGestureOverlayViewFrame.setVisibility(View.VISIBLE);
			mGestureOverlayView.setEnabled(true);
			mGestureOverlayViewMsg.setVisibility(View.VISIBLE);
			mIsShowGestureOverlay = true;
			closeOptionsMenu();
		} else {
			mGestureOverlayViewFrame.setVisibility(View.GONE);
			mGestureOverlayView.setEnabled(false);
			mIsShowGestureOverlay = false;
		}
		if (mMainView instanceof AbsListView) {
			removeHightlight();
		} else if (mMainAdapter != null) {
			mMainAdapter.notifyDataSetChanged();
		}
	}

	protected void closeGestureOverlayView() {
		// The drawn stroke is cleared so the pad starts empty next time.
		mGestureOverlayView.clear(false);
		mGestureOverlayViewFrame.setVisibility(View.GONE);
		mGestureOverlayView.setEnabled(false);
		mIsShowGestureOverlay = false;
	}

	protected void resetBackGround() {
		// Thumb sides use their own background on the outer frame, and other kinds use the normal
		// one on the inner view. The old drawables lose their callback so they no longer hold the
		// views.
		FrameLayout mainContent = (FrameLayout) findViewById(R.id.mainContent);
		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		Drawable mainContentBackground = mainContent.getBackground();
		Drawable mainViewBackground = mainView.getBackground();
		if (mViewKind == EModeView.THUMB_LEFT) {
			mainContent.setBackgroundDrawable(getApplicationContext()
					.getResources().getDrawable(R.drawable.background_thumb_left));
			mainView.setBackgroundDrawable(null);
		} else if (mViewKind == EModeView.THUMB_RIGHT) {
			mainContent.setBackgroundDrawable(getApplicationContext()
					.getResources().getDrawable(R.drawable.background_thumb_right));
			mainView.setBackgroundDrawable(null);
		} else {
			mainView.setBackgroundDrawable(getApplicationContext()
					.getResources().getDrawable(R.drawable.background_normal));
			mainContent.setBackgroundDrawable(null);
		}
		if (mainContentBackground != null) {
			mainContentBackground.setCallback(null);
		}
		if (mainViewBackground != null) {
			mainViewBackground.setCallback(null);
		}
	}

	@Override
	public void onShake() {
		LogUtils.d("sensor", "Phone shaked ");
		// Shaking the phone opens the gesture pad.
		showGestureOverlayView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterSdcardEvent();
		// Only DefaultBrowser frees the shared icon cache. The other browsers leave it for the
		// instance that created it.
		if (this instanceof DefaultBrowser) {
			freeIconManager();
		}
	}

	@Override
	protected void onPause() {
		// Cached listings are dropped and the shake sensor stops while the activity is not
		// visible.
		ScannerCache.clearCache();
		if (mAccelerometerManager != null
				&& mAccelerometerManager.isListening()) {
			mAccelerometerManager.stopListening();
		}
		super.onPause();
	}

	private void clearBackGround() {
		// Drops both backgrounds and detaches their callbacks.
		FrameLayout mainContent = (FrameLayout) findViewById(R.id.mainContent);
		LinearLayout mainView = (LinearLayout) findViewById(R.id.mainView);
		Drawable mainContentBackground = mainContent.getBackground();
		Drawable mainViewBackground = mainView.getBackground();
		if (mainContentBackground != null) {
			mainContentBackground.setCallback(null);
		}
		if (mainViewBackground != null) {
			mainViewBackground.setCallback(null);
		}
		mainContent.setBackgroundDrawable(null);
		mainView.setBackgroundDrawable(null);
	}

	private void showAboutDialog() {
		View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.dialog_about, null);
		((TextView) dialogView.findViewById(R.id.about_version))
				.setText(getVersionNumber(this));
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		Dialog aboutDialog = adb.setView(dialogView)
				.setPositiveButton(android.R.string.ok, null).create();
		aboutDialog.setOwnerActivity(this);
		aboutDialog.show();
	}

	private String getVersionNumber(Context context) {
		// Gives "ver " followed by the package's version name, or "ver unknown" when the package
		// cannot be looked up.
		StringBuilder version = new StringBuilder("ver ");
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			version.append(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.append("unknown");
		}
		return version.toString();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		CustomizeConfirmDialog cusDlgDelete;
		switch (id) {
		case Def.DIALOG_NEW_FOLDER:
			((EditText) dialog.findViewById(R.id.foldername)).setText("");
			break;
		case Def.DIALOG_DELETE:
			if (mDeleteList != null) {
				cusDlgDelete = (CustomizeConfirmDialog) dialog;
				// Several items get the plural message. A single item gets the file or folder
				// wording with its name. The delete or move-to-bin wording follows the same test
				// as the delete menu label.
				if (mDeleteList.length > 1) { // delete or move to bin item
					if (this instanceof RecycleBinBrowser || !isVer11()
							|| isDelete())
						cusDlgDelete.setContent(getString(R.string.delete_dialog_other_mess));
					else
						cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_other_mess));
				} else {
					if (mContextFile != null) {
						if (mContextFile.isFile()) {
							if (this instanceof RecycleBinBrowser || !isVer11()||isDelete())
								cusDlgDelete
										.setContent(getString(
												R.string.delete_dialog_file_mess,
												mContextFile.getName()));
							else
								cusDlgDelete
										.setContent(getString(
												R.string.move_to_bin_dialog_file_mess,
												mContextFile.getName()));
						} else {
							if (this instanceof RecycleBinBrowser || !isVer11() ||isDelete())
								cusDlgDelete
										.setContent(getString(
												R.string.delete_dialog_folder_mess,
												mContextFile.getName()));
							else
								cusDlgDelete
										.setContent(getString(
												R.string.move_to_bin_dialog_folder_mess,
												mContextFile.getName()));
						}
					}
				}
			}
			break;
		case Def.DIALOG_RENAME:
			if (mContextFile != null) {
				EditText et = (EditText) dialog.findViewById(R.id.foldername);
				et.setText(mContextFile.getName().trim());
				TextView tv = (TextView) dialog.findViewById(R.id.foldernametext);
				if (mContextFile.isDirectory())
					tv.setText(R.string.folder_name);
				else
					tv.setText(R.string.file_name);
				// The cursor is placed after the pre-filled name.
				et.setSelection(et.getText().toString().length());
			}
			break;
		case Def.DIALOG_INSTALL_CONFIRM:
			if (mContextFile != null) {
				((CustomizeConfirmDialog) dialog).setContent(getString(
						R.string.install_dialog_mess,
						mContextFile.getName()));
			}
			break;
		case Def.DIALOG_SEARCH_DETAIL:
			if (mSearchDetailDlg != null) {
				mSearchDetailDlg.setContent(mCurrentDirectory);
			}
			break;
		case Def.DIALOG_EXTRACT_CONFIRM:
			((CustomizeConfirmDialog) dialog).setContent(getString(
					R.string.extract_dialog_mess, mContextFile.getName()));
			break;
		default:
			break;
		}
	}

	protected void showFlickDialog(View v, ContextMenuInfo menuInfo) {
		// Availability is worked out for the pressed item before the flick menu opens.
		mArrOp = collectOperationStatus(v, menuInfo);
		openFlickView();
	}

	/**
	 * Get operations status for validating operations before add them to flick menu
	 */
	private boolean[] collectOperationStatus(View v, ContextMenuInfo menuInfo) {
		// All 17 operations start available. Indexes 5, 9, 10, 11 and 15 are never cleared here.
		// Paste (6) needs a clipboard, and search results also lose new folder (4) and back two
		// (3).
		boolean[] arr = new boolean[17];
		int i;
		for (i = 0; i < 17; i++) {
			arr[i] = true;
		}

		BaseFile[] tmp = null;
		if (mCopyList == null && mMoveList == null) {
			arr[6] = false;
		}
		if (this instanceof SearchResult) {
			arr[6] = false;
			arr[4] = false;
			arr[3] = false;
		}
		
		// A press on the background disables the item operations.
		if (menuInfo == null) {
			arr[0] = false;
			arr[1] = false;
			arr[2] = false;
			arr[16] = false;
			arr[8] = false;
			arr[7] = false;
			arr[12] = false;
			arr[13] = false;
			arr[14] = false;
		} else if (mMainAdapter != null) {
			// Multi-select with other than one item disables rename, property and copy path. Share
			// (13) goes off if any selected item is a folder.
			if (mIsMultiSelect) {
				if (mMainAdapter.countSelectedItem() != 1) {
					arr[8] = false;
					arr[7] = false;
					arr[12] = false;
					if (mMainAdapter.countSelectedItem() >= 1) {
						tmp = getSelectedItems();
						if (tmp != null) {
							for (i = 0; i < tmp.length; i++) {
								if (tmp[i].isDirectory()) {
									arr[13] = false;
									break;
								}
							}
						}
					}
				} else {
					tmp = getSelectedItems();
					if (tmp != null && tmp.length > 0) {
						if (tmp[0].isDirectory()) {
							arr[13] = false;
						}
					}
				}
			}
			// Share works for files only, and "add bookmark" (14) is disabled when everything is
			// already bookmarked.
			if (!mContextFile.isFile()) {
				arr[13] = false;
			}
			if (isAllSelectedItemBookmarked()) {
				arr[14] = false;
			}
		}
		return arr;
	}

	/**
	 * Most dialogs are stored in mCurrentDialog and returned at the end. Sort and detail search
	 * return early and keep their own fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		CustomizeConfirmDialog renameDialog, newFolderDialog, cusDlgDelete, confirmInstallDialog;
		CustomizeConfirmDialog extendExtractDialog;
		CustomizeConfirmDialog basicSearchDialog;
		LayoutInflater inflater;
		switch (id) {
		case Def.DIALOG_NEW_FOLDER:
			newFolderDialog = new CustomizeConfirmDialog(
					BaseBrowser.this);
			newFolderDialog.setTitle(R.string.new_folder_dialog_title);
			newFolderDialog.setIcon(R.drawable.fe_dialog);
			inflater = LayoutInflater.from(BaseBrowser.this);
			View view = inflater.inflate(R.layout.dialog_new_folder, null);
			(view.findViewById(R.id.foldernametext))
					.setVisibility(View.GONE);
			final EditText newFolderTxt = (EditText) view
					.findViewById(R.id.foldername);
			newFolderTxt.setText("");
			// The create button is disabled while the trimmed name is blank.
			newFolderTxt.addTextChangedListener(new TextWatcher() {
				String preText = "";

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.toString().trim().equals("")) {
						newFolderDialog.getPositiveButton().setEnabled(false);
						Toast.makeText(BaseBrowser.this,
								R.string.invalid_input_text_length, 0).show();

					} else {

						newFolderDialog.getPositiveButton().setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					preText = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					String name = s.toString().trim();
					// Names longer than 254 characters after trimming are rejected by restoring
					// the text from before the edit. Example: typing a 255th character puts back
					// the 254-character name.
					if (name.length() > 254) {
						newFolderTxt.setText(preText);
						newFolderTxt.setSelection(newFolderTxt.getText()
								.toString().length());
						ToastUtils.show(BaseBrowser.this,
								R.string.invalid_input_text_length);
					}
				}
			});

			newFolderDialog.setContent(view);
			newFolderDialog.setPositiveButton(R.string.btn_create_new_folder,
					new OnClickListener() {
						@Override
						public void onClick(View aView) {
							newFolderDialog.dismiss();
							createNewFolder(newFolderTxt.getText().toString());
						}
					});
			newFolderDialog.setNegativeButton(R.string.btn_cancel,
					new OnClickListener() {
						@Override
						public void onClick(View aView) {
							newFolderDialog.dismiss();
						}
					});
			mCurrentDialog = newFolderDialog;
			break;
		case Def.DIALOG_DELETE:
			LogUtils.d(TAG, "createDialog:DIALOG_DELETE");
			// Built only when a delete list exists. Its title and text use the same delete or
			// move-to-bin test as the menu.
			if (mDeleteList != null) {
				cusDlgDelete = new CustomizeConfirmDialog(
						BaseBrowser.this);
				if (this instanceof RecycleBinBrowser || !isVer11()||isDelete())
					cusDlgDelete.setTitle(R.string.delete_dialog_title);
				else
					cusDlgDelete.setTitle(R.string.move_to_bin_dialog_title);

				cusDlgDelete.setIcon(R.drawable.fe_dialog);
				if (mDeleteList.length > 1) {
					if (this instanceof RecycleBinBrowser || !isVer11()||isDelete())
						cusDlgDelete.setContent(getString(R.string.delete_dialog_other_mess));
					else
						cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_other_mess));
				} else if (mDeleteList.length != 1) {
					break;
				} else {
					FileInfo tmpFile = mDeleteList[0];
					if (tmpFile.isFile()) {
						if (this instanceof RecycleBinBrowser || !isVer11()||isDelete())
							cusDlgDelete.setContent(getString(R.string.delete_dialog_file_mess, tmpFile.getName()));
						else
							cusDlgDelete.setContent(getString(R.string.move_to_bin_dialog_file_mess, tmpFile.getName()));
					} else {
						if (this instanceof RecycleBinBrowser || !isVer11()||isDelete()) {
							cusDlgDelete.setContent(getString(R.string.delete_dialog_folder_mess, tmpFile.getName()));
						} else {
							String moveToBinMessage = getString(R.string.move_to_bin_dialog_folder_mess, tmpFile.getName());
							cusDlgDelete.setContent(moveToBinMessage);
						}
					}
				}
				
				cusDlgDelete.setPositiveButton(R.string.btn_ok, new OnClickListener() {
					@Override
					public void onClick(View aView) {
						if (aView.getId() == R.id.okButton) {
							cusDlgDelete.dismiss();
							// OK deletes directly in the recycle bin, without version11, or when
							// the delete resource is "true". Otherwise it posts
							// MESSAGE_DO_MOVE_TO_BIN_TASK so handleMessage moves the items.
							if (BaseBrowser.this instanceof RecycleBinBrowser || !isVer11() || isDelete())
								deleteFileOrFolder();
							else
								mCurrentHandler.obtainMessage(MESSAGE_DO_MOVE_TO_BIN_TASK).sendToTarget();
						}
					}
				});
				cusDlgDelete.setNegativeButton(R.string.btn_cancel, new OnClickListener() {
					@Override
					public void onClick(View aView) {
						if (aView.getId() == R.id.cancelButton) {
							cusDlgDelete.dismiss();
							// Cancel still rescans the list.
							mCurrentHandler.obtainMessage(MESSAGE_REFERSH)
									.sendToTarget();
						}
					}
				});
				mCurrentDialog = cusDlgDelete;
			}
			break;
		case Def.DIALOG_RENAME:
			if (mContextFile != null) {
				renameDialog = new CustomizeConfirmDialog(
						BaseBrowser.this);
				renameDialog.setTitle(R.string.rename_dialog_title);
				renameDialog.setIcon(R.drawable.fe_dialog);
				inflater = LayoutInflater.from(BaseBrowser.this);
				view = inflater.inflate(R.layout.dialog_new_folder, null);
				(view.findViewById(R.id.foldernametext))
						.setVisibility(View.GONE);
				final EditText renameName = (EditText) view
						.findViewById(R.id.foldername);
				renameName.addTextChangedListener(new TextWatcher() {
					String preText = "";

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Blank names and names over 254 characters disable the rename button.
						String name = s.toString().trim();
						if (name.length() > 254
								|| name.equals("")) {
							renameDialog.getPositiveButton().setEnabled(false);
							Toast.makeText(BaseBrowser.this,
									R.string.invalid_input_text_length, 0).show();
						} else {
							renameDialog.getPositiveButton().setEnabled(true);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						preText = s.toString();
					}

					@Override
					public void afterTextChanged(Editable s) {
						String name = s.toString().trim();
						if (name.length() > 254) {
							renameName.setText(preText);
							renameName.setSelection(renameName.getText()
									.toString().length());
							ToastUtils.show(BaseBrowser.this,
									R.string.invalid_input_text_length);
						}
					}
				});
				renameDialog.setContent(view);
				renameDialog.setPositiveButton(R.string.btn_rename,
						new OnClickListener() {
							@Override
							public void onClick(View aView) {
								// The trimmed text goes to renameFileOrFolder, which skips an
								// unchanged name.
								renameFileOrFolder(
										mContextFile.getBaseFile(),
										renameName.getText().toString().trim());
								renameDialog.dismiss();
							}
						});
				renameDialog.setNegativeButton(R.string.btn_cancel,new OnClickListener() {
							@Override
							public void onClick(View aView) {
								renameDialog.dismiss();
							}
						});
				mCurrentDialog = renameDialog;
			}
			break;
		case Def.DIALOG_INSTALL_CONFIRM:
			if (mContextFile != null) {
				confirmInstallDialog = new CustomizeConfirmDialog(
						BaseBrowser.this);
				confirmInstallDialog.setTitle(R.string.install_dialog_title);
				confirmInstallDialog.setIcon(R.drawable.fe_dialog);

				confirmInstallDialog.setContent(getString(
						R.string.install_dialog_mess,
						mContextFile.getName()));

				confirmInstallDialog.setPositiveButton(R.string.btn_ok,
						new OnClickListener() {
							@Override
							public void onClick(View aView) {
								confirmInstallDialog.dismiss();
								// openFile hands the APK to whichever app handles its mime type.
								openFile(mContextFile.getBaseFile());
							}
						});
				confirmInstallDialog.setNegativeButton(R.string.btn_cancel,
						new OnClickListener() {
							@Override
							public void onClick(View aView) {
								confirmInstallDialog.dismiss();
							}
						});
				mCurrentDialog = confirmInstallDialog;
			}
			break;
		case Def.DIALOG_SORT_CHOICE:
			// The chosen row index goes straight to sort. The dialog is returned here and not
			// stored in mCurrentDialog.
			mSortDialog = new AlertDialog.Builder(BaseBrowser.this)
					.setIcon(R.drawable.fe_dialog)
					.setTitle(R.string.sort_dialog_title)
					.setSingleChoiceItems(R.array.sort_option, 0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mSortDialog.dismiss();
									sort(whichButton);
								}
							}).create();
			return mSortDialog;
		case Def.DIALOG_EXTRACT_CONFIRM:
			if (mContextFile != null) {
				extendExtractDialog = new CustomizeConfirmDialog(
						BaseBrowser.this);
				extendExtractDialog.setTitle(getString(R.string.extract_dialog_title));
				extendExtractDialog.setIcon(R.drawable.fe_dialog);
				extendExtractDialog.setContent(getString(
						R.string.extract_dialog_mess, mContextFile.getName()));
				extendExtractDialog.setPositiveButton(R.string.btn_ok, new OnClickListener() {
					@Override
					public void onClick(View aView) {
						if (aView.getId() == R.id.okButton) {
							extendExtractDialog.dismiss();
							// Extracts into the archive's own folder.
							extract();
						}
					}
				});
				extendExtractDialog.setNegativeButton(R.string.btn_cancel, new OnClickListener() {
					@Override
					public void onClick(View aView) {
						if (aView.getId() == R.id.cancelButton) {
							extendExtractDialog.dismiss();
						}
					}
				});
				mCurrentDialog = extendExtractDialog;
			}
			break;
		case Def.DIALOG_BASIC_SEARCH:
			basicSearchDialog = new CustomizeConfirmDialog(
					BaseBrowser.this);
			basicSearchDialog.setTitle(R.string.basic_search_dialog_title);
			basicSearchDialog.setIcon(R.drawable.fe_dialog);
			inflater = LayoutInflater.from(BaseBrowser.this);
			view = inflater.inflate(R.layout.dialog_new_folder, null);
			(view.findViewById(R.id.foldernametext))
					.setVisibility(View.GONE);
			final EditText searchName = (EditText) view
					.findViewById(R.id.foldername);
			searchName.setText("");
			basicSearchDialog.setContent(view);
			basicSearchDialog.setPositiveButton(R.string.btn_search,
					new OnClickListener() {
						@Override
						public void onClick(View aView) {
							basicSearchDialog.dismiss();
							
							basicSearch(searchName.getText().toString().trim());
						}
					});
			// Search stays disabled until a non-blank name of at most 254 characters is typed.
			final Button okbutton = basicSearchDialog.getPositiveButton();
			okbutton.setEnabled(false);
			searchName.addTextChangedListener(new TextWatcher() {
				String preText = "";

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String name = searchName.getText().toString().trim();
					if (name.length() > 254
							|| name.equals("")) {
						okbutton.setEnabled(false);
						Toast.makeText(BaseBrowser.this,
								R.string.invalid_input_text_length, 0).show();

					} else {

						okbutton.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					preText = s.toString();
				}

				@Override
				public void afterTextChanged(Editable s) {
					String name = s.toString().trim();
					if (name.length() > 254) {
						searchName.setText(preText);
						searchName.setSelection(searchName.getText()
								.toString().length());
						ToastUtils.show(BaseBrowser.this,
								R.string.invalid_input_text_length);
					}
				}
			});
			basicSearchDialog.setNegativeButton(R.string.btn_cancel,
					new OnClickListener() {
						@Override
						public void onClick(View aView) {
							basicSearchDialog.dismiss();
						}
					});
			mCurrentDialog = basicSearchDialog;
			break;
		case Def.DIALOG_SEARCH_DETAIL:
			// Built with the current folder. onPrepareDialog updates it on later showings.
			mSearchDetailDlg = new SearchDetailDlg(BaseBrowser.this, mCurrentDirectory);
			mSearchDetailDlg.setTitle(getString(R.string.detail_search_dialog_title));
			mSearchDetailDlg.setIcon(R.drawable.fe_dialog);
			mSearchDetailDlg.setPositiveButton(R.string.btn_search, new OnClickListener() {
				@Override
				public void onClick(View aView) {
					String mimetype = mSearchDetailDlg.getMimeTypeSelected();
					String folder = mSearchDetailDlg.getDirSelected();
					boolean subdir = mSearchDetailDlg.getSubDirOrNot();
					boolean ulc = mSearchDetailDlg.getULCaseOrNot();
					String key = mSearchDetailDlg.getFileName();
					mSearchDetailDlg.dismiss();
					// The dialog's choices are read before it is dismissed.
					detailSearch(key,
							mimetype, folder, subdir, ulc);
				}
			});
			mSearchDetailDlg.setNegativeButton(R.string.btn_cancel, new OnClickListener() {
				@Override
				public void onClick(View aView) {
					mSearchDetailDlg.dismiss();
				}
			});
			return mSearchDetailDlg;

		case Def.DIALOG_UNMOUNT:
			LogUtils.d(TAG, "BaseBrowser.onCreateDialog mUmountDialog");
			mUmountDialog = new android.app.AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.file_copied)
					.setMessage(R.string.extmem_unmounte)
					.setPositiveButton(R.string.btn_cancel_go_screen,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mUmountDialog.dismiss();
								}
							}).create();
			mCurrentDialog = mUmountDialog;
			break;
		case Def.DIALOG_APP_FINISH:
			// Confirming exit sets RESULT_OK with "finish" true, the flag that onActivityResult
			// reads from the easy and diff copy screens, then finishes.
			mEndDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_lock_power_off)
					.setTitle(R.string.optMenu_menu_finish)
					.setMessage(R.string.msg_finish)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mEndDialog.dismiss();

									Intent data = new Intent();
									Bundle bundle = new Bundle();
									bundle.putBoolean("finish", true);
									data.putExtras(bundle);
									setResult(RESULT_OK, data);
									finish();
								}
							})
					.setNegativeButton(R.string.btn_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									mEndDialog.dismiss();
								}
							}).create();
			mCurrentDialog = mEndDialog;
			break;

		}
		return mCurrentDialog;
	}

	protected void closeAlertDialog() {
		// Cancels the running task and dismisses any of the dialogs this class keeps that are
		// showing.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
			mCurrentDialog.dismiss();
		}
		if (mSortDialog != null && mSortDialog.isShowing()) {
			mSortDialog.dismiss();
		}
		if (mSearchDetailDlg != null && mSearchDetailDlg.isShowing()) {
			mSearchDetailDlg.dismiss();
		}
		if (mPropertyDialog != null && mPropertyDialog.isShowing()) {
			mPropertyDialog.dismiss();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	protected void deleteFileOrFolder() {
		// The task gets the current array. The field is cleared right after start so a later
		// delete builds a new list.
		mTask = new FileDeleteTask(this, mDeleteList,
				getString(R.string.file_deleting), mCurrentHandler,
				MESSAGE_REFERSH, mLog);
		mTask.execute(new Boolean[0]);
		mDeleteList = null;
	}

	private void doMoveToBinTask() {
		// Each item is first recorded as a recycle-bin entry, then the task moves the entries into
		// the bin folder.
		RecycleBinFileInfo[] items = RecycleBinControl.addBinItemList(this,
				mDeleteList);
		mTask = new FileMoveToBinTask(this, RecycleBinControl.getBinFolder(),
				items, getString(R.string.file_moving_to_bin), mCurrentHandler,
				MESSAGE_REFERSH, mLog, mMimeTypes);
		mTask.execute(new Boolean[0]);
		mDeleteList = null;
	}

	protected void extract() {
		Funcs.log("mContextFile.getBaseFile().getSafile() = "+mContextFile.getBaseFile().getSafile());
		// The archive is extracted next to itself in its parent folder.
		mTask = new ExtractTask(BaseBrowser.this, mContextFile.getBaseFile(),
				mContextFile.getBaseFile().getParentFolder(),
				getString(R.string.extracting_title), mCurrentHandler,
				MESSAGE_REFERSH, mLog, mMimeTypes);
		mTask.execute(new Boolean[0]);
	}

	protected void createNewFolder(String folderName) {
		// A file for the current folder gets the trimmed name as its sub path, which gives the new
		// folder's path.
		BaseFile folder = mCurrentDirectory.getFile(mCurrentDirectory);
		folder.setSubPath(folderName.trim());
		mTask = new CreateNewFolderTask(this, folder,
				getString(R.string.cxtMenu_new_folder), mCurrentHandler,
				MESSAGE_REFERSH, mLog);
		mTask.execute(new Boolean[0]);
	}

	protected void renameFileOrFolder(BaseFile contextFile, String newName) {
		// An unchanged name does nothing. The target is the parent folder plus the new name, and
		// an existing file or folder there gives an error instead of a task.
		if (contextFile.getName().equals(newName) == false) {
			BaseFile toFile = contextFile.getParentFolder();
			toFile.setSubPath(newName.trim());

			if (toFile.exists()) {
				String errorMess = "";
				if (toFile.isFile()) {
					errorMess = getResources().getString(
							R.string.error_renaming_file_exist, newName);
				} else {
					errorMess = getResources().getString(
							R.string.error_renaming_folder_exist, newName);
				}
				ToastUtils.showErrorMess(this, errorMess);
			} else {
				mTask = new RenameTask(this, contextFile, toFile,
						getString(R.string.cxtMenu_rename), mCurrentHandler,
						MESSAGE_REFERSH, mLog);
				mTask.execute(new Boolean[0]);
			}
		}
	}

	protected void openFileFolder() {
		// Folders open in place, and files go through the install or extract prompts first.
		if (mContextFile.isDirectory()) {
			browseTo(mContextFile.getBaseFile());
		} else {
			preOpenFile();
		}
	}

	protected void doContextItemSelected(int aItemId, int aParentId) {
		// Shared dispatcher for context menu, flick, gesture and options actions. aParentId is not
		// used.
		switch (aItemId) {
		case Def.MENU_HOME:
			goHome();
			break;
		case Def.MENU_ROOT:
			goRoot();
			break;
		case Def.MENU_COPY:
			// Copies the selection, or mContextFile when nothing is selected, and ends
			// multi-select.
			mCopyList = getSelectedItems();
			if (mCopyList == null) {
				mCopyList = new BaseFile[1];
				mCopyList[0] = mContextFile.getBaseFile();
			}
			mMoveList = null;
			if (mIsMultiSelect) {
				mIsMultiSelect = false;
				doSelectAll(mMainAdapter, false);
			}
			break;
		case Def.MENU_PASTE:
			doPaste();
			break;
		case Def.MENU_CUT:
			// Like copy but keeps multi-select on. It clears the copy list so paste moves instead.
			mMoveList = getSelectedItems();
			if (mMoveList == null) {
				mMoveList = new BaseFile[1];
				mMoveList[0] = mContextFile.getBaseFile();
			}
			mCopyList = null;
			break;
		case Def.MENU_DELETE:
			// Falls back to mContextFile when nothing is selected.
			mDeleteList = getDeleteItems();
			if (mDeleteList == null || mDeleteList.length == 0) {
				mDeleteList = new FileInfo[1];
				mDeleteList[0] = mContextFile;
			}
			showDialog(Def.DIALOG_DELETE);
			break;
		case Def.MENU_RENAME:
			showDialog(Def.DIALOG_RENAME);
			break;
		case Def.MENU_PROPERTY:
			doPropertyTask();
			break;
		case Def.MENU_NEW_FOLDER:
			showDialog(Def.DIALOG_NEW_FOLDER);
			break;
		case Def.MENU_VIEW_BOOKMARK:
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) == false) {
				ToastUtils.show(this, R.string.error_view_bookmark);
			} else {
				Intent bookmarkIntent = new Intent(this,
						BookmarkBrowser.class);
				bookmarkIntent.putExtra(Def.EXTRA_FILE_TYPE, Def.FILE_TYPE_SDCARD);
				startActivityForResult(bookmarkIntent, Def.REQ_CODE_BOOKMARK);
			}
			break;

		case Def.MENU_ADD_BOOKMARK:
			// Adds the selection, or mContextFile, and recomputes their icons to show the
			// bookmark. A failure shows a toast only when external storage is unmounted.
			List<FileInfo> selectedItem = mMainAdapter.getSelectedItems();
			if (selectedItem.size() == 0) {
				if (mContextFile == null)
					break;
				selectedItem.add(mContextFile);
			}

			boolean rst = BookmarkControl.addBookmark(this, selectedItem);
			if (rst == true) {
				if (mMainAdapter != null) {
					for (int i = 0; i < selectedItem.size(); i++) {
						Drawable mDrawable = mIconManagement.getFileIcon(
								this, selectedItem.get(i));
						selectedItem.get(i).setIcon(mDrawable);
					}
					mMainAdapter.notifyDataSetChanged();
				}
			} else {
				if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState()) == false) {
					ToastUtils.show(this, R.string.error_add_bookmark);
				}
			}

			break;

		case Def.MENU_VIEW_RECYCLE_BIN:
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) == false) {
				ToastUtils.show(this, R.string.error_view_recycle_bin);
			} else {
				Intent recycleBinIntent = new Intent(this,
						RecycleBinBrowser.class);
				recycleBinIntent
						.putExtra(Def.EXTRA_FILE_TYPE, Def.FILE_TYPE_SDCARD);
				startActivityForResult(recycleBinIntent, Def.REQ_CODE_RECYCLE_BIN);
			}
			break;

		case Def.MENU_CHANGE_FOLDER:
			// Reopens the context menu with the folder-type submenu for mContextFile.
			mOptionMenuSelected = Def.OPTION_MENU_CHANGE_FOLDER_ID;
			closeContextMenu();
			openContextMenu(mMainView);
			break;
		case Def.MENU_COPY_PATH:
			doCopyPath();
			break;
		case Def.MENU_SHARE:
			mShareList = getSelectedItems();
			if (mShareList == null) {
				mShareList = new BaseFile[1];
				mShareList[0] = mContextFile.getBaseFile();
			}
			doShareFile();
			break;

		case Def.MENU_SET_ROOT_WD_SERVERR:
			// Only folders can become the server root or home path. Files get an error toast.
			if (mContextFile.isFile()) {
				ToastUtils.show(this, R.string.error_set_root_wd_server);
			} else if (mContextFile.isDirectory()) {
				SettingController.setWebdavFolderSetting(
						getApplicationContext(), mContextFile.getBaseFile().getPathString());

				ToastUtils.show(this, R.string.success_set_root_wd_server);
			}
			break;
		case Def.MENU_SET_HOME_PATH:
			if (mContextFile.isFile()) {
				ToastUtils.show(this,
						R.string.toast_confirm_save_homepath_unsuccessful);
			} else if (mContextFile.isDirectory()) {
				SettingController.setHomePathSetting(
						getApplicationContext(), mContextFile.getBaseFile());
				ToastUtils.show(this,
						R.string.toast_confirm_save_homepath_successful);
			}
			break;
		case Def.MENU_LIST_DISPLAYING:
			onSwitchModeView(EModeView.LIST);
			break;
		case Def.MENU_BROWSE_SCREEN_MODE:
			onSwitchModeView(EModeView.SMALL_LIST);
			break;
		case Def.MENU_ICON_DISPLAYING:
			onSwitchModeView(EModeView.GRID);
			break;
		case Def.MENU_CUI_MODE:
			// Opens the console view at the current folder, saves CUI as the view kind and
			// finishes this browser.
			Intent intentCui = new Intent(this, CUIActivity.class);
			intentCui.putExtra(Def.EXTRA_BROWSER_TO, mCurrentDirectory.getStringId());
			startActivity(intentCui);
			saveThumbViewRefer(EModeView.CUI);
			finish();
			break;
		case Def.MENU_THUMB_MODE:
			SharedPreferences pre = PreferenceManager
					.getDefaultSharedPreferences(this);
			// Without a stored side, the thumb view opens on the right.
			int element = pre.getInt(Def.KEY_THUMB_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
			if (element == Def.VIEW_KIND_THUMB_LEFT) {
				onSwitchModeView(EModeView.THUMB_LEFT);
			} else {
				onSwitchModeView(EModeView.THUMB_RIGHT);
			}
			break;
		case Def.MENU_CHANGE_THUMB_STRUCTURE_RIGHT:
			onSwitchModeView(EModeView.THUMB_RIGHT);
			break;
		case Def.MENU_CHANGE_THUMB_STRUCTURE_LEFT:
			onSwitchModeView(EModeView.THUMB_LEFT);
			break;

		case Def.MENU_APP_SETTING:
			// Current recycle-bin period is stored before the settings screen opens.
			RecyclebinCustomize.preservePeriodDay(RecyclebinCustomize
					.getDayPeriod(this));
			Intent settingIntent = new Intent(this, ApplicationSetting.class);
			startActivity(settingIntent);
			break;
		case Def.MENU_CREATE_NEW_FOLDER:
			showDialog(Def.DIALOG_NEW_FOLDER);
			break;
		case Def.MENU_SEARCH_NAME:
			showDialog(Def.DIALOG_BASIC_SEARCH);
			break;
		case Def.MENU_SEARCH_DETAIL:
			showDialog(Def.DIALOG_SEARCH_DETAIL);
			break;
		case Def.MENU_CHANGE_THUMB_STRUCTURE:
			mOptionMenuSelected = Def.MENU_CHANGE_THUMB_STRUCTURE;
			closeContextMenu();
			openContextMenu(mMainView);
			break;
		case Def.MENU_APP_INFORMATION:
			showAboutDialog();
			break;
		case Def.MENU_HELP:
			Locale locale = Locale.getDefault();
			if (locale.equals(Locale.JAPAN)) {
				showBrowserLaunchNotification(ENGLISH_HELP_URL);
			} else {
				showBrowserLaunchNotification(HELP_URL);
			}
			break;

		// The easy copy screen starts in inner-storage mode and reports back through
		// REQ_CODE_EASY_COPY.
		case Def.MENU_EASY_MODE:

			Intent EasyCopyIntent = new Intent(this, EasyCopy.class);
			EasyCopyIntent.putExtra(Def.EXTRA_COPY_MODE, Def.REQ_COPY_MODE_INNER);
			startActivityForResult(EasyCopyIntent, Def.REQ_CODE_EASY_COPY);
			break;

		case Def.MENU_DIFF_MODE:

			mStorageMgr.updateStorageInfo(this);
			mStorageMgr.save(this);
			// The first USB storage becomes the copy destination. SafUi may first ask for
			// access, and DiffCopy starts only if that succeeds.
			for(int i=0;i<mStorageMgr.getNumStorageInfo();i++){
				StorageMgr.StorageInfo si=mStorageMgr.getStorageInfo(i);
				if(si!=null){
					if(si.mType==Safile.PATHTYPE_USB){
						mCopyStatus = 2;
						mCopyDstDev = i;
						mCopyDstDevPath= new SDCardFile(si.mSafile);
						mSafUi.showGuidAndPickerIfNeed( i, true, mStorageMgr, new OnResultListener(){
							@Override
							public void onResult(boolean fOk, int param) {
								if(fOk){
									Intent DiffCopyIntent = new Intent(BaseBrowser.this, DiffCopy.class);
									startActivityForResult(DiffCopyIntent, Def.REQ_CODE_DIFF_COPY);																		
								}
							}
						},0);				
						// return skips the "no device found" toast below, which shows only when no
						// USB storage exists.
						return;
					}
				}
			}

			Toast toast = Toast.makeText(this,R.string.msg_diff_usb_notfound,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER,0,0);
			toast.show();
			break;
		case Def.MENU_UNREGIST_DEVICE: {
			Funcs.log("MENU_UNREGIST_DEVICE");
			BaseFile usbRoot = null;
			Funcs.log("++++1");
			StorageMgr.StorageInfo usbInfo;
			// The root is remembered only when the current folder lies on a USB storage. After
			// the release, the browser re-opens that root.
			if (mCurrentDirectory != null) {
				Funcs.log("++++2");
				if (mCurrentDirectory.getSafile() != null) {
					Funcs.log("++++3");
					usbInfo = mStorageMgr.getStorageInfoByIncludePath(mCurrentDirectory.getSafile());
					if (usbInfo != null) {
						Funcs.log("++++4");
						if (usbInfo.mType == Safile.PATHTYPE_USB) {
							Funcs.log("++++5");
							usbRoot = mCurrentDirectory.getStorageRoot();
						}
					}
				}
			}
			Funcs.showToast(this, R.string.msg_unregist_usbdevice);
			usbInfo = mStorageMgr.getStorageInfoByType(Safile.PATHTYPE_USB);
			// The USB info is read before the USB list is released, so its document handle can
			// be detached below.
			mStorageMgr.release_list_usb();
			if (usbInfo != null && usbInfo.mSafile != null) {
				usbInfo.mSafile.setDocumentFile(null);
			}
			Funcs.log("mStorageMgr.save");
			mStorageMgr.save(this);
			if (usbRoot != null) {
				browseTo(usbRoot);
			}
			break;
		}
		case Def.MENU_CHANGE_FOLDER_DEFAULT:
		case Def.MENU_CHANGE_FOLDER_MUSIC:
		case Def.MENU_CHANGE_FOLDER_MOVIE:
		case Def.MENU_CHANGE_FOLDER_PICTURE: {
			// The menu id is also the folder type. A refused change shows an error, and a success
			// updates the folder icon.
			if (!mContextFile.setFolderType(aItemId)) {
				ToastUtils.show(this, R.string.error_set_folder_type);
				break;
			}
			Drawable folderIcon = mIconManagement.getFileIcon(this, mContextFile);
			mContextFile.setIcon(folderIcon);
			mMainAdapter.notifyDataSetChanged();
			break;
		}
			
		default:
			// storage selection items
			if (aItemId >= Def.MENU_DEVICESELECT_BASE && aItemId <= Def.MENU_DEVICESELECT_BASE + 16) {
				int index = aItemId - Def.MENU_DEVICESELECT_BASE;
				StorageMgr.StorageInfo si=mStorageMgr.getStorageInfo(index);
				if(si!=null){
					if(si.mSafile!=null){
						boolean fForce=false;
						mSafUi.showGuidAndPickerIfNeed( index, true, mStorageMgr, 
								new OnResultListener(){
									@Override
									public void onResult(boolean fOk, int param) {
										if(fOk){
											StorageMgr.StorageInfo si=mStorageMgr.getStorageInfo(param);
											BaseFile f = new SDCardFile(si.mSafile);
											browseTo(f);
										}
									}									
								},
								index,fForce);						
					}
				}
			}
			break;
		}

	}

	/**
	 * show dialog about browser launch
	 */
	private void showBrowserLaunchNotification(final String targetUrl) {
		// Asks before leaving the app to open the help page in a browser.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(R.string.redirect_to_help).setMessage(
				getString(R.string.dialog_message_open_browser));
		adb.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(targetUrl));
						startActivity(intent);
					}
				});
		adb.setNegativeButton(android.R.string.cancel, null);

		AlertDialog ad = adb.create();
		ad.setOwnerActivity(this);
		ad.show();
	}

	protected void initIconManager() {
		// Created once for all browsers, with the application context, so the shared object does
		// not keep an activity.
		if (mIconManagement == null) {
			LogUtils.d(TAG, "new IconManagement");
			mIconManagement = new IconManagement(getApplicationContext(),
					mMimeTypes);
		}
	}

	protected void freeIconManager() {
		// Frees the cached images and clears the shared reference, so initIconManager builds a new
		// one next time.
		if (mIconManagement != null) {
			LogUtils.d(TAG, "free IconManagement");
			mIconManagement.freeImage();
			mIconManagement = null;
			System.gc();
		}
	}

	@Override
	protected void onResume() {
		LogUtils.d(TAG, "BaseBrowser:onResume");
		// Another browser may have freed the shared icon cache, so it is re-created and the views
		// rebound.
		initIconManager();
		if (mMainAdapter != null) {
			mMainAdapter.notifyDataSetChanged();
		}

		if (mAccelerometerManager != null && mAccelerometerManager.isSupported()) {
			// The sensitivity setting is applied only when the sensor is already listening.
			if (mAccelerometerManager.isListening()) {
				int saveValueSensitivity = SettingController.getSavedValueSensitivity(this);
				mAccelerometerManager.setmSavedValueSensitivity(saveValueSensitivity);
				LogUtils.d("sensitivity", "onResume - saved value sensitivity : " 
						+ SettingController.getSavedValueSensitivity(this));
			}
		}

		resetBackGround();
		super.onResume();
	}

	protected void doPropertyTask() {
		// Shows properties of mContextFile, with a title matching file or folder.
		if (mContextFile != null) {
			String title = "";
			if (mContextFile.isDirectory()) {
				title = getString(R.string.folder_property_dialog_title);
			} else {
				title = getString(R.string.file_property_dialog_title);
			}
			mTask = new PropertyTask(this, mContextFile.getBaseFile(), title,
					mCurrentHandler, MESSAGE_REFERSH, mMimeTypes);
			mTask.execute(new Boolean[0]);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context items and their group ids go to the shared dispatcher.
		doContextItemSelected(item.getItemId(), item.getGroupId());
		return super.onContextItemSelected(item);
	}

	protected void doCopyPath() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (mContextFile != null) {
			// Puts the item's path on the clipboard as plain text.
			clipboard.setText(mContextFile.getPathString());
		}
	}

	protected void doPaste() {
		// Copy takes precedence over move. Moving items into the folder they already come from,
		// judged by the first item's parent, is refused with an error. Both lists are cleared in
		// every case, so each clipboard is pasted once.
		if (mCopyList != null) {
			String title = getString(R.string.file_copying);
			mTask = new FileCopyTask(this, mCurrentDirectory, mCopyList, title,
					mCurrentHandler, MESSAGE_REFERSH, mLog, mMimeTypes);
			mTask.execute(new Boolean[0]);
		} else {
			if (mMoveList != null && mMoveList.length > 0) {
				if (!mCurrentDirectory.equals(mMoveList[0].getParentFolder())) {
					String title = getString(R.string.file_moving);
					mTask = new FileMoveTask(this, mCurrentDirectory,
							mMoveList, title, mCurrentHandler, MESSAGE_REFERSH,
							mLog, mMimeTypes);
					mTask.execute(new Boolean[0]);
				} else {
					// moving folder same
					ToastUtils.error(this, R.string.error_moving_folder_same);
					LogUtils.d(TAG, " moving folder same");
				}
			}
		}
		mMoveList = null;
		mCopyList = null;
	}

	public EModeView getViewKind() {
		return mViewKind;
	}

	private int findIndexSelection(String partFolder, DirectoryContents contents) {
		// Searches only the folder part of the listing, and gives 0 when the name is empty or not
		// found.
		int findIndex = 0;
		List<FileInfo> l = contents.listDir;
		if (!partFolder.equals("")) {
			for (int i = 0; i < l.size(); i++) {

				if (l.get(i).getName().equals(partFolder)) {
					findIndex = i;
					break;
				}
			}
		} else {
			findIndex = 0;
		}
		return findIndex;
	}

	private String getLastSubFolder() {

		String path = "";

		if (mOldDirIndex != -1 && mCurrentDirIndex < mOldDirIndex) {
			path = mOldDirPath.getName();
		}
		return path;
	}

	public void onClick(View arg0) {

		// Each toolbar button filters by media type. All types except "all" keep folders visible
		// by adding the folder flag.
		switch (arg0.getId()) {
		case R.id.ToolbarFolder:
			MediaShowSelect(Def.SHOW_MEDIA_TYPE_ALL);
			break;
		case R.id.ToolbarMusic:
			MediaShowSelect(Def.SHOW_MEDIA_TYPE_FOLDER | Def.SHOW_MEDIA_TYPE_MUSIC);
			break;
		case R.id.ToolbarMovie:
			MediaShowSelect(Def.SHOW_MEDIA_TYPE_FOLDER | Def.SHOW_MEDIA_TYPE_MOVIE);
			break;
		case R.id.ToolbarPictre:
			MediaShowSelect(Def.SHOW_MEDIA_TYPE_FOLDER | Def.SHOW_MEDIA_TYPE_PICTURE);
			break;
		case R.id.ToolbarDoc:
			MediaShowSelect(Def.SHOW_MEDIA_TYPE_FOLDER | Def.SHOW_MEDIA_TYPE_FILE);
			break;
		default:
			break;
		}

	}

	public boolean onLongClick(View view) {
		LogUtils.d(TAG, "onLongClick = " + view.getClass().toString());
		return false;
	}

	public void ShowLayoutMode_Default() {
		View mView;
		mView = findViewById(R.id.CommentLayout);
		mView.setVisibility(View.GONE);
		mView = findViewById(R.id.buttonLayout);
		mView.setVisibility(View.GONE);
	}

	public void ShowLayoutMode_Easy() {
		View mView;
		mView = findViewById(R.id.CommentLayout);
		mView.setVisibility(View.VISIBLE);
		mView = findViewById(R.id.buttonLayout);
		mView.setVisibility(View.VISIBLE);
	}

	public void MediaShowSelect(int style) {
		// The folder flag is removed by subtraction to decide which toggle to check. Example:
		// FOLDER|MUSIC minus FOLDER leaves MUSIC. The full style, folder flag included, still goes
		// to the adapter.
		int chkStyle = style;
		if (style > Def.SHOW_MEDIA_TYPE_FOLDER) {
			chkStyle = style - Def.SHOW_MEDIA_TYPE_FOLDER;
		}
		switch (chkStyle) {
		case Def.SHOW_MEDIA_TYPE_ALL:
			((ToggleButton) findViewById(R.id.ToolbarFolder)).setChecked(true);
			((ToggleButton) findViewById(R.id.ToolbarMusic)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarMovie)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarPictre)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarDoc)).setChecked(false);
			break;
		case Def.SHOW_MEDIA_TYPE_MUSIC:
			((ToggleButton) findViewById(R.id.ToolbarFolder)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarMusic)).setChecked(true);
			((ToggleButton) findViewById(R.id.ToolbarMovie)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarPictre)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarDoc)).setChecked(false);
			break;
		case Def.SHOW_MEDIA_TYPE_MOVIE:
			((ToggleButton) findViewById(R.id.ToolbarFolder)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarMusic)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarMovie)).setChecked(true);
			((ToggleButton) findViewById(R.id.ToolbarPictre)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarDoc)).setChecked(false);
			break;
		case Def.SHOW_MEDIA_TYPE_PICTURE:
			((ToggleButton) findViewById(R.id.ToolbarFolder)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarMusic)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarMovie)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarPictre)).setChecked(true);
			((ToggleButton) findViewById(R.id.ToolbarDoc)).setChecked(false);
			break;
		case Def.SHOW_MEDIA_TYPE_FILE:
			((ToggleButton) findViewById(R.id.ToolbarFolder)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarMusic)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarMovie)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarPictre)).setChecked(false);
			((ToggleButton) findViewById(R.id.ToolbarDoc)).setChecked(true);
			break;
		}
		if (mMainAdapter != null) {
			mMainAdapter.SetShowMediaType(style);
		}
	}

	protected DefaultModeDataAdapter CreateDefaultModeDataAdapter(
			List<FileInfo> listDir, List<FileInfo> listFile) {
		DefaultModeDataAdapter mainAdapter;
		// The new adapter keeps the previous adapter's media filter, or shows all types when there
		// was no adapter.
		int mediaType = Def.SHOW_MEDIA_TYPE_ALL;
		if (mMainAdapter != null) {
			mediaType = mMainAdapter.GetShowMediaType();
		}
		mainAdapter = new DefaultModeDataAdapter(this, mViewKind,
				mMimeTypes, mIconManagement);
		mainAdapter.setListItems(listDir, listFile, mediaType);
		return mainAdapter;
	}

	protected void SetToobarEnable(boolean isEnable) {
		// Enables or disables all five toolbar toggles together.
		findViewById(R.id.ToolbarFolder).setEnabled(isEnable);
		findViewById(R.id.ToolbarMusic).setEnabled(isEnable);
		findViewById(R.id.ToolbarMovie).setEnabled(isEnable);
		findViewById(R.id.ToolbarPictre).setEnabled(isEnable);
		findViewById(R.id.ToolbarDoc).setEnabled(isEnable);
	}

	// Browses to the storage root of the current directory
	protected void goSdMem() {
		// Like goHome, but targets the storage root of the current folder. The title still shows
		// the home path setting.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState()) == false) {
			ToastUtils.show(this, R.string.error_sdcard);
		} else {
			clearList();
			BaseFile path = mCurrentDirectory.getStorageRoot();
			boolean result = checkPathIsValidToMove(path);
			if (result) {
				browseTo(path);
				BaseFile f = SettingController.getHomePathSetting(this);
				setTitle(f == null ? "" : f.getVisibleString(this));
				buildBackForwardStack();
			} else {
				ToastUtils.show(this, R.string.msg_home_path_invalid);
			}
		}
	}

	protected void goInnerMem(){
		// Falls back to a default storage root when there is no current folder, then opens the
		// root and rebuilds the history from it.
		clearList();
		if(mCurrentDirectory==null){
			mCurrentDirectory = new SDCardFile(new Safile());
			mCurrentDirectory = mCurrentDirectory.getStorageRoot();			
		}
		BaseFile path = mCurrentDirectory.getStorageRoot();
		boolean result = checkPathIsValidToMove(path);
		if (result) {
			browseTo(path);
			setTitle(path.getVisibleString(this));
			buildBackForwardStack();
		} else {
			ToastUtils.show(this, R.string.msg_home_path_invalid);
		}
	}
	
	protected void goDir(BaseFile dir){
		// Opens any existing folder and rebuilds the history from its ancestors.
		if (dir.exists()==false) {
			ToastUtils.show(this, R.string.error_sdcard);
		} else {
			clearList();
			BaseFile path = new SDCardFile(dir);
			boolean result = checkPathIsValidToMove(path);
			if (result) {
				browseTo(path);
				setTitle(dir.getVisibleString(this));
				buildBackForwardStack();
			} else {
				ToastUtils.show(this, R.string.msg_home_path_invalid);
			}
		}
	}

	/**
	 * Off in this build, so the settings screen wires flick, gestures, the recycle bin and the
	 * WebDAV server. When on, callers also leave out the WebDAV root entry from the context menu.
	 */
	public static boolean IsEasyCopyOption() {
		return(false);
	}

	protected abstract void basicSearch(String trim);

	protected abstract void detailSearch(String key, String mimeType,
			String path, boolean isSub, boolean isCase);

	/**
	 * Called after every change of mCurrentDirectory and whenever a task reports MESSAGE_REFERSH.
	 */
	protected abstract void refreshList();

	protected void startDiffCopy() {
		// With no profile chosen, the profile dialog is shown. The diff copy screen starts only
		// when a profile index is set, and it receives that index.
		if (ProfileItem.mProfileIdx < 0) {
			showDialog(Def.DIALOG_NEW_DIFFCOPY_PROFILE);
		}
		if (ProfileItem.mProfileIdx >= 0) {
			Intent DiffCopyIntent = new Intent(this, DiffCopy.class);
			DiffCopyIntent.putExtra(Def.EXTRA_DIFF_COPY_INDEX, ProfileItem.mProfileIdx);
			startActivityForResult(DiffCopyIntent, 4);
		}
	}
}
