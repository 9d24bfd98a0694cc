/*
 * Checks bookmarks end to end. Folders are bookmarked from DefaultBrowser's context menu and
 * listed in BookmarkBrowser. Picking one returns a result that opens that folder, and the list
 * persists across activities, drops folders that no longer exist and keeps renames.
 */
package jp.co.velbemex.android.filemanager.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class BookmarkTest extends AppTestBase {

	/**
	 * Bookmarks are added from the storage root, one context-menu choice per named row, and the
	 * browser is returned so the test can continue in it.
	 */
	private DefaultBrowser bookmark(String... names) {
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		for (String name : names) {
			chooseContextItem(row(list(browser), name), text(R.string.cxtMenu_add_bookmark));
		}
		return browser;
	}

	private BookmarkBrowser viewBookmarks(DefaultBrowser browser) {
		// The view-bookmark item is taken from the first row's context menu, as any row works. The
		// started intent is checked to target BookmarkBrowser before that activity is built from
		// it.
		chooseContextItem(row(list(browser), rows(list(browser)).get(0)), text(R.string.cxtMenu_view_bookmark));
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(BookmarkBrowser.class.getName(), intent.getComponent().getClassName());
		return open(BookmarkBrowser.class, intent);
	}

	@Test
	public void addViewAndOpenABookmark() {
		new File(storage, "Music/Jazz").mkdirs();
		new File(storage, "Docs").mkdir();
		DefaultBrowser browser = bookmark("Music");
		FileInfo music = (FileInfo) list(browser).getAdapter().getItem(position(list(browser), "Music"));
		// A bookmarked folder's icon is built from the fav_folder_yellow drawable.
		assertEquals(R.drawable.fav_folder_yellow, shadowOf(music.getIcon()).getCreatedFromResId());

		BookmarkBrowser bookmarks = viewBookmarks(browser);
		assertEquals(Arrays.asList("Music"), rows(list(bookmarks)));
		click(list(bookmarks), "Music");
		// Picking a bookmark finishes BookmarkBrowser with a result, which the test delivers to
		// the browser's pending request.
		assertTrue(bookmarks.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
		shadowOf(browser).receiveResult(request.intent, shadowOf(bookmarks).getResultCode(),
				shadowOf(bookmarks).getResultIntent());
		// The browser is now inside Music, whose only entry is Jazz.
		assertEquals(Arrays.asList("Jazz"), rows(list(browser)));
	}

	@Test
	public void bookmarksOutliveTheActivityAndDropWhatIsGone() {
		new File(storage, "Music").mkdir();
		new File(storage, "Docs").mkdir();
		// The first browser is finished before Docs is removed, so the bookmarks must come back
		// from storage and not from a live activity.
		bookmark("Music", "Docs").finish();
		new File(storage, "Docs").delete();

		BookmarkBrowser bookmarks = viewBookmarks(open(DefaultBrowser.class, null));
		// The bookmark for the removed Docs no longer appears.
		assertEquals(Arrays.asList("Music"), rows(list(bookmarks)));
		chooseContextItem(row(list(bookmarks), "Music"), text(R.string.cxtMenu_bookmark_delete));
		ListView emptied = list(bookmarks);
		assertEquals(Collections.emptyList(), rows(emptied));
		// A new browser also shows no bookmarks, so the deletion was stored.
		assertEquals(Collections.emptyList(), rows(list(viewBookmarks(open(DefaultBrowser.class, null)))));
	}

	@Test
	public void aRenamedBookmarkKeepsItsNameAndStillOpensItsFolder() {
		new File(storage, "Music/Jazz").mkdirs();
		BookmarkBrowser bookmarks = viewBookmarks(bookmark("Music"));
		chooseContextItem(row(list(bookmarks), "Music"), text(R.string.cxtMenu_bookmark_rename));
		EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.foldername);
		name.setText(" ");
		// A name made only of a space keeps OK disabled.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.okButton).isEnabled());
		name.setText("Tunes");
		press(R.id.okButton);
		assertEquals(Arrays.asList("Tunes"), rows(list(bookmarks)));
		bookmarks.finish();

		DefaultBrowser browser = open(DefaultBrowser.class, null);
		bookmarks = viewBookmarks(browser);
		// The renamed bookmark still reads "Tunes" after reopening, and opening it still reaches
		// Music, showing Jazz.
		assertEquals(Arrays.asList("Tunes"), rows(list(bookmarks)));
		click(list(bookmarks), "Tunes");
		ShadowActivity.IntentForResult request = shadowOf(browser).getNextStartedActivityForResult();
		shadowOf(browser).receiveResult(request.intent, shadowOf(bookmarks).getResultCode(),
				shadowOf(bookmarks).getResultIntent());
		assertEquals(Arrays.asList("Jazz"), rows(list(browser)));
	}
}
