/*
 * Appends text lines to a single log file in a folder under external storage, and can delete that
 * file. Each put call opens the file in append mode, writes one line and closes it, so nothing
 * stays open between calls. mkdir_p creates the folder on demand. The enable flag gates put only,
 * not delFile.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;

//----------------------------------------------------------------
//  SD内のファイルにログを取ります.
//    見やすいようにユーザー処理をここに集める.
//  使い方
//    １．SdLog.put(logstring); でログを追記します.
//    ２．SDカードを取り出して、データを取り出す.
//    　getLogFile()でログファイルが取れます.
//    ３．SdLog.delFileでファイルを削除します.
//    　getLogDir()でログ保存先フォルダが取れます.
//================================================================
public class SdLog {
    
    /**
     * put() writes nothing while this is false.
     */
    private static boolean enable=true; 
    
    private static File getLogDir() {
        // A "log" folder under the external storage root.
        return new File( Environment.getExternalStorageDirectory().getPath(), "/log/");
    }
    private static File getLogFile() {
        File file = null;
        try {
            // Every line goes to the single file log0001.txt.
            file = new File( getLogDir(), "log0001.txt" );
        } catch (Exception e) {
        }
        return file;
    }
    
    /**
     * Deletes only when the file exists. Any exception is swallowed, so a call with no storage
     * does nothing.
     */
    public static void delFile() {
        try {
            File file = getLogFile();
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
            File logdir  = getLogDir();
            File logfile = getLogFile();

            try {
                // The folder is created before the file is opened, since FileOutputStream does not
                // create missing parent folders.
                mkdir_p(logdir);                
            } catch( IOException e ) {
                e.printStackTrace();
                return;
            }
            
            // Opened in append mode, so earlier lines are kept.
            FileOutputStream file = new FileOutputStream(logfile, true);
            // UTF-8 is named explicitly so that the bytes do not depend on the platform's default
            // charset.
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
            // Closing flushes the buffered line to the file; without it the text could stay in the
            // buffer.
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
            // mkdirs also creates missing parents, so a deep path needs only one call.
            if( !dir.mkdirs() ) {
                throw new IOException("File.mkdirs() failed.");
            }
            return true;
        }
    }
    /**
     * A convenience overload that wraps the path string in a File and behaves the same as the File
     * version.
     */
    public static boolean mkdir_p(String path) throws IOException {
        return mkdir_p( new File(path) );
    }
}
