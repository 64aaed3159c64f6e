/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.map): makes marker icons.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
