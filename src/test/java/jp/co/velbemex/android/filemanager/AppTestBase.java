/*
 * A base for Robolectric UI tests. Before each test it wipes and recreates target/storage and
 * makes it the mounted external storage; after each test it stops the recycle bin schedule and
 * resets the chosen profile. Helpers find rows by file name, scroll them into view and act on them
 * as a user would, then idle the main looper so that posted work runs. Lists are awaited by
 * polling in waitFor, which alternates idling the main looper with short sleeps so that background
 * scans can finish.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.easycopy.ProfileItem;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Gives each test a fresh internal storage at one fixed place (the app keeps storage paths in
 * static constants), and a way to wait for the app's background threads.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestBase {
	protected File storage;

	@Before
	public void setUpStorage() {
		storage = new File("target/storage").getAbsoluteFile();
		// Wiped before each test, so files left by the previous test, even a failed one, are gone
		// before this one starts.
		deleteAll(storage);
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The app's process ends between tests: its background schedule and chosen profile with it. */
	@After
	public void endProcess() {
		RecycleBinControl.stopRecycleBinSchedule();
		ProfileItem.mProfileIdx = -1;
	}

	protected static void deleteAll(File file) {
		File[] children = file.listFiles();
		// listFiles is null for a plain file or a missing path, which ends the recursion. Children
		// go first, since a non-empty folder cannot be deleted.
		for (int i = 0; children != null && i < children.length; i++) {
			deleteAll(children[i]);
		}
		file.delete();
	}

	protected static File write(File file, String text) throws IOException {
		// Creates missing parent folders and overwrites any existing file. It returns the file so
		// that calls can be chained.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** Starts the activity as the host would and waits until its list has been scanned and laid out. */
	protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
		// setup() drives the activity from creation through resume and makes it visible.
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		list(started);
		return started;
	}

	/** The activity's file list, once its scan has ended and its rows are laid out. */
	protected static ListView list(Activity activity) {
		return loaded(activity, R.id.list);
	}

	/** The activity's grid of files, once its scan has ended and its items are laid out. */
	protected static GridView grid(Activity activity) {
		return loaded(activity, R.id.grid);
	}

	private static <T extends AbsListView> T loaded(Activity activity, int id) {
		final T view = activity.findViewById(id);
		final View progress = activity.findViewById(R.id.scan_progress);
		// Done when the adapter exists, the progress view is gone, and either the list is empty or
		// its rows are laid out with no layout pending.
		waitFor(() -> view.getAdapter() != null && progress.getVisibility() == View.GONE
				&& (view.getAdapter().getCount() == 0 || view.getChildCount() > 0 && !view.isLayoutRequested()));
		return view;
	}

	/** Touches the check mark of the named item in an Easy Copy grid, as a finger selects it. */
	protected static void check(AbsListView grid, String name) {
		DefaultItemView item = (DefaultItemView) row(grid, name);
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at point (1, 1) is sent, with no matching up event.
		item.getCheckImageView().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	protected static List<String> rows(AbsListView list) {
		List<String> names = new ArrayList<String>();
		// Walks the adapter, not the child views, so rows that are off screen are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((FileInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	protected static int position(AbsListView list, String name) {
		int at = rows(list).indexOf(name);
		if (at < 0) {
			// Fails the test at once when the name is absent.
			fail(name + " is not listed");
		}
		return at;
	}

	/** The row view that shows the named item, scrolled into view. */
	protected static View row(AbsListView list, String name) {
		return rowAt(list, position(list, name));
	}

	/** The row view at that position, scrolled into view. */
	protected static View rowAt(AbsListView list, int at) {
		if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
			list.setSelection(at);
			waitFor(() -> at >= list.getFirstVisiblePosition() && at <= list.getLastVisiblePosition());
		}
		// Child views cover only the visible rows, so the index is relative: with position 10
		// first visible, position 12 is child 2.
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	protected static void click(AbsListView list, String name) {
		int at = position(list, name);
		// The position is passed as the id too.
		list.performItemClick(row(list, name), at, at);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(int id) {
		// Looks up a string resource through the test application.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Opens the context menu that a long press on the view opens, and chooses the item with that title. */
	protected static void chooseContextItem(View view, String title) {
		ViewParent parent = view.getParent();
		if (parent instanceof AbsListView) {
			((AbsListView) parent).showContextMenuForChild(view);
		} else {
			view.showContextMenu();
		}
		chooseMenuItem(title);
	}

	/** Chooses the item with that title in the menu dialog now showing. */
	protected static void chooseMenuItem(String title) {
		// Idled first so that the dialog opened by the caller is showing.
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Compares the title with each entry's toString().
			if (title.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no menu item " + title);
	}

	/** Presses the Back key on the activity. */
	protected static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both key down and key up are sent, since a Back press completes on key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses a button (R.id.okButton, cancelButton, ...) of the app's own dialog now showing. */
	protected static void press(int button) {
		shadowOf(Looper.getMainLooper()).idle();
		// Presses the button on whichever dialog was shown last.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Chooses an item of the options menu. */
	protected static void chooseOption(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the preference with that key on its settings screen. */
	protected static void clickPreference(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Entries that are not Preference objects, or that have another key, are passed over.
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no preference " + key);
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives background work up to 30 seconds, checked between 20 ms sleeps. The looper is
		// idled before every check so that results posted to the main thread are applied.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				fail("interrupted");
			}
		}
	}
}
