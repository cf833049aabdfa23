/*
 * Runs MSG (index 2), PDF (6) and PST (4) exports through the wizard and inspects the output with
 * Apache POI's MAPIMessage, iText's PdfReader and plain string matching. export logs in, picks the
 * format through WizardRulesTest.toCard1, presses Next and waits for the success dialog before
 * returning <dest>/<user>. The PST checks read the .pst file as text: a "Personal Storage" line
 * first, then Folder, Message and field lines, each nesting level adding one tab. Other tests
 * narrow the export with WizardRulesTest.check and finish to show how unchecked parents and
 * same-named folders are written.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import javax.mail.internet.MimeMessage;
import javax.swing.JOptionPane;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.datatypes.AttachmentChunks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

/** Export to MSG, PDF and PST through the wizard. */
class MsgPdfPstTest {

	@AfterEach
	void close() throws Exception {
		// Disposes every window after each test so the next login starts from nothing.
		TestSupport.closeAll();
	}

	/** Logs in, picks the format and Email only, exports every folder to a folder not made yet and returns <dest>/<user>. */
	static File export(String user, int format) throws Exception {
		// The Desktop subdirectory does not exist yet, so the export must create its destination;
		// the temp parent keeps runs apart.
		File dest = new File(Files.createTempDirectory("export").toFile(), "Desktop");
		MainFrame mf = TestSupport.logIn(user);
		WizardRulesTest.toCard1(mf, format, dest);
		// Queued with later because this Next starts the export and can open a modal dialog.
		TestSupport.later(mf.btnNext::doClick);
		// Only the prefix is matched, since the rest of the message names the full path.
		TestSupport.answer("All files saved successfully at", JOptionPane.OK_OPTION);
		assertEquals(" Downloaded", mf.statusTable.getValueAt(0, 1));
		return new File(dest, user);
	}

	@Test
	void msgHoldsSubjectSenderBodyAndAttachment() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		// A display name in From lets the test tell the MSG display-from field apart from the
		// address.
		TestSupport.append(user, "INBOX",
				TestSupport.message("Ann <ann@example.com>", user, "Quarterly plan", "Plan body text", new Date(), "plan.txt"));
		File msg = new File(export(user, 2), "Emails/INBOX/Quarterly plan.msg");
		try (MAPIMessage m = new MAPIMessage(msg.getPath())) {
			assertEquals("Quarterly plan", m.getSubject());
			// Only the display name is expected here, not the address.
			assertEquals("Ann", m.getDisplayFrom());
			assertEquals(user, m.getRecipientEmailAddress());
			assertEquals("Plan body text", m.getTextBody().trim());
			AttachmentChunks a = m.getAttachmentFiles()[0];
			assertEquals("plan.txt", a.getAttachLongFileName().getValue());
			// In MSG the attachment's bytes are stored inside the message file itself, not in a
			// sibling folder as PDF does.
			assertEquals("content of plan.txt", new String(a.getAttachData().getValue()));
		}
	}

	@Test
	void pdfHoldsHeaderAndBodyAndAttachmentGoesToItsFolder() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		TestSupport.append(user, "INBOX",
				TestSupport.message("ann@example.com", user, "Trip notes", "Pack the tent", new Date(), "map.txt"));
		File dir = new File(export(user, 6), "Emails/INBOX");
		PdfReader r = new PdfReader(new File(dir, "Trip notes.pdf").getPath());
		// Only page 1 is searched, so every expected string must land on it.
		String text = PdfTextExtractor.getTextFromPage(r, 1);
		r.close();
		// "Subject :" and "From : " are the spacing of the PDF's own header lines, distinct from
		// the "Subject: " in the saved HTML checked below.
		assertTrue(text.contains("Subject :Trip notes"), text);
		assertTrue(text.contains("From : ann@example.com"), text);
		// The header lines, then the message's HTML save (with its own header) through JTidy and XMLWorker.
		assertTrue(text.contains("Subject: Trip notes\nDate:"), text);
		assertTrue(text.contains("Pack the tent"), text);
		assertEquals("content of map.txt",
				Files.readString(new File(dir, "Trip notes.pdf(Attachments)/map.txt").toPath()));
	}

	@Test
	void pdfOfAnHtmlMailWithAHeadingHoldsItsText() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		MimeMessage m = TestSupport.message("ann@example.com", user, "Lunch", "", new Date(), null);
		// setContent replaces the plain body with HTML, and saveChanges updates the headers to
		// match.
		m.setContent("<html><body><h1>Lunch plan</h1><p>We meet at <b>Luigi's</b> at 12:00.</p>"
				+ "<ul><li>Bring drinks</li></ul></body></html>", "text/html; charset=utf-8");
		m.saveChanges();
		TestSupport.append(user, "INBOX", m);
		PdfReader r = new PdfReader(new File(export(user, 6), "Emails/INBOX/Lunch.pdf").getPath());
		String text = PdfTextExtractor.getTextFromPage(r, 1);
		r.close();
		// The heading and the inline bold text must survive as extracted text, showing the HTML
		// was rendered rather than dropped.
		assertTrue(text.contains("Lunch plan") && text.contains("We meet at Luigi's at 12:00."), text);
	}

	@Test
	void pstHoldsEachMessageUnderItsFolderAndNestedFoldersUnderTheirParent() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		TestSupport.append(user, "INBOX", TestSupport.message("ann@example.com", user, "In inbox", "first", new Date(), null));
		TestSupport.append(user, "Work", TestSupport.message("bob@example.com", user, "At work", "second", new Date(), null));
		TestSupport.append(user, "Work/Projects", TestSupport.message("bob@example.com", user, "Mid", "mid", new Date(), null));
		// Four folders, with Projects and 2026 nested up to three levels deep.
		TestSupport.append(user, "Work/Projects/2026",
				TestSupport.message("cy@example.com", user, "Deep plan", "third", new Date(), null));
		String pst = Files.readString(new File(export(user, 4), user + ".pst").toPath());
		// The first line names the account, ahead of every folder.
		assertTrue(pst.startsWith("Personal Storage: " + user + "\n"), pst);
		// Any indentation may precede INBOX's Folder line; its Message and fields each add one
		// tab.
		assertTrue(pst.contains("Folder: INBOX\n\t\tMessage\n\t\t\tSubject: In inbox\n\t\t\tFrom: ann@example.com\n"), pst);
		assertTrue(pst.contains("\t\t\tBody:\n\t\t\t\tfirst"), pst);
		assertTrue(pst.contains("\tFolder: Work\n\t\tMessage\n\t\t\tSubject: At work\n"), pst);
		// Projects sits two tabs in under Work, and its Message one tab further.
		assertTrue(pst.contains("\n\t\tFolder: Projects\n\t\t\tMessage\n\t\t\t\tSubject: Mid\n"), pst);
		// 2026 sits three tabs in under Projects, showing the indentation keeps growing with
		// depth.
		assertTrue(pst.contains("\n\t\t\tFolder: 2026\n\t\t\t\tMessage\n\t\t\t\t\tSubject: Deep plan\n"), pst);
	}

	@Test
	void pstOfANestedFolderAloneMakesItsParentEmpty() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		TestSupport.append(user, "INBOX", TestSupport.message("ann@example.com", user, "In inbox", "i", new Date(), null));
		TestSupport.append(user, "Clients", TestSupport.message("bob@example.com", user, "Client note", "c", new Date(), null));
		TestSupport.append(user, "Clients/Acme", TestSupport.message("cy@example.com", user, "Acme one", "a", new Date(), null),
				TestSupport.message("cy@example.com", user, "Acme two", "b", new Date(), null));
		File dest = Files.createTempDirectory("pst").toFile();
		MainFrame mf = TestSupport.logIn(user);
		WizardRulesTest.toCard1(mf, 4, dest);
		// Only Clients/Acme is checked, so INBOX and Client note are left out.
		WizardRulesTest.check(mf, "Clients/Acme");
		WizardRulesTest.finish(mf, new File(dest, user).getAbsolutePath(), " Downloaded", 2);
		String pst = Files.readString(new File(dest, user + "/" + user + ".pst").toPath());
		// Clients is still written as a Folder line, so Acme keeps its place, but with no Message
		// of its own.
		assertTrue(pst.contains("\tFolder: Clients\n\t\tFolder: Acme\n\t\t\tMessage\n\t\t\t\tSubject: Acme one\n"), pst);
		assertTrue(pst.contains("\t\t\tMessage\n\t\t\t\tSubject: Acme two\n"), pst);
		// Splitting on "Message\n" yields one more piece than there are messages, so 3 means only
		// the two Acme messages.
		assertEquals(3, pst.split("Message\n").length, pst);
	}

	@Test
	void msgOfASubjectWithASlashDropsTheSlashAndOneWithoutSubjectIsNamedNoSubject() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		TestSupport.append(user, "INBOX", TestSupport.message("ann@example.com", user, "Part 1/2", "p", new Date(), null),
				TestSupport.message("ann@example.com", user, null, "n", new Date(), null));
		String[] names = new File(export(user, 2), "Emails/INBOX").list();
		// Sorted because File.list gives no defined order.
		Arrays.sort(names);
		assertArrayEquals(new String[] { "No Subject.msg", "Part 12.msg" }, names);
	}

	@Test
	void pstOfAFolderNamedLikeItsParentHoldsItsSubfolderOnce() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		// Creates a parent Box that holds a child also named Box.
		TestSupport.append(user, "Box/Box", TestSupport.message("ann@example.com", user, "Inner box", "i", new Date(), null));
		TestSupport.append(user, "Box/Box/One", TestSupport.message("bob@example.com", user, "Deep one", "d", new Date(), null));
		String pst = Files.readString(new File(export(user, 4), user + ".pst").toPath());
		assertTrue(pst.contains("\tFolder: Box\n\t\tFolder: Box\n\t\t\tMessage\n\t\t\t\tSubject: Inner box\n"), pst);
		assertTrue(pst.contains("\n\t\t\tFolder: One\n\t\t\t\tMessage\n\t\t\t\t\tSubject: Deep one\n"), pst);
		// Three pieces means exactly two "Folder: Box" lines, the parent and the child; a repeated
		// subtree would add more.
		assertEquals(3, pst.split("Folder: Box\n").length, pst);
	}
}
