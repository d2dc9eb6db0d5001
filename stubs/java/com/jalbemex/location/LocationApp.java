// Stand-in for the indoor positioning engine (BLE/Wi-Fi/sensor fixes): reports the fix named by the system property "location.fix".
package com.jalbemex.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalbemex.common.model.RMLocation;
import com.jalbemex.location.utils.RMLocationListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While started, reports once a second on the main thread the fix in the system property
 * "location.fix" = "x,y,floor" (map units, e.g. "60,40,B1"; building id ""), read afresh each time.
 * Nothing is reported while the property is unset.
 */
public class LocationApp {

	public static final String FIX_PROPERTY = "location.fix";

	private static final long INTERVAL_MS = 1000;

	private static LocationApp instance;

	private final List<RMLocationListener> listeners = new CopyOnWriteArrayList<RMLocationListener>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			RMLocation location = readFix();
			if (location != null) {
				for (RMLocationListener l : listeners) {
					l.onReceiveLocation(location);
				}
			}
			handler.postDelayed(this, INTERVAL_MS);
		}
	};

	public static synchronized LocationApp getInstance() {
		if (instance == null) {
			instance = new LocationApp();
		}
		return instance;
	}

	public void init(Context context) {
	}

	public void registerLocationListener(RMLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(RMLocationListener listener) {
		listeners.remove(listener);
	}

	public boolean start() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
		return true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private static RMLocation readFix() {
		String fix = System.getProperty(FIX_PROPERTY);
		if (fix == null || fix.trim().length() == 0) {
			return null;
		}
		String[] parts = fix.trim().split("\\s*,\\s*");
		RMLocation location = new RMLocation();
		location.setError(0);
		location.setX(Math.round(Float.parseFloat(parts[0])));
		location.setY(Math.round(Float.parseFloat(parts[1])));
		location.setCoordX(Float.parseFloat(parts[0]));
		location.setCoordY(Float.parseFloat(parts[1]));
		location.setFloor(parts[2]);
		location.setBuildID("");
		return location;
	}
}
