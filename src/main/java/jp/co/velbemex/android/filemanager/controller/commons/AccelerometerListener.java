/*
 * Declares the callback that AccelerometerManager invokes when it detects a shake.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

public interface AccelerometerListener 
{
	public void onShake();
}
