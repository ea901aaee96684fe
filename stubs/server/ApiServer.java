// Stand-in for the app's API server, which can't be had here: accounts and cards live in memory,
// loaded at start from data.txt beside this file. Run from the project root:
// java stubs/server/ApiServer.java [port]   (binds 127.0.0.1, default port 2015)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ApiServer {
	static final Path DIR = Path.of("stubs/server");
	static final String BAD_LOGIN = reply(1, "账号或密码错误", null);

	public static class Account {
		String password; // null until the first login of an account made by a payment
		public BigDecimal balance = BigDecimal.ZERO;
		boolean check; // needs a check code before login and payment
		public String code; // the last check code sent
		LocalDate signed;
	}

	public final Map<String, Account> accounts = new HashMap<>();
	final Map<String, String[]> cards = new HashMap<>(); // number -> {password, amount, user who used it}
	String wxAppId = "";

	public static ApiServer start(int port) throws IOException {
		ApiServer api = new ApiServer();
		for (String line : Files.readAllLines(DIR.resolve("data.txt"))) {
			String[] f = line.split(" ");
			if (f[0].equals("account")) {
				Account a = new Account();
				a.password = f[2];
				a.balance = new BigDecimal(f[3]);
				a.check = f.length > 4;
				api.accounts.put(f[1], a);
			} else if (f[0].equals("card")) {
				api.cards.put(f[1], new String[]{f[2], f[3], null});
			} else if (f[0].equals("wx")) {
				api.wxAppId = f[1];
			}
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", api::handle);
		http.start();
		return api;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 2015);
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		Path file = DIR.resolve(path).normalize();
		if (path.startsWith("files/") && file.startsWith(DIR.resolve("files")) && Files.isRegularFile(file)) {
			send(ex, 200, Files.readAllBytes(file));
			return;
		}
		if (path.startsWith("wap/")) {
			send(ex, 200, ("<html><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> p = new HashMap<>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		String user = p.getOrDefault("username", "");
		Account a = accounts.get(user);
		if (a != null && a.password == null && path.equals("user/login")) {
			a.password = p.get("password"); // an account made by a payment takes the password of its first login
		}
		boolean loggedIn = a != null && a.password != null && a.password.equals(p.get("password"));
		String reply;
		switch (path) {
			case "user/login":
				reply = !loggedIn ? BAD_LOGIN : a.check ? needCode(user, a) : reply(0, "登录成功", "{\"balance\":"
						+ q(a.balance.toPlainString()) + ",\"app\":{\"callback_tones\":" + q(host + "files/tone.wav") + "}}");
				break;
			case "user/checkcode":
				boolean right = a != null && a.check && a.code != null && a.code.equals(p.get("code"));
				if (right) a.check = false;
				reply = right ? reply(0, "验证成功", null) : reply(1, "验证码错误", null);
				break;
			case "need/usersign":
				if (!loggedIn) reply = BAD_LOGIN;
				else if (LocalDate.now().equals(a.signed)) reply = reply(1, "今天已经签到过了", null);
				else {
					a.signed = LocalDate.now();
					reply = reply(0, "签到成功", null);
				}
				break;
			case "share/init":
				reply = loggedIn ? reply(0, "ok", "{}") : BAD_LOGIN;
				break;
			case "share/spread":
				reply = loggedIn ? reply(0, "ok", "{\"share_url\":" + q(host + "wap/share/u/" + user)
						+ ",\"share_qrurl\":" + q(host + "files/qr.png?u=" + user) + "}") : BAD_LOGIN;
				break;
			case "wx/config":
				reply = reply(0, "ok", "{\"wxshare_config\":{\"wxshare_appid\":" + q(wxAppId) + "}}");
				break;
			case "apisc/payment":
				String[] card = cards.get(p.get("cardname"));
				if (card == null || !card[0].equals(p.get("cardpass"))) reply = reply(1, "卡号或密码错误", null);
				else if (card[2] != null) reply = reply(1, "该卡已被使用", null);
				else if (a != null && a.check) reply = needCode(user, a);
				else {
					boolean made = a == null;
					if (made) accounts.put(user, a = new Account());
					a.balance = a.balance.add(new BigDecimal(card[1]));
					card[2] = user;
					reply = reply(0, "充值成功", "{\"extcode\":" + q(made ? "1" : "0") + "}");
				}
				break;
			default:
				send(ex, 404, new byte[0]);
				return;
		}
		send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
	}

	static String needCode(String user, Account a) {
		a.code = String.format("%04d", new Random().nextInt(10000));
		System.out.println("SMS to " + user + ": check code " + a.code);
		return reply(2, "请输入短信验证码", null);
	}

	static String reply(int errcode, String errmsg, String data) {
		return "{\"errcode\":" + errcode + ",\"errmsg\":" + q(errmsg) + ",\"data\":" + data + "}";
	}

	static String q(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
