/*
 * Runs DiffCopy end to end against a local folder that UsbVolume.attach presents as a USB tree.
 * The tests cover creating a profile with a first full backup, a second backup that copies only
 * changed files, deleting a profile, and an Easy Copy that writes its own profile. attachUsb must
 * run first, because openDiffCopy(true) hands the field tree to the folder picker's result.
 * Backups are read back from VELBEMEX/SmartCopy inside usb.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.saf.UsbVolume;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class DiffCopyTest extends AppTestBase {
	/**
	 * A sibling of storage, so files backed up to it never show in the storage listing.
	 */
	private File usb;
	private Uri tree;

	/** Opens Diff Copy from the browser's Others menu; the first time the USB memory's tree is picked. */
	private DiffCopy openDiffCopy(boolean pickTree) {
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_diff_mode));
		if (pickTree) {
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> true);
			ShadowActivity.IntentForResult picker = shadowOf(browser).getNextStartedActivityForResult();
			// The picker is answered with the attached tree as if the user had chosen it, and the
			// browser then starts DiffCopy.
			shadowOf(browser).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));
			waitFor(() -> true);
		}
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(DiffCopy.class.getName(), intent.getComponent().getClassName());
		// Robolectric does not launch the started intent itself, so it is replayed into a DiffCopy
		// built here.
		DiffCopy copy = Robolectric.buildActivity(DiffCopy.class, intent).setup().get();
		waitFor(() -> true);
		return copy;
	}

	private static void finishCopy() {
		// The copy is done once the latest dialog is an AlertDialog holding copy_file_num; its
		// positive button closes the result.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.copy_file_num) != null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private String backup(String name) throws Exception {
		return new String(Files.readAllBytes(new File(usb, "VELBEMEX/SmartCopy/" + name).toPath()), "UTF-8");
	}

	private void attachUsb() {
		// Sets a known ANDROID_ID, so the device id the copy code may read is defined.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
		usb = new File(storage.getParentFile(), "usb");
		// Deleting and recreating the folder gives every test an empty USB tree.
		deleteAll(usb);
		usb.mkdirs();
		tree = UsbVolume.attach(usb);
	}

	@Test
	public void aNewProfileBacksUpAndTheNextBackupCopiesOnlyWhatChanged() throws Exception {
		attachUsb();
		File a = write(new File(storage, "a.txt"), "alpha");
		File b = write(new File(storage, "b.txt"), "beta");
		File keep = write(new File(storage, "Work/keep.txt"), "keep");
		File edit = write(new File(storage, "Work/edit.txt"), "edit");
		for (File old : new File[] {a, b, keep, edit}) {
			// Moving every file one hour back (3600000 ms) makes the later rewrites of b.txt and
			// edit.txt clearly newer than the first backup.
			old.setLastModified(System.currentTimeMillis() - 3600000);
		}

		DiffCopy copy = openDiffCopy(true);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.foldername)).setText("Daily");
		press(R.id.okButton);
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		GridView source = grid(copy);
		check(source, "a.txt");
		check(source, "b.txt");
		// Checking the folder Work backs up both of its files, keep.txt and edit.txt.
		check(source, "Work");
		copy.findViewById(R.id.rightButton).performClick();
		finishCopy();
		assertEquals("alpha", backup("a.txt"));
		assertEquals("beta", backup("b.txt"));
		assertEquals("keep", backup("Work/keep.txt"));

		write(b, "beta 2");
		write(edit, "edit 2");
		// a.txt is removed from the backup only. The second run must not restore it, because the
		// source a.txt has not changed since the first backup.
		new File(usb, "VELBEMEX/SmartCopy/a.txt").delete();
		DiffCopy again = openDiffCopy(false);
		ListView profiles = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listView1);
		// The profile list names each profile without its extension, so "Daily" is entry 0.
		assertEquals("Daily", profiles.getAdapter().getItem(0));
		profiles.performItemClick(null, 0, 0);
		waitFor(() -> true);
		grid(again);
		again.findViewById(R.id.rightButton).performClick();
		finishCopy();
		assertEquals("beta 2", backup("b.txt"));
		assertEquals("edit 2", backup("Work/edit.txt"));
		assertFalse(new File(usb, "VELBEMEX/SmartCopy/a.txt").exists());
		// keep.txt was not in the second run's target folder and did not change, so its absence
		// shows the run copied only the two changed files.
		assertFalse(new File(usb, "VELBEMEX/SmartCopy/Work/keep.txt").exists());

		openDiffCopy(false);
		profiles = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listView1);
		// The long-click listener is called directly. Confirming the dialog it raises deletes
		// Daily, so only the add-profile entry is left.
		profiles.getOnItemLongClickListener().onItemLongClick(profiles, null, 0, 0);
		waitFor(() -> true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		ListView left = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listView1);
		assertEquals(1, left.getAdapter().getCount());
		assertEquals(text(R.string.cxtMenu_add_profile), left.getAdapter().getItem(0));
	}

	@Test
	public void easyCopyAfterTheProfileListSavesItsOwnProfile() throws Exception {
		attachUsb();
		// An empty Weekly.prof in the app's files folder is enough for "Weekly" to appear in the
		// profile list.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "Weekly.prof").createNewFile();
		write(new File(storage, "a.txt"), "alpha");
		new File(storage, "Target").mkdir();
		openDiffCopy(true);
		ListView profiles = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listView1);
		assertEquals("Weekly", profiles.getAdapter().getItem(0));
		// Backing out of the profile list picks no profile before Easy Copy starts.
		ShadowDialog.getLatestDialog().onBackPressed();

		EasyCopyTest.copyIntoTarget(EasyCopyTest.startEasyCopy(), "a.txt");
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.copy_file_num) != null);
		// Easy Copy saves its own SmartCopy.prof under storage, apart from the Weekly profile.
		assertTrue(new File(storage, ".VELBEMEX/SmartCopy/SmartCopy.prof").exists());
	}
}
