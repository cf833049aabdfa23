/*
 * Covers the Thunderbird (index 13) and Zimbra (14) exports, the card1 options (naming, date
 * ranges, delete after download, folder choice), Stop, a failing login, a message removed during
 * an export and the demo limit. Its static helpers are shared with the other wizard tests. toCard1
 * waits for card0, sets the format and destination and moves to card1; check narrows the folder
 * tree; finish presses Next, answers the closing dialog and reads the status row. Thunderbird
 * tests make a profile directory under the home Library/Thunderbird/profiles and delete the whole
 * Thunderbird directory in finally, so later tests see it missing again.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Thunderbird and Zimbra through the wizard, and the card1 rules, Stop and the demo cap. */
class WizardRulesTest {

	static final Date DATE = new Date(1700000000000L);
	/**
	 * The Thunderbird export is expected to find Local Folders under this directory; its parent is
	 * deleted after each test that makes it.
	 */
	static final File PROFILES = new File(System.getProperty("user.home"), "Library/Thunderbird/profiles");

	@AfterEach
	void close() throws Exception {
		TestSupport.closeAll();
	}

	@Test
	void thunderbirdWritesMboxFilesAndSbdFoldersUnderLocalFolders() throws Exception {
		// Any profile directory name works; the test expects the export to find Local Folders
		// inside it.
		File local = new File(PROFILES, "x1y2.default/Mail/Local Folders");
		local.mkdirs();
		try {
			String user = account();
			MainFrame mf = TestSupport.logIn(user);
			// A null dest keeps the path the format fills in, which the next line checks.
			toCard1(mf, 13, null);
			assertEquals(local.getAbsolutePath(), mf.folderPath.getText());
			finish(mf, local.getAbsolutePath(), " Downloaded", 3);
			File root = accountRoot(local, user);
			assertEquals(2, mbox(new File(root, "INBOX")).length - 1);
			// Subfolders of [Gmail] live in a "[Gmail].sbd" directory, each as an mbox file.
			String[] sent = mbox(new File(root, "[Gmail].sbd/Sent Mail"));
			assertEquals(1, sent.length - 1);
			assertTrue(sent[1].contains("Subject: Sent item") && sent[1].contains("sent body"), sent[1]);
			// INBOX gets an .sbd directory even though it has no subfolders.
			assertTrue(new File(root, "INBOX.sbd").isDirectory());

			// A nested folder alone goes into its parent's ".sbd" folder.
			deleteTree(local);
			// Recreated empty so accountRoot finds exactly one root for the second run.
			local.mkdirs();
			toCard1(mf, 13, null);
			check(mf, "[Gmail]/Sent Mail");
			finish(mf, local.getAbsolutePath(), " Downloaded", 1);
			root = accountRoot(local, user);
			// Only the checked folder's parent chain is written, so [Gmail].sbd is the root's only
			// entry.
			assertArrayEquals(new String[] { "[Gmail].sbd" }, root.list());
			assertEquals(1, mbox(new File(root, "[Gmail].sbd/Sent Mail")).length - 1);
			assertTrue(new File(root, "[Gmail].sbd/Sent Mail.sbd").isDirectory());
		} finally {
			// Removes the whole Thunderbird directory even when an assertion failed.
			deleteTree(PROFILES.getParentFile());
		}
	}

	@Test
	void thunderbirdMissingSaysPleaseInstallThunderbird() throws Exception {
		// Removes any profile tree so selecting Thunderbird finds none.
		deleteTree(PROFILES.getParentFile());
		MainFrame mf = TestSupport.logIn(TestSupport.newAccount("gmail.com"));
		// Selecting the format opens a modal warning, so the selection is queued with later.
		TestSupport.later(() -> mf.emailFormatCB.setSelectedIndex(13));
		TestSupport.answer("Please install Thunderbird", JOptionPane.OK_OPTION);
		// After the warning the combo falls back to index 0 and the path to the Desktop default.
		TestSupport.waitFor("EML again", () -> mf.emailFormatCB.getSelectedIndex() == 0);
		assertEquals(System.getProperty("user.home") + File.separator + "Desktop", mf.folderPath.getText());
	}

	@Test
	void zimbraWritesTheEmlTreeAndExportTgzHoldingIt() throws Exception {
		String user = account();
		File dest = Files.createTempDirectory("zimbra").toFile();
		MainFrame mf = TestSupport.logIn(user);
		toCard1(mf, 14, dest);
		File main = new File(dest, user);
		finish(mf, main.getAbsolutePath(), " Downloaded", 3);
		File emails = new File(main, "Emails");
		Map<String, byte[]> tar = new HashMap<>();
		// Reads every entry of Export.tgz into a map by name; directories map to null so they can
		// be left out of the count.
		try (TarArchiveInputStream in = new TarArchiveInputStream(
				new GzipCompressorInputStream(new FileInputStream(new File(main, "Export.tgz"))))) {
			for (TarArchiveEntry e; (e = in.getNextTarEntry()) != null;) {
				tar.put(e.getName(), e.isDirectory() ? null : in.readAllBytes());
			}
		}
		for (String name : new String[] { "INBOX/Hello one.eml", "INBOX/Second note.eml", "[Gmail]/Sent Mail/Sent item.eml" }) {
			// Each EML on disk must appear in the archive under the same relative path with
			// identical bytes.
			assertArrayEquals(Files.readAllBytes(new File(emails, name).toPath()), tar.get(name), name);
		}
		assertTrue(new String(tar.get("INBOX/Hello one.eml"), StandardCharsets.ISO_8859_1).contains("notes.txt"));
		// Exactly three file entries: nothing beyond the three messages.
		assertEquals(3, tar.values().stream().filter(b -> b != null).count(), tar.keySet().toString());

		// A nested folder alone.
		toCard1(mf, 14, dest);
		check(mf, "[Gmail]/Sent Mail");
		// The second run into the same dest gets the "(1)" suffix on its folder.
		finish(mf, main.getAbsolutePath() + "(1)", " Downloaded", 1);
		assertArrayEquals(new String[] { "[Gmail]" }, new File(dest, user + "(1)/Emails").list());
		assertTrue(new File(dest, user + "(1)/Emails/[Gmail]/Sent Mail/Sent item.eml").isFile());
	}

	@Test
	void namingConventionsAndNumberingOnAClash() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		TestSupport.append(user, "INBOX", TestSupport.message("ann@example.com", user, "Hello", "a", DATE, null),
				TestSupport.message("ann@example.com", user, "Hello", "b", DATE, null));
		// Built with the same pattern and default time zone the export is expected to use in the
		// date-prefixed name.
		String day = new SimpleDateFormat("dd-MM-yyyy").format(DATE);
		// Naming index i is expected to give names[i]: the subject, the date then the subject, the
		// sender then the subject, or one fixed name.
		String[] names = { "Hello", "(" + day + ")Hello", "(ann@example.com)Hello", "MailKeeper" };
		File dest = Files.createTempDirectory("naming").toFile();
		MainFrame mf = TestSupport.logIn(user);
		for (int i = 0; i < names.length; i++) {
			int naming = i;
			toCard1(mf, 0, dest);
			TestSupport.onEdt(() -> {
				assertTrue(mf.namingConventionCB.isEnabled());
				mf.namingConventionCB.setSelectedIndex(naming);
				return null;
			});
			// Every pass shares dest, so pass i writes to <user>(i) after the first.
			String main = new File(dest, user + (i == 0 ? "" : "(" + i + ")")).getAbsolutePath();
			finish(mf, main, " Downloaded", 2);
			String[] files = new File(main, "Emails/INBOX").list();
			Arrays.sort(files);
			// Both messages get the same name, so the second takes "(1)"; sorting puts
			// "Hello(1).eml" first because '(' sorts before '.'.
			assertArrayEquals(new String[] { names[i] + "(1).eml", names[i] + ".eml" }, files);
			}
	}

	@Test
	void dateRangesOnCard1AndOnlyMessagesInsideExported() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		// day() sets each date to noon of the given day.
		TestSupport.append(user, "INBOX", TestSupport.message("a@example.com", user, "January", "j", day("10-01-2020"), null),
				TestSupport.message("a@example.com", user, "March", "m", day("10-03-2020"), null),
				TestSupport.message("a@example.com", user, "June", "j", day("10-06-2020"), null));
		File dest = Files.createTempDirectory("dates").toFile();
		MainFrame mf = TestSupport.logIn(user);
		toCard1(mf, 0, dest);
		TestSupport.onEdt(() -> {
			mf.dateFilterCB.setSelected(true);
			return null;
		});
		// March 2020 is accepted without a message.
		addRange(mf, "01-03-2020", "31-03-2020", null);
		// The same range again is refused as a duplicate.
		addRange(mf, "01-03-2020", "31-03-2020", "Selected date range already exists");
		// A range whose end is before its start is refused.
		addRange(mf, "31-03-2020", "01-03-2020", "Please select valid date range");
		// A range of one day, start equal to end, is refused too.
		addRange(mf, "05-05-2020", "05-05-2020", "Please select valid date range");
		// January 2019 is accepted but holds no message.
		addRange(mf, "01-01-2019", "31-01-2019", null);
		assertEquals(2, mf.dateTable.getRowCount());
		// Remove with no row selected gives a warning instead.
		TestSupport.later(mf.removeButton::doClick);
		TestSupport.answer("Please select date range", JOptionPane.OK_OPTION);
		TestSupport.onEdt(() -> {
			// Row 1 is the 2019 range; removing it leaves only March.
			mf.dateTable.setRowSelectionInterval(1, 1);
			mf.removeButton.doClick();
			return null;
		});
		assertEquals(1, mf.dateTable.getRowCount());
		assertEquals("01-03-2020", mf.dateTable.getValueAt(0, 0));
		// Only the March message falls in the remaining range, so count 1.
		finish(mf, new File(dest, user).getAbsolutePath(), " Downloaded", 1);
		assertArrayEquals(new String[] { "March.eml" }, new File(dest, user + "/Emails/INBOX").list());
	}

	@Test
	void deleteAfterDownloadRemovesTheExportedMessagesFromTheServer() throws Exception {
		String user = account();
		File dest = Files.createTempDirectory("delete").toFile();
		MainFrame mf = TestSupport.logIn(user);
		toCard1(mf, 0, dest);
		check(mf, "INBOX");
		// Ticking the box first asks for confirmation, so the click is queued with later.
		TestSupport.later(mf.deleteMailCB::doClick);
		TestSupport.answer("Are you sure you want to delete the mails from server", JOptionPane.YES_OPTION);
		// The box is set only after the Yes answer is handled.
		TestSupport.waitFor("the box checked", mf.deleteMailCB::isSelected);
		finish(mf, new File(dest, user).getAbsolutePath(), " Downloaded", 2);
		assertEquals(2, new File(dest, user + "/Emails/INBOX").list().length);
		assertEquals(0, count(user, "INBOX"));
		// Only INBOX was checked, so its two messages are removed while Sent Mail keeps its one.
		assertEquals(1, count(user, "[Gmail]/Sent Mail"));
	}

	@Test
	void afterOneExportNextWithNoFolderWarnsAndStaysOnCard1() throws Exception {
		String user = account();
		File dest = Files.createTempDirectory("again").toFile();
		MainFrame mf = TestSupport.logIn(user);
		toCard1(mf, 0, dest);
		finish(mf, new File(dest, user).getAbsolutePath(), " Downloaded", 3);
		toCard1(mf, 0, dest);
		TestSupport.onEdt(() -> {
			// A null path clears every checked folder.
			mf.tree.getCheckingModel().setCheckingPath(null);
			return null;
		});
		TestSupport.later(mf.btnNext::doClick);
		TestSupport.answer("Please select folder(s)", JOptionPane.OK_OPTION);
		// An empty task flushes the event queue, so cardNo is read after the click has been
		// handled.
		TestSupport.onEdt(() -> null);
		assertEquals(1, mf.cardNo);
		// No new <user>(1) directory is made when Next is refused.
		assertArrayEquals(new String[] { user }, dest.list());
	}

	@Test
	void stopEndsTheExportAndShowsCanceled() throws Exception {
		String user = accountWithMessages(10);
		File dest = Files.createTempDirectory("stop").toFile();
		MainFrame mf = TestSupport.logIn(user);
		// The user presses Stop while the third message is being saved.
		AtomicBoolean pressed = new AtomicBoolean();
		// Watches column 2, the running count; when row 0 reaches 3 it presses Stop once, and
		// pressed keeps later updates from pressing again.
		mf.statusTable.getModel().addTableModelListener(e -> {
			if (e.getColumn() == 2 && Integer.valueOf(3).equals(mf.statusTable.getModel().getValueAt(0, 2))
					&& !pressed.getAndSet(true)) {
				try {
					TestSupport.later(mf.stopButton::doClick);
					TestSupport.answer("Do you want to Stop?", JOptionPane.YES_OPTION);
					// state going false is taken as the sign the run has stopped.
					TestSupport.waitFor("the stop", () -> !mf.state);
				} catch (Exception x) {
					throw new AssertionError(x);
				}
			}
		});
		toCard1(mf, 0, dest);
		// The count stays at the 3 reached when Stop was pressed, and three files are on disk.
		finish(mf, new File(dest, user).getAbsolutePath(), " Canceled", 3);
		assertEquals(3, new File(dest, user + "/Emails/INBOX").list().length);
	}

	@Test
	void theDemoExportsAtMost50Emails() throws Exception {
		// 51 messages is one more than the expected cap, so exporting 50 shows the cap and not the
		// account size.
		String user = accountWithMessages(51);
		File dest = Files.createTempDirectory("cap").toFile();
		MainFrame mf = TestSupport.logIn(user);
		// An unpaid login is the demo the cap applies to.
		assertFalse(mf.lf.paid);
		toCard1(mf, 0, dest);
		finish(mf, new File(dest, user).getAbsolutePath(), " Downloaded", 50);
		assertEquals(50, new File(dest, user + "/Emails/INBOX").list().length);
	}

	/** A new account whose INBOX holds n small messages, appended in one APPEND. */
	static String accountWithMessages(int n) throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		Message[] ms = new Message[n];
		for (int i = 0; i < ms.length; i++) {
			ms[i] = TestSupport.message("a@example.com", user, "m" + i, "b", DATE, null);
		}
		TestSupport.append(user, "INBOX", ms);
		return user;
	}

	/** Two INBOX messages (one with an attachment) and one in [Gmail]/Sent Mail. */
	static String account() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		TestSupport.append(user, "INBOX",
				TestSupport.message("ann@example.com", user, "Hello one", "first body", DATE, "notes.txt"),
				TestSupport.message("bob@example.com", user, "Second note", "second body", DATE, null));
		TestSupport.append(user, "[Gmail]/Sent Mail",
				TestSupport.message(user, "cy@example.com", "Sent item", "sent body", DATE, null));
		return user;
	}

	/** Card0 (once the last run is over): the format and (unless null) the destination, only Email; Next to card1. */
	static void toCard1(MainFrame mf, int format, File dest) throws Exception {
		// Waits until any previous run is back on card0 with Next visible, so the helper can be
		// called again right after finish.
		TestSupport.waitFor("card0", () -> mf.cardNo == 0 && mf.btnNext.isVisible());
		TestSupport.onEdt(() -> {
			mf.emailFormatCB.setSelectedIndex(format);
			if (dest != null) {
				mf.folderPath.setText(dest.getPath());
			}
			mf.cal.setSelected(false);
			mf.con.setSelected(false);
			mf.drive.setSelected(false);
			mf.btnNext.doClick();
			return null;
		});
		// Next on card0 runs inside the task above, so cardNo must already be 1.
		assertEquals(1, mf.cardNo);
	}

	/** Next on card1, then the final message naming main, and the status table's Email row. */
	static void finish(MainFrame mf, String main, String status, int count) throws Exception {
		// Queued with later because this Next starts the export and its dialogs are modal.
		TestSupport.later(mf.btnNext::doClick);
		// The path must be followed by "<" in the dialog text, so "<user>" cannot also match
		// "<user>(1)".
		TestSupport.answer("All files saved successfully at " + main + "<", JOptionPane.OK_OPTION);
		assertEquals(status, mf.statusTable.getValueAt(0, 1));
		// Row 0 is the email row, since toCard1 clears the other kinds.
		assertEquals(count, mf.statusTable.getValueAt(0, 2));
	}

	/** Checks only the folder at path ("/" nested) on card1. */
	static void check(MainFrame mf, String path) throws Exception {
		TestSupport.onEdt(() -> {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) mf.tree.getModel().getRoot();
			for (String name : path.split("/")) {
				// Walks down one tree level for each segment of the path.
				node = LoginTest.child(node, name);
			}
			// Replaces any earlier checking with this single path.
			mf.tree.getCheckingModel().setCheckingPath(new TreePath(node.getPath()));
			return null;
		});
	}

	/** Sets From and To and presses Add; answers the message it gives, if any. */
	static void addRange(MainFrame mf, String from, String to, String message) throws Exception {
		TestSupport.onEdt(() -> {
			mf.fromCal.setDate(day(from));
			mf.toCal.setDate(day(to));
			return null;
		});
		// Queued with later because Add can answer with a modal message.
		TestSupport.later(mf.addButton::doClick);
		if (message != null) {
			TestSupport.answer(message, JOptionPane.OK_OPTION);
		}
		// An empty task flushes the queue, so the next step sees the table after Add has been
		// handled.
		TestSupport.onEdt(() -> null);
	}

	static Date day(String ddMMyyyy) throws Exception {
		// Noon keeps each date well inside its day, away from midnight edges of a range.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(ddMMyyyy + " 12:00");
	}

	static int count(String user, String folder) throws Exception {
		try (Store store = TestSupport.connect(user)) {
			Folder f = store.getFolder(folder);
			// Read-only is enough to count messages and leaves the folder unchanged.
			f.open(Folder.READ_ONLY);
			return f.getMessageCount();
		}
	}

	/** The "<user> <time>.sbd" folder the Thunderbird job made, beside its empty mbox file. */
	static File accountRoot(File local, String user) {
		// Roots are named "<user> <time>.sbd"; the space after user keeps one account's root from
		// matching a longer name.
		File[] roots = local.listFiles((d, n) -> n.startsWith(user + " ") && n.endsWith(".sbd"));
		assertEquals(1, roots.length);
		String name = roots[0].getName();
		// 4 is the length of ".sbd"; the mbox file of the same name beside the root must be empty.
		assertEquals(0, new File(local, name.substring(0, name.length() - 4)).length());
		return roots[0];
	}

	/** The mbox file split at its "From " lines (element 0 is what precedes the first). */
	static String[] mbox(File file) throws Exception {
		String text = Files.readString(file.toPath(), StandardCharsets.ISO_8859_1);
		// A valid mbox starts with its first separator line.
		assertTrue(text.startsWith("From "), file + ": " + text);
		// (?m) lets ^ match at each line start, so each "From " line begins a new element.
		return text.split("(?m)^From ");
	}

	static void deleteTree(File f) {
		// Deletes children first because File.delete cannot remove a directory that is not empty;
		// listFiles returns null for a plain file, which ends the recursion.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		f.delete();
	}

	/** MSG, MBOX, PST, Thunderbird and Zimbra: the index each has on card0. */
	static final int[] FORMATS = { 2, 3, 4, 13, 14 };

	@Test
	void aLoginThatFailsWhenTheExportStartsEndsAsCanceled() throws Exception {
		File local = new File(PROFILES, "x1y2.default/Mail/Local Folders");
		local.mkdirs();
		try {
			String user = TestSupport.newAccount("gmail.com");
			MainFrame mf = TestSupport.logIn(user);
			// The format threads log in again with lf.pass.
			mf.lf.pass = "wrong";
			for (int format : FORMATS) {
				File dest = Files.createTempDirectory("wrong").toFile();
				// Thunderbird takes its own path, so no dest is given for it.
				toCard1(mf, format, format == 13 ? null : dest);
				// A failed login must end the run as Canceled with nothing counted, for each
				// format.
				finish(mf, format == 13 ? local.getAbsolutePath() : new File(dest, user).getAbsolutePath(), " Canceled", 0);
			}
		} finally {
			deleteTree(PROFILES.getParentFile());
		}
	}

	@Test
	void aMessageRemovedFromTheServerDuringTheExportIsLeftOutAndTheRestSaved() throws Exception {
		File local = new File(PROFILES, "x1y2.default/Mail/Local Folders");
		local.mkdirs();
		try {
			for (int format : FORMATS) {
				String user = accountWithMessages(3);
				File dest = Files.createTempDirectory("removed").toFile();
				MainFrame mf = TestSupport.logIn(user);
				// Once m0 is saved, another client removes m1 (the folder's second message).
				AtomicBoolean removed = new AtomicBoolean();
				// When the count first reaches 1, a separate connection flags message number 2
				// (m1, since numbering starts at 1) as deleted, and close(true) expunges it.
				mf.statusTable.getModel().addTableModelListener(e -> {
					if (e.getColumn() == 2 && Integer.valueOf(1).equals(mf.statusTable.getModel().getValueAt(0, 2))
							&& !removed.getAndSet(true)) {
						try (Store store = TestSupport.connect(user)) {
							Folder inbox = store.getFolder("INBOX");
							inbox.open(Folder.READ_WRITE);
							inbox.getMessage(2).setFlag(Flags.Flag.DELETED, true);
							inbox.close(true);
						} catch (Exception x) {
							throw new AssertionError(x);
						}
					}
				});
				toCard1(mf, format, format == 13 ? null : dest);
				// Only INBOX is checked, so the three messages there are all the export sees.
				check(mf, "INBOX");
				File main = new File(dest, user);
				// Count 2: m0 and m2 are saved, and the removed m1 is left out.
				finish(mf, format == 13 ? local.getAbsolutePath() : main.getAbsolutePath(), " Downloaded", 2);
				// Only the Zimbra run's file names are checked here, since its EML tree can be
				// listed directly.
				if (format == 14) {
					String[] files = new File(main, "Emails/INBOX").list();
					Arrays.sort(files);
					assertArrayEquals(new String[] { "m0.eml", "m2.eml" }, files, "no partial file of m1");
				}
				// Closes the windows so the next format logs in from the start.
				TestSupport.closeAll();
			}
		} finally {
			deleteTree(PROFILES.getParentFile());
		}
	}
}
