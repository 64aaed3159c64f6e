/*
 * Saves an HTInfoSetting to the private "HTApp_Share_Setting" preferences file, one key per field,
 * and reads it back. Unsaved fields get defaults: GPS frequency 60, map levels 6 and 12,
 * coordinates 0 and empty strings. isSettingAvailable checks a setting before use.
 */
package com.telbelio.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbelio.app.pojo.HTInfoSetting;

import java.util.regex.Pattern;

public class HTUtilSetting {
	private Context context;
	private SharedPreferences prefs;
	
	public HTUtilSetting(Context context) {
		this.context = context;
		this.prefs = this.context.getSharedPreferences(
				"HTApp_Share_Setting",
				Context.MODE_PRIVATE);
	}
	
	public boolean saveSetting(HTInfoSetting infoSetting) {
		this.prefs.edit()
			.putString("Setting_Service",
					infoSetting.getService())
			.putString("Setting_UserName",
					infoSetting.getUsername())
			.putString("Setting_Password",
					infoSetting.getPassword())
			.putBoolean("Setting_GPSFlag",
					infoSetting.getGpsFlag())
			.putInt("Setting_GPSFreq",
					infoSetting.getGpsFreq())
			.putFloat("Setting_MapLon",
					infoSetting.getMapLon())
			.putFloat("Setting_MapLat",
					infoSetting.getMapLat())
			.putInt("Setting_MapLevel",
					infoSetting.getMapLevel())
			.putInt("Setting_MapLevelLoc",
					infoSetting.getMapLevelLoc())
			.putString("Setting_ComName",
					infoSetting.getComName())
			.putString("Setting_ClassName",
					infoSetting.getClassName())
			.commit();
		// Returns true in every case, whatever commit reports.
		return true;
	}
	public HTInfoSetting getSetting() {
		HTInfoSetting infoSetting = new HTInfoSetting();
		
		infoSetting.setService(this.prefs.getString("Setting_Service", ""));
		infoSetting.setUsername(this.prefs.getString("Setting_UserName", ""));
		infoSetting.setPassword(this.prefs.getString("Setting_Password", ""));
		infoSetting.setGpsFlag(this.prefs.getBoolean("Setting_GPSFlag", false));
		infoSetting.setGpsFreq(this.prefs.getInt("Setting_GPSFreq", 60));
		infoSetting.setMapLon(this.prefs.getFloat("Setting_MapLon", 0.0f));
		infoSetting.setMapLat(this.prefs.getFloat("Setting_MapLat", 0.0f));
		infoSetting.setMapLevel(this.prefs.getInt("Setting_MapLevel", 6));
		infoSetting.setMapLevelLoc(this.prefs.getInt("Setting_MapLevelLoc", 12));
		infoSetting.setComName(this.prefs.getString("Setting_ComName", ""));
		infoSetting.setClassName(this.prefs.getString("Setting_ClassName", ""));
		
		return infoSetting;
	}
	
	public boolean isSettingAvailable(HTInfoSetting infoSetting) {
		boolean isAvailable = false;
		// The loop body runs once. Each failing check breaks out with the result still false, and
		// only reaching the end sets it true.
		while (true) {
			// Validate the IP
			boolean bMatch = Pattern.compile("([0-9]{1,3}\\.){3}[0-9]{1,3}(:[0-9]{1,4})?").matcher(infoSetting.getService()).matches();
			if (bMatch == false) {
				break;
			}
			
			// Validate the User Name
			if (infoSetting.getUsername().length() == 0) {
				break;
			}
			
			// Validate the Password
			if (infoSetting.getPassword().length() == 0) {
				break;
			}
			
			// Validate the Latitude
			if (infoSetting.getMapLat() < HTInfoSetting.MAP_LAT_MIN || infoSetting.getMapLat() > HTInfoSetting.MAP_LAT_MAX) {
				break;
			}
			
			// Validate the Longitude
			if (infoSetting.getMapLon() < HTInfoSetting.MAP_LON_MIN || infoSetting.getMapLon() > HTInfoSetting.MAP_LON_MAX) {
				break;
			}
			
			// Validate the COM
			bMatch = Pattern.compile("([[a-z]+.]*[a-z]+)?").matcher(infoSetting.getComName()).matches();
			if (bMatch == false) {
				break;
			}
			
			// Validate the Class Name
			bMatch = Pattern.compile("([[a-z]+.]*[a-z|A-Z]+)?").matcher(infoSetting.getClassName()).matches();
			if (bMatch == false) {
				break;
			}
			
			// All Settings are available
			isAvailable = true;
			break;
		}
		return isAvailable;
	}
}
