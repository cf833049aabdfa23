/*
 * Drives the export wizard end to end for the EML, EMLX, MBOX, HTML, MHT and Txt formats, then
 * reads back what was written to disk. Each test builds a new account through TestSupport and runs
 * export, which fills card0, presses Next twice, answers the closing dialog and checks the status
 * row. It then parses the files under <dest>/<user>/Emails. The format argument is the card0 combo
 * index: as used here, 0 is EML, 1 EMLX, 3 MBOX, 5 HTML, 6 PDF, 7 MHT and 8 Txt.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Export to EML, EMLX, MBOX, HTML, MHT and Txt through the wizard. */
class MailFormatsTest {

	/**
	 * A fixed sent date shared by the messages these tests build, so the exported Date header can
	 * be compared exactly and the rendered text checked for its year.
	 */
	static final Date DATE = new Date(1700000000000L);

	@AfterEach
	void close() throws Exception {
		// Disposes every window after each test, even one that failed midway, so a leftover
		// MainFrame or dialog cannot be found by the next test's window lookups.
		TestSupport.closeAll();
	}

	@Test
	void emlWritesEachMessageAsParsableMime() throws Exception {
		// Whole account as EML; the count of 4 checked inside export is the three INBOX messages
		// plus the one in Sent Mail.
		File emails = exportAccount(0);
		MimeMessage m;
		try (InputStream in = new FileInputStream(new File(emails, "INBOX/Hello one.eml"))) {
			// Parsing the file with a bare Session shows it is a complete MIME message by itself,
			// not just a file that exists.
			m = new MimeMessage(Session.getInstance(new Properties()), in);
		}
		assertEquals("Hello one", m.getSubject());
		assertEquals("ann@example.com", m.getFrom()[0].toString());
		assertEquals(DATE, m.getSentDate());
		// The message built with an attachment must come back as a multipart: part 0 is the text,
		// part 1 the named file.
		Multipart mp = (Multipart) m.getContent();
		assertEquals("dee@example.com", m.getAllRecipients()[0].toString());
		assertTrue(((String) mp.getBodyPart(0).getContent()).startsWith("first body"));
		assertEquals("notes.txt", mp.getBodyPart(1).getFileName());
		assertTrue(new File(emails, "INBOX/Second note.eml").isFile());
		// The subject "Part 1/2" must yield the file "Part 12": the slash is removed rather than
		// read as a subfolder.
		assertTrue(new File(emails, "INBOX/Part 12.eml").isFile(), "a / in the subject is dropped");
		// The server's folder hierarchy is mirrored as nested directories, the bracketed Gmail
		// parent included.
		assertTrue(new File(emails, "[Gmail]/Sent Mail/Sent item.eml").isFile());
	}

	@Test
	void emlxStartsWithTheMessagesByteCountAndEndsWithThePlist() throws Exception {
		File emails = exportAccount(1);
		byte[] all = Files.readAllBytes(new File(emails, "INBOX/Hello one.emlx").toPath());
		// ISO-8859-1 maps each byte to exactly one char, so character offsets equal byte offsets
		// and the count on the first line can be applied with substring.
		String text = new String(all, StandardCharsets.ISO_8859_1);
		int nl = text.indexOf('\n');
		// trim() allows padding or a trailing carriage return around the decimal byte count.
		int count = Integer.parseInt(text.substring(0, nl).trim());
		// The counted bytes, taken from just after the first newline, must be the whole MIME
		// message.
		String mime = text.substring(nl + 1, nl + 1 + count);
		assertTrue(mime.contains("Subject: Hello one"), mime);
		assertTrue(mime.contains("notes.txt"));
		// Whatever follows the counted bytes must begin the XML plist; a wrong count would leave
		// MIME text here, which the failure message shows.
		assertTrue(text.substring(nl + 1 + count).startsWith("<?xml"), text.substring(nl + 1 + count));
		assertTrue(new File(emails, "[Gmail]/Sent Mail/Sent item.emlx").isFile());
		assertTrue(new File(emails, "INBOX/Part 12.emlx").isFile(), "a / in the subject is dropped");
	}

	@Test
	void mboxWritesOneFilePerFolderWithAFromLinePerMessage() throws Exception {
		// Index 3 is MBOX, which writes one file per folder instead of one per message.
		File emails = exportAccount(3);
		String[] inbox = mbox(new File(emails, "INBOX"));
		// The split gives an empty element 0 before the first "From " line, so length - 1 is the
		// message count: three for INBOX.
		assertEquals(3, inbox.length - 1);
		assertTrue(inbox[1].contains("Subject: Hello one") && inbox[1].contains("notes.txt"));
		// The body line "From the start" must be written as ">From the start"; left unquoted it
		// would split as a fourth message and break the count above.
		assertTrue(inbox[1].contains(">From the start"), "mboxrd quoting");
		assertTrue(inbox[2].contains("Subject: Second note"));
		// Sent Mail gets its own single mbox file, with one message.
		assertEquals(1, mbox(new File(emails, "[Gmail]/Sent Mail")).length - 1);
	}

	@Test
	void htmlHoldsTheHeadersAndBodyAndAttachmentsBeside() throws Exception {
		File emails = exportAccount(5);
		assertText(new File(emails, "INBOX/Hello one.html"));
		// Attachments go to a sibling directory named after the whole output file name plus
		// "(Attachments)".
		assertAttachment(new File(emails, "INBOX/Hello one.html(Attachments)/notes.txt"));
		assertTrue(new File(emails, "INBOX/Part 12.html").isFile(), "a / in the subject is dropped");
	}

	@Test
	void mhtHoldsTheHeadersAndBodyAndAttachmentsBeside() throws Exception {
		File emails = exportAccount(7);
		assertText(new File(emails, "INBOX/Hello one.mht"));
		assertAttachment(new File(emails, "INBOX/Hello one.mht(Attachments)/notes.txt"));
		assertTrue(new File(emails, "INBOX/Part 12.mht").isFile(), "a / in the subject is dropped");
	}

	@Test
	void txtHoldsTheHeadersAndBodyAndAttachmentsBeside() throws Exception {
		File emails = exportAccount(8);
		assertText(new File(emails, "INBOX/Hello one.txt"));
		assertAttachment(new File(emails, "INBOX/Hello one.txt(Attachments)/notes.txt"));
		assertTrue(new File(emails, "INBOX/Part 12.txt").isFile(), "a / in the subject is dropped");
	}

	@Test
	void aNestedFolderAloneExportsOnlyThatFolder() throws Exception {
		// Each file-based format in turn; every pass builds its own account, so earlier exports
		// cannot change the result.
		for (int format : new int[] { 0, 1, 3, 5, 7, 8 }) {
			String user = account();
			TestSupport.append(user, "Work", TestSupport.message("ann@example.com", user, "Work item", "w", DATE, null));
			TestSupport.append(user, "Work/Projects",
					TestSupport.message("ann@example.com", user, "Project item", "p", DATE, null));
			// Only Work/Projects is checked, and count 1 means Work's own message is left out.
			File emails = export(format, user, "Work/Projects", 1);
			// The parent Work directory is still made to hold the path, but it holds only
			// Projects.
			assertArrayEquals(new String[] { "Work" }, emails.list(), "format " + format);
			assertArrayEquals(new String[] { "Projects" }, new File(emails, "Work").list(), "format " + format);
			String[] files = new File(emails, "Work/Projects").list();
			assertEquals(1, files.length, "format " + format);
			// MBOX names its single file after the folder; the other formats name each file after
			// the message subject.
			assertTrue(files[0].startsWith(format == 3 ? "Projects" : "Project item"), files[0]);
		}
	}

	/**
	 * A new account with three INBOX messages (one with an attachment, one with "/" in its subject)
	 * and one in [Gmail]/Sent Mail.
	 */
	private static String account() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		// The first body's second line starts with "From ", which the MBOX test uses to check
		// quoting.
		TestSupport.append(user, "INBOX",
				TestSupport.message("ann@example.com", "dee@example.com", "Hello one", "first body\nFrom the start", DATE, "notes.txt"),
				TestSupport.message("bob@example.com", user, "Second note", "second body", DATE, null),
				TestSupport.message("bob@example.com", user, "Part 1/2", "third body", DATE, null));
		TestSupport.append(user, "[Gmail]/Sent Mail",
				TestSupport.message(user, "cy@example.com", "Sent item", "sent body", DATE, null));
		return user;
	}

	private static File exportAccount(int format) throws Exception {
		// A null folder leaves the default checking on card1, so all four messages are expected.
		return export(format, account(), null, 4);
	}

	/**
	 * Runs the wizard as a user does: format and destination on card0, Next, the folders on card1
	 * (the whole account, or only the folder given), Next; waits for the final message and checks
	 * the status table. Returns the Emails folder of the export.
	 */
	private static File export(int format, String user, String only, int count) throws Exception {
		// A new temp directory for each export makes <dest>/<user> new, so the closing message
		// names it without a "(n)" suffix.
		File dest = Files.createTempDirectory("formats").toFile();
		MainFrame mf = TestSupport.logIn(user);
		// Card0 setup, the first Next and the tree checking run in one event-thread task, so all
		// of it is done before the second Next is queued.
		TestSupport.onEdt(() -> {
			mf.emailFormatCB.setSelectedIndex(format);
			mf.folderPath.setText(dest.getPath());
			// Clearing cal, con and drive leaves only email, so row 0 of statusTable is the email
			// row read below.
			mf.cal.setSelected(false);
			mf.con.setSelected(false);
			mf.drive.setSelected(false);
			mf.btnNext.doClick();
			if (only != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) mf.tree.getModel().getRoot();
				for (String name : only.split("/")) {
					// Walks down one tree level for each segment of the slash-separated path.
					node = LoginTest.child(node, name);
				}
				// Setting one checking path replaces the default checking, so only that folder is
				// exported.
				mf.tree.getCheckingModel().setCheckingPath(new TreePath(node.getPath()));
			}
			return null;
		});
		// The second Next starts the export and can open a modal dialog, so it is queued with
		// later; onEdt would block here until the dialog closed.
		TestSupport.later(mf.btnNext::doClick);
		File main = new File(dest, user);
		// Waiting for this dialog is what waits for the export to finish; the text must name the
		// absolute path of <dest>/<user>.
		TestSupport.answer("All files saved successfully at " + main.getAbsolutePath(), JOptionPane.OK_OPTION);
		// Column 1 holds the status text with a leading space, column 2 the exported message count
		// as an Integer.
		assertEquals(" Downloaded", mf.statusTable.getValueAt(0, 1));
		assertEquals(count, mf.statusTable.getValueAt(0, 2));
		// Closing here lets a caller run another export in the same test, starting from a new
		// login.
		TestSupport.closeAll();
		return new File(main, "Emails");
	}

	/** The mbox file in dir, split at its "From " lines (element 0 is what precedes the first). */
	private static String[] mbox(File dir) throws Exception {
		File[] files = dir.listFiles();
		// Exactly one file is expected in the folder's directory, whatever it is called.
		assertEquals(1, files.length, Arrays.toString(files));
		String text = Files.readString(files[0].toPath(), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("From "));
		// (?m) lets ^ match after every newline, so each "From " at a line start opens a new
		// element.
		return text.split("(?m)^From ");
	}

	private static void assertText(File file) throws Exception {
		String text = Files.readString(file.toPath(), StandardCharsets.ISO_8859_1);
		// Subject, both addresses, the sent year and the body must all appear in the rendered
		// file.
		for (String s : new String[] { "Hello one", "ann@example.com", "dee@example.com", "2023", "first body" }) {
			assertTrue(text.contains(s), s + " in " + text);
		}
	}

	private static void assertAttachment(File file) throws Exception {
		// The saved attachment must hold exactly the text the message was built with.
		assertEquals("content of notes.txt", Files.readString(file.toPath()));
	}

	@Test
	void aLoginThatFailsWhenTheExportStartsEndsItAsCanceled() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		File dest = Files.createTempDirectory("login").toFile();
		MainFrame mf = TestSupport.logIn(user);
		// The login done by logIn has already succeeded; only the later login made when an export
		// starts sees the wrong password.
		mf.lf.pass = "wrong";
		// EML, EMLX, HTML, PDF, MHT and Txt, one after another in the same window.
		int[] formats = { 0, 1, 5, 6, 7, 8 };
		for (int i = 0; i < formats.length; i++) {
			WizardRulesTest.toCard1(mf, formats[i], dest);
			// All passes share dest, so pass i expects <user>(i) after the first; the growing
			// suffix shows each canceled run still claims its folder name.
			String main = new File(dest, user + (i == 0 ? "" : "(" + i + ")")).getAbsolutePath();
			// A failed login must end the run as Canceled with no message counted.
			WizardRulesTest.finish(mf, main, " Canceled", 0);
		}
	}

	/**
	 * A message that cannot be read (a multipart body without its boundary), then one whose first
	 * attachment cannot be saved (its name is too long for the file system), then a plain one; with
	 * Delete after Download on.
	 */
	@Test
	void aMessageOrAttachmentThatFailsStaysWithItAndTheRestOfTheFolderIsExported() throws Exception {
		// Index 5 + i selects the format whose file ends in extensions[i]: 5 html, 6 pdf, 7 mht, 8
		// txt.
		String[] extensions = { "html", "pdf", "mht", "txt" };
		for (int i = 0; i < extensions.length; i++) {
			String user = TestSupport.newAccount("gmail.com");
			// The header names boundary b1 but the body never contains it, so reading the
			// message's parts fails.
			MimeMessage broken = new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(
					("From: ann@example.com\r\nSubject: Broken\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
							+ "no part starts here\r\n").getBytes(StandardCharsets.US_ASCII)));
			MimeMessage two = TestSupport.message("ann@example.com", user, "Two files", "two body", DATE, "b.txt");
			MimeBodyPart longName = new MimeBodyPart();
			longName.setText("long");
			// A 300-character name plus ".txt" is over the 255-byte name limit of common file
			// systems, so saving this part fails.
			longName.setFileName("n".repeat(300) + ".txt");
			((MimeMultipart) two.getContent()).addBodyPart(longName, 1);
			two.saveChanges();
			TestSupport.append(user, "INBOX", broken, two, TestSupport.message("bob@example.com", user, "Last one", "last", DATE, null));
			File dest = Files.createTempDirectory("failing").toFile();
			MainFrame mf = TestSupport.logIn(user);
			WizardRulesTest.toCard1(mf, 5 + i, dest);
			TestSupport.onEdt(() -> {
				mf.deleteMailCB.setSelected(true);
				return null;
			});
			// Count 2: "Two files" and "Last one" are exported, while Broken is not counted.
			WizardRulesTest.finish(mf, new File(dest, user).getAbsolutePath(), " Downloaded", 2);
			File inbox = new File(dest, user + "/Emails/INBOX");
			assertTrue(new File(inbox, "Last one." + extensions[i]).isFile(), extensions[i]);
			assertEquals("content of b.txt",
					Files.readString(new File(inbox, "Two files." + extensions[i] + "(Attachments)/b.txt").toPath()));
			// With delete after download on, only exported messages are removed; Broken stays,
			// leaving one on the server.
			assertEquals(1, WizardRulesTest.count(user, "INBOX"), "the message that failed stays on the server");
			TestSupport.closeAll();
		}
	}
}
