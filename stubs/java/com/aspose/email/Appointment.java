// Stand-in for Aspose.Email's Appointment: only the members this project calls; reads the VEVENT of an
// iCalendar file (summary, start, end, time zone, location, description) and gives it back as a
// text/calendar request.
package com.aspose.email;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.mail.internet.MimeBodyPart;

/**
 * Reads only the summary, start, end, time zones, location and description of the first VEVENT and
 * writes back only those, unlike Aspose.Email's Appointment, which also carries the organizer,
 * attendees and recurrence.
 */
public class Appointment {
	private String summary, start, end, startZone, endZone, location, description;

	private Appointment() {
	}

	public static Appointment load(String path) throws IOException {
		return parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
	}

	// The first VEVENT of the iCalendar text.
	static Appointment parse(String ics) {
		Appointment a = new Appointment();
		boolean inEvent = false;
		for (String line : ics.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon < 0)
				continue;
			String[] head = line.substring(0, colon).split(";");
			String name = head[0].toUpperCase(), value = unescape(line.substring(colon + 1)), zone = null;
			for (String param : head)
				if (param.toUpperCase().startsWith("TZID="))
					zone = param.substring(5);
			if (name.equals("BEGIN") && value.equalsIgnoreCase("VEVENT"))
				inEvent = true;
			else if (name.equals("END") && value.equalsIgnoreCase("VEVENT"))
				break;
			else if (!inEvent)
				continue;
			else if (name.equals("SUMMARY"))
				a.summary = value;
			else if (name.equals("DTSTART")) {
				a.start = value;
				a.startZone = zone;
			} else if (name.equals("DTEND")) {
				a.end = value;
				a.endZone = zone;
			} else if (name.equals("LOCATION"))
				a.location = value;
			else if (name.equals("DESCRIPTION"))
				a.description = value;
		}
		return a;
	}

	private static String unescape(String s) {
		return s.replace("\\n", "\n").replace("\\N", "\n").replace("\\,", ",").replace("\\;", ";").replace("\\\\", "\\");
	}

	private static String escape(String s) {
		return s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r", "").replace("\n", "\\n");
	}

	// The appointment as a text/calendar part with METHOD:REQUEST, for MailMessage.addAlternateView.
	public AlternateView requestApointment() {
		StringBuilder sb = new StringBuilder("BEGIN:VCALENDAR\r\nPRODID:-//stand-in//Appointment//EN\r\nVERSION:2.0\r\nMETHOD:REQUEST\r\nBEGIN:VEVENT\r\n");
		if (summary != null)
			sb.append("SUMMARY:").append(escape(summary)).append("\r\n");
		if (start != null)
			sb.append("DTSTART").append(startZone == null ? "" : ";TZID=" + startZone).append(':').append(start).append("\r\n");
		if (end != null)
			sb.append("DTEND").append(endZone == null ? "" : ";TZID=" + endZone).append(':').append(end).append("\r\n");
		if (location != null)
			sb.append("LOCATION:").append(escape(location)).append("\r\n");
		if (description != null)
			sb.append("DESCRIPTION:").append(escape(description)).append("\r\n");
		sb.append("END:VEVENT\r\nEND:VCALENDAR\r\n");
		try {
			MimeBodyPart part = new MimeBodyPart();
			part.setContent(sb.toString(), "text/calendar; method=REQUEST; charset=UTF-8");
			return new AlternateView(part);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// What the plain PersonalStorage stand-in writes of the appointment.
	String toText() {
		return "Appointment\n\tSummary: " + (summary == null ? "" : summary)
				+ "\n\tStart: " + (start == null ? "" : start) + (startZone == null ? "" : " (" + startZone + ")")
				+ "\n\tEnd: " + (end == null ? "" : end) + (endZone == null ? "" : " (" + endZone + ")")
				+ "\n\tLocation: " + (location == null ? "" : location)
				+ "\n\tDescription: " + (description == null ? "" : description.replace("\n", "\n\t\t"));
	}
}
