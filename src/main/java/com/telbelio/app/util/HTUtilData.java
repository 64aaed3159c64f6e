/*
 * Converts loosely typed values, often map entries, into strings, numbers and display text.
 * Failures become fixed fallbacks instead of exceptions. Two static settings, shared by every
 * caller in the process, shape the string results: the default text returned for absent data, and
 * the none text treated as absent. Also provides significant-digit truncation, an MD5 hex digest,
 * and two width counts that weigh characters outside Latin-1 as two.
 */
package com.telbelio.app.util;

import java.security.MessageDigest;

public class HTUtilData {
	
	private static String defaultValue = "";
	
	public static void SetDataDef(String text) {
		HTUtilData.defaultValue = text;
	}
	
	public static String GetDataDef() {
		return HTUtilData.defaultValue;
	}

	private static String noneValue = "NaN";
	
	public static void SetDataNone(String text) {
		HTUtilData.noneValue = text;
	}
	
	public static String GetDataNone() {
		return HTUtilData.noneValue;
	}
	
	/**
	 * Compares the trimmed text with the none text, so " NaN " also yields the default.
	 */
	public static String GetDataString(Object data){
		if(data != null && !data.toString().trim().equals(HTUtilData.noneValue)){
			return data.toString().trim();
		}else{
			return HTUtilData.defaultValue;
		}
	}
	
	/**
	 * Null, decimals such as "12.5" and values beyond int range all give 0. The none text is not
	 * checked here.
	 */
	public static int GetDataInt(Object data){
		int iData = 0;
		
		try{
			if(data != null){
				iData = Integer.parseInt(data.toString().trim());
			}
		}catch (Exception e) {
			iData = 0;
		}
		
		return iData;
	}
	
	public static long GetDataLong(Object data){
		long lData = 0;
		
		try{
			if(data != null){
				lData = Long.parseLong(data.toString().trim());
			}
		}catch (Exception e) {
			lData = 0;
		}
		
		return lData;
	}
	
	/**
	 * The text NaN parses to Float.NaN here, not 0.
	 */
	public static float GetDataFloat(Object data){
		float fData = 0;
		
		try{
			if(data != null){
				fData = Float.parseFloat(data.toString().trim());
			}
		}catch (Exception e) {
			fData = 0.0F;
		}
		
		return fData;
	}
	
	/**
	 * Compares the untrimmed text with the none text, unlike GetDataString. For example, "007"
	 * shows as "7". Failures print a stack trace and give the default.
	 */
	public static String GetDataIntShow(Object data){
		String dataShow = HTUtilData.defaultValue;
		int iData = 0;
		
		try{
			if(data != null && !data.toString().equals(HTUtilData.noneValue)){
				iData = Integer.parseInt(data.toString().trim());
				dataShow = String.valueOf(iData);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		return dataShow;
	}
	
	public static String GetDataFloatShow(Object data, String format){
		String dataShow = HTUtilData.defaultValue;
		float fData = 0.0F;
		
		try{
			if(data != null && !data.toString().equals(HTUtilData.noneValue)){
				fData = Float.parseFloat(data.toString().trim());
				// For example, "3.14159" with "%.2f" gives "3.14"; the decimal separator follows
				// the default locale.
				dataShow = String.format(format, fData);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return dataShow;
	}
	
	/**
	 * Keeps the first iValidCount digits and truncates the rest. For example, 1212.12345 with 3
	 * becomes 121.2 with iTime 1, which floors to 121 and gives 1210. 0 gives 0, and a negative
	 * value keeps the digits of its magnitude, so -1212.12345 gives -1210.
	 */
	public static double GetDataFloatValid(double dData, int iValidCount){
		if(dData == 0){
			return 0;
		}else if(dData < 0){
			return -GetDataFloatValid(-dData, iValidCount);
		}
		double dResult = 0;
		int iTime = 0;
		// The bounds are ints, so an iValidCount above 9 saturates iMax at Integer.MAX_VALUE.
		int iMax = (int) Math.pow(10, iValidCount);
		int iMin = (int) Math.pow(10, iValidCount - 1);
		
		if(dData >= iMax){
			while(dData >= iMax){
				dData /= 10.0;
				iTime++;
			}
		}else if(dData < iMin){
			while(dData < iMin){
				dData *= 10.0;
				iTime--;
			}
		}
		
		dResult = Math.floor(dData);
		
		double dAdjust = Math.pow(10, iTime);
		dResult *= dAdjust;
		
		return dResult;
	}
	
	/**
	 * 将字符串使用MD5算法转换为十六进制摘要
	 *
	 * @param orgData
	 */
	public static String GetDataMD5(String orgData){
		// Starts as the input, so any failure, including null input, returns the input unchanged.
		String resultData = orgData;
		
		try{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] md5Data = md5.digest(orgData.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(md5Data.length * 2);
			
			for (byte bData : md5Data){
				// Bytes under 0x10 get a leading zero, so a successful digest is 32 lowercase hex
				// characters.
				if ((bData & 0xFF) < 0x10)
					sb.append("0");
				sb.append(Integer.toHexString(bData & 0xFF));
			}
			
			resultData = sb.toString();
		}catch (Exception e){
			System.out.println(e.toString());
		}
		
		return resultData;
	}
	
	/**
	 * 获取混合字符串长度。(只是粗略计算，一般单字节字符对应1个长度，双字节、中文对应2个长度)
	 * @param source
	 */
	public static int getWordCount(String source) {
		int length = 0;
		
		for(int i = 0; i < source.length();i++) {
			// Counts per char. A surrogate pair adds 2 at its first index and 2 more for the lone
			// low surrogate, so one emoji counts 4, while "a中" counts 3.
			int codePoint= Character.codePointAt(source,i);
			
			if(codePoint >= 0 && codePoint <=255){
				length++;
			}else{
				length+=2;
			}
		}
		
		return length;
	}
	
	/**
	 * 获取混合字符串长度(使用正则表达式)
	 * @param source
	 */
	public static int getWordCountRegex(String source) {
		// The regex matches whole code points, so an emoji becomes a single ** and counts 2,
		// unlike in getWordCount.
		source  = source.replaceAll("[^\\x00-\\xff]", "**");
		
		return source.length();
	}
	
	public static void main(String[] args){
		// 12 with 3 scales up to 120 and back down, printing 12.0; 12.12345 prints about 12.1.
		System.out.println(HTUtilData.GetDataFloatValid(12, 3));
		System.out.println(HTUtilData.GetDataFloatValid(12.12345, 3));
		System.out.println(HTUtilData.GetDataFloatValid(1212.12345, 3));
	}
}
