package jp.co.velbemex.android.filemanager.bookmark;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.RecordFile;

/**
 * Keeps the bookmarks in .FE/.bookmark.xml of the storage root. Each entry holds the item's
 * string id and its alias. All access is synchronized, since the icon scanners ask from their own
 * threads.
 */
public class BookmarkControl {
	private static final String TAG_ITEM = "bookmark";
	private static final String[] FIELDS = { "id", "alias" };

	private static File sFile = null;
	private static final ArrayList<BookmarkItem> sItems = new ArrayList<BookmarkItem>();

	/**
	 * Creates the .FE folder when missing and reads the bookmarks back from its file.
	 */
	public static synchronized void initBookmark(Context context, BaseFile currentDir) {
		BaseFile root = currentDir.getStorageRoot();
		if (root == null) {
			return;
		}
		File folder = new File(root.getPathString(), Def.FE_FOLDER);
		folder.mkdirs();
		sFile = new File(folder, Def.BOOKMARK_FILE_NAME);
		sItems.clear();
		for (String[] record : RecordFile.load(sFile, TAG_ITEM, FIELDS)) {
			sItems.add(new BookmarkItem(record[0], record[1]));
		}
	}

	public static synchronized boolean isBookmark(Context context, BaseFile file) {
		return file != null && indexOf(file.getStringId()) >= 0;
	}

	/**
	 * Adds the items not bookmarked yet, each under its own name. True when the file was saved.
	 */
	public static synchronized boolean addBookmark(Context context, List<FileInfo> items) {
		for (FileInfo info : items) {
			String id = info.getBaseFile().getStringId();
			if (indexOf(id) < 0) {
				sItems.add(new BookmarkItem(id, info.getBaseFile().getName()));
			}
		}
		return save();
	}

	public static synchronized void removeBookmark(Context context, BaseFile file) {
		int index = indexOf(file.getStringId());
		if (index >= 0) {
			sItems.remove(index);
			save();
		}
	}

	public static synchronized void renameBookmark(Context context, BaseFile file, String alias) {
		int index = indexOf(file.getStringId());
		if (index >= 0) {
			sItems.get(index).setAlias(alias);
			save();
		}
	}

	/**
	 * A copy, so that callers may remove entries while they walk it.
	 */
	public static synchronized ArrayList<BookmarkItem> getAllBookmark() {
		return new ArrayList<BookmarkItem>(sItems);
	}

	private static int indexOf(String id) {
		for (int i = 0; i < sItems.size(); i++) {
			if (sItems.get(i).getAbsolutePath().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean save() {
		if (sFile == null) {
			return false;
		}
		List<String[]> records = new ArrayList<String[]>();
		for (BookmarkItem item : sItems) {
			records.add(new String[] { item.getAbsolutePath(), item.getAlias() });
		}
		return RecordFile.save(sFile, "bookmarks", TAG_ITEM, FIELDS, records);
	}
}
