/*
 * Serves as the launch screen: it refreshes the stored storage list, then either kills its own
 * process when started with a "finish" extra or shows a usage agreement until acceptance is saved
 * in default shared preferences. After agreement it checks the first storage of type 2 and then of
 * type 3 for a profile through SafUi picker callbacks. A profile tied to another terminal offers
 * Easy Copy, a bad profile shows a warning, and otherwise the browser screen opens.
 * gotoBrowserScreen picks the CUI or default browser from the saved view kind and finishes this
 * activity, and mIsGuiSwitched keeps that from happening twice.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureStore;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.EasyCopy;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.cui.CUIActivity;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.easycopy.ProfileItem;
import jp.co.velbemex.android.filemanager.easycopy.UsbDevice;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.SafUi;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;
import jp.co.lanvebex.android.smartcopy.R;

public class InitialApp extends Activity {
	private final String TAG = "InitialApp";
	public static final String LICENSE_PREFERENCE = "license";
	/**
	 * Message code that handleMessage answers by killing the current process.
	 */
	public static final int MESSAGE_FIN = 900;
    public static final int LIST = 0;
    public static final int GRID = 1;
    public static final int THUMB_LEFT = 2;
    public static final int THUMB_RIGHT = 3;
    /**
     * Also used as the request code when Easy Copy is started, so onActivityResult handles its
     * result the same way as LICENSE_REQUEST.
     */
    public static final int BROWSE_SCREEN = 4;
    /**
     * Set by gotoBrowserScreen and checked by switchtoGUI, so later dialog or result callbacks
     * cannot start the browser a second time.
     */
    public boolean mIsGuiSwitched  = false;
	private static final String TUTORIAL = "tutorial";
	private static final int LICENSE_REQUEST = 1;
	private static final String LICENSE_PARA = "key";
	private static final String LICENSE_KEY = "4gsg43the3";
	private static final String ACTION_LICENSE = "jp.co.velbemex.android.filemanager.license.ACTION_LICENSE";
	public static final String AGREED = "agree";
	public static final String DATETIME_INFO = "DateTimeInfo";
	private CustomizeConfirmDialog mConfirmFreeVersionDialog;
	private AlertDialog mAgreementDialog;
	private EModeView mViewKind;
	private static final String fe_url= "https://market.android.com/details?id=jp.co.velbemex.android.filemanager.license";
    public static final String MODE_VIEW = "MODE_VIEW";

    private CustomizeConfirmDialog mAutoEasyCopyDialog;
    private int mProfileIdx;
    private ArrayList<ProfileItem> mProfileList = null;
    private StorageMgr mStorageMgr = null;
    private SafUi mSafUi = null;
    private String mStrTermId = null;
    private CustomizeConfirmDialog mAlartDlg = null;
    /**
     * Storage type handed to the browser as "defaultopentype"; 0 means no extra is sent, and
     * gotoBrowserScreen resets it to 0 after use.
     */
    private int mLaunchDevType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Funcs.dellogfile();
		Funcs.log("InitialApp.onCreate");

		Intent lIntent = getIntent();
		UsbDevice.getStorageList(this);

		// The storage list is loaded, refreshed and saved before any profile check, because
		// checkProfile looks storages up by type in this manager.
		mStorageMgr = new StorageMgr(this);
		mStorageMgr.load(this);
		mStorageMgr.updateStorageInfo(this);
		mStorageMgr.save(this);
		mStorageMgr.dbg();
		mSafUi = new SafUi(this);

		Boolean fin = lIntent.getBooleanExtra("finish", false);
		if (fin == true){
			// The handler is created on the main thread, so MESSAGE_FIN is handled only after
			// onCreate returns rather than killing the process inside it.
			Message msg = new Handler() {
				public void handleMessage(Message msg) {
					InitialApp.this.handleMessage(msg);
				}
			}.obtainMessage(MESSAGE_FIN);
			msg.sendToTarget();
		} else {
			showAgreementDialog(null);
		}

	}

	protected void handleMessage(Message msg) {
		if (msg.what == MESSAGE_FIN) {
			Process.killProcess(Process.myPid());
		}
	}

	/**
	 * 使用許諾同意画面を表示
	 * @param handler
	 */
	private void showAgreementDialog(Handler handler) {
		// ユーザー同意が済んでいるかチェック
		boolean agreed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(AGREED, false);
		// AGREED is written only by the agree button of dialog 1002; once set, startup skips the
		// agreement and goes straight to the profile checks.
		if (!agreed) {
			showDialog(1002);
		} else {
			checkLicense();
		}
	}

	private void checkLicense() {
		Funcs.log("checkLicense");
		// The device's ANDROID_ID is kept so a loaded profile's terminal id can be compared
		// against it.
		mStrTermId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		Funcs.log("TerminalID : " + mStrTermId);

		// check the storages of type 2, then of type 3.
		// if a profile exists for another terminal, automatically start Easy Copy
		// if the profile is bad, show a message dialog
		// otherwise go to GUI.
		Funcs.log("------------------------check profile 1");
		mLaunchDevType = 0;
		// Type 2 is checked first and type 3 only when type 2 reports 0. A positive result offers
		// Easy Copy (1003); a negative one shows the bad-profile warning (1007) with
		// mLaunchDevType set to the checked type so the browser opens that storage.
		checkProfile(2, new OnProfileCheck() {
			public void onCheck(int result, int devIdx) {
				Funcs.log("------------------------check profile 2 " + result);
				if (result > 0) {
					showDialog(1003);
				} else if (result < 0) {
					mLaunchDevType = 2;
					showDialog(1007);
				} else {
		        	// With no profile found, a pending SafUi guidance with a picker path decides
		        	// which storage type the browser opens.
		        	if (mSafUi.isShowGuidance() && mSafUi.getOpenPickerPath() != null) {
		        		mLaunchDevType = mSafUi.getOpenPickerPath().getPathType();
		        	}

	        		checkProfile(3, new OnProfileCheck() {
	        			public void onCheck(int result, int devIdx) {
	    					Funcs.log("------------------------check profile 3 " + result);
	    					// Cleared so the value chosen after the type 2 check does not carry
	    					// into the launch unless guidance is still pending.
	    					mLaunchDevType = 0;
	    					if (result > 0) {
								mLaunchDevType = 0;
	    						showDialog(1003);
	    					} else if (result < 0) {
								mLaunchDevType = 3;
								showDialog(1007);
    					    } else {
    				        	if (mSafUi.isShowGuidance() && mSafUi.getOpenPickerPath() != null) {
    				        		mLaunchDevType = mSafUi.getOpenPickerPath().getPathType();
    				        	}
	    			        	switchtoGUI();
	    					}
	        			}
	        		});
				}
			}
		});
	}

	private interface OnProfileCheck {
		// result: 1:exist, 0:empty, -1: bad
		void onCheck(int result, int devIdx);
	}
	/**
	 * Looks up the first storage of the given type; when it exists and its own type is 2 or 3,
	 * SafUi shows guidance and a picker if needed and the outcome is reported later from its
	 * callback. In every other case the listener is called at once with 0 and the looked-up index.
	 */
	private void checkProfile(int type, OnProfileCheck l) {
		Funcs.log("checkProfile( " + type);
		boolean f = false;
		// The SafUi callback below calls this field rather than l, so it reports to whichever
		// listener was set last.
		mOnProfileCheck = l;
		int index =  mStorageMgr.searchFirstStorageInfoByType(type);
		Funcs.log("checkProfile  index = " + index);
		StorageMgr.StorageInfo info = mStorageMgr.getStorageInfo(index);
    	if (info != null) {
    		Funcs.log("checkProfile  info.mSafile = " + info.mSafile);
    		Funcs.log("checkProfile  info.mType = " + info.mType);
    		if (info.mType == 3 || info.mType == 2) {
    			// get uri
    			f = true;
    			mSafUi.showGuidAndPickerIfNeed(index, false, mStorageMgr, new SafUi.OnResultListener() {
    				public void onResult(boolean fOk, int storageType) {
    					Funcs.log("checkProfile -> onResult " + fOk);
    					int result = 0;
    					int devIdx = 0;
    			        // The index is looked up again from the storage type SafUi returns, which
    			        // can differ from the type that was requested.
    			        devIdx = mStorageMgr.searchFirstStorageInfoByType(storageType);
    			        Funcs.log("checkProfile -> onResult devIdx = " + devIdx);
	    				if (fOk) {
    	    		        // Result becomes 1 only when an SD profile loads (count above 0) and
    	    		        // its terminal id is not this device's. A denied picker (fOk false)
    	    		        // leaves the result at 0.
    	    		        if (ProfileItem.getSDProfile(InitialApp.this, devIdx, mStorageMgr) > 0 &&
    	    		        		!ProfileItem.getProfileItem().chkTerminalId(mStrTermId)) {
    	    		        	result = 1;
    	    		        }
    	    			    // A bad-profile flag turns a result of 0 into -1, but never overrides
    	    			    // a 1.
    	    			    if(result <= 0 && ProfileItem.mBadProfileFlag) {
    	    				    result = -1;
    	    			    }
    	    			}
	    				mOnProfileCheck.onCheck(result, devIdx);
    				}
    			}, type);
    		}
    	}
    	// Reached with f false when no storage of this type is listed or its type is neither 2 nor
    	// 3.
    	if (!f) {
			Funcs.log("checkProfile  error ");
	       l.onCheck(0, index);
    	}
	}
	private OnProfileCheck mOnProfileCheck = null;

    /**
     * Concatenates year, month and day, padding month and day below 10 with a leading zero; for
     * example MONTH 3 and DATE 7 append "0307" after the year.
     */
    private String getCurrentDateTime(){
        String strDate = "";
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        strDate += year;
        strDate += ((month < 10) ? "0" : "") + month;
        strDate += ((day < 10) ? "0" : "") + day;
        return strDate;
    }

	/**
	 * Stored under DATETIME_INFO, where checkNewDate reads it back.
	 */
	private void saveDate(String date) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(DATETIME_INFO, date);
		editor.commit();
	}

	/**
	 * Returns true when no date has been saved yet or the saved string differs from the current
	 * one.
	 */
	private boolean checkNewDate() {
		String currentDate = getCurrentDateTime();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
    	String oldDate = preferences.getString(DATETIME_INFO, "");
    	if(oldDate=="" || !oldDate.equals(currentDate)){
    		return true;
    	}
    	return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		// SafUi sees every result first, since its picker results arrive through this activity
 		// too.
 		mSafUi.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the license or Easy Copy screen records the license as true. The screen
		// then finishes if the returned extras hold "finish" true; otherwise it continues to the
		// browser.
		if (requestCode == LICENSE_REQUEST || requestCode == BROWSE_SCREEN) {
			if (resultCode == Activity.RESULT_OK) {
				// ライセンスチェックOKの場合
				saveLicense(true);
			}

			boolean blnFinish = false;
			// ライセンスチェックにより終了するかチェック
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					blnFinish = extras.getBoolean("finish");
				}
			}

			if (blnFinish) {
				// 終了
				finish();
				return;
			} else {
				// 次画面へ
				switchtoGUI();
			}
		}

		// Any other request whose result carries a "finish" extra set to true also closes this
		// activity; license and Easy Copy results have already been handled and returned above
		// when they asked to finish.
		if (data != null) {
			Bundle extra = data.getExtras();
			boolean blnFinish = false;
			if (extra != null) {
				blnFinish = extra.getBoolean("finish");
			}

			if (blnFinish) {
				// 終了
				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves the license state under LICENSE_PREFERENCE with a synchronous commit.
	 */
	private void saveLicense(boolean isLicense) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(LICENSE_PREFERENCE, isLicense);
		editor.commit();
	}

	private void switchtoGUI() {
		Funcs.log("switchtoGUI");
		Funcs.log("mIsGuiSwitched = " + mIsGuiSwitched);
		if (!mIsGuiSwitched) { // mIsGuiSwitchedはこのflagでGUIへ画面遷移しているかを判断する。
        	gotoBrowserScreen();
		}
	}

	/**
	 * Each case builds its dialog, shows it and returns it: 1001 asks about the free version, 1002
	 * is the agreement, 1003 offers Easy Copy, 1007 warns of a bad profile and 1004 is the
	 * tutorial. Any other id returns mConfirmFreeVersionDialog, which stays null until 1001 has
	 * been built.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1001:
			View layout = LayoutInflater.from(this).inflate(R.layout.dialog_view_confirm_free_version, null);
			mConfirmFreeVersionDialog = new CustomizeConfirmDialog(InitialApp.this);
			mConfirmFreeVersionDialog.setTitle(R.string.confirm_free_title);
			mConfirmFreeVersionDialog.setIcon(R.drawable.fe_dialog);
			mConfirmFreeVersionDialog.setContent(layout);
			mConfirmFreeVersionDialog.setPositiveButton(R.string.btn_ok_go_market, new View.OnClickListener() {
				public void onClick(View v) {
					mConfirmFreeVersionDialog.dismiss();
			    	// Both buttons record the current date string before leaving for the browser;
			    	// only this one then opens fe_url with a view intent.
			    	saveDate(getCurrentDateTime());
					gotoBrowserScreen();
					gotoMarket();
				}
			});
			mConfirmFreeVersionDialog.setNegativeButton(R.string.btn_cancel_go_screen, new View.OnClickListener() {
				public void onClick(View v) {
			    	saveDate(getCurrentDateTime());
					gotoBrowserScreen();
					mConfirmFreeVersionDialog.dismiss();
				}
			});
			mConfirmFreeVersionDialog.show();
			return mConfirmFreeVersionDialog;

		case 1002:
	        AlertDialog.Builder adb = new AlertDialog.Builder(this);
	        // Agreeing saves AGREED and starts the profile checks; disagreeing finishes the
	        // activity. The dialog is not cancelable, so back cannot dismiss it without a choice.
	        adb.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        		SharedPreferences.Editor editor = preferences.edit();
	        		editor.putBoolean(AGREED, true);
	        		editor.commit();
	        		checkLicense();
	        	}
	        })
	        .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
	        	public void onClick(DialogInterface dialog, int which) {
	        		finish();
	        	}
	        })
	        .setCancelable(false);

			LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = inflater.inflate(R.layout.dialog_agreement, null);
			adb.setView(dialogView);
			mAgreementDialog = adb.create();
    		mAgreementDialog.setOwnerActivity(InitialApp.this);
	        mAgreementDialog.show();
			return mAgreementDialog;

		case 1003:
			mAutoEasyCopyDialog = new CustomizeConfirmDialog(this);
			mAutoEasyCopyDialog.setIcon(R.drawable.fe_dialog);
			mAutoEasyCopyDialog.setTitle(R.string.cxtMenu_easy_mode);
			mAutoEasyCopyDialog.setContent(getString(R.string.msg_auto_easy_copy));
			mAutoEasyCopyDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
	        	public void onClick(View v) {
	        		// EasyCopyへ 切り替えます。
	        		if (v.getId() == R.id.okButton) {
	            		mAutoEasyCopyDialog.dismiss();
	                	Intent EasyCopyIntent = new Intent(InitialApp.this, EasyCopy.class);
	                	// A copy_mode of -1 is passed, and BROWSE_SCREEN routes the result through
	                	// onActivityResult, which either finishes or goes on to the browser.
	                	EasyCopyIntent.putExtra("copy_mode", -1);
	        			startActivityForResult(EasyCopyIntent, BROWSE_SCREEN);
	        		}
	        	}
			});
			mAutoEasyCopyDialog.setNegativeButton(R.string.btn_no, new View.OnClickListener() {
	        	public void onClick(View v) {
	        		if (v.getId() == R.id.cancelButton) {
		        		mAutoEasyCopyDialog.dismiss();
		        		switchtoGUI();
	        		}
	        	}
			});
			mAutoEasyCopyDialog.show();
			return mAutoEasyCopyDialog;
		case 1007:
			mAlartDlg  = new CustomizeConfirmDialog(this);
			mAlartDlg.setIcon(R.drawable.fe_dialog);
			mAlartDlg.setTitle(R.string.app_name);
			mAlartDlg.setContent(Funcs.getResString(this,  R.string.msg_badprofile));
			mAlartDlg.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
	        	public void onClick(View v) {
	        		// switchtoGUI runs on any click of this button, and the cancel listener below
	        		// does the same, so dismissing the warning in either way still leads to the
	        		// browser.
	        		if (v.getId() == R.id.okButton)  mAlartDlg.dismiss();
	        		switchtoGUI();
	        	}
			});
			mAlartDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
					switchtoGUI();
				}
			});
			mAlartDlg.show();
			return mAlartDlg;

		// The tutorial dialog stores TUTORIAL as true when its checkbox is ticked, both on the
		// button and on cancel, and then starts the profile checks. It reuses the mAgreementDialog
		// field, replacing any agreement dialog held there.
		case 1004:
			LayoutInflater inflater2 = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dogView = inflater2.inflate(R.layout.dialog_tutorial, null);
			final CheckBox chkCheckBox = (CheckBox)dogView.findViewById(R.id.checkBox1);
			AlertDialog.Builder adb2 = new AlertDialog.Builder(this);
			adb2.setPositiveButton(R.string.btn_cancel_go_screen, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (chkCheckBox.isChecked()) {
		        		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        		SharedPreferences.Editor editor = preferences.edit();
		        		editor.putBoolean(TUTORIAL, true);
		        		editor.commit();
					}
		        	mAgreementDialog.dismiss();
		        	checkLicense();
		        }
			});
			adb2.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialogInterface) {
					if (chkCheckBox.isChecked()) {
		        		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		        		SharedPreferences.Editor editor = preferences.edit();
		        		editor.putBoolean(TUTORIAL, true);
		        		editor.commit();
					}
		        	mAgreementDialog.dismiss();
		        	checkLicense();
				}
			});
			adb2.setView(dogView);
			mAgreementDialog = adb2.create();
    		mAgreementDialog.setOwnerActivity(InitialApp.this);
	        mAgreementDialog.show();
			return mAgreementDialog;
		}

		return mConfirmFreeVersionDialog;
	}

	/**
	 * When a dialog id is shown again, onCreateDialog is not rerun, so dialogs 1001 and 1002 are
	 * shown again here.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1001:
			mConfirmFreeVersionDialog.show();
			break;

		case 1002:
			mAgreementDialog.show();
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	public void gotoMarket() {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fe_url));
        startActivity(marketIntent);
    }

	/**
	 * Saves default gestures if missing, chooses the target activity from the stored view kind and
	 * starts it, then finishes this activity so back does not return to it.
	 */
	protected void gotoBrowserScreen() {
		mIsGuiSwitched = true;
		LogUtils.getConfig(this);
		// デフォルトのジェスチャーファイルがあるかどうか確認し、無ければ保存
		saveDefaultGesture();

		Intent intent = new Intent();
		mViewKind = getViewSetting();
		if ( mViewKind == EModeView.CUI) {
			intent.setClass(this, CUIActivity.class);
		} else {
			intent.setClass(this, DefaultBrowser.class);
			Funcs.log("-------Launch " + mLaunchDevType);
			// The open type is attached only for the default browser and only when a storage type
			// was chosen.
			if (mLaunchDevType != 0)
			{
				intent.putExtra("defaultopentype", mLaunchDevType);
			}
			mLaunchDevType = 0;
			Funcs.log("-------Launch--");
			// SafUi's guidance state is cleared so it is not reused on a later launch.
			mSafUi.setShowGuidance(false);
			mSafUi.setOpenPickerPath(null);
		}
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Maps the "view_kind" preference, default 3, to a view mode: 3 LIST, 5 SMALL_LIST, 4 GRID, 6
	 * CUI, and 1 or 2 read "thumb_view_kind" (default 2), where 1 gives THUMB_LEFT and anything
	 * else THUMB_RIGHT. Unknown values give LIST; for example view_kind 2 with no thumb setting
	 * yields THUMB_RIGHT.
	 */
	private EModeView getViewSetting() {
		EModeView mode;
    	SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        int kind = pre.getInt("view_kind", 3);
        switch (kind) {
        case 3:
			mode = EModeView.LIST;
        	break;
        case 5:
			mode = EModeView.SMALL_LIST;
        	break;
        case 1:
        case 2:
        	int thumb_kind = pre.getInt("thumb_view_kind", 2);
        	if (thumb_kind == 1) {
    			mode = EModeView.THUMB_LEFT;
        	} else {
    			mode = EModeView.THUMB_RIGHT;
        	}
        	break;
        case 4:
			mode = EModeView.GRID;
        	break;
        case 6:
            mode = EModeView.CUI;
            break;
        default:
			mode = EModeView.LIST;
        	break;
        }
        return mode;
	}

	/**
	 * デフォルトのジェスチャーファイルがあるかどうか確認し、無ければ保存
	 */
	private void saveDefaultGesture() {
		// Stays null when the file already exists, so the finally block closes only a stream this
		// method opened.
		OutputStream out = null;
		try{
			// The single-pass loop lets break skip the write when the gesture file is already
			// present.
			do {
				File storeFile = new File(Def.PATH_GESTURE_STORE, ".gesture_file");
				if (storeFile.exists()) {
					break;
				} else {
					// Missing folders and an empty file are created before the output stream is
					// opened on it.
					File gesFolder = new File (Def.PATH_GESTURE_STORE);
					if (!gesFolder.exists()) {
						gesFolder.mkdirs();
					}
					storeFile.createNewFile();
					out = new BufferedOutputStream(new FileOutputStream(storeFile));
				}

                GestureStore gestureStore = new GestureStore();
                if (gestureStore != null) {
                	// The default gestures are read from a raw resource and then written into the
                	// new file.
                	InputStream inStream = new BufferedInputStream(getResources().openRawResource(R.raw.gestures_default));
                	gestureStore.load(inStream, true);
                }
				gestureStore.save(out);

			} while(false);
		} catch (IOException ioe) {
            // Failures are only logged, so the launch continues without a gesture file.
            LogUtils.d(TAG, ioe.toString());
		} catch (Exception ex) {
            LogUtils.d(TAG, ex.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
		            LogUtils.d(TAG, e.toString());
				}
			}
		}
	}
}
