/*
 * Robolectric tests of how InitialApp starts. On a first start it shows an agreement dialog.
 * Accepting finishes InitialApp and starts DefaultBrowser, whose listing of the storage folder is
 * then checked; refusing finishes it without starting anything. Once the AGREED preference is
 * stored, setup alone finishes InitialApp and starts DefaultBrowser, with no dialog.
 */
package jp.co.velbemex.android.filemanager.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Arrays;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class InitialAppTest extends AppTestBase {

	@Test
	public void firstStartAgreesAndListsTheStorage() throws Exception {
		// The expected order puts both folders ahead of both files even though b.txt sorts before
		// beta by name, so the test checks that folders are listed first.
		new File(storage, "beta").mkdir();
		new File(storage, "Alpha").mkdir();
		write(new File(storage, "zeta.txt"), "z");
		write(new File(storage, "b.txt"), "b");

		InitialApp app = Robolectric.buildActivity(InitialApp.class).setup().get();
		AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The started intent is inspected only once InitialApp is finishing, which is where
		// accepting leads.
		waitFor(() -> app.isFinishing());

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(DefaultBrowser.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList("Alpha", "beta", "b.txt", "zeta.txt"), rows(list(open(DefaultBrowser.class, next))));
	}

	@Test
	public void secondStartGoesStraightToTheBrowser() {
		// commit writes the flag synchronously, so it is in place before the activity below is
		// created and reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean(InitialApp.AGREED, true).commit();
		InitialApp app = Robolectric.buildActivity(InitialApp.class).setup().get();
		assertTrue(app.isFinishing());
		assertEquals(DefaultBrowser.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void disagreeClosesTheApp() {
		InitialApp app = Robolectric.buildActivity(InitialApp.class).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> app.isFinishing());
		// Null means refusing started no activity at all, neither the browser nor any other
		// screen.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
