/*
 * Each test works on one DefaultBrowser, stored in a field, over a fixed tree made by openStorage:
 * a.txt with "alpha", Sub/b.txt with "beta" and an empty Target. The tests cover copy, cut and
 * paste with their name-clash question, numbered copies, rename and new-folder checks, the
 * properties dialog, copy path, share, folder type and the install question for an apk. Helpers
 * read the file list again after each step, so checks always see the latest listing. Waits poll
 * the list or the latest dialog, because file work and dialogs finish after the clicks that start
 * them.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FileOperationsTest extends AppTestBase {

	/**
	 * Set by openStorage, or directly by tests that need a different tree.
	 */
	private DefaultBrowser browser;

	private void openStorage() throws Exception {
		write(new File(storage, "a.txt"), "alpha");
		write(new File(storage, "Sub/b.txt"), "beta");
		new File(storage, "Target").mkdir();
		browser = open(DefaultBrowser.class, null);
	}

	private void select(String... names) {
		// Turns on multi-select, so each later click checks an item instead of opening it.
		chooseOption(browser, Def.OPTION_MENU_MULTI_SELECT_ID);
		for (String name : names) {
			click(list(browser), name);
		}
	}

	/**
	 * Enters the folder, then pastes through the context menu of the main view, so no row is the
	 * target.
	 */
	private void pasteInto(String folder) {
		click(list(browser), folder);
		list(browser);
		chooseContextItem(browser.findViewById(R.id.mainView), text(R.string.cxtMenu_paste));
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static FileInfo item(DefaultBrowser browser, String name) {
		// Takes the adapter item at the row showing the name; each list item is a FileInfo.
		return (FileInfo) list(browser).getAdapter().getItem(position(list(browser), name));
	}

	@Test
	public void copySeveralItemsAndPasteThemInAnotherFolder() throws Exception {
		openStorage();
		select("a.txt", "Sub");
		chooseOption(browser, Def.OPTION_MENU_COPY_ID);
		pasteInto("Target");
		// The list now shows Target's contents; the copied folder Sub comes with b.txt.
		waitFor(() -> rows(list(browser)).equals(Arrays.asList("Sub", "a.txt")));
		assertEquals("beta", read(new File(storage, "Target/Sub/b.txt")));
		assertTrue(new File(storage, "a.txt").exists());
	}

	/** Cuts a.txt and pastes it into Target, which holds that name already, and waits for the question. */
	private void cutOntoATakenName() throws Exception {
		openStorage();
		write(new File(storage, "Target/a.txt"), "old");
		chooseContextItem(row(list(browser), "a.txt"), text(R.string.cxtMenu_cut));
		pasteInto("Target");
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null);
	}

	@Test
	public void cutAndPasteOntoATakenNameKeepsBoth() throws Exception {
		cutOntoATakenName();
		// Here ok keeps both: the moved file becomes "a - Copy.txt", the old a.txt stays, and the
		// source is gone because it was cut.
		press(R.id.okButton);
		waitFor(() -> rows(list(browser)).equals(Arrays.asList("a - Copy.txt", "a.txt")));
		assertEquals("alpha", read(new File(storage, "Target/a - Copy.txt")));
		assertEquals("old", read(new File(storage, "Target/a.txt")));
		assertFalse(new File(storage, "a.txt").exists());
	}

	@Test
	public void aStorageRemovedWhileAMoveAsksKeepsTheTakenName() throws Exception {
		cutOntoATakenName();
		// Storage is ejected while the question is open. After the pause the move has not
		// happened: Target/a.txt still reads "old" and the source still exists.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(storage)));
		Thread.sleep(500);
		waitFor(() -> true);
		assertEquals("old", read(new File(storage, "Target/a.txt")));
		assertEquals("alpha", read(new File(storage, "a.txt")));
	}

	@Test
	public void copiesIntoTheSameFolderAreNumberedBeforeTheExtension() throws Exception {
		openStorage();
		for (int i = 0; i < 4; i++) {
			// Even passes copy a.txt and odd passes copy Sub, each pasted into the same folder.
			// Each ok keeps both names, so the list grows from 3 rows by one per pass: 4 + i
			// afterwards.
			String name = i % 2 == 0 ? "a.txt" : "Sub";
			chooseContextItem(row(list(browser), name), text(R.string.cxtMenu_copy));
			chooseContextItem(row(list(browser), name), text(R.string.cxtMenu_paste));
			waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null);
			press(R.id.okButton);
			int count = 4 + i;
			waitFor(() -> rows(list(browser)).size() == count);
		}
		// The second copy gets " (2)" after " - Copy" and before the extension, so "a - Copy
		// (2).txt"; a folder has no extension: "Sub - Copy (2)".
		assertEquals(Arrays.asList("Sub", "Sub - Copy", "Sub - Copy (2)", "Target", "a - Copy (2).txt", "a - Copy.txt", "a.txt"),
				rows(list(browser)));
		assertEquals("beta", read(new File(storage, "Sub - Copy (2)/b.txt")));
	}

	@Test
	public void pastingIntoTheFolderTheItemCameFromLosesNothing() throws Exception {
		openStorage();
		chooseContextItem(row(list(browser), "a.txt"), text(R.string.cxtMenu_cut));
		chooseContextItem(row(list(browser), "a.txt"), text(R.string.cxtMenu_paste));
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null);
		// Cut and paste into the folder the item came from raises the question; cancel must leave
		// a.txt in place with its text.
		press(R.id.cancelButton);
		waitFor(() -> rows(list(browser)).contains("a.txt"));
		assertEquals("alpha", read(new File(storage, "a.txt")));
	}

	@Test
	public void renameAndNewFolderRefuseEmptyAndTakenNames() throws Exception {
		openStorage();
		chooseContextItem(row(list(browser), "a.txt"), text(R.string.cxtMenu_rename));
		EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.foldername);
		name.setText("");
		// An empty name disables ok.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.okButton).isEnabled());
		name.setText("Sub");
		// A name already taken, here "Sub", opens an error naming it; the next ok closes that
		// error.
		press(R.id.okButton);
		assertEquals(browser.getString(R.string.error_renaming_folder_exist, "Sub"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentTxtview)).getText().toString());
		press(R.id.okButton);
		chooseContextItem(row(list(browser), "a.txt"), text(R.string.cxtMenu_rename));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.foldername)).setText("z.txt");
		press(R.id.okButton);
		waitFor(() -> rows(list(browser)).equals(Arrays.asList("Sub", "Target", "z.txt")));

		// New folder is chosen from a file row's menu and creates the folder in the folder being
		// shown.
		chooseContextItem(row(list(browser), "z.txt"), text(R.string.cxtMenu_new_folder));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.foldername)).setText("New");
		press(R.id.okButton);
		waitFor(() -> rows(list(browser)).equals(Arrays.asList("New", "Sub", "Target", "z.txt")));
		assertTrue(new File(storage, "New").isDirectory());
	}

	/**
	 * Reads the text of one label in a dialog.
	 */
	private static String shown(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void propertiesShowNameSizeDatePathAndCounts() throws Exception {
		openStorage();
		// Sub now holds b.txt (4 bytes) and c.txt (5 bytes), giving 9 B in 2 files, plus one
		// folder, Inner.
		write(new File(storage, "Sub/c.txt"), "gamma");
		new File(storage, "Sub/Inner").mkdir();
		chooseContextItem(row(list(browser), "Sub"), text(R.string.cxtMenu_property));
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.prop_num_file) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog properties = ShadowDialog.getLatestDialog();
		// The counts are filled in after the dialog appears, so the file count is polled before
		// the other labels are read.
		waitFor(() -> shown(properties, R.id.prop_num_file).equals(text(R.string.prop_label_num_file) + " 2"));
		assertEquals(text(R.string.prop_label_num_folder) + " 1", shown(properties, R.id.prop_num_folder));
		assertEquals(text(R.string.prop_label_size) + " 9 B", shown(properties, R.id.prop_size));
		assertEquals(text(R.string.prop_label_name) + " Sub", shown(properties, R.id.prop_name));
		assertEquals(text(R.string.prop_label_path) + " " + new File(storage, "Sub").getPath(), shown(properties, R.id.prop_path));
		assertEquals(text(R.string.prop_label_create_date) + " " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new File(storage, "Sub").lastModified()), shown(properties, R.id.prop_create_date));
		// d.txt is written while the dialog is open; after cancel the list is read again and shows
		// it.
		write(new File(storage, "d.txt"), "d");
		press(R.id.cancelButton);
		assertFalse(properties.isShowing());
		waitFor(() -> rows(list(browser)).contains("d.txt"));
	}

	@Test
	public void copyPathShareAndFolderType() throws Exception {
		write(new File(storage, "c.txt"), "gamma");
		openStorage();
		chooseContextItem(row(list(browser), "a.txt"), text(R.string.cxtMenu_copy_path));
		ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(DefaultBrowser.CLIPBOARD_SERVICE);
		// Copy path puts the file's full path in the clipboard.
		assertEquals(new File(storage, "a.txt").getPath(), clipboard.getText().toString());

		select("a.txt", "c.txt");
		chooseContextItem(row(list(browser), "a.txt"), text(R.string.cxtMenu_share));
		// Share starts a chooser whose EXTRA_INTENT is a SEND_MULTIPLE carrying one stream for
		// each of the two selected files.
		Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<Uri> shared = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, shared.size());
		chooseOption(browser, Def.OPTION_MENU_DESELECT_ID);

		chooseContextItem(row(list(browser), "Target"), text(R.string.cxtMenu_change_folder));
		chooseMenuItem(text(R.string.cxtMenu_folder_type_music));
		// The music type is stored as 201, sets the icon folder_music_black and leaves the marker
		// .fe.browser.folder.type inside the folder.
		assertEquals(201, item(browser, "Target").getFolderType());
		assertEquals(R.drawable.folder_music_black, shadowOf(item(browser, "Target").getIcon()).getCreatedFromResId());
		assertTrue(new File(storage, "Target/.fe.browser.folder.type").exists());
	}

	@Test
	public void anApkAsksToInstallFirst() throws Exception {
		write(new File(storage, "app.apk"), "apk");
		browser = open(DefaultBrowser.class, null);
		click(list(browser), "app.apk");
		// Clicking an apk starts nothing until the install question is confirmed with ok.
		assertEquals(null, shadowOf(browser).getNextStartedActivity());
		press(R.id.okButton);
		Intent install = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
