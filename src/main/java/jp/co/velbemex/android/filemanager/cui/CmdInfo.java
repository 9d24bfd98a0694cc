/*
 * Holds one parsed command, unchanged after construction: its raw text, name, argument string,
 * command type and which built-in name it carries.
 */
package jp.co.velbemex.android.filemanager.cui;

import jp.co.velbemex.android.filemanager.data.ECommandTypes;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;

// store command's information (original string, name, arguments and type)
public class CmdInfo {
	private String mCmdOrgString = "";
	private String mCmdName = "";
	private String mCmdArgs = "";
	private ECustomizeCommandNames mCommandName = ECustomizeCommandNames.cd;
	private ECommandTypes mCmdType = ECommandTypes.INVALID;
	
	/**
	 * Every field is set here, so the field initial values never show; cmdAttr becomes the
	 * argument string.
	 */
	public CmdInfo(String orgString, String cmdName, String cmdAttr, ECommandTypes cmdType, ECustomizeCommandNames customCmdName) {
		mCmdName = cmdName;
		mCmdArgs = cmdAttr;
		mCmdType = cmdType;
		mCmdOrgString = orgString;
		mCommandName = customCmdName;
	}

	public String getCmdName() {
		return mCmdName;
	}
	
	public String getCmdOrgString() {
		return mCmdOrgString;
	}

	public String getCmdArgs() {
		return mCmdArgs;
	}

	public ECommandTypes getCmdType() {
		return mCmdType;
	}
	
	public ECustomizeCommandNames getECommandName() {
		return mCommandName;
	}
}
