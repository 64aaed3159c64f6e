/*
 * Builds HTTP GET URLs against the PDA web service and turns its replies into return values for
 * the engine, and holds the shared message codes, reply codes and reply field names. Each instance
 * method reads the service host from `engine.getInfoSetting()` and the session query fragment from
 * `engine.getInfoUser()`, so `setEngine` must be called before any of them. Calls that return
 * records pass a root tag, an item tag and a key list to `HTUtilNet.GetWebServiceData` and return
 * the list it filled. Calls that return a number parse the reply text with
 * `HTUtilData.GetDataInt`. The static `getVersion` uses only the host stored by `setServiceHost`.
 */
package com.telbelio.app.engine;

import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.util.HTUtilData;
import com.telbelio.app.util.HTUtilLog;
import com.telbelio.app.util.HTUtilNet;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 引擎：网络
 */
public class HTMainNet {
    /**
     * Tag passed to every `HTUtilLog.Log` call here, so all URLs and replies from this class share
     * one log label.
     */
    private static final String logTag = HTMainNet.class.getSimpleName();
    /**
     * These fields are public static and not final, so other code can reassign them. Every URL is
     * built when its method runs, so a new value applies from the next call on.
     */
    public static String SERVICE_ROOT = "/HTInspect";
    public static String SERVICE_WEB = "/HTInspect/PDAService.asmx";

    /**
     * Method paths that `saveEvent` and `saveMsg` add after `SERVICE_WEB`. They begin with "/",
     * and `saveEvent` and `saveMsg` add the "?" themselves.
     */
    public static String SERVICE_SAVE_EVENT = "/SaveEvent";
    public static String SERVICE_SAVE_MSG = "/SaveMsg";

    // Message
    public static final int MSG_SDCARD_NOTEXIST = 10;

    /**
     * Message codes are grouped by range: single and double digits for card, connection, user and
     * event states, 200s for web transfers and socket traffic, 300s for resource and timer
     * updates, and 400s for flow and location updates. Every value in this list is different, so
     * one handler can switch on all of them together.
     */
    public static final int MSG_NET_CONNECT_DOING = 11;
    public static final int MSG_NET_CONNECT_SUCCESS = 12;
    public static final int MSG_NET_CONNECT_FAIL = 13;

    public static final int MSG_NET_USER_DOING = 14;
    public static final int MSG_NET_USER_SUCCESS = 15;
    public static final int MSG_NET_USER_FAIL = 16;
    public static final int MSG_NET_USER_EXIT = 17;

    public static final int MSG_EVENT_FAIL = 20;
    public static final int MSG_EVENT_DONE = 21;
    public static final int MSG_EVENT_INT = 22;
    public static final int MSG_EVENT_SYN = 23;

    public static final int MSG_WEB_DOWNLOAD_SUCCESS = 201;
    public static final int MSG_WEB_DOWNLOAD_UPDATE = 202;
    public static final int MSG_WEB_DOWNLOAD_FAIL = 203;
    public static final int MSG_WEB_UPLOAD_SUCCESS = 211;
    public static final int MSG_WEB_UPLOAD_UPDATE = 212;
    public static final int MSG_WEB_UPLOAD_FAIL = 213;
    public static final int MSG_WEB_SEND_EVENT = 231;
    public static final int MSG_WEB_SEND_RES = 232;
    public static final int MSG_WEB_SEND_FAIL = 233;

    public static final int MSG_WEB_ITEM_SUCCESS = 221;
    public static final int MSG_WEB_ITEM_UPDATE = 222;
    public static final int MSG_WEB_ITEM_FAIL = 223;

    public static final int MSG_WEB_ITEM_1 = 225;
    public static final int MSG_WEB_ITEM_2 = 226;
    public static final int MSG_WEB_ITEM_3 = 227;
    public static final int MSG_WEB_ITEM_4 = 228;
    public static final int MSG_WEB_ITEM_5 = 229;

    /**
     * The socket send codes 251–256 and the receive codes 257–260 form one unbroken run. A new
     * code in this family must not reuse any of these numbers.
     */
    public static final int MSG_SOCK_SEND_ITEM = 251;
    public static final int MSG_SOCK_SEND_DATA = 252;
    public static final int MSG_SOCK_SEND_START = 253;
    public static final int MSG_SOCK_SEND_SUCCESS = 254;
    public static final int MSG_SOCK_SEND_PART = 255;
    public static final int MSG_SOCK_SEND_FAIL = 256;

    public static final int MSG_SOCK_RECV_MSG = 257;
    public static final int MSG_SOCK_RECV_USER = 258;
    public static final int MSG_SOCK_RECV_ALERT = 259;
    public static final int MSG_SOCK_RECV_SIP = 260;

    public static final int MSG_RES_UPDATE = 301;

    public static final int MSG_TIMER_UPDATE = 302;

    public static final int MSG_FLOW_UPDATE = 401;
    public static final int MSG_LOC_GPS_UPDATE = 402;
    public static final int MSG_LOC_MPS_UPDATE = 403;

    /**
     * 文件发送回报数据标识
     */
    public static final String MSGDATA_SEND_FILECOUNT = "FileCount";
    public static final String MSGDATA_SEND_FILEINDEX = "FileIndex";
    public static final String MSGDATA_SEND_FILESIZE = "FileSize";
    public static final String MSGDATA_SEND_SENDSIZE = "SendSize";

    /**
     * 接收回报数据标识
     */
    public static final String MSGDATA_RECV_CODE = "Code";
    public static final String MSGDATA_RECV_SERVICE = "SendService";
    public static final String MSGDATA_RECV_SENDER = "SendUser";
    public static final String MSGDATA_RECV_RECVER = "RecvUser";
    public static final String MSGDATA_RECV_CONT = "RecvCont";

    // 数据标识
    public static final String DATA_ITEM = "Item";

    // Code
    // 登录
    public static final int USERLOGIN_CODE_SUCCESS = 1;
    /**
     * Reply codes for the login reply's CODE field: 1 means success, 0 means failure, and negative
     * values mark specific refusals. The int-returning methods below start `result` at 0, so a
     * request that throws reads as 0, the same value as every *_FAIL code.
     */
    public static final int USERLOGIN_CODE_FAIL = 0;
    public static final int USERLOGIN_CODE_UNUSE = -200;
    public static final int USERLOGIN_CODE_CHECK = -201;
    public static final int USERLOGIN_CODE_DELETE = -202;
    public static final int USERLOGIN_CODE_INUSE = -301;
    public static final int USERLOGIN_CODE_NOIMEI = -302;
    public static final int USERLOGIN_CODE_NOTIME = -303;
    public static final int USERLOGIN_CODE_PIN_SUCC = -900;
    public static final int USERLOGIN_CODE_PIN_FAIL = -901;
    public static final int USERLOGIN_CODE_CHGPWD = -910;
    // 注册
    public static final int USERREG_CODE_SUCCESS = 1;
    /**
     * Registration codes share 1 and 0 with login, and use their own negative range (-101 to
     * -121), so a CODE value is read by which call produced it.
     */
    public static final int USERREG_CODE_FAIL = 0;
    public static final int USERREG_CODE_NOUSERNAME = -101;
    public static final int USERREG_CODE_EXIST = -102;
    public static final int USERREG_CODE_INFOEXIST = -109;
    public static final int USERREG_CODE_NOPASSWORD = -111;
    public static final int USERREG_CODE_NORGNCD = -121;
    // 激活
    public static final int USERACT_CODE_SUCCESS = 1;
    /**
     * Activation codes; -1 and -2 are the only negatives in this family.
     */
    public static final int USERACT_CODE_FAIL = 0;
    public static final int USERACT_CODE_ERROR = -1;
    public static final int USERACT_CODE_INVALID = -2;

    // 登录返回数据标识
    public static final String USERLOGIN_ROOT = "User";
    /**
     * Each reply family pairs its own root tag with the common item tag "Item". Records are picked
     * out by root first, so identical item and key names in different families do not clash.
     */
    public static final String USERLOGIN_ITEM = "Item";
    public static final String USERLOGIN_CODE = "CODE";
    public static final String USERLOGIN_UID = "UID";
    public static final String USERLOGIN_KEY = "KEY";
    public static final String USERLOGIN_RID = "RID";
    public static final String USERLOGIN_REALNAME = "REALNAME";
    public static final String USERLOGIN_RGNCD = "RGNCD";
    public static final String USERLOGIN_RGNCDSUB = "RGNCDSUB";
    public static final String USERLOGIN_MSG = "MSG";
    public static final String USERLOGIN_MODULES = "MODULES";

    // 注册返回数据标识
    public static final String USERREG_ROOT = "User";
    public static final String USERREG_ITEM = "Item";
    public static final String USERREG_CODE = "CODE";
    public static final String USERREG_UID = "UID";
    public static final String USERREG_KEY = "KEY";
    public static final String USERREG_MSG = "MSG";

    // 任务区域数据标识
    public static final String USERRGN_ROOT = "RegionInfo";
    public static final String USERRGN_ITEM = "Item";
    public static final String USERRGN_POINTS = "POINTS";
    public static final String USERRGN_OFFPOINTS = "OFFPOINTS";
    public static final String USERRGN_BDPOINTS = "BDPOINTS";

    // 用户位置数据标识
    public static final String USERMOBILE_ROOT = "MobileList";
    public static final String USERMOBILE_ITEM = "Item";
    public static final String USERMOBILE_UID = "UID";
    public static final String USERMOBILE_GID = "GID";
    public static final String USERMOBILE_USERNAME = "USERNAME";
    public static final String USERMOBILE_REALNAME = "REALNAME";
    public static final String USERMOBILE_DEPART = "DEPART";
    public static final String USERMOBILE_TEL = "TEL";
    public static final String USERMOBILE_ISLINE = "ISLINE";
    public static final String USERMOBILE_LOCTIME = "LOCTIME";
    public static final String USERMOBILE_LAT = "LAT";
    public static final String USERMOBILE_LON = "LON";
    public static final String USERMOBILE_OFFLAT = "OFFLAT";
    public static final String USERMOBILE_OFFLON = "OFFLON";
    public static final String USERMOBILE_BDLAT = "BDLAT";
    public static final String USERMOBILE_BDLON = "BDLON";

    // 版本数据标识
    public static final String VERSION_ROOT = "AppVersion";
    public static final String VERSION_ITEM = "Item";
    public static final String VERSION_NO = "VERSION";
    public static final String VERSION_RELPATH = "RELPATH";
    public static final String VERSION_INTRO = "INTRO";

    // Server数据标识
    public static final String SERVER_ROOT = "Server";
    public static final String SERVER_ITEM = "Item";
    public static final String SERVER_RGNCD = "RGNCD";
    public static final String SERVER_RGNNM = "RGNNM";
    public static final String SERVER_SERVICE = "ADDRESS";

    // 用户状态数据标识
    public static final String USERSTATE_ROOT = "UserState";
    public static final String USERSTATE_ITEM = "Item";
    public static final String USERSTATE_DATA = "UserData";

    // 分组数据标识
    public static final String GROUP_ROOT = "UserGroup";
    public static final String GROUP_ITEM = "Item";
    public static final String GROUP_ID = "GID";
    public static final String GROUP_NAME = "GNAME";
    public static final String GROUP_PID = "PID";
    public static final String GROUP_KIND = "KIND";
    public static final String GROUP_MEMCOUNT = "MOBILECOUNT";
    public static final String GROUP_MEMLINE = "MOBILELINE";
    public static final String GROUP_NO = "NO";

    // 聊天数据标识
    public static final String CHAT_DOMAIN = "DM";
    public static final String CHAT_DOMAINUID = "DMUID";

    // 组成员数据标识
    public static final String GROUPMEM_ROOT = "UserMemberList";
    public static final String GROUPMEM_ITEM = "Item";
    public static final String GROUPMEM_ID = "UID";
    public static final String GROUPMEM_GID = "GID";
    public static final String GROUPMEM_USERNAME = "USERNAME";
    public static final String GROUPMEM_REALNAME = "REALNAME";
    public static final String GROUPMEM_DEPART = "DEPART";
    public static final String GROUPMEM_TEL = "TEL";
    public static final String GROUPMEM_ISHOT = "ISHOT";
    public static final String GROUPMEM_ISLINE = "ISLINE";
    public static final String GROUPMEM_ISSEL = "ISSEL";

    // 聊天组
    public static final String CHATGROUP_ROOT = "ChatGroupList";
    /**
     * Chat keys are short tags, and some repeat across roots: "G" is the group's own id under
     * ChatGroupList and the owning group under ChatGroupDataList. Read each tag only with its
     * root.
     */
    public static final String CHATGROUP_ID = "G";
    public static final String CHATGROUP_NAME = "GN";
    public static final String CHATGROUP_INTRO = "GI";
    public static final String CHATGROUP_OWNUID = "GU";
    public static final String CHATGROUP_FLAGPUBLIC = "FP";
    public static final String CHATGROUP_REMARK = "RMK";
    public static final String CHATGROUP_UPDATETIME = "T";
    public static final String CHATGROUP_FLAG = "F";
    public static final String CHATGROUP_KIND = "KD";
    public static final String CHATGROUP_FLAGMSGWRN = "FMW";
    public static final String CHATGROUP_FLAGMSGTOP = "FMT";
    // 聊天用户
    public static final String CHATUSER_ROOT = "ChatUserList";
    public static final String CHATUSER_ID = "U";
    public static final String CHATUSER_REALNAME = "NM";
    public static final String CHATUSER_DEPART = "DP";
    public static final String CHATUSER_TEL = "TL";
    public static final String CHATUSER_REMARK = "RMK";
    public static final String CHATUSER_UPDATETIME = "T";
    public static final String CHATUSER_FLAG = "F";
    public static final String CHATUSER_KIND = "KD";
    public static final String CHATUSER_FLAGMSGWRN = "FMW";
    public static final String CHATUSER_FLAGMSGTOP = "FMT";
    public static final String CHATUSER_ISHOT = "ISHOT";
    public static final String CHATUSER_ISLINE = "ISLINE";
    public static final String CHATUSER_ISSEL = "ISSEL";
    // 聊天组数据
    public static final String CHATGRPDATA_ROOT = "ChatGroupDataList";
    public static final String CHATGRPDATA_ID = "GD";
    public static final String CHATGRPDATA_CHATGRPID = "G";
    public static final String CHATGRPDATA_CHATGRPNAME = "GN";
    public static final String CHATGRPDATA_UID = "U";
    public static final String CHATGRPDATA_REALNAME = "NM";
    public static final String CHATGRPDATA_DEPART = "DP";
    public static final String CHATGRPDATA_KIND = "KD";
    public static final String CHATGRPDATA_ISDIR = "ISD";
    public static final String CHATGRPDATA_TM = "TM";
    public static final String CHATGRPDATA_TITLE = "TT";
    public static final String CHATGRPDATA_INTRO = "IT";
    public static final String CHATGRPDATA_LINKID = "LID";
    public static final String CHATGRPDATA_RES = "RES";
    // 聊天组数据评论
    public static final String CHATGRPDATACMT_ROOT = "ChatGroupDataCmtList";
    public static final String CHATGRPDATACMT_ID = "GDM";
    public static final String CHATGRPDATACMT_CHATGRPDATAID = "GD";
    public static final String CHATGRPDATACMT_UID = "U";
    public static final String CHATGRPDATACMT_REALNAME = "NM";
    public static final String CHATGRPDATACMT_DEPART = "DP";
    public static final String CHATGRPDATACMT_TM = "TM";
    public static final String CHATGRPDATACMT_COMMENT = "CMT";
    public static final String CHATGRPDATACMT_LINKID = "LID";
    public static final String CHATGRPDATACMT_REPLYUID = "RPU";
    public static final String CHATGRPDATACMT_REPLYREALNAME = "RPNM";
    public static final String CHATGRPDATACMT_REPLYDEPART = "RPDP";

    // 服务器地址（用于获取版本信息）
    private static String serviceHost = "";
    protected static void setServiceHost(String service) {
        serviceHost = service;
    }
    /**
     * Returns the host last passed to `setServiceHost`, or "" if it was never called.
     */
    protected static String getServiceHost() {
        return serviceHost;
    }

    /**
     * Supplies settings (host, credentials, IMEI) and the signed-in user's header and IDs to every
     * instance method. It stays null until `setEngine` runs.
     */
    private HTMainEngine engine;
    /**
     * The constructor takes nothing, and the engine is attached later through `setEngine`.
     */
    protected HTMainNet() {
    }
    /**
     * Must run before any instance request method, since each one reads `engine` while building
     * its URL.
     */
    protected final void setEngine(HTMainEngine engine) {
        this.engine = engine;
    }

    /**
     * 注册用户
     */
    protected final ArrayList<HashMap<String, String>> registerUser(String usrServ, String usrName, String password, String rgnCode, String realName, String tel, String depart) {
        // Each field is URL-encoded as UTF-8 on its own. Because each catch handles any Exception,
        // a failed encode leaves only that field in its raw form and the request still goes out.
        try {
            usrName = URLEncoder.encode(usrName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            password = URLEncoder.encode(password, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            realName = URLEncoder.encode(realName, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            tel = URLEncoder.encode(tel, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            depart = URLEncoder.encode(depart, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // `rgnCode` and the engine IMEI go into the query without encoding, so they must already
        // be URL-safe. The logged copy hides the password by replacing "&password=<encoded>&" with
        // "&password=***&". That text matches because rgncd always follows the password here.
        String url = "http://" + usrServ + SERVICE_WEB + "/UserMobileRegister?"
                + "username=" + usrName
                + "&password=" + password
                + "&rgncd=" + rgnCode
                + "&realname=" + realName
                + "&tel=" + tel
                + "&depart=" + depart
                + "&imei=" + engine.getEngineIMEI();
        // 日志中不输出密码
        HTUtilLog.Log(logTag, "Reg = URL: " + url.replace("&password=" + password + "&", "&password=***&"));

        // Created before the request so that a failure still returns a list rather than null.
        // Callers must check its size instead of expecting an exception.
        ArrayList<HashMap<String, String>> listBase = new ArrayList<HashMap<String, String>>();
        try {
            // The keys are the reply fields copied into each record map: CODE, UID, KEY and MSG of
            // each "Item" under "User".
            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add(USERREG_CODE);
            keyList.add(USERREG_UID);
            keyList.add(USERREG_KEY);
            keyList.add(USERREG_MSG);
            // The result list is passed in to be filled. If this call throws, the exception is
            // printed and the list is returned as the call left it.
            HTUtilNet.GetWebServiceData(url, USERREG_ROOT, USERREG_ITEM, keyList, listBase);
            HTUtilLog.Log(logTag, "Reg Size: " + listBase.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBase;
    }

    /**
     * 登录用户
     */
    protected final ArrayList<HashMap<String, String>> loginUser() {
        // Starts with the raw username, so it stays in use if encoding throws. Because UTF-8 is a
        // charset every Java platform must support, that catch is not expected to run.
        String usrName = engine.getInfoSetting().getUsername();
        try {
            usrName = URLEncoder.encode(engine.getInfoSetting().getUsername(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The same pattern as the username: a raw fallback, then an encoded value from a second
        // read of the setting.
        String password = engine.getInfoSetting().getPassword();
        try {
            password = URLEncoder.encode(engine.getInfoSetting().getPassword(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // IMEI
        String imei = engine.getInfoSetting().getImei();
        // When the setting holds no IMEI, either null or "", the value falls back to the one
        // stored in user info. For example, a setting of "" sends the user info's IMEI.
        if (imei == null || imei.length() == 0) {
            imei = engine.getInfoUser().getUserIMEI();
        }
        // The log line below hides the password by replacing the exact "&password=<encoded>&imei="
        // text, which only works because imei always follows the password in this URL.
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/UserMobileLogin?"
                + "username=" + usrName
                + "&password=" + password
                + "&imei=" + imei;
        // 日志中不输出密码
        HTUtilLog.Log(logTag, "Login = URL: " + url.replace("&password=" + password + "&imei=", "&password=***&imei="));
        // Returns records keyed by the nine USERLOGIN_* fields. An empty list means nothing could
        // be read, so the caller cannot tell a network failure from an empty reply.
        ArrayList<HashMap<String, String>> listBase = new ArrayList<HashMap<String, String>>();
        try {
            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add(USERLOGIN_CODE);
            keyList.add(USERLOGIN_UID);
            keyList.add(USERLOGIN_KEY);
            keyList.add(USERLOGIN_RID);
            keyList.add(USERLOGIN_REALNAME);
            keyList.add(USERLOGIN_RGNCD);
            keyList.add(USERLOGIN_RGNCDSUB);
            keyList.add(USERLOGIN_MSG);
            keyList.add(USERLOGIN_MODULES);
            HTUtilNet.GetWebServiceData(url, USERLOGIN_ROOT, USERLOGIN_ITEM, keyList, listBase);
            HTUtilLog.Log(logTag, "Login Size: " + listBase.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBase;
    }

    /**
     * 激活用户
     */
    protected final int activateUser(String pin, String pwdNew) {
        // Stays 0 unless the reply is parsed, so any failure reports the same value as
        // USERACT_CODE_FAIL.
        int result = 0;
        try {
            pwdNew = URLEncoder.encode(pwdNew, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The user info header follows "?" directly, and the extra parameters begin with "&".
        // `pin` is not encoded and must be URL-safe. Only the new password is hidden in the log.
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/UserMobileActivate?"
                + engine.getInfoUser().getHeader()
                + "&pin=" + pin
                + "&pwdnew=" + pwdNew;
        // 日志中不输出密码
        HTUtilLog.Log(logTag, "Activate = URL: " + url.replace("&pwdnew=" + pwdNew, "&pwdnew=***"));
        // Sends the request, logs the raw reply, then parses it as an integer code. An exception
        // at either step leaves `result` at 0.
        try {
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "Activate Code: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 激活密码
     */
    protected final int activatePassword(String pwdOld, String pwdNew) {
        // Both passwords are encoded one after the other, and each falls back to its raw value on
        // its own.
        int result = 0;
        try {
            pwdOld = URLEncoder.encode(pwdOld, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            pwdNew = URLEncoder.encode(pwdNew, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The log masking replaces the whole "&pwdold=…&pwdnew=…" run at once, which relies on
        // pwdold coming directly before pwdnew in this URL.
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/UserMobilePwdActivate?"
                + engine.getInfoUser().getHeader()
                + "&pwdold=" + pwdOld
                + "&pwdnew=" + pwdNew;
        // 日志中不输出密码
        HTUtilLog.Log(logTag, "Activate = URL: " + url.replace("&pwdold=" + pwdOld + "&pwdnew=" + pwdNew, "&pwdold=***&pwdnew=***"));
        try {
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "Activate Code: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 退出用户
     */
    protected final int exitUser() {
        // Returns the parsed exit code, or 0 if the request or the parse fails.
        int result = 0;
        // The user ID is sent as a separate "userid" parameter besides the header.
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/UserMobileExit?"
                + engine.getInfoUser().getHeader()
                + "&userid=" + engine.getInfoUser().getUserID();
        HTUtilLog.Log(logTag, "Exit = URL: " + url);
        try {
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "Exit Code: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更换密码
     */
    protected final int changePassword(String pwdOld, String pwdNew) {
        // This builds the same query as `activatePassword` but against "/UserMobileChgPwd". Unlike
        // the others, it does not log the reply.
        int result = 0;
        try {
            pwdOld = URLEncoder.encode(pwdOld, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            pwdNew = URLEncoder.encode(pwdNew, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/UserMobileChgPwd?"
                + engine.getInfoUser().getHeader()
                + "&pwdold=" + pwdOld
                + "&pwdnew=" + pwdNew;
        // 日志中不输出密码
        HTUtilLog.Log(logTag, "URL: " + url.replace("&pwdold=" + pwdOld + "&pwdnew=" + pwdNew, "&pwdold=***&pwdnew=***"));
        // Returns 0 on any exception. Otherwise it returns whatever integer `GetDataInt` reads
        // from the reply.
        try {
            String resStr = HTUtilNet.GetWebServiceString(url);
            result = HTUtilData.GetDataInt(resStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 传输结果
        return result;
    }

    /**
     * 保存上报事件
     */
    protected final String saveEvent(HTInfoEvent info) {
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + SERVICE_SAVE_EVENT
                + "?" + engine.getInfoUser().getHeader()
                + "&userid=" + engine.getInfoUser().getUserID()
                + "&" + info.getHeader();
        // The event's own query fragment comes last, after "&". It is logged in full, so anything
        // in that fragment appears in the log.
        HTUtilLog.Log(logTag, "Event = URL: " + url);
        // 传输结果
        String resStr = "";
        // Returns the raw reply text for the caller to read. Any failure resets it to "", so ""
        // means the save did not produce a reply.
        try {
            resStr = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "Event: " + resStr);
        } catch (Exception e) {
            e.printStackTrace();
            resStr = "";
        }
        return resStr;
    }

    /**
     * 保存信息群发
     */
    protected final String saveMsg(HTInfoMsg info) {
        // 传输Url
        String service = info.getServiceTo();
        // A message can target another host. A null or empty target means the configured service
        // host is used. For example, an empty `getServiceTo()` sends the message to the same host
        // as every other call.
        if (service == null || service.length() == 0) {
            service = engine.getInfoSetting().getService();
        }
        // Only the host can change, while the path, the session header and the user ID always come
        // from this engine.
        String url = "http://" + service + SERVICE_WEB + SERVICE_SAVE_MSG
                + "?" + engine.getInfoUser().getHeader()
                + "&userid=" + engine.getInfoUser().getUserID()
                + "&" + info.getHeader();
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        String resStr = "";
        try {
            resStr = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "Msg: " + resStr);
        } catch (Exception e) {
            e.printStackTrace();
            resStr = "";
        }
        return resStr;
    }

    /**
     * 保存位置信息
     */
    protected final void saveLocation(String locLat, String locLng, String locAlt, String locSpd) {
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/SaveLoc?"
                + engine.getInfoUser().getHeader()
                + "&userid=" + engine.getInfoUser().getUserID()
                + "&loctime=" + new Date().getTime()
                + "&lat=" + locLat
                + "&lon=" + locLng
                + "&lvl=" + locAlt
                + "&vel=" + locSpd;
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        try {
            // Posted without reading a reply, so the caller cannot learn whether the location was
            // stored. Failures are only printed. `loctime` is the device clock in milliseconds
            // since the epoch, taken when the URL is built.
            HTUtilNet.PostData(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存系统模块状态
     */
    protected final int saveModuleState(int mid) {
        // Reports module `mid` to the server and returns its integer reply, with 0 on failure.
        int result = 0;
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/SaveModuleState?"
                + engine.getInfoUser().getHeader()
                + "&mid=" + mid;
        HTUtilLog.Log(logTag, "URL: " + url);
        try {
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "ModuleState: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存系统模块文件状态
     */
    protected final int saveFileState(int mid, int fid) {
        // Same as `saveModuleState`, but it also sends the file id `fid`. 0 is returned on any
        // failure.
        int result = 0;
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/SaveFileState?"
                + engine.getInfoUser().getHeader()
                + "&mid=" + mid
                + "&fid=" + fid;
        HTUtilLog.Log(logTag, "URL: " + url);
        try {
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "FileState: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新事件
     */
    protected final int updateEvent(HTInfoEvent info) {
        // An update needs the event's remote ID in "eid" as well as its header fields. The event
        // must already exist on the server for that ID to mean anything.
        int result = 0;
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/EventUpdate?"
                + engine.getInfoUser().getHeader()
                + "&eid=" + info.getRemoteID()
                + "&" + info.getHeader();
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        try {
            // The integer reply is returned as it stands. Only an exception gives the default 0.
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "UpdateEvent: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 撤销事件
     */
    protected final int deleteEvent(HTInfoEvent info) {
        // Deletion sends only the remote ID, with none of the event's fields, and returns the
        // parsed reply or 0.
        int result = 0;
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/EventDelete?"
                + engine.getInfoUser().getHeader()
                + "&eid=" + info.getRemoteID();
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        try {
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "DeleteEvent: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新文件
     */
    protected final int updateRes(HTInfoRes info) {
        // The resource counterpart of `updateEvent`: it takes the remote ID in "resid" followed by
        // the resource's own header fields.
        int result = 0;
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/ResUpdate?"
                + engine.getInfoUser().getHeader()
                + "&resid=" + info.getRemoteID()
                + "&" + info.getHeader();
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        try {
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "UpdateRes: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除文件
     */
    protected final int deleteRes(HTInfoRes info) {
        // The resource counterpart of `deleteEvent`: it sends only "resid" and returns the parsed
        // reply, or 0 on failure.
        int result = 0;
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/ResDelete?"
                + engine.getInfoUser().getHeader()
                + "&resid=" + info.getRemoteID();
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        try {
            String data = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "DeleteRes: " + data);
            result = HTUtilData.GetDataInt(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询用户区域
     */
    protected final ArrayList<HashMap<String, String>> queryRegions(int uid) {
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/UserRegionQuery?"
                + engine.getInfoUser().getHeader()
                + "&userid=" + uid;
        // The queried user comes from the `uid` argument, not from the signed-in user, although
        // the session header is still the engine's.
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        ArrayList<HashMap<String, String>> listBase = new ArrayList<HashMap<String, String>>();
        try {
            ArrayList<String> keyList = new ArrayList<String>();
            // Each "Item" under "RegionInfo" gives three point fields: POINTS, OFFPOINTS and
            // BDPOINTS.
            keyList.add(USERRGN_POINTS);
            keyList.add(USERRGN_OFFPOINTS);
            keyList.add(USERRGN_BDPOINTS);
            HTUtilNet.GetWebServiceData(url, USERRGN_ROOT, USERRGN_ITEM, keyList, listBase);
            HTUtilLog.Log(logTag, "Region Size: " + listBase.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBase;
    }

    /**
     * 获取用户位置
     */
    protected final ArrayList<HashMap<String, String>> queryMobiles() {
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/UserMobileQuery?"
                + engine.getInfoUser().getHeader();
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        ArrayList<HashMap<String, String>> listBase = new ArrayList<HashMap<String, String>>();
        // Fourteen fields per "Item" under "MobileList", among them three latitude and longitude
        // pairs (LAT/LON, OFFLAT/OFFLON, BDLAT/BDLON) plus online state and location time.
        try {
            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add(USERMOBILE_UID);
            keyList.add(USERMOBILE_GID);
            keyList.add(USERMOBILE_USERNAME);
            keyList.add(USERMOBILE_REALNAME);
            keyList.add(USERMOBILE_DEPART);
            keyList.add(USERMOBILE_TEL);
            keyList.add(USERMOBILE_ISLINE);
            keyList.add(USERMOBILE_LOCTIME);
            keyList.add(USERMOBILE_LAT);
            keyList.add(USERMOBILE_LON);
            keyList.add(USERMOBILE_OFFLAT);
            keyList.add(USERMOBILE_OFFLON);
            keyList.add(USERMOBILE_BDLAT);
            keyList.add(USERMOBILE_BDLON);
            HTUtilNet.GetWebServiceData(url, USERMOBILE_ROOT, USERMOBILE_ITEM, keyList, listBase);
            HTUtilLog.Log(logTag, "Mobile Size: " + listBase.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBase;
    }

    /**
     * 获取事件大类
     */
    protected final String getEventType() {
        // 传输Url
        String url = "http://" + engine.getInfoSetting().getService() + SERVICE_WEB + "/GetEventType?"
                + engine.getInfoUser().getHeader();
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        String typeStr = "";
        try {
            typeStr = HTUtilNet.GetWebServiceString(url);
            HTUtilLog.Log(logTag, "EventType: " + typeStr);
            // A null or empty reply turns into "". Together with the catch below, the method never
            // returns null.
            if (typeStr == null || typeStr.length() <= 0) {
                typeStr = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            typeStr = "";
        }
        return typeStr;
    }

    /**
     * 获取版本信息
     */
    protected static ArrayList<HashMap<String, String>> getVersion() {
        // 传输Url
        String url = "http://" + serviceHost + SERVICE_WEB + "/GetVersion";
        // Static and independent of `engine`, so it can run before `setEngine`, but only after
        // `setServiceHost` has stored a host. It takes no session header.
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        ArrayList<HashMap<String, String>> listBase = new ArrayList<HashMap<String, String>>();
        try {
            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add(VERSION_NO);
            keyList.add(VERSION_RELPATH);
            keyList.add(VERSION_INTRO);
            HTUtilNet.GetWebServiceData(url, VERSION_ROOT, VERSION_ITEM, keyList, listBase);
            HTUtilLog.Log(logTag, "Version Size: " + listBase.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listBase;
    }

    /**
     * 获取行政区划
     */
    protected final ArrayList<HashMap<String, String>> getServers() {
        // 传输Url
        String url = "http://" + HTMainEngine.GetServerDefault() + SERVICE_WEB + "/GetServer?" + engine.getInfoUser().getHeader();
        // The host is always `HTMainEngine.GetServerDefault()`, not the configured service. The
        // session header still comes from `engine`, so `setEngine` is required.
        HTUtilLog.Log(logTag, "URL: " + url);
        // 传输结果
        ArrayList<HashMap<String, String>> listBase = new ArrayList<HashMap<String, String>>();
        // Each "Item" under "Server" gives a region code, a region name, and the host in ADDRESS
        // that later requests can use.
        try {
            ArrayList<String> keyList = new ArrayList<String>();
            keyList.add(SERVER_RGNCD);
            keyList.add(SERVER_RGNNM);
            keyList.add(SERVER_SERVICE);
            HTUtilNet.GetWebServiceData(url, SERVER_ROOT, SERVER_ITEM, keyList, listBase);
            HTUtilLog.Log(logTag, "Server Size: " + listBase.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty list means the lookup failed or the reply held no "Item" records. The two cases
        // look the same here.
        return listBase;
    }
}
