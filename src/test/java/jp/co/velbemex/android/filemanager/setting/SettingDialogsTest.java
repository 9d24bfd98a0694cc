/*
 * Robolectric tests of two setting screens, with results read back through SettingController.
 * GestureSensivitySetting takes a sensitivity from 1 to 100. It answers values outside that range
 * with a toast and keeps the stored value, and its default button resets the value to 30.
 * WebdavServerSetting's preference dialogs for account, port and folder refuse empty or
 * non-numeric input with a toast and store the values they accept.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingDialogsTest extends AppTestBase {

	@Test
	public void sensitivityIsSetWithinItsBoundsAndReset() {
		GestureSensivitySetting screen = Robolectric.setupActivity(GestureSensivitySetting.class);
		EditText value = screen.findViewById(R.id.edit_sensitivity);
		value.setText("55");
		screen.findViewById(R.id.set_btn_sensitivity).performClick();
		// 55 lies inside 1..100, so it is stored as typed.
		assertEquals(55, SettingController.getSavedValueSensitivity(screen));

		value.setText("101");
		screen.findViewById(R.id.set_btn_sensitivity).performClick();
		assertEquals(screen.getString(R.string.setting_sensitivity_msg_err_input_lqt_max, "100"), ShadowToast.getTextOfLatestToast());
		// 99999999999 is beyond the int range; the screen is expected to give the same upper-bound
		// message as for 101 rather than fail while parsing.
		value.setText("99999999999");
		// The previous toast has the same text, so without this reset the check below would pass
		// even if this click showed no toast.
		ShadowToast.reset();
		screen.findViewById(R.id.set_btn_sensitivity).performClick();
		assertEquals(screen.getString(R.string.setting_sensitivity_msg_err_input_lqt_max, "100"), ShadowToast.getTextOfLatestToast());
		value.setText("0");
		screen.findViewById(R.id.set_btn_sensitivity).performClick();
		assertEquals(screen.getString(R.string.setting_sensitivity_msg_err_input_gqt_min, "1"), ShadowToast.getTextOfLatestToast());
		// The three refused inputs (101, the eleven-digit value and 0) leave the earlier 55 in
		// place.
		assertEquals(55, SettingController.getSavedValueSensitivity(screen));

		screen.findViewById(R.id.set_btn_default_sensitivity).performClick();
		assertEquals(30, SettingController.getSavedValueSensitivity(screen));
	}

	/**
	 * Always fills a field of the latest dialog, so it must follow the clickPreference call that
	 * opened that dialog.
	 */
	private static void fill(int id, String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
	}

	@Test
	public void webdavAccountPortAndFolderAreStoredAndBadValuesRefused() {
		WebdavServerSetting screen = Robolectric.setupActivity(WebdavServerSetting.class);
		clickPreference(screen, "title_login_account");
		Dialog account = ShadowDialog.getLatestDialog();
		fill(R.id.username_edit, "");
		press(R.id.okButton);
		assertEquals(text(R.string.wd_msg_err_us_pss_not_empty), ShadowToast.getTextOfLatestToast());
		// A refused account leaves its dialog open, so the same dialog's fields are filled again
		// below.
		assertTrue(account.isShowing());
		fill(R.id.username_edit, "anna");
		fill(R.id.password_edit, "pw");
		press(R.id.okButton);

		clickPreference(screen, "title_port");
		fill(R.id.port_edit, "80a");
		press(R.id.okButton);
		assertEquals(text(R.string.wd_msg_err_not_number_port), ShadowToast.getTextOfLatestToast());
		fill(R.id.port_edit, "8123");
		press(R.id.okButton);

		clickPreference(screen, "title_standar_folder");
		fill(R.id.folder_edit, "");
		press(R.id.okButton);
		assertEquals(text(R.string.wd_msg_err_folder_not_empty), ShadowToast.getTextOfLatestToast());
		fill(R.id.folder_edit, storage.getPath());
		press(R.id.okButton);

		assertEquals("anna", SettingController.getWebdavUserSetting(screen));
		assertEquals("pw", SettingController.getWebdavPassSetting(screen));
		// The port is read back as the string that was typed, not as a number.
		assertEquals("8123", SettingController.getWebdavPortSetting(screen));
		assertEquals(storage.getPath(), SettingController.getWebdavFolderSetting(screen));
	}
}
