/*
 * A dialog for naming a gesture and choosing a script file for it, built from a fixed layout with
 * title bar, icon, name field, script spinner and two buttons. Tapping the spinner area does not
 * open the spinner; it saves the typed name and current selection into fields, starts a file
 * browser for a result, and dismisses the dialog. The chosen path is shown again through
 * setScriptPath, which keeps the spinner adapter at a single entry. A text watcher caps the name
 * at 254 characters by reverting to the last accepted text.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.velbemex.android.filemanager.GetFileBrowser;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

public class AddGestureConfirmDialog extends Dialog {

	Button     mOkButton;

	Button     mCancelButton;
	ImageView  mIcon;

	TextView   mTitle;

	EditText   mNameGes;

	Spinner    mScriptPath;
	Context    mContext;
	String     mCurrName   = "";
	String     mCurrScript = "";

	ArrayAdapter<CharSequence> mSciptAdapter = null;
	final String TAG            = "AddGestureConfirmDialog";

	/**
	 * The layout is set and all views are looked up here, so every setter below can be used right
	 * after construction.
	 */
	public AddGestureConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_add_ges_dialog_layout);
		mOkButton     = (Button) findViewById(R.id.okButton);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		mIcon         = (ImageView) findViewById(R.id.icon_dlg);
		mTitle        = (TextView) findViewById(R.id.title);
		mNameGes      = (EditText) findViewById(R.id.add_ges_name_edit);
		mScriptPath   = (Spinner) findViewById(R.id.add_ges_script_spiner);
		mContext      = context;
		mTitle.setText("");
		mIcon.setImageDrawable(mContext.getResources().getDrawable(
				R.drawable.fe_dialog));

		// The adapter starts empty and is filled only through setScriptPath.
		mSciptAdapter = new ArrayAdapter<CharSequence>(mContext,
				android.R.layout.simple_spinner_item);
		mScriptPath.setAdapter(mSciptAdapter);
		FrameLayout framelayout = (FrameLayout) findViewById(R.id.frame_spinner);
		TextView clickArea      = (TextView) framelayout.findViewById(R.id.spinner_click);
		// The listener is attached to a text view lying over the spinner, which catches the taps
		// meant for the spinner.
		clickArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.spinner_click:
				case R.id.add_ges_script_spiner:
					// Name and script are copied into fields before dismissing, so they can still
					// be read after the dialog closes; mCurrScript keeps its older value when
					// nothing is selected.
					mCurrName    = mNameGes.getText().toString();
					if(mScriptPath!=null && mScriptPath.getSelectedItem() != null) {
						mCurrScript  = mScriptPath.getSelectedItem().toString();
					}
					// The result goes to the host Activity with REQ_CODE_BROWSE_FILE_SCRIPT; the
					// cast requires mContext to be an Activity.
					Intent intent = new Intent(mContext, GetFileBrowser.class);
					intent.setAction("jp.co.velbemex.android.filemanager.SearchResult.DETAIL");
					((Activity) mContext).startActivityForResult(intent, Def.REQ_CODE_BROWSE_FILE_SCRIPT);
					dismiss();
					break;
				default:
					break;
				}
			}

		});

		LinearLayout titleView = (LinearLayout) findViewById(R.id.titleView);
		titleView.setBackgroundResource(android.R.drawable.title_bar_tall);
		RelativeLayout bottomView = (RelativeLayout) findViewById(R.id.bottomView);
		bottomView.setBackgroundResource(android.R.drawable.bottom_bar);
		// Registered last, after the views exist; text set later through setNameGes also goes
		// through the length check.
		preventGestureNameLength();
	}

	/**
	 * Last name that passed the length check, restored when an edit makes the text too long.
	 */
	String mPrevName = "";

	private void preventGestureNameLength(){

		mNameGes.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence cs, int start, int before, int count) {
				LogUtils.d(TAG, "onTextChanged");
				// Up to 254 characters is accepted and saved. A paste that makes it 260 restores
				// the previous text, moves the cursor to the end and shows a toast; that setText
				// fires this method again with the short text, which is simply saved again.
				if (cs.length() <= 254) {
					mPrevName = cs.toString();
				} else {
					mNameGes.setText(mPrevName);
					mNameGes.setSelection(mNameGes.getText().toString().length());
					ToastUtils.show(mContext, R.string.invalid_input_text_length);
				}
			}

			public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
				LogUtils.d(TAG, "beforeTextChanged");
			}

			public void afterTextChanged(Editable arg0) {
				LogUtils.d(TAG, "afterTextChanged");
			}
		});
	}

	/**
	 * Returns the EditText typed as TextView.
	 */
	public TextView getNameGes() {
		return mNameGes;
	}

	public void setNameGes(EditText nameGes) {
		this.mNameGes = nameGes;
	}

	public Spinner getScriptPath() {
		return mScriptPath;
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	@Override
	public void setTitle(int resTitleId) {
		mTitle.setText(resTitleId);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * A null icon hides the image view; a later non-null icon sets the image but does not make it
	 * visible again.
	 */
	public void setIcon(Drawable icon) {
		if (icon == null) {
			mIcon.setVisibility(View.GONE);
		} else {
			mIcon.setImageDrawable(icon);
		}
	}

	public void setIcon(int resId) {
		mIcon.setImageDrawable(mContext.getResources().getDrawable(resId));
	}


	public void setPositiveButton(int resLabel, View.OnClickListener oncl) {
		mOkButton.setVisibility(View.VISIBLE);
		mOkButton.setText(resLabel);
		mOkButton.setOnClickListener(oncl);
	}

	/**
	 * The adapter never holds more than one entry: a path replaces the old one, and null leaves
	 * the spinner empty.
	 */
	public void setScriptPath(String strScript) {
		if (strScript != null) {
			mSciptAdapter.clear();
			mSciptAdapter.add(strScript);
		} else {
			mSciptAdapter.clear();
		}
		mSciptAdapter.notifyDataSetChanged();
	}

	/**
	 * A null name is ignored, keeping the current text.
	 */
	public void setNameGes(String strName) {
		if (strName != null) {
			this.mNameGes.setText(strName);
		}
	}

	public void setNegativeButton(int resLabel, View.OnClickListener oncl) {
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setText(resLabel);
		mCancelButton.setOnClickListener(oncl);
	}
}
