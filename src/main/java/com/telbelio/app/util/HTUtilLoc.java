/*
 * Decides whether a location's GPS or base-station fix is usable. The location must be non-null
 * and its coordinates must parse within HTInfoSetting's map bounds. Its timestamp must lie within
 * HTInfoLoc.TS_EPS of now.
 */
package com.telbelio.app.util;

import com.telbelio.app.pojo.HTInfoLoc;
import com.telbelio.app.pojo.HTInfoSetting;

import java.util.Date;

/**
 * 描述：位置工具类，判断GPS及基站位置是否有效
 */
public class HTUtilLoc {

	public static boolean IsGPSAvailable(HTInfoLoc loc) {
		return loc != null && IsAvailable(loc.getGpsLat(), loc.getGpsLon(), loc.getGpsTimeStamp());
	}

	public static boolean IsMPSAvailable(HTInfoLoc loc) {
		return loc != null && IsAvailable(loc.getMpsLat(), loc.getMpsLon(), loc.getMpsTimeStamp());
	}

	/**
	 * Null or non-numeric coordinates make parseDouble throw, and the catch turns that into false.
	 */
	private static boolean IsAvailable(String lat, String lon, long timeStamp) {
		try {
			double latValue = Double.parseDouble(lat);
			double lonValue = Double.parseDouble(lon);
			return latValue >= HTInfoSetting.MAP_LAT_MIN && latValue <= HTInfoSetting.MAP_LAT_MAX
					&& lonValue >= HTInfoSetting.MAP_LON_MIN && lonValue <= HTInfoSetting.MAP_LON_MAX
					&& Math.abs(new Date().getTime() - timeStamp) <= HTInfoLoc.TS_EPS;
		} catch (Exception e) {
			return false;
		}
	}
}
