/*
 * A ScrollView that forwards every scroll change to one optional listener and then redraws its
 * content.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The console's scroll view: tells its listener each scroll, so that the output view draws the
 * rows now in view.
 */
public class ScrollViewConsole extends ScrollView {

	public interface ScrollViewListener {
		void onViewScroll(int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener mScrollViewListener = null;

	public ScrollViewConsole(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener listener) {
		mScrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (mScrollViewListener != null) {
			mScrollViewListener.onViewScroll(x, y, oldx, oldy);
			// A ScrollView holds at most one child, the content, and invalidating it makes it draw
			// again for the new offset. Nothing is forwarded or redrawn while no listener is set.
			if (getChildCount() > 0) {
				getChildAt(0).invalidate();
			}
		}
	}
}
