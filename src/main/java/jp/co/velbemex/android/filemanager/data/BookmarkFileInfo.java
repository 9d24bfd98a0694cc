/*
 * FileInfo subclass for bookmarks that keeps a user-set alias.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BookmarkFileInfo extends FileInfo {

	// 呼び名
	private String mAlias = "";

	public BookmarkFileInfo(Context context, BaseFile file, Drawable bullet, int setting_index ) {
		super(context, file, bullet, setting_index );
	}

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	/**
	 * Returns the alias, which starts empty, rather than the file's name.
	 */
	@Override
	public String getName() {
		return mAlias;
	}

}
