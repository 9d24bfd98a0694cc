/*
 * Holds one petal of the flick menu: label, operation string, angle, enabled, accessible and
 * focused flags, and normal and decided icons. Both constructors load the icons through
 * initBitmap, which also stores half the normal icon's width and height as offsets. setIconNormal
 * later replaces that icon and recomputes the offsets from the bitmap. The remaining members read
 * or write single fields.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.filemanager.BaseBrowser;
import jp.co.lanvebex.android.smartcopy.R;

public class FlickLeafInfo {
	
	private Context mContext;
	private String mText;
	private float mIconXOffset;
	private float mIconYOffset;
	private boolean mEnable;
	private Drawable mIconNormal;
	private Drawable mIconDecided;
	private String mOperation;
	private boolean mFocused;
	private float mDegree;
	private boolean mAccessible;

	/**
	 * Defaults to an enabled, accessible petal with blank text and operation and angle 0. It uses
	 * the center-circle drawables as its icons.
	 */
	public FlickLeafInfo(final Context context){
		mContext = context;
		mEnable = true;
		mAccessible = true;
		mText = " ";
		initBitmap(R.drawable.flick_ctr_normal, R.drawable.flick_ctr_decided);
		mOperation = " ";
		mDegree = 0;
		mFocused = false;
	}
	
	public FlickLeafInfo(final Context context, final String text, final String operation,
			int rsIconNormal, int rsIconDecided, float degree, boolean enable, boolean access){
		mContext = context;
		mEnable = enable;
		mAccessible = access;
		mText = text;
		initBitmap(rsIconNormal, rsIconDecided);
		mOperation = operation;
		mDegree = degree;
		mFocused = false;
	}//end "FlickLeafInfo"

    //初始化Bitmap
	private void initBitmap(int rsIconNormal, int rsIconDecided) {
		mIconNormal = BaseBrowser.getIconManager().getIconById(rsIconNormal);
		mIconDecided = BaseBrowser.getIconManager().getIconById(rsIconDecided);

		
		Rect bound = mIconNormal.getBounds();
		int w = Math.abs(bound.right - bound.left);
		int h = Math.abs(bound.bottom - bound.top);
		// A drawable with empty bounds gets bounds of its intrinsic size, so drawing and offsets
		// use the same size.
		if(w <= 0 || h <= 0) {
			bound =  new Rect(0,0,mIconNormal.getIntrinsicWidth(),mIconNormal.getIntrinsicHeight());
			mIconNormal.setBounds(bound);
			w = mIconNormal.getIntrinsicWidth();
			h = mIconNormal.getIntrinsicHeight();
		}
		// Halving happens in int before widening to float, so a 101-pixel icon gives 50.0, not
		// 50.5.
		mIconXOffset = w / 2;
		mIconYOffset = h / 2;
	}//end "initBitmap"
	

	public boolean isEnable() {
		return mEnable;
	}//end "isEnable"
	
	public void setEnable(boolean enable) {
		mEnable = enable;
	}//end "setEnable"

	public String getText() {
		return mText;
	}//end "getText"

	public void setText(String text) {
		mText = text;
	}//end "setText"

	/**
	 * Throws ClassCastException unless the icon is a BitmapDrawable. getIconDecided has the same
	 * rule.
	 */
	public Bitmap getIconNormal() {
		return ((BitmapDrawable)mIconNormal).getBitmap();
	}//end "getIconNormal"

	public void setIconNormal(int rsIcon) {
		// Loads through the context's resources, not the icon manager, so mContext must be
		// non-null. Offsets come from the bitmap's pixel size, not from drawable bounds.
		mIconNormal = mContext.getResources().getDrawable(rsIcon);
		Bitmap b = ((BitmapDrawable)mIconNormal).getBitmap();
		mIconXOffset = b.getWidth() / 2;
		mIconYOffset = b.getHeight() / 2;
	}//end "setIconNormal"

	public String getOperation() {
		return mOperation;
	}//end "getOperation"

	public void setOperation(String operation) {
		this.mOperation = operation;
	}//end "setOperation"

	public float getDegree() {
		return mDegree;
	}//end "getDegree"

	public void setDegree(float degree) {
		this.mDegree= degree;
	}//end "setDegree"

	public void setContext(Context context) {
		mContext = context;
	}//end "setContext"

	public Context getContext() {
		return mContext;
	}//end "getContext"

	/**
	 * The parameter is an int, so offsets set here are whole numbers.
	 */
	public void setIconXOffset(int iconXOffset) {
		this.mIconXOffset = iconXOffset;
	}//end "setIconXOffset"

	public float getIconXOffset() {
		return mIconXOffset;
	}//end "getIconXOffset"

	public void setIconYOffset(int iconYOffset) {
		this.mIconYOffset = iconYOffset;
	}//end "setIconYOffset"

	public float getIconYOffset() {
		return mIconYOffset;
	}//end "getIconYOffset"
	
	public void setFocused(boolean focused) {
		this.mFocused = focused;
	}

	public boolean isFocused() {
		return mFocused;
	}

	public void setIconDecided(int rsIconDecided) {
		
		// Only the decided icon changes. The offsets stay those of the normal icon.
		mIconDecided = BaseBrowser.getIconManager().getIconById(rsIconDecided);
	}
	
	public Bitmap getIconDecided() {
		return  ((BitmapDrawable)mIconDecided).getBitmap();
	}

	public void setAccessible(boolean mAccessible) {
		this.mAccessible = mAccessible;
	}

	public boolean isAccessible() {
		return mAccessible;
	}

}//end "FlickLeafInfo"
