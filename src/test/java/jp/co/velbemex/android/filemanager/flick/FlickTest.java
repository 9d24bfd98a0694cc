/*
 * Simulates finger gestures on DefaultBrowser to test the flick ring: a long press opens a ring of
 * eight operation leaves, and dragging toward one runs it. FlickCustomize sets an operation per
 * direction only when the licence preference is set, and its reset restores the defaults. Touches
 * go through the activity with the main looper idled by fixed amounts, so timing decides whether a
 * gesture counts as a tap or a hold.
 */
package jp.co.velbemex.android.filemanager.flick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.setting.FlickCustomize;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FlickTest extends AppTestBase {

	/**
	 * Events go to the activity so they pass through the whole window to whatever view lies under
	 * (x, y). Down time and event time are both now.
	 */
	private static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Holds a finger on the view until the ring opens. */
	private static float[] press(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		return new float[] { x, y };
	}

	/** A short tap on the view, as a finger gives it. */
	private static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(activity, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Drags the held finger by (dx, dy) and lifts it. */
	private static void drag(Activity activity, float[] from, float dx, float dy) {
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			touch(activity, MotionEvent.ACTION_MOVE, from[0] + dx * i / 10, from[1] + dy * i / 10);
		}
		touch(activity, MotionEvent.ACTION_UP, from[0] + dx, from[1] + dy);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The ring is found as a FlickView child of frameLayout1, and its content's leaf list is
	 * returned in direction order.
	 */
	private static List<FlickLeafInfo> ring(DefaultBrowser browser) {
		ViewGroup frame = browser.findViewById(R.id.frameLayout1);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof FlickView) {
				return ((FlickView) frame.getChildAt(i)).getFlickContent().mLsLeafInfo;
			}
		}
		throw new AssertionError("the ring is not open");
	}

	@Test
	public void aLongPressOpensTheRingAndDraggingToALeafRunsIt() throws Exception {
		write(new File(storage, "a.txt"), "alpha");
		new File(storage, "Target").mkdir();
		// The ring is enabled through its preference before the browser opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("setting_key_status_flick", true).commit();
		DefaultBrowser browser = open(DefaultBrowser.class, null);

		float[] finger = press(browser, row(list(browser), "a.txt"));
		List<FlickLeafInfo> leaves = ring(browser);
		assertEquals("copy", leaves.get(0).getOperation());
		assertEquals("paste", leaves.get(2).getOperation());
		// With nothing copied, the paste leaf cannot be used, while copy can.
		assertFalse(leaves.get(2).isAccessible());
		assertTrue(leaves.get(0).isAccessible());
		// Dragging left reaches leaf 0, which copies a.txt.
		drag(browser, finger, -300, 0);

		tap(browser, row(list(browser), "Target"));
		waitFor(() -> rows(list(browser)).isEmpty());
		// The hold is on an empty area of mainView in the empty Target folder. Paste is usable
		// now, and dragging up reaches leaf 2, which pastes a.txt there.
		finger = press(browser, browser.findViewById(R.id.mainView));
		assertTrue(ring(browser).get(2).isAccessible());
		drag(browser, finger, 0, -300);
		waitFor(() -> rows(list(browser)).equals(Arrays.asList("a.txt")));
		assertTrue(new File(storage, "Target/a.txt").exists());
	}

	@Test
	public void eachDirectionTakesAnOperationAndResetRestoresTheDefaults() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("license", true).commit();
		FlickCustomize customize = Robolectric.setupActivity(FlickCustomize.class);
		String[] keys = { "flick_direction_left", "flick_direction_left_uper", "flick_direction_uper",
				"flick_direction_uper_right", "flick_direction_right", "flick_direction_right_lower",
				"flick_direction_lower", "flick_direction_lower_right" };
		String[] names = customize.getResources().getStringArray(R.array.flick_operation_names);
		String[] values = customize.getResources().getStringArray(R.array.flick_operation_values);
		for (int i = 0; i < keys.length; i++) {
			clickPreference(customize, keys[i]);
			// Direction i gets the operation at index 9 + i of the names array. The values array
			// is read with the same index, so the two arrays must stay aligned.
			chooseMenuItem(names[9 + i]);
		}
		PreferenceManager.getDefaultSharedPreferences(customize).edit().putBoolean("setting_key_status_flick", true).commit();
		new File(storage, "Folder").mkdir();
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		press(browser, row(list(browser), "Folder"));
		List<FlickLeafInfo> leaves = ring(browser);
		for (int i = 0; i < keys.length; i++) {
			// The ring's leaves follow the key order, and each carries the chosen operation value
			// and its label.
			assertEquals(values[9 + i], leaves.get(i).getOperation());
			assertEquals(names[9 + i], leaves.get(i).getText());
		}

		chooseOption(customize, Def.OPTION_MENU_DEFAULT);
		// After reset, the stored setting gives the defaults: copy, cut, paste, delete, rename,
		// new folder, home and property, in key order.
		leaves = SettingController.getFlickCustomizeSetting(customize).mLsLeafInfo;
		assertEquals(Arrays.asList("copy", "cut", "paste", "delete", "rename", "new_folder", "home", "property"),
				Arrays.asList(leaves.get(0).getOperation(), leaves.get(1).getOperation(), leaves.get(2).getOperation(),
						leaves.get(3).getOperation(), leaves.get(4).getOperation(), leaves.get(5).getOperation(),
						leaves.get(6).getOperation(), leaves.get(7).getOperation()));
	}

	@Test
	public void withoutTheLicenceADirectionShowsThePurchaseDialog() {
		FlickCustomize customize = Robolectric.setupActivity(FlickCustomize.class);
		clickPreference(customize, "flick_direction_left");
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertEquals(text(R.string.pay_dialog_title), title.getText().toString());
		// Without the licence the dialog is the purchase one, and the left direction stays copy.
		assertEquals("copy", SettingController.getFlickLeftDirection(customize));
	}
}
