package jp.co.velbemex.android.filemanager.recyclebin;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.operation.EmptyRecycleBinScheduleTask;
import jp.co.velbemex.android.filemanager.setting.RecyclebinCustomize;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The recycle bin: the folder .FE/.recyclebin of the storage root, and its records in
 * .FE/.recyclebin.xml (the original parent's string id, the original name, and the id, which is
 * the delete time in milliseconds and the item's name inside the bin).
 */
public class RecycleBinControl {
	private static final String TAG = "[FE] RecycleBinControl";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_PARENT = "parent";
	private static final String ATTR_ALIAS = "alias";
	private static final String ATTR_ID = "id";
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static BaseFile sBinFolder = null;
	private static File sFile = null;
	private static final ArrayList<RecycleBinItem> sItems = new ArrayList<RecycleBinItem>();
	private static EmptyRecycleBinScheduleTask sScheduleTask = null;

	/**
	 * Creates the bin folder when missing and reads its records back.
	 */
	public static synchronized void initBin(Context context, BaseFile currentDir) {
		BaseFile root = currentDir.getStorageRoot();
		if (root == null) {
			return;
		}
		File folder = new File(root.getPathString(), Def.FE_FOLDER);
		new File(folder, Def.RECYCLE_BIN_FOLDER_NAME).mkdirs();
		sBinFolder = root.getRecycleFolder();
		sFile = new File(folder, Def.RECYCLE_BIN_FILE_NAME);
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
					sItems.add(new RecycleBinItem(parser.getAttributeValue(null, ATTR_PARENT),
							parser.getAttributeValue(null, ATTR_ALIAS), parser.getAttributeValue(null, ATTR_ID)));
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, e.toString());
		} finally {
			if (in != null) try { in.close(); } catch (Exception e) { }
		}
	}

	public static BaseFile getBinFolder() {
		return sBinFolder;
	}

	/**
	 * Records each item under a new id and returns them for the move into the bin, each with its
	 * source file.
	 */
	public static synchronized RecycleBinFileInfo[] addBinItemList(Context context, FileInfo[] items) {
		RecycleBinFileInfo[] result = new RecycleBinFileInfo[items.length];
		long id = new Date().getTime();
		for (int i = 0; i < items.length; i++) {
			while (indexOf(Long.toString(id)) >= 0) {
				id++;
			}
			BaseFile file = items[i].getBaseFile();
			RecycleBinItem item = new RecycleBinItem(file.getParentFolder().getStringId(), file.getName(),
					Long.toString(id));
			sItems.add(item);
			result[i] = new RecycleBinFileInfo(context, file, null, 0, item);
		}
		save();
		return result;
	}

	public static synchronized void removeBinItem(Context context, BaseFile file, String id) {
		int index = indexOf(id);
		if (index >= 0) {
			sItems.remove(index);
			save();
		}
	}

	/**
	 * A copy of the records whose item is still in the bin.
	 */
	public static synchronized ArrayList<RecycleBinItem> getAllBinItem() {
		checkBinXmlFile();
		return new ArrayList<RecycleBinItem>(sItems);
	}

	public static boolean isEmpty() {
		BaseFile[] files = (sBinFolder != null) ? sBinFolder.listFiles() : null;
		return files == null || files.length == 0;
	}

	public static long getRealBinSize() {
		return (sBinFolder != null) ? sBinFolder.length() : 0;
	}

	/**
	 * Drops the records whose item is gone from the bin.
	 */
	public static synchronized void checkBinXmlFile() {
		boolean changed = false;
		for (int i = sItems.size() - 1; i >= 0; i--) {
			if (sBinFolder == null || sBinFolder.getConnectedPath(sItems.get(i).getId()) == null) {
				sItems.remove(i);
				changed = true;
			}
		}
		if (changed) {
			save();
		}
	}

	/**
	 * The last time the bin was emptied; now when it never was.
	 */
	public static long getLastTimeEmptyRecycleBin(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY,
				new Date().getTime());
	}

	public static void saveLastTimeEmptyRecycleBin(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY, new Date().getTime()).commit();
	}

	/**
	 * The period setting in milliseconds.
	 */
	public static long getPeriod(Context context) {
		return RecyclebinCustomize.getDayPeriod(context) * DAY_MILLIS;
	}

	/**
	 * Runs one schedule at a time, on the thread pool: with the period setting on, the task waits
	 * until it is cancelled.
	 */
	public static synchronized void startRecycleBinEmptySchedule(Context context) {
		if (sScheduleTask == null || sScheduleTask.getStatus() == AsyncTask.Status.FINISHED) {
			sScheduleTask = new EmptyRecycleBinScheduleTask(context, null, 0);
			sScheduleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
		}
	}

	public static synchronized void reStartRecycleBinEmptySchedule(Context context) {
		stopRecycleBinSchedule();
		startRecycleBinEmptySchedule(context);
	}

	public static synchronized void stopRecycleBinSchedule() {
		if (sScheduleTask != null) {
			sScheduleTask.cancel(true);
			sScheduleTask = null;
		}
	}

	private static int indexOf(String id) {
		for (int i = 0; i < sItems.size(); i++) {
			if (sItems.get(i).getId().equals(id)) {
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
			serializer.startTag(null, "recyclebin");
			for (RecycleBinItem item : sItems) {
				serializer.startTag(null, TAG_ITEM);
				serializer.attribute(null, ATTR_PARENT, item.getParentPath());
				serializer.attribute(null, ATTR_ALIAS, item.getAlias());
				serializer.attribute(null, ATTR_ID, item.getId());
				serializer.endTag(null, TAG_ITEM);
			}
			serializer.endTag(null, "recyclebin");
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
