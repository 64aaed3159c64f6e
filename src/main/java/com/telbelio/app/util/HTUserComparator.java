/*
 * Sorts user maps with the larger ISLINE value first, then by REALNAME ascending using
 * case-sensitive String comparison. A missing or non-numeric ISLINE counts as 0.
 */
package com.telbelio.app.util;

import java.util.Comparator;
import java.util.Map;

public class HTUserComparator implements Comparator<Map<String, String>> {
	public int compare(Map<String, String> map1, Map<String, String> map2) {
		int iResult = 0;
		
		int iIsLine1, iIsLine2;
		iIsLine1 = HTUtilData.GetDataInt(map1.get("ISLINE"));
		iIsLine2 = HTUtilData.GetDataInt(map2.get("ISLINE"));
		if(iIsLine1 != iIsLine2){
			iResult = -new Integer(iIsLine1).compareTo(new Integer(iIsLine2));
		}else{
			String vo1, vo2;
			vo1 = HTUtilData.GetDataString(map1.get("REALNAME"));
			vo2 = HTUtilData.GetDataString(map2.get("REALNAME"));
			iResult = vo1.compareTo(vo2);
		}
		
		return iResult;
	}

}
