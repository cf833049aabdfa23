// Stand-in for Chilkat's CkHashtable: only the members this project calls, over a HashMap.
package com.chilkatsoft;

import java.util.HashMap;
import java.util.Map;

public class CkHashtable {
	private Map<String, String> map = new HashMap<>();

	public boolean ClearWithNewCapacity(int capacity) {
		map = new HashMap<>(capacity);
		return true;
	}

	public boolean AddStr(String key, String value) {
		map.put(key, value);
		return true;
	}

	public boolean Contains(String key) {
		return map.containsKey(key);
	}

	public String lookupStr(String key) {
		return map.get(key);
	}
}
