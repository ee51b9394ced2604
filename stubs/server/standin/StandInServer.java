// Stand-in for the app's own server, which can't be had here. It answers the paths that
// com.vallavia.Common builds (msg, update, the APK file, recharge, login, callback) on a loopback
// port, computing each answer from the request and from state kept in memory, loaded from
// server-data.properties beside this file. The real server rings the phone after a call-back
// request; this one only accepts or refuses it, and the ring is the host's to make.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	private static final File DIR = new File("stubs/server/standin");
	private final Properties mData = new Properties();
	private final HttpServer mServer;

	public StandInServer(int port) throws IOException {
		try (Reader in = Files.newBufferedReader(new File(DIR, "server-data.properties").toPath())) {
			mData.load(in);
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String address() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String reply;
		switch (path) {
		case "msg":
			reply = messages(element(body, "uid"));
			break;
		case "update":
			reply = update(Integer.parseInt(element(body, "version")));
			break;
		case "recharge":
			reply = recharge(query(exchange.getRequestURI().getRawQuery()));
			break;
		case "login":
			reply = login(element(body, "phone"), element(body, "password"));
			break;
		case "callback":
			reply = "<response><status>" + (knownUser(element(body, "uid")) ? 1 : 0) + "</status></response>";
			break;
		default:
			if (path.equals(mData.getProperty("version.apk"))) {
				send(exchange, 200, Files.readAllBytes(new File(DIR, path).toPath()));
			} else {
				send(exchange, 404, new byte[0]);
			}
			return;
		}
		send(exchange, reply == null ? 400 : 200, reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8));
	}

	private String messages(String uid) {
		if (!knownUser(uid)) {
			return "<data><status>0</status></data>";
		}
		return "<data><status>1</status><sys_msg>" + mData.getProperty("msg.sys") + "</sys_msg><ad_msg>"
				+ mData.getProperty("msg.ad") + "</ad_msg><related_msg>" + mData.getProperty("msg.related")
				+ "</related_msg></data>";
	}

	private String update(int version) {
		if (version < Integer.parseInt(mData.getProperty("version.newest"))) {
			return "<response><code>0</code><url>" + address() + mData.getProperty("version.apk") + "</url></response>";
		}
		return "<response><code>1</code></response>";
	}

	// ERR6-1: unknown caller number, ERR1: unknown card, ERR2: wrong card password, ERR4: card already used
	private String recharge(Map<String, String> query) {
		if (!"pay".equals(query.get("action"))) {
			return null;
		}
		if (!mData.containsKey("account." + query.get("caller"))) {
			return "ERR6-1";
		}
		String card = mData.getProperty("card." + query.get("cardid"));
		if (card == null) {
			return "ERR1";
		}
		String[] passwordAndState = card.split(",");
		if (!passwordAndState[0].equals(query.get("cardpwd"))) {
			return "ERR2";
		}
		if (passwordAndState[1].equals("used")) {
			return "ERR4";
		}
		mData.setProperty("card." + query.get("cardid"), passwordAndState[0] + ",used");
		return "OK: card " + query.get("cardid") + " paid to " + query.get("caller");
	}

	private String login(String phone, String password) {
		String account = mData.getProperty("account." + phone);
		if (account == null || !account.split(",")[0].equals(password)) {
			return "<response><status>0</status></response>";
		}
		return "<response><status>1</status><uid>" + account.split(",")[1] + "</uid></response>";
	}

	private boolean knownUser(String uid) {
		for (String name : mData.stringPropertyNames()) {
			if (name.startsWith("account.") && mData.getProperty(name).split(",")[1].equals(uid)) {
				return true;
			}
		}
		return false;
	}

	private static String element(String xml, String tag) {
		Matcher matcher = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		return matcher.find() ? matcher.group(1) : "";
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> values = new HashMap<>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] nameAndValue = pair.split("=", 2);
			values.put(nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "");
		}
		return values;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
