/*
 * Empties the recycle bin on a fixed period while the task runs, if the period check is enabled in
 * settings. doInBackground works out when the next emptying is due from the saved last-empty time
 * and the period. If that time has passed it empties the bin at once, then hands the repeated runs
 * to a Timer and idles until cancelled. Each run of doTask saves the new empty time, then deletes
 * every item in the bin folder through the recursive deleteFile.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.recyclebin.RecycleBinControl;
import jp.co.velbemex.android.filemanager.setting.RecyclebinCustomize;
import jp.co.lanvebex.android.smartcopy.R;

public class EmptyRecycleBinScheduleTask extends OperationTask {
    private static final String TAG = "[FE] EmptyRecycleBinScheduleTask";
    /**
     * Runs doTask on its own thread; it is cancelled when doInBackground leaves its wait loop.
     */
    private Timer mSchedule;
    
    private BaseFile[] mItemList = null;

    public EmptyRecycleBinScheduleTask(Context activity, Handler currentHandler,
            int what) {
        
        mActivity = activity;
        mCurrentHandler = currentHandler;
        mWhat = what;
        mSchedule = new Timer();
        this.mIsShowDialog = false;
    }

    /**
     * Deletes children depth first, then the target itself. The children's results are ignored,
     * and only the target's own delete result is returned. Each visited entry adds its length to
     * current before the percent is worked out, so 300 of 1200 bytes gives 25. Once mCancel is set
     * the walk goes on, but nothing more is deleted.
     */
    private boolean deleteFile(BaseFile target) {
        boolean ret = true;
        if (target.isDirectory()) {
            BaseFile[] items = target.listFiles();
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    deleteFile(items[i]);
                }
            }
        }
        current += target.length();
        if (size == 0)
            percent = 100;
        else {
            int percent1 = (int) (current * 100 / size);
            if (percent != percent1) {
                percent = percent1;
            }
        }
        publishProgress(percent);
        if (!mCancel)
            ret = target.delete();
        return ret;
    }

  

    @Override
    protected Integer doInBackground(Boolean... params) {
       
        if (RecyclebinCustomize.getCheckPeriod(mActivity)){
            final long now = new Date().getTime();
            long last=RecycleBinControl.getLastTimeEmptyRecycleBin(mActivity);
            long period=RecycleBinControl.getPeriod(mActivity);
            // delay is the time left until last + period; a negative value means the emptying is
            // overdue.
            long delay= last + period - now;
            // overdue: empty now and align the next run to the period
            if(delay < 0){
                doTask();
                // Java's remainder keeps the sign of delay, so the next run lands on the next
                // multiple of the period after last. With last 1000, period 100 and now 1250,
                // delay is -150, -150 % 100 is -50, and the next run comes in 50, at 1300.
                delay=period + ((delay)%(period));
            }
            mSchedule.schedule(new TimerTask() { 
                  @Override
                  public void run() {
                      doTask();
                  }
            } , delay , period);
            // Only the first run stores a start point. After that the time moves only when the bin
            // is emptied, so restarts do not put the next emptying off.
            if (!PreferenceManager.getDefaultSharedPreferences(mActivity).contains(
                    Def.KEY_RECYCLE_BIN_LAST_TIME_EMPTY)) {
                RecycleBinControl.saveLastTimeEmptyRecycleBin(mActivity);
            }
            // Polling keeps the task alive so the timer keeps running; an interrupt also ends the
            // wait.
            while(!isCancelled()){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e){
                    break;
                }
            }
            mSchedule.cancel();
        }
        return 0;
    }
    private Integer doTask(){
        BaseFile mRecycleBinFolder =RecycleBinControl.getBinFolder();
        if (mRecycleBinFolder!=null && mRecycleBinFolder.exists()){           
            mItemList = mRecycleBinFolder.listFiles();
            if (mItemList!=null){
                // The time is saved before deleting, so a failed or partial emptying still counts
                // as a run.
                RecycleBinControl.saveLastTimeEmptyRecycleBin(mActivity);
                int ret = 0;
                try {
                    for (int i = 0; i < mItemList.length; i++) {
                        // size sums the lengths of the bin's top-level entries and is the base for
                        // the percent in deleteFile.
                        size += mItemList[i].length();
                    }
                    boolean result = true;
                    for(int i=0;i<mItemList.length;i++) {
                        if (mItemList[i].exists()) {
                            // A 100 ms pause before each entry spaces out the deletions.
                            Thread.sleep(100);
                            result = deleteFile(mItemList[i]);
                            // The first failed delete stops the loop, and the result becomes -1.
                            if (!result) {
                                break;
                            }
                            LogUtils.d("[FE] EmptyRecycleBinScheduleTask",
                                    "Deleted " + mItemList[i].getPathString());
                            if (mCancel) {
                                return R.string.task_cancel;
                            }
                        }
                    }
                         
                    if (!result) {
                        ret = -1;
                    }
                } catch (Exception e) {
                    LogUtils.e("[FE] EmptyRecycleBinScheduleTask", e.toString());
                    ret = -1;
                }
                return ret;              
            }
        }
        return 0;
    }
    @Override
    protected void onPreExecute() {
        LogUtils.d(TAG, "start");
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");
    }
}
