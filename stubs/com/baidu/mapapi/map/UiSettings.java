/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.map): the map's gesture and compass switches.
 * It keeps the flags; the stand-in map has no gestures or compass to drive.
 */
package com.baidu.mapapi.map;

public class UiSettings {
	private boolean compass = true, overlooking = true, rotate = true;

	public void setCompassEnabled(boolean enabled) {
		compass = enabled;
	}

	public void setOverlookingGesturesEnabled(boolean enabled) {
		overlooking = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotate = enabled;
	}
}
