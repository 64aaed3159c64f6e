/*
 * Carries one location fix: a GPS reading with timestamp, latitude, longitude, level, velocity and
 * two float measures, plus a second timestamped latitude and longitude pair. Through the message
 * root, getMsgData wraps the text built by getMsgCont in the version and code pairs and a line
 * end. Only the GPS timestamp, position, level and velocity go into that text, together with the
 * sender id; the other fields are only held here.
 */
package com.telbelio.app.pojo;

public class HTInfoLoc extends HTInfoMsgRoot
{
	/**
	 * One hour in milliseconds: 1000 × 60 × 60 = 3,600,000.
	 */
	public static final long	TS_EPS				= 1000 * 60 * 60;
	public static final int		TYPE_DATE_EQ		= 1;
	public static final int		TYPE_DATE_LT		= 2;
	public static final int		TYPE_DATE_LE		= 3;
	public static final int		TYPE_DATE_GT		= 4;
	public static final int		TYPE_DATE_GE		= 5;

	public static final String	TABLE_NAME			= "Table_Loc";
	public static final String	VAR_LOCTIME			= "Loc_Time";
	public static final String	VAR_LAT				= "Loc_Lat";
	public static final String	VAR_LON				= "Loc_Lon";
	public static final String	VAR_LVL				= "Loc_Lvl";
	public static final String	VAR_VEL				= "Loc_Vel";
	public static final String	VAR_DT				= "Loc_DT";
	public static final String	VAR_DL				= "Loc_DL";

	// GPS 定位
	private long				gpsTimeStamp;
	private String				gpsLat;
	private String				gpsLon;
	private String				gpsLvl;
	private String				gpsVel;
	private float				gpsDT;
	private float				gpsDL;

	private long				mpsTimeStamp;
	private String				mpsLat;
	private String				mpsLon;

	/**
	 * Uses the root's no-arg constructor, so code stays CODE_NONE and every own field starts as a
	 * null string or zero. getMsgCont then drops the null fields, because GetKeyValue returns an
	 * empty string for a null value.
	 */
	public HTInfoLoc()
	{
	}

	/**
	 * Pairs come out in the order SU, ST, LT, LG, LV, VL, and the sender id comes from
	 * getDomainUID. Values are trimmed, so a latitude of " 30.5" gives "LT=30.5;".
	 */
	@Override
	protected String getMsgCont()
	{
		StringBuilder s = new StringBuilder();
		s.append(this.GetKeyValue(DIC_KEY_SENDUID, getDomainUID()));
		s.append(this.GetKeyValue(DIC_KEY_SENDTIME, getGpsTimeStamp()));
		s.append(this.GetKeyValue(DIC_KEY_LAT, getGpsLat()));
		s.append(this.GetKeyValue(DIC_KEY_LON, getGpsLon()));
		s.append(this.GetKeyValue(DIC_KEY_LVL, getGpsLvl()));
		s.append(this.GetKeyValue(DIC_KEY_VEL, getGpsVel()));
		return s.toString();
	}

	public long getGpsTimeStamp()
	{
		return gpsTimeStamp;
	}

	public void setGpsTimeStamp(long gpsTimeStamp)
	{
		this.gpsTimeStamp = gpsTimeStamp;
	}

	public String getGpsLat()
	{
		return gpsLat;
	}

	public void setGpsLat(String gpsLat)
	{
		this.gpsLat = gpsLat;
	}

	public String getGpsLon()
	{
		return gpsLon;
	}

	public void setGpsLon(String gpsLon)
	{
		this.gpsLon = gpsLon;
	}

	public String getGpsLvl()
	{
		return gpsLvl;
	}

	public void setGpsLvl(String gpsLvl)
	{
		this.gpsLvl = gpsLvl;
	}

	public String getGpsVel()
	{
		return gpsVel;
	}

	public void setGpsVel(String gpsVel)
	{
		this.gpsVel = gpsVel;
	}

	public float getGpsDT()
	{
		return gpsDT;
	}

	public void setGpsDT(float gpsDT)
	{
		this.gpsDT = gpsDT;
	}

	public float getGpsDL()
	{
		return gpsDL;
	}

	public void setGpsDL(float gpsDL)
	{
		this.gpsDL = gpsDL;
	}

	public long getMpsTimeStamp()
	{
		return mpsTimeStamp;
	}

	public void setMpsTimeStamp(long mpsTimeStamp)
	{
		this.mpsTimeStamp = mpsTimeStamp;
	}

	public String getMpsLat()
	{
		return mpsLat;
	}

	public void setMpsLat(String mpsLat)
	{
		this.mpsLat = mpsLat;
	}

	public String getMpsLon()
	{
		return mpsLon;
	}

	public void setMpsLon(String mpsLon)
	{
		this.mpsLon = mpsLon;
	}
}
