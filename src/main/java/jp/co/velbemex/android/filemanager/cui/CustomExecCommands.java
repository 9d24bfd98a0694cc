package jp.co.velbemex.android.filemanager.cui;

import android.os.Handler;

import java.io.File;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

import org.apache.commons.exec.CommandLine;

/**
 * AsyncTask to execute customize commands
 */
public class CustomExecCommands extends ExecCommandTask {
    protected final String TAG = "CustomExecCommands";

    /**
     * Fills the fields inherited from ExecCommandTask; the command itself arrives later through
     * execute().
     */
    public CustomExecCommands(Handler hanlder, BaseFile currentDirectory) {
        this.mCurrentHandler = hanlder;
        this.mCurrentDirectory = currentDirectory;
    }

    /**
     * Kind of segment found right after a '/' in getResolvedPath.
     */
    private enum DirType {
        NONE, CURDIR, PARENTDIR
    }

    @Override
    protected void doExec() {
        // Only cd, exit and clear are handled here; any other custom name does nothing before the
        // task sends FINISH_TASK.
        switch (mCmdInfo.getECommandName()) {
            case cd:
                String arg = null;
                // Null when cd has no argument, more than one, or an argument made only of quotes
                // and blanks; the error then quotes the raw argument string.
                arg = parseCmdArgs(mCmdInfo.getCmdOrgString());
                if (arg != null) {
                    changeDir(arg);
                } else {
                    sendBackMessage(CUIUtils.getAppInst().getString(R.string.cui_msg_error_canot_cd,
                            mCmdInfo.getCmdArgs()) + "\n", ECUIMsgType.UPDATE_STRING_RESULT);
                }
                break;
            case exit:
                sendBackMessage(" ", ECUIMsgType.EXIT);
                break;
            case clear:
                sendBackMessage(" ", ECUIMsgType.CLEAR);
                break;

            default:
                break;
        }
    }

    /**
     * Prepare To change Directory
     *
     * @param dir Full path, relative path and current path('.'), parent path('..') are available.
     *            Full path start with '/'. In other case, relative path will be used.
     */
    public void changeDir(String dir) {
        // "cd -" goes to CUIActivity.mNextPath, which cdFolder sets to the directory being left,
        // so repeating it toggles between two directories. The target path is echoed first.
        if (dir.equals("-")) {
            // previous directory
            String toPath = CUIActivity.mNextPath;
            sendBackMessage(toPath + "\n", ECUIMsgType.UPDATE_STRING_RESULT);
            cdFolder(toPath);
        } else {
            Safile safile = new Safile();
            // Relative input is joined to the current directory here; "." and ".." segments are
            // only removed after the checks, by getResolvedPath.
            safile.set(new File(getResultantPath(this.mCurrentDirectory, dir)), 1);
            BaseFile f = this.mCurrentDirectory.getFile(safile);

            // Missing, non-directory and unreadable targets all produce the same message.
            if (!f.exists()) {
                sendBackMessage(CUIUtils.getAppInst().getString(R.string.cui_msg_error_canot_cd,
                        dir) + "\n", ECUIMsgType.UPDATE_STRING_RESULT);
            } else if (!f.isDirectory()) {
                sendBackMessage(CUIUtils.getAppInst().getString(R.string.cui_msg_error_canot_cd,
                        dir) + "\n", ECUIMsgType.UPDATE_STRING_RESULT);
            } else if (!f.canRead()) {
                sendBackMessage(CUIUtils.getAppInst().getString(R.string.cui_msg_error_canot_cd,
                        dir) + "\n", ECUIMsgType.UPDATE_STRING_RESULT);
            } else {
                cdFolder(getResolvedPath(f.getPathString()));
            }
        }
    }

    protected void cdFolder(String toPath) {
        // Read the old path before mCurrentDirectory is replaced, or "cd -" would return to the
        // new directory.
        String nextPath = this.mCurrentDirectory.getPathString();
        this.mCurrentDirectory = this.mCurrentDirectory.getFile(new File(toPath));
        CUIActivity.mNextPath = nextPath;
        sendBackMessage(this.mCurrentDirectory.getStringId(), ECUIMsgType.UPDATE_STRING_CURRENT_PATH);
    }

    private String parseCmdArgs(String cmd) {
        String results = null;
        try {
            CommandLine commandLine = CommandLine.parse(cmd);
            String[] args = commandLine.getArguments();
            // Exactly one argument is accepted: "cd" alone and "cd a b" both yield null.
            if (args == null || ((args != null) && (args.length == 0 || args.length > 1))) {
                return null;
            } else if (args.length == 1) {
                results = filterQuotes(args[0]);
            }
        } catch (Exception e) {
            // CommandLine.parse throws on input it cannot split, such as an unbalanced quote; that
            // is treated like a bad argument.
            LogUtils.d(TAG, e.toString());
            results = null;
        }
        return results;
    }

    /**
     * <p>
     * Remove white space, carriage return, new line, tab, single quotation, double quotation
     * in front and back of string.
     * </p>
     *
     * @param s target string
     * @return returns null if target is null<br>
     * returns null if result string is space, carriage return, new line, tab<br>
     * returns removed string in other cases
     */
    public String filterQuotes(String s) {
        // Each end is trimmed independently, so quotes need not match: "\"'abc\"" gives abc, and
        // "\" \"" gives null.
        if (s != null) {
            int st = 0;
            int end = s.length() - 1;

            while (st <= end) {
                char c = s.charAt(st);
                if (c != '\r' && c != '\n' && c != ' ' && c != '\t' && c != '"' && c != '\'') {
                    break;
                }
                st++;
            }
            while (st <= end) {
                char c = s.charAt(end);
                if (c != '\r' && c != '\n' && c != ' ' && c != '\t' && c != '"' && c != '\'') {
                    break;
                }
                end--;
            }

            if (st <= end) {
                return s.substring(st, end + 1);
            } else {
                return null;
            }
        }
        return null;
    }

    // path resolve code///////////////////////////////////////

    /**
     * <p>
     * ex)<br>
     * current directory : /data/<br>
     * path : ./abc.txt → concat current directory and path : /data/./abc.txt<br>
     * path : /abc.txt → change to root directory : /abc.txt<br>
     * path : ../aaa/abc.txt → concat current directory and path : /data/../aaa/abc.txt
     * </p>
     *
     * @param base currently working directory
     * @param path path you want to get corresponding path
     * @return for details, look example above
     */
    public static String getResultantPath(BaseFile base, String path) {
        String result = "";
        // An argument starting with '/' replaces the current directory entirely.
        if (path.startsWith("/")) {
            result = path;
        } else {
            result = base.getPathString();
            // Avoids a double slash when the base is root: "/" + "abc" gives "/abc", "/data" +
            // "abc" gives "/data/abc".
            if (!result.endsWith("/")) {
                result += "/";
            }
            result += path;
        }
        return result;
    }

    /**
     * True only when the '.' at i is a whole segment, followed by '/' or the end, so ".hidden" is
     * left alone.
     */
    private static boolean checkDotSlash(StringBuilder sb, int i) {
        boolean res = false;
        if (sb.charAt(i) == '.') {
            if (i + 1 >= sb.length()) {
                res = true;
            } else {
                if (sb.charAt(i + 1) == '/') {
                    res = true;
                }
            }
        }
        return res;
    }

    /**
     * remove "././", "/../" from path, and adjust unnecessary "/".
     * ex)<br>
     * "/" → "/"<br>
     * "/abc/" → "/abc"<br>
     * "/aaa/ddd/../www/" → "/aaa/www"<br>
     *
     * @param orgPath not empty string start with "/".
     * @return removed
     */
    public static String getResolvedPath(String orgPath) {
        // we only do simple format. just remove "././", "/../" and other unneeded elements
        if (orgPath != null && orgPath.startsWith("/")) {
            // Input that is null or does not start with '/' is returned unchanged.
            StringBuilder sb = new StringBuilder(orgPath);

            int i = 0;
            while (i < sb.length()) {
                if (sb.charAt(i) != '/') {
                    i++;
                    continue;
                }
                if (i + 1 < sb.length()) {
                    // look at the character following "/"
                    i++;
                    // Repeated slashes collapse to one; stepping back makes the next pass examine
                    // the same '/' again.
                    if (sb.charAt(i) == '/') {
                        sb.deleteCharAt(i);
                        i--;
                    } else {
                        DirType dt = DirType.NONE;
                        if (checkDotSlash(sb, i)) {
                            // ./ equals current directory
                            dt = DirType.CURDIR;
                        } else if (sb.charAt(i) == '.' && checkDotSlash(sb, i + 1)) {
                            // ../ equals parent directory
                            dt = DirType.PARENTDIR;
                        }

                        if (dt == DirType.CURDIR) {
                            // A final "." has no trailing '/', so the range is clamped to the
                            // length.
                            int end = i + 2;
                            if (end > sb.length()) {
                                end = sb.length();
                            }
                            sb.delete(i, end);
                            // Step back to the preceding '/' so the character that moved into
                            // position i is examined.
                            i--;
                        } else if (dt == DirType.PARENTDIR) {
                            int end = i + 3;
                            if (end > sb.length()) {
                                end = sb.length();
                            }
                            sb.delete(i, end);
                            // Fails when ".." sits directly under root. Otherwise the previous
                            // segment goes too: for "/aaa/ddd/../www", deleting "../" at 9 gives
                            // "/aaa/ddd/www", the '/' before "ddd" is found at 4, "ddd/" is cut,
                            // leaving "/aaa/www" with i on that '/'.
                            if (i - 2 > 0) {
                                int curPos = sb.lastIndexOf("/", i - 2);
                                sb.delete(curPos + 1, i);
                                i = curPos;
                            } else {
                                // parent of root directory is not present
                                // we ignore "../"
                                i--;
                            }
                        }
                    }
                } else {
                    // ignore last "/" except root
                    if (i != 0) {
                        // Drops a trailing '/' so "/abc/" becomes "/abc", while a lone "/" stays.
                        sb.deleteCharAt(i);
                    }
                    break;
                }
            }
            orgPath = sb.toString();
        }
        return orgPath;
    }

}
