/*
 * Six message kinds; reordering them changes each constant's ordinal.
 */
package jp.co.velbemex.android.filemanager.data;

public enum ECUIMsgType
{
	UPDATE_STRING_RESULT,
	UPDATE_STRING_COMMAND,
	UPDATE_STRING_CURRENT_PATH,
	FINISH_TASK,
	CLEAR,
	EXIT
}
