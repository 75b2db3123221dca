/**
 * STAND-IN for the operator's switch, which can't be had here. One UDP port carries its text
 * datagrams and the media. It does the provisioning (STUN answer), registration, the call and media
 * relay, chat with messages kept for offline users, groups, presence, signup, an SMS port and the
 * HTTP side (pictures, files, top-up page). Accounts, presence, groups and pending messages live
 * in memory; the routing is real.
 *
 * Alone: {@code java stubs/SwitchStub.java PORT [user:password[:balance] ...]} (operator code "100").
 * In-process: {@code new SwitchStub(0).account("1001", "pw", "5.00")}; {@code operator("100")} gives
 * that code's STUN settings to change (keys as in the answer: Voip, Im, Signup-Numbers, ...).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SwitchStub {
	public static final class Account {
		public String password, balance, pin = "", note = "", picHash = "", pushId = "";
		public int status = 4, registers;
		public volatile InetSocketAddress addr;
	}

	/** One datagram: first line, "Key: value" headers, blank line, body. */
	public static final class Msg {
		public final String first;
		public final Map<String, String> headers = new LinkedHashMap<>();
		public byte[] body = new byte[0];

		public Msg(String first, String... kv) {
			this.first = first;
			for (int i = 0; i + 1 < kv.length; i += 2) headers.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}

		public static Msg parse(byte[] d, int len) {
			int e = 0;
			while (e + 1 < len && !(d[e] == '\n' && d[e + 1] == '\n')) e++;
			String[] lines = new String(d, 0, e, StandardCharsets.UTF_8).split("\n");
			Msg m = new Msg(lines[0].trim());
			for (int i = 1; i < lines.length; i++) {
				int c = lines[i].indexOf(':');
				if (c > 0) m.headers.put(lines[i].substring(0, c).trim(), lines[i].substring(c + 1).trim());
			}
			m.body = Arrays.copyOfRange(d, Math.min(e + 2, len), len);
			return m;
		}

		public Msg body(byte[] b) {
			body = b;
			return this;
		}

		public Msg body(String s) {
			return body(s.getBytes(StandardCharsets.UTF_8));
		}

		public String get(String k) {
			String v = headers.get(k);
			return v == null ? "" : v;
		}

		public String verb() {
			return first.split(" ")[0];
		}

		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		public byte[] bytes() {
			StringBuilder sb = new StringBuilder(first).append('\n');
			headers.forEach((k, v) -> sb.append(k).append(": ").append(v).append('\n'));
			byte[] h = sb.append('\n').toString().getBytes(StandardCharsets.UTF_8);
			byte[] out = Arrays.copyOf(h, h.length + body.length);
			System.arraycopy(body, 0, out, h.length, body.length);
			return out;
		}
	}

	static final class Call {
		String caller, callee;
		InetSocketAddress a, b;
	}

	static final class Group {
		String name, admin;
		final Set<String> members = new LinkedHashSet<>();
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	public final Map<String, Map<String, String>> operators = new ConcurrentHashMap<>();
	/** SMS handed to the operator: {from, to, text}; signup PINs of SMS signups go here too. */
	public final List<String[]> smsLog = new CopyOnWriteArrayList<>();
	final Map<String, Call> calls = new ConcurrentHashMap<>();
	final Map<String, Group> groups = new ConcurrentHashMap<>();
	final Map<String, List<byte[]>> pending = new ConcurrentHashMap<>();
	final Map<String, Set<String>> subscribers = new ConcurrentHashMap<>();
	final Map<InetSocketAddress, String> opOf = new ConcurrentHashMap<>();
	final Map<String, byte[]> files = new ConcurrentHashMap<>(), pics = new ConcurrentHashMap<>();
	final DatagramSocket sock, smsSock;
	final HttpServer http;
	final String host;
	final Random random = new Random();
	int groupSeq;

	/** Binds the switch on 127.0.0.1:port (0 = a free port), its SMS port and its HTTP port, and starts them. */
	public SwitchStub(int port) throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		host = lo.getHostAddress();
		sock = new DatagramSocket(new InetSocketAddress(lo, port));
		smsSock = new DatagramSocket(new InetSocketAddress(lo, 0));
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		http.createContext("/", this::onHttp);
		http.start();
		loop(sock, false);
		loop(smsSock, true);
		operator("100");
	}

	public SwitchStub account(String user, String password, String balance) {
		Account a = new Account();
		a.password = password;
		a.balance = balance;
		accounts.put(user, a);
		return this;
	}

	/** The STUN settings of an operator code (made with every service on); change entries to taste. */
	public Map<String, String> operator(String code) {
		return operators.computeIfAbsent(code, c -> new ConcurrentHashMap<>(Map.ofEntries(
				Map.entry("Voip", "1"), Map.entry("Im", "1"), Map.entry("Callthrough", "0"), Map.entry("Video", "1"),
				Map.entry("File-Transfer", "1"), Map.entry("Auto-Provision", "1"), Map.entry("Presence", "1"),
				Map.entry("Free-Call", "1"), Map.entry("Signup-Numbers", ""), Map.entry("Money-Port", "0"),
				Map.entry("Access-Number", ""), Map.entry("Operator-Name", "VIP Call"),
				Map.entry("Operator-Website", "http://" + host + ":" + httpPort() + "/"),
				Map.entry("Switch-Ip", host), Map.entry("Switch-Port", "" + port()),
				Map.entry("Sms-Port", "" + smsPort()), Map.entry("Http-Port", "" + httpPort()),
				Map.entry("Topup-Port", "" + httpPort()), Map.entry("Pic-Url", "http://" + host + ":" + httpPort() + "/pic/"))));
	}

	public int port() {
		return sock.getLocalPort();
	}

	public int smsPort() {
		return smsSock.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		sock.close();
		smsSock.close();
		http.stop(0);
	}

	private void loop(DatagramSocket s, boolean sms) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[65536];
			while (!s.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					s.receive(p);
					InetSocketAddress src = (InetSocketAddress) p.getSocketAddress();
					if (sms) onSms(Msg.parse(p.getData(), p.getLength()), src);
					else handle(Msg.parse(p.getData(), p.getLength()), Arrays.copyOf(p.getData(), p.getLength()), src);
				} catch (Exception e) {
					if (!s.isClosed()) e.printStackTrace();
				}
			}
		}, sms ? "SwitchStub-sms" : "SwitchStub");
		t.setDaemon(true);
		t.start();
	}

	void send(DatagramSocket s, InetSocketAddress to, byte[] data) {
		try {
			if (to != null) s.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void reply(Msg req, InetSocketAddress to, String status, String... kv) {
		Msg m = new Msg(status, kv);
		m.headers.put("Call-ID", req.get("Call-ID"));
		send(sock, to, m.bytes());
	}

	/** To the user now, or kept until that user registers. */
	void deliver(String user, byte[] data) {
		Account a = accounts.get(user);
		if (a == null) return;
		synchronized (a) {
			if (a.addr != null) send(sock, a.addr, data);
			else pending.computeIfAbsent(user, u -> new ArrayList<>()).add(data);
		}
	}

	synchronized void handle(Msg m, byte[] raw, InetSocketAddress src) throws Exception {
		String v = m.verb(), id = m.get("Call-ID"), from = m.get("From");
		Account me = accounts.get(from);
		if (Character.isDigit(v.charAt(0))) {
			Call c = calls.get(id);
			if (c == null) return;
			boolean fromCallee = src.equals(c.b);
			if (v.compareTo("400") >= 0 && fromCallee) calls.remove(id);
			send(sock, fromCallee ? c.a : c.b, raw);
			return;
		}
		switch (v) {
			case "STUN": {
				Map<String, String> op = operators.get(m.get("Op"));
				if (op == null) {
					reply(m, src, "404 Unknown operator");
					return;
				}
				opOf.put(src, m.get("Op"));
				Msg r = new Msg("200 OK");
				r.headers.putAll(op);
				r.headers.put("Call-ID", id);
				send(sock, src, r.bytes());
				return;
			}
			case "REGISTER": {
				if (me == null || !me.password.equals(m.get("Password"))) {
					reply(m, src, "401 Unauthorized");
					return;
				}
				me.registers++;
				me.pushId = m.get("Push-Id");
				reply(m, src, "200 OK", "Balance", me.balance, "Pic-Hash", me.picHash, "Access", "acc-" + from);
				List<byte[]> kept;
				boolean fresh = me.addr == null;
				synchronized (me) {
					me.addr = src;
					kept = pending.remove(from);
				}
				if (kept != null) kept.forEach(d -> send(sock, src, d));
				// Coming online shows the user online; a keep-alive leaves a published presence (even offline) alone.
				if (fresh && me.status == 4) setPresence(from, 1, me.note);
				return;
			}
			case "MEDIA": {
				Call c = calls.get(m.first.split(" ")[1]);
				if (c != null) send(sock, src.equals(c.a) ? c.b : c.a, raw);
				return;
			}
			case "SIGNUP": {
				String phone = m.get("Phone"), pin = String.format("%04d", random.nextInt(10000));
				account(phone, pin, "0.00").accounts.get(phone).pin = pin;
				Map<String, String> op = operators.get(opOf.getOrDefault(src, "100"));
				if (op != null && !op.getOrDefault("Signup-Numbers", "").isEmpty()) {
					smsLog.add(new String[] {op.get("Signup-Numbers").split(";")[0], phone, "PIN " + pin});
					reply(m, src, "200 SMS sent");
				} else {
					send(sock, src, new Msg("PIN", "Call-ID", id, "Username", phone, "Pin", pin).bytes());
				}
				return;
			}
			case "CONFIRM": {
				Account a = accounts.get(m.get("Phone"));
				reply(m, src, a != null && !a.pin.isEmpty() && a.pin.equals(m.get("Pin")) ? "200 OK" : "401 Wrong pin");
				return;
			}
		}
		if (me == null || me.addr == null) {
			reply(m, src, "401 Not registered");
			return;
		}
		me.addr = src;
		switch (v) {
			case "UNREGISTER":
				reply(m, src, "200 OK");
				me.addr = null;
				setPresence(from, 4, me.note);
				break;
			case "BALANCE":
				reply(m, src, "200 OK", "Balance", me.balance);
				break;
			case "INVITE": {
				Account to = accounts.get(m.get("To"));
				if (to == null || to.addr == null) {
					reply(m, src, "404 Not found");
					break;
				}
				Call c = new Call();
				c.caller = from;
				c.callee = m.get("To");
				c.a = src;
				c.b = to.addr;
				calls.put(id, c);
				send(sock, to.addr, raw);
				break;
			}
			case "BYE":
			case "INFO": {
				Call c = v.equals("BYE") ? calls.remove(id) : calls.get(id);
				if (c == null) {
					reply(m, src, "404 No such call");
				} else if (v.equals("BYE")) {
					reply(m, src, "200 OK");
					send(sock, src.equals(c.a) ? c.b : c.a, raw);
				} else {
					send(sock, src.equals(c.a) ? c.b : c.a, raw);
				}
				break;
			}
			case "MESSAGE": {
				Msg out = new Msg("MESSAGE", "Call-ID", id, "From", from, "Time", "" + System.currentTimeMillis()).body(m.body);
				Group g = groups.get(m.get("Group"));
				if (!m.get("Group").isEmpty()) {
					if (g == null || !g.members.contains(from)) {
						reply(m, src, "404 Not a member");
						break;
					}
					out.headers.putAll(Map.of("Group", m.get("Group"), "Group-Name", g.name, "Members", String.join(";", g.members)));
					for (String u : g.members) if (!u.equals(from)) deliver(u, out.bytes());
				} else if (accounts.containsKey(m.get("To"))) {
					deliver(m.get("To"), out.bytes());
				} else {
					reply(m, src, "404 Unknown user");
					break;
				}
				reply(m, src, "200 OK");
				break;
			}
			case "GROUP-CREATE": {
				Group g = new Group();
				String gid = "g" + (++groupSeq) + "-" + Integer.toHexString(random.nextInt());
				g.name = m.get("Name");
				g.admin = from;
				g.members.add(from);
				for (String u : m.get("Members").split(";")) if (accounts.containsKey(u)) g.members.add(u);
				groups.put(gid, g);
				reply(m, src, "200 OK", "Group", gid);
				Msg c = new Msg("GROUP-CREATED", "Call-ID", id, "From", from, "Group", gid, "Name", g.name,
						"Members", String.join(";", g.members), "Admin", from, "Time", "" + System.currentTimeMillis());
				for (String u : g.members) deliver(u, c.bytes());
				break;
			}
			case "GROUP-INFO":
			case "GROUP-ADD":
			case "GROUP-REMOVE":
			case "GROUP-LEAVE":
			case "GROUP-RENAME": {
				String gid = m.get("Group");
				Group g = groups.get(gid);
				if (g == null || !g.members.contains(from)) {
					reply(m, src, "404 Unknown group");
					break;
				}
				if (v.equals("GROUP-REMOVE") && !from.equals(g.admin)) {
					reply(m, src, "401 Not admin");
					break;
				}
				Set<String> told = new LinkedHashSet<>(g.members);
				List<String> who = new ArrayList<>();
				for (String u : m.get("Members").split(";")) {
					if (v.equals("GROUP-ADD") && accounts.containsKey(u) && g.members.add(u)) who.add(u);
					if (v.equals("GROUP-REMOVE") && g.members.remove(u)) who.add(u);
				}
				if (v.equals("GROUP-LEAVE")) g.members.remove(from);
				if (v.equals("GROUP-RENAME")) g.name = m.get("Name");
				if (from.equals(g.admin) && !g.members.contains(from) && !g.members.isEmpty()) g.admin = g.members.iterator().next();
				told.addAll(g.members);
				reply(m, src, "200 OK");
				Msg u = new Msg("GROUP-UPDATED", "Call-ID", id, "Group", gid, "Name", g.name, "Members", String.join(";", g.members),
						"Admin", g.admin, "Change", v.substring(6).toLowerCase(), "By", from, "Who", String.join(";", who),
						"Time", "" + System.currentTimeMillis());
				if (v.equals("GROUP-INFO")) deliver(from, u.bytes());
				else for (String t : told) deliver(t, u.bytes());
				break;
			}
			case "PUBLISH":
				reply(m, src, "200 OK");
				setPresence(from, Integer.parseInt(m.get("Status")), m.get("Note"));
				break;
			case "SUBSCRIBE": {
				Account t = accounts.get(m.get("To"));
				if (t == null) {
					reply(m, src, "404 Unknown user");
					break;
				}
				subscribers.computeIfAbsent(m.get("To"), k -> ConcurrentHashMap.newKeySet()).add(from);
				reply(m, src, "200 OK");
				send(sock, src, notify(m.get("To"), t));
				break;
			}
			default:
				reply(m, src, "404 Unknown request");
		}
	}

	byte[] notify(String user, Account a) {
		return new Msg("NOTIFY", "Call-ID", Integer.toHexString(random.nextInt()), "From", user, "Status", "" + a.status,
				"Note", a.note, "Pic-Hash", a.picHash).bytes();
	}

	/** Stores presence and tells every online subscriber. */
	void setPresence(String user, int status, String note) {
		Account a = accounts.get(user);
		a.status = status;
		a.note = note;
		for (String s : subscribers.getOrDefault(user, Set.of())) {
			Account sub = accounts.get(s);
			if (sub != null && sub.addr != null) send(sock, sub.addr, notify(user, a));
		}
	}

	void onSms(Msg m, InetSocketAddress src) {
		Msg r = new Msg(m.get("To").isEmpty() ? "400 Empty recipient" : "200 OK", "Call-ID", m.get("Call-ID"));
		if (!m.get("To").isEmpty()) smsLog.add(new String[] {m.get("From"), m.get("To"), m.text()});
		send(smsSock, src, r.bytes());
	}

	void onHttp(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		int code = 200;
		byte[] out = new byte[0];
		Map<String, byte[]> store = path.startsWith("/pic/") ? pics : path.startsWith("/file/") ? files : null;
		if (store != null) {
			String key = path.substring(path.indexOf('/', 1) + 1);
			if (x.getRequestMethod().equals("PUT")) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				x.getRequestBody().transferTo(b);
				store.put(key, b.toByteArray());
				Account a = accounts.get(key);
				if (store == pics && a != null) {
					a.picHash = hash(b.toByteArray());
					setPresence(key, a.status, a.note);
				}
			} else if (store.containsKey(key)) {
				out = store.get(key);
			} else {
				code = 404;
			}
		} else if (path.equals("/topup")) {
			Map<String, String> q = new HashMap<>();
			String query = x.getRequestURI().getRawQuery();
			for (String kv : (query == null ? "" : query).split("&")) {
				String[] p = kv.split("=", 2);
				if (p.length == 2) q.put(p[0], URLDecoder.decode(p[1], StandardCharsets.UTF_8));
			}
			Account a = accounts.get(q.getOrDefault("user", ""));
			if (a == null || !a.password.equals(q.get("password"))) {
				code = 401;
				out = "<html><body>Invalid login</body></html>".getBytes(StandardCharsets.UTF_8);
			} else {
				out = ("<html><body><h1>Top-up</h1><p>User: " + q.get("user") + "</p><p>Balance: " + a.balance
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			}
		} else {
			code = 404;
		}
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(out);
		}
	}

	static String hash(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		SwitchStub s = new SwitchStub(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] a = args[i].split(":");
			s.account(a[0], a[1], a.length > 2 ? a[2] : "0.00");
		}
		System.out.println("SwitchStub on " + s.host + ": switch " + s.port() + ", SMS " + s.smsPort() + ", HTTP " + s.httpPort()
				+ ", operator code 100");
		Thread.currentThread().join();
	}
}
