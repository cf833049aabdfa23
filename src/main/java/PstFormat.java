/*
 * Copies the mail folders a user ticked in an IMAP account into a PST store, on its own thread.
 * The run method connects to the IMAP server and lists every folder. It keeps in selectedPath the
 * full names that match an entry of sv.selectedModel. For each kept folder it finds or builds the
 * matching folder chain under the root of sv.pst. It then writes each message to a temp .eml file,
 * loads it as a MailMessage, converts it to a MapiMessage and adds it to that PST folder.
 * Progress, speed and counts go to the shared MainFrame widgets. Between messages, sv.state and
 * the paid/fileCount check can stop the work.
 */
import com.aspose.email.FolderInfo;
import com.aspose.email.FolderInfoCollection;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class PstFormat extends Thread {

	/**
	 * Shared frame: it holds the status widgets, the account (lf), the PST store and the state
	 * flag that this thread and the caller both read and write.
	 */
	MainFrame sv;
	int num;
	/**
	 * Progress percent for the current folder only; it restarts at 0 for each folder.
	 */
	int per;

	DefaultTableModel tableModel;
	
	String folderPath;
	String mainFolderPath;
	/**
	 * Set from System.nanoTime(), so both are nanoseconds and the same message's start and end are
	 * compared.
	 */
	double startTime;
	double endTime;
	/**
	 * Sixty seconds divided by one message's time: a message taking 0.5 s gives 120.
	 */
	double itemsPerMin;

	/**
	 * No integer digit is forced, so 0.5 prints as ".5" and 240.456 prints as "240.46".
	 */
	DecimalFormat df2 = new DecimalFormat(".##");

	Store store = null;
	Folder[] folders = null;
	
	/**
	 * Full IMAP folder names with \ : * ? " < > | removed, one entry per matched folder.
	 */
	ArrayList<String> selectedPath;

	/**
	 * Written by search with the last match found; run resets it to null before each search.
	 */
	FolderInfo lastFolderPST;
	FolderInfo fi = null;
	/**
	 * PST folder that receives the messages of the IMAP folder now being copied.
	 */
	FolderInfo fiFolder = null;
	
	String emailFolderPath;

	public PstFormat(MainFrame svThis) {
		sv = svThis;
		num = 0;
		per = 0;
		tableModel = (DefaultTableModel) sv.statusTable.getModel();
		tableModel.addRow(new Object[] {});
		selectedPath = new ArrayList<String>();
		
		sv.pb.setValue(0);
	}

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	public void run() {
		try {
			Properties props = System.getProperties();
			// "imaps" makes JavaMail use IMAP over SSL; props is the JVM-wide system Properties
			// object, so the setting stays for the whole process.
			props.setProperty("mail.store.protocol", "imaps");
			Session session = Session.getInstance(props, null);
			store = session.getStore("imaps");
			store.connect("imap.gmail.com", sv.lf.user, sv.lf.pass);
			sv.status.setText("Downloading");
			tableModel.setValueAt(" Downloading", 0, 1);
			sv.stopButton.setEnabled(true);
			// "*" lists folders at every depth, not only the top level.
			folders = store.getDefaultFolder().list("*");
			sv.stopButton.setEnabled(true);
		} catch (MessagingException ex) {
			Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
			// An empty array makes both loops below do nothing, and state false makes the table
			// end as " Canceled".
			folders = new Folder[0];
			sv.state = false;
		}
		
		for (Folder fold : folders) {
			String tempPath = null;
			
			for (int j = 0; j < sv.selectedModel.size(); j++) {
				
				boolean pathMatched = false;
				// Example: the entry "acct, [Gmail], Sent Mail" splits into "acct", " [Gmail]" and
				// " Sent Mail". For the folder named "Sent Mail", parts 1 to 2 join into
				// "[Gmail]/Sent Mail", which must equal the folder's full name. Part 0 never
				// enters tempPath.
				String[] parts = sv.selectedModel.get(j).toString().split(",");

				for (int x = 0; x < parts.length; x++) {
					if (x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
						for (int z = 1; z <= x; z++) {
							if(z==1) {
								tempPath = parts[z].replaceFirst(" ", "");
							}else {
								tempPath += "/"+parts[z].replaceFirst(" ", "");
							}
						}
						if(tempPath.equals(fold.getFullName())) {
							pathMatched = true;
							break;
						}
					}
				}
				// An entry whose last part equals sv.lf.user passes both tests, so it selects
				// every folder.
				if ((fold.getName().equals(parts[parts.length - 1].replace(" ", "")) || pathMatched == true
						|| parts[parts.length - 1].equals(sv.lf.user))
						&& (fold.getFullName().equals(tempPath) || parts[parts.length - 1].equals(sv.lf.user))) {
					selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
					// Stops at the first matching entry, so each folder enters selectedPath once.
					break;
				} 
			}
		}
		fi = sv.pst.getRootFolder();
		for (int i = 0; i < selectedPath.size(); i++) {
			
			// Checked once per selected path and again before every message, so hitting the limit
			// or a stop skips all remaining work.
			if ((sv.lf.paid || sv.fileCount < 50) && sv.state) {
				// Scans all folders for each selected path, so the order of selectedPath sets the
				// order in which PST folders are made.
				for (Folder folder : folders) {
					try {
						folderPath = folder.getFullName().replaceAll("[\\\\:*?\"<>|]", "");
						if (selectedPath.get(i).equals(folderPath)) {
							System.out.println("download this " + folder.getName());
							// For a nested folder, search() finds each parent in the PST. A parent
							// not there yet (its folder was not ticked) is made there, empty.
							if (folder.getFullName().contains("/")) {
								String[] parts = folder.getFullName().split("/");
								FolderInfo parent = fi;
								// Only the ancestors are walked; the leaf is added after the loop.
								// For "a/b/c", "a" is searched with path "a", then "b" with path
								// "a/b", always starting from the PST root.
								for (int p = 0; p < parts.length - 1; p++) {
									lastFolderPST = null;
									search(sv.pst.getRootFolder().getSubFolders(), parts[p],
											String.join("/", Arrays.copyOfRange(parts, 0, p + 1)));
									parent = lastFolderPST != null ? lastFolderPST : parent.addSubFolder(parts[p]);
								}
								fiFolder = parent.addSubFolder(folder.getName());
							} else {
								fiFolder = fi.addSubFolder(folder.getName());
								// For a top-level folder, the PST root itself is the parent.
								lastFolderPST = fi;
							}
							boolean connection = true;
							try {
								// READ_WRITE lets the DELETED flag be set. On failure the store
								// reconnects and the folder is opened once more; a second failure
								// reaches the outer catch and the folder is skipped.
								folder.open(Folder.READ_WRITE);
							} catch (Exception e) {
								store.close();
								store.connect();
								folder.open(Folder.READ_WRITE);
							}
							sv.pb.setValue(0);
							Message[] messages = folder.getMessages();
							per = 0;
							sv.pb.setValue(per);

							// begin Loop for messages
							File emailFile = null;
							FileOutputStream fop = null;
							for (int z = 0; z < messages.length; z++) {
								try {
									// Timing covers one message, so the speed shown reflects only
									// the last exported message.
									startTime = System.nanoTime();
									if ((sv.lf.paid || sv.fileCount < 50) && sv.state) {
										MailMessage eml;
										if (checkDate(messages[z])) {

											String subject = messages[z].getSubject();
											if (subject == null) {
												subject = "No Subject";
											}
											sv.fileNameLabel.setText(subject);
											// One temp.eml path in sv.tempFolderPath is reused and
											// overwritten for every message.
											emailFile = new File(sv.tempFolderPath + File.separator + "temp.eml");
											fop = new FileOutputStream(emailFile);
											messages[z].writeTo(fop);
											// Closed before load so the file holds the whole
											// message.
											fop.close();
											eml = MailMessage.load(emailFile.getAbsolutePath());
											MapiMessage mapiMsg = MapiMessage.fromMailMessage(eml);
											fiFolder.addMessage(mapiMsg);
											if (sv.deleteMail == true) {
												// This only marks the message; removal happens when
												// the folder is closed with expunge.
												messages[z].setFlag(Flags.Flag.DELETED, true);
											}
											// Example: message index 4 of 10 gives (5*100)/10 =
											// 50.
											per = (((z + 1) * 100) / messages.length);
											sv.pb.setValue(per);

											endTime = System.nanoTime();
											double pasTime = endTime - startTime;
											// Example: 0.25 s per message gives 1e9/2.5e8 = 4 per
											// second, so 240 per minute.
											itemsPerMin = (1000000000 / pasTime) * 60;
											sv.speedLabel.setText(df2.format(itemsPerMin) + " Emails/min");
											// Counts only exported messages; the 50 limit above
											// tests this shared count.
											sv.fileCount++;
										}
										tableModel.setValueAt(sv.fileCount, 0, 2);
									}

								} catch (FolderClosedException e1) {
									// Errors are ignored here because fop or emailFile can still
									// be null.
									try {
										fop.close();
										emailFile.delete();
									} catch (Exception e) {
									}
									sv.lf.logger.warning(e1.getMessage());
									connection = true;
									do {
										int reslt = JOptionPane.showOptionDialog(null,
												"Connection Failure" + System.lineSeparator()
														+ "Please Esablish Internet Connection",
												sv.dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
												new ImageIcon(MainFrame.class.getResource("/information.png")),
												new String[] { "Resume", "Abort" }, 0);
										// "Resume" is option 0 and a closed dialog returns -1, so
										// both retry. Reachability is tested with a socket connect
										// to port 80 within 3000 ms. On success the folder is
										// reopened, messages are fetched again and z steps back to
										// retry the same message.
										if (reslt <= 0) {
											try {
												Socket sock = new Socket();
												InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
												sock.connect(add, 3000);
												sock.close();
												try {
													folder.open(Folder.READ_WRITE);
												} catch (Exception e2) {
													sv.lf.logger.warning(e2.getMessage());
													store.close();
													store.connect();
													folder.open(Folder.READ_WRITE);
												}
												messages = folder.getMessages();
												connection = false;
												z--;
											} catch (Exception e5) {
												sv.lf.logger.warning(e5.getMessage());
												connection = true;
											}

										} else {
											// Abort stops the whole run: the state checks skip the
											// remaining messages and folders, and the table ends
											// as " Canceled".
											sv.state = false;
											connection = false;
										}
									} while (connection == true);

								} catch (StoreClosedException e3) {
									sv.lf.logger.warning(e3.getMessage());
									store.close();
									store.connect();
									// Reopened as after a closed folder, and z steps back so this
									// message is retried.
									folder.open(Folder.READ_WRITE);
									messages = folder.getMessages();
									z--;
								} catch (OutOfMemoryError e6) {
									// Only logged; the message is left out and the loop goes on.
									sv.lf.logger.warning(e6.getMessage());
								} catch (Exception e7) {
									// A message that fails otherwise is left out, its temp stream
									// closed, and the folder goes on with the next one.
									try {
										fop.close();
									} catch (Exception e) {
									}
									sv.lf.logger.warning(e7.getMessage());
								}
							}
							// true expunges, so messages flagged DELETED above are removed from
							// the server now.
							folder.close(true);
						}

					} catch (Exception e4) {
						// Any failure outside the per-message catches ends work on this folder
						// only; the loop moves on to the next folder.
						sv.lf.logger.warning(e4.getMessage());
					}
				}

			}
		}
		try {
			store.close();
		} catch (MessagingException e) {
			sv.lf.logger.warning(e.getMessage());
		}
		sv.btnNext.setEnabled(true);
		sv.pb.setValue(100);
		sv.pb.setEnabled(false);
		sv.fileNameLabel.setText("...");
		sv.speedLabel.setText("...");

		// Row 0 of the status table is the email row written throughout run.
		if (sv.state == true) {
			sv.fileNameLabel.setText("...");
			sv.speedLabel.setText("...");
			tableModel.setValueAt(" Downloaded", 0, 1);

		} else {
			tableModel.setValueAt(" Canceled", 0, 1);
		}
		sv.lf.logger.info("Total Emails : " + sv.fileCount);
	}

	/** recursive search in folder to get folder **/
	public void search(FolderInfoCollection fic, String searchFolder, String folderPath) {
		// A match needs both the name and the path, with the root prefix dropped and "/" turned
		// into the PST's "\" separator. Every other folder is descended into, so a folder named
		// like its parent is found too. The last match wins.
		for (int i = 0; i < fic.size(); i++) {
			// The scan covers the whole PST tree under the collection it is given, so its cost
			// grows with the number of PST folders.
			FolderInfo folderInfo = fic.get_Item(i);
			if (folderInfo.getDisplayName().equals(searchFolder) && folderInfo.retrieveFullPath()
					.replace("Top of Personal Folders\\", "").equals(folderPath.replace('/', '\\'))) {
				lastFolderPST = folderInfo;
			} else {

				search(folderInfo.getSubFolders(), searchFolder, folderPath);

			}
		}
	}

	/** Check if date is in range or not **/
	public boolean checkDate(Message msg) {
		// With the filter off, every message passes.
		boolean value = true;

		if (sv.dateFilterCB.isSelected()) {
			try {
				Date d = msg.getSentDate();
				// from and to are paired by index, and the bounds are strict, so a date equal to a
				// bound does not match. An empty list leaves true, and a null sent date throws and
				// yields false.
				for (int i = 0; i < sv.from.size(); i++) {
					if (d.after(sv.from.get(i)) && d.before(sv.to.get(i))) {
						value = true;
						break;
					} else {
						value = false;
						continue;
					}
				}

			} catch (Exception e) {
				sv.lf.logger.warning(e.getMessage());
				value = false;
			}
		}
		return value;
	}

	/** Custom File Naming Convention **/
	public String getFileName(MailMessage eml) {

		String sub;
		try {
			sub = eml.getSubject();
		} catch (Exception e) {
			sub = "No subject";
		}
		if (sub.equals("")) {
			sub = "No Subject";
		}
		sv.fileNameLabel.setText(sub);
		String fromTemp;
		try {
			MailAddress fr = eml.getFrom();
			fromTemp = fr.getAddress();

		} catch (Exception ep) {
			fromTemp = "";
		}
		String date;
		try {
			Date d = eml.getDate();
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			date = df.format(d);

		} catch (Exception e2) {
			date = "No Date";
		}

		// Index 1 appends the date as dd-MM-yyyy, 2 appends the sender address, 3 replaces the
		// whole name with "MailExport", and any other index keeps the subject.
		if (sv.namingSelectedIndex == 1) {
			sub = sub + " " + date;
		} else if (sv.namingSelectedIndex == 2) {
			sub = sub + " " + fromTemp;
		} else if (sv.namingSelectedIndex == 3) {
			sub = "MailExport";
		}

		// Cut to 40 characters before the forbidden characters are removed, so the final name can
		// be shorter.
		if (sub.length() > 40)
			sub = sub.substring(0, 40);
		sub = sub.replaceAll("[\\\\:*?\"<>|]", "");

		File emailFile = new File(
				mainFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + sub + ".mht");
		num = 0;
		// Tries "sub.mht", then "sub(1).mht", "sub(2).mht" and so on, until a name that does not
		// exist.
		while (emailFile.exists()) {
			num++;
			emailFile = new File(mainFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator
					+ sub + "(" + num + ")" + ".mht");

		} /* end while */

		return emailFile.getName();
	}
}
