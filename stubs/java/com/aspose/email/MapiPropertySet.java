// Part of the Aspose.Email stand-in (not a type the project names): the fields a MAPI contact property set
// was given, in the order given, for the plain PersonalStorage stand-in to write.
package com.aspose.email;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

abstract class MapiPropertySet {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	void set(String key, Object value) {
		values.put(key, value);
	}

	// One "label key: value" line per field that has a value.
	void write(StringBuilder sb, String label) {
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object v = e.getValue();
			String s = v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) v) : v == null ? "" : v.toString();
			if (!s.trim().isEmpty())
				sb.append('\t').append(label).append(e.getKey()).append(": ").append(s.replaceAll("\r?\n", "\n\t\t")).append('\n');
		}
	}
}
