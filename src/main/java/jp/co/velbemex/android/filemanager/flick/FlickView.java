/*
 * A custom View that draws a round centre image with labelled icons ("leaves") fanned around it,
 * each leaf rotated about a shared centre point by its own angle. Its state is a FlickViewInfo
 * holding one circle and a list of leaves; callers change leaf or circle flags and positions
 * through the setters, and onDraw reads them on every redraw. Every bitmap drawn is remembered in
 * a list so recycleBitmap can hand them all over at once. A centre of -1 means "not set yet" and
 * is replaced by the canvas midpoint on the next draw.
 */
package jp.co.velbemex.android.filemanager.flick;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SettingController;

public class FlickView extends View {
	private final String TAG = "FlickView";

	private FlickViewInfo mFlickContent;
	protected Context mContext;

	/**
	 * Text size in pixels given to the TextPaint; mSpaceLeaf is the gap between the circle edge
	 * and the leaves, and mPaddingText shifts the label inward from the icon's outer edge.
	 */
	private int             mTextSize       = 17;
	private int             mSpaceLeaf      = 5;
	private int             mPaddingText    = 5;
	private int             mTextColor;

	/**
	 * -1 is the "unset" marker checked in onDraw; setting a coordinate back to -1 makes the next
	 * draw recompute it.
	 */
	private float           mCenterX        = -1;
	private float           mCenterY        = -1;

	/**
	 * Every distinct bitmap that has been drawn at least once, kept so recycleBitmap can release
	 * them together.
	 */
	private List<Bitmap> mBitmapManager = new ArrayList<Bitmap>();
	public int getTextsize() {
		return mTextSize;
	}

	public FlickView(Context context) {
		this(context, null);
		
	}

	public FlickView(Context context, AttributeSet attrs) {
		this(context, attrs, 200);
	}
	
	public FlickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mTextColor = Color.WHITE;
		mFlickContent = new FlickViewInfo(mContext);	
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		LogUtils.d(TAG, "onDraw -- centerX : " + mCenterX + "centerY : " + mCenterY);
		// Integer division before the cast, so a 481 x 800 canvas gives a centre of (240, 400).
		if(mCenterX == -1) {
			mCenterX = (float) (canvas.getWidth()/2);
		}
		
		if(mCenterY == -1) {
			mCenterY = (float) (canvas.getHeight()/2);
		}
		
		Bitmap bitmp;
		if(mFlickContent.mCircle.isEnable()) {
			if(mFlickContent.mCircle.isDecided()) {
				bitmp = mFlickContent.mCircle.getCircleDecided();
			} else {
				bitmp= mFlickContent.mCircle.getCircleNormal();
			}
			// The circle bitmap's top-left corner is moved left and up from the centre by the
			// circle's own offsets.
			canvas.drawBitmap(bitmp, mCenterX-mFlickContent.mCircle.getCircleXOffset(),
					mCenterY-mFlickContent.mCircle.getCircleYOffset(), null);
			if (!mBitmapManager.contains(bitmp)) {
				mBitmapManager.add(bitmp);
			}
		}
		
		int tmpColor = mTextColor;
		int temp;
		// Leaves that are not enabled are skipped entirely: no icon, no label, and nothing is
		// added to mBitmapManager.
		for(int i=0; i<mFlickContent.mLsLeafInfo.size(); i++) {
			if(mFlickContent.mLsLeafInfo.get(i).isEnable()){
				// The rotation is made around the view centre so every leaf uses the same
				// unrotated layout; restore() below undoes it, so angles don't build up from one
				// leaf to the next.
				canvas.save();
				canvas.rotate(mFlickContent.mLsLeafInfo.get(i).getDegree(), mCenterX, mCenterY);
				TextPaint textPaint = new TextPaint();
				textPaint.setTextSize(mTextSize);
				textPaint.setAntiAlias(true);
				// Priority is inaccessible, then focused, then normal, so an inaccessible leaf
				// stays gray even when it is focused.
				if(!mFlickContent.mLsLeafInfo.get(i).isAccessible()) {
					tmpColor = Color.GRAY;
					bitmp = mFlickContent.mLsLeafInfo.get(i).getIconNormal();
				} else {
					if(mFlickContent.mLsLeafInfo.get(i).isFocused()) {
						tmpColor = Color.BLACK;
						bitmp = mFlickContent.mLsLeafInfo.get(i).getIconDecided();
					} else {
						tmpColor = mTextColor;
						bitmp = mFlickContent.mLsLeafInfo.get(i).getIconNormal();
					}
				}
				textPaint.setColor(tmpColor);
				// The label is cut with an ellipsis to the icon's width minus padding and gap,
				// e.g. icon X offset 40, padding 5, gap 5 gives 80 - 5 - 5 = 70 px.
				String ellipsize = (String) TextUtils.ellipsize(mFlickContent.mLsLeafInfo.get(i).getText(),
						textPaint,
						2*mFlickContent.mLsLeafInfo.get(i).getIconXOffset()-mPaddingText-mSpaceLeaf,
						TextUtils.TruncateAt.END);
				// Before rotation every leaf sits to the left of the centre, past the circle
				// radius and the gap, e.g. centre 240, X offset 40, radius 60, gap 5 gives x = 240
				// - 145 = 95.
				canvas.drawBitmap(bitmp, mCenterX-(2*mFlickContent.mLsLeafInfo.get(i).getIconXOffset()
                        +mFlickContent.mCircle.getRCircle()+mSpaceLeaf), mCenterY-mFlickContent.mLsLeafInfo.get(i).getIconYOffset(), null);
				temp = (int) mFlickContent.mLsLeafInfo.get(i).getDegree();
				// The angle is truncated to int, so only exactly 135, 180 or 225 degrees match.
				// For these left-side angles the label is turned another 180 degrees around its
				// anchor point, and right alignment keeps it over the same area, now reading
				// upright.
				switch (temp) {
					case 135:
						textPaint.setTextAlign(Paint.Align.RIGHT);
						canvas.rotate(180, mCenterX + mPaddingText - (2*mFlickContent.mLsLeafInfo.get(i).getIconXOffset() + mFlickContent.mCircle.getRCircle()+mSpaceLeaf), mCenterY);
						break;
					case 180:
						textPaint.setTextAlign(Paint.Align.RIGHT);
						canvas.rotate(180,mCenterX + mPaddingText - (2*mFlickContent.mLsLeafInfo.get(i).getIconXOffset() + mFlickContent.mCircle.getRCircle()+mSpaceLeaf), mCenterY);
						break;
					case 225:
						textPaint.setTextAlign(Paint.Align.RIGHT);
						canvas.rotate(180, mCenterX + mPaddingText - (2*mFlickContent.mLsLeafInfo.get(i).getIconXOffset() + mFlickContent.mCircle.getRCircle()+mSpaceLeaf), mCenterY);
						break;
					
				}
				// Adding a third of the text size to the baseline (17 / 3 = 5 in integer math)
				// roughly centres the glyphs vertically on the icon.
				canvas.drawText(ellipsize,
						mCenterX + mPaddingText  - (2*mFlickContent.mLsLeafInfo.get(i).getIconXOffset() + mFlickContent.mCircle.getRCircle()+mSpaceLeaf),
								mCenterY+(mTextSize/3),
								textPaint);
			
				canvas.restore();
				if (!mBitmapManager.contains(bitmp)) {
					mBitmapManager.add(bitmp);
				}
			}
		}
	}
	
	/**
	 * Copies the entries into the existing list rather than replacing it, so a list earlier
	 * returned by getLsFlickInfo stays live.
	 */
	public void setLsFlickInfo(List<FlickLeafInfo> lsFlickInfo) {
		mFlickContent.mLsLeafInfo.clear();
		mFlickContent.mLsLeafInfo.addAll(lsFlickInfo);
	}
	
	public List<FlickLeafInfo> getLsFlickInfo() {
		return mFlickContent.mLsLeafInfo;
	}
	
	public void setFlickCircleInfo(FlickCircleInfo flickCircleInfo) {
		mFlickContent.mCircle = flickCircleInfo;
	}

	public FlickCircleInfo getFlickCircleInfo() {
		return mFlickContent.mCircle;
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}

	/**
	 * Replaces the circle and the leaf list together; lists or circles fetched earlier are no
	 * longer the ones drawn.
	 */
	public void setFlickContent(FlickViewInfo flickContent) {
		mFlickContent = flickContent;
	}

	public FlickViewInfo getFlickContent() {
		return mFlickContent;
	}

	public int getTextSize() {
		return mTextSize;
	}

	public void setTextSize(int textSize) {
		this.mTextSize = textSize;
	}

	public int getPaddingText() {
		return mPaddingText;
	}

	public void setPaddingText(int paddingText) {
		this.mPaddingText = paddingText;
	}

	public int getSpaceLeaf() {
		return mSpaceLeaf;
	}

	public void setSpaceLeaf(int spaceLeaf) {
		this.mSpaceLeaf = spaceLeaf;
	}

	/**
	 * Circle radius plus the leaf gap, i.e. the distance from the centre to the leaves' inner
	 * edge.
	 */
	public int getRCircle() {
		return mFlickContent.mCircle.getRCircle()+mSpaceLeaf;
	}
	
	public float getRLeaf() {
		// Uses only the first leaf, giving twice its Y offset, and 0 when there are no leaves.
		return mFlickContent.mLsLeafInfo.size() > 0 ? 2*mFlickContent.mLsLeafInfo.get(0).getIconYOffset() : 0;
	}
	
	public float getCenterX() {
		return mCenterX;
	}

	public void setCenterX(float centerX) {
		this.mCenterX = centerX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public void setCenterY(float centerY) {
		// The stored value is shifted up by half of getRCircle (integer division): 400 with radius
		// 60 and gap 5 stores 400 - 32 = 368, and getCenterY returns 368.
		this.mCenterY = centerY - getRCircle()/2;
	}
	
	/**
	 * Clears the decided and focused flags only; nothing is invalidated here, so the change shows
	 * on the next draw.
	 */
	public void resetFlick() {
		mFlickContent.mCircle.setDecided(false);
		for(int i=0; i<mFlickContent.mLsLeafInfo.size(); i++) {
			mFlickContent.mLsLeafInfo.get(i).setFocused(false);
		}
	}
	
	public void recycleBitmap() {
		SettingController.recycleBitmaps(mBitmapManager);
	}
}
