// Stand-in for Aspose.Email's SaveOptions: only the members this project calls. kind picks the format
// MailMessage.save writes.
package com.aspose.email;

public class SaveOptions {
	final String kind;

	SaveOptions(String kind) {
		this.kind = kind;
	}

	public static SaveOptions getDefaultHtml() {
		return new SaveOptions("html");
	}

	public static SaveOptions getDefaultMhtml() {
		return new SaveOptions("mhtml");
	}

	public static SaveOptions getDefaultMsg() {
		return new SaveOptions("msg");
	}

	public static SaveOptions getDefaultMsgUnicode() {
		return new SaveOptions("msg");
	}
}
