/*
 * Builds the app's settings screen from one of two preference XML layouts, chosen by
 * BaseBrowser.IsEasyCopyOption(), and attaches click handlers to preferences found by keys taken
 * from resource entry names. Several entries start other settings activities. The home path entry
 * opens a dialog whose drop-down text view is filled from a sub-folder dialog listing folders
 * under the storage root, and the chosen path is saved through SettingController. WebDAV entries
 * depend on a "license" boolean in the default shared preferences and show a purchase dialog when
 * it is false. An SD card media receiver is registered in onCreate and released in onDestroy.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.BaseBrowser;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.SubFolderDialog;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.webdav.Utility;
import jp.co.velbemex.android.filemanager.webdav.WebdavServer;
import jp.co.lanvebex.android.smartcopy.R;

public class ApplicationSetting extends PreferenceActivity {
	
	private static final String TAG = "[FE] ApplicationSetting";
	private static final String market = "https://market.android.com/details?id=jp.co.velbemex.android.filemanager.license";
	
	private SDCardUtil mSDCardUtil;
	public static final int WD_ACC = 111;
	public static final int WD_PORT = 112;
	public static final int WD_FOLDER = 113;
	/**
	 * Shared by every home path dialog; openSubFolderDialog refills it and replaces its item
	 * listener each time it opens.
	 */
	private SubFolderDialog mSubFolderDialog;
	/**
	 * Holds the storage root set in onCreate. getListDir puts its id first in the folder list.
	 */
	private BaseFile mCurrentDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.app_setting_title);
		// initListPre tests the same flag, so every key it looks up in that branch must exist in
		// the full layout; with the other layout only the home path entry gets a handler.
		if (!BaseBrowser.IsEasyCopyOption()) {
			addPreferencesFromResource(R.xml.applicationsetting_preferences);
		  }
		else {
			addPreferencesFromResource(R.xml.applicationsetting_preferences_normal);
		}
		
		// A cache color hint of 0 (transparent) keeps the list from painting a solid background
		// while it scrolls.
		getListView().setCacheColorHint(0);
		initListPre();
		mSDCardUtil = new SDCardUtil(this);
		// The receiver stays registered for the activity's lifetime and is unregistered in
		// onDestroy.
		mSDCardUtil.registryMediaReceiver(new SDCardListener() {
			
			@Override
			public void onSDCardUnMounted(String strPath) {
				doSDCardUnmounted();
			}
			@Override
			public void onSDCardMounted(String strPath) {
				doSDCardMounted();
			}
		});
		
		Utility.setInstant(getApplicationContext());
		
		mSubFolderDialog = new SubFolderDialog(this);
		// The wrapper is replaced by its root folder straight away, so the folder list always
		// starts at the storage root.
		mCurrentDirectory = new SDCardFile(new Safile());
		mCurrentDirectory = mCurrentDirectory.getRootFolder();
	}

	private void doSDCardUnmounted() {
	}

	private void doSDCardMounted() {
	}

	/**
	 * Returns the resource's entry name, not its text; for example R.string.home_path yields
	 * "home_path". Preference keys in the XML must therefore match string resource names.
	 */
	private String getKeyFromRes(int resId) {
		return getResources().getResourceEntryName(resId);
	}
	
	private void initListPre() {
		String key;
		if (!BaseBrowser.IsEasyCopyOption()) {
			key = getKeyFromRes(R.string.setting_key_status_flick);
			initDisplayFlickCheck(key);

			key = getKeyFromRes(R.string.customize_flick);
			initDisplayFlickCustomize(key);

			key = getKeyFromRes(R.string.setting_key_status_gesture);
			initDisplayGestureCheck(key);

			key = getKeyFromRes(R.string.customize_gesture);
			initDisplayGestureCustomize(key);
			
			key = getKeyFromRes(R.string.setting_sensitivity_open_gesture);
			initDisplayGestureSensitivitySetting(key);
			
			// The recycle bin, WebDAV on/off and WebDAV setting entries get handlers only when the
			// "version" string resource equals the "version11" one.
			if(getString(R.string.version).equals(getString(R.string.version11))) {
				if (!isDelete()) {
					key = getKeyFromRes(R.string.customize_recyclebin);
					initDisplayRecyclebinCustomize(key);
				}
			}
			
			if(getString(R.string.version).equals(getString(R.string.version11))) {
				key = getKeyFromRes(R.string.title_webdav_on);
				initWebdavServerOnOff(key);
			}
			if(getString(R.string.version).equals(getString(R.string.version11))) {
				key = getKeyFromRes(R.string.title_webdav_setting);
				Preference prefs = getPreferenceScreen().findPreference(key);
				prefs.setOnPreferenceClickListener(new OnPreferenceClickListener(){
					 @Override
					 public boolean onPreferenceClick(Preference preference) {
						  boolean handled = false;
						  
						  // Returning true marks the click handled, so the preference does not go
						  // on to its default action. When licensed, the activity is started and
						  // false lets normal handling continue.
						  if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("license", false)) {
							  ApplicationSetting.showMarketDialog(ApplicationSetting.this);
							  handled = true;
						  } else {
							  Intent intent = new Intent(ApplicationSetting.this, WebdavServerSetting.class);
							  startActivity(intent);
						  }
						  return handled;
					 }
				 });
			}
		  }
		  
		// Wired for both layouts, so both XML files need this key.
		key = getKeyFromRes(R.string.home_path);
		initDisplayEnvironmentPathSetting(key);
	}
	

	
	protected boolean isDelete() {
		// True only when the "delete" string resource is exactly "true" (case-sensitive).
		// initListPre then skips the recycle bin entry.
		return getString(R.string.delete).equals("true") ? true : false;
	}


	private void initDisplayEnvironmentPathSetting(String key) {
		final Preference pre = getPreferenceScreen().findPreference(key);
		// The summary shows the saved home path now and is refreshed after each successful save.
		refeshSummaryHomePath(pre);
		pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				openInputDialogForEnvironmentPath(key, pre);
				return false;
			}
		});
	}

	/**
	 * Fills the shared dialog with the root's folders and marks entry 0, the root itself, as
	 * selected, so an untouched dialog points at the root.
	 */
	private void loadSubDirectory() {
		// Create list of dir for spinner with Root folder
		List<String> arrDir = new ArrayList<String>();
		
		if (arrDir != null) {
			arrDir.addAll(getListDir(mCurrentDirectory.getRootFolder()));
			
			mSubFolderDialog.getListView().setItemChecked(0, true);
			mSubFolderDialog.setSelectedItem(0);
			
			mSubFolderDialog.setArrDir(arrDir);
			mSubFolderDialog.setCurrDir(mCurrentDirectory.getRootFolder());
		}
	}

	/**
	 * Lists only one level. A non-directory gives an empty list. Otherwise the root id comes
	 * first, followed by the subfolders only. For example, a root holding folders A and B and a
	 * file c yields [root id, A id, B id].
	 */
	private List<String> getListDir(BaseFile dir) {
		List<String> result = new ArrayList<String>();
		if(dir.isDirectory() == false) {
			return result;
		}
		BaseFile[] files = dir.listFiles();
		// Add root folder to first position
		result.add(mCurrentDirectory.getStringId());
		if(files != null) {
			for(BaseFile folder : files) {
				if(folder.isDirectory()) {
					result.add(folder.getStringId());
				}
			}
		}
		return result;
	}

	
	
	
	
	/**
	 * The text view acts as a drop-down: tapping it opens the sub-folder dialog, and its text is
	 * the candidate path that OK validates and saves.
	 */
	private void openInputDialogForEnvironmentPath(String key, final Preference pre) {
		final CustomizeConfirmDialog mAlertDialog = new CustomizeConfirmDialog(this);
		mAlertDialog.setTitle(this.getString(R.string.home_path_setting));
		mAlertDialog.setContent(this.getString(R.string.msg_home_path_setting));
		
		final TextView mTxtSpinnerDir = new TextView(this);
		mTxtSpinnerDir.setBackgroundResource(android.R.drawable.btn_dropdown);
		mTxtSpinnerDir.setTextColor(Color.BLACK);
		mTxtSpinnerDir.setGravity(Gravity.CENTER_VERTICAL);
		mTxtSpinnerDir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openSubFolderDialog(mTxtSpinnerDir);
			}
		});
		// The drop-down starts at the currently saved home path.
		BaseFile valuedefault = SettingController.getHomePathSetting(getApplicationContext());
		
		mTxtSpinnerDir.setText(valuedefault.getPathString());
		mAlertDialog.setContent(mTxtSpinnerDir);
		mAlertDialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = mTxtSpinnerDir.getText().toString();
				// An invalid or unsaved path leads to a toast and show() rather than a dismiss, so
				// the user can choose again.
				if (IsPathValid(value)) {
					BaseFile f = new SDCardFile(new Safile());
					f.getSafile().set(new File(value), 1);
					// Only a successful save refreshes the summary; a failed save leaves the old
					// path displayed.
					if (SettingController.setHomePathSetting(ApplicationSetting.this, f)) {
						refeshSummaryHomePath(pre);
						showToastToConfirm(R.string.toast_confirm_save_homepath_successful);
						mAlertDialog.dismiss();
					} else {
						showToastToConfirm(R.string.toast_confirm_save_homepath_unsuccessful );
						mAlertDialog.show();
					}
				} else {
					showToastToConfirm(R.string.toast_confirm_save_homepath_invalid );
					mAlertDialog.show();
				}
			}
			
		});
		mAlertDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		
		});
		mAlertDialog.show();
	}
	
	protected void refeshSummaryHomePath(Preference pre) {
		BaseFile f = SettingController.getHomePathSetting(getApplicationContext());
		pre.setSummary(f.getPathString());
	}
	
	private void openSubFolderDialog(final TextView mTxtSpinnerDir) {
		loadSubDirectory();
		mSubFolderDialog.show();
		// The listener is set each time the dialog opens. A tap writes the folder's path into the
		// text view, which OK checks as a path, then closes the dialog.
		mSubFolderDialog.setOnItemClick(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mSubFolderDialog.getAdapter() != null) {
					mSubFolderDialog.setSelectedItem(position);
					// Items are string ids, not paths. Safile converts the id to a file, and its
					// path string is what ends up in the text view.
					String s = mSubFolderDialog.getAdapter().getItem(position);
					
					SDCardFile f = new SDCardFile(new Safile());
					f.getSafile().set(getApplicationContext(), s);
					
					mTxtSpinnerDir.setText(f.getPathString());
				}
				// Runs even when the adapter is null, so any tap closes the folder dialog.
				mSubFolderDialog.dismiss();
			}
			
		});
	}
	
	private void showToastToConfirm(int id) {
		Toast.makeText(this, this.getString(id), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A null value is rejected. Otherwise only File.exists() is checked, so any existing path
	 * passes.
	 */
	private boolean IsPathValid(String value) {
		if(value == null) {
			return false;
		}
		
		File file = new File(value);
		return file.exists();
	}

	/**
	 * Attached to the WebDAV on/off preference's button. Unlicensed users get the purchase dialog.
	 * Otherwise a complete configuration starts WebdavServer and finishes this screen, and an
	 * incomplete one shows the listed problems with a button that opens WebdavServerSetting.
	 */
	private OnClickListener btnServerClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("license", false)) {
				ApplicationSetting.showMarketDialog(ApplicationSetting.this);
			} else {
				
				String errString = checkSettingWebdav();
				if (errString == null) {
					Intent intent = new Intent(ApplicationSetting.this, WebdavServer.class);
					startActivity(intent);
					ApplicationSetting.this.finish();
				} else {
					LayoutInflater inflater = LayoutInflater.from(ApplicationSetting.this);
					final TextView layout = (TextView) inflater.inflate(R.layout.dialog_view_err_setting_wd, null);
					// errString already ends with a newline per problem, so the dialog shows one
					// bulleted line per missing item.
					layout.setText(getString(R.string.wd_msg_err_dlg_setting, errString));
					final CustomizeConfirmDialog confirmSettingDialog = new CustomizeConfirmDialog(ApplicationSetting.this);
					confirmSettingDialog.setTitle(R.string.wd_title_err_dlg_setting);
					confirmSettingDialog.setIcon(R.drawable.fe_dialog);
					confirmSettingDialog.setContent(layout);
					confirmSettingDialog.setPositiveButton(R.string.wd_btn_setting, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ApplicationSetting.this, WebdavServerSetting.class);
							startActivity(intent);
							confirmSettingDialog.dismiss();
						}
					});
					confirmSettingDialog.setNegativeButton(R.string.btn_cancel, new OnClickListener() {


						@Override
						public void onClick(View v) {
							confirmSettingDialog.dismiss();
						}
						
					});
					confirmSettingDialog.show();
				}
			}
		}
		
	};

	/**
	 * Collects one line per problem, each starting with Def.DOT and ending with "\n", and returns
	 * null when there is none. For example, an empty password and an empty port produce two lines:
	 * the account message, then the port message.
	 */
	private String checkSettingWebdav() {
		String errString = "";
		if(Utility.getUserLogin().equals("") || Utility.getPassLogin().equals("")) {
			errString += Def.DOT + getString(R.string.wd_msg_err_acc) + "\n";
		}
		if(Utility.getPortServer().equals("")) {
			errString += Def.DOT + getString(R.string.wd_msg_err_port) + "\n";
		}
		if(Utility.getRootFolderServer().equals("")) {
			errString += Def.DOT + getString(R.string.wd_msg_err_folder) + "\n";
		}
		
		// The existence check runs only for a non-empty folder, so an empty folder produces just
		// the "missing folder" line, not a second "folder does not exist" line.
		if(!Utility.getRootFolderServer().equals("")) {
			try {
				String path = Utility.getRootFolderServer();
				File file = new File(path);
				if(!file.exists() || !file.isDirectory()) {
					errString += Def.DOT + getString(R.string.wd_msg_err_folder_exist) + "\n";
				}
			} catch (Exception e) {
				LogUtils.d(TAG, e.toString());
				errString += Def.DOT + getString(R.string.wd_msg_err_folder_exist) + "\n";
			}
		}
		// Empty becomes null so callers can test for success with a null check.
		if(errString.equals("")) errString = null;
		return errString;
	}
	
	private void initWebdavServerOnOff(String key) {
		// The cast requires the XML entry under this key to be a WDSettingOnPreference.
		WDSettingOnPreference pref = (WDSettingOnPreference) getPreferenceScreen().findPreference(key);
		pref.setOnClickBtn(btnServerClick);
	}

	private void initDisplayGestureSensitivitySetting(String key) {
		Preference pre = getPreferenceScreen().findPreference(key);
		pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(ApplicationSetting.this, GestureSensivitySetting.class);
				startActivity(intent);
				return false;
			}
		
		});
	}

	private void initDisplayGestureCustomize(String key) {
		Preference pre = getPreferenceScreen().findPreference(key);
		pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(ApplicationSetting.this, GesturingCustomize.class);
				startActivity(intent);
				return false;
			}
		
		});
	}
	
	private void initDisplayRecyclebinCustomize(String key) {
		Preference pre = getPreferenceScreen().findPreference(key);
		pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(ApplicationSetting.this, RecyclebinCustomize.class);
				startActivity(intent);
				return false;
			}
		
		});
	}

	private void initDisplayGestureCheck(String key) {
		CheckBoxPreference checkPre = (CheckBoxPreference) 
		getPreferenceScreen().findPreference(key);
		
		// The box is set from the default shared preferences under its own key, with false when
		// the key is absent.
		boolean realStatus = getCheckedValueFromSharePre(key);
		checkPre.setChecked(realStatus);
	}

	private void initDisplayFlickCustomize(String key) {
		PreferenceScreen pre = (PreferenceScreen) getPreferenceScreen().findPreference(key);
		pre.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(ApplicationSetting.this, FlickCustomize.class);
				startActivity(intent);
				LogUtils.d("[FE] ApplicationSetting", "onClickFlick");
				return false;
			}
		
		});

		// Returning false from a change listener tells the preference framework to reject the new
		// value, so changes to this entry are only logged.
		pre.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				LogUtils.d("[FE] ApplicationSetting", "onChangeFlick");
				return false;
			}
		});
	}
	
	private void initDisplayFlickCheck(String key) {
		CheckBoxPreference checkPre = (CheckBoxPreference) 
							getPreferenceScreen().findPreference(key);
		
		boolean realStatus = getCheckedValueFromSharePre(key);
		checkPre.setChecked(realStatus);
	}
	
	private boolean getCheckedValueFromSharePre(String key) {
		boolean isChecked = false;
		// Uses the default shared preferences file, the same store the preference framework writes
		// checkbox values to.
		isChecked = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(key, false);
		return isChecked;
	}

	/**
	 * Static so that other screens can show the purchase prompt with their own Context. OK closes
	 * the dialog before leaving for the store page.
	 */
	public static void showMarketDialog(final Context context) {
		final CustomizeConfirmDialog marketDialog = new CustomizeConfirmDialog(context);
		marketDialog.setTitle(R.string.pay_dialog_title);
	    marketDialog.setContent(context.getString(R.string.pay_dialog_mess));
		marketDialog.setPositiveButton(R.string.pay_dialog_ok_btn, new OnClickListener() {

			@Override
			public void onClick(View v) {
				marketDialog.dismiss();
				gotoMarket(context);
			}
		});
	    
		marketDialog.setNegativeButton(R.string.btn_cancel, new OnClickListener() {

			@Override
			public void onClick(View v) {
				marketDialog.dismiss();
			}
			
		});
	    marketDialog.show();
	}
	
	public static void gotoMarket(Context context) {
		// Opens the store page through ACTION_VIEW, so whichever installed app handles the URL
		// receives it.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
		context.startActivity(marketIntent);
	}
	
	@Override
	protected void onDestroy() {
		// Mirrors the registration in onCreate so the media receiver does not outlive the
		// activity.
		if (mSDCardUtil != null) {
			mSDCardUtil.unRegistryMediaReceiver();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly, and the key event still reaches the default
		// handling afterwards.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			LogUtils.d(TAG, "back");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
