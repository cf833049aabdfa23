// Stand-in for Google's servers as the Calendar, Contacts and My Drive threads reach them: Google
// sign-in (a token endpoint), Calendar v3, Contacts (m8 feeds, alt=json) and Drive v3. A small
// HTTPS server (JDK com.sun.net.httpserver) answering only the requests those threads send.
// Usage: java -Djavax.net.ssl.keyStore=K -Djavax.net.ssl.keyStorePassword=P standin.GoogleServer <port> <data folder>
// Data folder: one subfolder per account, named by its address, holding
//   calendars.json  [{"id", "summary", "timeZone", ..., "events": [Calendar v3 event resources]}]
//   contacts.json   [m8 feed entries (title, gd$name, gd$email, ...) whose "id" is a plain id]
//   photos/<id>.jpg or .png  the photo of contact <id>
//   drive/files.json  [Drive v3 file resources: "id", "name", "mimeType", "parents", ...]
//   drive/<id>  the content of a file; drive/<id>.docx, .xlsx or .pptx  the export of a Google file
// POST /oauth2/v4/token with login_hint=<account> issues a random access token for an account of
// the data folder; the API answers only a Bearer token it issued, from that account's files.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Answers HTTPS requests as Google's token, Calendar, Contacts and Drive endpoints: handle routes
 * by Host header and path to one method per service, and each method reads that account's files
 * from the data folder on every request. The tokens map is the only state shared across requests,
 * filled by the token endpoint and read to authorize every API call.
 */
public class GoogleServer {
	static final String APPS = "application/vnd.google-apps.";
	static final Map<String, String> EXPORTS = Map.of(
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx",
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx",
			"application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");

	final File data;
	/** Issued access token to the account it was issued for. */
	final Map<String, String> tokens = new ConcurrentHashMap<>();
	final SecureRandom random = new SecureRandom();

	GoogleServer(File data) {
		this.data = data;
	}

	public static void main(String[] args) throws Exception {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		// The key store comes from -Djavax.net.ssl.keyStore through the default SSL context.
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		GoogleServer g = new GoogleServer(new File(args[1]));
		server.createContext("/", g::handle);
		server.start();
		System.out.println("Google stand-in on 127.0.0.1:" + args[0] + " serving " + g.data.getAbsolutePath());
		// Plain HTTP on 127.0.0.1:80, where the login dialogs test the network (www.google.com:80); it answers 404 to everything.
		// Another copy may already hold port 80; the HTTPS server runs on either way.
		try {
			com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", ex -> { error(ex, 404, "Not Found"); ex.close(); });
			http.start();
		} catch (IOException e) {
			System.out.println("Port 80 not served: " + e);
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (host.equals("www.googleapis.com") && path.equals("/oauth2/v4/token") && ex.getRequestMethod().equals("POST")) {
				token(ex, params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				return;
			}
			String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
			String user = auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
			if (!ex.getRequestMethod().equals("GET")) {
				error(ex, 405, "Method not allowed");
			} else if (user == null) {
				error(ex, 401, "Request had invalid authentication credentials.");
			} else if (host.equals("www.google.com") && path.startsWith("/m8/feeds/")) {
				contacts(ex, user, path, q);
			} else if (host.equals("www.googleapis.com") && path.startsWith("/calendar/v3/")) {
				calendar(ex, user, path, q);
			} else if (host.equals("www.googleapis.com") && path.startsWith("/drive/v3/files")) {
				drive(ex, user, path, q);
			} else {
				error(ex, 404, "Not Found");
			}
		} catch (RuntimeException e) {
			error(ex, 400, String.valueOf(e.getMessage()));
		} finally {
			ex.close();
		}
	}

	/** Google sign-in stand-in: issues a random access token for login_hint, an account the data folder holds. */
	void token(HttpExchange ex, Map<String, String> form) throws IOException {
		String user = form.get("login_hint");
		// Google's token endpoint checks a signed assertion or client credentials; this one reads
		// only login_hint and ignores every other form field, so naming an account folder of the
		// data directory is enough to get a token.
		if (user == null || user.startsWith(".") || user.contains("/") || user.contains("\\") || !new File(data, user).isDirectory()) {
			send(ex, 400, new JSONObject().put("error", "invalid_grant").put("error_description", "Unknown account"));
			return;
		}
		byte[] b = new byte[32];
		random.nextBytes(b);
		String token = "ya29." + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
		tokens.put(token, user);
		// expires_in says 3599 seconds, but entries in tokens are never removed, so a token here
		// stays valid for as long as the server runs, unlike Google's tokens, which expire.
		send(ex, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3599));
	}

	void calendar(HttpExchange ex, String user, String path, Map<String, String> q) throws IOException {
		JSONArray cals = new JSONArray(read(user, "calendars.json"));
		if (path.equals("/calendar/v3/users/me/calendarList")) {
			JSONArray items = new JSONArray();
			for (int n = 0; n < cals.length(); n++) {
				JSONObject c = new JSONObject(cals.getJSONObject(n).toMap());
				c.remove("events");
				items.put(c.put("kind", "calendar#calendarListEntry"));
			}
			send(ex, 200, page(new JSONObject().put("kind", "calendar#calendarList"), "items", items, q.get("pageToken"), q.get("maxResults"), 100, 250));
			return;
		}
		String[] p = path.split("/");
		for (int n = 0; p.length == 6 && p[3].equals("calendars") && p[5].equals("events") && n < cals.length(); n++) {
			JSONObject c = cals.getJSONObject(n);
			if (c.getString("id").equals(p[4])) {
				JSONArray items = c.optJSONArray("events", new JSONArray());
				for (int k = 0; k < items.length(); k++) {
					items.getJSONObject(k).put("kind", "calendar#event");
				}
				JSONObject head = new JSONObject().put("kind", "calendar#events").put("summary", c.opt("summary")).put("timeZone", c.opt("timeZone"));
				// Every query parameter except pageToken and maxResults is ignored, so events come
				// back in file order, whereas Google's events.list also filters and orders by
				// parameters such as timeMin, timeMax and q.
				send(ex, 200, page(head, "items", items, q.get("pageToken"), q.get("maxResults"), 250, 2500));
				return;
			}
		}
		error(ex, 404, "Not Found");
	}

	void contacts(HttpExchange ex, String user, String path, Map<String, String> q) throws IOException {
		String version = ex.getRequestHeaders().getFirst("GData-Version");
		if (version == null || !version.startsWith("3.")) {
			error(ex, 400, "This stand-in serves GData-Version 3.0 only");
			return;
		}
		String base = "http://www.google.com/m8/feeds/";
		String u = URLEncoder.encode(user, StandardCharsets.UTF_8);
		if (path.startsWith("/m8/feeds/photos/media/default/")) {
			String id = path.substring(path.lastIndexOf('/') + 1);
			for (String ext : new String[] { "jpg", "png" }) {
				File f = new File(new File(data, user), "photos/" + id + "." + ext);
				if (!id.startsWith(".") && f.isFile()) {
					send(ex, 200, ext.equals("jpg") ? "image/jpeg" : "image/png", Files.readAllBytes(f.toPath()));
					return;
				}
			}
			send(ex, 404, "text/plain", "Photo not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!path.equals("/m8/feeds/contacts/default/full") || !"json".equals(q.get("alt"))) {
			error(ex, 400, "This stand-in serves the full contacts feed with alt=json only");
			return;
		}
		JSONArray all = new JSONArray(read(user, "contacts.json"));
		int start = Integer.parseInt(q.getOrDefault("start-index", "1"));
		int max = Integer.parseInt(q.getOrDefault("max-results", "25"));
		JSONArray entries = new JSONArray();
		for (int n = Math.max(start, 1) - 1; n < all.length() && n < start - 1 + max; n++) {
			JSONObject e = new JSONObject(all.getJSONObject(n).toMap());
			String id = e.getString("id");
			e.put("id", t(base + "contacts/" + u + "/base/" + id));
			e.put("link", new JSONArray().put(new JSONObject().put("rel", "http://schemas.google.com/contacts/2008/rel#photo")
					.put("type", "image/*").put("href", "https://www.google.com/m8/feeds/photos/media/" + u + "/" + id)));
			entries.put(e);
		}
		JSONObject feed = new JSONObject().put("id", t(user)).put("title", t(user + "'s Contacts"))
				.put("openSearch$totalResults", t("" + all.length())).put("openSearch$startIndex", t("" + start))
				.put("openSearch$itemsPerPage", t("" + max)).put("entry", entries);
		send(ex, 200, new JSONObject().put("version", "1.0").put("encoding", "UTF-8").put("feed", feed));
	}

	void drive(HttpExchange ex, String user, String path, Map<String, String> q) throws IOException {
		JSONArray files = new JSONArray(read(user, "drive/files.json"));
		// The q and fields parameters are ignored when listing: every file is returned with only
		// kind, id, name and mimeType, whereas Drive's files.list filters by q and returns the
		// fields that were asked for.
		if (path.equals("/drive/v3/files")) {
			JSONArray list = new JSONArray();
			for (int n = 0; n < files.length(); n++) {
				JSONObject f = files.getJSONObject(n);
				list.put(new JSONObject().put("kind", "drive#file").put("id", f.get("id")).put("name", f.get("name")).put("mimeType", f.get("mimeType")));
			}
			JSONObject head = new JSONObject().put("kind", "drive#fileList").put("incompleteSearch", false);
			send(ex, 200, page(head, "files", list, q.get("pageToken"), q.get("pageSize"), 100, 1000));
			return;
		}
		String[] p = path.split("/");
		JSONObject f = null;
		for (int n = 0; p.length >= 5 && p[3].equals("files") && n < files.length(); n++) {
			f = files.getJSONObject(n).getString("id").equals(p[4]) ? files.getJSONObject(n) : f;
		}
		if (f == null || p.length > 6 || (p.length == 6 && !p[5].equals("export"))) {
			error(ex, 404, "File not found: " + (p.length >= 5 ? p[4] : ""));
			return;
		}
		File content = new File(new File(data, user), "drive/" + f.getString("id"));
		boolean apps = f.getString("mimeType").startsWith(APPS);
		if (p.length == 6) {
			String ext = EXPORTS.get(q.get("mimeType"));
			File out = new File(content.getPath() + "." + ext);
			if (!apps) {
				error(ex, 403, "Export only supports Docs Editors files.");
			} else if (ext == null || !out.isFile()) {
				error(ex, 400, "The requested conversion is not supported.");
			} else {
				send(ex, 200, q.get("mimeType"), Files.readAllBytes(out.toPath()));
			}
		} else if ("media".equals(q.get("alt"))) {
			if (apps) {
				error(ex, 403, "Only files with binary content can be downloaded. Use Export with Docs Editors files.");
			} else {
				send(ex, 200, f.getString("mimeType"), Files.readAllBytes(content.toPath()));
			}
		} else {
			JSONObject all = new JSONObject(f.toMap()).put("kind", "drive#file");
			if (!apps) {
				all.put("size", "" + content.length());
			}
			String fields = q.getOrDefault("fields", "kind,id,name,mimeType");
			JSONObject meta = fields.equals("*") ? all : new JSONObject();
			for (String field : fields.equals("*") ? new String[0] : fields.split(",")) {
				meta.put(field.trim(), all.opt(field.trim()));
			}
			send(ex, 200, meta);
		}
	}

	/**
	 * Puts one page of items under key in head: from the offset pageToken names, at most size
	 * items (default def, capped at max), with nextPageToken when more follow.
	 */
	static JSONObject page(JSONObject head, String key, JSONArray items, String pageToken, String size, int def, int max) {
		int from = pageToken == null ? 0 : Integer.parseInt(new String(Base64.getUrlDecoder().decode(pageToken), StandardCharsets.UTF_8));
		int n = Math.min(size == null ? def : Integer.parseInt(size), max);
		JSONArray page = new JSONArray();
		for (int k = from; k < items.length() && k < from + n; k++) {
			page.put(items.get(k));
		}
		if (from + n < items.length()) {
			head.put("nextPageToken", Base64.getUrlEncoder().withoutPadding().encodeToString(("" + (from + n)).getBytes(StandardCharsets.UTF_8)));
		}
		return head.put(key, page);
	}

	String read(String user, String name) throws IOException {
		File f = new File(new File(data, user), name);
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "[]";
	}

	static JSONObject t(String text) {
		return new JSONObject().put("$t", text);
	}

	static Map<String, String> params(String query) {
		Map<String, String> m = new HashMap<>();
		for (String kv : query == null || query.isEmpty() ? new String[0] : query.split("&")) {
			int eq = kv.indexOf('=');
			m.put(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	static void error(HttpExchange ex, int code, String message) throws IOException {
		send(ex, code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
	}

	static void send(HttpExchange ex, int code, JSONObject json) throws IOException {
		send(ex, code, "application/json; charset=UTF-8", json.toString(2).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
