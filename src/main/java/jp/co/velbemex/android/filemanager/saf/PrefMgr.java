/*
 * Stores and reads single string preferences through a Serializer opened on the one fixed section
 * PREFNAME, writing with open(false) and reading with open(true).
 */
package jp.co.velbemex.android.filemanager.saf;

import android.content.Context;

/**
 *  Preference管理クラス
 */
public class PrefMgr{

    private static final String PREFNAME = "PrefMgr";

    /**
     *  保存の成否をboolean値で返却
     */
    public static boolean putPrefValue(Context c, String key, String value){
        boolean ret = false;
        if (key != null) {
            Serializer sr = new Serializer(c);
            // Returns false for a null key or when the serializer cannot be opened, and true after
            // writing and closing.
            if (sr.open(false, PREFNAME)) {
                sr.putStr(key, value);
                sr.close();
                ret = true;
            }
        }
        return ret;
    }
    
    /**
     * エラー時はエラー値を返却
     */
    public static String getPrefValue_String(Context c, String key, String errorvalue){
        String ret = errorvalue;
        Serializer sr = new Serializer(c);
        // If opening fails, errorvalue is returned without reading anything.
        if (sr.open(true, PREFNAME))
        {
            ret = sr.getStr(key, errorvalue);
            sr.close();
        }
        return ret;
    }
}
