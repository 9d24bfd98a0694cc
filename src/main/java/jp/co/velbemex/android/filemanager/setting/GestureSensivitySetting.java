/*
 * Lets the user pick a gesture sensitivity between numeric bounds read from string resources,
 * using a seek bar and a text box kept in step, and stores the chosen value as an int in the
 * default SharedPreferences. The seek bar listener writes the bar position into the text box, and
 * the text watcher moves the bar to match typed values. The flagTextChanged field decides whether
 * bar movement may overwrite the text. Saving only happens through the two buttons, and both go
 * through saveValueToRefer.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

public class GestureSensivitySetting extends Activity implements SeekBar.OnSeekBarChangeListener  {
	private SeekBar mSeekBar;
	private EditText mEditSensitivity;
	private Button mButtonSetSensitivity;
	private Button mButtonDefaultSensitivity;
	private int mDefaultValue = -1;
	private int mMaxValue = -1;
	private int mMinValue = -1;
	private int mSavedValue = -1;
	private int mCurrentValue = -1;
	/**
	 * When true, seek bar changes leave the text box untouched, so text the user typed, such as an
	 * out-of-range number, stays visible.
	 */
	private boolean flagTextChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_sensivity_setting_layout);
		mDefaultValue = Integer.parseInt(getString(R.string.gesture_sensitivity_default));
		mMaxValue = Integer.parseInt(getString(R.string.gesture_sensitivity_max));
		mSavedValue = SettingController.getSavedValueSensitivity(GestureSensivitySetting.this);
		mMinValue = Integer.parseInt(getString(R.string.gesture_sensitivity_min));
		mSeekBar = (SeekBar)findViewById(R.id.seek_sensitivity);
		mEditSensitivity = (EditText)findViewById(R.id.edit_sensitivity);
		mButtonSetSensitivity = (Button)findViewById(R.id.set_btn_sensitivity);
		mButtonDefaultSensitivity = (Button)findViewById(R.id.set_btn_default_sensitivity);
		mSeekBar.setOnSeekBarChangeListener(this);
		mButtonSetSensitivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty box is reported with the below-minimum message, since no number was
				// given.
				if(mEditSensitivity.getText().toString().equals("") || mEditSensitivity.getText().toString().length() <= 0){
					ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_gqt_min, String.valueOf(mMinValue)));
				}else{
					int val;
					try {
						val = Integer.parseInt(mEditSensitivity.getText().toString());
					} catch (NumberFormatException e) {
						// Only digits can be typed, so text that does not parse is too long for an
						// int and so above the maximum.
						val = mMaxValue + 1;
					}
					// Both bounds are inclusive, so the minimum and maximum themselves are saved.
					if(mMinValue <= val && val <= mMaxValue){
						saveValueToRefer(val);
					}else{
						if(val > mMaxValue){
							ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_lqt_max, String.valueOf(mMaxValue)));
						}else if(val < mMinValue){
							ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_gqt_min, String.valueOf(mMinValue)));
						}
					}
				}
			}
		});
		
		mButtonDefaultSensitivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveValueToRefer(mDefaultValue);
			}
		});
		
		mEditSensitivity.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtils.d("sensitivity", " s: " + s + " start : " + start + " before : " + before + " count: " + count);
				// Clearing the box sets the flag so later bar moves do not refill the text while
				// the user is still typing.
				if(s == null || s.equals("") || s.length() <= 0){
					flagTextChanged = true;
					ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_gqt_min, String.valueOf(mMinValue)));
				}else{
					try {
						int val = Integer.parseInt(mEditSensitivity.getText().toString()); 
						// In range, only the bar moves. Nothing is saved until a button is
						// pressed.
						if(mMinValue <= val && val <= mMaxValue){
							mSeekBar.setProgress(val);
						}else{
							// If the max is 100 and the user types 150, the flag is set first so
							// that setProgress(100) does not replace the 150. The box keeps 150
							// while the bar shows 100.
							if(val > mMaxValue){
								flagTextChanged = true;
								ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_lqt_max, String.valueOf(mMaxValue)));
								mSeekBar.setProgress(mMaxValue);
							}else if(val < mMinValue){
								// Below the minimum, the bar is left where it is and bar moves may
								// again rewrite the text.
								flagTextChanged = false;
								ToastUtils.show(GestureSensivitySetting.this, getString(R.string.setting_sensitivity_msg_err_input_gqt_min, String.valueOf(mMinValue)));
							}
						}
					} catch (Exception e) {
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
		
		// Setting the text fires the watcher registered above, which moves the bar when the saved
		// value is in range. For that reason the watcher must be registered before this point.
		if(mSavedValue != -1){
			setSensitivityText(mSavedValue);
			mCurrentValue = mSavedValue;
		}
	}

	/**
	 * The bar and text are updated only after commit succeeds, so the screen shows a value only
	 * once it is actually stored. The method returns false only when an exception is thrown.
	 */
	private boolean saveValueToRefer(int val) {
		boolean ret = false;
		try {
			SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(GestureSensivitySetting.this);
			SharedPreferences.Editor editor = pre.edit();
			editor.putInt(Def.KEY_SENSITIVITY_SAVED_VALUE, val);
			if(editor.commit()){
				mCurrentValue = val;
				mSeekBar.setProgress(val);
				// This sets the text directly, so the displayed value follows the save whatever
				// flagTextChanged holds.
				setSensitivityText(val);
				ToastUtils.show(GestureSensivitySetting.this, R.string.setting_sensitivity_msg_save_success);
			}else{
				ToastUtils.show(GestureSensivitySetting.this, R.string.setting_sensitivity_msg_save_error);
			}
			ret = true;
		} catch (Exception e) {
			ToastUtils.show(GestureSensivitySetting.this, R.string.setting_sensitivity_msg_save_error);
			ret = false;
		}
		return ret;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		mCurrentValue = progress;
		if(!flagTextChanged){
			setSensitivityText(mCurrentValue) ;
		}
	}
	
	protected void setSensitivityText(int val) {
		mEditSensitivity.setText(String.valueOf(val));
		// Places the cursor after the last digit so typing continues at the end.
		mEditSensitivity.setSelection(String.valueOf(val).length());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// While dragging, the text box follows the bar.
		flagTextChanged = false;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// After release, programmatic bar changes made by the text watcher no longer write back
		// into the box.
		flagTextChanged = true;
	}
}
