/*
 * Checks folder navigation in DefaultBrowser over a tree written under storage before the browser
 * opens: clicking rows goes into folders, back goes up one level, the home context item returns to
 * the home folder, setting a home path moves that target, and device selection reopens a storage
 * root.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;

public class NavigationTest extends AppTestBase {

	@Test
	public void openAFolderGoBackUpAndGoHome() throws Exception {
		write(new File(storage, "Music/Jazz/take5.mp3"), "m");
		write(new File(storage, "Docs/a.txt"), "a");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Music");
		click(list(browser), "Jazz");
		assertEquals(Arrays.asList("take5.mp3"), rows(list(browser)));
		back(browser);
		assertEquals(Arrays.asList("Jazz"), rows(list(browser)));

		// With no home set, home goes to the storage root, whose folders list in name order: Docs,
		// then Music.
		chooseContextItem(row(list(browser), "Jazz"), text(R.string.cxtMenu_home));
		assertEquals(Arrays.asList("Docs", "Music"), rows(list(browser)));
	}

	@Test
	public void setAsHomeMakesHomeGoThere() throws Exception {
		write(new File(storage, "Music/Jazz/take5.mp3"), "m");
		write(new File(storage, "Docs/a.txt"), "a");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Music");
		// Jazz becomes the home path, so home chosen later from inside Docs lands in Jazz and
		// shows take5.mp3.
		chooseContextItem(row(list(browser), "Jazz"), text(R.string.cxtMenu_set_home_path));
		back(browser);
		click(list(browser), "Docs");
		chooseContextItem(row(list(browser), "a.txt"), text(R.string.cxtMenu_home));
		assertEquals(Arrays.asList("take5.mp3"), rows(list(browser)));
	}

	@Test
	public void selectDeviceListsTheStoragesAndOpensOne() throws Exception {
		write(new File(storage, "Docs/a.txt"), "a");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Docs");
		chooseOption(browser, Def.OPTION_MENU_DEVICESELECT);
		// Picking the internal storage from the device list reopens the storage root, which holds
		// only Docs.
		chooseMenuItem(text(R.string.cxtMenu_easy_mode_inner));
		assertEquals(Arrays.asList("Docs"), rows(list(browser)));
	}
}
