/*
 * Downloads every Google Calendar of the signed-in user and saves its events either as one .ics
 * file per calendar or, when format index 4 is chosen, as calendar items in the open PST. The
 * thread reads the saved access token, fetches the calendar list, then fetches each calendar's
 * events and turns each event into a VEVENT block. Progress, speed and counts go straight to
 * MainFrame's widgets and to row 1 of its status table. The shared flag mf.state, and the unpaid
 * limit of 25 items in mf.totalFileCount, are checked before each calendar and each event, so
 * clearing the flag stops the export.
 */
import com.aspose.email.Appointment;
import com.aspose.email.FolderInfo;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiMessage;
import com.chilkatsoft.CkHttp;
import com.chilkatsoft.CkJsonObject;
import com.chilkatsoft.CkStringBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class CalendarThread extends Thread {
	MainFrame mf;
	DefaultTableModel tableModel;
	FolderInfo calendarFolder = null;
	FolderInfo folderInfo = null;
	int num = 0;

	double startTime, endTime, itemsPerMin;

	DecimalFormat df2 = new DecimalFormat(".##");

	String calendarFolderPath;

	/**
	 * Must be built before run starts: it resets the per-run event counter and enables the stop
	 * button so the user can clear mf.state.
	 */
	public CalendarThread(MainFrame mfThis) {
		mf = mfThis;
		tableModel = (DefaultTableModel) mf.statusTable.getModel();
		mf.fileCount = 0;
		mf.stopButton.setEnabled(true);
	}

	public void run() {
		// Row 1 of the status table holds this export; column 1 is its status text and column 2
		// its event count.
		tableModel.setValueAt(" Downloading", 1, 1);
		String eventText = null;
		int per = 0;
		mf.pb.setValue(0);
		if (mf.emailFormatCB.getSelectedIndex() == 4) {
			// 4 is the predefined calendar folder type of the PST
			mf.pst.createPredefinedFolder("Calendar", 4);
			// Kept in the field because each event is added to this folder later in PST mode.
			folderInfo = mf.pst.getPredefinedFolder(4);
		} else {
			// A local File, separate from the FolderInfo field of the same name; only its path is
			// kept, and each calendar's .ics file goes in it.
			File calendarFolder = new File(mf.mainFolderPath + File.separator + "Calendar");
			calendarFolder.mkdirs();
			calendarFolderPath = calendarFolder.getAbsolutePath();
		}
		FileOutputStream fop = null;
		FileOutputStream fpst = null;
		boolean success;
		CkJsonObject jsonToken = new CkJsonObject();
		// The token is read from APPDATA on Windows and from ~/Library/Application Support
		// elsewhere, in a folder named after the dialog title. A missing token is only logged, and
		// the requests still go out.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			success = jsonToken.LoadFile(
					System.getenv("APPDATA") + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
		} else {
			success = jsonToken.LoadFile(System.getProperty("user.home") + File.separator + "Library"
					+ File.separator + "Application Support" + File.separator + mf.dialogTitle + File.separator
					+ mf.lf.user + ".json");
		}
		if (jsonToken.HasMember("access_token") == false) {
			mf.lf.logger.warning("No access token found");
		}
		CkHttp http = new CkHttp();
		http.put_AuthToken(jsonToken.stringOf("access_token"));
		String jsonResponse = http
				.quickGetStr("https://www.googleapis.com/calendar/v3/users/me/calendarList");
		success = http.get_LastMethodSuccess();
		if (success != true) {
			mf.lf.logger.warning(http.lastErrorText());
		}

		CkJsonObject json = new CkJsonObject();
		json.Load(jsonResponse);
		int numCalendars = json.SizeOfArray("items");
		String[] calendarID = new String[numCalendars];
		String[] calendarName = new String[numCalendars];
		int i;
		for (i = 0; i < numCalendars; i++) {
			// Chilkat replaces the "i" in paths such as "items[i].id" with the index set here.
			json.put_I(i);

			calendarID[i] = json.stringOf("items[i].id");
			calendarName[i] = json.stringOf("items[i].summary");
		}

		// Runs while calendars remain, the user has not stopped the export, and the licence is
		// paid or fewer than 25 items have been exported in all. With totalFileCount at 24 and no
		// licence, one more event is written and then both loops end.
		for (int cid = 0; (cid < calendarID.length) && (mf.state) && (mf.lf.paid || mf.totalFileCount < 25); cid++) {
			try {
				http = new CkHttp();
				http.put_AuthToken(jsonToken.stringOf("access_token"));
				// Fills the {$calendarId} placeholder in the events URL below.
				http.SetUrlVar("calendarId", calendarID[cid]);
				CkStringBuilder sbResponse = new CkStringBuilder();
				success = http.QuickGetSb("https://www.googleapis.com/calendar/v3/calendars/{$calendarId}/events",
						sbResponse);
				if (success != true) {
					try {
						@SuppressWarnings("resource")
						Socket sock = new Socket();
						InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
						sock.connect(add, 3000);
						sock.close();
						mf.lf.logger.warning(http.lastErrorText());
					} catch (Exception e) {
						boolean connection = true;
						do {
							int result = JOptionPane.showOptionDialog(null,
									"Connection Failure" + System.lineSeparator()
											+ "Please Esablish Internet Connection",
									mf.dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
									new ImageIcon(MainFrame.class.getResource("/information.png")),
									new String[] { "Resume", "Abort" }, 0);
							// Resume (index 0) and closing the dialog (-1) both retry the probe
							// and the request. The dialog comes back until a request succeeds.
							// Abort clears mf.state, which ends every loop.
							if (result <= 0) {
								try {
									@SuppressWarnings("resource")
									Socket sock = new Socket();
									InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
									sock.connect(add, 3000);
									sock.close();
									success = http
											.QuickGetSb("https://www.googleapis.com/calendar/v3/calendars/{$calendarId}/events",
													sbResponse);
									if (success != true) {
										connection = true;
									} else {
										connection = false;
									}
								} catch (Exception e2) {
									connection = true;
								}
							} else {
								mf.state = false;
								connection = false;
							}

						} while (connection == true);
					}
				}
				json = new CkJsonObject();
				json.LoadSb(sbResponse);
				// In PST mode no file is opened; each event is stored on its own further down.
				if ((mf.emailFormatCB.getSelectedIndex() != 4) && (mf.state) && (mf.lf.paid || mf.totalFileCount < 25)) {
					// Keeps only the last path segment of the calendar name, so "Work/Team" gives
					// "Team.ics".
					String calendarFileName = fileNameOf(calendarName[cid]);
					File f = new File(
							calendarFolderPath + File.separator + calendarFileName + ".ics");
					// num is a field and is never reset. After "Team(1).ics" is used, the next
					// clash for any calendar starts at (2).
					while (f.exists()) {
						num = num + 1;
						f = new File(calendarFolderPath + File.separator + calendarFileName + "(" + num + ")"
								+ ".ics");
						System.out.println(f.getName() + "------------------");
					}
					try {
						// The header has no trailing line break because every VEVENT block begins
						// with "\n".
						fop = new FileOutputStream(f, true);
						fop.write("BEGIN:VCALENDAR".getBytes());

					} catch (FileNotFoundException ex) {
						mf.lf.logger.warning(ex.getMessage());
						// A calendar whose file cannot be opened is skipped without writing any of
						// its events.
						continue;
					}

				}

				int numEvents = json.SizeOfArray("items");
				for (i = 0; (i < numEvents) && (mf.state) && (mf.lf.paid || mf.totalFileCount < 25); i++) {
					startTime = System.nanoTime();
					CalendarClass c = new CalendarClass();
					json.put_I(i);
					c.summary = json.stringOf("items[i].summary");
					// Timed events carry start.dateTime; all-day events have only start.date,
					// which is read instead.
					c.startDate = json.stringOf("items[i].start.dateTime");
					if (c.startDate == null) {
						c.startDate = json.stringOf("items[i].start.date");
					}
					c.endDate = json.stringOf("items[i].end.dateTime");
					if (c.endDate == null) {
						c.endDate = json.stringOf("items[i].end.date");
					}
					c.startTimeZone = json.stringOf("items[i].start.timeZone");
					c.endTimeZone = json.stringOf("items[i].end.timeZone");
					c.description = json.stringOf("items[i].description");
					c.status = json.stringOf("items[i].status");
					c.sequence = json.stringOf("items[i].sequence");
					c.location = json.stringOf("items[i].location");
					c.uid = json.stringOf("items[i].iCalUID");
					c.created = json.stringOf("items[i].created");
					c.minute = json.stringOf("items[i].defaultReminders.minutes");
					c.organizer = json.stringOf("items[i].organizer.email");
					c.url = json.stringOf("items[i].htmlLink");
					// Only the first recurrence line is kept, and it is later written as its own
					// raw line of the event.
					c.recurrenceRule = json.stringOf("items[i].recurrence[0]");
					c.recurringEventID = json.stringOf("items[i].recurringEventId");
					if (c.recurrenceRule == null) {
						c.recurrenceRule = "";
					}
					// Events that name a recurringEventId are instances of a series; no text is
					// written for them.
					if (c.recurringEventID != null) {
						c.recurringEvent = true;
					} else {
						c.recurringEvent = false;
					}
					if (c.url == null) {
						c.url = "";
					}
					if (c.organizer == null) {
						c.organizer = "";
					}
					if (c.summary == null) {
						c.summary = "";
					}
					if (c.startDate == null) {
						c.startDate = "";
					} else {
						// Turns "YYYY-MM-DDThh:mm:ss+hh:mm" or "...-hh:mm" into "YYYYMMDDThhmmss". The
						// offset is dropped.
						c.startDate = c.startDate.replaceAll("[+-]\\d\\d:\\d\\d$", "").replaceAll("-", "");
						// After the offset is removed, colons are taken out, so "...T10:00:00Z"
						// becomes "...T100000Z". An all-day "YYYY-MM-DD" becomes "YYYYMMDD".
						if (c.startDate.contains(":")) {
							c.startDate = c.startDate.replaceAll(":", "");
						}
						// A "+" is left only when the offset did not match ±hh:mm at the end of
						// the string; the text before it is kept.
						if (c.startDate.contains("+")) {
							String[] parts = c.startDate.split("\\+");
							c.startDate = parts[0];
						}
					}
					if (c.endDate == null) {
						c.endDate = "";
					} else {
						c.endDate = c.endDate.replaceAll("[+-]\\d\\d:\\d\\d$", "").replaceAll("-", "");
						if (c.endDate.contains(":")) {
							c.endDate = c.endDate.replaceAll(":", "");
						}
						if (c.endDate.contains("+")) {
							String[] parts = c.endDate.split("\\+");
							c.endDate = parts[0];
						}
					}
					// With no zone given, the first available zone ID whose raw offset equals the
					// JVM default zone's standard offset is used. DST is not part of ZONE_OFFSET.
					// If no ID matches, the name stays null.
					if (c.startTimeZone == null) {
						Calendar cal = Calendar.getInstance();
						long milliDiff = cal.get(Calendar.ZONE_OFFSET);
						String[] ids = TimeZone.getAvailableIDs();
						String name = null;
						for (String id : ids) {
							TimeZone tz = TimeZone.getTimeZone(id);
							if (tz.getRawOffset() == milliDiff) {
								// Found a match
								name = id;
								break;
							}
						}
						c.startTimeZone = name;
					}
					if (c.endTimeZone == null) {
						Calendar cal = Calendar.getInstance();
						long milliDiff = cal.get(Calendar.ZONE_OFFSET);
						String[] ids = TimeZone.getAvailableIDs();
						String name = null;
						for (String id : ids) {
							TimeZone tz = TimeZone.getTimeZone(id);
							if (tz.getRawOffset() == milliDiff) {
								// Found a match
								name = id;
								break;
							}
						}
						c.endTimeZone = name;
					}
					if (c.description == null) {
						c.description = "";
					}
					if (c.sequence == null) {
						c.sequence = "";
					}
					if (c.location == null) {
						c.location = "";
					}
					if (c.status == null) {
						c.status = "";
					}

					if (c.recurringEvent == true) {

					} else {
						if (mf.emailFormatCB.getSelectedIndex() != 4) {
							try {
								// Lines are joined with "\n". Summary and description are escaped
								// through textOf; the other values are written as read.
								eventText = "\nBEGIN:VEVENT\n" + "CREATED:" + c.created + "\nSUMMARY:" + textOf(c.summary)
										+ "\nDTSTART;TZID=" + c.startTimeZone + ":" + c.startDate + "\nDTEND;TZID="
										+ c.endTimeZone + ":" + c.endDate + "\nDESCRIPTION:" + textOf(c.description)
										+ "\nSTATUS:" + c.status + "\nSEQUENCE:" + c.sequence + "\nLOCATION:"
										+ c.location + "\nORGANIZER:MailTo:" + c.organizer + "\nUID:" + c.uid + "\n"
										+ c.recurrenceRule + "\nURL:" + c.url + "\nEND:VEVENT";
								fop.write(eventText.getBytes());
								// Progress counts within the current calendar: after the 3rd of 8
								// events it is 300/8 = 37 percent.
								per = (i + 1) * 100 / numEvents;
								mf.pb.setValue(per);
								mf.fileNameLabel.setText(c.summary);
								endTime = System.nanoTime();
								// The rate comes from this event's time alone. An event that takes
								// 50 ms (5e7 ns) gives 20 per second, shown as 1200 Events/min.
								itemsPerMin = 1000000000 / (endTime - startTime) * 60;
								mf.speedLabel.setText(df2.format(itemsPerMin) + " Events/min");
								mf.fileCount += 1;
								mf.totalFileCount += 1;
								tableModel.setValueAt(mf.fileCount, 1, 2);
							} catch (IOException ex) {
								mf.lf.logger.warning(ex.getMessage());
							}
						} else {
							try {
								// temp.ics is overwritten for every event and holds a whole
								// one-event VCALENDAR.
								fpst = new FileOutputStream(mf.tempFolderPath + File.separator + "temp.ics");
							} catch (FileNotFoundException ex) {
								mf.lf.logger.warning(ex.getMessage());
								continue;
							}
							try {
								String str = "BEGIN:VCALENDAR\nVERSION:2.0\n" + "\n"
										+ "PRODID:-//ddaysoftware.com//NONSGML DDay.iCal 1.0//EN\n" + "BEGIN:VEVENT\n"
										+ "CREATED:" + c.created + "\nSUMMARY:" + textOf(c.summary) + "\nDTSTART;TZID="
										+ c.startTimeZone + ":" + c.startDate + "\nDTEND;TZID=" + c.endTimeZone + ":"
										+ c.endDate + "\nDESCRIPTION:" + textOf(c.description) + "\nSTATUS:" + c.status
										+ "\nSEQUENCE:" + c.sequence + "\nLOCATION:" + c.location
										+ "\nORGANIZER:MailTo:" + c.organizer + "\nUID:" + c.uid + "\n"
										+ c.recurrenceRule + "\nURL:" + c.url + "\nEND:VEVENT" + "\nEND:VCALENDAR";
								fpst.write(str.getBytes());
								fpst.flush();
								// The stream is closed before Appointment.load reads the same
								// file, so the full text is on disk.
								fpst.close();

								Appointment appointment = Appointment
										.load(mf.tempFolderPath + File.separator + "temp.ics");
								MailMessage mailMsg = new MailMessage();
								// The appointment becomes an alternate view of a mail message; its
								// MAPI form is then added to the PST calendar folder.
								mailMsg.addAlternateView(appointment.requestApointment());
								MapiMessage mapiMsg = MapiMessage.fromMailMessage(mailMsg);
								folderInfo.addMessage(mapiMsg);
								per = (i + 1) * 100 / numEvents;
								mf.pb.setValue(per);
								mf.fileNameLabel.setText(c.summary);
								endTime = System.nanoTime();
								itemsPerMin = 1000000000 / (endTime - startTime) * 60;
								mf.speedLabel.setText(df2.format(itemsPerMin) + " Events/min");
								mf.fileCount += 1;
								mf.totalFileCount += 1;
								tableModel.setValueAt(mf.fileCount, 1, 2);
								System.out.println("The data has been written");
							} catch (IOException ex) {
								mf.lf.logger.warning(ex.getMessage());
							}
						}
					}
					mf.pb.setValue(100);
				}

				// Closes the calendar's file after its events; the same fop field is reopened for
				// the next calendar.
				if (mf.emailFormatCB.getSelectedIndex() != 4 && fop != null) {
					fop.write("\nEND:VCALENDAR".getBytes());
					fop.flush();
					fop.close();
				}
			} catch (IOException ex) {
				mf.lf.logger.warning(ex.getMessage());
			}
		}
		// Reaching the 25-item limit leaves mf.state set, so that case also shows " Downloaded".
		if (mf.state) {
			mf.fileNameLabel.setText("...");
			mf.speedLabel.setText("...");
			tableModel.setValueAt(" Downloaded", 1, 1);
		} else {
			tableModel.setValueAt(" Canceled", 1, 1);
		}
		// fileCount goes up once for each event written or stored, so this logs events rather than
		// calendars.
		mf.lf.logger.info("Total Calendars : " + mf.fileCount);
	}

	/**
	 * String.valueOf turns a null name into "null"; getName drops any directory parts.
	 */
	private static String fileNameOf(String name) {
		return new File(String.valueOf(name)).getName();
	}

	/**
	 * An iCalendar text value: each backslash is doubled and each line break becomes "\n", so the
	 * value stays on its property's line.
	 */
	private static String textOf(String text) {
		// Backslashes are doubled first, so the backslash added for each line break is not doubled
		// again. "a\r\nb" becomes a, backslash, n, b.
		return text.replace("\\", "\\\\").replaceAll("\r\n|\r|\n", "\\\\n");
	}

}
