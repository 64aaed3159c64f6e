/*
 * Abstract base for messages sent as text. It holds the protocol version, the message code and the
 * source and target service. getMsgData frames each message by writing the version and code pairs,
 * then the text from the subclass's getMsgCont, then a CRLF terminator, so every message is one
 * line. The constant groups give the short text keys, the stored column names and the numeric
 * message codes, grouped by direction.
 */
package com.telbelio.app.pojo;

public abstract class HTInfoMsgRoot extends HTInfoDomainRoot
{
	// 协议命令常量参数
	public static final String	DIC_KEY_VERSION		= "V";
	public static final String	DIC_KEY_CODE		= "C";
	public static final String	DIC_KEY_SERVICE		= "SVC";

	public static final String	DIC_KEY_SENDUID		= "SU";
	public static final String	DIC_KEY_SENDNAME		= "SN";
	public static final String	DIC_KEY_SENDTIME	= "ST";
	public static final String	DIC_KEY_RECVUID		= "RU";
	public static final String	DIC_KEY_RECVNAME		= "RN";
	public static final String	DIC_KEY_RECVTIME	= "RT";
	public static final String	DIC_KEY_LAT			= "LT";
	public static final String	DIC_KEY_LON			= "LG";
	public static final String	DIC_KEY_LVL			= "LV";
	public static final String	DIC_KEY_VEL			= "VL";

	public static final String	DIC_KEY_EID			= "EID";

	public static final String	DIC_KEY_RESKIND		= "RK";
	public static final String	DIC_KEY_FILENAME	= "FN";
	public static final String	DIC_KEY_FILELEN		= "LEN";
	public static final String	DIC_KEY_POS			= "POS";
	public static final String	DIC_KEY_REMOTEID	= "RMID";
	public static final String	DIC_KEY_INTRO		= "CNT";
	public static final String	DIC_KEY_REMARK		= "RMK";
	public static final String	DIC_KEY_RESIDS		= "RSS";
	// 内容数据库字段
	public static final String	VAR_VERSION			= "Info_Version";
	public static final String	VAR_CODE			= "Info_Code";
	public static final String	VAR_SERVICEFROM		= "Info_ServiceFrom";
	public static final String	VAR_SERVICETO		= "Info_ServiceTo";

	public static final int		VERSION				= 1;

	public static final int		CODE_NONE			= -1;
	// Server To Client
	public static final int		CODE_LOGIN			= 100;
	public static final int		CODE_EVENT			= 101;
	public static final int		CODE_RES			= 102;
	public static final int		CODE_RES_RESP		= 103;
	public static final int		CODE_GPS			= 106;
	// Client To Client
	public static final int		CODE_MSG_M2M		= 201;
	public static final int		CODE_MSG_M2M_RECV	= 202;
	public static final int		CODE_MSG_M2M_LOGIN	= 206;
	public static final int		CODE_MSG_M2M_LOGOUT	= 207;

	// Client To Client
	public static final int		CODE_MSG_C2M		= 301;
	public static final int		CODE_MSG_C2M_RECV	= 302;

	// Group To Client
	public static final int		CODE_MSG_G2M		= 401;
	public static final int		CODE_MSG_G2M_RECV	= 402;

	public static final int		CODE_MSG_ALERT		= 901;
	public static final int		CODE_MSG_SIP		= 909;

	public static final int		MODEL_NONE			= 0;

	public static final int		STATUS_NONE			= 0;

	/**
	 * getMsgData appends this once, at the end of each framed message.
	 */
	public static final String	SOCK_END			= "\r\n";

	protected int				version;
	/**
	 * Protected so that subclasses read it directly; HTInfoMsg.getHeader writes code this way.
	 */
	protected int				code;
	/**
	 * Both service strings start empty rather than null, so the SVC pair is written even if
	 * setServiceFrom is never called.
	 */
	protected String				serviceFrom;
	protected String				serviceTo;

	// 获取子类的信息内容
	protected abstract String getMsgCont();

	/**
	 * Defaults are version 1, CODE_NONE and FLAG_NEW, the same values HTInfoMsg passes explicitly.
	 */
	public HTInfoMsgRoot()
	{
		this(HTInfoMsgRoot.VERSION, HTInfoMsgRoot.CODE_NONE, HTInfoDomainRoot.FLAG_NEW);
	}

	/**
	 * Sets the inherited flag field along with the version and code, and starts serviceFrom and
	 * serviceTo as empty strings.
	 */
	public HTInfoMsgRoot(int version, int code, int flag)
	{
		this.version = version;
		this.code = code;
		this.flag = flag;

		this.serviceFrom = "";
		this.serviceTo = "";
	}

	/**
	 * For example, version 1, code 201 and content "SU=7;" produce "V=1;C=201;SU=7;\r\n". The
	 * subclass hook runs on every call, so the result always reflects the current field values.
	 */
	public String getMsgData()
	{
		StringBuilder s = new StringBuilder();
		s.append(HTInfoRoot.GetKeyValue(DIC_KEY_VERSION, version));
		s.append(HTInfoRoot.GetKeyValue(DIC_KEY_CODE, code));

		s.append(this.getMsgCont());

		s.append(HTInfoMsgRoot.SOCK_END);
		return s.toString();
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public String getServiceFrom()
	{
		return serviceFrom;
	}

	public void setServiceFrom(String serviceFrom)
	{
		this.serviceFrom = serviceFrom;
	}

	public String getServiceTo()
	{
		return serviceTo;
	}

	public void setServiceTo(String serviceTo)
	{
		this.serviceTo = serviceTo;
	}

}
