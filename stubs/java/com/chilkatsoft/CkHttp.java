// Stand-in for Chilkat's CkHttp: only the members this project calls, over CkRest's
// HttpURLConnection requests. A quick GET fails when no response arrives or its status is 400 or
// more.
package com.chilkatsoft;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class CkHttp {
	private String token;
	private final Map<String, String> vars = new HashMap<>();
	private int status;
	private boolean lastOk;
	private String error = "";

	/** Sent as a Bearer Authorization header. */
	public void put_AuthToken(String t) {
		token = t;
	}

	/** Fills "{$name}" in later URLs with the URL-encoded value. */
	public boolean SetUrlVar(String name, String value) {
		vars.put(name, value);
		return true;
	}

	/** The response body of a GET of url, or null on failure. */
	public String quickGetStr(String url) {
		for (Map.Entry<String, String> v : vars.entrySet()) {
			url = url.replace("{$" + v.getKey() + "}", URLEncoder.encode(String.valueOf(v.getValue()), StandardCharsets.UTF_8).replace("+", "%20"));
		}
		CkRest rest = new CkRest();
		CkOAuth2 auth = new CkOAuth2();
		auth.put_AccessToken(token);
		rest.SetAuthOAuth2(auth);
		String body;
		try {
			URL u = new URL(url);
			rest.base = u.getProtocol() + "://" + u.getAuthority();
			body = rest.fullRequestNoBody("GET", u.getFile());
		} catch (MalformedURLException e) {
			body = null;
		}
		status = rest.get_ResponseStatusCode();
		lastOk = body != null && status < 400;
		error = body == null ? rest.lastErrorText() : lastOk ? "" : "HTTP " + status + " " + rest.responseStatusText() + ": " + body;
		return lastOk ? body : null;
	}

	/** Appends the response body of a GET of url to sb. */
	public boolean QuickGetSb(String url, CkStringBuilder sb) {
		String s = quickGetStr(url);
		return s != null && sb.Append(s);
	}

	public boolean get_LastMethodSuccess() {
		return lastOk;
	}

	public int get_LastStatus() {
		return status;
	}

	public String lastErrorText() {
		return error;
	}
}
