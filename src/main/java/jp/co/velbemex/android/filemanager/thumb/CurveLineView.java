/*
 * Draws two circle outlines with a thin grey anti-aliased stroke, centred mBaseLen beyond the
 * bottom corner on the side chosen by the styled attribute. The radii are sized so the inner
 * circle crosses the side edge mBaseLen above the bottom and the outer circle 2.2 * mBaseLen above
 * it. This is the same geometry that CurveInsideLineView fills.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.lanvebex.android.smartcopy.R;

/**
 * Class draw the curve line appear circle
 * 
 */
public class CurveLineView extends View {
    private int mScreenHeight;
    private int mScreenWidth;
    private Paint mPaintCurveLine;
    private boolean mIsRightHand;
    private int mBaseLen;
    private int mCurveLineCircleX;
    private int mCurveLineCircleY;
    private int mCurveLineRadious;
    private int mCurveLineExtRadious;

    public CurveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SizeUtils sizeUtil = new SizeUtils(((Activity) context).getWindowManager().getDefaultDisplay());
        mScreenWidth = sizeUtil.getViewScreenWidth();
        mScreenHeight = sizeUtil.getViewScreenHeight();
        // Forces the width to the shorter side so the circles keep their size on rotation.
        if (mScreenWidth > mScreenHeight) {
            int temp = mScreenHeight;
            mScreenHeight = mScreenWidth;
            mScreenWidth = temp;
        }
        mIsRightHand = getContext().obtainStyledAttributes(attrs, R.styleable.CurveListView)
                .getBoolean(0, true);
        // For a 480-pixel width this gives 280, an inner radius of 626 and an outer radius of 938
        // after the int casts.
        mBaseLen = mScreenWidth / 2 + 40;
        if (mIsRightHand) {
            mCurveLineCircleX = mScreenWidth + mBaseLen;
        } else {
            mCurveLineCircleX = -mBaseLen;
        }
        mCurveLineCircleY = mScreenHeight + mBaseLen;
        float a2 = mBaseLen * mBaseLen;
        float b2 = 2 * mBaseLen;
        b2 = b2 * b2;
        mCurveLineRadious = (int) Math.sqrt(a2 + b2);
        b2 = (float) (3.2 * mBaseLen);
        b2 = b2 * b2;
        mCurveLineExtRadious = (int) Math.sqrt(a2 + b2);

        mPaintCurveLine = new Paint();
        mPaintCurveLine.setAntiAlias(true);
        mPaintCurveLine.setColor(Color.GRAY);
        mPaintCurveLine.setStyle(Paint.Style.STROKE);
        mPaintCurveLine.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the arcs near the bottom corner fall on screen; the rest of each circle is clipped
        // by the view bounds.
        canvas.drawCircle(mCurveLineCircleX, mCurveLineCircleY, mCurveLineRadious,
                mPaintCurveLine);
        canvas.drawCircle(mCurveLineCircleX, mCurveLineCircleY, mCurveLineExtRadious,
                mPaintCurveLine);
        super.onDraw(canvas);
    }
}
