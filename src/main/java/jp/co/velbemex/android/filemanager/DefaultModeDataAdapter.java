/*
 * Feeds file rows to a list or grid. Callers hand in separate directory and file lists, and
 * SetShowMediaType filters them by media bits into mOriginalItems. Counting, sorting, selection
 * and view binding all work on that filtered list. getView builds a DefaultItemView per row for
 * the current view kind, or inflates a fresh layout for the two thumbnail kinds, and asks
 * ThumbnailLoader for thumbnails of image files. Selection state lives on each FileInfo, so it
 * survives view recycling. Without a MimeTypes instance the filtered list is never filled.
 */
package jp.co.velbemex.android.filemanager;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.IconManagement;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * デフォルトのファイルリスト表示用のAdapter
 */
public class DefaultModeDataAdapter extends BaseAdapter {
	/**
	 * Read in getView to decide whether size, date and parent path are shown.
	 */
	private int mScreenType = Def.SCREEN_DEFAULT; // 画面種別（setSearchResultで設定）
	/**
	 * Unfiltered source lists, held by reference, so addItem appends to the caller's lists; both
	 * are null until setListItems runs.
	 */
	private List<FileInfo> mDirs = null; // 内部保持の対象ファイルリスト書いておく（使い回し用）
	private List<FileInfo> mFiles = null; // 内部保持の対象ファイルリスト書いておく（使い回し用）
	protected MimeTypes mMimeTypes = null; // mime type取得用
	protected Activity mContext;  // 表示処理用コンテキストを取っておく
	/**
	 * Remembered so addItem and the two-argument setListItems refilter with the last choice.
	 */
	private int mShowMediaType = Def.SHOW_MEDIA_TYPE_ALL; // 現在表示の基準としているmedia種別
	protected EModeView mViewKind;
	/**
	 * Filtered list behind getCount, getItem and getView; SetShowMediaType rebuilds it from mDirs
	 * and mFiles, and sort reorders it in place.
	 */
	protected List<FileInfo> mOriginalItems = new ArrayList<FileInfo>();

	private ThumbnailLoader mThumbnailLoader = null;
	protected IconManagement mIconManage = null; // アイコン管理

	/**
	 * Only touched through its accessors; getView resets it to 0 after each bound row.
	 */
	private long mNotifyDataSetChangedTime = 0L;	// 更新時刻の保持用


	// 選択部分表示
    private View.OnClickListener OnCheckedChangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Without an icon manager the check icons cannot be drawn, so clicks are ignored.
			if (mIconManage == null) {
				return;
			}
			DefaultItemView defview = null;
			View view = v;
			// The clicked view is usually a child of the row, so v itself and up to nine ancestors
			// are checked for the DefaultItemView, stopping early at a view with no parent.
			int cnt = 10;
			for (int i = 0; i < cnt; ++i) {
				if (view instanceof DefaultItemView) {
					defview = (DefaultItemView) view;
					break;
				}
				view = (View) view.getParent();
				if(view == null){
					break;
				}
			}
			if(defview != null){
				FileInfo it = defview.getFileInfo();
				if(it != null)
				{
					// Single-select grid: every other item is cleared first, so the toggle leaves
					// at most this item selected, and clicking an already selected item leaves
					// none.
					if(EModeView.GRID_EASY_SINGLE == mViewKind){
						ItemSelectAll(it, false);
					}
					boolean flg = true;
					if(it.isSelected()){
						flg = false;
					}
					it.setSelected(flg);
					defview.setSelectable(it.isSelected(), mIconManage.getIconById(R.drawable.check_on),  mIconManage.getIconById(R.drawable.check_off));
					// The tapped row's check icon is set directly; the notify redraws the other
					// rows whose state was cleared.
					notifyDataSetChanged();
				}
			}
		}
    };

    /**
     * コンストラクタ
     * @param context:表示処理用コンテキスト
     * @param mimeTypes : MIME処理用
     * @param aIconManage : アイコン
     */
	public DefaultModeDataAdapter(Activity context, MimeTypes mimeTypes, IconManagement aIconManage) {
		this.mContext = context;
		// This constructor always starts in LIST mode; the other takes the mode from its caller.
		this.mViewKind = EModeView.LIST;
		this.mMimeTypes = mimeTypes;
		mThumbnailLoader = new ThumbnailLoader(context, aIconManage);
		this.mIconManage = aIconManage;
	}

    /**
     * コンストラクタ
     * @param context : 表示処理用コンテキスト
     * @param kind : 表示処理モード
     * @param mimeTypes : MIME処理用
     * @param aIconManage : アイコン
     */
	public DefaultModeDataAdapter(Activity context, EModeView kind, MimeTypes mimeTypes, IconManagement aIconManage) {
		this.mContext = context;
		this.mViewKind = kind;
		this.mMimeTypes = mimeTypes;
		mThumbnailLoader = new ThumbnailLoader(context, aIconManage);
		this.mIconManage = aIconManage;
	}

    /**
     * 内部リストデータ一掃
     */
	public void clearData() {
		// Screen type, view kind and media filter are kept; addItem needs setListItems again
		// afterwards because the source lists are now null.
		mOriginalItems.clear();
		mDirs = null;
		mFiles = null;
	}


    /**
     * アイコンをリフレッシュ
     */
	public void refreshIcon(){
		// Only visible items get new icons; items hidden by the media filter keep their old ones.
		for(FileInfo fileInfo : mOriginalItems){
			final Drawable icon = BaseBrowser.getIconManager().getFileIcon(mContext, fileInfo);
			fileInfo.setIcon(icon);
		}
	}
	/**
	 * 全てのitemをリターンする<br>
	 * 
	 * @return List<FileInfo>
	 */
	public List<FileInfo> getAllItems()
	{
		// Returns the adapter's own list, so changes by the caller alter what the adapter shows.
		return this.mOriginalItems;
	}

	/**
	 * ソート
	 * @param sortType
	 */
	public void sort(int sortType) {
		// Directories always come before files, and each group is sorted on its own by FileInfo's
		// ordering after receiving the sort type. Collections.sort is stable, so equal items keep
		// their order. Only mOriginalItems is reordered, and the next SetShowMediaType call, for
		// example from addItem, rebuilds it in the order of mDirs and mFiles.
		List<FileInfo> dirs = new ArrayList<FileInfo>();
		List<FileInfo> files = new ArrayList<FileInfo>();
	
		for(FileInfo f : mOriginalItems){
			if(f.isDirectory()){
				dirs.add(f);
			}else{
				files.add(f);
			}
			f.setSortType(sortType);
		}
		Collections.sort(dirs);
		Collections.sort(files);
		mOriginalItems.clear();
		mOriginalItems.addAll(dirs);
		mOriginalItems.addAll(files);
	
		notifyDataSetChanged();
	}


	public void addItem(FileInfo fi) {
		// isFile picks the target list, so anything that is not a file joins the directories.
		// setListItems must have supplied non-null lists first. The whole filtered list is then
		// rebuilt with the current media type.
		if (fi.isFile()) {
			mFiles.add(fi);
		} else {
			mDirs.add(fi);
		}

		// viewのリスト更新
		SetShowMediaType(mShowMediaType);
	}

    /**
     * フォルダ・ファイル毎にクリアするリストを設定
     * @param dirs : ディレクトリ内個別リスト
     * @param files : ファイル内個別リスト
     */
	public void setListItems(List<FileInfo> dirs, List<FileInfo> files) {
		// Keeps the current media type; the three-argument form replaces it.
		mDirs = dirs;
		mFiles = files;

		// viewのリストの再設定
		SetShowMediaType(mShowMediaType);
	}

	// ファイル種別は指定毎に変更する
    /**
     * フォルダ・ファイル毎にクリアするリストを設定
     * @param dirs : ディレクトリ内個別リスト
     * @param files : ファイル内個別リスト
     * @param mediatype : 表示するmedia種別
     */
	public void setListItems(List<FileInfo> dirs, List<FileInfo> files, int mediatype)
	{
		mDirs = dirs;
		mFiles = files;

		// viewのリストの再設定
		SetShowMediaType(mediatype);
	}

	@Override
	public int getCount() {
		// Counts only the items that passed the media filter.
		return mOriginalItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null rather than throwing, which ItemSelectAll checks for.
		Object rst = null;
		if (mOriginalItems != null) {
			if (0 <= position && position < mOriginalItems.size()) {
				rst = mOriginalItems.get(position);
			}
		}
		return rst;
	}

	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids change when items are sorted or refiltered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		FileInfo it = mOriginalItems.get(position);
		// Thumbnail kinds skip convertView reuse and all of the selection and thumbnail handling
		// below.
		if (mViewKind == EModeView.THUMB_LEFT || mViewKind == EModeView.THUMB_RIGHT) {
			return this.getThumbView(position, parent, it);
		}

		DefaultItemView itemView = null;

		// With no recycled view, or one of another type, a new DefaultItemView is made. Its fields
		// are still set below on either path.
		if (!(convertView instanceof DefaultItemView)) {
			itemView = new DefaultItemView(mContext, mOriginalItems.get(position), mViewKind, this);
			view = itemView;
		} else {
			view = convertView;
			itemView = (DefaultItemView) convertView;
		}

		// サムネイル削除
		itemView.setThumbIcon(null);

		// 画像の場合にここで再設定する
		if (it.getThumbImageFlg()) {
			// When the flag is set, the item's icon is replaced by the icon manager's file icon
			// and the flag is cleared, so this happens once per flag.
			it.setThumbImageFlg(false);
			Drawable icon = BaseBrowser.getIconManager().getFileIcon(mContext, it);
			it.setIcon(icon);
		}

		switch (mViewKind) {
		case LIST:
			itemView.setName(it.getName());
			
			if (it.isFile() && mScreenType != 2) {
				itemView.setSize(it.getSize());
			} else {
				itemView.setSize("");
			}
			
			// The bookmark screen hides the date; other screens show it after the localized date
			// label.
			if (mScreenType == Def.SCREEN_BOOKMARK) {
				itemView.setTime(null);
			} else {
				itemView.setTime(mContext.getResources().getString(R.string.label_date) + it.getTime());
			}
			
			itemView.setIcon(it.getIcon());

			// 画面種別1〜3の場合は親フォルダのパスを表示する
			if (mScreenType == Def.SCREEN_SEARCH_RESULT
					|| mScreenType == Def.SCREEN_BOOKMARK
					|| mScreenType == Def.SCREEN_RECYCLE_BIN) {
				String szPath = "";
				if (it.getParentPath() != null) {
					szPath = it.getParentPath().getVisibleString(mContext);
				}
				itemView.setPath(szPath);
			} else {
				itemView.setPath("");
			}
			itemView.setSelectable(it.isSelected());

			// List and grid request 50x50 thumbnails and the easy grids 70x70; the small list
			// loads none.
			LoadImage(it, itemView, 50, 50);
			break;
		case GRID:
			itemView.setName(it.getName());
			itemView.setIcon(it.getIcon());
			itemView.setSelectable(it.isSelected());

			LoadImage(it, itemView, 50, 50);
			break;
		case SMALL_LIST:
			itemView.setName(it.getName(), 15f);
			if (it.isFile()) {
				itemView.setSize(it.getSize(), 13f);
			} else {
				itemView.setSize("");
			}
			itemView.setLabelTime(null);
			itemView.setTime(null);
			itemView.setIcon(it.getIcon(), 60, 60);
			itemView.setPath(null);
			itemView.setSelectable(it.isSelected());
			break;
		case GRID_EASY:
		case GRID_EASY_SINGLE:
			itemView.setName(it.getName());
			itemView.setIcon(it.getIcon());
			// Binds the item to the row so the check-button listener can find which FileInfo was
			// tapped.
			itemView.setFileInfo(it);
			if(mIconManage != null){
				itemView.setSelectable(it.isSelected(), mIconManage.getIconById(R.drawable.check_on),  mIconManage.getIconById(R.drawable.check_off));
			}

			itemView.setCheckbuttonOnClickListener(this.OnCheckedChangeListener);
			LoadImage(it, itemView, 70, 70);
			break;
		}

		this.setNotifyDataSetChangedTime(0);
		return view;
	}
	
	// サムネイル表示用
	private View getThumbView(int position, ViewGroup parent, FileInfo it) {
		View retval;
		if (mViewKind == EModeView.THUMB_LEFT) {
			// A new layout is inflated on every call, and the row's position is stored as the
			// view's tag.
			retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_left, null);
		} else {
			retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_right, null);
		}

		TextView title = (TextView) retval.findViewById(R.id.title);
		title.setText(it.getName());

		ImageView img = (ImageView) retval.findViewById(R.id.image);
		// A focused item shows the touch icon instead of its own.
		if (it.isFocus()) {
			img.setImageDrawable(BaseBrowser.getIconManager().getTouchIcon(mContext, it));
		} else {
			img.setImageDrawable(it.getIcon());
		}
		retval.setTag(position);
		return retval;
	}

    /**
     * 選択済みのものをカウントする
     * @return カウント数
     */
	public int countSelectedItem() {
		// Counts visible items only; selections hidden by the media filter are left out.
		int count = 0;
		int total = mOriginalItems.size();
		for (int i = 0; i < total; ++i) {
			if (mOriginalItems.get(i).isSelected()) {
				count++;
			}
		}
		return count;
	}

    /**
     * 選択済みのものを取得する
     * @return 選択済みリスト
     */
	public List<FileInfo> getSelectedItems() {
		// Builds a new list in visible order; selected items that are filtered out are not
		// returned.
		List<FileInfo> list = new ArrayList<FileInfo>();
		int total = mOriginalItems.size();
		for (int i = 0; i < total; ++i) {
			FileInfo it = mOriginalItems.get(i);
			if (it.isSelected()) {
				list.add(it);
			}
		}
		return list;
	}


	public void setSearchResult(int screenType) {
		// Only stores the value; rows pick it up the next time they are bound.
		this.mScreenType = screenType;
	}

	public EModeView getViewKind() {
		return this.mViewKind;
	}

	public void setViewKind(EModeView viewKind) {
		// No notify here; the new kind applies when rows are next bound.
		this.mViewKind = viewKind;
	}


    /**
     * 種別のビットで表示対象を振り分けする
     * (0x100:フォルダ, 1:audio, 2:video, 4:image, 8:その他)
     * @param type : 種別
     * @return MIME処理用がない場合はfalse
     */
	public boolean SetShowMediaType(int type) {
		// Returns before clearing, so neither the list nor the stored type changes. mOriginalItems
		// is only filled here, so it stays as it was.
		if (mMimeTypes == null) {
			return false;
		}
		mOriginalItems.clear();
		mShowMediaType = type;

		// default値の時は、フォルダとその他のファイル全て
		if (type == Def.SHOW_MEDIA_TYPE_ALL) {
			if (mDirs != null) {
				mOriginalItems.addAll(mDirs);
			}
			if (mFiles != null) {
				mOriginalItems.addAll(mFiles);
			}
		}
		else {
			// ディレクトリの絞り込み
			if (mDirs != null) {
				if ((type & Def.SHOW_MEDIA_TYPE_FOLDER) != 0) {
					mOriginalItems.addAll(mDirs);
				}
			}
			// ファイルの絞り込み
			if (mFiles != null) {
				int cnt = mFiles.size();
				for (int i = 0; i < cnt; i++) {
					// Files start as the other-files type, and null MIME types and the archive
					// types keep it. For example, with type SHOW_MEDIA_TYPE_FOLDER |
					// SHOW_MEDIA_TYPE_PICTURE, every directory is added, a name mapped to
					// image/png is added, and one mapped to application/zip is not. Video is
					// tested before audio and image, each as a substring match on the whole MIME
					// string.
					int file_type = Def.SHOW_MEDIA_TYPE_FILE;
					String lstrFileType = mMimeTypes.getMimeType(mFiles.get(i).getName());
					if (lstrFileType == null) {
						// デフォルトのタイプ
					}
					// video
					else if (lstrFileType.contains("video")) {
						file_type = Def.SHOW_MEDIA_TYPE_MOVIE;
					}
					// audio
					else if (lstrFileType.contains("audio")) {
						file_type = Def.SHOW_MEDIA_TYPE_MUSIC;
					}
					// image
					else if (lstrFileType.contains("image")) {
						file_type = Def.SHOW_MEDIA_TYPE_PICTURE;
					}
					// application
					else if (lstrFileType.contains("java-archive")) {
					}
					else if (lstrFileType.contains("zip")) {
					}
					else if (lstrFileType.contains("tar")) {
					}
					else if (lstrFileType.contains("x-rar-compressed")) {
					}

					if ((type & file_type) != 0) {
						mOriginalItems.add(mFiles.get(i));
					}
				}
			}
		}
		
		// Notifies even when nothing matched, so an empty filter clears the view.
		this.notifyDataSetChanged();
		return true;
	}

    /**
     * 現在の種別
     * @return 種別int値
     */
	public int GetShowMediaType() {
		return mShowMediaType;
	}
	
    /**
     * 指定項目以外の選択状態を一括設定する
     * @param cit : 除外する項目
     * @param sel : 選択状態
     */
	protected void ItemSelectAll(FileInfo cit, boolean sel){
		// Covers visible items only. cit is skipped by identity, and a null cit sets every visible
		// item.
		int cnt = this.getCount();
		for(int i = 0; i < cnt; i++){
			FileInfo it = (FileInfo) getItem(i);
			if(it != null && (cit == null || cit != it)){
				it.setSelected(sel);
			}
		}
	}
	

    /**
     * イメージ取得
     * @param finfo : 対象ファイル
     * @param btv : 表示先
     * @return 引数が不足している場合はfalse
     */
	@SuppressWarnings("unused")
	protected boolean LoadImage(FileInfo finfo, DefaultItemView btv, int ww, int hh) {
		boolean result = true;
		// Returns true whenever the arguments are present, whether or not a thumbnail was
		// requested.
		if (mMimeTypes == null || finfo == null || btv == null) {
			return false;
		}

		// サムネイル表示
		String lstrFileType = mMimeTypes.getMimeType(finfo.getName());
		if (lstrFileType == null) {
			// デフォルトのタイプ
		}
		// video
		else if (lstrFileType.contains("video")) {
		}
		// audio
		else if (lstrFileType.contains("audio")) {
		}
		// image
		else if (lstrFileType.contains("image")) {
			// Only image types start ThumbnailLoader, which gets the adapter as well as the row.
			if (mThumbnailLoader != null) {
				mThumbnailLoader.loadImage(finfo, btv, this);
			}
		}
		// application
		else if (lstrFileType.contains("java-archive")) {
		}
		else if (lstrFileType.contains("zip")) {
		}
		else if (lstrFileType.contains("tar")) {
		}
		else if (lstrFileType.contains("x-rar-compressed")) {
		}
		return result;
	}

	public long getNotifyDataSetChangedTime() {
		return mNotifyDataSetChangedTime;
	}

	public void setNotifyDataSetChangedTime(long t) {
		this.mNotifyDataSetChangedTime = t;
	}

}
