/*
 * Describes one media or file resource on disk. It holds the resource's kind, local and relative
 * paths, text, time, position and remote id, and the local and remote ids of an event. GetResKind
 * classifies a path by its extension. getHeader gives a short URL-query form of the text and
 * position. getMsgCont, used through the root's getMsgData under code CODE_RES, describes the file
 * and reads its length from disk at call time. Messages refer to these resources by remote id.
 */
package com.telbelio.app.pojo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class HTInfoRes extends HTInfoMsgRoot
{
	public static final int					KIND_NONE		= 0;
	public static final int					KIND_IMAGE		= 1;
	public static final int					KIND_VIDEO		= 2;
	public static final int					KIND_AUDIO		= 3;
	public static final int					KIND_FILE		= 9;

	/**
	 * status starts at STATUS_NONE (0), which lies outside this 1 to 5 range.
	 */
	public static final int					STATUS_EXIST	= 1;
	public static final int					STATUS_DEL		= 2;
	public static final int					STATUS_SUCC		= 3;
	public static final int					STATUS_LOAD		= 4;
	public static final int					STATUS_FAIL		= 5;

	// 录音播放静态参数
	public static final int					AUDIO_STATUS_NONE		= 0;
	public static final int					AUDIO_STATUS_PREPARE	= 1;
	public static final int					AUDIO_STATUS_RECORD		= 2;
	public static final int					AUDIO_STATUS_PLAY		= 3;
	public static final int					AUDIO_STATUS_STOP		= 4;

	public static final String				TABLE_NAME		= "Table_Res";
	public static final String				VAR_ID			= "Res_ID";
	public static final String				VAR_KIND		= "Res_Kind";
	public static final String				VAR_FILEPATH	= "Res_FilePath";
	public static final String				VAR_RELPATH		= "Res_RelPath";
	public static final String				VAR_INTRO		= "Res_Intro";
	public static final String				VAR_CREATETIME	= "Res_CreateTime";
	public static final String				VAR_LAT			= "Res_Lat";
	public static final String				VAR_LON			= "Res_Lon";
	public static final String				VAR_REMOTEID	= "Res_RemoteID";
	public static final String				VAR_EVENTID_LOCAL	= "Res_EventID_Local";
	public static final String				VAR_EVENTID_REMOTE	= "Res_EventID_Remote";

	private int								id;
	private int								kind;
	private String							filePath;
	private String							relPath;
	private String							intro;
	private long							time;
	private String							lat;
	private String							lon;
	private String							remoteID;
	private int								eventIDLocal;
	private String							eventIDRemote;
	private int								status;

	/**
	 * Takes the text after the last dot, lower-cased and trimmed, and checks the audio list, then
	 * the video list, then the image list. A null, empty or dotless path gives KIND_NONE, and any
	 * other extension gives KIND_FILE. For example, "clip.MP4" gives KIND_VIDEO, "notes.txt" gives
	 * KIND_FILE, "archive." has an empty extension and gives KIND_FILE, and "/a.b/file" has the
	 * extension "b/file" and gives KIND_FILE.
	 */
	public static int GetResKind(String filePath)
	{
		if ((filePath == null) || (filePath.length() == 0) || (filePath.lastIndexOf(".") < 0)) return HTInfoRes.KIND_NONE;

		String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase().trim();

		if (fileExt.equals("amr") || fileExt.equals("aac") || fileExt.equals("mp3") || fileExt.equals("ogg")) return HTInfoRes.KIND_AUDIO;
		if (fileExt.equals("avi") || fileExt.equals("3gp") || fileExt.equals("mp4") || fileExt.equals("flv") || fileExt.equals("mpg")
				|| fileExt.equals("wmv") || fileExt.equals("asf") || fileExt.equals("asx") || fileExt.equals("mov") || fileExt.equals("wmv9")
				|| fileExt.equals("rm") || fileExt.equals("rmvb")) return HTInfoRes.KIND_VIDEO;
		if (fileExt.equals("jpg") || fileExt.equals("jpeg") || fileExt.equals("png") || fileExt.equals("gif") || fileExt.equals("bmp")) return HTInfoRes.KIND_IMAGE;
		return HTInfoRes.KIND_FILE;
	}

	/**
	 * The code is fixed at CODE_RES. Ids start at -1 and the string fields start empty, so none of
	 * them begin as null.
	 */
	public HTInfoRes()
	{
		super(HTInfoMsgRoot.VERSION, HTInfoMsgRoot.CODE_RES, HTInfoDomainRoot.FLAG_NEW);

		long tick = new Date().getTime();

		id = -1;
		kind = KIND_NONE;
		filePath = relPath = "";
		intro = "";
		time = tick;
		lat = lon = "";
		remoteID = "";
		eventIDLocal = -1;
		eventIDRemote = "";
		status = HTInfoMsgRoot.STATUS_NONE;
	}

	public String getHeader()
	{
		// Only the intro is URL-encoded; lat and lon are appended as they are. For example, intro
		// "a b" with lat 30.5 gives "intro=a+b&lat=30.5&lon=…". If encoding throws, the raw intro
		// is kept.
		String encodedIntro = intro;
		try
		{
			encodedIntro = URLEncoder.encode(intro, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		StringBuilder s = new StringBuilder();
		s.append("intro=");
		s.append(encodedIntro);
		s.append("&lat=");
		s.append(lat);
		s.append("&lon=");
		s.append(lon);
		return s.toString();
	}

	@Override
	protected String getMsgCont()
	{
		// Keeps the text after the last "/", so "/sdcard/pic/a.jpg" becomes "a.jpg". With no "/"
		// the index is -1 and the whole path is kept.
		String fileName = getFilePath();
		fileName = getFilePath().substring(fileName.lastIndexOf("/") + 1);

		// The file length is read from disk each time the content is built. java.io.File.length
		// returns 0 for a missing file, which gives "LEN=0;".
		File file = new File(getFilePath());

		StringBuilder s = new StringBuilder();

		// Pairs come out in the order EID, RK, FN, CNT, ST, LT, LG, RMK, LEN, RMID, SVC. ST
		// carries the resource time, and RMK comes from the inherited getRemark.
		s.append(this.GetKeyValue(DIC_KEY_EID, getEventIDRemote()));
		s.append(this.GetKeyValue(DIC_KEY_RESKIND, getKind()));
		s.append(this.GetKeyValue(DIC_KEY_FILENAME, fileName));
		s.append(this.GetKeyValue(DIC_KEY_INTRO, getIntro()));
		s.append(this.GetKeyValue(DIC_KEY_SENDTIME, getTime()));
		s.append(this.GetKeyValue(DIC_KEY_LAT, getLat()));
		s.append(this.GetKeyValue(DIC_KEY_LON, getLon()));
		s.append(this.GetKeyValue(DIC_KEY_REMARK, getRemark()));
		s.append(this.GetKeyValue(DIC_KEY_FILELEN, file.length()));
		s.append(this.GetKeyValue(DIC_KEY_REMOTEID, getRemoteID()));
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

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public String getRelPath()
	{
		return relPath;
	}

	public void setRelPath(String relPath)
	{
		this.relPath = relPath;
	}

	public String getIntro()
	{
		return intro;
	}

	public void setIntro(String intro)
	{
		this.intro = intro;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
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

	public String getRemoteID()
	{
		return remoteID;
	}

	public void setRemoteID(String remoteID)
	{
		this.remoteID = remoteID;
	}

	public int getEventIDLocal()
	{
		return eventIDLocal;
	}

	public void setEventIDLocal(int eventIDLocal)
	{
		this.eventIDLocal = eventIDLocal;
	}

	public String getEventIDRemote()
	{
		return eventIDRemote;
	}

	public void setEventIDRemote(String eventIDRemote)
	{
		this.eventIDRemote = eventIDRemote;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
