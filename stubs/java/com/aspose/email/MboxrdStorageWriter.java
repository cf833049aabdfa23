// Stand-in for Aspose.Email's MboxrdStorageWriter: only the members this project calls. Appends
// messages in mboxrd form to a stream the caller owns.
package com.aspose.email;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MboxrdStorageWriter {
	private final OutputStream out;
	private final boolean leaveOpen;

	/** leaveOpen: whether out stays open after dispose (the callers share one stream across writers). */
	public MboxrdStorageWriter(OutputStream out, boolean leaveOpen) {
		this.out = out;
		this.leaveOpen = leaveOpen;
	}

	/**
	 * Writes the "From sender asctime-date" line, then the message with LF line ends, every line that
	 * matches ^>*From  quoted with one more '>', then a blank line. fromMarker[0] gets the From line.
	 */
	public void writeMessage(MailMessage msg, String[] fromMarker) throws Exception {
		SimpleDateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d = msg.getDate() != null ? msg.getDate() : new Date();
		String date = df.format(d).replaceFirst("^(\\w+ \\w+ )(\\d )", "$1 $2");
		String from = "From " + (msg.getFrom() != null ? msg.getFrom().getAddress() : "MAILER-DAEMON") + " " + date;
		if (fromMarker != null && fromMarker.length > 0)
			fromMarker[0] = from;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		msg.toMimeMessage().writeTo(bos);
		StringBuilder sb = new StringBuilder(from).append('\n');
		for (String line : bos.toString(StandardCharsets.ISO_8859_1).split("\r?\n", -1)) {
			if (line.matches(">*From .*"))
				sb.append('>');
			sb.append(line).append('\n');
		}
		if (!sb.toString().endsWith("\n\n"))
			sb.append('\n');
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	public void dispose() throws Exception {
		out.flush();
		if (!leaveOpen)
			out.close();
	}
}
