/*
 * Finds storage volumes by reading /proc/mounts, turning each device-backed mount point into a
 * directory the app can open, and keeping them in static lists. getStorageList fills storageList
 * (always with "/" first) and the index-aligned storageNameList, and sets the SD-card flag read by
 * isExistSdCard. isIncluded, and isMounted with blnEql false, read storageList, so getStorageList
 * must run before them. The other lookups rescan /proc/mounts on every call, and
 * searchAccessiblePath maps media_rw mount points to their visible paths. unmountDev runs the
 * umount command.
 */
package jp.co.velbemex.android.filemanager.easycopy;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SdLog;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.lanvebex.android.smartcopy.R;

public class UsbDevice {
    /**
     * Rebuilt as a new list on each getStorageList call; index i lines up with entry i of
     * storageNameList.
     */
    public static List<String> storageList = null;   //ストレージデバイス一覧
    /**
     * One display label per storageList entry, in the same order; the list object is reused and
     * cleared on each scan.
     */
    public static List<String> storageNameList = null;  //ストレージデバイス名一覧
    private static final String mMountsPath = "/proc/mounts";
    /**
     * Kept only so getStorageList can resolve label string resources.
     */
    private static Activity mActivity = null;
    /**
     * -1 until getStorageList runs, then 0, or 1 if any entry was labelled as an outer SD card or
     * external memory.
     */
    private static int mExistSdCard = -1;

    private static String[]
            arrMountChk = new String[] {
            "/dev/block/vold",  // "/dev/block/vold/179:1 /mnt/media_rw/D6B7-1AF2 vfat rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0002,dmask=0002,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=l"
            "/dev/block/svold",
            "/dev/fuse"
    };

    //フラグ(テスト用なのでリリース前にfalseに変更する!!!)
    private static boolean mTestFlag = false;

    //マウントパスチェック
    private static boolean
    chkMountDevList(String strLine) {

        // True only when the mounts line starts with /dev/fuse or with /dev/block/ followed later
        // by "vold" (so /dev/block/vold/179:1 and /dev/block/svold both pass); the regex alone
        // decides the result.
        boolean blnRet = false;

        Pattern    ptn = Pattern.compile("^/dev/(fuse|block/.*vold)");
        for (int i=0; i<arrMountChk.length; i++) {
            Matcher    mt = ptn.matcher(strLine);
            if ( mt.find() ) {
                blnRet = true;
                break;
            }
        }
        return  blnRet;
    }
    
    /**
     * @return 接続ストレージリスト
     */
    public static List<String>
    getStorageList(Activity activity) {

        // Resetting to 0 here means a rescan that finds no SD-type path clears an earlier 1.
        mActivity = activity;
        mExistSdCard = 0;
        storageList = getStoragePaths();

        //TODO:デバイスは最低一つは必ず存在するのでいったんここでやっつけで追加
        storageList.add(0, "/");

        //TODO:端末機種によっては異なる結果になるかも
        if ( storageNameList == null ) {
            storageNameList = new ArrayList<String>();
        }
        else {
            storageNameList.clear();
        }

        for (int i=0; i<storageList.size(); i++) {
            String strBuf = storageList.get(i);
            if ( strBuf.equals("/") ) {
                // The labels are chosen in order: root, then the primary external storage path,
                // then any path with neither "usb" nor "otg" (case-insensitive), else USB. For
                // example "/storage/sdcard1" gets the outer-SD label and "/storage/UsbDriveA" the
                // USB label.
                strBuf = mActivity.getString(R.string.cxtMenu_easy_mode_inner);
            }
            else if ( strBuf.equals(Environment.getExternalStorageDirectory().getPath()) ) {
                strBuf = mActivity.getString(R.string.cxtMenu_easy_mode_sd);
            }
            else if ( (strBuf.toLowerCase().indexOf("usb") < 0) && (strBuf.toLowerCase().indexOf("otg") < 0) ) {
                if ( strBuf.toLowerCase().indexOf("sd") >= 0 ){
                    strBuf = mActivity.getString(R.string.cxtMenu_easy_mode_outer_sd);
                    mExistSdCard = 1;
                }
                else {
                    // A non-USB path without "sd", such as "/storage/ext1", still counts toward
                    // isExistSdCard.
                    strBuf = mActivity.getString(R.string.cxtMenu_easy_mode_external_mem);
                    mExistSdCard = 1;
                }
            }
            else {
                strBuf = mActivity.getString(R.string.cxtMenu_easy_mode_usb);
            }
            storageNameList.add(strBuf);
        }

        logoutDevList();

        return  storageList;
    }

    //TODO:対処療法感がいなめないので改善の余地あり
    /**
     * getStorageList:ストレージパスを取得
     * */
    private static List<String>
    getStoragePaths() {
        // Holds accessible mount points in /proc/mounts order; duplicates and unreachable entries
        // are dropped.
        List<String> mountList = new ArrayList<String>();
        Scanner scanner = null;
        String line;

        try {
            scanner = new Scanner(new FileInputStream(new File(mMountsPath)));

            while (scanner.hasNextLine()) {
                line = scanner.nextLine();
                if ( chkMountDevList(line) ) {
                    SdLog.put("mounts : " + line);
                    // The second space-separated field of a mounts line is the mount point, e.g.
                    // "/mnt/media_rw/D6B7-1AF2".
                    String strbuf = line.split(" ")[1];
                    ///mnt/secure/asecを除外
                    if ( strbuf.equals("/mnt/secure/asec") ) continue;

                    //アクセス可否チェック
                    strbuf = searchAccessiblePath(strbuf);
                    // Several device lines can resolve to the same visible directory, so a path
                    // already collected is skipped; null means no accessible form was found.
                    if ( (strbuf == null) || mountList.contains(strbuf) ) continue;
                    mountList.add(strbuf);
                }
            }
        } catch (FileNotFoundException e) {
            // A missing /proc/mounts is not recoverable here and reaches the caller unchecked.
            throw new RuntimeException(e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return mountList;
    }

    /**
     * matchMountPoint:ストレージパスから文字列のパターンで検索(システム状況によってデバイスパスが毎回変わるため)
     * @param  strPath      ストレージパス
     * @return strMntPath   マウントポイント(パターンマッチングOKのパスがない場合はnull)
     * */
    public static String
    matchMountPoint(String strPath) {
        Scanner scanner = null;
        String strMntPath = null;
        String strPattern;

        if ( strPath.endsWith("%") ) {
            // The last 3 characters are dropped when the input ends with "%", otherwise the last
            // 2, and 0–2 word characters may replace them. For example "/mnt/usb_sda1" becomes
            // ^/mnt/usb_sd\w{0,2}$, which also matches "/mnt/usb_sdb1". An input shorter than the
            // dropped length throws.
            strPattern = "^" + Pattern.quote(strPath.substring(0, strPath.length()-3)) + "\\w{0,2}$";
        }
        else {
            strPattern = "^" + Pattern.quote(strPath.substring(0, strPath.length()-2)) + "\\w{0,2}$";
        }

        try {
            File file = new File(mMountsPath);
            scanner = new Scanner(new FileInputStream(file));
            while (scanner.hasNextLine()) {
                String strMountOrg = scanner.nextLine();
                String[] strMount = strMountOrg.split(" ");

                // The first mount point that matches wins, in file order.
                if ( strMount[1].matches(strPattern) ) {
                    strMntPath = strMount[1];
                    break;
                }
                else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
                    // On KitKat and later a device line whose raw mount point does not match gets
                    // a second try through its accessible form.
                    if ( !chkMountDevList(strMountOrg) ) continue;

                    String   tmpPath = searchAccessiblePath(strMount[1]);
                    if ( (tmpPath != null) && tmpPath.matches(strPattern) ) {
                        strMntPath = tmpPath;
                        break;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return  strMntPath;
    }

    /**
     * isMounted : マウント済みかのチェック
     * @param  chkPath マウントチェック対象
     * @param blnEql : trueの場合はchkPathと一致、falseの場合はchkPathを含むかでチェック
     * @return マウント済みの場合 : true
     *         マウント未済の場合 : false
     */
    //TODO:対処療法感がいなめないので改善の余地あり
    public static boolean
    isMounted(String chkPath, boolean blnEql) {
        boolean mounted = false;  //マウント有無 true:マウント済 false：未マウント
        Scanner scanner = null;
        String  strPath;

        if ( blnEql ) {
            // With blnEql false, the path is first mapped to the registered storage root that
            // contains it, and that root is what must appear in /proc/mounts. For example
            // "/storage/usb1/photos" with storageList ["/", "/storage/usb1"] checks
            // "/storage/usb1".
            strPath = chkPath;
        }
        else {
            int n = isIncluded(chkPath);
            // A path under no registered root counts as not mounted, without reading /proc/mounts.
            if ( n < 0) return  false;
            strPath = storageList.get(n);
        }

        try {
            File file = new File(mMountsPath);
            scanner = new Scanner(new FileInputStream(file));
            LogUtils.d("UsbDevice", "/proc/mounts");
            while (scanner.hasNextLine()) {
                String strMountOrg = scanner.nextLine();
                String[] strMount = strMountOrg.split(" ");

                LogUtils.d("UsbDevice", "isMounted " + strMountOrg);

                // The comparison ignores case, and scanning continues after a hit so every line is
                // still logged.
                if(strMount[1].equalsIgnoreCase(strPath)) {
                    mounted = true;
                }

                // The accessible-path fallback is tried only while no direct match has been seen.
                if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && !mounted ) {
                    if ( !chkMountDevList(strMountOrg) ) continue;

                    String   tmpPath = searchAccessiblePath(strMount[1]);
                    if ( (tmpPath != null) && tmpPath.equalsIgnoreCase(strPath) ) {
                        mounted = true;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException(e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return mounted;
    }

    /**
     * isIncluded : 指定パスが登録ストレージに含まれるかのチェック
     * @param  path パス
     * @return 含まれている場合 : 登録ストレージのインデックス 含まれていない場合 : -1
     */
    public static int
    isIncluded(String path) {
        int iRet = -1;
        int matchMax = 0;

        for (int i = 0; i < storageList.size(); i++) {
            // Picks the longest registered prefix. Because "/" is always registered, any absolute
            // path gets at least index 0, and "/storage/usb1/a" prefers "/storage/usb1" (length
            // 13) over "/" (length 1).
            if ( (matchMax < storageList.get(i).length()) && path.startsWith(storageList.get(i)) ) {
                iRet = i;
                matchMax = storageList.get(i).length();
            }
        }
        return  iRet;
    }

    /**
     * unmountDev:ストレージデバイスのアンマウント
     *
     * @param  strDevPath   デバイス名   例) /dev/block/sda1
     */
    //TODO:対処療法感がいなめないので改善の余地あり
    public static String
    unmountDev(String strDevPath) {
        String output = "";
        try {
            // Passing the path as its own argument avoids shell parsing of the device name.
            String[] cmd = {"umount", strDevPath};
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only standard output is collected, one "\n" per line; the exit status is not
                // inspected, so an empty result can mean either success or failure.
                output += line + "\n";
            }
            reader.close();

            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return output;
    }

    //アクセス可能なパスに変換
    private static String searchAccessiblePath(String orgpath) {

        String mediarw = "media_rw";
        String subpath;
        String ret;

        log("searchAccessiblePath( " + orgpath + " )");
        ret = orgpath;
        // A path that already exists as a directory is returned unchanged. Before KitKat an
        // unreachable path is also returned unchanged; from KitKat on it becomes null unless a
        // conversion below succeeds.
        if ( (ret != null) && !isExistsPath(ret) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ) {
            ret = null;
            int pos = orgpath.indexOf(mediarw);
            if ( pos >= 0 ) {
                // /mnt/media_rw/xxx -> xxxを取り出す
                subpath = orgpath.substring(pos+mediarw.length());
                if ( subpath.length() > 0 ) {
                    log("subpath=" + subpath);
                    try {
                        File file = new File(mMountsPath);
                        Scanner scanner = new Scanner(new FileInputStream(file));
                        // Stops at the first converted path that exists; ret starts as null so the
                        // loop runs at least once.
                        while (scanner.hasNextLine() && ret == null) {
                            String line = scanner.nextLine();
                            try {
                                String path = line.split(" ")[1];
                                log("path=" + path);
                                // 取り出したパスがマウントパスに含まれていたらチェック
                                if ( !chkMountDevList(line) ) {
                                    // /mnt/media_rw/xxx を取得
                                    int posorg = line.indexOf(orgpath);
                                    // For a line such as "/mnt/media_rw/D6B7-1AF2
                                    // /storage/D6B7-1AF2 sdcardfs ...", the subpath is searched
                                    // only after the original path, and the token ending there
                                    // runs back to the previous space, giving
                                    // "/storage/D6B7-1AF2".
                                    if ( posorg >= 0 ) {
                                        int posend = line.indexOf(subpath, posorg + orgpath.length());
                                        if ( posend >= 0 ) {
                                            int p = line.lastIndexOf(" ", posend);
                                            if ( p >= 0 ) {
                                                String cvtpath = line.substring(p+1, posend + subpath.length());
                                                if ( isExistsPath(cvtpath) || mTestFlag ) {
                                                    log("(2) > cvtpath=" + cvtpath);
                                                    ret = cvtpath;
                                                }
                                            }
                                        }
                                    }
                                }
                                else {
                                    // /mnt/media_rw以外 を取得
                                    int posend = line.indexOf(subpath);
                                    // If the subpath is absent, posend is -1 and lastIndexOf also
                                    // returns -1, so the line is skipped. For "/dev/fuse
                                    // /storage/D6B7-1AF2 fuse ..." the token is
                                    // "/storage/D6B7-1AF2".
                                    int p = line.lastIndexOf(" ", posend);
                                    if ( p >= 0 ) {
                                        String cvtpath = line.substring(p+1, posend + subpath.length());
                                        // A device line that mentions the original mount point
                                        // itself would give back the same unusable path, so it is
                                        // rejected.
                                        if ( !orgpath.equals(cvtpath) ) {
                                            if ( isExistsPath(cvtpath) || mTestFlag ) {
                                                log("(1) > cvtpath=" + cvtpath);
                                                ret = cvtpath;
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {}
                        }
                        scanner.close();
                    }catch (Exception e) {}
                }
            }
        }
        // In test mode unresolved paths fall back to the input, and candidates are accepted
        // without the existence check.
        if ( mTestFlag ) {
            if ( ret == null ) {
                ret = orgpath;
            }
        }

        log("searchAccessiblePath -end-> " + ret);

        return  ret;
    }

    // 指定したパスにアクセスできるか
    private static boolean isExistsPath(String path) {
        boolean ret = false;
        try {
            File f = new File(path);
            // Regular files and paths that raise an exception both count as inaccessible.
            if ( f.isDirectory() && f.exists() ) {
                ret = true;
            }
        }
        catch (Exception e) {}

        return  ret;
    }

    //------------------------------------------------------------>デバック用

    //デバイスデバック用
    private static void
    logoutDevList() {

        // Logs the device model, then both lists with their sizes, after each scan.
        List<String> pList = null;

        log("---------------------------------------");
        log(Build.MODEL);

        for (int i = 0; i<2; i++) {
            log("---------------------------------------");

            switch (i) {
                case 0:
                    log("storageList");
                    pList = storageList;
                    break;
                case 1:
                    log("storageNameList");
                    pList = storageNameList;
                    break;
                default:
                    break;
            }

            if ( pList != null ) {
                log("num="+ pList.size());
                log("");
                for (int j = 0; j<pList.size(); j++) {
                    log(""+ pList.get(j));
                }
            }
            log("---------------------------------------");
        }
    }

    private static void log(String msg) {
        Funcs.log("UsbDevice   : " + msg);
    }

    public static boolean isExistSdCard() {
        log("mExistSdCard = " + mExistSdCard);
        // True only after a scan found a non-root, non-primary, non-USB path; false before any
        // scan.
        return (mExistSdCard > 0);
    }

}
