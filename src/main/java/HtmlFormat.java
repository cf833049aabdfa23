/*
 * Downloads the chosen folders of an IMAPS mailbox to disk as HTML files on a background thread.
 * It logs in with the credentials held in mainFrame.lf and matches the server's folder list
 * against the entries in mainFrame.selectedModel. Each message that passes checkDate goes to a
 * temp .eml file, is reloaded as an Aspose MailMessage, and is saved under mainFolderPath/Emails
 * in a tree that mirrors the folder path. getFileName must run before getAttachments, because it
 * sets fileName, and both read the folderPath that run sets for the current folder.
 * mainFrame.state is the stop flag, and unless lf.paid is set, saving stops once fileCount reaches
 * 50.
 */
import com.aspose.email.Attachment;
import com.aspose.email.EmlSaveOptions;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;

import java.io.File;
import java.io.FileOutputStream;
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

public class HtmlFormat extends Thread {
	MainFrame mainFrame;
	/**
	 * num is the duplicate-name suffix counter used by getFileName; per is the current folder's
	 * progress percentage.
	 */
	int num, per;
	DefaultTableModel tableModel;
	String folderPath;
	/**
	 * startTime and endTime hold System.nanoTime readings taken around one message.
	 */
	double startTime;
	double endTime;
	double itemsPerMin;
	/**
	 * Formats the speed with at most two fraction digits, e.g. 123.456 becomes "123.46".
	 */
	DecimalFormat df2 = new DecimalFormat(".##");
	Store store = null;
	Folder[] folders = null;
	ArrayList<String> selectedPath;
	String fileName;
	/**
	 * folderPath and fileName are shared state: run sets folderPath per folder, getFileName sets
	 * fileName, and getAttachments reads both.
	 */
	String emailFolderPath;

	public HtmlFormat(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
		num = 0;
		per = 0;
		tableModel = (DefaultTableModel) mainFrame.statusTable.getModel();
		mainFrame.pb.setValue(0);
		selectedPath = new ArrayList<>();
	}

	@Override
	public void run() {
		File emailFolder = new File(mainFrame.mainFolderPath + File.separator+"Emails");
		emailFolder.mkdirs();
		emailFolderPath = emailFolder.getAbsolutePath();
		try {
			// These are the JVM-wide system properties, so the protocol setting is not local to
			// this session.
			Properties props = System.getProperties();
			props.setProperty("mail.store.protocol", "imaps");
			Session session = Session.getInstance(props, null);
			store = session.getStore("imaps");
			store.connect("imap.gmail.com", mainFrame.lf.user,
					mainFrame.lf.pass);
			mainFrame.status.setText("Downloading");
			tableModel.setValueAt(" Downloading", 0, 1);
			mainFrame.stopButton.setEnabled(true);
			// "*" lists every folder at every depth, not just the top level.
			folders = store.getDefaultFolder().list("*");
			mainFrame.stopButton.setEnabled(true);
		} catch (MessagingException ex) {
			Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
			// An empty folder array plus state false makes both loops do nothing and the finish
			// path report "Canceled".
			folders = new Folder[0];
			mainFrame.state = false;
		}
		// collect the full paths of the folders chosen in the selection list
		for (Folder fold : folders) {
			String tempPath = null;
			for (int selIdx = 0; selIdx < mainFrame.selectedModel.size(); selIdx++) {
				boolean nameMatched = false;
				String parts[] = mainFrame.selectedModel.get(selIdx).toString()
						.split(",");
				for (int x = 0; x < parts.length; x++) {

					if (x == parts.length - 1 && fold.getName().equals(
							parts[x].replaceFirst(" ", ""))) {
						for (int z = 1; z <= x; z++) {
							if (z == 1) {
								tempPath = parts[z].replaceFirst(" ", "");
							} else {
								tempPath += "/"+ parts[z].replaceFirst(" ",
										"");
							}
						}
						if (tempPath.equals(fold.getFullName())) {
							nameMatched = true;
							break;
						}
					}

				}

				// An entry whose last element equals the login user passes both halves of this
				// test, so selecting that entry selects every folder.
				if ((fold.getName().equals(
						parts[parts.length - 1].replace(" ", ""))
						|| nameMatched || parts[parts.length - 1]
						.equals(mainFrame.lf.user))
						&& (fold.getFullName().equals(tempPath) || parts[parts.length - 1]
								.equals(mainFrame.lf.user))) {
					// The path is stored with \ : * ? " < > | removed so it can be used as a
					// directory name; the break keeps each folder from being added twice.
					selectedPath.add(fold.getFullName().replaceAll(
							"[\\\\:*?\"<>|]", ""));
					break;
				}

			}
		}
		for (int i = 0; i < selectedPath.size(); i++) {

			if ((mainFrame.lf.paid || mainFrame.fileCount < 50)
					&& mainFrame.state) {

				// Each selected path is looked up again among all folders; a folder is processed
				// when its cleaned full name equals the path.
				for (Folder folder : folders) {
					try {
						folderPath = folder.getFullName().replaceAll("[\\\\:*?\"<>|]",
								"");
						if (selectedPath.get(i).equals(folderPath)) {
							System.out.println("download this " + folder.getName());
							File fol = new File(emailFolderPath	+ File.separator + selectedPath.get(i).replace('/', File.separatorChar));
							fol.mkdirs();

							try {
								// READ_WRITE is needed for the DELETED flag and for close(true) to
								// expunge. One reconnect-and-retry is made, and a second failure
								// drops to the outer catch, which skips this folder.
								folder.open(Folder.READ_WRITE);
							} catch (Exception e) {
								store.close();
								store.connect();
								folder.open(Folder.READ_WRITE);
							}
							mainFrame.pb.setValue(0);
							Message[] messages = folder.getMessages();
							per = 0;
							mainFrame.pb.setValue(per);
							File emailFile = null;
							FileOutputStream fop = null;
							for (int msgIdx = 0; msgIdx < messages.length; msgIdx++) {
								try {
									startTime = System.nanoTime();
									if ((mainFrame.lf.paid
											|| mainFrame.fileCount < 50) && mainFrame.state) {
										if (checkDate(messages[msgIdx])) {
											String subject = messages[msgIdx].getSubject();
											if(subject == null)
												subject = "No Subject";
											mainFrame.fileNameLabel.setText(subject);
											// The same temp.eml is overwritten for every message.
											emailFile = new File(mainFrame.tempFolderPath+ File.separator + "temp.eml");
											fop = new FileOutputStream(emailFile);
											messages[msgIdx].writeTo(fop);
											fop.close();
											MailMessage eml = MailMessage.load(emailFile.getAbsolutePath());
											// getFileName also picks a non-clashing name and sets
											// fileName, which getAttachments then uses for the
											// attachment directory.
											eml.save(emailFolderPath+ File.separator+ folderPath.replace('/',File.separatorChar)+ File.separator+ getFileName(eml),EmlSaveOptions.getDefaultHtml());
											getAttachments(eml);
											// Flagged messages are only removed when
											// folder.close(true) expunges them.
											if (mainFrame.deleteMail) {
												messages[msgIdx].setFlag(
														Flags.Flag.DELETED, true);
											}
											// Integer percentage of this folder, e.g. message
											// index 4 of 8 gives (5*100)/8 = 62.
											per = ((msgIdx + 1) * 100)/ messages.length;
											mainFrame.pb.setValue(per);
											endTime = System.nanoTime();
											// Example: 0.5 s per message is 5e8 ns, giving 1e9/5e8
											// = 2 per second, times 60 = 120 Emails/min.
											itemsPerMin = (1000000000 / (endTime - startTime)) * 60;
											mainFrame.speedLabel.setText(df2.format(itemsPerMin)+ " Emails/min");
											mainFrame.fileCount++;
										}
										// The count cell is refreshed even for messages the date
										// filter skipped.
										tableModel.setValueAt(mainFrame.fileCount, 0, 2);
									}

								} catch (FolderClosedException folderClosed) {
									try {
										fop.close();
										emailFile.delete();
									} catch (Exception e) {
									}
									mainFrame.lf.logger.warning(folderClosed.getMessage());

									boolean connection = true;
									// Resume (index 0) and closing the dialog (-1) both count as
									// resume. A 3-second socket probe to a fixed web host on port
									// 80 checks connectivity, then the folder is reopened and
									// re-read. msgIdx-- makes the loop retry the same message, and
									// any failure shows the dialog again.
									do {
										int result = JOptionPane.showOptionDialog(
												null, "Connection Failure"
														+ System.lineSeparator()+ "Please Esablish Internet Connection",
												mainFrame.dialogTitle,
												JOptionPane.OK_CANCEL_OPTION,
												JOptionPane.INFORMATION_MESSAGE,
												new ImageIcon(MainFrame.class.getResource("/information.png")),
												new String[] { "Resume","Abort" },
												0);
										if (result <= 0) {
											try {
												Socket sock = new Socket();
												InetSocketAddress add = new InetSocketAddress(
														"www.google.com", 80);
												sock.connect(add, 3000);
												sock.close();
												try {
													folder.open(Folder.READ_WRITE);
												} catch (Exception reopenErr) {
													mainFrame.lf.logger
															.warning(reopenErr.getMessage());
													store.close();
													store.connect();
													folder.open(Folder.READ_WRITE);
												}
												messages = folder.getMessages();
												msgIdx--;
												connection = false;
											} catch (Exception connErr) {
												mainFrame.lf.logger
														.warning(connErr.getMessage());
												connection = true;
											}
										 } else {
											// Abort clears state, which stops the remaining
											// messages and folders and leads to "Canceled".
											mainFrame.state = false;
											connection = false;
										}
									} while (connection);
								} catch (StoreClosedException storeClosed) {

									mainFrame.lf.logger.warning(storeClosed
											.getMessage());
									// The store is reconnected, but the failed message is not
									// retried.
									store.close();
									store.connect();
								} catch (OutOfMemoryError memErr) {

									mainFrame.lf.logger.warning(memErr.getMessage());
								} catch (Exception msgErr) {
									// A message that fails is skipped; the rest of the folder goes on.
									try {
										fop.close();
									} catch (Exception e) {
									}
									mainFrame.lf.logger.warning(msgErr.getMessage());
								}
							}
							// Expunges any messages flagged DELETED above.
							folder.close(true);
						}
					} catch (Exception folderErr) {

						mainFrame.lf.logger.warning(folderErr.getMessage());
					}

				}
			}
		}
		try {
			store.close();
		} catch (MessagingException e) {
			mainFrame.lf.logger.warning(e.getMessage());
		}
		mainFrame.btnNext.setEnabled(true);
		mainFrame.pb.setValue(100);
		mainFrame.pb.setEnabled(false);
		mainFrame.fileNameLabel.setText("...");
		mainFrame.speedLabel.setText("...");
		// state still true means no abort or login failure, so the run is reported as finished.
		if (mainFrame.state) {
			mainFrame.fileNameLabel.setText("...");
			mainFrame.speedLabel.setText("...");
			tableModel.setValueAt(" Downloaded", 0, 1);
		} else {
			tableModel.setValueAt(" Canceled", 0, 1);
		}
		mainFrame.lf.logger.info("Total Emails : " + mainFrame.fileCount);
	}

	public void getAttachments(MailMessage message) {
		try {

			// The directory is named after the HTML file, extension included, e.g.
			// "Report.html(Attachments)".
			if (message.getAttachments().size() > 0) {
				File attFold = new File(emailFolderPath+ File.separator+ folderPath.replace('/',File.separatorChar)+ File.separator + fileName+ "(Attachments)");
				attFold.mkdirs();
			}
			// A failing attachment is logged and the later attachments are still saved.
			for (int i = 0; i < message.getAttachments().size(); i++) {

				Attachment att = message.getAttachments().get_Item(i);
				System.out.println("Attachment Name: " + att.getName());
				// Removes every ".eml", turns : \ / into spaces and drops ?. For example,
				// "a/b?.eml" becomes "a b".
				String attFileName = att.getName()
						.replace(".eml", "")
						.replace(":", " ")
						.replace("\\", " ")
						.replace("/", " ")
						.replace("?", "");

				try {
					att.save(emailFolderPath + File.separator+ folderPath.replace('/', File.separatorChar)+ File.separator+fileName+ "(Attachments)"+ File.separator
									+ attFileName);
				} catch (Exception e2) {
					mainFrame.lf.logger.warning(e2.getMessage());
				}

			}

		} catch (Exception e1) {

			mainFrame.lf.logger.warning(e1.getMessage());
		}
	}

	/**
	 * Returns true when the filter is off. Otherwise a message is kept if its sent date lies
	 * strictly inside any from[i]..to[i] pair, with both bounds excluded. An empty from list
	 * leaves the result true, and a missing sent date throws, which returns false.
	 */
	public boolean checkDate(Message msg) {
		boolean value = true;
		if (mainFrame.dateFilterCB.isSelected()) {
			try {
				Date d = msg.getSentDate();
				for (int i = 0; i < mainFrame.from.size(); i++) {
					if (d.after(mainFrame.from.get(i))
							&& d.before(mainFrame.to.get(i))) {
						value = true;
						return value;
					} else
						value = false;
				}
			} catch (Exception e) {
				mainFrame.lf.logger.warning(e.getMessage());
				value = false;
				return value;
			}

		}
		return value;
	}

	/**
	 * Builds "<prefix> <subject>" according to namingConventionCB: index 1 prefixes the dd-MM-yyyy
	 * date, index 2 the sender address, index 3 replaces the name with a fixed literal, and any
	 * other index keeps the subject alone.
	 */
	public String getFileName(MailMessage eml) {
		String sub;
		try {
			sub = eml.getSubject();
		} catch (Exception e) {
			sub = "No subject";
		}
		if (sub.equals(""))
			sub = "No Subject";
		mainFrame.fileNameLabel.setText(sub);
		String fromTemp;
		try {
			MailAddress fr = eml.getFrom();
			fromTemp = fr.getAddress();
		} catch (Exception ex) {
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
		/////////////////////////// name format////////////
		if (mainFrame.namingConventionCB.getSelectedIndex() == 1) {
			sub = date + " " + sub;
		} else if (mainFrame.namingConventionCB.getSelectedIndex() == 2) {
			sub = fromTemp + " " + sub;
		} else if (mainFrame.namingConventionCB.getSelectedIndex() == 3) {
			sub = "SysDataResue";
		}
		// The 40-character cut happens before the illegal characters are stripped, so the final
		// name can be shorter than 40.
		if (sub.length() > 40) {
			sub = sub.substring(0, 40);
		}
		sub = sub.replaceAll("[\\\\/:*?\"<>|]", "");

		File emailFile = new File(emailFolderPath+ File.separator+ folderPath.replace('/', File.separatorChar)+ File.separator+ sub + ".html");
		num = 0;
		// If "Q3 Plan.html" exists, "Q3 Plan(1).html", "Q3 Plan(2).html" and so on are tried until
		// one is free. num restarts at zero on each call.
		while (emailFile.exists()) {
			num++;
			emailFile = new File(emailFolderPath + File.separator+ folderPath.replace('/', File.separatorChar)+ File.separator+ sub + "(" + num + ")"+ ".html");
		}
		fileName = emailFile.getName();
		return fileName;
	}
}
