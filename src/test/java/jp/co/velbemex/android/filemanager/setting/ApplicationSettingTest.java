package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ApplicationSettingTest extends AppTestBase {

	private static String opens(ApplicationSetting settings, String key) {
		clickPreference(settings, key);
		return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void switchesAreStoredForTheBrowserAndEachSubScreenOpens() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("license", true).commit();
		ApplicationSetting settings = Robolectric.setupActivity(ApplicationSetting.class);
		clickPreference(settings, "setting_key_status_flick");
		clickPreference(settings, "setting_key_status_gesture");
		assertTrue(SettingController.getFlickStatusSetting(settings));
		assertTrue(SettingController.getGestureStatusSetting(settings));

		assertEquals(FlickCustomize.class.getName(), opens(settings, "customize_flick"));
		assertEquals(GesturingCustomize.class.getName(), opens(settings, "customize_gesture"));
		assertEquals(GestureSensivitySetting.class.getName(), opens(settings, "setting_sensitivity_open_gesture"));
		assertEquals(RecyclebinCustomize.class.getName(), opens(settings, "customize_recyclebin"));
		assertEquals(WebdavServerSetting.class.getName(), opens(settings, "title_webdav_setting"));
	}

	/** Opens the home path dialog, picks the folder list's first row ("/") and presses OK. */
	private static void pickRootAsHome(ApplicationSetting settings) {
		clickPreference(settings, "home_path");
		Dialog home = ShadowDialog.getLatestDialog();
		ViewGroup content = home.findViewById(R.id.contentView);
		content.getChildAt(0).performClick();
		ListView folders = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		waitFor(() -> folders.getAdapter() != null && folders.getAdapter().getCount() > 1);
		assertEquals("/", folders.getAdapter().getItem(0).toString().substring(0, 1));
		folders.performItemClick(null, 0, 0);
		home.findViewById(R.id.okButton).performClick();
	}

	@Test
	public void theHomePathDialogStoresAnExistingFolderAndRefusesAMissingOne() throws Exception {
		new File(storage, "Gone").mkdir();
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		chooseContextItem(row(list(browser), "Gone"), text(R.string.cxtMenu_set_home_path));
		new File(storage, "Gone").delete();

		ApplicationSetting settings = Robolectric.setupActivity(ApplicationSetting.class);
		clickPreference(settings, "home_path");
		Dialog home = ShadowDialog.getLatestDialog();
		TextView folder = (TextView) ((ViewGroup) home.findViewById(R.id.contentView)).getChildAt(0);
		assertEquals(new File(storage, "Gone").getPath(), folder.getText().toString());
		press(R.id.okButton);
		assertEquals(text(R.string.toast_confirm_save_homepath_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(home.isShowing());
		home.dismiss();

		pickRootAsHome(settings);
		assertEquals(text(R.string.toast_confirm_save_homepath_successful), ShadowToast.getTextOfLatestToast());
		chooseContextItem(browser.findViewById(R.id.mainView), text(R.string.cxtMenu_home));
		assertTrue(rows(list(browser)).contains("tmp"));
	}
}
