/*
 * Holds a single static listing tied to one path and hands it out once: getCache returns a copy
 * only for the matching path, then clears the slot.
 */
package jp.co.velbemex.android.filemanager.controller.scanner;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.FileInfo;

public class ScannerCache {
    private static final String TAG = "[FE] ScannerCache";
    private static List<FileInfo> mItems = new ArrayList<FileInfo>();
    private static String mPath = "";

    public static void cache(final List<FileInfo> items, final String path) {
        // Null or empty paths and null or empty lists are ignored, and any previous entry stays in
        // place.
        if ((path != null) && !path.equals("") && (items != null)
                && (items.size() > 0)) {
            LogUtils.d(TAG, "set cache");
            mItems.clear();
            mItems.addAll(items);
            mPath = path;
        }
    }

    public static List<FileInfo> getCache(final String path) {
        List<FileInfo> items = null;
        if ((path != null) && !path.equals("")) {
            // Example: after caching three items for path A, getCache with A returns those three,
            // and a second call returns null because the slot was cleared.
            if (path.equals(mPath)) {
                LogUtils.d(TAG, "get cache");
                items = new ArrayList<FileInfo>();
                items.addAll(mItems);
                clearCache();
            }
        }
        return items;
    }

    public static void clearCache() {
        LogUtils.d(TAG, "Clear cache");
        mItems.clear();
        mPath = "";
    }
}
