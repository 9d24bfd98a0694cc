package jp.co.velbemex.android.filemanager.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.setting.GesturingCustomize.GesInfo;

/**
 * Database operation for gesture settings.
 */
public class GestureDatabaseAdapter {

    /** Logtag*/
    private static final String TAG = "GestureDatabaseAdapter";

    /**
     * getAllGestureFromDB reads columns by index in this order: 0 id, 1 display name, 2 gesture
     * name, 3 script path.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_NAME_DISPLAY = "namedisplay";
    public static final String KEY_NAME_GESTURE = "namegesture";
    public static final String KEY_PATH_SCRIPT = "pathscript";

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    private static final String DATABASE_TABLE = "customize_ges";
    private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " ("
            + KEY_ROWID + " INTEGER PRIMARY KEY autoincrement, " + KEY_NAME_DISPLAY + " TEXT , "
            + KEY_NAME_GESTURE + " TEXT , " + KEY_PATH_SCRIPT +
            " TEXT);";

    private static final String DATABASE_NAME = "ges_database.db";
    /**
     * Raising this calls onUpgrade, which only logs, so the table is left unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private final Context context;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                LogUtils.w(TAG, "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
            } catch (SQLiteException e) {
                LogUtils.d(TAG, "onUpgrade exception = " + e.toString());
            }
        }
    }

    /**
     * Constructor
     * 
     * @param ctx
     */
    public GestureDatabaseAdapter(Context ctx) {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    /**
     * Open database.
     * 
     * @return this adapter
     * @throws SQLException
     */
    public GestureDatabaseAdapter open() throws SQLException {
        try {
            // On failure the error is logged and null is returned, which every caller checks.
            db = DBHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "open exception = " + e.toString());
            return null;
        }
        return this;
    }

    /**
     * Close database.
     */
    public void close() {
        DBHelper.close();
        db.close();
    }

    /**
     * Insert new gesture item
     * 
     * @param gi item information
     * @return Return the new row ID, or -1 on error
     */
    public long insertNewGesture(GesInfo gi) {
        long insert = -1;
        try {
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NAME_DISPLAY, gi.getGesName());
            initialValues.put(KEY_NAME_GESTURE, gi.getGesSavedName());
            initialValues.put(KEY_PATH_SCRIPT, gi.getPathScript());
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted.
            insert = db.insert(DATABASE_TABLE, null, initialValues);
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "insertNewGesture exception = " + e.toString());
            insert = -1;
        }
        return insert;
    }

    /**
     * Delete all gesture item
     */
    public void deleteAllGesture() {
        try {
            db.delete(DATABASE_TABLE, null, null);
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "deleteAllGesture exception = " + e.toString());
        }
    }

    /**
     * Delete a item.
     * 
     * @param gi Information item to be deleted 
     * @return Return true if a row was deleted
     */
    public boolean deleteGesture(GesInfo gi) {
        boolean bResult = false;
        try {
            // Matches at most one row by primary key. Returns false when no row has that id.
            int rs = db.delete(DATABASE_TABLE, KEY_ROWID + "=" + gi.getId(), null);
            if (rs > 0) {
                bResult = true;
            }
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "deleteGesture exception = " + e.toString());
        }
        return bResult;
    }

    /**
     * Get all gesture information list
     * 
     * @return Return all gesname cursor 
     */
    public Cursor getAllGesture() {
        // The caller owns the returned cursor and must close it. It is null if the query failed.
        Cursor cursor = null;
        try {
            cursor = db.query(DATABASE_TABLE, new String[] {
                    KEY_ROWID, KEY_NAME_DISPLAY, KEY_NAME_GESTURE, KEY_PATH_SCRIPT
            }, null, null, null, null, null);
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "getAllGesture exception = " + e.toString());
        }

        return cursor;
    }

    /**
     * Check whether the gesture already exists
     * 
     * @param gesname gesname to be checked
     * @return return true if not exist
     */
    public boolean checkIdenticalGesture(String gesname) {
        // The sense is inverted: true means no row has this gesture name. A query error also
        // returns true.
        boolean bRet = true;
        try {
            Cursor mCursor = db.query(true, DATABASE_TABLE, new String[] {
                    KEY_ROWID, KEY_NAME_DISPLAY, KEY_NAME_GESTURE, KEY_PATH_SCRIPT
            }, KEY_NAME_GESTURE + " = ?", new String[] {
                    String.valueOf(gesname)
            }, null, null, null, null);
            if (mCursor != null) {
                if (mCursor.getCount() > 0) {
                    bRet = false;
                }
                mCursor.close();
            }
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "checkIdenticalGesture exception = " + e.toString());
        }
        return bRet;
    }

    /**
     * Get a item along rowId.
     * 
     * @param rowId
     * @return cursor positioned on the item, or null on error
     * @throws SQLException
     */
    public Cursor getGesture(long rowId) throws SQLException {
        Cursor cursor = null;
        try {
            cursor = db.query(true, DATABASE_TABLE, new String[] {
                    KEY_ROWID, KEY_NAME_DISPLAY, KEY_NAME_GESTURE, KEY_PATH_SCRIPT
            }, KEY_ROWID + "=" + rowId, null, null, null, null, null);

            if (cursor != null) {
                // With no matching row the cursor is empty, not null, and moveToFirst returns
                // false.
                cursor.moveToFirst();
            }
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "getGesture exception = " + e.toString());
        }

        return cursor;

    }

    /**
     * Get a item along gesname.
     * 
     * @param gesname
     * @return cursor of matching items, or null on error
     * @throws SQLException
     */
    public Cursor getGesture(String gesname) throws SQLException {
        Cursor cursor = null;
        try {
            // Not moved to the first row, so the caller must position it.
            cursor = db.query(true, DATABASE_TABLE, new String[] {
                    KEY_ROWID, KEY_NAME_DISPLAY, KEY_NAME_GESTURE, KEY_PATH_SCRIPT
            }, KEY_NAME_GESTURE + "=?", new String[] {
                    String.valueOf(gesname)
            }, null, null, null, null);

        } catch (SQLiteException e) {
            LogUtils.d(TAG, "getGesture exception = " + e.toString());
        }

        return cursor;
    }

    /**
     * update content along gesture information
     * 
     * @param gi item to be updated
     * @return Return true if update successfully
     */
    public boolean updateGesture(GesInfo gi) {
        boolean bResult = false;
        try {
            ContentValues args = new ContentValues();
            args.put(KEY_NAME_DISPLAY, gi.getGesName());
            args.put(KEY_NAME_GESTURE, gi.getGesSavedName());
            args.put(KEY_PATH_SCRIPT, gi.getPathScript());
            // True only if a row with gi's id existed and was changed.
            if (db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + gi.getId(), null) > 0) {
                bResult = true;
            }
        } catch (SQLiteException e) {
            LogUtils.d(TAG, "updateGesture exception = " + e.toString());
        }
        return bResult;
    }

    /**
     * Get all gesture information from DB
     * 
     * @return list of gesture information, empty if none
     */
    public List<GesInfo> getAllGestureFromDB() {
        List<GesInfo> gesInfos = new ArrayList<GesInfo>();
        Cursor c = getAllGesture();
        if (c != null && (c == null || c.getCount() > 0)) {
            if (c.moveToFirst()) {
                do {
                    // The GesInfo argument order is display name, gesture name, script path, id,
                    // then false.
                    GesInfo gi = new GesInfo(context, c.getString(1), c.getString(2),
                            c.getString(3), c.getInt(0), false);
                    gesInfos.add(gi);
                    LogUtils.d(TAG, "ges item " + c.getString(1));
                } while (c.moveToNext());
                c.close();
            }
        } else {
            LogUtils.e(TAG, "get all gesture fail");
            if (c != null && c.getCount() == 0) {
                c.close();
            }
        }
        return gesInfos;
    }
}
