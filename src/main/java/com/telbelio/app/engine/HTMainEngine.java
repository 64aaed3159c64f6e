package com.telbelio.app.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.telbelio.app.dao.HTDaoAlert;
import com.telbelio.app.dao.HTDaoEvent;
import com.telbelio.app.dao.HTDaoLoc;
import com.telbelio.app.dao.HTDaoMsg;
import com.telbelio.app.dao.HTDaoRes;
import com.telbelio.app.pojo.HTInfoAlert;
import com.telbelio.app.pojo.HTInfoDomainRoot;
import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoFlow;
import com.telbelio.app.pojo.HTInfoLoc;
import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoMsgRoot;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoSetting;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilData;
import com.telbelio.app.util.HTUtilFile;
import com.telbelio.app.util.HTUtilFlow;
import com.telbelio.app.util.HTUtilLoc;
import com.telbelio.app.util.HTUtilLog;
import com.telbelio.app.util.HTUtilMsg;
import com.telbelio.app.util.HTUtilNet;
import com.telbelio.app.util.HTUtilStream;
import com.telbelio.app.util.HTUtilUser;

import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 引擎主类，定义引擎功能接口
 */
public class HTMainEngine{
	private final static String LOG_TAG = HTMainEngine.class.getSimpleName();

	/**
	 * Created once by GetInstance; the static port setters also write into it once it exists.
	 */
	private static HTMainEngine instance = null;
	private Context context = null;
	/**
	 * Activities registered by addActivity; exit finishes each one still in the list before ending
	 * the process. The list allows duplicates, and removeActivity drops only the first match.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	/**
	 * Each network helper receives this engine through setEngine in the constructor, so they share
	 * its user, setting and handler state.
	 */
	private HTMainNet mainNet = null;
	private HTMainNetSoc mainNetSoc = null;
	private HTMainNetChat mainNetChat = null;
	private HTMainSender socketSender = null;
	private HTDaoEvent eventDao = null;
	private HTDaoMsg msgDao= null;
	private HTDaoRes resDao= null;
	private HTDaoLoc locDao= null;
	private HTDaoAlert alertDao= null;
	HTUtilUser userUtil = null;
	private HTUtilFlow flowUtil = null;
	private HTUtilMsg msgUtil = null;
	private LocationManager locationManager = null;
	private LocationListener locListener = null;
	private LocationClient baiduClient = null;
	/**
	 * Formats coordinates, altitude and speed with exactly six decimals, e.g. 31.2 becomes
	 * "31.200000"; the location listener compares these strings, so fixes that differ only past
	 * the sixth decimal count as the same place.
	 */
	private DecimalFormat coordFormat = new DecimalFormat("#0.000000");
	public static final int TYPE_LOC_GPS = 1;
	public static final int TYPE_LOC_BMAP = 2;
	
	// 以下服务器端口是默认端口，支持调整（default决定默认值）
	private int portRes;
	private int portUser;
	private int portMsg;
	/**
	 * These defaults are copied into portRes, portUser and portMsg when the single instance is
	 * built; the SetPort methods change both the default and the built instance's port.
	 */
	private static int defaultPortRes = 31710;
	private static int defaultPortUser = 31720;
	private static int defaultPortMsg = 31730;
	
	// 以下重试及心跳参数，可通过changeIntv调整
	private long shortRetryDelay = 1000L;
	private long longRetryDelay = 5000L;
	private long heartbeatInterval = 10000L;
	private long readLoopInterval = 5000L;
	
	//  以下在线消息是否通过Socket发送
	public static boolean FLAG_MSG_INSOCK = false;
	
	// 以下服务控制参数，需要在启动服务前设置
	private static boolean msgEnabled = true;
	private static boolean gpsEnabled = true;
	private static boolean mpsBlocEnabled = false;
	private static boolean syncMediaEnabled = false;
	private static boolean syncMsgEnabled = true;
	
	// 以下系统参数进行动态管理
	HTInfoSetting settingInfo = null;
	/**
	 * Starts as an empty user, so login's branch that creates a user and fills in the IMEI runs
	 * only after setInfoUser(null).
	 */
	HTInfoUser userInfo = new HTInfoUser();
	/**
	 * Created by login when null, written by both location listeners and read by GpsSendLoop and
	 * uploadLive.
	 */
	HTInfoLoc locInfo = null;
	private HTInfoFlow flowInfo = null;
	/**
	 * Any of these Handlers may be null; each send in this class checks for null first and
	 * silently skips the UI notice.
	 */
	private Handler loginHandler = null;
	private Handler msgHandler = null;
	private Handler userHandler = null;
	private Handler dataHandler = null;
	private Handler flowHandler = null;
	private Handler locHandler = null;
	
	// 后台服务，采用数量控制，多个进行累积，一个进行执行
	private volatile int mediaSyncCount = 0;
	private volatile int msgSyncCount = 0;
	
	// 后台连接线程
	private Thread socketThread = null;
	/**
	 * Loop flags: startHandler and SocketConnectLoop set them true before starting a loop, and
	 * stopConnectThread, closeSocket and stopLocThread set them false so the loops end at their
	 * next check.
	 */
	private boolean connectRunning = false;
	/**
	 * Shared by two threads: SocketConnectLoop opens them and writes heartbeats, SocketReadLoop
	 * reads lines and writes acknowledgements on the same output stream. closeSocket closes them
	 * before each new connection.
	 */
	private Socket socket = null;
	private OutputStream socketOut = null;
	private PushbackInputStream socketIn = null;
	
	// 后台读取线程
	private Thread readThread = null;
	private boolean readRunning = false;
	
	// 后台GPS采集线程
	private Thread gpsThread = null;
	private boolean gpsRunning = false;

	/**
	 * 单例模式 
	 */
	public static synchronized HTMainEngine GetInstance(Context context){
		// The context passed on the first call is kept for the life of the instance; contexts
		// passed later are ignored.
		if(HTMainEngine.instance == null){
			HTMainEngine.instance = new HTMainEngine(context);
		}
		return HTMainEngine.instance;
	}
	
	public void addActivity(Activity activity){
		activityList.add(activity);
	}
	
	public void removeActivity(Activity activity){
		activityList.remove(activity);
	}
	
	public List<Activity> getActivityList(){
		return activityList;
	}
	
	public boolean hasActivity(Activity activity){
		return activityList.contains(activity);
	}
	
	public void exit(){
		// Each registered activity is finished before System.exit ends the process.
		for(Activity activity:activityList){
			activity.finish();
		}
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * The ports are copied from the static defaults here, so SetPort calls made before the first
	 * GetInstance decide the starting values.
	 */
	private HTMainEngine(Context context){
		this.context = context;
		
		this.shortRetryDelay = 1000L;
		this.longRetryDelay = 5000L;
		this.heartbeatInterval = 10000L;
		this.readLoopInterval = 5000L;
		
		this.mainNet = new HTMainNet();
		this.mainNet.setEngine(this);
		
		this.mainNetSoc = new HTMainNetSoc();
		this.mainNetSoc.setEngine(this);
		
		this.mainNetChat = new HTMainNetChat(context);
		this.mainNetChat.setEngine(this);
		
		this.socketSender = new HTMainSender(context);
		this.socketSender.setEngine(this);
		
		this.eventDao = new HTDaoEvent(context);
		this.msgDao = new HTDaoMsg(context);
		this.resDao = new HTDaoRes(context);
		this.locDao = new HTDaoLoc(context);
		this.alertDao = new HTDaoAlert(context);
		
		this.userUtil = new HTUtilUser(context);
		this.flowUtil = new HTUtilFlow(context);
		this.msgUtil = new HTUtilMsg(context);
		
		this.portRes = HTMainEngine.defaultPortRes;
		this.portUser = HTMainEngine.defaultPortUser;
		this.portMsg = HTMainEngine.defaultPortMsg;
		
		this.mediaSyncCount = 0;
		this.msgSyncCount = 0;
	}
	
	/**
	 * 服务器默认地址
	 */
	public static void SetServerDefault(String server){
		// Stored in HTMainNet rather than in the engine, so it takes effect whether or not the
		// instance exists yet.
		HTMainNet.setServiceHost(server);
	}
	public static String GetServerDefault(){
		return HTMainNet.getServiceHost();
	}
	
	/**
	 * 数据默认值：Null或默认值信息
	 */
	public static void SetDataNone(String value){
		HTUtilData.SetDataNone(value);
	}
	public static String GetDataNone(){
		return HTUtilData.GetDataNone();
	}
	public static void SetDataDefault(String value){
		HTUtilData.SetDataDef(value);
	}
	public static String GetDataDefault(){
		return HTUtilData.GetDataDef();
	}
	
	/**
	 * 文件根目录
	 */
	public static void SetDirDefault(String dir){
		HTUtilFile.SetDirRoot(dir);
	}
	
	/**
	 * Socket端口
	 */
	public static void SetPortRes(int port){
		defaultPortRes = port;
		if(instance != null){
			instance.portRes = port;
		}
	}
	public static void SetPortUser(int port){
		defaultPortUser = port;
		if(instance != null){
			instance.portUser = port;
		}
	}
	public static void SetPortMsg(int port){
		defaultPortMsg = port;
		if(instance != null){
			instance.portMsg = port;
		}
	}
	
	/**
	 * 日志开关控制
	 */
	public static void SetLogEnabled(boolean enabled){
		HTUtilLog.SetLogFlag(enabled);
	}
	
	/**
	 * 消息服务开关控制
	 */
	public static void SetMsgEnabled(boolean enabled){
		// Read by startHandler when a login succeeds and again by SocketConnectLoop on each
		// connection, so it should be set before login.
		msgEnabled = enabled;
	}
	
	/**
	 * GPS服务开关控制
	 */
	public static void SetGPSEnabled(boolean enabled){
		gpsEnabled = enabled;
	}
	
	/**
	 * MPS/BLOC服务开关控制
	 */
	public static void SetMPSBLocEnabled(boolean enabled){
		mpsBlocEnabled = enabled;
	}
	
	/**
	 * 媒体同步服务开关控制
	 */
	public static void SetSyncMediaEnabled(boolean enabled){
		syncMediaEnabled = enabled;
	}
	
	/**
	 * 消息同步服务开关控制
	 */
	public static void SetSyncMsgEnabled(boolean enabled){
		syncMsgEnabled = enabled;
	}
	
	public void showStatus(){
		Log.e(LOG_TAG, "============================================================");
		Log.e(LOG_TAG, "============================================================");
		Log.e(LOG_TAG, "Version: 4.0");
		Log.e(LOG_TAG, "Port Res: " + this.portRes);
		Log.e(LOG_TAG, "Port User: " + this.portUser);
		Log.e(LOG_TAG, "Data Def: " + HTUtilData.GetDataDef());
		Log.e(LOG_TAG, "Root Dir: " + HTUtilFile.GetDirRoot());
		Log.e(LOG_TAG, "Flag Log: " + HTUtilLog.GetLogFlag());
		Log.e(LOG_TAG, "Flag GPS: " + gpsEnabled);
		Log.e(LOG_TAG, "Flag MSG: " + msgEnabled);
		Log.e(LOG_TAG, "Flag SyncMedia: " + syncMediaEnabled);
		Log.e(LOG_TAG, "Flag SyncMsg: " + syncMsgEnabled);
		Log.e(LOG_TAG, "============================================================");
		Log.e(LOG_TAG, "============================================================");
	}
	
	/**
	 * 清除过期的位置数据
	 */
	public void clearLoc(HTInfoUser user, Date date, int limit){
		locDao.deleteLoc(user, date, limit);
	}
	
	public int getPortRes(){
		return this.portRes;
	}
	
	public int getPortUser(){
		return this.portUser;
	}
	
	public int getPortMsg(){
		return this.portMsg;
	}
	
	/**
	 * All arguments are milliseconds. No range check is made; the loops pick up the new values at
	 * their next sleep.
	 */
	public void changeIntv(long retryDelayShort, long retryDelayLong, long heartbeatInterval, long readInterval){
		this.shortRetryDelay = retryDelayShort;
		this.longRetryDelay = retryDelayLong;
		this.heartbeatInterval = heartbeatInterval;
		this.readLoopInterval = readInterval;
	}
	
	/**
	 * With these values SocketConnectLoop waits 20 s after each of the first three failed connects
	 * and 180 s after the fourth, and sends heartbeats every 20 s.
	 */
	public void changeIntvForBackground(){
		this.changeIntv(20000L, 180000L, 20000L, 5000L);
	}
	
	/**
	 * Reconnects after 5 s for the first three failures and 20 s after the fourth.
	 */
	public void changeIntvForForeground(){
		this.changeIntv(5000L, 20000L, 20000L, 5000L);
	}
	
	/**
	 * Restores the values the constructor sets.
	 */
	public void changeIntvForIMsg(){
		this.changeIntv(1000L, 5000L, 10000L, 5000L);
	}
	
	public HTMainNet getMainNet(){
		return this.mainNet;
	}
	
	public HTMainNetSoc getMainNetSoc(){
		return this.mainNetSoc;
	}
	
	public HTMainNetChat getMainNetChat(){
		return this.mainNetChat;
	}
	
	public void setInfoSetting(HTInfoSetting info){
		this.settingInfo = info;
	}
	
	public HTInfoSetting getInfoSetting(){
		return this.settingInfo;
	}
	
	public void setInfoUser(HTInfoUser info){
		this.userInfo = info;
	}
	
	public HTInfoUser getInfoUser(){
		return this.userInfo;
	}
	
	public HTInfoLoc getInfoLoc(){
		return this.locInfo;
	}
	
	public HTInfoFlow getInfoFlow(){
		return this.flowInfo;
	}
	
	public void setHandlerLogin(Handler handler){
		this.loginHandler = handler;
	}
	
	public void setHandlerMsg(Handler handler){
		this.msgHandler = handler;
	}
	protected final Handler getMsgHandler(){
		return this.msgHandler;
	}
	
	public void setHandlerUser(Handler handler){
		this.userHandler = handler;
	}
	
	public void setHandlerData(Handler handler){
		this.dataHandler = handler;
	}
	protected final Handler getDataHandler(){
		return this.dataHandler;
	}
	
	public void setHandlerFlow(Handler handler){
		this.flowHandler = handler;
	}
	protected final Handler getFlowHandler(){
		return this.flowHandler;
	}
	
	public void setHandlerLoc(Handler handler){
		this.locHandler = handler;
	}
	
	/**
	 * 读取引擎IMEI
	 */
	public String getEngineIMEI(){
		// getDeviceId can give null or blank, so a value stored in private preferences is used
		// instead.
		String imei = ((TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if(imei == null || imei.trim().length() == 0){
			SharedPreferences pref = this.context.getSharedPreferences("HTApp_Pref_Engine_IMEI", Context.MODE_PRIVATE);
			imei = pref.getString("HTApp_Pref_Engine_IMEI", "");
			if(imei == null || imei.trim().length() == 0){
				// 如果无法获取到IMEI，且没有记录，则产生和记录一个伪IMEI号
				imei = String.valueOf(new Date().getTime());
				pref.edit().putString("HTApp_Pref_Engine_IMEI", imei).commit();
			}	
		}
		return imei;
	}
	
	/**
	 * 登录，同时启动各种后台服务
	 */
	public void login(){
		// The whole login, including the network call, runs on this new thread so the caller is
		// not blocked.
		new Thread(){
			@Override
			public void run(){
				// 本地获取或创建用户IMEI
				if(userInfo == null){
					userInfo = new HTInfoUser();
					userInfo.setUserIMEI(getEngineIMEI());
				}
				// The UID and key are cleared before asking the server, so a failed login leaves
				// no earlier credentials in userInfo.
				userInfo.setUserID(-1);
				userInfo.setUserKey("");
				
				// 本地获取流量
				flowInfo = flowUtil.getFlow();
				if(flowInfo == null){
					flowInfo = new HTInfoFlow();
				}
				
				// 本地获取位置
				if(locInfo == null){
					locInfo = new HTInfoLoc();
				}
				
				if(loginHandler != null){
					// The login Handler sees CONNECT_DOING, then, with a network, CONNECT_SUCCESS
					// and USER_DOING, then exactly one outcome message; without a network it gets
					// USER_FAIL right after CONNECT_DOING.
					loginHandler.sendEmptyMessage(HTMainNet.MSG_NET_CONNECT_DOING);
				}
				
				// 检查网络
				if(HTUtilNet.IsNetAvailable(context)){
					if(loginHandler != null){
						loginHandler.sendEmptyMessage(HTMainNet.MSG_NET_CONNECT_SUCCESS);
					}
					
					// 等待100ms
					try{
						Thread.sleep(100);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					
					// 网络可用
					if(loginHandler != null){
						loginHandler.sendEmptyMessage(HTMainNet.MSG_NET_USER_DOING);
					}
					
					// 服务端获取UID和KEY
					Message msg = new Message();
					Bundle bundle = new Bundle();
					// Only the first row of the server reply is read; its CODE chooses the branch
					// and its MSG text is forwarded to the UI.
					ArrayList<HashMap<String, String>> result = mainNet.loginUser();
					if(result.size() > 0){
						int code = HTUtilData.GetDataInt(result.get(0).get("CODE"));
						String message = HTUtilData.GetDataString(result.get(0).get("MSG"));
						if(code == HTMainNet.USERLOGIN_CODE_SUCCESS){
							// 成功
							userInfo.setUserDomain(settingInfo.getService());
							userInfo.setUserID(Integer.parseInt(result.get(0).get("UID")));
							userInfo.setUserKey(result.get(0).get("KEY"));
							userInfo.setUserRID(HTUtilData.GetDataInt(result.get(0).get("RID")));
							userInfo.setUserRealname(result.get(0).get("REALNAME"));
							userInfo.setUserService(settingInfo.getService());
							userInfo.setUserRgncd(result.get(0).get("RGNCD"));
							userInfo.setUserRgncdSub(result.get(0).get("RGNCDSUB"));
							userInfo.setUserModules(result.get(0).get("MODULES"));
							HTUtilLog.Log(LOG_TAG, "UID: " + userInfo.getUserID()
									+ ", RGNCD: " + userInfo.getUserRgncd());
							
							// 校验用户信息
							if(userUtil.isUserAvailable(userInfo)){
								locInfo.setDomain(userInfo.getUserDomain());
								locInfo.setDomainUID(userInfo.getUserID());
								
								// 登录成功，启动后台服务
								startHandler.sendEmptyMessage(HTMainNet.MSG_NET_USER_SUCCESS);
								
								if(loginHandler != null){
									bundle.putString("MSG", message);
									msg.setData(bundle);
									msg.what = HTMainNet.MSG_NET_USER_SUCCESS;
									loginHandler.sendMessage(msg);
								}
							}else{
								if(loginHandler != null){
									loginHandler.sendEmptyMessage(HTMainNet.MSG_NET_USER_FAIL);
								}
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_INUSE){
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_INUSE;
								loginHandler.sendMessage(msg);
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_PIN_SUCC){
							// Domain, UID and key are stored, but no background service is started
							// in this branch or in the CHGPWD branch.
							userInfo.setUserDomain(settingInfo.getService());
							userInfo.setUserID(Integer.parseInt(result.get(0).get("UID")));
							userInfo.setUserKey(result.get(0).get("KEY"));
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_PIN_SUCC;
								loginHandler.sendMessage(msg);
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_PIN_FAIL){
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_PIN_FAIL;
								loginHandler.sendMessage(msg);
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_CHGPWD){
							userInfo.setUserDomain(settingInfo.getService());
							userInfo.setUserID(Integer.parseInt(result.get(0).get("UID")));
							userInfo.setUserKey(result.get(0).get("KEY"));
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_CHGPWD;
								loginHandler.sendMessage(msg);
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_UNUSE){
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_UNUSE;
								loginHandler.sendMessage(msg);
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_CHECK){
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_CHECK;
								loginHandler.sendMessage(msg);
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_DELETE){
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_DELETE;
								loginHandler.sendMessage(msg);
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_NOIMEI){
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_NOIMEI;
								loginHandler.sendMessage(msg);
							}
						}else if(code == HTMainNet.USERLOGIN_CODE_NOTIME){
							if(loginHandler != null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = HTMainNet.USERLOGIN_CODE_NOTIME;
								loginHandler.sendMessage(msg);
							}
						}else{
							// 其余登录失败
							if(loginHandler!=null){
								bundle.putString("MSG", message);
								msg.setData(bundle);
								msg.what = code;
								loginHandler.sendMessage(msg);
							}
						}
					}else{
						// 登录失败
						if(loginHandler!=null){
							loginHandler.sendEmptyMessage(HTMainNet.MSG_NET_USER_FAIL);
						}
					}
				}else{
					// 网络不可用
					if(loginHandler!=null){
						loginHandler.sendEmptyMessage(HTMainNet.MSG_NET_USER_FAIL);
					}
				}
			}
		}.start();
	}
	
	/**
	 * 关闭线程和长连接
	 */
	public void logout(){
		// Threads and the socket are stopped on the caller's thread first; the server is then told
		// of the exit on a worker thread.
		this.stopAll();
		new Thread(){
			@Override
			public void run(){
				mainNet.exitUser();
				if(loginHandler != null){
					loginHandler.sendEmptyMessage(HTMainNet.MSG_NET_USER_EXIT);
				}
			}
		}.start();
	}
	
	/**
	 * 重新登录
	 */
	public void relogin(){
		// stopAll finishes before login starts its thread, and a later successful login creates
		// fresh loop threads.
		this.stopAll();
		this.login();
	}
	
	/**
	 * 停止所有线程
	 */
	private void stopAll(){
		// closeSocket also stops the read loop, so the reader is gone before the connect loop it
		// depends on is stopped.
		this.closeSocket();
		this.stopLocThread();
		this.stopConnectThread();
	}
	
	private void stopLocThread(){
		this.gpsRunning = false;
		// The location listener and Baidu client that login started stop here; the next login
		// starts new ones.
		if(this.locationManager != null && this.locListener != null){
			this.locationManager.removeUpdates(this.locListener);
		}
		if(this.baiduClient != null){
			this.baiduClient.stop();
		}
		try{
			// The interrupt wakes a loop blocked in sleep; the cleared flag ends it at its next
			// check.
			if(this.gpsThread != null && this.gpsThread.isAlive()){
				this.gpsThread.interrupt();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		this.gpsThread = null;
	}
	
	private void stopConnectThread(){
		try{
			this.connectRunning = false;
			// Same pattern as stopLocThread: clear the flag, then interrupt in case the loop is
			// sleeping between retries or heartbeats.
			if(this.socketThread != null && this.socketThread.isAlive()){
				this.socketThread.interrupt();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		this.socketThread = null;
	}
	
	/**
	 * 关闭Socket及线程
	 */
	private void closeSocket(){
		// Input, output and socket are closed in separate try blocks so a failure on one does not
		// keep the others open.
		if(this.socketIn != null){
			try {
				this.socketIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(this.socketOut != null){
			try {
				this.socketOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(this.socket != null){
			try {
				this.socket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try{
			// The read loop is told to stop here too, so every new connection gets its own reader
			// and an old one cannot keep reading a closed stream.
			this.readRunning = false;
			if(this.readThread != null && this.readThread.isAlive()){
				this.readThread.interrupt();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		this.readThread = null;
	}
	
	/**
	 * 和主界面线程异步发送消息和数据（音视频）
	 */
	public void uploadMediaData(final HTInfoEvent eventInfo, final ArrayList<HTInfoRes> arrRes){
		// Runs uploadMedia with progress reports on a worker thread; results arrive only through
		// the data Handler.
		new Thread(){
			@Override
			public void run(){
				uploadMedia(eventInfo, arrRes, true);
			}
		}.start();
	}
	
	/**
	 * 事件及资源入库并上传，showProgress决定是否向界面发送进度提示
	 */
	private void uploadMedia(HTInfoEvent eventInfo, ArrayList<HTInfoRes> arrRes, boolean showProgress){
		// 发送提示信息
		if(showProgress && dataHandler != null){
			// With progress on, the data Handler gets START, then one ITEM per file with FileCount
			// and a 1-based FileIndex, then one of SUCCESS, PART or FAIL.
			dataHandler.sendEmptyMessage(HTMainNet.MSG_SOCK_SEND_START);
		}
		
		// Records are stored with FLAG_NEW before any network call, so if the upload fails they
		// remain queued for syncMediaData to retry.
		if(eventInfo != null){
			// 事件入库
			eventInfo.setFlag(HTInfoDomainRoot.FLAG_NEW);
			eventInfo.setUpdateTime(new Date().getTime());
			// A negative ID means not stored yet, so saveEvent inserts it and its return becomes
			// the local ID; otherwise only the flag is updated.
			if(eventInfo.getID() < 0){
				eventInfo.setID(eventDao.saveEvent(eventInfo));
			}else{
				eventDao.updateEventFlag(eventInfo);
			}
			
			// Each resource is linked to the event's local ID and its current remote ID, which is
			// still unset before the event's first successful upload.
			for(int i=0; i<arrRes.size(); i++){
				HTInfoRes resInfo = arrRes.get(i);
				resInfo.setEventIDLocal(eventInfo.getID());
				resInfo.setEventIDRemote(eventInfo.getRemoteID());
				resInfo.setFlag(HTInfoDomainRoot.FLAG_NEW);
				resInfo.setUpdateTime(new Date().getTime());
				if(resInfo.getID() < 0){
					resInfo.setID(resDao.saveRes(resInfo));
				}else{
					resDao.updateResInfo(resInfo);
				}
			}
		}else{
			// 资源入库
			for(int i=0; i<arrRes.size(); i++){
				HTInfoRes resInfo = arrRes.get(i);
				resInfo.setFlag(HTInfoDomainRoot.FLAG_NEW);
				resInfo.setUpdateTime(new Date().getTime());
				if(resInfo.getID() < 0){
					resInfo.setID(resDao.saveRes(resInfo));
				}else{
					resDao.updateResInfo(resInfo);
				}
			}
		}
		
		// Without an event, the resources are sent directly; with one, the event must be accepted
		// by the server first.
		if(eventInfo == null){
			// 上传文件
			int count = 0;
			for(int i=0; i<arrRes.size(); i++){
				HTInfoRes resInfo = arrRes.get(i);
				if(showProgress && dataHandler != null){
					Bundle bundle = new Bundle();
					bundle.putLong("FileCount", arrRes.size());
					bundle.putLong("FileIndex", (i + 1));
					Message msg = new Message();
					msg.what = HTMainNet.MSG_SOCK_SEND_ITEM;
					msg.setData(bundle);
					dataHandler.sendMessage(msg);
				}
				count += socketSender.sendResource(resInfo, showProgress);
			}
			// The sendResource returns are summed and compared with the list size: for three files
			// returning 1, 0 and 1 the sum is 2, giving PART. An empty list gives 0 == 0 and
			// reports SUCCESS.
			if(count == arrRes.size()){
				// 全部成功
				if(showProgress && dataHandler != null){
					dataHandler.sendEmptyMessage(HTMainNet.MSG_SOCK_SEND_SUCCESS);
				}
			}else if(count > 0){
				// 部分成功
				if(showProgress && dataHandler != null){
					dataHandler.sendEmptyMessage(HTMainNet.MSG_SOCK_SEND_PART);
				}
			}else{
				// 全部失败
				if(showProgress && dataHandler != null){
					dataHandler.sendEmptyMessage(HTMainNet.MSG_SOCK_SEND_FAIL);
				}
			}
		}else{
			// 发送事件
			String remoteId = mainNet.saveEvent(eventInfo);
			// Success means a non-empty reply that HTUtilData.GetDataInt reads as above zero; that
			// reply is the server's event ID.
			if(remoteId != null && remoteId.length() > 0 && HTUtilData.GetDataInt(remoteId) > 0){
				// 更新Remote ID
				if(eventInfo.getID() > 0){
					eventInfo.setRemoteID(remoteId);
					eventInfo.setFlag(HTInfoDomainRoot.FLAG_SYNC);
					eventInfo.setUpdateTime(new Date().getTime());
					eventDao.updateEventRemote(eventInfo);
					resDao.updateResEIDRemoteByLoc(eventInfo.getID(), remoteId);
				}
				// 发送文件
				int count = 0;
				for(int i=0; i<arrRes.size(); i++){
					HTInfoRes resInfo = arrRes.get(i);
					resInfo.setEventIDRemote(remoteId);
					resInfo.setUpdateTime(new Date().getTime());
					resDao.updateResInfo(resInfo);
					if(showProgress && dataHandler != null){
						Bundle bundle = new Bundle();
						bundle.putLong("FileCount", arrRes.size());
						bundle.putLong("FileIndex", (i + 1));
						Message msg = new Message();
						msg.what = HTMainNet.MSG_SOCK_SEND_ITEM;
						msg.setData(bundle);
						dataHandler.sendMessage(msg);
					}
					count += socketSender.sendResource(resInfo, showProgress);
				}
				if(count == arrRes.size()){
					// 全部成功
					if(showProgress && dataHandler != null){
						dataHandler.sendEmptyMessage(HTMainNet.MSG_SOCK_SEND_SUCCESS);
					}
				}else if(count > 0){
					// 部分成功
					if(showProgress && dataHandler != null){
						dataHandler.sendEmptyMessage(HTMainNet.MSG_SOCK_SEND_PART);
					}
				}else{
					// 全部失败
					if(showProgress && dataHandler != null){
						dataHandler.sendEmptyMessage(HTMainNet.MSG_SOCK_SEND_FAIL);
					}
				}
			}else{
				// 全部失败
				if(showProgress && dataHandler != null){
					dataHandler.sendEmptyMessage(HTMainNet.MSG_SOCK_SEND_FAIL);
				}
			}
		}
	}
	
	public boolean checkMediaDataUnsynced(){
		// True when the DAOs count any event or resource of the current user still waiting to
		// sync.
		if(this.eventDao.queryEventSyncingCount(this.userInfo) > 0
				|| this.resDao.queryResSyncingCount(this.userInfo) > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The counter queues passes: the first call sets it to 1 and starts a worker, and calls made
	 * while that worker runs raise it, capped at 3. Example: two calls during a pass make it 3,
	 * and the worker runs until each further pass has brought it back to 0.
	 */
	public synchronized void syncMediaData(){
		if(this.mediaSyncCount <= 0){
			this.mediaSyncCount = 1;
			new Thread(){
				@Override
				public void run(){
					while(mediaSyncCount > 0){
						// Each pass handles all pending events, then all pending resources, asking
						// the DAO again after each record, with that record passed in, until it
						// returns null.
						HTInfoEvent eventSyncing = eventDao.queryEventSyncingLast(userInfo, null);
						while(eventSyncing != null){
							if(eventSyncing.getFlag() == HTInfoDomainRoot.FLAG_NEW){
								// 本地添加
								ArrayList<HTInfoRes> arrRes = resDao.queryResListByEIDLoc(eventSyncing.getID());
								// A new event goes through the same path as a user upload, with
								// its stored resources and no progress messages.
								uploadMedia(eventSyncing, arrRes, false);
							}else if(eventSyncing.getFlag() == HTInfoDomainRoot.FLAG_UPDATE){
								// 本地更新
								if(updateEvent(eventSyncing) > 0){
									eventSyncing.setFlag(HTInfoDomainRoot.FLAG_SYNC);
									eventSyncing.setUpdateTime(new Date().getTime());
									eventDao.updateEventFlag(eventSyncing);
								}
							}else if(eventSyncing.getFlag() == HTInfoDomainRoot.FLAG_DELETE){
								// 本地删除
								if(deleteEvent(eventSyncing) > 0){
									// The local row is removed only after the server confirms the
									// delete.
									eventDao.deleteEvent(eventSyncing);
								}
							}
							eventSyncing = eventDao.queryEventSyncingLast(userInfo, eventSyncing);
						}
						HTInfoRes resSyncing = resDao.queryResSyncingLast(userInfo, null);
						while(resSyncing != null){
							if(resSyncing.getFlag() == HTInfoDomainRoot.FLAG_NEW){
								// 本地添加
								socketSender.sendResource(resSyncing, false);
							}else if(resSyncing.getFlag() == HTInfoDomainRoot.FLAG_UPDATE){
								// 本地更新
								if(updateRes(resSyncing) > 0){
									resSyncing.setFlag(HTInfoDomainRoot.FLAG_SYNC);
									resSyncing.setUpdateTime(new Date().getTime());
									resDao.updateResFlag(resSyncing);
								}
							}else if(resSyncing.getFlag() == HTInfoDomainRoot.FLAG_DELETE){
								// 本地删除
								if(deleteRes(resSyncing) > 0){
									resDao.deleteRes(resSyncing);
								}
							}
							resSyncing = resDao.queryResSyncingLast(userInfo, resSyncing);
						}
						mediaSyncCount--;
					}
					// Left at zero so the next syncMediaData call starts a new worker instead of
					// only raising the count.
					mediaSyncCount = 0;
				}
			}.start();
		}else{
			this.mediaSyncCount++;
			if(this.mediaSyncCount > 3){
				this.mediaSyncCount = 3;
			}
		}
	}
	
	/**
	 * 和主界面线程异步发送消息
	 */
	public void uploadMsgData(final HTInfoMsg msgInfo){
		// 入库
		if(msgInfo != null){
			// Storage happens on the caller's thread before the worker starts, so the rows have
			// local IDs when sendMsg runs and remain for syncMsgData if sending fails.
			if(msgInfo.getArrRes() != null){
				for(int j=0; j<msgInfo.getArrRes().size(); j++){
					HTInfoRes resInfo = msgInfo.getArrRes().get(j);
					if(resInfo.getID() < 0){
						// 本地添加
						resInfo.setID(this.resDao.saveRes(resInfo));
					}
				}
			}
			if(msgInfo.getID() < 0){
				// 本地添加
				msgInfo.setID(this.msgDao.saveMsg(msgInfo));
			}
		}
		
		// 异步上传数据
		new Thread(){
			@Override
			public void run(){
				// sendMsg returns the local message ID on success and 0 otherwise, including when
				// msgInfo is null.
				int ret = sendMsg(msgInfo);
				if(ret > 0){
					if(msgHandler != null){
						msgHandler.sendEmptyMessage(HTMainNet.MSG_EVENT_DONE);
					}					
				}else{
					if(msgHandler != null){
						msgHandler.sendEmptyMessage(HTMainNet.MSG_EVENT_FAIL);
					}		
				}
			}
		}.start();
	}
	
	public boolean checkMsgDataUnsynced(){
		if(this.msgDao.queryMsgSyncingCount(this.userInfo) > 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Uses the same capped counter as syncMediaData: at most three queued passes, each sending
	 * every pending message until the DAO returns null.
	 */
	public synchronized void syncMsgData(){
		if(this.msgSyncCount <= 0){
			this.msgSyncCount = 1;
			new Thread(){
				@Override
				public void run(){
					while(msgSyncCount > 0){
						HTInfoMsg msgSyncing = msgDao.queryMsgSyncingFirst(userInfo, null);
						while(msgSyncing != null){
							// Each success posts MSG_EVENT_DONE; failures are silent here, and the
							// message stays pending for a later pass.
							int ret = sendMsg(msgSyncing);
							if(ret > 0){
								if(msgHandler != null){
									msgHandler.sendEmptyMessage(HTMainNet.MSG_EVENT_DONE);
								}		
							}
							msgSyncing = msgDao.queryMsgSyncingFirst(userInfo, msgSyncing);
						}
						msgSyncCount--;
					}
					msgSyncCount = 0;
				}
			}.start();
		}else{
			this.msgSyncCount++;
			if(this.msgSyncCount > 3){
				this.msgSyncCount = 3;
			}
		}
	}
	
	private int sendMsg(HTInfoMsg msgInfo){
		int ret = 0;
		if(msgInfo != null){
			// Counts resources already marked FLAG_SYNC plus the values returned by sendResource
			// for the rest.
			int countPic = 0;
			if(msgInfo.getArrRes() != null){
				for(int j=0; j<msgInfo.getArrRes().size(); j++){
					HTInfoRes resInfo = msgInfo.getArrRes().get(j);
					if(resInfo.getFlag() == HTInfoDomainRoot.FLAG_SYNC){
						// 已上传过，仅加上传文件个数
						countPic++;
					}else{
						// 上传资源
						countPic += socketSender.sendResource(resInfo, false);
					}
				}
			}
			// The body is sent only when there are no resources or every one is counted. Example:
			// two resources, one synced and one whose send returns 0, give countPic 1 against size
			// 2, so nothing is sent and 0 is returned.
			if(msgInfo.getArrRes() == null || msgInfo.getArrRes().size() == 0 || msgInfo.getArrRes().size() == countPic){
				try{
					String code = null;
					// FLAG_MSG_INSOCK decides whether the message body goes over the message socket
					// or through mainNet. Resources always go through socketSender.
					if(HTMainEngine.FLAG_MSG_INSOCK){
						code = socketSender.sendMessage(msgInfo);
					}else{
						code = mainNet.saveMsg(msgInfo);
					}
					// The reply counts as the server's message ID only when HTUtilData.GetDataInt
					// reads it as above zero.
					if(code != null && code.length() > 0 && HTUtilData.GetDataInt(code) > 0){
						// 更新Remote ID
						msgInfo.setRemoteID(code);
						msgInfo.setFlag(HTInfoDomainRoot.FLAG_SYNC);
						msgInfo.setUpdateTime(new Date().getTime());
						this.msgDao.updateMsgRemote(msgInfo);
						// The local ID serves as the result because callers test it for a value
						// above zero.
						ret = msgInfo.getID();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
	
	/**
	 * The msgHandler gets the what-value 302 once syncChatData returns, whatever its outcome.
	 */
	public void syncChatData(){
		new Thread(){
			@Override
			public void run(){
				mainNetChat.syncChatData();
				if(msgHandler != null){
					msgHandler.sendEmptyMessage(302);
				}
			}
		}.start();
	}
	
	/**
	 * Runs on the caller's thread and returns the reply of mainNet.saveEvent. remoteEID is stored
	 * as the event type; the coordinates come from GPS if available, else from the LocationClient
	 * fix, else stay empty.
	 */
	public String uploadLive(String desc, String remoteEID){
		HTInfoEvent eventInfo = new HTInfoEvent();
		eventInfo.setKind(HTInfoEvent.KIND_LIVE);
		eventInfo.setTitle(desc);
		eventInfo.setType(remoteEID);
		eventInfo.setIntro("");
		
		String lat = "";
		String lon = "";
		if(HTUtilLoc.IsGPSAvailable(locInfo)){
			lat = locInfo.getGpsLat();
			lon = locInfo.getGpsLon();
		}else if(HTUtilLoc.IsMPSAvailable(locInfo)){
			lat = locInfo.getMpsLat();
			lon = locInfo.getMpsLon();
		}
		
		eventInfo.setLat(lat);
		eventInfo.setLon(lon);
		
		return this.mainNet.saveEvent(eventInfo);
	}
	
	/**
	 * The server's reply is discarded; nothing is reported to any Handler.
	 */
	public void uploadModuleState(final int moduleCode){
		new Thread(){
			@Override
			public void run(){
				mainNet.saveModuleState(moduleCode);
			}
		}.start();
	}
	
	public void uploadFileState(int mid, int fid){
		new Thread(){
			@Override
			public void run(){
				mainNet.saveFileState(mid, fid);
			}
		}.start();
	}
	
	/**
	 * Exceptions are caught so that GpsSendLoop and the location listener's sender thread carry on
	 * after a failed send.
	 */
	public void sendGPS(String gpsLat, String gpsLon, String gpsLvl, String gpsVel){
		try {
			mainNet.saveLocation(gpsLat, gpsLon, gpsLvl, gpsVel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * These four pass the server result through; syncMediaData treats a value above zero as
	 * success.
	 */
	public int updateEvent(HTInfoEvent eventInfo){
		return mainNet.updateEvent(eventInfo);
	}
	
	public int deleteEvent(HTInfoEvent eventInfo){
		return mainNet.deleteEvent(eventInfo);
	}

	public int updateRes(HTInfoRes resInfo){
		return mainNet.updateRes(resInfo);
	}
	
	public int deleteRes(HTInfoRes resInfo){
		return mainNet.deleteRes(resInfo);
	}
	
	/**
	 * The account and query methods below call the network helpers on the caller's thread and
	 * return their results unchanged.
	 */
	public ArrayList<HashMap<String, String>> userRegister(String usrServ, String usrName, String password, String rgnCode, String realName, String tel, String depart){
		return mainNet.registerUser(usrServ, usrName, password, rgnCode, realName, tel, depart);
	}
	
	public int userActivate(String pin, String pwdNew){
		return mainNet.activateUser(pin, pwdNew);
	}
	
	public int userActivateByPwd(String pwdOld, String pwdNew){
		return mainNet.activatePassword(pwdOld, pwdNew);
	}
	
	public int userChgPwd(String pwdOld, String pwdNew){
		return mainNet.changePassword(pwdOld, pwdNew);
	}
	
	public ArrayList<HashMap<String, String>> getUserRegion(int uid){
		return mainNet.queryRegions(uid);
	}
	
	public ArrayList<HashMap<String, String>> getUserMobile(){
		return mainNet.queryMobiles();
	}
	
	public String getEventType(){
		return this.mainNet.getEventType();
	}
	
	public ArrayList<HashMap<String, String>> getVersionWeb(){
		return HTMainNet.getVersion();
	}
	
	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails.
	 */
	public int getVersionLoc(){
		int versionCode = 0;
		PackageManager pm = this.context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public ArrayList<HashMap<String, String>> socGroupAll(String service){
		return mainNetSoc.getUserGroupAll(service);
	}
	
	public ArrayList<HashMap<String, String>> socMemberAll(String service, int userID){
		return mainNetSoc.getGroupMemberAll(service, userID);
	}
	
	public ArrayList<HashMap<String, String>> socMemberOnline(String service, int userID){
		return mainNetSoc.getGroupMemberOnline(service, userID);
	}
	
	public int socUserHotAdd(int hotUserID){
		return mainNetSoc.addUserHot(hotUserID);
	}
	
	public int socUserHotSub(int hotUserID){
		return mainNetSoc.subUserHot(hotUserID);
	}
	
	public ArrayList<HashMap<String, String>> socUserGroup(int userID){
		return mainNetSoc.getUserGroupInfo(userID);
	}
	
	public ArrayList<HashMap<String, String>> socGroup(int groupID){
		return mainNetSoc.getUserGroupSubGroups(groupID);
	}
	
	public ArrayList<HashMap<String, String>> socGroupMem(int groupID){
		return mainNetSoc.getUserGroupSubMembers(groupID);
	}
	
	public ArrayList<HashMap<String, String>> getService(){
		return this.mainNet.getServers();
	}
	
	/**
	 * 启动后台服务
	 */
	private final Handler startHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only the login success message starts services; any other what-value is ignored.
			switch(msg.what){
				case HTMainNet.MSG_NET_USER_SUCCESS:
					// 启动定位服务
					if(HTMainEngine.gpsEnabled){
						// Location starts only when gpsEnabled is set and the network provider is
						// enabled at this moment; the listener is kept in locListener so
						// stopLocThread can remove it.
						locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
						if(locationManager != null){
							// 网络定位
							if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
								// Updates are requested at most every 20000 ms and 30 m apart, and
								// the callbacks run on this handler's Looper thread.
								locationManager.requestLocationUpdates(
										LocationManager.NETWORK_PROVIDER,
										20000, /* 时间间隔 */
										30, /* 距离间隔 */
										locListener = new LocationListener(){
											@Override
											public void onLocationChanged(Location location) {
												// 记录旧位置，和新位置比较，采样处理
												String oldLat = locInfo.getGpsLat();
												String oldLon = locInfo.getGpsLon();
												// 记录新位置
												locInfo.setGpsTimeStamp(new Date().getTime());
												locInfo.setGpsLat(coordFormat.format(location.getLatitude()));
												locInfo.setGpsLon(coordFormat.format(location.getLongitude()));
												locInfo.setGpsLvl(coordFormat.format(location.getAltitude()));
												locInfo.setGpsVel(coordFormat.format(location.getSpeed()));
												boolean same = false;
												// A fix is stored only when its formatted latitude
												// or longitude changes; 31.2000004 and 31.2000001
												// both format to "31.200000", so the second is not
												// stored.
												if(oldLat != null && oldLat.equals(locInfo.getGpsLat()) 
														&& oldLon != null && oldLon.equals(locInfo.getGpsLon())){
													same = true;
												}
												if(!same){
													// 本地位置入库
													locDao.saveLoc(locInfo);
												}
												// 发送位置更新信息
												if(locHandler != null){
													locHandler.sendEmptyMessage(HTMainNet.MSG_LOC_GPS_UPDATE);
												}
												// 更新服务器位置
												if(settingInfo != null){
													// The server update runs on its own thread, off the
													// callback thread, and checks the user and the
													// setting's GPS flag at send time.
													new Thread(){
														@Override
														public void run(){
															if(userUtil.isUserAvailable(userInfo) && settingInfo.getGpsFlag()){
																// 发送位置
																sendGPS(locInfo.getGpsLat(), locInfo.getGpsLon(), locInfo.getGpsLvl(), locInfo.getGpsVel());
															}
														}
													}.start();
												}
											}
											@Override
											public void onProviderDisabled(String provider) {
											}
											@Override
											public void onProviderEnabled(String provider) {
											}
											@Override
											public void onStatusChanged(String provider, int status, Bundle extras) {
											}
										}
								);
							}
							// BLOC
							if(HTMainEngine.mpsBlocEnabled){
								// A new client is made for each successful login and kept in
								// baiduClient so stopLocThread can stop it.
								baiduClient = new LocationClient(context);
								baiduClient.registerLocationListener(
										new BDLocationListener(){
											@Override
											public void onReceiveLocation(BDLocation location) {
												// These fixes fill only the Mps fields; they are
												// neither stored in HTDaoLoc nor sent to the server
												// here.
												if(location != null){
													// 记录新位置
													locInfo.setMpsTimeStamp(new Date().getTime());
													locInfo.setMpsLat(coordFormat.format(location.getLatitude()));
													locInfo.setMpsLon(coordFormat.format(location.getLongitude()));
													// 发送位置更新信息
													if(locHandler != null){
														locHandler.sendEmptyMessage(HTMainNet.MSG_LOC_MPS_UPDATE);
													}
												}
											}
										}
								);
								LocationClientOption option = new LocationClientOption();
								// Asks for a fix every 60000 ms with GPS off.
								option.setOpenGps(false);
								option.setScanSpan(60000);
								baiduClient.setLocOption(option);
								baiduClient.start();
							}
						}
					}
					// 启动软件服务
					if(HTMainEngine.msgEnabled){
						// With messaging on, GpsSendLoop is started later by SocketConnectLoop
						// once a socket connects; with it off, it starts here at once.
						connectRunning = true;
						socketThread = new Thread(new SocketConnectLoop());
						socketThread.start();
					}else{
						if(HTMainEngine.gpsEnabled){
							gpsRunning = true;
							gpsThread = new Thread(new GpsSendLoop());
							gpsThread.start();
						}
					}
					
					// 启动媒体和消息上传
					if(syncMediaEnabled){
						// Workers start only when the DAOs report pending rows.
						if(checkMediaDataUnsynced()){
							syncMediaData();
						}
					}
					if(syncMsgEnabled){
						if(checkMsgDataUnsynced()){
							syncMsgData();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * GPS发送线程
	 */
	private final class GpsSendLoop implements Runnable{
		@Override
		public void run(){
			// A send happens every round even without a fix: the fields stay empty when the GPS
			// flag is off, the user fails the check or there is no GPS fix. settingInfo must be
			// set, and getGpsFreq is multiplied by 1000, so 30 gives a 30000 ms wait.
			while(HTMainEngine.this.gpsRunning && !Thread.currentThread().isInterrupted()){
				// 发送位置信息
				String gpsLat = "";
				String gpsLon = "";
				String gpsLvl = "";
				String gpsVel = "";
				if(settingInfo.getGpsFlag() && userUtil.isUserAvailable(userInfo) && HTUtilLoc.IsGPSAvailable(locInfo)){
					gpsLat = (locInfo.getGpsLat() == null ? "" : locInfo.getGpsLat());
					gpsLon = (locInfo.getGpsLon() == null ? "" : locInfo.getGpsLon());
					gpsLvl = (locInfo.getGpsLvl() == null ? "" : locInfo.getGpsLvl());
					gpsVel = (locInfo.getGpsVel() == null ? "" : locInfo.getGpsVel());					
				}
				sendGPS(gpsLat, gpsLon, gpsLvl, gpsVel);
				try{
					Thread.sleep(settingInfo.getGpsFreq() * 1000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Socket连接线程
	 */
	private final class SocketConnectLoop implements Runnable{
		@Override
		public void run(){
			// Without settings there is no server address, so the thread ends at once and no
			// socket is opened.
			if(settingInfo != null){
				int countRetry = 0;
				// Each round connects, starts the reader and GPS loop, syncs pending data, then
				// sends heartbeats until a write fails, after which the round starts again.
				while(HTMainEngine.this.connectRunning && !Thread.currentThread().isInterrupted()){
					try{
						// 建立Socket连接
						boolean socketConnected = false;
						while(HTMainEngine.this.connectRunning && socketConnected == false && !Thread.currentThread().isInterrupted()){
							// 关闭旧的连接
							closeSocket();
							try {
								// This connects to the static defaultPortUser, read at every
								// attempt. SetPortUser therefore applies on the next connect.
								socket = new Socket(settingInfo.getIP(), HTMainEngine.defaultPortUser);
								socketIn = new PushbackInputStream(socket.getInputStream());
								socketOut = socket.getOutputStream();
								socketConnected = true;
								countRetry = 0;
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Three failures wait shortRetryDelay each, the fourth waits
							// longRetryDelay and resets the count: with the defaults the waits run
							// 1 s, 1 s, 1 s, 5 s, then repeat.
							if(!socketConnected){
								if(countRetry < 3){
									countRetry++;
									try{
										Thread.sleep(shortRetryDelay);
									}catch(Exception e){
										e.printStackTrace();
									}
								}else{
									countRetry = 0;
									try{
										Thread.sleep(longRetryDelay);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}else{
								// Socket连接后同步消息
								syncMsgData();
							}
						}
						// Leaving the connect loop unconnected means the engine was stopped or the
						// thread interrupted, so the thread ends.
						if(!socketConnected){
							break;
						}
						
						if(HTMainEngine.msgEnabled){
							readRunning = true;
							readThread = new Thread(new SocketReadLoop());
							readThread.start();
						}
						if(HTMainEngine.gpsEnabled){
							// The GPS loop survives reconnects; the null check keeps a second one
							// from starting after each new connection.
							if(gpsThread == null){
								gpsRunning = true;
								gpsThread = new Thread(new GpsSendLoop());
								gpsThread.start();
							}
						}
						
						// 延迟1秒
						try{
							Thread.sleep(1000);
						}catch(Exception e){
							e.printStackTrace();
						}
						
						// 上传媒体和消息
						if(!Thread.currentThread().isInterrupted()){
							if(syncMediaEnabled && checkMediaDataUnsynced()){
								syncMediaData();
							}
							if(syncMsgEnabled && checkMsgDataUnsynced()){
								syncMsgData();
							}
						}
						
						// Socket连接长期维持
						// 心跳发送失败则判定无法连接，关闭Socket
						int errorCount = 0;
						while(HTMainEngine.this.connectRunning && !Thread.currentThread().isInterrupted()){
							try{
								// The heartbeat is one line of key-value pairs built by
								// HTInfoMsgRoot.GetKeyValue, ended by CRLF and written as UTF-8.
								String keepalive = HTInfoMsgRoot.GetKeyValue("V", HTInfoMsgRoot.VERSION);
								keepalive += HTInfoMsgRoot.GetKeyValue("C", HTInfoMsgRoot.CODE_LOGIN);
								keepalive += HTInfoMsgRoot.GetKeyValue("SU", userInfo.getUserID());
								keepalive += "\r\n";
								socketOut.write(keepalive.getBytes("UTF-8"));
								errorCount = 0;
								try{
									Thread.sleep(heartbeatInterval);
								}catch(Exception e){
									e.printStackTrace();
								}
							}catch (Exception e) {
								errorCount++;
								e.printStackTrace();
							}
							if(errorCount >= 1){
								// The socket and reader are closed, the login Handler gets
								// MSG_EVENT_INT, and the outer loop reconnects straight away,
								// waiting only between failed attempts.
								closeSocket();
								if(loginHandler != null){
									loginHandler.sendEmptyMessage(HTMainNet.MSG_EVENT_INT);
								}
								break;
							}
						}
					}catch(Exception e){
						// Any other exception is caught so the outer loop keeps reconnecting.
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Socket读取线程
	 */
	private final class SocketReadLoop implements Runnable{
		@Override
		public void run(){
			// Each iteration reads at most one line and then sleeps readLoopInterval.
			String line = null;
			while(HTMainEngine.this.readRunning && !Thread.currentThread().isInterrupted()){
				try{
					line = HTUtilStream.ReadLine(socketIn);
					if(line != null && line.length() > 0){
						// Each char is cast to a byte, keeping its low 8 bits, and the bytes are
						// decoded as UTF-8; this yields readable text when each char holds one raw
						// byte of the line.
						byte[] bytes = new byte[line.toCharArray().length];
						for(int i=0; i<line.toCharArray().length; i++){
							bytes[i] = (byte)(line.toCharArray()[i]);
						}
						line = new String(bytes, "UTF-8");
						if(line.length() > 0){
							// 处理数据
							HashMap<String, String> value = new HashMap<String, String>();
							// Fields are split on ';' and each at its first '=': "V=1;CNT=a=b"
							// gives V to "1" and CNT to "a=b". Fields without '=' are dropped, and
							// a repeated key keeps its last value.
							String[] kvs = line.split(";");
							for(int i=0; i<kvs.length; i++){
								String kv = kvs[i];
								if(kv!= null && kv.length() > 0){
									if(kv.indexOf("=") >= 0){
										value.put(kv.substring(0, kv.indexOf("=")), kv.substring(kv.indexOf("=") + 1));
									}
								}
							}
							int code = 0;
							int vid = HTUtilData.GetDataInt(value.get("V"));
							code = HTUtilData.GetDataInt(value.get("C"));
							// Lines with a different protocol version are ignored.
							if(vid == HTInfoMsgRoot.VERSION){
								if(code == HTInfoMsgRoot.CODE_MSG_M2M || code == HTInfoMsgRoot.CODE_MSG_C2M || code == HTInfoMsgRoot.CODE_MSG_G2M){
									int sendUID = HTUtilData.GetDataInt(value.get("SU"));
									String sendName = HTUtilData.GetDataString(value.get("SN"));
									long sendTime = HTUtilData.GetDataLong(value.get("ST"));
									int recvUID = HTUtilData.GetDataInt(value.get("RU"));
									String recvName = HTUtilData.GetDataString(value.get("RN"));
									String lat = HTUtilData.GetDataString(value.get("LT"));
									String lon = HTUtilData.GetDataString(value.get("LG"));
									String intro = HTUtilData.GetDataString(value.get("CNT"));
									String remoteID = HTUtilData.GetDataString(value.get("RMID"));
									String strRes = HTUtilData.GetDataString(value.get("RSS"));
									String service = HTUtilData.GetDataString(value.get("SVC"));
									
									// 去重
									HTInfoMsg msgRecvExist = msgDao.queryMsgByRemoteId(userInfo, service, remoteID);
									if(msgRecvExist == null){
										// 生成资源
										ArrayList<HTInfoRes> arrRes = new ArrayList<HTInfoRes>();
										if(strRes != null && strRes.length() > 0){
											try{
												// RSS holds resources separated by '#', each a comma
												// list: remote ID, relative path, remark, then an
												// optional kind and an optional intro. Entries with
												// fewer than three fields are skipped, and a failing
												// entry does not stop the rest.
												String[] kvRes = strRes.split("#");
												for(int i=0; i<kvRes.length; i++){
													String kv = kvRes[i];
													if(kv != null && kv.length() > 0){
														try{
															String[] props = kv.split(",");
															if(props.length >= 3){
																HTInfoRes resInfo = new HTInfoRes();
																resInfo.setDomain(userInfo.getUserDomain());
																resInfo.setDomainUID(userInfo.getUserID());
																resInfo.setVersion(vid);
																resInfo.setCode(code);
																// 有第4项时取其类型，否则按路径判断
																int resKind = HTInfoRes.KIND_NONE;
																if(props.length >= 4){
																	resKind = HTUtilData.GetDataInt(props[3]);
																}else{
																	resKind = HTInfoRes.GetResKind(props[1]);
																}
																resInfo.setKind(resKind);
																// The file path stays empty because only the
																// server's relative path is known for a received
																// resource.
																resInfo.setFilePath("");
																resInfo.setRelPath(HTUtilData.GetDataString(props[1]));
																if(props.length >= 5){
																	resInfo.setIntro(HTUtilData.GetDataString(props[4]));
																}else{
																	resInfo.setIntro("");
																}
																resInfo.setTime(sendTime);
																resInfo.setLat(lat);
																resInfo.setLon(lon);
																resInfo.setRemoteID(HTUtilData.GetDataString(props[0]));
																resInfo.setEventIDLocal(-1);
																resInfo.setEventIDRemote("");
																resInfo.setRemark(HTUtilData.GetDataString(props[2]));
																resInfo.setUpdateTime(sendTime);
																resInfo.setWriteTime(new Date().getTime());
																resInfo.setFlag(HTInfoDomainRoot.FLAG_SYNC);
																// 本地入库
																resInfo.setID(resDao.saveRes(resInfo));
																// 存入Res列表
																arrRes.add(resInfo);
															}
														}catch(Exception e){
															e.printStackTrace();
														}
													}									
												}
											}catch(Exception e){
												e.printStackTrace();
											}
										}
										// 生成消息
										long ts = new Date().getTime();
										// ';' separates fields and a line break ends each message,
										// so the content carries them as backspace and tab; they
										// are turned back here.
										sendName = sendName.replace( '\b', ';');
										recvName = recvName.replace( '\b', ';');
										intro = intro.replace( '\b', ';');
										intro = intro.replace("\t", "\r\n");
										HTInfoMsg msgInfo = new HTInfoMsg();
										msgInfo.setDomain(userInfo.getUserDomain());
										msgInfo.setDomainUID(userInfo.getUserID());
										msgInfo.setVersion(vid);
										msgInfo.setCode(code);
										msgInfo.setKind(HTInfoMsg.KIND_RECV);
										msgInfo.setSendUID(sendUID);
										msgInfo.setSendRealName(sendName);
										msgInfo.setSendTime(sendTime);
										msgInfo.setRecvUID(recvUID);
										msgInfo.setRecvRealName(recvName);
										msgInfo.setIntro(intro);
										// The resources were stored before the message, unlinked
										// from any event, and are added to its list here.
										msgInfo.getArrRes().addAll(arrRes);
										msgInfo.setLat(lat);
										msgInfo.setLon(lon);
										msgInfo.setRemoteID(remoteID);
										msgInfo.setUpdateTime(ts);
										msgInfo.setWriteTime(ts);
										msgInfo.setFlag(HTInfoDomainRoot.FLAG_SYNC);
										msgInfo.setServiceFrom(service);
										msgInfo.setServiceTo(HTMainEngine.this.getInfoSetting().getService());
										// 本地入库
										msgInfo.setID(msgDao.saveMsg(msgInfo));
										
										// Updates the stored message count for this sender and
										// service.
										msgUtil.updateMsgCount(userInfo.getUserService(), userInfo.getUserID(), msgInfo.getServiceFrom(), msgInfo.getSendUID());
										
										// 发送界面提示
										if(msgHandler != null){
											HashMap<String, String> mapSend = new HashMap<String, String>();
											mapSend.put("UID", String.valueOf(sendUID));
											mapSend.put("REALNAME", sendName);
											HashMap<String, String> mapRecv = new HashMap<String, String>();
											mapRecv.put("UID", String.valueOf(recvUID));
											mapRecv.put("REALNAME", recvName);

											Message msg = new Message();
											Bundle bundle = new Bundle();
											bundle.putInt("Code", code);
											bundle.putString("SendService", service);
											bundle.putSerializable("SendUser", mapSend);
											bundle.putSerializable("RecvUser", mapRecv);
											// The preview puts the sender's name in 【】 before the
											// text.
											bundle.putString("RecvCont", "【" + msgInfo.getSendRealName() + "】" + msgInfo.getIntro());
											msg.setData(bundle);
											msg.what = HTMainNet.MSG_SOCK_RECV_MSG;
											msgHandler.sendMessage(msg);
										}
									}
									// Direct messages are acknowledged with the remote ID only;
									// group messages also carry this user's ID. Duplicates are
									// acknowledged too, so the server gets a reply for every
									// delivery.
									if(code == HTInfoMsgRoot.CODE_MSG_M2M || code == HTInfoMsgRoot.CODE_MSG_C2M){
										// 回复确认（C=202）
										String ret = HTInfoMsgRoot.GetKeyValue("V", HTInfoMsgRoot.VERSION);
										ret += HTInfoMsgRoot.GetKeyValue("C", HTInfoMsgRoot.CODE_MSG_M2M_RECV);
										ret += HTInfoMsgRoot.GetKeyValue("RMID", remoteID);
										ret += "\r\n";
										socketOut.write(ret.getBytes("UTF-8"));
									}else if(code == HTInfoMsgRoot.CODE_MSG_G2M){
										// 回复确认（C=402）
										String ret = HTInfoMsgRoot.GetKeyValue("V", HTInfoMsgRoot.VERSION);
										ret += HTInfoMsgRoot.GetKeyValue("C", HTInfoMsgRoot.CODE_MSG_G2M_RECV);
										ret += HTInfoMsgRoot.GetKeyValue("RMID", remoteID);
										ret += HTInfoMsgRoot.GetKeyValue("SU", userInfo.getUserID());
										ret += "\r\n";
										socketOut.write(ret.getBytes("UTF-8"));
									}
								}else if(code == HTInfoMsgRoot.CODE_MSG_M2M_LOGIN || code == HTInfoMsgRoot.CODE_MSG_M2M_LOGOUT){
									// 用户状态更新
									int uid = HTUtilData.GetDataInt(value.get("SU"));
									if(userHandler != null){
										Message msg = new Message();
										Bundle bundle = new Bundle();
										bundle.putInt("Code", code);
										bundle.putInt("SendUser", uid);
										msg.setData(bundle);
										msg.what = HTMainNet.MSG_SOCK_RECV_USER;
										userHandler.sendMessage(msg);
									}
								}else if(code == HTInfoMsgRoot.CODE_MSG_SIP){
									// 系统消息广播
									String intro = HTUtilData.GetDataString(value.get("CNT"));
									// Broadcast text goes only to the UI, while alerts below are
									// also stored through HTDaoAlert.
									if(intro != null && intro.length() > 0){
										// 分隔符恢复
										intro = intro.replace( '\b', ';');
										intro = intro.replace("\t", "\r\n");
										
										if(msgHandler != null){
											Message msg = new Message();
											Bundle bundle = new Bundle();
											bundle.putString("RecvCont", intro);
											msg.setData(bundle);
											msg.what = HTMainNet.MSG_SOCK_RECV_SIP;
											msgHandler.sendMessage(msg);
										}
									}
								}else if(code == HTInfoMsgRoot.CODE_MSG_ALERT){
									// 系统消息（告警）
									String alert = HTUtilData.GetDataString(value.get("CNT"));
									if(alert != null && alert.length() > 0){
										// 分隔符恢复
										alert = alert.replace( '\b', ';');
										alert = alert.replace("\t", "\r\n");
										
										// 入库
										HTInfoAlert alertInfo = new HTInfoAlert();
										alertInfo.setDomain(userInfo.getUserDomain());
										alertInfo.setDomainUID(userInfo.getUserID());
										alertInfo.setAlert(alert);
										// The alert is stored before the UI is told, so it is kept
										// even when no msgHandler is set.
										alertDao.saveAlert(alertInfo);
										
										if(msgHandler != null){
											Message msg = new Message();
											Bundle bundle = new Bundle();
											bundle.putString("RecvCont", alert);
											msg.setData(bundle);
											msg.what = HTMainNet.MSG_SOCK_RECV_ALERT;
											msgHandler.sendMessage(msg);
										}
									}
								}
							}
						}
					}
				}catch(Exception e){
					// Exceptions from a single line are caught so the reader keeps going.
					e.printStackTrace();
				}
				try{
					// With the default 5000 ms, at most one line is handled every five seconds;
					// changeIntv changes this gap.
					Thread.sleep(readLoopInterval);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
