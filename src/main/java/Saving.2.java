import com.aspose.email.EmlSaveOptions;
import com.aspose.email.FolderInfo;
import com.aspose.email.FolderInfoCollection;
import com.aspose.email.MailMessage;
import com.aspose.email.MailMessageSaveType;
import com.aspose.email.MapiMessage;
import com.aspose.email.PersonalStorage;
import com.aspose.email.SaveOptions;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.table.DefaultTableModel;

/**
 * Progress dialog for a Gmail backup. It lists the chosen IMAP folders, downloads them and saves
 * each message, showing the current file, the speed and the count while it runs.
 */
public class Saving extends JDialog{
	
	MainFrame2 mf;
	JLabel fileName;
	JProgressBar pb;
	/**
	 * The download runs only while this is true. The Abort button of the connection dialog sets it
	 * false.
	 */
	boolean state;
	JLabel speedLabel;
	/**
	 * Numbering suffix for the current file name. 0 means no suffix was needed.
	 */
	int num;
	JLabel user;
	/**
	 * Output root. Every format except PST writes below its Emails subdirectory.
	 */
	String mainFolderPath;
	/**
	 * 0 EML, 1 EMLX, 2 MSG, 4 PST, 5 HTML, 6 PDF, any other value mbox.
	 */
	int emailFormatSelected;
	/**
	 * Must be open before format 4 runs, because messages are added straight into it.
	 */
	PersonalStorage pst;
	/**
	 * PST folder that a nested IMAP folder is added under. Top-level folders set it to the root.
	 */
	FolderInfo lastFolderPST;
	/**
	 * At most two decimals and no forced integer digit, so 120.0 shows "120" and 0.25 shows ".25".
	 */
	DecimalFormat df2 = new DecimalFormat(".##");
	Logger logger;
	/**
	 * Saved messages in the current run, capped at 50, or 100 for PST.
	 */
	int fileCount;
	
	

	/**
	 * Background thread holding the timing and table state that getEmails uses.
	 */
	class MainThread extends Thread {
	
		/**
		 * today and time go into the mbox "From " line.
		 */
		String today;  
        String time;
        /**
         * Holds System.nanoTime values as doubles.
         */
        double startTime;
        double endTime,itemsPerSec;
        /**
         * Row 0 of this table carries the status text and the saved count.
         */
        DefaultTableModel tableModel;
	
	/**
	 * Downloads every selected IMAP folder and saves the messages that pass checkDate in the
	 * format given by emailFormatSelected. Values 0, 1, 2, 5 and 6 write one file per message as
	 * EML, EMLX, MSG, HTML or PDF. Value 4 adds to pst, and any other value appends to one .mbx
	 * file per folder. A run stops after 50 saved messages (100 for PST) or once state turns
	 * false.
	 */
	public void getEmails() {
		try {
		// Reset on every call, so the cap counts messages per run, not per folder.
		fileCount = 0;
		tableModel.setValueAt(" Downloading", 0, 1);
		
		String subject = null;
		boolean value = false;
		String folderPath = null;
		int per = 0;
		int totalMessages = 0;
		
		// Only the PST format writes no files, so it needs no Emails directory. mkdir creates no
		// missing parents.
		if(emailFormatSelected != 4) {
			
		File emailFolder = new File(mainFolderPath + File.separator + "Emails");
		
		emailFolder.mkdir();
        
		}
		
		ArrayList<String> selectedPath = new ArrayList<String>();
		ArrayList<String> totalPath = new ArrayList<String>();

        
       if(emailFormatSelected == 0) {
       
        Properties props = System.getProperties();

        // This writes into the JVM-wide system properties, not a private copy.
        props.setProperty("mail.store.protocol", "imaps");

        try {

            // getDefaultInstance returns the same Session on later calls and then ignores the
            // properties given. The store type is also named in getStore.
            Session session = Session.getDefaultInstance(props, null);

            Store store = session.getStore("imaps");

            // A login failure throws a MessagingException that is caught only at the end of this
            // branch, which exits with status 2. Status 1 means no imaps provider was found.
            store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

            System.out.println(store);


            // The "*" pattern lists folders at every depth, so nested folders appear here by full
            // name, such as "Projects/Alpha".
            Folder[] folders = store.getDefaultFolder().list("*");
            
            File temp = null;
            
            // Collect the full names of the server folders picked in the selection list
            for (Folder fold : folders) {
            	String tempPath = null;
            	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
            		
            		boolean matched = false;
               	 // Each selection entry is a comma-separated path. For "a, Projects, Alpha" and a
               	 // folder named Alpha found at index 2, parts 1..2 lose one space each and join to
               	 // "Projects/Alpha", which must equal the folder's full name.
               	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
           	for(int x = 0; x < parts.length; x++) {
                	if(fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
                		// z starts at 1, so the first part never joins the path. When x is 0 this
                		// loop is skipped and tempPath keeps whatever it held before.
                		for(int z = 1; z <= x; z++) {
                			if(z == 1) {
                				tempPath = parts[z].replaceFirst(" ", "");
                					
                			}else {
                				tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");
                			}
                		}
                		
                		if(tempPath.equals(fold.getFullName())) {
                			matched = true;
                			break;
                		}
                		System.out.println(matched);
                	}
                }
            	
            	// A folder is taken when its name equals the entry's last part with every space
            	// removed, or when a middle part matched its path. In both cases its full name
            	// must also equal tempPath. An entry whose last part equals mf.lf.user takes every
            	// folder.
            	if(fold.getName().equals(parts[parts.length-1].replace(" ", "")) || matched || parts[parts.length-1].equals(mf.lf.user)) {
            		if(fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mf.lf.user)) {
                    	selectedPath.add(fold.getFullName());
                    	// Stop at the first matching entry so a folder picked by several entries
                    	// is listed only once.
                    	break;
                    }
            	}
            	
            	}
            	
           }
            
            for(int k = 0; k < selectedPath.size(); k++) {
            	        		
            		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
            		// mkdir creates only the last level, so a nested folder's directory appears
            		// only if its parent's directory already exists, either from an earlier entry
            		// or from an earlier run.
            		f.mkdir();
            	
            }
            Folder fol;
            for( int i= 0; i < selectedPath.size(); i++) {
            	// Checked once per selected folder and again per message. 50 saved files or a
            	// cleared state ends the whole run.
            	if(state && fileCount < 50 ) {
            for (Folder folder : folders) {
                try {
                	value = false;
                	folderPath = folder.getFullName();
                	
                	// Folders with no messages are skipped, though their directory was already
                	// made above.
                	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
            	System.out.println("download this "+folder.getName());
            	fileName.setText(folder.getFullName());
        		
				 fol = store.getFolder(folder.getFullName());
				// If opening fails, reconnect and try once more. A second failure reaches the
				// catch at the end of this folder, which logs it and moves on.
				try {
				 fol.open(Folder.READ_ONLY);
				}catch(Exception e) {
					store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
					fol.open(Folder.READ_ONLY);
				}
				
                Message[] messages = fol.getMessages();
               
                System.out.println(messages.length+"=========");
                totalMessages = messages.length;
                
                int count = 0;
                 per = 0;
    			pb.setValue(per);
                        for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                        	try { 
                           startTime = System.nanoTime();
                           if(state && fileCount < 50 ) {
                            // Messages that fail checkDate are neither saved nor counted toward
                            // the cap.
                            if(checkDate(messages[i1].getSentDate())) {
                        	count++;
                          
                            try {
                            	
							// If reading the subject throws, subject keeps the value it held
							// before.
							subject = messages[i1].getSubject();
                            if(subject == null) subject = "No Subject";
                            }catch (Exception e) {
                            	
                            }
                           
                        	fileName.setText(folder.getFullName()+" [ "+subject+" ] ");
                        	
                        	// Mode 1 appends the sent date and mode 2 the first sender. Mode 3
                        	// replaces the subject with a fixed name, so files differ only by the
                        	// numbering below. Any other value keeps the bare subject.
                        	if(mf.namingSelectedIndex == 1) {
								try {
									
									SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
									// Day-month-year with dashes, giving "Hello(dd-MM-yyyy)" with
									// no slash in the name. A missing date makes format throw and
									// appends "no Date" without parentheses, as in "Hellono Date".
									String tempDate = df.format(messages[i1].getSentDate());	
									subject = subject+"("+tempDate+")";
							}catch(Exception e) {
									subject = subject+"no Date";
								}
									
								
							}else if(mf.namingSelectedIndex == 2) {
								try {
									Address[] tempFrom = messages[i1].getFrom();
									// Uses the address's string form, so angle brackets are
									// stripped below. A null or empty From array throws and
									// appends "no Sender".
									subject = subject +"("+tempFrom[0]+")";
								}catch(Exception e) {
									subject = subject+"no Sender";
								}
							}else if(mf.namingSelectedIndex == 3) {
								
								subject = "MailVault";
							}
							
							// Removes \ / : * ? " < > |, the characters Windows forbids in file
							// names. It runs after the suffixes so those are cleaned too, turning
							// "Hi(Bob <b>)" into "Hi(Bob b)".
							subject = subject.replaceAll("[\\\\/:*?\"<>|]", ""); 
							// Full names use '/' between levels, and it is swapped for the local
							// separator so the file lands in the directory made above.
							File emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
									   File.separator + subject +".eml");

							// Number the file until its name is free
							num = 0;
							// Gives Hello.eml, then Hello(1).eml, Hello(2).eml. A file left by an
							// earlier run is never overwritten.
							while(emailFile.exists()) {
								num++;
								emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
										   File.separator + subject + "("+num+")" +".eml");
								}
							
							FileOutputStream fop = new FileOutputStream(emailFile);
						
							// Writes the whole message, headers and body, in RFC 822 form.
							messages[i1].writeTo(fop);
							
							fop.close();
							// count includes only messages that passed checkDate, while
							// totalMessages includes all of them. With 200 messages and 50
							// passing, the bar ends at 25. Integer division gives 33 for 1 of 3.
							per = count*100/totalMessages;
							
							pb.setValue(per);
							endTime = System.nanoTime();
							// Nanoseconds to messages per minute: 0.5 s for one message gives 1e9
							// / 5e8 = 2 per second, times 60 = 120. It is measured per message, so
							// the label shows only the latest rate.
							itemsPerSec = (1000000000.0 / (endTime - startTime)) * 60;
							speedLabel.setText(df2.format(itemsPerSec)+" Emails/min");
							fileCount++;
							
							// Row 0, column 2 shows the running saved count. Column 1 was set to
							// the status text at the start.
							tableModel.setValueAt(fileCount, 0, 2);
                            	
                            }
							
							}
							
							} catch(FolderClosedException e) {
								// The folder closed mid-download. Keep asking until the user
								// aborts or the folder reopens.
								logger.warning(e.getMessage());
								boolean connection = true;
								do { 
								// Button 0 is Resume and 1 is Abort. Closing the dialog returns
								// -1, which the check below treats like Resume.
								int reslt = JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection", "MailVault Gmail Backup Tool",
						        	    JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,
						        	    new String[]{"Resume","Abort"},0);
						     System.out.println(reslt);
						     
					       if(reslt <= 0) {
					    	   
					    	   try {
					    		   Socket sock = new Socket(); 
								    // A plain TCP connect to port 80 with a 3000 ms timeout tests
								    // for a network. If it or the reopen throws, the loop shows
								    // the dialog again.
								    InetSocketAddress add = new InetSocketAddress("www.google.com", 80); 
								    sock.connect(add,3000); 
								    
								    try {
										 folder.open(Folder.READ_ONLY);
										 }catch(Exception e1) {
											 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
											 folder.open(Folder.READ_ONLY);
										 }
										 // The array is refetched from the reopened folder, but n
										 // keeps the length taken when the loop started.
										 messages = folder.getMessages();
										
									// Step back so the loop's increment retries the same message.
									i1--;
									connection = false;
									    	   
					    	   }catch(Exception ex) {
					    		 connection = true;  
					    	   }
					       
									}
					       else if(reslt <= 1) {
					    	   
					       // Clearing state makes every remaining message and folder be skipped by
					       // the checks above.
					       state = false;
									connection = false;
									
					       }
					      
					}while(connection);
								
							}
							catch(StoreClosedException e) {
								// The store is reconnected, but i1 is not stepped back, so the
								// message that hit this is not retried.
								store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
							}
                        }
                            // Set after each folder, so the bar shows 100 between folders whatever
                            // count reached.
                            pb.setValue(100);
                        
                }

            } catch(Exception e) {
           	 // Any other failure for this folder is logged and the scan moves on to the next
           	 // folder.
           	 logger.warning(e.getMessage());
           
            }
            }
            	}
            }
        } catch (NoSuchProviderException e) {

            // Exit status 1: no provider for imaps.
            e.printStackTrace();

            System.exit(1);

        } catch (MessagingException e) {

            e.printStackTrace();

            // Exit status 2: connecting, listing or another messaging step outside the per-folder
            // handling failed.
            System.exit(2);

        }
		
       }
      
       else if(emailFormatSelected == 2) {
    	   
       	    Properties props = System.getProperties();

       	    props.setProperty("mail.store.protocol", "imaps");

       	    try {

       	        Session session = Session.getDefaultInstance(props, null);

       	        Store store = session.getStore("imaps");

       	        store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

       	        System.out.println(store);


       	        Folder[] folders = store.getDefaultFolder().list("*");
       	        
       	        File temp = null;
       	        
       	            // Same selection rules as for format 0.
       	            for (Folder fold : folders) {
       	            	String tempPath = null;
       	            	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
       	            		boolean matched = false;
       	               	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
       	           	  for(int x = 0; x < parts.length; x++) {
       	                	if(fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
       	                		for(int z = 1; z <= x; z++) {
       	                			if(z == 1) {
       	                				tempPath = parts[z].replaceFirst(" ", "");
       	                					
       	                			}else {
       	                				tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");
       	                			}
       	                		}
       	                		
       	                		if(tempPath.equals(fold.getFullName())) {
       	                			matched = true;
       	                			break;
       	                		}
       	                		System.out.println(matched);
       	                	}
       	                }
       	            	
       	            	if(fold.getName().equals(parts[parts.length-1].replace(" ", "")) || matched || parts[parts.length-1].equals(mf.lf.user)) {
       	            		if(fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mf.lf.user)) {
       	                    	selectedPath.add(fold.getFullName());
       	                    	break;
       	                    }
       	            	}
       	            
       	            	}
       	           }
       	            
       	        for(int k = 0; k < selectedPath.size(); k++) {
       	        		
       	        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
       	        		f.mkdir();
       	        	
       	        }
       		
       	        Folder fol;
                
                for( int i= 0; i < selectedPath.size(); i++) {
                	if(state && fileCount < 50 ) {
                for (Folder folder : folders) {
                    try {
                    	value = false;
                    	folderPath = folder.getFullName();
                    	
                    	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                	System.out.println("download this "+folder.getName());
                	fileName.setText(folder.getFullName());
            		
    				 fol = store.getFolder(folder.getFullName());
    				 try {
    				 fol.open(Folder.READ_ONLY);
    				 }catch(Exception e) {
    					 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
    					 fol.open(Folder.READ_ONLY);
    				 }
                    Message[] messages = fol.getMessages();
                   
                    System.out.println(messages.length+"=========");
                   
                    totalMessages = messages.length;
                    
                    int count = 0;
                            // This branch does not reset the bar at the start of a folder or set
                            // it to 100 at the end.
                            for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                            	try {
                            		startTime = System.nanoTime();
                            		if(state && fileCount < 50 ) {
                                if(checkDate(messages[i1].getSentDate())) {
                            	count++;
                          
                                try {
                                	
								subject = messages[i1].getSubject();
                                if(subject == null) subject = "No Subject";
                                } catch (Exception e) {
                                	
                                }
                            
                            	fileName.setText(folder.getFullName()+" [ "+subject+" ] ");
                            	
                            	if(mf.namingSelectedIndex == 1) {
    								try {
    									
    									SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
    									String tempDate = df.format(messages[i1].getSentDate());	
    									subject = subject+"("+tempDate+")";
    							}catch(Exception e) {
    									subject = subject+"no Date";
    								}
    									
    								
    							}else if(mf.namingSelectedIndex == 2) {
    								try {
    									Address[] tempFrom = messages[i1].getFrom();
    									subject = subject +"("+tempFrom[0]+")";
    								}catch(Exception e) {
    									subject = subject+"no Sender";
    								}
    							}else if(mf.namingSelectedIndex == 3) {
    								
    								subject = "MailVault";
    							}
                            	
                            	subject = subject.replaceAll("[\\\\/:*?\"<>|]", ""); 
    							File emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
    									   File.separator + subject +".msg");
    							
    							num = 0;
    							while(emailFile.exists()) {
    								num++;
    								emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
    										   File.separator + subject + "("+num+")" +".msg");
    								}
								
                              // Each message passes through temp.eml in mf.tempFolderPath, which
                              // is overwritten for every message.
                              FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
                              messages[i1].writeTo(f);
                              f.close();
                              MailMessage eml = MailMessage.load(mf.tempFolderPath+File.separator+"temp.eml");          
                              // Aspose loads the raw copy and saves it as a Unicode MSG at the
                              // numbered path.
                              eml.save(emailFile.getAbsolutePath(), SaveOptions.getDefaultMsgUnicode()); 
                            	 
								per = count*100/totalMessages;
								
								pb.setValue(per);
								endTime = System.nanoTime();
								itemsPerSec = (1000000000.0 / (endTime - startTime)) * 60;
								speedLabel.setText(df2.format(itemsPerSec)+" Emails/min");
								fileCount++;
								
								tableModel.setValueAt(fileCount, 0, 2);
                            	
                                }
								
								}
								
								}catch(FolderClosedException e) {
									logger.warning(e.getMessage());
									boolean connection = true;
									do { 
									int reslt = JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection", "MailVault Gmail Backup Tool",
							        	    JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,
							        	    new String[]{"Resume","Abort"},0);
							     System.out.println(reslt);
							     
						       if(reslt <= 0) {
						    	   
						    	   try {
						    		   Socket sock = new Socket(); 
									    InetSocketAddress add = new InetSocketAddress("www.google.com", 80); 
									    sock.connect(add,3000); 
									    
									    try {
											 folder.open(Folder.READ_ONLY);
											 }catch(Exception e1) {
												 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
												 folder.open(Folder.READ_ONLY);
											 }
											 messages = folder.getMessages();
											
										// Retries the same message after the folder reopens.
										i1--;
										connection = false;
										    	   
						    	   }catch(Exception ex) {
						    		 connection = true;  
						    	   }
						       
										}
						       else if(reslt <= 1) {
						    	   
						       state = false;
										connection = false;
										
						       }
									
								} while(connection);
									
								}
								catch(StoreClosedException e){
									// The message that hit this is not retried.
									store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
								}
                            }
                                
                        }

                    } catch(Exception e) {
                   	 logger.warning(e.getMessage());
                   
                    }
                    }
                	}
                }
                
       	    } catch (NoSuchProviderException e) {

       	        e.printStackTrace();

       	        System.exit(1);

       	    } catch (MessagingException e) {

       	        e.printStackTrace();

       	        System.exit(2);

       	    }
    	   
       } 
       
       else if( emailFormatSelected == 1) {  
      
     	Properties props = System.getProperties();

    	props.setProperty("mail.store.protocol", "imaps");

    	try {

    	    Session session = Session.getDefaultInstance(props, null);

    	    Store store = session.getStore("imaps");

    	    store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

    	    System.out.println(store);


    	    Folder[] folders = store.getDefaultFolder().list("*");
    	    
    	    File temp = null;
    	    
    	        for (Folder fold : folders) {
    	        	String tempPath = null;
    	        	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
    	        		
    	        		boolean matched = false;
    	           	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
    	       	for(int x = 0; x < parts.length; x++) {
    	            	if(fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
    	            		for(int z = 1; z <= x; z++) {
    	            			if(z == 1) {
    	            				tempPath = parts[z].replaceFirst(" ", "");
    	            					
    	            			}else {
    	            				tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");
    	            			}
    	            		}
    	            		
    	            		if(tempPath.equals(fold.getFullName())) {
    	            			matched = true;
    	            			break;
    	            		}
    	            		System.out.println(matched);
    	            	}
    	            }
    	        	
    	        	if(fold.getName().equals(parts[parts.length-1].replace(" ", "")) || matched || parts[parts.length-1].equals(mf.lf.user)) {
    	        		if(fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mf.lf.user)) {
    	                	selectedPath.add(fold.getFullName());
    	                	break;
    	                }
    	        	}
    	        	
    	        	}
    	        
    	        }
    	        
    	        for(int k = 0; k < selectedPath.size(); k++) {
          	        		
          	        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
          	        		f.mkdir();
          	        	
          	        }
          		
          	        Folder fol;
                  
                  for( int i= 0; i < selectedPath.size(); i++) {
                  	if(state && fileCount < 50 ) {
                  for (Folder folder : folders) {
                      try {
                      	value = false;
                      	folderPath = folder.getFullName();
                      	
                      	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                  	System.out.println("download this "+folder.getName());
                  	fileName.setText(folder.getFullName());
              		
      				 fol = store.getFolder(folder.getFullName());
      				try {
      				 fol.open(Folder.READ_ONLY);
      				}catch(Exception e) {
    					 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
    					 fol.open(Folder.READ_ONLY);
    				 }
                      Message[] messages = fol.getMessages();
                     
                      System.out.println(messages.length+"=========");
                     
                      totalMessages = messages.length;
                      
                      int count = 0;
                              for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                              	try { 
                              		startTime = System.nanoTime();
                              		if(state && fileCount < 50 ) {
                                  if(checkDate(messages[i1].getSentDate())) {
                              	count++;
                            
                                  try {
                                  	
  								subject = messages[i1].getSubject();
                                  if(subject == null) subject = "No Subject";
                                  }catch (Exception e) {
                                  	
                                  }
                            	  fileName.setText(folder.getFullName()+" [ "+subject+" ] ");
                            	  
                              	if(mf.namingSelectedIndex == 1) {
      								try {
      									
      									SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
      									String tempDate = df.format(messages[i1].getSentDate());	
      									subject = subject+"("+tempDate+")";
      							}catch(Exception e) {
      									subject = subject+"no Date";
      								}
      									
      								
      							}else if(mf.namingSelectedIndex == 2) {
      								try {
      									Address[] tempFrom = messages[i1].getFrom();
      									subject = subject +"("+tempFrom[0]+")";
      								}catch(Exception e) {
      									subject = subject+"no Sender";
      								}
      							}else if(mf.namingSelectedIndex == 3) {
      								
      								subject = "MailVault";
      							}
      							
      							subject = subject.replaceAll("[\\\\/:*?\"<>|]", ""); 
      							File emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
      									   File.separator + subject +".emlx");

      							num = 0;
  								while(emailFile.exists()) {
  									num++;
  									emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
  											   File.separator + subject + "("+num+")" +".emlx");
  									}
  								
  								FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
  		                          messages[i1].writeTo(f);
  		                          f.close();
  		                          MailMessage eml = MailMessage.load(mf.tempFolderPath+File.separator+"temp.eml");
  		                          
  		                          // The EMLX save type makes Aspose write the .emlx layout at the
  		                          // numbered path.
  		                          EmlSaveOptions options = new EmlSaveOptions(MailMessageSaveType.getEmlxFormat());
  		                        eml.save(emailFile.getAbsolutePath(),options); 
                              	 
  								per = count*100/totalMessages;
  								
  								pb.setValue(per);
  								endTime = System.nanoTime();
  								itemsPerSec = (1000000000.0 / (endTime - startTime)) * 60;
  								speedLabel.setText(df2.format(itemsPerSec)+" Emails/min");
  								fileCount++;
  								
  								tableModel.setValueAt(fileCount, 0, 2);
  								
  								}
  								
  								}
  								
  								}catch(FolderClosedException e) {
  									logger.warning(e.getMessage());
  									boolean connection = true;
  									do { 
  									int reslt = JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection", "MailVault Gmail Backup Tool",
  							        	    JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,
  							        	    new String[]{"Resume","Abort"},0);
  							     System.out.println(reslt);
  							     
  						       if(reslt <= 0) {
  						    	   
  						    	   try {
  						    		   Socket sock = new Socket(); 
  									    InetSocketAddress add = new InetSocketAddress("www.google.com", 80); 
  									    sock.connect(add,3000); 
  									    
  									    try {
  											 folder.open(Folder.READ_ONLY);
  											 }catch(Exception e1) {
  												 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
  												 folder.open(Folder.READ_ONLY);
  											 }
  											 messages = folder.getMessages();
  											
  										i1--;
  										connection = false;
  										    	   
  						    	   }catch(Exception ex) {
  						    		 connection = true;  
  						    	   }
  						       
  										}
  						       else if(reslt <= 1) {
  						    	   
  						       state = false;
  										connection = false;
  										
  						       }
  								
  								} while(connection);
  									
  								}
  								catch(StoreClosedException e){
									store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
  								}
                              }
                                  
                          }

                      } catch(Exception e) {
                     	 logger.warning(e.getMessage());
                      }
                      }
                  	}
                  }
    	    } catch (NoSuchProviderException e) {

    	        e.printStackTrace();

    	        System.exit(1);

    	    } catch (MessagingException e) {

    	        e.printStackTrace();

    	        System.exit(2);

    	    }
       } 
       
       else if( emailFormatSelected == 5) {  
           
       	Properties props = System.getProperties();

      	props.setProperty("mail.store.protocol", "imaps");

      	try {

      	    Session session = Session.getDefaultInstance(props, null);

      	    Store store = session.getStore("imaps");

      	    store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

      	    System.out.println(store);


      	    Folder[] folders = store.getDefaultFolder().list("*");
      	    
      	    File temp = null;
      	    
      	        for (Folder fold : folders) {
      	        	String tempPath = null;
      	        	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
      	        		
      	        		boolean matched = false;
      	           	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
      	       	for(int x = 0; x < parts.length; x++) {
      	            	if(fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
      	            		for(int z = 1; z <= x; z++) {
      	            			if(z == 1) {
      	            				tempPath = parts[z].replaceFirst(" ", "");
      	            					
      	            			}else {
      	            				tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");
      	            			}
      	            		}
      	            		
      	            		if(tempPath.equals(fold.getFullName())) {
      	            			matched = true;
      	            			break;
      	            		}
      	            		System.out.println(matched);
      	            	}
      	            }
      	        	
      	        	if(fold.getName().equals(parts[parts.length-1].replace(" ", "")) || matched || parts[parts.length-1].equals(mf.lf.user)) {
      	        		if(fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mf.lf.user)) {
      	                	selectedPath.add(fold.getFullName());
      	                	break;
      	                }
      	        	}
      	        	
      	        	}
      	        
      	        }
      	        
      	        for(int k = 0; k < selectedPath.size(); k++) {
            	        		
            	        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
            	        		f.mkdir();
            	        	
            	        }
            		
            	        Folder fol;
                    
                    for( int i= 0; i < selectedPath.size(); i++) {
                    	if(state && fileCount < 50 ) {
                    for (Folder folder : folders) {
                        try {
                        	value = false;
                        	folderPath = folder.getFullName();
                        	
                        	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                    	System.out.println("download this "+folder.getName());
                    	fileName.setText(folder.getFullName());
                		
        				 fol = store.getFolder(folder.getFullName());
        				try {
        				 fol.open(Folder.READ_ONLY);
        				}catch(Exception e) {
        					 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
        					 fol.open(Folder.READ_ONLY);
        				 }
                        Message[] messages = fol.getMessages();
                       
                        System.out.println(messages.length+"=========");
                       
                        totalMessages = messages.length;
                        
                        int count = 0;
                                for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                                	try { 
                                		startTime = System.nanoTime();
                                		if(state && fileCount < 50 ) {
                                    if(checkDate(messages[i1].getSentDate())) {
                                	count++;
                              
                                    try {
                                    	
  								subject = messages[i1].getSubject();
                                    if(subject == null) subject = "No Subject";
                                    }catch (Exception e) {
                                    	
                                    }
                                	fileName.setText(folder.getFullName()+" [ "+subject+" ] ");
                                	
                                	if(mf.namingSelectedIndex == 1) {
        								try {
        									
        									SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        									String tempDate = df.format(messages[i1].getSentDate());	
        									subject = subject+"("+tempDate+")";
        							}catch(Exception e) {
        									subject = subject+"no Date";
        								}
        									
        								
        							}else if(mf.namingSelectedIndex == 2) {
        								try {
        									Address[] tempFrom = messages[i1].getFrom();
        									subject = subject +"("+tempFrom[0]+")";
        								}catch(Exception e) {
        									subject = subject+"no Sender";
        								}
        							}else if(mf.namingSelectedIndex == 3) {
        								
        								subject = "MailVault";
        							}
        							
        							subject = subject.replaceAll("[\\\\/:*?\"<>|]", ""); 
        							File emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
        									   File.separator + subject +".html");
        							
        							num = 0;
      								while(emailFile.exists()) {
      									num++;
      									emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
      											   File.separator + subject + "("+num+")" +".html");
      									}
      								
      								FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
      		                          messages[i1].writeTo(f);
      		                          f.close();
                              	
                              	File inputFile = new File(mf.tempFolderPath+File.separator+"temp.eml");
                              	// createHtml reads the temp copy and writes emailFile before the
                              	// next message overwrites temp.eml.
                              	createHtml(inputFile,emailFile);
                              	 
      								per = count*100/totalMessages;
      								
      								pb.setValue(per);
      								endTime = System.nanoTime();
      								itemsPerSec = (1000000000.0 / (endTime - startTime)) * 60;
      								speedLabel.setText(df2.format(itemsPerSec)+" Emails/min");
      								fileCount++;
      								
      								tableModel.setValueAt(fileCount, 0, 2);
      								
      								}
      								
      								}
      								
      								}catch(FolderClosedException e) {
      									logger.warning(e.getMessage());
      									boolean connection = true;
      									do { 
      									int reslt = JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection", "MailVault Gmail Backup Tool",
      							        	    JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,
      							        	    new String[]{"Resume","Abort"},0);
      							     System.out.println(reslt);
      							     
      						       if(reslt <= 0) {
      						    	   
      						    	   try {
      						    		   Socket sock = new Socket(); 
      									    InetSocketAddress add = new InetSocketAddress("www.google.com", 80); 
      									    sock.connect(add,3000); 
      									    
      									    try {
      											 folder.open(Folder.READ_ONLY);
      											 }catch(Exception e1) {
      												 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
      												 folder.open(Folder.READ_ONLY);
      											 }
      											 messages = folder.getMessages();
      											
      										i1--;
      										connection = false;
      										    	   
      						    	   }catch(Exception ex) {
      						    		 connection = true;  
      						    	   }
      						       
      										}
      						       else if(reslt <= 1) {
      						    	   
      						       state = false;
      										connection = false;
      										
      						       }
      									
      								}while(connection);
      								
      								}
      								catch(StoreClosedException e) {
										store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
      								}
                                }
                                    
                            }

                        } catch(Exception e) {
                       	 logger.warning(e.getMessage());
                       
                        }
                        }
                    	}
                    }
       	    } catch (NoSuchProviderException e) {

       	        e.printStackTrace();

       	        System.exit(1);

       	    } catch (MessagingException e) {

       	        e.printStackTrace();

       	        System.exit(2);

       	    }
    	   
       } 
       
       else if( emailFormatSelected == 6) {  
           
       	Properties props = System.getProperties();

      	props.setProperty("mail.store.protocol", "imaps");

      	try {

      	    Session session = Session.getDefaultInstance(props, null);

      	    Store store = session.getStore("imaps");

      	    store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

      	    System.out.println(store);


      	    Folder[] folders = store.getDefaultFolder().list("*");
      	    
      	    File temp = null;
      	    
      	        for (Folder fold : folders) {
      	        	String tempPath = null;
      	        	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
      	        		
      	        		boolean matched = false;
      	           	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
      	       	  for(int x = 0; x < parts.length; x++) {
      	            	if(fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
      	            		for(int z = 1; z <= x; z++) {
      	            			if(z == 1) {
      	            				tempPath = parts[z].replaceFirst(" ", "");
      	            					
      	            			}else {
      	            				tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");
      	            			}
      	            		}
      	            		
      	            		if(tempPath.equals(fold.getFullName())) {
      	            			matched = true;
      	            			break;
      	            		}
      	            		System.out.println(matched);
      	            	}
      	            }
      	        	
      	        	if(fold.getName().equals(parts[parts.length-1].replace(" ", "")) || matched || parts[parts.length-1].equals(mf.lf.user)) {
      	        		if(fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mf.lf.user)) {
      	                	selectedPath.add(fold.getFullName());
      	                	break;
      	                }
      	        	}
      	        	
      	        	}
      	        
      	        }
      	        
      	        for(int k = 0; k < selectedPath.size(); k++) {
            	        		
            	        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
            	        		f.mkdir();
            	        	
            	        }
            		
            	        Folder fol;
                    
                    for( int i= 0; i < selectedPath.size(); i++) {
                    	if(state && fileCount < 50 ) {
                    for (Folder folder : folders) {
                        try {
                        	value = false;
                        	folderPath = folder.getFullName();
                        	
                        	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                    	System.out.println("download this "+folder.getName());
                    	fileName.setText(folder.getFullName());
                		
        				 fol = store.getFolder(folder.getFullName());
        				try {
        				 fol.open(Folder.READ_ONLY);
        				}catch(Exception e) {
        					 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
        					 fol.open(Folder.READ_ONLY);
        				 }
                        Message[] messages = fol.getMessages();
                       
                        System.out.println(messages.length+"=========");
                       
                        totalMessages = messages.length;
                        
                        int count = 0;
                        
                                for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                                	try { 
                                		startTime = System.nanoTime();
                                		if(state && fileCount < 50 ) {
                                    if(checkDate(messages[i1].getSentDate())) {
                                	count++;
                              
                                    try {
                                    	
  								subject = messages[i1].getSubject();
                                    if(subject == null) subject = "No Subject";
                                    }catch (Exception e) {
                                    	
                                    }
                                	fileName.setText(folder.getFullName()+" [ "+subject+" ] ");
                                	
                                	if(mf.namingSelectedIndex == 1) {
        								try {
        									
        									SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        									String tempDate = df.format(messages[i1].getSentDate());	
        									subject = subject+"("+tempDate+")";
        							}catch(Exception e) {
        									subject = subject+"no Date";
        								}
        									
        								
        							}else if(mf.namingSelectedIndex == 2) {
        								try {
        									Address[] tempFrom = messages[i1].getFrom();
        									subject = subject +"("+tempFrom[0]+")";
        								}catch(Exception e) {
        									subject = subject+"no Sender";
        								}
        							}else if(mf.namingSelectedIndex == 3) {
        								
        								subject = "MailVault";
        							}
        							
        							subject = subject.replaceAll("[\\\\/:*?\"<>|]", ""); 
        							File emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
         									   File.separator + subject +".pdf");
         							
         							num = 0;
       								while(emailFile.exists()) {
       									num++;
       									emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
       											   File.separator + subject + "("+num+")" +".pdf");
       									}
        							
        							FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
        	                        messages[i1].writeTo(f);
        	                        f.close();
                              	
                              	File inputFile = new File(mf.tempFolderPath+File.separator+"temp.eml");
                              	// createPdf reads the temp copy and writes emailFile before the
                              	// next message overwrites temp.eml.
                              	createPdf(inputFile,emailFile);
                              	 
      								per = count*100/totalMessages;
      								
      								pb.setValue(per);
      								endTime = System.nanoTime();
      								itemsPerSec = (1000000000.0 / (endTime - startTime)) * 60;
      								speedLabel.setText(df2.format(itemsPerSec)+" Emails/min");
      								fileCount++;
      								
      								tableModel.setValueAt(fileCount, 0, 2);
      								
      								}
      								
      								}
      								
      								}catch(FolderClosedException e) {
      									logger.warning(e.getMessage());
      									boolean connection = true;
      									do { 
      									int reslt = JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection", "MailVault Gmail Backup Tool",
      							        	    JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,
      							        	    new String[]{"Resume","Abort"},0);
      							     System.out.println(reslt);
      							     
      						       if(reslt <= 0) {
      						    	   
      						    	   try {
      						    		   Socket sock = new Socket(); 
      									    InetSocketAddress add = new InetSocketAddress("www.google.com", 80); 
      									    sock.connect(add,3000); 
      									    
      									    try {
      											 folder.open(Folder.READ_ONLY);
      											 }catch(Exception e1) {
      												 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
      												 folder.open(Folder.READ_ONLY);
      											 }
      											 messages = folder.getMessages();
      											
      										i1--;
      										connection = false;
      										    	   
      						    	   }catch(Exception ex) {
      						    		 connection = true;  
      						    	   }
      						       
      										}
      						       else if(reslt <= 1) {
      						    	   
      						       state = false;
      						       
      										connection = false;
      										
      						       }
      									
      								}while(connection);
      								
      								}
      								catch(StoreClosedException e){
										store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
      								}
                                }
                                    
                            }

                        } catch(Exception e) {
                       	 logger.warning(e.getMessage());
                       
                        }
                        }
                    	}
                    }
       	    } catch (NoSuchProviderException e) {

       	        e.printStackTrace();

       	        System.exit(1);

       	    } catch (MessagingException e) {

       	        e.printStackTrace();

       	        System.exit(2);

       	    }
    	   
       } 
       
       else if(emailFormatSelected == 4) {
        	
            Properties props = System.getProperties();
            FolderInfo fi = null;
            FolderInfo fiFolder = null;
            props.setProperty("mail.store.protocol", "imaps");

            try {

                Session session = Session.getDefaultInstance(props, null);

                Store store = session.getStore("imaps");

                store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

                System.out.println(store);


                Folder[] folders = store.getDefaultFolder().list("*");
                
                File temp = null;
                
                for (Folder fold : folders) {
                	String tempPath = null;
                	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
                		boolean matched = false;
                   	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
               	for(int x = 0; x < parts.length; x++) {
                    	if(fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
                    		for(int z = 1; z <= x; z++) {
                    			if(z == 1) {
                    				tempPath = parts[z].replaceFirst(" ", "");
                    					
                    			}else {
                    				tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");
                    			}
                    		}
                    		
                    		if(tempPath.equals(fold.getFullName())) {
                    			matched = true;
                    			break;
                    		}
                    		System.out.println(matched);
                    	}
                    }
                	
                	if(fold.getName().equals(parts[parts.length-1].replace(" ", "")) || matched || parts[parts.length-1].equals(mf.lf.user)) {
                		if(fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mf.lf.user)) {
                        	selectedPath.add(fold.getFullName());
                        	break;
                        }
                	}
                 
                	}
                
               }
                
                	// Top-level IMAP folders are added directly under the PST root.
                	fi = pst.getRootFolder();
                
                Folder fol;
                
                for( int i= 0; i < selectedPath.size(); i++) {
                	// PST runs allow 100 messages, twice the limit of the file formats.
                	if(state && fileCount < 100) {
                for (Folder folder : folders) {
                    try {
                    	 // Reset for every folder scanned, not only the one that matches.
                    	 per = 0;
                     	
                     	pb.setValue(per);
                    	// There is no message-count check here, so empty folders are still created
                    	// in the PST.
                    	if(folder.getFullName().equals(selectedPath.get(i))) {
                    	System.out.println("download this "+folder.getName());
                    	fileName.setText(folder.getFullName());
                    	
                    	// Nested folders go below their parent folder in the PST
                    	if(folder.getFullName().contains("/")) {
                    		String[] parts = folder.getFullName().split("/");
                    		// For "Projects/Alpha/Q1", par is "Alpha" and the parent path passed
                    		// on is "Projects/Alpha".
                    		String par = parts[parts.length-2];
                        	FolderInfoCollection ficRoot = pst.getRootFolder().getSubFolders();
                            search(ficRoot,par,folder.getFullName().replace("/"+folder.getName(),""));
                            // lastFolderPST is read right after search, so by then it must hold
                            // the parent folder. That parent must already be in the PST, which
                            // holds only when parents precede children in selectedPath.
                            fiFolder = lastFolderPST.addSubFolder(folder.getName());
                    	}else {
                    		fiFolder =fi.addSubFolder(folder.getName());
                    		// The root becomes the parent reference after a top-level folder.
                    		lastFolderPST = fi;
                    	}
                		
        				 fol = store.getFolder(folder.getFullName());
        				try {
        				 fol.open(Folder.READ_ONLY);
        				}catch(Exception e) {
        					 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
        					 fol.open(Folder.READ_ONLY);
        				 }
                        Message[] messages = fol.getMessages();
                       
                        System.out.println(messages.length+"=========");
                       
                        totalMessages = messages.length;
                        
                        int count = 0;
          
                                for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                                	try { 
                                	
                                	startTime = System.nanoTime();
                                if(state && fileCount < 100 ) {
                                    if(checkDate(messages[i1].getSentDate())) {
                                	count++;
                                
                                	try {
                               	subject = messages[i1].getSubject();
                                // A null subject throws here and becomes "No Subject". The subject
                                // is only shown in the label, since PST entries need no file name.
                                subject = subject.replaceAll("[\\\\/:*?\"<>|]", "");
						
                            }catch (Exception e) {
                            	subject = "No Subject";
                            }

                            	fileName.setText(folder.getFullName()+" ["+subject+"]");
                            	FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
                                messages[i1].writeTo(f);
                                f.close();
                                
                                MailMessage eml = MailMessage.load(mf.tempFolderPath+File.separator+"temp.eml");
                                MapiMessage mapiMsg = MapiMessage.fromMailMessage(eml);
         						// Converted to MAPI form and added to the PST folder created for
         						// this IMAP folder.
         						fiFolder.addMessage(mapiMsg);
                                
         						per = count*100/totalMessages;
     							pb.setValue(per);
     								endTime = System.nanoTime();
     								itemsPerSec = (1000000000.0 / (endTime - startTime)) * 60;
     								speedLabel.setText(df2.format(itemsPerSec)+" Emails/min");
     								fileCount++;
     								
     								tableModel.setValueAt(fileCount, 0, 2);
     								
     								System.out.println(count+"");
                                  }
								
								}
								
								}catch(FolderClosedException e) {
									logger.warning(e.getMessage());
									boolean connection = true;
									do { 
									int reslt = JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection", "MailVault Gmail Backup Tool",
							        	    JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,
							        	    new String[]{"Resume","Abort"},0);
							     System.out.println(reslt);
							     
						       if(reslt <= 0) {
						    	   
						    	   try {
						    		   Socket sock = new Socket(); 
									    InetSocketAddress add = new InetSocketAddress("www.google.com", 80); 
									    sock.connect(add,3000); 
									    
									    try {
											 folder.open(Folder.READ_ONLY);
											 }catch(Exception e1) {
												 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
												 folder.open(Folder.READ_ONLY);
											 }
											 messages = folder.getMessages();
											
										i1--;
										connection = false;
										    	   
						    	   }catch(Exception ex) {
						    		 connection = true;  
						    	   }
						       
										}
						       else if(reslt <= 1) {
						    	   
						       state = false;
						       
										connection = false;
										
						       }
									
								}while(connection);
								
								}
								catch(StoreClosedException e){
									store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
								}
                            }
                            
                            // Set after each folder, whatever count reached.
                            pb.setValue(100);
                		
                        }

                    } catch(Exception e) {
                   	 logger.warning(e.getMessage());
                   
                    }
                    }
                	}
                }
                
            } catch (NoSuchProviderException e) {

                e.printStackTrace();

                System.exit(1);

            } catch (MessagingException e) {

                e.printStackTrace();

                System.exit(2);

            }
            
        }
        else {
       	
       FileWriter out = null;
       FileReader in = null;
       	
        Properties props = System.getProperties();

        props.setProperty("mail.store.protocol", "imaps");

        try {

            Session session = Session.getDefaultInstance(props, null);

            Store store = session.getStore("imaps");

            store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

            System.out.println(store);


            Folder[] folders = store.getDefaultFolder().list("*");
            
            for (Folder fold : folders) {
            	String tempPath = null;
            	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
            		boolean matched = false;
               	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
           	  for(int x = 0; x < parts.length; x++) {
                	if(fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
                		for(int z = 1; z <= x; z++) {
                			if(z == 1) {
                				tempPath = parts[z].replaceFirst(" ", "");
                					
                			}else {
                				tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");
                			}
                		}
                		
                		if(tempPath.equals(fold.getFullName())) {
                			matched = true;
                			break;
                		}
                		System.out.println(matched);
                	}
                }
            	
            	if(fold.getName().equals(parts[parts.length-1].replace(" ", "")) || matched || parts[parts.length-1].equals(mf.lf.user)) {
            		if(fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mf.lf.user)) {
                    	selectedPath.add(fold.getFullName());
                    	break;
                    }
            	}
            	
            	}
           }
            
        for(int k = 0; k < selectedPath.size(); k++) {
        	        	System.out.println(selectedPath.get(k));
        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
        		f.mkdir();
        	
        }
		
                Folder fol;
                
                for( int i= 0; i < selectedPath.size(); i++) {
                	if(state && fileCount < 50 ) {
                for (Folder folder : folders) {
                    try {
                    	// Reset for every folder scanned, not only the one that matches.
                    	per = 0;
                     	
                     	pb.setValue(per);
                    	value = false;
                    	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                    	System.out.println("download this "+folder.getFullName());
                    	fileName.setText(folder.getFullName());
                		
        				 fol = store.getFolder(folder.getFullName());
        				try {
        				 fol.open(Folder.READ_ONLY);
        				}catch(Exception e) {
        					 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
        					 fol.open(Folder.READ_ONLY);
        				 }
                        Message[] messages = fol.getMessages();
                       
                        System.out.println(messages.length+"=========");
                        totalMessages = messages.length;
                        if(totalMessages > 0) {
	                       // Opened in append mode, so running twice adds the messages again. The
	                       // file for "Projects/Alpha" is Emails/Projects/Alpha/Alpha.mbx.
	                       out = new FileWriter(mainFolderPath+File.separator+"Emails"+File.separator+folder.getFullName().replace('/', File.separatorChar)+
									   File.separator + folder.getName() +".mbx", true);
                        }
                        int count = 0;
        				
                                for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                                	try { 
                                		startTime = System.nanoTime();
                                		if(state && fileCount < 50 ) {
                                    if(checkDate(messages[i1].getSentDate())) {
                                	count++;
                                
                                    try {
                                    	subject = messages[i1].getSubject();
                                        // A null subject throws here and becomes "No Subject". It
                                        // is shown only in the label, because the mbox file is
                                        // named after the folder.
                                        subject = subject.replaceAll("[\\\\/:*?\"<>|]", "");
							
                                        }catch (Exception e) {
                                        	subject = "No Subject";
                                        }
                                    	
                                    	fileName.setText(folder.getFullName()+" ["+subject+"]");
                                    

    								 File temp = new File(mf.tempFolderPath+File.separator+"temp.eml");
    								 FileOutputStream f = new FileOutputStream(temp);
   		                               messages[i1].writeTo(f);
   		                               f.close();
   		                               
   		                               in = new FileReader(temp);
   		                             // mbox "From " separator line before each message
    								 out.write(System.lineSeparator()+System.lineSeparator()+"From "+today+" "+time+System.lineSeparator());

   									 int c;
   									 // Copies one char at a time. FileReader and FileWriter both
   									 // use the platform default charset.
   									 while((c = in.read()) != -1){
   											out.write(c);
   									    
   									 }
   									 in.close();
     								
     								per = count*100/totalMessages;
     								
     								pb.setValue(per);
     								endTime = System.nanoTime();
     								itemsPerSec = (1000000000.0 / (endTime - startTime)) * 60;
     								speedLabel.setText(df2.format(itemsPerSec)+" Emails/min");
     								fileCount++;
     								
     								tableModel.setValueAt(fileCount, 0, 2);
     								
     								System.out.println(count+"");
                                  }
								
								}
								
								}catch(FolderClosedException e) {
									logger.warning(e.getMessage());
									boolean connection = true;
									do { 
									int reslt = JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection", "MailVault Gmail Backup Tool",
							        	    JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,
							        	    new String[]{"Resume","Abort"},0);
							     System.out.println(reslt);
							     
						       if(reslt <= 0) {
						    	   
						    	   try {
						    		   Socket sock = new Socket(); 
									    InetSocketAddress add = new InetSocketAddress("www.google.com", 80); 
									    sock.connect(add,3000); 
									    
									    try {
											 folder.open(Folder.READ_ONLY);
											 }catch(Exception e1) {
												 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
												 folder.open(Folder.READ_ONLY);
											 }
											 messages = folder.getMessages();
											
										i1--;
										connection = false;
										    	   
						    	   }catch(Exception ex) {
						    		 connection = true;  
						    	   }
						       
										}
						       else if(reslt <= 1) {
						    	   
						       state = false;
						       
										connection = false;
										
						       }
									
								}while(connection);
								
								}
								catch(StoreClosedException e){
									store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
								}
                            }
                          
                            // Closed once per folder after its last message. The next folder opens
                            // its own writer.
                            out.close();
                		
                        }

                    } catch(Exception e) {
                   	 logger.warning(e.getMessage());
                   
                    }
                    }
                	}
                }

            } catch (NoSuchProviderException e) {

                e.printStackTrace();

                System.exit(1);

            } catch (MessagingException e) {

                e.printStackTrace();

                System.exit(2);

            }
            
}
		// Reached after every branch unless the branch exited the JVM.
		pb.setValue(100);
		}catch (Exception e) {
			// Failures outside the per-folder handling end the run and are only logged.
			logger.warning(e.getMessage());

		}
	}
	}
	
}
