/*
 * Sorts commands into three kinds: LINUX, CUSTOM or INVALID.
 */
package jp.co.velbemex.android.filemanager.data;

public enum ECommandTypes
{
    LINUX,
    CUSTOM,
    INVALID
}
