/*
 * Downloads the mail folders chosen in the UI from an IMAP account and saves each message as a
 * .msg file under an "Emails" directory that mirrors the server's folder tree. run connects to the
 * store and matches every server folder against the entries in selectedModel, collecting sanitized
 * full names. It then opens each matched folder and streams each message through a temporary .eml
 * file into the library's MSG save. checkDate and getFileName filter and name the files, and
 * getFileName reads the folderPath field that run sets just before saving, so it must only be
 * called from within that loop.
 */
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

/**
 * Runs the whole export on its own thread and reports through the shared MainFrame widgets, whose
 * state flag both loops poll so the user can stop it.
 */
public class MsgFormat extends Thread {
	MainFrame mainFrame;
	int num, per;
	DefaultTableModel tableModel;
	String folderPath;
	/**
	 * startTime and endTime are nanosecond readings taken around one message, from which
	 * itemsPerMin is derived.
	 */
	double startTime, endTime, itemsPerMin;
	/**
	 * Formats with at most two decimals, for example 30.456 becomes "30.46".
	 */
	DecimalFormat df2 = new DecimalFormat(".##");
	Store store = null;
	Folder[] folders = null;
	/**
	 * Sanitized full folder names picked for download, compared later against the same sanitizing
	 * of each folder's full name.
	 */
	ArrayList<String> selectedPath;
	String emailFolderPath;

	public MsgFormat(MainFrame mainFrame) 
	{
		this.mainFrame = mainFrame;

		num = 0;
		per = 0;

		tableModel = (DefaultTableModel) mainFrame.statusTable.getModel();
		selectedPath = new ArrayList<String>();

		// progressbar Set Value
		mainFrame.pb.setValue(per);
	}

	public void run() 
	{
		// --- Create Folder ---
		File emailFolder = new File(mainFrame.mainFolderPath + File.separator + "Emails");
		emailFolder.mkdirs();
		// Kept so getFileName can build the same target paths that run saves into.
		emailFolderPath = emailFolder.getAbsolutePath() ;

		// --- Connect to the mail store ---

		try 
		{
			Properties props = System.getProperties();
			props.setProperty("mail.store.protocol", "imaps");
			Session session = Session.getInstance(props, null);
			store = session.getStore("imaps");
			store.connect("imap.gmail.com", mainFrame.lf.user, mainFrame.lf.pass);

			mainFrame.status.setText("Downloading");
			tableModel.setValueAt(" Downloading", 0, 1);
			mainFrame.stopButton.setEnabled(true);
			// The "*" pattern lists folders at every depth, not only the top level.
			folders = store.getDefaultFolder().list("*");
			mainFrame.stopButton.setEnabled(true);

		} 
		catch (MessagingException ex) 
		{
			Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
			// An empty array with state false makes both loops do nothing, so the run ends with
			// the "Canceled" status.
			folders = new Folder[0];
			mainFrame.state = false;
		}

		// --- Save and Filter Mails folder wise ---
		for (Folder fold : folders) {

			// -- Match Folder Path with selected path --
			String tempPath = null;
			for (int i = 0; i < mainFrame.selectedModel.size(); i++) 
			{
				boolean flag = false;
				// Each selected entry is a comma-separated chain whose last element is the folder
				// name and whose elements after the first form its path.
				String[] name = mainFrame.selectedModel.get(i).toString().split(",");

				for (int j = 0; j < name.length; j++) 
				{
					// Only the last element is compared with the folder name; the loop that
					// follows rebuilds the path by joining elements 1 to j with "/", for example
					// "acct, [Gmail], Sent Mail" gives "[Gmail]/Sent Mail".
					if (j == name.length - 1 && fold.getName().equals(name[j].replaceFirst(" ", ""))) 
					{
						for (int k = 1; k <= j; k++)
						{

							if (k == 1) 
							{
								tempPath = name[k].replaceFirst(" ", "");
							} 
							else 
							{
								tempPath += "/" + name[k].replaceFirst(" ", "");
							}
						}

						if (tempPath.equals(fold.getFullName())) 
						{
							flag = true;
							break;
						}
					}
				}

				// A folder is kept when its name and rebuilt path both match, or when the entry's
				// last element is the account user name, which selects every folder.
				if ((fold.getName().equals(name[name.length - 1].replace(" ", ""))
						|| flag || name[name.length - 1].equals(mainFrame.lf.user))
						&& (fold.getFullName().equals(tempPath) || name[name.length - 1].equals(mainFrame.lf.user))) 
				{
					// Strip characters not allowed in file names. The folder loop below uses the same
					// pattern, so the two strings compare equal.
					selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
					break;
				}
			}
		}
		for (int j = 0; j < selectedPath.size(); j++) 
		{

			// Work continues only while the account is paid or fewer than 50 files have been
			// saved, and while the user has not stopped the run.
			if ((mainFrame.lf.paid || mainFrame.fileCount < 50) && mainFrame.state) 
			{
				// download Folder wise
				for (Folder folder : folders) 
				{
					try 
					{
						folderPath = folder.getFullName().replaceAll("[\\\\:*?\"<>|]", "");
						// --- Download selected folder wise ---
						if (selectedPath.get(j).equals(folderPath)) 
						{
							System.out.println("download this " + folder.getName());

							// --- Create folder in Files ---
							File emailFolder1 = new File(emailFolderPath + File.separator + selectedPath.get(j).replace('/', File.separatorChar));
							emailFolder1.mkdirs();

							try 
							{
								// If opening fails, the store is closed and reconnected once
								// before a second open; a second failure falls through to the
								// outer catch and skips this folder.
								folder.open(Folder.READ_WRITE);
							} 
							catch (Exception ex) 
							{
								mainFrame.lf.logger.warning(ex.getMessage());
								store.close();
								store.connect() ;
								folder.open(Folder.READ_WRITE);
							}

							// progressbar Set Value to 0
							mainFrame.pb.setValue(0);

							Message[] messages = folder.getMessages();

							per = 0;
							// progressbar Set Value
							mainFrame.pb.setValue(per);

							File temp = null;
							FileOutputStream fileOut = null;

							for (int k = 0; k < messages.length; k++)
							{

								try 
								{
									startTime = System.nanoTime();
									// Checked per message as well, so stopping or reaching the
									// limit ends the folder part way through.
									if ((mainFrame.lf.paid || mainFrame.fileCount < 50) && mainFrame.state) 
									{
										if (checkDate(messages[k])) 
										{
											String s = messages[k].getSubject();
											if (s == null) 
											{
												s = "No Subject";
											}
											mainFrame.fileNameLabel.setText(s);

											// Convert Message to Eml format
											temp = new File(
													mainFrame.tempFolderPath + File.separator + "temp.eml");
											// The same temp.eml is overwritten for every message,
											// since it only carries the raw message into
											// MailMessage.load.
											fileOut = new FileOutputStream(temp);
											messages[k].writeTo(fileOut);
											fileOut.close();

											MailMessage eml = MailMessage.load(temp.getAbsolutePath()) ;

											// Save in msg format to local folder
											eml.save( emailFolderPath + File.separator + folderPath.replace('/',
																	File.separatorChar)+ File.separator + 
													 getFileName(eml),
													 EmlSaveOptions.getDefaultMsg());

											// --- After saving Delete Mails ---
											if (mainFrame.deleteMail) 
											{
												// Flagged only; folder.close(true) below expunges
												// the flagged messages once the folder is finished.
												messages[k].setFlag(Flags.Flag.DELETED, true);
											}

											// Integer percentage of this folder, for example k = 4
											// of 20 messages gives 25.
											per = ((k + 1) * 100) / messages.length;
											// progressbar Set Value
											mainFrame.pb.setValue(per);

											endTime = System.nanoTime();
											// Converts one message's elapsed nanoseconds to a
											// rate, for example 2,000,000,000 ns gives 0.5 per
											// second, or 30 per minute.
											itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
											mainFrame.speedLabel.setText(df2.format(itemsPerMin) + " Emails/min");

											mainFrame.fileCount++;
										}

										tableModel.setValueAt(mainFrame.fileCount, 0, 2);
									}
								} 
								catch (FolderClosedException e) 
								{
									try 
									{
										fileOut.close();
										temp.delete();
									}
									catch (Exception l) 
									{
										mainFrame.lf.logger.warning(l.getMessage());
									}
									mainFrame.lf.logger.warning(e.getMessage());

									boolean connection = true;
									do {
										// Keeps asking until a connection test passes or the user
										// picks Abort.
										int check = JOptionPane.showOptionDialog(null,
												"Connection Failure" + System.lineSeparator()
														+ "Please Esablish Internet Connection",
												mainFrame.dialogTitle, JOptionPane.OK_CANCEL_OPTION,
												JOptionPane.INFORMATION_MESSAGE,
												new ImageIcon(MainFrame.class.getResource("/information.png")),
												new String[] { "Resume", "Abort" }, 0);

										// Index 0 is "Resume"; a dialog closed without a choice
										// returns -1, which is also treated as Resume.
										if (check <= 0) 
										{
											try 
											{
												Socket sock = new Socket();
												InetSocketAddress addr = new InetSocketAddress(
														"www.google.com", 80);
												// A plain TCP connect with a three-second timeout
												// serves as the reachability test; failing it throws
												// and shows the dialog again.
												sock.connect(addr, 3000);
												sock.close();
												try 
												{
													folder.open(Folder.READ_WRITE);
												} 
												catch (Exception ex) 
												{
													mainFrame.lf.logger.warning(ex.getMessage());
													store.close();
													store.connect() ;
													folder.open(Folder.READ_WRITE);
												}

												messages = folder.getMessages();
												// Stepping k back makes the loop retry the message
												// that failed once the folder is reopened and its
												// messages refetched.
												k--;
												connection = false;
											} 
											catch (Exception ex) 
											{
												mainFrame.lf.logger.warning(ex.getMessage());
												connection = true;
											}
										} 
										else 
										{
											// Clearing state makes the per-message check skip the
											// rest and ends the run as canceled.
											mainFrame.state = false;
											connection = false;
										}
									} 
									while (connection);

								} 
								catch (StoreClosedException e) 
								{
									mainFrame.lf.logger.warning(e.getMessage());
									store.close();
									store.connect();
									// Reopened as after a closed folder, and k steps back so this
									// message is retried.
									folder.open(Folder.READ_WRITE);
									messages = folder.getMessages();
									k--;
								} 
								catch (OutOfMemoryError ex) 
								{
									mainFrame.lf.logger.warning(ex.getMessage());

								}
								catch (Exception ex) 
								{
									// A message that fails otherwise is left out, and the folder
									// goes on with the next one.
									mainFrame.lf.logger.warning(ex.getMessage());
								}

							}// End Message
							// Passing true expunges any messages flagged as deleted above.
							folder.close(true);
						}
					}
					catch (Exception ex) 
					{
						mainFrame.lf.logger.warning(ex.getMessage());
					}
				}// End Folder
			}

		} // End Main For
		try 
		{
			store.close();
		} 
		catch (MessagingException ex) 
		{
			mainFrame.lf.logger.warning(ex.getMessage());
		}
		
		mainFrame.btnNext.setEnabled(true);

		// progressbar Set Value
		mainFrame.pb.setValue(100);
		mainFrame.pb.setEnabled(false);
		mainFrame.fileNameLabel.setText("...");
		mainFrame.speedLabel.setText("...");

		// state is still true only if nothing cancelled or failed to connect, which selects the
		// final status text.
		if (mainFrame.state) 
		{
			mainFrame.fileNameLabel.setText("...");
			mainFrame.speedLabel.setText("...");
			tableModel.setValueAt(" Downloaded", 0, 1);
		} 
		else 
		{
			tableModel.setValueAt(" Canceled", 0, 1);
		}

		mainFrame.lf.logger.info("Total Emails : " + mainFrame.fileCount);

	}// End Run

	// --- Check date validation ---
	public boolean checkDate(Message msg) 
	{
		// Starts true so that with the filter off, or with no ranges in the from list, every
		// message passes.
		boolean value = true;
		if (mainFrame.dateFilterCB.isSelected()) 
		{
			try 
			{
				Date sentDate = msg.getSentDate();

				for (int i = 0; i < mainFrame.from.size(); i++) 
				{
					// Bounds are exclusive, and the from and to lists are read by the same index
					// as range pairs; the first range that contains the date accepts the message.
					if (sentDate.after(mainFrame.from.get(i)) && sentDate.before(mainFrame.to.get(i))) 
					{
						value = true;
						break;
					}
					value = false;
				}
			}
			catch (Exception e) 
			{
				mainFrame.lf.logger.warning(e.getMessage());
				// A missing sent date throws here and the message is rejected.
				value = false;
			}
		}
		return value;
	}
		
	//Get filename according to naming convention
	public String getFileName(MailMessage eml)
	{
		String sub;
		try 
		{
			sub = eml.getSubject();
		} 
		catch (Exception ex) 
		{
			sub = "No subject";
		}
		
		// Gives empty subjects a readable name before any naming prefix is added.
		if (sub.equals("")) 
		{
			sub = "No Subject";
		}
		
		mainFrame.fileNameLabel.setText(sub);
		
		//Get From Address
			String ad;
			try
			{
				MailAddress emailFrom = eml.getFrom();
				ad = emailFrom.getAddress();
			}
			catch (Exception e)
			{	
			ad = "";
			}
			
			
			//GET DATE
			String date;
			try
			{
	    	 Date d = eml.getDate();
	    	 DateFormat df = new SimpleDateFormat("dd-MM-yyyy");	    		
		     // Produces day-month-year, for example 05-03-2021.
		     date = df.format(d);
			}
			catch(Exception e)
			{
				date = "No Date";
			}
			
			//NAMING CONVENTION
			if (mainFrame.namingConventionCB.getSelectedIndex() == 1) 
			{	
				// 1 - Date  + Subject
				sub = date + " " + sub;
			}
			else if (mainFrame.namingConventionCB.getSelectedIndex() == 2) 
			{
				// 2 - From + Subject
				sub = ad + " " + sub;
			}
			else if (mainFrame.namingConventionCB.getSelectedIndex() == 3) 
			{
				//3 - Incrimental No. 
				sub = "MailExport";	
			}
	
		// Cuts the name to 40 characters before invalid characters are removed, so the result can
		// be shorter.
		if (sub.length() > 40) 
		{
			sub = sub.substring(0,40);
		}

		// Unlike the folder-path pattern, this one also removes "/", since a subject must stay
		// within a single file name.
		sub = sub.replaceAll("[\\\\/:*?\"<>|]", "");
		
		//check if file name is saved on folder, if yes rename it
		File tempFile = new File(emailFolderPath + File.separator + folderPath.replace('/',File.separatorChar) + File.separator + sub + ".msg");
		// Reset per call so each file starts its own suffix count.
		num = 0;

		// Adds the first free number, for example "Report.msg" existing gives "Report(1).msg",
		// then "Report(2).msg"; option 3 relies on this to number every "MailExport" file.
		while (tempFile.exists())
		{
			num++;
			tempFile = new File(emailFolderPath + File.separator	+ folderPath.replace('/', File.separatorChar) + File.separator + sub+ "(" + num + ").msg");
		}
		return tempFile.getName();
	}
}
