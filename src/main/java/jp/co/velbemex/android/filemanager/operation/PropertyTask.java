/*
 * Counts the files, folders and total byte size under a file or folder while a property dialog
 * shows the running totals. doInBackground takes path ids from mQueue and, for each folder it
 * meets, adds its id to mTransmitQueue; a helper thread started by transmitQueue() lists those
 * folders and feeds their children back into mQueue, so the tree is walked level by level. Both
 * queues are touched only under the static mLock. The counting loop never ends on its own: it runs
 * until the dialog cancels the task, after which onCancelled runs the same cleanup as
 * onPostExecute and posts message mWhat to the handler.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;

import java.util.LinkedList;

import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.BaseFile;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * AsyncTask <br>
 * Counts the size, folders and files of a file or folder and shows them in a property dialog <br>
 */
public class PropertyTask extends AsyncTask<Boolean, Integer, Integer> {

    private static final String             TAG    = "[FE] PropertyTask";

    /**
     * Lock object; since mLock is static, one instance is shared by every PropertyTask and its
     * helper thread.
     */
    static class theLock {};
    public static theLock                   mLock = new theLock();
    /**
     * The helper thread only expands another folder while mQueue holds fewer than 2000 ids.
     */
    private static int MAIN_QUEUE_SIZE  = 2000;
    /**
     * At most 1000 folder ids wait in mTransmitQueue; a folder met while it is full is still
     * counted, but its contents are never queued.
     */
    private static int TRANSMIT_QUEUE_SIZE = 1000;
    
    protected Activity                      mActivity = null;
    protected PropertyDialog                mDialog = null;
    protected String                        mTitle = null;
    protected LinkedList<String>            mQueue;
    protected LinkedList<String>            mTransmitQueue;
    protected Handler                       mCurrentHandler = null;
    protected int                           mWhat = 0;
    protected long                          size = 0L;

    protected boolean                       mOkContext = false;
    protected BaseFile                      mCurrentFile = null;
    protected MimeTypes                     mMimeTypes = null;
    
    /**
     * Running totals written by the background thread and read by onProgressUpdate on the UI
     * thread.
     */
    protected long                          mSize = 0;
    protected int                           mNumFolder = 0;
    protected int                           mNumFile = 0;
    
    public PropertyTask(Activity activity, BaseFile file, String title, Handler handler, int what, MimeTypes aMimeType) {
        mActivity = activity;
        mCurrentFile = file;
        mTitle = title;
        mCurrentHandler = handler;
        mWhat = what;
        mMimeTypes = aMimeType;
        
        mQueue = new LinkedList<String>();
        mTransmitQueue = new LinkedList<String>();
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        LogUtils.d(TAG, "Start");
        
        // The dialog is built and shown on the UI thread before doInBackground starts, so
        // onProgressUpdate always finds mDialog set.
        mDialog = new PropertyDialog(mActivity);
        mDialog.setContent(mCurrentFile, mMimeTypes);
        
        // confirm button
        mDialog.setNegativeButton(R.string.btn_confirm,
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // Stop the task and close the dialog
                        if (v.getId() == R.id.cancelButton) {
                            // Only the view with id cancelButton stops the task; cancel(true) also
                            // interrupts the worker, whose sleeps then throw, are caught, and the
                            // loops see isCancelled().
                            PropertyTask.this.cancel(true);
                            mDialog.dismiss();
                            LogUtils.d(TAG, "Confirm");
                        }

                    }
                });

        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            // Stop the task and close the dialog
            @Override
            public void onCancel(DialogInterface dialog) {
                PropertyTask.this.cancel(true);
                mDialog.dismiss();
                LogUtils.d(TAG, "Cancel");
            }
        });
        
        mDialog.setTitle(mTitle);    
        mDialog.show();
    }
    
    @Override
    protected Integer doInBackground(Boolean... arg0) {
        
        // A single file needs no walk: its count and size are published once, then the thread
        // idles until the dialog cancels the task.
        if (mCurrentFile.isFile()) {            
            mNumFile = 1;
            mSize = mCurrentFile.length();
            publishProgress();
            waitToExit();
        } else {
            // The direct children are queued before the helper thread starts, so this step needs
            // no lock.
            BaseFile[] list = mCurrentFile.listFiles();
            
            // Build os file list
            for(BaseFile f : list) {
                mQueue.add(f.getStringId());
            }
            // PutQueue Runnable
            transmitQueue();
        
            // MainLoop
            while(!this.isCancelled() ) {
                // Only this thread removes from mQueue, so a size above zero read here cannot
                // shrink before the removal below, even though the lock is released in between.
                int mainQueueSize;
                synchronized(mLock) {
                    mainQueueSize = mQueue.size(); 
                }
                if(mainQueueSize > 0 ) {
                    synchronized(mLock) {
                        BaseFile tmpBaseFile = mCurrentFile.getFile(mActivity,mQueue.removeFirst());
                        
                        // Folders are counted and handed to the helper thread for listing;
                        // non-folders that FileUtils.isHidenFile flags by name add neither to the
                        // file count nor to the size.
                        if(tmpBaseFile.isDirectory()) {
                            if(mTransmitQueue.size() < TRANSMIT_QUEUE_SIZE) {
                                mTransmitQueue.add(tmpBaseFile.getStringId());
                            }
                            mNumFolder++;
                        } else if(!FileUtils.isHidenFile(tmpBaseFile.getName())){
                            mNumFile++;
                            mSize += tmpBaseFile.length();
                        }
                        
                    }
                    publishProgress();
                } else {
                    // An empty queue does not mean the walk is over, since the helper thread may
                    // still be listing folders, so the loop waits 1 ms and polls again.
                    try {
                        System.gc();
                        Thread.sleep(1);
                    } catch (Exception e) {
                    }
                }
            }
            waitToExit();
        }

        return null;
    }
    
    /**
     * Blocks the background thread until the task is cancelled, polling every 10 ms, so the dialog
     * keeps showing the final totals until the user closes it.
     */
    private void waitToExit() {
        while(true)
        {
            if(isCancelled()) break;
            try {
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Starts the producer thread: it takes folder ids from mTransmitQueue, lists each folder and
     * appends the children to mQueue, sleeping 10 ms whenever mQueue is at its limit or no folder
     * is waiting, and stops once the task is cancelled.
     */
    private void transmitQueue() {
        Runnable putQueue = new Runnable(){
            @Override
            public void run() {
                while(!isCancelled() ) {
                    int mainQueueSize,transmitQueueSize;
                    synchronized(mLock) {
                         mainQueueSize = mQueue.size();
                         transmitQueueSize = mTransmitQueue.size();
                    }
                    if( mainQueueSize < MAIN_QUEUE_SIZE && transmitQueueSize > 0) {
                        synchronized (mLock) {
                            BaseFile file = mCurrentFile.getFile(mActivity, mTransmitQueue.removeFirst());
                            BaseFile[] list = file.listFiles();
                            
                            //Build file list
                            for(BaseFile f : list) {
                                mQueue.add(f.getStringId());
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(10);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        new Thread(putQueue).start();
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
        // publishProgress is called without values, so progress is empty and the counters are read
        // directly.
        mDialog.updateContent(mSize, mNumFolder, mNumFile);
    }    
    
    /**
     * type of result Set to the result from doInBackground()
     */
    @Override
    protected void onPostExecute(Integer result) {
        LogUtils.d(TAG, "end");
        // Also reached from onCancelled; dismissing the dialog and dropping the queue references
        // come before the handler is notified with message mWhat.
        mDialog.dismiss();
        mDialog = null;
        
        mQueue = null;
        mTransmitQueue = null;
        System.gc();

        mCurrentHandler.obtainMessage(mWhat).sendToTarget();
    }    

    /**
     * Closing the dialog cancels the task, which is how it always ends, so the cleanup above runs
     * here too.
     */
    @Override
    protected void onCancelled() {
        onPostExecute(null);
    }
    
    
}
