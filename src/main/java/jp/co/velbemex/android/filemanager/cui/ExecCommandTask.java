/*
 * Base for console command tasks: doInBackground echoes the input line, runs the subclass's doExec
 * on the worker thread, then signals the end with FINISH_TASK. mIsRunning is volatile because the
 * worker sets it while other threads read or clear it through isRunning and setIsRunning. Results
 * reach the UI only as messages to mCurrentHandler, which subclasses set in their constructors
 * before execute.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;

/**
 * abstract class for command execute
 */
public abstract class ExecCommandTask extends AsyncTask<CmdInfo, Integer, Integer> {
    protected BaseFile mCurrentDirectory;
    protected Handler mCurrentHandler = null;
    protected CmdInfo mCmdInfo = null;
    protected volatile boolean mIsRunning = false;

    /**
     * <p>
     * do job in this method.<br>
     * just call {@link #sendBackMessage(String, jp.co.velbemex.android.filemanager.data.ECUIMsgType)} to send back results
     * </p>
     *
     */
    protected abstract void doExec();

    @Override
    protected Integer doInBackground(CmdInfo... params) {
        mIsRunning = true;
        mCmdInfo = params[0];
        sendBackMessage(mCmdInfo.getCmdOrgString(), ECUIMsgType.UPDATE_STRING_COMMAND);

        doExec();

        sendBackMessage(" ", ECUIMsgType.FINISH_TASK);
        mIsRunning = false;
        // Called directly here on the worker thread after the flag is cleared, so subclasses can
        // release resources such as a child process.
        onCancelled();
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
    }

    protected void sendBackMessage(String msg, ECUIMsgType what) {
        Message message = mCurrentHandler.obtainMessage(what.ordinal());
        message.obj = msg;
        message.sendToTarget();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setIsRunning(boolean mIsRunning) {
        this.mIsRunning = mIsRunning;
    }
}
