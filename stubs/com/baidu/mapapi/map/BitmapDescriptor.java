/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.map): an icon for a marker, kept as its
 * drawable resource id (the stand-in draws no markers).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
