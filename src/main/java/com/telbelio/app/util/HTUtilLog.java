/*
 * Sends info-level messages to Android's log only while the process-wide flag is set; it starts
 * off.
 */
package com.telbelio.app.util;

import android.util.Log;

/**
 * 描述：日志工具类，开关打开时才输出日志
 */
public class HTUtilLog {
	private static boolean logFlag = false;

	public static void SetLogFlag(boolean flag) {
		logFlag = flag;
	}

	public static boolean GetLogFlag() {
		return logFlag;
	}

	public static void Log(String tag, String msg) {
		if (logFlag) {
			// String.valueOf turns a null message into the text "null".
			Log.i(tag, String.valueOf(msg));
		}
	}
}
