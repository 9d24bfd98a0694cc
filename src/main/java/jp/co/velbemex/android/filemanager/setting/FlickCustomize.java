/*
 * Shows and edits which operation each of eight flick directions triggers, as list preferences
 * loaded from an XML resource. Each preference key is the resource entry name of a direction
 * string, and its summary is the display name at the same index in parallel value and name arrays.
 * On start the stored values are shown; the options menu's default item rewrites all eight with
 * per-direction default strings. Both that item and opening a list need the "license" shared
 * preference to be true; otherwise a market dialog is shown instead.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * Display flick settings screen
 */
public class FlickCustomize extends PreferenceActivity {
    /** Logtag */
    public static final String TAG = "[FE] FlickCustomize";

    /**
     * {@inheritDoc}
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.customize_flick);
        addPreferencesFromResource(R.xml.flick_customize);
        // A zero cache color hint stops the list from drawing a solid color over the background
        // drawable while scrolling.
        this.getListView().setCacheColorHint(0);
        this.getListView().setBackgroundDrawable(getApplicationContext().getResources().getDrawable(
                R.drawable.background_normal));
        // Runs after the XML is loaded, because it looks up each preference on the screen by key.
        setupChildPre();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt every time it is prepared; without clearing, the default item would
        // be added again on each opening.
        menu.clear();

        // The id is matched in onOptionsItemSelected.
        menu.add(Menu.NONE, Def.OPTION_MENU_DEFAULT, 0,
                R.string.flick_option_menu_default)
                .setIcon(R.drawable.icon_default);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case Def.OPTION_MENU_DEFAULT:
            // A missing "license" value counts as false, so the reset is refused until it is
            // stored as true.
            if (!PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).getBoolean("license", false)) {
                ApplicationSetting.showMarketDialog(FlickCustomize.this);
            } else {
                resetToDefaultChildPre();
            }
            LogUtils.d(TAG, "press default");
            break;
        }
        // super is called for every item, including the one handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * For each direction the paired string with the "_default" suffix is written through
     * initListSetting, which stores it as the preference value and updates the summary.
     */
    private void resetToDefaultChildPre() {
        String[] valueArr = getResources().getStringArray(
                R.array.flick_operation_values);
        String[] nameArr = getResources().getStringArray(
                R.array.flick_operation_names);
        String key = getKeyFromRes(R.string.flick_direction_left);
        String value = getString(R.string.flick_direction_left_default);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_left_uper);
        value = getString(R.string.flick_direction_left_uper_default);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_uper);
        value = getString(R.string.flick_direction_uper_default);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_uper_right);
        value = getString(R.string.flick_direction_uper_right_default);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_right);
        value = getString(R.string.flick_direction_right_default);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_right_lower);
        value = getString(R.string.flick_direction_right_lower_default);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_lower);
        value = getString(R.string.flick_direction_lower_default);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_lower_right);
        value = getString(R.string.flick_direction_lower_right_default);
        initListSetting(key, value, valueArr, nameArr);
    }

    /**
     * Stored values are read per key; a direction never set yields null, which gives a null
     * summary.
     */
    private void setupChildPre() {
        String[] valueArr = getResources().getStringArray(
                R.array.flick_operation_values);
        String[] nameArr = getResources().getStringArray(
                R.array.flick_operation_names);
        String key = getKeyFromRes(R.string.flick_direction_left);
        String value = getValueFromSharePre(key);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_left_uper);
        value = getValueFromSharePre(key);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_uper);
        value = getValueFromSharePre(key);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_uper_right);
        value = getValueFromSharePre(key);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_right);
        value = getValueFromSharePre(key);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_right_lower);
        value = getValueFromSharePre(key);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_lower);
        value = getValueFromSharePre(key);
        initListSetting(key, value, valueArr, nameArr);
        key = getKeyFromRes(R.string.flick_direction_lower_right);
        value = getValueFromSharePre(key);
        initListSetting(key, value, valueArr, nameArr);
    }

    /**
     * When no preference has the given key nothing is changed; the listeners keep the arrays for
     * later lookups.
     */
    private void initListSetting(String key, String value, final String[] valueArr,
            final String[] nameArr) {
        final ListPreference listPre = (ListPreference) getPreferenceScreen()
                .findPreference(key);
        // Looked up before the null check, so it is computed even when the preference is absent.
        String firstSummaryText = searchNameIndex(valueArr, value, nameArr);
        if (listPre != null) {

            listPre.setSummary(firstSummaryText);
            listPre.setValue(value);

            listPre.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The summary follows the chosen value, and returning true lets the preference
                    // accept the change.
                    String nvalue = newValue.toString();
                    String summaryText = searchNameIndex(valueArr, nvalue, nameArr);
                    listPre.setSummary(summaryText);
                    listPre.setValue(nvalue);
                    return true;
                }
            });
            listPre.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    boolean bResult = true;
                    if (!PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext()).getBoolean("license", false)) {
                        // When unlicensed, the list dialog opened by the click is dismissed and
                        // the market dialog replaces it, so no value can be chosen.
                        listPre.getDialog().dismiss();
                        ApplicationSetting.showMarketDialog(FlickCustomize.this);
                        bResult = false;
                    }
                    return bResult;
                }
            });

        }

    }

    /**
     * valueArr and nameArr are parallel: if value equals valueArr[2], nameArr[2] is returned. A
     * null value or one not found gives null.
     */
    private String searchNameIndex(final String[] valueArr, String value,
            final String[] nameArr) {
        String summaryText = null;
        for (int i = 0; i < valueArr.length; i++) {

            if (value != null && value.contentEquals(valueArr[i])) {
                summaryText = nameArr[i];
                break;
            }
        }
        return summaryText;
    }

    private String getValueFromSharePre(String key) {
        // Returns null when the key has never been stored.
        return PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                .getString(key, null);
    }

    /**
     * @param id resource id
     * @return the resource entry name, used as preference key
     */
    private String getKeyFromRes(int id) {
        // For R.string.flick_direction_left this yields "flick_direction_left", which must match
        // the key in the preference XML.
        return this.getResources().getResourceEntryName(id);
    }

    /* (non-Javadoc)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event still reaches super after the activity is finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.d(TAG, "back");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
