// Stand-in for Aspose.Email's MailMessage: only the members this project calls, over javax.mail.
// save writes EMLX, HTML and MHTML itself and MSG as an Outlook compound file with Apache POI's POIFS.
package com.aspose.email;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Wraps a javax.mail MimeMessage whose parts are sorted lazily, on first need, into plain and HTML
 * bodies, inline Content-ID parts and attachments. It saves as EML, EMLX, HTML, MHTML or a reduced
 * Outlook MSG.
 */
public class MailMessage {
	private MimeMessage mime;
	private boolean parsed;
	private String plain, html;
	private AttachmentCollection attachments;
	private List<Part> inline;
	private MimeMultipart views;

	public MailMessage() {
		mime = new MimeMessage(Session.getInstance(System.getProperties()));
	}

	MailMessage(MimeMessage m) {
		mime = m;
	}

	MimeMessage toMimeMessage() {
		return mime;
	}

	/** Parses the .eml at path; a file that cannot be read throws IllegalStateException. */
	public static MailMessage load(String path) {
		// The file is parsed only as MIME, unlike Aspose.Email's MailMessage.load, which also
		// opens other formats such as Outlook MSG.
		try (InputStream is = new FileInputStream(path)) {
			return new MailMessage(new MimeMessage(Session.getInstance(System.getProperties()), is));
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The subject, or "" when the message has none (the callers test for ""). */
	public String getSubject() {
		try {
			return mime.getSubject() == null ? "" : mime.getSubject();
		} catch (Exception e) {
			return null;
		}
	}

	public MailAddress getFrom() {
		try {
			Address[] a = mime.getFrom();
			return a == null || a.length == 0 ? null : new MailAddress((InternetAddress) a[0]);
		} catch (Exception e) {
			return null;
		}
	}

	public MailAddressCollection getTo() {
		MailAddressCollection c = new MailAddressCollection();
		try {
			Address[] a = mime.getRecipients(Message.RecipientType.TO);
			for (int i = 0; a != null && i < a.length; i++)
				if (a[i] instanceof InternetAddress)
					c.list.add(new MailAddress((InternetAddress) a[i]));
		} catch (Exception e) {
		}
		return c;
	}

	public Date getDate() {
		try {
			return mime.getSentDate();
		} catch (Exception e) {
			return null;
		}
	}

	/** The plain text body. */
	public String getBody() {
		parse();
		return plain;
	}

	/** The HTML body as it is. */
	public String getHtmlBody() {
		parse();
		return html;
	}

	/** The HTML body as plain text, or the plain body when there is no HTML. */
	public String getHtmlBodyText() {
		parse();
		if (html == null)
			return plain;
		String t = html.replaceAll("(?is)<(head|style|script)\\b.*?</\\1\\s*>", "")
				.replaceAll("(?i)<br\\s*/?>|</(p|div|tr|li|h\\d)\\s*>", "\n").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&#(\\d+);").matcher(t);
		StringBuilder sb = new StringBuilder();
		while (m.find())
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1))))));
		m.appendTail(sb);
		return sb.toString().replace("&amp;", "&").replaceAll("[ \\t]+\\n", "\n").replaceAll("\\n{3,}", "\n\n").trim();
	}

	public AttachmentCollection getAttachments() {
		parse();
		return attachments;
	}

	/** Adds view as an alternative body part of this message. */
	public void addAlternateView(AlternateView view) {
		try {
			if (views == null)
				views = new MimeMultipart("alternative");
			views.addBodyPart(view.part);
			mime.setContent(views);
			mime.saveChanges();
			parsed = false;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void parse() {
		if (parsed)
			return;
		parsed = true;
		plain = html = null;
		attachments = new AttachmentCollection();
		inline = new ArrayList<Part>();
		try {
			walk(mime);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void walk(Part p) throws Exception {
		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) p.getContent();
			for (int i = 0; i < mp.getCount(); i++)
				walk(mp.getBodyPart(i));
			return;
		}
		String disp = p.getDisposition(), name = p.getFileName();
		String[] cid = p.getHeader("Content-ID");
		boolean att = Part.ATTACHMENT.equalsIgnoreCase(disp) || p.isMimeType("message/rfc822") || (name != null && cid == null);
		if (!att && p.isMimeType("text/plain") && plain == null)
			plain = p.getContent().toString();
		else if (!att && p.isMimeType("text/html") && html == null)
			html = p.getContent().toString();
		else if (!att && cid != null)
			inline.add(p);
		else if (att || name != null) {
			if (name != null)
				name = MimeUtility.decodeText(name);
			else if (p.isMimeType("message/rfc822"))
				name = ((MimeMessage) p.getContent()).getSubject() + ".eml";
			else
				name = "attachment";
			attachments.list.add(new Attachment(name, p));
		}
	}

	/** Writes the message to path in the format options names. */
	public void save(String path, SaveOptions options) throws Exception {
		if (options.kind.equals("msg")) {
			saveMsg(path);
			return;
		}
		try (OutputStream os = new FileOutputStream(path)) {
			if (options.kind.equals("emlx")) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				mime.writeTo(bos);
				os.write((bos.size() + "\n").getBytes(StandardCharsets.US_ASCII));
				bos.writeTo(os);
				Date d = getDate();
				String plist = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
						+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
						+ "<plist version=\"1.0\">\n<dict>\n"
						+ (d == null ? "" : "\t<key>date-sent</key>\n\t<real>" + d.getTime() / 1000 + "</real>\n")
						+ "\t<key>flags</key>\n\t<integer>0</integer>\n"
						+ "\t<key>sender</key>\n\t<string>" + esc(getFrom() == null ? "" : getFrom().toString()) + "</string>\n"
						+ "\t<key>subject</key>\n\t<string>" + esc(getSubject() == null ? "" : getSubject()) + "</string>\n"
						+ "\t<key>to</key>\n\t<string>" + esc(getTo().toString()) + "</string>\n"
						+ "</dict>\n</plist>\n";
				os.write(plist.getBytes(StandardCharsets.UTF_8));
			} else if (options.kind.equals("html")) {
				// Characters past ASCII go as character references, so any reader gets them right.
				StringBuilder sb = new StringBuilder();
				htmlDocument().codePoints().forEach(c -> sb.append(c < 128 ? String.valueOf((char) c) : "&#" + c + ";"));
				os.write(sb.toString().getBytes(StandardCharsets.US_ASCII));
			} else if (options.kind.equals("mhtml")) {
				MimeMessage m = new MimeMessage(Session.getInstance(System.getProperties()));
				for (String h : new String[] { "From", "To", "Cc", "Subject", "Date" }) {
					String v = mime.getHeader(h, ", ");
					if (v != null)
						m.setHeader(h, v);
				}
				MimeMultipart mp = new MimeMultipart("related");
				MimeBodyPart hp = new MimeBodyPart();
				hp.setText(htmlDocument(), "utf-8", "html");
				mp.addBodyPart(hp);
				for (Part p : inline) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					p.writeTo(bos);
					mp.addBodyPart(new MimeBodyPart(new ByteArrayInputStream(bos.toByteArray())));
				}
				m.setContent(mp);
				m.saveChanges();
				m.writeTo(os);
			} else {
				mime.writeTo(os);
			}
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** An HTML document with the From, To, Subject and Date lines above the body. */
	private String htmlDocument() {
		parse();
		String f = getFrom() == null ? "" : getFrom().toString(), s = getSubject() == null ? "" : getSubject();
		String head = "<div><b>From:</b> " + esc(f) + "<br/>\n<b>To:</b> " + esc(getTo().toString())
				+ "<br/>\n<b>Subject:</b> " + esc(s) + "<br/>\n<b>Date:</b> " + (getDate() == null ? "" : esc(getDate().toString()))
				+ "</div>\n<hr/>\n";
		String body = html != null ? html : esc(plain == null ? "" : plain).replace("\r\n", "\n").replace("\n", "<br/>\n");
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)<body[^>]*>").matcher(body);
		if (html != null && m.find())
			return body.substring(0, m.end()) + "\n" + head + body.substring(m.end());
		return "<html>\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>\n<title>" + esc(s)
				+ "</title>\n</head>\n<body>\n" + head + body + "\n</body>\n</html>\n";
	}

	/**
	 * Writes an Outlook .msg: MAPI properties as __substg1.0_ streams and __properties_version1.0 entries,
	 * one __recip_version1.0_ storage per recipient and one __attach_version1.0_ storage per attachment.
	 */
	private void saveMsg(String path) throws Exception {
		// The MSG written here holds only the To recipients, a fixed short set of properties and
		// empty named-property streams, so Cc and Bcc recipients are left out, unlike a MSG that
		// Aspose.Email saves.
		parse();
		MailAddress from = getFrom();
		MailAddressCollection to = getTo();
		List<Object[]> p = new ArrayList<Object[]>();
		p.add(new Object[] { 0x001A001F, "IPM.Note" });
		p.add(new Object[] { 0x0037001F, getSubject() });
		p.add(new Object[] { 0x0E04001F, to.join("; ", true) });
		p.add(new Object[] { 0x1000001F, plain != null ? plain : getHtmlBodyText() });
		if (html != null)
			p.add(new Object[] { 0x10130102, html.getBytes(StandardCharsets.UTF_8) });
		if (from != null) {
			p.add(new Object[] { 0x0C1A001F, from.name() });
			p.add(new Object[] { 0x0C1E001F, "SMTP" });
			p.add(new Object[] { 0x0C1F001F, from.getAddress() });
			p.add(new Object[] { 0x5D01001F, from.getAddress() });
		}
		p.add(new Object[] { 0x00390040, getDate() });
		p.add(new Object[] { 0x0E060040, getDate() });
		p.add(new Object[] { 0x0E070003, 1 });
		int nAtt = attachments.size();
		try (POIFSFileSystem fs = new POIFSFileSystem()) {
			DirectoryEntry root = fs.getRoot();
			DirectoryEntry nameid = root.createDirectory("__nameid_version1.0");
			for (String n : new String[] { "00020102", "00030102", "00040102" })
				nameid.createDocument("__substg1.0_" + n, new ByteArrayInputStream(new byte[0]));
			ByteBuffer h = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN);
			h.putInt(8, to.size()).putInt(12, nAtt).putInt(16, to.size()).putInt(20, nAtt);
			props(root, h.array(), p);
			for (int i = 0; i < to.size(); i++) {
				List<Object[]> r = new ArrayList<Object[]>();
				r.add(new Object[] { 0x0C150003, 1 });
				r.add(new Object[] { 0x30000003, i });
				r.add(new Object[] { 0x3001001F, to.get_Item(i).name() });
				r.add(new Object[] { 0x3002001F, "SMTP" });
				r.add(new Object[] { 0x3003001F, to.get_Item(i).getAddress() });
				r.add(new Object[] { 0x39FE001F, to.get_Item(i).getAddress() });
				props(root.createDirectory(String.format("__recip_version1.0_#%08X", i)), new byte[8], r);
			}
			for (int i = 0; i < nAtt; i++) {
				Attachment a = attachments.get_Item(i);
				List<Object[]> r = new ArrayList<Object[]>();
				r.add(new Object[] { 0x0E210003, i });
				r.add(new Object[] { 0x37050003, 1 });
				r.add(new Object[] { 0x3707001F, a.getName() });
				r.add(new Object[] { 0x3704001F, a.getName() });
				r.add(new Object[] { 0x3001001F, a.getName() });
				r.add(new Object[] { 0x37010102, a.bytes() });
				props(root.createDirectory(String.format("__attach_version1.0_#%08X", i)), new byte[8], r);
			}
			try (OutputStream os = new FileOutputStream(path)) {
				fs.writeFilesystem(os);
			}
		}
	}

	/**
	 * Writes each {tag, value} of props into dir: strings (UTF-16LE) and byte arrays as their own
	 * streams, every property (dates as FILETIME, ints in place, others by size) in the properties stream.
	 */
	private static void props(DirectoryEntry dir, byte[] header, List<Object[]> props) throws Exception {
		ByteArrayOutputStream ps = new ByteArrayOutputStream();
		ps.write(header);
		for (Object[] e : props) {
			int tag = (Integer) e[0];
			Object v = e[1];
			if (v == null)
				continue;
			long value;
			if (v instanceof Date)
				value = (((Date) v).getTime() + 11644473600000L) * 10000L;
			else if (v instanceof Integer)
				value = ((Integer) v) & 0xFFFFFFFFL;
			else {
				byte[] b = v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_16LE) : (byte[]) v;
				dir.createDocument(String.format("__substg1.0_%08X", tag), new ByteArrayInputStream(b));
				value = b.length + (v instanceof String ? 2 : 0);
			}
			ps.write(ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(tag).putInt(6).putLong(value).array());
		}
		dir.createDocument("__properties_version1.0", new ByteArrayInputStream(ps.toByteArray()));
	}
}
