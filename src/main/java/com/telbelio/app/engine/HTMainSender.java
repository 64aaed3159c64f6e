/*
 * Sends messages and resource files to a server over plain sockets and records the outcome
 * locally. sendMessage saves an unsaved message, writes its data as UTF-8 to the message port,
 * reads one reply line of semicolon-separated key=value pairs and returns its RMID. sendResource
 * does the same handshake on the resource port, then resumes the file from the POS offset in
 * 1024-byte chunks, adding to the engine's flow totals and posting handler messages. Once the
 * whole file is sent, it marks the resource synced, bumps the send counts and saves the flow.
 * setEngine must be called before either send.
 */
package com.telbelio.app.engine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.telbelio.app.dao.HTDaoMsg;
import com.telbelio.app.dao.HTDaoRes;
import com.telbelio.app.pojo.HTInfoDomainRoot;
import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.util.HTUtilData;
import com.telbelio.app.util.HTUtilFlow;
import com.telbelio.app.util.HTUtilLog;
import com.telbelio.app.util.HTUtilStream;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class HTMainSender {
	private static final String TAG = HTMainSender.class.getSimpleName();
	
	private HTMainEngine engine;
	/**
	 * Local stores; new messages and resources are saved here before sending so they carry a local
	 * ID.
	 */
	private HTDaoMsg msgDao;
	private HTDaoRes resDao;
	/**
	 * Persists the engine's flow statistics after each resource send attempt that reaches the end
	 * of the try block.
	 */
	private HTUtilFlow flow;
	
	protected HTMainSender(final Context context) {
		msgDao = new HTDaoMsg(context);
		resDao = new HTDaoRes(context);
		
		flow = new HTUtilFlow(context);
	}
	
	protected final void setEngine(final HTMainEngine engineIn) {
		engine = engineIn;
	}
	
	/**
	 * Returns an empty string when msgIn is null or when an exception is thrown before RMID is
	 * read.
	 */
	protected final String sendMessage(final HTInfoMsg msgIn) {
		String rltMsg = "";
		Socket socket = null;
		try {
			if(msgIn != null) {
				// A negative ID marks a message not yet stored; the ID returned by the save is
				// written back onto the object.
				if(msgIn.getID() < 0) {
					msgIn.setID(msgDao.saveMsg(msgIn));
				}
				
				String service = msgIn.getServiceTo();
				if(service == null || service.length() == 0) {
					service = engine.getInfoSetting().getIP();
				}
				else {
					if(service.indexOf(":") > 0) {
						service = service.substring(0, service.indexOf(":"));
					}
				}
				
				socket = new Socket(service, engine.getPortMsg());
				OutputStream os = socket.getOutputStream();
				
				String dataTemp = msgIn.getMsgData();
				os.write(dataTemp.getBytes("UTF-8"));
				HTUtilLog.Log(TAG, dataTemp);
				
				InputStream is = socket.getInputStream();
				PushbackInputStream inStream = new PushbackInputStream(is);
				String str = HTUtilStream.ReadLine(inStream);
				
				HTUtilLog.Log(TAG, str);
				
				Map<String, String> data = new HashMap<String, String>();
				// "RMID=42;POS=0" becomes {RMID=42, POS=0}. Items without '=' are skipped, the
				// value is everything after the first '=' ("A=b=c" gives A -> "b=c"), and a
				// repeated key keeps its last value.
				String[] itemsTemp = str.split(";");
				for(int i = 0;i < itemsTemp.length;i++) {
					String valueTemp = itemsTemp[i];
					if(valueTemp.indexOf("=") >= 0) {
						data.put(valueTemp.substring(0, valueTemp.indexOf("=")), valueTemp.substring(valueTemp.indexOf("=") + 1));
					}
				}
				rltMsg = HTUtilData.GetDataString(data.get("RMID"));

				HTUtilLog.Log(TAG, "Msg RemoteID: " + rltMsg);
				
				os.close();
				inStream.close();
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closing the socket also closes its streams when an error skipped the closes above
			if(socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return rltMsg;
	}
	
	/**
	 * Returns 1 only when the bytes sent bring the position to exactly the file length. It returns
	 * 0 if the file is missing, an exception is caught, or the transfer ends short.
	 */
	protected final int sendResource(final HTInfoRes resIn,final boolean showProgress) {
		int rltSend = 0;
		File file = new File(resIn.getFilePath());
		if(file.exists()) {
			Socket socket = null;
			RandomAccessFile raf = null;
			try {
				// Same save-first rule as sendMessage, using the resource store.
				if(resIn.getID() < 0) {
					resIn.setID(resDao.saveRes(resIn));
				}
				
				String service = resIn.getServiceTo();
				// Same host rule as sendMessage, but the port comes from getPortRes().
				if(service == null || service.length() == 0) {
					service = engine.getInfoSetting().getIP();
				}
				else {
					if(service.indexOf(":") > 0) {
						service = service.substring(0, service.indexOf(":"));
					}
				}
				
				socket = new Socket(service, engine.getPortRes());
				
				OutputStream os = socket.getOutputStream();
				
				String dataTemp = resIn.getMsgData();
				os.write(dataTemp.getBytes("UTF-8"));
				HTUtilLog.Log(TAG, dataTemp);
				
				InputStream is = socket.getInputStream();
				PushbackInputStream inStream = new PushbackInputStream(is);
				String str = HTUtilStream.ReadLine(inStream);
				HTUtilLog.Log(TAG, str);
				
				Map<String, String> data = new HashMap<String, String>();
				String[] itemsTemp = str.split(";");
				for(int i = 0;i < itemsTemp.length;i++) {
					String valueTemp = itemsTemp[i];
					if(valueTemp.indexOf("=") >= 0) {
						data.put(valueTemp.substring(0, valueTemp.indexOf("=")), valueTemp.substring(valueTemp.indexOf("=") + 1));
					}
				}
				// POS is the byte offset the server already holds, so sending resumes there
				// instead of at zero.
				long positionTemp = HTUtilData.GetDataLong(data.get("POS"));
				String rmid = HTUtilData.GetDataString(data.get("RMID"));
				
				HTUtilLog.Log(TAG, "Res RemoteID: " + rmid);
				
				// The remote ID and update time are written locally only when the server's RMID
				// differs from the stored one.
				if(!resIn.getRemoteID().equals(rmid)) {
					resIn.setRemoteID(rmid);
					resIn.setUpdateTime(new Date().getTime());
					
					resDao.updateResRemote(resIn);
				}
				
				// resume sending from the position reported by the server
				raf = new RandomAccessFile(file, "r");
				raf.seek(positionTemp);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = raf.read(buffer)) != -1) { 
					os.write(buffer, 0, len); 
					
					// positionTemp tracks the absolute offset. For example, POS 2048 with a
					// 5000-byte file reads 1024, 1024 and 904 bytes and ends at 5000.
					positionTemp += len;
					
					// Per chunk, len is added to the total and monthly flow, the flow handler is
					// told, and with showProgress the data handler gets FileSize and SendSize.
					if(engine != null) {
						if(engine.getInfoFlow() != null) {
							long flowTemp = engine.getInfoFlow().getTotalFlow();
							flowTemp += len;
							
							engine.getInfoFlow().setTotalFlow(flowTemp);
							
							flowTemp = engine.getInfoFlow().getMonthFlow();
							flowTemp += len;
							
							engine.getInfoFlow().setMonthFlow(flowTemp);
						}
						
						if(engine.getFlowHandler() != null) {
							engine.getFlowHandler().sendEmptyMessage(HTMainNet.MSG_FLOW_UPDATE);
						}
						
						if(showProgress) {
							if(engine.getDataHandler() != null) {
								Bundle bundle = new Bundle();
								bundle.putLong("FileSize", file.length());
								bundle.putLong("SendSize", positionTemp);
								
								Message msg = new Message();
				    			msg.what = HTMainNet.MSG_SOCK_SEND_DATA;
				    			msg.setData(bundle);
				    			engine.getDataHandler().sendMessage(msg);
							}
						}
					}
				}

				raf.close();

				os.close();
				inStream.close();
				socket.close();
				
				//检查文件是否发送完成
				if(file.length() == positionTemp) {
					// Completion sets FLAG_SYNC and a new update time, then raises the total and
					// monthly counts by one.
					resIn.setFlag(HTInfoDomainRoot.FLAG_SYNC);
					resIn.setUpdateTime(new Date().getTime());
					
					resDao.updateResFlag(resIn);
					
					long totalNum = engine.getInfoFlow().getTotalCount();
					totalNum++;
					engine.getInfoFlow().setTotalCount(totalNum);
					
					totalNum = engine.getInfoFlow().getMonthCount();
					totalNum++;
					engine.getInfoFlow().setMonthCount(totalNum);
					
					// Any kind other than KIND_IMAGE is counted as video.
					if(resIn.getKind() == HTInfoRes.KIND_IMAGE) {
						totalNum = engine.getInfoFlow().getTotalPic();
						totalNum++;
						engine.getInfoFlow().setTotalPic(totalNum);
						
						totalNum = engine.getInfoFlow().getMonthPic();
						totalNum++;
						engine.getInfoFlow().setMonthPic(totalNum);
					}
					else {
						totalNum = engine.getInfoFlow().getTotalVideo();
						totalNum++;
						engine.getInfoFlow().setTotalVideo(totalNum);
						
						totalNum = engine.getInfoFlow().getMonthVideo();
						totalNum++;
						engine.getInfoFlow().setMonthVideo(totalNum);
					}
					
					if(engine.getFlowHandler() != null) {
						engine.getFlowHandler().sendEmptyMessage(HTMainNet.MSG_FLOW_UPDATE);
					}
					
					rltSend = 1;
				}
			
				// Flow is saved whether or not the file finished, but an exception earlier in the
				// try block skips this save.
				flow.saveFlow(engine.getInfoFlow());
			} 
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				// the file and the socket with its streams are closed also when an error skipped the closes above
				try {
					if(raf != null) {
						raf.close();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				try {
					if(socket != null) {
						socket.close();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return rltSend;
	}
}
