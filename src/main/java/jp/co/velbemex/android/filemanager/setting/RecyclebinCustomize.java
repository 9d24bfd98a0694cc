/*
 * Builds the recycle-bin settings screen from an XML preference resource and gives each entry its
 * behaviour. The auto-empty checkbox starts or stops the empty schedule. The period list updates
 * its summary and restarts that schedule. The size entry opens a dialog for a number and a unit. A
 * new size limit is held in mPreSize and mPreSizeUnit until commitSizeSettingValue writes it. If
 * the limit is smaller than the bin's current size, the empty-bin confirmation must be accepted
 * first, and accepting it also runs EmptyRecycleBinTask with mCurrentHandler. Static helpers read
 * the same default shared preferences for other callers.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.operation.CustomizeConfirmDialog;
import jp.co.velbemex.android.filemanager.operation.EmptyRecycleBinTask;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.lanvebex.android.smartcopy.R;

public class RecyclebinCustomize extends PreferenceActivity {

    private static final String TAG = "[FE] RecyclebinCustomize";

    /**
     * Message code for handleMessage; it re-checks the bin and enables or disables the "empty now"
     * entry to match.
     */
    private static final int MESSAGE_REFERSH = 0;
    /**
     * 一時的な保存期間（日数）。
     */
    private static int mPeriod = 0;
    /**
     * Created in onCreate on the UI thread and passed to EmptyRecycleBinTask, so messages it
     * receives are handled on that thread.
     */
    protected Handler mCurrentHandler = null;
    /**
     * Pending size and unit index from the size dialog. -1 means nothing is pending, and
     * commitSizeSettingValue writes only when both are 0 or more.
     */
    private int mPreSize = -1;
    private int mPreSizeUnit = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(TAG, "onCreate");
        // Forwards to the overridable handleMessage method, so a subclass can handle more message
        // codes.
        mCurrentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                RecyclebinCustomize.this.handleMessage(msg);
            }
        };

        // Must run before the init calls below, because they look preferences up by key and
        // dereference the result.
        addPreferencesFromResource(R.xml.recyclebin_preferences);
        // A cache hint of 0 is transparent, so the list keeps showing the background drawable
        // while it scrolls.
        getListView().setCacheColorHint(0);
        getListView().setBackgroundDrawable(getApplicationContext().getResources()
                .getDrawable(R.drawable.background_normal));

        initPeriodCheckbox();

        initSizeCheckbox();

        initPeriodValue();

        initSizeValueSetting();

        initEmptySetting();
    }

    /**
     * Keeps the "empty now" entry usable only while the bin has content.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_REFERSH: {
                String key = getKeyFromRes(R.string.recycle_setting_empty_now);
                Preference pre = getPreferenceScreen().findPreference(key);
                if (RecycleBinControl.isEmpty()) {
                    pre.setEnabled(false);
                } else {
                    pre.setEnabled(true); 
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 返回mPeriod 
     */
    public static int getPreservePeriodDay() {
        return mPeriod;
    }

    /**
     * 設定一時的なの保留期間
     * @param period
     */
    public static void preservePeriodDay(int period) {
        mPeriod = period;
    }

    /**
     * ごみ箱最大サイズ設定
     */
    private void initSizeValueSetting() {
        String key = getKeyFromRes(R.string.recycle_setting_size);
        Preference pre = getPreferenceScreen().findPreference(key);
        pre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Without the stored "license" flag, the click shows the purchase dialog and
                // returns true. With the flag, it opens the size dialog and returns false.
                boolean checkLicense = false;
                boolean resutl = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                        "license", false);
                if (!resutl) {
                    showMarketDialog();
                    checkLicense = true;
                } else {
                    showDialog(Def.DIALOG_RECYCLE_BIN_SIZE_SETTING);
                }
                return checkLicense;
            }
        });
    }

    public static boolean getCheckMaxSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Def.KEY_RECYCLE_BIN_CHECK_SIZE, false);
    }

    public static boolean getCheckPeriod(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Def.KEY_RECYCLE_BIN_CHECK_PERIOD, false);
    }

    /**
     * Returns the limit in bytes, built from the saved size and unit index, or from the defaults
     * in Def when nothing is saved.
     */
    public static long getMaxBinSize(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        int size = pre.getInt(Def.KEY_RECYCLE_BIN_SIZE_SAVED_VALUE, Def.RECYCLE_BIN_DEFAULT_SIZE_VALUE);
        int unitIndex = pre.getInt(Def.KEY_RECYCLE_BIN_SIZE_UNIT_SAVED_VALUE, Def.RECYCLE_BIN_DEFAULT_SIZE_UNIT);
        return computeMaxBinSize(size, unitIndex);
    }

    /**
     * Multiplies by 1024 once for each unit step plus one. For example, size 5 with index 1 gives
     * 5 × 1024 × 1024 = 5,242,880. The long result avoids the int overflow that large sizes would
     * cause.
     */
    private static long computeMaxBinSize(int maxSize, int unitIndex) {
        long size = maxSize;
        for (int i = 0; i < unitIndex + 1; i++) {
            size *= 1024;
        }
        return size;
    }

    /**
     * 取得ごみ箱完全削除期間
     * 
     * @param context
     * @return 保留期間（Day）
     */
    public static int getDayPeriod(Context context) {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
        String periodDay = pre.getString(Def.KEY_RECYCLE_BIN_PERIOD_VALUE,
                context.getString(R.string.recycle_setting_period_default_value));
        // Throws NumberFormatException if the stored or default period string is not a whole
        // number.
        return Integer.parseInt(periodDay);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // This runs on every show of the size dialog. It reloads the saved size and unit, so
            // text typed before a cancel is not shown again.
            case Def.DIALOG_RECYCLE_BIN_SIZE_SETTING: {
                SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(RecyclebinCustomize.this);
                int size = pre.getInt(Def.KEY_RECYCLE_BIN_SIZE_SAVED_VALUE, Def.RECYCLE_BIN_DEFAULT_SIZE_VALUE);
                EditText sizeTxt = (EditText) dialog.findViewById(R.id.size_setting);
                sizeTxt.setText(Integer.toString(size));
                // Puts the cursor after the last digit, so typing continues from the end.
                sizeTxt.setSelection(sizeTxt.getText().toString().length());
                Spinner spinner = (Spinner) dialog.findViewById(R.id.size_unit);
                int unitIndex = pre.getInt(Def.KEY_RECYCLE_BIN_SIZE_UNIT_SAVED_VALUE, Def.RECYCLE_BIN_DEFAULT_SIZE_UNIT);
                // The saved index is used directly as the spinner position, matching how the OK
                // handler stores it.
                spinner.setSelection(unitIndex);
                break;
            }
            default:
                break;
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Stays null only until one of the cases below runs; unknown ids fall through to the
        // superclass.
        Dialog dialog = null;
        switch (id) {
            case Def.DIALOG_RECYCLE_BIN_SIZE_SETTING: {
                // The activity's managed-dialog mechanism keeps the dialog this method returns.
                // Later shows of the same id go through onPrepareDialog instead.
                final CustomizeConfirmDialog sizeSettingDialog = new CustomizeConfirmDialog(this);
                sizeSettingDialog.setTitle(R.string.recycle_setting_size_dialog_title);
                sizeSettingDialog.setIcon(R.drawable.fe_dialog);
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_size_setting, null);
                final EditText sizeTxt = (EditText) view.findViewById(R.id.size_setting);
                // Set before the watcher is attached, so this text does not change the OK button.
                // onPrepareDialog replaces it with the saved size.
                sizeTxt.setText("0");
                sizeTxt.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty text disables OK without a message. Text that does not parse as an
                        // int, including values beyond the int range, or that parses to zero
                        // disables OK and shows a toast. Any other int enables OK.
                        String newValue = s.toString().trim();
                        if (newValue.equals("")) {
                            sizeSettingDialog.getPositiveButton().setEnabled(false);
                        } else {
                            try {
                                int value = Integer.parseInt(newValue);
                                if (value == 0) {
                                    // Sends zero into the same catch path as a parse failure, so
                                    // both are reported the same way.
                                    throw new Exception();
                                }
                                sizeSettingDialog.getPositiveButton().setEnabled(true);
                            } catch (Exception e) {
                                sizeSettingDialog.getPositiveButton().setEnabled(false);
                                ToastUtils.show(RecyclebinCustomize.this, R.string.recycle_setting_size_invalid);
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                // The unit names come from a string array, and a spinner position is the unit
                // index that computeMaxBinSize uses.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                        getResources().getStringArray(R.array.recycle_setting_size));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                final Spinner spinner = (Spinner) view.findViewById(R.id.size_unit);
                spinner.setAdapter(adapter);

                sizeSettingDialog.setContent(view);
                sizeSettingDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sizeSettingDialog.dismiss();
                        // The values are held as pending and only written by
                        // commitSizeSettingValue. A limit below the bin's current size must be
                        // confirmed in the empty-bin dialog first.
                        mPreSize = Integer.parseInt(sizeTxt.getText().toString());
                        // ArrayAdapter uses the position as the item id, so this is the spinner
                        // position.
                        mPreSizeUnit = (int) spinner.getSelectedItemId();
                        // For example, 100 with unit index 1 gives 104,857,600 bytes, which is
                        // compared with the bin's current real size.
                        long newBinSize = computeMaxBinSize(mPreSize, mPreSizeUnit);
                        if (newBinSize < RecycleBinControl.getRealBinSize()) {
                            showDialog(Def.DIALOG_RECYCLE_BIN_EMPTY_CONFIRM);
                        } else {
                            commitSizeSettingValue();
                        }
                    }
                });
                sizeSettingDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sizeSettingDialog.dismiss();
                    }
                });
                sizeSettingDialog.show();
                dialog = sizeSettingDialog;
                break;
            }
            case Def.DIALOG_RECYCLE_BIN_EMPTY_CONFIRM: {
                // Opened from two places: after a too-small size limit, and from the "empty now"
                // entry. It cannot be cancelled with Back, so one of the two buttons must be
                // pressed.
                final CustomizeConfirmDialog mEmptyConfirmDialog = new CustomizeConfirmDialog(this);
                dialog = mEmptyConfirmDialog;
                mEmptyConfirmDialog.setCancelable(false);
                mEmptyConfirmDialog.setTitle(this.getString(R.string.recycle_empty_active_confirm_title));
                mEmptyConfirmDialog.setIcon(R.drawable.fe_dialog);
                mEmptyConfirmDialog.setContent(this.getString(R.string.recycle_empty_active_confirm_mess));
                mEmptyConfirmDialog.setPositiveButton(R.string.btn_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        mEmptyConfirmDialog.dismiss();
                        // From the "empty now" entry nothing is pending, so the commit does
                        // nothing and only the emptying runs.
                        commitSizeSettingValue();
                        doEmptyTask();
                    }
                });
                mEmptyConfirmDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEmptyConfirmDialog.dismiss();
                        // A cancelled size limit is dropped, so a later "empty now" does not store
                        // it.
                        mPreSize = -1;
                        mPreSizeUnit = -1;
                    }
                });
                mEmptyConfirmDialog.show();

                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void commitSizeSettingValue() {
        // Skips writing while either value is still -1.
        if (mPreSize >= 0 && mPreSizeUnit >= 0) {
            SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pre.edit();
            editor.putInt(Def.KEY_RECYCLE_BIN_SIZE_SAVED_VALUE, mPreSize);
            editor.commit();
            editor.putInt(Def.KEY_RECYCLE_BIN_SIZE_UNIT_SAVED_VALUE, mPreSizeUnit);
            editor.commit();
            // Resets to -1 so a later call from the empty-bin dialog does not store the same values
            // again.
            mPreSize = -1;
            mPreSizeUnit = -1;
        }
    }

    private void initEmptySetting() {
        String key = getKeyFromRes(R.string.recycle_setting_empty_now);
        Preference pre = getPreferenceScreen().findPreference(key);
        pre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference arg0) {
                showDialog(Def.DIALOG_RECYCLE_BIN_EMPTY_CONFIRM);
                // Returning false lets the preference's normal click handling continue after the
                // dialog is requested.
                return false;
            }
        });
        // Sets the entry's first state at creation; handleMessage updates it later.
        if (RecycleBinControl.isEmpty()) {
            pre.setEnabled(false);
        } else {
            pre.setEnabled(true);
        }
    }

    /**
     * Started with execute and an empty Boolean array, so it runs as an AsyncTask-style job apart
     * from the UI thread.
     */
    private void doEmptyTask() {
        EmptyRecycleBinTask mTask = new EmptyRecycleBinTask(this, RecycleBinControl.getBinFolder(),
                getResources().getString(R.string.recycle_empty_tast_title), mCurrentHandler,
                0, true);
        mTask.execute(new Boolean[0]);
    }

    private void initPeriodValue() {
        String key = getKeyFromRes(R.string.recycle_setting_period);
        final ListPreference pre = (ListPreference) getPreferenceScreen().findPreference(key);
        // Shows the currently selected entry as the summary before any change.
        pre.setSummary(pre.getEntry());
        pre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                // The new value is mapped to its display name through two parallel arrays, because
                // the change callback receives the stored value, not the label.
                String summaryText = searchNameIndex(getResources().getStringArray(
                        R.array.recycle_setting_period_entries_value), arg1.toString(), getResources()
                        .getStringArray(R.array.recycle_setting_period_entries_name));
                pre.setSummary(summaryText);
                // Restarted on every accepted change so the schedule follows the newly chosen
                // period.
                RecycleBinControl.reStartRecycleBinEmptySchedule(RecyclebinCustomize.this);
                return true;
            }
        });
        pre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Without the "license" flag, the list dialog that the click has already opened is
                // closed and the purchase dialog is shown instead.
                boolean checkLicense = false;
                boolean result = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(
                        "license", false);
                if (!result) {
                    pre.getDialog().dismiss();
                    showMarketDialog();
                    checkLicense = true;
                }
                return checkLicense;
            }
        });
    }

    /**
     * Linear search over value; returns the name at the first matching index. Returns null when
     * key is null or has no match, which leaves the summary empty.
     */
    private String searchNameIndex(String[] value, String key, String[] name) {
        String searchValue = null;

        for (int i = 0; i < value.length; i++) {
            if (key != null && key.contentEquals(value[i])) {
                searchValue = name[i];
                break;
            }
        }
        return searchValue;
    }

    /**
     * The preference key is the identifier name of the string resource, not the string's text.
     */
    private String getKeyFromRes(int resId) {
        return getResources().getResourceEntryName(resId);
    }

    private void initPeriodCheckbox() {
        String key = getKeyFromRes(R.string.recycle_setting_at_period);
        // The stored flag defaults to false when the key has never been saved.
        boolean realStatus = getCheckedValueFromSharePre(key);
        CheckBoxPreference checkPre = (CheckBoxPreference) getPreferenceScreen().findPreference(key);
        // Checking the box starts the empty schedule and unchecking stops it. Returning true lets
        // the new value be stored.
        checkPre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {
                Boolean checked = (Boolean) arg1;
                if (checked) {
                    RecycleBinControl.startRecycleBinEmptySchedule(RecyclebinCustomize.this);
                } else {
                    RecycleBinControl.stopRecycleBinSchedule();
                }
                return true;
            }
        });
        // Set after the listener is attached; setChecked does not call the change listener, so no
        // schedule starts here.
        checkPre.setChecked(realStatus);
    }

    private void initSizeCheckbox() {
        String key = getKeyFromRes(R.string.recycle_setting_at_size);
        boolean realStatus = getCheckedValueFromSharePre(key);
        CheckBoxPreference checkPre = (CheckBoxPreference) getPreferenceScreen().findPreference(key);
        checkPre.setChecked(realStatus);
    }

    /**
     * Reads from the default shared preferences, the same file that the static getters read.
     */
    private boolean getCheckedValueFromSharePre(final String key) {
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(key, false);
    }

    /**
     * Purchase prompt. OK opens the store page; Cancel only closes the dialog.
     */
    protected void showMarketDialog() {
        final CustomizeConfirmDialog marketDialog = new CustomizeConfirmDialog(this);
        marketDialog.setTitle(R.string.pay_dialog_title);
        marketDialog.setContent(this.getString(R.string.pay_dialog_mess));
        marketDialog.setPositiveButton(R.string.pay_dialog_ok_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marketDialog.dismiss();
                gotoMarket();
            }
        });
        marketDialog.setNegativeButton(R.string.btn_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marketDialog.dismiss();
            }
        });
        marketDialog.show();
    }

    protected void gotoMarket() {
        // The market: scheme with this app's package name opens the app's store listing.
        Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="
                + getPackageName()));
        startActivity(marketIntent);
    }

}
