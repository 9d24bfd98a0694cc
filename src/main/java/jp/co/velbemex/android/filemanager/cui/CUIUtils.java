/*
 * Static helpers for the console: lenient number parsing, trimming by whitespace or by two given
 * characters, command lookups against two string-array resources, and path and command-line
 * splitting. Resource-based methods read the Application stored by setAppInst, so that call must
 * come before them. ConsoleFontSize pairs named sizes with integers and maps an integer back to
 * its constant.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.ECommandTypes;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;
import jp.co.lanvebex.android.smartcopy.R;

public class CUIUtils {
	private static Application mAppInst;
	private CUIUtils() {
		
	}

	/**
	 * Null, empty, non-numeric or out-of-range text yields 0, so a 0 result may also mean the
	 * parse failed.
	 */
	public static int parseInt(String value) {
		int r = 0;
		try {
			r = Integer.parseInt(value);			
		} catch(Exception e) {
			
		}
		
		return r;
	}
	
	/**
	 * Same rule for long: any failure yields 0.
	 */
	public static long parseLong(String value) {
		long r = 0;
		try {
			r = Long.parseLong(value);
		} catch(Exception e) {
			
		}
		return r;
	}
	
	/**
	 * Walks inward from both ends past CR, LF, space and tab only; "\t ls -l \n" gives "ls -l".
	 * Null returns null, and all-whitespace input returns "".
	 */
	public static String trimString(String src) {
		String trim = null;
		if(src != null) {
			int st = 0;
			int len = src.length() - 1;
			char cur;
			while(st <= len) {
				cur = src.charAt(st);
				if(cur == '\r' ||
				   cur == '\n' ||
				   cur == ' ' ||
				   cur == '\t') {
					st++;
				} else {
					break;
				}
			}
			while(st <= len) {
				cur = src.charAt(len);
				if(cur == '\r' ||
				   cur == '\n' ||
				   cur == ' ' ||
				   cur == '\t') {
					len--;
				} else {
					break;
				}
			}
			trim = "";
			
			if(st <= len) {
				trim = src.substring(st, len + 1);
			}
		}
		return trim;
	}	
	
	/**
	 * Same walk using the two given characters; with '/' and ' ', "/sd/" gives "sd".
	 */
	public static String trimString(String src, char arg0, char arg1) {
		String trim = null;
		if(src != null) {
			int st = 0;
			int len = src.length() - 1;
			char cur;
			while(st <= len) {
				cur = src.charAt(st);
				if(cur == arg0 || cur == arg1) {
					st++;
				} else {
					break;
				}
			}
			while(st <= len) {
				cur = src.charAt(len);
				if(cur == arg0 || cur == arg1) {
					len--;
				} else {
					break;
				}
			}
			trim = "";
			
			if(st <= len) {
				trim = src.substring(st, len + 1);
			}
		}
		return trim;
	}	
	public static boolean isNullOrEmpty(String src) {
		return (src == null || src.length()==0);
	}
	
	public static void setAppInst(Application standardInput) {
		mAppInst = standardInput;
	}
	
	public static Application getAppInst() {
		return mAppInst;
	}
	
	/**
	 * Throws NullPointerException if setAppInst has not been called.
	 */
	public static String getString(int resId) {
		return mAppInst.getString(resId);
	}
	
	/**
	 * Builds a new list on each call, so callers may change it.
	 */
	public static List<String> getListLinuxCommands() {
		List<String> listLinuxCommands = new ArrayList<String>();
		Collections.addAll(listLinuxCommands, mAppInst.getResources().getStringArray(R.array.linux_commands));
		return listLinuxCommands;
	}
	
	public static List<String> getListCustomCommands() {
		List<String> listCustomCommands = new ArrayList<String>();
		Collections.addAll(listCustomCommands, mAppInst.getResources().getStringArray(R.array.custom_commands));
		
		return listCustomCommands;
	}	
	
	/**
	 * Linux commands are checked first, so a name in both arrays counts as LINUX; matching is
	 * exact and case-sensitive, and both resources are reloaded on each call.
	 */
	public static ECommandTypes checkCommandType(String cmd) {
		ECommandTypes r = ECommandTypes.INVALID;

		List<String> listCustomCommands = new ArrayList<String>();
		if(getListLinuxCommands().contains(cmd)) {
			r = ECommandTypes.LINUX;
		} else {
			listCustomCommands = getListCustomCommands();
			if(listCustomCommands.contains(cmd)) {
				r = ECommandTypes.CUSTOM;
			}
		}
		
		return r;
	}
	
	/**
	 * Exact, case-sensitive match of the four built-in names; anything else is invalid, and a null
	 * str throws.
	 */
	public static ECustomizeCommandNames checkCustomCommandName(String str) {
		ECustomizeCommandNames r = ECustomizeCommandNames.invalid;
		if(str.equals("cd")) {
			r = ECustomizeCommandNames.cd;
		} else if(str.equals("exit")) {
			r = ECustomizeCommandNames.exit;
		} else if(str.equals("clear")) {
			r = ECustomizeCommandNames.clear;
		} else if(str.equals("pwd")) {
			r = ECustomizeCommandNames.pwd;
		}
		return r;
	}
	
	// get combined string array (Custom commands + Linux commands)
	public static String[] getArrayCommand() {
		String[] cus = mAppInst.getResources().getStringArray(R.array.custom_commands);
		String[] lx = mAppInst.getResources().getStringArray(R.array.linux_commands);
		// Custom commands come first, the order the suggestion filter keeps.
		String[] arr = new String[cus.length + lx.length];
		System.arraycopy(cus, 0, arr, 0, cus.length);
		System.arraycopy(lx, 0, arr, cus.length, lx.length);
		
		return arr;
	}

	/**
	 * Returns the text after the last slash: "/sdcard/a.txt" gives "a.txt", "/sd/" gives "/", and
	 * null or slash-free input gives a single space.
	 */
	public static String getNameFromPath(String path) {
		String rs = " ";
		if(path != null) {
			String tmp = path;
			int pos = tmp.lastIndexOf("/");
			if(pos != -1) {
				if(pos == tmp.length() - 1) {
					rs = tmp.substring(pos);
				} else {
					rs = tmp.substring(pos + 1);
				}
			}
		}
		return rs;
	}
	
	/**
	 * Splits at the first space: "ls -l /sd" gives ["ls", "-l /sd"]; with no space the args
	 * element is null, and any exception, such as from null input, yields null.
	 */
	public static String[] splitNameAndArgsCmd(String cmdString) {
		String[] rs = new String[2];
		try {
			String tmp = cmdString;
			String[] tmpArr = tmp.split(" ");
			if(tmpArr != null) {
				if(tmpArr.length > 0) {
					rs[0] = tmpArr[0];
					if(tmpArr.length > 1) {
						rs[1] = tmp.substring(tmp.indexOf(" ") + 1);
					} else {
						rs[1] = null;
					}
				} else {
					rs = null;
				}
			}		
		} catch(Exception e) {
			rs = null;
		}

		return rs;
	}
	
	/**
	 * True only when Integer.parseInt succeeds, so numbers beyond int range count as not numbers.
	 */
	public static boolean isNumber(String num) {
		boolean r = false;
		try {
			int tmp = Integer.parseInt(num);
			r = true;
		} catch(Exception e) {
			
		}
		
		return r;
	}

    public enum ConsoleFontSize {
        UNKNOWN(-1),
        BIG(20),
        MEDIUM(18),
        SMALL(14);

        private final int size;

        private ConsoleFontSize(int size) {
            this.size = size;
        }

        public int v() {
            return size;
        }

        /**
         * Linear scan of the constants; a value matching none, such as 16, gives UNKNOWN.
         */
        public static ConsoleFontSize toFontSize(int size) {
            for (ConsoleFontSize consoleFontSize : values()) {
                if (consoleFontSize.v() == size) {
                    return consoleFontSize;
                }
            }
            return UNKNOWN;
        }
    }
}
