// Stand-in for Aspose.Email's ImapFolderInfoCollection: a list of ImapFolderInfo with the members this project calls.
package com.aspose.email;

import java.util.ArrayList;

public class ImapFolderInfoCollection extends ArrayList<ImapFolderInfo> {
	public ImapFolderInfo get_Item(int i) {
		return get(i);
	}
}
