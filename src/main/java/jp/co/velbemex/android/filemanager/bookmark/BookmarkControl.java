package jp.co.velbemex.android.filemanager.bookmark;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Keeps the bookmarks in .FE/.bookmark.xml of the storage root. Each entry holds the item's
 * string id and its alias. All access is synchronized, since the icon scanners ask from their own
 * threads.
 */
public class BookmarkControl {
	private static final String TAG = "[FE] BookmarkControl";
	private static final String TAG_ITEM = "bookmark";
	private static final String ATTR_ID = "id";
	private static final String ATTR_ALIAS = "alias";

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
		if (!sFile.exists()) {
			return;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(sFile);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG && TAG_ITEM.equals(parser.getName())) {
					sItems.add(new BookmarkItem(parser.getAttributeValue(null, ATTR_ID),
							parser.getAttributeValue(null, ATTR_ALIAS)));
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
		} finally {
			if (in != null) try { in.close(); } catch (Exception e) { }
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
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(sFile);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "bookmarks");
			for (BookmarkItem item : sItems) {
				serializer.startTag(null, TAG_ITEM);
				serializer.attribute(null, ATTR_ID, item.getAbsolutePath());
				serializer.attribute(null, ATTR_ALIAS, item.getAlias());
				serializer.endTag(null, TAG_ITEM);
			}
			serializer.endTag(null, "bookmarks");
			serializer.endDocument();
			return true;
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
			return false;
		} finally {
			if (out != null) try { out.close(); } catch (Exception e) { }
		}
	}
}
