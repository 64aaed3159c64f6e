/*
 * Holds one comment: its own ID, the chatGrpDataID it belongs to, the writer's ID, real name and
 * department, the time, the text, a link ID and the same three details for a user being replied
 * to. No field has an initializer, so IDs start at 0 and text and time at null.
 */
package com.telbelio.app.pojo;

import java.util.Date;

public class HTInfoChatGroupDataCmt extends HTInfoDomainRoot{


	private int chatGrpCmtID;
	
	private int chatGrpDataID;
	
	private int uid;
	private String realname;
	private String depart;
		
	/**
	 * A Date rather than a long, and null until setTm is called.
	 */
	private Date tm;
	private String comment;
	
	private int linkID;
	
	/**
	 * The reply fields stay 0 and null unless set, so code that shows them must check for null
	 * names.
	 */
	private int replyUID;
	private String replyRealname;
	private String replyDepart;
	
	public HTInfoChatGroupDataCmt(){
		super();
	}

	
	public int getChatGrpCmtID() {
		return chatGrpCmtID;
	}

	public void setChatGrpCmtID(int chatGrpCmtID) {
		this.chatGrpCmtID = chatGrpCmtID;
	}

	public int getChatGrpDataID() {
		return chatGrpDataID;
	}

	public void setChatGrpDataID(int chatGrpDataID) {
		this.chatGrpDataID = chatGrpDataID;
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

	public Date getTm() {
		return tm;
	}

	public void setTm(Date tm) {
		this.tm = tm;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getLinkID() {
		return linkID;
	}

	public void setLinkID(int linkID) {
		this.linkID = linkID;
	}

	public int getReplyUID() {
		return replyUID;
	}

	public void setReplyUID(int replyUID) {
		this.replyUID = replyUID;
	}

	public String getReplyRealname() {
		return replyRealname;
	}

	public void setReplyRealname(String replyRealname) {
		this.replyRealname = replyRealname;
	}

	public String getReplyDepart() {
		return replyDepart;
	}

	public void setReplyDepart(String replyDepart) {
		this.replyDepart = replyDepart;
	}
	
	
}
