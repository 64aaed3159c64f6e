/*
 * Stand-in for Baidu's location SDK (com.baidu.location), a location device that is not rebuilt:
 * once started, a client hands each fix given by deliverLocation (a test's or the example's call)
 * to its listeners.
 */
package com.baidu.location;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final List<LocationClient> STARTED = new CopyOnWriteArrayList<LocationClient>();
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		STARTED.add(this);
	}

	public void stop() {
		STARTED.remove(this);
	}

	/** Hands one fix to the listeners of every started client. */
	public static void deliverLocation(double latitude, double longitude) {
		for (LocationClient client : STARTED) {
			for (BDLocationListener listener : client.listeners) {
				listener.onReceiveLocation(new BDLocation(latitude, longitude));
			}
		}
	}
}
