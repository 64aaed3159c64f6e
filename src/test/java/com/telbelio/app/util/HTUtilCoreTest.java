package com.telbelio.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.telbelio.app.pojo.HTInfoFlow;
import com.telbelio.app.pojo.HTInfoLoc;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTUtilCoreTest {

	@Test
	public void webServiceReplyIsReadIntoItems() throws Exception {
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
				+ "&lt;Root&gt;&lt;Item&gt;&lt;CODE&gt;1&lt;/CODE&gt;&lt;MSG&gt;a &amp;amp; b&lt;/MSG&gt;&lt;/Item&gt;"
				+ "&lt;Item&gt;&lt;CODE&gt;2&lt;/CODE&gt;&lt;/Item&gt;&lt;/Root&gt;</string>";
		String payload = HTUtilXMLString.getString(new ByteArrayInputStream(reply.getBytes("UTF-8")));
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		HTUtilXMLParser.GetStreamData(new ByteArrayInputStream(payload.getBytes("UTF-8")), "Root", "Item",
				new ArrayList<String>(Arrays.asList("CODE", "MSG")), items);

		assertEquals(2, items.size());
		assertEquals("1", items.get(0).get("CODE"));
		assertEquals("a & b", items.get(0).get("MSG"));
		assertEquals("2", items.get(1).get("CODE"));
		// a body that is no string element comes back as it is
		assertEquals("[{\"U\":1}]", HTUtilXMLString.getString(new ByteArrayInputStream("[{\"U\":1}]".getBytes("UTF-8"))));
	}

	@Test
	public void flowKeepsCountersAndStartsANewMonth() {
		Context context = RuntimeEnvironment.getApplication();
		HTUtilFlow flowUtil = new HTUtilFlow(context);
		assertNull(flowUtil.getFlow());

		flowUtil.saveFlow(new HTInfoFlow(10, 2, 1, 1, 5, 1, 1, 0));
		HTInfoFlow flow = new HTUtilFlow(context).getFlow();
		assertEquals(10, flow.getTotalFlow());
		assertEquals(5, flow.getMonthFlow());
		assertEquals(1, flow.getMonthPic());

		context.getSharedPreferences("HTApp_Share_Flow", Context.MODE_PRIVATE).edit().putString("Flow_Month", "200001").commit();
		flow = flowUtil.getFlow();
		assertEquals(10, flow.getTotalFlow());
		assertEquals(2, flow.getTotalCount());
		assertEquals(0, flow.getMonthFlow());
		assertEquals(0, flow.getMonthCount());
		assertEquals(0, flow.getMonthPic());
	}

	@Test
	public void locationIsRefusedWhenEmptyOutOfRangeOrOld() {
		HTInfoLoc loc = new HTInfoLoc();
		assertFalse(HTUtilLoc.IsGPSAvailable(null));
		assertFalse(HTUtilLoc.IsGPSAvailable(loc));

		loc.setGpsLat("30.500000");
		loc.setGpsLon("114.300000");
		loc.setGpsTimeStamp(new Date().getTime());
		assertTrue(HTUtilLoc.IsGPSAvailable(loc));
		assertFalse(HTUtilLoc.IsMPSAvailable(loc));

		loc.setGpsLon("190.000000");
		assertFalse(HTUtilLoc.IsGPSAvailable(loc));

		loc.setGpsLon("114.300000");
		loc.setGpsTimeStamp(new Date().getTime() - HTInfoLoc.TS_EPS - 1000);
		assertFalse(HTUtilLoc.IsGPSAvailable(loc));

		loc.setMpsLat("30.500000");
		loc.setMpsLon("114.300000");
		loc.setMpsTimeStamp(new Date().getTime());
		assertTrue(HTUtilLoc.IsMPSAvailable(loc));
	}
}
