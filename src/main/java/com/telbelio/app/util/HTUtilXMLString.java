/*
 * Reads a web-service reply whole and decodes it with the given charset, UTF-8 by default. When
 * the reply's root element is string, only that element's text is returned; any other body comes
 * back unchanged.
 */
package com.telbelio.app.util;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * 描述：Web服务返回值工具类，取出根节点string中的内容
 */
public class HTUtilXMLString {

	public static String getString(InputStream is) throws Exception {
		return getString(is, "UTF-8");
	}

	public static String getString(InputStream is, String charsetName) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The finally block closes the stream even when a read fails.
			is.close();
		}
		String body = out.toString(charsetName);

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(body));
			// nextTag skips the XML declaration and whitespace before the root. A non-XML body
			// makes it throw, and nextText throws when the element has child elements; both fall
			// through to the raw body.
			if (parser.nextTag() == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
				return parser.nextText();
			}
		} catch (Exception e) {
			// Shows up only while HTUtilLog's flag is on.
			HTUtilLog.Log("HTUtilXMLString", "Not a string element: " + e.getMessage());
		}

		return body;
	}
}
