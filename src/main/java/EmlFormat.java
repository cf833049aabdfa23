/*
 * Downloads the selected folders of the signed-in account over IMAPS with JavaMail and saves each
 * accepted message as an .eml file under mainFolderPath/Emails, mirroring the folder tree. run
 * connects, lists every folder and matches the folders against the comma-separated entries of
 * mainFrame.selectedModel into selectedPath. For each selected folder it then writes every message
 * that checkDate accepts to a file named by getFileName. getFileName reads the folderPath field,
 * so it must be called while folderPath holds the current folder. mainFrame.state is the shared
 * stop flag, mainFrame.fileCount caps unpaid use at 50, and a lost connection is recovered by
 * reopening and retrying the same message.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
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

public class EmlFormat extends Thread{

	MainFrame mainFrame;
	int num, per;
	DefaultTableModel tableModel;
	String folderPath;
	String emailFolderPath;
	double startTime, endTime, itemsPerMin;
	DecimalFormat df2 = new DecimalFormat( ".##" );
	String fileName;
	Store store = null;
	Folder[] folders = null;
	/**
	 * Full names of the folders to download, with the characters \ : * ? " < > | removed; '/' is
	 * kept as the path separator.
	 */
	ArrayList<String> selectedPath;

	public EmlFormat(MainFrame svThis) {
		mainFrame = svThis;
		num = 0;
		per = 0;
		tableModel = (DefaultTableModel) mainFrame.statusTable.getModel();		
		mainFrame.pb.setValue(0);
		selectedPath = new ArrayList<String>();
	}

	@Override
	public void run() {
		
		//To get path of email folder(Emails)
		File emailFolder = new File(mainFrame.mainFolderPath+File.separator+"Emails");
		// mkdirs creates the whole chain, e.g. mainFolderPath/Emails, and does nothing harmful if
		// it already exists.
		emailFolder.mkdirs();
		emailFolderPath = emailFolder.getAbsolutePath();
		
		//To get all folders
		try {
			// The protocol setting is written into the JVM-wide system properties, which the
			// session then reads.
			Properties props = System.getProperties();
			props.setProperty("mail.store.protocol", "imaps");
			Session session = Session.getInstance(props, null);
			store = session.getStore("imaps");
			store.connect("imap.gmail.com", mainFrame.lf.user,mainFrame.lf.pass);
			mainFrame.status.setText("Downloading");

			tableModel.setValueAt(" Downloading", 0, 1);
			mainFrame.stopButton.setEnabled(true);
			
			// The "*" pattern lists folders at every depth, not only the top level.
			folders = store.getDefaultFolder().list("*");
			mainFrame.stopButton.setEnabled(true);
		}catch(MessagingException ex) {
			mainFrame.lf.logger.warning(ex.getMessage());
			// An empty array makes both the matching and the download loops run zero times, and
			// the run ends as Canceled.
			folders = new Folder[0];
			mainFrame.state = false;
		}
		
		String tempPath =null;
		//Getting selected folders path - intialisng selectedPath array
		for (Folder fold: folders){	
			tempPath = null;
			for(int i = 0;i<mainFrame.selectedModel.size();i++) {
				boolean pathMatched = false;
				// The first part is not a path segment; the other parts, each with one leading
				// space removed, are joined with "/". E.g. "x, Work, 2020" matches the folder
				// whose full name is "Work/2020".
				String[] parts = mainFrame.selectedModel.get(i).toString().split(",");

				for(int x = 0; x<parts.length; x++) {

					if (x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {						
						for(int z=1;z<=x;z++) {
							if(z ==1)
								tempPath = parts[z].replaceFirst(" ", "");
							else
								tempPath = tempPath+"/"+ parts[z].replaceFirst(" ", "");					
						}
						if(tempPath.equals(fold.getFullName())) {
							pathMatched = true;
							break;
						}
					}else
						continue;
				}
				// Selects on an exact name and path match, or any folder at all when the entry
				// ends with the user name; break keeps the folder from being added once per
				// matching entry.
				if((fold.getName().equals(parts[parts.length - 1].replace(" ", "")) || pathMatched || parts[parts.length-1].equals(mainFrame.lf.user)) &&  (fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mainFrame.lf.user))) {
					// Stripping these characters lets the path be reused as directory names under
					// Emails.
					selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
					break;
				}	
			}
		}
		
		for(int i=0;i<selectedPath.size();i++) {

			// Uses continue rather than break, so after the limit or a stop the remaining paths
			// are passed over.
			if(!mainFrame.lf.paid && mainFrame.fileCount >= 50)
				continue;

			if (!mainFrame.state)
				continue;
			
			for (Folder folder : folders) {
				try {
					
				// The same characters are stripped here as above, so this comparison matches the
				// entries stored in selectedPath.
				folderPath = folder.getFullName().replaceAll("[\\\\:*?\"<>|]", "");
				if(selectedPath.get(i).equals(folderPath)) {
					
					System.out.println("download this " + folder.getName());
					
					//creating folder with path
					File fol = new File(emailFolderPath + File.separator + selectedPath.get(i).replace('/', File.separatorChar));
					fol.mkdirs();				
							
					try{
						// If opening fails, the store is reconnected once and the open retried; a
						// second failure falls to the outer catch and the folder is skipped.
						folder.open(Folder.READ_WRITE);
					} catch (Exception e) {
						store.close();
						store.connect();	
						folder.open(Folder.READ_WRITE);
					}
					mainFrame.pb.setValue(0);
					Message [] messages = folder.getMessages ();	

					per = 0;
					mainFrame.pb.setValue(per);
					File emailFile = null;
					FileOutputStream fop = null;

					for(int z=0;z<messages.length;z++)  { 
						try {
							// startTime is reset per message, so itemsPerMin is 60 divided by the
							// seconds spent on one message, e.g. 0.5 s gives 120.
							startTime = System.nanoTime();

							
							// The limit and stop flag are checked per message, so either one takes
							// effect mid-folder and leaves later messages unwritten.
							if ((!mainFrame.lf.paid && mainFrame.fileCount >= 50) || !mainFrame.state)
									continue;
								
							
								if(checkDate(messages[z])) {

									// getFileName relies on folderPath being this folder and
									// returns only the name, so the same directory path is rebuilt
									// here.
									emailFile = new File(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + getFileName(messages[z]));
									fop = new FileOutputStream (emailFile);
									// writeTo writes the whole message in RFC 822 form, headers
									// included.
									messages[z].writeTo (fop);		
									fop.close();
									// The flag only marks the message; it is removed from the
									// server when the folder is closed with expunge after the
									// loop.
									if(mainFrame.deleteMail) 
										messages[z].setFlag(Flags.Flag.DELETED, true);
									// Integer percent, e.g. the 3rd of 12 messages gives 25.
									per =(z+1) * 100/messages.length;
									mainFrame.pb.setValue(per);
									endTime = System.nanoTime();
									itemsPerMin = (1.0e9/(endTime-startTime))*60;
									mainFrame.speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
									mainFrame.fileCount++;
								}
								tableModel.setValueAt(mainFrame.fileCount, 0, 2);
							
						} catch(FolderClosedException e) {
							try {
								fop.close();
								emailFile.delete();
							}
							catch (Exception e2) {}
							mainFrame.lf.logger.warning(e.getMessage());
							boolean connection = true;

							do {
								int reslt = JOptionPane.showOptionDialog(null,"Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection",mainFrame.dialogTitle,JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/information.png")),new String[]{"Resume","Abort"},0);
								if(reslt<=0) {
									try {
										Socket sock = new Socket(); 
										InetSocketAddress sockaddr = new InetSocketAddress("www.google.com", 80); 
										sock.connect(sockaddr, 3000); 
										sock.close();
										
										try{
											folder.open(Folder.READ_WRITE);
										} catch (Exception e2) {
											store.close();
											store.connect();
											folder.open(Folder.READ_WRITE);
										}
										messages = folder.getMessages ();		
										z--;
										connection = false;
									}catch(Exception ex) {
										connection = true;
									}
								}else {
									mainFrame.state = false;
									connection = false;
								}
							}while(connection);
						}catch(StoreClosedException e) {
							try {
								fop.close();
								emailFile.delete();
							}
							catch (Exception e2) {}
							// Here the store itself has dropped, so it is reconnected before the
							// folder is reopened.
							store.close();
							store.connect();
							// Reopened as after a closed folder, and z steps back so this
							// message is retried without its partly written file.
							folder.open(Folder.READ_WRITE);
							messages = folder.getMessages();
							z--;
						}catch(OutOfMemoryError o) {
							mainFrame.lf.logger.warning(o.getMessage());
						}catch(Exception e) {
							// A message that fails is skipped; the rest of the folder goes on.
							try {
								fop.close();
							}
							catch (Exception e2) {}
							mainFrame.lf.logger.warning(e.getMessage());
						}

					}
					// true expunges the messages flagged deleted above, so they leave the server
					// only at this point.
					folder.close(true);
				}
				}catch (Exception e) {
					mainFrame.lf.logger.warning(e.getMessage());
				}
			}
		}
		
		try {
			// One store serves every folder, so it is closed only once all paths are done.
			store.close();
		} catch (MessagingException e) {
			mainFrame.lf.logger.warning(e.getMessage());
		}
		
		// Runs whether the download finished, stopped or failed, handing control back to the
		// window.
		mainFrame.btnNext.setEnabled(true);
		mainFrame.pb.setValue(100);
		mainFrame.pb.setEnabled(false);
		mainFrame.fileNameLabel.setText("...");
		mainFrame.speedLabel.setText("...");

		if(mainFrame.state) {
			mainFrame.fileNameLabel.setText("...");
			mainFrame.speedLabel.setText("...");
			tableModel.setValueAt(" Downloaded", 0, 1);
		} else 
			tableModel.setValueAt(" Canceled", 0, 1);

		mainFrame.lf.logger.info("Total Emails : " + mainFrame.fileCount);
		
	}
		
		// to check date 
		public boolean checkDate(Message msg) {
			// Accepts the message unless the date filter is on and its sent date lies outside
			// every pair from.get(i)..to.get(i), taken by index with strict bounds. An unreadable
			// date rejects the message, and an empty from list accepts it.
			boolean value = true;
			if(mainFrame.dateFilterCB.isSelected()) {
				try {
					Date d = msg.getSentDate();
					for(int i = 0; i<mainFrame.from.size();i++) {
						if(d.after(mainFrame.from.get(i)) && d.before(mainFrame.to.get(i))) {
							value = true;
							break;
						}else 
							value = false;	
					}
				} catch (Exception e) {
					mainFrame.lf.logger.warning(e.getMessage());
					value = false;
				}
			}
			return value;
		}	
		
		// to build a unique file name for the message
		public String getFileName(Message msg){
			String subject;		

			// A missing or unreadable subject becomes "No Subject", which is also shown as the
			// current item.
			try {
				subject = msg.getSubject();
				if(subject == null) {
					subject = "No Subject";	
				}
			}catch(Exception e) {
				subject = "No Subject";	
			}
			
			mainFrame.fileNameLabel.setText(subject);

			// Index 1 prefixes the sent date, e.g. "(05-03-2021)Hi"; index 2 prefixes the first
			// sender; index 3 replaces the name with a fixed one; any other index keeps the
			// subject. If the date or sender cannot be read, a marker is appended instead.
			switch(mainFrame.namingConventionCB.getSelectedIndex()) {

			case 1 : try {
						SimpleDateFormat df = new 	SimpleDateFormat("dd-MM-yyyy");
						String tempDate = df.format(msg.getSentDate());
						subject = "("+tempDate +")"+ subject;
					}
					catch(Exception e) {
						subject += "no Date";
					}

					break;

			case 2: try {
						Address[] tempFrom = msg.getFrom();
						subject =  "("+tempFrom[0] +")"+subject;

					}
					catch (Exception e) {
						subject += "no Sender";
					}

					break;

			// Every message gets the same base name here, so only the numbered suffix below tells
			// the files apart.
			case 3: subject = "MailKeeper";

			}
			// Unlike selectedPath, '/' is stripped too, because the name must be a single path
			// segment. The 40-character cut below comes after any prefix, so a date prefix uses 12
			// of the 40.
			subject = subject.replaceAll("[\\\\/:*?\"<>|]", "");
			
			//To limit the max length of file name (If > 40)
			if(subject.length() > 40)
				subject = subject.substring(0,40);
			
			// The same directory the caller writes into, so the existence check matches the final
			// path.
			File emailFile = new File(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + subject + ".eml");
			
			num= 0;
			// Adds "(1)", "(2)", ... until the name is free, e.g. an existing "Hi.eml" gives
			// "Hi(1).eml". num is reset above for each message.
			while(emailFile.exists()) {
				num++;				
				emailFile = new File(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + subject + "("+num+")"+ ".eml");
			}

			// Only the name is returned and the file is created by the caller, so the existence
			// check sees only files written for earlier messages.
			return emailFile.getName();

		}

	
	}
