/*
 * Copies mail from the signed-in account into a new folder on the server held by mainFrame.client,
 * running on its own thread. run first picks a free folder name. It then logs a second IMAP client
 * into the source account and matches every source folder against the comma-separated entries of
 * mainFrame.selectedModel to fill selectedPath. Finally it copies each message of each selected
 * folder that checkDate accepts. Progress, speed and status go to mainFrame's widgets, and
 * mainFrame.state is the shared stop flag: once it is false, the remaining folders and messages
 * are skipped and the table shows Canceled. Unpaid use stops once mainFrame.fileCount reaches 50.
 */
import com.aspose.email.ImapClient;
import com.aspose.email.ImapFolderInfo;
import com.aspose.email.ImapFolderInfoCollection;
import com.aspose.email.ImapMessageInfoCollection;
import com.aspose.email.MailMessage;
import com.aspose.email.OperationCanceledException;
import com.aspose.email.TimeoutException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.mail.Folder;
import javax.mail.Store;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class EmailAccountUpload extends Thread{

	MainFrame mainFrame;
	/**
	 * num is the suffix counter used to find a free folder name; per is the percent shown on the
	 * progress bar.
	 */
	int num, per;
	DefaultTableModel tableModel;
	String folderPath;
	String userfolder;
	double startTime, endTime, itemsPerMin;
	DecimalFormat df2 = new DecimalFormat( ".##" );
	String fileName;
	Store store = null;
	Folder[] folders = null;
	/**
	 * Full names of the source folders to copy, filled by the matching pass in run before any
	 * message is copied.
	 */
	ArrayList<String> selectedPath;
	/**
	 * Connection to the source account, kept apart from mainFrame.client, which is the
	 * destination.
	 */
	ImapClient userClient;
	
	public EmailAccountUpload(MainFrame svThis) {
		mainFrame = svThis;
		num = 0;
		per = 0;
		tableModel = (DefaultTableModel) mainFrame.statusTable.getModel();		
		mainFrame.pb.setValue(0);
		selectedPath = new ArrayList<String>();
		userClient = new ImapClient();
	}


	@Override
	public void run() {

		// To create folder in server with the same username of the account.
		userfolder = mainFrame.lf.user;
		// Appends a rising counter until the name is free, e.g. if "ann" and "ann(1)" exist the
		// folder becomes "ann(2)".
		while(mainFrame.client.existFolder(userfolder)) {
			num++;
			userfolder = mainFrame.lf.user+"("+num+")";
		}
		try {
			// Create folder 
			mainFrame.client.createFolder(userfolder);
			mainFrame.folderTF.setText(mainFrame.client.getUsername()+"/"+userfolder);
			mainFrame.mainFolderPath = mainFrame.client.getUsername()+"/"+userfolder;
		} catch (Exception e) {
			// With state false the copy loop skips every selected path and the run ends as
			// Canceled.
			mainFrame.state = false;
			mainFrame.lf.logger.warning(e.getMessage());
		}

		// Start upload 
		try {				
			String folderName , tempPath;
			boolean pathMatched;

			// create user client to access given account - to access all folder 
			userClient.setHost("imap.gmail.com");  
			userClient.setPort(993);  
			userClient.setUsername(mainFrame.lf.user);
			userClient.setPassword(mainFrame.lf.pass);
			userClient.setSecurityOptions(256);

			userClient.getUseDefaultCredentials();
			ImapFolderInfoCollection folderInfoColl = userClient.listFolders("*");
			mainFrame.status.setText("Uploading");

			//For statusTable
			tableModel.setValueAt(" Uploading", 0, 1);
			mainFrame.stopButton.setEnabled(true);

			// Getting selected folder paths from the selectedModel entries
			for (ImapFolderInfo folderInfo : folderInfoColl) {
				// For a top-level name lastIndexOf returns -1, so substring starts at 0 and keeps
				// the whole name.
				folderName = folderInfo.getName().substring(folderInfo.getName().lastIndexOf("/") + 1,folderInfo.getName().length());
				tempPath = null;
				for(int i = 0;i<mainFrame.selectedModel.size();i++) {
					pathMatched = false;
					// The first part of an entry is not part of the folder path; the other parts,
					// each with one leading space removed, are path segments. E.g. "x, Work, 2020"
					// rebuilds tempPath "Work/2020", which matches the folder "Work/2020" whose
					// last segment is "2020".
					String[] parts = mainFrame.selectedModel.get(i).toString().split(",");
					for(int x = 0; x<parts.length; x++) {

						if (x == parts.length - 1 && folderName.equals(parts[x].replaceFirst(" ", ""))) {
							for(int z=1;z<=x;z++) {
								if(z ==1)
									tempPath = parts[z].replaceFirst(" ", "");
								else
									tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");					
							}if(folderInfo.getName().equals(tempPath)) {
								pathMatched = true;
								break;
							}
						}else
							continue;
					}
					// A folder is taken when both its last segment and its rebuilt path match the
					// entry, or when the entry ends with the user name, which selects every
					// folder; break keeps the folder from being added once per matching entry.
					if((folderName.equals(parts[parts.length - 1].replace(" ", "")) || pathMatched || parts[parts.length-1].equals(mainFrame.lf.user)) &&  (folderInfo.getName().equals(tempPath) || parts[parts.length-1].equals(mainFrame.lf.user))) {
						selectedPath.add(folderInfo.getName());
						break;
					}	
				}
			}

			// main body for uploading
			for(int x=0;x<selectedPath.size();x++) {

				// Uses continue rather than break, so once the limit is hit or a stop is requested
				// the remaining paths pass through doing nothing.
				if(!mainFrame.lf.paid && mainFrame.fileCount >= 50)
					continue;

				if (!mainFrame.state)
					continue;

				// Retrieve emails from the selected folder
				for(int i=0;i<folderInfoColl.size();i++) {

					folderName = null;

					if(folderInfoColl.get_Item(i).getName().contains("/"))
						folderName = folderInfoColl.get_Item(i).getName().substring(folderInfoColl.get_Item(i).getName().lastIndexOf("/") + 1,folderInfoColl.get_Item(i).getName().length());
					else 
						folderName = folderInfoColl.get_Item(i).getName();

					// The inner loop scans the full folder list for the one whose name equals the
					// selected path.
					folderPath = folderInfoColl.get_Item(i).getName();				

					if(selectedPath.get(x).equals(folderPath)) { 
						
						try {

							ImapMessageInfoCollection coll = null;
							
							// Selects the source folder and lists its messages, then creates the
							// destination mirroring the source path under userfolder, e.g.
							// "ann/Work/2020".
							userClient.selectFolder(folderInfoColl.get_Item(i).getName());
							coll = userClient.listMessages();

							// to create folders in the Server
							mainFrame.client.createFolder(userfolder+"/"+folderPath);

							per =0;
							mainFrame.pb.setValue(per);
							// startTime is set here and again after each copied email, so itemsPerMin
							// is 60 divided by the seconds one email took, e.g. 2 s gives 30.
							startTime = System.nanoTime();
							
							for(int z=0;z<coll.size();z++) {
								try {
									
								// check limits, then the email's date restriction
								 if((mainFrame.lf.paid || mainFrame.fileCount < 50) && mainFrame.state) {
									// The limit and stop flag are checked per message, so either
									// one takes effect mid-folder.
									MailMessage eml = userClient.fetchMessage(coll.get_Item(z).getUniqueId());
									if(checkDate(eml)) {
										mainFrame.client.appendMessage(userfolder+"/"+folderPath, eml);
										if(mainFrame.deleteMail)
											userClient.deleteMessage(coll.get_Item(z).getUniqueId());
										// Integer percent of messages processed, e.g. the 5th of
										// 20 gives 25.
										per =(z+1) * 100/coll.size();
										mainFrame.pb.setValue(per);
										
										// to find the speed
										endTime = System.nanoTime();
										itemsPerMin = (1.0e9/(endTime-startTime))*60;										
										
										mainFrame.speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
										startTime = endTime;
										// Only messages that pass checkDate and are appended count
										// toward the limit.
										mainFrame.fileCount++;
									}
									tableModel.setValueAt(mainFrame.fileCount, 0, 2);
								 }
								}catch(OperationCanceledException ce) {
									// Resume, or closing the dialog (which returns -1), reconnects
									// both clients, reselects the folder and relists it, then
									// steps z back so the same message is tried again. If
									// reconnecting fails the dialog repeats, and Abort clears
									// state so the rest is skipped.
									mainFrame.lf.logger.warning(ce.getMessage());
									boolean connection = true;

									do {
										int reslt = JOptionPane.showOptionDialog(null,"Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection",mainFrame.dialogTitle,JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE, null,new String[]{"Resume","Abort"},0);
										if(reslt<=0) {
											try {
												userClient.createConnection();
												mainFrame.client.createConnection();
												userClient.selectFolder(folderInfoColl.get_Item(i).getName());
												coll.clear();
												coll = userClient.listMessages();
												z--;
												connection = false;
											}catch(Exception ex) {
												mainFrame.lf.logger.warning(ex.getMessage());
											}
										}else {
											connection = false;
											mainFrame.state = false;
										}
									}while(connection);
								}catch(TimeoutException tex) {
									mainFrame.lf.logger.warning(tex.getMessage());
									mainFrame.lf.logger.warning(tex.getMessage());
									
									// The timeout is raised to the maximum and z steps back, so
									// the same message is fetched again.
									userClient.setTimeout(Integer.MAX_VALUE);
									z--;
								}catch(Exception ex) {
									mainFrame.lf.logger.warning(ex.getMessage());
								}

							}

						}catch(OperationCanceledException e) {

							// Reached on a failure while selecting, listing or creating the
							// folder; on Resume i steps back, so after reconnecting the loop
							// returns to the same folder.
							boolean connection = true;
							mainFrame.lf.logger.warning(e.getMessage());
							do {
								int reslt = JOptionPane.showOptionDialog(null,"Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection",mainFrame.dialogTitle,JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE, null,new String[]{"Resume","Abort"},0);
								if(reslt<=0) {
									try {
										userClient.createConnection();
										mainFrame.client.createConnection();
										i--;
										connection = false;
									}catch(Exception ex) {
										mainFrame.lf.logger.warning(ex.getMessage());
									}
								}else {
									connection = false;
									mainFrame.state = false;
								}
							}while(connection);
						}catch(Exception e) {
							mainFrame.lf.logger.warning(e.getMessage());
						}

					}
				}
			}

		}catch(Exception e) {
			mainFrame.lf.logger.warning(e.getMessage());
		}
		// Runs whether the copy finished, stopped or failed, handing control back to the window.
		mainFrame.btnNext.setEnabled(true);
		mainFrame.pb.setValue(100);
		mainFrame.pb.setEnabled(false);
		mainFrame.fileNameLabel.setText("...");
		mainFrame.speedLabel.setText("...");

		if(mainFrame.state) {
			mainFrame.fileNameLabel.setText("...");
			mainFrame.speedLabel.setText("...");
			tableModel.setValueAt(" Uploaded", 0, 1);
		} else 
			tableModel.setValueAt(" Canceled", 0, 1);

		mainFrame.lf.logger.info("Total Emails : " + mainFrame.fileCount);

	}

	// to check date
	public boolean checkDate(MailMessage msg) {
		// Shows the subject as the current item, with an empty subject becoming "No Subject". When
		// the date filter is on, the message is accepted only if its date falls inside some pair
		// from.get(i)..to.get(i), paired by index. With the filter off, or an empty from list, the
		// result stays true.
		String subject;
		boolean value = true;
		subject = msg.getSubject();
		if (subject.isEmpty())
			subject = "No Subject";
		mainFrame.fileNameLabel.setText(subject);
		if(mainFrame.dateFilterCB.isSelected()) {
			try {
				Date d = msg.getDate();
				for(int i = 0; i<mainFrame.from.size();i++) {
					// Both bounds are strict, so a message dated exactly at a bound is rejected by
					// that pair.
					if(d.after(mainFrame.from.get(i)) && d.before(mainFrame.to.get(i))) {
						value = true;
						break;
					}else 
						value = false;	
				}
			} catch (Exception e) {
				mainFrame.lf.logger.warning(e.getMessage());
				// A message whose date cannot be read, e.g. a null date, is rejected.
				value =  false;
			}
		}
		return value;
	}

}
