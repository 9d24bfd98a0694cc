/*
 * Stateless helpers. load builds one String array per matching element, with the fields in the
 * order of the names array. save writes such arrays back in the same order, so a caller uses one
 * names array for both. Errors are logged and never thrown.
 */
package jp.co.velbemex.android.filemanager.data;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Loads and saves records in an XML file. Each element is one record, and each of its attributes
 * is one field. The bookmarks and the recycle bin keep their records this way.
 */
public class RecordFile {
	private static final String TAG = "[FE] RecordFile";

	/**
	 * Returns the fields of each element with the given tag, in the order of names. The list is
	 * empty when the file is missing or cannot be read.
	 */
	public static List<String[]> load(File file, String tag, String[] names) {
		List<String[]> records = new ArrayList<String[]>();
		if (!file.exists()) {
			return records;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				// Elements with other tags, including the root, are passed over, and nesting depth
				// is not checked.
				if (ev == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
					String[] record = new String[names.length];
					for (int i = 0; i < names.length; i++) {
						// An absent attribute gives null in that field.
						record[i] = parser.getAttributeValue(null, names[i]);
					}
					records.add(record);
				}
			}
		} catch (Exception e) {
			// A parse error partway through the file still returns the records read before it.
			LogUtils.e(TAG, e.toString());
		} finally {
			if (in != null) try { in.close(); } catch (Exception e) { }
		}
		return records;
	}

	/**
	 * Writes the records under one root element, and returns true when the file was written.
	 */
	public static boolean save(File file, String root, String tag, String[] names, List<String[]> records) {
		FileOutputStream out = null;
		try {
			// Opening truncates any old file, so the records passed in fully replace its contents.
			out = new FileOutputStream(file);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			// Writes an XML declaration with UTF-8 encoding and standalone set to yes.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, root);
			for (String[] record : records) {
				serializer.startTag(null, tag);
				for (int i = 0; i < names.length; i++) {
					// Each record must have at least names.length entries.
					serializer.attribute(null, names[i], record[i]);
				}
				serializer.endTag(null, tag);
			}
			serializer.endTag(null, root);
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
