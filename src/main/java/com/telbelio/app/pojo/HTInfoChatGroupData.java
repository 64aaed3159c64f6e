/*
 * Holds one chat group data item: group ID and name, the poster's ID, real name and department,
 * kind, an isDir value, time, title, intro, a link ID and a list of attached resources. None of
 * the scalar fields has an initializer, so numbers start at 0 and text and tm at null until set.
 */
package com.telbelio.app.pojo;

import java.util.ArrayList;
import java.util.Date;

public class HTInfoChatGroupData extends HTInfoDomainRoot{
	

	
	private int chatGrpDataID;
	private int chatGrpID;
	private String chatGrpName;
	
	private int uid;
	private String realname;
	private String depart;
	
	private int kind;
	private int isDir;
	
	/**
	 * A Date, null until set, unlike the long millisecond timestamps kept by HTInfoDomainRoot.
	 */
	private Date tm;
	private String title;
	private String intro;
	
	private int linkID;
	
	/**
	 * Created once per object and never replaced, since no setter exists; resources are added
	 * through the list that getArrRes returns.
	 */
	private ArrayList<HTInfoRes> arrRes=new ArrayList<HTInfoRes>();
	
	public HTInfoChatGroupData(){
		super();
	}

	public int getChatGrpDataID() {
		return chatGrpDataID;
	}

	public void setChatGrpDataID(int chatGrpDataID) {
		this.chatGrpDataID = chatGrpDataID;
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

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public int getIsDir() {
		return isDir;
	}

	public void setIsDir(int isDir) {
		this.isDir = isDir;
	}

	public Date getTm() {
		return tm;
	}

	public void setTm(Date tm) {
		this.tm = tm;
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

	public int getLinkID() {
		return linkID;
	}

	public void setLinkID(int linkID) {
		this.linkID = linkID;
	}

	/**
	 * Returns the field itself, so changes made through the returned list alter this object.
	 */
	public ArrayList<HTInfoRes> getArrRes() {
		return arrRes;
	}
	
	
	
	
}
