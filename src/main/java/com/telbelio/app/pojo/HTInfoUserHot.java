/*
 * Extends HTInfoHot with two users: the owner (uid, realname, depart) and the followed user
 * (hotUID, hotRealname, hotDepart). Its KEY_ constants are the map keys HTInfoUserHotMsg uses to
 * read and write these six values.
 */
package com.telbelio.app.pojo;

public class HTInfoUserHot extends HTInfoHot{
	/**
	 * These key names are shared by both conversion directions in HTInfoUserHotMsg, so changing
	 * one changes what both read and write.
	 */
	public static final String KEY_UID = "UID";
	public static final String KEY_REALNAME = "REALNAME";
	public static final String KEY_DEPART = "DEPART";
	public static final String KEY_HOTUID = "HOTUID";
	public static final String KEY_HOTREALNAME = "HOTREALNAME";
	public static final String KEY_HOTDEPART = "HOTDEPART";
	
	// 用户信息
	private int uid;
	private String realname;
	private String depart;
	
	// 关注用户信息
	private int hotUID;
	private String hotRealname;
	private String hotDepart;
	
	public int getUID() {
		return uid;
	}
	public void setUID(int uid) {
		this.uid = uid;
	}
	
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	
	public String getDepart() {
		return depart;
	}
	public void setDepart(String depart) {
		this.depart = depart;
	}
	
	public int getHotUID() {
		return hotUID;
	}
	public void setHotUID(int hotUID) {
		this.hotUID = hotUID;
	}
	
	public String getHotRealname() {
		return hotRealname;
	}
	public void setHotRealname(String hotRealname) {
		this.hotRealname = hotRealname;
	}
	
	public String getHotDepart() {
		return hotDepart;
	}
	public void setHotDepart(String hotDepart) {
		this.hotDepart = hotDepart;
	}
}
