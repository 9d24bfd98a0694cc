/*
 * Runs the app through its own launch path instead of naming activities: the launch intent comes
 * from the package manager and its component class is loaded and built. Any first-start dialog
 * still showing is accepted. The activity that the launcher starts is then built from the recorded
 * intent, and its list is printed once scanning ends. The storage setup overrides the base class's
 * so the folder can be chosen and reused between runs.
 */
package jp.co.velbemex.android.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app in its host as a fresh install would: the launcher activity from the manifest,
 * Agree on the first-start dialog, then prints the screen reached and the rows its list shows.
 * Run it with: mvn -q test -Dtest=LauncherStart [-Dstorage=folder]; the internal storage is that
 * folder (target/storage-start by default), kept as it is.
 */
public class LauncherStart extends AppTestBase {

	@Override
	@Before
	public void setUpStorage() {
		storage = new File(System.getProperty("storage", "target/storage-start")).getAbsoluteFile();
		storage.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void start() throws Exception {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		System.out.println("launcher: " + launcher.getName());
		final Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
		// The latest dialog is null when the launcher showed none, so the click happens only when
		// a first-start dialog is actually up.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + " / "
					+ dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// The launcher hands off by starting another activity and finishing, so its started intent
		// is only read once it is finishing.
		waitFor(() -> first.isFinishing());
		Intent next = shadowOf(first).getNextStartedActivity();
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity browser = Robolectric.buildActivity(screen, next).setup().get();
		System.out.println("screen: " + screen.getName() + " \"" + browser.getTitle() + "\"");
		final ListView list = browser.findViewById(R.id.list);
		final View progress = browser.findViewById(R.id.scan_progress);
		// The list is read only after the scan progress view is gone; reading earlier could count
		// a partly scanned folder.
		waitFor(() -> progress.getVisibility() == View.GONE);
		System.out.println("rows: " + list.getAdapter().getCount());
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			FileInfo row = (FileInfo) list.getAdapter().getItem(i);
			// Folders are marked with "[dir] " and files with six spaces, so the names stay
			// aligned.
			System.out.println("  " + (row.isDirectory() ? "[dir] " : "      ") + row.getName());
		}
	}
}
