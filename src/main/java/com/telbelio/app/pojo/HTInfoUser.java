/*
 * Holds one user's session and profile values as plain mutable fields. The constructor sets every
 * int to -1 and every String to an empty string, and leaves the extra-data map null, so a fresh
 * object shows -1 ids until real ones are set. getHeader joins the id, key and region code into a
 * query-style fragment. The remaining members are getters and setters with no checks, so any
 * String field can still be set to null.
 */
package com.telbelio.app.pojo;

import java.util.HashMap;

public class HTInfoUser {
	private int userID;
	private String userKey;		// 系统ID
	private String userIMEI;	// 手机信息码
	private int userRID;		// 权限ID
	private String userRealname;
	private String userDomain;
	private String userData;
	private String userService;
	private String userRgncd;	// 行政区划代码
	private String userRgnnm;	// 行政区划名称
	private String userRgncdSub;
	private String userModules;	// 功能权限模块
	
	private String username;	// 登录名
	private String password;	// 登录密码
	
	/**
	 * Starts null, unlike the other reference fields, so callers must check it before reading.
	 */
	private HashMap<String, Object> userDataSub;
	
	/**
	 * Strings start empty rather than null so getHeader and other callers get text before any
	 * setter runs.
	 */
	public HTInfoUser(){
		this.userID = -1;
		this.userKey = "";
		this.userIMEI = "";
		this.userRID = -1;
		this.userRealname = "";
		this.userDomain = "";
		this.userData = "";
		this.userService = "";
		this.userRgncd = "";
		this.userRgnnm = "";
		this.userRgncdSub = "";
		this.userModules = "";
		this.username = "";
		this.password = "";
		this.userDataSub = null;
	}
	
	/**
	 * Built by plain concatenation in a fixed order. For example, id 5, key "ab" and region
	 * "110000" give uid=5&key=ab&rgncd=110000, and a fresh object gives uid=-1&key=&rgncd=.
	 */
	public String getHeader(){
		return "uid=" + this.userID + "&key=" + this.userKey + "&rgncd=" + this.userRgncd;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getUserIMEI() {
		return userIMEI;
	}

	public void setUserIMEI(String userIMEI) {
		this.userIMEI = userIMEI;
	}
	
	public int getUserRID() {
		return userRID;
	}

	public void setUserRID(int userRID) {
		this.userRID = userRID;
	}

	public String getUserRealname() {
		return userRealname;
	}

	public void setUserRealname(String userRealname) {
		this.userRealname = userRealname;
	}

	public String getUserDomain() {
		return userDomain;
	}

	public void setUserDomain(String userDomain) {
		this.userDomain = userDomain;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	public String getUserService() {
		return userService;
	}

	public void setUserService(String userService) {
		this.userService = userService;
	}

	public String getUserRgncd() {
		return userRgncd;
	}

	public void setUserRgncd(String userRgncd) {
		this.userRgncd = userRgncd;
	}

	public String getUserRgnnm() {
		return userRgnnm;
	}

	public void setUserRgnnm(String userRgnnm) {
		this.userRgnnm = userRgnnm;
	}
	
	public String getUserRgncdSub() {
		return userRgncdSub;
	}

	public void setUserRgncdSub(String userRgncdSub) {
		this.userRgncdSub = userRgncdSub;
	}
	
	public String getUserModules() {
		return userModules;
	}

	public void setUserModules(String userModules) {
		this.userModules = userModules;
	}
	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
	
	public HashMap<String, Object> getUserDataSub() {
		return userDataSub;
	}

	public void setUserDataSub(HashMap<String, Object> userDataSub) {
		this.userDataSub = userDataSub;
	}
}
