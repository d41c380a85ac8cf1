package papadevice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the PaPa device (the Wi-Fi projector the app sets up), which is hardware. It
 * serves on 127.0.0.1 what the app reads and takes what the app sends; everything it shows comes
 * from its networks file and the requests it has had.
 *
 * Run alone: java stubs/papa-device/PaPaDevice.java <port> <networks file>
 * In tests: PaPaDevice.start(0, path) (port 0 takes a free port), port(), stop().
 *
 * Networks file, UTF-8, one network the device sees a line:
 *   name TAB capabilities TAB password   (password empty for an open network)
 * It starts with language Chinese, hotspot password 12345678 and no network saved.
 *
 * Pages (GET, text/html, UTF-8), one table row a network or setting, cells plain text:
 *   /             200, so the app sees that it reached the device
 *   /scan.html    <tr><td>name</td><td>capabilities</td></tr>, each network of the file
 *   /saved.html   <tr><td>name</td><td>state</td></tr>, each saved network, state 已连接 or 已保存
 *   /setting.html <tr><td>language</td><td>Chinese|English</td></tr>
 *                 <tr><td>password</td><td>hotspot password</td></tr>
 * Requests (POST, form fields, UTF-8), 200 when taken, 400 when not:
 *   /cgi-bin/connect.cgi  ssid, flags, coding, password: saves the network with that password;
 *                         with the file's password it is joined (the one joined before stays
 *                         saved), with another it is saved only
 *   /cgi-bin/wifi.cgi     action=join|leave|forget, ssid: join joins a saved network whose saved
 *                         password is the file's; leave makes the joined one saved only; forget
 *                         drops a saved network
 *   /cgi-bin/language.cgi language=Chinese|English
 *   /cgi-bin/password.cgi password, the new hotspot password
 */
public class PaPaDevice {
	private final HttpServer server;
	// name -> {capabilities, password}, as the file gives them
	private final Map<String, String[]> networks;
	// saved networks, name -> the password they were saved with
	private final Map<String, String> saved = new LinkedHashMap<String, String>();
	private String joined;
	private String language = "Chinese";
	private String password = "12345678";

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java PaPaDevice.java <port> <networks file>");
			System.exit(2);
		}
		PaPaDevice device = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("PaPa device stand-in on http://127.0.0.1:" + device.port());
	}

	public static PaPaDevice start(int port, Path networks) throws IOException {
		try (Reader reader = Files.newBufferedReader(networks, StandardCharsets.UTF_8)) {
			return start(port, reader);
		}
	}

	public static PaPaDevice start(int port, Reader networks) throws IOException {
		Map<String, String[]> list = new LinkedHashMap<String, String[]>();
		BufferedReader in = new BufferedReader(networks);
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\t", -1);
			if (f.length < 2) {
				throw new IOException("bad networks line: " + line);
			}
			list.put(f[0], new String[] {f[1], f.length > 2 ? f[2] : ""});
		}
		return new PaPaDevice(port, list);
	}

	private PaPaDevice(int port, Map<String, String[]> networks) throws IOException {
		this.networks = networks;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** 已连接, 已保存, or null where the network is not saved. */
	public synchronized String state(String ssid) {
		if (!saved.containsKey(ssid)) {
			return null;
		}
		return ssid.equals(joined) ? "已连接" : "已保存";
	}

	public synchronized String language() {
		return language;
	}

	public synchronized String password() {
		return password;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if ("GET".equals(ex.getRequestMethod())) {
				if ("/".equals(path)) {
					reply(ex, 200, "PaPa");
				} else if ("/scan.html".equals(path)) {
					StringBuilder rows = new StringBuilder();
					for (Map.Entry<String, String[]> n : networks.entrySet()) {
						rows.append(row(n.getKey(), n.getValue()[0]));
					}
					reply(ex, 200, table(rows));
				} else if ("/saved.html".equals(path)) {
					StringBuilder rows = new StringBuilder();
					for (String ssid : saved.keySet()) {
						rows.append(row(ssid, state(ssid)));
					}
					reply(ex, 200, table(rows));
				} else if ("/setting.html".equals(path)) {
					reply(ex, 200, table(row("language", language) + row("password", password)));
				} else {
					reply(ex, 404, "not found");
				}
			} else if ("POST".equals(ex.getRequestMethod())) {
				Map<String, String> form;
				try {
					form = readForm(ex);
				} catch (IllegalArgumentException e) {
					// a malformed %-escape
					reply(ex, 400, "bad form");
					return;
				}
				reply(ex, post(path, form), "done");
			} else {
				reply(ex, 405, "not allowed");
			}
		} finally {
			ex.close();
		}
	}

	// Takes a request; gives its status
	private int post(String path, Map<String, String> form) {
		String ssid = form.get("ssid");
		if ("/cgi-bin/connect.cgi".equals(path)) {
			String pwd = form.get("password");
			if (ssid == null || ssid.isEmpty() || pwd == null) {
				return 400;
			}
			saved.put(ssid, pwd);
			if (rightPassword(ssid)) {
				joined = ssid;
			} else if (ssid.equals(joined)) {
				joined = null;
			}
		} else if ("/cgi-bin/wifi.cgi".equals(path)) {
			String action = form.get("action");
			if (ssid == null) {
				return 400;
			} else if ("join".equals(action)) {
				if (rightPassword(ssid)) {
					joined = ssid;
				}
			} else if ("leave".equals(action) || "forget".equals(action)) {
				if (ssid.equals(joined)) {
					joined = null;
				}
				if ("forget".equals(action)) {
					saved.remove(ssid);
				}
			} else {
				return 400;
			}
		} else if ("/cgi-bin/language.cgi".equals(path)) {
			String lang = form.get("language");
			if (!"Chinese".equals(lang) && !"English".equals(lang)) {
				return 400;
			}
			language = lang;
		} else if ("/cgi-bin/password.cgi".equals(path)) {
			String pwd = form.get("password");
			if (pwd == null || pwd.isEmpty()) {
				return 400;
			}
			password = pwd;
		} else {
			return 404;
		}
		return 200;
	}

	// Whether ssid is saved with the password of the file
	private boolean rightPassword(String ssid) {
		String[] n = networks.get(ssid);
		return n != null && saved.containsKey(ssid) && n[1].equals(saved.get(ssid));
	}

	private static Map<String, String> readForm(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			body.write(buf, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return form;
	}

	private static String table(CharSequence rows) {
		return "<table>\n" + rows + "</table>";
	}

	private static String row(String a, String b) {
		return "<tr><td>" + escape(a) + "</td><td>" + escape(b) + "</td></tr>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = ("<html><body>" + body + "</body></html>\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
