package jp.co.velbemex.android.filemanager.operation;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;

/**
 * Runs the shell script named in the first parameter and waits for it on the background thread.
 */
public class DoCmdTask extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "doCmdTask";
    protected Context mContext;

    public DoCmdTask(Context aContext) {
        this.mContext = aContext;
    }

    @Override
    protected Boolean doInBackground(String... aParams) {
        try {
            String cmd = aParams[0];
            Runtime runtime = Runtime.getRuntime();
            // Pass the script path as a single argument so spaces in it are not split
            Process p = runtime.exec(new String[]{"sh", cmd});
            // The exit status is not read, so true only means the process ended. False means it
            // could not start or the wait was interrupted.
            p.waitFor();
            return true;
        } catch (IOException e) {
            LogUtils.d(TAG, new RuntimeException(e).toString());
            return false;
        } catch (InterruptedException e) {
            LogUtils.d(TAG, new RuntimeException(e).toString());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean aResult) {
    }
}
