/*
 * Converts a chat group hot message to and from a HashMap of string keys, adding inviter and
 * applicant details and a linked message ID to the group and user fields it inherits.
 * HotMsgFromMap reads each value through HTUtilData and parses the two times with one shared
 * pattern; HotMsgToMap writes the same eighteen keys back, formatting the times with that pattern.
 * Both methods use the same key constants for every field.
 */
package com.telbelio.app.pojo;

import com.telbelio.app.util.HTUtilData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class HTInfoChatGroupUserHotMsg  extends HTInfoChatGroupUserHot{
	
	public static final String KEY_INVITEUID = "INVITEUID";
	public static final String KEY_INVITEREALNAME = "INVITEREALNAME";
	public static final String KEY_INVITEDEPART = "INVITEDEPART";
	public static final String KEY_INVITEMSG = "INVITEMSG";
	public static final String KEY_APPLYUID = "APPLYUID";
	public static final String KEY_APPLYREALNAME = "APPLYREALNAME";
	public static final String KEY_APPLYDEPART = "APPLYDEPART";
	public static final String KEY_APPLYMSG = "APPLYMSG";
	public static final String KEY_LINKMSGID = "LINKMSGID";
	
	
	/**
	 * One static formatter with the pattern yyyy-MM-dd HH:mm:ss serves both conversions; a stored
	 * time string must follow this pattern to parse.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(	"yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * Inviter and applicant details start at 0 or null and are filled only when set or read from a
	 * map.
	 */
	private int inviteUID;
	private String inviteRealname;
	private String inviteDepart;
	private String inviteMsg;
	
	private int applyUID;
	private String applyRealname;
	private String applyDepart;
	private String applyMsg;
	
	private int linkMsgID;
	
	
	public HTInfoChatGroupUserHotMsg(){
		super();
	}
	
	
	
	/**
	 * Returns null for a null or empty map, so callers must check the result; otherwise every
	 * field is assigned, absent keys included, with whatever HTUtilData returns for a missing
	 * value.
	 */
	public static HTInfoChatGroupUserHotMsg HotMsgFromMap(HashMap<String, Object> mapHotMsg) {
		HTInfoChatGroupUserHotMsg hotMsg = null;
		if ((mapHotMsg!=null)&&(mapHotMsg.size()>0)){
			hotMsg=new HTInfoChatGroupUserHotMsg();
			// KEY_ID, KEY_FLAG and the two time keys are inherited, not declared in this class.
			hotMsg.setHotMsgID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_ID)));
			
			hotMsg.setChatGrpID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_CHATGRPID)));
			hotMsg.setChatGrpName(HTUtilData.GetDataString(mapHotMsg.get(KEY_CHATGRPNAME)));
			hotMsg.setUID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_UID)));
			hotMsg.setRealname(HTUtilData.GetDataString(mapHotMsg.get(KEY_REALNAME)));
			hotMsg.setDepart(HTUtilData.GetDataString(mapHotMsg.get(KEY_DEPART)));
			
			
			hotMsg.setApplyUID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_APPLYUID)));
			hotMsg.setApplyRealname(HTUtilData.GetDataString(mapHotMsg.get(KEY_APPLYREALNAME)));
			hotMsg.setApplyDepart(HTUtilData.GetDataString(mapHotMsg.get(KEY_APPLYDEPART)));
			hotMsg.setApplyMsg((HTUtilData.GetDataString(mapHotMsg.get(KEY_APPLYMSG))));
			
			hotMsg.setInviteUID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_INVITEUID)));
			hotMsg.setInviteRealname(HTUtilData.GetDataString(mapHotMsg.get(KEY_INVITEREALNAME)));
			hotMsg.setInviteDepart(HTUtilData.GetDataString(mapHotMsg.get(KEY_INVITEDEPART)));
			hotMsg.setInviteMsg((HTUtilData.GetDataString(mapHotMsg.get(KEY_INVITEMSG))));			
			
			
			hotMsg.setLinkMsgID(HTUtilData.GetDataInt(mapHotMsg.get(KEY_LINKMSGID)));
			
			hotMsg.setFlag(HTUtilData.GetDataInt(mapHotMsg.get(KEY_FLAG)));
			
			// Any exception while reading or parsing, such as a stored value of abc, is printed
			// and leaves date null, so one bad time does not stop the rest of the message from
			// loading.
			Date date=null;
			try {
				date = dateFormat.parse(HTUtilData.GetDataString(mapHotMsg.get(KEY_UPDATETIME)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			hotMsg.setUpdateTime(date);

			// Parsed the same way as the update time; a failure here leaves the write time null
			// but keeps the update time already set.
			Date writeDate=null;
			try {
				writeDate = dateFormat.parse(HTUtilData.GetDataString(mapHotMsg.get(KEY_WRITETIME)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			hotMsg.setWriteTime(writeDate);			
	
		}
		return hotMsg;
	}
	
	
/**
 * Returns null for a null message; otherwise writes all eighteen fields, ints boxed as Integer and
 * strings as they are, null strings included.
 */
public static HashMap<String, Object> HotMsgToMap(HTInfoChatGroupUserHotMsg hotMsg) {
		HashMap<String, Object> map = null;
		if (hotMsg != null) {
			map = new HashMap<String, Object>();
			
			// The same set of keys that HotMsgFromMap reads, so a field added to one method must
			// be added to the other.
			map.put(KEY_ID, hotMsg.getHotMsgID());			
			
			map.put(KEY_CHATGRPID, hotMsg.getChatGrpID());
			map.put(KEY_CHATGRPNAME, hotMsg.getChatGrpName());
			map.put(KEY_UID, hotMsg.getUID());
			map.put(KEY_REALNAME, hotMsg.getRealname());
			map.put(KEY_DEPART, hotMsg.getDepart());
			
			map.put(KEY_APPLYUID, hotMsg.getApplyUID());
			map.put(KEY_APPLYREALNAME, hotMsg.getApplyRealname());
			map.put(KEY_APPLYDEPART, hotMsg.getApplyDepart());
			map.put(KEY_APPLYMSG, hotMsg.getApplyMsg());
			
			map.put(KEY_INVITEUID, hotMsg.getInviteUID());
			map.put(KEY_INVITEREALNAME, hotMsg.getInviteRealname());
			map.put(KEY_INVITEDEPART, hotMsg.getInviteDepart());
			map.put(KEY_INVITEMSG, hotMsg.getInviteMsg());
			
			
			map.put(KEY_LINKMSGID, hotMsg.getLinkMsgID());
			
			map.put(KEY_FLAG, hotMsg.getFlag());
			
		
			// The pattern keeps whole seconds only, so 10:15:30.250 reads back as 10:15:30. A
			// missing time is put as null, which HotMsgFromMap reads back as null.
			map.put(KEY_UPDATETIME, hotMsg.getUpdateTime() == null ? null : dateFormat.format(hotMsg.getUpdateTime()));
			map.put(KEY_WRITETIME, hotMsg.getWriteTime() == null ? null : dateFormat.format(hotMsg.getWriteTime()));
		}
		return map;
	}	
	

	
	
	public int getInviteUID() {
		return inviteUID;
	}

	public void setInviteUID(int inviteUID) {
		this.inviteUID = inviteUID;
	}

	public String getInviteRealname() {
		return inviteRealname;
	}

	public void setInviteRealname(String inviteRealname) {
		this.inviteRealname = inviteRealname;
	}

	public String getInviteDepart() {
		return inviteDepart;
	}

	public void setInviteDepart(String inviteDepart) {
		this.inviteDepart = inviteDepart;
	}

	public String getInviteMsg() {
		return inviteMsg;
	}

	public void setInviteMsg(String inviteMsg) {
		this.inviteMsg = inviteMsg;
	}

	public int getApplyUID() {
		return applyUID;
	}

	public void setApplyUID(int applyUID) {
		this.applyUID = applyUID;
	}

	public String getApplyRealname() {
		return applyRealname;
	}

	public void setApplyRealname(String applyRealname) {
		this.applyRealname = applyRealname;
	}

	public String getApplyDepart() {
		return applyDepart;
	}

	public void setApplyDepart(String applyDepart) {
		this.applyDepart = applyDepart;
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
