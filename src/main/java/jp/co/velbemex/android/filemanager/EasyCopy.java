package jp.co.velbemex.android.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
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
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.EasyCopyTask;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.SafUi;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;
import jp.co.lanvebex.android.smartcopy.R;

/********************************************************************************************/
/**
  * @class	EasyCopy
  * @brief	Easy copy activity
 */
public class EasyCopy extends BaseBrowser{
	private static String TAG = "[FE] EasyCopy";

	private Dialog mEasyCopyResultDialog;	//!< Easy Copy Result dialog
	private String mKeyWord = "";			//!< search display keywords
	private BaseFile mSelectCopyDirectory = null;
	private int mSelectMode = 0;			/* -1: SmartCopy */
    private BaseFile[] mSelectFileList = null;
	/**
	 * State of the delete-source check box when the result dialog was confirmed.
	 */
	private boolean mDeleteSrc = false;
    private boolean mChkDelProfile = false;
    /**
     * Folder and file counts from MESSAGE_DELETE_SRC, read by the result dialog.
     */
    private int [] mCopyNum = null;
    /**
     * Set when onKeyDown has handled a Back press, so its key up does not step a second time.
     */
    private boolean mBackKeyDown = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Funcs.log("EasyCopy.onCreate");

		// Received message listener start
        mCurrentHandler = new Handler() {
            public void handleMessage(Message message) {
            	EasyCopy.this.handleMessage(message);
            }
        };
        
        setContentView(R.layout.default_browser_view);

        // Get current directory
        mSelectMode = getIntent().getIntExtra(Def.EXTRA_COPY_MODE, 0);
		// SmartCopy mode. The saved profile's list becomes the copy list and the flow starts at
		// destination device choice (EASY_COPY_STATUS_DST_DEV). The list must hold at least one
		// item, since item 0 is read.
		if(mSelectMode == -1) {
            /* SmartCopy */
            mSelectFileList = ProfileItem.getProfileItem().getCopyList();
            mCopyList = mSelectFileList;

            // The source root is the storage holding the first item. If there is none, the storage
            // of the internal storage is used, and failing that the root of a default Safile.
            StorageMgr.StorageInfo st = mStorageMgr.getStorageInfoByIncludePath(mCopyList[0].getSafile());
            if( st == null ) {
                st = mStorageMgr.getStorageInfoByType(Safile.PATHTYPE_STORAGE);
            }
            if( st != null ) {
                mSelectCopyDirectory = new SDCardFile(st.mSafile);
            } else {
                mSelectCopyDirectory = new SDCardFile(new Safile());
                mSelectCopyDirectory = mSelectCopyDirectory.getStorageRoot();
            }

            // The source root is recorded so that Back at this root in source selection leads to
            // device selection.
            mCopySrcDevPath = new SDCardFile(mSelectCopyDirectory);
            mCurrentDirectory = mSelectFileList[0].getParentFolder();
            mCopyStatus = Def.EASY_COPY_STATUS_DST_DEV;
            
            Funcs.log("EasyCopy.onCreate 1 mCurrentDirectory = " + mCurrentDirectory);
            Funcs.log("EasyCopy.onCreate 1 mSelectFileList[0] = " + mSelectFileList[0]);
        } else {
        	/* Easy Copy */
            mCurrentDirectory = new SDCardFile(mHomePath);
        	// Easy Copy starts in the home folder with source device choice.
        	mCopyStatus = Def.EASY_COPY_STATUS_SRC_DEV;
            
            Funcs.log("EasyCopy.onCreate 2 mCurrentDirectory = " + mCurrentDirectory);
            Funcs.log("EasyCopy.onCreate 2 mHomePath = " + mHomePath);
        }

        /* View setting */
        setupView();
        ShowLayoutMode_Easy();

		// Initialize browse
		LogUtils.d(TAG, "Browse to start " + mKeyWord);
	    refreshList();

	    onSetUpGesture();

	    // Applied after the first listing is requested. For either device status this opens the
	    // device dialog.
	    Mode_Select();
	}

	protected void onResume() {
		super.onResume();
		onSetUpGesture();
	}

	/********************************************************************************************/
	/**
	  * @brief		Handle Finish activity
	  * @param	NONE
	  * @return		NONE
	 */
	@Override
	public void finish() {
		// When isVer11() holds, the recycle-bin schedule is stopped on leaving, unless isDelete()
		// is true.
		if (isVer11()) {
            if (!this.isDelete()) {
                RecycleBinControl.stopRecycleBinSchedule();
            }
        }

		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (isVer11()) {
            if (!this.isDelete()) {
                RecycleBinControl.stopRecycleBinSchedule();
            }
        }
		super.onDestroy();
		// Stop Accelerometer
		if (mAccelerometerManager.isListening()) {
		      // stop listening for shake
		      mAccelerometerManager.stopListening();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		LogUtils.d(TAG, "onKeyDown");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
			mBackKeyDown = true;

			// Back steps one stage back through the copy flow. In stages 1 and 3 it only steps
			// back from the device's root folder; in deeper folders the key falls through to the
			// base browser.
			switch (mCopyStatus) {
                case Def.EASY_COPY_STATUS_SRC_DEV:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("finish", false);
                    intent.putExtras(bundle);
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                    return false;
                    
                case Def.EASY_COPY_STATUS_SRC_SEL:
                	// Only at the source device root does Back return to device selection.
                	if(mCurrentDirectory.equals(mCopySrcDevPath) == true)
                	{
                		try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
                		mCopyStatus = Def.EASY_COPY_STATUS_SRC_DEV;
                        Mode_Select();
                        return false;
                	}
                	break;
                    
                case Def.EASY_COPY_STATUS_DST_DEV:
	            	mCopyStatus = Def.EASY_COPY_STATUS_SRC_SEL;
	                Mode_Select();
	                return false;
	            
	             case Def.EASY_COPY_STATUS_DST_SEL:
	             {
	            	 StorageMgr.StorageInfo st = mStorageMgr.getStorageInfo(mCopyDstDev);
					if(st != null)
					{
						// Only at the destination storage root does Back return to destination
						// device choice.
						if(mCurrentDirectory.getSafile().equals(st.mSafile)) {
							mCopyStatus = Def.EASY_COPY_STATUS_DST_DEV;
				            Mode_Select();
				            return false;
						}
					}
					break;
                }

                case Def.EASY_COPY_STATUS_COPY:
                    mCopyStatus = Def.EASY_COPY_STATUS_DST_SEL;
                    Mode_Select();
                    return false;
                    
				default:
					break;
            }
        }

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean backflg = false;
		LogUtils.d(TAG, "onKeyUp");
		LogUtils.d(TAG, "mCopyStatus="+mCopyStatus);
		LogUtils.d(TAG, "mFlagShowMenu="+mFlagShowMenu);
		// A press whose key down onKeyDown has already handled is not handled again.
		if (keyCode == KeyEvent.KEYCODE_BACK && mBackKeyDown) {
			mBackKeyDown = false;
			return super.onKeyUp(keyCode, event);
		}
		// On API 11 and later, a Back whose key down did not reach this screen is handled on key
		// up, but not while the options menu is open (mFlagShowMenu). The transitions mirror
		// onKeyDown.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !mFlagShowMenu){
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				switch (this.mCopyStatus) {
	            case Def.EASY_COPY_STATUS_SRC_DEV:
	                Intent intent = new Intent();
	                Bundle bundle = new Bundle();
	                bundle.putBoolean("finish", false);
	                intent.putExtras(bundle);
	                setResult(Activity.RESULT_CANCELED, intent);
	                finish();
					return backflg;
	            case Def.EASY_COPY_STATUS_SRC_SEL:
	                if(this.mCurrentDirectory.equals(mCopySrcDevPath) == true)
	            	{
	            		mCopyStatus = Def.EASY_COPY_STATUS_SRC_DEV;
	                    Mode_Select();
	                    return backflg;
	            	}
	            	break;
                case Def.EASY_COPY_STATUS_DST_DEV:
                	mCopyStatus = Def.EASY_COPY_STATUS_SRC_SEL;
                    Mode_Select();
					return backflg;
                case Def.EASY_COPY_STATUS_DST_SEL:
                {
                	 StorageMgr.StorageInfo st = mStorageMgr.getStorageInfo(mCopyDstDev);
     				if(st != null)
     				{
     					if(mCurrentDirectory.getSafile().equals(st.mSafile)) {
     						mCopyStatus = Def.EASY_COPY_STATUS_DST_DEV;
     			            Mode_Select();
     			            return backflg;
     					}
     				}
     				break;
                }
                case Def.EASY_COPY_STATUS_COPY:
                    mCopyStatus = Def.EASY_COPY_STATUS_DST_SEL;
                    Mode_Select();
                    return backflg;
                default:
                    break;
				}
	    	}
			backflg = super.onKeyUp(keyCode, event);
		}else{
			backflg = super.onKeyUp(keyCode, event);
		}
		return backflg;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		LogUtils.d(TAG, "onKeyLongPress  " + keyCode);
		return super.onKeyLongPress(keyCode, event);
	}

	@Override
	protected void doSdcardMounted(String strPath) {

		LogUtils.d(TAG, "Sdcard mounted");
		Funcs.log("EasyCopy.doSdcardMounted( " + strPath);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// The storage list is refreshed and saved before the indices below are resolved against
		// it.
		mStorageMgr.updateStorageInfo(this);
		mStorageMgr.save(this);

		// Re-assign device
		if (mCopySrcDev >= 0) {
			// Storage indices can shift after an update, so the source and destination indices are
			// looked up again from their saved root paths.
			int idx = mStorageMgr.searchFirstStorageInfoByIncludePath(mCopySrcDevPath.getSafile());
			if (idx != mCopySrcDev) {
				mCopySrcDev = idx;
			}
		}

		if (mCopyDstDev >= 0) {
			int idx = mStorageMgr.searchFirstStorageInfoByIncludePath(mCopyDstDevPath.getSafile());
			if (idx != mCopyDstDev) {
				mCopyDstDev = idx;
			}
		}

        if ( mCurrentDialog.isShowing() ) {
            mCurrentDialog.cancel();
        }
	}

	@Override
	protected void doSdcardUnMounted(String strPath) {
		LogUtils.d(TAG, "Sdcard unmounted");
		Funcs.log("EasyCopy.doSdcardUnMounted( " + strPath);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		mStorageMgr.updateStorageInfo(this);
		mStorageMgr.save(this);

		// A null path means the removed volume is unknown, so each selected root is tested for
		// existence instead.
		if( strPath == null ) {
			Funcs.log("EasyCopy.doSdcardUnMounted -- check unmount");
			if( mCopySrcDevPath != null ) {
				if( mCopySrcDevPath.exists() == false ) {
					Funcs.log("EasyCopy.doSdcardUnMounted -- src");
					mCopyStatus = Def.EASY_COPY_STATUS_SRC_DEV;
		            Mode_Select();
				}
			}

			if( mCopyDstDevPath != null ) {
				if( mCopyDstDevPath.exists() == false ) {
					Funcs.log("EasyCopy.doSdcardUnMounted -- dst");
					mCopyStatus = Def.EASY_COPY_STATUS_DST_DEV;
		            Mode_Select();
				}
			}
			Funcs.log("EasyCopy.doSdcardUnMounted -- check unmount end");
		} else {
			// A known path sends the flow back to source device choice if it was the source root,
			// or to destination device choice if it was the destination root.
			if( mCopySrcDevPath != null && mCopySrcDevPath.getSafile().equalsFilePath(strPath) == true ) {
				mCopyStatus = Def.EASY_COPY_STATUS_SRC_DEV;
	            Mode_Select();
			}
			if( mCopyDstDevPath != null && mCopyDstDevPath.getSafile().equalsFilePath(strPath) == true ) {
				mCopyStatus = Def.EASY_COPY_STATUS_DST_DEV;
	            Mode_Select();
			}
		}

		// Re-assign device
		Funcs.log("EasyCopy.doSdcardUnMounted -- mCopySrcDev = " + mCopySrcDev);
		// Without a source root there is nothing to resolve, so the index is marked unset (-1).
		if (mCopySrcDevPath == null) {
			mCopySrcDev = -1;
		}

		if (mCopySrcDev >= 0) {
			Funcs.log("EasyCopy.doSdcardUnMounted -- (1)");
			int idx = mStorageMgr.searchFirstStorageInfoByIncludePath(mCopySrcDevPath.getSafile());
			Funcs.log("EasyCopy.doSdcardUnMounted -- idx = " + idx);
			if (idx != mCopySrcDev) {
				Funcs.log("EasyCopy.doSdcardUnMounted -- idx != mCopySrcDev");
				mCopySrcDev = idx;
			}
		}

		if (mCopyDstDevPath == null) {
			mCopyDstDev = -1;
		}
		if (mCopyDstDev >= 0) {
			Funcs.log("EasyCopy.doSdcardUnMounted -- (2)");
			int idx = mStorageMgr.searchFirstStorageInfoByIncludePath(mCopyDstDevPath.getSafile());
			Funcs.log("EasyCopy.doSdcardUnMounted -- idx = " + idx);
			if (idx != mCopyDstDev) {
				Funcs.log("EasyCopy.doSdcardUnMounted -- idx != mCopySrcDev");
				mCopyDstDev = idx;
			}
		}
		Funcs.log("EasyCopy.doSdcardUnMounted -------");
		if ( mCurrentDialog.isShowing() ) {
			Funcs.log("EasyCopy.doSdcardUnMounted ---- mCurrentDialog.cancel");
            mCurrentDialog.cancel();
        }
		Funcs.log("EasyCopy.doSdcardUnMounted ---- end");
	}

	/********************************************************************************************/
	/**
	  * @brief		Refresh the current list
	  * @param		NONE
	  * @return		NONE
	 */
	protected void refreshList() {
		LogUtils.d(TAG, "refreshList");

		findViewById(R.id.empty_text).setVisibility(View.GONE);

		/* Clear the current list*/
		this.clearList();

		/* Initialize icon manager */
        initIconManager();

        mProgressBar.setVisibility(View.VISIBLE);
		/* Parent directory scanner thread */
		if (isThumbView()) {
		    // mPreventBrowseUpList skips the parent scan for one refresh only, and it is cleared
		    // below whatever its value.
		    if(!mPreventBrowseUpList) {
	    		// In thumbnail view the parent folder is also scanned and reports with message
	    		// 501; the current folder reports with 500. The run times swap with mBrowseState:
	    		// parent 300 and current 350 when it is 1, 350 and 300 otherwise.
	    		mParentDirectoryScanner = new SDCardDirectoryScanner(mIconManagement, mCurrentDirectory.getParentFolder(), mCurrentHandler, MESSAGE_SHOW_PARENT_DIRECTORY_CONTENTS, this);
	    		if(this.mBrowseState == 1)	mParentDirectoryScanner.setRunTime(300);
	    		else						mParentDirectoryScanner.setRunTime(350);
	            mParentDirectoryScanner.execute();
		    }
		    mPreventBrowseUpList = false;
		}

    	mDirectoryScanner = new SDCardDirectoryScanner(mIconManagement, mCurrentDirectory, mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS, this);
    	if (isThumbView()) {
            if(this.mBrowseState == 1) mDirectoryScanner.setRunTime(350);
        	else                       mDirectoryScanner.setRunTime(300);
        }
        mDirectoryScanner.execute();
	}


	/********************************************************************************************/
	/**
	  * @brief		Basic search (not used)
	  * @param		keyWord Keyword
	  * @return		NONE
	 */
	protected void basicSearch(String keyWord) {
	}

	/********************************************************************************************/
	/**
	  * @brief		Detailed search (not used)
	  * @param		keyWord		[in] Keyword
	  * @param		mimetype	[in] MimeType
	  * @param		folder		[in] Folder
	  * @param		subdir		[in] Flag for Sub Directory
	  * @param		ulc			[in]
	  * @return		NONE
	 */
	protected void detailSearch(String keyWord, String mimetype, String folder, boolean subdir, boolean ulc) {
	}

	/********************************************************************************************/
	/**
	  * @brief	Get current directory
	  * @param	NONE
	  * @return		Current directory
	 */
	public BaseFile getCurrentDirectory() {
		return mCurrentDirectory;
	}

	@Override
	protected void onSetUpGesture() {
    	//Do Nothing
	}

	/********************************************************************************************/
	/**
	  * @brief		Do operation after Directory contents
	  * @param		contents [in] Directory contents
	  * @return		NONE
	 */
	@Override
	protected void onShowDirectoryContents(DirectoryContents contents) {
        super.onShowDirectoryContents(contents);

        // When returning to source browsing with an earlier selection (Back from destination device
        // choice, or the SmartCopy list), listed items whose string id matches a remembered file
        // are checked again. This costs listed count × remembered count comparisons.
        if( this.mCopyStatus == Def.EASY_COPY_STATUS_SRC_SEL ) {
            // Re-select the previously selected files
            if( mSelectFileList != null ) {
                String fname1;
                String fname2;
                FileInfo it;
                int cnt = mMainAdapter.getCount();
                int hcnt = mSelectFileList.length;

                for(int i = 0; i < cnt; i++) {
                    it = (FileInfo)mMainAdapter.getItem(i);
                    if(it != null) {
                        fname1 = it.getStringId();
                        if( fname1 != null ) {
                            for( int h = 0; h < hcnt; h++ ) {
                                fname2 = mSelectFileList[h].getStringId();

                                if( fname2 != null ) {
                                    if( fname1.equals(fname2) == true ) {
                                        it.setSelected(true);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // The list is dropped after one pass, so only the first listing after returning is
                // re-selected.
                mSelectFileList = null;
                mMainAdapter.notifyDataSetChanged();
            }
        }
	}

	/********************************************************************************************/
	/**
	  * @brief		Context Menu create
	  * @param		menu		[in] Menu
	  * @param		menuInfo	[in] ContextMenuInfo
	  * @return		NONE
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	  	// Items are added only into an empty menu. The entries follow the last option id: "other"
	  	// gives the general entries and Easy Copy the storage choice.
	  	if(menu.size() <= 0) {
	  		switch(mOptionMenuSelected) {
				case Def.OPTION_MENU_OTHER_ID:
					menu.setHeaderTitle(R.string.cxtMenu_title_others);
					menu.add(0, Def.MENU_HOME, 0, R.string.cxtMenu_home);
					menu.add(0, Def.MENU_APP_SETTING, 0, R.string.cxtMenu_application_setting);
					menu.add(0, Def.MENU_APP_INFORMATION, 0, R.string.cxtMenu_application_information);
					menu.add(0, Def.MENU_HELP, 0, R.string.cxtMenu_help);
					break;

				case Def.OPTION_MENU_EASY_COPY_ID:
					menu.setHeaderTitle(R.string.cxtMenu_title_easy_mode);
					menu.add(0, Def.MENU_EASY_COPY_INNER, 0, R.string.cxtMenu_easy_mode_inner);
					menu.add(0, Def.MENU_EASY_COPY_SD, 0, R.string.cxtMenu_easy_mode_sd);
					break;

	  		}

	  		// Reset to an id that neither case handles, so a later context menu without a fresh
	  		// option selection stays empty.
	  		mOptionMenuSelected = Def.OPTION_MENU_NONE;
	  	}
	}

	/********************************************************************************************/
	/**
	  * @brief		The event handler OptionItemSelected
	  * @param		id [in] MenuItem Id
	  * @return		true if handled
	 */
	private boolean doOptionItemSelected(int id) {
		// Handle item selection
		boolean ret = true;
		mOptionMenuSelected = id;

	    switch(mOptionMenuSelected) {
	    	case Def.OPTION_MENU_SORT_ID:
	    		showDialog(Def.DIALOG_SORT_CHOICE);
	    		break;

	    	case Def.OPTION_MENU_OTHER_ID:
	    		openContextMenu(mMainView);
	    		break;

	    	case Def.OPTION_MENU_FINISH:
	    		showDialog(Def.DIALOG_APP_FINISH);
	    		break;

	    	default:
	    		// Unknown ids return false, so onOptionsItemSelected passes them to the base
	    		// class.
	    		ret = false;	// Do nothing.
	    }

	    return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if( doOptionItemSelected(item.getItemId()) == true ) return true;

		return super.onOptionsItemSelected(item);
	}

	/********************************************************************************************/
	/**
	  * @brief		Creates menus when pushed MenuKey
	  * @param		menu [in] Menu
	  * @return		true
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If it returns false, menu isn't displayed
        menu.clear();

        // Marks the menu as open, so onKeyUp skips its own Back handling.
        mFlagShowMenu = true;
        menu.add(0,
				Def.OPTION_MENU_SORT_ID,
				0,
				R.string.optMenu_menu_sort)
				.setIcon(R.drawable.icon_sort);

		menu.add(0,
				Def.OPTION_MENU_OTHER_ID,
				0,
			    R.string.optMenu_menu_other)
			    .setIcon(R.drawable.icon_other);

    	menu.add(0,
			     Def.OPTION_MENU_FINISH,
				 0,
				 R.string.optMenu_menu_finish)
				.setIcon(R.drawable.ic_lock_power_off);

		return true;
	}

    public void onClick(View v) {
        switch( v.getId() ) {
            case R.id.leftButton:
                if( mCopyStatus == Def.EASY_COPY_STATUS_DST_SEL ) {
                    // Back to the SRC Folder
                    mCopyStatus = Def.EASY_COPY_STATUS_SRC_SEL;
                    Mode_Select();
                } else if( mCopyStatus == Def.EASY_COPY_STATUS_COPY ) {
                    // Back to the destination device selection
                    mCopyStatus = Def.EASY_COPY_STATUS_DST_DEV;
                    Mode_Select();
                }
                break;
            case R.id.rightButton:
                if (mCopyStatus == Def.EASY_COPY_STATUS_SRC_SEL) {
                    // The folder the files were picked in becomes the source shown in the result
                    // dialog.
                    mSelectCopyDirectory = this.mCurrentDirectory;
                    mSelectFileList = getSelectedItems();

                    // An empty selection keeps the user in source selection and shows a toast.
                    if (mSelectFileList == null || mSelectFileList.length == 0) {
                        // No file select
                        ToastUtils.show(this, R.string.msg_easy_copy_no_select);
                    } else {
                        mCopyList = mSelectFileList;
                        mCopyStatus = Def.EASY_COPY_STATUS_DST_DEV;
                        Mode_Select();
                    }
                } else {
                    // Execute copy
                	mCopyStatus = Def.EASY_COPY_STATUS_COPY;
                	// This branch covers destination browsing. It clears any move list and then
                	// copies into the current folder.
                	mMoveList = null;
                    doEasyCopy();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Applies the UI for mCopyStatus: 0 is source device choice, 1 is browsing the source to pick
     * files, 2 is destination device choice and 3 is browsing the destination folder. Status 4
     * (copy running) has no case here, so the screen is left as it is.
     */
    protected void Mode_Select() {
        Message msg = null;
    	// Change mode selection
        switch( mCopyStatus ) {
        case Def.EASY_COPY_STATUS_SRC_DEV:
            SetToobarEnable(true);
        	onSwitchModeView(EModeView.GRID_EASY);
        	mCommentText.setText( R.string.msg_easy_copy_src );
        	mButtonRight.setText( R.string.msg_easy_copy_next );
		    mButtonRight.setVisibility(View.VISIBLE);
			mButtonLeft.setVisibility(View.INVISIBLE);
			// Selection dialog
			msg = mCurrentHandler.obtainMessage(MESSAGE_DEVICE_SEL);
			// The device dialog is opened through the handler (MESSAGE_DEVICE_SEL shows it), so it
			// appears after the current callback returns.
			msg.obj = mCopyStatus;
        	msg.sendToTarget();
        	break;
        	
        case Def.EASY_COPY_STATUS_SRC_SEL:
            SetToobarEnable(true);
            MediaShowSelect(Def.SHOW_MEDIA_TYPE_ALL);
        	onSwitchModeView(EModeView.GRID_EASY);
        	mCommentText.setText( R.string.msg_easy_copy_src );
        	mButtonRight.setText(R.string.msg_easy_copy_next);
		    mButtonRight.setVisibility(View.VISIBLE);
			mButtonLeft.setVisibility(View.INVISIBLE);
			// Go to the copy source device
            goDir(mCopySrcDevPath);
        	break;
        	
        case Def.EASY_COPY_STATUS_DST_DEV:
        	MediaShowSelect(Def.SHOW_MEDIA_TYPE_FOLDER);
        	mCommentText.setText( R.string.msg_easy_copy_dst );
        	mButtonRight.setText(R.string.msg_easy_copy_copy);
        	mButtonRight.setVisibility(View.VISIBLE);
			mButtonLeft.setText(R.string.msg_easy_copy_back);
			mButtonLeft.setVisibility(View.VISIBLE);

			// Reset on every destination device choice, so the profile prompt in Mode_SelectDst
			// can appear once for each chosen device.
			mChkDelProfile = false;
        	// Selection dialog
			msg = mCurrentHandler.obtainMessage(MESSAGE_DEVICE_SEL);
			msg.obj = mCopyStatus;
        	msg.sendToTarget();
        	break;
        	
        case Def.EASY_COPY_STATUS_DST_SEL:
        	Mode_SelectDst();
        	break;
        }
    }

    /**
     * Destination folder stage. Device index 0 is internal memory; any other index is entered at
     * its storage root. In Easy Copy mode, a device that already holds a profile (cnt != 0) first
     * asks for confirmation: OK enters the root, and Cancel finishes with RESULT_CANCELED.
     */
    protected void Mode_SelectDst() {

    	SetToobarEnable(false);
    	onSwitchModeView(EModeView.GRID);
    	MediaShowSelect(Def.SHOW_MEDIA_TYPE_FOLDER);
		mCommentText.setText( R.string.msg_easy_copy_dst );
    	mButtonRight.setText(R.string.msg_easy_copy_copy);
		mButtonRight.setVisibility(View.VISIBLE);
    	mButtonLeft.setText(R.string.msg_easy_copy_back);
		mButtonLeft.setVisibility(View.VISIBLE);
    	// Selected path
        if( mCopyDstDev == 0 ) {
        	// Internal memory
        	goInnerMem();
        }
        else {
        	// SD card
            int cnt = 0;
            
            // Select check file
            cnt = ProfileItem.getSDProfile(this, mCopyDstDev, mStorageMgr);

            // Ask for confirmation when the destination already has a profile
            if( mSelectMode != -1 && cnt != 0 && mChkDelProfile == false) {
                ProfileItem.getProfileItem();

                // Set before the dialog, so re-entering destination selection (Back from copying or
                // the left button) does not ask again for the same device.
                mChkDelProfile = true;

            	StorageMgr.StorageInfo stoageInfo = mStorageMgr.getStorageInfo(mCopyDstDev);
            	if( stoageInfo != null ) {
            		Safile safile = stoageInfo.mSafile;
            		safile = safile.getSubPathS(Def.PROFILE_FOLDER+File.separator+"SmartCopy.prof");

            		new FileInfo(this, new SDCardFile(safile),null,0);

            		final CustomizeConfirmDialog dialog = new CustomizeConfirmDialog(this);
                    dialog.setTitle(R.string.cxtMenu_easy_mode);
                    dialog.setContent(getString(R.string.msg_delete_sd_profile));
	        	 	dialog.setIcon(android.R.drawable.ic_dialog_alert);
	        	 	dialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
		        		public void onClick(View v) {
		        			dialog.dismiss();

		        			// Go to the destination device folder
			            	StorageMgr.StorageInfo stoageInfo = mStorageMgr.getStorageInfo(mCopyDstDev);
			            	if( stoageInfo != null ) {
								goDir(new SDCardFile(stoageInfo.mSafile));
						    }
		            	}
		        	});

		            dialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
		            	public void onClick(View v) {
		            		dialog.dismiss();
		            		// Cancel
		            		// Finish activity
		           		 	Intent intent = new Intent();
		           		 	Bundle bundle = new Bundle();
		           		 	bundle.putBoolean("finish", false);
		           		 	intent.putExtras(bundle);
		           		 	setResult(Activity.RESULT_CANCELED, null);
		           		 	finish();
		            	}
		        	});

	        	 	dialog.show();
            	}
            }
            else {
            	// Copy destination selection windows
            	StorageMgr.StorageInfo stoageInfo = mStorageMgr.getStorageInfo(mCopyDstDev);
            	if( stoageInfo != null ) {
					goDir(new SDCardFile(stoageInfo.mSafile));
			    }
            }
		}
    }

    public void doEasyCopy() {
        if(mCopyList != null) {
            String title = getString(R.string.file_copying);
            // Copies mCopyList into the current folder, which while copying is the chosen
            // destination. Completion is reported with MESSAGE_DELETE_SRC. With a null list
            // nothing starts and the status stays at copying.
            mTask = new EasyCopyTask(this, mCurrentDirectory, mCopyList, title, this.mCurrentHandler, MESSAGE_DELETE_SRC, mLog, this.mMimeTypes);
            mTask.execute();
        }
    }
	/********************************************************************************************/
	/**
	  * @brief		The process of receiving Messages
	  * @param		message [in] Messages
	  * @return		NONE
	 */
    protected void handleMessage(Message message) {
	    switch (message.what) {
	        case MESSAGE_REFERSH:
	            mTask = null;
	            LogUtils.d(TAG, "Received message MESSAGE_REFERSH");
	            Intent intent = new Intent();
	            Bundle bundle = new Bundle();
	            bundle.putBoolean("finish", false);
	            intent.putExtras(bundle);
				
	            setResult(Activity.RESULT_OK, intent);
	            finish();
	            break;

	        case MESSAGE_DELETE_SRC:
	        	// obj is an int[] holding the folder count at [0] and the file count at [1], as
	        	// passed to the result dialog. A negative [0] ends the activity as cancelled.
	        	mCopyNum = (int[])message.obj;
	        	if( mCopyNum[0] < 0 ) {
	        		setResult(Activity.RESULT_CANCELED, null);
	        		finish();
	        		break;
	        	}
	        	// Create smartCopy profile
	        	if( mSelectMode != -1 ) {
	        		// Outside SmartCopy mode the copy is saved as the "SmartCopy" profile, but
	        		// only when the destination lies on a known storage. With mProfileCnt at 0 or
	        		// no current profile a new profile is created; otherwise the loaded one is
	        		// overwritten with this list, date and destination.
	        		StorageMgr.StorageInfo st = mStorageMgr.getStorageInfoByIncludePath(mCurrentDirectory.getSafile());
	        		if( st != null ) {
						if(ProfileItem.mProfileCnt == 0 || ProfileItem.mProfileIdx < 0) {
		        			ProfileItem item = ProfileItem.createProfileItem(this, "SmartCopy", mCopyList);
		        			item.setProcDate(new Date());
		        	    	item.setDstPath(mCurrentDirectory);
		        			item.saveFile(true, mCopyDstDev, mStorageMgr);
		        		} else {
		        			ProfileItem item = ProfileItem.getProfileItem();
		        			item.setCopyList( mCopyList );
		        			item.setProcDate( new Date() );
		        			item.setName( "SmartCopy" );
		        	    	item.setDstPath(mCurrentDirectory);
		        			item.saveFile(true, mCopyDstDev, mStorageMgr);
		        		}
	        		}
	        	}
	        	// The result dialog reads mCopyNum, so the counts must be stored before this call.
	        	showDialog(Def.DIALOG_EASYCOPY_RESULT);
	            break;

	        case MESSAGE_DEVICE_SEL:
        		LogUtils.d(TAG, "Received message MESSAGE_DEVICE_SEL");

        		showDialog(Def.DIALOG_SELECT_DEVICE);

        		break;
	        case MESSAGE_DELETE:{
	        		LogUtils.d(TAG, "handleMessage:MESSAGE_DELETE");
	        		showDialog(Def.DIALOG_DELETE);
	        	}
	            break;

	        default:
	            super.handleMessage(message);
				break;
		}
	    System.gc();
    }

    /**
     * whichButton is the storage index picked in the device dialog. If that index has no storage
     * info, the previous root path is kept. Source device choice moves on to source browsing; any
     * other status moves on to destination browsing.
     */
    private void onClickDevSelect(int whichButton) {
        if( mCopyStatus == Def.EASY_COPY_STATUS_SRC_DEV ) {
            mCopySrcDev = whichButton;
        	StorageMgr.StorageInfo st = mStorageMgr.getStorageInfo(mCopySrcDev);

        	if( st != null ) {
        		mCopySrcDevPath = new SDCardFile(st.mSafile);
	        }
        } else {
        	mCopyDstDev = whichButton;
        	StorageMgr.StorageInfo st = mStorageMgr.getStorageInfo(mCopyDstDev);

        	if( st != null ) {
        		mCopyDstDevPath = new SDCardFile(st.mSafile);
        		Funcs.log("info.mSafile = " + st.mSafile);
	        }
        	Funcs.log("info = " + st);
        	Funcs.log("mCopyDstDev = " + mCopyDstDev);
        	Funcs.log("mCopyDstDevPath = " + mCopyDstDevPath);
        }

        if (mCopyStatus == Def.EASY_COPY_STATUS_SRC_DEV) {
            mCopyStatus = Def.EASY_COPY_STATUS_SRC_SEL;
            Mode_Select();
        }
        else {
        	// Go to the copy destination folder selection
            mCopyStatus = Def.EASY_COPY_STATUS_DST_SEL;
            Mode_Select();
        }
    }

    /**
     * On API 11 and later, cancelling the device dialog at source device choice finishes as
     * cancelled, at destination device choice returns to source browsing, and otherwise re-applies
     * the current stage. Older versions only re-apply, because Back is handled in the dialog's key
     * listener.
     */
    private void onCancelDevCelect() {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			switch (mCopyStatus) {
	            case Def.EASY_COPY_STATUS_SRC_DEV:
	            	LogUtils.d(TAG, "DIALOG_SELECT_DEVICE KeyBack");

	                Intent intent = new Intent();
	                Bundle bundle = new Bundle();
	                bundle.putBoolean("finish", false);
	                intent.putExtras(bundle);
					
	                setResult(Activity.RESULT_CANCELED, null);
	                finish();
	                break;
	            case Def.EASY_COPY_STATUS_DST_DEV:
	                this.mCopyStatus = Def.EASY_COPY_STATUS_SRC_SEL;
	                Mode_Select();
	                break;
	            default:
	            	Mode_Select();
				}
		}else{
			Mode_Select();
		}
	}
    
	/********************************************************************************************/
	/**
	  * @brief		Dialog creation
	  * @param		id [in] Dialog ID
	  * @return		Dialog [out] Created dialog
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
    	// need to build the AlertDialog
		switch(id) {
			// Device selection dialog
			case Def.DIALOG_SELECT_DEVICE: {
				Funcs.log("EasyCopy.onCreateDialog DIALOG_SELECT_DEVICE");
				// The storage list is refreshed each time the dialog is built. Every exit path
				// calls removeDialog(15), which drops the cached dialog so the next showDialog
				// rebuilds it with the current devices.
				mStorageMgr.updateStorageInfo(this);
				mStorageMgr.save(this);
				// Item positions equal storage indices, so whichButton maps straight to
				// getStorageInfo.
				String [] strList = new String[mStorageMgr.getNumStorageInfo()];
				for(int i = 0; i < mStorageMgr.getNumStorageInfo(); i++) {
					StorageMgr.StorageInfo info = mStorageMgr.getStorageInfo(i);
					if( info != null ) {
						strList[i] = info.mName;
					}
				}

				mCurrentDialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.fe_dialog)
					.setTitle(R.string.cxtMenu_title_easy_mode)
					.setItems(strList, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							EasyCopy.this.removeDialog(Def.DIALOG_SELECT_DEVICE);
							mStorageMgr.getStorageInfo(whichButton);
							// The second argument is true when choosing the destination. The index
							// passed last comes back as param and goes to onClickDevSelect.
							mSafUi.showGuidAndPickerIfNeed(whichButton, (mCopyStatus != Def.EASY_COPY_STATUS_SRC_DEV), mStorageMgr, new SafUi.OnResultListener() {
								public void onResult(boolean fOk, int param) {
									onClickDevSelect(param);
								}
							}, whichButton);
						}})

					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Before API 11 Back is handled here. Returning false leaves the key
							// to the dialog's default handling.
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
								EasyCopy.this.removeDialog(Def.DIALOG_SELECT_DEVICE);
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									switch (mCopyStatus) {
										case Def.EASY_COPY_STATUS_SRC_DEV:
											LogUtils.d(TAG, "DIALOG_SELECT_DEVICE KeyBack");

											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putBoolean("finish", false);
											intent.putExtras(bundle);
											
											setResult(Activity.RESULT_CANCELED, null);
											finish();
											break;

										case Def.EASY_COPY_STATUS_DST_DEV:
											mCopyStatus = Def.EASY_COPY_STATUS_SRC_SEL;
											Mode_Select();
											break;

										default:
											break;
									}
								}
							}
							return false;
						}})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							EasyCopy.this.removeDialog(Def.DIALOG_SELECT_DEVICE);
							onCancelDevCelect();
					}})
	            	.create();
                // Outside touches do not dismiss the list, so it can only be left by picking an
                // entry or cancelling.
                mCurrentDialog.setCanceledOnTouchOutside(false);
                break;
			}

			// Easy copy result dialog
			case Def.DIALOG_EASYCOPY_RESULT:
                // Uses the counts stored by MESSAGE_DELETE_SRC.
                mCurrentDialog = EasycopyResultDlg(mCopyNum[0], mCopyNum[1]);
			    break;

			default:
				mCurrentDialog = null;
				return super.onCreateDialog(id);
	    }

	    return mCurrentDialog;
	}

	protected Dialog EasycopyResultDlg( int folderNum, int fileNum ) {
		Funcs.log("EasycopyResultDlg - folderNum = " + folderNum);
		Funcs.log("EasycopyResultDlg - fileNum = " + fileNum);
		Funcs.log("EasycopyResultDlg - mSelectCopyDirectory = " + mSelectCopyDirectory);
		Funcs.log("EasycopyResultDlg - mCurrentDirectory = " + mCurrentDirectory);

		View large = LayoutInflater.from(this).inflate(R.layout.easycopy_result_layout,null);
        TextView textSrcTitle = (TextView)large.findViewById(R.id.copy_src_title);
        TextView textSrcPath = (TextView)large.findViewById(R.id.copy_src_path);
        TextView textDstTitle = (TextView)large.findViewById(R.id.copy_dst_title);
        TextView textDstPath = (TextView)large.findViewById(R.id.copy_dst_path);
        TextView textFileNum = (TextView)large.findViewById(R.id.copy_file_num);
        TextView textMemo = (TextView)large.findViewById(R.id.copy_memo);
        final CheckBox chkCheckBox = (CheckBox)large.findViewById(R.id.checkBox1);

		textSrcTitle.setText( R.string.msg_easy_copy_src_title );
        // The source shown is the folder the files were picked in, or in SmartCopy mode the
        // storage root chosen in onCreate. The destination shown is the current folder.
        textSrcPath.setText( (mSelectCopyDirectory != null)?mSelectCopyDirectory.getVisibleString(this):"" );
        textDstTitle.setText( R.string.msg_easy_copy_dst_title );
        textDstPath.setText( (mCurrentDirectory != null)?mCurrentDirectory.getVisibleString(this):"" );
        textFileNum.setText( getResources().getString(R.string.msg_easy_copy_folder_num) + String.valueOf(folderNum) + "個 " +
        		getResources().getString(R.string.msg_easy_copy_file_num) + String.valueOf(fileNum) + "個" );
        textMemo.setText( R.string.msg_easy_copy_memo );
        chkCheckBox.setText( R.string.msg_easy_copy_del_check );

        // SmartCopy runs hide the memo row.
        if( mSelectMode == -1 ) {
        	// In case of SmartCopy profile, To hide the memo.
        	LinearLayout layout_memo = (LinearLayout)large.findViewById(R.id.layout_memo);
        	layout_memo.setVisibility(View.GONE);
        }

		mEasyCopyResultDialog = new AlertDialog.Builder(this)
		.setTitle(R.string.msg_easy_copy_result_title)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(large)
		.setPositiveButton(R.string.btn_cancel_go_screen, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mDeleteSrc = chkCheckBox.isChecked();
				EasyCopy.this.removeDialog(Def.DIALOG_EASYCOPY_RESULT);
				// With deletion ticked the activity stays open. The copied items become
				// mDeleteList, the result carries delete=true, and MESSAGE_DELETE opens the delete
				// dialog for the deletion.
				if(mDeleteSrc == true)
				{
					mDeleteList = new FileInfo[mCopyList.length];
					for(int i = 0; i < mCopyList.length; i++)
					{
						mDeleteList[i] = new FileInfo(EasyCopy.this, mCopyList[i],null,0);
					}

                    Intent intent = new Intent();
	                Bundle bundle = new Bundle();
	                bundle.putBoolean("finish", false);
	                bundle.putBoolean("delete", true);
	                intent.putExtras(bundle);
					
	                setResult(Activity.RESULT_OK, intent);

	                LogUtils.d(TAG, "sendToTarget:MESSAGE_DELETE");
					
					Message msg = mCurrentHandler.obtainMessage(MESSAGE_DELETE);
					msg.obj = mCopyStatus;
	            	msg.sendToTarget();
				}
				else
				{
					Intent intent = new Intent();
	                Bundle bundle = new Bundle();
	                bundle.putBoolean("finish", false);
	                intent.putExtras(bundle);
					
	                setResult(Activity.RESULT_OK, intent);
					// Without deletion the activity ends with RESULT_OK.
					finish();
				}
		}}).create();
		return mEasyCopyResultDialog;
	}
}
