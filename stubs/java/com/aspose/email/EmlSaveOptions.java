// Stand-in for Aspose.Email's EmlSaveOptions: only the members this project calls.
package com.aspose.email;

public class EmlSaveOptions extends SaveOptions {
	public EmlSaveOptions(MailMessageSaveType type) {
		super(type.kind);
	}
}
