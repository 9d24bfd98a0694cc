/*
 * Shows a preference screen for WebDAV connection settings with three entries: login account, port
 * and standard folder. Each entry opens a confirm dialog. onCreate loads the preference layout and
 * the default SharedPreferences. It then calls initListPre, which wires the three entries only
 * when the version string matches the version11 string. For each entry, initWebdavSetting builds
 * the dialog once and attaches a click listener that fills the edit fields from saved values and
 * shows the dialog. OK buttons validate the input and commit it under the WD_ACC_* keys, while
 * Cancel only dismisses.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.cui.CUIUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * Webdav Server Setting
 */
public class WebdavServerSetting extends PreferenceActivity  {
    
    /**
     * Default preferences of the application; read when filling the dialogs and written through
     * the editor made in initWebdavSetting.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Built once in initWebdavSetting and reused on every click, so its content view keeps the
     * last typed text until the click listener refills it.
     */
    private CustomizeConfirmDialog confirmAccDialog;
    private CustomizeConfirmDialog confirmPortDialog;
    private CustomizeConfirmDialog confirmFolderDialog;
    /**
     * Type codes passed to initWebdavSetting; both the dialog-building switch and the
     * click-listener switch branch on them.
     */
    public static final int WD_ACC    = 111;
    public static final int WD_PORT   = 112;
    public static final int WD_FOLDER = 113;
    
    /**
     * Inflated dialog bodies; the OK listeners and the preference click listener look up their
     * edit fields by id, so each must be assigned before its entry is tapped.
     */
    private View viewAcc;
    private View viewPort;
    private View viewFolder;
    
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_webdav_setting);
        addPreferencesFromResource(R.xml.webdav_server_setting);
        ListView listView = getListView();
        // A cache color hint of 0 makes the list's scroll cache transparent, so the window
        // background shows through while scrolling.
        listView.setCacheColorHint(0);
        // The same store that the dialogs below read from and write to.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        initListPre();
    }

    /**
     * Returns the entry name of a resource, so a preference key is written as the name of the
     * matching string resource rather than its text.
     */
    private String getKeyFromRes(int resId){
        return getResources().getResourceEntryName(resId);
    }

    /**
     * Get each key in lisview and set listener for it.
     */
    private void initListPre(){
        // Entries are wired only when the two version strings match; otherwise the three
        // preferences get no click listener and tapping them opens nothing.
        if(getString(R.string.version).equals(getString(R.string.version11))){
            String key = getKeyFromRes(R.string.title_login_account);
            initWebdavSetting(key, WD_ACC);
            key = getKeyFromRes(R.string.title_port);
            initWebdavSetting(key, WD_PORT);
            key = getKeyFromRes(R.string.title_standar_folder);
            initWebdavSetting(key, WD_FOLDER);
        }
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Starts as true so the back key is reported as consumed after finish.
        boolean consumedFlg = true;  
        switch(keyCode){  
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;  
        default:  
            consumedFlg = super.onKeyDown(keyCode, event);  
        }  
        return consumedFlg; 
    }
    
    @SuppressWarnings("deprecation")
    private void initWebdavSetting(String key, final int wdType){
        LayoutInflater inflater = LayoutInflater.from(this);
        // One editor is shared by the OK listener built in this call; each successful save commits
        // it synchronously.
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        switch (wdType) {
        case WD_ACC:
            viewAcc = inflater.inflate(R.layout.dialog_view_acc, null);
            confirmAccDialog =(new CustomizeConfirmDialog(this));
            confirmAccDialog.setTitle(R.string.title_login_account);
            confirmAccDialog.setIcon(R.drawable.fe_dialog);
            confirmAccDialog.setContent(viewAcc);
            confirmAccDialog.setPositiveButton(R.string.btn_ok,
                    new View.OnClickListener(){
                        public void onClick(View v) {
                            String us = ((EditText) viewAcc.findViewById(R.id.username_edit)).getText().toString();
                            String pss= ((EditText) viewAcc.findViewById(R.id.password_edit)).getText().toString();
                            //check username, password not empty
                            if(!CUIUtils.isNullOrEmpty(us) && !CUIUtils.isNullOrEmpty(pss)){
                                editor.putString("WD_ACC_USER", us);
                                editor.putString("WD_ACC_PASS", pss);
                                editor.commit();
                                ToastUtils.show(getApplicationContext(), R.string.wd_msg_sucess_save_login);
                                // Dismissed only after the commit, so a failed validation keeps
                                // the typed text in place.
                                confirmAccDialog.dismiss();
                            }else{
                                ToastUtils.show(getApplicationContext(), R.string.wd_msg_err_us_pss_not_empty);
                            }
                        }
                    });

            confirmAccDialog.setNegativeButton(R.string.btn_cancel,
                    new View.OnClickListener(){
                        public void onClick(View v) {
                            confirmAccDialog.dismiss();
                        }
                    });
            break;
        case WD_PORT:
            viewPort = inflater.inflate(R.layout.dialog_view_port, null);
            confirmPortDialog =(new CustomizeConfirmDialog(this));
            confirmPortDialog.setTitle(R.string.title_port);
            confirmPortDialog.setIcon(R.drawable.fe_dialog);
            confirmPortDialog.setContent(viewPort);
            confirmPortDialog.setPositiveButton(R.string.btn_ok,
                    new View.OnClickListener(){
                        public void onClick(View v) {
                            String port = ((EditText) viewPort.findViewById(R.id.port_edit)).getText().toString();
                            //check port not empty and port is number
                            if(!CUIUtils.isNullOrEmpty(port)){
                                if(CUIUtils.isNumber(port)){
                                    editor.putString("WD_ACC_PORT", port);
                                    editor.commit();
                                    ToastUtils.show(getApplicationContext(), R.string.wd_msg_sucess_save_port);
                                    confirmPortDialog.dismiss();
                                }else{
                                    ToastUtils.show(getApplicationContext(), R.string.wd_msg_err_not_number_port);
                                }
                            }else{
                                ToastUtils.show(getApplicationContext(), R.string.wd_msg_err_port_not_empty);
                            }
                        }
                    });
            confirmPortDialog.setNegativeButton(R.string.btn_cancel,
                    new View.OnClickListener(){
                        public void onClick(View v) {
                            confirmPortDialog.dismiss();
                        }
                    });
            break;
        case WD_FOLDER:
            viewFolder = inflater.inflate(R.layout.dialog_view_folder, null);
            confirmFolderDialog =(new CustomizeConfirmDialog(this));
            confirmFolderDialog.setTitle(R.string.title_standar_folder);
            confirmFolderDialog.setIcon(R.drawable.fe_dialog);
            confirmFolderDialog.setContent(viewFolder);
            confirmFolderDialog.setPositiveButton(R.string.btn_ok,
                    new View.OnClickListener(){
                        public void onClick(View v) {
                            EditText folder = ((EditText) viewFolder.findViewById(R.id.folder_edit));
                            //check folder not empty
                            if(folder.getText() != null && !CUIUtils.isNullOrEmpty(folder.getText().toString())){
                                editor.putString("WD_ACC_FOLDER", folder.getText().toString());
                                editor.commit();
                                ToastUtils.show(getApplicationContext(), R.string.wd_msg_sucess_save_folder);
                                confirmFolderDialog.dismiss();
                            }else{
                                ToastUtils.show(getApplicationContext(), R.string.wd_msg_err_folder_not_empty);
                            }
                            
                        }
                    });
            confirmFolderDialog.setNegativeButton(R.string.btn_cancel,
                    new View.OnClickListener(){
                        public void onClick(View v) {
                            confirmFolderDialog.dismiss();
                        }
                    });
            break;
        // An unknown type builds no dialog, and the click listener below then does nothing for it
        // either.
        default:
            break;
        }

        // Looks the entry up by the resource-entry-name key, so that key must exist in
        // webdav_server_setting.
        Preference preference = findPreference(key);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                switch (wdType) {
                case WD_ACC:
                    //fill the edit texts with the saved values
                    String us = mSharedPreferences.getString("WD_ACC_USER", Def.DEFAULT_USER_WEBDAV);
                    String pss = mSharedPreferences.getString("WD_ACC_PASS", Def.DEFAULT_PASS_WEBDAV);
                    ((EditText) viewAcc.findViewById(R.id.username_edit)).setText(us);
                    ((EditText) viewAcc.findViewById(R.id.password_edit)).setText(pss);
                    confirmAccDialog.show();
                    break;
                case WD_PORT:
                    String port = mSharedPreferences.getString("WD_ACC_PORT", Def.DEFAULT_PORT_WEBDAV);
                    ((EditText) viewPort.findViewById(R.id.port_edit)).setText(port);
                    confirmPortDialog.show();
                    break;
                case WD_FOLDER:
                    String folder = mSharedPreferences.getString("WD_ACC_FOLDER", Def.DEFAULT_ROOT_WEBDAV);
                    ((EditText) viewFolder.findViewById(R.id.folder_edit)).setText(folder);
                    confirmFolderDialog.show();
                    break;
                default:
                    break;
                }
                // Returning false leaves the click unhandled, so the default preference click
                // behaviour still runs after the dialog is shown.
                return false;
            }
        });
    }
}
