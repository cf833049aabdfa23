/*
 * Copies the IMAP folders chosen on sv from imap.gmail.com into a Thunderbird-style tree of mbox
 * files and .sbd directories, running as a thread. The constructor resets counters and reads the
 * status table model, and run does all the work in order: create the root directory, connect, list
 * every folder, match folders against sv.selectedModel, create directories, then append each
 * message in mboxrd form. checkDate filters by sent date. sv.state and sv.fileCount are shared
 * with sv: clearing state stops the work, and an unpaid user is limited to 50 messages.
 */
import com.aspose.email.MailMessage;
import com.aspose.email.MboxrdStorageWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

public class ThunderbirdFormat extends Thread{
	MainFrame sv;
	int num, per;
	DefaultTableModel tableModel;
	String folderPath, mainFolderPath;
	/**
	 * Both times come from System.nanoTime, so they are nanoseconds.
	 */
	double startTime,endTime,itemsPerMin; 		 
	/**
	 * Keeps at most two fraction digits, so 123.456 becomes "123.46".
	 */
	DecimalFormat df2 = new DecimalFormat(".##"); 		
	Store store=null;
	Folder[] folders=null;
	ArrayList<String> selectedPath;
	FileOutputStream out;
	String time, today;
	
	public ThunderbirdFormat(MainFrame svThis) {
		
		this.sv = svThis;
		this.num = 0;
		this.per=0;
		this.tableModel = (DefaultTableModel) sv.statusTable.getModel();
		this.selectedPath = new ArrayList<>();
		sv.pb.setValue(0);
		
		String daysArray[] = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day-1 is a valid array index.
		this.today = daysArray[day-1];
		
		DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss  yy");
		this.time = df.format(calendar.getTime());	
		
	}
	
	public void run(){
		
		Calendar calendar = Calendar.getInstance();
		DateFormat df = new SimpleDateFormat("dd-MM-yy HH-mm-ss");
		String time = df.format(calendar.getTime());
		
		// The root is "<user> <timestamp>.sbd". The empty file of the same name without ".sbd" is
		// written only when mkdir succeeds, pairing a mailbox file with its subfolder directory.
		File fol = new File(sv.mainFolderPath+File.separator+sv.lf.user+" "+time +".sbd");
		if (fol.mkdir()) { 
			
			try {
				
				FileWriter fw = new FileWriter(sv.mainFolderPath+File.separator+sv.lf.user+" "+time);
				fw.close();
			
			} catch (IOException e) { e.printStackTrace(); }
		} 
		
		// This is set even when mkdir failed, so later paths still resolve under this name.
		this.mainFolderPath = fol.getAbsolutePath();

		try {
			
			Properties props = System.getProperties();
            props.setProperty("mail.store.protocol", "imaps");

            Session session = Session.getInstance(props, null);

			this.store = session.getStore("imaps");
			this.store.connect("imap.gmail.com",sv.lf.user,sv.lf.pass);
			
			sv.status.setText("Downloading");
			tableModel.setValueAt(" Downloading", 0, 1);
			sv.stopButton.setEnabled(true);

			// The "*" pattern lists folders at every depth, not only top-level ones.
			this.folders = store.getDefaultFolder().list("*");
			sv.stopButton.setEnabled(true);
			
		} catch (MessagingException ex) {
			Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
			// An empty array makes every later loop do nothing, and the false state makes the run
			// end as " Canceled".
			this.folders = new Folder[0];
			sv.state = false;
		}
		
		for (Folder fold : folders) {
			String tempPath=null;
			
			for (int x=0; x<sv.selectedModel.size(); x++){
				boolean foundMatch = false;
							
				// Part 0 is skipped, and parts 1..j are joined with "/" after removing one leading
				// space each. For example, "x, INBOX, Work" gives tempPath "INBOX/Work", compared
				// with getFullName.
				String[] parts =  sv.selectedModel.get(x).toString().split(",");
				
	    		for (int j =0; j < parts.length; j++) {	
	    			
	    			if (j == parts.length - 1 && fold.getName().equals(parts[j].replaceFirst(" ", ""))) {
	    				
	    				for (int y = 1; y <= j; y++){
	    					
	    					if(y == 1) { tempPath = parts[y].replaceFirst(" ", ""); } 
	    					else { tempPath = tempPath + "/" + parts[y].replaceFirst(" ", ""); }
	    				}
	    				
	    				if(tempPath.equals(fold.getFullName()))	{ foundMatch = true;  break; } 
					}			
				}
				
	    		// An entry whose last part equals the user name satisfies both sides, so it
	    		// selects every folder. Other entries need a matching name and full path.
	    		if ((fold.getName().equals(parts[parts.length-1].replace(" ", "")) || foundMatch == true || parts[parts.length-1].equals(sv.lf.user) ) && (fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(sv.lf.user))){
	    			
	    			// Strips \ : * ? " < > |, turns each "/" into ".sbd" plus the separator, and
	    			// appends ".sbd". For example, "INBOX/Work" becomes "INBOX.sbd/Work.sbd" with
	    			// a "/" separator.
	    			selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", "").replace("/", ".sbd" + File.separator) + ".sbd");
					break; 
				}
			}		
		}
		
		for(int i=0; i < selectedPath.size(); i++){
			
			File f = new File(mainFolderPath + File.separator + selectedPath.get(i));
			f.mkdirs();
		}
		
		for(int i=0; i < selectedPath.size(); i++){
			
			// Skips the remaining selections once an unpaid run has reached 50 messages or the
			// state was cleared.
			if (!sv.lf.paid && sv.fileCount >= 50 || !sv.state) { continue; }	
			
			for (Folder folder : folders) {
				
				try {
				
					// Rebuilds the same path form as selectedPath so the two strings can be
					// compared.
					folderPath = folder.getFullName().replaceAll("[\\\\:*?\"<>|]", "").replace("/", ".sbd" + File.separator) + ".sbd"; 

					if(selectedPath.get(i).equals(folderPath)){
						
						
						System.out.println("download this "+folder.getName());
						
						try {
							// If opening fails, the store is reconnected once and the open is
							// retried; a second failure reaches the outer catch.
							folder.open(Folder.READ_WRITE);
						} catch (Exception  ex) {
							this.store.close();
							this.store.connect();
							folder.open(Folder.READ_WRITE);
						}
						
						sv.pb.setValue(0);
						Message[] messages = folder.getMessages();
						this.per=0;
						sv.pb.setValue(per);
						File emailFile = null;
						FileOutputStream fop = null;
						
						// The mbox file sits beside the folder's .sbd directory:
						// "INBOX.sbd/Work.sbd" gives "INBOX.sbd/Work". For a top-level
						// "INBOX.sbd", lastIndexOf returns -1 and substring throws, so the catch
						// writes "INBOX" in the root.
						try	{ out = new FileOutputStream(mainFolderPath + File.separator + (folderPath.substring(0, folderPath.lastIndexOf(File.separator)) + File.separator + folder.getName().replaceAll("[\\\\:*?\"<>|]", "")), true); }	
						catch(Exception e) { out = new FileOutputStream(mainFolderPath + File.separator + folder.getName().replaceAll("[\\\\:*?\"<>|]", ""), true);	}
						
						for (int k = 0; k < messages.length; k++) {
							
								try {
									
									startTime = System.nanoTime();
										
									if ((sv.lf.paid || sv.fileCount < 50) && sv.state) {
										
										if(checkDate(messages[k])){
												
												String subject = messages[k].getSubject();
												if (subject == null) { subject = "No Subject"; }
												sv.fileNameLabel.setText(subject);
			
												// Every message reuses the same temp.eml, which is
												// overwritten and then reloaded by MailMessage.load.
												emailFile = new File(sv.tempFolderPath + File.separator + "temp.eml");
												fop = new FileOutputStream(emailFile);

												messages[k].writeTo(fop);
												fop.close();
												

												// Each message gets a new writer over the shared
												// append stream, and the writer is disposed in the
												// finally block.
												MboxrdStorageWriter writer = new MboxrdStorageWriter(out, true);
												
												try {
													
													MailMessage msg = MailMessage.load(emailFile.getAbsolutePath());
													String[] fromMarker = new String[1];
													writer.writeMessage(msg, fromMarker);
													
												} finally {  
													if (writer != null) { writer.dispose(); }
													
												} 

												// Messages flagged here are removed only when
												// folder.close(true) expunges them.
												if (sv.deleteMail) { messages[k].setFlag(Flags.Flag.DELETED, true); }
												
												// Integer percent of the folder done: message 5 of
												// 10 (k=4) gives 50.
												this.per = (((k+1) * 100) / messages.length);
												sv.pb.setValue(per);
												endTime = System.nanoTime();
												
												// Rate from this message's time alone: 0.5 s (5e8
												// ns) gives 120 emails per minute.
												itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60.0;
												sv.speedLabel.setText(df2.format(itemsPerMin) + " Emails/min");
												sv.fileCount++;		
										}
										tableModel.setValueAt(sv.fileCount, 0, 2);
									}
									
								} catch (FolderClosedException ex) {
									
									// fop or emailFile may still be null here, and the empty catch
									// absorbs that.
									try { fop.close();  emailFile.delete(); } catch(Exception e){}
									sv.lf.logger.warning(ex.getMessage());
									boolean connection = true;
									
									do{
										
										// Resume returns 0 and closing the dialog returns -1, so
										// both count as resume; only Abort (1) gives up.
										int reslt = JOptionPane.showOptionDialog(null, "Connection Failure" + System.lineSeparator() + "Please Esablish Internet Connection" , sv.dialogTitle,JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,new ImageIcon(MainFrame.class.getResource("/information.png")), new String[]{"Resume","Abort"}, 0);
										
										if(reslt <= 0){
											
											try {
												
												Socket sock = new Socket();
												InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
												sock.connect(add, 3000);
												sock.close();
												
												try {
													folder.open(Folder.READ_WRITE);
												} catch (Exception e) {
													sv.lf.logger.warning(e.getMessage());
													this.store.close();
													this.store.connect();
													folder.open(Folder.READ_WRITE);
												}
												
												messages = folder.getMessages();
												// Stepping k back makes the loop's k++ retry the
												// message whose read failed.
												k-=1;
												connection = false;
												
											} catch (Exception e){ sv.lf.logger.warning(e.getMessage()); connection = true; }
											
										} else { 
											// Clearing the state skips the remaining messages and
											// selections, and the run ends as " Canceled".
											sv.state = false;
											connection = false;	
										}
									} while(connection);
									
								
								} catch(StoreClosedException ex){
									// After reconnecting, the folder is reopened and k steps back,
									// so the message at this index is retried.
									sv.lf.logger.warning(ex.getMessage());
									this.store.close();
									this.store.connect();
									folder.open(Folder.READ_WRITE);
									messages = folder.getMessages();
									k-=1;
								
								} catch (OutOfMemoryError ex){
									// The message that ran out of memory is logged and skipped.
									sv.lf.logger.warning(ex.getMessage());
									
								} catch (Exception ex) {
									// A message that fails otherwise is left out, and the folder
									// goes on with the next one.
									sv.lf.logger.warning(ex.getMessage());
								}
						}
						
						// Passing true expunges the messages flagged DELETED above.
						folder.close(true);
						if (out != null){ out.close(); }
					}		
					
				} catch (Exception e) { sv.lf.logger.warning(e.getMessage()); }
			}
		}
		
		try { this.store.close(); } catch (MessagingException e) { sv.lf.logger.warning(e.getMessage()); }
		
        sv.btnNext.setEnabled(true);
        sv.pb.setValue(100);
        sv.pb.setEnabled(false);
        sv.fileNameLabel.setText("...");
        sv.speedLabel.setText("...");
    
        // Without an abort or connect failure, the run ends as " Downloaded".
        if(sv.state){
        	
        	sv.fileNameLabel.setText("...");
            sv.speedLabel.setText("...");
            tableModel.setValueAt(" Downloaded", 0, 1);  	
        }
        else{ tableModel.setValueAt(" Canceled", 0, 1);  }
        sv.lf.logger.info("Total Emails : "+sv.fileCount);
	}
	
	/**
	 * Returns true when the date filter is off. Otherwise it returns true if the sent date lies
	 * strictly between any from/to pair at the same index. With filter on and empty lists the loop
	 * never runs, so it returns true. A null sent date throws inside the try and yields false.
	 */
	public boolean checkDate( Message msg ){
		
		boolean value = true;
		
		if(sv.dateFilterCB.isSelected()){
			
			try{
				
				Date d =  msg.getSentDate();
				
				for(int i=0; i<sv.from.size(); i++){
					 
					if(d.after(sv.from.get(i)) && d.before(sv.to.get(i))){ value = true; break;	} 
					else{ value = false; }			
				}
				
			} catch (Exception e){ sv.lf.logger.warning(e.getMessage()); value = false; }
		}
		
		return value;
	}
}
