// Stand-in for Chilkat's CkStringArray: only the members this project calls, over a list; the
// serialized form is a JSON array.
package com.chilkatsoft;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CkStringArray {
	private final List<String> list = new ArrayList<>();
	private boolean unique;

	public void put_Unique(boolean b) {
		unique = b;
	}

	/** Appends s; with Unique set, a string already held is not added again. */
	public boolean Append(String s) {
		if (!unique || !list.contains(s)) {
			list.add(s);
		}
		return true;
	}

	public void Clear() {
		list.clear();
	}

	public String getString(int index) {
		return index >= 0 && index < list.size() ? list.get(index) : null;
	}

	public String serialize() {
		return new JSONArray(list).toString();
	}

	/** Appends the strings of a serialize() result. */
	public boolean AppendSerialized(String s) {
		try {
			JSONArray a = new JSONArray(s);
			for (int n = 0; n < a.length(); n++) {
				Append(a.isNull(n) ? null : a.getString(n));
			}
			return true;
		} catch (JSONException | NullPointerException e) {
			return false;
		}
	}
}
