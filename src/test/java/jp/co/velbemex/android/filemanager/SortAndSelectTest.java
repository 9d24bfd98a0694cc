/*
 * Checks the six sort orders and multi-select in DefaultBrowser over one folder and four files,
 * with sizes and modification times chosen so that ties expose whether sorting keeps the previous
 * order. Each sort is picked through the sort option menu and read back from the list rows.
 */
package jp.co.velbemex.android.filemanager;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.lanvebex.android.smartcopy.R;

import org.junit.Test;

public class SortAndSelectTest extends AppTestBase {

	private DefaultBrowser browser;

	/**
	 * Sizes are a=3, b=2, d=2, C=1 characters. Times are a newest, then C, with b and d tied
	 * oldest, so b and d tie on both size and date.
	 */
	private void openFiles() throws Exception {
		new File(storage, "Folder").mkdir();
		long now = System.currentTimeMillis();
		write(new File(storage, "b.txt"), "bb").setLastModified(now - 3000000);
		write(new File(storage, "a.txt"), "aaa").setLastModified(now - 1000000);
		write(new File(storage, "C.txt"), "c").setLastModified(now - 2000000);
		write(new File(storage, "d.txt"), "dd").setLastModified(now - 3000000);
		browser = open(DefaultBrowser.class, null);
	}

	private List<String> sortBy(int which) {
		chooseOption(browser, Def.OPTION_MENU_SORT_ID);
		// The menu item is found by its label in the sort_option array, so "which" indexes that
		// array.
		chooseMenuItem(browser.getResources().getStringArray(R.array.sort_option)[which]);
		return rows(list(browser));
	}

	private List<String> selected() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(browser).getAdapter().getCount(); i++) {
			FileInfo item = (FileInfo) list(browser).getAdapter().getItem(i);
			if (item.isSelected()) {
				names.add(item.getName());
			}
		}
		return names;
	}

	@Test
	public void theSixSortOrdersKeepFoldersFirstAndTiesInTheirOrder() throws Exception {
		openFiles();
		assertEquals(Arrays.asList("Folder", "a.txt", "b.txt", "C.txt", "d.txt"), sortBy(0));
		// Every result starts with Folder. Index 0 sorts by name regardless of case, and index 1
		// reverses it.
		assertEquals(Arrays.asList("Folder", "d.txt", "C.txt", "b.txt", "a.txt"), sortBy(1));
		// By size ascending the order is C(1), then d and b tied at 2, then a(3). The tied pair
		// keeps d before b from the previous descending-name sort.
		assertEquals(Arrays.asList("Folder", "C.txt", "d.txt", "b.txt", "a.txt"), sortBy(2));
		assertEquals(Arrays.asList("Folder", "a.txt", "d.txt", "b.txt", "C.txt"), sortBy(3));
		// Index 3 is size descending and indexes 4 and 5 are date ascending and descending. Each
		// time d stays before b, as left by the earlier sorts.
		assertEquals(Arrays.asList("Folder", "d.txt", "b.txt", "C.txt", "a.txt"), sortBy(4));
		assertEquals(Arrays.asList("Folder", "a.txt", "C.txt", "d.txt", "b.txt"), sortBy(5));
	}

	@Test
	public void multiSelectSelectAllAndDeselect() throws Exception {
		openFiles();
		// In multi-select mode a click toggles a row's selection instead of opening it, so the
		// second click on a.txt clears it.
		chooseOption(browser, Def.OPTION_MENU_MULTI_SELECT_ID);
		click(list(browser), "a.txt");
		click(list(browser), "C.txt");
		assertEquals(Arrays.asList("a.txt", "C.txt"), selected());
		click(list(browser), "a.txt");
		assertEquals(Arrays.asList("C.txt"), selected());
		chooseOption(browser, Def.OPTION_MENU_DESELECT_ID);
		assertEquals(Arrays.asList(), selected());
		chooseOption(browser, Def.OPTION_MENU_SELECT_ALL_ID);
		// Select all also selects the Folder row.
		assertEquals(Arrays.asList("Folder", "a.txt", "b.txt", "C.txt", "d.txt"), selected());
		chooseOption(browser, Def.OPTION_MENU_DESELECT_ID);
		assertEquals(Arrays.asList(), selected());
	}
}
