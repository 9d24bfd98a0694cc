/*
 * Lets the user draw one gesture and register it under a name passed in the launch intent,
 * replacing whatever gesture was stored under that name. onCreate makes sure the store file
 * exists, loads it into a static GestureStore and a static GestureLibrary, and shows the first
 * gesture saved for the name on the overlay. GesturesProcessor tracks the latest stroke in
 * mCurrentGesture and drops short ones, and Clear empties it. Register removes the previously
 * loaded gesture from both objects, writes the store, adds the new gesture to the library, saves
 * the library to the same file and finishes with an OK result. Cancel and Back finish with a
 * cancel result, and the static fields are released only by the instance created last.
 */
package jp.co.velbemex.android.filemanager.setting;

import android.app.Activity;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GestureStore;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardListener;
import jp.co.velbemex.android.filemanager.controller.commons.SDCardUtil;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

/**
 * Create a new gesture activity
 */
public class CreateGesture extends Activity {

    private static final String TAG = "CreateGesture";

    /**
     * Its media receiver is registered in onCreate and unregistered in onDestroy; both callbacks
     * only show a toast.
     */
    private SDCardUtil mSdCardUtil;

    //gestures shorter than this (but not empty) are discarded.
    private static final float LENGTH_THRESHOLD = 120.0f;

    //a file to store gestures
    private File mStoreFile;
    /**
     * Key used for lookup, removal and addition in both the library and the store; it is
     * "gesture_home" when the intent carries no extras.
     */
    private String mGestureName;

    //register gesture button
    private Button mRegButton;

    //clear gesture button
    private Button mClearButton;

    //cancel gesture button
    private Button mCancelButton;

    /**
     * Draw surface; loadOldGesture, onRestoreInstanceState and clearGesture all act on it, so it
     * must be assigned before any of them run.
     */
    private GestureOverlayView mGesOverlay;

    //last gesture
    private Gesture mOldGesture;

    //current gesture
    private Gesture mCurrentGesture;

    /**
     * Static and shared by every instance. onCreate replaces it and the onDestroy of the instance
     * created last sets it to null.
     */
    private static GestureStore mGestureStore;
    /**
     * The instance created last. An older instance destroyed after it leaves the shared fields.
     */
    private static CreateGesture mOwner;
    /**
     * Bundle key under which the gesture being edited survives a configuration change.
     */
    private final static String GESTURE_STATE = "gesture_state";

    //{@inheritDoc}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSdCardUtil = new SDCardUtil(this);
        mSdCardUtil.registryMediaReceiver(new SDCardListener() {

            @Override
            public void onSDCardUnMounted(String path) {
                doSDCardUnmounted();
            }

            @Override
            public void onSDCardMounted(String path) {
                doSDCardMounted();
            }
        });

        setContentView(R.layout.create_gesture);
        mRegButton = (Button) findViewById(R.id.btn_register);
        mClearButton = (Button) findViewById(R.id.btn_clear);
        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mRegButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addGesture();
            }
        });
        mClearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                clearGesture();
            }
        });
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelGesture();
            }
        });
        // A fresh store replaces the shared one on every creation, so it always reflects the file
        // as of this instance's start.
        mGestureStore = new GestureStore();
        mOwner = this;
        try {
            // The same directory and file name are used again in addGesture when the store is
            // written back.
            mStoreFile = new File(Def.PATH_GESTURE_STORE, ".gesture_file");
            if (!mStoreFile.exists()) {
                File gesFolder = new File(Def.PATH_GESTURE_STORE);
                if (!gesFolder.exists()) {
                    gesFolder.mkdirs();
                }

                mStoreFile.createNewFile();
            }
            // The library is built only when no earlier instance left one behind, so a second
            // instance reuses the first one's library until the owner is destroyed.
            if (null == mGestureLibrary) {
                mGestureLibrary = GestureLibraries.fromFile(mStoreFile);
            }
            if (null != mGestureStore) {
                // Passing true makes GestureStore close the stream once loading ends; a read
                // failure lands in the catch below and leaves the store empty.
                mGestureStore.load(new BufferedInputStream(new FileInputStream(
                        mStoreFile)), true);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, e.toString());
        }

        Intent intentReceived = new Intent();
        intentReceived = this.getIntent();
        // Without extras the title stays as is; with extras a missing key makes getString return
        // null for that value.
        if (intentReceived == null || intentReceived.getExtras() == null) {
            mGestureName = "gesture_home";
        } else {
            mGestureName = intentReceived.getExtras()
                    .getString("gesture_name_key");
            setTitle(intentReceived.getExtras().getString("gesture_title_key"));

        }

        mGesOverlay = (GestureOverlayView) findViewById(R.id.gestures_overlay);
        mGesOverlay.addOnGestureListener(new GesturesProcessor());
        // Must run after mGesOverlay is set, because it posts work to the overlay.
        loadOldGesture();
    }

    /**
     * When the SD Card is not available will call it.
     */
    private void doSDCardUnmounted() {
        ToastUtils.show(this, R.string.error_sdcard);
    }

    /**
     * When the SD Card is available will call it.
     */
    private void doSDCardMounted() {
        ToastUtils.show(this, R.string.sdcard_mounted);
    }

    /**
     * Load old gesture from file.
     */
    private void loadOldGesture() {
        // load() reads the library's file again; when it returns false nothing is shown and no old
        // gesture is remembered.
        if (mGestureLibrary != null && mGestureLibrary.load()) {
            ArrayList<Gesture> tmpList = new ArrayList<Gesture>();
            tmpList = mGestureLibrary.getGestures(mGestureName);
            if (tmpList != null && tmpList.size() > 0) {
                mCurrentGesture = tmpList.get(0);
                // Remembering the stored gesture lets addGesture remove it before the new one is
                // added, even when the user clears the canvas.
                mOldGesture = mCurrentGesture;
                if (mCurrentGesture != null) {
                    mGesOverlay.post(new Runnable() {
                        public void run() {
                            // Checked again because a new stroke or Clear may have set the field
                            // to null before the posted runnable runs.
                            if (mCurrentGesture != null)
                                mGesOverlay.setGesture(mCurrentGesture);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (null != mSdCardUtil) {
            mSdCardUtil.unRegistryMediaReceiver();
        }
        // An older instance destroyed after a newer one skips this block, so the newer one keeps
        // its library and store.
        if (mOwner == this) {
            mOwner = null;
            mGestureLibrary = null;
            mGestureStore = null;
        }
        mOldGesture = null;
        mStoreFile = null;
        mGesOverlay = null;
        super.onDestroy();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The event is still passed to super after the activity is finished.
            this.setResult(GesturingCustomize.REGISTER_GES_CANCEL);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCurrentGesture != null) {
            // Nothing is saved when the canvas is empty, so getParcelable on restore returns null
            // and the field stays null.
            outState.putParcelable(GESTURE_STATE, mCurrentGesture);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mCurrentGesture = (Gesture) savedInstanceState
                .getParcelable(GESTURE_STATE);
        // The restored gesture becomes the one that addGesture removes, in the same way as a
        // loaded one.
        mOldGesture = mCurrentGesture;
        if (mCurrentGesture != null) {
            mGesOverlay.post(new Runnable() {
                public void run() {
                    mGesOverlay.setGesture(mCurrentGesture);
                }
            });
        }

    }

    /**
     * Add gesture
     */
    protected void addGesture() {

        try {
            // When the card check fails the failure toast is shown and the activity stays open.
            if (SDCardUtil.checkSDCardMounted()) {
                try {
                    // Removal runs only when a gesture was loaded or restored; for a name with no
                    // stored gesture this block is skipped.
                    if (mOldGesture != null) {
                        mGestureLibrary.removeEntry(mGestureName);
                        mGestureLibrary.removeGesture(mGestureName,
                                mOldGesture);
                        mGestureStore.removeEntry(mGestureName);
                        mGestureStore.removeGesture(mGestureName,
                                mOldGesture);
                        OutputStream out = null;
                        try {
                            out = new BufferedOutputStream(
                                    new FileOutputStream(new File(
                                            Def.PATH_GESTURE_STORE,
                                            ".gesture_file")));
                            // The store, with the old gesture removed, is written over the file
                            // before the library is saved to it below.
                            mGestureStore.save(out);
                        } catch (IOException e) {
                            LogUtils.d(TAG, e.toString());
                        } finally {
                            if (out != null) {
                                // An IOException from close is not caught here and reaches the
                                // outer catch, which shows the failure toast.
                                out.close();
                            }
                        }
                    }
                    // A null gesture comes from Clear or from a discarded short stroke; the old
                    // entry is then removed and nothing takes its place.
                    if (mCurrentGesture != null) {

                        mGestureLibrary.addGesture(mGestureName,
                                mCurrentGesture);
                    }
                    // The library's save is the last write to the file, so its contents are what
                    // remains stored.
                    mGestureLibrary.save();
                    ToastUtils.show(this, R.string.reg_gesture_success);
                    this.setResult(GesturingCustomize.REGISTER_GES_OK);
                    // Only reached on success; any exception above keeps the screen open with the
                    // failure toast.
                    finish();
                } catch (Exception e) {
                    ToastUtils.show(this, R.string.reg_gesture_fail);
                }
            } else {
                ToastUtils.show(this, R.string.reg_gesture_fail);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Get the gesture library.
     *
     * @return the gesture library.
     */
    static GestureLibrary getStore() {
        // Static access to the shared library; null before any instance is created and after the
        // owner is destroyed.
        return mGestureLibrary;
    }

    /**
     * Cancel gesture.
     */
    protected void cancelGesture() {
        this.setResult(GesturingCustomize.REGISTER_GES_CANCEL);
        finish();
    }

    /**
     * Clear current gesture.
     */
    protected void clearGesture() {
        // false clears the overlay without the fade-out animation.
        mGesOverlay.clear(false);
        // mOldGesture is kept, so registering now deletes the stored gesture without adding one.
        mCurrentGesture = null;
    }

    /**
     * Static and shared; created from the store file only when null and set to null by the owner's
     * onDestroy.
     */
    private static GestureLibrary mGestureLibrary;

    /**
     * Gestures Processor
     */
    private class GesturesProcessor implements GestureOverlayView.OnGestureListener {

        public void onGestureStarted(GestureOverlayView overlay,
                MotionEvent event) {
            LogUtils.d(TAG, "onGestureStarted");
            // Reset at the start of every stroke so that a stroke in progress or a discarded one
            // is never registered.
            mCurrentGesture = null;
        }

        public void onGesture(GestureOverlayView overlay, MotionEvent event) {
            LogUtils.d(TAG, "onGesture");
        }

        public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
            LogUtils.d(TAG, "onGestureEnded");
            mCurrentGesture = overlay.getGesture();
            // Strokes with a length strictly between 0 and 120 are wiped from the overlay and are
            // not registered. Zero-length gestures are left as they are.
            if (mCurrentGesture.getLength() < LENGTH_THRESHOLD && mCurrentGesture.getLength() != 0) {
                overlay.clear(false);
                mCurrentGesture = null;
            }
        }

        public void onGestureCancelled(GestureOverlayView overlay,
                MotionEvent event) {
            LogUtils.d(TAG, "onGestureCancelled");
        }
    }

}
