/*
 * Orders maps of strings by one named field, read as an int, a float or a lowercased string,
 * sorted ascending or descending. Each value goes through HTUtilData. A missing or unparsable
 * number therefore compares as 0, and a missing string compares as the HTUtilData default text.
 */
package com.telbelio.app.util;

import java.util.Comparator;
import java.util.Map;

public class HTMapComparator implements Comparator<Map<String, String>>{
	public static final int ORDER_ASC = 1;
	public static final int ORDER_DESC = 2;
	
	public static final int KIND_INT = 1;
	public static final int KIND_FLT = 2;
	public static final int KIND_STR = 3;
	
	private String fieldName = "";
	/**
	 * Only ORDER_ASC and ORDER_DESC are handled; any other value makes compare return 0, so every
	 * pair counts as equal.
	 */
	private int order;
	/**
	 * Any kind other than KIND_INT or KIND_FLT is compared as a string.
	 */
	private int kind;
	
	public HTMapComparator(String fieldName, int kind, int order){
		this.fieldName = fieldName;
		this.kind = kind;
		this.order = order;
	}
	
	public HTMapComparator(String fieldName, int kind){
		this.fieldName = fieldName;
		this.kind = kind;
		this.order = ORDER_ASC;
	}
	
	public HTMapComparator(String fieldName){
		this.fieldName = fieldName;
		this.kind = KIND_STR;
		this.order = ORDER_ASC;
	}
	
	public int compare(Map<String, String> map1, Map<String, String> map2) {
		int iResult = 0;
		
		if(this.order == ORDER_ASC){
			if(this.kind == KIND_INT){
				Integer vo1, vo2;
				vo1 = new Integer(HTUtilData.GetDataInt(map1.get(this.fieldName)));
				vo2 = new Integer(HTUtilData.GetDataInt(map2.get(this.fieldName)));
				iResult = vo1.compareTo(vo2);
			}else if(this.kind == KIND_FLT){
				Float vo1, vo2;
				vo1 = new Float(HTUtilData.GetDataFloat(map1.get(this.fieldName)));
				vo2 = new Float(HTUtilData.GetDataFloat(map2.get(this.fieldName)));
				iResult = vo1.compareTo(vo2);
			}else{
				// Numbers compared under KIND_STR are treated as text, so "10" sorts before "9".
				String vo1, vo2;
				vo1 = HTUtilData.GetDataString(map1.get(this.fieldName)).toLowerCase();
				vo2 = HTUtilData.GetDataString(map2.get(this.fieldName)).toLowerCase();
				iResult = vo1.compareTo(vo2);
			}
		}else if(this.order == ORDER_DESC){
			if(this.kind == KIND_INT){
				Integer vo1, vo2;
				vo1 = new Integer(HTUtilData.GetDataInt(map1.get(this.fieldName)));
				vo2 = new Integer(HTUtilData.GetDataInt(map2.get(this.fieldName)));
				iResult = -vo1.compareTo(vo2);
			}else if(this.kind == KIND_FLT){
				Float vo1, vo2;
				vo1 = new Float(HTUtilData.GetDataFloat(map1.get(this.fieldName)));
				vo2 = new Float(HTUtilData.GetDataFloat(map2.get(this.fieldName)));
				iResult = -vo1.compareTo(vo2);
			}else{
				String vo1, vo2;
				vo1 = HTUtilData.GetDataString(map1.get(this.fieldName)).toLowerCase();
				vo2 = HTUtilData.GetDataString(map2.get(this.fieldName)).toLowerCase();
				iResult = -vo1.compareTo(vo2);
			}
		}
		
		return iResult;
	}
}
