// Stand-in for Chilkat's CkStringBuilder: only the members this project calls, over StringBuilder.
package com.chilkatsoft;

public class CkStringBuilder {
	private final StringBuilder sb = new StringBuilder();

	/** Appends s; a null s appends nothing and fails. */
	public boolean Append(String s) {
		if (s == null) {
			return false;
		}
		sb.append(s);
		return true;
	}

	public boolean Prepend(String s) {
		if (s == null) {
			return false;
		}
		sb.insert(0, s);
		return true;
	}

	public boolean SetString(String s) {
		sb.setLength(0);
		return Append(s);
	}

	public void Clear() {
		sb.setLength(0);
	}

	public String getAsString() {
		return sb.toString();
	}

	public boolean ContentsEqual(String s, boolean caseSensitive) {
		return caseSensitive ? sb.toString().equals(s) : sb.toString().equalsIgnoreCase(s);
	}

	/** Replaces every occurrence of value with replacement and returns how many there were. */
	public int Replace(String value, String replacement) {
		int count = 0;
		for (int at = sb.indexOf(value); !value.isEmpty() && at >= 0; at = sb.indexOf(value, at + replacement.length())) {
			sb.replace(at, at + value.length(), replacement);
			count++;
		}
		return count;
	}
}
