/*
 * Holds a bookmark's absolute path and its display alias, both set in the constructor and
 * changeable through setters.
 */
package jp.co.velbemex.android.filemanager.bookmark;

public class BookmarkItem {
	private String mAbsolutePath = "";
	private String mAlias = "";

	public BookmarkItem(String strAbsolutePath, String strAlias) {
		mAbsolutePath = strAbsolutePath;
		mAlias = strAlias;
	}

	public String getAbsolutePath() {
		return mAbsolutePath;
	}

	public void setAbsolutePath(String strAbsolutePath) {
		mAbsolutePath = strAbsolutePath;
	}

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String strAlias) {
		mAlias = strAlias;
	}

}
