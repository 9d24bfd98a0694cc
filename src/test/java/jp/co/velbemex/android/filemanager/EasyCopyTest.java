/*
 * Drives Easy Copy from the browser's Others menu. Each copy passes through two stages: first
 * choose a device and check source items, then choose a device and open the destination folder.
 * The right button moves from one stage to the next and then starts the copy. The tests cover the
 * result dialog and saved profile, the optional deletion of the originals, the name-clash question
 * with its keep-both, overwrite and skip answers, back navigation, and an eject broadcast during
 * the source stage. startEasyCopy and copyIntoTarget are static, so DiffCopyTest can reuse them.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class EasyCopyTest extends AppTestBase {

	/**
	 * Sets a known ANDROID_ID, opens the browser, chooses easy mode from the Others menu and
	 * replays the started intent into an EasyCopy built here.
	 */
	static EasyCopy startEasyCopy() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_easy_mode));
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(EasyCopy.class.getName(), intent.getComponent().getClassName());
		EasyCopy copy = org.robolectric.Robolectric.buildActivity(EasyCopy.class, intent).setup().get();
		waitFor(() -> true);
		return copy;
	}

	@Test
	public void diffCopyWantsAUsbMemory() {
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_diff_mode));
		assertEquals(text(R.string.msg_diff_usb_notfound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void easyCopyWithinTheInternalStorage() throws Exception {
		write(new File(storage, "a.txt"), "alpha");
		write(new File(storage, "b.txt"), "beta");
		new File(storage, "Target").mkdir();
		EasyCopy copy = startEasyCopy();
		// The internal storage is chosen as the source device.
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		GridView source = grid(copy);
		// With nothing checked, the right button only shows a toast and the source stage stays
		// open.
		copy.findViewById(R.id.rightButton).performClick();
		assertEquals(text(R.string.msg_easy_copy_no_select), ShadowToast.getTextOfLatestToast());
		check(source, "a.txt");
		check(source, "b.txt");
		// With items checked, the right button moves on to the destination stage, where a device
		// is chosen again.
		copy.findViewById(R.id.rightButton).performClick();
		waitFor(() -> true);
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		GridView destination = grid(copy);
		click(destination, "Target");
		// The grid is read again once Target is open, before the copy is started.
		grid(copy);
		copy.findViewById(R.id.rightButton).performClick();
		// The wait needs both the last copied file and the result dialog, so the assertions below
		// never read a partial result.
		waitFor(() -> new File(storage, "Target/b.txt").exists() && ShadowDialog.getLatestDialog().findViewById(R.id.copy_file_num) != null);
		assertEquals("alpha", new String(Files.readAllBytes(new File(storage, "Target/a.txt").toPath()), "UTF-8"));
		Dialog result = ShadowDialog.getLatestDialog();
		// Two files were copied, so the count text must contain "2".
		assertTrue(((TextView) result.findViewById(R.id.copy_file_num)).getText().toString().contains("2"));
		List<String> profile = Files.readAllLines(new File(storage, ".VELBEMEX/SmartCopy/SmartCopy.prof").toPath());
		// The profile starts with a TerminalId: line and a ProcDate: line, then lists each copied
		// destination path on its own line.
		assertTrue(profile.toString(), profile.get(0).startsWith("TerminalId:") && profile.get(1).startsWith("ProcDate:"));
		assertTrue(profile.toString(), profile.contains(new File(storage, "Target/a.txt").getPath())
				&& profile.contains(new File(storage, "Target/b.txt").getPath()));

		((CheckBox) result.findViewById(R.id.checkBox1)).setChecked(true);
		((AlertDialog) result).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait needs a dialog other than the result dialog, so the ok pressed next belongs to
		// the new dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != result && ShadowDialog.getLatestDialog().isShowing());
		press(R.id.okButton);
		waitFor(() -> !new File(storage, "a.txt").exists() && !new File(storage, "b.txt").exists());
		assertTrue(new File(storage, "Target/a.txt").exists());
	}

	/** Picks the named files of the internal storage and copies them into its folder Target. */
	static void copyIntoTarget(EasyCopy copy, String... names) {
		// The same internal storage serves as both the source and the destination device.
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		GridView source = grid(copy);
		for (String name : names) {
			check(source, name);
		}
		copy.findViewById(R.id.rightButton).performClick();
		waitFor(() -> true);
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		click(grid(copy), "Target");
		grid(copy);
		copy.findViewById(R.id.rightButton).performClick();
	}

	/** Copies a.txt and b.txt into Target, which holds both names already, and waits for the first question. */
	private EasyCopy copyOntoTakenNames() throws Exception {
		write(new File(storage, "a.txt"), "alpha");
		write(new File(storage, "b.txt"), "beta");
		write(new File(storage, "Target/a.txt"), "old a");
		write(new File(storage, "Target/b.txt"), "old b");
		EasyCopy copy = startEasyCopy();
		copyIntoTarget(copy, "a.txt", "b.txt");
		// The clash question is recognized by its visible neutral button.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton).getVisibility() == View.VISIBLE);
		return copy;
	}

	@Test
	public void aTakenNameAsksAndKeepBothAppliesToAll() throws Exception {
		copyOntoTakenNames();
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.chkEasyCopyDefault)).setChecked(true);
		press(R.id.neutralButton);
		waitFor(() -> new File(storage, "Target/b - Copy.txt").exists());
		assertEquals("alpha", new String(Files.readAllBytes(new File(storage, "Target/a - Copy.txt").toPath()), "UTF-8"));
		assertEquals("old b", new String(Files.readAllBytes(new File(storage, "Target/b.txt").toPath()), "UTF-8"));
	}

	@Test
	public void aTakenNameCanBeOverwrittenOrSkipped() throws Exception {
		copyOntoTakenNames();
		// ok overwrites Target/a.txt. The next question, recognized by "b.txt" in its text, is
		// answered with cancel, which skips b.txt.
		press(R.id.okButton);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.neutralButton) != null
				&& ShadowDialog.getLatestDialog().isShowing() && ((TextView) ShadowDialog.getLatestDialog()
						.findViewById(R.id.contentTxtview)).getText().toString().contains("b.txt"));
		Dialog question = ShadowDialog.getLatestDialog();
		press(R.id.cancelButton);
		waitFor(() -> !question.isShowing());
		assertEquals("alpha", new String(Files.readAllBytes(new File(storage, "Target/a.txt").toPath()), "UTF-8"));
		assertEquals("old b", new String(Files.readAllBytes(new File(storage, "Target/b.txt").toPath()), "UTF-8"));
	}

	@Test
	public void backStepsOnceAPressFromASubfolderToItsDeviceRootAndThenToTheDeviceChoice() throws Exception {
		write(new File(storage, "Docs/a.txt"), "alpha");
		EasyCopy copy = startEasyCopy();
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		click(grid(copy), "Docs");
		assertEquals(java.util.Arrays.asList("a.txt"), rows(grid(copy)));
		// The first back goes from Docs to the device root, which lists Docs. The second back
		// leaves the grid for the device-choice dialog titled for easy mode.
		back(copy);
		assertEquals(java.util.Arrays.asList("Docs"), rows(grid(copy)));
		back(copy);
		assertEquals(text(R.string.cxtMenu_title_easy_mode), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aStorageRemovedBeforeTheDestinationIsChosenLeavesTheSourceStage() throws Exception {
		write(new File(storage, "a.txt"), "alpha");
		EasyCopy copy = startEasyCopy();
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		grid(copy);
		// An eject for a folder in storage arrives while the source grid is open. The prompt must
		// stay msg_easy_copy_src and the grid must still list a.txt.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(new File(storage, "Card"))));
		waitFor(() -> true);
		assertEquals(text(R.string.msg_easy_copy_src), ((TextView) copy.findViewById(R.id.CommentTextView)).getText().toString());
		assertEquals(java.util.Arrays.asList("a.txt"), rows(grid(copy)));
	}

	@Test
	public void backFromTheDestinationRootReturnsToTheDestinationChoiceOnly() throws Exception {
		write(new File(storage, "a.txt"), "alpha");
		EasyCopy copy = startEasyCopy();
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		check(grid(copy), "a.txt");
		copy.findViewById(R.id.rightButton).performClick();
		waitFor(() -> true);
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		grid(copy);
		// Back from the destination root returns to choosing the destination device. The prompt
		// stays msg_easy_copy_dst rather than going back to the source stage.
		back(copy);
		assertEquals(text(R.string.msg_easy_copy_dst), ((TextView) copy.findViewById(R.id.CommentTextView)).getText().toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
