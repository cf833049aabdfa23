/*
 * Exercises the Calendar, Contacts and My Drive exports end to end through the wizard. account
 * writes a new user's data files under DATA, and export logs in, turns Email off, ticks the chosen
 * categories and runs to the success message. Each test then reads the status table and the files
 * written under dest/<user>. Status rows 1, 2 and 3 belong to calendar, contacts and drive, with
 * the state text in column 1 and the item count in column 2. Format 0 writes loose .ics, .vcf and
 * Drive files, and format 4 writes a single .pst.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import javax.swing.JOptionPane;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Calendar, Contacts and My Drive through the wizard against the Google stand-in. */
class GoogleDataTest {

	/**
	 * Root of the per-user data that account fills; missingTokenExportsNothing gives its user no
	 * folder here at all.
	 */
	static final String DATA = "/tmp/datakeep-stubs/google-data";
	/**
	 * Two calendars with three events in all: a timed event whose description holds a newline and
	 * backslashes, an all-day event, and a timed event in a calendar with no timeZone of its own.
	 * The Java text '\\\\\\\\srv' is the JSON form of two backslashes, so the decoded description
	 * reads 'Files: \\srv\plans'.
	 */
	static final String EVENTS = "[{\"id\":\"cal1\",\"summary\":\"Home\",\"timeZone\":\"Europe/London\",\"events\":["
			+ "{\"summary\":\"Team meeting\",\"description\":\"Weekly planning\\nFiles: \\\\\\\\srv\\\\plans\",\"location\":\"Room 4\",\"iCalUID\":\"e1@g\","
			+ "\"start\":{\"dateTime\":\"2024-03-04T10:00:00+00:00\",\"timeZone\":\"Europe/London\"},"
			+ "\"end\":{\"dateTime\":\"2024-03-04T11:00:00+00:00\",\"timeZone\":\"Europe/London\"}},"
			+ "{\"summary\":\"Holiday\",\"start\":{\"date\":\"2024-04-01\"},\"end\":{\"date\":\"2024-04-02\"}}]},"
			+ "{\"id\":\"w1@group.calendar.google.com\",\"summary\":\"Work\",\"events\":["
			+ "{\"summary\":\"Launch\",\"location\":\"Head office\",\"description\":\"Version 2\","
			+ "\"start\":{\"dateTime\":\"2024-05-20T14:00:00-04:00\",\"timeZone\":\"America/New_York\"},"
			+ "\"end\":{\"dateTime\":\"2024-05-20T16:00:00-04:00\",\"timeZone\":\"America/New_York\"}}]}]";
	/**
	 * Two contacts. The first has name parts, a birthday, an organisation, two typed addresses and
	 * two typed phones. The second has an empty title and a single 'other' address, so it must be
	 * named after that address.
	 */
	static final String CONTACTS = "[{\"id\":\"c1\",\"title\":{\"$t\":\"Alice Smith\"},"
			+ "\"gd$name\":{\"gd$fullName\":{\"$t\":\"Alice Smith\"},\"gd$givenName\":{\"$t\":\"Alice\"},\"gd$familyName\":{\"$t\":\"Smith\"}},"
			+ "\"gContact$birthday\":{\"when\":\"1990-04-12\"},"
			+ "\"gd$organization\":[{\"gd$orgName\":{\"$t\":\"Acme Ltd\"},\"gd$orgTitle\":{\"$t\":\"Engineer\"},\"gd$orgDepartment\":{\"$t\":\"R&D\"}}],"
			+ "\"gd$email\":[{\"rel\":\"http://schemas.google.com/g/2005#home\",\"address\":\"alice@example.com\"},"
			+ "{\"rel\":\"http://schemas.google.com/g/2005#work\",\"address\":\"alice@acme.example\"}],"
			+ "\"gd$phoneNumber\":[{\"rel\":\"http://schemas.google.com/g/2005#mobile\",\"$t\":\"+44 7700 900001\"},"
			+ "{\"rel\":\"http://schemas.google.com/g/2005#work\",\"$t\":\"+44 20 7946 0001\"}]},"
			+ "{\"id\":\"c2\",\"title\":{\"$t\":\"\"},\"gd$email\":[{\"rel\":\"http://schemas.google.com/g/2005#other\",\"address\":\"carol@example.net\"}]}]";
	/**
	 * Seven bytes; the outputs are checked against their base64 text and their length.
	 */
	static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	@AfterEach
	void close() throws Exception {
		TestSupport.closeAll();
	}

	/** A new account whose Google data folder holds the given files (name, content, name, content...). */
	static String account(Object... files) throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		for (int k = 0; k < files.length; k += 2) {
			File f = new File(DATA + "/" + user + "/" + files[k]);
			f.getParentFile().mkdirs();
			// byte[] values are written unchanged; anything else, a JSONArray included, is written
			// as its toString in UTF-8.
			Files.write(f.toPath(), files[k + 1] instanceof byte[] ? (byte[]) files[k + 1]
					: files[k + 1].toString().getBytes(StandardCharsets.UTF_8));
		}
		// Made even when no files are given, so every user built here has a data folder.
		new File(DATA, user).mkdirs();
		return user;
	}

	/** Runs the wizard as user with Email off and only the chosen Google categories on; returns the main window. */
	static MainFrame export(String user, int format, File dest, boolean cal, boolean con, boolean drive) throws Exception {
		MainFrame mf = TestSupport.logIn(user);
		TestSupport.onEdt(() -> {
			mf.emailFormatCB.setSelectedIndex(format);
			mf.folderPath.setText(dest.getPath());
			mf.email.setSelected(false);
			mf.cal.setSelected(cal);
			mf.con.setSelected(con);
			mf.drive.setSelected(drive);
			mf.btnNext.doClick();
			return null;
		});
		// The first Next runs on the event thread. The second is posted instead, since it starts
		// the run whose success message answer then dismisses.
		TestSupport.later(mf.btnNext::doClick);
		TestSupport.answer("All files saved successfully at", JOptionPane.OK_OPTION);
		return mf;
	}

	static String read(File f) throws Exception {
		return Files.readString(f.toPath());
	}

	static File dest() throws Exception {
		return Files.createTempDirectory("google").toFile();
	}

	@Test
	void calendarWritesOneIcsPerCalendarWithEachEvent() throws Exception {
		String user = account("calendars.json", EVENTS);
		File dest = dest();
		MainFrame mf = export(user, 0, dest, true, false, false);
		// Row 1 counts the three events across both calendars; the unticked contacts row shows '
		// X'.
		assertEquals(" Downloaded", mf.statusTable.getValueAt(1, 1));
		assertEquals(3, mf.statusTable.getValueAt(1, 2));
		assertEquals(" X", mf.statusTable.getValueAt(2, 1));
		File dir = new File(dest, user + "/Calendar");
		String home = read(new File(dir, "Home.ics"));
		// Each calendar becomes one file named after its summary, wrapped in VCALENDAR lines, with
		// events joined by bare newlines.
		assertTrue(home.startsWith("BEGIN:VCALENDAR\nBEGIN:VEVENT\n"), home);
		assertTrue(home.endsWith("END:VEVENT\nEND:VCALENDAR"), home);
		// The offset and separators are dropped and the clock time is kept under the event's own
		// TZID, so 10:00:00 becomes T100000. The description's newline is written as the two
		// characters backslash and n, and each backslash is doubled, so '\\srv' turns into
		// '\\\\srv'.
		assertTrue(home.contains("\nSUMMARY:Team meeting\nDTSTART;TZID=Europe/London:20240304T100000\n"
				+ "DTEND;TZID=Europe/London:20240304T110000\nDESCRIPTION:Weekly planning\\nFiles: \\\\\\\\srv\\\\plans\n"), home);
		assertTrue(home.contains("\nLOCATION:Room 4\n"), home);
		// The all-day event still gets a TZID parameter, with its date in compact eight-digit
		// form.
		assertTrue(home.contains("\nSUMMARY:Holiday\nDTSTART;TZID="), home);
		assertTrue(home.contains(":20240401\nDTEND;TZID="), home);
		String work = read(new File(dir, "Work.ics"));
		assertEquals(1, work.split("BEGIN:VEVENT").length - 1);
		// The -04:00 offset is not converted: 14:00 stays T140000 under America/New_York.
		assertTrue(work.contains("DTSTART;TZID=America/New_York:20240520T140000\nDTEND;TZID=America/New_York:20240520T160000\n"
				+ "DESCRIPTION:Version 2\n"), work);
		assertTrue(work.contains("\nLOCATION:Head office\n"), work);
	}

	@Test
	void calendarGoesOnPastAnIcsFileThatCannotBeMade() throws Exception {
		// A calendar whose name is too long for a file name comes first.
		JSONArray calendars = new JSONArray().put(new JSONObject().put("id", "old1").put("summary", "Archive ".repeat(40))
				.put("events", new JSONArray().put(new JSONObject().put("summary", "Old").put("start", new JSONObject().put("date", "2020-01-01"))
						.put("end", new JSONObject().put("date", "2020-01-02")))));
		// The two calendars of EVENTS come after the long one, so the run must get past the
		// failure in order to write them.
		new JSONArray(EVENTS).forEach(calendars::put);
		String user = account("calendars.json", calendars);
		File dest = dest();
		MainFrame mf = export(user, 0, dest, true, false, false);
		assertEquals(" Downloaded", mf.statusTable.getValueAt(1, 1));
		// Still 3, because the unwritable calendar's event is not counted.
		assertEquals(3, mf.statusTable.getValueAt(1, 2));
		String[] names = new File(dest, user + "/Calendar").list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "Home.ics", "Work.ics" }, names);
		// Everything is closed before the second half so that the next login starts with no
		// windows open.
		TestSupport.closeAll();

		// Into a PST, with a temporary folder that does not exist, so no event's temp.ics can be made.
		user = account("calendars.json", EVENTS);
		MainFrame pst = TestSupport.logIn(user);
		TestSupport.onEdt(() -> {
			pst.emailFormatCB.setSelectedIndex(4);
			pst.folderPath.setText(dest.getPath());
			// A temporary folder that does not exist makes every event's temp.ics impossible to
			// create.
			pst.tempFolder.setText(new File(dest, "gone").getPath());
			pst.email.setSelected(false);
			pst.con.setSelected(false);
			pst.drive.setSelected(false);
			pst.btnNext.doClick();
			return null;
		});
		TestSupport.later(pst.btnNext::doClick);
		TestSupport.answer("All files saved successfully at", JOptionPane.OK_OPTION);
		assertEquals(" Downloaded", pst.statusTable.getValueAt(1, 1));
		// The row still reads Downloaded, but none of the events counts.
		assertEquals(0, pst.statusTable.getValueAt(1, 2));
	}

	@Test
	void contactsWriteOneVcfPerContactWithPhoto() throws Exception {
		String user = account("contacts.json", CONTACTS, "photos/c1.png", PHOTO);
		File dest = dest();
		MainFrame mf = export(user, 0, dest, false, true, false);
		assertEquals(" Downloaded", mf.statusTable.getValueAt(2, 1));
		assertEquals(2, mf.statusTable.getValueAt(2, 2));
		File dir = new File(dest, user + "/Contacts");
		String alice = read(new File(dir, "Alice Smith.vcf"));
		// vCard 2.1: N holds family;given followed by three empty parts, and FN holds the full
		// name.
		assertTrue(alice.contains("\nVERSION:2.1\nN:Smith;Alice;;;\nFN:Alice Smith\n"), alice);
		// ORG joins company and department with ';'. The work phone is typed WORK;VOICE and the
		// mobile number CELL;VOICE.
		assertTrue(alice.contains("\nORG:Acme Ltd;R&D\nTITLE:Engineer\nTEL;WORK;VOICE:+44 20 7946 0001\n"), alice);
		assertTrue(alice.contains("\nTEL;CELL;VOICE:+44 7700 900001\n"), alice);
		// The birthday loses its dashes.
		assertTrue(alice.contains("\nBDAY:19900412\n"), alice);
		// Only the first address carries PREF.
		assertTrue(alice.contains("\nEMAIL;PREF;INTERNET:alice@example.com\nEMAIL;INTERNET:alice@acme.example\n"), alice);
		// The photo is read from photos/<id>.png and written as base64 on the line after the PHOTO
		// header.
		assertTrue(alice.contains("PHOTO;ENCODING=BASE64:\n" + Base64.getEncoder().encodeToString(PHOTO) + "\n"), alice);
		// A contact without a name is named by its first address.
		String carol = read(new File(dir, "carol@example.net.vcf"));
		assertTrue(carol.contains("\nEMAIL;PREF;INTERNET:carol@example.net\n"), carol);
		// With no photo file, the header is still written, followed by an empty line.
		assertTrue(carol.contains("PHOTO;ENCODING=BASE64:\n\n"), carol);
		assertEquals(2, dir.list().length);
	}

	@Test
	void contactsGoOnPastAContactThatCannotBeSavedAndAnAddressWithOnlyALabel() throws Exception {
		// A name too long for a file name, then an address with a label instead of a rel.
		JSONArray contacts = new JSONArray()
				.put(new JSONObject().put("id", "k1").put("title", new JSONObject().put("$t", "Name ".repeat(60))))
				.put(new JSONObject().put("id", "k2").put("title", new JSONObject().put("$t", "Dora"))
						.put("gd$postalAddress", new JSONArray().put(new JSONObject().put("label", "Cottage").put("$t", "1 Mill Lane"))));
		String user = account("contacts.json", contacts);
		File dest = dest();
		MainFrame mf = export(user, 0, dest, false, true, false);
		assertEquals(" Downloaded", mf.statusTable.getValueAt(2, 1));
		// Only the second contact counts; the one that failed to save does not.
		assertEquals(1, mf.statusTable.getValueAt(2, 2));
		assertArrayEquals(new String[] { "Dora.vcf" }, new File(dest, user + "/Contacts").list());
	}

	@Test
	void driveDownloadsFilesUnderTheirFoldersAndExportsGoogleFiles() throws Exception {
		// Two folders nest as Projects/2024 under root. The other entries are plain files and
		// Google documents, sheets and slides spread over the three levels.
		JSONArray files = new JSONArray()
				.put(file("f1", "Projects", "application/vnd.google-apps.folder", "root"))
				.put(file("f2", "2024", "application/vnd.google-apps.folder", "f1"))
				.put(file("n1", "notes.txt", "text/plain", "root"))
				.put(file("p1", "plan.txt", "text/plain", "f2"))
				.put(file("d1", "Report", "application/vnd.google-apps.document", "f1"))
				.put(file("s1", "Budget", "application/vnd.google-apps.spreadsheet", "root"))
				.put(file("k1", "Kick-off", "application/vnd.google-apps.presentation", "f2"));
		// Plain files are read from drive/<id>, and Google files from drive/<id> plus their export
		// extension.
		String user = account("drive/files.json", files, "drive/n1", "my notes", "drive/p1", "the plan",
				"drive/d1.docx", "DOCX", "drive/s1.xlsx", "XLSX", "drive/k1.pptx", "PPTX");
		File dest = dest();
		MainFrame mf = export(user, 0, dest, false, false, true);
		assertEquals(" Downloaded", mf.statusTable.getValueAt(3, 1));
		// 5 counts the files only, not the two folders.
		assertEquals(5, mf.statusTable.getValueAt(3, 2));
		File dir = new File(dest, user + "/MyDrive");
		assertEquals("my notes", read(new File(dir, "notes.txt")));
		assertEquals("the plan", read(new File(dir, "Projects/2024/plan.txt")));
		assertEquals("DOCX", read(new File(dir, "Projects/Report.docx")));
		assertEquals("XLSX", read(new File(dir, "Budget.xlsx")));
		assertEquals("PPTX", read(new File(dir, "Projects/2024/Kick-off.pptx")));
		// A Google document is saved only in its exported form, never under its bare name.
		assertFalse(new File(dir, "Projects/Report").exists());
	}

	static JSONObject file(String id, String name, String mime, String parent) {
		// Every entry has exactly one parent; 'root' marks the top of My Drive.
		return new JSONObject().put("id", id).put("name", name).put("mimeType", mime).put("parents", new JSONArray().put(parent));
	}

	@Test
	void pstTakesEventsAndContactsIntoItsCalendarAndContactsFolders() throws Exception {
		String user = account("calendars.json", EVENTS, "contacts.json", CONTACTS, "photos/c1.png", PHOTO);
		File dest = dest();
		MainFrame mf = export(user, 4, dest, true, true, false);
		// In PST mode the events go into a Calendar folder and the contacts into a Contacts folder
		// inside the file. The description's second line is indented one tab further, and its
		// backslashes are written unescaped.
		assertEquals(3, mf.statusTable.getValueAt(1, 2));
		assertEquals(2, mf.statusTable.getValueAt(2, 2));
		String pst = read(new File(dest, user + "/" + user + ".pst"));
		assertTrue(pst.contains("\tFolder: Calendar\n\t\tMessage\n"), pst);
		assertTrue(pst.contains("\t\t\t\tSummary: Team meeting\n\t\t\t\tStart: 20240304T100000 (Europe/London)\n"
				+ "\t\t\t\tEnd: 20240304T110000 (Europe/London)\n\t\t\t\tLocation: Room 4\n\t\t\t\tDescription: Weekly planning\n"
				+ "\t\t\t\t\tFiles: \\\\srv\\plans\n"), pst);
		assertTrue(pst.contains("\t\t\t\tSummary: Launch\n\t\t\t\tStart: 20240520T140000 (America/New_York)\n"), pst);
		assertTrue(pst.contains("\tFolder: Contacts\n\t\tContact\n\t\t\tSurname: Smith\n\t\t\tGivenName: Alice\n"), pst);
		assertTrue(pst.contains("\t\t\tEmail1: alice@example.com\n\t\t\tEmail2: alice@acme.example\n"), pst);
		assertTrue(pst.contains("\t\t\tCompanyName: Acme Ltd\n"), pst);
		// The photo is recorded only by its length, 7 bytes for PHOTO.
		assertTrue(pst.contains("\t\t\tBirthday: 1990-04-12\n\t\t\tPhoto: 7 bytes\n\t\tContact\n\t\t\tEmail1: carol@example.net\n"), pst);
		// No loose Calendar or Contacts folder is made next to the .pst.
		assertFalse(new File(dest, user + "/Calendar").exists());
		assertFalse(new File(dest, user + "/Contacts").exists());
	}

	@Test
	void pagingListsEveryDrivePageAndTheDemoCapHoldsAcrossContactPages() throws Exception {
		// 230 Drive files: two pages of the listing. The folder comes last, on the second page, and
		// the first file sits in it.
		JSONArray files = new JSONArray().put(file("x0", "first.txt", "text/plain", "late"));
		Object[] data = { "drive/files.json", files, "drive/x0", "in late folder" };
		// x1 to x228, plus x0 and the folder, make 230 entries.
		for (int k = 1; k < 229; k++) {
			files.put(file("x" + k, "f" + k + ".txt", "text/plain", "root"));
		}
		files.put(file("late", "Late", "application/vnd.google-apps.folder", "root"));
		String user = account(data);
		// The other files' contents are written after account returns, because their path needs
		// the generated user name.
		for (int k = 1; k < 229; k++) {
			Files.writeString(new File(DATA + "/" + user + "/drive/x" + k).toPath(), "file " + k);
		}
		File dest = dest();
		MainFrame mf = export(user, 0, dest, false, false, true);
		File dir = new File(dest, user + "/MyDrive");
		assertEquals("in late folder", read(new File(dir, "Late/first.txt")));
		// The demo limit stops at 25 files, and x0, listed first, is among them.
		assertEquals(25, mf.statusTable.getValueAt(3, 2));
		// Listing dir itself shows 24 loose files and the Late folder that holds x0.
		assertEquals(25, new File(dir, "").list().length); // 24 files and the folder Late
		TestSupport.closeAll();

		// 30 contacts: more than a page of 25, but the demo stops at 25.
		JSONArray contacts = new JSONArray();
		// 30 contacts span more than one page of 25, yet no more than 25 are saved.
		for (int k = 0; k < 30; k++) {
			contacts.put(new JSONObject().put("id", "p" + k).put("title", new JSONObject().put("$t", "Person " + k)));
		}
		user = account("contacts.json", contacts);
		mf = export(user, 0, dest, false, true, false);
		assertEquals(25, mf.statusTable.getValueAt(2, 2));
		assertEquals(25, new File(dest, user + "/Contacts").list().length);
		// Person 0 to Person 24, the first 25 in order, are the ones kept.
		assertTrue(new File(dest, user + "/Contacts/Person 24.vcf").exists());
	}

	@Test
	void missingTokenExportsNothing() throws Exception {
		// No Google data folder, so the sign-in gets no token and writes no token file.
		String user = TestSupport.newAccount("gmail.com");
		File dest = dest();
		MainFrame mf = export(user, 0, dest, true, true, true);
		// No token file appears at the Library path; the Windows path is not checked.
		assertFalse(new File(System.getProperty("user.home") + "/Library/Application Support/" + mf.dialogTitle, user + ".json").exists());
		// Rows 1 to 3 still report Downloaded, each with a count of 0.
		for (int row = 1; row <= 3; row++) {
			assertEquals(" Downloaded", mf.statusTable.getValueAt(row, 1));
			assertEquals(0, mf.statusTable.getValueAt(row, 2));
		}
		// The category folders are created even though nothing is written into them.
		assertEquals(0, new File(dest, user + "/Calendar").list().length);
		assertEquals(0, new File(dest, user + "/Contacts").list().length);
		assertEquals(0, new File(dest, user + "/MyDrive").list().length);
	}
}
