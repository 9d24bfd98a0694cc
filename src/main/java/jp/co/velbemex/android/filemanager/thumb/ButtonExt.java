/*
 * Acts as a button that reacts only to touches inside a BACK_WIDTH-square corner at the bottom
 * right, or at the bottom left when the styled attribute selects left hand. Taps there call doBack
 * on a CurveListViewDown found in the grandparent view. Every other touch cancels the button's
 * pressed state and is forwarded to that list with shifted coordinates.
 */
package jp.co.velbemex.android.filemanager.thumb;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import jp.co.lanvebex.android.smartcopy.R;

public class ButtonExt extends Button {

    // not change this value
    private final int BACK_WIDTH = 140;

    private CurveListViewDown mCurveListDown;
    boolean mIsRightHand = true;

    public ButtonExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the first attribute of the CurveListView styleable; it defaults to true, the
        // right-hand layout.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CurveListView);
        // get the information about user right hand or left hand
        mIsRightHand = array.getBoolean(0, true);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getCurveListDown().doBack();
            }
        });
    }

    /**
     * Looks the list up in the grandparent on first use and caches it, so the view tree must be
     * attached before the first touch or click.
     */
    private CurveListViewDown getCurveListDown() {
        if (mCurveListDown == null) {
            if (mIsRightHand) {
                mCurveListDown = (CurveListViewDown) ((View) (getParent().getParent()))
                        .findViewById(R.id.listview_down_right);
            } else {
                mCurveListDown = (CurveListViewDown) ((View) (getParent().getParent()))
                        .findViewById(R.id.listview_down_left);
            }
        }
        return mCurveListDown;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        boolean retValue = false;
        if (checkInBackArea(me.getX(), me.getY())) {
            retValue = super.dispatchTouchEvent(me);
        } else {
            // When the finger leaves the corner while pressed, a synthetic ACTION_CANCEL releases
            // the button's pressed state without a click.
            if (isPressed()) {
                super.dispatchTouchEvent(MotionEvent.obtain(me.getDownTime(), me.getEventTime(),
                        MotionEvent.ACTION_CANCEL, me.getX(), me.getY(), me.getMetaState()));
            }
            // Offsets the event by the button's left and top so it is in the parent's coordinates,
            // then hands it to the list; the button itself returns false for these touches.
            getCurveListDown().dispatchTouchEvent(
                    MotionEvent.obtain(me.getDownTime(), me.getEventTime(), me.getAction(), me
                            .getX()
                            + getLeft(), me.getY() + getTop(), me.getMetaState()));
        }
        return retValue;
    }

    /**
     * For example, with a 300x300 button and right hand, a touch at (200, 250) is inside since 200
     * > 160 and 250 > 160, while (100, 250) is not.
     */
    private boolean checkInBackArea(float x, float y) {
        boolean retValue = false;
        if (mIsRightHand) {
            if (x > getWidth() - BACK_WIDTH && y > getHeight() - BACK_WIDTH)
                retValue = true;
        } else {
            if (x < BACK_WIDTH && y > getHeight() - BACK_WIDTH)
                retValue = true;
        }
        return retValue;
    }
}
