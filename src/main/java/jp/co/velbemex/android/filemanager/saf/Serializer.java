/*
 * Stores and loads typed settings in a named SharedPreferences file that is opened in either read
 * mode or write mode. A Serializer instance keeps one RWHandle; open must come before any get or
 * put, and close ends the session. Getters only read in read mode, and putters only write in write
 * mode; otherwise they do nothing and getters return the default. Writes go into the handle's
 * Editor and are saved only when close commits them. in and out push and pop section names, which
 * become a prefix on every key.
 */
package jp.co.velbemex.android.filemanager.saf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 設定情報（インスタンス）をシリアライズする
 */
public class Serializer {
    // インスタンス管理用
    private RWHandle mHandle = null;
    /**
     * Used only by open to look up the preferences file by name.
     */
    private Context mContext = null;
    
    /** コンストラクタ */
    public Serializer(Context c) {
        mContext = c;
    }
    
    /** 開いてるかチェック */
    public boolean isOpen() { return (mHandle != null); }
    
    /** Readingのチェック */
    public boolean isRead() { return (isOpen() ? mHandle.read : false); }
    
    /** 開く */
    public boolean open(boolean read, String name) {
        boolean ret = false;
        // A second open while a handle is held is refused and returns false, so the current
        // session and its uncommitted edits stay in place.
        if(!isOpen()) {
            mHandle = open(mContext, read, name);
            ret = isOpen();
        }
        return ret;
    }
    
    /** 閉じる */
    public boolean close() {
        boolean ret = false;
        if(isOpen()) {
            // Dropping the handle after close means later get calls return their defaults and put
            // calls are ignored until open is called again.
            ret = close(mHandle);
            mHandle = null;
        }
        return ret;
    }
    
    /** セクション深度を一つあげる */
    public void in(String key) {
        // Sections nest, so each in should be matched by an out before keys at the outer level are
        // used again.
        if(isOpen()) mHandle.in(key);
    }
    
    /** セクション深度を一つ下げる */
    public void out() {
        if(isOpen())  mHandle.out();
    }

    public int getInt(String key, int defValue) {
        return getInt(mHandle, key, defValue);
    }
    
    public void putInt(String key, int value) {
        putInt(mHandle, key, value);
    }
    
    public long getLong(String key, long defValue) {
        return getLong(mHandle, key, defValue);
    }
    
    public void putLong(String key, long value) {
        putLong(mHandle, key, value);
    }
    
    public float getFloat(String key, float defValue) {
        return getFloat(mHandle, key, defValue);
    }
    
    public void putFloat(String key, float value) {
        putFloat(mHandle, key, value);
    }
    
    public boolean getBool(String key, boolean defValue) {
        return getBool(mHandle, key, defValue);
    }

    public void putBool(String key, boolean value) {
        putBool(mHandle, key, value);
    }
    public String getStr(String key, String defValue) {
        return getStr(mHandle, key, defValue);
    }

    public void putStr(String key, String value) {
        putStr(mHandle, key, value);
    }
    
    public double getDouble(String key, double defValue) {
        double ret = defValue;
        // Doubles are kept as strings. A missing key gives null, and Double.parseDouble(null)
        // throws, so the default is returned.
        String value_s = getStr(mHandle, key, null);
        try {
            ret = Double.parseDouble(value_s);
        } catch(Exception e) {}
        return ret;
    }

    public void putDouble(String key, double value) {
        // The text form of the double is saved as a string entry, so getDouble must be used to
        // read it back.
        String value_s = String.valueOf(value);
        putStr(mHandle, key, value_s);
    }
    
    // ------------------------------------------------------------------------
    static public class RWHandle {
        /**
         * Chooses whether the handle may read through sp or write through ed. It never allows
         * both.
         */
        public boolean read = true;
        public SharedPreferences sp = null;
        /**
         * Set only in write mode. In read mode it stays null.
         */
        public SharedPreferences.Editor ed = null;
        /**
         * The stack of section names currently open. The last entry is the innermost section.
         */
        public List<String> mKeyHeader = new ArrayList<String>();
        
        /** セクションをインする */
        public void in(String key) {
            if(key != null) {
                mKeyHeader.add(key);
            }
        }
        /** セクションをアウトする */
        public void out() {
            // Calling out with no open section does nothing.
            if(mKeyHeader.size() > 0) {
                mKeyHeader.remove(mKeyHeader.size()-1);
            }
        }
        /** 名前からキーを取得する */
        public String key(String name) {
            String ret = null;
            if(name != null) {
                String k = "";
                // Sections are joined with "_", then the name is added directly. Sections
                // ["a","b"] with name "x" give "a_bx", and with no sections the key is just "x".
                for(int i=0; i<mKeyHeader.size(); i++) {
                    if(k.length() > 0) k += "_";
                    k += mKeyHeader.get(i);
                }
                ret = k + name;
            }
            return ret;
        }
    }
    
    // ------------------------------------------------------------------------
    /** 開く */
    static public RWHandle open(Context c, boolean read, String name){
        RWHandle ret = null;
        if(c != null && name != null) {
            SharedPreferences sp = c.getSharedPreferences(name, Context.MODE_PRIVATE);
            if(sp != null) {
                SharedPreferences.Editor ed = null;
                // Only write mode creates an Editor. If edit returns null, no handle is made and
                // open fails.
                if(read == false) {
                    ed = sp.edit();
                    if(ed == null) {
                        return ret;
                    }
                }

                ret = new RWHandle();
                ret.read = read;
                ret.sp = sp;
                ret.ed = ed;
            }
        }
        return ret;
    }
    /** 閉じる */
    static public boolean close(RWHandle h){
        boolean ret = false;
        if(h != null) {
            if(h.ed != null) {
                // commit writes the edits synchronously before the handle is cleared. Edits made
                // without a later close are not saved.
                h.ed.commit();
            }
            h.ed = null;
            h.sp = null;
            ret = true;
        }
        return ret;
    }
    
    static public int getInt(RWHandle h, String key, int defValue) {
        int ret = defValue;
        // The key passes through h.key so the current section prefix applies. In write mode the
        // default comes back unchanged.
        if(h != null && key != null && h.read)
            ret = h.sp.getInt(h.key(key), defValue);
        return ret;
    }
    static public void putInt(RWHandle h, String key, int value) {
        // In read mode, or with a null handle or key, the value is silently dropped.
        if(h != null && key != null && !h.read)
            h.ed.putInt(h.key(key), value);
    }
    static public long getLong(RWHandle h, String key, long defValue) {
        long ret = defValue;
        if(h != null && key != null && h.read)
            ret = h.sp.getLong(h.key(key), defValue);
        return ret;
    }
    static public void putLong(RWHandle h, String key, long value) {
        if(h != null && key != null && !h.read)
            h.ed.putLong(h.key(key), value);
    }
    static public float getFloat(RWHandle h, String key, float defValue) {
        float ret = defValue;
        if(h != null && key != null && h.read)
            ret = h.sp.getFloat(h.key(key), defValue);
        return ret;
    }
    static public void putFloat(RWHandle h, String key, float value) {
        if(h != null && key != null && !h.read)
            h.ed.putFloat(h.key(key), value);
    }
    static public boolean getBool(RWHandle h, String key, boolean defValue) {
        boolean ret = defValue;
        if(h != null && key != null && h.read)
            ret = h.sp.getBoolean(h.key(key), defValue);
        return ret;
    }
    static public void putBool(RWHandle h, String key, boolean value) {
        if(h != null && key != null && !h.read)
            h.ed.putBoolean(h.key(key), value);
    }
    /**
     * A stored null or a missing key both give back defValue.
     */
    static public String getStr(RWHandle h, String key, String defValue) {
        String ret = defValue;
        if(h != null && key != null && h.read)
            ret = h.sp.getString(h.key(key), defValue);
        return ret;
    }
    /**
     * Like the other putters, this only stages the value in the Editor until close commits it.
     */
    static public void putStr(RWHandle h, String key, String value) {
        if(h != null && key != null && !h.read)
            h.ed.putString(h.key(key), value);
    }
    
}
