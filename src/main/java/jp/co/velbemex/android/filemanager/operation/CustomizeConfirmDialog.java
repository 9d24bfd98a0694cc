/*
 * A general confirmation dialog built from a fixed layout with title, icon, a content area, an
 * optional text message, a check box and up to three buttons. Callers fill it through setters:
 * each button becomes visible and gets its label and listener through its own setter, and the
 * content area can take a view, a layout resource or a plain string. setEasyCopyOverlay sets it up
 * as the duplicate-file prompt with all three buttons and an unchecked "apply to all" box.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.lanvebex.android.smartcopy.R;

public class CustomizeConfirmDialog extends Dialog {

	Button     mOkButton;
	Button     mNeutralButton;
	Button     mCancelButton;
	ImageView  mIcon;
	TextView   mTitle;
	CheckBox   mCheckBox;
	LinearLayout mContentView;
	Context    mContext;

	/**
	 * Title and message start empty and the default icon is set, so a caller that sets nothing
	 * gets a blank dialog with the default icon.
	 */
	public CustomizeConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_dialog_layout);
		mOkButton      = (Button) findViewById(R.id.okButton);
		mNeutralButton = (Button) findViewById(R.id.neutralButton);
		mCancelButton  = (Button) findViewById(R.id.cancelButton);
		mIcon          = (ImageView) findViewById(R.id.icon_dlg);
		mTitle         = (TextView) findViewById(R.id.title);
		mCheckBox      = (CheckBox) findViewById(R.id.chkEasyCopyDefault);
		mContentView   = (LinearLayout) findViewById(R.id.contentView);
		mContext       = context;
		mTitle.setText("");
		((TextView) findViewById(R.id.contentTxtview)).setText("");
		mIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fe_dialog));
		LinearLayout titleView = (LinearLayout) findViewById(R.id.titleView);
		titleView.setBackgroundResource(android.R.drawable.title_bar_tall);
		LinearLayout bottomView = (LinearLayout) findViewById(R.id.bottomView);
		bottomView.setBackgroundResource(android.R.drawable.bottom_bar);
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title hides the title view; a later non-null title sets the text but does not
		// make it visible again.
		if (title != null) {
			mTitle.setText(title);
		} else {
			mTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(int resTitleId) {
		mTitle.setText(resTitleId);
	}

	public void setTitle(String title) {
		if (title != null) {
			mTitle.setText(title);
		} else {
			mTitle.setVisibility(View.GONE);
		}
	}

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

	/**
	 * Replaces anything already in the content area, so only the latest view is shown.
	 */
	public void setContent(View view) {
		mContentView.removeAllViews();
		mContentView.addView(view);
	}

	public void setContent(int id) {
		LayoutInflater factory = LayoutInflater.from(getContext());
		// Inflated with no parent, so the root layout's params from the resource are not applied.
		View view              = factory.inflate(id, null);
		mContentView.removeAllViews();
		mContentView.addView(view);
	}

	/**
	 * Check show or hide content message
	 */
	public void setContent(String content) {
		TextView contentTxtView = (TextView) findViewById(R.id.contentTxtview);
		// Null and "" both hide the message view; any other text shows it again, even after an
		// earlier hide.
		if (content != null && !content.equals("")) {
			contentTxtView.setVisibility(View.VISIBLE);
			contentTxtView.setText(content);
		} else {
			contentTxtView.setVisibility(View.GONE);
		}
	}


	public void setPositiveButton(int resLabel, View.OnClickListener oncl) {
		mOkButton.setVisibility(View.VISIBLE);
		mOkButton.setText(resLabel);
		mOkButton.setOnClickListener(oncl);
	}

	public Button getPositiveButton() {
		return mOkButton;
	}

	/**
	 * Set easy copy overlay
	 */
	public void setEasyCopyOverlay(String strContent) {
		setTitle(mContext.getString(R.string.duplicate_title));
		setIcon(R.drawable.fe_dialog);
		setContent(strContent);
		mOkButton.setVisibility(View.VISIBLE);
		mNeutralButton.setVisibility(View.VISIBLE);
		mCancelButton.setVisibility(View.VISIBLE);
		mCheckBox.setText(R.string.easycopy_duplicate_all);
		mCheckBox.setVisibility(View.VISIBLE);
		mCheckBox.setChecked(false);
	}

	/**
	 * Lets the caller read the "apply to all" choice when a button is pressed.
	 */
	public CheckBox getCheckBox() {
		return mCheckBox;
	}

	public void setNeutralButton(int resLabel, View.OnClickListener oncl) {
		mNeutralButton.setVisibility(View.VISIBLE);
		mNeutralButton.setText(resLabel);
		mNeutralButton.setOnClickListener(oncl);
	}

	public Button getNeutralButton() {
		return mNeutralButton;
	}

	public void setNegativeButton(int resLabel, View.OnClickListener oncl) {
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelButton.setText(resLabel);
		mCancelButton.setOnClickListener(oncl);
	}
}
