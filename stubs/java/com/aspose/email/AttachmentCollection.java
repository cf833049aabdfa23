// Stand-in for Aspose.Email's AttachmentCollection: only the members this project calls.
package com.aspose.email;

import java.util.ArrayList;
import java.util.List;

public class AttachmentCollection {
	final List<Attachment> list = new ArrayList<Attachment>();

	public int size() {
		return list.size();
	}

	public Attachment get_Item(int i) {
		return list.get(i);
	}
}
