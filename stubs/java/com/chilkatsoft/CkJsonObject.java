// Stand-in for Chilkat's CkJsonObject: only the members this project calls, over org.json.
// Paths are dot-separated member names with [n] array indexes; "[i]" takes the index set by put_I.
package com.chilkatsoft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

public class CkJsonObject {
	private JSONObject root = new JSONObject();
	private int i;
	private boolean compact = true;
	private boolean lastOk;

	public boolean Load(String json) {
		try {
			root = new JSONObject(json);
			return lastOk = true;
		} catch (RuntimeException e) {
			root = new JSONObject();
			return lastOk = false;
		}
	}

	public boolean LoadSb(CkStringBuilder sb) {
		return Load(sb.getAsString());
	}

	public boolean LoadFile(String path) {
		try {
			return Load(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			root = new JSONObject();
			return lastOk = false;
		}
	}

	public void put_EmitCompact(boolean b) {
		compact = b;
	}

	public String emit() {
		return compact ? root.toString() : root.toString(2);
	}

	public boolean EmitSb(CkStringBuilder sb) {
		return sb.Append(emit());
	}

	public void put_I(int index) {
		i = index;
	}

	public boolean get_LastMethodSuccess() {
		return lastOk;
	}

	public boolean HasMember(String path) {
		return lastOk = find(path) != null;
	}

	/** The value at path as text (numbers and booleans too), or null when there is none. */
	public String stringOf(String path) {
		Object v = find(path);
		lastOk = v != null;
		return v == null ? null : v.toString();
	}

	/** The value at path as an int (a numeric string is read as a number), or 0. */
	public int IntOf(String path) {
		Object v = find(path);
		lastOk = v != null;
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return v == null ? 0 : Integer.parseInt(v.toString().trim());
		} catch (NumberFormatException e) {
			lastOk = false;
			return 0;
		}
	}

	/** Size of the array at path; 0 when there is no array there (callers size arrays with it). */
	public int SizeOfArray(String path) {
		Object v = find(path);
		lastOk = v instanceof JSONArray;
		return lastOk ? ((JSONArray) v).length() : 0;
	}

	public CkJsonArray AppendArray(String name) {
		JSONArray a = new JSONArray();
		root.put(name, a);
		lastOk = true;
		return new CkJsonArray(a);
	}

	private Object find(String path) {
		Object cur = root;
		for (String part : path.replace("[i]", "[" + i + "]").split("\\.")) {
			int b = part.indexOf('[');
			String name = b < 0 ? part : part.substring(0, b);
			if (!name.isEmpty()) {
				cur = cur instanceof JSONObject ? ((JSONObject) cur).opt(name) : null;
			}
			while (cur != null && b >= 0) {
				int e = part.indexOf(']', b);
				int n = Integer.parseInt(part.substring(b + 1, e));
				cur = cur instanceof JSONArray ? ((JSONArray) cur).opt(n) : null;
				b = part.indexOf('[', e);
			}
			if (cur == null || cur == JSONObject.NULL) {
				return null;
			}
		}
		return cur;
	}
}
