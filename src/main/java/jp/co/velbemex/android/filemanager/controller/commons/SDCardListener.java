/*
 * Callback for storage mount and unmount events raised by SDCardUtil.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

public interface SDCardListener 
{
	public void onSDCardMounted(String path);
    public void onSDCardUnMounted(String path);
}
