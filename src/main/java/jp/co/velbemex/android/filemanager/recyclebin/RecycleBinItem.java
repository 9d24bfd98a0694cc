/*
 * Holds one recycle bin record: the deleted file's original parent path, its alias inside the bin
 * folder, and its delete time, which is kept both as the raw id string and as a parsed long.
 */
package jp.co.velbemex.android.filemanager.recyclebin;

import java.io.File;

import jp.co.velbemex.android.filemanager.controller.scanner.DirectoryScanner;
import jp.co.velbemex.android.filemanager.data.Def;

public class RecycleBinItem
{
    // ごみ箱に入れられたファイルの元の親パス
    private String mParentPath = "";
    // ごみ箱に入れられたファイルの名前
    private String mAlias = "";
    // ごみ箱に入れられたファイルの削除された日時
    private String mId = "";
    private long mDeleteTime = 0;
    
    public RecycleBinItem(String absolutePath, String alias, String deleteTime)
    {
        mParentPath = absolutePath;
        mAlias = alias;
        mId = deleteTime;
        // The same string becomes the id and, once parsed, the delete time; a null or non-numeric
        // value throws NumberFormatException. After that, setId and setDeleteTime each change only
        // one of the two.
        mDeleteTime = Long.parseLong(deleteTime);
    }
    
    public String getId()
    {
        return mId;
    }
    
    public void setId(String id)
    {
        mId = id;
    }
    
    public long getDeleteTime()
    {
        return mDeleteTime;
    }
    
    public String getDeleteTimeString()
    {
        return DirectoryScanner.formatTime(mDeleteTime);
    }
    
    public void setDeleteTime(long deleteTime)
    {
        mDeleteTime = deleteTime;
    }
    
    public String getParentPath()
    {
        return mParentPath;
    }

    public String getBinAbsolutePath()
    {
        // Built from the fixed bin folder and the alias only; mParentPath plays no part in it.
        return Def.RECYCLE_BIN_FOLDER + File.separator + mAlias;
    }

    public void setAbsolutePath(String absolutePath)
    {
        mParentPath = absolutePath;
    }

    public String getAlias()
    {
        return mAlias;
    }

    public void setAlias(String alias)
    {
        mAlias = alias;
    }
}
