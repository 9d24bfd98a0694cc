/*
 * Turns raw touch events into flick-menu choices. The caller passes each MotionEvent to
 * onTouchEvent, which feeds a GestureDetector that calls back into this class. While the running
 * flag is set, scrolling reports the petal under the finger through onShow, and a fling or tap
 * ends with onOperation or onClosed on the FlickGestureListener. Petals are found by the
 * FlickPositionManager, so its center must be set through setCenterX and setCenterY before
 * gestures arrive.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;

public class FlickGestureFilter extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener{

	/** Swipe up direction */
	public static final int SWIPE_UP = 1;
	/** Swipe down direction */
	public static final int SWIPE_DOWN = 2;
	/** Swipe left direction */
	public static final int SWIPE_LEFT = 3;
	/** Swipe right direction */
	public static final int SWIPE_RIGHT = 4;
	
	private GestureDetector mDetector;
	private FlickGestureListener mListener;
	private int mSwipeMinDistance = 100;
	/**
	 * onFling and onScroll read this as the limit for both X and Y movement. setSwipeMaxDistance
	 * replaces it.
	 */
	private int mSwipeMaxXDistance = 350;
	protected int mSwipeMaxYDistance = 80;
	private int mSwipeMinVelocity = 100;
	
	private Context mContext;
	private boolean mIsRunning = false;
	private boolean mIsScrolling = false;
	/**
	 * The last petal found by onScroll or onFling, kept for handleScrollFinished. -1 means no
	 * petal.
	 */
	private int mNumLeaf = -1;
	private FlickPositionManager mPositionManager;
	private View.OnTouchListener mOnTouchListener;

	public FlickGestureFilter(Context context, FlickGestureListener fgl) {
		mContext = context;
		mDetector = new GestureDetector(context, this);
		mListener = fgl;
		mPositionManager = new FlickPositionManager();
		// This default listener returns false, so it consumes no touches until setOnTouchListener
		// replaces it.
		mOnTouchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};
	}//end "FlickGestureFilter"
	
	public void setSwipeMaxDistance(int mSwipeMaxDistance) {
		this.mSwipeMaxXDistance = mSwipeMaxDistance;
	}

	public void setSwipeMinDistance(int mSwipeMinDistance) {
		this.mSwipeMinDistance = mSwipeMinDistance;
	}

	public void setSwipeMinVelocity(int mSwipeMinVelocity) {
		this.mSwipeMinVelocity = mSwipeMinVelocity;
	}

	public int getSwipeMaxDistance() {
		return mSwipeMaxXDistance;
	}

	public int getSwipeMinDistance() {
		return mSwipeMinDistance;
	}

	public int getSwipeMinVelocity() {
		return mSwipeMinVelocity;
	}
	
	/**
	 * Passes the event to the gesture detector; a handled event is turned into a cancel.
	 */
	public boolean onTouchEvent(MotionEvent me) {

		boolean result = mDetector.onTouchEvent(me);
		if(result){
			LogUtils.d("onTouchFlickView", "onTouchEvent : "+result);
			// The caller's own event is rewritten, so anything that handles this same event
			// afterwards sees a cancel instead of the original action.
			me.setAction(MotionEvent.ACTION_CANCEL);
		}
		return result;
	}//end "onTouchEvent"

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		final float xDistance = Math.abs(e1.getX() - e2.getX());
		final float yDistance = Math.abs(e1.getY() - e2.getY());
		
		boolean result = false;
		
		if (mIsRunning) {

			LogUtils.d("onTouchFlickView", "onFling");
			// Movement from the first down event to the end beyond the limit (350 pixels by
			// default) on either axis returns false and fires no callback. For example, a
			// 400-pixel horizontal fling does nothing.
			if(!(xDistance > mSwipeMaxXDistance) && !(yDistance > mSwipeMaxXDistance)){
				//滑动消除
				mIsScrolling = false;

				mIsScrolling = false;
				// The petal is taken at the end point e2. -1 closes the menu. Any other value,
				// including 8 for the center zone, is sent as the chosen operation.
				mNumLeaf = mPositionManager.getPetal(e2);
				LogUtils.d("onTouchFlickView", "onFling :"+mNumLeaf);
				if(mNumLeaf != -1) {
					mListener.onOperation(mNumLeaf);
				}else {
					mListener.onClosed();
				}
				result = true;
			}
		}

		return result;
	}//end "onFling"

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean result = false;
		if(mIsRunning) {
			LogUtils.d("onTouchFlickView", "onScroll ");
			// GestureDetector passes distanceX and distanceY as the change since the previous
			// scroll callback, so this limits each step, not the whole drag.
			if(!(distanceX > mSwipeMaxXDistance) && !(distanceY > mSwipeMaxXDistance)){	
				
				mIsScrolling = true;
				mNumLeaf = mPositionManager.getPetal(e2);
				LogUtils.d("onTouchFlickView", "onScroll : "+mNumLeaf);
				if(mNumLeaf != -1){
					mListener.onShow(mNumLeaf);
				}
				// The method returns true even when no petal was found, so onTouchEvent still
				// cancels the event.
				result = true;
			}
		}	
		return result;
	}//end "onScroll"

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		boolean result = false;
		if(mIsRunning){
			mIsScrolling = false;
			mListener.onClosed();
			// SimpleOnGestureListener returns false here, so a tap closes the menu without its
			// event being turned into a cancel.
			result = super.onSingleTapUp(e);
		}
		return result;
	}//end "onSingleTapUp"

	public void setIsLongpressEnabled(boolean b) {
		mDetector.setIsLongpressEnabled(b);
	}//end "setIsLongpressEnabled"

	public FlickPositionManager getPositionManager() {
		return mPositionManager;
	}//end "getPositionManager"

	public void setPositionManager(FlickPositionManager mPositionManager) {
		this.mPositionManager = mPositionManager;
	}//end "setPositionManager"

	public void handleScrollFinished() {
		// Replays the fling outcome for the stored petal. Before any scroll or fling the stored
		// petal is -1, so the menu closes.
		if(mNumLeaf != -1) {
			mListener.onOperation(mNumLeaf);
		}else {
			mListener.onClosed();
		}
	}//end "handleScrollFinished"

	public void setIsScrolling(boolean mIsScrolling) {
		this.mIsScrolling = mIsScrolling;
	}//end "setIsScrolling"

	public boolean isIsScrolling() {
		return mIsScrolling;
	}//end "isIsScrolling"

	public void setOnTouchListener(View.OnTouchListener mOnTouchListener) {
		this.mOnTouchListener = mOnTouchListener;
	}//end "setOnTouchListener"

	public View.OnTouchListener getOnTouchListener() {
		return mOnTouchListener;
	}//end "getOnTouchListener"

	public void setIsRunning(boolean isRunning) {
		this.mIsRunning = isRunning;
	}//end "setIsRunning"

	public boolean isIsRunning() {
		return mIsRunning;
	}//end "isIsRunning"

	public void setContext(Context context) {
		mContext = context;
	}//end "setContext"

	public Context getContext() {
		return mContext;
	}//end "getContext"
	
	/**
	 * getPetal measures each touch from this center, so it must use the same coordinates as the
	 * events given to onTouchEvent.
	 */
	public void setCenterY(float centerY){		
		mPositionManager.setCenterY(centerY);
	}
	
	public void setCenterX(float centerX){		
		mPositionManager.setCenterX(centerX);
	}
	
}//end "FlickGestureFilter"
