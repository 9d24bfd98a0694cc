/*
 * Static helpers shared by the SAF code: resource string lookup, string checks, long toasts, debug
 * logging under one tag, integer parsing with a fallback, and joining two path parts.
 */
package jp.co.velbemex.android.filemanager.saf;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

//----------------------------------------------------------------------------
//  func群
//============================================================================
public class Funcs {

    /** ロケ対応した文字列を取得します. */
    static public String getResString(Context c, int id) {
        // Any failure in the lookup, such as an unknown id, leaves the result null.
        String ret = null;
        try {
            ret = c.getResources().getString(id);
        } catch (Exception e) {
        }
        return ret;

    }

    /** 文字列が有効か調べる. @return true 有効 */
    static public boolean checkString(String str) {
        // Null and the empty string both count as invalid, while a string of only spaces counts as
        // valid.
        return ((str != null) && (0 < str.length()));
    }

    /** トースト表示 */
    static public void showToast(Context c, String str) {
        Toast.makeText(c, str, Toast.LENGTH_LONG).show();
    }

    /** トースト表示 */
    public static void showToast(Context c, int rid) {
        Toast.makeText(c, rid, Toast.LENGTH_LONG).show();
    }

    //--------------------------------------------------------
    //  log
    //--------------------------------------------------------
    public static void log(String strLog) {
        Log.d("SmartCopy log", strLog);
    }
    
    public static void dellogfile() {
    }
    
    //--------------------------------------------------------
    //  文字列からintに変換
    //--------------------------------------------------------
    public static int str2int( String str, int error )
    {
        int num = error;
        // Null or non-numeric input returns the caller's fallback; for example, str2int("x", -1)
        // gives -1.
        try { num = Integer.parseInt( str ); } catch (Exception e) { }
        return num;
    }
    
    //----------------------------------------------------------------
    //  文字列結合
    //    存在するかのチェックは、しません.
    //    引数がNULLの場合は、例外ではなく、そのまま返します.
    //================================================================
    public static String connectPathString( String path1, String path2 ) {
        String pathNew = path1;
        // If either part is null, path1 comes back as it is. Otherwise a relative path1 is made
        // absolute against the working directory, so ("/a", "b") gives "/a/b".
        if( path1 != null && path2 != null ){
            File file = new File( path1, path2 );
            pathNew = file.getAbsolutePath();
        }
        return pathNew;
    }
    
}
