/*
 * Keeps a list of storage entries for internal storage, removable cards and USB mass storage, each
 * pairing a Safile with a display label and a path type, and saves it with two remembered lists of
 * SD and USB Safiles through a Serializer. load and save open a named store and write or read, in
 * a fixed order, a data version, the entry count, each entry, then the SD list (id 0) and the USB
 * list (id 1). updateStorageInfo rebuilds the entries from the device. It reattaches document
 * trees set earlier on matching SD cards and keeps remembered USB entries that still exist.
 * setDocTreeData attaches a granted DocumentFile tree to an entry and records it in the SD or USB
 * list, so later rebuilds and saves carry it. Lookups find entries by index, by type, or by path
 * or URI substring.
 */
package jp.co.velbemex.android.filemanager.saf;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.co.lanvebex.android.smartcopy.R;

public class StorageMgr {
    /**
     * 
     * Data Version.
     * 
     */
    private static final int  mDataVer  = 2;
    
    /**
     * 
     * Storage Information List Object.
     * 
     */
    private List<StorageInfo> mStorageInfoList = new ArrayList<StorageInfo>();
    
    /**
     * Remembered SD card objects, saved under id 0. updateStorageInfo replaces their contents with
     * the freshly found cards after copying trees across, and setDocTreeData sets trees on
     * matching items.
     */
    private SafileList mSafileList_SD = new SafileList();
    
    /**
     * Remembered USB objects, saved under id 1. setDocTreeData fills this list from USB-type
     * entries, and updateStorageInfo prunes the items whose exists() is false.
     */
    private SafileList mSafileList_USB = new SafileList();
    
    /**
     * Loads the default-named store, then logs each remembered SD item. The result of load is
     * ignored, so a store that cannot be opened leaves all lists empty.
     */
    public StorageMgr(Context c) {
        load(c);
        for (int i = 0; i < mSafileList_SD.size(); i++) {
            Safile safile = mSafileList_SD.get(i);
            if (safile != null) {
                safile.dbg();
            }
        }
    }
    
    /**
     * Clears the entries and both remembered lists. The read branch of serialize calls this first,
     * so a load replaces state rather than merging into it.
     */
    public void release() {
        releaseStorageInfo();
        mSafileList_SD.clear();
        mSafileList_USB.clear();
    }
    
    public void release_list_usb() {
        mSafileList_USB.clear();
    }
    
    /**
     * The forms without a name use the fully qualified class name as the store name; the named
     * forms use the given name, so several independent states can be kept.
     */
    public boolean load(Context c) {
        return serialize(c, true, null);
    }
    
    public boolean load(Context c, String name) {
        return serialize(c, true, name);
    }
    
    public boolean save(Context c) {
        return serialize(c, false, null);
    }
    
    public boolean save(Context c, String name) {
        return serialize(c, false, name);
    }
    
    /**
     * Opens the store for reading or writing and always serializes at id 0. The store is closed
     * only when open succeeded; a failed open returns false and leaves the state untouched.
     */
    private boolean serialize(Context c, boolean fRead, String name) {
        boolean ret = false;
        String s = name == null ? this.getClass().getName() : name;
        int id = 0;
        Serializer sr = new Serializer(c);
        if (sr.open(fRead, s)) {
            ret = serialize(c, sr, id);
            sr.close();
        }
        return ret;
    }
    
    /**
     * The write order must match the read order exactly: version, count, each StorageInfo by
     * index, SD list id 0, then USB list id 1, all inside the section "StorageMgr" plus id. The
     * result is true whenever sr is non-null, even if the stored version is too old to restore.
     */
    private boolean serialize(Context c, Serializer sr, int id) {
        boolean ret = false;
        if (sr != null) {
            sr.in("StorageMgr" + id);
            if (sr.isRead()) {
                release();
                int dataVer = sr.getInt("mDataVer", 0);
                // For older data, everything stays cleared after release, yet the method still
                // reports success.
                if (dataVer >= 2) {
                    int nNumStorageInfo = sr.getInt("numStorageInfo", 0);
                    int i;
                    for (i=0; i<nNumStorageInfo; i++) {
                        StorageInfo storageInfo = new StorageInfo();
                        storageInfo.serialize(c, sr, i);
                        addStorageInfo(storageInfo);
                    }
                    
                    mSafileList_SD.serialize(c, sr, 0);
                    mSafileList_USB.serialize(c, sr, 1);
                }
            }
            else {
                sr.putInt("mDataVer", mDataVer);
                int nNumStorageInfo = getNumStorageInfo();
                sr.putInt("numStorageInfo", nNumStorageInfo);
                int i;
                for (i=0; i<nNumStorageInfo; i++) {
                    StorageInfo storageInfo = getStorageInfo(i);
                    storageInfo.serialize(c, sr, i);
                }
                
                mSafileList_SD.serialize(c, sr, 0);
                mSafileList_USB.serialize(c, sr, 1);
            }
            sr.out();
            ret = true;
        }
        return ret;
    }
    
    /**
     * Builds the entries in this order: internal storage first, then each removable card, then
     * USB, so index 0 is internal storage whenever the external storage directory exists. It
     * returns false only for a null context. It shares its lock with setDocTreeData, so a rebuild
     * and a tree assignment cannot interleave.
     */
    public synchronized boolean updateStorageInfo(Activity context) {
        boolean ret = false;
        Funcs.log("updateStorageInfo");
        do {
            /*
             * Release Storage Information List.
             */
            releaseStorageInfo();

            // The entry list is already cleared here, so a null context leaves it empty.
            if (context == null) {break;}

            Safile safile = null;

            safile = getStorageRoot();
            if (safile != null) {
                safile.setDocTreeRootFolder(true);
                addStorageInfo(new StorageInfo(safile, Funcs.getResString(context, R.string.cxtMenu_easy_mode_inner), Safile.PATHTYPE_STORAGE));
            }

//          sdcard
              SafileList safileList_SD;
              // createSafileList_SD never returns null, so this branch always runs, possibly over
              // an empty list.
              safileList_SD = createSafileList_SD(context);
              if (safileList_SD != null) {
                  String textDefault = Funcs.getResString(context, R.string.cxtMenu_easy_mode_sdcard);
                  for (int i=0;i<safileList_SD.size();i++) {
                      safile = safileList_SD.get(i);
                      if (safile != null) {
                          String text = null;
                          String sdcardPath = null;
                          if (safile.getAbsolutePath() != null) {
                              // The label comes from the card's removable-storage description; an
                              // empty or missing description falls back to the resource text.
                              sdcardPath = Safile.getRemovableStoragePathDesc(context, safile.getAbsolutePath());
                              text = sdcardPath;
                          }
                          if (!Funcs.checkString(text)) {
                              text = textDefault;
                          }
                      safile.setDocTreeRootFolder(true);
                      
                      // Matches the fresh card against the remembered ones with isEqualSD. A card
                      // seen again gets the document tree that was set on its earlier object,
                      // because the fresh Safile starts without one.
                      for (int j=0;j<mSafileList_SD.size();j++) {
                          Safile safile_old = mSafileList_SD.get(j);
                          if (isEqualSD(context, safile, safile_old)) {
                              safile.setDocumentFile(safile_old.getDocumentFile());
                              break;
                          }
                      }
                      addStorageInfo(new StorageInfo(safile, text, Safile.PATHTYPE_SD));
                      }
                  }
                  // Copies the fresh list into the remembered SD list. This must follow the
                  // matching loop, which reads the old contents.
                  mSafileList_SD.copy(safileList_SD);
              }

              // One label is shared by every USB entry. It is taken from the last enumerated
              // mass-storage device that reports a manufacturer name, and otherwise from a
              // resource string.
              String text = getUsbMemoryText(context);
              if (!Funcs.checkString(text)) {
                  text = Funcs.getResString(context, R.string.cxtMenu_easy_mode_usb);
              }

              boolean fExist = false;
              {
                  int num = mSafileList_USB.size();
                  int i;
                  // Walks backwards so that remove(i) does not shift the indices still to be
                  // visited.
                  for (i = num - 1; i >= 0; i--) {
                      Safile safile_usb = mSafileList_USB.get(i);
                      if (safile_usb != null) {
                          if (safile_usb.exists()) {
                              // OK
                              fExist = true;
                          }
                          else {
                              // NG
                              mSafileList_USB.remove(i);
                          }
                      }
                  }
              }
              Funcs.log("-fExist = " + fExist);
              
              
              
              // With no surviving USB entry, a mass-storage device gets a placeholder entry of
              // USB type that has no file or document tree yet.
              if (!fExist) {
                  mSafileList_USB.clear();

                  if (isUsbMemoryMounted(context)) {
                      Funcs.log(">>");
                      safile = new Safile();
                      safile.setPathType(2);
                      addStorageInfo(new StorageInfo(safile, text, Safile.PATHTYPE_USB));
                  }
              }
              else {
                  // Each surviving item is marked as a tree root again. A null item still yields
                  // an entry whose Safile is null.
                  int num = mSafileList_USB.size();
                  int i;
                  for (i = 0; i < num; i++) {
                      safile = mSafileList_USB.get(i);
                      if (safile != null) {
                          safile.setDocTreeRootFolder(true);
                          safile.setPathType(2);
                      }
                      addStorageInfo(new StorageInfo(safile, text, Safile.PATHTYPE_USB));
                  }
              }

            ret = true;
        } while (false);
        Funcs.log("updateStorageInfo -end-> " + ret);
        return ret;
    }
    
    public void releaseStorageInfo() {
        mStorageInfoList.clear();
    }
    
    /**
     * Rejects null and returns false for it. Duplicates are accepted, so repeated calls add
     * repeated entries.
     */
    public boolean addStorageInfo(StorageInfo info) {
        boolean ret = false;
        do {
            if (info != null) {
                mStorageInfoList.add(info);
                ret = true;
            }
        } while (false);
        return ret;
    }
    
    public int getNumStorageInfo() {
        return mStorageInfoList.size();
    }
    
    /**
     * Any out-of-range index, including the -1 that the search methods return on no match, yields
     * null; the lookup-by getters therefore return null when nothing matches.
     */
    public StorageInfo getStorageInfo(int index) {
        StorageInfo ret = null;
        do {
            if (index < 0 || index >= getNumStorageInfo()) {break;}
            
            ret = mStorageInfoList.get(index);
        } while (false);
        return ret;
    }
    
    public StorageInfo getStorageInfoByType(int type) {
        return getStorageInfo(searchFirstStorageInfoByType(type));
    }
    
    /**
     * A linear scan returning the first entry with an equal type, or -1. Entries of the same type
     * follow list order, so the first SD card wins.
     */
    public int searchFirstStorageInfoByType(int type) {
        int ret = -1;
        do {
            int i;
            for (i=0; i<getNumStorageInfo(); i++) {
                StorageInfo storageInfo = getStorageInfo(i);
                if (storageInfo != null) {
                    if (storageInfo.mType == type) {
                        ret = i;
                        break;
                    }
                }
            }
        } while (false);
        return ret;
    }
    
    public StorageInfo getStorageInfoByIncludePath(Safile safile) {
        return getStorageInfo(searchFirstStorageInfoByIncludePath(safile));
    }
    
    /**
     * A match needs the entry root's path to appear anywhere in the given path, not only as a
     * prefix. For example, root "/storage/card" matches "/storage/card/a.txt" and also
     * "/storage/card2/a.txt". A null entry or an entry with a null Safile ends the scan instead of
     * skipping it. An exception for one entry is logged, and the loop moves on.
     */
    public int searchFirstStorageInfoByIncludePath(Safile safile) {
        int ret = -1;
        do {
            if (safile == null) {break;}
            String path = safile.getAbsolutePath();
            if (path == null) {break;}
            int i;
            for (i=0; i<getNumStorageInfo(); i++) {
                StorageInfo storageInfo = null;
                try {
                    storageInfo = getStorageInfo(i);
                    if (storageInfo == null) {break;}
                    if (storageInfo.mSafile == null) {break;}
                    if (path.indexOf(storageInfo.mSafile.getAbsolutePath()) >= 0) {
                        ret = i;
                        break;
                    }
                } catch (Exception e) {
                    Funcs.log("Exception! searchFirstStorageInfoByIncludePath " + " " + e);
                }
            }
        } while (false);
        return ret;
    }
    
    /**
     * Returns the type of the first entry whose URI string occurs inside the target's URI string,
     * or 0 when the argument has no URI or nothing matches. Entries without a URI, such as the USB
     * placeholder, never match.
     */
    public int getPathType(Safile safile){
        int ret = 0;
        if(safile != null && safile.getUri() != null){
            String target = safile.getUri().toString();
            for (int i = 0; i < getNumStorageInfo(); i++) {
                StorageInfo storageInfo = getStorageInfo(i);
                if (storageInfo != null && storageInfo.mSafile != null && storageInfo.mSafile.getUri() != null) {
                    String srcTarget = storageInfo.mSafile.getUri().toString();
                    if (target.indexOf(srcTarget) >= 0) {
                        ret = storageInfo.mType;
                        break;
                    }
                }
            }
        }

        return ret;
    }
    
    /**
     * 
     * Get file & folder object by sub path of a storage.
     * 
     * @param c [in]context object.
     * @param devIdx [in]Index of mStorageInfo List.
     * @param subPaths [in]Target path.
     * @return null(error), or Safile object.
     * 
     */
    public Safile getSubPaths(Context c, int devIdx, String subPaths) {
        log("StorageMgr.getSubPaths");
        log("StorageMgr.getSubPaths devIdx = " + devIdx);
        log("StorageMgr.getSubPaths subPaths = " + subPaths);
        Safile ret = null;
        // An invalid index or an entry without a Safile logs and returns null. A null subPaths
        // returns the storage root itself rather than a child.
        StorageInfo info = getStorageInfo(devIdx);
        if (info == null) {
            log("StorageMgr.getSubPaths getStorageInfo -> null");
        }
        else if (info.mSafile == null) {
            log("StorageMgr.getSubPaths info.mSafile -> null");
        }
        else if (subPaths == null) {
            log("StorageMgr.getSubPaths subPaths -> null -> ret");
            ret = info.mSafile;
        }
        else {
            // Resolving the sub path is left to the entry root's getSubPathS.
            ret = info.mSafile.getSubPathS(subPaths);
        }
        return ret;
    }
    
    /**
     * Converts the tree URI to a path and offers the tree to the entry at index, which takes it
     * only if its type equals type. For SD, it also sets the tree on remembered SD items whose
     * path occurs in that entry's file path; for USB, it registers USB entries in the remembered
     * list. The result reflects only the indexed entry; the SD-list pass does not change it.
     */
    public synchronized boolean setDocTreeData(Activity c, DocumentFile docFileRoot, int type, int index) {
        Funcs.log("setDocTreeData");
        boolean ret = false;
        do {
            if (docFileRoot == null) {break;}
            
            Funcs.log("docFileRoot = " + docFileRoot);
            
            String filePath = Safile.uri2Path(c, docFileRoot.getUri());
            Funcs.log("filePath = " + filePath);
            // Stays null when the indexed entry has no File, as with the USB placeholder, which
            // skips the SD-list pass below.
            String sdcardPath = null;
            
            int num = getNumStorageInfo();
            
            Funcs.log("num = " + num);
            
            {
                StorageInfo si = getStorageInfo(index);
                if (si != null) { 
                    if (si.mSafile != null) {
                        if (si.mSafile.getFile() != null) {
                            sdcardPath = si.mSafile.getFile().getAbsolutePath();
                        }
                        ret |= setDocTreeData(c, docFileRoot, type, filePath, si.mSafile, si.mType);
                    }
                }
            }
            
            // SDCARD
            if (type == Safile.PATHTYPE_SD) {
                if (sdcardPath != null) {
                    num = mSafileList_SD.size();
                    Funcs.log("num = " + num);
                    for (int i= 0; i < num; i++) {
                        Safile safile = mSafileList_SD.get(i);
                        if (safile != null) {
                            if (safile.getFile() != null) {
                                if (safile.getFile().getAbsolutePath() != null) {
                                    // Substring containment, not equality. For example, item
                                    // "/storage/card" matches the entry path "/storage/card", and
                                    // it would also match a longer path that contains it.
                                    if (sdcardPath.indexOf(safile.getFile().getAbsolutePath()) >= 0) {
                                        setDocTreeData(c, docFileRoot, type, filePath, safile, Safile.PATHTYPE_SD);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // USB
            if (type == Safile.PATHTYPE_USB) {
                // Puts every USB entry into the USB list, skipping ones already there.
                // updateStorageInfo keeps only entries from this list that still exist.
                for (int i= 0; i < getNumStorageInfo(); i++) {
                    StorageInfo si = getStorageInfo(i);
                    if (si != null) {
                        if (si.mType == Safile.PATHTYPE_USB) {
                            if (si.mSafile != null) {
                                if (mSafileList_USB.search(si.mSafile) < 0) {
                                    mSafileList_USB.add(si.mSafile);
                                }
                            }
                        }
                    }
                }
            }
        } while (false);
        Funcs.log("setDocTreeData -end-> " + ret);
        return ret;
    }
    
    /**
     * Attaches the tree only when the requested type equals the entry's type. The type derived
     * from the path is computed and logged but does not change the outcome.
     */
    private boolean setDocTreeData(Activity c, DocumentFile docFileRoot, int type, String filePath, Safile safile, int typeSafile) {
        Funcs.log("setDocTreeData---");
        Funcs.log("typeSafile = " + typeSafile);
        Funcs.log("type = " + type);
        boolean ret = false;
        do {
            if (safile == null) {break;}
            
            int typeSrc;
            
            typeSrc = getPathStorageType(c, filePath);
            Funcs.log("getPathStorageType -> " + typeSrc);
            if (type != typeSafile) {
                Funcs.log("getPathStorageType -> type != typeSafile !!");
                break;
            }
            
            safile.setDocumentFile(docFileRoot);
            ret = true;
        } while (false);
        Funcs.log("setDocTreeData---end--> " + ret);
        return ret;
    }
    
    /**
     * Classifies a path. It is SD if any removable card's inner absolute path occurs in it.
     * Otherwise it is internal storage if the external storage directory path occurs in it, and
     * anything else, including null, is USB. For example, with external directory
     * "/storage/emulated/0", the path "/storage/emulated/0/DCIM" gives the storage type unless a
     * card path matched first.
     */
    public int getPathStorageType(Activity c, String psth) {
        int ret;
        if (psth == null) {
            ret = Safile.PATHTYPE_USB;
        }
        else {
            int typeSrc = Safile.PATHTYPE_UNKNOWN;
            SafileList sdList = createSafileList_SD(c);
            {
                int i;
                // createSafileList_SD never returns null, so sdList needs no check.
                for (i=0;i<sdList.size();i++) {
                    Safile sdfile = sdList.get(i);
                    if (sdfile != null) {
                        {
                            String abspath = sdfile.toAbsInnerPath(c);
                            if (abspath != null) {
                                if (psth.indexOf(abspath) >= 0) {
                                    // src is removable...
                                    typeSrc = Safile.PATHTYPE_SD;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (typeSrc == Safile.PATHTYPE_UNKNOWN) {
                String internal = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (psth.indexOf(internal) >= 0) {
                    typeSrc = Safile.PATHTYPE_STORAGE;
                }
            }
            if (typeSrc == Safile.PATHTYPE_UNKNOWN) {
                typeSrc = Safile.PATHTYPE_USB;
            }
            ret = typeSrc;
        }
        return ret;
    }
    
    /**
     * 
     * Output the current storage information to the log.
     * 
     */
    public void dbg() {
        Funcs.log("StorageMgr.dbg----------------------------->>>");
        Funcs.log("getNumStorageInfo() = " + getNumStorageInfo());
        int i;
        for (i=0; i<getNumStorageInfo(); i++) {
            Funcs.log(">>>>>>> " + i);
            StorageInfo storageInfo = getStorageInfo(i);
            if (storageInfo != null) {
                Funcs.log(">>>>>>> info.mType = " + storageInfo.mType);
                Funcs.log(">>>>>>> info.mSafile = " + storageInfo.mSafile);
                Funcs.log(">>>>>>> info.mName = " + storageInfo.mName);
            }
        }
        Funcs.log("StorageMgr.dbg-----------------------------<<<");
    }
    
    /**
     * One storage entry. Its fields are public and read directly by the manager. mType holds a
     * Safile path-type constant, with 0 as the unset value.
     */
    public static class StorageInfo {
        public int mType    = 0;
        public Safile mSafile  = null;
        public String mName  = null;
        
        public StorageInfo() {
        }
        
        public StorageInfo(Safile safile, String name, int type) {
            mSafile = safile;
            mName    = name;
            mType    = type;
        }
        
        public void release() {
            mSafile = null;
            mName    = null;
            mType    = 0;
        }
        
        /**
         * Works inside the section "StorageInfo" plus id. A 1 or 0 "safile" flag precedes the
         * Safile data, so the reader knows whether to build one; the Safile itself uses id 0
         * within the section.
         */
        private boolean serialize(Context c, Serializer sr, int id) {
            boolean ret = false;
            if (sr != null) {
                sr.in("StorageInfo" + id);
                if (sr.isRead()) {
                    release();
                    if (sr.getInt("safile", 0) == 0) {
                        mSafile = null;
                    }
                    else {
                        mSafile = new Safile();
                        mSafile.serialize(c, sr, 0);
                    }
                    // After release the defaults are null and 0, so missing keys restore those
                    // values.
                    mName = sr.getStr("mName", mName);
                    mType = sr.getInt("mType", mType);
                }
                else {
                    if (mSafile != null) {
                        sr.putInt("safile", 1);
                        mSafile.serialize(c, sr, 0);
                    }
                    else {
                        sr.putInt("safile", 0);
                    }
                    sr.putStr("mName", mName);
                    sr.putInt("mType", mType);
                }
                sr.out();
                ret = true;
            }
            return ret;
        }
    }
    
    /**
     * Returns null when the external storage directory is missing. Otherwise it is wrapped with
     * the internal storage type.
     */
    public static Safile getStorageRoot() {
        Safile ret = null;
        File f = Environment.getExternalStorageDirectory();
        if (f != null && f.exists()) {
            ret = new Safile();
            ret.set(f, Safile.PATHTYPE_STORAGE);
        }
        return ret;
    }
    
    /**
     * Builds one SD-typed Safile for each path from getRemovableStoragePaths. A null context or no
     * paths gives an empty list, never null.
     */
    public static SafileList createSafileList_SD(Activity context) {
        SafileList ret = new SafileList();
        do {
            if (context == null) {break;}
            String[] sdList = Safile.getRemovableStoragePaths(context);
            if (sdList == null || sdList.length <= 0) {break;}
            
            for (String sdcardPath : sdList) {
                Safile safile = new Safile();
                safile.set(new File(sdcardPath), Safile.PATHTYPE_SD);
                ret.add(safile);
            }
        } while (false);
        return ret;
    }
    
    /**
     * Strips the parent directory of the removable card that a path starts with, keeping the card
     * folder name and the rest. For example, card "/storage/card1" and path
     * "/storage/card1/Music/a.mp3" give parent "/storage/", so the result is "card1/Music/a.mp3".
     * A null, relative or non-matching path comes back unchanged. The loop continues after a
     * match, so a later matching card overrides an earlier one.
     */
    public static String fullpath2sdrootpath(Activity c, String path) {
        String ret = path;
        do {
            if (path == null) {break;}
            if (path.indexOf("/") != 0) {break;}

            {
                String[] sdList = Safile.getRemovableStoragePaths(c);
                if (sdList != null && sdList.length > 0) {
                    for (String sdPath : sdList) {
                        do {
                            if (sdPath == null) {break;}
                            // A card path longer than the target cannot be its prefix, so it is
                            // skipped before the prefix test.
                            if (sdPath.length() > path.length()) {break;}
                            
                            if (path.indexOf(sdPath) != 0) {break;}
                            
                            // OK
                            File PARENT = new File(sdPath);
                            PARENT = PARENT.getParentFile();
                            if (PARENT == null) {break;}
                            
                            String parent = PARENT.getAbsolutePath();
                            // Adds a trailing slash unless one is already there. A root parent "/"
                            // stays as is, so card "/x" turns "/x/f" into "x/f".
                            if (parent.lastIndexOf("/") != parent.length() - 1) {
                                parent += "/";
                            }
                            ret = path.substring(parent.length());
                        } while (false);
                    }
                }
            }
        } while (false);
        return ret;
    }
    
    /**
     * Both arguments must be non-null. Both must have the SD type, or the result is false.
     * Comparison goes by file paths when both have files, by URI strings when both have only trees,
     * and otherwise by turning one tree URI into a path and comparing it with the other file path.
     */
    public static boolean isEqualSD(Context context, Safile file1, Safile file2) {
        boolean ret = false;
        do {
            if (file1.getPathType() != Safile.PATHTYPE_SD) {break;}
            if (file2.getPathType() != Safile.PATHTYPE_SD) {break;}
            File f1 = file1.getFile();
            File f2 = file2.getFile();
            DocumentFile doc1 = file1.getDocumentFile();
            DocumentFile doc2 = file2.getDocumentFile();
            // Two Files are compared by their absolute path strings only.
            if (f1 != null && f2 != null) {
                // f1 && f2
                ret = f1.getAbsolutePath().equals(f2.getAbsolutePath());
                break;
            }
            if (doc1 != null && doc2 != null) {
                // doc1 && doc2
                Uri uri1 = doc1.getUri();
                Uri uri2 = doc2.getUri();
                if (uri1 != null && uri2 != null) {
                    ret = uri1.toString().equals(uri2.toString());
                }
                break;
            }
            // Reached only when exactly one side has a File. That File is compared with the path
            // converted from the other side's tree URI.
            if ((f1 != null || doc1 != null) && (f2 != null || doc2 != null)) {
                File f = null;
                DocumentFile doc = null;
                if (f1 == null) {
                    f   = f2;
                    doc = doc1;
                }
                else if (f2 == null) {
                    f   = f1;
                    doc = doc2;
                }
                if (f != null && doc != null) {
                //  f && doc
                    String path1 = Safile.uri2Path(context, doc.getUri());
                    String path2 = f.getAbsolutePath();
                    if (path1 != null && path2 != null) {
                        // A failed URI conversion gives null, and the result then stays false.
                        ret = path1.equals(path2);
                    }
                    break;
                }
            }
        } while (false);
        return ret;
    }
    
    /**
     * A card counts as mounted when getRemovableStoragePath returns a string that passes
     * checkString.
     */
    public static boolean isSdCardMounted(Activity context) {
        boolean ret;
        String path = Safile.getRemovableStoragePath(context);
        ret = Funcs.checkString(path);
        return ret;
    }
    
    /**
     * Returns true when any interface of any attached device has the mass-storage class. It builds
     * a descriptive text for each device and logs it.
     */
    public static boolean isUsbMemoryMounted(Context context) {
        Funcs.log("isUsbMemoryMounted");
        boolean ret = false;
        do {
            if (Build.MODEL.equals("Nexus 7")) {
                // USB memory detection is skipped on Nexus 7
                break;
            }
            String s = "--";

            String manufact;
            String devName;
            String product;
            int    protocol;
            int    subclass;

          UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
          HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
          Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
          while(deviceIterator.hasNext()){
              UsbDevice device = deviceIterator.next();
              
              s += "--------------------------------------------\n";
              
              manufact = device.getManufacturerName();
              devName  = device.getDeviceName();
              product  = device.getProductName();
              protocol = device.getDeviceProtocol();
              subclass = device.getDeviceSubclass();
              
              s += "manufact=" + manufact + "\n";
              s += "devName="  + devName  + "\n";
              s += "product="  + product  + "\n";
              s += "protocol="  + protocol  + "\n";
              s += "subclass="  + subclass  + "\n";
              
              int intcount = device.getInterfaceCount(); //USBデバイスの持つUSBインターフェイスの数
              s += "------" + intcount + "\n";
              int i;
              for (i=0 ;i<intcount; i++) {
                  s += "> " + i + "\n";
                  UsbInterface usbIf = device.getInterface(i);
                  s += "usbIf=" + usbIf + "\n";
                  if (usbIf != null) {
                      s += "usbIf.getName()=" + usbIf.getName() + "\n";
                      
                          int interfaceClass = usbIf.getInterfaceClass();
                          s += ">> interfaceClass=" + interfaceClass + "\n";
                          if (interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE) {
                              
                              s += "USB Memory!\n";
                              ret = true;
                              // Ends only this device's interface scan. The other devices are
                              // still enumerated and logged, and the result stays true.
                              break;
                          }
                  }
              }
              s += "------\n";
              
              log(s);
          }
        } while (false);
        Funcs.log("isUsbMemoryMounted -end-> " + ret);
        return ret;
    }
    
    /**
     * Returns the manufacturer name plus a resource suffix for mass-storage devices. A later
     * qualifying device overwrites an earlier one. The result is null when no mass-storage device
     * reports a manufacturer name.
     */
    public static String getUsbMemoryText(Context context) {
        String ret = null;
        do {
            String manufact;
            String devName;
            String product;
            int    protocol;
            int    subclass;

          UsbManager manager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
          HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
          Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
          while(deviceIterator.hasNext()){
              UsbDevice device = deviceIterator.next();
              
              int interfaceClass;
              int intcount = device.getInterfaceCount(); //USBデバイスの持つUSBインターフェイスの数
              int i;
              for (i=0 ;i<intcount; i++) {
                  UsbInterface usbIf = device.getInterface(i);
                  if (usbIf != null) {
                      interfaceClass = usbIf.getInterfaceClass();
                      if (interfaceClass == UsbConstants.USB_CLASS_MASS_STORAGE) {
                              
                          manufact = device.getManufacturerName();
                          devName  = device.getDeviceName();
                          product  = device.getProductName();
                          protocol = device.getDeviceProtocol();
                          subclass = device.getDeviceSubclass();
                          
                          if (Funcs.checkString(manufact)) {
                              ret = manufact + Funcs.getResString(context, R.string.textdrivename);
                          }
                          break;
                      }
                  }
              }
          }
        } while (false);
        return ret;
    }
    
    /**
     * Routes the static methods' logging through Funcs.log.
     */
    private static void log(String s) {
        Funcs.log(s);
    }
}
