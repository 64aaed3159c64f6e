/*
 * Stand-in for the ArcGIS Runtime for Android 10.x tiled map service layer
 * (com.esri.android.map.ags.ArcGISTiledMapServiceLayer): a base layer of a tiled map server. It
 * fetches no tiles: once added to a MapView it reports INITIALIZED and then LAYER_LOADED to its
 * status listener, posted on the main looper as a loaded service would.
 */
package com.esri.android.map.ags;

import android.os.Handler;
import android.os.Looper;

import com.esri.android.map.Layer;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.io.UserCredentials;

public class ArcGISTiledMapServiceLayer extends Layer {
	private final String url;
	private final UserCredentials credentials;

	public ArcGISTiledMapServiceLayer(String url) {
		this(url, null);
	}

	public ArcGISTiledMapServiceLayer(String url, UserCredentials credentials) {
		this.url = url;
		this.credentials = credentials;
	}

	@Override
	protected void onAdded() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				reportStatus(STATUS.INITIALIZED);
				reportStatus(STATUS.LAYER_LOADED);
			}
		});
	}
}
