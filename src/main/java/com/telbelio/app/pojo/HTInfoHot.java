/*
 * Holds one hot-entry record, keyed by a numeric id, with a flag and two timestamps. It also holds
 * the column names used to store the record and the flag values it may carry. Both flag groups use
 * 0 for none, 1 for in use and 4, while only MSGFLAG adds 2 and 3.
 */
package com.telbelio.app.pojo;

import java.util.Date;

/**
 * 热点信息综合管理表；
 * 
 */
public class HTInfoHot
{
	// 热点信息状态
	public static final int		HOTFLAG_NONE	= 0;			// 未知关系
	public static final int		HOTFLAG_INUSE	= 1;			// 正常使用
	public static final int		HOTFLAG_BLACK	= 4;			// 拉入黑名单

	// 消息状态
	public static final int		MSGFLAG_NONE	= 0;			// 未知关系
	public static final int		MSGFLAG_INUSE	= 1;			// 正常使用
	public static final int		MSGFLAG_APPLY	= 2;			// 申请入群
	public static final int		MSGFLAG_REFUSE	= 3;			// 拒绝入群
	public static final int		MSGFLAG_DELETE	= 4;			// 已被踢出
	// 表中字段属性
	public static final String	KEY_ID			= "HOTMSGID";	// 本地热点编号
	public static final String	KEY_FLAG		= "FLAG";
	public static final String	KEY_UPDATETIME	= "UPDATETIME";	// 最后更新时间
	public static final String	KEY_WRITETIME	= "WRITETIME";	// 最后记录时间

	private int					hotMsgID;
	/**
	 * flag has no initializer, so a new instance starts at 0, which equals both HOTFLAG_NONE and
	 * MSGFLAG_NONE; both dates start as null.
	 */
	private int					flag;
	private Date				updateTime;
	private Date				writeTime;

	public int getHotMsgID()
	{
		return hotMsgID;
	}

	public void setHotMsgID(int hotMsgID)
	{
		this.hotMsgID = hotMsgID;
	}

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}

	public Date getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(Date updateTime)
	{
		this.updateTime = updateTime;
	}

	public Date getWriteTime()
	{
		return writeTime;
	}

	public void setWriteTime(Date writeTime)
	{
		this.writeTime = writeTime;
	}

}
