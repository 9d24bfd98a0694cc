/*
 * Runs a console line as an operating-system program in the current directory and streams its
 * output to the UI line by line. The line is tokenized with Apache Commons Exec and each token
 * stripped of quotes; if that parse throws, the raw string goes to Runtime.exec instead. Standard
 * output is forwarded first while a helper thread buffers the error stream, which is forwarded
 * once both are done. Stopping the task clears mIsRunning and destroys the process, which ends the
 * reading.
 */
package jp.co.velbemex.android.filemanager.cui;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.ECUIMsgType;
import jp.co.lanvebex.android.smartcopy.R;

import org.apache.commons.exec.CommandLine;

/**
 * <p>
 * AsyncTask for uses linux shell
 * </p>
 */
public class LinuxExecCommands extends ExecCommandTask {
    private final String TAG = "LinuxExecCommands";
    /**
     * Set once the program starts and stays null if exec throws, so setIsRunning and onCancelled
     * check it.
     */
    private Process mProcess = null;

    public LinuxExecCommands(Handler hanlder, BaseFile currentDirectory) {
        this.mCurrentHandler = hanlder;
        this.mCurrentDirectory = currentDirectory;
    }

    @Override
    protected void doExec() {
        InputStream is = null;
        try {
            // A kill with a non-empty, non-numeric argument is rejected before any program starts;
            // for "kill abc" the reply is "abc: " plus the error text. An empty argument still
            // runs kill.
            if (mCmdInfo.getCmdName().equals("kill")) {
                if (!mCmdInfo.getCmdArgs().trim().equals("")) {
                    if (!CUIUtils.isNumber(mCmdInfo.getCmdArgs().trim())) {
                        // string(not number) was entered to kill command parameter
                        sendBackMessage(mCmdInfo.getCmdArgs() + ": " +
                                CUIUtils.getString(R.string.cui_msg_error_invalid_argument_kill) + "\n",
                                ECUIMsgType.UPDATE_STRING_RESULT);
                        return;
                    }
                }
            }

            // A null result means the Commons Exec parse threw, and Runtime.exec then splits the
            // whole string on whitespace itself.
            String[] args = parseArgs(mCmdInfo.getCmdOrgString());
            if (args != null) {
                // The working directory is the file behind the console's current directory.
                mProcess = Runtime.getRuntime().exec(args, null, mCurrentDirectory.getSafile().getFile());
            } else {
                mProcess = Runtime.getRuntime().exec(mCmdInfo.getCmdOrgString(), null, mCurrentDirectory.getSafile().getFile());
            }

            is = mProcess.getInputStream();
            // All standard output is forwarded before any error output. The error output is
            // collected meanwhile, so a program that fills its error pipe does not stall.
            final InputStream err = mProcess.getErrorStream();
            final ByteArrayOutputStream errData = new ByteArrayOutputStream();
            Thread errReader = new Thread() {
                @Override
                public void run() {
                    byte[] buf = new byte[4096];
                    try {
                        for (int n; (n = err.read(buf)) != -1;) {
                            errData.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                    }
                }
            };
            // Started before stdout is read so both pipes drain at the same time.
            errReader.start();
            getData(is);

            // Waits until the error stream reaches its end, so error lines always appear after all
            // standard output.
            errReader.join();
            getData(new ByteArrayInputStream(errData.toByteArray()));
        } catch (Exception e) {
            // Any exception, including a failed read, is reported as command not found, unless
            // the user stopped the program.
            LogUtils.e(TAG, e.toString());
            // A cleared flag means the user stopped the program, so the exception caused by
            // destroying it is not reported.
            if (mIsRunning) {
                String errRs = mCmdInfo.getCmdName() + ": "
                        + CUIUtils.getString(R.string.msg_command_not_found);
                sendBackMessage(errRs + "\n", ECUIMsgType.UPDATE_STRING_RESULT);
            }
        }
    }

    /**
     * Returns null if parsing throws. Each token is passed through CUIUtils.trimString with both
     * quote characters before use as an argument.
     */
    private String[] parseArgs(String cmd) {
        String[] results = null;
        try {
            CommandLine commandLine = CommandLine.parse(cmd);
            String[] tmp = commandLine.toStrings();
            results = new String[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                results[i] = CUIUtils.trimString(tmp[i], '"', '\'');
            }
        } catch (Exception e) {
            results = null;
        }
        return results;
    }

    /**
     * get buffered data from inputStream get partially(line by line)
     */
    protected void getData(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        String line = null;
        // The flag is checked only after a line arrives, so after a stop the line just read is
        // dropped and the loop ends.
        while ((line = br.readLine()) != null) {
            if (!mIsRunning) {
                break;
            }
            sendBackMessage(line + "\n",
                    ECUIMsgType.UPDATE_STRING_RESULT);
        }
    }

    /**
     * Stopping also ends the program: a read blocked on its output would otherwise wait for it to
     * finish by itself.
     */
    @Override
    public void setIsRunning(boolean isRunning) {
        // The flag is cleared before destroy so that when the blocked read wakes, getData already
        // sees the stop.
        super.setIsRunning(isRunning);
        if (!isRunning && this.mProcess != null) {
            mProcess.destroy();
        }
    }

    @Override
    protected void onCancelled() {
        // Reached both from doInBackground at the normal end and through AsyncTask cancellation.
        if (this.mProcess != null) {
            mProcess.destroy();
        }
        super.onCancelled();
    }
}
