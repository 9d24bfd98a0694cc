/*
 * The constants are lowercase, so valueOf accepts exactly cd, pwd, exit, clear or invalid and
 * throws IllegalArgumentException for anything else.
 */
package jp.co.velbemex.android.filemanager.data;

public enum ECustomizeCommandNames
{
    cd,
    pwd,
    exit,
    clear,
    invalid
}
