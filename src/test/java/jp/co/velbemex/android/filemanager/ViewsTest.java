/*
 * Checks DefaultBrowser's display modes. Exactly one of the list, grid and left or right thumb
 * container is visible for each mode, and the last mode chosen is used by the next DefaultBrowser.
 * It also checks that the media toolbar filters files by kind while keeping folders, and that
 * sliding off the thumb back button cancels it.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewsTest extends AppTestBase {

	/**
	 * The display is switched through the change-display option menu, and the submenu item is
	 * picked by its label.
	 */
	private static void display(DefaultBrowser browser, int title) {
		chooseOption(browser, Def.OPTION_MENU_CHANGEDISPLAY_ID);
		chooseMenuItem(text(title));
	}

	/**
	 * Besides the visible container, the other three must be GONE rather than INVISIBLE.
	 */
	private static void assertShown(DefaultBrowser browser, int shown) {
		for (int id : new int[] { R.id.list, R.id.grid, R.id.thumb_left, R.id.thumb_right }) {
			assertEquals(id == shown ? View.VISIBLE : View.GONE, browser.findViewById(id).getVisibility());
		}
	}

	@Test
	public void eachDisplayShowsTheFolderAndIsKeptForTheNextStart() throws Exception {
		write(new File(storage, "a.txt"), "a");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		display(browser, R.string.cxtMenu_icon_displaying);
		assertShown(browser, R.id.grid);
		final AdapterView<?> grid = browser.findViewById(R.id.grid);
		// The grid's adapter fills after the switch, so the test waits for its one row, a.txt.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		// Browse screen mode and list display both show the list container.
		display(browser, R.string.cxtMenu_browse_screen_mode);
		assertShown(browser, R.id.list);
		display(browser, R.string.cxtMenu_list_displaying);
		assertShown(browser, R.id.list);

		// Thumb mode first opens the right-hand layout.
		display(browser, R.string.cxtMenu_thumb_mode);
		assertShown(browser, R.id.thumb_right);
		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_change_thumb_structure));
		chooseMenuItem(text(R.string.cxtMenu_change_thumb_structure_left));
		assertShown(browser, R.id.thumb_left);
		final AdapterView<?> thumbs = browser.findViewById(R.id.listview_down_left);
		waitFor(() -> thumbs.getAdapter() != null && thumbs.getAdapter().getCount() == 1);

		// A newly set up DefaultBrowser shows the left thumb layout, so the last layout choice
		// outlives the activity.
		assertShown(Robolectric.setupActivity(DefaultBrowser.class), R.id.thumb_left);
	}

	@Test
	public void theMediaToolbarShowsOnlyThatKind() throws Exception {
		new File(storage, "Folder").mkdir();
		for (String name : new String[] { "song.mp3", "clip.mp4", "pic.jpg", "doc.pdf" }) {
			write(new File(storage, name), name);
		}
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		browser.findViewById(R.id.ToolbarMusic).performClick();
		// Each media button keeps Folder and shows only files of its kind, for example song.mp3
		// for music.
		assertEquals(Arrays.asList("Folder", "song.mp3"), rows(list(browser)));
		browser.findViewById(R.id.ToolbarMovie).performClick();
		assertEquals(Arrays.asList("Folder", "clip.mp4"), rows(list(browser)));
		browser.findViewById(R.id.ToolbarPictre).performClick();
		assertEquals(Arrays.asList("Folder", "pic.jpg"), rows(list(browser)));
		browser.findViewById(R.id.ToolbarDoc).performClick();
		assertEquals(Arrays.asList("Folder", "doc.pdf"), rows(list(browser)));
		browser.findViewById(R.id.ToolbarFolder).performClick();
		// The folder button lifts the filter, and all four files come back in name order.
		assertEquals(Arrays.asList("Folder", "clip.mp4", "doc.pdf", "pic.jpg", "song.mp3"), rows(list(browser)));
	}

	@Test
	public void slidingOffTheThumbBackCornerDoesNotGoBack() throws Exception {
		write(new File(storage, "Docs/a.txt"), "a");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Docs");
		display(browser, R.string.cxtMenu_thumb_mode);
		final AdapterView<?> thumbs = browser.findViewById(R.id.listview_down_right);
		waitFor(() -> thumbs.getAdapter() != null && thumbs.getAdapter().getCount() == 1);
		View back = browser.findViewById(R.id.thumb_right).findViewById(R.id.btn_thumb_back);
		long down = SystemClock.uptimeMillis();
		// The press starts at the button's bottom-right pixel, inside its bounds, and 500 ms are
		// idled so the pressed state is set.
		back.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, back.getWidth() - 1, back.getHeight() - 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(back.isPressed());
		// The move and release at (-200, -200) lie outside the button, so the release must not
		// count as a click.
		back.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_MOVE, -200, -200, 0));
		back.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, -200, -200, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The browser is still in Docs, so the back action did not run.
		assertTrue(browser.mCurrentDirectory.getPathString().endsWith("Docs"));
	}
}
