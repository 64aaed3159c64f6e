/*
 * Adds a chat group's ID and name and a user's ID, real name and department to the HTInfoHot base,
 * and names the map keys under which HTInfoChatGroupUserHotMsg stores those five fields. Scalar
 * fields start at 0 and text at null.
 */
package com.telbelio.app.pojo;

public class HTInfoChatGroupUserHot extends HTInfoHot{

	/**
	 * Role values 0 to 3, the same numbers as HTInfoChatGroup's USERKIND_ constants.
	 */
	public static final int KIND_NONE=0;
	
	public static final int KIND_OWNER=1;
	
	public static final int KIND_MGR=2;
	public static final int KIND_USER=3;
	
	
	/**
	 * HotMsgToMap and HotMsgFromMap both read these constants, so changing a string changes the
	 * key on both sides at once, but maps written with the old string will no longer match.
	 */
	public static final String KEY_CHATGRPID = "CHATGRPID";
	public static final String KEY_CHATGRPNAME="CHATGRPNAME";
	public static final String KEY_UID = "UID";
	public static final String KEY_REALNAME="REALNAME";
	public static final String KEY_DEPART="DEPART";
	
	
	
	private int chatGrpID;
	private String chatGrpName;
	private int uid;
	private String realname;
	private String depart;
	


	

	public HTInfoChatGroupUserHot(){
		super();
	}
	
	
	public int getChatGrpID() {
		return chatGrpID;
	}


	public void setChatGrpID(int chatGrpID) {
		this.chatGrpID = chatGrpID;
	}


	public String getChatGrpName() {
		return chatGrpName;
	}


	public void setChatGrpName(String chatGrpName) {
		this.chatGrpName = chatGrpName;
	}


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
	
}
