/*
 * Adds an application record (applicant id, message text and a linked message id) to the two-user
 * fields. It converts the whole record to and from a HashMap keyed by the KEY_ constants of this
 * class and its parents. HotMsgFromMap reads every value through HTUtilData, so bad or missing
 * numbers become 0 and missing text becomes the HTUtilData default. HotMsgToMap writes ints as
 * boxed Integers and times as formatted text. Both directions share one date pattern, so a map
 * written by HotMsgToMap reads back into the same field values.
 */
package com.telbelio.app.pojo;

import com.telbelio.app.util.HTUtilData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HTInfoUserHotMsg extends HTInfoUserHot{
	public static final String KEY_APPLYUID = "APPLYUID";
	public static final String KEY_APPLYMSG = "APPLYMSG";
	public static final String KEY_LINKMSGID = "LINKMSGID";
	
	/**
	 * Seconds are the finest unit, so milliseconds are lost when a time is formatted and read
	 * back.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	
	// 消息信息
	private int applyUID;
	private String applyMsg;
	private int linkMsgID;
	
	/**
	 * Returns null for a null or empty map, not an empty object.
	 */
	public static HTInfoUserHotMsg HotMsgFromMap(HashMap<String, Object> mapHotMsg){
		HTInfoUserHotMsg objHotMsg = null;
		
		if((mapHotMsg != null) && (mapHotMsg.size() > 0)){
			objHotMsg = new HTInfoUserHotMsg();
			
			objHotMsg.setHotMsgID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_ID)));
			objHotMsg.setUID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_UID)));
			objHotMsg.setRealname(HTUtilData.GetDataString(mapHotMsg.get(KEY_REALNAME)));
			objHotMsg.setDepart(HTUtilData.GetDataString(mapHotMsg.get(KEY_DEPART)));
			
			objHotMsg.setHotUID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_HOTUID)));
			objHotMsg.setHotRealname(HTUtilData.GetDataString(mapHotMsg.get(KEY_HOTREALNAME)));
			objHotMsg.setHotDepart(HTUtilData.GetDataString(mapHotMsg.get(KEY_HOTDEPART)));
			
			objHotMsg.setApplyUID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_APPLYUID)));
			objHotMsg.setApplyMsg(HTUtilData.GetDataString(mapHotMsg.get(KEY_APPLYMSG)));
			objHotMsg.setLinkMsgID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_LINKMSGID)));
			objHotMsg.setFlag(HTUtilData.GetDataInt(mapHotMsg.get(KEY_FLAG)));
			
			Date dateUpdateTime = null;
			
			// A missing time key yields the HTUtilData default text, which parse rejects unless it
			// fits the pattern. The exception is printed and the time stays null.
			try {
				dateUpdateTime = dateFormat.parse(HTUtilData.GetDataString(mapHotMsg.get(KEY_UPDATETIME)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			objHotMsg.setUpdateTime(dateUpdateTime);
			
			Date dateWriteTime = null;
			
			try {
				dateWriteTime = dateFormat.parse(HTUtilData.GetDataString(mapHotMsg.get(KEY_WRITETIME)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			objHotMsg.setWriteTime(dateWriteTime);
		}
		
		return objHotMsg;
	}
	
	/**
	 * Returns null for null input. Numbers go in as Integer objects, which HotMsgFromMap accepts
	 * because GetDataInt parses their toString form.
	 */
	public static HashMap<String, Object> HotMsgToMap(HTInfoUserHotMsg objHotMsg){
		HashMap<String, Object> mapHotMsg = null;
		
		if(objHotMsg != null){
			mapHotMsg = new HashMap<String, Object>();
			
			mapHotMsg.put(KEY_ID, objHotMsg.getHotMsgID());
			mapHotMsg.put(KEY_UID, objHotMsg.getUID());
			mapHotMsg.put(KEY_REALNAME, objHotMsg.getRealname());
			mapHotMsg.put(KEY_DEPART, objHotMsg.getDepart());
			
			mapHotMsg.put(KEY_HOTUID, objHotMsg.getHotUID());
			mapHotMsg.put(KEY_HOTREALNAME, objHotMsg.getHotRealname());
			mapHotMsg.put(KEY_HOTDEPART, objHotMsg.getHotDepart());
			
			mapHotMsg.put(KEY_APPLYUID, objHotMsg.getApplyUID());
			mapHotMsg.put(KEY_APPLYMSG, objHotMsg.getApplyMsg());
			mapHotMsg.put(KEY_LINKMSGID, objHotMsg.getLinkMsgID());
			mapHotMsg.put(KEY_FLAG, objHotMsg.getFlag());
			
			// Times are stored as "yyyy-MM-dd HH:mm:ss" text, the pattern HotMsgFromMap parses; a
			// missing time is stored as null.
			mapHotMsg.put(KEY_UPDATETIME, objHotMsg.getUpdateTime() == null ? null : dateFormat.format(objHotMsg.getUpdateTime()));
			mapHotMsg.put(KEY_WRITETIME, objHotMsg.getWriteTime() == null ? null : dateFormat.format(objHotMsg.getWriteTime()));
		}
		
		return mapHotMsg;
	}
	
	public int getApplyUID() {
		return applyUID;
	}
	public void setApplyUID(int applyUID) {
		this.applyUID = applyUID;
	}
	
	public String getApplyMsg() {
		return applyMsg;
	}
	public void setApplyMsg(String applyMsg) {
		this.applyMsg = applyMsg;
	}
	
	public int getLinkMsgID() {
		return linkMsgID;
	}
	public void setLinkMsgID(int linkMsgID) {
		this.linkMsgID = linkMsgID;
	}
}
