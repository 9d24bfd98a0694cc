/*
 * Watches storage mount, eject and USB-detach broadcasts and relays them to one SDCardListener.
 * registryMediaReceiver stores the listener and registers the three receivers with the held
 * Context, and unRegistryMediaReceiver removes them. mIsRegisteredMedia is shared between these
 * two calls so that unregistering happens only after a registration. checkSDCardMounted is a
 * separate static check of the external storage state.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import jp.co.velbemex.android.filemanager.saf.Funcs;

public class SDCardUtil {
	
	protected static final String TAG = "SDCardUtil";

	private Context mContext;
	private SDCardListener mSDCardListener;
	private boolean mIsRegisteredMedia = false;

	/**
	 * Handles USB device detach. Its intent carries no storage path, so the listener gets null.
	 */
	private BroadcastReceiver mMediaUnMountedReceiver2 = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {

			Funcs.log("mMediaUnMountedReceiver2 Received broadcast intent !!");
      
      if(mSDCardListener != null) 
      {
      	mSDCardListener.onSDCardUnMounted(null);
      }
		}
	};
	
	private BroadcastReceiver mMediaUnMountedReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			LogUtils.i(TAG, "Received broadcast intent");
			Funcs.log("Received broadcast intent !!");

			String action = intent.getAction();
			LogUtils.i(TAG, "Action is " + action);
			SdLog.put("Received broadcast intent");
			SdLog.put("Action is " + action);
			// The filter admits only ACTION_MEDIA_EJECT, so this check just guards the cast-free
			// string comparison. The path comes from the intent's data Uri and is null when there
			// is none.
			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				LogUtils.i(TAG, "SDCard is unmounted");
				if (mSDCardListener != null) {
					Uri u = intent.getData();
					String path = null;
					if (u != null) {
						path = u.getPath();
					}
					mSDCardListener.onSDCardUnMounted(path);
				}
			}
		}
	};

	private BroadcastReceiver mMediaMountedReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			LogUtils.i(TAG, "Received broadcast intent");
			Funcs.log("mMediaMountedReceiver");

			String action = intent.getAction();
			LogUtils.i(TAG, "Action is " + action);
			SdLog.put("Received broadcast intent");
			SdLog.put("Action is " + action);
			// Same pattern as the eject receiver, but it reports through onSDCardMounted.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				LogUtils.i(TAG, "SDCard is mounted");
				if (mSDCardListener != null) {
					Uri u = intent.getData();
					String path = null;
					if (u != null) {
						path = u.getPath();
					}
					mSDCardListener.onSDCardMounted(path);
				}
			}
		}
	};
	
	public SDCardUtil(Context context) {
		this.mContext = context;
	}
	
	public void registryMediaReceiver(SDCardListener listener) {
		this.mSDCardListener = listener;
		// Passing null both clears the listener and unregisters the receivers.
		if (listener == null) {
	     unRegistryMediaReceiver();
		} else {
		    IntentFilter mediaFilter1 = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
		    IntentFilter mediaFilter2 = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        IntentFilter mediaFilter3 = new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED");
		    // Mount and eject broadcasts carry a "file" Uri, and a filter with no data scheme
		    // would not match them. The USB filter needs no scheme.
		    mediaFilter1.addDataScheme("file");
		    mediaFilter2.addDataScheme("file");
		    mContext.registerReceiver(mMediaUnMountedReceiver, mediaFilter1);
		    mContext.registerReceiver(mMediaMountedReceiver, mediaFilter2);
        mContext.registerReceiver(mMediaUnMountedReceiver2, mediaFilter3);
		    mIsRegisteredMedia = true;
		}
	}
	
	public void unRegistryMediaReceiver() {
		// If one unregister call throws, the flag stays true and later calls retry all three.
		if (mIsRegisteredMedia) {
			try {
				mContext.unregisterReceiver(mMediaUnMountedReceiver);
				mContext.unregisterReceiver(mMediaMountedReceiver);
				mContext.unregisterReceiver(mMediaUnMountedReceiver2);
				mIsRegisteredMedia = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static boolean checkSDCardMounted() {
		// Only the fully mounted state counts; read-only and other states return false.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist) {
			return true;
		} else {
			return false;
		}
	}
}
