/*
 * Stand-in for the SDK's servers: the SDK server (game init, logins, player actions, Facebook friends and share
 * content, device upload, install referrers, the pop-up ad page, push, a zip to download), the payment server, the
 * GameBall server, Facebook's picture address and the help site. It is not a rebuild of a game server: one plain
 * local server (HTTPS on 127.0.0.1:443, HTTP on 127.0.0.1:80) that computes each answer from the request, the data
 * file stubs/stubserver/data.properties and what earlier requests left in memory.
 *
 * The payment server answers unpaid: a web channel's transaction stays unpaid, payment/verify answers it with a signed
 * error, Unfinished Transactions leaves it out and its pay link says status=failed. Test hook, for tests only (nothing
 * in the SDK calls it): StubServer.payNextWebTransaction() makes the next web transaction paid; its pay link then says
 * status=success and carries its payment_sig.
 */
package stubserver;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.*;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final String UTF8 = "UTF-8";

	/** An answer: HTTP status, content type and body. */
	record Answer(int status, String type, String body) {
	}

	static class Player {
		String id, game, type, uuid, facebookId;
	}

	private static boolean started, listening;

	private final Properties data = new Properties();
	private final SecureRandom random = new SecureRandom();
	private final PrivateKey playerKey;

	// state, guarded by this
	private int nextPlayer, serial = 1000;
	private final Map<String, Player> players = new HashMap<>();          // player id -> player
	private final Map<String, String> guests = new HashMap<>();           // game/uuid -> player id
	private final Map<String, String> facebookPlayers = new HashMap<>();  // game/facebook id -> player id
	private final Map<String, String> sessions = new HashMap<>();         // sig -> player id
	private final Map<String, Integer> actions = new HashMap<>();         // game/action -> count
	private final Map<String, String> pushRegs = new HashMap<>();         // game/reg id -> push user id
	private final Map<String, String> pushUsers = new HashMap<>();        // push user id -> player id ("" unbound)
	private final Set<String> claimed = new HashSet<>();                  // gameball app/user/reward id
	private final Map<String, Map<String, String>> transactions = new LinkedHashMap<>();
	private final Map<String, String> purchases = new HashMap<>();        // app/purchase json -> transaction id

	StubServer(File root) throws Exception {
		try (InputStream in = new FileInputStream(new File(root, "stubs/stubserver/data.properties"))) {
			data.load(new InputStreamReader(in, UTF8));
		}
		// the settings' own game: its id and "appKey,secretKey" from the strings file
		String strings = new String(Files.readAllBytes(new File(root, setting("keys.strings")).toPath()), UTF8);
		String game = xmlString(strings, "dorrara_app_id");
		if (game != null && setting("game." + game + ".keys") == null) {
			data.setProperty("game." + game + ".keys", xmlString(strings, "dorrara_keys"));
		}
		playerKey = KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(setting("player.private_key"))));
		nextPlayer = Integer.parseInt(setting("player.first_id"));
	}

	/** Starts both listeners on daemon threads, once; a port bound elsewhere means that server is up. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			File root = findRoot();
			final StubServer server = new StubServer(root);
			final HttpsServer https;
			final HttpServer http;
			try {
				https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
				try {
					http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				} catch (BindException e) {
					https.stop(0);
					throw e;
				}
			} catch (BindException e) {
				System.out.println("stubserver: port 443 or 80 in use, taking it for the stand-in server already up");
				started = true;
				return;
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			char[] pw = "changeit".toCharArray();
			try (InputStream in = new FileInputStream(new File(root, "stubs/stubserver/server.p12"))) {
				ks.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", ex -> server.serve(ex, true));
			http.createContext("/", ex -> server.serve(ex, false));
			for (HttpServer s : Arrays.asList(https, http)) {
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}));
			}
			// the dispatcher threads take the daemon flag of the thread that starts them
			Thread starter = new Thread(() -> {
				https.start();
				http.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			started = listening = true;
		} catch (Exception e) {
			throw new IllegalStateException("stubserver: cannot start", e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		if (listening) {
			System.out.println("stubserver: stand-in for the SDK's servers, listening on https://127.0.0.1:443 and http://127.0.0.1:80");
			new CountDownLatch(1).await();
		}
	}

	/**
	 * The parameters of each request received so far on a path (no host, no leading slash: "devices/upload",
	 * "user/actionRecord", "tenjoke/googlewallet/record"), oldest first. The record lives in the system
	 * properties, so every copy of this class (a Robolectric sandbox loads its own) reads the same one.
	 */
	public static List<Map<String, String>> received(String path) {
		Map<String, List<Map<String, String>>> log = log();
		synchronized (log) {
			return new ArrayList<>(log.getOrDefault(path, new ArrayList<Map<String, String>>()));
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<Map<String, String>>> log() {
		Properties sp = System.getProperties();
		synchronized (sp) {
			if (sp.get("stubserver.received") == null) {
				sp.put("stubserver.received", new HashMap<String, List<Map<String, String>>>());
			}
			return (Map<String, List<Map<String, String>>>) sp.get("stubserver.received");
		}
	}

	/** Test hook: the next web channel transaction is paid. Kept in the system properties, as received() is. */
	public static void payNextWebTransaction() {
		System.setProperty("stubserver.payNextWebTransaction", "true");
	}

	/** The project root: the working directory, or a folder above this class's location. */
	static File findRoot() throws Exception {
		String marker = "stubs/stubserver/data.properties";
		if (new File(marker).isFile()) {
			return new File("").getAbsoluteFile();
		}
		File f = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (; f != null; f = f.getParentFile()) {
			if (new File(f, marker).isFile()) {
				return f;
			}
		}
		throw new IllegalStateException(marker + " not found");
	}

	void serve(HttpExchange ex, boolean https) {
		Answer a;
		try {
			Map<String, String> q = new LinkedHashMap<>();
			form(ex.getRequestURI().getRawQuery(), q);
			if ("POST".equals(ex.getRequestMethod())) {
				form(new String(ex.getRequestBody().readAllBytes(), UTF8), q);
			}
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
			String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), UTF8).replaceFirst("^/", "");
			Map<String, List<Map<String, String>>> log = log();
			synchronized (log) {
				log.computeIfAbsent(path, k -> new ArrayList<>()).add(q);
			}
			synchronized (this) {
				if (!https) {
					a = isHost("facebook", host) ? picture(path)
							: isHost("help", host) && path.equals("site/service") ? page("page.service", q) : null;
				} else {
					a = isHost("sdk", host) ? sdk(path, q) : isHost("payment", host) ? payment(host, path, q)
							: isHost("gameball", host) ? gameball(path, q) : null;
				}
			}
			if (a == null) {
				a = status(404, "no such page: " + host + "/" + path);
			}
		} catch (Exception e) {
			a = status(500, "stubserver: " + e);
		}
		try {
			byte[] body = a.body().getBytes(a.type().equals("application/zip") ? "ISO-8859-1" : UTF8);
			ex.getResponseHeaders().set("Content-Type", a.type() + "; charset=utf-8");
			ex.sendResponseHeaders(a.status(), body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- SDK server

	static final List<String> SDK_PATHS = Arrays.asList("sdk-v1.1/gameInit", "login-v1.1/logGuest", "login-v1.1/logFacebook",
			"login-v1.1/bindFacebook", "sdk-v1.1/fbFriendsPlayerId", "sdk-v1.1/fbShareContent", "devices/upload",
			"referral/reward", "referral/install", "push/register", "push/bindUser", "push/feedback");

	Answer sdk(String path, Map<String, String> q) throws Exception {
		boolean action = path.matches("playerAction/[^/]+"), ad = path.matches("[A-Za-z_-]+/ad/lrec");
		if (path.matches("download/\\w+\\.zip")) {
			return zip(path.substring(9, path.length() - 4));
		}
		if (!SDK_PATHS.contains(path) && !action && !ad) {
			return null;
		}
		if (path.startsWith("referral/")) {
			return empty(q.get("package_id")) || empty(q.get("device")) ? error("package_id and device are needed") : ok();
		}
		String game = q.containsKey("game_id") ? q.get("game_id") : q.get("app_id");
		String appKey = key(game, 0);
		if (appKey == null) {
			return path.startsWith("login") || ad ? status(404, "unknown game " + game) : error("Unknown game: " + game);
		}
		if (action) {
			String name = path.substring(13);
			return json(obj("error", false, "action", name, "count", actions.merge(game + "/" + name, 1, Integer::sum)));
		}
		if (ad) {
			Map<String, Object> settings = obj(jsonSetting("game." + game + ".ad"));
			Map<String, String> v = new HashMap<>();
			v.put("link", Json.str(settings.get("link")));
			v.put("image", Json.str(settings.get("image")));
			v.put("size", String.valueOf(Math.min(number(q.get("screen_width")) * 2 / 3, 1000)));
			String pid = sessions.get(q.get("sig"));
			v.put("player", pid != null && pid.equals(q.get("game_user_id")) ? pid : "");
			return page("page.ad", v);
		}
		if (path.startsWith("push/")) {
			return push(path, game, unsign(q.get("signed_request"), appKey));
		}
		switch (path) {
			case "sdk-v1.1/gameInit": {
				Player p = player(game, q.get("player_id"));
				return json(obj("error", false, "game_settings", jsonSetting("game." + game + ".game_settings"),
						"gameball_settings", jsonSetting("game." + game + ".gameball_settings"), "ad_settings", jsonSetting("game." + game + ".ad_settings"),
						"player_settings", p == null ? obj() : obj("player_id", p.id, "user_type", p.type)));
			}
			case "login-v1.1/logGuest": {
				String uuid = q.get("uuid");
				if (empty(uuid)) {
					return signedError("Guest login needs the device uuid", appKey);
				}
				Player p = player(game, guests.get(game + "/" + uuid));
				if (p == null) {
					p = newPlayer(game, "0");
					p.uuid = uuid;
					guests.put(game + "/" + uuid, p.id);
				}
				return session(p, appKey);
			}
			case "login-v1.1/logFacebook":
			case "login-v1.1/bindFacebook": {
				Map<String, String> fb = unsign(q.get("login_sig"), appKey);
				if (fb == null || empty(fb.get("facebook_id"))) {
					return signedError("Facebook login failed: bad login_sig", appKey);
				}
				String fbId = fb.get("facebook_id");
				Player owner = player(game, facebookPlayers.get(game + "/" + fbId));
				Player p = path.endsWith("logFacebook") ? owner : player(game, q.get("player_id"));
				if (path.endsWith("bindFacebook")) {
					if (p == null) {
						return signedError("Unknown player: " + q.get("player_id"), appKey);
					} else if (owner != null && owner != p) {
						return signedError("Facebook bind other user", appKey);
					} else if (owner == null && p.facebookId != null) {
						return signedError("The player is bound with another Facebook account", appKey);
					}
					guests.remove(game + "/" + p.uuid);
				} else if (p == null) {
					p = newPlayer(game, "2");
				}
				p.type = "2";
				p.facebookId = fbId;
				facebookPlayers.put(game + "/" + fbId, p.id);
				return session(p, appKey);
			}
			case "sdk-v1.1/fbFriendsPlayerId": {
				Object ids = Json.parseOrNull(q.get("friends_id"));
				if (!(ids instanceof List)) {
					return error("friends_id must be a JSON array");
				}
				List<Object> found = new ArrayList<>();
				for (Object id : (List<?>) ids) {
					String pid = facebookPlayers.get(game + "/" + Json.str(id));
					if (pid != null) {
						found.add(obj("facebook_id", Json.str(id), "player_id", pid));
					}
				}
				return json(found);
			}
			case "sdk-v1.1/fbShareContent": {
				Object share = jsonSetting("game." + game + ".share." + q.get("type"));
				return share == null ? error("No share content of type " + q.get("type")) : json(share);
			}
			default: // devices/upload
				return empty(q.get("uuid")) ? error("uuid is needed") : ok();
		}
	}

	Answer push(String path, String game, Map<String, String> r) {
		if (r == null) {
			return error("Bad signed_request");
		}
		if (path.equals("push/register")) {
			if (empty(r.get("reg_id"))) {
				return error("reg_id is needed");
			}
			String id = pushRegs.get(game + "/" + r.get("reg_id"));
			if (id == null) {
				id = "pu" + (++serial);
				pushRegs.put(game + "/" + r.get("reg_id"), id);
				pushUsers.put(id, "");
			}
			return json(obj("error", false, "push_user_id", id));
		}
		String pushUser = r.get("push_user_id");
		if (!pushUsers.containsKey(pushUser)) {
			return error("Unknown push user: " + pushUser);
		}
		if (path.equals("push/feedback")) {
			return empty(r.get("push_id")) ? error("push_id is needed") : ok();
		}
		String pid = sessions.get(r.get("token"));
		if (pid == null) {
			return error("Unknown session token");
		}
		pushUsers.put(pushUser, pid);
		return json(obj("error", false, "player_id", pid));
	}

	Player newPlayer(String game, String type) {
		Player p = new Player();
		p.id = String.valueOf(nextPlayer++);
		p.game = game;
		p.type = type;
		players.put(p.id, p);
		return p;
	}

	Player player(String game, String id) {
		Player p = id == null ? null : players.get(id);
		return p != null && p.game.equals(game) ? p : null;
	}

	/** A login answer: a new session token, the player's RSA signature and GameBall identity, signed. */
	Answer session(Player p, String appKey) throws Exception {
		byte[] token = new byte[16];
		random.nextBytes(token);
		String sig = hex(token);
		sessions.put(sig, p.id);
		Signature rsa = Signature.getInstance("SHA1withRSA");
		rsa.initSign(playerKey);
		rsa.update(p.id.getBytes(UTF8));
		String gameballId = "gb" + p.id;
		Map<String, Object> m = obj("player_id", p.id, "sig", sig, "signature", Base64.getEncoder().encodeToString(rsa.sign()),
				"user_type", p.type, "gameball_id", gameballId, "gameball_sign", hex(hmac(appKey, gameballId)));
		if (p.facebookId != null) {
			m.put("facebook_id", p.facebookId);
		}
		return text(sign(m, appKey));
	}

	/** download/<name>.zip: a zip of the folder <name>/ holding <name>.txt, whose text is the name (bytes as ISO-8859-1 chars). */
	static Answer zip(String name) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(bytes)) {
			z.putNextEntry(new java.util.zip.ZipEntry(name + "/"));
			z.putNextEntry(new java.util.zip.ZipEntry(name + "/" + name + ".txt"));
			z.write(name.getBytes(UTF8));
		}
		return new Answer(200, "application/zip", new String(bytes.toByteArray(), "ISO-8859-1"));
	}

	/**
	 * The Graph API's picture edge redirects to the image unless asked with redirect=false, and
	 * then answers data.url with size and silhouette fields; it also takes a version prefix. This
	 * stub always answers JSON holding data.url alone and ignores the query. A versioned path does
	 * not match here, so it gets a 404.
	 */
	Answer picture(String path) {
		Matcher m = Pattern.compile("([^/]+)/picture").matcher(path);
		return m.matches() ? json(obj("data", obj("url", "http://graph.facebook.com/" + m.group(1) + "/picture.png"))) : null;
	}

	// ---------------------------------------------------------------- payment server

	Answer payment(String host, String path, Map<String, String> q) throws Exception {
		String[] s = path.split("/", -1);
		if (path.equals("payment/entercode") || path.equals("payment/complete")) {
			return page("page." + s[1], q);
		}
		if (path.equals("payment/verify")) {
			String secret = key(q.get("appId"), 1);
			Map<String, String> r = secret == null ? null : unsign(q.get("signedRequest"), secret);
			if (r == null) {
				return status(secret == null ? 404 : 403, "unknown app or bad signedRequest");
			}
			Map<String, String> t = transactions.get(r.get("transactionId"));
			if (t == null || !t.get("app").equals(q.get("appId")) || !t.get("snid").equals(r.get("snid"))) {
				return signedError("Unknown transaction: " + r.get("transactionId"), secret);
			} else if (t.get("unpaid") != null) {
				return signedError("Transaction not paid: " + r.get("transactionId"), secret);
			}
			if ("1".equals(q.get("transfer"))) {
				t.put("transferred", "1");
			}
			return paymentSig(t, secret);
		}
		String app = s[0], secret = key(app, 1), where = path.substring(app.length());
		List<Object> channels = list(jsonSetting("pay." + app + ".channels"));
		if (secret == null || channels == null) {
			return null;
		}
		if (where.equals("/")) {
			StringBuilder list = new StringBuilder();
			for (Object c : channels) {
				String name = Json.str(obj(c).get("name"));
				if (!name.equals("googlewallet") && !name.equals("sms")) {
					list.append("<li><a href=\"").append(esc(name)).append("/index\">").append(esc(name)).append("</a></li>");
				}
			}
			return page("page.channels", q, "app", esc(app), "list", list.toString());
		}
		if (where.equals("/payment/channelList") || where.equals("/payment/channelListForUI")) {
			// channelList: the channels of the region; channelListForUI: all of them, items with the asked fields
			boolean ui = where.endsWith("UI");
			List<String> fields = q.get("params") == null ? null : Arrays.asList(q.get("params").split(","));
			List<Object> out = new ArrayList<>();
			for (Object o : channels) {
				Map<String, Object> c = new LinkedHashMap<>(obj(o));
				List<Object> regions = list(c.remove("regions"));
				if (!ui && regions != null && !regions.contains(q.get("region"))) {
					continue;
				}
				if (ui && fields != null && c.get("items") != null) {
					List<Object> items = new ArrayList<>();
					for (Object i : list(c.get("items"))) {
						Map<String, Object> item = new LinkedHashMap<>(obj(i));
						item.keySet().retainAll(fields);
						items.add(item);
					}
					c.put("items", items);
				}
				out.add(c);
			}
			return json(obj("channels", out));
		}
		if (where.equals("/payment/unfinishTransaction")) {
			StringBuilder list = new StringBuilder();
			for (Map<String, String> t : transactions.values()) {
				if (t.get("app").equals(app) && t.get("snid").equals(q.get("snid")) && t.get("transferred") == null && t.get("unpaid") == null) {
					String id = esc(t.get("transactionId"));
					list.append("<li><button onclick=\"Android.getTransactionInfo('").append(id).append("')\">").append(id)
							.append(' ').append(esc(t.get("productId"))).append("</button></li>");
				}
			}
			return page("page.unfinished", q, "list", list.toString());
		}
		if (where.equals("/googlewallet/prePayment") || where.equals("/sms/prePayment")) {
			Map<String, String> r = unsign(q.get("signedRequest"), secret);
			boolean sms = where.startsWith("/sms");
			if (r == null || sms && item(channels, "sms", r.get("productId")) == null) {
				return status(403, "bad signedRequest or unknown item");
			}
			String order = "O" + (++serial);
			return json(sms ? obj("error", false, "number", setting("pay." + app + ".sms_number"), "text", r.get("productId") + " " + order)
					: obj("error", false, "order_id", order));
		}
		if (where.equals("/googlewallet/record")) {
			Map<String, String> r = unsign(q.get("signedRequest"), secret);
			Object purchase = r == null ? null : Json.parseOrNull(r.get("json"));
			if (!(purchase instanceof Map) || obj(purchase).get("productId") == null || empty(q.get("snid"))) {
				return status(403, "bad signedRequest");
			}
			// the same purchase recorded again keeps its transaction
			String id = purchases.get(app + "/" + r.get("json"));
			if (id == null) {
				id = newTransaction(app, q.get("snid"), Json.str(obj(purchase).get("productId")), "googlewallet");
				purchases.put(app + "/" + r.get("json"), id);
			}
			return paymentSig(transactions.get(id), secret);
		}
		if (s.length == 3 && s[2].equals("index")) {
			// a web channel's page stands for the whole payment: it makes the transaction, unpaid unless a test paid it
			if (item(channels, s[1], null) == null || s[1].equals("googlewallet") || empty(q.get("snid"))) {
				return status(404, "no web channel " + s[1] + " or no snid");
			}
			String id = newTransaction(app, q.get("snid"), String.valueOf(q.get("productId")), s[1]);
			Map<String, String> v = new HashMap<>(q);
			v.put("channel", s[1]);
			v.put("transactionId", id);
			String complete = "https://" + host + "/payment/complete?transactionId=" + id + "&channel=" + s[1];
			if (System.getProperties().remove("stubserver.payNextWebTransaction") == null) {
				transactions.get(id).put("unpaid", "1");
				complete += "&status=failed";
			} else {
				complete += "&status=success&payment_sig=" + URLEncoder.encode(paymentSig(transactions.get(id), secret).body(), UTF8);
			}
			v.put("complete", complete);
			return page("page.channel", v);
		}
		return null;
	}

	String newTransaction(String app, String snid, String productId, String channel) {
		String id = "T" + (++serial);
		Map<String, String> t = new HashMap<>();
		t.put("transactionId", id);
		t.put("app", app);
		t.put("snid", snid);
		t.put("productId", productId);
		t.put("channel", channel);
		transactions.put(id, t);
		return id;
	}

	/** payment_sig: the transaction, with its payload as JSON text, signed with the secret key. */
	Answer paymentSig(Map<String, String> t, String secret) throws Exception {
		String id = t.get("transactionId"), product = t.get("productId"), snid = t.get("snid");
		return text(sign(obj("transactionId", id, "snid", snid, "productId", product,
				"payload", Json.write(obj("transactionId", id, "productId", product, "snid", snid))), secret));
	}

	/** The channel of that name or, given an item id, that item of the channel; null when there is none. */
	static Map<String, Object> item(List<Object> channels, String channel, String itemId) {
		for (Object o : channels) {
			if (channel.equals(obj(o).get("name"))) {
				if (itemId == null) {
					return obj(o);
				}
				List<Object> items = list(obj(o).get("items"));
				for (Object i : items == null ? new ArrayList<>() : items) {
					if (itemId.equals(obj(i).get("id"))) {
						return obj(i);
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- GameBall server

	Answer gameball(String path, Map<String, String> q) throws Exception {
		if (path.equals("user/actionRecord")) {
			return gameOf(q.get("app_id")) == null || empty(q.get("user_id")) || !(Json.parseOrNull(q.get("action_data")) instanceof Map)
					? error("user_id, a known app_id and action_data are needed") : ok();
		}
		String game = gameOf(q.get("appId"));
		if (!Arrays.asList("user/bindGuest", "reward/list", "reward/get").contains(path)) {
			return null;
		} else if (game == null) {
			return error("Unknown app: " + q.get("appId"));
		} else if (path.equals("user/bindGuest")) {
			return signed(game, q.get("guestUserId"), q.get("guestUserSign")) && signed(game, q.get("bindUserId"), q.get("bindUserSign"))
					? ok() : error("Bad user sign");
		} else if (!signed(game, q.get("userId"), q.get("userSign"))) {
			return error("Bad user sign");
		}
		String user = q.get("appId") + "/" + q.get("userId") + "/";
		List<Object> out = new ArrayList<>();
		for (Object o : list(jsonSetting("game." + game + ".rewards"))) {
			Map<String, Object> r = obj(o);
			if (path.equals("reward/list") && !claimed.contains(user + r.get("id"))) {
				out.add(r);
			} else if (path.equals("reward/get") && r.get("id").equals(q.get("rewardId"))) {
				return claimed.add(user + r.get("id")) ? json(obj("error", false, "message", "You got: " + r.get("description")))
						: error("Reward already claimed: " + r.get("description"));
			}
		}
		return path.equals("reward/list") ? json(obj("error", false, "rewards", out)) : error("Unknown reward: " + q.get("rewardId"));
	}

	/** The game whose GameBall app id this is. */
	String gameOf(String gameballAppId) {
		for (String k : data.stringPropertyNames()) {
			if (k.matches("game\\.[^.]+\\.gameball_app_id") && setting(k).equals(gameballAppId)) {
				return k.split("\\.")[1];
			}
		}
		return null;
	}

	/** Whether sign is a GameBall user sign of userId: lower-hex HMAC-SHA256 with the game's app key. */
	boolean signed(String game, String userId, String sign) throws Exception {
		return userId != null && hex(hmac(key(game, 0), userId)).equals(sign);
	}

	// ---------------------------------------------------------------- signed requests, data, answers

	static String sign(Map<String, Object> fields, String key) throws Exception {
		Map<String, Object> m = new LinkedHashMap<>();
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			m.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
		}
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String payload = b64.encodeToString(Json.write(m).getBytes(UTF8));
		return b64.encodeToString(hmac(key, payload)) + "." + payload;
	}

	/** The fields of a signed request as strings; null when it is malformed or its signature doesn't hold. */
	static Map<String, String> unsign(String text, String key) {
		try {
			String payload = text.substring(text.indexOf('.') + 1);
			byte[] sig = Base64.getUrlDecoder().decode(text.substring(0, text.indexOf('.')));
			if (!MessageDigest.isEqual(sig, hmac(key, payload)) && !MessageDigest.isEqual(sig, hmac(key, payload.replace("=", "")))) {
				return null;
			}
			Map<String, String> out = new LinkedHashMap<>();
			for (Map.Entry<String, Object> e : obj(Json.parse(new String(Base64.getUrlDecoder().decode(payload), UTF8))).entrySet()) {
				if (e.getValue() != null) {
					out.put(e.getKey(), Json.str(e.getValue()));
				}
			}
			return out;
		} catch (Exception e) {
			return null;
		}
	}

	static byte[] hmac(String key, String text) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA256"));
		return mac.doFinal(text.getBytes(UTF8));
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** Adds the pairs of a query or form body; '?' separates too (a URL that had a query already). */
	static void form(String text, Map<String, String> q) throws Exception {
		for (String pair : text == null ? new String[0] : text.split("[&?]")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF8));
			}
		}
	}

	String setting(String key) {
		return data.getProperty(key);
	}

	Object jsonSetting(String key) {
		return setting(key) == null ? null : Json.parse(setting(key));
	}

	/** The app key (0) or the secret key (1) of a game; null for an unknown game. */
	String key(String game, int which) {
		String keys = game == null ? null : setting("game." + game + ".keys");
		return keys == null ? null : keys.split(",")[which].trim();
	}

	boolean isHost(String kind, String host) {
		return Arrays.asList(setting("hosts." + kind).split(",")).contains(host);
	}

	static String xmlString(String xml, String name) {
		Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
		return m.find() ? m.group(1).trim() : null;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static int number(String s) {
		return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : 0;
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> obj(Object o) {
		return (Map<String, Object>) o;
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return (List<Object>) o;
	}

	static Answer json(Object o) {
		return new Answer(200, "application/json", Json.write(o));
	}

	static Answer ok() {
		return json(obj("error", false));
	}

	static Answer error(String msg) {
		return json(obj("error", true, "error_msg", msg));
	}

	static Answer signedError(String msg, String key) throws Exception {
		return text(sign(obj("error", "true", "error_msg", msg), key));
	}

	static Answer text(String s) {
		return new Answer(200, "text/plain", s);
	}

	static Answer status(int code, String msg) {
		return new Answer(code, "text/plain", msg);
	}

	/** The data file's page, each ${name} filled from vars (HTML-escaped), then from the name/HTML pairs, then the data. */
	Answer page(String name, Map<String, String> vars, String... html) {
		Map<String, String> v = new HashMap<>();
		for (Map.Entry<String, String> e : vars.entrySet()) {
			v.put(e.getKey(), esc(e.getValue()));
		}
		for (int i = 0; i < html.length; i += 2) {
			v.put(html[i], html[i + 1]);
		}
		Matcher m = Pattern.compile("\\$\\{([\\w.]+)\\}").matcher(setting(name));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = v.containsKey(m.group(1)) ? v.get(m.group(1)) : esc(setting(m.group(1)));
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		return new Answer(200, "text/html", m.appendTail(sb).toString());
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** A tiny JSON reader and writer: objects are LinkedHashMaps, arrays Lists, numbers Long or Double. */
	static class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object o = j.value();
			if (j.ws() != text.length()) {
				throw new IllegalArgumentException("JSON: extra text at " + j.i);
			}
			return o;
		}

		static Object parseOrNull(String text) {
			try {
				return text == null ? null : parse(text);
			} catch (RuntimeException e) {
				return null;
			}
		}

		/** A value as the client's decoder gives it: a string as it is, anything else as its JSON text. */
		static String str(Object o) {
			return o instanceof String ? (String) o : write(o);
		}

		private int ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
			return i;
		}

		private char next(String expected) {
			ws();
			char c = s.charAt(i++);
			if (expected.indexOf(c) < 0) {
				throw new IllegalArgumentException("JSON: one of " + expected + " expected at " + (i - 1));
			}
			return c;
		}

		private Object value() {
			char c = s.charAt(ws());
			if (c == '{' || c == '[') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				if (s.charAt(ws()) == (c == '{' ? '}' : ']')) {
					i++;
				} else {
					do {
						if (c == '{') {
							String k = (String) value();
							next(":");
							m.put(k, value());
						} else {
							l.add(value());
						}
					} while (next(c == '{' ? ",}" : ",]") == ',');
				}
				return c == '{' ? m : l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (i++; s.charAt(i) != '"'; i++) {
					char ch = s.charAt(i);
					if (ch == '\\') {
						ch = s.charAt(++i);
						if (ch == 'u') {
							ch = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
							i += 4;
						} else if ("bfnrt".indexOf(ch) >= 0) {
							ch = "\b\f\n\r\t".charAt("bfnrt".indexOf(ch));
						}
					}
					sb.append(ch);
				}
				i++;
				return sb.toString();
			}
			for (String word : new String[] {"true", "false", "null"}) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?").matcher(s).region(i, s.length());
			if (!m.lookingAt()) {
				throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + i);
			}
			i = m.end();
			return m.group(1) == null && m.group(2) == null ? (Object) Long.valueOf(m.group()) : (Object) Double.valueOf(m.group());
		}

		static String write(Object o) {
			StringBuilder sb = new StringBuilder();
			if (o instanceof Map || o instanceof List) {
				boolean isMap = o instanceof Map;
				sb.append(isMap ? '{' : '[');
				for (Object x : isMap ? ((Map<?, ?>) o).entrySet() : (List<?>) o) {
					sb.append(sb.length() > 1 ? "," : "");
					sb.append(isMap ? write(String.valueOf(((Map.Entry<?, ?>) x).getKey())) + ":" + write(((Map.Entry<?, ?>) x).getValue()) : write(x));
				}
				sb.append(isMap ? '}' : ']');
			} else if (o instanceof String) {
				sb.append('"');
				for (char c : ((String) o).toCharArray()) {
					sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
				sb.append('"');
			} else {
				sb.append(o);
			}
			return sb.toString();
		}
	}
}
