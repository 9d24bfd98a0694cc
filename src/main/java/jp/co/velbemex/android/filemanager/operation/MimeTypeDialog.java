/*
 * Shows a titleless dialog that lists the strings of R.array.search_file_type as single-choice
 * rows and passes row taps to a listener the caller supplies. Only the one-argument constructor
 * inflates the layout and builds the list, so setOnItemClick, getAdapter and getListView need a
 * dialog built that way. show registers a media mount receiver through SDCardUtil and dismiss
 * unregisters it. The inner adapter keeps its own copy of the strings and can map a string back to
 * its row index.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.lanvebex.android.smartcopy.R;

public class MimeTypeDialog extends Dialog {
	private String TAG = "SubFolderDialog";

	private ListView mListView = null;

	private Context mContext;

	private SDCardUtil mSDCardutil = null;

	protected List<ListAllFolderTask> mSearchTaskList = new ArrayList<ListAllFolderTask>();

	public MimeTypeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public MimeTypeDialog(Context context) {
		super(context);
		// The window feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = context;

		setContentView(R.layout.mime_type_dialog);

		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setItemsCanFocus(true); // リストビュー上にフォーカスが行く
		// Single-choice mode makes the list track one checked row, and the CheckedTextView rows
		// draw that check.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // 単一選択モード

		String[] arr = mContext.getResources().getStringArray(R.array.search_file_type);
		SlowAdapter adapter = new SlowAdapter(mContext);
		adapter.setStringData(arr);
		mListView.setAdapter(adapter);
		mListView.setKeepScreenOn(false);

	}

	protected MimeTypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void show() {
		super.show();

		// Each show creates a fresh SDCardUtil and replaces the one held in mSDCardutil.
		registrySDCardEvent();

	}

	// アイテムのクリックイベントを登録します。
	public void setOnItemClick(AdapterView.OnItemClickListener itemClick) {

		mListView.setOnItemClickListener(itemClick);

	}

	private void registrySDCardEvent() {
		mSDCardutil = new SDCardUtil(mContext);
		mSDCardutil.registryMediaReceiver(new SDCardListener() {

			@Override
			public void onSDCardUnMounted(String strPath) {
				LogUtils.d(TAG, "unMounted sdcard");
				doSDCardUnmounted();
			}

			@Override
			public void onSDCardMounted(String strPath) {
				LogUtils.d(TAG, "Mounted sdcard");
				doSDCardMounted();
			}
		});

	}

	private void unRegisterSDCardEvent() {
		if (mSDCardutil != null)
			mSDCardutil.unRegistryMediaReceiver();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The null check in unRegisterSDCardEvent covers a dismiss that was never preceded by
		// show.
		unRegisterSDCardEvent();
	}

	private void doSDCardUnmounted() {
	}

	private void doSDCardMounted() {

	}

	public SlowAdapter getAdapter() {
		// The cast holds because the one-argument constructor installs a SlowAdapter.
		return (SlowAdapter)mListView.getAdapter();
	}
	
	public ListView getListView() {
		return mListView;
	}
	
	public class SlowAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> mStringData = new ArrayList<String>();
		protected Context mContext;

		public SlowAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			LogUtils.d(TAG, "count = " + mStringData.size() );
			return mStringData.size();
		}

		@Override
		public String getItem(int position) {
			return mStringData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the row index.
			return position;
		}

		/**
		 * Appends after the current rows without clearing them, so duplicate strings are kept.
		 */
		public void addStringData(List<String> arrDir) {
			mStringData.addAll(arrDir);
		}

		/**
		 * Replaces the whole contents; for example {"A","B"} leaves getCount at 2 whatever was
		 * there before.
		 */
		public void setStringData(String[] arr) {

			mStringData.clear();
			List<String> arrDir = new ArrayList<String>();
			Collections.addAll(arrDir, arr);

			mStringData.addAll(arrDir);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckedTextView text = null;

			// A recycled row is reused as it is; only a missing one is inflated from the platform
			// single-choice layout.
			if (convertView == null) {
				text = (CheckedTextView) mInflater.inflate(android.R.layout.simple_list_item_single_choice,
						parent, false);
			} else {
				text = (CheckedTextView) convertView;
			}

			text.setText( mStringData.get(position) );
			// The width comes from the parent's last measure pass, and MIDDLE ellipsizing keeps
			// both ends of a long label visible.
			text.setWidth(parent.getMeasuredWidth());
			text.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			
			return text;
		}
		
		/**
		 * A linear search that returns the first exact equals match, or -1 when there is none;
		 * with rows {"image","video"}, "video" gives 1.
		 */
		public int getPosition(String mSelectedMimeType) {
			for( int i = 0 ; i < mStringData.size() ; ++i){
				if(mStringData.get(i).equals(mSelectedMimeType)){
					return i;
				}
			}
			return -1;
		}

	}
}
