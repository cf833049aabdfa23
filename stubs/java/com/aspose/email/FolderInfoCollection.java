// Stand-in for Aspose.Email's FolderInfoCollection: a list of FolderInfo with the members this project calls.
package com.aspose.email;

import java.util.ArrayList;

public class FolderInfoCollection extends ArrayList<FolderInfo> {
	public FolderInfo get_Item(int i) {
		return get(i);
	}
}
