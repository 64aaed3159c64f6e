/*
 * Holds one alert: a numeric ID, its text and a status, plus the table and column names under
 * which an alert is stored.
 */
package com.telbelio.app.pojo;

public class HTInfoAlert extends HTInfoMsgRoot{
	
	
	public static final int STATUS_NONE=0;
	
	
	public static final String TABLE_NAME="Table_Alert";
	public static final String VAR_ID="Alert_ID";
	public static final String VAR_ALERT="Alert_Alert";	

	private int id=-1;
	private String alert="";
	private int status=STATUS_NONE;	
	
	public HTInfoAlert(){
		// Hands the shared version, the alert message code and FLAG_SYNC (1) to the parent
		// constructor.
		super(HTInfoMsgRoot.VERSION, HTInfoMsgRoot.CODE_MSG_ALERT, HTInfoDomainRoot.FLAG_SYNC);		
	}

	@Override
	protected String getMsgCont() {
		// Returns null, not text, so any caller that uses the content must allow for null.
		return null;
	}

	public int getID() {
		return id;
	}
	public void setID(int id) {
		this.id = id;
	}
	public String getAlert() {
		return alert;
	}
	public void setAlert(String alert) {
		this.alert = alert;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
}
