/*
 * An Android service that starts the WebServer thread on the first start command and shows an
 * ongoing notification while it runs. It stops both when destroyed. The service can only be
 * started, not bound.
 */
package jp.co.velbemex.android.filemanager.webdav;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import jp.co.lanvebex.android.smartcopy.R;

/**
 * Runs the WebDAV server while the service is started, with a notification that says so.
 */
public class HTTPService extends Service {
	private static final int NOTIFICATION_ID = 1;

	private NotificationManager mNotifyManager = null;
	private WebServer mServer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Utility.setInstant(getApplicationContext());
		mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mServer = new WebServer(this, mNotifyManager);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Further start commands while the server thread is alive neither start a second thread
		// nor post another notification.
		if (!mServer.isAlive()) {
			mServer.startThread();
			showNotification();
		}
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mServer.stopThread();
		mNotifyManager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}

	private void showNotification() {
		// Tapping the notification opens WebdavServer. FLAG_IMMUTABLE is required for
		// PendingIntents on current Android versions.
		PendingIntent intent = PendingIntent.getActivity(this, 0, new Intent(this, WebdavServer.class),
				PendingIntent.FLAG_IMMUTABLE);
		// The notification is ongoing, so the user cannot swipe it away while the server runs.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.notification_started_title))
				.setContentText(getString(R.string.notification_started_text))
				.setContentIntent(intent)
				.setOngoing(true)
				.build();
		mNotifyManager.notify(NOTIFICATION_ID, notification);
	}
}
