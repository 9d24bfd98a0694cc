package jp.co.velbemex.android.filemanager.operation;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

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
        Process p = null;
        try {
            String cmd = aParams[0];
            // Pass the script path as a single argument so spaces in it are not split. Its output,
            // errors included, is read and dropped, so the script never waits on a full pipe.
            p = new ProcessBuilder("sh", cmd).redirectErrorStream(true).start();
            p.getOutputStream().close();
            InputStream out = p.getInputStream();
            byte[] buf = new byte[4096];
            while (out.read(buf) != -1) {
            }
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
        } finally {
            // Releases the process and its streams.
            if (p != null) {
                p.destroy();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aResult) {
    }
}
