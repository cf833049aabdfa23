// Stand-in for Aspose.Email's ImapFolderInfo: only the members this project calls (a folder's full name).
package com.aspose.email;

public class ImapFolderInfo {
	private final String name;

	ImapFolderInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
