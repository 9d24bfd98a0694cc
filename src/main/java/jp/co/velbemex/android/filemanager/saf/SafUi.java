/*
 * Drives the Storage Access Framework flow that gets a writable document tree for a USB or SD
 * storage. showGuidAndPickerIfNeed stores the device index, storage type, StorageMgr, listener and
 * param in fields. It then either reports success at once or shows a guidance dialog whose OK
 * button opens the system tree picker. The host activity must forward its onActivityResult calls
 * here; for the picker's request code, this persists the granted URI permission, stores the tree
 * in StorageMgr, saves it and posts the result to the listener. Because onActivityResult reads the
 * fields set by showGuidAndPickerIfNeed, that call has to come first.
 */
package jp.co.velbemex.android.filemanager.saf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.co.lanvebex.android.smartcopy.R;

//----------------------------------------------------------------------------
//  ＳＡＦライブラリのトップクラス.
//============================================================================
public class SafUi {

    //-------------------------------------------------------------------
    //  各種定数
    //-------------------------------------------------------------------
    private static final int OPEN_DOCUMENT_REQUEST = 777;

    /**
     * Called with true when no picker is needed or the picker returned RESULT_OK, and with false
     * when the guidance is cancelled or the picker is not confirmed. param is the caller's value
     * passed back unchanged.
     */
    public interface OnResultListener {
        public void onResult(boolean fSuccess, int param);
    }
    
    //-------------------------------------------------------------------
    //  メンバ変数
    //-------------------------------------------------------------------
    private Activity        mActivity       = null;
    private StorageMgr      mStorageMgr     = null;
    private OnResultListener mOnResultListener = null;
    private int             mParam          = 0;
    /**
     * Holds the picker outcome until the posted Runnable hands it to the listener.
     */
    private boolean         mResultFlag     = false;
    private int             mDevIndex       = -1;
    private int             mStorageType    = 0;
    private Handler         mHandler        = null;
    /**
     * Set only after a picker result has been saved, and reset to null at each new request.
     */
    private Safile          mOpenPickerPath = null;
    private boolean         mShowGuidance   = false;


    //-------------------------------------------------------------------
    //  コンストラクタ
    //-------------------------------------------------------------------
    public SafUi( Activity activity )
    {
        mActivity    = activity;
        // The Handler binds to the Looper of the thread that builds this object, so results are
        // delivered on that thread.
        mHandler     = new Handler(); 
    }
    
    public Activity getActivity(){ return mActivity; }
    public Context getContext(){ return getActivity(); }


    //-------------------------------------------------------------------
    //  ガイドを表示した後ピッカーを開く
    //-------------------------------------------------------------------
    public void showGuidAndPickerIfNeed( int devIndex, boolean fWrite, StorageMgr storageMgr, OnResultListener onResultListener, int param ) {
        // Same as the full form with fForce false.
        showGuidAndPickerIfNeed( devIndex, fWrite, storageMgr, onResultListener, param, false );
    }

    public void showGuidAndPickerIfNeed( int devIndex, boolean fWrite, StorageMgr storageMgr, OnResultListener onResultListener, int param, boolean fForce ) {

        // private データをセットアップ
        boolean fNeedPicker = false;
        mStorageType = 0;
        // If the device index is unknown or storageMgr is null, storage stays null and the
        // writability check below cannot request the picker.
        StorageMgr.StorageInfo storage = null;
        if( storageMgr != null ) {
            storage = storageMgr.getStorageInfo( devIndex );
            if( storage != null ){
                mStorageType = storage.mType;
            }
        }
        mStorageMgr      = storageMgr;
        mDevIndex        = devIndex;
        mOnResultListener  = onResultListener;
        mOpenPickerPath  = null;
        mShowGuidance    = false;
        mParam           = param;

        // ピッカーが必要かを調べる
        //   ＳＤカードは全て必要
        //   ＵＳＢは書き込みの場合のみ必要
        //   そして、未設定の場合
        if( ( mStorageType==Safile.PATHTYPE_USB) ||
            ( mStorageType==Safile.PATHTYPE_SD && fWrite ) ) {
            // ストレージ情報を持っていない、または、書き込み許可なし、の場合
            if( storage != null &&
                ( storage.mSafile == null || storage.mSafile.canWrite() == false ) )
            {
                // For example, an SD card opened only for reading never reaches here, while a USB
                // storage whose saved tree is missing or not writable does.
                fNeedPicker = true;
            }
        }
        Funcs.log("fNeedPicker = " + fNeedPicker);
        
        // 強制的に開くフラグの処理
        switch( mStorageType ){
        case Safile.PATHTYPE_USB:
        case Safile.PATHTYPE_SD:
            // fForce opens the picker even for a writable tree, but only for USB and SD.
            if( fForce )
                fNeedPicker = true;
            break;
        }

        // ピッカーを開くか
        if( fNeedPicker ){
            // ガイダンスを表示してください
            showGuidance();
        } else {
            // When no picker is needed, the listener is called synchronously, unlike the posted
            // call after a picker result.
            if( mOnResultListener != null ) {
                mOnResultListener.onResult(true, mParam);
            }
        }
    }

    //-------------------------------------------------------------------
    //  OnActivityResult
    //-------------------------------------------------------------------
    public boolean onActivityResult( int requestCode, int resultCode, Intent data )
    {
        boolean ret = false;
        switch( requestCode ) {
        case OPEN_DOCUMENT_REQUEST:
            {
                // ユーザー操作をセットアップ
                boolean fOk = false;
                // Any other result code, such as the user backing out of the picker, leaves fOk
                // false and stores nothing.
                if( resultCode == android.app.Activity.RESULT_OK )
                {
                    fOk = true;

                    final Uri uri = data.getData();

                    // uriをパーシストする
                    final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    // Persisting the read and write grants lets the app reuse this tree after a
                    // restart without asking again.
                    getContext().getContentResolver().takePersistableUriPermission(uri, takeFlags);

                    // DocumentFile
                    DocumentFile docFile = DocumentFile.fromTreeUri(getActivity(), uri);
                    // Needs mStorageMgr from showGuidAndPickerIfNeed; the tree is stored under the
                    // remembered storage type and device index.
                    boolean r = mStorageMgr.setDocTreeData( getActivity(), docFile, mStorageType, mDevIndex );

                    // データをセーブ
                    Funcs.log("setDocTreeData -> " + r);
                    r = mStorageMgr.save( getContext() );
                    Funcs.log("save -> " + r);
                    // mOpenPickerPath is set only when saving succeeded. fOk stays true either
                    // way, because it reflects only the picker's result code.
                    if( r ) 
                    {
                        StorageMgr.StorageInfo storage = mStorageMgr.getStorageInfo( mDevIndex );
                        mOpenPickerPath = (storage != null) ? storage.mSafile : null;
                    }
                }
                mResultFlag = fOk;
                // Posted rather than called directly, so the listener runs after onActivityResult
                // returns, on the Handler's thread.
                mHandler.post( new Runnable() {
                    public void run() {
                        if( mOnResultListener != null ) {
                            mOnResultListener.onResult(mResultFlag, mParam);
                        }
                    }
                } );
                // true tells the caller that this request code was handled here; other codes
                // return false so the host can process them.
                ret = true;
            }
            break;
        }
        return ret;
    }

    //-------------------------------------------------------------------
    //  ＳＡＦダイアログを開く
    //-------------------------------------------------------------------
    public void showPicker(){
        // Opens the system picker for a whole document tree, and its answer comes back through the
        // host's onActivityResult with OPEN_DOCUMENT_REQUEST.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        getActivity().startActivityForResult(intent, OPEN_DOCUMENT_REQUEST);
    }

    //-------------------------------------------------------------------
    //  ＳＡＦアクセス権を取得するためのガイダンスを表示する
    //      結果は onActivityResult()
    //-------------------------------------------------------------------
    public boolean showGuidance() {
        boolean ret = false;
        Context c = getContext();
        // With no context, nothing is shown, false is returned and the listener is not called.
        if( c != null )
        {
            float sd = c.getResources().getDisplayMetrics().density;
            int padding = (int)( 10 * sd );
            int margin = (int)( 10 * sd );

            AlertDialog.Builder ab = new AlertDialog.Builder( c );
            ab.setTitle( R.string.title_guid );
            LinearLayout layoutMain = new LinearLayout(c);
            layoutMain.setOrientation(LinearLayout.VERTICAL);
            layoutMain.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = null;
            params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            layoutMain.setLayoutParams(params);
            ab.setView( layoutMain );

            params = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WebView v = new WebView(c);
            v.setLayoutParams(params);
            // The guidance text is a bundled asset page, shown in a WebView that fills the
            // dialog's width.
            v.loadUrl("file:///android_asset/permission/permission.html");
            layoutMain.addView(v);

            ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK only opens the picker; the listener is called later from
                    // onActivityResult.
                    showPicker();
                }
            });
            // Cancel and dismissing the dialog, for example with back, both report false with the
            // stored param.
            ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if( mOnResultListener != null ) {
                        mOnResultListener.onResult(false, mParam);
                    }
                }
            });
            ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if( mOnResultListener != null ) {
                        mOnResultListener.onResult(false, mParam);
                    }
                }
            });

            // ガイダンスを表示した.
            mShowGuidance = true;
            // Callers can check through isShowGuidance() that guidance has been shown for the
            // current request.
            AlertDialog dialog = ab.create();
            dialog.show();
            ret = true;
        }
        return ret;
    }

    //=======================================================
    //  accessor
    //=======================================================
    public Safile getOpenPickerPath() {  return mOpenPickerPath;  }
    /**
     * Lets a caller replace or clear the path that a saved picker result put here.
     */
    public void setOpenPickerPath( Safile file )  {  mOpenPickerPath = file;  }

    public boolean isShowGuidance()  {  return mShowGuidance;  }
    /**
     * Lets a caller clear the guidance flag, which showGuidAndPickerIfNeed also resets to false at
     * each request.
     */
    public void    setShowGuidance(boolean f)  {  mShowGuidance = f;  }

}
