/*
 * Builds a search-options dialog that collects a file name, a file type, a search folder and two
 * check-box flags, and hands them back through getters once the caller's OK listener runs. The
 * folder field opens a SubFolderDialog, which getSubDir fills with the current folder and its
 * direct subfolders. A pick there rewrites the Safile of mCurrentSearchDir, a new SDCardFile built
 * from the starting folder. The type field opens a MimeTypeDialog, and checkMimeTypeSelected keeps
 * that dialog's checked row in step with what the user typed. The folder list stays empty until
 * setContent or getSubDir runs, and dismiss also stops the picker's background listing tasks.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

public class SearchDetailDlg extends Dialog {
    private final String TAG = SearchDetailDlg.class.getSimpleName();
    private Activity mContext;
    private TextView mTitle;
    private EditText mName;
    private TextView mMimeTypeSpinner;
    private EditText mMimeTypeEdit;
    private TextView mTxtSpinnerDir;
    private SubFolderDialog mSubFolderDialog;
    private MimeTypeDialog mmMimeTypeDialog;
    private CheckBox mSubDir;
    private CheckBox mULCase;
    private ImageView mIcon;
    private Button mOKButton;
    private Button mCancelButton;
    private BaseFile mCurrDir;
    /**
     * Last type picked in the type dialog, or its first row after construction;
     * checkMimeTypeSelected compares the typed text with it.
     */
    private String mSelectedMimeType = "";
    /**
     * Folder the search runs in: replaced on each setContent, changed in place by folder picks,
     * and read by getDirSelected.
     */
    private BaseFile mCurrentSearchDir = null;

    public SearchDetailDlg(Activity context, BaseFile currDir) {
        super(context);
        mCurrDir = currDir;
        mContext = context;
        mCurrentSearchDir = new SDCardFile(mCurrDir);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSubFolderDialog = new SubFolderDialog(mContext);
        mmMimeTypeDialog = new MimeTypeDialog(mContext);
        setContentView(R.layout.search_detail_layout);
        mOKButton = (Button) this.findViewById(R.id.okButton);
        mCancelButton = (Button) this.findViewById(R.id.cancelButton);
        mIcon = (ImageView) this.findViewById(R.id.icon_dlg);
        mTitle = (TextView) this.findViewById(R.id.title);
        mName = (EditText) this.findViewById(R.id.search_edit_searchname);
        mName.addTextChangedListener(new TextWatcher() {
            // Text as it was before the current edit, kept so an over-long edit can be rolled
            // back.
            String preText = "";

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                preText = s.toString();
            }

            public void afterTextChanged(Editable s) {
                String name = s.toString().trim();
                // Names longer than 254 characters after trimming are refused: the field goes back
                // to preText with the cursor at its end, and a toast is shown. The setText call
                // re-enters this watcher, but the restored text passes the check, so it does not
                // loop.
                if (name.length() > 254) {
                    mName.setText(preText);
                    mName.setSelection(mName.getText().toString().length());
                    ToastUtils.show(mContext, R.string.invalid_input_text_length);
                }
            }
        });
        mMimeTypeSpinner = (TextView) this.findViewById(R.id.search_spin_filetype);
        mMimeTypeEdit = (EditText) this.findViewById(R.id.search_txt_filetype);
        mSubDir = (CheckBox) this.findViewById(R.id.search_check_sub_dir);
        mULCase = (CheckBox) this.findViewById(R.id.search_check_ulcase);
        mTxtSpinnerDir = (TextView) this.findViewById(R.id.search_txtspin_searchdir);
        mTxtSpinnerDir.setBackgroundResource(android.R.drawable.btn_dropdown);
        mMimeTypeSpinner.setBackgroundResource(android.R.drawable.btn_dropdown);
        mTxtSpinnerDir.setText(mCurrDir.getVisibleString(mContext));
        mTxtSpinnerDir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                mSubFolderDialog.show();
            }
        });
        mMimeTypeSpinner.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The typed text is compared with the last picked type before the list opens, so a
                // hand-edited value does not leave the old row checked. This text is not trimmed.
                String s = mMimeTypeEdit.getText().toString();
                checkMimeTypeSelected(s);
                mmMimeTypeDialog.show();
            }
        });
        mSubFolderDialog.setOnItemClick(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (mSubFolderDialog.getAdapter() != null) {
                    // A folder may have no Safile yet; one is made on the first pick so set() has
                    // a target.
                    if (mCurrentSearchDir.getSafile() == null) {
                        mCurrentSearchDir.setSafile(new Safile());
                    }
                    // Loads the row's string id into the search folder's Safile, so getDirSelected
                    // returns it from now on.
                    mCurrentSearchDir.getSafile().set(mContext,
                            mSubFolderDialog.getStringId(position));
                    mTxtSpinnerDir.setText(mCurrentSearchDir
                            .getVisibleString(mContext));
                }
                mSubFolderDialog.dismiss();
            }
        });
        mName.setFocusable(true);
        mmMimeTypeDialog.setOnItemClick(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The picked row fills the type field and becomes the reference value for
                // checkMimeTypeSelected.
                if (mmMimeTypeDialog.getAdapter() != null) {
                    mMimeTypeEdit.setText(mmMimeTypeDialog.getAdapter().getItem(
                            position));
                    mSelectedMimeType = mmMimeTypeDialog.getAdapter().getItem(
                            position).toString();
                }
                mmMimeTypeDialog.dismiss();
            }
        });
        mMimeTypeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        LogUtils.d(TAG, "hasFocus");
                    } else {
                        LogUtils.d(TAG, "not hasFocus");
                        // Leaving the type field re-syncs the checked row with the trimmed text.
                        String s = ((EditText)v).getText().toString().trim();
                        checkMimeTypeSelected(s);
                    }
                }
            });

        // Row 0 of the type list is the default: it is checked, shown in the field and stored as
        // the selection.
        mmMimeTypeDialog.getListView().setItemChecked(0, true);
        mMimeTypeEdit.setText(mmMimeTypeDialog.getAdapter().getItem(0));
        mSelectedMimeType = mmMimeTypeDialog.getAdapter().getItem(0);
        ((LinearLayout)this.findViewById(R.id.titleView)).setBackgroundResource(android.R.drawable.title_bar_tall);
        ((RelativeLayout)this.findViewById(R.id.bottomView)).setBackgroundResource(android.R.drawable.bottom_bar);
    }

    /**
     * Checks the row of the last picked type when s equals it exactly, and unchecks it otherwise.
     * It returns false only for null s. Example: with type X picked and "X " typed, a click on the
     * type field unchecks the row because that text is untrimmed, while focus loss trims first and
     * keeps the row checked.
     */
    private boolean checkMimeTypeSelected(String s) {
        if (null != s) {
            int pos = mmMimeTypeDialog.getAdapter().getPosition(mSelectedMimeType);
            if (!s.equals(mSelectedMimeType)) {
                mmMimeTypeDialog.getListView().setItemChecked(pos, false);
            } else {
                mmMimeTypeDialog.getListView().setItemChecked(pos, true);
            }
            return true;
        }
        return false;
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

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setIcon(int resId) {
        mIcon.setImageDrawable(mContext.getResources().getDrawable(resId));
    }

    /**
     * Fills the folder picker with the current folder followed by its direct subfolders, shows the
     * current folder in the folder field, and makes row 0, the current folder, the checked row.
     */
    public void getSubDir() {
        List<String> arrDir = new ArrayList<String>();
        if (arrDir != null) {
            arrDir.addAll(getListDir(mCurrDir));
            mTxtSpinnerDir.setText(mCurrDir.getPathString());
            mTxtSpinnerDir.setText(mCurrDir.getVisibleString(mContext));
            mSubFolderDialog.getListView().setItemChecked(0, true);
            mSubFolderDialog.setSelectedItem(0);
            mSubFolderDialog.setArrDir(arrDir);
            mSubFolderDialog.setCurrDir(mCurrDir);
        }
    }

    /**
     * Returns string ids: mCurrDir's first, then each directory directly inside dir, in listFiles
     * order. A non-directory gives an empty list, and a null listing gives only the first entry.
     * The first entry comes from mCurrDir, the only argument passed here.
     */
    private List<String> getListDir(BaseFile dir) {
        List<String> result = new ArrayList<String>();
        if (dir.isDirectory()) {
            BaseFile[] files = dir.listFiles();
            result.add(mCurrDir.getStringId());
            if (files != null) {
                for (BaseFile folder : files) {
                    if (folder.isDirectory()) {
                        result.add(folder.getStringId());
                    }
                }
            }
        }
        return result;
    }

    public void setPositiveButton(int resLabel, View.OnClickListener oncl) {
        mOKButton.setText(resLabel);
        mOKButton.setOnClickListener(oncl);
    }

    public void setNegativeButton(int resLabel, View.OnClickListener oncl) {
        mCancelButton.setText(resLabel);
        mCancelButton.setOnClickListener(oncl);
    }

    /**
     * String id of the last picked folder, or of the starting folder if none was picked.
     */
    public String getDirSelected() {
        return mCurrentSearchDir.getStringId();
    }

    /**
     * Turns the type field into a filter: empty text or "*" gives "", a leading dot is dropped,
     * and anything else is kept. Example: ".txt" gives "txt", while "*.txt" has its dot at index 1
     * and stays "*.txt".
     */
    public String getMimeTypeSelected() {
        String type = "";
        String txt = mMimeTypeEdit.getText().toString().trim();
        if (!txt.equals("") && !txt.equals("*")) {
            if (txt.indexOf(".") == 0) {
                type = txt.substring(txt.indexOf(".") + 1);
            } else {
                type = txt;
            }
        }
        return type;
    }

    public String getFileName() {
        return mName.getText().toString().trim();
    }

    /**
     * Returns true when the name field holds any text at all, untrimmed, so a name made only of
     * spaces counts as text.
     */
    public boolean isEmptyFileName() {
        return null != mName && null != mName.getText() && null != mName.getText().toString() && !mName.getText().toString().equals("");
    }

    /**
     * State of the subfolder check box.
     */
    public boolean getSubDirOrNot() {
        return mSubDir.isChecked();
    }

    /**
     * State of the letter-case check box.
     */
    public boolean getULCaseOrNot() {
        return mULCase.isChecked();
    }

    /**
     * The search folder becomes a copy of the new folder before the folder list is rebuilt from
     * it, so picks in the folder dialog leave the caller's folder alone.
     */
    public void setContent(BaseFile currDir) {
        mCurrDir = currDir;
        mCurrentSearchDir = new SDCardFile(mCurrDir);
        getSubDir();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the overridden dismiss so folder-listing tasks stop; the default key
		// handling still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    public void dismiss() {
    	// Stops any folder-listing tasks the picker started before this dialog closes.
    	mSubFolderDialog.cancelListAllFolderTask();
    	super.dismiss();
    }
}
