/*
 * Models one chat message between a sender and a receiver, with names, send time, position, text
 * and a list of attached resources, and renders it in two text forms. getHeader builds a URL-query
 * string with the names and text URL-encoded. getMsgCont, called through the root's getMsgData,
 * builds key pairs that each end in a semicolon. Both forms comma-join the remote ids of the
 * attached resources, so a resource whose remote id is still empty leaves an empty slot in that
 * list. The constructor stamps the send, update and write times with one shared current time.
 */
package com.telbelio.app.pojo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

public class HTInfoMsg extends HTInfoMsgRoot
{
	public static final int		KIND_SEND		= 1;													// 信息方向——发送
	public static final int		KIND_RECV		= 2;													// 信息方向——接收

	public static final int		MODEL_FAVOR		= 1;													// 是否关注
	public static final String	TABLE_NAME		= "Table_Msg";
	public static final String	VAR_ID			= "Msg_ID";
	public static final String	VAR_KIND		= "Msg_Kind";
	public static final String	VAR_SENDUID		= "Msg_SendUID";
	public static final String	VAR_SENDREALNAME		= "Msg_Sender";
	public static final String	VAR_SENDTIME	= "Msg_SendTime";
	public static final String	VAR_RECVUID		= "Msg_RecvUID";
	public static final String	VAR_RECVREALNAME		= "Msg_Recver";
	public static final String	VAR_LAT			= "Msg_Lat";
	public static final String	VAR_LON			= "Msg_Lon";
	public static final String	VAR_INTRO		= "Msg_Intro";
	public static final String	VAR_MODEL		= "Msg_Model";
	public static final String	VAR_RESIDS		= "Msg_ResIDS";
	public static final String	VAR_REMOTEID	= "Msg_RemoteID";

	/**
	 * id, sendUID and recvUID all start at -1 as the unset marker.
	 */
	private int					id;
	private int					kind;
	private int					sendUID;
	private String					sendRealName;
	private long				sendTime;
	private int					recvUID;
	private String					recvRealName;
	private String					lat;
	private String					lon;
	private String				intro;
	private int					model;
	private String					remoteID;
	private int					status;

	/**
	 * The list is created once in the constructor and is reachable only through getArrRes, so
	 * callers add resources to it in place.
	 */
	private ArrayList<HTInfoRes>	arrRes;

	/**
	 * Passes CODE_NONE, so the message has no real code such as CODE_MSG_M2M until setCode is
	 * called. Strings start empty rather than null, so getMsgCont writes every key; a blank sender
	 * name, for example, gives "SN=;".
	 */
	public HTInfoMsg()
	{
		super(HTInfoMsgRoot.VERSION, HTInfoMsgRoot.CODE_NONE, HTInfoDomainRoot.FLAG_NEW);

		long tick = new Date().getTime();

		id = -1;
		kind = KIND_SEND;
		sendUID = -1;
		sendRealName = "";
		sendTime = tick;
		recvUID = -1;
		recvRealName = "";
		lat = lon = "";
		intro = "";
		model = HTInfoMsgRoot.MODEL_NONE;
		// updateTime and writeTime are inherited fields. All three timestamps share one tick, so a
		// fresh message has identical send, update and write times.
		updateTime = tick;
		remoteID = "";
		writeTime = tick;
		status = HTInfoMsgRoot.STATUS_NONE;

		arrRes = new ArrayList<HTInfoRes>();
	}

	public String getHeader()
	{
		// The first remote id is appended alone and each later one gets a comma in front. For
		// example, ids "a", "b", "c" give "a,b,c", and with no resources the field stays empty.
		StringBuilder sResIDs = new StringBuilder();
		if ((arrRes != null) && (arrRes.size() > 0))
		{
			sResIDs.append(arrRes.get(0).getRemoteID());

			for (int i = 1; i < arrRes.size(); i++)
			{
				HTInfoRes iRes = arrRes.get(i);
				sResIDs.append(",");
				sResIDs.append(iRes.getRemoteID());
			}
		}
		
		// The names and the intro are URL-encoded as UTF-8 so that "&" or "=" in the text cannot
		// break the query. If encoding throws, the raw text is used instead.
		String strSendName=sendRealName;
		try {
			strSendName=URLEncoder.encode(strSendName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		
		String strRecvName=recvRealName;
		try {
			strRecvName=URLEncoder.encode(strRecvName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String strIntro=intro;
		try {
			strIntro=URLEncoder.encode(strIntro, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Field order is fixed, and lat, lon and service are appended without encoding. For
		// example, code 201 with sender 7 starts "code=201&senduid=7&sendname=…", and the string
		// ends with "&service=" followed by serviceFrom.
		StringBuilder s = new StringBuilder();

		s.append("code=");
		s.append(this.code);
		s.append("&senduid=");
		s.append(this.sendUID);
		s.append("&sendname=");
		s.append(strSendName);
		s.append("&sendtime=");
		s.append(this.sendTime);
		s.append("&recvuid=");
		s.append(this.recvUID);
		s.append("&recvname=");
		s.append(strRecvName);
		s.append("&lat=");
		s.append(this.lat);
		s.append("&lon=");
		s.append(this.lon);
		s.append("&intro=");
		s.append(strIntro);
		s.append("&resids=");
		s.append(sResIDs);
		s.append("&service=");
		s.append(this.serviceFrom);

		return s.toString();
	}

	/**
	 * Emits SU, SN, ST, RU, RN, LT, LG, CNT, RSS and SVC in that order. Unlike getHeader, nothing
	 * is URL-encoded here and each value is trimmed. RSS is always written because the builder is
	 * never null, so a message with no resources yields "RSS=;".
	 */
	@Override
	protected String getMsgCont()
	{
		StringBuilder sResIDs = new StringBuilder();

		if ((arrRes != null) && (arrRes.size() > 0))
		{
			sResIDs.append(arrRes.get(0).getRemoteID());

			for (int i = 1; i < arrRes.size(); i++)
			{
				HTInfoRes iRes = arrRes.get(i);
				sResIDs.append(",");
				sResIDs.append(iRes.getRemoteID());
			}
		}

		StringBuilder s = new StringBuilder();
		s.append(this.GetKeyValue(DIC_KEY_SENDUID, getSendUID()));
		s.append(this.GetKeyValue(DIC_KEY_SENDNAME, getSendRealName()));
		s.append(this.GetKeyValue(DIC_KEY_SENDTIME, getSendTime()));
		s.append(this.GetKeyValue(DIC_KEY_RECVUID, getRecvUID()));
		s.append(this.GetKeyValue(DIC_KEY_RECVNAME, getRecvRealName()));
		s.append(this.GetKeyValue(DIC_KEY_LAT, getLat()));
		s.append(this.GetKeyValue(DIC_KEY_LON, getLon()));
		s.append(this.GetKeyValue(DIC_KEY_INTRO, getIntro()));
		s.append(this.GetKeyValue(DIC_KEY_RESIDS, sResIDs));
		s.append(this.GetKeyValue(DIC_KEY_SERVICE, getServiceFrom()));
		return s.toString();
	}

	public int getID()
	{
		return id;
	}

	public void setID(int id)
	{
		this.id = id;
	}

	public int getKind()
	{
		return kind;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public int getSendUID()
	{
		return sendUID;
	}

	public void setSendUID(int sendUID)
	{
		this.sendUID = sendUID;
	}
	public String getSendRealName() {
		return sendRealName;
	}

	public void setSendRealName(String sendRealName) {
		this.sendRealName = sendRealName;
	}
	public int getRecvUID()
	{
		return recvUID;
	}

	public void setRecvUID(int recvUID)
	{
		this.recvUID = recvUID;
	}
	
	public String getRecvRealName() {
		return recvRealName;
	}

	public void setRecvRealName(String recvRealName) {
		this.recvRealName = recvRealName;
	}

	public long getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}

	public String getLat()
	{
		return lat;
	}

	public void setLat(String lat)
	{
		this.lat = lat;
	}

	public String getLon()
	{
		return lon;
	}

	public void setLon(String lon)
	{
		this.lon = lon;
	}

	public String getIntro()
	{
		return intro;
	}

	public void setIntro(String intro)
	{
		this.intro = intro;
	}

	public int getModel()
	{
		return model;
	}

	public void setModel(int model)
	{
		this.model = model;
	}

	public String getRemoteID()
	{
		return remoteID;
	}

	public void setRemoteID(String remoteID)
	{
		this.remoteID = remoteID;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	/**
	 * Returns the field itself, not a copy, so any change made through it shows up in the next
	 * getHeader or getMsgCont.
	 */
	public ArrayList<HTInfoRes> getArrRes()
	{
		return arrRes;
	}
}
