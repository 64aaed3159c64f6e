/*
 * Holds one chat group, its owner, display flags and member counts, and names the group table, the
 * group-to-user table and their columns. Fields start at -1, empty text or FLAGPUBLIC_NONE, and
 * the parent constructor adds domain defaults and a creation timestamp.
 */
package com.telbelio.app.pojo;

public class HTInfoChatGroup extends HTInfoDomainRoot{

	public static final int FLAGPUBLIC_NONE=0;
	public static final int FLAGPUBLIC_INUSE=1;
	
	/**
	 * Member roles in a group, 0 to 3; HTInfoChatGroupUserHot repeats the same four numbers as its
	 * KIND_ constants.
	 */
	public static final int USERKIND_NONE=0;
	public static final int USERKIND_OWNER=1;	
	public static final int USERKIND_MGR=2;
	public static final int USERKIND_USER=3;

	
	
	
	public static final String TABLE_NAME="Table_ChatGroup";
	
	public static final String VAR_ID="CHATGRPID";
	public static final String VAR_NAME="CHATGRPNAME";
	public static final String VAR_INTRO="CHATGRPINTRO";
	public static final String VAR_OWNUID="OWNUID";	
	public static final String VAR_FLAGPUBLIC="FLAGPUBLIC";
	public static final String VAR_FLAGMSGWRN="FLAGMSGWRN";
	public static final String VAR_FLAGMSGTOP="FLAGMSGTOP";
	
	public static final String VAR_FLAGADMIN="FLAGADMIN";	
	
	
	/**
	 * Column names for the table that pairs groups with users; its CHATGRPID column name is the
	 * same string as VAR_ID.
	 */
	public static final String TABLE_CHATGRPUSER="Table_ChatGroupUser";
	
	public static final String CHATGRPUSER_VAR_CHATGRPID="CHATGRPID";
	public static final String CHATGRPUSER_VAR_USERID="USERID";
	public static final String CHATGRPUSER_VAR_KIND="KIND";
	
	
	/**
	 * Column names matching userCnt and userCntOnline.
	 */
	public static final String CHATGRPUSER_VAR_USERCNT="USERCNT";
	public static final String CHATGRPUSER_VAR_USERCNTONLINE="USERCNTONLINE";	
	
	
	/**
	 * Both IDs stay -1 until their setters are called.
	 */
	private int id=-1;
	private String name="";
	private String intro="";
	private int ownUID=-1;	
	private int flagPublic=FLAGPUBLIC_NONE;	
	/**
	 * -1 is the starting value, as for the fields of the same names in HTInfoChatUser.
	 */
	private int flagMsgWrn=-1;	
	private int flagMsgTop=-1;
	

	private int flagAdmin=-1;
	
	
	/**
	 * No initializer, so both counts start at 0 until set.
	 */
	private int userCnt;
	private int userCntOnline;

	

	/**
	 * The parent constructor sets an empty domain, domainUID -1, flag FLAG_NONE and both
	 * timestamps to the current time.
	 */
	public HTInfoChatGroup(){
		super();
	}
	
	

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getOwnUID() {
		return ownUID;
	}

	public void setOwnUID(int ownUID) {
		this.ownUID = ownUID;
	}



	public int getFlagPublic() {
		return flagPublic;
	}



	public void setFlagPublic(int flagPublic) {
		this.flagPublic = flagPublic;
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



	public int getFlagAdmin() {
		return flagAdmin;
	}



	public void setFlagAdmin(int flagAdmin) {
		this.flagAdmin = flagAdmin;
	}



	public int getUserCnt() {
		return userCnt;
	}



	public void setUserCnt(int userCnt) {
		this.userCnt = userCnt;
	}



	public int getUserCntOnline() {
		return userCntOnline;
	}



	public void setUserCntOnline(int userCntOnline) {
		this.userCntOnline = userCntOnline;
	}
	
}
