/*
 * Keeps per-user message counters in the private "HTApp_Share_Msg" preferences file under keys of
 * the form domain_uid_keyword_providerIndex, with read, increment, reset and prefix-summed totals.
 * Counter methods build their keys through buildMsgKey, so the prefixes used by getMsgCountService
 * and getMsgCountAll match them. The static converters turn chat group and chat user objects into
 * string maps with short keys and back, and need no preferences.
 */
package com.telbelio.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbelio.app.pojo.HTInfoChatGroup;
import com.telbelio.app.pojo.HTInfoChatUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HTUtilMsg {
	private Context context;
	private SharedPreferences prefs;
	
	public HTUtilMsg(Context context) {
		this.context = context;
		this.prefs = this.context.getSharedPreferences(
				"HTApp_Share_Msg",
				Context.MODE_PRIVATE);
	}
	
	private static String buildMsgKey(String domain,
			int domainUID,
			String msgKeyword,
			int providerIndex) {
		// For example, domain "d", UID 5, keyword "chat" and provider 1 give "d_5_chat_1".
		return domain + "_" + domainUID + "_" + msgKeyword + "_" + providerIndex;
	}
	
	// Message Count Handling
	public int getMsgCount(String domain,
			int domainUID,
			String msgKeyword,
			int providerIndex) {
		String key = buildMsgKey(domain, domainUID, msgKeyword, providerIndex);
		// A key that was never written reads as 0.
		return this.prefs.getInt(key, 0);
	}
	public void updateMsgCount(String domain,
			int domainUID,
			String msgKeyword,
			int providerIndex) {
		// Reads the stored count, adds one and writes it back. commit writes synchronously before
		// returning.
		int msgCount = this.getMsgCount(domain, domainUID, msgKeyword, providerIndex);
		msgCount++;
		String key = buildMsgKey(domain, domainUID, msgKeyword, providerIndex);
		this.prefs.edit().putInt(key, msgCount).commit();
	}
	public void resetMsgCount(String domain,
			int domainUID,
			String msgKeyword,
			int providerIndex) {
		String key = buildMsgKey(domain, domainUID, msgKeyword, providerIndex);
		this.prefs.edit().putInt(key, 0).commit();
	}
	/**
	 * Sums every counter whose key starts with domain_uid_keyword_, which covers that keyword
	 * across all provider indexes.
	 */
	public int getMsgCountService(String domain, int domainUID, String msgKeyword) {
		Map<String, ?> mapAll = this.prefs.getAll();
		Set<String> keys = mapAll.keySet();
		
		String checkKey = domain + "_" + domainUID + "_" + msgKeyword + "_";
		int msgCount = 0;
		for (String key : keys) {
			// getInt throws for a matching key that holds a non-int value, and the catch skips
			// that key instead of failing the whole sum.
			if (key != null && key.indexOf(checkKey) == 0) {
				try {
					msgCount += this.prefs.getInt(key, 0);
				} catch (Exception e) {e.printStackTrace();}
			}
		}
		return msgCount;
	}
	public int getMsgCountAll(String domain, int domainUID) {
		Map<String, ?> mapAll = this.prefs.getAll();
		Set<String> keys = mapAll.keySet();
		
		// Sums every counter of this user across keywords and providers. With d_5_chat_0 = 2,
		// d_5_chat_1 = 3 and d_5_notice_0 = 1, domain "d" and UID 5 give 6. The trailing
		// underscore keeps UID 5 from matching keys of UID 55.
		String checkKey = domain + "_" + domainUID + "_";
		int msgCount = 0;
		for (String key : keys) {
			if (key != null && key.indexOf(checkKey) == 0) {
				try {
					msgCount += this.prefs.getInt(key, 0);
				} catch (Exception e) {e.printStackTrace();}
			}
		}
		return msgCount;
	}
	
	// Convert
	public static HashMap<String, String> ChatGroup2Map(HTInfoChatGroup infoChatGroup) {
		if (infoChatGroup != null) {
			HashMap<String, String> mapChatGroup = new HashMap<String, String>();
			mapChatGroup.put("DM", infoChatGroup.getDomain());
			mapChatGroup.put("DMUID", String.valueOf(infoChatGroup.getDomainUID()));
			mapChatGroup.put("G", String.valueOf(infoChatGroup.getID()));
			mapChatGroup.put("GN", infoChatGroup.getName());
			mapChatGroup.put("GI", infoChatGroup.getIntro());
			mapChatGroup.put("GU", String.valueOf(infoChatGroup.getOwnUID()));
			mapChatGroup.put("FP", String.valueOf(infoChatGroup.getFlagPublic()));
			mapChatGroup.put("RMK", infoChatGroup.getRemark());
			return mapChatGroup;
		}
		return null;
	}
	/**
	 * Inverse of ChatGroup2Map, using the same keys. A missing key gives null from the map, and
	 * that null is handed to HTUtilData.
	 */
	public static HTInfoChatGroup Map2ChatGroup(HashMap<String, String> mapChatGroup) {
		if (mapChatGroup != null) {
			HTInfoChatGroup infoChatGroup = new HTInfoChatGroup();
			infoChatGroup.setDomain(HTUtilData.GetDataString(mapChatGroup.get("DM")));
			infoChatGroup.setDomainUID(HTUtilData.GetDataInt(mapChatGroup.get("DMUID")));
			infoChatGroup.setID(HTUtilData.GetDataInt(mapChatGroup.get("G")));
			infoChatGroup.setName(HTUtilData.GetDataString(mapChatGroup.get("GN")));
			infoChatGroup.setIntro(HTUtilData.GetDataString(mapChatGroup.get("GI")));
			infoChatGroup.setOwnUID(HTUtilData.GetDataInt(mapChatGroup.get("GU")));
			infoChatGroup.setFlagPublic(HTUtilData.GetDataInt(mapChatGroup.get("FP")));
			infoChatGroup.setRemark(HTUtilData.GetDataString(mapChatGroup.get("RMK")));
			return infoChatGroup;
		}
		return null;
	}
	
	/**
	 * Same scheme as ChatGroup2Map for chat users: null in gives null out, and Map2ChatUser reads
	 * the same keys back.
	 */
	public static HashMap<String, String> ChatUser2Map(HTInfoChatUser infoChatUser) {
		if (infoChatUser != null) {
			HashMap<String, String> mapChatUser = new HashMap<String, String>();
			mapChatUser.put("DM", infoChatUser.getDomain());
			mapChatUser.put("DMUID", String.valueOf(infoChatUser.getDomainUID()));
			mapChatUser.put("U", String.valueOf(infoChatUser.getID()));
			mapChatUser.put("NM", infoChatUser.getRealname());
			mapChatUser.put("DP", infoChatUser.getDepart());
			mapChatUser.put("TL", infoChatUser.getTel());
			mapChatUser.put("RMK", infoChatUser.getRemark());
			return mapChatUser;
		}
		return null;
	}
	public static HTInfoChatUser Map2ChatUser(HashMap<String, String> mapChatUser) {
		if (mapChatUser != null) {
			HTInfoChatUser infoChatUser = new HTInfoChatUser();
			infoChatUser.setDomain(HTUtilData.GetDataString(mapChatUser.get("DM")));
			infoChatUser.setDomainUID(HTUtilData.GetDataInt(mapChatUser.get("DMUID")));
			infoChatUser.setID(HTUtilData.GetDataInt(mapChatUser.get("U")));
			infoChatUser.setRealname(HTUtilData.GetDataString(mapChatUser.get("NM")));
			infoChatUser.setDepart(HTUtilData.GetDataString(mapChatUser.get("DP")));
			infoChatUser.setTel(HTUtilData.GetDataString(mapChatUser.get("TL")));
			infoChatUser.setRemark(HTUtilData.GetDataString(mapChatUser.get("RMK")));
			return infoChatUser;
		}
		return null;
	}
}
