/*
 * Turns raw accelerometer readings into shake callbacks, with a threshold tuned by a saved
 * sensitivity setting. The constructor reads default, maximum and saved sensitivity from
 * SettingController; isSupported and startListening obtain the SensorManager; startListening
 * registers the inner listener with the first accelerometer found. Each accepted sensor event
 * compares the summed axis change against SHAKE_THRESHOLD and calls AccelerometerListener.onShake
 * when it is exceeded. The saved sensitivity is re-read at most every five seconds, which
 * recomputes SHAKE_THRESHOLD, and stopListening unregisters the listener.
 */
package jp.co.velbemex.android.filemanager.controller.commons;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class AccelerometerManager {
    private int mSavedValueSensitivity = -1;
    private int mDefaultValueSensitivity = -1;
    protected  int mMaxValueSensitivity = -1;
    
	private int SHAKE_THRESHOLD_AVG = 1500;
	/**
	 * Starts at -1 and is only set through setmSavedValueSensitivity, which the first sensor event
	 * triggers because mLastUpdateSaved starts at -1.
	 */
	private int SHAKE_THRESHOLD = -1;

	private Sensor         mSensor;
	private SensorManager  mSensorManager;
	/**
	 * Boxed so that null can mean "not checked yet"; isSupported fills it once and then returns
	 * the cached value.
	 */
	private Boolean        mSupported; 
    private boolean        mRunning = false;

	private Context mContext;
	private AccelerometerListener mAccelerometerListener;

	public AccelerometerManager(Context context, AccelerometerListener accelerometerListener) {
		this.mContext = context;
		this.mAccelerometerListener = accelerometerListener;
		
		this.mDefaultValueSensitivity = SettingController.getDefaultValueSensitivity(this.mContext);
		this.mMaxValueSensitivity = SettingController.getMaxValueSensitivity(this.mContext);
		this.mSavedValueSensitivity = SettingController.getSavedValueSensitivity(this.mContext);
		
		LogUtils.d("sensitivity", "saved value sensitivity : " + mSavedValueSensitivity);
	}
	
	public boolean isListening() {
		return mRunning;
	}
	
	
	 /**
     * Stop listening sensors
     */
    public void stopListening() {
        mRunning = false;
        try {
            // unregister listener
            if (mSensorManager != null && mSensorEventListener != null) {
                mSensorManager.unregisterListener(mSensorEventListener);
            }
        } catch (Exception e) {}
    }
	
	
	/**
	 * Field initialisers run before the constructor body, so this listener exists even if
	 * startListening is never called.
	 */
	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		
	    private float mX, mY, mZ;
	    private float mLast_X, mLast_Y, mLast_Z;
	    private long  mLastUpdateSaved = -1;
	    private long  mLastUpdate = -1;
	    
	    @Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    }
	    
		@Override
		public void onSensorChanged(SensorEvent event) {
			
	    	long curTime = System.currentTimeMillis();
	    	// With mLastUpdateSaved at -1, the first event always passes this check, so the
	    	// threshold is computed before it is first compared.
	    	if ((curTime - mLastUpdateSaved) > 5000) {
	    		setmSavedValueSensitivity(SettingController.getSavedValueSensitivity(mContext));
	    		mLastUpdateSaved = curTime;
	    	}
	    	
			// Samples are spaced at least 120 ms apart, so DIFF_TIME is never below 121 and the
			// division cannot be by zero.
			if ((curTime - mLastUpdate) > 120) {
				final long DIFF_TIME = curTime - mLastUpdate;
				mLastUpdate = curTime;

				mX = event.values[0];
				mY = event.values[1];
				mZ = event.values[2];

				// Scales the change in the summed axes per millisecond. For example, a change of
				// 3.0 over 150 ms gives 3 / 150 * 10000 = 200.
				float speed = Math.abs(mX+mY+mZ - mLast_X - mLast_Y - mLast_Z) / DIFF_TIME * 10000;

				if (speed > SHAKE_THRESHOLD) {
					mAccelerometerListener.onShake();
				}
				mLast_X = mX;
				mLast_Y = mY;
				mLast_Z = mZ;
			}
		}
	};

	/**
	 * Higher sensitivity lowers the threshold. For example, with a default of 50, a saved 60 gives
	 * 1500 - 300 = 1200, while a saved 15 gives 1500 + 1500 = 3000. A saved value of 10 or less
	 * gives 4000.
	 */
	private int getShakeThreshold()
	{
		int result = 0;
		if (mSavedValueSensitivity == mDefaultValueSensitivity)
		{
			result = SHAKE_THRESHOLD_AVG;
		}
		else if (mSavedValueSensitivity > mDefaultValueSensitivity)
		{
			result = SHAKE_THRESHOLD_AVG-(mSavedValueSensitivity*5);
		}
		else if (mSavedValueSensitivity < mDefaultValueSensitivity)
		{			
			if (mSavedValueSensitivity <= 10)
			{
				result = SHAKE_THRESHOLD_AVG+2500;
			}
			else if (mSavedValueSensitivity <= 10)
			{
				result = SHAKE_THRESHOLD_AVG+(mSavedValueSensitivity*250);
			}
			else if (mSavedValueSensitivity <= 20)
			{
				result = SHAKE_THRESHOLD_AVG+(mSavedValueSensitivity*100);
			}
			else if (mSavedValueSensitivity <= 30)
			{
				result = SHAKE_THRESHOLD_AVG+(mSavedValueSensitivity*50);
			}
			else if (mSavedValueSensitivity <= 40)
			{
				result = SHAKE_THRESHOLD_AVG+(mSavedValueSensitivity*25);
			}
			else if (mSavedValueSensitivity <= 50)
			{
				result = SHAKE_THRESHOLD_AVG+(mSavedValueSensitivity*10);
			}
		}
		
		return result;
		
	}
	
	public void setmSavedValueSensitivity(int mSavedValueSensitivity) {
		this.mSavedValueSensitivity = mSavedValueSensitivity;
		
		SHAKE_THRESHOLD = getShakeThreshold();
		LogUtils.d("sensitivity", "SHAKE_THRESHOLD : " + SHAKE_THRESHOLD);
	}
	
	public boolean isSupported() {
		if (mSupported == null) {
			if (mContext != null){
				// Keeps the SensorManager in the field so that stopListening can later unregister
				// through it.
				mSensorManager = (SensorManager) mContext. 
						getSystemService(Context.SENSOR_SERVICE);
				List<Sensor> sensors = mSensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER);
				boolean sensors_supported = (sensors.size() > 0);

				mSupported = sensors_supported;
			} else {
				mSupported = Boolean.FALSE;
			}
		}
		return mSupported;
	}

	public void startListening()
	{		    
		mSensorManager = (SensorManager) mContext.
				getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

		if (sensors.size() > 0) {
			mSensor = sensors.get(0);
		
			// mRunning takes the result of registration, so it stays false when no accelerometer
			// exists or the registration is refused.
			mRunning = mSensorManager.registerListener(
					mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}
}
