/*
 * Shows the recycle bin folder as a list and lets the user restore, delete or empty its entries.
 * onCreate fixes the list view, picks the directory from the intent's file type and calls
 * refreshList(), which runs a RecycleBinScanner that reports through mCurrentHandler;
 * onShowDirectoryContents then shows the result. A long press records the pressed entry through
 * updateContextFile, and both the context menu and opening an entry go to doContextItemSelected.
 * That method starts a RestoreTask, opens the base class's delete dialog, or opens the empty-bin
 * confirmation that runs EmptyRecycleBinTask. Back returns RESULT_OK, an SD card unmount finishes
 * with RESULT_SDCARD_ERROR, and search and the options menu do nothing.
 */
package jp.co.velbemex.android.filemanager.recyclebin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import jp.co.velbemex.android.filemanager.BaseBrowser;
import jp.co.velbemex.android.filemanager.controller.scanner.RecycleBinScanner;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.DirectoryContents;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;
import jp.co.velbemex.android.filemanager.data.RecycleBinFileInfo;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.EmptyRecycleBinTask;
import jp.co.velbemex.android.filemanager.operation.FileDeleteTask;
import jp.co.velbemex.android.filemanager.operation.RestoreTask;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * ごみ箱フォルダを表示する
 *
 */
public class RecycleBinBrowser extends BaseBrowser
{
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // レイアウトの設定
        setContentView(R.layout.default_browser_view);

        // ウィンドウタイトル変更
        setTitle(getResources().getString(R.string.screen_title_recycle_bin));
        
        // The view kind is fixed to LIST before setupView() builds the list or grid, so this
        // screen always opens as a list.
        mViewKind = EModeView.LIST;
        
        // リスト、グリッドのセットアップ
        setupView();
        
		// ジェスチャーを無効化する
		disableGesture();
        
        Intent i = getIntent();
        // A missing "file_type" extra counts as an SD card. WebDAV keeps the current
        // mCurrentDirectory. Any other value closes the screen before refreshList() is reached.
        int intentFileType = i.getIntExtra(Def.EXTRA_FILE_TYPE, Def.FILE_TYPE_SDCARD);
        switch (intentFileType)
        {
        case Def.FILE_TYPE_WEB_DAV:
            // フォルダブラウザ
            break;
        case Def.FILE_TYPE_SDCARD:
            // The scan starts at the base class's mHomePath, wrapped as an SD card file.
            mCurrentDirectory = new SDCardFile(mHomePath);
            break;
        default:
            finish();
            return;
        }
        // Reached only for the SD card and WebDAV types, and starts the first scan.
        refreshList();
        
    }
    
	/**
	 * 選択中のファイルの削除確認を行う
	 */
	@Override
	protected void openFileFolder() {
		// Opening an entry never opens the file. It starts the same delete confirmation as the
		// context menu's delete item.
		doContextItemSelected(Def.MENU_RECYCLEBIN_DELETE);
	}
	
	/**
	 * ディレクトリ内容を表示し、ごみ箱では背景のコンテキストメニューを無効にする
	 *
	 * @param result
	 */
	@Override
	protected void onShowDirectoryContents(DirectoryContents result) {
		super.onShowDirectoryContents(result);
		unregisterForContextMenu(mBackGroundView);
	}
	
	
	/**
	 * リストを長押しした際のメニュー表示
	 *
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo)
    {
		// Restore, delete and empty are added in that order, and their ids are the values
		// doContextItemSelected switches on.
		menu.setHeaderTitle(R.string.cxtMenu_recyclebin_title);
		menu.add(Menu.NONE, Def.MENU_RECYCLEBIN_RESTORE, Menu.NONE, R.string.cxtMenu_recyclebin_restore);
        menu.add(Menu.NONE, Def.MENU_RECYCLEBIN_DELETE, Menu.NONE, R.string.cxtMenu_recyclebin_delete);
        menu.add(Menu.NONE, Def.MENU_RECYCLEBIN_EMPTY, Menu.NONE, R.string.cxtMenu_recyclebin_empty);

        // The handlers below read mContextFile, so the pressed entry has to be recorded here when
        // the menu opens.
        updateContextFile(menuInfo);
    }
	
	@Override
	protected void deleteFileOrFolder() {
		
		// The cast throws ClassCastException if the selected entry is not a RecycleBinFileInfo.
		// The id picks the bin record that belongs to this base file.
		RecycleBinFileInfo info = (RecycleBinFileInfo) mContextFile;
		
		// ごみ箱のリストからも削除する
		RecycleBinControl.removeBinItem(this, info.getBaseFile(), info.getId());
		
		// ファイルを削除する
		mTask = new FileDeleteTask(this, mDeleteList, getString(R.string.file_deleting), mCurrentHandler, MESSAGE_REFERSH, mLog);
        mTask.execute();
        
        // ファイル一覧をリフレッシュする
        refreshList();
	}
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	// Every item id is consumed with true, including ids this screen does not handle.
    	doContextItemSelected(item.getItemId());
        return true;
    }
    
	private void doContextItemSelected(int id)
	{
		switch (id)
		{
        	case Def.MENU_RECYCLEBIN_DELETE:
        		
        		// A one-element delete list. The delete dialog comes from the base class's
        		// onCreateDialog, because this class only builds the empty-bin confirmation.
        		mDeleteList = new FileInfo[1];
                mDeleteList[0] = mContextFile;
                showDialog(Def.DIALOG_DELETE);
            	break;
            	
        	case Def.MENU_RECYCLEBIN_RESTORE:
        		// リストアを選択された場合
        		RecycleBinFileInfo[] restoreFiles = new RecycleBinFileInfo[1];
        		// The same ClassCastException rule applies as on the delete path. The task
        		// restores only this one entry and reports MESSAGE_REFERSH to mCurrentHandler.
        		restoreFiles[0] = (RecycleBinFileInfo) mContextFile;
        		mTask = new RestoreTask(this, restoreFiles, getString(R.string.file_restoring), mCurrentHandler, MESSAGE_REFERSH, mLog, mMimeTypes);
        		mTask.execute();
        		break;
        		
            case Def.MENU_RECYCLEBIN_EMPTY:
                
                // The confirmation is built below. It asks before every file in the bin is removed.
                showDialog(Def.DIALOG_RECYCLE_BIN_EMPTY_CONFIRM);
            	break;
            	
            default:
            	break;
		}
	}
	
	protected void exit()
    {
    	// The running directory scan is stopped before the screen closes, and the launching intent
    	// is handed back as result data with RESULT_OK.
    	stopDirScanner();
		Intent data = getIntent();
		setResult(Def.RESULT_OK, data);
        finish();
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// ごみ箱画面ではメニューの項目無し
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog ret = null;
		
		switch (id)
		{
		case Def.DIALOG_RECYCLE_BIN_EMPTY_CONFIRM:
		{
			// This is a local final variable despite the m prefix, so both button listeners can
			// dismiss this exact dialog.
			final CustomizeConfirmDialog mEmptyConfirmDialog = new CustomizeConfirmDialog(this);
			ret = mEmptyConfirmDialog;
			// Not cancelable, so back or an outside touch cannot close it; only OK or Cancel can.
			mEmptyConfirmDialog.setCancelable(false);
			mEmptyConfirmDialog.setTitle(getString(R.string.recycle_empty_active_confirm_title));
			mEmptyConfirmDialog.setIcon(R.drawable.fe_dialog);
			mEmptyConfirmDialog.setContent(getString(R.string.recycle_empty_active_confirm_mess));

			mEmptyConfirmDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener()
			{
				@Override
				public void onClick(View view) {
					// The dialog closes before the empty task starts, while Cancel only closes it.
					mEmptyConfirmDialog.dismiss();
					// 全ファイル物理削除を行う
					doEmptyTask();
				}
			});
			
			mEmptyConfirmDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mEmptyConfirmDialog.dismiss();
				}
			});
			
			mEmptyConfirmDialog.show();
			break;
		}
		default:
			// Other ids, DIALOG_DELETE among them, use the base class's dialogs.
			ret = super.onCreateDialog(id);
			break;
		}
		return ret;
	}
	
	private void doEmptyTask()
	{
		// Empties the folder from RecycleBinControl.getBinFolder() and reports MESSAGE_REFERSH to
		// mCurrentHandler. This local mTask shadows the field of the same name, so the field keeps
		// its previous task.
		EmptyRecycleBinTask mTask = new EmptyRecycleBinTask(this, RecycleBinControl.getBinFolder(), getResources().getString(R.string.recycle_empty_tast_title), mCurrentHandler, MESSAGE_REFERSH, true);
		mTask.execute();
	}
    
    @Override
    protected void doSdcardMounted(String strPath) {
    	super.doSdcardMounted(strPath);
    }
    
    @Override
    protected void doSdcardUnMounted(String strPath) {
    	super.doSdcardUnMounted(strPath);
		// Unlike exit(), no data intent is returned here and the scanner is not stopped.
		setResult(Def.RESULT_SDCARD_ERROR);
        finish();
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through exit(). Every key returns true, so all other keys are swallowed as
        // well.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 「戻る」ボタンを押したら一つ前の画面へ遷移する.
            	exit();
                break;
            default:
                break;
        }

        return true;
    }
	
	@Override
	protected void basicSearch(String keyWord) {
		// ごみ箱フォルダの検索は行わない
		return;
	}
	
	@Override
    protected void detailSearch(String key, String mimetype, String folder, boolean subdir,
			boolean ulc) {
		// ごみ箱フォルダの検索は行わない
		return;
	} 
	
	@Override
	protected void refreshList()
	{
		// 空表示のテキストを非表示にする
		findViewById(R.id.empty_text).setVisibility(View.GONE);
		
		// リストを消す
		clearList();

		// リストの更新を開始する
		mProgressBar.setVisibility(View.VISIBLE);
		// Rescans mCurrentDirectory. The scanner reports to mCurrentHandler with
		// MESSAGE_SHOW_DIRECTORY_CONTENTS.
		mDirectoryScanner = new RecycleBinScanner(mIconManagement, mCurrentDirectory, mCurrentHandler, MESSAGE_SHOW_DIRECTORY_CONTENTS, this);
		// Results arrive later on mCurrentHandler, so the list stays cleared until then.
		mDirectoryScanner.execute();
	}
	//ジェスチャーを実装するときはOverrideする
	@Override
	protected void onSetUpGesture(){}
	
}
