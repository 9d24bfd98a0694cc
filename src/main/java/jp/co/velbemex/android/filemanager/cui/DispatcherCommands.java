/*
 * Turns a console input line into a CmdInfo and routes it by type: shell commands and built-in
 * commands each run on a new background task, while an unknown command is answered at once with an
 * echo, a not-found message and a prompt. Every reply reaches the UI handler as a Message whose
 * what is an ECUIMsgType ordinal and whose obj is the text. Only the most recently started task is
 * kept, so isRunningTask and cancelRunningTask act on that one alone.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.os.Handler;
import android.os.Message;

import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;
import jp.co.velbemex.android.filemanager.data.ECommandTypes;
import jp.co.velbemex.android.filemanager.data.ECustomizeCommandNames;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * <p>
 * Executer of commands.
 * </p>
 */
public class DispatcherCommands {
    protected final String TAG = "DispatcherCommands";
    /**
     * Holds only the task started by the latest executeCommand call.
     */
    private ExecCommandTask mCurrentTask;
    private Handler mHandler;

    public DispatcherCommands(Handler uiHandler) {
        this.mHandler = uiHandler;
    }

    /**
     * @param cmdString    user input string
     * @param currentDirectory current work directory displayed in console
     */
    public void executeCommand(String cmdString, BaseFile currentDirectory) {
        CmdInfo cmdInfo = getCmdInfo(cmdString);
        // LINUX and CUSTOM each get a fresh task, executed with a one-element array because
        // doInBackground reads params[0].
        switch (cmdInfo.getCmdType()) {
            case LINUX:
                mCurrentTask = new LinuxExecCommands(mHandler, currentDirectory);
                mCurrentTask.execute(new CmdInfo[]{cmdInfo});
                break;

            case CUSTOM:
                mCurrentTask = new CustomExecCommands(mHandler, currentDirectory);
                mCurrentTask.execute(new CmdInfo[]{cmdInfo});
                break;

            case INVALID:
                // No task starts here, so isRunningTask keeps reporting on whatever task ran
                // before.
                sendBackInvalidMessage(cmdInfo, currentDirectory);
                break;

            default:
                break;
        }
    }

    /**
     * Sends the same sequence a task would: the echoed input, then "name: " plus the not-found
     * text, then FINISH_TASK carrying the dollar prompt.
     */
    private void sendBackInvalidMessage(CmdInfo cmdInfo, BaseFile currentDirectory) {
        if (cmdInfo != null && cmdInfo.getCmdType() == ECommandTypes.INVALID) {
            sendBackMessage(cmdInfo.getCmdOrgString(), ECUIMsgType.UPDATE_STRING_COMMAND);
            String errRs = cmdInfo.getCmdName() + ": "
                    + CUIUtils.getString(R.string.msg_command_not_found);
            sendBackMessage(errRs + "\n", ECUIMsgType.UPDATE_STRING_RESULT);
            sendBackMessage(Def.CHAR_DOLLAR + " ", ECUIMsgType.FINISH_TASK);
        }
    }

    /**
     * Returns null unless the split yields at least two elements. A null name leaves type INVALID
     * with an empty name, and null args become "". The custom name defaults to cd and is looked up
     * only for CUSTOM, so for other types it is a placeholder.
     */
    public CmdInfo getCmdInfo(String cmdString) {
        String tmpCmd = cmdString;
        String[] tmpArr = CUIUtils.splitNameAndArgsCmd(tmpCmd);
        CmdInfo info = null;

        if (tmpArr != null && tmpArr.length > 1) {
            String name = "", args = "";
            ECommandTypes cmdType = ECommandTypes.INVALID;
            ECustomizeCommandNames cmdName = ECustomizeCommandNames.cd;

            if (tmpArr[0] != null) {
                name = tmpArr[0];
                cmdType = CUIUtils.checkCommandType(name);
                if (cmdType == ECommandTypes.CUSTOM) {
                    cmdName = CUIUtils.checkCustomCommandName(name);
                }
            }

            if (tmpArr[1] != null) {
                args = tmpArr[1];
            }

            info = new CmdInfo(cmdString, name, args, cmdType, cmdName);
        }

        return info;
    }

    protected void sendBackMessage(String msg, ECUIMsgType what) {
        // The receiver must map the ordinal back to the same ECUIMsgType, so reordering the enum
        // constants changes what it sees.
        Message message = mHandler.obtainMessage(what.ordinal());
        message.obj = msg;
        message.sendToTarget();
    }

    /**
     * False when no task has ever been started.
     */
    public boolean isRunningTask() {
        if (mCurrentTask != null) {
            return mCurrentTask.isRunning();
        }
        return false;
    }

    public void cancelRunningTask() {
        if (mCurrentTask != null) {
            // Clearing the flag stops LinuxExecCommands.getData forwarding and ends its program,
            // which releases the blocked read.
            mCurrentTask.setIsRunning(false);
            // cancel(true) lets AsyncTask interrupt the worker thread if it is running and leads
            // to onCancelled.
            mCurrentTask.cancel(true);
        }
    }
}
