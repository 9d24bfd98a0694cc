/*
 * Wraps one storage location, backed either by a Storage Access Framework DocumentFile or by a
 * plain java.io.File and tagged with a path-type code, and sends queries and operations to
 * whichever backing object is set, checking the DocumentFile first. Instances are filled through
 * the set overloads, which call release first, or are restored from a Serializer or from the text
 * made by getStringId. Navigation and creation methods return new instances that take this one's
 * path type through the matching set overload. Static helpers turn document URIs into file paths,
 * copy a file between two instances, and read removable volume paths and labels from
 * StorageManager by reflection.
 */
package jp.co.velbemex.android.filemanager.saf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class Safile {
    /**
     * Path-type codes kept in mPathType. The DocumentFile set overload accepts only USB and SD,
     * and the File overload only STORAGE and SD. getStringId writes the code as decimal text and
     * set(Context,String) reads back exactly one character, so a code must stay a single digit to
     * round-trip.
     */
    public static final int PATHTYPE_UNKNOWN = 0;
    public static final int PATHTYPE_STORAGE = 1;
    public static final int PATHTYPE_USB = 2;
    public static final int PATHTYPE_SD = 3;

    /**
     * Marker placed between the location text and the two trailing digits in getStringId.
     * set(Context,String) finds it with lastIndexOf and requires that last occurrence to sit
     * exactly two characters before the end.
     */
    private final String STRIDKEY = "safile";

    /**
     * When both mDocFile and mFile are non-null, every accessor that checks them uses mDocFile and
     * ignores mFile.
     */
    private DocumentFile mDocFile = null;
    private File mFile = null;
    private int mPathType = PATHTYPE_UNKNOWN;
    /**
     * Set to true for the tree root built in createSafileAsDocTree. It is saved, restored and
     * encoded as the final digit of the string id.
     */
    private boolean mDocTreeRootFolder = false;

    public Safile() {
    }

    /**
     * Resets every field to its default. Each set overload calls this first, so a rejected set
     * leaves an empty instance rather than the previous location.
     */
    public void release() {
        mDocFile = null;
        mFile = null;
        mPathType = PATHTYPE_UNKNOWN;
        mDocTreeRootFolder = false;
    }

    /**
     * Fills the fields from the store opened under keyname. Returns false when the store cannot be
     * opened.
     */
    public boolean load(Context c, String keyname) {
        return serialize(c, true, keyname);
    }

    /**
     * Writes the fields to the store under keyname. Returns false when the store cannot be opened.
     */
    public boolean save(Context c, String keyname) {
        return serialize(c, false, keyname);
    }

    /**
     * Opens a Serializer under keyname and delegates with id 0, so the fields live in a section
     * named saf0. The Serializer is closed only when open succeeded.
     */
    private boolean serialize(Context c, boolean fRead, String keyname) {
        boolean ret = false;
        int id = 0;

        Serializer sr = new Serializer(c);
        if (sr.open(fRead, keyname)) {
            ret = serialize(c, sr, id);
            sr.close();
        }

        return ret;
    }

    /**
     * Reads or writes the four fields inside a section named "saf" plus id, so several instances
     * can share one Serializer as long as their ids differ. Both branches use the same keys. A
     * null DocumentFile or File is written as a null string and read back as null. Returns false
     * only when sr is null.
     */
    public boolean serialize(Context c, Serializer sr, int id) {
        boolean ok = false;

        if (sr != null) {
            sr.in("saf" + id);
            if (sr.isRead()) {
                //read

                mPathType = sr.getInt("mPathType", PATHTYPE_UNKNOWN);

                //mDocFile
                mDocFile = null;
                // The stored URI text is rebuilt according to the restored path type. USB and SD
                // go through uriStrToDocFile so that a subfolder below the tree root is found
                // again. Any other type treats the text as a file path and wraps it with
                // DocumentFile.fromFile.
                String doctype_uri = sr.getStr("doctype_uri", null);
                if (doctype_uri != null) {
                    //new DocumentFile
                    switch (mPathType) {
                        case PATHTYPE_USB:
                        case PATHTYPE_SD:
                            mDocFile = uriStrToDocFile(c, doctype_uri, mPathType);
                            break;

                        case PATHTYPE_STORAGE:
                        default:
                            //ストレージ
                            mDocFile = DocumentFile.fromFile(new File(doctype_uri));
                            break;
                    }
                }
                //mFile
                mFile = null;
                String file_path = sr.getStr("file_path", null);
                if (file_path != null) {
                    mFile = new File(file_path);
                }
                // An absent flag reads back as false, so a store written without it restores a
                // non-root instance.
                mDocTreeRootFolder = sr.getBool("mDocTreeRootFolder", false);

            } else {
                //write

                sr.putInt("mPathType", mPathType);

                String doctype_uri = null;
                if (mDocFile != null) {
                    doctype_uri = mDocFile.getUri().toString();
                }
                sr.putStr("doctype_uri", doctype_uri);

                String file_path = null;
                if (mFile != null) {
                    file_path = mFile.getAbsolutePath();
                }
                sr.putStr("file_path", file_path);
                sr.putBool("mDocTreeRootFolder", mDocTreeRootFolder);
            }
            // Pairs with sr.in above and is reached by both the read and the write branch.
            sr.out();

            ok = true;
        }
        return ok;
    }

    /**
     * Turns a saved tree or document URI string into a DocumentFile that may lie below the tree
     * root. fromTreeUri resolves any such URI to the tree's root document. When the original last
     * segment is longer than the root's, the extra tail is taken as a relative path and walked
     * with getSubPathS. The result is null if a segment is missing, and the root itself when the
     * lengths match or the source is shorter.
     */
    private static DocumentFile uriStrToDocFile(Context c, String doctype_uri, int pathType) {
        DocumentFile ret = null;
        Uri uri = Uri.parse(doctype_uri);
        String srcUriStr = uri.getLastPathSegment();

        Funcs.log("srcUriStr=" + srcUriStr);

        DocumentFile docFile = DocumentFile.fromTreeUri(c, uri);
        String dstUriStr = docFile.getUri().getLastPathSegment();

        Funcs.log("dstUriStr=" + dstUriStr);
        // Example: a root segment "vol:a" and a source segment "vol:a/b/c" give pos1 0 and subDir
        // "/b/c". getSubPathS then skips the empty first element and walks b, then c.
        if (srcUriStr.length() > dstUriStr.length()) {
            //Baseディレクトリパスあり
            int pos1 = srcUriStr.indexOf(dstUriStr);
            if (pos1 >= 0) {
                String subDir = srcUriStr.substring(pos1 + dstUriStr.length());
                Funcs.log("1.subDir=" + subDir);
                if (subDir != null) {
                    // Drops the separator colon left over when the root segment ends right before
                    // it. For example, root "vol" and source "vol:a/b" give ":a/b", which becomes
                    // "a/b".
                    if (subDir.indexOf(":") == 0) {
                        subDir = subDir.substring(1);
                    }

                    Funcs.log("2.subDir=" + subDir);

                    // A throwaway instance rooted at the tree lets getSubPathS resolve each
                    // segment with findFile. pathType must be USB or SD here, otherwise set drops
                    // docFile and the walk finds nothing.
                    Safile safile = new Safile();
                    safile.setDocumentFile(docFile);
                    safile.setPathType(pathType);
                    Safile safileSub = safile.getSubPathS(subDir);

                    Funcs.log("safileSub=" + safileSub);
                    if (safileSub != null) {
                        ret = safileSub.getDocumentFile();
                    }
                }
            }
        } else {
            ret = docFile;
        }

        return ret;
    }

    /**
     * Used after the user picks a folder tree. It stores the URI text in preferences under keyID,
     * takes a persistable read/write grant so access survives restarts, then wraps the tree root
     * and saves the wrapper's fields under the same keyID. A failed grant is only logged and the
     * wrapper is still built. With a type other than USB or SD, set leaves the wrapper empty, yet
     * it is still flagged as root, saved and returned.
     */
    public static Safile createSafileAsDocTree(Context context, Uri uri, String keyID, int type) {
        Safile ret = null;

        if (context != null && uri != null) {
            //権限保存
            try {
                // The preference is written before the grant call, so it is stored even when that
                // call throws.
                PrefMgr.putPrefValue(context, keyID, uri.toString());

                // ContentResolver throws SecurityException when the URI carries no persistable
                // grant for these flags. The catch below absorbs that.
                context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }catch (Exception e){
                log("Exception! takePersistableUriPermission   " + e);
            }

            DocumentFile docFile = DocumentFile.fromTreeUri(context, uri);
            if (docFile != null) {
                //ルートフォルダ設定
                ret = new Safile();
                ret.set(docFile, type);
                ret.setDocTreeRootFolder(true);

                //保存
                ret.save(context, keyID);
            }
        }

        return ret;
    }

    public DocumentFile getDocumentFile() {
        return mDocFile;
    }

    public void setDocumentFile(DocumentFile docFile) {
        mDocFile = docFile;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File f) {
        mFile = f;
    }

    public int getPathType() {
        return mPathType;
    }

    public void setPathType(int pathType) {
        mPathType = pathType;
    }

    public void setDocTreeRootFolder(boolean f) {
        mDocTreeRootFolder = f;
    }

    public boolean getDocTreeRootFolder() {
        return mDocTreeRootFolder;
    }

    /**
     * Copies the references, so both instances then share the same DocumentFile and File objects.
     * A null argument leaves this instance cleared and returns false.
     */
    public boolean set(Safile safile) {
        release();

        boolean ok = false;
        if (safile != null) {
            mDocFile = safile.getDocumentFile();
            mFile = safile.getFile();
            mPathType = safile.getPathType();
            mDocTreeRootFolder = safile.getDocTreeRootFolder();
            ok = true;
        }

        return ok;
    }

    /**
     * Keeps the DocumentFile only for USB or SD. Any other type leaves the instance empty and
     * returns false.
     */
    public boolean set(DocumentFile docFile, int pathType) {
        release();

        boolean ok = false;
        switch (pathType) {
            case Safile.PATHTYPE_USB:
            case Safile.PATHTYPE_SD:
                mDocFile = docFile;
                mPathType = pathType;
                ok = true;
                break;

            default:
                break;
        }

        return ok;
    }

    /**
     * Keeps the File only for STORAGE or SD. USB and any other type leave the instance empty.
     */
    public boolean set(File file, int pathType) {
        release();

        switch (pathType) {
            case Safile.PATHTYPE_STORAGE:
            case Safile.PATHTYPE_SD:
                mFile = file;
                mPathType = pathType;
                break;

            case Safile.PATHTYPE_USB:
            default:
                break;
        }
        return false;
    }

    /**
     * Rebuilds from text. For USB and SD the text is a content URI resolved by uriStrToDocFile;
     * for any other type it is a file path. A null context, null or empty text, or an exception
     * during resolution gives false with the instance left empty.
     */
    public boolean set(Context c, String strUri, int pathType) {
        release();

        if (c != null && strUri != null && strUri.length() > 0) {
            try {
                switch (pathType) {
                    case Safile.PATHTYPE_USB:
                    case Safile.PATHTYPE_SD:
                        mDocFile = uriStrToDocFile(c, strUri, pathType);
                        break;

                    default:
                        mFile = new File(strUri);
                        break;
                }

                mPathType = pathType;
                return true;
            } catch (Exception e) {
                log("Exception! set(Context c,String path,int pathType)  " + e);
            }
        }
        return false;
    }

    /**
     * Parses the format written by getStringId. Example: "/mnt/asafile10" has length 14, so keypos
     * is 14 - 2 - 6 = 6. That equals lastIndexOf("safile"), so the check passes. The digits at 12
     * and 13 give path type 1 (STORAGE) and root flag 0, and the location text is "/mnt/a", which
     * set(Context,String,int) opens as a File.
     */
    public boolean set(Context c, String stringId) {

        boolean ret = false;
        String strUri = null;
        int pathType = -1;
        boolean docTreeRootFolder = false;
        String sPathType = null;
        String sDocTreeRootFolder = null;

        if (Funcs.checkString(stringId)
                && stringId.length() >= STRIDKEY.length() + 2) {

            int keypos = stringId.length() - 2 - STRIDKEY.length();
            int lastKeypos = stringId.lastIndexOf(STRIDKEY);

            // Catches both an absent key (lastIndexOf gives -1) and a key followed by more or
            // fewer than two characters.
            if (keypos != lastKeypos) {
                //キー以降最後が2文字ではない
                return false;
            }

            sPathType = stringId.substring(STRIDKEY.length() + keypos, STRIDKEY.length() + keypos + 1);
            sDocTreeRootFolder = stringId.substring(STRIDKEY.length() + keypos + 1, STRIDKEY.length() + keypos + 2);

            pathType = Funcs.str2int(sPathType, -1);
            int i = Funcs.str2int(sDocTreeRootFolder, -1);

            // -1 is the fallback passed to Funcs.str2int, so either digit failing to convert
            // rejects the whole id.
            if (pathType < 0 || i < 0) {
                //数値化できない文字
                return false;
            }

            // Any nonzero digit marks a root folder. The flag is applied only after the location
            // itself was accepted.
            docTreeRootFolder = (i != 0);
            strUri = stringId.substring(0, keypos);

            if (set(c, strUri, pathType)) {

                setDocTreeRootFolder(docTreeRootFolder);
                ret = true;
            }

        }

        return ret;
    }

    /**
     * The location part comes from toString: the URI for a DocumentFile source, the absolute path
     * for a File source. An empty instance yields "safile00", which set(Context,String) rejects
     * because the location text before the key is empty.
     */
    public String getStringId() {

        //<URI文字列><STRIDKEY><PATHTYPE(int値)><フォルダフラグ(int値)>
        //例：
        //content://com.android.providers.downloads.documents/tree/primary%3ADownload/documentsafile30

        String id = null;

        String uri = toString();
        // toString never returns null, so this check always passes and an id is always built.
        if (uri != null) {
            id = uri + STRIDKEY + getPathType() + (mDocTreeRootFolder ? "1" : "0");
        }
        return id;
    }

    /**
     * Returns a direct child matched by exact name. Null results when this is not a directory, the
     * name is null or empty, or no such child exists. The child takes this path type through the
     * set overload for its backend, so the same type rules decide whether it keeps its backing
     * object.
     */
    public Safile getSubPath(String subname) {
        Safile safile = null;
        if (subname != null && subname.length() > 0 && isDirectory()) {
            if (mDocFile != null) {
                DocumentFile docFile = mDocFile.findFile(subname);
                if (docFile != null) {
                    safile = new Safile();
                    safile.set(docFile, getPathType());
                }
            } else if (mFile != null) {
                File file = new File(mFile, subname);
                if (file.exists()) {
                    safile = new Safile();
                    safile.set(file, getPathType());
                }
            }
        }
        return safile;
    }

    /**
     * Walks a slash-separated relative path one segment at a time through getSubPath. Empty
     * elements from leading, trailing or doubled slashes are skipped. Null input, or input that
     * splits into no elements such as "/", returns this. Once a segment is missing the loop stops
     * and null is returned.
     */
    public Safile getSubPathS(String subnames) {
        log("Safile.getSubPaths");
        log("Safile.getSubPaths subnames = " + subnames);

        Safile ret = this;
        if (subnames != null) {
            String[] list = subnames.split("/");


            log("Safile.getSubPaths list = " + list);

            if (list != null && list.length > 0) {
                Safile safile = this;
                for (String sub : list) {
                    if (safile == null) {
                        break;
                    }

                    if (Funcs.checkString(sub)) {
                        Safile safileSub = safile.getSubPath(sub);

                        if (safileSub == null) {
                            log("Safile.getSubPaths safileSub = " + safileSub);
                        } else {
                            log("Safile.getSubPaths safileSub = " + safileSub.getUri());
                        }
                        safile = safileSub;
                        //サブパス取得処理
                    }
                }
                ret = safile;
            }
        }
        return ret;
    }

    /**
     * Creates one direct child folder and wraps it with this path type. Null results when this is
     * not a directory, the name fails Funcs.checkString, creation throws, or creation reports
     * failure. For the File backend that includes a name that already exists, since mkdir then
     * returns false.
     */
    public Safile createFolder(String name) {
        if (Funcs.checkString(name) && isDirectory()) {
            try {
                if (mDocFile != null) {
                    DocumentFile docFile = mDocFile.createDirectory(name);
                    if (docFile != null) {
                        Safile safile = new Safile();
                        safile.set(docFile, getPathType());
                        return safile;
                    }
                } else if (mFile != null) {
                    File dir = new File(mFile, name);
                    if (dir.mkdir()) {
                        Safile safile = new Safile();
                        safile.set(dir, getPathType());
                        return safile;
                    }
                }
            } catch (Exception e) {
                //error
            }
        }
        return null;
    }

    /**
     * Calls createFolder for each non-empty segment under the previous result without looking up
     * existing folders. For the File backend an existing segment therefore yields null and ends
     * the chain. Null input returns this, and input that splits into no elements also returns
     * this.
     */
    public Safile createFolders(String subpath) {
        Safile ret = this;
        if (subpath != null) {
            String[] list = subpath.split("/");
            if (list != null) {
                Safile safile = this;
                for (String name : list) {
                    if (safile == null) {
                        break;
                    }

                    if (Funcs.checkString(name)) {
                        safile = safile.createFolder(name);
                        //サブパス作成処理
                    }
                }
                ret = safile;
            }
        }
        return ret;
    }

    /**
     * Makes sure every folder along path exists, reusing directories found by getSubPath and
     * creating missing ones. It then resolves the last segment as a file, reusing an existing file
     * or calling createFile with mime. Example: "a//b/c.txt" splits into a, "", b, c.txt, so
     * indexFile is 3; a and b are found or created and c.txt is found or created inside b. Null
     * results if any step fails.
     */
    public Safile createFolderFile(String mime, String path) {
        Safile ret = null;

        if (isDirectory() && Funcs.checkString(path)) {
            int indexFile = -1;

            //まず、最後部のアイテムを取得。
            String[] list = path.split("/");
            int i = 0;
            // The first pass only records the index of the last non-empty element, so trailing
            // slashes never make the target a folder.
            for (i = 0; i < list.length; i++) {
                String sub = list[i];
                if (Funcs.checkString(sub)) {
                    indexFile = i;
                }
            }

            if (indexFile >= 0) {
                Safile safile = this;
                for (i = 0; i < list.length; i++) {
                    if (safile == null) {
                        break;
                    }

                    String sub = list[i];
                    if (Funcs.checkString(sub)) {

                        if (indexFile == i) {
                            //最後部アイテム
                            Safile safileDst = safile.getSubPath(sub);
                            // An entry of the target's name that is a directory does not count as
                            // a match, so createFile is tried beside it instead.
                            if (safileDst == null || safileDst.isFile() == false) {
                                safile = safile.createFile(mime, sub);
                            } else {
                                safile = safileDst;
                            }
                        } else {
                            //それ以外（フォルダ）
                            Safile safileSub = safile.getSubPath(sub);
                            if (safileSub != null && safileSub.isDirectory()) {
                                safile = safileSub;
                            } else {
                                safile = safile.createFolder(sub);
                            }
                        }
                    }
                }

                ret = safile;
            }
        }
        return ret;
    }

    /**
     * Creates an empty child file. When mime is null the type is guessed from the name's
     * extension, and a null guess is passed on to DocumentFile.createFile. For the File backend an
     * existing name gives null, because createNewFile returns false.
     */
    public Safile createFile(String mime, String fname) {
        Safile ret = null;

        if (isDirectory() && fname != null) {
            //mime取得
            if (mime == null) {
                mime = getMimeType(fname);
            }

            if (mDocFile != null) {
                DocumentFile newFile = mDocFile.createFile(mime, fname);
                if (newFile != null) {
                    ret = new Safile();
                    ret.set(newFile, getPathType());
                }
            } else if (mFile != null) {
                try {
                    File newFile = new File(mFile, fname);
                    if (newFile.createNewFile()) {
                        ret = new Safile();
                        ret.set(newFile, getPathType());
                    }
                } catch (Exception e) {
                    log("Exception! createNewFile(File)  " + e);
                }
            }
        }
        return ret;
    }

    /**
     * Opens a stream only when this is an existing file. The DocumentFile branch uses the
     * single-argument ContentResolver.openOutputStream. The File branch truncates, since fAppend
     * is false. The caller owns the stream and must close it. Null means it could not be opened,
     * and the cause is only logged.
     */
    public OutputStream openOutputStream(Context c) {
        OutputStream stream = null;
        if (isFile()) {
            if (mDocFile != null) {
                try {
                    stream = c.getContentResolver().
                            openOutputStream(mDocFile.getUri());
                } catch (Exception e) {
                    log("Exception! openOutputStream  " + e);
                }
            } else if (mFile != null) {
                boolean fAppend = false;
                try {
                    stream = new FileOutputStream(mFile, fAppend);
                } catch (Exception e) {
                    log("Exception! new FileOutputStream  " + e);
                }
            }

        }
        return stream;
    }

    /**
     * Checks exists rather than isFile, so a directory passes the check and then fails to open.
     * Every failure gives null with nothing logged. The caller closes the returned stream.
     */
    public InputStream openInputStream(Context c) {
        InputStream stream = null;
        if (exists()) {
            if (mDocFile != null) {
                try {
                    stream = c.getContentResolver().
                            openInputStream(mDocFile.getUri());
                } catch (Exception e) {
                    //error
                }
            } else if (mFile != null) {
                try {
                    stream = new FileInputStream(mFile);
                } catch (Exception e) {
                    //error
                }
            }

        }
        return stream;
    }

    @Override
    public String toString() {
        // Returns the empty string, never null, for an empty instance. getStringId and equals rely
        // on that.
        return mDocFile != null ? mDocFile.getUri().toString() : (mFile != null ? mFile.getAbsolutePath() : "");
    }

    public String getName() {
        return mDocFile != null ? mDocFile.getName() : (mFile != null ? mFile.getName() : null);
    }

    /**
     * Same text as toString, except null for an empty instance. For a DocumentFile this is a
     * content URI; toAbsInnerPath maps it to a file path.
     */
    public String getAbsolutePath() {
        return mDocFile != null ? mDocFile.getUri().toString() : (mFile != null ? mFile.getAbsolutePath() : null);
    }

    /**
     * This predicate and the ones below return false, and lastModified returns 0, for an empty
     * instance.
     */
    public boolean isDirectory() {
        return mDocFile != null ? mDocFile.isDirectory() : (mFile != null ? mFile.isDirectory() : false);
    }

    public boolean isFile() {
        return mDocFile != null ? mDocFile.isFile() : (mFile != null ? mFile.isFile() : false);
    }

    public boolean canRead() {
        return mDocFile != null ? mDocFile.canRead() : (mFile != null ? mFile.canRead() : false);
    }

    public boolean canWrite() {
        return mDocFile != null ? mDocFile.canWrite() : (mFile != null ? mFile.canWrite() : false);
    }

    public long lastModified() {
        return mDocFile != null ? mDocFile.lastModified() : (mFile != null ? mFile.lastModified() : 0);
    }

    /**
     * Returns 0 for directories and empty instances, whatever the backing object would report.
     */
    public long length() {
        long length = 0;
        if (isFile()) {
            if (mDocFile != null) {
                length = mDocFile.length();
            } else if (mFile != null) {
                length = mFile.length();
            }
        }
        return length;
    }

    /**
     * Sums file sizes through every nested level. An empty folder makes listFiles return null and
     * adds 0. Null entries are skipped.
     */
    public long lengthAll() {
        long length = 0;
        if (isFile()) {
            length = length();
        } else {
            Safile[] list = listFiles();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i] != null) {
                        if (list[i].isFile()) {
                            length += list[i].length();
                        } else {
                            length += list[i].lengthAll();
                        }
                    }
                }
            }
        }
        return length;
    }

    /**
     * For a File source this builds a file URI from the absolute path. Null results for an empty
     * instance or when parsing throws.
     */
    public Uri getUri() {
        Uri uri = null;
        if (mDocFile != null) {
            uri = mDocFile.getUri();
        } else if (mFile != null) {
            try {
                uri = Uri.parse("file://" + mFile.getAbsolutePath());
            } catch (Exception e) {
                //error
            }
        }
        return uri;
    }

    public boolean exists() {
        return mDocFile != null ? mDocFile.exists() : (mFile != null ? mFile.exists() : false);
    }

    /**
     * Returns false without trying when the target does not exist. File.delete fails on a
     * non-empty directory, so deleteAll empties folders first.
     */
    public boolean delete() {
        boolean ret = exists();
        try {
            if (ret) {
                if (mDocFile != null) {
                    ret = mDocFile.delete();
                } else if (mFile != null) {
                    ret = mFile.delete();
                }
            }
        } catch (Exception e) {
            //error
            ret = false;
        }
        return ret;
    }

    public boolean deleteAll() {
        return deleteAll(true);
    }

    /**
     * Deletes depth-first: every child goes through deleteAll(true) before this entry. The first
     * child that cannot be removed stops the walk and returns false, and siblings removed before
     * it stay deleted. With fDelThis false only the contents go and the folder itself is kept. A
     * plain file falls straight to the final step.
     */
    public boolean deleteAll(boolean fDelThis) {
        boolean ret = false;

        if (isDirectory()) {
            Safile[] list = listFiles();
            if (list != null) {
                try {
                    for (int i = 0; i < list.length; i++) {
                        boolean f = false;
                        if (list[i] != null) {
                            f = list[i].deleteAll(true);
                        }
                        // A null entry in the listing leaves f false, so it counts as a failure
                        // and ends the walk.
                        if (!f) {
                            return ret;
                        }
                    }
                } catch (Exception e) {
                    //error
                    return ret;
                }
            }
        }

        ret = (fDelThis) ? delete() : true;
        return ret;
    }

    /**
     * DocumentFile has no hidden attribute, so a name starting with a dot is taken as hidden.
     * File.isHidden applies the platform rule instead.
     */
    public boolean isHidden() {
        boolean ret = false;
        try {
            if (mDocFile != null) {
                if (mDocFile.getName() != null && mDocFile.getName().indexOf(".") == 0) {
                    ret = true;
                }
            } else if (mFile != null) {
                ret = mFile.isHidden();
            }
        } catch (Exception e) {
            //error
            ret = false;
        }
        return ret;
    }

    /**
     * newName is a bare name, not a path. For a File source the new File is built in the same
     * parent folder, and mFile is replaced only when the rename succeeds, so a failure keeps the
     * old location.
     */
    public boolean renameTo(String newName) {
        boolean ret = false;

        if (mDocFile != null) {
            ret = mDocFile.renameTo(newName);
        } else if (mFile != null) {
            // strip trailing "/" characters
            String path = mFile.getAbsolutePath();
            // Example: "/a/b" gives n = 2 on the first pass, which is not the last index, so the
            // loop ends. The parent is then "/a" and the target is "/a/newName". Only a path
            // ending in slashes loops more than once.
            int n = -1;
            while (path != null) {
                n = path.lastIndexOf("/");
                if (n >= 0 && n == path.length() - 1) {
                    path = path.substring(0, n);
                } else {
                    break;
                }
            }
            if (n >= 0) {
                // parent folder of the current file
                path = path.substring(0, n);

                File newFile = new File(path, newName);
                ret = mFile.renameTo(newFile);
                if (ret) {
                    mFile = newFile;
                }
            }
        }
        return ret;
    }

    /**
     * For a File source the MIME type is guessed from the extension, and it is null when there is
     * no extension or no mapping.
     */
    public String getType() {
        return mDocFile != null ? mDocFile.getType() : (mFile != null ? getMimeType(mFile.getAbsolutePath()) : null);
    }

    /**
     * Wraps the backing object's parent with this path type. A DocumentFile made by fromTreeUri
     * has no parent, so walking up a tree stops at the root it was reached from.
     */
    public Safile getParent() {
        Safile safile = null;

        if (mDocFile != null) {
            DocumentFile docFile = mDocFile.getParentFile();
            if (docFile != null) {
                safile = new Safile();
                safile.set(docFile, getPathType());
            }
        } else if (mFile != null) {
            File parentFile = mFile.getParentFile();
            if (parentFile != null) {
                safile = new Safile();
                safile.set(parentFile, getPathType());
            }
        }
        return safile;
    }

    /**
     * Returns null, not an empty array, for an empty folder, a non-directory, an unreadable folder
     * or an empty instance, so callers must check for null. Children take this path type.
     */
    public Safile[] listFiles() {
        Safile[] safiles = null;

        if (mDocFile != null) {
            DocumentFile[] list = mDocFile.listFiles();
            if (list != null && list.length > 0) {
                safiles = new Safile[list.length];
                for (int i = 0; i < list.length; i++) {
                    safiles[i] = new Safile();
                    safiles[i].set(list[i], getPathType());
                }
            }
        } else if (mFile != null) {
            File[] list = mFile.listFiles();
            if (list != null && list.length > 0) {
                safiles = new Safile[list.length];
                for (int i = 0; i < list.length; i++) {
                    safiles[i] = new Safile();
                    safiles[i].set(list[i], getPathType());
                }
            }
        }
        return safiles;
    }

    /**
     * This overloads rather than overrides Object.equals, so collections do not use it. Path type
     * counts too; the root flag does not, so a storage root reached from one of its folders is
     * still that root.
     */
    public boolean equals(Safile safile) {
        boolean ret = false;

        if (safile != null) {
            // Compares the text from toString, so a DocumentFile source and a File source for the
            // same place never match. Two empty instances with the same path type do match.
            if (isFile() == safile.isFile() &&
                    isDirectory() == safile.isDirectory() &&
                    getPathType() == safile.getPathType() &&
                    toString().equals(safile.toString())) {

                ret = true;
            }
        }
        return ret;
    }

    /**
     * Compares case-insensitively against toFilePath, which is assembled from names up the parent
     * chain.
     */
    public boolean equalsFilePath(String filePath) {
        boolean ret = false;

        String thisPath = null;
        if (filePath != null) {
            thisPath = toFilePath();
            if (thisPath != null) {
                ret = filePath.equalsIgnoreCase(thisPath);
            }
        }
        return ret;
    }

    /**
     * A null parent marks a root. For a File source that is only the file-system root; for a tree
     * document it is the root it was reached from.
     */
    public boolean isRoot() {
        return (getParent() == null);
    }

    /**
     * Prepends each name while walking up getParent, stopping at the first entry whose name fails
     * Funcs.checkString and then adding a leading slash. When the chain ends at a null parent
     * instead, no slash is added. Example: a tree root named d with child f gives "f", then "d/f",
     * and the loop ends with "d/f".
     */
    public String toFilePath() {
        String path = "";

        Safile safile = this;
        while (safile != null) {
            if (Funcs.checkString(safile.getName())) {
                path = safile.getName() + (Funcs.checkString(path) ? "/" : "") + path;
            } else {
                //get root folder
                path = "/" + path;
                break;
            }

            safile = safile.getParent();
        }
        return path;
    }

    /**
     * A File source returns its own path. Otherwise the URI goes through uri2Path, which gives
     * null when no file path can be found, including for an empty instance.
     */
    public String toAbsInnerPath(Context c) {

        String ret = null;

        //File型Safileは、そのままFilePath
        if (getDocumentFile() == null && getFile() != null) {
            ret = getAbsolutePath();
        } else {
            //StorageAccessFrameworkで管理されているDocumentFile取得
            ret = uri2Path(c, getUri());
        }

        return ret;
    }

    /**
     * Copies one file's bytes into dstFolder under fname, or under the source name when fname is
     * null. An existing entry of that name is deleted first, and the source MIME type is reused
     * for the new file. Null results when either argument is null, no name is known, the new file
     * cannot be created, or the transfer throws. A destination that fails mid-copy is left in
     * place.
     */
    public static Safile copy(Context c, Safile srcFile, Safile dstFolder, String fname) {
        Safile ret = null;

        if (srcFile != null && dstFolder != null) {
            if (fname == null) {
                fname = srcFile.getName();
            }
            if (fname != null) {

                //既存のファイルがあれば削除
                Safile dstFile = dstFolder.getSubPath(fname);
                // Overwriting is delete then create. If delete fails, the File backend's
                // createFile returns null because the name is still taken.
                if (dstFile != null && dstFile.exists()) {
                    //上書き
                    dstFile.delete();
                }

                //mime取得
                String mime = srcFile.getType();

                //コピーファイル作成
                dstFile = dstFolder.createFile(mime, fname);
                if (dstFile != null) {

                    //ファイル転送処理
                    InputStream src = null;
                    OutputStream dst = null;
                    // Bytes move in chunks of up to 4096. Both streams are closed in the finally
                    // block whatever happens.
                    int bufferSize = 4096;
                    byte[] buffer = new byte[bufferSize];
                    try {
                        src = srcFile.openInputStream(c);
                        dst = dstFile.openOutputStream(c);

                        int size = 0;
                        // read returns -1 at end of stream. A null stream from either open throws
                        // NullPointerException here, which the catch below turns into a null
                        // result.
                        while ((size = src.read(buffer)) > 0) {
                            dst.write(buffer, 0, size);
                        }

                        ret = dstFile;

                    } catch (Exception e) {
                        //error
                        log("Exception! copy   " + e);
                    } finally {
                        if (src != null) {
                            try {
                                src.close();
                            } catch (Exception e) {
                                //error
                            }
                        }
                        if (dst != null) {
                            try {
                                dst.close();
                            } catch (Exception e) {
                                //error
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Maps a document URI to a file path through its document id, read as a volume name before the
     * first colon and a relative path after it. The primary volume maps onto the external storage
     * directory. For other volumes it rebuilds each volume root from the app's external files
     * folders and returns the first existing match. Null results when nothing matches or the id
     * cannot be read.
     */
    public static String uri2Path(Context context, Uri uri) {
        //content://com.android.externalstorage.documents/tree/6A61-379A%3Atest_sdcard//document/6A61-379A%3Atest_sdcard%2Ftest001.TXT
        //content://com.android.providers.downloads.documents/document/55

        Funcs.log("uri2Path-----");
        Funcs.log("uri2Path-----  uri = " + uri);

        try {
            String docId = DocumentsContract.getDocumentId(uri);
            Funcs.log("uri2Path-----  docId = " + docId);

            // Example: the id "primary:Download/x" gives type "primary" and split[1] "Download/x",
            // which becomes the external storage directory plus "/Download/x".
            String[] split = docId.split(":");

            String type = "";
            if (split != null && split.length > 0) {
                type = split[0];
            }
            Funcs.log("uri2Path-----  type = " + type);

            if ("primary".equalsIgnoreCase(type)) {
                if (split != null && split.length >= 2) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else {
                    return Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else {
                String primary = Environment.getExternalStorageDirectory().getAbsolutePath();

                // One folder per mounted volume. Those under primary storage are skipped because
                // the primary case was handled above.
                File[] dirs = context.getExternalFilesDirs(null);

                int length_dirs = (dirs != null ? dirs.length : 0);

                for (int i = 0; i < length_dirs; i++) {
                    File dir = dirs[i];
                    Funcs.log("uri2Path-----" + i + "---dir = " + dir);
                    if (dir != null && dir.getAbsolutePath().startsWith(primary) == false){
                        //file path
                        String dir_path = dir.getAbsolutePath();
                        String[] dir_elements = dir_path.split("/");

                        int elelength = (dir_elements != null ? dir_elements.length : 0);
                        // Example: "/storage/VOL/Android/data/pkg/files" splits into "", storage,
                        // VOL, Android and so on. Elements are kept up to the first Android
                        // element, giving "/storage/VOL", and the relative path is appended to
                        // that.
                        if (elelength > 1 && "storage".equalsIgnoreCase(dir_elements[1])) {
                            //組立
                            boolean fFoundAndroid = false;
                            StringBuilder sb = new StringBuilder();
                            sb.setLength(0);
                            sb.append('/');
                            sb.append(dir_elements[1]);
                            for (int k = 2; k < elelength; k++) {
                                if ("Android".equalsIgnoreCase(dir_elements[k])) {
                                    fFoundAndroid = true;
                                    break;
                                }

                                sb.append('/');
                                sb.append(dir_elements[k]);
                            }

                            if (fFoundAndroid) {
                                File path = null;
                                if (split != null && split.length >= 2) {
                                    //存在ﾁｪｯｸ
                                    path = new File(new File(sb.toString()), split[1]);
                                } else {
                                    //存在ﾁｪｯｸ
                                    path = new File(sb.toString());
                                }

                                if (path.exists()) {

                                    // The built path must contain the volume name from the
                                    // document id, so that a path that happens to exist on another
                                    // volume is not returned.
                                    if (path.getAbsolutePath().indexOf(type) < 0) {
                                        //type合致しない場合は、パスとはみなさない
                                        Funcs.log("uri2Path-----no type-> ");
                                        continue;
                                    }

                                    Funcs.log("uri2Path-----end -> " + path.getAbsolutePath());

                                    return path.getAbsolutePath();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Funcs.log("Exception! uri2Path  " + e);
        }

        Funcs.log("uri2Path-----end -> " + null);
        return null;
    }


    /**
     * First entry from getRemovableStoragePaths, or null when there is none.
     */
    public static String getRemovableStoragePath(Activity context) {
        String[] paths = getRemovableStoragePaths(context);
        return (paths != null && paths.length > 0) ? paths[0] : null;
    }

    /**
     * Lists removable volume paths through StorageManager.getVolumeList and StorageVolume methods
     * called by reflection. For a fixed set of device model strings it returns an empty array
     * without probing. A volume is kept when it is removable, its path exists, it is not writable
     * by File.canWrite, its state is not a detached one, and its uuid passes Funcs.checkString. A
     * reflection failure ends the scan, and the paths gathered so far are returned.
     */
    public static String[] getRemovableStoragePaths(Activity context) {
        Funcs.log("getRemovableStoragePaths==========================================start");


        List<String> paths = new ArrayList<String>();
        String[] ss;

        String sdkVer = String.valueOf(android.os.Build.VERSION.SDK_INT);
        log("VERSION.SDK_INT = " + sdkVer);
        log("MODEL = " + android.os.Build.MODEL);

        if (android.os.Build.MODEL.equals("SC-05G") ||
                android.os.Build.MODEL.equals("404SC") ||
                android.os.Build.MODEL.equals("SCV31") ||
                android.os.Build.MODEL.equals("SCV33") ||
                android.os.Build.MODEL.equals("SC-02H") ||
                android.os.Build.MODEL.equals("SCV32") ||
                android.os.Build.MODEL.equals("SC-04G")) {

            //NO SD
            Funcs.log("no SD");
            // An empty array, not null, so getRemovableStoragePath returns null for these models.
            ss = paths.toArray(new String[paths.size()]);
        } else {

            if (android.os.Build.MODEL.equals("SC-01G") ||
                    android.os.Build.MODEL.equals("SCL24") ||
                    android.os.Build.MODEL.equals("SC-04F") ||
                    android.os.Build.MODEL.equals("SCL23") ||
                    android.os.Build.MODEL.equals("SC-02G")
            ) {
            } else if(android.os.Build.MODEL.equals("MO-01J"))
            {
            }

            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

                // getDeclaredMethod sees only methods declared on the runtime class itself, so an
                // inherited method throws NoSuchMethodException and ends the scan.
                Method getVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");
                Object[] volumeList = (Object[]) getVolumeList.invoke(sm);

                for (Object volume : volumeList) {

                    Funcs.log("getRemovableStoragePaths -------------------------------------");


                    Method getPath = volume.getClass().getDeclaredMethod("getPath");
                    Method isRemovable = volume.getClass().getDeclaredMethod("isRemovable");
                    Method getState = volume.getClass().getDeclaredMethod("getState");

                    String path = ((String) getPath.invoke(volume));
                    boolean removable = (Boolean) isRemovable.invoke(volume);
                    String state = (String) getState.invoke(volume);

                    Method getUuid = volume.getClass().getDeclaredMethod("getUuid");
                    String uuid = (String) getUuid.invoke(volume);

                    // Used only for logging. It runs the mount command once per volume, and its
                    // unchecked exceptions are not handled by the catch clauses here, so they
                    // reach the caller.
                    boolean fSdMounted = isSDCardMounted(path);
                    Funcs.log("getRemovableStoragePaths path -> " + path);
                    Funcs.log("getRemovableStoragePaths removable -> " + removable);
                    Funcs.log("getRemovableStoragePaths state -> " + state);
                    Funcs.log("getRemovableStoragePaths uuid-> " + uuid);
                    Funcs.log("getRemovableStoragePaths fSdMounted-> " + fSdMounted);


                    if (removable && Funcs.checkString(path)) {
                        File f = new File(path);
                        if (!f.exists()) {
                            Funcs.log("getRemovableStoragePaths !f.exists");
                        } else {
                            // writable volumes are not added to the list
                            boolean fWritable = false;
                            // For one model string the writability test is skipped, so its
                            // removable volumes always count as not writable.
                            if (Build.MODEL.equals("SCT21")) {
                                Funcs.log("getRemovableStoragePaths - SCT21");
                            } else if (f.canWrite()) {

                                Funcs.log("getRemovableStoragePaths f.canWrite");
                                fWritable = true;
                            }

                            // A missing or empty state passes. Otherwise the state must differ,
                            // ignoring case, from the removed, unmounted and bad-removal states.
                            if (!fWritable && (!Funcs.checkString(state) ||
                                    (!state.equalsIgnoreCase(
                                            Environment.MEDIA_REMOVED)
                                            && !state.equalsIgnoreCase(
                                            Environment.MEDIA_UNMOUNTED)
                                            && !state.equalsIgnoreCase(
                                            Environment.MEDIA_BAD_REMOVAL)))) {

                                if (Funcs.checkString(uuid)) {

                                    Funcs.log("getRemovableStoragePaths add<<<<<<<<<<<<<<<<<<<<<<<");
                                    paths.add(path);
                                }
                            }
                        }
                    }


                    // These calls only feed the log, but a missing method among them still throws
                    // and stops the scan for all remaining volumes.
                    Method describeContents = volume.getClass().getDeclaredMethod("describeContents");
                    int n = (Integer) describeContents.invoke(volume);
                    Funcs.log("getRemovableStoragePaths describeContents -> " + n);

                    Method hashCode = volume.getClass().getDeclaredMethod("hashCode");
                    n = (Integer) hashCode.invoke(volume);
                    Funcs.log("getRemovableStoragePaths hashCode -> " + n);

                    Method isEmulated = volume.getClass().getDeclaredMethod("isEmulated");
                    boolean f = (Boolean) isEmulated.invoke(volume);
                    Funcs.log("getRemovableStoragePaths isEmulated -> " + f);

                    Method isPrimary = volume.getClass().getDeclaredMethod("isPrimary");
                    f = (Boolean) isPrimary.invoke(volume);
                    Funcs.log("getRemovableStoragePaths isPrimary -> " + f);

                    Method toString = volume.getClass().getDeclaredMethod("toString");
                    String s = (String) toString.invoke(volume);
                    Funcs.log("getRemovableStoragePaths toString-> " + s);

                    Funcs.log("getRemovableStoragePaths -------------------------------------");
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                Funcs.log("getRemovableStoragePaths e1" + e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Funcs.log("getRemovableStoragePaths e2" + e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Funcs.log("getRemovableStoragePaths e3" + e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Funcs.log("getRemovableStoragePaths e4" + e);
            }

            Funcs.log("getRemovableStoragePaths==========================================end");

            ss = paths.toArray(new String[paths.size()]);
        }

        return ss;
    }


    /**
     * Finds the first volume whose path occurs inside pathSd and takes the text after
     * "mDescription=" up to the next space from that volume's toString. Because this is a
     * substring test, a volume listed earlier whose path is contained in pathSd wins. A label
     * containing a space is cut at the space. Null results when the key or a following space is
     * missing, or when reflection fails.
     */
    public static String getRemovableStoragePathDesc(Activity context, String pathSd) {
        //SDCardパスに対するdescription（ドライブ名）を取得する
        //path　必須

        String desc = null;
        if (Funcs.checkString(pathSd)) {
            String keyDesc = "mDescription=";
            try {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

                Method getVolumeList = sm.getClass().getDeclaredMethod("getVolumeList");

                Object[] volumeList = (Object[]) getVolumeList.invoke(sm);

                for (Object volume : volumeList) {

                    Method getPath = volume.getClass().getDeclaredMethod("getPath");
                    String path = ((String) getPath.invoke(volume));
                    Funcs.log(">>>>> path= " + path);
                    Funcs.log(">>>>> pathSd= " + pathSd);
                    if (Funcs.checkString(path) && pathSd.indexOf(path) >= 0) {

                        Method toString = volume.getClass().getDeclaredMethod("toString");
                        String s = (String) toString.invoke(volume);
                        Funcs.log("getRemovableStoragePaths toString-> " + s);
                        if (s == null) {
                            break;
                        }

                        int n0 = s.indexOf(keyDesc);
                        if (n0 >= 0) {
                            //  StorageVolume: StorageVolume [mStorageId=65537 mPath=/storage/9C33-6BBD mDescription=内蔵ストレージ primary=true removable=false emulated=true allowMassStorage=false] state:Mounted exportable: true uuid: null userLabel: null

                            int n1 = s.indexOf(" ", n0 + 1);
                            if (n1 >= 0) {
                                desc = s.substring(n0 + keyDesc.length(), n1);
                            }
                        }
                        break;
                    }

                }
            } catch (ClassCastException e) {
                e.printStackTrace();
                Funcs.log("getRemovableStoragePaths e1" + e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                Funcs.log("getRemovableStoragePaths e2" + e);
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                Funcs.log("getRemovableStoragePaths e3" + e);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Funcs.log("getRemovableStoragePaths e4" + e);
            }
        }
        return desc;
    }


    /**
     * The extension is the text after the last dot when that dot is not the first character. A dot
     * in a folder name counts too: "/a.b/c" gives "b/c", which has no mapping and returns null.
     * filePath must not be null.
     */
    public static String getMimeType(String filePath) {
        String mimeType = null;

        String extension = null;
        int index = filePath.lastIndexOf(".");
        if (index > 0) {
            extension = filePath.substring(index + 1);
        }

        // adjusts mediaType by extension
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (extension != null) {
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    /**
     * Runs the mount command and reports whether any output line contains pathSDCard as plain
     * text. I/O and interrupt failures are rethrown as RuntimeException. A null path makes
     * contains throw NullPointerException.
     */
    public static boolean isSDCardMounted(final String pathSDCard) {
        Funcs.log("isSDCardMounted========");
        boolean isMounted = false;

        BufferedReader reader = null;

        try {

            Process process = Runtime.getRuntime().exec("mount");
            reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));

            String line;

            while ((line = reader.readLine()) != null) {
                Funcs.log("isSDCardMounted======== line = " + line);
                if (line.contains(pathSDCard)) {
                    isMounted = true;
                    break;
                }
            }
            // Waits for the command to exit after reading stops, either at the first match or at
            // end of output.
            process.waitFor();

        } catch (IOException e) {
            Funcs.log("isSDCardMounted IOException! " + e);
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            Funcs.log("isSDCardMounted InterruptedException! " + e);
            throw new RuntimeException(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // error
                }
            }
        }

        Funcs.log("isSDCardMounted======== --end-> " + isMounted);
        return isMounted;
    }

    /**
     * Logs the DocumentFile's name, URI forms and child listing. Any exception, such as a null
     * listing, is swallowed, and a File source logs only the null DocumentFile.
     */
    public void dbg() {

        log("mDocFile = " + mDocFile);
        if (mDocFile != null) {
            try {
                log("mDocFile.getName() = " + mDocFile.getName());
                log("mDocFile.getUri() = " + mDocFile.getUri());
                log("mDocFile.getUri().toString() = " + mDocFile.getUri().toString());
                log("mDocFile.getUri().getPath() = " + mDocFile.getUri().getPath());

                log("mDocFile.listFiles() = " + mDocFile.listFiles());
                log("mDocFile.listFiles().length = " + mDocFile.listFiles().length);

                Uri uri = Uri.parse(mDocFile.getUri().toString());
                log("uri = " + uri);

            } catch (Exception e) {
                //error
            }
        }
    }

    /**
     * Routes every message in this class to Funcs.log.
     */
    private static void log(String message) {
        Funcs.log(message);
    }
}
