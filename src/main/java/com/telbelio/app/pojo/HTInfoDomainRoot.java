/*
 * Base for stored records: keeps the owning domain and its user ID, a remark, a remote update time
 * as text, local update and write times as epoch milliseconds, and a sync flag, each with the
 * column name used for it. The constructor fills all of them so no field starts null.
 */
package com.telbelio.app.pojo;

import java.util.Date;

public class HTInfoDomainRoot extends HTInfoRoot{
	
	public static final String VAR_DOMAIN ="Info_Domain";
	public static final String VAR_DOMAINUID="Info_DomainUID";
	public static final String VAR_REMARK="Info_Remark";
	
	public static final String VAR_REMOTEUPDATETIME="Info_RemoteUpdateTime";	
		
	public static final String VAR_UPDATETIME="Info_UpdateTime";
	public static final String VAR_WRITETIME="Info_WriteTime";
	
	public static final String VAR_FLAG="Info_Flag";
	
	/**
	 * Sync states 0 to 5; a new object starts at FLAG_NONE, while HTInfoAlert passes FLAG_SYNC to
	 * its parent instead.
	 */
	public static final int FLAG_NONE=0;
	public static final int FLAG_SYNC=1;
	public static final int FLAG_NEW=2;
	public static final int FLAG_UPDATE=3;
	public static final int FLAG_DELETE=4;
	
	public static final int FLAG_NOSYNC=5;	
	
	private String domain;
	private int domainUID;
	
	protected String remark;	
	/**
	 * Kept as text, while updateTime and writeTime are longs.
	 */
	protected String remoteUpdateTime;	
	
	protected long updateTime;
	protected long writeTime;
	
	protected int flag;
	
	
	
	public HTInfoDomainRoot(){
		super();
		
		// One reading of the clock feeds both times, so a new object has updateTime equal to
		// writeTime.
		long t=new Date().getTime();
		domain="";
		// Starts at -1 and empty strings; subclasses read remark and the times directly, since
		// those fields are protected.
		domainUID=-1;
		
		remark="";
		remoteUpdateTime="";
		
		updateTime=t;
		writeTime=t;
		flag=FLAG_NONE;
	
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getDomainUID() {
		return domainUID;
	}

	public void setDomainUID(int domainUID) {
		this.domainUID = domainUID;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemoteUpdateTime() {
		return remoteUpdateTime;
	}

	public void setRemoteUpdateTime(String remoteUpdateTime) {
		this.remoteUpdateTime = remoteUpdateTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public long getWriteTime() {
		return writeTime;
	}

	public void setWriteTime(long writeTime) {
		this.writeTime = writeTime;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
