/*
 * Holds the flick menu's center circle: its normal and decided images from the shared icon
 * manager, half the image's width and height, a radius, an operation string, and enabled and
 * decided flags. Each constructor loads the images first, because the three-argument constructor
 * derives its radius from the offsets that loading computes.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.filemanager.BaseBrowser;

public class FlickCircleInfo {
	
	private int mCircleYOffset;
	private int mCircleXOffset;
	
	private Drawable mCircleNormal;
	private Drawable mCircleDecided;
	
	private Context mContext;
	private int mRCircle;
	private String mOperation;
	private boolean mEnable;
	private boolean mDecided;
	
	public FlickCircleInfo(final Context context){
		mContext = context;
		initBitmap();
		mOperation = " ";
		mEnable = false;
		mRCircle = 0;
		mDecided = false;
	}
	
	public FlickCircleInfo(final Context context, final String operation, final boolean enable){
		mContext = context;
		initBitmap();
		// The radius is the smaller half-dimension, so the circle fits inside the image. For
		// example, a 120x100 image gives offsets 60 and 50 and a radius of 50.
		mRCircle = Math.min(mCircleXOffset, mCircleYOffset);
		mOperation = operation;
		mEnable = enable;
		mDecided = false;
	}

	/**
	 * Sizes come from the normal image only. If its bounds are empty, they are set to its
	 * intrinsic size. Halving is integer division, so a 101-pixel-wide image gives an X offset of
	 * 50.
	 */
	private void initBitmap() {
		mCircleNormal = BaseBrowser.getIconManager().get_flick_center_normal();
		mCircleDecided = BaseBrowser.getIconManager().get_flick_center_decided();
		
		Rect bound = mCircleNormal.getBounds();
		int w = Math.abs(bound.right - bound.left);
		int h = Math.abs(bound.bottom - bound.top);
		if(w <= 0 || h <= 0) {
			bound =  new Rect(0,0,mCircleNormal.getIntrinsicWidth(),mCircleNormal.getIntrinsicHeight());
			mCircleNormal.setBounds(bound);
			w = mCircleNormal.getIntrinsicWidth();
			h = mCircleNormal.getIntrinsicHeight();
		}
		
		mCircleXOffset = w / 2;
		mCircleYOffset = h / 2;
	}//end "initBitmap"
	
	/**
	 * The drawable must be a BitmapDrawable, or the cast throws ClassCastException.
	 * getCircleDecided has the same rule.
	 */
	public Bitmap getCircleNormal() {
		return ((BitmapDrawable)mCircleNormal).getBitmap();
	}
	
	public void setContext(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void setOperation(String operation) {
		this.mOperation = operation;
	}

	public String getOperation() {
		return mOperation;
	}

	public void setEnable(boolean enable) {
		this.mEnable = enable;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setRCircle(int rCircle) {
		this.mRCircle = rCircle;
	}

	public int getRCircle() {
		return mRCircle;
	}

	public int getCircleXOffset() {
		return mCircleXOffset;
	}

	public void setCircleXOffset(int circleXOffset) {
		this.mCircleXOffset = circleXOffset;
	}

	public int getCircleYOffset() {
		return mCircleYOffset;
	}

	public void setCircleYOffset(int mCircleYOffset) {
		this.mCircleYOffset = mCircleYOffset;
	}

	public Bitmap getCircleDecided() {
		return ((BitmapDrawable) mCircleDecided).getBitmap();
	}

	public void setDecided(boolean decided) {
		this.mDecided = decided;
	}

	public boolean isDecided() {
		return mDecided;
	}

}//end "FlickCircleInfo"
