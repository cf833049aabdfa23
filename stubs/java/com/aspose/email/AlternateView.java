// Stand-in for Aspose.Email's AlternateView: a body part (e.g. text/calendar) that
// MailMessage.addAlternateView adds as an alternative of the message body.
package com.aspose.email;

import javax.mail.internet.MimeBodyPart;

public class AlternateView {
	final MimeBodyPart part;

	AlternateView(MimeBodyPart part) {
		this.part = part;
	}
}
