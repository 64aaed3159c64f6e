/*
 * Drives HTMainEngine through its public calls against an InspectServer whose ports are read back
 * after it starts, while Rec handlers record every message the engine posts. setUp does the wiring
 * once per class, because the engine singleton keeps its first context: it starts the server,
 * enables location, points the engine at the server's ports, shortens its intervals and registers
 * two accounts. Each test logs in, makes an engine call, then polls with await until an expected
 * message code or server state appears. Methods run in name order, so later tests inherit the
 * accounts, uploads and server state left by earlier ones.
 */
package com.telbelio.app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.baidu.location.LocationClient;
import com.telbelio.app.dao.HTDaoAlert;
import com.telbelio.app.dao.HTDaoEvent;
import com.telbelio.app.dao.HTDaoLoc;
import com.telbelio.app.dao.HTDaoMsg;
import com.telbelio.app.dao.HTDaoRes;
import com.telbelio.app.pojo.HTInfoEvent;
import com.telbelio.app.pojo.HTInfoMsg;
import com.telbelio.app.pojo.HTInfoRes;
import com.telbelio.app.pojo.HTInfoSetting;
import com.telbelio.app.pojo.HTInfoUser;
import com.telbelio.app.util.HTUtilFlow;
import com.telbelio.app.util.HTUtilMedia;
import com.telbelio.app.util.HTUtilMsg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.InspectServer;

/**
 * The engine's jobs through HTMainEngine's public calls against the stand-in server on free
 * loopback ports. The engine is a process singleton that keeps its first context, so the jobs run in order in
 * this one class, on that context.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HTMainEngineTest {

	/** Records what a handler of the engine gets. */
	static class Rec extends Handler {
		/**
		 * Copy-on-write, so await's predicates can iterate the list while handleMessage keeps
		 * adding to it, without a ConcurrentModificationException.
		 */
		final List<Message> got = new CopyOnWriteArrayList<Message>();

		Rec() {
			// Bound to the main looper, so recorded messages arrive only when await idles that
			// looper through its shadow.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// The looper recycles a Message after dispatch, so a copy is stored; keeping msg
			// itself would let its fields be overwritten later.
			got.add(Message.obtain(msg));
		}

		/**
		 * Codes in arrival order, for example [11, 12, 14, 15] after the successful login in a02.
		 */
		List<Integer> whats() {
			List<Integer> w = new ArrayList<Integer>();
			for (Message m : got) {
				w.add(m.what);
			}
			return w;
		}

		/**
		 * Returns the earliest message with that code, or null if none has arrived.
		 */
		Message first(int what) {
			for (Message m : got) {
				if (m.what == what) {
					return m;
				}
			}
			return null;
		}
	}

	static InspectServer server;
	static Application app;
	static HTMainEngine engine;
	static String imei;
	/**
	 * User IDs the server returned when setUp registered the two accounts; tests use them as
	 * message targets and server lookup keys.
	 */
	static int ann, bob;
	/**
	 * Static and final, so the same recorders stay installed on the engine for every test; each
	 * test clears got before the step it checks.
	 */
	static final Rec loginH = new Rec(), msgH = new Rec(), userH = new Rec(), dataH = new Rec(), flowH = new Rec(), locH = new Rec();

	@Before
	public void setUp() throws Exception {
		// Later tests find engine set and return at once, reusing the server, the accounts and the
		// handlers wired here.
		if (engine != null) {
			return;
		}
		// The ports are never hard-coded: every setter below takes them from the server's getters.
		server = new InspectServer(0, 0, 0, 0);
		server.start();
		app = RuntimeEnvironment.getApplication();
		// Permissions and an enabled network provider let the engine register its location
		// listener at login; a23 counts those listeners.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		engine = HTMainEngine.GetInstance(app);
		HTMainEngine.SetServerDefault(service());
		HTMainEngine.SetPortRes(server.getResPort());
		HTMainEngine.SetPortUser(server.getUserPort());
		HTMainEngine.SetPortMsg(server.getMsgPort());
		HTMainEngine.SetMPSBLocEnabled(true);
		// Short intervals make the engine's periodic work, such as repeated location saves in a08,
		// show up within await's 15-second window.
		engine.changeIntv(50L, 200L, 200L, 50L);
		engine.setHandlerLogin(loginH);
		engine.setHandlerMsg(msgH);
		engine.setHandlerUser(userH);
		engine.setHandlerData(dataH);
		engine.setHandlerFlow(flowH);
		engine.setHandlerLoc(locH);
		// Captured before a01 changes the telephony device ID, so it holds the value returned
		// while no device ID is set.
		imei = engine.getEngineIMEI();
		ann = register("ann", "Ann", "Roads");
		bob = register("bob", "Bob", "Water");
	}

	@AfterClass
	public static void tearDown() {
		engine.logout();
		server.stop();
	}

	static String service() {
		return "127.0.0.1:" + server.getHttpPort();
	}

	static int register(String name, String realName, String depart) {
		// The first row of the reply carries CODE and UID; CODE "1" is treated as success here,
		// while a10 shows a repeated name gives "-102".
		HashMap<String, String> r = engine.userRegister(service(), name, name + "-pw", "420100", realName, "139", depart).get(0);
		assertEquals("1", r.get("CODE"));
		return Integer.parseInt(r.get("UID"));
	}

	/**
	 * Polls every 20 ms for up to 15 s. Each round idles the main looper first, so messages the
	 * engine posted to the Rec handlers are delivered before the condition is checked; on timeout
	 * the test fails with the label.
	 */
	static void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Logs in as an app does (settings, relogin) and waits for the code given. */
	static Message login(String name, String password, String imeiIn, int code) throws InterruptedException {
		HTInfoSetting setting = new HTInfoSetting();
		setting.setService(service());
		setting.setUsername(name);
		setting.setPassword(password);
		setting.setImei(imeiIn);
		setting.setGpsFlag(true);
		setting.setGpsFreq(1);
		engine.setInfoSetting(setting);
		// Cleared before relogin, so codes left from an earlier login cannot satisfy the wait.
		loginH.got.clear();
		engine.relogin();
		// Other codes may arrive as well; the message returned is the first one carrying the
		// requested code.
		await("login code " + code, () -> loginH.whats().contains(code));
		return loginH.first(code);
	}

	static HTInfoUser loginAs(String name) throws InterruptedException {
		login(name, name + "-pw", imei, 15);
		HTInfoUser user = engine.getInfoUser();
		// Code 15 alone is not enough: the wait continues until the server counts the user online,
		// which a02 ties to the long-socket heartbeat.
		await(name + " online", () -> server.isOnline(user.getUserID()));
		return user;
	}

	static File file(int size) throws Exception {
		File f = File.createTempFile("res", ".jpg");
		byte[] b = new byte[size];
		// Seeding Random with the size makes the content repeatable for a given size; assertHeld
		// compares it byte for byte with the server's copy.
		new Random(size).nextBytes(b);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(b);
		}
		return f;
	}

	static HTInfoRes res(HTInfoUser user, File f) {
		return new HTUtilMedia().createInfoRes(user, HTInfoRes.KIND_IMAGE, f.getPath(), "front", "30.5", "114.3");
	}

	static HTInfoEvent event(HTInfoUser user, String title) {
		return new HTUtilMedia().createInfoEvent(user, "420100", HTInfoEvent.KIND_IMAGE, "2", title, "deep hole", "left lane", "30.5", "114.3");
	}

	static HTInfoMsg msg(HTInfoUser from, int to, String text, File f) {
		// 201 is the code that b01 later reads back as Code on the receiving side.
		HTInfoMsg m = new HTUtilMedia().createInfoMsg(from, 201, to, "Bob", text, from.getUserID(), from.getUserRealname(), new Date().getTime());
		m.setServiceFrom(from.getUserService());
		if (f != null) {
			m.getArrRes().add(res(from, f));
		}
		return m;
	}

	static void assertHeld(File f, HTInfoRes r) throws Exception {
		// The resource's remote ID, parsed as an int, selects the server's record, whose held
		// bytes must equal the whole local file.
		assertTrue(Arrays.equals(Files.readAllBytes(f.toPath()), server.res(Integer.parseInt(r.getRemoteID())).bytes.toByteArray()));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void a01_imeiIsTheDeviceIdElseAStoredPseudoId() {
		assertTrue(imei.matches("\\d+"));
		assertEquals(imei, engine.getEngineIMEI());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// A device ID from the TelephonyManager takes precedence over the stored value.
		assertEquals("860000000000001", engine.getEngineIMEI());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// With the device ID cleared again, the engine falls back to the same all-digit ID it gave
		// before.
		assertEquals(imei, engine.getEngineIMEI());
	}

	@Test
	public void a02_loginStartsTheServices() throws Exception {
		Message ok = login("ann", "ann-pw", imei, 15);
		assertEquals(Arrays.asList(11, 12, 14, 15), loginH.whats());
		assertEquals("welcome Ann", ok.getData().getString("MSG"));
		HTInfoUser user = engine.getInfoUser();
		assertEquals(ann, user.getUserID());
		// The engine must keep the key the server issued for this login; a03 shows the server
		// blanks it on logout.
		assertEquals(server.userById(ann).key, user.getUserKey());
		assertEquals("Ann", user.getUserRealname());
		assertEquals("420100", user.getUserRgncd());
		await("long socket heartbeat", () -> server.isOnline(ann));
	}

	@Test
	public void a03_logoutStopsAndExits() throws Exception {
		loginAs("ann");
		engine.logout();
		await("17", () -> loginH.whats().contains(17));
		assertEquals("", server.userById(ann).key);
		await("socket closed", () -> !server.isOnline(ann));
	}

	@Test
	public void a04_uploadMediaData() throws Exception {
		HTInfoUser user = loginAs("ann");
		// Totals are read first because earlier tests may have uploaded, so only the increase is
		// checked.
		long flowBefore = engine.getInfoFlow().getTotalFlow(), picBefore = engine.getInfoFlow().getTotalPic();
		File f = file(5000);
		HTInfoEvent event = event(user, "Pothole");
		ArrayList<HTInfoRes> list = new ArrayList<HTInfoRes>(Arrays.asList(res(user, f)));
		dataH.got.clear();
		flowH.got.clear();
		engine.uploadMediaData(event, list);
		await("254", () -> dataH.whats().contains(254));
		assertEquals(Arrays.asList(253, 251), dataH.whats().subList(0, 2));
		// The second-to-last data message reports SendSize 5000, the full file size.
		assertEquals(5000L, dataH.got.get(dataH.got.size() - 2).getData().getLong("SendSize"));
		assertTrue(flowH.whats().contains(401));
		HTInfoEvent stored = new HTDaoEvent(app).queryEventById(event.getID());
		assertEquals(1, stored.getFlag());
		assertEquals("Pothole", server.event(Integer.parseInt(stored.getRemoteID())).get("title"));
		HTInfoRes r = list.get(0);
		assertHeld(f, r);
		// The server links the resource to the event's remote ID, so the event must reach the
		// server before its file.
		assertEquals(stored.getRemoteID(), server.res(Integer.parseInt(r.getRemoteID())).eid);
		assertEquals(1, new HTDaoRes(app).queryResByID(r.getID()).getFlag());
		// Flow grows by exactly the bytes sent (5000), and the persisted HTUtilFlow total must
		// match the engine's in-memory value.
		assertEquals(flowBefore + 5000, engine.getInfoFlow().getTotalFlow());
		assertEquals(engine.getInfoFlow().getTotalFlow(), new HTUtilFlow(app).getFlow().getTotalFlow());
		assertEquals(picBefore + 1, engine.getInfoFlow().getTotalPic());
		// without an event the files go up alone; one of them missing gives 255
		File f2 = file(1500);
		// The second entry points at a path that does not exist, which is what brings code 255
		// while the first file still uploads.
		ArrayList<HTInfoRes> alone = new ArrayList<HTInfoRes>(Arrays.asList(res(user, f2), res(user, new File(f2.getPath() + ".gone"))));
		dataH.got.clear();
		engine.uploadMediaData(null, alone);
		await("255 alone", () -> dataH.whats().contains(255));
		assertHeld(f2, alone.get(0));
		// An empty eid on the server shows a file sent without an event is stored unlinked.
		assertEquals("", server.res(Integer.parseInt(alone.get(0).getRemoteID())).eid);
	}

	@Test
	public void a05_uploadLiveWithTheMpsFix() throws Exception {
		loginAs("ann");
		locH.got.clear();
		// A fix pushed through LocationClient must produce code 403 before uploadLive is called,
		// so the live event carries that position.
		LocationClient.deliverLocation(30.25, 114.75);
		await("403", () -> locH.whats().contains(403));
		String id = engine.uploadLive("live now", "17");
		HashMap<String, String> e = new HashMap<String, String>(server.event(Integer.parseInt(id)));
		assertEquals("3", e.get("kind"));
		assertEquals("live now", e.get("title"));
		assertEquals("17", e.get("type"));
		// Coordinates reach the server formatted to six decimal places: 30.25 becomes "30.250000".
		assertEquals("30.250000", e.get("lat"));
		assertEquals("114.750000", e.get("lon"));
	}

	@Test
	public void a06_updateAndDeleteEventAndRes() throws Exception {
		HTInfoUser user = loginAs("ann");
		HTInfoEvent event = event(user, "Crack");
		ArrayList<HTInfoRes> list = new ArrayList<HTInfoRes>(Arrays.asList(res(user, file(800))));
		dataH.got.clear();
		engine.uploadMediaData(event, list);
		await("254", () -> dataH.whats().contains(254));
		// uploadMediaData filled the remote IDs into the same event and resource objects, so they
		// can be parsed here.
		int eid = Integer.parseInt(event.getRemoteID()), rid = Integer.parseInt(list.get(0).getRemoteID());
		event.setTitle("Wide crack");
		// Each of these calls returns a positive number on success.
		assertTrue(engine.updateEvent(event) > 0);
		assertEquals("Wide crack", server.event(eid).get("title"));
		list.get(0).setIntro("side view");
		assertTrue(engine.updateRes(list.get(0)) > 0);
		assertEquals("side view", server.res(rid).intro);
		assertTrue(engine.deleteRes(list.get(0)) > 0);
		assertNull(server.res(rid));
		assertTrue(engine.deleteEvent(event) > 0);
		assertNull(server.event(eid));
	}

	@Test
	public void a07_uploadMsgData() throws Exception {
		HTInfoUser user = loginAs("ann");
		File f = file(2000);
		HTInfoMsg m = msg(user, bob, "pipe burst", f);
		msgH.got.clear();
		engine.uploadMsgData(m);
		await("21", () -> msgH.whats().contains(21));
		InspectServer.Msg saved = server.msg(Integer.parseInt(m.getRemoteID()));
		assertEquals("pipe burst", saved.intro);
		// resIds holds the attachment's remote ID; with one attachment it is that single ID.
		assertEquals(m.getArrRes().get(0).getRemoteID(), saved.resIds);
		assertHeld(f, m.getArrRes().get(0));
		// over the message socket
		HTMainEngine.FLAG_MSG_INSOCK = true;
		try {
			HTInfoMsg m2 = msg(user, bob, "by socket", null);
			msgH.got.clear();
			engine.uploadMsgData(m2);
			await("21 by socket", () -> msgH.whats().contains(21));
			assertEquals("by socket", server.msg(Integer.parseInt(m2.getRemoteID())).intro);
		} finally {
			HTMainEngine.FLAG_MSG_INSOCK = false;
		}
		assertFalse(engine.checkMsgDataUnsynced());
	}

	@Test
	public void a08_locationFixGoesToTheServer() throws Exception {
		HTInfoUser user = loginAs("ann");
		locH.got.clear();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(30.5123456);
		fix.setLongitude(114.3);
		// The simulated fix arrives through the network provider enabled in setUp.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		await("402", () -> locH.whats().contains(402));
		// 30.5123456 is kept to six decimals and rounded, giving "30.512346".
		assertEquals("30.512346", engine.getInfoLoc().getGpsLat());
		int before = countLocs("30.512346");
		// At least two more server rows with this latitude show the engine keeps saving the
		// position repeatedly, not once.
		await("SaveLoc every gpsFreq", () -> countLocs("30.512346") >= before + 2);
		engine.sendGPS("31.0", "115.0", "0", "0");
		// Index 1 of the user's loc record holds the latitude passed to sendGPS.
		assertEquals("31.0", server.userById(ann).loc[1]);
		HTDaoLoc locDao = new HTDaoLoc(app);
		assertNotNull(locDao.queryLocLast(user));
		// clearLoc with the current date removes the stored fixes, so no last location remains.
		engine.clearLoc(user, new Date(), 1);
		assertNull(locDao.queryLocLast(user));
	}

	static int countLocs(String lat) {
		int n = 0;
		// Each location row holds the user ID at index 0 and the latitude at index 2.
		for (String[] l : server.locations()) {
			n += l[0].equals(String.valueOf(ann)) && l[2].equals(lat) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void a09_moduleAndFileState() throws Exception {
		loginAs("ann");
		engine.uploadModuleState(5);
		engine.uploadFileState(7, 1024);
		// Polls until the server holds exactly one module state and one file state before reading
		// them.
		await("states", () -> server.moduleStates().size() == 1 && server.fileStates().size() == 1);
		assertTrue(Arrays.equals(new int[] { ann, 5 }, server.moduleStates().get(0)));
		assertTrue(Arrays.equals(new int[] { ann, 7, 1024 }, server.fileStates().get(0)));
	}

	@Test
	public void a10_account() throws Exception {
		int cat = register("cat", "Cat", "Roads");
		assertEquals("-102", engine.userRegister(service(), "cat", "x", "420100", "Cat", "139", "Roads").get(0).get("CODE"));
		loginAs("cat");
		assertEquals(1, engine.userChgPwd("cat-pw", "new-pw"));
		// After the change the old password gets code 0, the same code a20 shows for a wrong
		// password.
		login("cat", "cat-pw", imei, 0);
		login("cat", "new-pw", imei, 15);
		String pin = server.issuePin(cat);
		// A password the server issued as a PIN gives -900; activation with a wrong PIN returns -2
		// and with the right one returns 1.
		login("cat", pin, imei, -900);
		assertEquals(-2, engine.userActivate("000", "pin-pw"));
		assertEquals(1, engine.userActivate(pin, "pin-pw"));
		login("cat", "pin-pw", imei, 15);
		server.resetPassword(cat, "tmp");
		// After a server-side reset the temporary password gives -910, until userActivateByPwd
		// replaces it.
		login("cat", "tmp", imei, -910);
		assertEquals(1, engine.userActivateByPwd("tmp", "cat-pw"));
		loginAs("cat");
		server.addRegion("420100", "Wuhan", "114.1,30.4;114.5,30.4;114.5,30.7");
		assertEquals("114.1,30.4;114.5,30.4;114.5,30.7", engine.getUserRegion(cat).get(0).get("POINTS"));
		boolean seen = false;
		for (HashMap<String, String> m : engine.getUserMobile()) {
			// OR-accumulates across all rows, so the test passes if any one row shows cat online
			// under the right real name.
			seen |= m.get("UID").equals(String.valueOf(cat)) && m.get("REALNAME").equals("Cat") && m.get("ISLINE").equals("1");
		}
		assertTrue(seen);
	}

	@Test
	public void a11_serverInformation() throws Exception {
		loginAs("ann");
		server.addEventType("2", "Road damage");
		assertEquals("[{\"ID\":\"2\",\"NAME\":\"Road damage\"}]", engine.getEventType());
		server.addVersion("12", "app/inspect-12.apk", "fixes");
		assertEquals("12", engine.getVersionWeb().get(0).get("VERSION"));
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 7;
		assertEquals(7, engine.getVersionLoc());
		HashMap<String, String> s = engine.getService().get(0);
		assertEquals("420100", s.get("RGNCD"));
		assertEquals(service(), s.get("ADDRESS"));
	}

	@Test
	public void a12_socialGroups() throws Exception {
		loginAs("ann");
		ArrayList<HashMap<String, String>> all = engine.socGroupAll("");
		// Three accounts exist by now (ann, bob and cat from a10), which is why the root group's
		// MOBILECOUNT is "3".
		assertEquals(3, all.size());
		HashMap<String, String> root = all.get(0);
		assertEquals("0", root.get("PID"));
		assertEquals("3", root.get("MOBILECOUNT"));
		ArrayList<HashMap<String, String>> subs = engine.socGroup(Integer.parseInt(root.get("GID")));
		assertEquals("Roads", subs.get(0).get("GNAME"));
		// Roads has two members because both ann and cat were registered with that department.
		assertEquals(2, engine.socGroupMem(Integer.parseInt(subs.get(0).get("GID"))).size());
		assertEquals(2, engine.socUserGroup(ann).size());
		assertEquals(1, engine.socUserHotAdd(bob));
		HashMap<String, String> bobRow = null;
		for (HashMap<String, String> m : engine.socMemberAll("", ann)) {
			// Keeps the last row whose UID is bob's; rows of other users leave it unchanged.
			bobRow = m.get("UID").equals(String.valueOf(bob)) ? m : bobRow;
		}
		assertEquals("1", bobRow.get("ISHOT"));
		assertEquals(1, engine.socUserHotSub(bob));
		ArrayList<HashMap<String, String>> online = engine.socMemberOnline("", ann);
		// Only ann is logged in at this point, so she is the single online member.
		assertEquals(1, online.size());
		assertEquals(String.valueOf(ann), online.get(0).get("UID"));
	}

	@Test
	public void a13_activityList() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		engine.addActivity(activity);
		assertTrue(engine.hasActivity(activity));
		assertTrue(engine.getActivityList().contains(activity));
		engine.removeActivity(activity);
		assertFalse(engine.hasActivity(activity));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void a20_loginCodes() throws Exception {
		// A wrong password gives code 0 with this message text and resets the engine's user ID to
		// -1.
		assertEquals("wrong user name or password", login("ann", "bad", imei, 0).getData().getString("MSG"));
		assertEquals(-1, engine.getInfoUser().getUserID());
		// An empty IMEI gives -302.
		login("ann", "ann-pw", "", -302);
		try (Socket other = heartbeat(bob)) {
			// While another socket keeps bob online, logging in from a different device gives
			// -301; try closes that socket afterwards.
			login("bob", "bob-pw", "another-device", -301);
		}
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			// Both mobile and Wi-Fi are marked disconnected, and only codes 11 and 16 then arrive,
			// without the steps of a normal login.
			net.setNetworkInfo(type, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, type, 0, false, State.DISCONNECTED));
		}
		login("ann", "ann-pw", imei, 16);
		assertEquals(Arrays.asList(11, 16), loginH.whats());
	}

	/** Another device on the long socket, named by its heartbeat. */
	static Socket heartbeat(int uid) throws Exception {
		Socket s = new Socket("127.0.0.1", server.getUserPort());
		// A single heartbeat line in the server's key=value format, fields ended by ';' and the
		// line by CRLF.
		s.getOutputStream().write(("V=1;C=100;SU=" + uid + ";\r\n").getBytes(StandardCharsets.UTF_8));
		await("other device online", () -> server.isOnline(uid));
		return s;
	}

	@Test
	public void a21_brokenUploadResumesFromPos() throws Exception {
		HTInfoUser user = loginAs("ann");
		File f = file(6000);
		byte[] all = Files.readAllBytes(f.toPath());
		String rmid;
		try (Socket s = new Socket("127.0.0.1", server.getResPort())) {
			OutputStream out = s.getOutputStream();
			// A hand-written upload header that declares LEN=6000 and leaves RMID empty, so the
			// server assigns the remote ID in its reply.
			out.write(("V=1;C=102;EID=;RK=1;FN=" + f.getName() + ";LEN=6000;RMID=;SVC=;\r\n").getBytes(StandardCharsets.UTF_8));
			InputStream in = s.getInputStream();
			StringBuilder line = new StringBuilder();
			for (int b = in.read(); b != '\n'; b = in.read()) {
				line.append((char) b);
			}
			// The reply line is read up to '\n' and its RMID digits are extracted.
			rmid = line.toString().replaceAll(".*RMID=(\\d+);.*", "$1").trim();
			// Only 2500 of the 6000 bytes are sent before the socket closes, leaving a partial
			// file on the server.
			out.write(all, 0, 2500);
		}
		await("part held", () -> server.res(Integer.parseInt(rmid)).bytes.size() == 2500);
		HTInfoRes r = res(user, f);
		// Setting the server's remote ID lets the engine resume that partial upload instead of
		// starting a new one.
		r.setRemoteID(rmid);
		long flowBefore = engine.getInfoFlow().getTotalFlow();
		dataH.got.clear();
		engine.uploadMediaData(null, new ArrayList<HTInfoRes>(Arrays.asList(r)));
		await("254", () -> dataH.whats().contains(254));
		// The first 252 message reports SendSize 2500 + 1024 = 3524, counted from the position the
		// server already held.
		assertEquals(2500L + 1024, dataH.first(252).getData().getLong("SendSize"));
		assertHeld(f, r);
		// Flow grows by 3500 = 6000 - 2500, only the bytes actually sent in this upload.
		assertEquals(flowBefore + 3500, engine.getInfoFlow().getTotalFlow());
	}

	@Test
	public void a22_whatFailedGoesUpOnceTheServerAnswers() throws Exception {
		HTInfoUser user = loginAs("ann");
		// With the server stopped, the media upload ends with code 256 and the message upload with
		// code 20; both stay unsynced.
		server.stop();
		File f = file(3000);
		HTInfoEvent event = event(user, "Flood");
		ArrayList<HTInfoRes> list = new ArrayList<HTInfoRes>(Arrays.asList(res(user, f)));
		dataH.got.clear();
		engine.uploadMediaData(event, list);
		await("256", () -> dataH.whats().contains(256));
		HTInfoMsg m = msg(user, bob, "while down", file(700));
		msgH.got.clear();
		engine.uploadMsgData(m);
		await("20", () -> msgH.whats().contains(20));
		assertTrue(engine.checkMediaDataUnsynced());
		assertTrue(engine.checkMsgDataUnsynced());
		server.start();
		// The sync calls after the restart must send both, setting their flags to 1 and giving
		// them remote IDs.
		engine.syncMediaData();
		engine.syncMsgData();
		await("synced", () -> !engine.checkMediaDataUnsynced() && !engine.checkMsgDataUnsynced());
		HTInfoEvent stored = new HTDaoEvent(app).queryEventById(event.getID());
		assertEquals(1, stored.getFlag());
		assertEquals("Flood", server.event(Integer.parseInt(stored.getRemoteID())).get("title"));
		HTInfoRes r = new HTDaoRes(app).queryResByID(list.get(0).getID());
		assertEquals(1, r.getFlag());
		assertHeld(f, r);
		HTInfoMsg sent = new HTDaoMsg(app).queryMsgById(m.getID());
		assertEquals(1, sent.getFlag());
		assertEquals("while down", server.msg(Integer.parseInt(sent.getRemoteID())).intro);
	}

	@Test
	public void a23_loginStartsOneLocationListenerAndLogoutStopsIt() throws Exception {
		ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		loginAs("ann");
		// A second login must not add a listener; exactly one stays registered.
		loginAs("ann");
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		locH.got.clear();
		LocationClient.deliverLocation(30.25, 114.75);
		await("403", () -> locH.whats().contains(403));
		// One fix gives exactly one 403.
		assertEquals(Arrays.asList(403), locH.whats());
		engine.logout();
		await("17", () -> loginH.whats().contains(17));
		assertEquals(0, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		LocationClient.deliverLocation(30.25, 114.75);
		shadowOf(Looper.getMainLooper()).idle();
		// After logout a fix brings no further location message.
		assertEquals(Arrays.asList(403), locH.whats());
		loginAs("ann");
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}

	// ---------------------------------------------------------------- long socket

	static int received(HTInfoUser user, String remoteId) {
		int n = 0;
		// Counts stored rows, among the first 100 queried, whose remote ID matches.
		for (HTInfoMsg m : new HTDaoMsg(app).queryMsgList(user, service(), ann, null, 100, 0)) {
			n += m.getRemoteID().equals(remoteId) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void b01_receiveAMessage() throws Exception {
		HTInfoUser from = loginAs("ann");
		File f = file(900);
		HTInfoMsg m = msg(from, bob, "meet at gate 3", f);
		msgH.got.clear();
		engine.uploadMsgData(m);
		await("21", () -> msgH.whats().contains(21));
		msgH.got.clear();
		HTInfoUser user = loginAs("bob");
		// Waits until the server has no delivery still pending for any message.
		await("all acked", () -> server.messages().stream().allMatch(x -> x.pending.isEmpty()));
		List<Integer> whats = msgH.whats();
		int count = (int) whats.stream().filter(w -> w == 257).count();
		// One 257 arrives for each message the server holds for bob, including those from earlier
		// tests, and the unread count agrees.
		assertEquals(server.messages().stream().filter(x -> x.recvUid == bob).count(), count);
		assertEquals(count, new HTUtilMsg(app).getMsgCount(service(), bob, service(), ann));
		Message got = null;
		for (Message x : msgH.got) {
			// Received text is prefixed with the sender's real name in 【】 brackets; the last
			// matching message is kept.
			got = x.what == 257 && x.getData().getString("RecvCont").equals("【Ann】meet at gate 3") ? x : got;
		}
		assertEquals(201, got.getData().getInt("Code"));
		assertEquals(service(), got.getData().getString("SendService"));
		assertEquals(String.valueOf(ann), ((HashMap<?, ?>) got.getData().getSerializable("SendUser")).get("UID"));
		assertEquals(String.valueOf(bob), ((HashMap<?, ?>) got.getData().getSerializable("RecvUser")).get("UID"));
		HTInfoMsg stored = new HTDaoMsg(app).queryMsgByRemoteId(user, service(), m.getRemoteID());
		assertEquals("meet at gate 3", stored.getIntro());
		HTInfoRes r = stored.getArrRes().get(0);
		assertEquals(m.getArrRes().get(0).getRemoteID(), r.getRemoteID());
		// The stored attachment carries the server's relative path for that resource.
		assertEquals(server.res(Integer.parseInt(r.getRemoteID())).relPath, r.getRelPath());
	}

	@Test
	public void b02_aRepeatedMessageIsNotStoredAgainAndTextIsRestored() throws Exception {
		HTInfoUser from = loginAs("ann");
		// The name and text contain ';' and CRLF, the separators of the socket's line format, so
		// the test checks they come back unchanged.
		from.setUserRealname("Ann;Lee");
		HTInfoMsg m = msg(from, bob, "a;b\r\nc", null);
		msgH.got.clear();
		engine.uploadMsgData(m);
		await("21", () -> msgH.whats().contains(21));
		HTInfoUser user = loginAs("bob");
		InspectServer.Msg saved = server.msg(Integer.parseInt(m.getRemoteID()));
		await("acked", () -> saved.acks == 1);
		int unread = new HTUtilMsg(app).getMsgCount(service(), bob, service(), ann);
		msgH.got.clear();
		// A second push of the same message must be acknowledged but not stored again, posted as
		// 257, or counted as unread.
		server.pushAgain(saved.id);
		await("acked again", () -> saved.acks == 2);
		assertEquals(1, received(user, m.getRemoteID()));
		assertFalse(msgH.whats().contains(257));
		assertEquals(unread, new HTUtilMsg(app).getMsgCount(service(), bob, service(), ann));
		HTInfoMsg stored = new HTDaoMsg(app).queryMsgByRemoteId(user, service(), m.getRemoteID());
		assertEquals("a;b\r\nc", stored.getIntro());
		assertEquals("Ann;Lee", stored.getSendRealName());
	}

	@Test
	public void b03_presence() throws Exception {
		loginAs("bob");
		userH.got.clear();
		try (Socket other = heartbeat(ann)) {
			// The wait ends on what 258, then checks the first user message carries Code 206 and
			// ann's ID.
			await("206", () -> userH.whats().contains(258));
			assertEquals(206, userH.got.get(0).getData().getInt("Code"));
			assertEquals(ann, userH.got.get(0).getData().getInt("SendUser"));
		}
		// Closing the other socket must bring a second message with Code 207 for ann.
		await("207", () -> userH.got.size() == 2);
		assertEquals(207, userH.got.get(1).getData().getInt("Code"));
		assertEquals(ann, userH.got.get(1).getData().getInt("SendUser"));
	}

	@Test
	public void b04_broadcastAndAlert() throws Exception {
		HTInfoUser user = loginAs("bob");
		msgH.got.clear();
		server.broadcast("all;hands\r\nnow");
		await("260", () -> msgH.whats().contains(260));
		assertEquals("all;hands\r\nnow", msgH.first(260).getData().getString("RecvCont"));
		server.alert(bob, "fire;exit\r\nB");
		await("259", () -> msgH.whats().contains(259));
		assertEquals("fire;exit\r\nB", msgH.first(259).getData().getString("RecvCont"));
		// The alert text is also persisted and read back through HTDaoAlert.
		assertEquals("fire;exit\r\nB", new HTDaoAlert(app).queryAlert(user, 10, 0).get(0).getAlert());
	}

	@Test
	public void b05_heartbeatFailureReconnectAndLogoutWhileRetrying() throws Exception {
		loginAs("bob");
		server.stop();
		// Stopping the server brings code 22, and the user shows online again once it restarts.
		await("22", () -> loginH.whats().contains(22));
		assertFalse(server.isOnline(bob));
		server.start();
		await("back online", () -> server.isOnline(bob));
		// logged out while the server is away, nothing keeps running
		loginH.got.clear();
		server.stop();
		await("22 again", () -> loginH.whats().contains(22));
		engine.logout();
		server.start();
		int locs = server.locations().size();
		// After logging out while retrying, 1.5 s pass with the server up, yet bob must not
		// reconnect and no new location rows may arrive.
		Thread.sleep(1500);
		assertFalse(server.isOnline(bob));
		assertEquals(locs, server.locations().size());
	}
}
