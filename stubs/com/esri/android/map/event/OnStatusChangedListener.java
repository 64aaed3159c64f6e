/*
 * Stand-in for the ArcGIS Runtime for Android 10.x status listener
 * (com.esri.android.map.event.OnStatusChangedListener): a layer reports its state changes to it.
 */
package com.esri.android.map.event;

public interface OnStatusChangedListener {

	enum STATUS {
		INITIALIZED, LAYER_LOADED
	}

	void onStatusChanged(Object source, STATUS status);
}
