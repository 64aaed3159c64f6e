/*
 * Turns XML into a list of maps, one per element named childTag, each holding the trimmed text of
 * those child elements whose names appear in tags. Both methods walk pull-parser events the same
 * way: a childTag start opens a map, a listed tag start reads its text into that map, and a
 * childTag end appends the map to listData. The stream version logs errors and closes the stream
 * in all cases, while the reader version wraps any error in a RuntimeException.
 */
package com.telbelio.app.util;

import android.util.Xml;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 描述：XML解析工具类
 */
public class HTUtilXMLParser {
	/**
	 * 解析字节流为动态数组
	 * @param stream  			输入字节流
	 * @param rootTag 			根节点
	 * @param childTag 			子节点
	 * @param tags				需要获取的节点名称
	 * @param listData			获得的列表数据
	 */
	public static void GetStreamData(InputStream stream, String rootTag, String childTag, ArrayList<String> tags, ArrayList<HashMap<String, String>> listData) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			// The byte stream is decoded as UTF-8.
			parser.setInput(stream, "UTF-8");  
			String tag ="";
			int type = parser.getEventType();//获得事件类型
			HashMap<String, String> infoMap = null;
			while(type != XmlPullParser.END_DOCUMENT){
				switch(type) {
					case XmlPullParser.START_DOCUMENT:
						if (listData == null) {
							listData = new ArrayList<HashMap<String, String>>();
						}
						
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						// Names compare ignoring case, so <Item> matches childTag "item", and
						// listed tags outside any childTag element are skipped because infoMap is
						// null there.
						if (tag.equalsIgnoreCase(childTag)) {
							infoMap = new HashMap<String, String>();
						} else if (infoMap != null) {							
							int tagIndex = -1;
					        for( int i = 0; i < tags.size(); i++) {
					        	if (tag.equalsIgnoreCase(tags.get(i))) {
					        		tagIndex = i;
					        		break;
					        	}
					        }  
					        
					        if (tagIndex >= 0) {
					        	String value = parser.nextText();
					        	// The key is the spelling from tags, not the document's, so <NAME>
					        	// with the entry "name" is stored under "name". nextText also
					        	// consumes the end tag, and it throws if the element holds nested
					        	// elements.
					        	infoMap.put(tags.get(tagIndex), value.trim());
					        }
						}
						
						break;
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						// A childTag end with no open map is ignored.
						if (tag.equalsIgnoreCase(childTag) && infoMap != null) {
							listData.add(infoMap);
							infoMap = null;
						}
						
						break;
				}
				
				type = parser.next();
			} 
		} catch (Exception e) {
			// Parsing stops here; maps already appended stay in listData, and a partly filled open
			// map is dropped.
			e.printStackTrace();
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * 解析字符流为动态数组，解析失败时抛出RuntimeException（经HTUtilNet.GetWebServiceData抛给调用者）
	 * @param reader  			输入字符流
	 * @param rootTag 			根节点
	 * @param childTag 			子节点
	 * @param tags				需要获取的节点名称
	 * @param listData			获得的列表数据
	 */
	public static void GetReaderData(StringReader reader, String rootTag, String childTag, ArrayList<String> tags, ArrayList<HashMap<String, String>> listData) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(reader);  
			String tag ="";
			int type = parser.getEventType();//获得事件类型
			HashMap<String, String> infoMap = null;
			while(type != XmlPullParser.END_DOCUMENT){
				switch(type) {
					case XmlPullParser.START_DOCUMENT:
						if (listData == null) {
							listData = new ArrayList<HashMap<String, String>>();
						}
						
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if (tag.equalsIgnoreCase(childTag)) {
							infoMap = new HashMap<String, String>();
						} else if (infoMap != null) {							
							int tagIndex = -1;
					        for( int i = 0; i < tags.size(); i++) {
					        	if (tag.equalsIgnoreCase(tags.get(i))) {
					        		tagIndex = i;
					        		break;
					        	}
					        }  
					        
					        if (tagIndex >= 0) {
					        	String value = parser.nextText();
					        	infoMap.put(tags.get(tagIndex), value.trim());
					        }
						}
						
						break;
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						if (tag.equalsIgnoreCase(childTag) && infoMap != null) {
							listData.add(infoMap);
							infoMap = null;
						}
						
						break;
				}
				
				type = parser.next();
			} 

			// The reader is closed only when parsing finishes without error.
			reader.close();
		} catch (Exception e) {
			throw new RuntimeException("数据解析失败!", e);
		}
		
	}
}
