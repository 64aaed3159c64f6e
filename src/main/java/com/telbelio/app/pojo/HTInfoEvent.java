/*
 * Holds one event report, with kind, type and grade codes, title, intro, time, position, region
 * code, model, remote ID, status and attached resources, and builds the URL query string that
 * carries it. getHeader URL-encodes the free-text fields and appends the others as they are.
 */
package com.telbelio.app.pojo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class HTInfoEvent extends HTInfoMsgRoot {	
	
	/**
	 * Values for kind; the constructor starts at KIND_NONE.
	 */
	public static final int KIND_NONE 	= 0;
	public static final int KIND_IMAGE 	= 1;
	public static final int KIND_VIDEO 	= 2;
	public static final int KIND_LIVE 	= 3;
	
	public static final String TABLE_NAME="Table_Event";
	public static final String VAR_ID="Event_ID";
	public static final String VAR_KIND="Event_Kind";
	public static final String VAR_TYPE="Event_Type";
	public static final String VAR_GRADE="Event_Grade";
	public static final String VAR_TITLE="Event_Title";
	public static final String VAR_INTRO="Event_Intro";
	public static final String VAR_CREATETIME="Event_CreateTime";
	public static final String VAR_LAT="Event_Lat";
	public static final String VAR_LON="Event_Lon";
	public static final String VAR_RGNCD="Event_Rgncd";
	public static final String VAR_MODEL="Event_Model";
	public static final String VAR_REMOTEID="Event_RemoteID";
	
	
	private int id;
	private int kind;
	private String type;
	private String grade;
	private String title;
	private String intro;
	/**
	 * Milliseconds since the epoch, set to the creation time and sent unchanged as the time
	 * parameter.
	 */
	private long time;
	private String lat;
	private String lon;
	private String rgncd;
	private int model;
	private String remoteID;	
	private int status;	
	
	private ArrayList<HTInfoRes> dataRes;
	
	public HTInfoEvent(){
		super();	
		
		long t=new Date().getTime();
		
		id=-1;
		kind=KIND_NONE;		
		// type and grade are strings starting as "0", and they go into the header without
		// encoding.
		type="0";
		grade="0";
		title="";
		intro="";
		time=t;
		lat="";
		lon="";		
		rgncd="";
		model=HTInfoMsgRoot.MODEL_NONE;
		remoteID="";
		status=HTInfoMsgRoot.STATUS_NONE;
		dataRes=new ArrayList<HTInfoRes>();
		
	}




	/**
	 * Joins rgncd, kind, title, type, grade, intro, remark, time, lat and lon in that fixed order
	 * with ampersands. Only title, intro and remark are URL-encoded as UTF-8; for example a title
	 * of a b&c becomes a+b%26c, so its ampersand no longer splits the field. rgncd, type, grade,
	 * lat and lon are inserted raw and must not contain & or =.
	 */
	public String getHeader(){
		
		String s="";
		
		String encodedTitle		=	title;
		try {
			// If encoding throws UnsupportedEncodingException the unencoded text is used; a null
			// title, intro or remark instead makes encode throw NullPointerException, which is not
			// caught.
			encodedTitle	=   URLEncoder.encode(title,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String encodedIntro		=	intro;
		try {
			encodedIntro		=	URLEncoder.encode(intro,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String encodedRemark	=	remark;
		try {
			encodedRemark	=	URLEncoder.encode(remark,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
				

		
		s="rgncd="+rgncd
		+"&kind="+kind
		+"&title="+encodedTitle
		+"&type="+this.type
		+"&grade="+this.grade
		+"&intro="+encodedIntro
		+"&remark="+encodedRemark
		+"&time="+this.time
		+"&lat="+this.lat
		+"&lon="+this.lon
		;
		
		
		return s;
	}
		
	
	
	
	@Override
	public String getMsgCont() {
		return "";
	}
	
	
	public int getID() {
		return id;
	}
	public void setID(int id) {
		this.id = id;
	}
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}	
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getRgncd() {
		return rgncd;
	}
	public void setRgncd(String rgncd) {
		this.rgncd = rgncd;
	}
	public int getModel() {
		return model;
	}
	public void setModel(int model) {
		this.model = model;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getRemoteID() {
		return remoteID;
	}
	public void setRemoteID(String remoteID) {
		this.remoteID = remoteID;
	}
	public ArrayList<HTInfoRes> getDataRes() {
		return dataRes;
	}
	/**
	 * Replaces the list reference, so the caller's list becomes this event's list and later
	 * changes to it show here.
	 */
	public void setDataRes(ArrayList<HTInfoRes> dataRes) {
		this.dataRes = dataRes;
	}
	
}
