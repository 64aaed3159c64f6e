/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.map): the options of a Marker (position, icon,
 * extra info).
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private Bundle extraInfo;

	public MarkerOptions position(LatLng value) {
		position = value;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor value) {
		icon = value;
		return this;
	}

	public MarkerOptions extraInfo(Bundle value) {
		extraInfo = value;
		return this;
	}

	@Override
	Overlay create() {
		return new Marker(position, extraInfo);
	}
}
