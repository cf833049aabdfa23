// Stand-in for Aspose.Email's MailMessageSaveType: only the members this project calls.
package com.aspose.email;

public class MailMessageSaveType {
	final String kind;

	private MailMessageSaveType(String kind) {
		this.kind = kind;
	}

	public static MailMessageSaveType getEmlxFormat() {
		return new MailMessageSaveType("emlx");
	}
}
