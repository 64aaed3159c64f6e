/*
 * Stand-in for the inspection server that the library talks to, which cannot be had here.
 * A small working replacement written from the library's own calls (../shared/server-contract.md):
 * ASP.NET-style web services over plain GET, kept in memory while it runs, on loopback ports.
 * Start it with: mvn -B -q exec:java -Dexec.mainClass=standin.InspectServer -Dexec.args="HTTP RES USER MSG"
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InspectServer {

	/** A registered user, as the server keeps it. */
	public static class User {
		public int uid;
		public String username, password, realname, tel, depart, rgncd, imei;
		public String key = "";
	}

	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private int nextUid = 1;
	private final InspectChatService chat = new InspectChatService(this);
	private final int httpPort, resPort, userPort, msgPort;
	private HttpServer http;

	/** Ports on loopback: HTTP, upload (SetPortRes), long socket (SetPortUser), message socket (SetPortMsg); 0 takes a free one. */
	public InspectServer(int httpPort, int resPort, int userPort, int msgPort) {
		this.httpPort = httpPort;
		this.resPort = resPort;
		this.userPort = userPort;
		this.msgPort = msgPort;
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/HTInspect/", this::handle);
		http.start();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
		}
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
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

	private synchronized String register(Map<String, String> q) {
		String username = q.getOrDefault("username", "");
		Map<String, String> item = new LinkedHashMap<String, String>();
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
		return items(item("CODE", "1", "UID", String.valueOf(user.uid), "KEY", "", "MSG", "registered"));
	}

	private synchronized String login(Map<String, String> q) {
		User user = null;
		for (User u : users.values()) {
			if (u.username.equals(q.get("username"))) {
				user = u;
			}
		}
		if (user == null || !user.password.equals(q.get("password"))) {
			return items(item("CODE", "0", "UID", "", "KEY", "", "RID", "", "REALNAME", "", "RGNCD", "", "RGNCDSUB", "",
					"MSG", "wrong user name or password", "MODULES", ""));
		}
		if (q.getOrDefault("imei", "").length() == 0) {
			return items(item("CODE", "-302", "UID", "", "KEY", "", "RID", "", "REALNAME", "", "RGNCD", "", "RGNCDSUB", "",
					"MSG", "no IMEI", "MODULES", ""));
		}
		user.key = UUID.randomUUID().toString().replace("-", "");
		return items(item("CODE", "1", "UID", String.valueOf(user.uid), "KEY", user.key, "RID", "1", "REALNAME", user.realname,
				"RGNCD", user.rgncd, "RGNCDSUB", user.rgncd, "MSG", "welcome " + user.realname, "MODULES", ""));
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String service = parts.length > 2 ? parts[2] : "";
		String method = parts.length > 3 ? parts[3] : "";
		String payload;
		if (service.equals("PDAService.asmx")) {
			payload = pdaService(method, q);
		} else if (service.equals("PDAChatService.asmx")) {
			payload = chat.handle(method, q, checkHeader(q));
		} else {
			payload = null;
		}
		byte[] body = payload == null ? new byte[0]
				: ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + escape(payload) + "</string>")
						.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(payload == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	/** PAYLOAD of a PDAService.asmx call; null for a method it does not know (404). */
	private String pdaService(String method, Map<String, String> q) {
		switch (method) {
			case "UserMobileRegister":
				return register(q);
			case "UserMobileLogin":
				return login(q);
			default:
				return null;
		}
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
			q.putIfAbsent(name, value);
		}
		return q;
	}

	// ---------------------------------------------------------------- console

	public static void main(String[] args) throws Exception {
		InspectServer server = new InspectServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? Integer.parseInt(args[1]) : 31710, args.length > 2 ? Integer.parseInt(args[2]) : 31720,
				args.length > 3 ? Integer.parseInt(args[3]) : 31730);
		server.start();
		System.out.println("inspection stand-in on 127.0.0.1:" + server.getHttpPort());
		BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = console.readLine(); line != null; line = console.readLine()) {
			if (line.trim().equals("quit")) {
				break;
			}
		}
		server.stop();
	}
}
