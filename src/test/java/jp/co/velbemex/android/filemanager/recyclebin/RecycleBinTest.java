package jp.co.velbemex.android.filemanager.recyclebin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import jp.co.velbemex.android.filemanager.AppTestBase;
import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.setting.RecyclebinCustomize;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RecycleBinTest extends AppTestBase {

	private File docs;
	private File bin;

	private DefaultBrowser openDocs() throws Exception {
		docs = new File(storage, "Docs");
		write(new File(docs, "a.txt"), "alpha");
		write(new File(docs, "sub/b.txt"), "beta");
		bin = new File(storage, ".FE/.recyclebin");
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Docs");
		list(browser);
		return browser;
	}

	private static void moveToBin(DefaultBrowser browser, String name) {
		chooseContextItem(row(list(browser), name), text(R.string.cxtMenu_recyclebin));
		press(R.id.okButton);
		waitFor(() -> !rows(list(browser)).contains(name));
	}

	private static RecycleBinBrowser viewBin(DefaultBrowser browser) {
		chooseOption(browser, Def.OPTION_MENU_OTHER_ID);
		chooseMenuItem(text(R.string.cxtMenu_view_recycle_bin));
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(RecycleBinBrowser.class.getName(), intent.getComponent().getClassName());
		return open(RecycleBinBrowser.class, intent);
	}

	private static void inBin(RecycleBinBrowser bin, String name, int choice) {
		chooseContextItem(row(list(bin), name), text(choice));
	}

	@Test
	public void movedItemsAreListedInTheBinAndRestoredWithTheirContent() throws Exception {
		DefaultBrowser browser = openDocs();
		moveToBin(browser, "a.txt");
		moveToBin(browser, "sub");
		assertFalse(new File(docs, "a.txt").exists());

		RecycleBinBrowser recycleBin = viewBin(browser);
		assertEquals(Arrays.asList("sub", "a.txt"), rows(list(recycleBin)));
		String path = ((TextView) row(list(recycleBin), "a.txt").findViewById(R.id.path)).getText().toString();
		assertTrue(path, path.endsWith("Docs"));

		inBin(recycleBin, "a.txt", R.string.cxtMenu_recyclebin_restore);
		waitFor(() -> rows(list(recycleBin)).equals(Arrays.asList("sub")));
		inBin(recycleBin, "sub", R.string.cxtMenu_recyclebin_restore);
		waitFor(() -> rows(list(recycleBin)).isEmpty());
		assertEquals("alpha", new String(Files.readAllBytes(new File(docs, "a.txt").toPath()), "UTF-8"));
		assertEquals("beta", new String(Files.readAllBytes(new File(docs, "sub/b.txt").toPath()), "UTF-8"));
		assertEquals(Collections.emptyList(), rows(list(viewBin(browser))));
	}

	@Test
	public void restoringIntoADeletedFolderRecreatesIt() throws Exception {
		File archive = new File(storage, "Docs/Archive");
		write(new File(archive, "old.log"), "log");
		write(new File(archive, "Photos/a.jpg"), "a");
		write(new File(archive, "Photos/sub/b.jpg"), "b");
		DefaultBrowser browser = openDocs();
		click(list(browser), "Archive");
		moveToBin(browser, "old.log");
		moveToBin(browser, "Photos");
		deleteAll(docs);

		RecycleBinBrowser recycleBin = viewBin(browser);
		inBin(recycleBin, "old.log", R.string.cxtMenu_recyclebin_restore);
		waitFor(() -> rows(list(recycleBin)).equals(Arrays.asList("Photos")));
		inBin(recycleBin, "Photos", R.string.cxtMenu_recyclebin_restore);
		waitFor(() -> rows(list(recycleBin)).isEmpty());
		assertEquals("log", new String(Files.readAllBytes(new File(archive, "old.log").toPath()), "UTF-8"));
		assertEquals("a", new String(Files.readAllBytes(new File(archive, "Photos/a.jpg").toPath()), "UTF-8"));
		assertEquals("b", new String(Files.readAllBytes(new File(archive, "Photos/sub/b.jpg").toPath()), "UTF-8"));
		assertEquals(0, bin.list().length);
	}

	/** Restores a.txt from the bin into Docs, which holds that name again, and waits for the question. */
	private RecycleBinBrowser restoreOntoATakenName() throws Exception {
		DefaultBrowser browser = openDocs();
		moveToBin(browser, "a.txt");
		write(new File(docs, "a.txt"), "new");
		RecycleBinBrowser recycleBin = viewBin(browser);
		inBin(recycleBin, "a.txt", R.string.cxtMenu_recyclebin_restore);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return recycleBin;
	}

	@Test
	public void restoringOntoATakenNameKeepsBoth() throws Exception {
		RecycleBinBrowser recycleBin = restoreOntoATakenName();
		press(R.id.okButton);
		waitFor(() -> rows(list(recycleBin)).isEmpty());
		assertEquals("new", new String(Files.readAllBytes(new File(docs, "a.txt").toPath()), "UTF-8"));
		assertEquals("alpha", new String(Files.readAllBytes(new File(docs, "a - Copy.txt").toPath()), "UTF-8"));
	}

	@Test
	public void aStorageRemovedWhileARestoreAsksKeepsTheTakenName() throws Exception {
		RecycleBinBrowser recycleBin = restoreOntoATakenName();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(storage)));
		waitFor(() -> recycleBin.isFinishing());
		Thread.sleep(500);
		assertEquals("new", new String(Files.readAllBytes(new File(docs, "a.txt").toPath()), "UTF-8"));
	}

	@Test
	public void deletingFromTheBinAndEmptyingIt() throws Exception {
		DefaultBrowser browser = openDocs();
		moveToBin(browser, "a.txt");
		moveToBin(browser, "sub");
		RecycleBinBrowser recycleBin = viewBin(browser);
		inBin(recycleBin, "a.txt", R.string.cxtMenu_recyclebin_delete);
		press(R.id.okButton);
		waitFor(() -> rows(list(recycleBin)).equals(Arrays.asList("sub")) && bin.list().length == 1);

		inBin(recycleBin, "sub", R.string.cxtMenu_recyclebin_empty);
		press(R.id.okButton);
		waitFor(() -> bin.list().length == 0);
		assertEquals(Collections.emptyList(), rows(list(viewBin(browser))));
	}

	@Test
	public void settingsEmptyTheBinAndStoreThePeriodAndSize() throws Exception {
		write(new File(storage, "Docs/big.txt"), new String(new char[4096]).replace('\0', 'x'));
		DefaultBrowser browser = openDocs();
		moveToBin(browser, "big.txt");
		moveToBin(browser, "a.txt");
		PreferenceManager.getDefaultSharedPreferences(browser).edit().putBoolean("license", true).commit();
		RecyclebinCustomize settings = Robolectric.setupActivity(RecyclebinCustomize.class);

		clickPreference(settings, "recycle_setting_period");
		chooseMenuItem("1 day");
		assertEquals(1, RecyclebinCustomize.getDayPeriod(settings));

		clickPreference(settings, "recycle_setting_size");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.size_setting)).setText("5");
		press(R.id.okButton);
		assertEquals(5 * 1024 * 1024, RecyclebinCustomize.getMaxBinSize(settings));

		clickPreference(settings, "recycle_setting_size");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.size_setting)).setText("2048");
		press(R.id.okButton);
		assertEquals(2048L * 1024 * 1024, RecyclebinCustomize.getMaxBinSize(settings));

		clickPreference(settings, "recycle_setting_size");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.size_setting)).setText("1");
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.size_unit)).setSelection(0);
		press(R.id.okButton);
		press(R.id.cancelButton);
		assertEquals(2048L * 1024 * 1024, RecyclebinCustomize.getMaxBinSize(settings));

		clickPreference(settings, "recycle_setting_empty_now");
		press(R.id.okButton);
		waitFor(() -> bin.list().length == 0);
		assertEquals(2048L * 1024 * 1024, RecyclebinCustomize.getMaxBinSize(settings));
	}

	@Test
	public void withoutTheLicenceTheSettingsShowThePurchaseDialog() throws Exception {
		openDocs();
		RecyclebinCustomize settings = Robolectric.setupActivity(RecyclebinCustomize.class);
		clickPreference(settings, "recycle_setting_size");
		TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertEquals(text(R.string.pay_dialog_title), title.getText().toString());
		assertEquals(100 * 1024 * 1024, RecyclebinCustomize.getMaxBinSize(settings));
	}

	@Test
	public void anOverdueScheduleEmptiesTheBinWhenTheBrowserStarts() throws Exception {
		openDocs();
		DefaultBrowser browser = open(DefaultBrowser.class, null);
		click(list(browser), "Docs");
		moveToBin(browser, "a.txt");
		browser.finish();
		assertEquals(1, bin.list().length);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("recycle_setting_at_period", true).putString("recycle_setting_period", "1")
				.putLong("recycle_bin_last_time_empty", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
		open(DefaultBrowser.class, null);
		waitFor(() -> bin.list().length == 0);
	}

	@Test
	public void aScheduleNotYetDueKeepsItsLastEmptyingOverRestarts() throws Exception {
		long halfADayAgo = System.currentTimeMillis() - 12 * 3600 * 1000L;
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("recycle_setting_at_period", true).putString("recycle_setting_period", "1")
				.putLong("recycle_bin_last_time_empty", halfADayAgo).commit();
		openDocs();
		Thread.sleep(500);
		assertEquals(halfADayAgo, RecycleBinControl.getLastTimeEmptyRecycleBin(RuntimeEnvironment.getApplication()));
	}
}
