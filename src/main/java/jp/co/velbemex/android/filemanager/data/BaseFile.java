/*
 * Abstract file handle that wraps a Safile plus an optional sub-path not yet resolved into its own
 * Safile; subclasses supply the file operations. The base class builds raw and display paths from
 * the pair, compares handles by their Safile, and saves or loads only the Safile under a key.
 */
package jp.co.velbemex.android.filemanager.data;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;

import jp.co.velbemex.android.filemanager.saf.Funcs;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;
import jp.co.lanvebex.android.smartcopy.R;

/**
 	SAF対応管理ファイル
 */
public abstract class BaseFile {

	/**
	 * Null means no location: getStringId then gives "", getUri null and isRoot true.
	 */
	protected Safile mSafile = null;
	/**
	 * Kept only while setSubPath cannot resolve it into a Safile; it is appended to the Safile
	 * path when building strings.
	 */
	protected String mSubPath = null;

	public abstract boolean canRead( );

	public abstract boolean isDirectory( );

	public abstract boolean isFile( );

	public boolean isSymlink( ) {
		return false;
	}

	public boolean isHidden( ) {
		return false;
	}

	public boolean isReadOnly( ) {
		return false;
	}

	public abstract String getName( );

	public abstract BaseFile getParentFolder( );

	public abstract BaseFile getStorageRoot( );

	public abstract BaseFile getEFFolder();

	public abstract BaseFile getRecycleFolder();

	public abstract boolean delete( );

	public abstract boolean renameTo(String newName);

	public abstract long length();

	public abstract BaseFile getFile(BaseFile directory);

	public abstract BaseFile getFile(Safile siddir);

	public abstract BaseFile getFile(BaseFile directory, String leaf);

	public abstract BaseFile getFile(File file);

	public abstract BaseFile getFile(Context contex, String fullPath);

	public abstract BaseFile[ ] listFiles( );

	public abstract BaseFile[ ] listAllFiles( );

	public abstract BaseFile[ ] listPathFolders( );

	public abstract BaseFile getRootFolder( );

	public abstract boolean exists();

	public abstract boolean mkdirs();

	public abstract BaseFile createNewFile(String name);

	public abstract BaseFile mkNewFileWithFolder();

	public abstract BaseFile getConnectedPath(String path);

	public abstract long lastModified( );

	public abstract void changeMod(int mod);

	@Override
	public abstract String toString();

	public String getStringId( ) {
		return (mSafile != null) ? mSafile.getStringId( ) : "";
	}

	//	 ファイルパスをそのまま表記する
	public String getPathString( ) {
		String fullpath = "";

		if( mSafile != null ) {
			fullpath = mSafile.getAbsolutePath( );
			if( Funcs.checkString(getSubPath( )) ) {
				//スラッシュを追加して連結
				fullpath = Funcs.connectPathString(fullpath, getSubPath( ));
			}
		}

		return fullpath;
	}

	// パスタイプを含まないパス文字を返す
	private String remveTopPath(String rparh) {
		String path = "";
		// Drops everything up to the first slash, e.g. "usb/dir/a" becomes "dir/a"; with no slash,
		// or a slash at index 0, the result is "".
		int spos = rparh.indexOf("/");
		if( spos > 0 ) {
			path = rparh.substring( spos+1 );
		}
		return path;
	}

	//	 ファイルパスをパスを画面向けに編集して表記する
	public String getVisibleString( Activity act ) {
		String visible = "";

		if( mSafile != null ) {
			// Unlike getPathString, this starts from toFilePath and rewrites the result through
			// StorageMgr for display.
			String fullpath = mSafile.toFilePath( );

			if( Funcs.checkString(getSubPath( )) ) {
				fullpath = Funcs.connectPathString(fullpath, getSubPath( ));
			}

			String sdRootPath = StorageMgr.fullpath2sdrootpath( act, fullpath );

			// パスタイプ 2: USBストレージ
			if( mSafile.getPathType( ) == Safile.PATHTYPE_USB ) {
				sdRootPath = remveTopPath(sdRootPath);

				String usbPathTag = StorageMgr.getUsbMemoryText( act );
				String drivePath = sdRootPath;
				visible = usbPathTag + "://" + drivePath;

			} else
			if( mSafile.getPathType( ) == Safile.PATHTYPE_SD
			||  sdRootPath.length() < fullpath.length() ) { // パスタイプ 3、または変換後のパスが短い場合はリムーバブルとして扱う
				// The label is sought from the backing File path, then from the URI converted to a
				// path, and falls back to the sdcard string resource when neither gives a
				// description.
				sdRootPath = remveTopPath(sdRootPath);
				String exStoragePath = null;
				if( mSafile.getFile( ) != null ) {
					exStoragePath = mSafile.getFile( ).getAbsolutePath();
				}
				if( !Funcs.checkString(exStoragePath) ) {
					exStoragePath = Safile.uri2Path(act, mSafile.getUri( ));
				}

				String exStoragePathTag = "";
				if( Funcs.checkString(exStoragePath) ) {
					exStoragePathTag = Safile.getRemovableStoragePathDesc(act, exStoragePath);
				}
				if( !Funcs.checkString(exStoragePathTag) ) {
					exStoragePathTag = Funcs.getResString( act, R.string.sdcard );
				}

				visible = exStoragePathTag + "://" + sdRootPath;
			} else {
				// A path of another type that StorageMgr did not shorten is shown as converted,
				// with no storage label.
				visible = sdRootPath;
			}
		}

		return visible;
	}

	/**
	 * Overload taking a BaseFile: false when the argument or either Safile is null, otherwise
	 * Safile.equals decides; sub-paths are not compared.
	 */
	public boolean equals(BaseFile file) {
		boolean is_same = false;
		if( file != null ) {
			if( file.getSafile( ) != null ) {
				if( getSafile( ) != null ) {
					is_same = getSafile( ).equals( file.getSafile( ) );
				}
			}
		}
		return is_same;
	}

	public Safile getSafile() {
		return mSafile;
	}

	public void setSafile(Safile safile) {
		mSafile = safile;
	}

	public String getSubPath() {
		return mSubPath;
	}

	public void setSubPath(String subpath) {
		mSubPath = subpath;

		if( mSafile != null ) {
			// When the Safile can reach the sub-path, it becomes the new Safile and mSubPath is
			// cleared, so later path strings are not joined twice.
			Safile safile = mSafile.getSubPathS( subpath );
			if( safile != null ) {
				mSafile = safile;
				mSubPath = null;
			}
		}
	}

	public Uri getUri() {
		return (mSafile != null) ? mSafile.getUri() : null;
	}

	public boolean isRoot( ) {
		return (mSafile != null) ? mSafile.isRoot( ) : true;
	}

	// セーブ/ロードをカスタマイズ定義
	public boolean save( Context context, String key ) {
		boolean is_saved = false;
		if( mSafile != null ) {
			// Only the Safile is stored; a pending mSubPath is not saved, and false is returned
			// when there is no Safile.
			is_saved = mSafile.save( context, key );
		}
		return is_saved;
	}

	public boolean load( Context context, String key ) {
		boolean is_loaded = false;
		// Cleared before loading so a failed or rejected load leaves no stale location.
		mSafile = null;

		Safile safile = new Safile( );
		if( safile.load(context, key) ) {
			// パスタイプ 0 は不明として扱う
			if( safile.getPathType( ) != 0 ) {
				mSafile = safile;
				is_loaded = true;
			}
		}

		return is_loaded;
	}

}
