/*
 * Downloads the messages of the selected IMAP folders from the Gmail IMAP server into per-folder
 * .eml files under an Emails directory, then packs that directory into a gzip-compressed tar
 * archive. The class runs as a thread. run() connects with the credentials in sv.lf, matches every
 * server folder against the comma-separated entries of sv.selectedModel, and saves each message
 * that passes checkDate under a name built by getFileName. Progress, speed, the current subject
 * and the saved count go to the shared MainFrame widgets, and sv.state works as a cancel flag
 * checked before each folder and message. getFileName reads folderPath, which run() sets for the
 * folder being downloaded, so it is only meaningful inside that loop.
 */
import com.chilkatsoft.CkTar;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class ZimbraFormat extends Thread{

   /**
    * The frame whose widgets, flags, counters and filter settings this thread both reads and
    * updates.
    */
   MainFrame sv;
    /**
     * num is the duplicate-name suffix counter used by getFileName; per is the progress percentage
     * within the current folder.
     */
    int num,per;
    DefaultTableModel tableModel;
    String folderPath;
    /**
     * startTime and endTime hold System.nanoTime readings around a single message; itemsPerMin is
     * derived from their difference.
     */
    double startTime,endTime,itemsPerMin;
    /**
     * Shows at most two decimals and drops a leading zero, so 123.456 prints as "123.46" and 0.5
     * as ".5".
     */
    DecimalFormat df2 = new DecimalFormat(".##");
    String fileName;
   

    /**
     * Shared by the connect step, the download loop (which reconnects it on failures) and the
     * final close.
     */
    Store store = null;
    Folder[] folders = null;
    
    /**
     * Full folder names with \ : * ? " < > | removed, the same form folderPath takes, so the two
     * can be compared with equals.
     */
    ArrayList<String> selectedPath;
    String emailFolderPath;
   
    /**
     * Adds a status row, but run() always writes to row 0, with the state in column 1 and the
     * saved count in column 2.
     */
    public ZimbraFormat(MainFrame svThis){
        sv=svThis;
        num=0;
        per=0;
        tableModel=(DefaultTableModel) sv.statusTable.getModel();//getting table model
        tableModel.addRow(new Object[]{});//adding new row in table
        selectedPath=new ArrayList<>();
        sv.pb.setValue(0); //setting progress bar value 0
    }
    
    public void run(){
        // The archive step later tars this directory, so everything saved here ends up in
        // Export.tgz.
        File emailFolder=new File(sv.mainFolderPath+File.separator+"Emails");
        emailFolder.mkdirs();//creating main email folder
        emailFolderPath=emailFolder.getAbsolutePath();//getting absolute path of emails folder

        try{
            //Getting Connection
            Properties props = System.getProperties();
            // System.getProperties is the JVM-wide property set, so this protocol setting stays in
            // effect for the whole process.
            props.setProperty("mail.store.protocol", "imaps");
            Session session = Session.getInstance(props, null);//creating session of Gmail
            store = session.getStore("imaps");//getting store
            store.connect("imap.gmail.com", sv.lf.user, sv.lf.pass);//starting connection
            sv.status.setText("Downloading");//indicating user connection is established
            tableModel.setValueAt(" Downloading", 0, 1);
            sv.stopButton.setEnabled(true);
            
 
            // The "*" pattern lists folders at every depth below the default folder, not just the
            // top level.
            folders=store.getDefaultFolder().list("*");
            sv.stopButton.setEnabled(true);//enabling stop button
        }catch (MessagingException ex) {
              Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
              // An empty array lets the matching and download loops do nothing, and state false
              // makes the table show "Canceled".
              folders = new Folder[0];
              sv.state = false;
             }
        
        for(Folder fold:folders){
            String tempPath =null;
            // Each selected entry is a comma-separated path whose first part is skipped and whose
            // remaining parts name the folder levels. For the entry "acct, Work, Reports" and a
            // folder named "Reports", tempPath becomes "Work/Reports" and matches the folder with
            // that full name.
            for(int i=0;i<sv.selectedModel.size();i++){
                boolean pathMatched = false;
                String parts[]=sv.selectedModel.get(i).toString().split(",");

                for(int x=0;x<parts.length;x++){
                   // Only the last part is compared with the folder's own name; replaceFirst
                   // removes just the one space that follows each comma.
                   if (x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))){
                     for ( int z =1;z<=x;z++){
                         if ( z == 1 ){
                             tempPath= parts[z].replaceFirst(" ", "");
                         }else{
                             tempPath= tempPath+"/"+parts[z].replaceFirst(" ", "");

                         }
                     }
                    if ( tempPath.equals(fold.getFullName())){
                        pathMatched = true;
                        break;
                    }                   
                   }             
                }
                // When the last part equals the user name, the account root itself was selected,
                // so every folder passes both halves of the test.
                if ( (fold.getName().equals(parts[parts.length-1].replace(" ", "")) || pathMatched || parts[parts.length-1].equals(sv.lf.user)  )    && ( fold.getFullName().equals(tempPath)  || parts[parts.length-1].equals(sv.lf.user))){
                    // The break keeps a folder from being added once per matching selection.
                    selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
                    break;
                   }
            }
        }
        
        // For each selected path, the inner loop scans all folders and downloads only the one
        // whose cleaned full name equals that path.
        for(int i=0;i<selectedPath.size();i++){

        // Unpaid users are limited to 50 saved emails; the same test is repeated per message so
        // the limit holds inside a folder too.
        if (sv.lf.paid || sv.fileCount<50){//if user is paid user or his/her saved email is less than 50
            
             if(sv.state){
                for (Folder folder : folders) {
                    try{    
                        //opening folder with name and creating subfolder in emails folder
                        folderPath= folder.getFullName().replaceAll("[\\\\:*?\"<>|]", "");

                        if ( selectedPath.get(i).equals(folderPath)){
                            System.out.println("download this "+ folder.getName() );

                            // Slashes in the IMAP full name become nested directories, for example
                            // Work/Reports becomes Emails/Work/Reports.
                            File fol=new File(emailFolderPath+File.separator+selectedPath.get(i).replace('/', File.separatorChar));
                            fol.mkdirs();
                            //Opening folder
                            try{
                                // READ_WRITE is needed for the DELETED flag; closing with true at
                                // the end expunges flagged messages. After one reconnect, a second
                                // failure reaches the outer catch and the folder is skipped.
                                folder.open(Folder.READ_WRITE);
                            }catch(Exception e){
                                store.close();
                                store.connect();
                                folder.open(Folder.READ_WRITE);
                            }
                            sv.pb.setValue(0);  //Setting Progress bar value 0
                            Message messages[] = folder.getMessages();
                            per=0;  
                            sv.pb.setValue(per);//setting progress bar value 
                            for (int z = 0; z < messages.length; z++) {//loop on email messages in folder

                                File emailFile = null;//ninitializing email file
                                FileOutputStream fop = null;  //initializing file output stream

                                try {
                                    startTime =System.nanoTime();
                                    if (sv.lf.paid || sv.fileCount<50){

                                        if (sv.state){
                                            // Messages rejected by the date filter are neither
                                            // saved nor counted, but the progress bar is not
                                            // advanced for them.
                                            if (checkDate(messages[z])){
                                                String subject=messages[z].getSubject();
                                                if(subject==null)subject="No Subject";
                                                sv.fileNameLabel.setText(subject);
                                                // writeTo streams the whole message, headers and
                                                // body, into the file, which gives it the .eml
                                                // layout.
                                                emailFile = new File(emailFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator+getFileName(messages[z]));//getting file address
                                                fop = new FileOutputStream(emailFile);
                                                messages[z].writeTo(fop);
                                                fop.close();  
                                                //deleting file from server
                                                if (sv.deleteMail)
                                                 messages[z].setFlag(Flags.Flag.DELETED, true);
                                                // Integer percent of the folder done; the fifth of
                                                // ten messages gives (4+1)*100/10 = 50.
                                                per=((z+1)*100)/messages.length;
                                                sv.pb.setValue(per);//setting percentage for progress bar

                                                //Getting Time of each mail
                                                endTime=System.nanoTime();
                                                // Rate from one message's time: an elapsed 5e8 ns
                                                // (half a second) gives (1e9/5e8)*60 = 120 emails
                                                // per minute.
                                                itemsPerMin=(1000000000/(endTime-startTime))*60;
                                                sv.speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
                                                sv.fileCount++;//email files counter

                                            }

                                        }                           
                                    // The displayed count is refreshed for every message,
                                    // including ones the filter skipped.
                                    tableModel.setValueAt(sv.fileCount, 0, 2);
                                    }
                                }catch(FolderClosedException e){
                                    // fop or emailFile is still null if the failure came before
                                    // they were created; the empty catch absorbs that.
                                    try{
                                        fop.close();
                                        emailFile.delete();//deleting corrupt file name which was previously downloading
                                    }catch(Exception e1){}
                                    sv.lf.logger.warning(e.getMessage());
                                    boolean connection=true;
                                    do{
                                        // Option 0 is "Resume" and 1 is "Abort"; closing the
                                        // dialog returns -1, which is handled like Resume.
                                        int reslt= JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection",
                                            sv.dialogTitle,JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,new ImageIcon(MainFrame.class.getResource("/information.png")),new String[]{"Resume","Abort"},0);

                                        if(reslt>0){
                                            sv.state=false; //cancel the operation
                                            connection=false;
                                        }else{
                                            try{
                                            Socket sock=new Socket();
                                            InetSocketAddress add=new InetSocketAddress("www.google.com", 80);
                                            sock.connect(add, 3000);
                                            sock.close();
                                            try{
                                                folder.open(Folder.READ_WRITE);
                                            }catch(Exception e1){
                                                store.close();
                                                store.connect();
                                                folder.open(Folder.READ_WRITE);
                                            }

                                            // The message array is fetched again from the reopened
                                            // folder, and z-- offsets the loop's z++ so the same
                                            // message is tried again.
                                            messages =  folder.getMessages();
                                            z--;
                                            connection=false;
                                            // Leaves the do-while directly once the folder has
                                            // been reopened.
                                            break;

                                        }catch(Exception e2){
                                           connection=true;
                                        } 
                                    } 
                                }while(connection); 

                                //Connection Reset Situation
                                }catch(StoreClosedException e){
                                    // After reconnecting, the partial file is removed, the folder
                                    // reopened and z steps back, so the current message is retried.
                                    try{ fop.close(); emailFile.delete(); }catch(Exception e1){}
                                    // If reconnecting fails here, the exception escapes to the
                                    // per-folder catch and the rest of this folder is skipped.
                                    store.close();
                                    store.connect();
                                    folder.open(Folder.READ_WRITE);
                                    messages = folder.getMessages();
                                    z--;
                                }catch(OutOfMemoryError e){
                                    // The message that ran out of memory is skipped, and the loop
                                    // goes on with the next one.
                                    sv.lf.logger.warning(e.getMessage());
                                }catch(Exception e){
                                    // A message that fails otherwise is left out, without its
                                    // partial file, and the folder goes on with the next one.
                                    try{ fop.close(); emailFile.delete(); }catch(Exception e1){}
                                    sv.lf.logger.warning(e.getMessage());
                                }
                            }    
                            //closing folder before going to next folder
                            folder.close(true);  
                        } 
                    }catch(Exception e){
                        // Any failure while opening or processing a folder is logged, and the scan
                        // moves on to the next folder.
                        sv.lf.logger.warning(e.getMessage());
                    } 
                }
            }
        }
    }
              
        try{
            store.close();//Closing store
        }catch(MessagingException e){
            sv.lf.logger.warning(e.getMessage());
        }
        
        try{
            // CkTar relies on this native library; a load failure is only printed to stderr.
            System.loadLibrary("chilkat");//loading chilkat library
        } catch (UnsatisfiedLinkError e) {         
          System.err.println("Native code library failed to load.\n" + e);
         }
           
        //Compression      

        try{
            CkTar tar = new CkTar();

            // unlocking the component
            tar.UnlockComponent("YOUR_CHILKAT_UNLOCK_CODE");
            // The GNU tar format can store member names longer than the 100-character limit of the
            // basic header.
            tar.put_WriteFormat("gnu");
            // The archive step gives no progress, so the bar switches to indeterminate mode.
            sv.pb.setIndeterminate(true);
            sv.status.setText("Compressing");
            //Tar folder files with selected path
                tar.AddDirRoot(emailFolderPath);

                // writing the gzip-compressed tar archive
                tar.WriteTarGz(sv.mainFolderPath+File.separator+"Export.tgz");
        }catch (Exception e){
                sv.lf.logger.warning(e.getMessage());
        }
                    
        //act on operation complete
        sv.btnNext.setEnabled(true);//showing next button
        sv.pb.setValue(100);//setting progress bar value
        sv.pb.setEnabled(false);//disabling progress bar
        sv.fileNameLabel.setText("...");//initializing filename label
        sv.speedLabel.setText("...");//initializing speedLabel
        // sv.state is false after an Abort, a failed connection, or a cancel from the frame.
        if(sv.state){
            sv.fileNameLabel.setText("...");//initializing filename label
            sv.speedLabel.setText("...");//initializing speedLabel
            tableModel.setValueAt(" Downloaded", 0, 1);
        }else{
            tableModel.setValueAt(" Canceled", 0, 1);//indicating that operation is canceled
        }
          
        // The total includes emails counted in earlier runs if sv.fileCount was not reset.
        sv.lf.logger.info("Total Emails : "+sv.fileCount);
    }
    
  
    
    /**
     * Returns true when the date filter is off or sv.from is empty. Otherwise it returns true as
     * soon as the sent date lies strictly between sv.from.get(i) and sv.to.get(i) for some i, and
     * false if no range fits. A null sent date throws inside the try and yields false.
     */
    public boolean checkDate(Message msg){
        boolean value=true;//initializing file create indicator
        if(sv.dateFilterCB.isSelected()){
            try{
                Date d = msg.getSentDate();//getting sent date of mail
                for (int i=0;i<sv.from.size();i++){
                    // Both bounds are strict, so a message sent exactly at a from or to instant is
                    // rejected.
                    if(d.after(sv.from.get(i))&& d.before(sv.to.get(i)))//filtering email with From and To date
                        return true;
                    else 
                        value=false;
                }
                    
            }catch(Exception e){
                sv.lf.logger.warning(e.getMessage());
                value=false;
            }
            
        }
        return value;
    }
    
    /**
     * Builds a unique .eml name from the subject and the naming option. 0 or any other value uses
     * the subject alone, 1 adds "(dd-MM-yyyy)" of the sent date, 2 adds the first sender, and 3
     * uses a fixed base name. For example, subject "Report" with option 1 gives
     * "Report(dd-MM-yyyy)" filled with the sent date.
     */
    public String getFileName(Message msg){
        String subject=null;
        try{
            subject=msg.getSubject();
            if(subject==null)
                subject="No Subject";
        }catch(Exception e){
            subject="No Subject";
        }
        sv.fileNameLabel.setText(subject);
        switch(sv.namingSelectedIndex) {
            case 1: try{
                        //getting date of mail
                        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                        String tempDate=df.format(msg.getSentDate());
                        subject+="("+tempDate+")";
                    }catch(Exception e){
                        // Appended without parentheses, giving for example "Reportno Date".
                        subject+="no Date";
                    }
                     break;
            case 2: try{
                        //getting sender of mail
                        Address [] tempFrom = msg.getFrom();
                        // A null sender array or an empty one throws here and falls back to "no
                        // Sender"; characters such as < and > are removed below.
                        subject+="("+tempFrom[0]+")";
                    }catch(Exception e){
                        subject+="no Sender";
                    }
                     break;
            case 3:// SysDataRescue Pattern
                     // All files in a folder then share one base name and are told apart only by
                     // the numeric suffix.
                     subject="SysDataResue";
                     break;
        }
        //removing characters not allowed in file names
        subject=subject.replaceAll("[\\\\/:*?\"<>|]", "");
        // The cut applies after the unsafe characters are removed, and the suffix and ".eml" are
        // added after it, so the full name can exceed 40 characters.
        if(subject.length()>40){
            subject=subject.substring(0, 40);
        }
        File emailFile = new File(emailFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator+subject+".eml");

        num=0;
        // If "Report.eml" exists, the loop tries "Report(1).eml", then "Report(2).eml", and so on
        // until it finds a free name; num restarts at 0 on every call.
        while(emailFile.exists()){//Getting unique file name for file
            num++;
            emailFile = new File(emailFolderPath+File.separator+folderPath.replace('/', File.separatorChar)+File.separator+subject+"("+num+")"+".eml");
        }
        // Only the bare name is returned; run() rebuilds the same directory path in front of it
        // before opening the stream.
        return emailFile.getName();
    }
    
}
