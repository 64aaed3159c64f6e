/*
 * Checks the app's utility classes under Robolectric: reading an escaped XML web-service reply,
 * traffic counters, location and setting validity, stored settings and user, unread counters,
 * record conversions, map sorting, size and drawable helpers, data formatting and plain HTTP
 * fetches. Tests that read shared preferences first expect nothing stored, which holds because
 * Robolectric gives each test a fresh application. Several tests write through one utility
 * instance and read through a new one, so the values must come from storage.
 */
package com.telbelio.app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.sun.net.httpserver.HttpServer;
import com.telbelio.app.pojo.HTInfoChatGroup;
import com.telbelio.app.pojo.HTInfoChatUser;
import com.telbelio.app.pojo.HTInfoFlow;
import com.telbelio.app.pojo.HTInfoLoc;
import com.telbelio.app.pojo.HTInfoSetting;
import com.telbelio.app.pojo.HTInfoUser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HTUtilCoreTest {

	@Test
	public void webServiceReplyIsReadIntoItems() throws Exception {
		// The answer is a string element whose text is escaped XML; getString undoes one level of
		// escaping, so "a &amp;amp; b" becomes "a &amp; b", and the parser undoes the next, giving
		// "a & b".
		String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
				+ "&lt;Root&gt;&lt;Item&gt;&lt;CODE&gt;1&lt;/CODE&gt;&lt;MSG&gt;a &amp;amp; b&lt;/MSG&gt;&lt;/Item&gt;"
				+ "&lt;Item&gt;&lt;CODE&gt;2&lt;/CODE&gt;&lt;/Item&gt;&lt;/Root&gt;</string>";
		String payload = HTUtilXMLString.getString(new ByteArrayInputStream(reply.getBytes("UTF-8")));
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		// Collects one map per Item under Root, keeping only the CODE and MSG fields; the second
		// Item has no MSG and is still collected.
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
		// Nothing is stored yet, so there is no flow at all rather than a zeroed one.
		assertNull(flowUtil.getFlow());

		flowUtil.saveFlow(new HTInfoFlow(10, 2, 1, 1, 5, 1, 1, 0));
		// Read through a new instance so the counters must come from the preferences.
		HTInfoFlow flow = new HTUtilFlow(context).getFlow();
		assertEquals(10, flow.getTotalFlow());
		assertEquals(5, flow.getMonthFlow());
		assertEquals(1, flow.getMonthPic());

		// Writing a past month into the stored month key makes the next read see a new month: the
		// totals stay while each monthly counter checked drops to 0.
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
		// Only GPS fields are set, so the MPS check still refuses.
		assertFalse(HTUtilLoc.IsMPSAvailable(loc));

		// A longitude of 190 is outside ±180 and is refused though the fix is fresh.
		loc.setGpsLon("190.000000");
		assertFalse(HTUtilLoc.IsGPSAvailable(loc));

		loc.setGpsLon("114.300000");
		// Older than TS_EPS by one second, so the fix counts as stale.
		loc.setGpsTimeStamp(new Date().getTime() - HTInfoLoc.TS_EPS - 1000);
		assertFalse(HTUtilLoc.IsGPSAvailable(loc));

		loc.setMpsLat("30.500000");
		loc.setMpsLon("114.300000");
		loc.setMpsTimeStamp(new Date().getTime());
		assertTrue(HTUtilLoc.IsMPSAvailable(loc));
	}

	@Test
	public void settingsAreSavedReadAndChecked() {
		Context context = RuntimeEnvironment.getApplication();
		HTUtilSetting util = new HTUtilSetting(context);
		assertFalse(util.isSettingAvailable(util.getSetting()));

		HTInfoSetting setting = new HTInfoSetting();
		setting.setService("127.0.0.1:8080");
		setting.setUsername("al");
		setting.setPassword("pw");
		setting.setGpsFlag(true);
		setting.setGpsFreq(30);
		setting.setMapLat(30.5f);
		setting.setMapLon(114.3f);
		setting.setMapLevel(9);
		setting.setMapLevelLoc(15);
		setting.setComName("com.telbelio");
		setting.setClassName("com.telbelio.Main");
		assertTrue(util.saveSetting(setting));

		HTInfoSetting read = new HTUtilSetting(context).getSetting();
		// The port is taken from the part of the service after the colon.
		assertEquals(8080, read.getPort());
		assertEquals("pw", read.getPassword());
		assertTrue(read.getGpsFlag());
		assertEquals(30, read.getGpsFreq());
		assertEquals(114.3f, read.getMapLon(), 0f);
		assertEquals(15, read.getMapLevelLoc());
		assertEquals("com.telbelio.Main", read.getClassName());
		assertTrue(util.isSettingAvailable(read));

		// A latitude of 95 lies beyond 90 and fails; the next cases fail with a service of plain
		// text and with an empty username.
		read.setMapLat(95f);
		assertFalse(util.isSettingAvailable(read));
		read.setMapLat(30.5f);
		read.setService("server");
		assertFalse(util.isSettingAvailable(read));
		read.setService("127.0.0.1");
		read.setUsername("");
		assertFalse(util.isSettingAvailable(read));
	}

	@Test
	public void loggedInUserIsSavedAndReadBack() {
		Context context = RuntimeEnvironment.getApplication();
		HTUtilUser util = new HTUtilUser(context);
		assertFalse(util.isUserAvailable(util.getUser()));

		HTInfoUser user = new HTInfoUser();
		user.setUserID(7);
		user.setUserKey("key");
		user.setUserRID(3);
		user.setUserRealname("Alice Smith");
		user.setUsername("alice");
		user.setPassword("pw");
		user.setUserService("127.0.0.1:8080");
		user.setUserRgncd("420100");
		user.setUserModules("m1,m2");
		assertTrue(util.saveUser(user));

		HTInfoUser read = new HTUtilUser(context).getUser();
		assertEquals("Alice Smith", read.getUserRealname());
		assertEquals("alice", read.getUsername());
		assertEquals("pw", read.getPassword());
		assertEquals(3, read.getUserRID());
		assertEquals("420100", read.getUserRgncd());
		assertEquals("m1,m2", read.getUserModules());
		assertTrue(util.isUserAvailable(read));
		// An empty key alone is enough to make the user unusable.
		read.setUserKey("");
		assertFalse(util.isUserAvailable(read));
	}

	@Test
	public void unreadCountsAddUpPerPeerServiceAndUser() {
		HTUtilMsg util = new HTUtilMsg(RuntimeEnvironment.getApplication());
		// Counts are kept per service, user, peer service and peer id: (5, psvc, 9) twice gives 2,
		// (5, psvc, 12) and (5, psvc2, 9) one each, and user 55 one. So psvc under user 5 totals 2
		// + 1 = 3, all of user 5 totals 4, and resetting (psvc, 9) leaves 4 - 2 = 2 while user 55
		// keeps 1.
		util.updateMsgCount("svc", 5, "psvc", 9);
		util.updateMsgCount("svc", 5, "psvc", 9);
		util.updateMsgCount("svc", 5, "psvc", 12);
		util.updateMsgCount("svc", 5, "psvc2", 9);
		util.updateMsgCount("svc", 55, "psvc", 9);

		assertEquals(2, util.getMsgCount("svc", 5, "psvc", 9));
		assertEquals(3, util.getMsgCountService("svc", 5, "psvc"));
		assertEquals(4, util.getMsgCountAll("svc", 5));
		util.resetMsgCount("svc", 5, "psvc", 9);
		assertEquals(0, util.getMsgCount("svc", 5, "psvc", 9));
		assertEquals(2, util.getMsgCountAll("svc", 5));
		assertEquals(1, util.getMsgCountAll("svc", 55));
	}

	@Test
	public void chatGroupAndChatUserSurviveTheMapRoundTrip() {
		HTInfoChatGroup group = new HTInfoChatGroup();
		group.setDomain("dm");
		group.setDomainUID(5);
		group.setID(77);
		group.setName("team");
		group.setIntro("about");
		group.setOwnUID(9);
		group.setFlagPublic(1);
		group.setRemark("rmk");
		HTInfoChatGroup g = HTUtilMsg.Map2ChatGroup(HTUtilMsg.ChatGroup2Map(group));
		assertEquals("dm", g.getDomain());
		assertEquals(5, g.getDomainUID());
		assertEquals(77, g.getID());
		assertEquals("team", g.getName());
		assertEquals("about", g.getIntro());
		assertEquals(9, g.getOwnUID());
		assertEquals(1, g.getFlagPublic());
		assertEquals("rmk", g.getRemark());

		HTInfoChatUser user = new HTInfoChatUser();
		user.setDomain("dm");
		user.setDomainUID(5);
		user.setID(9);
		user.setRealname("Bob");
		user.setDepart("ops");
		user.setTel("123");
		user.setRemark("rmk");
		HTInfoChatUser u = HTUtilMsg.Map2ChatUser(HTUtilMsg.ChatUser2Map(user));
		assertEquals(5, u.getDomainUID());
		assertEquals(9, u.getID());
		assertEquals("Bob", u.getRealname());
		assertEquals("ops", u.getDepart());
		assertEquals("123", u.getTel());
		assertEquals("rmk", u.getRemark());
		// Null converts to null in both directions.
		assertNull(HTUtilMsg.ChatGroup2Map(null));
		assertNull(HTUtilMsg.Map2ChatUser(null));
	}

	/**
	 * Builds a map from alternating keys and values; an odd count throws when the last key has no
	 * value.
	 */
	private static Map<String, String> row(String... keyValues) {
		Map<String, String> row = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			row.put(keyValues[i], keyValues[i + 1]);
		}
		return row;
	}

	/**
	 * Sorts a copy, so every assertion starts from the same input order, and returns one field's
	 * values in sorted order.
	 */
	private static List<String> sorted(List<Map<String, String>> rows, Comparator<Map<String, String>> comparator, String field) {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>(rows);
		Collections.sort(copy, comparator);
		List<String> values = new ArrayList<String>();
		for (Map<String, String> row : copy) {
			values.add(row.get(field));
		}
		return values;
	}

	@Test
	public void mapListsSortByIntFloatOrTextEitherWay() {
		List<Map<String, String>> rows = Arrays.asList(row("N", "10", "F", "2.5", "S", "beta"),
				row("N", "9", "F", "10.25", "S", "Alpha"), row("N", "x", "S", "gamma"));
		// Numeric, not textual: 9 comes before 10, and the row whose N is "x" sorts ahead of both.
		assertEquals(Arrays.asList("gamma", "Alpha", "beta"), sorted(rows, new HTMapComparator("N", HTMapComparator.KIND_INT), "S"));
		assertEquals(Arrays.asList("beta", "Alpha", "gamma"),
				sorted(rows, new HTMapComparator("N", HTMapComparator.KIND_INT, HTMapComparator.ORDER_DESC), "S"));
		// The row without F sorts first, then 2.5 and 10.25; each descending form reverses its
		// order.
		assertEquals(Arrays.asList("gamma", "beta", "Alpha"), sorted(rows, new HTMapComparator("F", HTMapComparator.KIND_FLT), "S"));
		assertEquals(Arrays.asList("Alpha", "beta", "gamma"),
				sorted(rows, new HTMapComparator("F", HTMapComparator.KIND_FLT, HTMapComparator.ORDER_DESC), "S"));
		// The one-argument form sorts by text, ascending.
		assertEquals(Arrays.asList("Alpha", "beta", "gamma"), sorted(rows, new HTMapComparator("S"), "S"));
		assertEquals(Arrays.asList("gamma", "beta", "Alpha"),
				sorted(rows, new HTMapComparator("S", HTMapComparator.KIND_STR, HTMapComparator.ORDER_DESC), "S"));

		List<Map<String, String>> users = Arrays.asList(row("ISLINE", "0", "REALNAME", "Ann"),
				row("ISLINE", "1", "REALNAME", "Zed"), row("ISLINE", "1", "REALNAME", "Bob"));
		// Users with ISLINE 1 come first, sorted by realname, and the one with 0 comes last.
		assertEquals(Arrays.asList("Bob", "Zed", "Ann"), sorted(users, new HTUserComparator(), "REALNAME"));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void sizesListHeightAndDrawablesAreComputed() {
		final Context context = RuntimeEnvironment.getApplication();
		// hdpi has density 1.5: 11 dip is 16.5 px, rounded to 17 rather than cut to 16, and 30 px
		// is 20 dip.
		assertEquals(17, HTUtilSize.GetPxFromDip(context, 11));
		assertEquals(20f, HTUtilSize.GetDipFromPx(context, 30), 0.001f);

		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context, 0, Arrays.asList("a", "b", "c")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(context);
				row.setMinimumHeight(40);
				return row;
			}
		});
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setDividerHeight(1);
		listView.setPadding(0, 5, 0, 3);
		HTUtilCom.SetListViewHeightBasedOnChildren(listView);
		// Three rows of 40, two dividers of 1 between them, and padding 5 + 3: 130.
		assertEquals(3 * 40 + 2 + 8, listView.getLayoutParams().height);
		// an empty list with no padding is 0 high, not -1 (MATCH_PARENT)
		listView.setAdapter(new ArrayAdapter<String>(context, 0, new ArrayList<String>()));
		listView.setPadding(0, 0, 0, 0);
		HTUtilCom.SetListViewHeightBasedOnChildren(listView);
		assertEquals(0, listView.getLayoutParams().height);

		Bitmap source = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
		Drawable drawable = new BitmapDrawable(context.getResources(), source);
		Bitmap bitmap = HTUtilCom.DrawableToBitmap(drawable);
		// The bitmap takes the drawable's intrinsic size, so the expectation follows the drawable
		// rather than the source bitmap's 100 by 80.
		assertEquals(drawable.getIntrinsicWidth(), bitmap.getWidth());
		assertEquals(drawable.getIntrinsicHeight(), bitmap.getHeight());
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());

		// Scale 0.5 halves both sides, and 128 becomes the drawable's alpha.
		BitmapDrawable half = (BitmapDrawable) HTUtilCom.ResetDrawable(drawable, 0.5f, 128);
		assertEquals(drawable.getIntrinsicWidth() / 2, half.getBitmap().getWidth());
		assertEquals(drawable.getIntrinsicHeight() / 2, half.getBitmap().getHeight());
		assertEquals(128, half.getAlpha());
	}

	@Test
	public void dataIsShownValidatedHashedAndCounted() {
		// The show helpers trim, and give empty text for "NaN", null or text that is not an
		// integer.
		assertEquals("x", HTUtilData.GetDataString(" x "));
		assertEquals("", HTUtilData.GetDataString("NaN"));
		assertEquals("7", HTUtilData.GetDataIntShow(" 007"));
		assertEquals("", HTUtilData.GetDataIntShow("NaN"));
		assertEquals("", HTUtilData.GetDataIntShow("1.5"));
		assertEquals("3.14", HTUtilData.GetDataFloatShow("3.14159", "%.2f"));
		assertEquals("", HTUtilData.GetDataFloatShow(null, "%.2f"));
		// Keeps three significant digits by cutting, not rounding: 1212.12345 becomes 1210 and
		// 12.19 becomes 12.1, while 12 stays 12.
		assertEquals(1210.0, HTUtilData.GetDataFloatValid(1212.12345, 3), 1e-9);
		assertEquals(12.1, HTUtilData.GetDataFloatValid(12.19, 3), 1e-9);
		assertEquals(12.0, HTUtilData.GetDataFloatValid(12, 3), 1e-9);
		// zero and negative values return instead of looping forever
		assertEquals(0.0, HTUtilData.GetDataFloatValid(0, 3), 1e-9);
		assertEquals(-1210.0, HTUtilData.GetDataFloatValid(-1212.12345, 3), 1e-9);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HTUtilData.GetDataMD5("abc"));
		// Two ASCII letters count 1 each and the two other characters 2 each, 6 in total, by both
		// methods.
		assertEquals(6, HTUtilData.getWordCount("ab\u4e2d\u6587"));
		assertEquals(6, HTUtilData.getWordCountRegex("ab\u4e2d\u6587"));
	}

	@Test
	public void webContentAndFilesAreFetchedOverHttp() throws Exception {
		final byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		// A loopback server on a free port: /page answers GBK text with CRLF and LF line ends,
		// /missing answers 404, any other path the 3000 data bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals("/page") ? "\u7b2c\u4e00\r\nline two\n".getBytes("GBK") : data;
			if (path.equals("/missing")) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			// The text is decoded as GBK and both line breaks are dropped, so the lines join.
			assertEquals("\u7b2c\u4e00line two", HTUtilNet.GetWebCont(base + "/page", "GBK"));
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "f.bin");
			assertTrue(HTUtilNet.GetFile(base + "/file", file.getPath()));
			assertArrayEquals(data, Files.readAllBytes(file.toPath()));
			try {
				// A 404 is reported by throwing rather than by an empty result, and GetFile does
				// the same.
				HTUtilNet.GetWebCont(base + "/missing", "UTF-8");
				fail();
			} catch (RuntimeException expected) {
			}
			try {
				HTUtilNet.GetFile(base + "/missing", file.getPath() + "2");
				fail();
			} catch (RuntimeException expected) {
			}
		} finally {
			// Stopped with no delay even when an assertion fails.
			server.stop(0);
		}
	}
}
