/*
 * Stand-in for Baidu's map SDK (com.baidu.mapapi.map): a new centre and zoom for BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
