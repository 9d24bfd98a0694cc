package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinItem;
import jp.co.velbemex.android.filemanager.saf.Safile;

/**
 * ごみ箱ファイル情報
 * ごみ箱機能で使用するファイル情報
 */
public class RecycleBinFileInfo extends FileInfo {
    /**
     * 削除前のファイルパス
     */
	private BaseFile mParentPath = null;
    /**
     * ごみ箱 ID
     */
	private String mId = "";
    /**
     * 別名
     */
	private String mAlias = "";

    /**
     * コンストラクタ
     * @param c Context
     * @param f ファイル情報
     * @param b デフォルトアイコン
     * @param sort ソートの種類
     * @param delItem ごみ箱ファイル情報
     */
    public RecycleBinFileInfo(Context c, BaseFile f, Drawable b, int sort, RecycleBinItem delItem) {
    	// mContext is used below to resolve the stored parent path, so it must already be set by
    	// the superclass constructor.
    	super(c,f,b,sort);
    	
    	// 削除対象フォルダを取り出す
    	mParentPath = new SDCardFile(new Safile());
    	// The parent path is rebuilt from the string recorded in the recycle bin item; getFile
    	// returns null when Safile.set rejects that string.
    	mParentPath = mParentPath.getFile(mContext, delItem.getParentPath());
    	
    	// ごみ箱IDを取り出す
    	mId = delItem.getId();
    	
    	// 別名を取り出す		
		mAlias = delItem.getAlias();
    }

	@Override
	public String getName() {
		// Lists show the alias recorded in the recycle bin item, not the name of the underlying
		// file.
		return mAlias;
	}
	
	/**
	 * ごみ箱ID取得
	 * @return ごみ箱ID
	 */
	public String getId() {
		return mId;
	}
	
    /**
     * 削除元のファイルパス
     */
	@Override
	public BaseFile getParentPath() {
		return mParentPath;
	}
}
