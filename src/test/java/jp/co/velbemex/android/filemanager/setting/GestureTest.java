package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.GetFileBrowser;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SensorEventBuilder;

public class GestureTest extends AppTestBase {

	/** A caret, as the default gesture "gesture_home" is drawn. */
	private static final float[][] CARET = { { 100, 300 }, { 150, 200 }, { 200, 100 }, { 250, 200 }, { 300, 300 } };

	/** A bolt, like none of the default gestures. */
	private static final float[][] BOLT = { { 100, 100 }, { 200, 100 }, { 150, 200 }, { 250, 200 }, { 200, 300 } };

	/** The bolt as a finger draws it again, never quite the same. */
	private static final float[][] BOLT_AGAIN = { { 110, 90 }, { 205, 105 }, { 150, 195 }, { 250, 210 }, { 195, 300 } };

	/** Draws the polyline with a finger: a touch down, moves every few pixels, and a lift where it ends. */
	private static void draw(GestureOverlayView overlay, float[][] points) {
		long down = SystemClock.uptimeMillis();
		long time = down;
		overlay.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
		for (int i = 1; i < points.length; i++) {
			for (int step = 1; step <= 10; step++) {
				float x = points[i - 1][0] + (points[i][0] - points[i - 1][0]) * step / 10;
				float y = points[i - 1][1] + (points[i][1] - points[i - 1][1]) * step / 10;
				time += 10;
				overlay.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
			}
		}
		float[] last = points[points.length - 1];
		overlay.dispatchTouchEvent(MotionEvent.obtain(down, time + 10, MotionEvent.ACTION_UP, last[0], last[1], 0));
		waitFor(() -> true);
	}

	/** Starts the app as a fresh install would, which stores the default gestures, and turns gestures on. */
	private void firstStartWithGestures() {
		InitialApp app = Robolectric.setupActivity(InitialApp.class);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> app.isFinishing());
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("setting_key_status_gesture", true).putBoolean("license", true).commit();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/** Shakes the device: two accelerometer readings far apart, as the sensor manager sends them. */
	private static GestureOverlayView shake(DefaultBrowser browser) throws Exception {
		SensorManager sensors = (SensorManager) browser.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(sensors);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float g : new float[] { 20, -20 }) {
			Thread.sleep(150);
			shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { g, g, g }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		waitFor(() -> browser.findViewById(R.id.gesture_frame).getVisibility() == View.VISIBLE);
		return browser.findViewById(R.id.gestures);
	}

	@Test
	public void aShakeShowsThePadAndAStoredGestureRunsItsAction() throws Exception {
		write(new File(storage, "Docs/deep/a.txt"), "a");
		firstStartWithGestures();
		assertTrue(new File(storage, ".FE/.gestures/.gesture_file").length() > 0);
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Docs");
		click(list(browser), "deep");
		assertEquals(Arrays.asList("a.txt"), rows(list(browser)));

		draw(shake(browser), CARET);
		waitFor(() -> rows(list(browser)).equals(Arrays.asList("Docs")));
		assertEquals(View.GONE, browser.findViewById(R.id.gesture_frame).getVisibility());
	}

	@Test
	public void aUserGestureRunsTheScriptPickedForItUntilItIsDeleted() throws Exception {
		write(new File(storage, "Scripts/mark.sh"), "seq 100000; seq 100000 >&2\necho ran > \"$(dirname \"$0\")/ran.txt\"\n");
		firstStartWithGestures();

		GesturingCustomize customize = Robolectric.setupActivity(GesturingCustomize.class);
		customize.findViewById(R.id.ges_add).performClick();
		waitFor(() -> true);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.add_ges_name_edit)).setText("Mark");
		ShadowDialog.getLatestDialog().findViewById(R.id.spinner_click).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(customize).getNextStartedActivityForResult();
		GetFileBrowser files = open(GetFileBrowser.class, pick.intent);
		click(list(files), "Scripts");
		click(list(files), "mark.sh");
		shadowOf(customize).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
		press(R.id.okButton);

		ListView gestures = customize.findViewById(R.id.list);
		int mark = names(gestures).indexOf("Mark");
		assertTrue(mark >= 0);
		gestures.performItemClick(null, mark, mark);
		Intent record = shadowOf(customize).getNextStartedActivity();
		CreateGesture create = Robolectric.buildActivity(CreateGesture.class, record).setup().get();
		draw((GestureOverlayView) create.findViewById(R.id.gestures_overlay), new float[][] { { 100, 100 }, { 190, 100 } });
		create.findViewById(R.id.btn_register).performClick();
		GestureLibrary stored = GestureLibraries.fromFile(new File(storage, ".FE/.gestures/.gesture_file"));
		assertTrue(stored.load() && stored.getGestures(record.getStringExtra("gesture_name_key")) == null);
		create = Robolectric.buildActivity(CreateGesture.class, record).setup().get();
		draw((GestureOverlayView) create.findViewById(R.id.gestures_overlay), BOLT);
		create.findViewById(R.id.btn_register).performClick();
		waitFor(() -> true);

		DefaultBrowser browser = open(DefaultBrowser.class, null);
		draw(shake(browser), BOLT_AGAIN);
		File ran = new File(storage, "Scripts/ran.txt");
		waitFor(() -> ran.exists() && ran.length() > 0);
		assertEquals("ran\n", new String(Files.readAllBytes(ran.toPath()), "UTF-8"));

		chooseContextItem(rowAt(gestures, names(gestures).indexOf("Mark")), text(R.string.cxtGesMenu_delete));
		press(R.id.okButton);
		waitFor(() -> names(gestures).indexOf("Mark") < 0);
		ran.delete();
		draw(shake(browser), BOLT_AGAIN);
		Thread.sleep(500);
		waitFor(() -> true);
		assertTrue(!ran.exists());
	}

	private static List<String> names(ListView gestures) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < gestures.getAdapter().getCount(); i++) {
			names.add(((GesturingCustomize.GesInfo) gestures.getAdapter().getItem(i)).getGesName());
		}
		return names;
	}
}
