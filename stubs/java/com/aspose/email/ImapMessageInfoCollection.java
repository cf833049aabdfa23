// Stand-in for Aspose.Email's ImapMessageInfoCollection: a list of ImapMessageInfo with the members this project calls.
package com.aspose.email;

import java.util.ArrayList;

public class ImapMessageInfoCollection extends ArrayList<ImapMessageInfo> {
	public ImapMessageInfo get_Item(int i) {
		return get(i);
	}
}
