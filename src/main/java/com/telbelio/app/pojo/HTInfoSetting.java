/*
 * Holds the client's settings: the service address, login name and password, GPS flag and
 * frequency, map centre and zoom levels, two name strings, a map of extra data and a device id.
 * Setting the service string also derives the ip and port, which have no setters of their own. The
 * map latitude and longitude bounds are given as constants.
 */
package com.telbelio.app.pojo;

import java.util.HashMap;

public class HTInfoSetting
{
	public static final float	MAP_LAT_MIN	= (float) 1.0;			// 最小的纬度经度数值
	public static final float	MAP_LAT_MAX	= (float) 90.0;			// 地图纬度
	public static final float	MAP_LON_MIN	= (float) 1.0;
	public static final float	MAP_LON_MAX	= (float) 180.0;		// 地图经度

	private String				service;
	private String				username;
	private String				password;
	private boolean				gpsFlag;
	private int					gpsFreq;

	private float				mapLon;
	private float				mapLat;
	private int					mapLevel;

	private int					mapLevelLoc;

	private String					comName;
	private String					className;

	private HashMap<String, Object> dataSub;

	private String					ip;
	private int					port;

	private String					imei;													// 默认为空

	/**
	 * Defaults are GPS off with a frequency of 60, map centre 0,0 with levels 6 and 10, and port
	 * -1 for no port. dataSub starts null rather than as an empty map.
	 */
	public HTInfoSetting()
	{
		service = "";
		username = "";
		password = "";
		gpsFlag = false;
		gpsFreq = 60;
		mapLon = (float) 0.0;
		mapLat = (float) 0.0;
		mapLevel = 6;
		mapLevelLoc = 10;
		comName = "";
		className = "";
		dataSub = null;
		ip = "";
		port = -1;
		imei = "";
	}

	public String getService()
	{
		return service;
	}

	// "host:port" 形式时拆分出地址与端口
	public void setService(String service)
	{
		this.service = service;
		if (service.indexOf(":") > 0)
		{
			try
			{
				ip = service.substring(0, service.indexOf(":"));
				port = Integer.parseInt(service.substring(service.indexOf(":") + 1));
			} catch (Exception e)
			{
				e.printStackTrace();
				port = -1;
			}
		}
		else
		{
			ip = service;
			port = -1;
		}
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public boolean getGpsFlag()
	{
		return gpsFlag;
	}

	public void setGpsFlag(boolean gpsFlag)
	{
		this.gpsFlag = gpsFlag;
	}

	public int getGpsFreq()
	{
		return gpsFreq;
	}

	public void setGpsFreq(int gpsFreq)
	{
		this.gpsFreq = gpsFreq;
	}

	public void setMapLat(float lat)
	{
		mapLat = lat;
	}

	public float getMapLat()
	{
		return mapLat;
	}

	/**
	 * Converts through double and back, so it returns the same value as getMapLat.
	 */
	public float getBMapLat()
	{
		return ((float) (mapLat * 1.0));
	}

	public void setMapLon(float lon)
	{
		mapLon = lon;
	}

	public float getMapLon()
	{
		return mapLon;
	}

	/**
	 * Gives the same value as getMapLon.
	 */
	public float getBMapLon()
	{
		return ((float) (mapLon * 1.0));
	}

	public int getMapLevel()
	{
		return mapLevel;
	}

	public void setMapLevel(int level)
	{
		mapLevel = level;
	}

	public int getMapLevelLoc()
	{
		return mapLevelLoc;
	}

	public void setMapLevelLoc(int levelLoc)
	{
		mapLevelLoc = levelLoc;
	}

	public String getComName()
	{
		return comName;
	}

	public void setComName(String comName)
	{
		this.comName = comName;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public HashMap<String, Object> getDataSub()
	{
		return dataSub;
	}

	public void setDataSub(HashMap<String, Object> dataSub)
	{
		this.dataSub = dataSub;
	}

	public String getIP()
	{
		return ip;
	}

	public int getPort()
	{
		return port;
	}

	public String getImei()
	{
		return imei;
	}

	public void setImei(String imei)
	{
		this.imei = imei;
	}
}
