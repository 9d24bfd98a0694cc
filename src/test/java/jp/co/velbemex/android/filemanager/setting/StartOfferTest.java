/*
 * Robolectric tests of what InitialApp offers when an attached USB memory holds a SmartCopy
 * profile. startWithUsbProfile builds the USB folder with a photo and the given profile, sets this
 * device's ANDROID_ID and stores the agreement. It then starts InitialApp, accepts its dialog and
 * answers the document-tree picker with the attached tree. A profile whose TerminalId names
 * another device leads to an easy-copy offer that ends with the photo copied into storage. A
 * profile without header lines leads to an error message and a browser opened on the USB memory.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.EasyCopy;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.saf.UsbVolume;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class StartOfferTest extends AppTestBase {

	/** A USB memory holding a photo and the profile another device wrote; the app agreed to before. */
	private InitialApp startWithUsbProfile(String profile) throws Exception {
		// The USB folder sits beside storage, not inside it, so it does not show up in storage
		// listings.
		File usb = new File(storage.getParentFile(), "usb");
		deleteAll(usb);
		write(new File(usb, "photos/photo.jpg"), "picture");
		write(new File(usb, ".VELBEMEX/SmartCopy/SmartCopy.prof"), profile);
		Uri tree = UsbVolume.attach(usb);
		// Gives this device an ANDROID_ID that differs from the TerminalId another-device written
		// in the first test's profile.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(InitialApp.AGREED, true).commit();

		InitialApp app = Robolectric.setupActivity(InitialApp.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
		// The app asks for the USB root with ACTION_OPEN_DOCUMENT_TREE; returning RESULT_OK with
		// the attached tree URI plays the user's choice of that folder.
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
		waitFor(() -> true);
		return app;
	}

	@Test
	public void aProfileFromAnotherDeviceIsOfferedAndCopied() throws Exception {
		new File(storage, "Target").mkdir();
		// The profile consists of header lines (TerminalId, ProcDate) followed by paths relative
		// to the USB root, one per line.
		InitialApp app = startWithUsbProfile("TerminalId:another-device\nProcDate:2026-12-01 10:00:00\n/photos/photo.jpg\n");
		TextView offer = ShadowDialog.getLatestDialog().findViewById(R.id.contentTxtview);
		assertEquals(text(R.string.msg_auto_easy_copy), offer.getText().toString());
		press(R.id.okButton);
		Intent intent = shadowOf(app).getNextStartedActivityForResult().intent;
		// The offer starts EasyCopy for a result with copy mode -1; the default of 0 passed to
		// getIntExtra keeps a missing extra from passing.
		assertEquals(-1, intent.getIntExtra(Def.EXTRA_COPY_MODE, 0));

		EasyCopy copy = Robolectric.buildActivity(EasyCopy.class, intent).setup().get();
		waitFor(() -> true);
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		click(grid(copy), "Target");
		copy.findViewById(R.id.rightButton).performClick();
		File copied = new File(storage, "Target/photo.jpg");
		// The copy finishes only after the click, so the test polls for it; checking the length as
		// well as existence avoids passing on a file that was created but not yet written.
		waitFor(() -> copied.exists() && copied.length() > 0);
		assertEquals("picture", new String(Files.readAllBytes(copied.toPath()), "UTF-8"));
	}

	@Test
	public void aProfileWithABadHeaderIsReportedAndTheBrowserOpensTheUsbMemory() throws Exception {
		// A profile with no TerminalId or ProcDate line, only a path, is the bad header this test
		// expects to be reported.
		InitialApp app = startWithUsbProfile("no header\n/photos/photo.jpg\n");
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.contentTxtview);
		assertEquals(text(R.string.msg_badprofile), message.getText().toString());
		press(R.id.okButton);
		Intent browse = shadowOf(app).getNextStartedActivity();
		assertEquals(DefaultBrowser.class.getName(), browse.getComponent().getClassName());
		// The browser shows the USB root, where photos is the only entry the helper created.
		assertTrue(rows(list(open(DefaultBrowser.class, browse))).containsAll(Arrays.asList("photos")));
	}
}
