/*
 * Reports screen size for a Display as if it were in portrait: height is the longer side and width
 * the shorter, whatever the rotation. The view height subtracts a fixed bar height chosen by
 * density bucket, and display metrics are read once and cached.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.util.DisplayMetrics;
import android.view.Display;

public class SizeUtils {
	
	private Display mDisplay = null;

	private DisplayMetrics mMetrics = null;
	
	public SizeUtils(Display display){
		mDisplay = display;
	}

	/**
	 * @return デバイスのdensity
	 */
	public float getDensity() {
		return getMetrics().density;
	}

	/**
	 * @return 画面高さ(通知バーも含む）
	 */
	public int getFullScreenHeight() {
		// For a 480x800 display in either rotation, this returns 800.
		return mDisplay.getHeight() > mDisplay.getWidth() ? mDisplay.getHeight(): mDisplay.getWidth();
	}

	/**
	 * @return 画面幅
	 */
	public int getFullScreenWidth() {
		return mDisplay.getHeight() > mDisplay.getWidth() ? mDisplay.getWidth(): mDisplay.getHeight();
	}
	
	/**
	 * @return 画面高さ(通知バーは含まない）
	 */
	public int getViewScreenHeight(){
		return getFullScreenHeight() - getTittleNotifyBarHeight();
	}
	
	/**
	 * @return 画面幅
	 */
	public int getViewScreenWidth(){
		return getFullScreenWidth();
	}

	private DisplayMetrics getMetrics() {
		if (mMetrics == null) {
			mMetrics = new DisplayMetrics();
			mDisplay.getMetrics(mMetrics);
		}
		return mMetrics;
	}

	/**
	 * Only the low, medium and high density buckets get a bar height (24, 32 or 48 scaled by
	 * density, e.g. 48 * 1.5 = 72); any other bucket yields 0.
	 */
	private int getTittleNotifyBarHeight() {
		int h = 0;
		switch (getMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			h = (int) (24 * getMetrics().density);
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			h = (int) (32 * getMetrics().density);
			break;
		case DisplayMetrics.DENSITY_HIGH:
			h = (int) (48 * getMetrics().density);
			break;
		}
		return h;
	}
}
