// Stand-in for Chilkat's CkRest: only the members this project calls, over HttpURLConnection
// (HTTPS through the JVM's default SSL context, so a trust store given to the JVM applies).
// A request succeeds when a response arrives, whatever its status; callers read the status.
package com.chilkatsoft;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CkRest {
	String base;
	private CkAuthGoogle google;
	private CkOAuth2 oauth2;
	private final Map<String, String> headers = new LinkedHashMap<>();
	private final Map<String, String> params = new LinkedHashMap<>();
	private HttpURLConnection conn;
	private boolean bodyRead;
	private int status;
	private String statusText = "";
	private String error = "";
	private boolean lastOk;
	private CkStream stream;
	private int streamStatus;

	/** Checks that host:port takes a connection; later requests go to it. */
	public boolean Connect(String host, int port, boolean tls, boolean autoReconnect) {
		base = (tls ? "https://" : "http://") + host + ":" + port;
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), 30000);
			return done(true, "");
		} catch (IOException e) {
			return done(false, e.toString());
		}
	}

	public boolean SetAuthGoogle(CkAuthGoogle auth) {
		google = auth;
		return true;
	}

	public boolean SetAuthOAuth2(CkOAuth2 auth) {
		oauth2 = auth;
		return true;
	}

	public boolean AddHeader(String name, String value) {
		headers.put(name, value);
		return true;
	}

	public boolean ClearAllHeaders() {
		headers.clear();
		return true;
	}

	/** Adds a query parameter to every later request; one of the same name is replaced. */
	public boolean AddQueryParam(String name, String value) {
		params.put(name, value);
		return true;
	}

	public boolean ClearAllQueryParams() {
		params.clear();
		return true;
	}

	/** For the next request only: a response with this status has its body written to the stream's sink file. */
	public boolean SetResponseBodyStream(int expectedStatus, boolean autoSetStreamCharset, CkStream s) {
		stream = s;
		streamStatus = expectedStatus;
		return true;
	}

	/** The response body as text, or "" when it went to the response body stream; null on failure. */
	public String fullRequestNoBody(String method, String path) {
		CkStream s = stream;
		stream = null;
		if (!SendReqNoBody(method, path)) {
			return null;
		}
		if (s != null && status == streamStatus) {
			return ReadRespBodyStream(s, true) ? "" : null;
		}
		byte[] b = readBody();
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public boolean FullRequestNoBodySb(String method, String path, CkStringBuilder sb) {
		String s = fullRequestNoBody(method, path);
		return s != null && sb.SetString(s);
	}

	public boolean FullRequestNoBodyBd(String method, String path, CkBinData bd) {
		stream = null;
		byte[] b = SendReqNoBody(method, path) ? readBody() : null;
		if (b != null) {
			bd.data = b;
		}
		return b != null;
	}

	/** Sends the request and reads the response status and header; the body is left to the ReadResp* members. */
	public boolean SendReqNoBody(String method, String path) {
		status = 0;
		statusText = "";
		bodyRead = false;
		try {
			StringBuilder q = new StringBuilder();
			for (Map.Entry<String, String> p : params.entrySet()) {
				q.append(q.length() == 0 ? (path.contains("?") ? "&" : "?") : "&").append(enc(p.getKey())).append('=').append(enc(p.getValue()));
			}
			conn = (HttpURLConnection) new URL(base + path + q).openConnection();
			conn.setRequestMethod(method);
			headers.forEach(conn::setRequestProperty);
			String token = google != null ? google.accessToken : oauth2 != null ? oauth2.accessToken : null;
			if (token != null) {
				conn.setRequestProperty("Authorization", "Bearer " + token);
			}
			status = conn.getResponseCode();
			statusText = conn.getResponseMessage();
			return done(true, "");
		} catch (IOException | RuntimeException e) {
			conn = null;
			return done(false, e.toString());
		}
	}

	/** The response status code, or -1 when no response was received. */
	public int ReadResponseHeader() {
		done(conn != null, conn != null ? "" : "No response");
		return conn != null ? status : -1;
	}

	public boolean ReadRespSb(CkStringBuilder sb) {
		byte[] b = readBody();
		return b != null && sb.SetString(new String(b, StandardCharsets.UTF_8));
	}

	public boolean ReadRespBodyStream(CkStream s, boolean autoSetStreamCharset) {
		if (conn == null || bodyRead) {
			return done(false, "No response body to read");
		}
		bodyRead = true;
		try (InputStream in = body()) {
			Files.copy(in, Paths.get(s.sinkFile), StandardCopyOption.REPLACE_EXISTING);
			return done(true, "");
		} catch (IOException | RuntimeException e) {
			return done(false, e.toString());
		}
	}

	public int get_ResponseStatusCode() {
		return status;
	}

	public String responseStatusText() {
		return statusText;
	}

	public String responseHdrByName(String name) {
		return conn == null ? null : conn.getHeaderField(name);
	}

	/** The response header lines, "Name: value" each. */
	public String responseHeader() {
		StringBuilder sb = new StringBuilder();
		if (conn != null) {
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				for (String v : h.getValue()) {
					sb.append(h.getKey() == null ? "" : h.getKey() + ": ").append(v).append("\r\n");
				}
			}
		}
		return sb.toString();
	}

	public boolean get_LastMethodSuccess() {
		return lastOk;
	}

	public String lastErrorText() {
		return error;
	}

	private byte[] readBody() {
		if (conn == null || bodyRead) {
			done(false, "No response body to read");
			return null;
		}
		bodyRead = true;
		try (InputStream in = body()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			done(true, "");
			return out.toByteArray();
		} catch (IOException e) {
			done(false, e.toString());
			return null;
		}
	}

	private InputStream body() throws IOException {
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		return in != null ? in : InputStream.nullInputStream();
	}

	private boolean done(boolean ok, String err) {
		lastOk = ok;
		error = err;
		return ok;
	}

	private static String enc(String s) {
		return URLEncoder.encode(String.valueOf(s), StandardCharsets.UTF_8);
	}
}
