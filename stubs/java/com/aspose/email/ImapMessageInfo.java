// Stand-in for Aspose.Email's ImapMessageInfo: only the members this project calls (the message's IMAP UID).
package com.aspose.email;

public class ImapMessageInfo {
	private final String uniqueId;

	ImapMessageInfo(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getUniqueId() {
		return uniqueId;
	}
}
