/*
 * Callbacks through which FlickGestureFilter reports petal hover, chosen operations and closing.
 */
package jp.co.velbemex.android.filemanager.flick;

public interface FlickGestureListener {
	public void onShow(int direction);
	public void onOperation(int direction);
	public void onSwipe(int direction);
	public void onClosed();
	public void onSetCenterXY(float x, float y);
}
