/*
 * Drives the browser's Others menu and storage broadcasts. The about dialog must show the version,
 * and confirming help must start a VIEW intent for an http link. A MEDIA_EJECT for the open folder
 * must take the browser out of it with an unmount toast. A later MEDIA_MOUNTED must refresh the
 * list without entering the folder again.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowserEventsTest extends AppTestBase {

	@Test
	public void aboutShowsTheVersionAndHelpSendsTheBrowserToItsPage() throws Exception {
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_application_information));
		TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.about_version);
		assertEquals("ver 1.1", version.getText().toString());

		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_help));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// waitFor with an always-true condition serves as one settle step, so the help intent has
		// been started before it is read.
		waitFor(() -> true);
		Intent help = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		// The data string is passed as the message, so a failure shows the link that was actually
		// sent.
		assertTrue(help.getDataString(), help.getDataString().startsWith("http"));
	}

	@Test
	public void anEjectedFolderIsLeftAndAMountRefreshesTheList() throws Exception {
		File card = new File(storage, "Card");
		write(new File(card, "photo.jpg"), "p");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Card");
		// Card is deleted before the eject, so the browser can neither stay in it nor list it
		// again. The wait needs both photo.jpg and Card to be absent.
		deleteAll(card);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card)));
		waitFor(() -> !rows(list(browser)).contains("photo.jpg") && !rows(list(browser)).contains("Card"));
		assertEquals(text(R.string.error_device_unmount), ShadowToast.getTextOfLatestToast());

		// photo.jpg is written back before the mount. The list then shows Card but not photo.jpg,
		// which shows the browser stays at the parent rather than reopening Card.
		write(new File(card, "photo.jpg"), "p");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
		waitFor(() -> rows(list(browser)).contains("Card"));
		assertFalse(rows(list(browser)).contains("photo.jpg"));
	}
}
