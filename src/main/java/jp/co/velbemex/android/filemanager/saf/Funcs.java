package jp.co.velbemex.android.filemanager.saf;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

//----------------------------------------------------------------------------
//  func群
//============================================================================
public class Funcs {

    /** ロケ対応した文字列を取得します. */
    static public String getResString(Context c, int id) {
        String ret = null;
        try {
            // Any failure, including a missing id or a null context, returns null instead of
            // throwing.
            ret = c.getResources().getString(id);
        } catch (Exception e) {
        }
        return ret;

    }

    /** 文字列が有効か調べる. @return true 有効 */
    static public boolean checkString(String str) {
        // Both null and a zero-length string count as invalid.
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
        // Any parse failure returns error, including null, text like "12a", or values outside int
        // range.
        try { num = Integer.parseInt( str ); } catch (Exception e) { }
        return num;
    }
    
    //----------------------------------------------------------------
    //  文字列結合
    //    存在するかのチェックは、しません.
    //    引数がNULLの場合は、例外ではなく、そのまま返します.
    //================================================================
    public static String connectPathString( String path1, String path2 ) {
        // If either argument is null, path1 is returned unchanged, and may itself be null. A
        // relative result is made absolute against the process working directory.
        String pathNew = path1;
        if( path1 != null && path2 != null ){
            File file = new File( path1, path2 );
            pathNew = file.getAbsolutePath();
        }
        return pathNew;
    }
    
    //----------------------------------------------------------------
    //  SD内のファイルにログを取ります.
    //    見やすいようにユーザー処理をここに集める.
    //  使い方
    //    １．SdLog.put(logstring); でログを追記します.
    //    ２．SDカードを取り出して、データを取り出す.
    //    　getLodFile()でログファイルが取れます.
    //    ３．SdLog.delFileでファイルを削除します.
    //    　getLodDir()でログ保存先フォルダが取れます.
    //================================================================
    private static class SdLog {
        
        /**
         * put() writes nothing while this is false.
         */
        private static boolean enable=true; 
        
        private static File getLodDir() {
            // A "log" folder under the external storage root.
            return new File( Environment.getExternalStorageDirectory().getPath(), "/log/");
        }
        private static File getLodFile() {
            File file = null;
            try {
                // Every line goes to the single file log0001.txt.
                file = new File( getLodDir(), "log0001.txt" );
            } catch (Exception e) {
            }
            return file;
        }
        
        public static void delFile() {
            try {
                File file = getLodFile();
                if( file!=null && file.exists() ) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
        
        
        
        /**
         * Appends text plus a newline in UTF-8. If the log folder cannot be created, nothing is
         * written.
         */
        public static void put(String text)
        {
            if(enable==false ){ return;}
            
            Date date = new Date();
            BufferedWriter bw = null;
            try {
                File logdir  = getLodDir();
                File logfile = getLodFile();

                try {
                    mkdir_p(logdir);                
                } catch( IOException e ) {
                    e.printStackTrace();
                    return;
                }
                
                // Opened in append mode, so earlier lines are kept.
                FileOutputStream file = new FileOutputStream(logfile, true);
                bw = new BufferedWriter(new OutputStreamWriter(file,"UTF-8"));
            } catch( UnsupportedEncodingException e ) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                bw.append(text+"\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        //--------------------------------------------------------
        //  middleutil
        //  ディレクトリ作成
        //  @return true = 作成しました
        //--------------------------------------------------------
        public static boolean mkdir_p(File dir) throws IOException {
            // Returns false if the folder already exists and true if it was created. Throws if a
            // non-directory is in the way or mkdirs() fails.
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    return false;
                } else {
                    throw new IOException("Cannot create path. "+ dir.toString() +" already exists and is not a directory.");
                }
            } else {
                if( !dir.mkdirs() ) {
                    throw new IOException("File.mkdirs() failed.");
                }
                return true;
            }
        }
        public static boolean mkdir_p(String path) throws IOException {
            return mkdir_p( new File(path) );
        }
    }
}
