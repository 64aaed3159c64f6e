/*
 * Holds one process-wide root directory path, empty until SetDirRoot sets it.
 */
package com.telbelio.app.util;

/**
 * 描述：文件工具类，保存库文件的根目录
 */
public class HTUtilFile {
	private static String dirRoot = "";

	public static void SetDirRoot(String dir) {
		dirRoot = dir;
	}

	public static String GetDirRoot() {
		return dirRoot;
	}
}
