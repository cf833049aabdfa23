// Stand-in for Aspose.Email's MapiMessage: only the members this project calls; keeps what the plain
// PersonalStorage stand-in writes of a message (subject, sender, date, body, and a calendar part's event).
package com.aspose.email;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.Multipart;
import javax.mail.Part;

public class MapiMessage {
	private String subject, sender, body;
	private Date date;
	private Appointment appointment;

	private MapiMessage() {
	}

	public static MapiMessage fromMailMessage(MailMessage mail) {
		MapiMessage m = new MapiMessage();
		m.subject = mail.getSubject();
		MailAddress from = mail.getFrom();
		m.sender = from == null ? null : from.toString();
		m.date = mail.getDate();
		// The plain body, or the HTML body as text when there is no plain one.
		m.body = mail.getBody() != null ? mail.getBody() : mail.getHtmlBodyText();
		m.appointment = findCalendar(mail.toMimeMessage());
		return m;
	}

	// The event of the first text/calendar part (an appointment added as an alternate view), if any.
	private static Appointment findCalendar(Part p) {
		try {
			if (p.isMimeType("text/calendar"))
				return Appointment.parse(p.getContent().toString());
			if (p.getContent() instanceof Multipart) {
				Multipart mp = (Multipart) p.getContent();
				for (int i = 0; i < mp.getCount(); i++) {
					Appointment a = findCalendar(mp.getBodyPart(i));
					if (a != null)
						return a;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	String toText() {
		StringBuilder sb = new StringBuilder("Message\n");
		sb.append("\tSubject: ").append(subject == null ? "" : subject).append('\n');
		sb.append("\tFrom: ").append(sender == null ? "" : sender).append('\n');
		sb.append("\tDate: ").append(date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(date)).append('\n');
		if (appointment != null)
			sb.append(appointment.toText().replaceAll("(?m)^", "\t")).append('\n');
		sb.append("\tBody:");
		if (body != null)
			for (String line : body.split("\r?\n", -1))
				sb.append("\n\t\t").append(line);
		return sb.toString();
	}
}
