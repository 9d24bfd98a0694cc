/*
 * Seven item click states with E_ITEM_CLICK_NONE first; the comma after the last constant is legal
 * Java.
 */
package jp.co.velbemex.android.filemanager.data;

public enum EThumbClickState
{
    E_ITEM_CLICK_NONE,
    E_ITEM_CLICK_UP_FOLDER,
    E_ITEM_CLICK_UP_FILE,
    E_ITEM_CLICK_DOWN_FOLDER,
    E_ITEM_CLICK_DOWN_FILE,
    E_ITEM_CLICK_BACK,
    E_ITEM_CLICK_SWITCH,
}
