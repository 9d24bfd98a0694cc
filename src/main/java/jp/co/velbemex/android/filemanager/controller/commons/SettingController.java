/*
 * Reads and writes app settings kept in the default SharedPreferences, and parses a few values
 * from string resources. Many keys are derived at call time from a string resource's entry name
 * through getKeyFromRes, so a preference screen and these getters agree as long as both name the
 * same resource; the WebDAV keys are fixed literals instead. getFlickCustomizeSetting combines the
 * eight direction getters with two parallel resource arrays to build the flick menu model. The
 * home path is stored by the BaseFile object itself under the name "homepath", and recycleBitmaps
 * frees a list of bitmaps.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.SDCardFile;
import jp.co.velbemex.android.filemanager.flick.FlickCircleInfo;
import jp.co.velbemex.android.filemanager.flick.FlickLeafInfo;
import jp.co.velbemex.android.filemanager.flick.FlickViewInfo;
import jp.co.velbemex.android.filemanager.saf.Safile;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * Get/Set common settings of application function .
 */
public class SettingController {
	
	/**
	 * Get preference key from preference resource .
	 * @param resId resource id .
	 * @param context application context .
	 */
	public static String getKeyFromRes(int resId,Context context){
		// The key is the resource's entry name, not its text: a string declared with name "x"
		// yields "x" whatever its value or locale, so keys stay stable across translations.
		return context.getResources().getResourceEntryName(resId);
	}
	
	/**
	 * Get flick status (preference)
	 * @param context application context .
	 */
	public static boolean getFlickStatusSetting(Context context) {
		// An unset key reads as false, as in the other boolean getters below.
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.setting_key_status_flick, context);
		return _sharedPreferences.getBoolean(key, false);
	}
	
	public static boolean getRecyclePeriodCheck(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.recycle_setting_at_period, context);
		return _sharedPreferences.getBoolean(key, false);
	}
	
	public static boolean getRecycleSizeCheck(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.recycle_setting_at_size, context);
		return _sharedPreferences.getBoolean(key, false);
	}
	
	/**
	 * Get recycle Period setting value .
	 * @param context application context.
	 */
	public static int getRecyclePeriod(Context context){
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		// Same key derivation as getKeyFromRes, written inline.
		String key = context.getResources().getResourceEntryName(R.string.recycle_setting_period);
		// When no int is stored, the fallback is the parsed gesture sensitivity default; getInt
		// throws ClassCastException if the key holds a value that is not an int.
		return pre.getInt(key, SettingController.getDefaultValueSensitivity(context));
	}
	
	public static boolean getGestureStatusSetting(Context context) {
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.setting_key_status_gesture, context);
		return _sharedPreferences.getBoolean(key, false);
	}
	/**
	 * Get Left side flick direction setting.
	 * @param context
	 * @return
	 */
	public static String getFlickLeftDirection(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_left, context);
		// Each direction getter returns the stored operation value for one slot, or that slot's
		// own default string resource when unset; getFlickCustomizeSetting then matches the result
		// against flick_operation_values.
		return _sharedPreferences.getString(key, context.getString(R.string.flick_direction_left_default));
	}
	/**
	 * Get Left_upper side flick direction setting.
	 * @param context
	 * @return
	 */
	public static String getFlickLeftUperDirection(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_left_uper, context);
		return _sharedPreferences.getString(key, context.getString(R.string.flick_direction_left_uper_default));
	}
	/**
	 * Get Upper side flick direction setting.
	 * @param context
	 * @return
	 */
	public static String getFlickUperDirection(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_uper, context);
		return _sharedPreferences.getString(key, context.getString(R.string.flick_direction_uper_default));
	}
	/**
	 * Get upper_right side flick direction setting.
	 * @param context
	 * @return
	 */
	public static String getFlickUperRightDirection(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_uper_right, context);
		return _sharedPreferences.getString(key, context.getString(R.string.flick_direction_uper_right_default));
	}
	/**
	 * Get right side flick direction setting.
	 * @param context
	 * @return
	 */
	public static String getFlickRightDirection(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_right, context);
		return _sharedPreferences.getString(key, context.getString(R.string.flick_direction_right_default));
	}
	/**
	 * Get right_lower side flick direction setting.
	 * @param context
	 * @return
	 */
	public static String getFlickRightLowerDirection(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_right_lower, context);
		return _sharedPreferences.getString(key, context.getString(R.string.flick_direction_right_lower_default));
	}
	/**
	 * Get lower side flick direction setting.
	 * @param context
	 * @return
	 */
	public static String getFlickLowerDirection(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_lower, context);
		return _sharedPreferences.getString(key, context.getString(R.string.flick_direction_lower_default));
	}
	/**
	 * Get lower_right side flick direction setting.
	 * @param context
	 * @return
	 */
	public static String getFlickLowerRightDirection(Context context){
		SharedPreferences _sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		String key = getKeyFromRes(R.string.flick_direction_lower_right, context);
		return _sharedPreferences.getString(key, context.getString(R.string.flick_direction_lower_right_default));
	}
	
	/**
	 * Get flick customization setting. (list of leaf info and circle info) .
	 * @param context
	 * @return
	 */
	public static FlickViewInfo getFlickCustomizeSetting(Context context){
		// valueArr and nameArr are used as parallel arrays: a leaf's label is the nameArr entry at
		// the index where valueArr holds the stored operation value.
		String[] valueArr = context.getResources().getStringArray(R.array.flick_operation_values);
		String[] nameArr = context.getResources().getStringArray(R.array.flick_operation_names);
		FlickViewInfo flickContent = new FlickViewInfo(context);
		List<FlickLeafInfo> lsLeaf = new ArrayList<FlickLeafInfo>();
		// The centre circle is always built the same way, from a fixed operation string with the
		// flag set to true; only the leaves depend on preferences.
		FlickCircleInfo circle = new FlickCircleInfo(context,context.getString(R.string.flick_circle_operation),true);
		flickContent.mCircle = circle;
		FlickLeafInfo leaf = new FlickLeafInfo(context);
		String operationVal ;
		String operationName ;
//		<!-- leaf 1 --!>
		operationVal = getFlickLeftDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		// A slot whose value equals the "un selected" operation string stays in the list but is
		// disabled, so the list always holds eight leaves.
		if(operationVal.equals(context.getString(R.string.flick_operation_un_selected))){
			leaf.setEnable(false);
		}else{
			leaf.setEnable(true);
		}
		// Leaves go in a fixed order at 45 degree steps: left 0, left-upper 45, upper 90,
		// upper-right 135, right 180, right-lower 225, lower 270, lower-right 315; each block
		// below repeats these steps with its own getter and angle.
		leaf.setDegree(0);
		leaf.setOperation(operationVal);
		// If the stored value is not in valueArr, operationName is null and the leaf text is set
		// to null.
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);
		
//		<!-- leaf 2 --!>
		leaf = new FlickLeafInfo(context);
		operationVal = getFlickLeftUperDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		if(operationVal.equals(context.getString(R.string.flick_operation_un_selected))){
			leaf.setEnable(false);
		}else{
			leaf.setEnable(true);
		}
		leaf.setDegree(45);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);
		
//		<!-- leaf 3 --!>
		leaf = new FlickLeafInfo(context);
		operationVal = getFlickUperDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		if(operationVal.equals(context.getString(R.string.flick_operation_un_selected))){
			leaf.setEnable(false);
		}else{
			leaf.setEnable(true);
		}
		leaf.setDegree(90);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);
		
//		<!-- leaf 4 --!>
		leaf = new FlickLeafInfo(context);
		operationVal = getFlickUperRightDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		if(operationVal.equals(context.getString(R.string.flick_operation_un_selected))){
			leaf.setEnable(false);
		}else{
			leaf.setEnable(true);
		}
		leaf.setDegree(135);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);
//		<!-- leaf 5 --!>
		leaf = new FlickLeafInfo(context);
		operationVal = getFlickRightDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		if(operationVal.equals(context.getString(R.string.flick_operation_un_selected))){
			leaf.setEnable(false);
		}else{
			leaf.setEnable(true);
		}
		leaf.setDegree(180);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);
//		<!-- leaf 6 --!>
		leaf = new FlickLeafInfo(context);
		operationVal = getFlickRightLowerDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		if(operationVal.equals(context.getString(R.string.flick_operation_un_selected))){
			leaf.setEnable(false);
		}else{
			leaf.setEnable(true);
		}
		leaf.setDegree(225);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);
//		<!-- leaf 7 --!>
		leaf = new FlickLeafInfo(context);
		operationVal = getFlickLowerDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		if(operationVal.equals(context.getString(R.string.flick_operation_un_selected))){
			leaf.setEnable(false);
		}else{
			leaf.setEnable(true);
		}
		leaf.setDegree(270);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);
//		<!-- leaf 8 --!>
		leaf = new FlickLeafInfo(context);
		operationVal = getFlickLowerRightDirection(context);
		operationName = searchNameIndex(valueArr, operationVal, nameArr);
		if(operationVal.equals(context.getString(R.string.flick_operation_un_selected))){
			leaf.setEnable(false);
		}else{
			leaf.setEnable(true);
		}
		leaf.setDegree(315);
		leaf.setOperation(operationVal);
		leaf.setText(operationName);
		leaf.setIconNormal(R.drawable.flick_ctr_normal);
		leaf.setIconDecided(R.drawable.flick_ctr_decided);
		lsLeaf.add(leaf);
		
		// The list is assigned to the public field only after all eight leaves are added in degree
		// order.
		flickContent.mLsLeafInfo = lsLeaf;
		return flickContent;
	}
	
	/**
	 * Linear search returning the name at the first index whose value matches exactly; a null
	 * value or no match returns null. Example: valueArr {"a","b"}, nameArr {"A","B"}, value "b"
	 * gives "B". nameArr must reach the matching index, or ArrayIndexOutOfBoundsException is
	 * thrown.
	 */
	private static String searchNameIndex(String[] valueArr, String value, String[] nameArr ){
		for(int i=0;i<valueArr.length;i++){
			if(value!=null && value.contentEquals(valueArr[i])){
				return nameArr[i];
			}
		}
		return null;
	}
	
	/**
	 * Get the default sensitivity value.
	 * @param context
	 * @return 
	 */
	public static int getDefaultValueSensitivity(Context context){
		// Default, max and min sensitivity are kept as strings in resources and parsed on each
		// call; a non-numeric string makes Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(context.getString(R.string.gesture_sensitivity_default));
	}
	
	/**
	 * Get max sensitivity setting value( also process value).
	 * @param context
	 * @return
	 */
	public static int getMaxValueSensitivity(Context context){
		return Integer.parseInt(context.getString(R.string.gesture_sensitivity_max));
	}
	/**
	 * Get minimum sensitivity setting value.
	 * @param context
	 * @return
	 */
	public static int getMinValueSensitivity(Context context){
		return Integer.parseInt(context.getString(R.string.gesture_sensitivity_min));
	}
	/**
	 * Get current gesture sensitivity saved value.
	 * @param context
	 * @return
	 */
	public static int getSavedValueSensitivity(Context context){
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		// Unlike most getters here the key is a constant from Def, not a resource entry name; an
		// unset key falls back to the resource default.
		return pre.getInt(Def.KEY_SENSITIVITY_SAVED_VALUE, getDefaultValueSensitivity(context));
	}
	
	/**
	 * Recycles each non-null bitmap and then empties the list so callers do not reuse recycled
	 * bitmaps; a null list does nothing.
	 */
	public static void recycleBitmaps(List<Bitmap> mBitmapManager){
		try{
			if(mBitmapManager == null){
				return;
			}
		
			for(Bitmap bt : mBitmapManager){
				if(bt != null){
					LogUtils.d("recycle", "recycled");
					bt.recycle();
				}
			}
			mBitmapManager.clear();
		} catch (Exception e) {
			// An exception mid-loop is logged and swallowed, leaving earlier bitmaps recycled and
			// the list not cleared.
			LogUtils.d("recycle", "exception recycled : "+e.toString());
		}
	}
	
	/**
	 * WebDAV account values use literal keys with defaults from Def; the folder key is shared with
	 * setWebdavFolderSetting.
	 */
	public static String getWebdavUserSetting(Context context){
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getString("WD_ACC_USER", Def.DEFAULT_USER_WEBDAV);
	}
	
	public static String getWebdavPassSetting(Context context){
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getString("WD_ACC_PASS", Def.DEFAULT_PASS_WEBDAV);
	}
	
	public static String getWebdavPortSetting(Context context){
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getString("WD_ACC_PORT", Def.DEFAULT_PORT_WEBDAV);
	}
	
	public static String getWebdavFolderSetting(Context context){
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		return pre.getString("WD_ACC_FOLDER", Def.DEFAULT_ROOT_WEBDAV);
	}
	
	public static boolean setWebdavFolderSetting(Context context, String path){
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString("WD_ACC_FOLDER", path);
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}
	
	public static BaseFile getHomePathSetting(Context context){
		BaseFile f = new SDCardFile(new Safile());
		// load tries to restore the path saved under "homepath"; when it returns false, the
		// storage root of this new SDCardFile is returned instead of the unloaded object.
		if(!f.load(context, "homepath")){
			f = f.getStorageRoot();
		}
		return f;
	}
	
	public static boolean setHomePathSetting(Context context, BaseFile path){
		// A null path is rejected with false; otherwise the object saves itself under the same
		// "homepath" name that getHomePathSetting loads.
		if(path == null) return false;
		return path.save(context, "homepath");
	}
	
}
