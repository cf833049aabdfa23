// Stand-in for Aspose.Email's MailAddress: only the members this project calls, over javax.mail.
package com.aspose.email;

import javax.mail.internet.InternetAddress;

public class MailAddress {
	final InternetAddress addr;

	MailAddress(InternetAddress a) {
		addr = a;
	}

	public String getAddress() {
		return addr.getAddress();
	}

	/** The name if there is one, else the address. */
	String name() {
		return addr.getPersonal() != null ? addr.getPersonal() : addr.getAddress();
	}

	public String toString() {
		return addr.toUnicodeString();
	}
}
