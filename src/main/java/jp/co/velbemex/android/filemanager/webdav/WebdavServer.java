/*
 * Screen that starts and stops the WebDAV background service and shows the address clients should
 * use. On creation it checks the port, looks up the IPv4 address, starts the service and listens
 * for home or recent-apps presses. Leaving through those keys, the back key or the button stops
 * the service and closes the screen. Whether the service is running is kept in default shared
 * preferences rather than asked of the service. The button and onDestroy rely on that flag, which
 * startServices and stopServices keep in step.
 */
package jp.co.velbemex.android.filemanager.webdav;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.ServerSocket;

import jp.co.velbemex.android.filemanager.controller.commons.LogUtils;
import jp.co.velbemex.android.filemanager.controller.commons.ToastUtils;
import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.lanvebex.android.smartcopy.R;

public class WebdavServer extends Activity {

	private static final String IS_SERVICE_STARTED = "isServiceStarted";
	
	private BroadcastReceiver homeReceiver;
	
	private String mPort = "";
	
	private String mIP = "";
	
	private Intent mIntentService = null;
	private final String TAG="[Webdav_Function]";
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.webdav_server);
        mPort = Utility.getPortServer();
		if (mPort.equals("")) {
			mPort = Def.DEFAULT_PORT_WEBDAV;
		}
		
		//check port is available or not
		checkPortAvailable(mPort);
		mIP = Utility.getLocalIpAddress();
		// A null address only shows a toast; the screen still goes on to start the service.
		if (mIP == null) {
			ToastUtils.show(getApplicationContext(), R.string.wd_msg_err_network);
		}
		
		LogUtils.d(TAG, "WebdavServer onCreate ip:" + mIP + " port:" + mPort);
		mIntentService = new Intent(WebdavServer.this, HTTPService.class);
		
        setButtonHandlers();
        
        startServices();
        
        homeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The system sends this broadcast when dialogs close, with reason "homekey" or
				// "recentapps" for those key presses; other reasons are ignored.
				String reason = intent.getStringExtra("reason");
				LogUtils.d(TAG, "reason : " + reason);
				if ("recentapps".equals(reason) || "homekey".equals(reason)) {
					stopServices();
				}
			}
		};
		
		registerReceiver(homeReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
    }
	
    
	/**
	 * Reads the persisted flag, which defaults to false if it has never been written.
	 */
	private boolean isServiceStarted(){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		return pref.getBoolean(IS_SERVICE_STARTED, false);
		
	}
	
	private View.OnClickListener btnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnStartStop:
				if (isServiceStarted()) {
					stopServices();
				} else {
					startServices();
				}
				break;
			}
		}
	};

	private void setButtonHandlers() {
		((ImageButton) findViewById(R.id.btnStartStop)).setOnClickListener(btnClick);
	}

	private void setInfoText(boolean pIsServiceRunning) {
		TextView mTxtLog = (TextView) findViewById(R.id.txtURL);
		String serverUrl = "";
		if (pIsServiceRunning) {
			serverUrl = "http://" + mIP + ":" + mPort + "/";
		}
		mTxtLog.setText(serverUrl);
	}

	public void setServiceStarted(boolean isStarted){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		SharedPreferences.Editor editor = pref.edit();
		
		editor.putBoolean(IS_SERVICE_STARTED, isStarted);
		editor.commit();
		
	}
	
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// stop service
			stopServices();
			// consume event
			isConsumed = true;
		}
		// Back is always consumed after stopping, so the default back handling never runs for it;
		// other keys go to the superclass.
		return isConsumed ? isConsumed : super.onKeyDown(keyCode, event);

	}

	private void stopServices() {
		if(mIntentService != null) {
			stopService(mIntentService);
		}
		
		setServiceStarted(false);
		setInfoText(false);
		// finish closes the screen, so a stop from the button or the home receiver also leaves the
		// activity.
		finish();
	}


	private void startServices() {

		if(mIntentService != null){
			startService(mIntentService);
		}
			
		setServiceStarted(true);
		setInfoText(true);
		
		
	}

	@Override
	protected void onDestroy() {

		// The flag check avoids stopping the service a second time when stopServices already ran
		// and cleared it.
		if(isServiceStarted()){
			
			if(mIntentService != null) {
				stopService(mIntentService);
			}
			setServiceStarted(false);
		}
		
		if (homeReceiver != null)
			unregisterReceiver(homeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		registerReceiver(homeReceiver, new IntentFilter("android.intent.category.HOME"));
		super.onResume();
	}
	
	/**
	 * Binds the port briefly and then releases it. If binding fails, for example because another
	 * server holds the port, a toast names the port, but onCreate still goes on to start the
	 * service.
	 */
	private void checkPortAvailable(String pPort) {
		try {
			ServerSocket ss = new ServerSocket(Integer.parseInt(pPort));
		    ss.close();
		} catch (Exception e) {
			LogUtils.d(TAG, e.toString());
		    ToastUtils.show(this, getString(R.string.wd_msg_err_port_exist, pPort));
		}
	}
}
