/*
 * Reports shakes from the accelerometer. start registers it for sensor events, and onSensorChanged
 * samples readings at least 70 ms apart, estimates a speed from the change in acceleration and
 * calls the listener when that speed reaches the threshold. Call stop to unregister.
 */
package com.privomex.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测器采用android的加速传感器实现
 * 
 */
public class ShakeDetector implements SensorEventListener {
	/**
	 * Compared with the scaled speed in onSensorChanged. Over a 70 ms gap, the change in
	 * acceleration must be at least 21 m/s² (3000 × 70 / 10000).
	 */
	private static final int SHAKE_THRESHOLD = 3000;

	private Context context;
	private static final int MIN_INTERVAL_MS = 70;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private long lastTime;
	private float lastX, lastY, lastZ;

	public ShakeDetector(Context context) {
		this.context = context;
	}

	/**
	 * If the device has no sensor service or no accelerometer, nothing is registered and no shakes
	 * are reported.
	 */
	public void start() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		if (sensorManager != null) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	private OnShakeListener listener;

	/**
	 * Must be set before a shake is detected.
	 */
	public void setListener(final OnShakeListener l) {
		listener = l;
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public static interface OnShakeListener {
		public void onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentTime = System.currentTimeMillis();
		// lastTime and the last readings start at zero, so the first event is measured over a very
		// large gap. Its speed comes out tiny, and it only seeds the baseline.
		long deltaTime = currentTime - lastTime;
		if (deltaTime >= MIN_INTERVAL_MS) {
			lastTime = currentTime;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			lastX = x;
			lastY = y;
			lastZ = z;
			// The size of the acceleration change, divided by the gap in milliseconds and
			// multiplied by 10000. Example: a change of 30 over 100 ms gives 3000.
			double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
					* deltaZ)
					/ deltaTime * 10000;
			if (speed >= SHAKE_THRESHOLD) {
				listener.onShake();
			}
		}
	}
}
