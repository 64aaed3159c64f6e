package com.telbelio.app.engine;

import com.telbelio.app.util.HTUtilData;
import com.telbelio.app.util.HTUtilLog;
import com.telbelio.app.util.HTUtilNet;

import java.util.ArrayList;
import java.util.HashMap;

public class HTMainNetSoc {
	private static final String TAG = HTMainNetSoc.class.getSimpleName();
	
	/**
	 * Public and not final, so it can be reassigned; each URL reads its current value at call
	 * time.
	 */
	public static String SERVICE_SOC_WEB = "/HTInspect/PDASocService.asmx";
	
	/**
	 * Supplies the default host, the user header and the logged-in user's ID, so it must be set
	 * before any request method runs.
	 */
	private HTMainEngine engine;
	
	protected HTMainNetSoc() {
	}
	
	protected final void setEngine(final HTMainEngine engineIn) {
		engine = engineIn;
	}
	
	protected final ArrayList<HashMap<String,String>> getUserGroupAll(final String serviceIn) {
		String service = serviceIn;
		if(service == null || service.length() == 0) {
			service = engine.getInfoSetting().getService();
		}
		
		String urlTemp = "http://" + service + SERVICE_SOC_WEB + "/UserGroupAll?" + engine.getInfoUser().getHeader();
		HTUtilLog.Log(TAG, "SocGroup = URL: " + urlTemp);
		
		ArrayList<HashMap<String,String>> rltTemp = new ArrayList<HashMap<String,String>>();
		
		try {
			// These names are passed as the fields to read from each Item element under UserGroup.
			ArrayList<String> nodeTemp = new ArrayList<String>();
			nodeTemp.add("GID");
			nodeTemp.add("GNAME");
			nodeTemp.add("PID");
			nodeTemp.add("KIND");
			nodeTemp.add("MOBILECOUNT");
			nodeTemp.add("MOBILELINE");
			nodeTemp.add("NO");
			
			HTUtilNet.GetWebServiceData(urlTemp, "UserGroup", "Item", nodeTemp, rltTemp);
			
			HTUtilLog.Log(TAG, "SocGroup Size: " + rltTemp.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return rltTemp;
	}
	
	/**
	 * userID is sent as the userid parameter as given by the caller, not taken from the logged-in
	 * user; the host falls back as in getUserGroupAll.
	 */
	protected final ArrayList<HashMap<String,String>> getGroupMemberAll(final String serviceIn,final int userID) {
		String service = serviceIn;
		if(service == null || service.length() == 0) {
			service = engine.getInfoSetting().getService();
		}
		
		String urlTemp = "http://" + service + SERVICE_SOC_WEB + "/UserMemberAll?" + engine.getInfoUser().getHeader()
				+ "&userid=" + userID;
		HTUtilLog.Log(TAG, "SocGroupMem = URL: " + urlTemp);
		
		ArrayList<HashMap<String,String>> rltTemp = new ArrayList<HashMap<String,String>>();
		
		try {
			ArrayList<String> nodeTemp = new ArrayList<String>();
			nodeTemp.add("UID");
			nodeTemp.add("GID");
			nodeTemp.add("USERNAME");
			nodeTemp.add("REALNAME");
			nodeTemp.add("DEPART");
			nodeTemp.add("TEL");
			nodeTemp.add("ISHOT");
			nodeTemp.add("ISLINE");
			
			// Member rows use the UserMemberList root with Item elements, unlike the UserGroup
			// root used for groups.
			HTUtilNet.GetWebServiceData(urlTemp, "UserMemberList", "Item", nodeTemp, rltTemp);
			
			HTUtilLog.Log(TAG, "SocGroupMem Size: " + rltTemp.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return rltTemp;
	}
	
	/**
	 * Same request shape, host fallback and field list as getGroupMemberAll, but it calls the
	 * UserMemberOnline operation.
	 */
	protected final ArrayList<HashMap<String,String>> getGroupMemberOnline(final String serviceIn,final int userID) {
		String service = serviceIn;
		if(service == null || service.length() == 0) {
			service = engine.getInfoSetting().getService();
		}
		
		String urlTemp = "http://" + service + SERVICE_SOC_WEB + "/UserMemberOnline?" + engine.getInfoUser().getHeader()
				+ "&userid=" + userID;
		HTUtilLog.Log(TAG, "SocGroupMemOnline = URL: " + urlTemp);
		
		ArrayList<HashMap<String,String>> rltTemp = new ArrayList<HashMap<String,String>>();
		
		try {
			ArrayList<String> nodeTemp = new ArrayList<String>();
			nodeTemp.add("UID");
			nodeTemp.add("GID");
			nodeTemp.add("USERNAME");
			nodeTemp.add("REALNAME");
			nodeTemp.add("DEPART");
			nodeTemp.add("TEL");
			nodeTemp.add("ISHOT");
			nodeTemp.add("ISLINE");
			
			HTUtilNet.GetWebServiceData(urlTemp, "UserMemberList", "Item", nodeTemp, rltTemp);
			
			HTUtilLog.Log(TAG, "SocGroupMem Size: " + rltTemp.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return rltTemp;
	}
	
	/**
	 * Always uses the configured service, sending the logged-in user as userid and the target as
	 * hotuid. The reply is read as a plain string and converted by GetDataInt. The result stays 0
	 * if the request or the conversion throws, so 0 also stands for failure.
	 */
	protected final int addUserHot(final int hotUserID) {
		String urlTemp = "http://" + engine.getInfoSetting().getService() + SERVICE_SOC_WEB + "/UserHotAdd?" + engine.getInfoUser().getHeader()
				+ "&userid=" + engine.getInfoUser().getUserID() + "&hotuid=" + hotUserID;
		HTUtilLog.Log(TAG, "UserHotAdd = URL: " + urlTemp);

		int rltTemp = 0;
		try {
			String strTemp = HTUtilNet.GetWebServiceString(urlTemp);
			
			HTUtilLog.Log(TAG, "UserHotSub = Ret: " + strTemp);
			
			rltTemp = HTUtilData.GetDataInt(strTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rltTemp;
	}
	
	/**
	 * Mirror of addUserHot against UserHotSub, with the same parameters and the same 0 result when
	 * an exception is caught.
	 */
	protected final int subUserHot(final int hotUserID) {
		String urlTemp = "http://" + engine.getInfoSetting().getService() + SERVICE_SOC_WEB + "/UserHotSub?" + engine.getInfoUser().getHeader()
				+ "&userid=" + engine.getInfoUser().getUserID() + "&hotuid=" + hotUserID;
		HTUtilLog.Log(TAG, "UserHotSub = URL: " + urlTemp);

		int rltTemp = 0;
		try {
			String strTemp = HTUtilNet.GetWebServiceString(urlTemp);
			
			HTUtilLog.Log(TAG, "UserHotSub = Ret: " + strTemp);
			
			rltTemp = HTUtilData.GetDataInt(strTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rltTemp;
	}
	
	/**
	 * Asks for the groups of the given userID, reading only GID, GNAME and NO from each item.
	 */
	protected final ArrayList<HashMap<String,String>> getUserGroupInfo(final int userID) {
		String urlTemp = "http://" + engine.getInfoSetting().getService() + SERVICE_SOC_WEB + "/UserGroupInfo?" + engine.getInfoUser().getHeader()
				+ "&userid=" + userID;
		HTUtilLog.Log(TAG, "SocGroup = URL: " + urlTemp);
		
		ArrayList<HashMap<String,String>> rltTemp = new ArrayList<HashMap<String,String>>();
		
		try {
			ArrayList<String> nodeTemp = new ArrayList<String>();
			nodeTemp.add("GID");
			nodeTemp.add("GNAME");
			nodeTemp.add("NO");
			
			HTUtilNet.GetWebServiceData(urlTemp, "UserGroup", "Item", nodeTemp, rltTemp);
			
			HTUtilLog.Log(TAG, "SocGroup Size: " + rltTemp.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return rltTemp;
	}
	
	/**
	 * Lists the sub-groups of groupID, sent as gid, with the same seven fields as getUserGroupAll.
	 */
	protected final ArrayList<HashMap<String,String>> getUserGroupSubGroups(final int groupID) {
		String urlTemp = "http://" + engine.getInfoSetting().getService() + SERVICE_SOC_WEB + "/UserGroupSubGrpList?" + engine.getInfoUser().getHeader()
				+ "&gid=" + groupID;
		HTUtilLog.Log(TAG, "SocGroup = URL: " + urlTemp);
		
		ArrayList<HashMap<String,String>> rltTemp = new ArrayList<HashMap<String,String>>();
		
		try {
			ArrayList<String> nodeTemp = new ArrayList<String>();
			nodeTemp.add("GID");
			nodeTemp.add("GNAME");
			nodeTemp.add("PID");
			nodeTemp.add("KIND");
			nodeTemp.add("MOBILECOUNT");
			nodeTemp.add("MOBILELINE");
			nodeTemp.add("NO");
			
			HTUtilNet.GetWebServiceData(urlTemp, "UserGroup", "Item", nodeTemp, rltTemp);
			
			HTUtilLog.Log(TAG, "SocGroup Size: " + rltTemp.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return rltTemp;
	}
	
	/**
	 * Sends both the group as gid and the logged-in user as userid, and reads the same member
	 * fields as getGroupMemberAll.
	 */
	protected final ArrayList<HashMap<String,String>> getUserGroupSubMembers(final int groupID) {
		String urlTemp = "http://" + engine.getInfoSetting().getService() + SERVICE_SOC_WEB + "/UserGroupSubMemList?" + engine.getInfoUser().getHeader()
				+ "&gid=" + groupID + "&userid=" + engine.getInfoUser().getUserID();
		HTUtilLog.Log(TAG, "SocGroupMem = URL: " + urlTemp);
		
		ArrayList<HashMap<String,String>> rltTemp = new ArrayList<HashMap<String,String>>();
		
		try {
			ArrayList<String> nodeTemp = new ArrayList<String>();
			nodeTemp.add("UID");
			nodeTemp.add("GID");
			nodeTemp.add("USERNAME");
			nodeTemp.add("REALNAME");
			nodeTemp.add("DEPART");
			nodeTemp.add("TEL");
			nodeTemp.add("ISHOT");
			nodeTemp.add("ISLINE");
			
			HTUtilNet.GetWebServiceData(urlTemp, "UserMemberList", "Item", nodeTemp, rltTemp);
			
			HTUtilLog.Log(TAG, "SocGroupMem Size: " + rltTemp.size());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return rltTemp;
	}
}
