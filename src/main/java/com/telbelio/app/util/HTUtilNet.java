/*
 * Static HTTP GET helpers built on HttpURLConnection. Each helper opens the URL with the shared
 * connect timeout HTNET_TIMEOUT in milliseconds and throws a RuntimeException for any status other
 * than 200. It then either ignores the body, reads it as text, parses it as XML or JSON into maps,
 * or streams it to a file. SetTimeout changes the timeout for all later calls in the process, and
 * IsNetAvailable is a separate connectivity check that makes no request.
 */
package com.telbelio.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class HTUtilNet {
	private final static String logTag = HTUtilNet.class.getSimpleName();

	public final static int DATA_PAGE_SIZE = 100;
	public final static int DATA_PAGE_DEF = -1;

	/**
	 * Public and mutable, so a change through SetTimeout or by direct assignment applies to every
	 * helper here.
	 */
	public static int HTNET_TIMEOUT = 10000;

	public static void SetTimeout(int timeout) {
		HTNET_TIMEOUT = timeout;
	}

	/*****************************************************************************
	 * GET Method
	 ****************************************************************************/
	public static void PostData(String urlString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(HTNET_TIMEOUT); // millisecond
		conn.setRequestMethod("GET");
		int responseCode = conn.getResponseCode();
		if (responseCode != 200) {
			HTUtilLog.Log(logTag, "Status: " + conn.getResponseCode());
			throw new RuntimeException("请求URL失败");
		}
	}

	public static String GetWebCont(String urlString, String charsetName) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(HTNET_TIMEOUT); // Milliseconds
		conn.setRequestMethod("GET");
		int responseCode = conn.getResponseCode();
		if (responseCode != 200) {
			HTUtilLog.Log(logTag, "Status: " + conn.getResponseCode());
			throw new RuntimeException("请求URL失败");
		}
		InputStream is = conn.getInputStream();
		// get input stream and read the datas
		InputStreamReader isr = new InputStreamReader(is, charsetName);
		BufferedReader br = new BufferedReader(isr);

		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} finally {
			br.close();
		}
		return sb.toString();
	}

	public static String GetWebServiceString(String urlString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(HTNET_TIMEOUT); // Milliseconds
		conn.setRequestMethod("GET");
		int responseCode = conn.getResponseCode();
		if (responseCode != 200) {
			HTUtilLog.Log(logTag, "Status: " + conn.getResponseCode());
			throw new RuntimeException("请求URL失败");
		}
		InputStream is = conn.getInputStream();
		return HTUtilXMLString.getString(is);
	}

	public static String GetWebServiceString(String urlString, String charsetName) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(HTNET_TIMEOUT); // Milliseconds
		conn.setRequestMethod("GET");
		int responseCode = conn.getResponseCode();
		if (responseCode != 200) {
			HTUtilLog.Log(logTag, "Status: " + conn.getResponseCode());
			throw new RuntimeException("请求URL失败");
		}
		InputStream is = conn.getInputStream();
		return HTUtilXMLString.getString(is, charsetName);
	}

	/**
	 * Static synchronized, so it shares the class lock with GetFile and the two never run at the
	 * same time. The whole body is read into a string before HTUtilXMLParser fills returnList from
	 * it.
	 */
	public synchronized static void GetWebServiceData(String urlString, String rootTag, String itemTag, ArrayList<String> listFields, ArrayList<HashMap<String, String>> returnList)
			throws Exception {

		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(HTNET_TIMEOUT); // millisecond
		conn.setRequestMethod("GET");
		int responseCode = conn.getResponseCode();
		if (responseCode != 200) {
			throw new RuntimeException("数据加载失败!");
		}
		InputStream is = conn.getInputStream();
		String wsContent = HTUtilXMLString.getString(is);

		StringReader stringReader = new StringReader(wsContent);
		HTUtilXMLParser.GetReaderData(stringReader, rootTag, itemTag, listFields, returnList);
	}

	/**
	 * Throws on any failure, a null parse result included, and leaves returnList unchanged then, so
	 * the caller can tell a failure from an empty answer.
	 */
	public static void GetWebServiceJsonData(String urlString, ArrayList<HashMap<String, Object>> returnList) throws Exception {
		String jsonString = GetWebServiceString(urlString);
		// The body must be a JSON array of objects. Each object becomes one map, appended to
		// returnList after any entries already there.
		returnList.addAll(JSON.parseObject(jsonString, new TypeReference<ArrayList<HashMap<String, Object>>>() {
		}));
	}

	/**
	 * Writes the body to the given path in 1024-byte chunks, replacing any file already there. It
	 * returns true or throws, and never returns false.
	 */
	public synchronized static boolean GetFile(String fileUrl, String fileNewFullName) throws Exception {
		URL url = new URL(fileUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(HTNET_TIMEOUT); // millisecond
		conn.setRequestMethod("GET");
		int responseCode = conn.getResponseCode();
		if (responseCode != 200) {
			throw new RuntimeException("文件下载失败!");
		}

		InputStream in = conn.getInputStream();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileNewFullName);
			byte[] buf = new byte[1024];
			int bytes = 0;
			while ((bytes = in.read(buf)) != -1) {
				// Only the count actually read is written, so a short final chunk leaves no stale
				// buffer bytes in the file.
				out.write(buf, 0, bytes);
			}
		} finally {
			if (out != null) {
				out.close();
			}
			in.close();
		}
		return true;
	}

	// Check the Networking (Wifi or GPRS)
	public static Boolean IsNetAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		// Returns true as soon as any network, Wi-Fi or mobile, reports CONNECTED. Returns false
		// when there is no ConnectivityManager or no network list.
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		if (infos != null)
			for (int i = 0; i < infos.length; i++)
				if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
		return false;
	}

}
