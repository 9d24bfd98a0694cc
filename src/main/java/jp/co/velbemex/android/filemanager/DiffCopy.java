/*
 * Runs a profile-driven differential copy flow: the user picks or creates a copy profile, picks a
 * source storage device, marks files there, then picks a destination, and a DiffCopyTask copies
 * into a fixed subfolder of that destination. The state field mCopyStatus drives everything.
 * Mode_Select reads it and either posts a handler message that handleMessage turns into a
 * showDialog call, or reconfigures the browser and navigates. Back keys, dialog cancels and mount
 * or unmount events rewind mCopyStatus to an earlier stage and call Mode_Select again. When the
 * task reports its counts, the profile is saved on the destination and a result dialog offers to
 * delete the copied sources.
 */
package jp.co.velbemex.android.filemanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.controller.scanner.SDCardDirectoryScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.easycopy.ProfileItem;
import jp.co.velbemex.android.filemanager.easycopy.UsbDevice;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.DiffCopyTask;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.SafUi;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;
import jp.co.lanvebex.android.smartcopy.R;

public class DiffCopy extends BaseBrowser {

	private static String TAG = "[FE] DiffCopy";

	/**
	 * Values for mSelectMode. Mode_SelectMain sets the select value each time the main screen is
	 * rebuilt.
	 */
	public static final int EASYCOPY_MODE_SELECT = 0;
	public static final int EASYCOPY_MODE_COPY = 1;

	/**
	 * Holds the last dialog built by EasycopyResultDlg, which is also what onCreateDialog returns
	 * for DIALOG_EASYCOPY_RESULT.
	 */
	private Dialog mEasyCopyResultDialog;

	/**
	 * Folder being browsed when the right button started the copy. The result dialog shows it as
	 * the source path, or an empty string while it is null.
	 */
	private BaseFile mSelectCopyDirectory = null;

	private int mSelectMode = EASYCOPY_MODE_SELECT;

	/**
	 * Files chosen for copying. Mode_Select and the profile list load it from the current profile,
	 * and the right button replaces it with the on-screen selection. onShowDirectoryContents
	 * re-checks matching rows against it.
	 */
	private BaseFile[] mSelectFileList = null;

	/**
	 * Last state of the delete-source checkbox in the result dialog, read when its positive button
	 * is pressed.
	 */
	private boolean mDeleteSrc = false;

	/**
	 * When true, Back at the source device root goes to source device choice instead of profile
	 * choice. Both creating a profile and choosing an existing one set it.
	 */
	private boolean mNewProfile = false;

	/**
	 * Counts from the copy task, set from MESSAGE_DELETE_SRC. Index 0 holds folders and index 1
	 * holds files, and a negative index 0 ends the activity as canceled.
	 */
	private int[] mCopyNum = null;

	/**
	 * List position of the profile awaiting delete confirmation. It is set from
	 * MESSAGE_PROFILE_DELETE, and DIALOG_DELETE_PROFILE builds its dialog only when it is 0 or
	 * more.
	 */
	private int mDelProfile = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every message from scanners, the copy task and this class's own posts goes through this
		// handler into DiffCopy.handleMessage on the main thread.
		mCurrentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				DiffCopy.this.handleMessage(msg);
			}
		};

		setContentView(R.layout.default_browser_view);

		getIntent();

		// Loads the saved profiles and returns how many exist. The count chooses below whether the
		// flow opens with profile creation or profile choice.
		int itemCnt = ProfileItem.getProfileList(this);
		// Browsing starts at the home path in the easy grid layout before any device is chosen.
		mCurrentDirectory = new SDCardFile(mHomePath);
		mViewKind = EModeView.GRID_EASY;

		setupView();

		ShowLayoutMode_Easy();

		LogUtils.d(TAG, "Browse to start ");

		refreshList();
		onSetUpGesture();

		Mode_SelectMain();

		// プロファイルが無ければ新規作成、あればプロファイル選択
		if (itemCnt == 0) {
			mCopyStatus = Def.DIFF_COPY_STATUS_NEW_PROFILE;
			// Posting rather than calling showDialog directly means the first dialog opens only
			// after onCreate has returned and the message queue reaches it.
			Message msg = mCurrentHandler.obtainMessage(MESSAGE_PROFILE_CRE);
			msg.obj = mCopyStatus;
			msg.sendToTarget();
		} else {
			mCopyStatus = Def.DIFF_COPY_STATUS_SEL_PROFILE;
			Message msg = mCurrentHandler
					.obtainMessage(MESSAGE_PROFILE_SEL);
			msg.obj = mCopyStatus;
			msg.sendToTarget();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		onSetUpGesture();
	}

	@Override
	public void finish() {
		// onDestroy makes the same check, so the recycle bin schedule is stopped whether the
		// activity ends through finish or is destroyed another way.
		if (isVer11() && !isDelete()) {
			RecycleBinControl.stopRecycleBinSchedule();
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {

		if (isVer11() && !isDelete()) {
			RecycleBinControl.stopRecycleBinSchedule();
		}
		super.onDestroy();
        if (mAccelerometerManager.isListening()) {
            // 加速度センサの取得を終了
            mAccelerometerManager.stopListening();
        }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		LogUtils.d(TAG, "onKeyDown");
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			result = super.onKeyDown(keyCode, event);
		} else {

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				switch (mCopyStatus) {
				case Def.DIFF_COPY_STATUS_SEL_PROFILE:
					// Leaving from profile choice returns RESULT_CANCELED with a "finish" extra of
					// false to the caller.
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putBoolean("finish", false);
					data.putExtras(bundle);
					setResult(RESULT_CANCELED, data);
					finish();
					break;

				case Def.DIFF_COPY_STATUS_SRC_DEV:
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mCopyStatus = Def.DIFF_COPY_STATUS_SEL_PROFILE;
					Mode_Select();
					break;

				case Def.DIFF_COPY_STATUS_SRC_SEL:
					// In source selection and copying, Back leaves the state only at the device
					// root. Deeper down it moves up a folder via the base class.
					if (mCurrentDirectory.equals(mCopySrcDevPath)) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (mNewProfile) {
							mCopyStatus = Def.DIFF_COPY_STATUS_SRC_DEV;
						} else {
							mCopyStatus = Def.DIFF_COPY_STATUS_SEL_PROFILE;
						}
						Mode_Select();
					} else {
						result = super.onKeyDown(keyCode, event);
					}
					break;

				// Back from destination device choice needs no folder check and always returns to
				// source selection.
				case Def.DIFF_COPY_STATUS_DST_DEV:
					mCopyStatus = Def.DIFF_COPY_STATUS_SRC_SEL;
					Mode_Select();
					break;

				// In copying, Back rewinds only at the destination device root. In deeper folders
				// the base class handles the key.
				case Def.DIFF_COPY_STATUS_COPY:
					if (mCurrentDirectory.equals(mCopyDstDevPath)) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						mCopyStatus = Def.DIFF_COPY_STATUS_DST_DEV;
						Mode_Select();
					} else {
						result = super.onKeyDown(keyCode, event);
					}
					break;

				default:
					result = super.onKeyDown(keyCode, event);
					break;
				}

			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			if (mFlagShowMenu)
			{
				result = super.onKeyUp(keyCode, event);
			}
			else
			{

				if (keyCode == KeyEvent.KEYCODE_BACK) {

					switch (mCopyStatus) {
					case Def.DIFF_COPY_STATUS_SEL_PROFILE:
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("finish", false);
						data.putExtras(bundle);
						setResult(RESULT_CANCELED, data);
						finish();
						break;

					case Def.DIFF_COPY_STATUS_SRC_DEV:
						mCopyStatus = Def.DIFF_COPY_STATUS_SEL_PROFILE;
						Mode_Select();
						break;

					case Def.DIFF_COPY_STATUS_SRC_SEL:
						if (mCurrentDirectory.equals(mCopySrcDevPath)) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (mNewProfile) {
								mCopyStatus = Def.DIFF_COPY_STATUS_SRC_DEV;
							} else {
								mCopyStatus = Def.DIFF_COPY_STATUS_SEL_PROFILE;
							}
							Mode_Select();
						} else {
							result = super.onKeyUp(keyCode, event);
						}
						break;

					case Def.DIFF_COPY_STATUS_DST_DEV:
						mCopyStatus = Def.DIFF_COPY_STATUS_SRC_SEL;
						Mode_Select();
						break;

					case Def.DIFF_COPY_STATUS_COPY:
						if (mCurrentDirectory.equals(mCopyDstDevPath)) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							mCopyStatus = Def.DIFF_COPY_STATUS_DST_DEV;
							Mode_Select();
						} else {
							result = super.onKeyUp(keyCode, event);
						}
						break;

					default:
						result = super.onKeyUp(keyCode, event);
						break;
					}

				} else {
					result = super.onKeyUp(keyCode, event);
				}
			}
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		LogUtils.d(TAG, "onKeyLongPress  " + keyCode);
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	protected void doSdcardMounted(String strPath) {
		LogUtils.d(TAG, "Sdcard mounted");
		Funcs.log("DiffCopy.doSdcardMounted(" + strPath);
		int index;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mStorageMgr.updateStorageInfo(this);
		mStorageMgr.save(this);

		// Starts at -1, so a set source index whose path is null ends up as -1.
		index = -1;
		if (mCopySrcDev >= 0) {
			if (mCopySrcDevPath != null) {
				index = mStorageMgr
						.searchFirstStorageInfoByIncludePath(mCopySrcDevPath
								.getSafile());
			}
			if (index != mCopySrcDev) {
				mCopySrcDev = index;
			}
		}

		if (mCopyDstDev >= 0) {
			if (mCopyDstDevPath != null) {
				index = mStorageMgr
						.searchFirstStorageInfoByIncludePath(mCopyDstDevPath
								.getSafile());
			}
			if (index != mCopyDstDev) {
				mCopyDstDev = index;
			}
		}

		// Cancels an open dialog and rebuilds the screen for the current state, so a device list
		// is rebuilt from the refreshed storage info.
		if (mCurrentDialog.isShowing()) {
			mCurrentDialog.cancel();
			Mode_Select();
		}
	}

	@Override
	protected void doSdcardUnMounted(String strPath) {
		LogUtils.d(TAG, "Sdcard unmounted");
		Funcs.log("DiffCopy.doSdcardUnMounted(" + strPath);
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		StorageMgr.StorageInfo info;
		mStorageMgr.updateStorageInfo(this);
		mStorageMgr.save(this);

		// 抜かれた
		LogUtils.d(TAG, "UsbDevice.getStorageList : "
				+ String.valueOf(UsbDevice.storageList.size()));
		{
			// Losing every USB storage ends the activity whatever state it is in.
			info = mStorageMgr.getStorageInfoByType(Safile.PATHTYPE_USB);
			if (info == null || info.mSafile == null) {
				// USBメモリが抜かれたのでEasyCopyは強制終了
				finish();
				return;
			}
		}

		{
			// Only the states after profile choice have chosen devices to re-check. While a profile
			// is made or chosen only the USB presence check above applies.
			if (mCopyStatus != Def.DIFF_COPY_STATUS_SEL_PROFILE
					&& mCopyStatus != Def.DIFF_COPY_STATUS_NEW_PROFILE) {
				if (strPath == null) {
					// strPathが不明なので、src,dstが存在するかを調べる
					if (mCopySrcDevPath != null) {
						if (!mCopySrcDevPath.exists()) {
							// src無効（抜かれた）
							mCopyStatus = Def.DIFF_COPY_STATUS_SRC_DEV;
							Mode_Select();
						}
					}
					if (mCopyDstDevPath != null) {
						if (!mCopyDstDevPath.exists()) {
							// dst無効（抜かれた）
							mCopyStatus = Def.DIFF_COPY_STATUS_DST_DEV;
							Mode_Select();
						}
					}
				} else {
					// src,dstとどのmountpointが合致するか
					if (mCopySrcDevPath != null
							&& mCopySrcDevPath.getSafile().getAbsolutePath()
							.equalsIgnoreCase(strPath)) {
						mCopyStatus = Def.DIFF_COPY_STATUS_SRC_DEV;
						Mode_Select();
					}
					if (mCopyDstDevPath != null
							&& mCopyDstDevPath.getSafile().getAbsolutePath()
							.equalsIgnoreCase(strPath)) {
						mCopyStatus = Def.DIFF_COPY_STATUS_DST_DEV;
						Mode_Select();
					}
				}
				// The same re-lookup as in doSdcardMounted. A side with no path gets -1 first, so
				// only devices with a known root are searched again.
				if (mCopySrcDevPath == null) {
					mCopySrcDev = -1;
				}
				if (mCopySrcDev >= 0) {
					int index;
					index = mStorageMgr
							.searchFirstStorageInfoByIncludePath(mCopySrcDevPath
									.getSafile());
					if (index != mCopySrcDev) {
						mCopySrcDev = index;
					}
				}

				if (mCopyDstDevPath == null) {
					mCopyDstDev = -1;
				}
				if (mCopyDstDev >= 0) {
					int index;
					index = mStorageMgr
							.searchFirstStorageInfoByIncludePath(mCopyDstDevPath
									.getSafile());
					if (index != mCopyDstDev) {
						mCopyDstDev = index;
					}
				}

				// 抜かれたので、とりあえずダイアログはキャンセルする
				if (mCurrentDialog.isShowing()) {
					mCurrentDialog.cancel();
				}
			}
		}
	}

	/**
	 * 現在のフォルダの内容を読み込み直します
	 */
	@Override
	protected void refreshList() {
		LogUtils.d(TAG, "refreshList");
		View emptyView = findViewById(R.id.empty_text);
		emptyView.setVisibility(View.GONE);


		clearList();

		initIconManager();

		mProgressBar.setVisibility(View.VISIBLE);

		if (isThumbView()) {
			if (!mPreventBrowseUpList) {
				mParentDirectoryScanner = new SDCardDirectoryScanner(
						mIconManagement, mCurrentDirectory.getParentFolder(),
						mCurrentHandler, MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS, this);
				// The two run times swap with mBrowseState. While it is 1 the parent scanner gets
				// 300 and the current one 350, and otherwise the parent gets 350 and the current
				// one 300.
				if (mBrowseState == 1)
					// スクロール中
					mParentDirectoryScanner.setRunTime(300);
				else
					mParentDirectoryScanner.setRunTime(350);

				mParentDirectoryScanner.execute();
			}
			mPreventBrowseUpList = false;
		}

		mDirectoryScanner = new SDCardDirectoryScanner(mIconManagement,
				mCurrentDirectory, mCurrentHandler,
				MESSAGE_SHOW_DIRECTORY_CONTENTS, this);

		if (isThumbView()) {
			if (mBrowseState == 1) {
				// スクロール中
				mDirectoryScanner.setRunTime(350);
			} else {
				mDirectoryScanner.setRunTime(300);
			}
		}
		mDirectoryScanner.execute();

	}

	@Override
	protected void basicSearch(String keyWord) {
		// this is not used.
	}

	@Override
	protected void detailSearch(String keyWord, String mimetype, String folder,
			boolean subdir, boolean ulc) {
		// not use in this layout
	}

	/**
	 * Read by the right button to record the folder the copy started from.
	 */
	public BaseFile getCurrentDirectory() {
		return mCurrentDirectory;
	}

	@Override
	protected void onSetUpGesture() {
		// not use in this layout
	}

	@Override
	protected void onShowDirectoryContents(DirectoryContents contents) {

		super.onShowDirectoryContents(contents);

		// コピー対象選択中は、選択済みのファイルにチェックを付ける
		if (mCopyStatus == Def.DIFF_COPY_STATUS_SRC_SEL && mSelectFileList != null) {
			int cnt1 = mMainAdapter.getCount();
			int cnt2 = mSelectFileList.length;
			// Each row is compared with every chosen file until one matches. For example, 20 rows
			// and 3 chosen files take at most 60 comparisons. Rows or files without an id never
			// match.
			for (int n1 = 0; n1 < cnt1; n1++) {
				FileInfo item1 = (FileInfo) mMainAdapter.getItem(n1);
				if (item1 != null) {
					String src = item1.getStringId();
					if (src != null) {
						for (int n2 = 0; n2 < cnt2; n2++) {
							String dest = mSelectFileList[n2].getStringId();
							if (dest != null && src.equals(dest)) {
								item1.setSelected(true);
								break;
							}
						}
					}
				}
			}
			// The adapter is told of the new check states, and the notify time is recorded with
			// it.
			mMainAdapter.notifyDataSetChanged();
			mMainAdapter.setNotifyDataSetChangedTime(System.currentTimeMillis());
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// The menu is built only when empty. Resetting mOptionMenuSelected to OPTION_MENU_NONE keeps
		// a later open from showing the "others" items unless that option is chosen again.
		if (menu.size() <= 0) {
			// Only the "others" option builds items. For any other recorded option the menu stays
			// empty.
			switch (mOptionMenuSelected) {
			case Def.OPTION_MENU_OTHER_ID:
				menu.setHeaderTitle(R.string.cxtMenu_title_others);
				menu.add(0, Def.MENU_HOME, 0, R.string.cxtMenu_home);
				menu.add(0, Def.MENU_APP_SETTING, 0,
						R.string.cxtMenu_application_setting);
				menu.add(0, Def.MENU_APP_INFORMATION, 0,
						R.string.cxtMenu_application_information);
				menu.add(0, Def.MENU_HELP, 0, R.string.cxtMenu_help);
				break;
			}
			mOptionMenuSelected = Def.OPTION_MENU_NONE;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * Stores the id before acting, because opening the context menu calls onCreateContextMenu,
	 * which reads mOptionMenuSelected. Unknown ids return false so that onOptionsItemSelected
	 * falls back to the base class.
	 */
	private boolean doOptionItemSelected(int id) {
		mOptionMenuSelected = id;
		switch (mOptionMenuSelected) {
		case Def.OPTION_MENU_SORT_ID:
			showDialog(Def.DIALOG_SORT_CHOICE);
			break;

		case Def.OPTION_MENU_OTHER_ID:
			openContextMenu(mMainView);
			break;

		case Def.OPTION_MENU_FINISH:
			// アプリケーション終了
			showDialog(Def.DIALOG_APP_FINISH);
			break;

		default:
			return false;
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return doOptionItemSelected(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		mFlagShowMenu = true;
		menu.add(Menu.NONE, Def.OPTION_MENU_SORT_ID, Menu.NONE,
				R.string.optMenu_menu_sort).setIcon(R.drawable.icon_sort);
		menu.add(Menu.NONE, Def.OPTION_MENU_OTHER_ID, Menu.NONE,
				R.string.optMenu_menu_other).setIcon(R.drawable.icon_other);
		menu.add(Menu.NONE, Def.OPTION_MENU_FINISH, Menu.NONE,
				R.string.optMenu_menu_finish).setIcon(R.drawable.ic_lock_power_off);

		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.leftButton:
			// The left button does something only in destination choice or copying, where it
			// returns to source selection. In other states it is ignored.
			if (mCopyStatus == Def.DIFF_COPY_STATUS_DST_DEV
					|| mCopyStatus == Def.DIFF_COPY_STATUS_COPY) {
				// キャンセルボタン
				// 「コピー対象選択」に遷移
				mCopyStatus = Def.DIFF_COPY_STATUS_SRC_SEL;
				Mode_Select();
			}
			break;

		case R.id.rightButton:
			// The right button checks no state. It takes whatever is selected in the current
			// folder, and a non-empty selection starts the copy at once.
			mSelectCopyDirectory = getCurrentDirectory();
			mSelectFileList = getSelectedItems();

			if (mSelectFileList == null || mSelectFileList.length == 0) {
				ToastUtils.show(this, R.string.msg_easy_copy_no_select);
			} else {
				// OKボタン
				// 差分コピーを開始
				mCopyStatus = Def.DIFF_COPY_STATUS_COPY;
				// The selection becomes the copy list, and the move list is cleared so that only a
				// copy takes place.
				mCopyList = mSelectFileList;
				mMoveList = null;
				doDiffCopy();
			}

			break;

		default:
			super.onClick(view);
			break;
		}

	}

	// メインの画面
	protected void Mode_SelectMain() {
		mSelectMode = EASYCOPY_MODE_SELECT;
		SetToobarEnable(true);

		onSwitchModeView(EModeView.GRID_EASY);
		mCommentText.setText(R.string.msg_easy_copy_src);
		mButtonRight.setText(R.string.msg_easy_copy_backup);
		mButtonRight.setVisibility(android.view.View.VISIBLE);
		mButtonLeft.setVisibility(android.view.View.INVISIBLE);
	}

	// モード番号指定による画面切り替え
	protected void Mode_Select() {
		Message msg;

		switch (mCopyStatus) {
		case Def.DIFF_COPY_STATUS_NEW_PROFILE:
			msg = mCurrentHandler.obtainMessage(MESSAGE_PROFILE_CRE);
			msg.obj = mCopyStatus;
			msg.sendToTarget();
			break;

		case Def.DIFF_COPY_STATUS_SEL_PROFILE:
			msg = mCurrentHandler.obtainMessage(MESSAGE_PROFILE_SEL);
			msg.obj = mCopyStatus;
			msg.sendToTarget();
			break;

		case Def.DIFF_COPY_STATUS_SRC_DEV:
			// デバイス選択
			msg = mCurrentHandler.obtainMessage(MESSAGE_DEVICE_SEL);
			msg.obj = mCopyStatus;
			msg.sendToTarget();
			break;

		case Def.DIFF_COPY_STATUS_SRC_SEL:
			// コピー対象選択
			Mode_SelectMain();

			// コピー対象となるファイル・フォルダリストを取得
			mSelectFileList = ProfileItem.getProfileItem().getCopyList();
			mCopyList = mSelectFileList;

			// Moves to the source root only when a source device index is set, and otherwise stays
			// in the current folder.
			if (mCopySrcDev >= 0) {
				// コピー対象のフォルダ位置に移動
				goDir(mCopySrcDevPath);
			}

			break;

		case Def.DIFF_COPY_STATUS_DST_DEV:

			// コピー先選択
			Mode_SelectMain();

			// The storage list is refreshed before device types are counted, so the skip decision
			// below uses the devices present now.
			mStorageMgr.updateStorageInfo(this);
			mStorageMgr.save(this);
			boolean fInternal;
			int index;
			boolean fSd;
			boolean fUsb;

			index = mStorageMgr
					.searchFirstStorageInfoByType(Safile.PATHTYPE_STORAGE);
			fInternal = (index >= 0);
			index = mStorageMgr
					.searchFirstStorageInfoByType(Safile.PATHTYPE_SD);
			fSd = (index >= 0);
			index = mStorageMgr
					.searchFirstStorageInfoByType(Safile.PATHTYPE_USB);
			fUsb = (index >= 0);

			// Only when internal storage and SD exist and no USB does the destination skip the
			// dialog. SD is then chosen and the flow jumps straight to copying.
			if (!(fInternal && fSd && !fUsb)) {
				// Usb接続時などは dst 選択可能
				msg = mCurrentHandler.obtainMessage(MESSAGE_DEVICE_SEL);
				msg.obj = mCopyStatus;
				msg.sendToTarget();
			} else {
				// 内部ストレージとSDのみの場合はSDを自動選択
				mCommentText.setText(R.string.msg_diff_copy_dst);
				mButtonRight.setText(R.string.msg_easy_copy_backup);
				// If the manager has no entry for the SD index, mCopyDstDevPath keeps its previous
				// value. The state then moves to copying and Mode_Select runs again for that
				// state.
				mCopyDstDev = mStorageMgr
						.searchFirstStorageInfoByType(Safile.PATHTYPE_SD);
				StorageMgr.StorageInfo info = mStorageMgr
						.getStorageInfo(mCopyDstDev);
				if (info != null) {
					mCopyDstDevPath = new SDCardFile(info.mSafile);
				}

				mCopyStatus = Def.DIFF_COPY_STATUS_COPY;
				Mode_Select();
			}
			break;

		case Def.DIFF_COPY_STATUS_COPY:
			// Copying shows the left button as a way back, switches to the plain grid and opens
			// the destination root when a destination index is set.
			mButtonLeft.setText(R.string.msg_easy_copy_back);
			mButtonLeft.setVisibility(android.view.View.VISIBLE);

			onSwitchModeView(EModeView.GRID);

			if (mCopyDstDev >= 0) {
				// コピー先フォルダ位置に移動
				goDir(mCopyDstDevPath);
			}

			break;

		}

	}

	/**
	 * コピー完了ダイアログ生成
	 *
	 * @param folderNum
	 *            コピーしたフォルダ数
	 * @param fileNum
	 *            コピーしたファイル数
	 **/
	protected Dialog EasycopyResultDlg(int folderNum, int fileNum) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View layout = factory.inflate(R.layout.easycopy_result_layout,
				null);
		TextView txtSrcTitle = (TextView) layout.findViewById(R.id.copy_src_title);
		TextView txtSrcPath = (TextView) layout.findViewById(R.id.copy_src_path);
		TextView txtDstTitle = (TextView) layout.findViewById(R.id.copy_dst_title);
		TextView txtDstPath = (TextView) layout.findViewById(R.id.copy_dst_path);
		TextView txtFileNum = (TextView) layout.findViewById(R.id.copy_file_num);
		TextView txtMemo = (TextView) layout.findViewById(R.id.copy_memo);
		final CheckBox chkCheckBox = (CheckBox) layout.findViewById(R.id.checkBox1);

		txtSrcTitle.setText(R.string.msg_easy_copy_src_title);
		String dir = (mSelectCopyDirectory == null) ? "" : mSelectCopyDirectory
				.getVisibleString(this);
		txtSrcPath.setText(dir);
		txtDstTitle.setText(R.string.msg_easy_copy_dst_title);
		BaseFile f = new SDCardFile(mCopyDstDevPath);
		f.setSubPath(Def.DIFF_COPY_FOLDER);
		txtDstPath.setText(f.getVisibleString(this));

		// For example, folderNum 2 and fileNum 15 give the folder label, "2個 ", the file label and
		// "15個" joined into one line.
		txtFileNum.setText(getResources().getString(
				R.string.msg_easy_copy_folder_num)
				+ String.valueOf(folderNum)
				+ "個 "
				+ getResources().getString(R.string.msg_easy_copy_file_num)
				+ String.valueOf(fileNum) + "個");
		txtMemo.setText(R.string.msg_easy_copy_memo);
		chkCheckBox.setText(R.string.msg_easy_copy_del_check);
		((LinearLayout) layout.findViewById(R.id.layout_memo))
				.setVisibility(android.view.View.VISIBLE);

		mEasyCopyResultDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.msg_easy_copy_result_title)
				.setIcon(android.R.drawable.ic_dialog_info).setView(layout)
				.setPositiveButton(R.string.btn_cancel_go_screen,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The checkbox is read before the dialog is removed. Only then is
								// the delete-or-finish path chosen.
								mDeleteSrc = chkCheckBox.isChecked();
								removeDialog(Def.DIALOG_EASYCOPY_RESULT);

								if (mDeleteSrc) {

									// The delete list is made from mCopyList, the list just
									// copied, with one FileInfo for each entry. It is the list the
									// delete dialog acts on.
									mDeleteList = new FileInfo[mCopyList.length];
									for (int i = 0; i < mCopyList.length; i++) {
										mDeleteList[i] = new FileInfo(
												DiffCopy.this, mCopyList[i],
												null, 0);
									}

									// 削除の確認画面表示
									showDialog(Def.DIALOG_DELETE);

									Intent data = new Intent();
									Bundle bundle = new Bundle();
									bundle.putBoolean("finish", false);
									data.putExtras(bundle);
									setResult(RESULT_OK, data);

									LogUtils.d(TAG, "sendToTarget:MESSAGE_DELETE");
									Message msg = mCurrentHandler
											.obtainMessage(MESSAGE_DELETE);
									msg.obj = mCopyStatus;
									msg.sendToTarget();
								} else {
									// Without deletion the activity ends at once with RESULT_OK.
									Intent data = new Intent();
									Bundle bundle = new Bundle();
									bundle.putBoolean("finish", false);
									data.putExtras(bundle);
									setResult(RESULT_OK, data);

									finish();
								}
							}
						}).create();

		return mEasyCopyResultDialog;

	}

	/**
	 * Stores the copy list and current folder in the current profile, picks the destination root
	 * and starts a DiffCopyTask. The task reports back with MESSAGE_DELETE_SRC. Nothing happens
	 * while mCopyList is null.
	 */
	public void doDiffCopy() {
		Funcs.log("doDiffCopy---");
		if (mCopyList != null) {
			Funcs.log("doDiffCopy---  (mCopyList != null)");
			ProfileItem profile = ProfileItem.getProfileItem();

			profile.setCopyList(mCopyList);
			// The destination set here is replaced by the VELBEMEX/SmartCopy folder when the copy
			// completes.
			profile.setDstPath(mCurrentDirectory);

			String title = getString(R.string.file_copying);

			// USBデバイスがあればコピー先にする
			int idx = mStorageMgr
					.searchFirstStorageInfoByType(Safile.PATHTYPE_USB);
			if (idx >= 0) {
				StorageMgr.StorageInfo info = mStorageMgr.getStorageInfo(idx);
				if (info != null) {
					Funcs.log("doDiffCopy--- USB Device!!");
					Funcs.log("doDiffCopy--- index = " + idx);
					Funcs.log("doDiffCopy--- info.mSafile = " + info.mSafile);
					mCopyDstDev = idx;
					mCopyDstDevPath = new SDCardFile(info.mSafile);
				}
			}

			// If the manager has no entry with a root for mCopyDstDev, the task receives a null
			// destination folder.
			BaseFile dstdir = null;
			StorageMgr.StorageInfo info = mStorageMgr
					.getStorageInfo(mCopyDstDev);
			if (info != null && info.mSafile != null) {
				dstdir = new SDCardFile(info.mSafile);
				dstdir.setSubPath(Def.DIFF_COPY_FOLDER);
			}
			mTask = new DiffCopyTask(this, dstdir, profile, title,
					mCurrentHandler, MESSAGE_DELETE_SRC, mLog, mMimeTypes);

			mTask.execute();
		}
	}

	@Override
	protected void handleMessage(Message message) {

		switch (message.what) {
		case MESSAGE_REFERSH: {
			// The task reference is dropped before the activity finishes with RESULT_OK.
			mTask = null;
			LogUtils.d(TAG, "Received message MESSAGE_REFERSH");
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("finish", false);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
			break;
		}

		case MESSAGE_DELETE_SRC:
			// コピー完了
			mCopyNum = (int[]) message.obj;

			// A negative first count ends the activity as canceled, with no profile save and no
			// result dialog.
			if (mCopyNum[0] < 0) {
				setResult(RESULT_CANCELED, null);
				finish();
				break;
			}

			// コピー先にプロファイルを保存
			StorageMgr.StorageInfo info = mStorageMgr.getStorageInfo(mCopyDstDev);
			if (info != null && info.mSafile != null) {
				// Finds or creates the two-level folder under the destination root. A step that
				// can neither be found nor created skips the profile save, but the result dialog
				// still opens.
				Safile elecomfolder = info.mSafile.getSubPath("VELBEMEX");
				if (elecomfolder == null) {
					elecomfolder = info.mSafile.createFolder("VELBEMEX");
				}
				if (elecomfolder != null) {
					Safile copyfolder = elecomfolder.getSubPath("SmartCopy");
					if (copyfolder == null) {
						copyfolder = elecomfolder.createFolder("SmartCopy");
					}
					if (copyfolder != null) {
						SDCardFile dstfolder = new SDCardFile(copyfolder);

						ProfileItem profile = ProfileItem.getProfileItem();
						profile.setCopyList(mCopyList);
						profile.setProcDate(new Date());
						profile.setDstPath(dstfolder);

						// The profile now points at the destination folder and carries the
						// processing date. It is saved twice, once with index 0 and once with the
						// destination device index.
						profile.saveFile(false, 0, mStorageMgr);
						profile.saveFile(true, mCopyDstDev, mStorageMgr);
					}
				}
			}

			showDialog(Def.DIALOG_EASYCOPY_RESULT);
			break;

		case MESSAGE_PROFILE_CRE:
			// 新規プロファイル作成
			showDialog(Def.DIALOG_NEW_DIFFCOPY_PROFILE);
			break;

		case MESSAGE_PROFILE_SEL:
			// プロファイル選択（新規追加可・リスト削除可）
			showDialog(Def.DIALOG_SEL_DIFFCOPY_PROFILE);
			break;

		case MESSAGE_PROFILE_DELETE:
			// プロファイル削除確認
			mDelProfile = ((int[])message.obj)[0];
			showDialog(Def.DIALOG_DELETE_PROFILE);
			break;

		case MESSAGE_DEVICE_SEL:
			// デバイス選択
			showDialog(Def.DIALOG_SELECT_DEVICE);
			break;

		case MESSAGE_DELETE:
			LogUtils.d(TAG, "handleMessage:MESSAGE_DELETE");
			// 削除の確認画面表示
			showDialog(Def.DIALOG_DELETE);
			break;

		default:
			super.handleMessage(message);
		}

		System.gc();
	}

	/**
	 * Maps a row of the device dialog to a StorageMgr index. With fInner true the index passes
	 * through unchanged. With fInner false the dialog leaves out internal storage entries, so
	 * rows are counted over non-internal entries only. Example: entries [internal, USB, SD] map
	 * row 0 to index 1 and row 1 to index 2. If the row is not found, the row number is returned
	 * as is.
	 */
	private int btnIndex2StorageMgrIndex(int index, boolean fInner) {
		int ret = index;
		int n;
		if (!fInner) {
			// 内部ストレージ未使用時はインデックスがずれる
			n = 0;
			for (int i = 0; i < mStorageMgr.getNumStorageInfo(); ++i) {
				StorageMgr.StorageInfo info = mStorageMgr.getStorageInfo(i);
				if (info != null && info.mType != 1) {
					if (n == index) {
						ret = i;
						break;
					} else {
						++n;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Wraps a storage entry's root as a browsable file. The result is null when the manager
	 * returns no entry or the entry has no root.
	 */
	private BaseFile getStorageMgrIndexedBaseFile(int index) {
		BaseFile ret = null;
		StorageMgr.StorageInfo info = mStorageMgr.getStorageInfo(index);
		if(info != null && info.mSafile != null) {
			ret = new SDCardFile(info.mSafile);
		}
		return ret;
	}

	/**
	 * Source device choice records the source and moves to source selection. Any other state
	 * records the destination and moves to copying.
	 */
	private void onClickDevSelect(int whichButton) {
		// Source rows are stored as they are, because the source device dialog lists every entry.
		if (mCopyStatus == Def.DIFF_COPY_STATUS_SRC_DEV) {
			// コピー元選択
			mCopySrcDev = whichButton;
			mCopySrcDevPath = getStorageMgrIndexedBaseFile(mCopySrcDev);
			mCopyStatus = Def.DIFF_COPY_STATUS_SRC_SEL;
		} else {
			// コピー先選択
			mCommentText.setText(R.string.msg_diff_copy_dst);
			mButtonRight.setText(R.string.msg_easy_copy_backup);
			// Destination rows come from the device dialog opened for the destination, which leaves
			// out internal storage, so the row must be translated. Source rows include every entry
			// and are used directly above.
			mCopyDstDev = btnIndex2StorageMgrIndex(whichButton, false);
			mCopyDstDevPath = getStorageMgrIndexedBaseFile(mCopyDstDev);
			mCopyStatus = Def.DIFF_COPY_STATUS_COPY;
		}
		Mode_Select();
	}


	@Override
	protected Dialog onCreateDialog(int id) {
		StorageMgr.StorageInfo info;
		switch (id) {
		case Def.DIALOG_SELECT_DEVICE:

			// デバイス選択
			boolean fInner; // 内部ストレージを含めるか

			// Internal storage is offered only outside destination choice, that is, only as a
			// source and not as a destination.
			if (mCopyStatus != Def.DIFF_COPY_STATUS_DST_DEV) {
				fInner = true; // 内部ストレージを含める
			} else {
				fInner = false; // 内部ストレージを含めない
			}
			// Without internal storage, the row count is the number of entries left after
			// filtering. It sizes strList, so the rows line up with btnIndex2StorageMgrIndex.
			int num = mStorageMgr.getNumStorageInfo();
			if (!fInner) {
				// 内部ストレージを除いた項目数
				num = 0;
				for (int i = 0; i < mStorageMgr.getNumStorageInfo(); ++i) {
					info = mStorageMgr.getStorageInfo(i);
					if (info != null && info.mType != 1) {
						++num;
					}
				}
			}

			final String[] strList = new String[num];

			int n = 0;
			for (int i = 0; i < mStorageMgr.getNumStorageInfo(); ++i) {
				info = mStorageMgr.getStorageInfo(i);
				if (info != null) {
					if (!fInner) {
						// 内部ストレージを含めない
						if (info.mType == Safile.PATHTYPE_STORAGE) {
							continue;
						}
					}

					strList[n] = info.mName;
					++n;
				}
			}
			mCurrentDialog = new AlertDialog.Builder(this).setIcon(R.drawable.fe_dialog)
					.setTitle(R.string.cxtMenu_title_easy_mode)
					.setItems(strList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							removeDialog(Def.DIALOG_SELECT_DEVICE);

							mStorageMgr.getStorageInfo(whichButton);

							// The tapped row goes in as the extra value and comes back in
							// onResult, where onClickDevSelect turns it into a source or
							// destination choice. The flag is true in every state except source
							// device choice.
							mSafUi.showGuidAndPickerIfNeed(whichButton, (mCopyStatus != Def.DIFF_COPY_STATUS_SRC_DEV), mStorageMgr, new SafUi.OnResultListener(){
								@Override
								public void onResult(boolean fPickerReq,
										int extra) {
									onClickDevSelect(extra);
								}
							}, whichButton);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Below API 11 any key removes the dialog. Back rewinds the state, and
						// other keys are reported as handled. From 11 up this returns false and
						// cancelling is left to the cancel listener.
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							boolean result = false;
							// Api Level 11未満の場合
							if (!(android.os.Build.VERSION.SDK_INT >= 11)) {
								removeDialog(Def.DIALOG_SELECT_DEVICE);
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									switch (mCopyStatus) {

										case Def.DIFF_COPY_STATUS_SRC_DEV:
											try {
												Thread.sleep(500);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											mCurrentDialog.dismiss();
											mCopyStatus = Def.DIFF_COPY_STATUS_SEL_PROFILE;
											Mode_Select();
											break;

										case Def.DIFF_COPY_STATUS_DST_DEV:
											mCopyStatus = Def.DIFF_COPY_STATUS_SRC_SEL;
											Mode_Select();
											break;

										default:
											break;
									}
								} else {
									result = true;
								}
							}
							return result;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						// From API 11 up, cancelling rewinds the state as the key listener does on
						// older versions. After that, the dialog is always removed and the screen
						// for the state now set is shown.
						@Override
						public void onCancel(DialogInterface dialog) {
							// Api Level 11以上の場合
							if (android.os.Build.VERSION.SDK_INT >= 11) {
								removeDialog(Def.DIALOG_SELECT_DEVICE);
								switch (mCopyStatus) {
									case Def.DIFF_COPY_STATUS_SRC_DEV:
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										mCurrentDialog.dismiss();
										mCopyStatus = Def.DIFF_COPY_STATUS_SEL_PROFILE;
										Mode_Select();
										break;

									case Def.DIFF_COPY_STATUS_DST_DEV:
										mCopyStatus = Def.DIFF_COPY_STATUS_SRC_SEL;
										Mode_Select();
										break;

									default:
										Mode_Select();
										break;
								}
							}
							removeDialog(Def.DIALOG_SELECT_DEVICE);
							Mode_Select();
						}
					}).create();

			// Touches outside the dialog are ignored, so it closes only through a row, Back or
			// cancel.
			mCurrentDialog.setCanceledOnTouchOutside(false);
			break;

		case Def.DIALOG_NEW_DIFFCOPY_PROFILE:
			// showNewProfileDialog shows its own dialog and stores it in mCurrentDialog, which is
			// then returned below.
			showNewProfileDialog();
			break;

		case Def.DIALOG_SEL_DIFFCOPY_PROFILE:

			// プロファイル選択
			LayoutInflater factory = LayoutInflater.from(this);
			final View layout_proList = factory.inflate(R.layout.dialog_select_profile, null);

			final ListView listView = (ListView) layout_proList.findViewById(R.id.listView1);

			// Profile names come first and one "add profile" row follows at position mProfileCnt.
			// For example, with 3 profiles rows 0 to 2 are profiles and row 3 adds a new one.
			ArrayList<String> items = new ArrayList<String>();

			for (int n1 = 0; n1 < ProfileItem.mProfileCnt; ++n1) {
				items.add(ProfileItem.mProfileList.get(n1).getName());
			}
			// 最後に「プロファイル追加」
			items.add(getResources().getString(R.string.cxtMenu_add_profile));

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1, items);
			listView.setAdapter(adapter);

			// プロファイル削除ダイアログ用リスナー
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long rowId) {

					// add_profile以外なら選択可
					if (position != ProfileItem.mProfileCnt) {
						removeDialog(Def.DIALOG_SEL_DIFFCOPY_PROFILE);
						Message msg = mCurrentHandler.obtainMessage(MESSAGE_PROFILE_DELETE);
						int[] proNum = new int[1];
						proNum[0] = position ;
						msg.obj = proNum;
						msg.sendToTarget();
					}

					return false;
				}
			});

			// プロファイル選択ダイアログ用リスナー
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,long rowId) {

					removeDialog(Def.DIALOG_SEL_DIFFCOPY_PROFILE);

					// 最後の項目は「追加」
					if (position < ProfileItem.mProfileCnt) {
						// Choosing a profile makes it current and loads its file list. The source
						// device is found from the location of the first file.
						ProfileItem.mProfileIdx = (position);
						mSelectFileList = ProfileItem.getProfileItem().getCopyList();
						if (mSelectFileList != null) {
							mCopyList = mSelectFileList;
							mCopySrcDev = mStorageMgr.searchFirstStorageInfoByIncludePath(mCopyList[0].getSafile());
							StorageMgr.StorageInfo srcInfo = mStorageMgr.getStorageInfo(mCopySrcDev);
							// When no entry matches, the source path is built from a null root.
							mCopySrcDevPath = new SDCardFile(srcInfo != null ? srcInfo.mSafile : null);
							mNewProfile = true;
							mCopyStatus = Def.DIFF_COPY_STATUS_SRC_SEL;

							// Mode_Select first opens the source root. The current folder is then
							// set to the first file's parent, and the goDir below moves there so
							// that the profile's files are shown checked.
							Mode_Select();

							if (mSelectFileList != null && mSelectFileList.length != 0) {
								mCurrentDirectory = mSelectFileList[0].getParentFolder();
							}

						} else {
							// A profile with no file list still enters source selection, but
							// Mode_Select is skipped and only the current folder is reloaded.
							mCopyStatus = Def.DIFF_COPY_STATUS_SRC_SEL;
						}
						goDir(mCurrentDirectory);

					} else {
						showNewProfileDialog();
					}
				}
			});

			mCurrentDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.fe_dialog)
					.setTitle(R.string.cxtMenu_title_profile)
					.setView(layout_proList)

					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Any key removes the profile dialog, and every key is reported as
							// handled. Only Back also ends the activity as canceled.
							removeDialog(Def.DIALOG_SEL_DIFFCOPY_PROFILE);
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								// ファイルランチャーの終了
								Intent data = new Intent();
								Bundle bundle = new Bundle();
								bundle.putBoolean("finish", false);
								data.putExtras(bundle);

								setResult(RESULT_CANCELED, data);
								finish();
							}
							return true;
						}
					})

					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling profile choice ends the whole activity, because no
							// earlier stage exists.
							removeDialog(Def.DIALOG_SEL_DIFFCOPY_PROFILE);

							// ファイルランチャーの終了
							Intent data = new Intent();
							Bundle bundle = new Bundle();
							bundle.putBoolean("finish", false);
							data.putExtras(bundle);

							setResult(RESULT_CANCELED, data);
							finish();
						}
					}).create();

			mCurrentDialog.setCanceledOnTouchOutside(false);

			break;

		case Def.DIALOG_EASYCOPY_RESULT:
			// mCopyNum must already hold {folders, files}. MESSAGE_DELETE_SRC sets it before it
			// shows this dialog.
			mCurrentDialog = EasycopyResultDlg(mCopyNum[0], mCopyNum[1]);
			break;

		case Def.DIALOG_DELETE_PROFILE:
			// プロファイルの削除
			LogUtils.d(TAG, "createDialog:DIALOG_DELETE");
			if (mDelProfile >= 0) {
				mCurrentDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.delete_dialog_title)
						.setIcon(R.drawable.fe_dialog)
						.setMessage(
								getString(R.string.delete_dialog_other_mess))
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// After deleting, the profile list is reloaded from
										// storage and the profile dialog is rebuilt through
										// MESSAGE_PROFILE_SEL.
										removeDialog(Def.DIALOG_DELETE_PROFILE);
										ProfileItem profile = ProfileItem.mProfileList.get(mDelProfile);
										profile.removeFile();
										ProfileItem.getProfileList(DiffCopy.this);
										mCurrentHandler.obtainMessage(MESSAGE_PROFILE_SEL).sendToTarget();
									}
								})
						.setNegativeButton(R.string.btn_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										removeDialog(Def.DIALOG_DELETE_PROFILE);
										// Cancelling deletion also returns to the profile list.
										mCurrentHandler.obtainMessage(MESSAGE_PROFILE_SEL).sendToTarget();
									}
								}).create();
			}
			break;

		default:
			mCurrentDialog = null;
			return super.onCreateDialog(id);

		}

		return mCurrentDialog;
	}

	/**
	 * Shows a custom dialog for naming a new profile. The create button is enabled only while the
	 * text has a non-blank character. Creating the profile adds it, makes it current and moves on
	 * to source device choice, and cancelling ends the activity.
	 */
	protected void showNewProfileDialog() {

		final CustomizeConfirmDialog newProfileDialog = new CustomizeConfirmDialog(
				this);
		newProfileDialog.setTitle(R.string.new_profile_dialog_title);
		newProfileDialog.setIcon(R.drawable.fe_dialog);
		newProfileDialog.getPositiveButton().setEnabled(false);

		LayoutInflater factory = LayoutInflater.from(this);
		final View layout_copyLabel = factory.inflate(
				R.layout.dialog_new_folder, null);

		View tview = layout_copyLabel.findViewById(R.id.foldernametext);
		// フォルダ名のラベルは使わない
		tview.setVisibility(android.view.View.GONE);

		final EditText newProfileTxt = (EditText) layout_copyLabel
				.findViewById(R.id.foldername);

		newProfileTxt.setText("");

		newProfileTxt.addTextChangedListener(new TextWatcher() {
			// Text as it was before the latest edit. beforeTextChanged captures it, and
			// afterTextChanged restores it when an edit goes over the length limit.
			String preText = "";
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String s1 = s.toString();
				String ss = s1.trim();
				// Blank or whitespace-only text keeps the create button disabled.
				if(ss.equals("")){
					newProfileDialog.getPositiveButton().setEnabled(false);
				}else{
					newProfileDialog.getPositiveButton().setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				preText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

				String textStr = s.toString().trim();

				// 長すぎる場合は入力前の文字列に戻す
				if (textStr.length() > 254) {
					// setText runs this watcher again. The restored text passed this check before,
					// so the nested call does not revert it again.
					newProfileTxt.setText(preText);
					newProfileTxt.setSelection(newProfileTxt.getText()
							.toString().length());
					ToastUtils.show(DiffCopy.this, R.string.invalid_input_text_length);

				}
			}
		});

		newProfileDialog.setContent(layout_copyLabel);

		// Positiveボタン
		newProfileDialog.setPositiveButton(R.string.btn_create_new_profile,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						newProfileDialog.dismiss();
						// The name is used untrimmed. Only the enable check and the length check
						// trim it.
						String proname = newProfileTxt.getText().toString();
						ProfileItem profile = ProfileItem.createProfileItem(
								DiffCopy.this, proname, null);
						// addProfileItem returns the new profile's position, and that position
						// becomes the current profile.
						ProfileItem.mProfileIdx = ProfileItem
								.addProfileItem(profile);
						mNewProfile = true;
						mCopyStatus = Def.DIFF_COPY_STATUS_SRC_DEV;
						Mode_Select();
					}
				});

		// Negativeボタン
		newProfileDialog.setNegativeButton(R.string.btn_cancel,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						newProfileDialog.dismiss();
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putBoolean("finish", false);
						data.putExtras(bundle);
						setResult(RESULT_CANCELED, data);
						finish();
					}
				});

		newProfileDialog.show();

		mCurrentDialog = newProfileDialog;
	}

	/**
	 * Returns the position of the first profile whose name matches exactly and case-sensitively,
	 * or -1 when none matches. With duplicate names the lowest position wins.
	 */
	protected int getProfileIndex(String profileName) {
		// 一致 0～
		int result = -1;

		for (int i = 0; i < ProfileItem.mProfileCnt; i++) {
			if (profileName.equals(ProfileItem.mProfileList.get(i).getName())) {

				result = i;
				break;
			}
		}
		return result;
	}

}
