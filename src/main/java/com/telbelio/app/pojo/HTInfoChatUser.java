/*
 * Holds one chat contact: ID, user name, real name, department, phone and three per-contact flags,
 * plus kind, online and selection values. Names the contact table and the columns for the stored
 * fields.
 */
package com.telbelio.app.pojo;

public class HTInfoChatUser extends HTInfoDomainRoot{


	
	/**
	 * flagHot takes 0 or 1 and starts at FLAGHOT_NONE.
	 */
	public static final int FLAGHOT_NONE=0;
	public static final int FLAGHOT_INUSE=1;

	
	
	
	public static final String TABLE_NAME="Table_ChatUser";
	
	public static final String VAR_ID="UID";
	public static final String VAR_USERNAME="USERNAME";
	public static final String VAR_REALNAME="REALNAME";
	public static final String VAR_DEPART="DEPART";
	public static final String VAR_TEL="TEL";
	public static final String VAR_FLAGHOT="FLAGHOT";
	public static final String VAR_FLAGMSGWRN="FLAGMSGWRN";
	public static final String VAR_FLAGMSGTOP="FLAGMSGTOP";
	
	/**
	 * Text fields start as empty strings rather than null, so they can be compared or joined
	 * without a null check; id starts at -1.
	 */
	private int id=-1;
	private String username="";
	private String realname="";
	private String depart	  ="";
	private String tel="";
	private int    flagHot=FLAGHOT_NONE;		// 是否已经添加至热点
	private int flagMsgWrn=-1;	// 联系组 是否静默  0 静默   -1 默认消息提醒   1消息提醒
	private int flagMsgTop=-1;	// 联系组 消息是否置顶 0 不置顶   -1 默认不置顶   1置顶
	
	/**
	 * kind, flagOnline and flagSelected have no initializer and start at 0; none of them has a
	 * VAR_ column name.
	 */
	private int kind;
	
	
	
	private int flagOnline;
	private int flagSelected;
	
	/**
	 * Inherits domain defaults and the current time for both timestamps from HTInfoDomainRoot.
	 */
	public HTInfoChatUser(){
		super();
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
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

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
	

	public int getFlagHot() {
		return flagHot;
	}

	public void setFlagHot(int flagHot) {
		this.flagHot = flagHot;
	}

	public int getFlagMsgWrn() {
		return flagMsgWrn;
	}

	public void setFlagMsgWrn(int flagMsgWrn) {
		this.flagMsgWrn = flagMsgWrn;
	}

	public int getFlagMsgTop() {
		return flagMsgTop;
	}

	public void setFlagMsgTop(int flagMsgTop) {
		this.flagMsgTop = flagMsgTop;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getFlagOnline() {
		return flagOnline;
	}

	public void setFlagOnline(int flagOnline) {
		this.flagOnline = flagOnline;
	}

	public int getFlagSelected() {
		return flagSelected;
	}

	public void setFlagSelected(int flagSelected) {
		this.flagSelected = flagSelected;
	}
	
}
