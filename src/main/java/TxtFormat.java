/*
 * Downloads the Gmail IMAP folders picked in the main window and writes each message that passes
 * the date filter as a plain text file, with its attachments saved in a folder beside it. run
 * works on its own thread: it connects, maps the selected table entries to folder full names, then
 * walks each matching folder's messages. Each message is saved to a temporary .eml file, reloaded
 * with the Aspose MailMessage parser and written out as text. getFileName must run before
 * getAttachments for each message, because it sets the shared fileName field that the attachment
 * folder name is built from. Progress, speed and counts go straight to MainFrame's widgets and
 * status table.
 */
import com.aspose.email.Attachment;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class TxtFormat extends Thread {

	MainFrame sv;
	int num;
    int per;
    DefaultTableModel tableModel;
	String folderPath;
	double startTime;
	double endTime;
	double itemsPerMin;
	DecimalFormat df2 = new DecimalFormat(".##");
	Store store = null;
	Folder[] folders = null;
	/**
	 * Full names of the folders to download, with backslash, colon, asterisk, question mark,
	 * quote, angle brackets and pipe removed, so they can be compared with folderPath and used as
	 * directory paths.
	 */
	ArrayList<String> selectedPath;
	/**
	 * Name of the text file most recently chosen by getFileName, including its ".txt" ending;
	 * getAttachments reads it.
	 */
	String fileName;
	String emailFolderPath;

	public TxtFormat(MainFrame v) {
		sv = v;
		num = 0; per = 0;
		// Row 0 of the status table holds this download: column 1 is the state text and column 2
		// the running file count.
		tableModel = (DefaultTableModel) sv.statusTable.getModel();
		sv.pb.setValue(0);
		selectedPath = new ArrayList<>();
	}

	@Override
	public void run() {
		File emailFolder = new File(sv.mainFolderPath+File.separator+"Emails");
		emailFolder.mkdirs();
		
		emailFolderPath = emailFolder.getAbsolutePath();

		try {
			Properties props = System.getProperties();
			props.setProperty("mail.store.protocol", "imaps");
			Session session = Session.getInstance(props, null);
			store = session.getStore("imaps");
			store.connect("imap.gmail.com", sv.lf.user, sv.lf.pass);
			sv.status.setText("Downloading");
			tableModel.setValueAt(" Downloading", 0, 1);
			sv.stopButton.setEnabled(true);

			// The "*" pattern lists every folder at any depth, so nested Gmail labels such as
			// "[Gmail]/Sent Mail" are included.
			folders = store.getDefaultFolder().list("*");

			sv.stopButton.setEnabled(true);

		} catch (MessagingException ex) {
			Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
			// An empty array lets both loops below run without doing anything, so the thread still
			// reaches the closing UI updates.
			folders = new Folder[0];
			sv.state = false;
		}

		for (Folder fold : folders) {
			String temp1 = null;
			// An entry splits on commas: element 0 is skipped and elements 1 to the last are
			// joined with "/" to rebuild the full name. For example, "acct, [Gmail], Sent Mail"
			// gives temp1 "[Gmail]/Sent Mail".
			for (int i = 0; i < sv.selectedModel.size(); i++) {
				boolean condition = false;
				// See if this directory matches any selected path in table
				String[] str = sv.selectedModel.get(i).toString().split(",");
				for (int j = 0; j < str.length; j++) {
					if (j == str.length - 1 && fold.getName().equals(str[j].replaceFirst(" ", ""))) {
						for (int k = 1; k <= j; k++) {
							if (k == 1) {
								temp1 = str[k].replaceFirst(" ", "");
							} else {
								temp1 += "/" + str[k].replaceFirst(" ", "");
							}
						}
						if (temp1.equals(fold.getFullName())) {
							condition = true;
							break;
						}
					}
				}
				// A last element equal to the user name selects every folder, because the second
				// test passes on that alone.
				if (fold.getName().equals(str[str.length - 1].replace(" ", "")) || condition
						|| str[str.length - 1].equals(sv.lf.user)) {
					if (fold.getFullName().equals(temp1) || str[str.length - 1].equals(sv.lf.user)) {
						selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
						break;
					}
				}
			}
		}

		for (int p = 0; p < selectedPath.size(); p++) {
			// Without the paid flag, work stops after 50 files; clearing sv.state (Abort) also
			// stops it. The loop keeps turning but does nothing more.
			if (!sv.lf.paid && sv.fileCount >= 50 || !sv.state) {
                continue;
			}
			for (Folder folder : folders) {
				try {
					
					folderPath = folder.getFullName().replaceAll("[\\\\:*?\"<>|]", "");
					if (selectedPath.get(p).equals(folderPath)) {
						
						System.out.println("download this " + folder.getName());
						// Each "/" in the IMAP full name becomes a nested directory under the
						// Emails folder.
						File folderDir = new File(emailFolderPath+File.separator+selectedPath.get(p).replace('/', File.separatorChar));
						folderDir.mkdirs();
						
					try {
						folder.open(Folder.READ_WRITE);
					} catch (Exception e) {
						store.close();
						store.connect();
						folder.open(Folder.READ_WRITE);
					}
					

					sv.pb.setValue(0);
					Message messages[] = folder.getMessages();
					per = 0;
					sv.pb.setValue(per);
					
					File file = null; FileOutputStream os = null;

					for (int i = 0; i < messages.length; i++) {
						
						try {
							startTime = System.nanoTime();
							// Checked for each message, so the limit or an Abort takes effect
							// partway through a folder.
							if (!sv.lf.paid && sv.fileCount >= 50 || !sv.state) {
								continue;
							}
							
							if (checkDate(messages[i])) {
								String subject = messages[i].getSubject();
								if(subject == null)
									subject = "No Subject";
								sv.fileNameLabel.setText(subject);

								// Every message reuses the same temporary file, which is
								// overwritten each time.
								file = new File(sv.tempFolderPath+File.separator+"temp.eml");
								os = new FileOutputStream(file);
								messages[i].writeTo(os);
								os.close();

								MailMessage eml = MailMessage.load(file.getAbsolutePath());

								// getFileName sets fileName here, before getAttachments uses it
								// below.
								FileWriter fw = new FileWriter(emailFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator + getFileName(eml));

								fw.write("Date : " + eml.getDate());
								fw.write(System.lineSeparator() + "From : " + eml.getFrom());
								fw.write(System.lineSeparator() + "To : " + eml.getTo());
								fw.write(System.lineSeparator() + "Subject : " + eml.getSubject());
								fw.write(System.lineSeparator() + "Email : " + eml.getHtmlBodyText());
								fw.close();

								getAttachments(eml);

								// delete after success Download
								if (sv.deleteMail) {
									messages[i].setFlag(Flags.Flag.DELETED, true);
								}
								// Integer percent of the folder done; message index 4 of 20 gives
								// (5*100)/20 = 25.
								per = (((i + 1) * 100) / messages.length);
								sv.pb.setValue(per);
								
								endTime = System.nanoTime();
								// Rate from this one message's time; 0.5e9 ns gives 2 per second,
								// shown as 120 Emails/min.
								itemsPerMin = (1.0e9 / (endTime - startTime)) * 60;
								sv.speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
								sv.fileCount++;
							}
							tableModel.setValueAt(sv.fileCount, 0, 2);
						}
						catch (FolderClosedException fe) {
							try {
								os.close();
								file.delete();
							}
							catch (Exception e) {
							}
							
							sv.lf.logger.warning(fe.getMessage());
							boolean con = true;
                            while (con) {
                            	int choice = JOptionPane.showOptionDialog(null, "Connection Failure" + System.lineSeparator() + "Please Esablish Internet Connection", sv.dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/information.png")), new String[]{"Resume", "Abort"}, 0);

                                // Resume returns 0 and closing the dialog returns -1, so both
                                // retry.
                                if (choice <= 0) {
                                    try {
                                    	Socket sock = new Socket();
                                    	InetSocketAddress sockaddr = new InetSocketAddress("www.google.com", 80);

                                    	// A three-second TCP probe to port 80 checks the
                                    	// connection; if it fails, the catch below sets con back
                                    	// to true and the dialog shows again.
                                    	sock.connect(sockaddr, 3000);
                                    	sock.close();

                                        try {
    										folder.open(Folder.READ_WRITE);
    									} catch (Exception e) {
    										sv.lf.logger.warning(e.getMessage());
    										store.close();
    										store.connect();
    										folder.open(Folder.READ_WRITE);
    									}
                                        messages = folder.getMessages();
                                        // Stepping i back by one makes the loop retry the message
                                        // that failed, against the reloaded message array.
                                        i =i-1;
                                        con = false;
                                    }
                                    catch (Exception e) {
                                    	sv.lf.logger.warning(e.getMessage());
                                        con = true;
                                    }
                                }
                                else {
                                	sv.state = false;
                                    con = false;
                                }
                            }
						}
						catch (StoreClosedException  se) {
							sv.lf.logger.warning(se.getMessage());
							store.close();
							store.connect();
						}
						catch (OutOfMemoryError oe) {
							sv.lf.logger.warning(oe.getMessage());
						}					
						catch (Exception me) {
							// A message that fails is skipped; the rest of the folder goes on.
							try {
								os.close();
							}
							catch (Exception e) {
							}
							sv.lf.logger.warning(me.getMessage());
						}
					}
                    // Closing with true expunges the messages flagged DELETED above, so deleteMail
                    // takes effect only here.
                    folder.close(true);
				}
			}
			catch (Exception e) {
				sv.lf.logger.warning(e.getMessage());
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
		// sv.state is false after a failed connect or an Abort, so the status row shows Canceled
		// then.
		if(sv.state) {
			sv.fileNameLabel.setText("...");
			sv.speedLabel.setText("...");
			
			tableModel.setValueAt(" Downloaded", 0, 1);
		}
		else
			tableModel.setValueAt(" Canceled", 0, 1);
		
		
		sv.lf.logger.info("Total Emails : "+sv.fileCount);
	}

	/**
	 * Saves every attachment into "<fileName>(Attachments)" next to the text file; for "Hello.txt"
	 * that is "Hello.txt(Attachments)". Failures are logged, and one failed save does not stop the
	 * others.
	 */
	public void getAttachments(MailMessage eml) {
		try {
			if (eml.getAttachments().size() > 0) {
				File attachFolder = new File(emailFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator + fileName + "(Attachments)");
				attachFolder.mkdirs();
			}
			for (int i = 0; i < eml.getAttachments().size(); i++) {
				Attachment att = eml.getAttachments().get_Item(i);
				System.out.println("Attachment Name: " + att.getName());
				// ".eml" is dropped and colons and slashes become spaces so each name is one path
				// component.
				String attName = att.getName().replace(".eml", "").replace(":", " ").replace("\\", " ").replace("/", " ").replace("?", "");

				try {
					att.save(emailFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator + fileName + "(Attachments)" + File.separator + attName);
				} catch (Exception e) {
					sv.lf.logger.warning(e.getMessage());
				}
			}
		} catch (Exception e) {
			sv.lf.logger.warning(e.getMessage());
		}
	}

	/**
	 * Returns true when the filter is off, or when the sent date lies strictly inside any from/to
	 * pair at the same index. It also returns true with the filter on and no ranges. It returns
	 * false when no range matches, or when reading or comparing the date throws, such as on a
	 * missing sent date.
	 */
	public boolean checkDate(Message msg) {
		boolean value = true;
		if (sv.dateFilterCB.isSelected()) {
			try {
				Date d = msg.getSentDate();
				for (int i = 0; i < sv.from.size(); i++) {

					if (d.after(sv.from.get(i)) && d.before(sv.to.get(i))) {
						value = true;
						return value;
					} else {
						value = false;
					}
				}
			} catch (Exception e) {
				sv.lf.logger.warning(e.getMessage());
				value = false;
			}
		}
		return value;
	}
	/**
	 * Builds a .txt name in the current folder's directory from the subject, with an optional date
	 * or sender prefix chosen by the naming combo box. A clash with an existing file adds a
	 * counter.
	 */
	public String getFileName(MailMessage eml) {
		String subject;
		try{
			subject = eml.getSubject();
		}
		catch(Exception e) {
			subject = "No subject";
		}
		if(subject.equals(""))
			subject = "No Subject";
		sv.fileNameLabel.setText(subject);
		String senderName;
		try{
			MailAddress ma = eml.getFrom();
			senderName = ma.getAddress();
		}
		catch(Exception e) {
			senderName = "";
		}
		String date;
		try{
			Date d = eml.getDate();
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			date = df.format(d);
		}
		catch(Exception e) {
			date = "No Date";
		}
		if (sv.namingConventionCB.getSelectedIndex() == 1) {
			// Index 1 puts the date first, e.g. "05-03-2021 Invoice"; index 2 puts the sender
			// address first; index 3 gives every file the same base "MailArchive", which then
			// relies on the counter below.
			subject = date + " " + subject;
		} else if (sv.namingConventionCB.getSelectedIndex() == 2) {
			subject = senderName + " " + subject;
		} else if (sv.namingConventionCB.getSelectedIndex() == 3) {
			subject = "MailArchive";
		}

		// Cut to 40 characters before the illegal characters are removed, so the final base can be
		// shorter than 40.
		if (subject.length() > 40) {
			subject = subject.substring(0, 40);
		}
		subject = subject.replaceAll("[\\\\/:*?\"<>|]","");

		File file = new File(emailFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator + subject+".txt");
		// The counter restarts at 0 on each call and rises until a free name is found:
		// "Invoice.txt", then "Invoice(1).txt", then "Invoice(2).txt".
		for (num = 0; file.exists();) {
			num++;
			file = new File(emailFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator + subject + "(" + num + ")"+".txt");
		}
		fileName = file.getName();
		return fileName;
	}

}
