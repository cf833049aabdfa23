/*
 * Drives the main window from card 1 into the copy-to-account dialog and checks what lands in the
 * destination mailbox. Each test builds a source account with three one-message folders, logs in
 * and checks only the Work subtree. It then presses Next, fills the dialog's private text fields
 * by reflection and clicks its login button. assertCopied, exists and count open a fresh store to
 * read the result. checks walks the dialog through refused inputs before cancelling it. Format
 * indices 9 to 11 raise AuthenticationFrame and index 12 raises IMAPFrame.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Copy to another account: Gmail, Yahoo, Outlook (AuthenticationFrame) and IMAP (IMAPFrame). */
class AccountCopyTest {

	@AfterEach
	void close() throws Exception {
		TestSupport.closeAll();
	}

	@Test
	void gmail() throws Exception {
		String src = source(), dest = TestSupport.newAccount("gmail.com");
		MainFrame mf = copy(src, 9, false, "userTF", dest, "passTF", TestSupport.PASSWORD);
		assertCopied(mf, dest, src);
	}

	@Test
	void yahooWithDeleteAfterDownload() throws Exception {
		String src = source(), dest = TestSupport.newAccount("yahoo.com");
		// With deleteMailCB on, Work and Work/Reports end up empty in the source, while the
		// unchecked INBOX keeps its one message.
		MainFrame mf = copy(src, 10, true, "userTF", dest, "passTF", TestSupport.PASSWORD);
		assertCopied(mf, dest, src);
		// The copied messages are gone from the source; the unselected INBOX keeps its own.
		assertEquals(0, count(src, "Work") + count(src, "Work/Reports"));
		assertEquals(1, count(src, "INBOX"));
	}

	@Test
	void outlook() throws Exception {
		String src = source(), dest = TestSupport.newAccount("outlook.com");
		MainFrame mf = copy(src, 11, false, "userTF", dest, "passTF", TestSupport.PASSWORD);
		assertCopied(mf, dest, src);
	}

	@Test
	void imap() throws Exception {
		String src = source(), dest = TestSupport.newAccount("example.org");
		MainFrame mf = copy(src, 12, false, "emailTF", dest, "passTF", TestSupport.PASSWORD, "imapHostTF", "localhost",
				"imapPortTF", "993");
		assertCopied(mf, dest, src);
	}

	@Test
	void folderNamedAfterTheUserTakenGivesUser1() throws Exception {
		String src = source(), dest = TestSupport.newAccount("gmail.com");
		// Gives the destination a folder already named after the source address. The copy must
		// then go under src(1) instead, and the taken folder receives none of the copied messages.
		TestSupport.append(dest, src);
		MainFrame mf = copy(src, 9, false, "userTF", dest, "passTF", TestSupport.PASSWORD);
		assertCopied(mf, dest, src + "(1)");
		assertEquals(0, count(dest, src));
	}

	@Test
	void authenticationDialogRefusesBadInputAndClosingCancels() throws Exception {
		checks(9, "Authentication Error", "userTF", "passTF");
	}

	@Test
	void imapDialogRefusesBadInputAndClosingCancels() throws Exception {
		checks(12, "Invalid Credentials", "emailTF", "passTF", "imapHostTF", "localhost");
	}

	/** Empty field, malformed address, own address and wrong password each keep the dialog open; closing it cancels. */
	static void checks(int format, String wrongPassword, String user, String pass, String... more) throws Exception {
		String src = source(), dest = TestSupport.newAccount("gmail.com");
		MainFrame mf = toDialog(src, format, false);
		JDialog d = dialog(format);
		fill(d, more);
		// Each row holds the address, the password and the expected message. The upper-cased
		// source address is well formed, yet it must draw the same message as a malformed one.
		// Only the wrong password reaches the server, and it draws the dialog's own error text.
		String[][] cases = { { "", "x", "Please fill all the fields" }, { "not-an-address", "x", "Please enter a valid email address" },
				{ src.toUpperCase(), "x", "Please enter a valid email address" }, { dest, "wrong", wrongPassword } };
		for (String[] c : cases) {
			logIn(d, user, c[0], pass, c[1]);
			TestSupport.answer(c[2], JOptionPane.OK_OPTION);
			assertTrue(d.isShowing(), c[2]);
		}
		// Waiting for the button to be enabled again lets the last login attempt finish before the
		// close is sent.
		TestSupport.waitFor("the log in button", () -> button(d).isEnabled());
		// Sent as a window event, as the title-bar close would send it. Answering Yes cancels the
		// copy, leaving save false, the wizard on card 1 and no source-named folder in the
		// destination.
		TestSupport.later(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		TestSupport.answer("Do you want to close?", JOptionPane.YES_OPTION);
		TestSupport.waitFor("the dialog to close", () -> !d.isShowing());
		assertFalse(mf.save);
		assertEquals(1, TestSupport.onEdt(() -> mf.cardNo));
		assertFalse(exists(dest, src));
	}

	/** A source account with INBOX, Work and Work/Reports, one message each. */
	static String source() throws Exception {
		String src = TestSupport.newAccount("gmail.com");
		for (String f : new String[] { "INBOX", "Work", "Work/Reports" }) {
			TestSupport.append(src, f, TestSupport.message("boss@example.com", src, "subject " + f, "body of " + f, new Date(), null));
		}
		return src;
	}

	/** Logs in as src, picks the format, selects only the Work subtree on card1 and presses Next. */
	static MainFrame toDialog(String src, int format, boolean delete) throws Exception {
		MainFrame mf = TestSupport.logIn(src);
		TestSupport.onEdt(() -> {
			mf.emailFormatCB.setSelectedIndex(format);
			mf.btnNext.doClick();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) mf.tree.getModel().getRoot();
			// Replaces the initial whole-tree checking with the path to Work alone. Work/Reports
			// still gets copied, as assertCopied expects, while INBOX does not.
			mf.tree.getCheckingModel().setCheckingPath(new TreePath(new Object[] { root, LoginTest.child(root, "Work") }));
			mf.deleteMailCB.setSelected(delete);
			return null;
		});
		// Posted rather than awaited, because this click raises the account dialog that the caller
		// fills next.
		TestSupport.later(mf.btnNext::doClick);
		return mf;
	}

	/** Runs the wizard to the end: the dialog is filled with the field/value pairs and logged in. */
	static MainFrame copy(String src, int format, boolean delete, String... fields) throws Exception {
		MainFrame mf = toDialog(src, format, delete);
		logIn(dialog(format), fields);
		TestSupport.answer("All files saved successfully at", JOptionPane.OK_OPTION);
		return mf;
	}

	static JDialog dialog(int format) throws Exception {
		return format == 12 ? TestSupport.window(IMAPFrame.class) : TestSupport.window(AuthenticationFrame.class);
	}

	static void fill(JDialog d, String... fields) throws Exception {
		TestSupport.onEdt(() -> {
			for (int i = 0; i < fields.length; i += 2) {
				// fields holds name/value pairs, so an odd count fails on the last name.
				// getDeclaredField finds only fields declared by the dialog's own class, private
				// ones included.
				Field f = d.getClass().getDeclaredField(fields[i]);
				f.setAccessible(true);
				((JTextComponent) f.get(d)).setText(fields[i + 1]);
			}
			return null;
		});
	}

	static void logIn(JDialog d, String... fields) throws Exception {
		fill(d, fields);
		TestSupport.later(button(d)::doClick);
	}

	static AbstractButton button(JDialog d) {
		return d instanceof IMAPFrame ? ((IMAPFrame) d).btnLogIn : ((AuthenticationFrame) d).btnLogIn;
	}

	/** dest holds folder/Work and folder/Work/Reports with the source's messages whole; the status table says so. */
	static void assertCopied(MainFrame mf, String dest, String folder) throws Exception {
		try (Store store = TestSupport.connect(dest)) {
			for (String f : new String[] { "Work", "Work/Reports" }) {
				Folder box = store.getFolder(folder + "/" + f);
				box.open(Folder.READ_ONLY);
				Message[] m = box.getMessages();
				assertEquals(1, m.length, f);
				assertEquals("subject " + f, m[0].getSubject());
				assertEquals("boss@example.com", m[0].getFrom()[0].toString());
				assertEquals("body of " + f, m[0].getContent().toString().trim());
			}
			assertFalse(store.getFolder(folder + "/INBOX").exists());
		}
		// Row 0 is the email row; the 2 counts one message from each of the two copied folders.
		assertEquals("Uploaded", mf.statusTable.getValueAt(0, 1).toString().trim());
		assertEquals(2, mf.statusTable.getValueAt(0, 2));
		// The shown target is the destination address joined to the top folder, for example
		// dest/src(1) after a name clash.
		assertEquals(dest + "/" + folder, mf.folderTF.getText());
	}

	static boolean exists(String user, String folder) throws Exception {
		try (Store store = TestSupport.connect(user)) {
			return store.getFolder(folder).exists();
		}
	}

	static int count(String user, String folder) throws Exception {
		try (Store store = TestSupport.connect(user)) {
			Folder f = store.getFolder(folder);
			// A missing folder counts as 0, so a folder emptied by deletion and one never made
			// read the same.
			return f.exists() ? f.getMessageCount() : 0;
		}
	}
}
