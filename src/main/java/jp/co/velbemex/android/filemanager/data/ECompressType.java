/*
 * Three archive formats, ZIP, TAR and APK, with ordinals in that order.
 */
package jp.co.velbemex.android.filemanager.data;

public enum ECompressType
{
    ZIP,
    TAR,
    APK
}
