// Stand-in for Chilkat's CkJsonArray: only the member this project calls, over an org.json array.
package com.chilkatsoft;

import org.json.JSONArray;
import org.json.JSONObject;

public class CkJsonArray {
	private final JSONArray a;

	CkJsonArray(JSONArray a) {
		this.a = a;
	}

	/** Inserts value at index; -1 (or an index past the end) appends. */
	public boolean AddStringAt(int index, String value) {
		Object v = value == null ? JSONObject.NULL : value;
		if (index < 0 || index >= a.length()) {
			a.put(v);
		} else {
			for (int n = a.length(); n > index; n--) {
				a.put(n, a.get(n - 1));
			}
			a.put(index, v);
		}
		return true;
	}
}
