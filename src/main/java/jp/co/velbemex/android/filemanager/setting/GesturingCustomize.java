package jp.co.velbemex.android.filemanager.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.operation.AddGestureConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * This class using for gesture setting
 * 
 */
public class GesturingCustomize extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnLongClickListener {

	/**
	 * GesItemView
	 * 
	 */
	public class GesItemView extends LinearLayout {
		private TextView mName = null; // text to display for this gesture
		private ImageView mIcon = null; // icon of gesture
		private GesInfo mGesInfo = null; // object information of gesture
		private ImageView mThumb = null; // icon gesture - thumb

		public GesItemView(Context context, GesInfo aGesInfo) {
			super(context);
			mGesInfo = aGesInfo;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.ges_item, this, true);
			mIcon = (ImageView) findViewById(R.id.icon_ges);
			mThumb = (ImageView) findViewById(R.id.thumb_ges);
			mName = (TextView) findViewById(R.id.name_ges);
			mName.setTextColor(Color.WHITE);
		}

		/**
		 * Set name for gesture
		 * 
		 * @param words String name of gesture
		 */
		public void setName(String words) {
			if (mName != null) {
				mName.setText(words);
			}

		}

		/**
		 * Set icon for gesture
		 * 
		 * @param bullet drawable icon gesture
		 */
		public void setIcon(Drawable bullet) {
			if (mIcon != null) {
				mIcon.setImageDrawable(bullet);
				mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}

		/**
		 * Get GesInfo object
		 * 
		 * @return GesInfo of gesture
		 */
		public GesInfo getGesInfo() {
			return mGesInfo;
		}

		/**
		 * Set gesture information
		 * 
		 * @param mGesInfo GesInfo of gesture
		 */
		public void setGesInfo(GesInfo mGesInfo) {
			this.mGesInfo = mGesInfo;
		}

		public void setThumb(Drawable thumb) {
			if (mThumb != null) {
				mThumb.setImageDrawable(thumb);
				mThumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}

		public ImageView getThumb() {
			return mThumb;
		}

		/**
		 * Sets only left and top padding. Right and bottom are always 0.
		 */
		public void setPaddingLeftTopGesThumb(int left, int top) {
			mThumb.setPadding(left, top, 0, 0);
		}
	}

	/**
	 * GesCustomizeAdapter
	 * 
	 */
	public class GesCustomizeAdapter extends BaseAdapter {

		private Context mContext; // current context the adapter working in
		private List<GesInfo> mItems = new ArrayList<GesInfo>();

		public GesCustomizeAdapter(Context context) {
			mContext = context;
		}

		public void clear() {
			mItems.clear();
		}

		public void addItem(GesInfo gi) {
			mItems.add(gi);
		}

		public void removeItem(GesInfo gi) {
			mItems.remove(gi);
		}

		public void removeItem(int pos) {
			mItems.remove(pos);
		}

		/**
		 * Set list item to import data from gesture
		 * 
		 * @param df
		 *            list gesture default
		 * @param sv
		 *            list gesture added by user
		 */
		public void setListItems(List<GesInfo> df, List<GesInfo> sv) {
			// Defaults are placed first, then the saved gestures, in the order given.
			mItems.clear();
			mItems.addAll(df);
			mItems.addAll(sv);
		}

		/**
		 * Set list item to import data from gesture
		 * 
		 * @param ls
		 *            list item
		 * 
		 */
		public void setListItems(List<GesInfo> ls) {
			mItems.clear();
			mItems.addAll(ls);
		}

		/**
		 * Get list items
		 * 
		 * @return list of gesture
		 */
		public List<GesInfo> getListItems() {
			return mItems;
		}

		/**
		 * Add to list item gesture
		 * 
		 * @param ls
		 *            List item
		 */
		public void addListItems(List<GesInfo> ls) {
			// mItems is never null here, since it is initialised at declaration.
			if (mItems != null) {
				mItems.addAll(ls);
			}
		}

		/**
		 * Count item of gesture
		 * 
		 * @return Count of gesture item
		 */
		public int getCount() {
			return mItems.size();
		}

		/**
		 * Get the gesture item at a position
		 * 
		 * @param position
		 *            Position of gesture item
		 * @return Object
		 */
		public Object getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * Gesture id
		 * 
		 * @param position
		 *            Position of gesture
		 * @return Gesture id
		 */
		public long getItemId(int position) {
			// The id is just the position, so it changes when items are removed.
			return position;
		}

		/**
		 * Get the item view layout
		 * 
		 * @param position
		 *            Position of gesture item
		 * @param convertView
		 *            gesture item view layout
		 * @param parent
		 *            parent viewgroup
		 * @return convertView
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			GesItemView btv;
			// Recycled rows are overwritten in full, including thumbnail and padding, so no values
			// carry over from a previous item. The GesInfo stored in a recycled view is not
			// replaced.
			if (convertView == null) {
				btv = new GesItemView(mContext, mItems.get(position));
			} else { // Reuse/Overwrite the view passed assuming it is castable
				btv = (GesItemView) convertView;
			}
			GesInfo it = mItems.get(position);
			btv.setName(it.getGesName());
			btv.setIcon(it.getIcon());
			// Set thumb image and padding for it
			btv.setThumb(it.getThumb());
			btv.setPaddingLeftTopGesThumb(it.getPaddingLeft(), it.getPaddingTop());
			return btv;
		}

	}

	/**
	 * GesInfo
	 * 
	 */
	public static class GesInfo {
		private String mGesDisplayName = ""; // name of gesture to display
		private String mGesSavedName = ""; // saved name of gesture
		private String mPathScript = ""; // path where store the script
		private int mId = 0; // id of gesture in database
		private Drawable mThumb = null; // icon gesture - thumb
		private Drawable mIcon = null; // icon gesture
		private boolean mDefault = false; // default gesture or not
		private Context mContext = null; // context of this object work in

		private int mPaddingLeft = 0;
		private int mPaddingTop = 0;

		/**
		 * Gestures built without an icon fall back to ic_original.
		 */
		public GesInfo(Context context) {
			setContext(context);
			mIcon = context.getResources().getDrawable(R.drawable.ic_original);
		}

		public GesInfo(Context context, int rsIdName, int rsIdIcon, String savedName, boolean df) {
			setContext(context);
			mGesDisplayName = context.getString(rsIdName);
			mIcon = context.getResources().getDrawable(rsIdIcon);
			mDefault = df;
			mGesSavedName = savedName;
		}

		public GesInfo(Context context, String name, Drawable icon, String savedName, boolean df) {
			setContext(context);
			mGesDisplayName = name;
			mIcon = icon;
			mDefault = df;
			mGesSavedName = savedName;
		}

		public GesInfo(Context context, String name, String savedName, String pathsc) {
			setContext(context);
			mGesDisplayName = name;
			mGesSavedName = savedName;
			mPathScript = pathsc;
			mIcon = context.getResources().getDrawable(R.drawable.ic_original);
		}

		public GesInfo(Context context, String name, String gesName, String path, int id, boolean df) {
			setContext(context);
			mGesDisplayName = name;
			mDefault = df;
			mGesSavedName = gesName;
			setPathScript(path);
			setId(id);
			mIcon = context.getResources().getDrawable(R.drawable.ic_original);
		}

		public int getPaddingLeft() {
			return mPaddingLeft;
		}

		public void setPaddingLeft(int mPaddingLeft) {
			this.mPaddingLeft = mPaddingLeft;
		}

		public int getPaddingTop() {
			return mPaddingTop;
		}

		public void setPaddingTop(int mPaddingTop) {
			this.mPaddingTop = mPaddingTop;
		}

		/**
		 * Get the gesture saved name
		 * 
		 * @return string gesture name
		 */
		public String getGesSavedName() {
			return mGesSavedName;
		}

		/**
		 * Set the gesture saved name
		 * 
		 * @param mGesSavedName
		 *            Gesture name
		 */
		public void setGesSavedName(String mGesSavedName) {
			this.mGesSavedName = mGesSavedName;
		}

		/**
		 * Get the gesture text name
		 * 
		 * @return string gesture name
		 */
		public String getGesName() {
			return mGesDisplayName;
		}

		/**
		 * Set the gesture text name
		 * 
		 * @param mGesName gesture name
		 */
		public void setGesName(String mGesName) {
			this.mGesDisplayName = mGesName;
		}

		/**
		 * Get icon gesture
		 * 
		 * @return mIcon Drawable - icon gesture
		 */
		public Drawable getIcon() {
			return mIcon;
		}

		/**
		 * Set icon for gesture
		 * 
		 * @param mIcon Drawable - icon gesture
		 */
		public void setIcon(Drawable mIcon) {
			this.mIcon = mIcon;
		}

		/**
		 * Get the gesture default or not
		 * 
		 * @return true gesture is default else false
		 */
		public boolean isDefault() {
			return mDefault;
		}

		/**
		 * Set the gesture default or not
		 * 
		 * @param mDefault status gesture
		 */
		public void setDefault(boolean mDefault) {
			this.mDefault = mDefault;
		}

		/**
		 * Set the context for this object
		 * 
		 * @param mContext context
		 */
		public void setContext(Context mContext) {
			this.mContext = mContext;
		}

		/**
		 * Get the context for object
		 * 
		 * @return Context of the object context
		 */
		public Context getContext() {
			return mContext;
		}

		/**
		 * Set the path where store the script
		 * 
		 * @param mPathScript
		 *            Path to the script of gesture
		 */
		public void setPathScript(String mPathScript) {
			this.mPathScript = mPathScript;
		}

		/**
		 * Get the path of script
		 * 
		 * @return Path of the script
		 */
		public String getPathScript() {
			return mPathScript;
		}

		/**
		 * Set the id for gesture object
		 * 
		 * @param mId
		 *            gesture object id
		 */
		public void setId(int mId) {
			this.mId = mId;
		}

		/**
		 * Get the id of gesture object
		 * 
		 * @return Id of gesture object
		 */
		public int getId() {
			return mId;
		}

		/**
		 * Set thumbnail for gesture
		 * 
		 * @param mThumb
		 *            thumb image of gesture
		 */
		public void setThumb(Drawable mThumb) {
			this.mThumb = mThumb;
		}

		/**
		 * Get thumbnail for gesture
		 * 
		 * @return mThumb thumb image of gesture
		 */
		public Drawable getThumb() {
			return mThumb;
		}

	}

	public static final String GESTURE_NAME_KEY = "gesture_name_key";
	public static final String GESTURE_TITLE_KEY = "gesture_title_key";
	private final int LOAD_THUMB = 10;
	private final int LOAD_FINISH = 20;
	public static final int REGISTER_GES_OK = 112;
	public static final int REGISTER_GES_CANCEL = 113;
	private final int REQ_REGISTER_GES = 111;
	private GesCustomizeAdapter mGesCustomizeAdapter; // adapter to initialize
														// list item views
	private ListView mListView; // listview of screen to display the gesture
								// items @deafault ,and added
								// by user
	private GesInfo mSelectedGesInfo; // GesInfo object to hold the gesture
										// object selected from the
										// context menu
	private AddGestureConfirmDialog mAddNewGesDialog;// dialog to add
														// gesture
														// script
														// and
														// the
														// name
														// of
														// gesture
														// via
														// input
														// by
														// user
	private CustomizeConfirmDialog mCusDlgDelete;// dialog to confirm
													// the delete
													// gesture
	private GestureLibrary mGesLibrary;
	private boolean mOnLongClickFlag = false;
	private SDCardUtil mSdCardUtil;
	private List<Bitmap> mBitmapManager = new ArrayList<Bitmap>();
	private static final int STATUS_SUCCESS = 0;

	private static final int STATUS_CANCELLED = 1;

	private static final int STATUS_NO_STORAGE = 2;

	private static final int STATUS_NOT_LOADED = 3;

	/**
	 * LOAD_THUMB refreshes the list and then starts the thumbnail task. LOAD_FINISH refreshes
	 * again once the thumbnails and paddings have been set on the GesInfo objects.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_THUMB:
				mGesCustomizeAdapter.notifyDataSetChanged();
				loadThumbGes();
				break;
			case LOAD_FINISH:
				mGesCustomizeAdapter.notifyDataSetChanged();
				break;

			}
		}
	};

	/**
	 * onCreate method
	 * 
	 * @param savedInstanceState
	 *            Bundle
	 * 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ges_list_view);

		setTitle(R.string.ges_customize_title);

		// Init list view & adapter
		mListView = (ListView) findViewById(R.id.list);
		// A transparent cache colour hint keeps the list background visible while scrolling.
		mListView.setCacheColorHint(0);
		mListView.setOnCreateContextMenuListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnCreateContextMenuListener(this);
		// Init adapter
		mGesCustomizeAdapter = new GesCustomizeAdapter(this);
		mListView.setAdapter(mGesCustomizeAdapter);

		// Init button layout
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.ges_add);
		TextView label = (TextView) findViewById(R.id.ges_add_label);
		ImageView icon = (ImageView) findViewById(R.id.ges_add_icon);

		rl.setOnClickListener(this);
		label.setOnClickListener(this);
		icon.setOnClickListener(this);

		loadGestureLibraries();

		// register media receiver event
		mSdCardUtil = new SDCardUtil(this);
		mSdCardUtil.registryMediaReceiver(new SDCardListener() {

			// Mounting and unmounting both rebuild the list from scratch, because thumbnails come
			// from a file on external storage.
			@Override
			public void onSDCardUnMounted(String strPath) {
				mGesCustomizeAdapter.clear();
				mGesCustomizeAdapter.notifyDataSetChanged();
				showContent();
			}

			@Override
			public void onSDCardMounted(String strPath) {
				mGesCustomizeAdapter.clear();
				mGesCustomizeAdapter.notifyDataSetChanged();
				showContent();
			}
		});

		// Show gesture item on screen
		showContent();
	}

	@Override
	protected void onDestroy() {
		// Recycles every thumbnail bitmap created by the load task, after which they must not be
		// drawn.
		SettingController.recycleBitmaps(mBitmapManager);
		if (mSdCardUtil != null) {
			mSdCardUtil.unRegistryMediaReceiver();
		}
		super.onDestroy();
	}

	protected boolean loadGestureLibraries() {
		// Returns false when the file cannot be loaded. mGesLibrary stays null only if fromFile
		// itself threw.
		final File path = new File(Def.PATH_GESTURE_STORE, ".gesture_file");
		boolean b = false;
		try {
			mGesLibrary = GestureLibraries.fromFile(path);
			b = mGesLibrary.load();
		} catch (Exception e) {
			// Nothing to do
		}
		return b;
	}

	private void loadThumbGes() {
		GesturesLoadTask loadGesTask = new GesturesLoadTask();
		loadGesTask.execute();
	}

	/**
	 * Show the gesture item on screen
	 * 
	 */
	private void showContent() {
		// Add default gestures into adapter
		List<GesInfo> lsDefault = new ArrayList<GesInfo>();
		lsDefault = getGesDefaultItems();
		mGesCustomizeAdapter.clear();
		mGesCustomizeAdapter.addListItems(lsDefault);
		mGesCustomizeAdapter.notifyDataSetChanged();
		// Add saved gestures into adapter
		List<GesInfo> lsSave = new ArrayList<GesInfo>();
		lsSave = getGesSavedItems();
		mGesCustomizeAdapter.addListItems(lsSave);
		mGesCustomizeAdapter.notifyDataSetChanged();

		// Load Thumbnail
		mHandler.sendEmptyMessage(LOAD_THUMB);
	}

	/**
	 * Return list items on sqlite database
	 * 
	 */
	private List<GesInfo> getGesSavedItems() {
		// Returns an empty list when the database cannot be opened.
		List<GesInfo> ls = new ArrayList<GesInfo>();
		GestureDatabaseAdapter db = new GestureDatabaseAdapter(this);
		if (db != null && db.open() != null) {
			ls = db.getAllGestureFromDB();
			db.close();
		}
		return ls;
	}

	/**
	 * Compares two string resources, so the result depends on the resource set in use.
	 */
	protected boolean isVer11() {
		String ver = getString(R.string.version);
		return ver.equals(getString(R.string.version11));
	}

	/**
	 * Get default gesture to display first on screen
	 * 
	 */
	private List<GesInfo> getGesDefaultItems() {
		List<GesInfo> ls = new ArrayList<GesInfo>();
		ls.add(new GesInfo(this, R.string.ges_home, R.drawable.ic_home,
				"gesture_home", true));
		ls.add(new GesInfo(this, R.string.ges_back, R.drawable.ic_back,
				"gesture_back", true));
		ls.add(new GesInfo(this, R.string.ges_forward, R.drawable.ic_forward,
				"gesture_forward", true));
		// The recycle-bin label is used only when the version resources match and the delete
		// resource is not "true". Otherwise the plain delete label is shown. Both use the saved
		// name "gesture_delete".
		if (isVer11() && !isDelete()) {
			ls.add(new GesInfo(this, R.string.ges_recyle_bin,
					R.drawable.ic_delete, "gesture_delete", true));
		} else {
			ls.add(new GesInfo(this, R.string.ges_delete, R.drawable.ic_delete,
					"gesture_delete", true));
		}
		ls.add(new GesInfo(this, R.string.ges_cut, R.drawable.ic_cut,
				"gesture_cut", true));
		ls.add(new GesInfo(this, R.string.ges_copy, R.drawable.ic_copy,
				"gesture_copy", true));
		ls.add(new GesInfo(this, R.string.ges_paste, R.drawable.ic_paste,
				"gesture_paste", true));
		ls.add(new GesInfo(this, R.string.ges_property, R.drawable.ic_property,
				"gesture_property", true));
		ls.add(new GesInfo(this, R.string.ges_new_folder,
				R.drawable.ic_newfolder, "gesture_new_folder", true));
		// The two bookmark gestures are listed only when isVer11 is true.
		if (isVer11()) {
			ls.add(new GesInfo(this, R.string.ges_add_bookmark,
					R.drawable.ic_addbookmark, "gesture_add_bookmark", true));
			ls.add(new GesInfo(this, R.string.ges_view_bookmark,
					R.drawable.ic_viewbookmark, "gesture_view_bookmark", true));
		}
		ls.add(new GesInfo(this, R.string.ges_share, R.drawable.icon_share,
				"gesture_share", true));
		ls.add(new GesInfo(this, R.string.ges_backtwo, R.drawable.ic_twoback,
				"gesture_backtwo", true));
		ls.add(new GesInfo(this, R.string.ges_sort, R.drawable.ic_sort,
				"gesture_sort", true));
		ls.add(new GesInfo(this, R.string.ges_select_topfile,
				R.drawable.ic_topresource, "gesture_select_topfile", true));
		ls.add(new GesInfo(this, R.string.ges_select_bottomfile,
				R.drawable.ic_bottomresource, "gesture_select_bottomfile",
				true));
		return ls;
	}

	protected boolean isDelete() {
		return getString(R.string.delete).equals("true");
	}

	/**
	 * Button onclick listener implementation
	 * 
	 * @param v
	 *            pressed view
	 */
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ges_add:
		case R.id.ges_add_label:
		case R.id.ges_add_icon:
			if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("license", false)) {
				// Show market Dialog
				ApplicationSetting.showMarketDialog(this);
			} else {
				showDialog(Def.DIALOG_NEW_GES);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Setup confirm delete gesture dialog
	 * 
	 */
	private void setupConfirmDeleteDlg() {
		mCusDlgDelete = new CustomizeConfirmDialog(this);
		mCusDlgDelete.setTitle(R.string.ges_delete_dialog_title);
		mCusDlgDelete.setIcon(R.drawable.fe_dialog);
		mCusDlgDelete.setContent(getString(R.string.ges_delete_dialog_mess,
				mSelectedGesInfo.getGesName()));
		mCusDlgDelete.setPositiveButton(R.string.btn_ok,
				new android.view.View.OnClickListener() {

					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.okButton:
							mCusDlgDelete.dismiss();
							// Do delete gesture
							doDeleteGesture();
							break;
						}
					}
				});
		mCusDlgDelete.setNegativeButton(R.string.btn_cancel,
				new android.view.View.OnClickListener() {

					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.cancelButton:
							mCusDlgDelete.dismiss();
							break;
						}
					}
				});
		mCusDlgDelete.show();
	}

	/**
	 * Setup add new gesture dialog
	 * 
	 */
	private void setupAddNewDialog() {
		mAddNewGesDialog = new AddGestureConfirmDialog(this);
		mAddNewGesDialog.setTitle(R.string.ges_add_label);
		mAddNewGesDialog.setIcon(null);
		mAddNewGesDialog.setPositiveButton(R.string.btn_ok,
				new android.view.View.OnClickListener() {

					public void onClick(View v) {
						// Add gesture - save to sqlite database
						addGesture(mAddNewGesDialog,
								mAddNewGesDialog.getNameGes(),
								mAddNewGesDialog.getScriptPath());
					}
				});
		mAddNewGesDialog.setNegativeButton(R.string.btn_cancel,
				new android.view.View.OnClickListener() {

					public void onClick(View v) {
						mAddNewGesDialog.dismiss();
					}
				});
		mAddNewGesDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatches on resultCode, not requestCode. Def.RESULT_OK carries the script file extra into
		// the add dialog, and REGISTER_GES_OK reloads the list. Any other code, including the
		// platform's OK and cancel results, reopens the add dialog.
		switch (resultCode) {
		case Def.RESULT_OK:
			String sc = data.getExtras().getString(Def.EXTRA_SCRIPT_FILE);
			mAddNewGesDialog.setScriptPath(sc);
			// Dismissing and showing again makes a dialog that is already open display the new
			// script path.
			if (mAddNewGesDialog.isShowing()) {
				mAddNewGesDialog.dismiss();
				mAddNewGesDialog.show();
			} else {
				mAddNewGesDialog.show();
			}
			break;
		case REGISTER_GES_OK:
			showContent();
			break;
		case REGISTER_GES_CANCEL:
			break;
		default:
			if (mAddNewGesDialog.isShowing()) {
				mAddNewGesDialog.dismiss();
				mAddNewGesDialog.show();
			} else {
				mAddNewGesDialog.show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		// onCreateDialog runs once per id, so fields that depend on the current state are reset
		// here each time. The add dialog starts with an empty name and script path.
		case Def.DIALOG_NEW_GES:
			mAddNewGesDialog.setNameGes("");
			mAddNewGesDialog.setScriptPath("");
			mAddNewGesDialog.show();
			break;
		case Def.DIALOG_DELETE_GES:
			// The message is rebuilt because the selected gesture may differ from the one the
			// dialog was first created for.
			mCusDlgDelete.setContent(getString(
					R.string.ges_delete_dialog_mess,
					mSelectedGesInfo.getGesName()));
			mCusDlgDelete.show();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The ids must match the ids passed to showDialog in onClick and onContextItemSelected. Any
		// other id returns the add dialog field.
		Dialog d = mAddNewGesDialog;
		switch (id) {

		case Def.DIALOG_NEW_GES:
			setupAddNewDialog();
			d = mAddNewGesDialog;
			break;

		case Def.DIALOG_DELETE_GES:
			setupConfirmDeleteDlg();
			d = mCusDlgDelete;
			break;
		}
		return d;
	}

	/**
	 * Add new gesture
	 * 
	 * @param addNewGesDialog
	 *            the dialog to input gesture name and script path
	 * @param name
	 *            name of gesture
	 * @param script
	 *            path to the script of gesture
	 */
	private void addGesture(AddGestureConfirmDialog addNewGesDialog,
			TextView name, Spinner script) {
		// Checks run in this order: name, then script, then duplicates. The dialog stays open on
		// the first two errors and is dismissed only after the duplicate check passes.
		if (!name.getText().toString().trim().equals("")) {
			// check name
			if (script != null && script.getSelectedItem() != null
					&& !script.getSelectedItem().toString().equals("")) {
				String n = name.getText().toString();
				String sc = script.getSelectedItem().toString();
				// The saved name is the lower-cased display name. Lookups in the gesture store and
				// database use this saved name.
				GesInfo gi = new GesInfo(this, n, n.toLowerCase(), sc);
				// Check identical of gesture and add
				if (gi != null && checkIdenticalGes(gi)) {
					addNewGesDialog.dismiss();
					if (saveGesture(gi)) {
						ToastUtils.show(this,
								getString(R.string.ges_add_msg_success,
										gi.getGesName()));
						showContent();
					} else {
						ToastUtils.show(this, getString(
								R.string.ges_add_msg_fail, gi.getGesName()));
					}
				} else {
					ToastUtils.show(this, R.string.ges_add_err_identical_ges);
				}
			} else {
				ToastUtils.show(this, R.string.ges_add_err_empty_script);
			}
		} else {
			ToastUtils.show(this, R.string.ges_add_err_empty_name);
		}
	}

	/**
	 * Returns true when the gesture may be added. Its name must not clash with a default label,
	 * and the database check must pass. If the database cannot be opened, the result is false and
	 * the add is refused.
	 */
	private boolean checkIdenticalGes(GesInfo gi) {
		if (gi != null && gi.getGesSavedName() != null
				&& checkIdenticalGesWithGesDefault(gi)) {
			GestureDatabaseAdapter db = new GestureDatabaseAdapter(this);
			if (db != null && db.open() != null) {
				boolean identical = db.checkIdenticalGesture(gi
						.getGesSavedName());
				db.close();
				return identical;
			}
		}
		return false;
	}

	/**
	 * True when the display name matches none of the default gesture labels, ignoring case.
	 */
	private boolean checkIdenticalGesWithGesDefault(GesInfo gi) {
		return !(gi.getGesName().equalsIgnoreCase(
				getString(R.string.ges_home))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_back))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_forward))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_delete))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_cut))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_copy))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_paste))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_property))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_new_folder))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_backtwo))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_sort))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_select_topfile))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_select_bottomfile))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_add_bookmark))
				|| gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_view_bookmark)) || gi.getGesName().equalsIgnoreCase(
						getString(R.string.ges_share)));
	}

	/**
	 * Success means the insert did not return -1. A null GesInfo or a database that cannot be
	 * opened gives false.
	 */
	private boolean saveGesture(GesInfo gi) {
		GestureDatabaseAdapter db = new GestureDatabaseAdapter(this);
		if (db != null && db.open() != null) {
			if (gi != null && db.insertNewGesture(gi) != -1) {
				return true;
			} else {
				db.close();
			}
		}
		return false;
	}

	/**
	 * Long click listener
	 * 
	 * @param v
	 *            long clicked view
	 */
	public boolean onLongClick(View v) {
		return false;
	}

	/**
	 * Context menu
	 * 
	 * @param menu
	 *            context menu
	 * @param v
	 *            current view
	 * @param menuInfo
	 *            context menu information
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		GesInfo gi = ((GesInfo) ((GesCustomizeAdapter) mListView.getAdapter()).getItem(info.position));
		// Only user-added gestures get the delete item (handled in onContextItemSelected).
		// For a default gesture no item is added, the selection is cleared and mOnLongClickFlag is
		// raised.
		if (!gi.isDefault()) {
			menu.add(0, Def.MENU_DELETE, 0, R.string.cxtGesMenu_delete);
			mSelectedGesInfo = gi;
			mOnLongClickFlag = false;
		} else {
			mSelectedGesInfo = null;
			mOnLongClickFlag = true;
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Context menu click listener method
	 * 
	 * @param item
	 *            menu item is selected
	 */
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Def.MENU_DELETE:
			showDialog(Def.DIALOG_DELETE_GES);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Delete the selected gesture
	 * 
	 */
	protected void doDeleteGesture() {
		GesInfo selectedGesture = mSelectedGesInfo;
		try {
			// Remove gestures from database
			if (selectedGesture != null) {
				GestureDatabaseAdapter db = new GestureDatabaseAdapter(this);
				GestureStore gesStore = new GestureStore();
				if (db != null && db.open() != null && gesStore != null) {
					if (!db.deleteGesture(mSelectedGesInfo)) {
						ToastUtils.show(this, getString(
								R.string.ges_del_msg_fail,
								mSelectedGesInfo.getGesName()));
					} else {
						// Remove gestures from .gesture_file
						if (gesStore != null) {
							gesStore.load(new BufferedInputStream(
									new FileInputStream(new File(
											Def.PATH_GESTURE_STORE,
											".gesture_file"))));
							ArrayList<Gesture> tmpList = new ArrayList<Gesture>();
							tmpList = gesStore.getGestures(mSelectedGesInfo
									.getGesSavedName());
							if (tmpList != null && tmpList.size() > 0) {
								Gesture g = tmpList.get(0);
								if (g != null) {
									// removeEntry drops every gesture stored under the saved name.
									// The whole store is then written back over .gesture_file.
									gesStore.removeEntry(mSelectedGesInfo
											.getGesSavedName());
									gesStore.removeGesture(mSelectedGesInfo
											.getGesSavedName(), g);
									{
										OutputStream out = null;
										try {
											out = new BufferedOutputStream(
													new FileOutputStream(
															new File(
																	Def.PATH_GESTURE_STORE,
																	".gesture_file")));
											gesStore.save(out);
										} finally {
											if (out != null)
												out.close();
										}
									}
								}
							}
						}

						// Remove from list item
						mGesCustomizeAdapter.removeItem(mSelectedGesInfo);
						mGesCustomizeAdapter.notifyDataSetChanged();
						ToastUtils.show(this, getString(
								R.string.ges_del_msg_success,
								mSelectedGesInfo.getGesName()));
					}
				}
			}
		} catch (Exception e) {
			ToastUtils.show(this, getString(R.string.ges_del_msg_fail,
					mSelectedGesInfo.getGesName()));
		}
	}

	/**
	 * Click listener of list item
	 * 
	 * @param parentAdapter
	 *            Adaptorview
	 * @param view
	 *            View
	 * @param position
	 *            Position of the item
	 * @param id
	 *            Id of item
	 */
	public void onItemClick(AdapterView<?> parentAdapter, View view,
			int position, long id) {
		// While mOnLongClickFlag is set, the next item click only resets the flag and opens no
		// editor. The flag is set by a long press on a default gesture in onCreateContextMenu.
		if (!mOnLongClickFlag) {
			// Both the add button and item clicks need the "license" preference to be true;
			// otherwise the market dialog is shown instead.
			if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("license", false)) {
				// Show market Dialog
				ApplicationSetting.showMarketDialog(this);
			} else {
				GesInfo gi = ((GesInfo) ((GesCustomizeAdapter) mListView
						.getAdapter()).getItem(position));
				Intent intent = new Intent(this, CreateGesture.class);
				intent.putExtra(GESTURE_NAME_KEY, gi.getGesSavedName());
				intent.putExtra(GESTURE_TITLE_KEY, gi.getGesName());
				startActivityForResult(intent, REQ_REGISTER_GES);
			}
		} else {
			mOnLongClickFlag = false;
		}
	}

	/**
	 * back key press method - finish this screen
	 * 
	 * @param keyCode
	 *            key code
	 * @param event
	 *            key event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is finished before super handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class GesturesLoadTask extends AsyncTask<Void, String, Integer> {
		private int mThumbnailSize;
		private int mThumbnailInset;
		private int mGesColor;
		private List<GesInfo> mItems;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Resource values and a copy of the adapter's list are taken here, on the UI thread,
			// before doInBackground uses them; the UI thread may refill the list meanwhile.
			mItems = new ArrayList<GesInfo>(mGesCustomizeAdapter.getListItems());
			final Resources resources = getResources();
			mGesColor = resources.getColor(R.color.gesture_color);
			mThumbnailInset = (int) resources.getDimension(R.dimen.gesture_thumbnail_inset);
			mThumbnailSize = (int) resources.getDimension(R.dimen.gesture_thumbnail_size);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (isCancelled())
				return STATUS_CANCELLED;
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				return STATUS_NO_STORAGE;
			}

			final GestureLibrary store = mGesLibrary;
			// The library is reloaded on every run, so gestures written to the file since onCreate
			// get thumbnails.
			if (store.load()) {
				// Walks the copy of the adapter's list and sets thumbnails on its items in place. The
				// list is refreshed later through LOAD_FINISH.
				List<GesInfo> ls = mItems;
				for (GesInfo gesInfo : ls) {
					// Cancellation is checked per item, and a cancelled run still returns
					// STATUS_SUCCESS.
					if (isCancelled())
						break;
					ArrayList<Gesture> arr = store.getGestures(gesInfo.getGesSavedName());

					if (arr != null && arr.size() > 0 && arr.get(0) != null) {
						// Compute padding
						int height = (int) arr.get(0).getBoundingBox()
								.height();
						int width = (int) arr.get(0).getBoundingBox().width();

						gesInfo = computePadding(height, width, gesInfo);

						// Each thumbnail is a square of mThumbnailSize pixels. It is kept in
						// mBitmapManager so onDestroy can recycle it.
						final Bitmap bitmap = arr.get(0).toBitmap(
								mThumbnailSize, mThumbnailSize, mThumbnailInset,
								mGesColor);
						gesInfo
								.setThumb(new BitmapDrawable(bitmap));
						mBitmapManager.add(bitmap);
					}

				}

				return STATUS_SUCCESS;
			}
			return STATUS_NOT_LOADED;
		}

		/**
		 * Writes the padding into the given GesInfo and returns that same object, not a copy.
		 */
		private GesInfo computePadding(int height, int width, GesInfo gesInfo) {
			int paddingspace = 0;
			int ratio_padding_left = 0;
			int ratio_padding_top = 0;
			int padding_left = 0;
			int padding_top = 0;
			// Centres the gesture thumbnail by padding only the shorter side. Half the size
			// difference becomes a percentage of the longer side, which is then scaled by 48 with
			// integer division. Example: height 100, width 40 gives space 30, ratio 30, left
			// padding 30 * 48 / 100 = 14. The other padding is left as it was, which is 0 on a
			// fresh GesInfo.
			if (height > width) {
				paddingspace = (height - width) / 2;
				ratio_padding_left = paddingspace * 100 / height;
				padding_left = ratio_padding_left *  48 / 100;
				gesInfo.setPaddingLeft(padding_left);
			} else {
				paddingspace = (width - height) / 2;
				ratio_padding_top = paddingspace * 100 / width;
				padding_top = ratio_padding_top *  48 / 100;
				gesInfo.setPaddingTop(padding_top);
			}
			return gesInfo;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Without storage, thumbnails from an earlier load are cleared so no stale images stay
			// on screen.
			if (result == STATUS_NO_STORAGE) {
				List<GesInfo> ls = mGesCustomizeAdapter.getListItems();
				for (GesInfo gesInfo : ls) {
					gesInfo.setThumb(null);
				}
			}

			mHandler.sendEmptyMessage(LOAD_FINISH);
		}
	}

}
