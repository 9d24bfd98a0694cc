/*
 * Holds the bookmarks in a static list mirrored to an XML file through RecordFile. initBookmark
 * must run first: it sets the file and reloads the list, and until then save does nothing and
 * returns false. Every change rewrites the whole file. Lookups match an item's string id against
 * each entry's stored path.
 */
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

	private static File mFile = null;
	private static final ArrayList<BookmarkItem> mItems = new ArrayList<BookmarkItem>();

	/**
	 * Creates the .FE folder when missing and reads the bookmarks back from its file.
	 */
	public static synchronized void initBookmark(Context context, BaseFile currentDir) {
		BaseFile root = currentDir.getStorageRoot();
		if (root == null) {
			return;
		}
		// If mkdirs fails, the folder is missing, load finds no file and the list stays empty.
		File folder = new File(root.getPathString(), Def.FE_FOLDER);
		folder.mkdirs();
		mFile = new File(folder, Def.BOOKMARK_FILE_NAME);
		// Cleared first so that a call for another storage root replaces the entries instead of
		// merging them.
		mItems.clear();
		for (String[] record : RecordFile.load(mFile, TAG_ITEM, FIELDS)) {
			mItems.add(new BookmarkItem(record[0], record[1]));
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
			// Also skips a second copy of the same id within items, since the first copy was just
			// added.
			if (indexOf(id) < 0) {
				mItems.add(new BookmarkItem(id, info.getBaseFile().getName()));
			}
		}
		// Saves even when nothing was added.
		return save();
	}

	public static synchronized void removeBookmark(Context context, BaseFile file) {
		int index = indexOf(file.getStringId());
		if (index >= 0) {
			mItems.remove(index);
			// The file is rewritten only when an entry was found.
			save();
		}
	}

	public static synchronized void renameBookmark(Context context, BaseFile file, String alias) {
		int index = indexOf(file.getStringId());
		if (index >= 0) {
			mItems.get(index).setAlias(alias);
			save();
		}
	}

	/**
	 * A copy, so that callers may remove entries while they walk it.
	 */
	public static synchronized ArrayList<BookmarkItem> getAllBookmark() {
		return new ArrayList<BookmarkItem>(mItems);
	}

	/**
	 * A linear search that returns the first match, or -1.
	 */
	private static int indexOf(String id) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getAbsolutePath().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Writes the entries in list order, as id and alias fields.
	 */
	private static boolean save() {
		if (mFile == null) {
			return false;
		}
		List<String[]> records = new ArrayList<String[]>();
		for (BookmarkItem item : mItems) {
			records.add(new String[] { item.getAbsolutePath(), item.getAlias() });
		}
		return RecordFile.save(mFile, "bookmarks", TAG_ITEM, FIELDS, records);
	}
}
