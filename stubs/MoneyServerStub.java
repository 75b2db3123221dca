/**
 * STAND-IN for the operator's mobile-money server, which can't be had. TCP on 127.0.0.1, one line
 * per message both ways, `COMMAND|field|...`. It checks LOGIN against the switch stand-in's
 * accounts (username to password) it is given at start, keeps a small country/service table,
 * computes the fee, SMS cost and total of a quote, records transfers per user and answers REPORT
 * with them. Errors come back as `ERROR|text`.
 * In-process: {@code new MoneyServerStub(0, u -> switchStub.accounts.containsKey(u) ? switchStub.accounts.get(u).password : null).start()},
 * then put its port in the switch's STUN answer ("Money-Port").
 * Alone: `java stubs/MoneyServerStub.java PORT [user:password ...]`.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class MoneyServerStub implements Runnable {
	static final String[][] COUNTRIES = { { "1", "880", "Bangladesh", "BDT" }, { "2", "254", "Kenya", "KES" },
			{ "3", "233", "Ghana", "GHS" } };
	/** Per country id: service:accounttype,accounttype. Ghana has none. */
	static final String[][] SERVICES = { { "bKash:Personal,Agent", "Rocket:Personal" }, { "M-Pesa:Personal,Business" }, {} };
	static final BigDecimal SMS_COST = new BigDecimal("0.10");

	final ServerSocket server;
	/** The switch's accounts: username to password, null for an unknown user. */
	final Function<String, String> accounts;
	final Map<String, List<String>> transfers = new HashMap<>();
	int count;

	public MoneyServerStub(int port, Function<String, String> accounts) throws IOException {
		this.accounts = accounts;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> accounts = new HashMap<>();
		for (int i = 1; i < args.length; i++)
			accounts.put(args[i].split(":", 2)[0], args[i].split(":", 2)[1]);
		new MoneyServerStub(Integer.parseInt(args[0]), accounts::get).run();
	}

	public MoneyServerStub start() {
		Thread t = new Thread(this, "MoneyServerStub");
		t.setDaemon(true);
		t.start();
		return this;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public synchronized List<String> transfersOf(String user) {
		return new ArrayList<>(transfers.getOrDefault(user, new ArrayList<>()));
	}

	public void run() {
		try {
			while (true) {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException closed) {
		}
	}

	void serve(Socket s) {
		String[] user = { null };
		try (Socket socket = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			OutputStream out = s.getOutputStream();
			for (String line; (line = in.readLine()) != null;)
				out.write((answer(line.split("\\|", -1), user) + "\n").getBytes("UTF-8"));
		} catch (IOException gone) {
		}
	}

	synchronized String answer(String[] f, String[] user) {
		String cmd = f[0];
		if (cmd.equals("LOGIN") || cmd.equals("REPORT")) {
			if (f.length < 3 || !f[2].equals(accounts.apply(f[1])))
				return "ERROR|Login failed";
			if (cmd.equals("REPORT"))
				return "REPORT" + join(transfersOf(f[1]));
			user[0] = f[1];
			return "LOGIN|OK";
		}
		if (user[0] == null)
			return "ERROR|Not logged in";
		if (cmd.equals("COUNTRIES")) {
			List<String> list = new ArrayList<>();
			for (String[] c : COUNTRIES)
				list.add(c[0] + "," + c[1] + "," + c[2]);
			return "COUNTRIES" + join(list);
		}
		int country = f.length > 1 && f[1].matches("[1-3]") ? Integer.parseInt(f[1]) - 1 : -1;
		if (country < 0)
			return "ERROR|Unknown country";
		if (cmd.equals("SERVICES"))
			return "SERVICES" + join(Arrays.asList(SERVICES[country]));
		if (!cmd.equals("AMOUNT") && !cmd.equals("TRANSFER"))
			return "ERROR|Unknown request " + cmd;
		// countryId|transactionType|accountType|transactionNumber|accountNumber|amount|notificationNumber|reference
		if (f.length < 9 || !hasService(country, f[2], f[3]))
			return "ERROR|Unknown service";
		BigDecimal amount;
		try {
			amount = new BigDecimal(f[6]).setScale(2, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			return "ERROR|Invalid amount";
		}
		if (amount.signum() <= 0 || f[4].isEmpty())
			return "ERROR|Invalid amount or number";
		String currency = COUNTRIES[country][3];
		BigDecimal fee = amount.multiply(new BigDecimal("0.02")).add(BigDecimal.ONE).setScale(2, RoundingMode.HALF_UP);
		BigDecimal sms = f[7].isEmpty() ? BigDecimal.ZERO.setScale(2) : SMS_COST;
		BigDecimal total = amount.add(fee).add(sms);
		if (cmd.equals("AMOUNT"))
			return "AMOUNT|" + total + "|" + sms + "|" + currency + "|Send " + amount + " " + currency + " to " + f[4]
					+ " by " + f[2] + " (" + f[3] + "), fee " + fee + " " + currency;
		String id = "T" + (++count);
		transfers.computeIfAbsent(user[0], k -> new ArrayList<>())
				.add(id + " " + f[4] + " " + amount + " " + currency + " " + f[2] + " OK");
		return "TRANSFER|OK|Transfer " + id + " of " + amount + " " + currency + " to " + f[4] + " is done";
	}

	boolean hasService(int country, String service, String accountType) {
		for (String s : SERVICES[country])
			if (s.startsWith(service + ":") && Arrays.asList(s.substring(service.length() + 1).split(",")).contains(accountType))
				return true;
		return false;
	}

	static String join(List<String> fields) {
		StringBuilder b = new StringBuilder();
		for (String field : fields)
			b.append('|').append(field);
		return b.toString();
	}
}
