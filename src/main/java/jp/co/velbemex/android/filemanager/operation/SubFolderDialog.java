/*
 * Shows a single-choice list of folders, held as string ids, for picking a search folder. show
 * begins with the rows given by setArrDir and starts one ListAllFolderTask for every row after the
 * first, each task receiving mHandler. handleMessage takes lists of folder ids arriving with what
 * 2 and appends them to the adapter, cancelling the tasks once 6000 have arrived during this show.
 * Each show installs a fresh SlowAdapter and registers a media receiver; dismiss cancels the
 * tasks, removes the adapter and unregisters the receiver. Only the Activity constructor builds
 * the list view and handler that the other methods use.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

public class SubFolderDialog extends Dialog {
	private String TAG = SubFolderDialog.class.getSimpleName();
	private ListView mListView = null;
	private SDCardUtil mSDCardutil = null;
	protected boolean mBusy = false;
	/**
	 * Number of folder ids received from tasks since the last show.
	 */
	private int mCount = 0;
	private List<String> mArrDir = new ArrayList<String>();
	/**
	 * Tasks started by startListAllFolderTask; entries are added but never removed, so
	 * cancelListAllFolderTask also reaches tasks from earlier shows.
	 */
	protected List<ListAllFolderTask> mSearchTaskList = new ArrayList<ListAllFolderTask>();
	private Activity mContext;
	private BaseFile mCurrDir;
	/**
	 * Row to check and scroll to when shown; the search dialog sets it to 0.
	 */
	private int mCheckedItemPosition = 0;
	private Handler mHandler;
	/**
	 * Whether mCheckedItemPosition has been checked during this show, so handleMessage checks it
	 * only once.
	 */
	private boolean isChecked = false;

	public SubFolderDialog(Activity context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = context;
		setContentView(R.layout.sup_folder_dialog);
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setItemsCanFocus(true);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		SlowAdapter adapter = new SlowAdapter(mContext);
		mListView.setAdapter(adapter);
		mListView.setKeepScreenOn(false);
		// The handler is bound to the looper of the thread running this constructor, so task
		// messages are handled on that thread, where the list may be changed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				SubFolderDialog.this.handleMessage(msg);
			}
		};
	}

	public SubFolderDialog(Context context, int theme) {
		super(context, theme);
	}

	protected SubFolderDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public void setOnItemClick(AdapterView.OnItemClickListener itemClick) {
		mListView.setOnItemClickListener(itemClick);
	}

	/**
	 * Registers a new receiver on each show; mount and unmount events only log, because their
	 * handlers do nothing.
	 */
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
		if (mSDCardutil != null) {
			mSDCardutil.unRegistryMediaReceiver();
		}
	}

	private void doSDCardUnmounted() {

	}

	private void doSDCardMounted() {

	}

	/**
	 * Out-of-range positions give "". Rows appended by the listing tasks come after mArrDir's.
	 */
	public String getStringId(int position) {
		return position >= 0 && getAdapter() != null && position < getAdapter().getCount() ? getAdapter()
				.getItem(position) : "";
	}

	public SlowAdapter getAdapter() {
		return (SlowAdapter) mListView.getAdapter();
	}

	public ListView getListView() {
		return mListView;
	}

	@Override
	public void dismiss() {
		// With the adapter removed, any batch still queued in the handler skips the append,
		// because handleMessage checks for a null adapter.
		cancelListAllFolderTask();
		getListView().setAdapter(null);
		unRegisterSDCardEvent();
		System.gc();
		super.dismiss();
	}

	@Override
	public void show() {
	    // Each show starts over: the count and check state are reset, and a new adapter is filled
	    // from mArrDir.
	    isChecked = false;
	    mCount = 0;
		registrySDCardEvent();
		getListView().setAdapter(new SlowAdapter(mContext));
		if (getAdapter() != null) {
			getAdapter().setStringData(mArrDir);
			getAdapter().notifyDataSetChanged();
		}
		// The chosen row is checked now if it is among mArrDir's rows; otherwise handleMessage
		// checks it once enough rows have been appended.
		if (mCheckedItemPosition < mArrDir.size()) {
		    isChecked = true;
			getListView().setItemChecked(mCheckedItemPosition, true);
			getListView().setSelection(mCheckedItemPosition);
		}
		startListAllFolderTask();
		super.show();
	}

	private void startListAllFolderTask() {
		try {
			Safile safile = new Safile();
			// Row 0, the current folder as the search dialog fills it, gets no task; every later
			// row gets one.
			for (int i = 1; i < mArrDir.size(); i++) {
				// The rows hold string ids, not plain paths.
				safile.set(getContext(), mArrDir.get(i));
				ListAllFolderTask task = new ListAllFolderTask(new SDCardFile(
						safile), mHandler, getContext());
				mSearchTaskList.add(task);
				task.execute();
			}
		} catch (Exception e) {
			cancelListAllFolderTask();
		}
	}

	private void handleMessage(Message message) {
		switch (message.what) {
		case 2:
			// a batch of folders found by a ListAllFolderTask
			@SuppressWarnings("unchecked")
			List<String> arrDir = (List<String>) message.obj;
			if (arrDir != null) {
				// mCount starts again at each show, so the 6000 cap below counts this show's folders.
				mCount += arrDir.size();
				if ((SlowAdapter) getListView().getAdapter() != null) {
					((SlowAdapter) getListView().getAdapter())
							.addStringData(arrDir);
					((SlowAdapter) getListView().getAdapter())
							.notifyDataSetChanged();
					// Checks the chosen row the first time the appended rows reach it.
					if (!isChecked
							&& mCheckedItemPosition < ((SlowAdapter) getListView()
									.getAdapter()).getCount()) {
						isChecked = true;
						getListView().setItemChecked(mCheckedItemPosition, true);
						getListView().setSelection(mCheckedItemPosition);
					}
				}
				System.gc();
			}
			// stop listing once enough folders have been collected
			if (mCount >= 6000) {
				// Batches already queued on the handler are still appended after this cancel.
				cancelListAllFolderTask();
			}
			break;
		}
	}

	/**
	 * Holds folder string ids and shows each one as its visible name in a single-choice row.
	 */
	public class SlowAdapter extends BaseAdapter {
		private List<String> mStringData = new ArrayList<String>();
		/**
		 * Scratch file reused by getView to turn an id into a display name.
		 */
		private BaseFile mTmpFile = new SDCardFile(new Safile());

		private LayoutInflater mInflater;
		protected Activity mContext;

		public SlowAdapter(Activity context) {
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			
			LogUtils.d(TAG, "count = " + mStringData.size());
			return mStringData.size();
		}

		public String getItem(int position) {
			return mStringData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public void addStringData(List<String> arrDir) {
			mStringData.addAll(arrDir);
		}

		public void setStringData(List<String> arrDir) {
			mStringData.clear();
			mStringData.addAll(arrDir);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CheckedTextView text;
			if (convertView == null) {
				text = (CheckedTextView) mInflater.inflate(
						android.R.layout.simple_list_item_single_choice,
						parent, false);
			} else {
				text = (CheckedTextView) convertView;
			}
			// Each call points the shared mTmpFile at this row's id before reading the name.
			mTmpFile.getSafile().set(getContext(), mStringData.get(position));
			text.setText(mTmpFile.getVisibleString(mContext));

			// The row is given the list's measured width, so middle ellipsizing has a width to cut
			// to.
			text.setWidth(parent.getMeasuredWidth());

			// Set ellipsize textview
			text.setEllipsize(TextUtils.TruncateAt.MIDDLE);

			return text;
		}
	}

	/**
	 * Keeps the caller's list itself; show later copies its entries into the adapter.
	 */
	public void setArrDir(List<String> arrDir) {
		mArrDir = arrDir;
	}

	public List<String> getArrDir() {
		return mArrDir;
	}

	public void setCurrDir(BaseFile dir) {
		mCurrDir = dir;
	}

	public BaseFile getCurrDir() {
		return mCurrDir;
	}

	public void cancelListAllFolderTask() {
		// Cancels every task started here, including tasks from earlier shows.
		for (int i = 0; i < mSearchTaskList.size(); i++) {
			if (mSearchTaskList.get(i) != null) {
				mSearchTaskList.get(i).cancel(true);
			}
		}
	}

	public void setSelectedItem(int mSelectedItem) {
		this.mCheckedItemPosition = mSelectedItem;
	}

	public int getSelectedItem() {
		return mCheckedItemPosition;
	}
}
