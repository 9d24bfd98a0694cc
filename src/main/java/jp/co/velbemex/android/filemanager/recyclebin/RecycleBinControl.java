/*
 * Keeps the bin's records in a static list mirrored to XML through RecordFile, and manages the
 * background task that empties the bin on a schedule. initBin must run first. Before it does, save
 * writes nothing, isEmpty is true and the size is 0. Records are added in batches, removed one by
 * one, and pruned when their item no longer exists, and each change rewrites the whole file. The
 * last time the bin was emptied lives in the default shared preferences.
 */
package jp.co.velbemex.android.filemanager.recyclebin;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.RecordFile;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.operation.EmptyRecycleBinScheduleTask;
import jp.co.velbemex.android.filemanager.setting.RecyclebinCustomize;

/**
 * The recycle bin: the folder .FE/.recyclebin of the storage root, and its records in
 * .FE/.recyclebin.xml (the original parent's string id, the original name, and the id, which is
 * the delete time in milliseconds and the item's name inside the bin).
 */
public class RecycleBinControl {
	private static final String TAG_ITEM = "item";
	private static final String[] FIELDS = { "parent", "alias", "id" };
	/**
	 * Declared long so that getPeriod multiplies in long arithmetic.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static BaseFile mBinFolder = null;
	private static File mFile = null;
	private static final ArrayList<RecycleBinItem> mItems = new ArrayList<RecycleBinItem>();
	private static EmptyRecycleBinScheduleTask mScheduleTask = null;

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
		mBinFolder = root.getRecycleFolder();
		mFile = new File(folder, Def.RECYCLE_BIN_FILE_NAME);
		// Cleared before loading so that a new root's records replace the old ones.
		mItems.clear();
		for (String[] record : RecordFile.load(mFile, TAG_ITEM, FIELDS)) {
			mItems.add(new RecycleBinItem(record[0], record[1], record[2]));
		}
	}

	public static BaseFile getBinFolder() {
		return mBinFolder;
	}

	/**
	 * Records each item under a new id and returns them for the move into the bin, each with its
	 * source file.
	 */
	public static synchronized RecycleBinFileInfo[] addBinItemList(Context context, FileInfo[] items) {
		RecycleBinFileInfo[] result = new RecycleBinFileInfo[items.length];
		// Ids start at the current time in milliseconds and are bumped until unused. Two items
		// sent at time t get t and t+1, since the first is added before the second is checked.
		long id = new Date().getTime();
		for (int i = 0; i < items.length; i++) {
			while (indexOf(Long.toString(id)) >= 0) {
				id++;
			}
			BaseFile file = items[i].getBaseFile();
			// Records where the item came from: its parent's string id and its name.
			RecycleBinItem item = new RecycleBinItem(file.getParentFolder().getStringId(), file.getName(),
					Long.toString(id));
			mItems.add(item);
			result[i] = new RecycleBinFileInfo(context, file, null, 0, item);
		}
		// One save for the whole batch, after all the records are added.
		save();
		return result;
	}

	public static synchronized void removeBinItem(Context context, BaseFile file, String id) {
		int index = indexOf(id);
		if (index >= 0) {
			mItems.remove(index);
			save();
		}
	}

	/**
	 * A copy of the records whose item is still in the bin.
	 */
	public static synchronized ArrayList<RecycleBinItem> getAllBinItem() {
		checkBinXmlFile();
		return new ArrayList<RecycleBinItem>(mItems);
	}

	public static boolean isEmpty() {
		BaseFile[] files = (mBinFolder != null) ? mBinFolder.listFiles() : null;
		// No folder, or a listing that could not be read, counts as empty.
		return files == null || files.length == 0;
	}

	public static long getRealBinSize() {
		return (mBinFolder != null) ? mBinFolder.length() : 0;
	}

	/**
	 * Drops the records whose item is gone from the bin.
	 */
	public static synchronized void checkBinXmlFile() {
		boolean changed = false;
		// Walks from the end, so removing index i does not shift the records not yet visited. With
		// no bin folder, every record is dropped.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			if (mBinFolder == null || mBinFolder.getConnectedPath(mItems.get(i).getId()) == null) {
				mItems.remove(i);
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
		// Defaulting to now makes a bin that was never emptied count as just emptied.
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
		// A setting of 7 days gives 7 x 86,400,000 = 604,800,000 milliseconds.
		return RecyclebinCustomize.getDayPeriod(context) * DAY_MILLIS;
	}

	/**
	 * Runs one schedule at a time, on the thread pool: with the period setting on, the task waits
	 * until it is cancelled.
	 */
	public static synchronized void startRecycleBinEmptySchedule(Context context) {
		// A new task is made only when none exists or the last one has finished, so repeated calls
		// do not stack schedules.
		if (mScheduleTask == null || mScheduleTask.getStatus() == AsyncTask.Status.FINISHED) {
			mScheduleTask = new EmptyRecycleBinScheduleTask(context, null, 0);
			// The thread-pool executor keeps this long-waiting task off AsyncTask's default serial
			// executor, where it would hold back every other task started with execute.
			mScheduleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[0]);
		}
	}

	public static synchronized void reStartRecycleBinEmptySchedule(Context context) {
		// Stopping first clears mScheduleTask, so the start below always creates a new task.
		stopRecycleBinSchedule();
		startRecycleBinEmptySchedule(context);
	}

	public static synchronized void stopRecycleBinSchedule() {
		if (mScheduleTask != null) {
			// cancel(true) also interrupts the task's thread if it is running.
			mScheduleTask.cancel(true);
			mScheduleTask = null;
		}
	}

	private static int indexOf(String id) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean save() {
		if (mFile == null) {
			return false;
		}
		List<String[]> records = new ArrayList<String[]>();
		for (RecycleBinItem item : mItems) {
			records.add(new String[] { item.getParentPath(), item.getAlias(), item.getId() });
		}
		return RecordFile.save(mFile, "recyclebin", TAG_ITEM, FIELDS, records);
	}
}
