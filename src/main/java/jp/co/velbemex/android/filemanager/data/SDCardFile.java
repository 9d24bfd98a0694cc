/*
 * Wraps a Safile (mSafile) as a BaseFile, optionally with a sub path (mSubPath) that names a chain
 * of folders below it that does not exist yet. Most queries and file operations delegate to the
 * Safile and fall back to false, 0, null or an empty result when there is none. A pending sub path
 * changes several answers: exists() is false, renameTo refuses, and getName and getParentFolder
 * read the sub path instead of the Safile. mkdirs or mkNewFileWithFolder create the sub path,
 * point the object at the result and clear it. The getFile, folder and listing methods build new
 * SDCardFile objects from paths, ids, Files or children.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;

public class SDCardFile extends BaseFile {
	private static final String	TAG		= "SDCardFile";

	/**
	 * Uses the child of dir named name; dir must be non-null, and mSafile is whatever getSubPath
	 * returns, possibly null.
	 */
	public SDCardFile(Safile dir, String name) {
		mSafile = dir.getSubPath(name);
	}

	/**
	 * Copies the argument into a fresh Safile via set; a null argument leaves mSafile as BaseFile
	 * initialised it.
	 */
	public SDCardFile(Safile safile) {
		if (safile != null) {
			mSafile = new Safile();
			mSafile.set(safile);
		}
	}

	/**
	 * Also carries over f's sub path, so a pending folder chain travels with the copy.
	 */
	public SDCardFile(BaseFile f) {
		if (f != null) {
			if (f.getSafile() != null) {
				mSafile = new Safile();
				mSafile.set(f.getSafile());
			}
			setSubPath(f.getSubPath());
		}
	}

	/**
	 * シンボリックリンクチェック
	 *
	 * @return true:シンボリックリンク false:通常のファイル
	 */
	public boolean isSymlink() {
		// Starts as true, so an IOException while resolving canonical paths reports a link, while
		// any other exception reports false.
		boolean bRet = true;
		try {
			File file = mSafile.getFile();
			if(file.getParent() == null){
				if(file.getCanonicalFile().equals(file.getAbsoluteFile())) {
					bRet = false;
				}
			}else{
				// Only the parent is canonicalised and the name is then re-attached, so a link
				// among the ancestors does not count; the entry is a link only when resolving its
				// own name changes the path.
				File canon;
			    File canonDir = file.getParentFile().getCanonicalFile();
			    canon = new File(canonDir, file.getName());

			    if (canon.getCanonicalFile().equals(canon.getAbsoluteFile())) {
			    	bRet = false;
			    }
			}

	    } catch (IOException e) {
	    } catch (Exception e) {
	    	bRet = false;
		}

	    return bRet;
	}
	
	/**
	 * A missing Safile and the folder at Def.RECYCLE_BIN_FOLDER count as hidden; every other entry
	 * defers to BaseFile.
	 */
	public boolean isHidden() {
		if(mSafile != null) {
			if(mSafile == null || mSafile.getFile() == null || !mSafile.getFile().getAbsolutePath().equals(Def.RECYCLE_BIN_FOLDER)) {
				return super.isHidden();
			} else {
				return true;
			}
		}
		
		return true;
	}
	
	public boolean isReadOnly() {
		if(mSafile == null) {
			return true;
		} else {
			return super.isReadOnly();
		}
	}
	
	/**
	 * Resolves file against curdir's Safile, not this object; returns null when curdir, its Safile
	 * or the child is missing.
	 */
	public BaseFile getFile(BaseFile curdir, String file) {
		if (curdir != null) {
			Safile safile = curdir.getSafile();
			if (safile != null) {
				Safile safileNew = safile.getSubPath(file);
				if (safileNew != null) {
					return new SDCardFile(safileNew);
				}
			}
		}
		return null;
	}

	public BaseFile getFile(Safile safiel) {
		return new SDCardFile(safiel);
	}

	public BaseFile getRootFolder() {
		Safile safile = new Safile();
		safile.set(new File("/"), 1);
		return new SDCardFile(safile);
	}

	public BaseFile getStorageRoot() {
		Safile safile = StorageMgr.getStorageRoot();
		if (safile != null) {
			return new SDCardFile(safile);
		} else {
			return null;
		}
	}

	/**
	 * Resolves ".FE" under the storage root; getRecycleFolder then appends ".recyclebin" to it.
	 */
	public BaseFile getEFFolder() {
		Safile safile = StorageMgr.getStorageRoot();
		if (safile != null) {
			safile = safile.getSubPath(".FE");
			if (safile != null) {
				return new SDCardFile(safile);
			}
		}
		return null;
	}

	public BaseFile getRecycleFolder() {
		BaseFile folder = getEFFolder();
		if (folder == null) {
			folder = null;
		} else {
			folder = folder.getConnectedPath(".recyclebin");
		}
		return folder;
	}

	public BaseFile getConnectedPath(String name) {
		if (mSafile != null) {
			Safile safile = mSafile.getSubPath(name);
			if (safile != null) {
				return new SDCardFile(safile);
			}
		}
		return null;
	}

	/**
	 * Returns an empty array, never null, when nothing can be listed.
	 */
	public BaseFile[] listFiles() {
		BaseFile[] lrstFileList = new BaseFile[0];
		if (mSafile != null) {
			Safile[] lFiles = mSafile.listFiles();
			if (lFiles != null) {
				lrstFileList = new BaseFile[lFiles.length];
				for (int i = 0; i < lFiles.length; i++) {
					lrstFileList[i] = new SDCardFile(lFiles[i]);
				}
			} else if (lFiles == null || lFiles.length <= 0) {
				// When listing fails and this is the parent of the external storage directory, a
				// single entry for the external storage directory is returned instead of an empty
				// array.
				try {
					File f = Environment.getExternalStorageDirectory();
					f = f.getParentFile();
					Safile safile = new Safile();
					safile.set(f, Safile.PATHTYPE_STORAGE);
					if (mSafile.equals(safile)) {
						// 外部ストレージの親フォルダなら外部ストレージフォルダのみを返す
						safile.set(Environment.getExternalStorageDirectory(), 1);
						lrstFileList = new BaseFile[1];
						lrstFileList[0] = new SDCardFile(safile);
					}
				} catch (Exception e) {
				}
			}
		}
		return lrstFileList;
	}

	@Override
	public BaseFile[] listPathFolders() {
		// Uses two passes: the first counts directories so the array is sized exactly, and the
		// second fills it; null entries are skipped in both.
		BaseFile[] lrstFileList = new BaseFile[0];
		if (mSafile != null) {
			Safile[] list = mSafile.listFiles();
			if (list != null) {
				int n = 0;
				int countFolder = 0;
				for (int i = 0; i < list.length; i++) {
					if (list[i] != null && list[i].isDirectory()) {
						countFolder++;
					}
				}
				if (countFolder > 0) {
					lrstFileList = new BaseFile[countFolder];
					for (int i = 0; i < list.length; i++) {
						if (list[i] != null && list[i].isDirectory()) {
							lrstFileList[n] = new SDCardFile(list[i]);
							n++;
						}
					}
				}
			}
		}
		return lrstFileList;
	}

	@Override
    public long lastModified() {
        return (mSafile == null)? 0L : mSafile.lastModified();
    }

	public BaseFile getParentFolder() {
		if (mSafile != null) {
			// For example, the sub path "A/B/C" splits into three parts, so strPath becomes "A/B/"
			// and the parent keeps the same base with that shorter sub path; a one-part sub path
			// gives the base itself with no sub path.
			if (mSubPath != null) {
				/*
				 * サブパスが設定されている場合は、サブパスのいずれかの候補を返す。 A/B/C とサブパスが設定されているなら、C の
				 * ひとつ上のディレクトリのパス(A/B)を取得する。 C の親が A と等しい場合は、A の親を取得する。・・・ という流れ
				 */
				String strPath = null;
				String[] strList = mSubPath.split("/");
				if (strList != null) {
					if (strList.length == 1) {
						// サブパスの1番目に親が要求されているので、このまま親（拠点）を取得する
						BaseFile file = new SDCardFile(this);
						file.setSubPath(null);
						return file;
					} else if (strList.length >= 2) {
						// 1段上位のパスを構築
						strPath = "";
						for (int i = 0; i < strList.length - 1; i++) {
							String strbuf = strList[i];
							strPath += strbuf + "/";
						}
					}
				}
				// サブパスを設定
				if (!Funcs.checkString(strPath)) {
					strPath = null;
				}
				if (strPath != null) {
					BaseFile file = new SDCardFile(mSafile);
					file.setSubPath(strPath);
					return file;
				}
			}
			// Used when there is no sub path or when strPath fails Funcs.checkString: the parent
			// of the base Safile is returned and any sub path is dropped.
			Safile parent = mSafile.getParent();
			if (parent != null) {
				BaseFile file = new SDCardFile(parent);
				file.setSubPath(null);
				return file;
			}
		}
		return null;
	}

	public String getName() {
		String name = "";
		if (mSafile != null) {
			if (mSubPath == null) {
				name = mSafile.getName();
			} else {
				// サブパスはあるので、末尾から順に、最初に見つけた有効な文字列を返す
				name = null;
				String[] nameList = mSubPath.split("/");
				if (nameList != null) {
					for (int i = nameList.length - 1; i >= 0; i--) {
						if (Funcs.checkString(nameList[i])) {
							name = nameList[i];
							break;
						}
					}
				}
			}
		}
		return name;
	}

	/**
	 * Needs an existing directory as the base and a pending sub path. On success the object points
	 * at the created folder and the sub path is cleared, so exists() reports on it again.
	 */
	public boolean mkdirs() {
		boolean ret = false;
		if (mSafile == null) {
			Funcs.log("ERROR mkdirs mSafile");
		} else if (mSubPath == null) {
			Funcs.log("ERROR mkdirs mSubPath");
		} else if (!mSafile.isDirectory()) {
			Funcs.log("ERROR mkdirs isDirectory");
		} else {
			Safile safile = mSafile.createFolders(mSubPath);
			if (safile == null) {
				Funcs.log("ERROR mkdirs createFolders");
			} else {
				mSafile = safile;
				mSubPath = null;
				ret = true;
			}
		}
		Funcs.log("mkdirs -end-> " + ret);
		return ret;
	}

	/**
	 * Follows the same rules as mkdirs but uses createFolderFile; returns this on success and null
	 * otherwise, leaving the object unchanged.
	 */
	public BaseFile mkNewFileWithFolder() {
		if (mSafile != null) {
			if (mSubPath != null) {
				if (mSafile.isDirectory()) {
					Safile safile = mSafile.createFolderFile(null, mSubPath);
					if (safile != null) {
						mSafile = safile;
						mSubPath = null;
						return this;
					}
				}
			}
		}
		return null;
	}

	public boolean renameTo(String newName) {
		// Refuses while a sub path is pending, because the visible name then belongs to the sub
		// path and not to the Safile.
		if (mSafile == null || !Funcs.checkString(newName) || (getSubPath() != null) || !exists()) {
			return false;
		}
		return mSafile.renameTo(newName);
	}

	public boolean delete() {
		return mSafile != null ? mSafile.deleteAll() : false;
	}

	public long length() {
		return mSafile != null ? mSafile.lengthAll() : 0;
	}

	public boolean exists() {
		// A pending sub path means the target has not been created, so the result is false even if
		// the base exists.
		return (mSafile != null && mSubPath == null) ? mSafile.exists() : false;
	}

	public boolean isFile() {
		return mSafile != null ? mSafile.isFile() : false;
	}

	public boolean isDirectory() {
		return mSafile != null ? mSafile.isDirectory() : false;
	}

	public void changeMod(int m) {
	}

	public String toString() {
		if (mSafile != null) {
			return mSafile.toString();
		}
		return "";
	}

	@Override
	public BaseFile getFile(BaseFile baseFile) {
		// Passes only the Safile, so any sub path on baseFile is not carried over.
		return baseFile != null ? (new SDCardFile(baseFile.getSafile())) : null;
	}

	@Override
	public BaseFile getFile(File f) {
		Safile safile = new Safile();
		safile.set(f, Safile.PATHTYPE_STORAGE);
		return new SDCardFile(safile);
	}

	@Override
	public BaseFile getFile(Context c, String strId) {
		Safile safile = new Safile();
		// Returns null when set(c, strId) fails, so an id that cannot be resolved gives no object.
		return !safile.set(c, strId) ? null : new SDCardFile(safile);
	}

	@Override
	public BaseFile[] listAllFiles() {
		// Walks depth-first with each parent before its children: a folder holding a/ (which
		// contains x) and b gives a, x, b, in listFiles order.
		List<BaseFile> result = new ArrayList<BaseFile>();
		result = getListAllFiles(this);
		BaseFile[] arrRs = new BaseFile[result.size()];
		for (int i = 0; i < result.size(); i++) {
			arrRs[i] = result.get(i);
		}
		return arrRs;
	}

	private List<BaseFile> getListAllFiles(BaseFile dir) { // 要件：ディレクトリを渡す
	    List<BaseFile> result = new ArrayList<BaseFile>();
	    BaseFile[] files = dir.listFiles();
	    if (files != null)
	    {
		    for (BaseFile folder : files) {
		        result.add(folder);
		        if (folder.isDirectory()) {
		            result.addAll(getListAllFiles(folder));
		        }
		    }
	    }
	    return result;
	}

	@Override
	public BaseFile createNewFile(String fname) {
		if (mSafile != null) {
			Safile safileNew = mSafile.createFile(null, fname);
			if (safileNew == null) {
				safileNew = null;
			} else {
				return new SDCardFile(safileNew);
			}
		}
		return null;
	}

	@Override
	public boolean canRead() {
		return mSafile != null ? mSafile.canRead() : false;
	}
}
