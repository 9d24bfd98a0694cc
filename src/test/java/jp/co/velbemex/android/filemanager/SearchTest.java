/*
 * Covers the two search paths. Name search starts SearchResult for a result, which is handed back
 * to the browser to open a found folder. Detail search filters by name, file type and subfolders
 * and skips items in the recycle bin. A folder picked in the detail dialog limits the search
 * without moving the browser. Started activities are not run by Robolectric, so each test builds
 * SearchResult from the recorded intent itself.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTestBase {

	@Test
	public void searchByNameListsTheCurrentFoldersMatchesAndOpensAFoundFolder() throws Exception {
		write(new File(storage, "Docs/Plans/p.txt"), "p");
		write(new File(storage, "Docs/plan.txt"), "p");
		write(new File(storage, "Docs/other.txt"), "o");
		write(new File(storage, "Docs/Deep/plan2.txt"), "p");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Docs");
		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_search_name));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.foldername)).setText("plan");
		press(R.id.okButton);

		// The pending request is kept so that SearchResult's result can later be delivered back
		// against the same intent.
		ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
		SearchResult result = open(SearchResult.class, request.intent);
		// Only direct children of Docs match: Deep/plan2.txt and Plans/p.txt are not listed, while
		// "Plans" matches "plan" despite the capital letter.
		assertEquals(Arrays.asList("Plans", "plan.txt"), rows(list(result)));
		click(list(result), "Plans");
		// Clicking the folder only sets SearchResult's result; receiveResult delivers it, and the
		// browser then shows the contents of Plans.
		shadowOf(browser).receiveResult(request.intent, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		assertEquals(Arrays.asList("p.txt"), rows(list(browser)));
	}

	@Test
	public void detailSearchMatchesACapitalisedExtensionAndSkipsTheRecycleBin() throws Exception {
		write(new File(storage, "Docs/Report.TXT"), "r");
		write(new File(storage, "Docs/keep/notes.txt"), "n");
		write(new File(storage, "Docs/old/notes2.txt"), "o");
		write(new File(storage, "Docs/other.pdf"), "p");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Docs");
		// "old" is moved to the recycle bin after the confirm dialog, so notes2.txt must not be
		// found later.
		chooseContextItem(row(list(browser), "old"), text(R.string.cxtMenu_recyclebin));
		press(R.id.okButton);
		waitFor(() -> !rows(list(browser)).contains("old"));
		// The key is sent straight to onKeyDown to go up from Docs to the storage root before
		// searching.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> rows(list(browser)).contains("Docs"));

		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_search_detail));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.search_edit_searchname)).setText("e");
		((EditText) dialog.findViewById(R.id.search_txt_filetype)).setText(".TXT");
		((CheckBox) dialog.findViewById(R.id.search_check_sub_dir)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.search_check_ulcase)).setChecked(false);
		// Traced: "e" with type ".TXT" and subfolders on gives Report.TXT and keep/notes.txt. The
		// ".TXT" filter matches "notes.txt" with the ulcase box unchecked. other.pdf fails the
		// type, and old/notes2.txt is in the recycle bin.
		press(R.id.okButton);

		Intent search = shadowOf(browser).getNextStartedActivity();
		assertEquals(Arrays.asList("notes.txt", "Report.TXT"), rows(list(open(SearchResult.class, search))));
	}

	@Test
	public void detailSearchRunsInAFolderPickedBelowAndLeavesTheBrowsersFolderAlone() throws Exception {
		write(new File(storage, "Docs/Deep/plan2.txt"), "p");
		write(new File(storage, "plan.txt"), "p");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_search_detail));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The folder picker opens as a new dialog whose list fills in the background, so the test
		// waits for the Docs/Deep row before using it.
		dialog.findViewById(R.id.search_txtspin_searchdir).performClick();
		ListView folders = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		waitFor(() -> deep(folders) >= 0);
		// The picker starts with its first row checked.
		assertEquals(0, folders.getCheckedItemPosition());
		// The item click with Deep's position chooses Docs/Deep as the search folder.
		folders.performItemClick(null, deep(folders), deep(folders));
		((EditText) dialog.findViewById(R.id.search_edit_searchname)).setText("plan");
		dialog.findViewById(R.id.okButton).performClick();

		Intent search = shadowOf(browser).getNextStartedActivity();
		// Only plan2.txt is found; the root's plan.txt is outside the picked folder.
		assertEquals(Arrays.asList("plan2.txt"), rows(list(open(SearchResult.class, search))));
		// A folder made from the browser's context menu lands in the storage root, which shows the
		// browser did not move to Deep.
		chooseContextItem(row(list(browser), "plan.txt"), text(R.string.cxtMenu_new_folder));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.foldername)).setText("Made");
		press(R.id.okButton);
		waitFor(() -> rows(list(browser)).contains("Made"));
		assertTrue(new File(storage, "Made").isDirectory());
	}

	/** The row of the folder dialog that names Docs/Deep, or -1. */
	private static int deep(ListView folders) {
		// The adapter's rows are matched by their toString text, and the first row containing
		// "Docs/Deep" wins.
		for (int i = 0; folders.getAdapter() != null && i < folders.getAdapter().getCount(); i++) {
			if (folders.getAdapter().getItem(i).toString().contains("Docs/Deep")) {
				return i;
			}
		}
		return -1;
	}
}
