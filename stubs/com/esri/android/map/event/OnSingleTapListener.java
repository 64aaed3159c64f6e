/*
 * Stand-in for the ArcGIS Runtime for Android 10.x single-tap listener
 * (com.esri.android.map.event.OnSingleTapListener): a MapView calls it with the tap's screen point.
 */
package com.esri.android.map.event;

public interface OnSingleTapListener {

	void onSingleTap(float x, float y);
}
