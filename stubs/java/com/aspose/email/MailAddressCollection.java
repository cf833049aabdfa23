// Stand-in for Aspose.Email's MailAddressCollection: only the members this project calls.
package com.aspose.email;

import java.util.ArrayList;
import java.util.List;

public class MailAddressCollection {
	final List<MailAddress> list = new ArrayList<MailAddress>();

	public int size() {
		return list.size();
	}

	public MailAddress get_Item(int i) {
		return list.get(i);
	}

	/** Joins the entries with sep, each as its name (names) or as the full address. */
	String join(String sep, boolean names) {
		StringBuilder sb = new StringBuilder();
		for (MailAddress a : list) {
			if (sb.length() > 0)
				sb.append(sep);
			sb.append(names ? a.name() : a.toString());
		}
		return sb.toString();
	}

	public String toString() {
		return join(", ", false);
	}
}
