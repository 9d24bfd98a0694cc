/*
 * Lists saved bookmarks and hands the one the user picks back to the activity that launched it.
 * onCreate chooses the starting directory from the intent's file type and calls refreshList, which
 * runs a BookmarkScanner that reports back through mCurrentHandler. Picking a directory, pressing
 * back or unmounting the SD card each set a result and finish. The context menu deletes or renames
 * the bookmark held in mContextFile, which updateContextFile fills when the menu opens, so both
 * actions and the rename dialog depend on that call having run first.
 */
package jp.co.velbemex.android.filemanager.bookmark;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import jp.co.velbemex.android.filemanager.BaseBrowser;
import jp.co.velbemex.android.filemanager.controller.scanner.BookmarkScanner;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.lanvebex.android.smartcopy.R;

public class BookmarkBrowser extends BaseBrowser {
    // ------------------------------------------------------------------
    // overrides
    // ------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set layout / title
        setContentView(R.layout.default_browser_view);

        Resources res = getResources();
        setTitle(res.getString(R.string.screen_title_bookmark));

        // set home to list view
        mViewKind = EModeView.LIST;

        // make listview
        setupView();

        // disable screen gesture
        disableGesture();

        // With no extra the screen opens on the SD card; any unrecognised type finishes before a
        // scan starts.
        int fileType = getIntent().getIntExtra(Def.EXTRA_FILE_TYPE, Def.FILE_TYPE_SDCARD);

        switch (fileType) {
            case Def.FILE_TYPE_SDCARD:
                // open sdcard
                mCurrentDirectory = new SDCardFile(mHomePath);
                break;
            // No directory is assigned for this type, so the scan uses whatever mCurrentDirectory
            // already holds.
            case Def.FILE_TYPE_WEB_DAV:
                break;
            default:
                // The return keeps refreshList from starting a scan on an activity that is
                // finishing.
                finish();
                return;
        }

        refreshList();
    }

    /**
     * Left empty, which together with disableGesture in onCreate leaves the screen without gesture
     * handling.
     */
    @Override
    protected void onSetUpGesture() {
    }

    @Override
    protected void onShowDirectoryContents(DirectoryContents aContents) {
        super.onShowDirectoryContents(aContents);
        // Runs after the base class shows the results, so a long press on empty background opens
        // no bookmark menu.
        unregisterForContextMenu(mBackGroundView);
    }

    /**
     * Search is not offered here, so both search overrides do nothing.
     */
    @Override
    protected void basicSearch(String searchword) {
    }

    @Override
    protected void detailSearch(String fname, String type, String path, boolean sub, boolean cs) {
    }

    @Override
    protected void refreshList() {
        // The empty message and old rows are cleared and the progress bar shown while the new scan
        // runs.
        findViewById(R.id.empty_text).setVisibility(View.GONE);
        clearList();
        mProgressBar.setVisibility(View.VISIBLE);
        // A fresh scanner is built on each refresh and delivers its results to mCurrentHandler as
        // MESSAGE_SHOW_DIRECTORY_CONTENTS.
        mDirectoryScanner = new BookmarkScanner(mIconManagement, mCurrentDirectory, mCurrentHandler,
                MESSAGE_SHOW_DIRECTORY_CONTENTS, this);
        mDirectoryScanner.setContext(getApplicationContext());
        mDirectoryScanner.execute();
    }

    @Override
    protected void browseTo(BaseFile aDirectory) {
        // Null and plain files are ignored; a directory's string id is added to the launching
        // intent under EXTRA_BROWSER_TO and returned with RESULT_OK.
        if (aDirectory != null) {
            if (!aDirectory.isFile()) {
                Intent in = getIntent();
                in.putExtra(Def.EXTRA_BROWSER_TO, aDirectory.getStringId());
                setResult(Def.RESULT_OK, in);
                finish();
            }
        }
    }

    @Override
    protected void doSdcardMounted(String strPath) {
        super.doSdcardMounted(strPath);
    }

    @Override
    protected void doSdcardUnMounted(String strPath) {
        super.doSdcardUnMounted(strPath);

        // An unmount closes the screen with RESULT_SDCARD_ERROR instead of RESULT_OK.
        setResult(Def.RESULT_SDCARD_ERROR);
        finish();
    }

    // ------------------------------------------------------------------
    // overrides for event handlers
    // ------------------------------------------------------------------

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.cxtMenu_bookmark_title);

        menu.add(0, Def.MENU_BOOKMARK_DELETE, 0, R.string.cxtMenu_bookmark_delete);
        menu.add(0, Def.MENU_BOOKMARK_RENAME, 0, R.string.cxtMenu_bookmark_rename);

        // Stores the long-pressed row in mContextFile, which delete, rename and the rename dialog
        // all read later.
        updateContextFile(menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Def.MENU_BOOKMARK_DELETE:
                BookmarkControl.removeBookmark(this, mContextFile.getBaseFile());
                // Rescans so the deleted bookmark disappears from the list.
                refreshList();
                break;
            case Def.MENU_BOOKMARK_RENAME:
                showDialog(Def.DIALOG_RENAME_BOOKMARK);
                break;
            default:
                break;
        }
        // Reports every item as handled, unknown ids included.
        return true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case Def.DIALOG_RENAME_BOOKMARK:
                // Called before each showing of the cached dialog, so the field is refilled with
                // the current bookmark's name every time.
                EditText et = (EditText) dialog.findViewById(R.id.foldername);
                et.setText(mContextFile.getName());
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);

        switch (id) {
            case Def.DIALOG_RENAME_BOOKMARK:
                // Without a context file nothing is built, and the previously stored
                // mCurrentDialog is returned instead.
                if (mContextFile != null) {

                    final CustomizeConfirmDialog aConfirmDialog = new CustomizeConfirmDialog(this);
                    aConfirmDialog.setTitle(R.string.rename_dialog_title);
                    aConfirmDialog.setIcon(R.drawable.fe_dialog);
                    View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_folder, null);
                    view.findViewById(R.id.foldernametext).setVisibility(View.GONE);

                    final EditText editText = (EditText) view.findViewById(R.id.foldername);
                    editText.addTextChangedListener(new TextWatcher() {
                        public void afterTextChanged(Editable s) {
                        }

                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {

                        }

                        // Enables the rename button only when the trimmed text is non-empty: "  "
                        // disables it, " a " enables it.
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            String text = s.toString();
                            Button mOkOrSaveButton = aConfirmDialog.getPositiveButton();
                            String strTrim = text.trim();
                            text = strTrim;

                            if (text.equals("")) {
                                mOkOrSaveButton.setEnabled(false);
                            } else {
                                mOkOrSaveButton.setEnabled(true);
                            }

                        }
                    });

                    aConfirmDialog.setContent(view);
                    aConfirmDialog.setPositiveButton(R.string.btn_rename, new View.OnClickListener() {

                        public void onClick(View v) {
                            aConfirmDialog.dismiss();
                            // The new alias is trimmed before it is saved, so " Docs " becomes
                            // "Docs".
                            BookmarkControl.renameBookmark(BookmarkBrowser.this,
                                    mContextFile.getBaseFile(), editText.getText().toString()
                                            .trim());
                            refreshList();
                        }
                    });
                    aConfirmDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {

                        public void onClick(View v) {
                            aConfirmDialog.dismiss();
                        }
                    });

                    // The dialog is shown here and also stored in mCurrentDialog, which this
                    // method returns.
                    aConfirmDialog.show();
                    mCurrentDialog = aConfirmDialog;
                }
                break;
            default:
                break;
        }

        return mCurrentDialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without adding items, so no options menu entries appear.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The launching intent is returned unchanged, because browseTo, the only method here
            // that adds EXTRA_BROWSER_TO, finishes right after doing so.
            setResult(Def.RESULT_OK, getIntent());
            finish();
        }

        // Every key is reported as consumed, so no key gets default handling.
        return true;
    }

}
