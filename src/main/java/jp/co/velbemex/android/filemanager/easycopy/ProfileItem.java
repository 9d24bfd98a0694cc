/*
 * Models a copy profile: a name, a hashed device id, the files to copy, a processed date and a
 * destination. Static fields hold the loaded profiles, the selected index, a count, the
 * destinations to save and a bad-profile flag. getProfileList loads every ".prof" file from
 * private app storage, and getSDProfile loads one SmartCopy.prof from a storage device. Both parse
 * "TerminalId:" and "ProcDate:" header lines and treat other non-empty lines as file entries.
 * saveFile writes the same layout to either place, and removeFile deletes the private copy.
 */
package jp.co.velbemex.android.filemanager.easycopy;

import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;

public class ProfileItem {
	/**
	 * Shared by all callers: mProfileIdx is the selected index into mProfileList (-1 for none),
	 * and mProfileCnt is kept beside the list size.
	 */
	public static ArrayList<ProfileItem> mProfileList = null;
	public static int mProfileIdx = -1;
	public static int mProfileCnt = 0;
	/**
	 * Holds the destinations that saveFile writes to SD; it must be non-null by then, and each
	 * successful load replaces it with a new empty list.
	 */
	public static ArrayList<BaseFile> mCopyDstList = null;
	/**
	 * Set by getSDProfile when the SD profile exists but cannot be read or lacks its header lines.
	 */
	public static boolean mBadProfileFlag = false;

	private Context mCont = null;
	private String mProfileName = "";
	/**
	 * Holds the hex MD5 of ANDROID_ID, which chkTerminalId compares against.
	 */
	private String mTermId = "";
	private BaseFile[] mCopyList = null;
	private Date mProcDate = null;
	private BaseFile mDstPath = null;

	public ProfileItem(String profileName, Context cont, String termId, BaseFile[] fileList) {
		mCont = cont;
		mProfileName = profileName;
		mTermId = termId;
		mCopyList = fileList;
		// Stays at the epoch until setProcDate is called.
		mProcDate = new Date(0);
	}
	
	/**
	 * プロファイルリスト取得
	 * @param cont Context
	 * @return プロファイルの件数
	 */
	public static int getProfileList(Context cont) {
		Funcs.log("ProfileItem.getProfileList---");
		// Only private app files ending in this suffix are read; everything else that fileList()
		// returns is ignored.
		final String PROFILE_EXT = ".prof";
		
		if(mProfileList != null) {
			mProfileList.clear();
		}
		ProfileItem item;
		String strProfileName = "";
		String strTermId = "";
		String strFileName;
		String strDate = "";
		final SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date dtmProc = new Date(0);

		mProfileList = new ArrayList<ProfileItem>();
		final String[] fileList = cont.fileList();
		ArrayList<BaseFile> arrFileList = new ArrayList<BaseFile>();
		for (int i = 0; i < fileList.length; i++) {
			strFileName = fileList[i];
			if (strFileName.endsWith(PROFILE_EXT)) {

				arrFileList.clear();
				BufferedReader in = null;
				try {
					String strBuf;
					FileInputStream stream = cont.openFileInput(strFileName);
					in = new BufferedReader(new InputStreamReader(stream));
					while ((strBuf = in.readLine()) != null) {
						if (!strBuf.equals("")) {
							if (strBuf.startsWith("TerminalId:")) {
								// 11 is the length of "TerminalId:", so "TerminalId:abc" yields
								// "abc"; the 9 below is the length of "ProcDate:".
								strTermId = strBuf.substring(11);
							} else if (strBuf.startsWith("ProcDate:")) {
								strDate = strBuf.substring(9);
								try {
									dtmProc = fmt.parse(strDate);
								} catch (ParseException e) {}
							} else if (!strBuf.startsWith("DstPath:")) {
								Safile safile = new Safile();
								safile.set(cont, strBuf);
								BaseFile fi = new SDCardFile(safile);
								arrFileList.add(fi);
							}
						}
					}
					in.close();
				} catch(Exception e) {
					try {
						if (in != null) in.close();
					} catch (IOException e1) {
					}
					// Any read failure ends the whole scan with a count of 0, while mProfileList
					// keeps the profiles added before the failure.
					mProfileCnt = 0;
					return 0;
				}

				strProfileName = FileUtils.getNameWithoutExtention(strFileName);
				item = new ProfileItem(strProfileName, cont, strTermId, arrFileList.toArray(new BaseFile[arrFileList.size()]));
				item.setProcDate(dtmProc);

				mProfileList.add(item);

			}
		}
		mCopyDstList = new ArrayList<BaseFile>();
		mProfileCnt  = mProfileList.size();
		return mProfileList.size();
	}

	/**
	 * SDカードのプロファイルよみこみ
	 *
	 * @param cont Context
	 * @param devIdx デバイス番号
	 * @param storageMgr StorageMgr
	 * @return プロファイル件数
	 */
	public static int getSDProfile(Context cont, int devIdx, StorageMgr storageMgr) {
		Funcs.log("getSDProfile");
		Funcs.log("getSDProfile devIdx = "+devIdx);
		
		mBadProfileFlag = false;

		ProfileItem item;
		String strProfileName = "";
		String strTermId = "";
		String strDate = "";
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date dtmProc = new Date(0);
		try {
			fmt.parse("2000-01-01 00:00:00");
		} catch (ParseException e) {}

		if (mProfileList == null) {
			mProfileList = new ArrayList<ProfileItem>();
		} else {
			mProfileList.clear();
		}

		// Looks only for Def.PROFILE_FOLDER/SmartCopy.prof on device devIdx.
		String strPath = Def.PROFILE_FOLDER + File.separator + "SmartCopy.prof";
		Safile profile = storageMgr.getSubPaths(cont, devIdx, strPath);
		Funcs.log("getSDProfile getSubPaths = "+profile);

		if (profile != null && profile.exists()) {
			ArrayList<BaseFile> arrFileList = new ArrayList<BaseFile>();
			arrFileList.clear();

			String strBuf;
			Safile path;
			BufferedReader in = null;
			// Entry lines are resolved against this device root with getSubPathS; unlike the
			// private-storage loader, "DstPath:" lines are not skipped here.
			Safile storage = storageMgr.getSubPaths(cont, devIdx, null);
			try {
				in = new BufferedReader(new InputStreamReader(profile.openInputStream(cont)));
				while ((strBuf = in.readLine()) != null) {
					if (!strBuf.equals("")) {
						if (strBuf.startsWith("TerminalId:")) {
							strTermId = strBuf.substring(11);
						} else if (strBuf.startsWith("ProcDate:")) {
							strDate = strBuf.substring(9);
							try {
								dtmProc = fmt.parse(strDate);
							} catch (ParseException e) {}
						} else {
							path = storage.getSubPathS(strBuf);
							BaseFile fi = new SDCardFile(path);
							arrFileList.add(fi);
						}
					}
				}
				in.close();
			} catch (Exception e) {
				// Read errors mark the profile as bad.
				mProfileCnt = 0;
				mBadProfileFlag = true;
				return 0;
			}

			// Both header lines are required, so a profile with no "ProcDate:" line is rejected as
			// bad.
			if (!Funcs.checkString(strTermId) || !Funcs.checkString(strDate)) {
				mProfileCnt = 0;
				mBadProfileFlag = true;
				return 0;
			}

			strProfileName = FileUtils.getNameWithoutExtention(profile.getName());
			item = new ProfileItem(strProfileName, cont, strTermId, arrFileList.toArray(new BaseFile[arrFileList.size()]));
			item.setProcDate(dtmProc);
			mProfileList.add(item);
			// The single SD profile becomes selection 0.
			mProfileIdx = 0;
			mProfileCnt  = 1;
		} else {
			// A missing file returns 0 without setting mBadProfileFlag.
			mProfileCnt = 0;
			return 0;
		}
		mCopyDstList = new ArrayList<BaseFile>();

		return mProfileList.size();
	}
	
	/**
	 * プロファイルアイテム取得
	 * @return プロファイルアイテム
	 */
	public static ProfileItem getProfileItem() {
		// Any index of 0 or more needs a loaded list, and an index past its end throws.
		if(mProfileIdx < 0){
			return null;
		}else{
			return mProfileList.get(mProfileIdx);
		}
	}
	
	/**
	 * プロファイルの追加
	 * @param item プロファイルアイテム
	 * @return 追加したアイテムの位置
	 */
	public static int addProfileItem(ProfileItem item) {
		// Returns the new item's index and keeps mProfileCnt in step with the list.
		if(mProfileList == null) {
			mProfileList = new ArrayList<ProfileItem>(); 
		}
		mProfileList.add(item);
		mProfileCnt++;
		return mProfileList.size() - 1;
	}
	
	/**
	 * プロファイルリストから指定名のアイテムの位置を取得
	 * @param profileList プロファイルリスト
	 * @param profileName プロファイル名
	 * @return プロファイルの位置
	 */
	public static int getProfileIndex(ArrayList<ProfileItem> profileList, String profileName) {
		// The first name match wins; returns -1 when none matches, and a null profileName throws
		// NullPointerException.
		for(int i = 0; i < profileList.size(); i++) {
			if(profileName.equals(profileList.get(i).getName()) ) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * プロファイルリスト作成
	 * @param cont Context
	 * @param strProfileName プロファイル名
	 * @param fileList ファイルリスト
	 * @return プロファイルアイテム
	 */
	public static ProfileItem createProfileItem(Context cont, String strProfileName, BaseFile[] fileList) {
		// Uses the same hashed ANDROID_ID that saveFile writes, so chkTerminalId with this
		// device's ANDROID_ID matches.
		String strTermId = getHashCode(Settings.Secure.getString(cont.getContentResolver(), Settings.Secure.ANDROID_ID));
		return new ProfileItem(strProfileName, cont,  strTermId, fileList);
	}

	/**
	 * ハッシュコード取得
	 * @param strBuf ハッシュコードの元
	 * @return ハッシュコード
	 */
	public static String getHashCode(String strBuf) {
		String strRet = "";
		try {
		      // Hashes the platform-default-charset bytes; if MD5 is unavailable the result is
		      // empty.
		      final MessageDigest md5 = MessageDigest.getInstance("MD5");
		      md5.update(strBuf.getBytes());
		      final byte[] hash = md5.digest();
		      strRet = hexString(hash);
		} catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return strRet;
	}

	public static String hexString(byte[] bin) {
	    String s = "";
	    final int size = bin.length;

	    for (int i = 0; i < size; i++) {
	        int n = bin[i];
	        // For example, byte -1 becomes 255 and then "ff", and byte 10 becomes "a" and is
	        // padded to "0a", so a 16-byte digest gives 32 characters.
	        if (n < 0) {
	            n = n + 256;
	        }
	        String hex = Integer.toHexString(n);
	        if (hex.length() == 1) {
	            hex = "0" + hex;
	        }
	        s = s + hex;
	    }
	    return s;
	}

	public String getName() {
		return mProfileName;
	}

	public void setName(String strName) {
		mProfileName = strName;
	}

	public boolean chkTerminalId(String termId) {
		// Expects the raw id, such as ANDROID_ID, because it hashes the value before comparing it
		// with the stored hash.
		String strTermId = getHashCode(termId);

		return strTermId.equals(mTermId) ? true : false;
	}
	
	public BaseFile[] getCopyList() {
		return mCopyList;
	}
	
	public void setCopyList(BaseFile[] fileList) {
		mCopyList = fileList;
	}
	
	public Date getProcDate() {
		return mProcDate;
	}
	
	public void setProcDate(Date dtm) {
		mProcDate = dtm;
	}
	
	public BaseFile getDstPath() {
		return mDstPath;
	}
	
	public void setDstPath(BaseFile file) {
		mDstPath = file;
	}

	/**
	 * To SD: <device>/.VELBEMEX/SmartCopy/<name>.prof, writing the static mCopyDstList. Internal:
	 * private storage, writing mCopyList ids. Any exception returns false.
	 */
	public boolean saveFile(boolean blnToSd, int devIdx, StorageMgr storage) {

		Funcs.log("saveFile");
		Funcs.log("blnToSd="+blnToSd);
		Funcs.log("devIdx="+devIdx);

		try {
			OutputStream stream;

			if (blnToSd) {
				Funcs.log("---1 (sd)");
				// Creates the device folders .VELBEMEX and SmartCopy when missing; a null result
				// from either step makes a later call throw, which returns false through the
				// catch.
				StorageMgr.StorageInfo info = storage.getStorageInfo(devIdx);
				Safile f1 = info.mSafile.getSubPath(".VELBEMEX");
				Funcs.log("---1 (sd)  f1 = "+f1);
				if (f1 == null) {
					f1 = info.mSafile.createFolder(".VELBEMEX");
				}
				Funcs.log("---1 (sd)  f1 = "+f1);

				Safile f2 = f1.getSubPath("SmartCopy");
				Funcs.log("---1 (sd)  f2 = "+f2);
				if (f2 == null) {
					f2 = f1.createFolder("SmartCopy");
				}
				Funcs.log("---1 (sd)  f2 = "+f2);

				if (f2 != null) {
					// deleteAll(false) runs on the SmartCopy folder before the profile file is
					// looked up, and the file is created when absent.
					f2.deleteAll(false);
				}

				Safile newfile = f2.getSubPath(mProfileName + ".prof");
				Funcs.log("---1 (sd)  (1)newfile = "+newfile);
				if (newfile == null) {
					newfile = f2.createFile(null, mProfileName + ".prof");
				}
				Funcs.log("---1 (sd)  (2)newfile = "+newfile);
				stream = newfile.openOutputStream(mCont);
			} else {
				String strFileName = mProfileName + ".prof";
				stream = mCont.openFileOutput(strFileName, Context.MODE_PRIVATE);
			}
			final BufferedWriter out = new BufferedWriter(new OutputStreamWriter(stream));
			
			// Recomputes the terminal id on each save and stores it in mTermId, so the saved hash
			// belongs to the device that wrote the file.
			mTermId = getHashCode(Settings.Secure.getString(mCont.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			
			out.write("TerminalId:" + mTermId);
			out.newLine();

			// Uses the pattern the loaders parse; the current time is written, not mProcDate.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			final String strDate = sdf.format(new Date()).toString();
			out.write("ProcDate:" + strDate);
			out.newLine();

			String strPath;
			if (blnToSd) {
				Funcs.log("saveFile save sd");
				// SD output lists mCopyDstList, not mCopyList.
				for (int i = 0; i < mCopyDstList.size(); i++) {
					Funcs.log("saveFile save sd >> "+i);

					Safile safile = mCopyDstList.get(i).getSafile();
					Funcs.log("saveFile save sd >> safile = "+safile);
					// The internal storage type is logged as PATHTYPE_STORAGE and written as its
					// absolute path, a file's own or one converted from its URI; other types have
					// their first folder removed.
					if (safile.getPathType() == Safile.PATHTYPE_STORAGE) {
						Funcs.log("saveFile save sd >> PATHTYPE_STORAGE");
						strPath = safile.toAbsInnerPath(mCont);
					} else {
						strPath = mCopyDstList.get(i).getSafile().toFilePath();
						Funcs.log("saveFile save sd >> PATHTYPE_SD USB" + strPath);
						strPath = removeRootFolder(strPath);
					}
					Funcs.log("saveFile save sd >> strPath = " + strPath);
					out.write(strPath);
					out.newLine();
				}
			} else {
				Funcs.log("saveFile save inner memory");
				// Private output writes each mCopyList entry's id, which getProfileList turns back
				// into a file with Safile.set(context, id).
				for (int i = 0; i < mCopyList.length; i++) {
					out.write(mCopyList[i].getStringId());
					out.newLine();
				}
			}
			// Any exception up to this point returns false and can leave a partly written file.
			out.flush();
			out.close();

		} catch(Exception ex) {
			Funcs.log("saveFile -end-> false  " + ex);
			return false;
		}

		Funcs.log("saveFile -end-> true");
		return true;
	}

	private String removeRootFolder(String path) {
		// For example, "/X/DCIM/a" loses its leading slash and then everything before the next
		// slash, giving "/DCIM/a"; a path with no further slash, such as "/X", comes back as "X".
		int n = path.indexOf("/");
		if (n == 0) {
			path = path.substring(1);
			n = path.indexOf("/");
		}

		return (n > 0) ? path.substring(n,path.length()) : path;
	}

	/**
	 * Deletes only the private-storage profile; SD profiles are untouched.
	 */
	public void removeFile() {
		String strFileName = mProfileName + ".prof";
		mCont.deleteFile(strFileName);
	}
}
