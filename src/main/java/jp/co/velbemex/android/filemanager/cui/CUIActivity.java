/*
 * Runs a text console screen: the user types a command into an input box, a DispatcherCommands
 * instance runs it against the current directory, and results come back as Handler messages that
 * are appended to an OutPutView inside a scrolling view. While a command runs, the input box is
 * disabled with its input type saved, and a FINISH_TASK message prints a new prompt and re-enables
 * it. Typed text is matched by prefix against the combined command list to fill a two-column
 * suggestion grid. A context menu stores a chosen browser view kind in shared preferences, then
 * hands the current directory to DefaultBrowser and closes this screen.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.DefaultBrowser;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.velbemex.android.filemanager.saf.StorageMgr;
import jp.co.lanvebex.android.smartcopy.R;

public class CUIActivity extends Activity implements StdOut {

	private static String TAG = "CUIActivity";
	/**
	 * Set to the starting path in onCreate; being static, it is shared by every instance and
	 * outlives this one.
	 */
	public static String mNextPath = "";
	private EditText mInputCommands;
	private GridView mSuggestion;
	private LinearLayout mSuggestionBorder;
	private String[] mArrCommands;
	private SugestionAdapter mSuggestionAdapter;
	private ScrollViewConsole mScrollView;
	private OutPutView mRowOutputView;
	/**
	 * Directory passed to each command; it is replaced when a command reports a new path, reset to
	 * its root on unmount for one storage type, and sent to DefaultBrowser on a mode change.
	 */
	private BaseFile mCurrentDirectory;
	private String mHomePath;
	private FrameLayout mFrameLayout;
	private SDCardUtil mSdCardUtil;
	private Handler mCUIHandler;
	private DispatcherCommands mDispatcherCmd;
	/**
	 * Holds the input type saved by disableInputCommand so enableInputCommand can restore it; it
	 * stays TYPE_NULL until the first command runs.
	 */
	private int mInputType = InputType.TYPE_NULL;
	private StorageMgr mStorageMgr = null;

	// Runnable object for scroll Bottom OutPut view
	private Runnable mScrollToBottomAction = new Runnable() {
		public void run() {
			// Scrolls only when the text is taller than the visible area; ScrollView clamps the
			// offset, so passing the full height shows the end.
			if (mRowOutputView.getViewableHeight() > mScrollView.getHeight()) {
				mScrollView.scrollTo(0, mRowOutputView.getHeight());
			}
		}
	};

	// Runnable object for scroll Top OutPut view
	private Runnable mScrollToTopAction = new Runnable() {
		public void run() {
			mScrollView.scrollTo(0, 0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.d(TAG, "onCreate");
		setContentView(R.layout.cui_layout);

		// ストレージ情報(概要)更新＆保存
		mStorageMgr = new StorageMgr(this);
		mStorageMgr.load(this);
		mStorageMgr.updateStorageInfo(this);
		mStorageMgr.save(this);

		// Must run before initUI, which reads the command arrays through CUIUtils; getString and
		// the list helpers there depend on this instance.
		CUIUtils.setAppInst(getApplication());
		Intent mIntent = getIntent();
		// Starts at the file system root unless the launching intent carries a browser_to extra; a
		// null intent or missing extras keep "/".
		mHomePath = "/";
		if (mIntent != null && mIntent.getExtras() != null && mIntent.getExtras().getString("browser_to") != null) {
			mHomePath = mIntent.getExtras().getString("browser_to");
		}
		Safile sf = new Safile();
		sf.set(this, mHomePath);
		mCurrentDirectory = new SDCardFile(sf);
		mNextPath = mHomePath;

		mSdCardUtil = new SDCardUtil(getApplicationContext());
		// Only an unmount has an effect; a mount does nothing.
		mSdCardUtil.registryMediaReceiver(new SDCardListener() {
			@Override
			public void onSDCardUnMounted(String strPath) {
				doSDCardUnMounted();
			}

			@Override
			public void onSDCardMounted(String strPath) {
				doSDCardMounted();
			}
		});

		// initHandler must come first because initUI passes mCUIHandler to the DispatcherCommands
		// it creates.
		initHandler();
		initUI();
	}

	@Override
	protected void onPause() {
		LogUtils.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		LogUtils.d(TAG, "onResume");
		super.onResume();
	}

	private void doSDCardMounted() {
		// nothing to do
	}

	private void doSDCardUnMounted() {
		// 外部ストレージの場合、ルートに戻す。
		if (mStorageMgr.getPathType(mCurrentDirectory.getSafile()) == 3) {
			mCurrentDirectory = mCurrentDirectory.getRootFolder();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.cxtMenu_title_change_display);
		// These ids are matched in onContextItemSelected. The console mode is this screen and is
		// shown disabled so it cannot be picked.
		menu.add(0, Def.MENU_LIST_DISPLAYING, 0, R.string.cxtMenu_list_displaying);
		menu.add(0, Def.MENU_ICON_DISPLAYING, 0, R.string.cxtMenu_icon_displaying);
		menu.add(0, Def.MENU_THUMB_MODE, 0, R.string.cxtMenu_thumb_mode);
		menu.add(0, Def.MENU_CUI_MODE, 0, R.string.cxtMenu_cui_mode).setEnabled(false);
		menu.add(0, Def.MENU_BROWSE_SCREEN_MODE, 0, R.string.cxtMenu_browse_screen_mode);
	}

	// Handle click context menu for chosing other screen mode
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Every branch, an unmatched id included, goes on to open DefaultBrowser; only the stored
		// view kind differs.
		switch (item.getItemId()) {
		// Switch to GRID mode
			case Def.MENU_ICON_DISPLAYING:
				saveThumbViewRefer(EModeView.GRID);
				break;
			// Switch to THUMB_RIGHT mode
			case Def.MENU_THUMB_MODE:
				saveThumbViewRefer(EModeView.THUMB_RIGHT);
				break;
			// switch to LIST mode
			case Def.MENU_LIST_DISPLAYING:
				saveThumbViewRefer(EModeView.LIST);
				break;
			// Switch to SMALL_LIST mode
			case Def.MENU_BROWSE_SCREEN_MODE:
				saveThumbViewRefer(EModeView.SMALL_LIST);
				break;
			default:
				break;
		}

		// Write Bundles to Intent.
		Intent intent = new Intent(this, DefaultBrowser.class);
		intent.setAction("jp.co.velbemex.android.filemanager.DefaultBrowser.fromCui");
		// Passes the current directory's id under Def.EXTRA_BROWSER_TO.
		intent.putExtra(Def.EXTRA_BROWSER_TO, mCurrentDirectory.getStringId());

		// Start Mode activity
		startActivity(intent);
		// Closes the console so it does not stay behind the browser on the back stack.
		finish();

		return super.onContextItemSelected(item);
	}

	/**
	 * Stores the mode as its Def view kind. Any other value writes nothing. commit() writes
	 * synchronously, so the value is stored before startActivity runs.
	 */
	private void saveThumbViewRefer(EModeView value) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = pre.edit();
		
		// onContextItemSelected only passes THUMB_RIGHT, LIST, GRID and SMALL_LIST here.
		switch (value) {
			case THUMB_LEFT:
				editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_THUMB_LEFT);
				break;
			case THUMB_RIGHT:
				editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_THUMB_RIGHT);
				break;
			case LIST:
				editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_LIST);
				break;
			case GRID:
				editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_GRID);
				break;
			case SMALL_LIST:
				editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_SMALL_LIST);
				break;
			case CUI:
				editor.putInt(Def.KEY_VIEW_KIND, Def.VIEW_KIND_CUI);
				break;
			default:
				break;
		}

		editor.commit();
	}

	// Handler from child thread
	private void initHandler() {
		// Created without a Looper argument, so it binds to the thread calling initHandler (the
		// main thread, from onCreate) and handleMessage may update views.
		mCUIHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				// Messages are told apart by ECUIMsgType ordinals in what; obj carries the string
				// for the three UPDATE types, and unknown codes are ignored.
				if (m.what == ECUIMsgType.UPDATE_STRING_COMMAND.ordinal()) {
					writeln((String)m.obj);
				} else if (m.what == ECUIMsgType.UPDATE_STRING_RESULT.ordinal()) {
					write((String)m.obj);
				} else if (m.what == ECUIMsgType.UPDATE_STRING_CURRENT_PATH.ordinal()) {
					// Update current path
					if (!mCurrentDirectory.getStringId().equals((String)m.obj)) {
						mCurrentDirectory = mCurrentDirectory.getFile(CUIActivity.this, (String)m.obj);
					}
				} else if (m.what == ECUIMsgType.FINISH_TASK.ordinal()) {
					// Prints a fresh prompt and ends the disabled state that issueCommand set.
					write(Def.CHAR_DOLLAR + " ");
					enableInputCommand();
				} else if (m.what == ECUIMsgType.CLEAR.ordinal()) {
					clearScreen();
				} else if (m.what == ECUIMsgType.EXIT.ordinal()) {
					finish();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// if task still running, cancel
		if (mDispatcherCmd.isRunningTask()) {
			mDispatcherCmd.cancelRunningTask();
			LogUtils.d(TAG, "onDestroy : stopRunningTask");
		}
		
		if (mSdCardUtil != null) {
			mSdCardUtil.unRegistryMediaReceiver();
		}
		
		LogUtils.d(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.d(TAG, "onKeyDown");
		boolean handled = false;
		// Back cancels a running command instead of leaving, and closes the screen only when
		// nothing runs; other keys return false and are not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDispatcherCmd.isRunningTask()) {
				mDispatcherCmd.cancelRunningTask();
				LogUtils.d(TAG, "stopRunningTask");
			} else {
				LogUtils.d(TAG, "finish");
				finish();
			}
			handled = true;
		}
		return handled;
	}

	private void issueCommand() {
		// Trims spaces, tabs, CR and LF from both ends; input like "   " becomes "" and only
		// prints a prompt on a new line, leaving the box enabled.
		String cmdString = CUIUtils.trimString(mInputCommands.getText().toString());
		if (CUIUtils.isNullOrEmpty(cmdString)) {
			write("\n" + Def.CHAR_DOLLAR + " ");
		} else {
			// Input stays disabled until the handler receives FINISH_TASK.
			mDispatcherCmd.executeCommand(cmdString, mCurrentDirectory);
			disableInputCommand();
		}
		// Clearing the box fires the TextWatcher with empty text, which hides the suggestions.
		mInputCommands.setText("");
	}

	protected void disableInputCommand() {
		mInputCommands.setEnabled(false);
		// Saves the current type before setting TYPE_NULL, so enableInputCommand can put it back.
		mInputType = mInputCommands.getInputType();
		// Input type = None
		mInputCommands.setInputType(InputType.TYPE_NULL);
	}

	protected void enableInputCommand() {
		mInputCommands.setEnabled(true);
		mInputCommands.setInputType(mInputType);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on every display.
		menu.clear();
		menu.add(0, Def.OPTION_MENU_CHANGEDISPLAY_ID, 0, R.string.optMenu_menu_changedisplay).setIcon(R.drawable.icon_swiching);
		menu.add(0, Def.OPTION_MENU_CLEAR_ID, 0, R.string.optMenu_menu_clear_console).setIcon(R.drawable.icon_clear);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case Def.OPTION_MENU_CHANGEDISPLAY_ID:
				// Shows the view-mode menu that initUI registered on the frame layout.
				openContextMenu(mFrameLayout);
				break;
			case Def.OPTION_MENU_CLEAR_ID:
				clearScreen();
				// Reprints the prompt after clearing so the console is ready for input.
				write(Def.CHAR_DOLLAR + " ");
				break;
		}
		return true;
	}
	
	// Initialize home screen's user interface
	@SuppressWarnings("deprecation")
	private void initUI() {
		LogUtils.d(TAG, "initUI");
		mDispatcherCmd = new DispatcherCommands(mCUIHandler);
		mArrCommands = CUIUtils.getArrayCommand();

		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		LinearLayout ll = (LinearLayout)findViewById(R.id.verticalLayout);

		// Sized from the screen height in pixels and starting with a prompt;
		// onConfigurationChanged passes the new height later.
		mRowOutputView =  new OutPutView(this, metrics.heightPixels, Def.CHAR_DOLLAR + " ");
		ll.addView(mRowOutputView);

		mScrollView = (ScrollViewConsole)findViewById(R.id.consoleScrollView);
		// The output view receives the scroll view's scroll events.
		mScrollView.setScrollViewListener(mRowOutputView);
		mInputCommands = (EditText)findViewById(R.id.inputBox);
		mSuggestion = (GridView)findViewById(R.id.sugestion_grid);
		mFrameLayout = (FrameLayout)findViewById(R.id.tmpViewForContextMenu);
		mSuggestionBorder = (LinearLayout)findViewById(R.id.sugestion_grid_border);

		mSuggestionAdapter = new SugestionAdapter(this);
		mSuggestion.setAdapter(mSuggestionAdapter);
		mSuggestion.setCacheColorHint(getResources().getColor(R.color.eden_transparent));
		mSuggestion.setSelector(R.color.eden_transparent);

		// Registration lets openContextMenu in onOptionsItemSelected show the mode menu for this
		// view.
		registerForContextMenu(mFrameLayout);

		mInputCommands.addTextChangedListener(new TextWatcher() {
			// method per character input
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.d("test1", "onTextChanged : s: " + s + " start : " + start + " before: " + before + " count: " + count);

				// Each change refilters from the whole text: for example, "l" lists every command
				// starting with l or L; empty text or no match hides the grid.
				if (s != null && s.length() > 0) {
					List<String> ls = filterString(s.toString());

					if(ls != null && ls.size() > 0) {
						visibilitySuggestion(View.VISIBLE);
						// addItems replaces the adapter's data, so earlier matches do not linger.
						mSuggestionAdapter.addItems(ls);
						mSuggestionAdapter.notifyDataSetChanged();
					} else {
						visibilitySuggestion(View.GONE);
					}
				} else {
					visibilitySuggestion(View.GONE);
				}
			}

			// method before character is input
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				LogUtils.d("test1", "beforeTextChanged: s: " + s + " start : " + start + " count: " + count + " after: " + after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtils.d("test1", "s : " + s.toString());
			}
		});

		mSuggestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String suggest = (String)mSuggestionAdapter.getItem(arg2);
				// The blank padding cell is ignored; any other pick replaces the input and moves
				// the cursor to its end, and the grid hides either way.
				if(!suggest.equals(" ")) {
					mInputCommands.setText(suggest);
					mInputCommands.setSelection(mInputCommands.getText().length());
				}
				visibilitySuggestion(View.GONE);
			}
		});

		// IME options for the input box
		mInputCommands.setImeOptions(268959744);
		// Implementation of EditorActionListener to detect input end
		mInputCommands.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// String for input confirmation 
				String s = v.getText().toString();
				LogUtils.d(TAG, s);
				// Any editor action issues the typed command, whatever its id; returning false
				// leaves the editor's own handling of the action in place.
				issueCommand();
				return false;
			}
		});
	}

	// Suggestion   hide / show
	private void visibilitySuggestion(int visible) {
		mSuggestion.setVisibility(visible);
		mSuggestionBorder.setVisibility(visible);
	}

	private List<String> filterString(String s) {
		List<String> ls = new ArrayList<String>();

		// Case-insensitive prefix match over custom commands and then Linux commands, keeping that
		// order.
		for (String rs : mArrCommands) {
			// keep the commands that start with the input text
			if (rs.toLowerCase().startsWith(s.toLowerCase())) {
				ls.add(rs);
			}
		}

		// Pad an odd number of items so the two-column grid is filled evenly.
		if(ls.size() > 0 && ls.size() % 2 != 0) {
			// For example, 3 matches become 4 with a trailing blank.
			ls.add(" ");
		}
		return ls;
	}

	// Adapter suggestion
	public class SugestionAdapter extends BaseAdapter {
		private List<String> data = new ArrayList<String>();
		private Context mContext;

		public SugestionAdapter(Context context) {
			mContext = context;
		}

		public void clear() {
			data.clear();
		}

		public void addItem(String str) {
			data.add(str);
		}

		public void addItems(List<String> ls) {
			data.clear();
			data.addAll(ls);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int i) {
			return data.get(i);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;

			// Reuses a recycled TextView when given one; all styling is reapplied each time, and
			// setHeight takes pixels, so rows do not scale with density.
			if (convertView == null) {
				tv = new TextView(mContext);
			} else {
				tv = (TextView) convertView;
			}

			tv.setText(data.get(position));
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.WHITE);
			tv.setSingleLine();
			tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			tv.setHeight(50);
			tv.setGravity(Gravity.CENTER_VERTICAL);

			return tv;
		}
	}

	@Override
	public void write(String msg) {
		mRowOutputView.appendText(msg);
		// Posting defers the scroll until after the current pass, when the view's height includes
		// the new text.
		mScrollView.post(mScrollToBottomAction);
	}

	@Override
	public void writeln(String msg) {
		mRowOutputView.appendText(msg);
		mRowOutputView.appendText("\n");
		mScrollView.post(mScrollToBottomAction);		
	}

	// write error message
	@Override
	public void printError(String error) {
		// The prefix comes from CUIUtils.getString, which needs setAppInst from onCreate.
		writeln(CUIUtils.getString(R.string.error_prefix) + error);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogUtils.d(TAG, "onConfigurationChanged");
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Gives the output view the new screen height in place of the one set in initUI.
		mRowOutputView.setupLayout(metrics.heightPixels);
		super.onConfigurationChanged(newConfig);
	}

	private void clearScreen() {
		mRowOutputView.clearAllText();
		// Returns to the top, since the emptied view no longer reaches the old offset.
		mScrollView.post(mScrollToTopAction);
	}


}
