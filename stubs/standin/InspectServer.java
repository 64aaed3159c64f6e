/*
 * Stand-in for the inspection server that the library talks to, which cannot be had here.
 * A small working replacement written from the library's own calls (../shared/server-contract.md):
 * ASP.NET-style web services over plain GET (PDAService, PDASocService; PDAChatService in
 * InspectChatService), the upload socket, the message socket and the long socket, all on loopback,
 * with its state kept in memory while it runs. stop() and start() again keep the state and the ports.
 * Start it with: mvn -B -q compile && java -cp target/classes standin.InspectServer HTTP RES USER MSG
 * Console lines: broadcast TEXT | alert UID TEXT | pin UID | reset UID PASSWORD | region RGNCD NAME POINTS |
 * version VERSION RELPATH INTRO | type ID NAME | quit
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InspectServer {

	/** A registered user, as the server keeps it. */
	public static class User {
		public int uid;
		public String username, password, realname, tel, depart, rgncd, imei;
		public String key = "";
		/** A PIN the operator issued (login with it gives -900 until userActivate), else null. */
		public String pin;
		/** Set by the operator's password reset: login gives -910 until the password is changed. */
		public boolean mustChange;
		public final Set<Integer> hot = new LinkedHashSet<Integer>();
		/** The last location SaveLoc carried: time, lat, lon, lvl, vel; null before the first. */
		public String[] loc;
	}

	/** An uploaded file: what its header line said and the bytes received so far. */
	public static class Res {
		public int id, kind;
		public String eid, fileName, intro, time, lat, lon, remark, service, relPath;
		public long length;
		public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	}

	/** A saved message and the receivers that have not acknowledged it yet. */
	public static class Msg {
		public int id, code, sendUid, recvUid;
		public String sendName, sendTime, recvName, lat, lon, intro, resIds, service;
		public final Set<Integer> pending = new LinkedHashSet<Integer>();
		/** Acknowledgements (202/402) received for it. */
		public volatile int acks;
	}

	/** One long-socket client; uid is 0 until its heartbeat names it. */
	private static class Conn {
		final Socket socket;
		volatile int uid;

		Conn(Socket socket) {
			this.socket = socket;
		}
	}

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private int nextUid = 1;
	/** Events by remote id: the fields SaveEvent / EventUpdate carried, plus userid. */
	private final Map<Integer, Map<String, String>> events = new TreeMap<Integer, Map<String, String>>();
	private final Map<Integer, Res> resources = new TreeMap<Integer, Res>();
	private final Map<Integer, Msg> messages = new TreeMap<Integer, Msg>();
	/** SaveLoc rows: uid, loctime, lat, lon, lvl, vel. */
	private final List<String[]> locations = new ArrayList<String[]>();
	/** SaveModuleState rows (uid, mid) and SaveFileState rows (uid, mid, fid). */
	private final List<int[]> moduleStates = new ArrayList<int[]>();
	private final List<int[]> fileStates = new ArrayList<int[]>();
	/** Regions by code: name and the task area's points. */
	private final Map<String, String[]> regions = new LinkedHashMap<String, String[]>();
	/** Published app versions (version, relpath, intro), the last one current. */
	private final List<String[]> versions = new ArrayList<String[]>();
	private final Map<String, String> eventTypes = new LinkedHashMap<String, String>();
	/** Social group ids by "R:rgncd" (region group) or "D:rgncd/depart" (department group). */
	private final Map<String, Integer> groupIds = new LinkedHashMap<String, Integer>();
	private int nextEventId = 1, nextResId = 1, nextMsgId = 1;
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	private final Random random = new Random();

	private final InspectChatService chat = new InspectChatService(this);
	private int httpPort, resPort, userPort, msgPort;
	private HttpServer http;
	private ExecutorService httpPool;
	private ServerSocket resServer, userServer, msgServer;

	/** Ports on loopback: HTTP, upload (SetPortRes), long socket (SetPortUser), message socket (SetPortMsg); 0 takes a free one. */
	public InspectServer(int httpPort, int resPort, int userPort, int msgPort) {
		this.httpPort = httpPort;
		this.resPort = resPort;
		this.userPort = userPort;
		this.msgPort = msgPort;
	}

	/** Listens on the ports; after stop() the same ports again, with the state kept. */
	public synchronized void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
		http.createContext("/HTInspect/", this::handle);
		httpPool = Executors.newCachedThreadPool();
		http.setExecutor(httpPool);
		http.start();
		httpPort = http.getAddress().getPort();
		resServer = listen(resPort, this::upload);
		resPort = resServer.getLocalPort();
		userServer = listen(userPort, this::longSocket);
		userPort = userServer.getLocalPort();
		msgServer = listen(msgPort, this::msgSocket);
		msgPort = msgServer.getLocalPort();
	}

	/** Closes the ports and every connection; the state stays. */
	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			httpPool.shutdownNow();
			http = null;
		}
		for (ServerSocket s : new ServerSocket[] { resServer, userServer, msgServer }) {
			close(s);
		}
		for (Conn c : conns) {
			close(c.socket);
		}
	}

	public int getHttpPort() {
		return httpPort;
	}

	public int getResPort() {
		return resPort;
	}

	public int getUserPort() {
		return userPort;
	}

	public int getMsgPort() {
		return msgPort;
	}

	private interface Client {
		void serve(Socket socket) throws IOException;
	}

	private ServerSocket listen(int port, Client client) throws IOException {
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket socket = server.accept();
					daemon(() -> {
						try {
							client.serve(socket);
						} catch (IOException e) {
							// the client went away
						} finally {
							close(socket);
						}
					});
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return server;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "inspect-standin");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	// ---------------------------------------------------------------- users

	public synchronized User userById(int uid) {
		return users.get(uid);
	}

	public synchronized List<User> users() {
		return new ArrayList<User>(users.values());
	}

	/** The user whose uid and key the request's header (uid, key, rgncd) carries, else null. */
	public synchronized User checkHeader(Map<String, String> q) {
		User user = users.get(intOf(q.get("uid")));
		if (user == null || user.key.length() == 0 || !user.key.equals(q.get("key"))) {
			return null;
		}
		return user;
	}

	/** True while the user has a long-socket connection named by its heartbeat. */
	public boolean isOnline(int uid) {
		for (Conn c : conns) {
			if (c.uid == uid) {
				return true;
			}
		}
		return false;
	}

	private synchronized String register(Map<String, String> q) {
		String username = q.getOrDefault("username", "");
		if (username.length() == 0) {
			return items(item("CODE", "-101", "UID", "", "KEY", "", "MSG", "no user name"));
		}
		if (q.getOrDefault("password", "").length() == 0) {
			return items(item("CODE", "-111", "UID", "", "KEY", "", "MSG", "no password"));
		}
		for (User u : users.values()) {
			if (u.username.equals(username)) {
				return items(item("CODE", "-102", "UID", "", "KEY", "", "MSG", "user exists"));
			}
		}
		User user = new User();
		user.uid = nextUid++;
		user.username = username;
		user.password = q.get("password");
		user.rgncd = q.getOrDefault("rgncd", "");
		user.realname = q.getOrDefault("realname", "");
		user.tel = q.getOrDefault("tel", "");
		user.depart = q.getOrDefault("depart", "");
		user.imei = q.getOrDefault("imei", "");
		users.put(user.uid, user);
		regions.putIfAbsent(user.rgncd, new String[] { user.rgncd, "" });
		return items(item("CODE", "1", "UID", String.valueOf(user.uid), "KEY", "", "MSG", "registered"));
	}

	private synchronized String login(Map<String, String> q) {
		User user = null;
		for (User u : users.values()) {
			if (u.username.equals(q.get("username"))) {
				user = u;
			}
		}
		String password = q.getOrDefault("password", "");
		boolean byPin = user != null && user.pin != null && user.pin.equals(password);
		if (user == null || !(user.password.equals(password) || byPin)) {
			return loginReply(0, null, "wrong user name or password");
		}
		String imei = q.getOrDefault("imei", "");
		if (imei.length() == 0) {
			return loginReply(-302, null, "no IMEI");
		}
		if (isOnline(user.uid) && user.imei.length() > 0 && !user.imei.equals(imei)) {
			return loginReply(-301, null, "in use on another device");
		}
		user.imei = imei;
		user.key = UUID.randomUUID().toString().replace("-", "");
		if (byPin) {
			return loginReply(-900, user, "PIN accepted, set a password");
		}
		if (user.mustChange) {
			return loginReply(-910, user, "change the password");
		}
		return loginReply(1, user, "welcome " + user.realname);
	}

	private static String loginReply(int code, User u, String msg) {
		return items(item("CODE", String.valueOf(code), "UID", u == null ? "" : String.valueOf(u.uid), "KEY", u == null ? "" : u.key,
				"RID", u == null ? "" : "1", "REALNAME", u == null ? "" : u.realname, "RGNCD", u == null ? "" : u.rgncd,
				"RGNCDSUB", u == null ? "" : u.rgncd, "MSG", msg, "MODULES", ""));
	}

	/** The operator issues a one-time PIN to a user (sent by SMS in real life); login with it gives -900. */
	public synchronized String issuePin(int uid) {
		User user = users.get(uid);
		user.pin = String.valueOf(100000 + random.nextInt(900000));
		return user.pin;
	}

	/** The operator resets a user's password; login gives -910 until the user sets a new one. */
	public synchronized void resetPassword(int uid, String password) {
		User user = users.get(uid);
		user.password = password;
		user.mustChange = true;
	}

	/** UserMobileActivate (pin, pwdnew), UserMobilePwdActivate and UserMobileChgPwd (pwdold, pwdnew). */
	private String password(String method, User user, Map<String, String> q) {
		String pwdNew = q.getOrDefault("pwdnew", "");
		if (method.equals("UserMobileActivate")) {
			if (user.pin == null) {
				return "-1";
			}
			if (!user.pin.equals(q.get("pin"))) {
				return "-2";
			}
			user.pin = null;
		} else if (!user.password.equals(q.get("pwdold"))) {
			return "-2";
		}
		if (pwdNew.length() == 0) {
			return "0";
		}
		user.password = pwdNew;
		user.mustChange = false;
		return "1";
	}

	// ---------------------------------------------------------------- operator data

	public synchronized void addRegion(String rgncd, String name, String points) {
		regions.put(rgncd, new String[] { name, points });
	}

	public synchronized void addVersion(String version, String relPath, String intro) {
		versions.add(new String[] { version, relPath, intro });
	}

	public synchronized void addEventType(String id, String name) {
		eventTypes.put(id, name);
	}

	// ---------------------------------------------------------------- what the server holds (for tests)

	public synchronized Map<String, String> event(int id) {
		return events.get(id);
	}

	public synchronized Res res(int id) {
		return resources.get(id);
	}

	public synchronized Msg msg(int id) {
		return messages.get(id);
	}

	public synchronized List<Msg> messages() {
		return new ArrayList<Msg>(messages.values());
	}

	public synchronized List<String[]> locations() {
		return new ArrayList<String[]>(locations);
	}

	public synchronized List<int[]> moduleStates() {
		return new ArrayList<int[]>(moduleStates);
	}

	public synchronized List<int[]> fileStates() {
		return new ArrayList<int[]>(fileStates);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String service = parts.length > 2 ? parts[2] : "";
		String method = parts.length > 3 ? parts[3] : "";
		String payload;
		int status = 200;
		try {
			if (service.equals("PDAService.asmx")) {
				payload = pdaService(method, q);
			} else if (service.equals("PDASocService.asmx")) {
				payload = socService(method, q, checkHeader(q));
			} else if (service.equals("PDAChatService.asmx")) {
				payload = chat.handle(method, q, checkHeader(q));
			} else {
				payload = null;
			}
			if (payload == null) {
				status = 404;
			} else if (payload == DENIED) {
				status = 403;
				payload = null;
			}
		} catch (RuntimeException e) {
			status = 500;
			payload = null;
		}
		byte[] body = payload == null ? new byte[0]
				: ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + escape(payload) + "</string>")
						.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** The answer to a call whose header (uid, key) does not check: HTTP 403. */
	private static final String DENIED = new String("denied");

	/** PAYLOAD of a PDAService.asmx call; null for a method it does not know (404). */
	private String pdaService(String method, Map<String, String> q) {
		switch (method) {
			case "UserMobileRegister":
				return register(q);
			case "UserMobileLogin":
				return login(q);
			case "GetVersion":
				return version();
			case "GetServer":
				return servers();
			default:
				break;
		}
		User user = checkHeader(q);
		if (user == null) {
			return DENIED;
		}
		if (method.equals("SaveMsg")) {
			return String.valueOf(saveMsg(q));
		}
		synchronized (this) {
			switch (method) {
				case "UserMobileActivate":
				case "UserMobilePwdActivate":
				case "UserMobileChgPwd":
					return password(method, user, q);
				case "UserMobileExit":
					user.key = "";
					return "1";
				case "SaveEvent": {
					int id = nextEventId++;
					Map<String, String> e = new LinkedHashMap<String, String>();
					for (String f : new String[] { "userid", "rgncd", "kind", "title", "type", "grade", "intro", "remark", "time", "lat", "lon" }) {
						e.put(f, q.getOrDefault(f, ""));
					}
					events.put(id, e);
					return String.valueOf(id);
				}
				case "EventUpdate": {
					Map<String, String> e = events.get(intOf(q.get("eid")));
					if (e == null) {
						return "0";
					}
					for (String f : new String[] { "kind", "title", "type", "grade", "intro", "remark", "time", "lat", "lon" }) {
						if (q.containsKey(f)) {
							e.put(f, q.get(f));
						}
					}
					return "1";
				}
				case "EventDelete":
					return events.remove(intOf(q.get("eid"))) == null ? "0" : "1";
				case "ResUpdate": {
					Res r = resources.get(intOf(q.get("resid")));
					if (r == null) {
						return "0";
					}
					r.intro = q.getOrDefault("intro", r.intro);
					r.lat = q.getOrDefault("lat", r.lat);
					r.lon = q.getOrDefault("lon", r.lon);
					return "1";
				}
				case "ResDelete":
					return resources.remove(intOf(q.get("resid"))) == null ? "0" : "1";
				case "SaveLoc": {
					String[] loc = { String.valueOf(user.uid), q.getOrDefault("loctime", ""), q.getOrDefault("lat", ""),
							q.getOrDefault("lon", ""), q.getOrDefault("lvl", ""), q.getOrDefault("vel", "") };
					locations.add(loc);
					if (loc[2].length() > 0) {
						user.loc = new String[] { loc[1], loc[2], loc[3], loc[4], loc[5] };
					}
					return "1";
				}
				case "SaveModuleState":
					moduleStates.add(new int[] { user.uid, intOf(q.get("mid")) });
					return "1";
				case "SaveFileState":
					fileStates.add(new int[] { user.uid, intOf(q.get("mid")), intOf(q.get("fid")) });
					return "1";
				case "UserRegionQuery": {
					User who = users.get(intOf(q.get("userid")));
					String[] region = who == null ? null : regions.get(who.rgncd);
					if (region == null || region[1].length() == 0) {
						return items(new ArrayList<Map<String, String>>());
					}
					return items(item("POINTS", region[1], "OFFPOINTS", region[1], "BDPOINTS", region[1]));
				}
				case "UserMobileQuery": {
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					for (User u : users.values()) {
						String[] l = u.loc == null ? new String[] { "", "", "", "", "" } : u.loc;
						String time = l[0].length() == 0 ? "" : timeText(Long.parseLong(l[0]));
						list.add(item("UID", String.valueOf(u.uid), "GID", String.valueOf(groupId("D:" + u.rgncd + "/" + u.depart)),
								"USERNAME", u.username, "REALNAME", u.realname, "DEPART", u.depart, "TEL", u.tel,
								"ISLINE", isOnline(u.uid) ? "1" : "0", "LOCTIME", time, "LAT", l[1], "LON", l[2],
								"OFFLAT", l[1], "OFFLON", l[2], "BDLAT", l[1], "BDLON", l[2]));
					}
					return items(list);
				}
				case "GetEventType": {
					StringBuilder s = new StringBuilder("[");
					for (Map.Entry<String, String> t : eventTypes.entrySet()) {
						s.append(s.length() > 1 ? "," : "").append("{\"ID\":\"").append(t.getKey()).append("\",\"NAME\":\"")
								.append(t.getValue()).append("\"}");
					}
					return s.append(']').toString();
				}
				default:
					return null;
			}
		}
	}

	private synchronized String version() {
		if (versions.isEmpty()) {
			return items(new ArrayList<Map<String, String>>());
		}
		String[] v = versions.get(versions.size() - 1);
		return items(item("VERSION", v[0], "RELPATH", v[1], "INTRO", v[2]));
	}

	/** The regions this server serves, each at this server's address. */
	private synchronized String servers() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map.Entry<String, String[]> r : regions.entrySet()) {
			list.add(item("RGNCD", r.getKey(), "RGNNM", r.getValue()[0], "ADDRESS", "127.0.0.1:" + httpPort));
		}
		return items(list);
	}

	// ---------------------------------------------------------------- social groups (PDASocService), built from the users

	private synchronized int groupId(String key) {
		Integer id = groupIds.get(key);
		if (id == null) {
			id = groupIds.size() + 1;
			groupIds.put(key, id);
		}
		return id;
	}

	/** Groups as the users make them: one per region (PID 0) and one per department in it. */
	private synchronized List<Map<String, String>> groups() {
		Map<String, Map<String, String>> all = new LinkedHashMap<String, Map<String, String>>();
		for (User u : users.values()) {
			String region = "R:" + u.rgncd, depart = "D:" + u.rgncd + "/" + u.depart;
			String[] r = regions.get(u.rgncd);
			String regionName = r == null || r[0].length() == 0 ? u.rgncd : r[0];
			all.computeIfAbsent(region, k -> item("GID", String.valueOf(groupId(k)), "GNAME", regionName, "PID", "0", "KIND", "0",
					"MOBILECOUNT", "0", "MOBILELINE", "0", "NO", ""));
			all.computeIfAbsent(depart, k -> item("GID", String.valueOf(groupId(k)), "GNAME", u.depart, "PID",
					String.valueOf(groupId(region)), "KIND", "1", "MOBILECOUNT", "0", "MOBILELINE", "0", "NO", ""));
			for (String k : new String[] { region, depart }) {
				Map<String, String> g = all.get(k);
				g.put("MOBILECOUNT", String.valueOf(intOf(g.get("MOBILECOUNT")) + 1));
				g.put("MOBILELINE", String.valueOf(intOf(g.get("MOBILELINE")) + (isOnline(u.uid) ? 1 : 0)));
			}
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>(all.values());
		for (int i = 0; i < list.size(); i++) {
			list.get(i).put("NO", String.valueOf(i + 1));
		}
		return list;
	}

	private boolean inGroup(User u, int gid) {
		return groupId("R:" + u.rgncd) == gid || groupId("D:" + u.rgncd + "/" + u.depart) == gid;
	}

	private Map<String, String> member(User u, User viewer) {
		return item("UID", String.valueOf(u.uid), "GID", String.valueOf(groupId("D:" + u.rgncd + "/" + u.depart)), "USERNAME", u.username,
				"REALNAME", u.realname, "DEPART", u.depart, "TEL", u.tel, "ISHOT", viewer != null && viewer.hot.contains(u.uid) ? "1" : "0",
				"ISLINE", isOnline(u.uid) ? "1" : "0");
	}

	private synchronized String socService(String method, Map<String, String> q, User user) {
		if (user == null) {
			return DENIED;
		}
		User viewer = users.get(intOf(q.get("userid")));
		int gid = intOf(q.get("gid"));
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		switch (method) {
			case "UserGroupAll":
				return items(groups());
			case "UserGroupSubGrpList":
				for (Map<String, String> g : groups()) {
					if (intOf(g.get("PID")) == gid) {
						list.add(g);
					}
				}
				return items(list);
			case "UserGroupInfo":
				for (Map<String, String> g : groups()) {
					if (viewer != null && inGroup(viewer, intOf(g.get("GID")))) {
						list.add(item("GID", g.get("GID"), "GNAME", g.get("GNAME"), "NO", g.get("NO")));
					}
				}
				return items(list);
			case "UserMemberAll":
			case "UserMemberOnline":
			case "UserGroupSubMemList":
				for (User u : users.values()) {
					if ((!method.equals("UserMemberOnline") || isOnline(u.uid)) && (!method.equals("UserGroupSubMemList") || inGroup(u, gid))) {
						list.add(member(u, viewer));
					}
				}
				return items(list);
			case "UserHotAdd":
			case "UserHotSub": {
				User hot = users.get(intOf(q.get("hotuid")));
				if (viewer == null || hot == null) {
					return "0";
				}
				boolean changed = method.equals("UserHotAdd") ? viewer.hot.add(hot.uid) : viewer.hot.remove(hot.uid);
				return changed ? "1" : "0";
			}
			default:
				return null;
		}
	}

	// ---------------------------------------------------------------- messages

	/** Stores a message (SaveMsg or the message socket), pushes it to its connected receivers; its new id. */
	private int saveMsg(Map<String, String> q) {
		Msg m = new Msg();
		Set<Integer> to;
		// a chat-group message goes to each other member of the group (asked outside this server's lock)
		List<Integer> members = intOf(q.get("code")) == 401 ? chat.groupMembers(intOf(q.get("recvuid"))) : null;
		synchronized (this) {
			m.id = nextMsgId++;
			m.code = intOf(q.get("code"));
			m.sendUid = intOf(q.get("senduid"));
			m.sendName = q.getOrDefault("sendname", "");
			m.sendTime = q.getOrDefault("sendtime", "");
			m.recvUid = intOf(q.get("recvuid"));
			m.recvName = q.getOrDefault("recvname", "");
			m.lat = q.getOrDefault("lat", "");
			m.lon = q.getOrDefault("lon", "");
			m.intro = q.getOrDefault("intro", "");
			m.resIds = q.getOrDefault("resids", "");
			m.service = q.getOrDefault("service", "").length() > 0 ? q.get("service") : "127.0.0.1:" + httpPort;
			if (members != null) {
				for (int uid : members) {
					if (uid != m.sendUid) {
						m.pending.add(uid);
					}
				}
			} else {
				m.pending.add(m.recvUid);
			}
			messages.put(m.id, m);
			to = new LinkedHashSet<Integer>(m.pending);
		}
		push(m, to);
		return m.id;
	}

	private void push(Msg m, Set<Integer> to) {
		for (int uid : to) {
			for (Conn c : conns) {
				if (c.uid == uid) {
					send(c, pushLine(m));
				}
			}
		}
	}

	/** Pushes a saved message again to all its receivers that are connected, acknowledged or not (a repeated delivery). */
	public void pushAgain(int msgId) {
		Msg m = msg(msgId);
		push(m, new LinkedHashSet<Integer>(m.code == 401 ? chat.groupMembers(m.recvUid) : java.util.Collections.singleton(m.recvUid)));
	}

	/** ';' goes as \b and line breaks as \t inside a field of a pushed line. */
	public static String wire(String s) {
		return s.replace("\r\n", "\t").replace('\r', '\t').replace('\n', '\t').replace(';', '\b');
	}

	private synchronized String pushLine(Msg m) {
		StringBuilder rss = new StringBuilder();
		for (String rid : m.resIds.split(",")) {
			Res r = resources.get(intOf(rid));
			if (r != null) {
				rss.append(rss.length() > 0 ? "#" : "").append(r.id).append(',').append(field(r.relPath)).append(',')
						.append(field(r.remark)).append(',').append(r.kind).append(',').append(field(r.intro));
			}
		}
		return "V=1;C=" + m.code + ";SU=" + m.sendUid + ";SN=" + wire(m.sendName) + ";ST=" + m.sendTime + ";RU=" + m.recvUid
				+ ";RN=" + wire(m.recvName) + ";LT=" + m.lat + ";LG=" + m.lon + ";CNT=" + wire(m.intro) + ";RMID=" + m.id
				+ ";RSS=" + rss + ";SVC=" + m.service + ";";
	}

	/** A field of an RSS row cannot hold the row's separators. */
	static String field(String s) {
		return s == null ? "" : s.replaceAll("[,#;\r\n]", " ");
	}

	/** Broadcast (C=909) to every connected client. */
	public void broadcast(String text) {
		for (Conn c : conns) {
			send(c, "V=1;C=909;CNT=" + wire(text) + ";");
		}
	}

	/** Alert (C=901) to one user's connections. */
	public void alert(int uid, String text) {
		for (Conn c : conns) {
			if (c.uid == uid) {
				send(c, "V=1;C=901;CNT=" + wire(text) + ";");
			}
		}
	}

	private static void send(Conn c, String line) {
		try {
			OutputStream os = c.socket.getOutputStream();
			synchronized (c) {
				os.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
				os.flush();
			}
		} catch (IOException e) {
			close(c.socket);
		}
	}

	// ---------------------------------------------------------------- sockets

	/** Long socket: the heartbeat's SU names the client; 202/402 acknowledge pushed messages. */
	private void longSocket(Socket socket) throws IOException {
		Conn conn = new Conn(socket);
		conns.add(conn);
		try {
			InputStream in = socket.getInputStream();
			for (String line = readLine(in); line != null; line = readLine(in)) {
				Map<String, String> v = fields(line);
				int code = intOf(v.get("C"));
				if (code == 100 && conn.uid == 0 && intOf(v.get("SU")) > 0) {
					int uid = intOf(v.get("SU"));
					boolean wasOnline = isOnline(uid);
					conn.uid = uid;
					if (!wasOnline) {
						presence(206, uid);
					}
					List<String> lines = new ArrayList<String>();
					synchronized (this) {
						for (Msg m : messages.values()) {
							if (m.pending.contains(uid)) {
								lines.add(pushLine(m));
							}
						}
					}
					for (String l : lines) {
						send(conn, l);
					}
				} else if (code == 202 || code == 402) {
					Msg m = msg(intOf(v.get("RMID")));
					if (m != null) {
						synchronized (this) {
							m.pending.remove(code == 202 ? conn.uid : intOf(v.get("SU")));
							m.acks++;
						}
					}
				}
			}
		} finally {
			conns.remove(conn);
			if (conn.uid > 0 && !isOnline(conn.uid)) {
				presence(207, conn.uid);
			}
		}
	}

	private void presence(int code, int uid) {
		for (Conn c : conns) {
			if (c.uid > 0 && c.uid != uid) {
				send(c, "V=1;C=" + code + ";SU=" + uid + ";");
			}
		}
	}

	/** Upload socket: a header line, the answer POS/RMID, then the bytes from POS to the end. */
	private void upload(Socket socket) throws IOException {
		InputStream in = socket.getInputStream();
		Map<String, String> v = fields(readLine(in));
		Res r;
		long pos;
		synchronized (this) {
			r = resources.get(intOf(v.get("RMID")));
			if (r == null) {
				r = new Res();
				r.id = nextResId++;
				resources.put(r.id, r);
			}
			r.eid = v.getOrDefault("EID", "");
			r.kind = intOf(v.get("RK"));
			r.fileName = v.getOrDefault("FN", "");
			r.intro = v.getOrDefault("CNT", "");
			r.time = v.getOrDefault("ST", "");
			r.lat = v.getOrDefault("LT", "");
			r.lon = v.getOrDefault("LG", "");
			r.remark = v.getOrDefault("RMK", "");
			r.service = v.getOrDefault("SVC", "");
			r.length = intOf(v.get("LEN"));
			r.relPath = "Upload/" + r.id + "/" + r.fileName;
			pos = r.bytes.size();
		}
		OutputStream os = socket.getOutputStream();
		os.write(("POS=" + pos + ";RMID=" + r.id + ";\r\n").getBytes(StandardCharsets.UTF_8));
		os.flush();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			synchronized (this) {
				r.bytes.write(buffer, 0, n);
			}
		}
	}

	/** Message socket: one message line in, `RMID=<id>;` out. */
	private void msgSocket(Socket socket) throws IOException {
		Map<String, String> v = fields(readLine(socket.getInputStream()));
		Map<String, String> q = new HashMap<String, String>();
		String[][] names = { { "C", "code" }, { "SU", "senduid" }, { "SN", "sendname" }, { "ST", "sendtime" }, { "RU", "recvuid" },
				{ "RN", "recvname" }, { "LT", "lat" }, { "LG", "lon" }, { "CNT", "intro" }, { "RSS", "resids" }, { "SVC", "service" } };
		for (String[] n : names) {
			q.put(n[1], v.getOrDefault(n[0], ""));
		}
		int id = saveMsg(q);
		OutputStream os = socket.getOutputStream();
		os.write(("RMID=" + id + ";\r\n").getBytes(StandardCharsets.UTF_8));
		os.flush();
	}

	/** One line of UTF-8 bytes up to \n (a \r before it dropped); null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		String s = line.toString("UTF-8");
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** `K=V;K=V;` as a map. */
	private static Map<String, String> fields(String line) {
		Map<String, String> v = new HashMap<String, String>();
		for (String kv : (line == null ? "" : line).split(";")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				v.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		}
		return v;
	}

	// ---------------------------------------------------------------- replies

	/** An item of the ITEMS reply: field names and values in turn. */
	public static Map<String, String> item(String... fieldsAndValues) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
			item.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		return item;
	}

	/** `<Root><Item><FIELD>v</FIELD>...</Item>...</Root>`, the items reply HTUtilXMLParser reads. */
	@SafeVarargs
	public static String items(Map<String, String>... list) {
		List<Map<String, String>> all = new ArrayList<Map<String, String>>();
		for (Map<String, String> item : list) {
			all.add(item);
		}
		return items(all);
	}

	public static String items(List<Map<String, String>> list) {
		StringBuilder s = new StringBuilder("<Root>");
		for (Map<String, String> item : list) {
			s.append("<Item>");
			for (Map.Entry<String, String> e : item.entrySet()) {
				s.append('<').append(e.getKey()).append('>').append(escape(String.valueOf(e.getValue())))
						.append("</").append(e.getKey()).append('>');
			}
			s.append("</Item>");
		}
		return s.append("</Root>").toString();
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Times as the chat service writes them. */
	public static String timeText(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	public static int intOf(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// a value that is not URL-encoded is kept as it came
			}
			q.put(name, value);
		}
		return q;
	}

	// ---------------------------------------------------------------- console

	public static void main(String[] args) throws Exception {
		InspectServer server = new InspectServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 31710, args.length > 2 ? Integer.parseInt(args[2]) : 31720,
				args.length > 3 ? Integer.parseInt(args[3]) : 31730);
		server.start();
		System.out.println("inspection stand-in on 127.0.0.1: http " + server.getHttpPort() + ", upload " + server.getResPort()
				+ ", long " + server.getUserPort() + ", message " + server.getMsgPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = console.readLine(); line != null; line = console.readLine()) {
			String[] w = line.trim().split(" ", 4);
			try {
				switch (w[0]) {
					case "quit":
						server.stop();
						return;
					case "broadcast":
						server.broadcast(line.trim().substring(w[0].length()).trim());
						break;
					case "alert":
						server.alert(intOf(w[1]), line.trim().split(" ", 3)[2]);
						break;
					case "pin":
						System.out.println("PIN " + server.issuePin(intOf(w[1])));
						break;
					case "reset":
						server.resetPassword(intOf(w[1]), w[2]);
						break;
					case "region":
						server.addRegion(w[1], w[2], w[3]);
						break;
					case "version":
						server.addVersion(w[1], w[2], w[3]);
						break;
					case "type":
						server.addEventType(w[1], line.trim().split(" ", 3)[2]);
						break;
					default:
						System.out.println("broadcast TEXT | alert UID TEXT | pin UID | reset UID PASSWORD | region RGNCD NAME POINTS"
								+ " | version VERSION RELPATH INTRO | type ID NAME | quit");
				}
			} catch (RuntimeException e) {
				System.out.println("? " + line);
			}
		}
		server.stop();
	}
}
