/*
 * Draws a band of horizontal strokes, STEP_WIDTH pixels apart, filling the space between two
 * circle arcs centred beyond a bottom corner of the screen. The constructor works out the same
 * circles as CurveLineView. buildLineRight or buildLineLeft then precomputes, for each stroke row,
 * the x where the outer arc and the inner edge cross that row. onDraw just joins each pair.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

import jp.co.lanvebex.android.smartcopy.R;

/**
 * Class draw the shaded band between the two curve lines
 * 
 */
public class CurveInsideLineView extends View {
    private int mScreenWidth;
    private int mScreenHeight;
    private Paint mPainLine;
    /**
     * Per-row x positions on the outer arc and on the inner edge; index i is the row at mExtBreakY
     * + i * STEP_WIDTH.
     */
    private int[] mUpperX;
    private int[] mLowerX;
    private boolean mIsRightHand;
    private int mBaseLen;
    private int mCircleX;
    private int mCircleY;
    private int mRadious;
    private int mExtRadious;
    private int mBreakY;
    private int mExtBreakY;
    private final static float STROKE_WIDTH = 5;
    private final static int STEP_WIDTH = 7;

    public CurveInsideLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SizeUtils sizeUtil = new SizeUtils(((Activity) context).getWindowManager().getDefaultDisplay());
        mScreenWidth = sizeUtil.getViewScreenWidth();
        mScreenHeight = sizeUtil.getViewScreenHeight();
        // Swaps so the width is always the shorter side, making the geometry the same in either
        // orientation.
        if (mScreenWidth > mScreenHeight) {
            int temp = mScreenHeight;
            mScreenHeight = mScreenWidth;
            mScreenWidth = temp;
        }
        mIsRightHand = getContext().obtainStyledAttributes(attrs, R.styleable.CurveListView)
                .getBoolean(0, true);
        // Worked example for a 480-pixel width: mBaseLen = 280, radius = sqrt(280² + 560²) ≈ 626,
        // outer radius = sqrt(280² + 896²) ≈ 938.
        mBaseLen = mScreenWidth / 2 + 40;
        if (mIsRightHand) {
            mCircleX = mScreenWidth + mBaseLen;
        } else {
            mCircleX = -mBaseLen;
        }
        // The centre sits mBaseLen beyond both the bottom and the side edge. So the inner circle
        // meets the side edge at mScreenHeight - mBaseLen and the outer circle at mScreenHeight -
        // 2.2 * mBaseLen, which become mBreakY and mExtBreakY.
        mCircleY = mScreenHeight + mBaseLen;
        float a2 = mBaseLen * mBaseLen;
        float b2 = 2 * mBaseLen;
        b2 = b2 * b2;
        mRadious = (int) Math.sqrt(a2 + b2);
        b2 = (float) (3.2 * mBaseLen);
        b2 = b2 * b2;
        mExtRadious = (int) Math.sqrt(a2 + b2);

        mPainLine = new Paint();
        mPainLine.setColor(Color.DKGRAY);
        mPainLine.setStyle(Paint.Style.STROKE);
        mPainLine.setStrokeWidth(STROKE_WIDTH);
        if (mIsRightHand) {
            mPainLine.setShader(new LinearGradient(0, 0, mScreenWidth, 0, 0x66555555, 0x66111111,
                    Shader.TileMode.MIRROR));
            buildLineRight();
        } else {
            mPainLine.setShader(new LinearGradient(mScreenWidth, 0, 0, 0, 0x66555555, 0x66111111,
                    Shader.TileMode.MIRROR));
            buildLineLeft();
        }
    }

    private void buildLineLeft() {
        // Rows start where the outer arc meets the left edge; with mBaseLen 280 there are 616 / 7
        // = 88 rows.
        mExtBreakY = (int) (mScreenHeight - mBaseLen * 2.2);
        mBreakY = mScreenHeight - mBaseLen;
        mUpperX = new int[(int) (mBaseLen * 2.2) / STEP_WIDTH];
        int y = mExtBreakY;
        float a2 = mExtRadious * mExtRadious;
        float b2;
        for (int i = 0; i < mUpperX.length; i++) {
            b2 = (y - mCircleY);
            b2 = b2 * b2;
            // The centre is left of the screen, so the visible arc is the right side of the circle
            // and the root is added.
            mUpperX[i] = Math.round(FloatMath.sqrt(a2 - b2) + mCircleX);
            y += STEP_WIDTH;
        }

        mLowerX = new int[mUpperX.length];
        y = mExtBreakY;
        int i = 0;
        // Above mBreakY the inner circle lies off screen, so the band's inner edge is the screen
        // edge itself; with mBaseLen 280 these are the first 48 rows.
        while (y < mBreakY) {
            mLowerX[i] = 0;
            i++;
            y += STEP_WIDTH;
        }
        a2 = mRadious * mRadious;
        for (; i < mLowerX.length; i++) {
            b2 = (y - mCircleY);
            b2 = b2 * b2;
            // The 4-pixel shift moves the band's edge toward the outer arc, off the inner circle's
            // stroke.
            mLowerX[i] = Math.round(FloatMath.sqrt(a2 - b2) + mCircleX) + 4;
            y += STEP_WIDTH;
        }
    }

    private void buildLineRight() {
        // Mirrors buildLineLeft with the centre right of the screen: roots are subtracted, the
        // flat part uses mScreenWidth and the shift is -4.
        mExtBreakY = (int) (mScreenHeight - mBaseLen * 2.2);
        mBreakY = mScreenHeight - mBaseLen;
        mUpperX = new int[(int) (mBaseLen * 2.2) / STEP_WIDTH];
        int y = mExtBreakY;
        float a2 = mExtRadious * mExtRadious;
        float b2;
        for (int i = 0; i < mUpperX.length; i++) {
            b2 = (y - mCircleY);
            b2 = b2 * b2;
            mUpperX[i] = Math.round(-FloatMath.sqrt(a2 - b2) + mCircleX);
            y += STEP_WIDTH;
        }

        mLowerX = new int[mUpperX.length];
        y = mExtBreakY;
        int i = 0;
        while (y < mBreakY) {
            mLowerX[i] = mScreenWidth;
            i++;
            y += STEP_WIDTH;
        }
        a2 = mRadious * mRadious;
        for (; i < mLowerX.length; i++) {
            b2 = (y - mCircleY);
            b2 = b2 * b2;
            mLowerX[i] = Math.round(-FloatMath.sqrt(a2 - b2) + mCircleX) - 4;
            y += STEP_WIDTH;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rows are drawn top to bottom from mExtBreakY, matching the index order used when the
        // arrays were built.
        int y = mExtBreakY;
        for (int i = 0; i < mLowerX.length; i++) {
            canvas.drawLine(mLowerX[i], y, mUpperX[i], y, mPainLine);
            y += STEP_WIDTH;
        }
        super.onDraw(canvas);
    }
}
