/*
 * Downloads the chosen folders of a mail account over IMAP on a background thread and saves each
 * message as its own MHTML (.mht) file, with its attachments in a sibling directory. run logs in,
 * lists the folders and matches them against the selections made in the main window. For each
 * message it writes a temporary .eml, loads it with the Aspose library, names it through
 * getFileName, saves it and then calls getAttachments. getFileName stores the chosen name in the
 * fileName field and getAttachments reads it, so they must run in that order for each message. The
 * stop flag, totals, naming and date-filter settings all come from the shared MainFrame.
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

/**
 * Use one instance per run and start it as a thread. selectedPath is never cleared, so a reused
 * instance would keep the earlier selections.
 */
public class MhtFormat extends Thread {

    /*--------------Initialized Objects-----------------------------*/
    MainFrame sv;
    /**
     * num counts the "(n)" suffix while getFileName searches for a free name. per is the current
     * folder's progress percentage.
     */
    int num, per;
    DefaultTableModel tableModel;
    String folderPath;
    double startTime, endTime, itemsPerMin;
    /**
     * Formats the speed with up to two decimals and no required integer digit: 0.5 prints as ".5".
     */
    DecimalFormat df2 = new DecimalFormat(".##");
    /*--------------------------------------------------------*/
    Store store = null;
    /**
     * Stays an empty array after a failed login, so neither loop does anything.
     */
    Folder[] folders = null;
    /**
     * Sanitized full paths of the selected folders, in the order the store lists them.
     */
    ArrayList<String> selectedPath;
    /**
     * fileName is the last name chosen by getFileName, including ".mht" and any "(n)" suffix.
     * emailFolderPath is set at the start of run.
     */
    String fileName, emailFolderPath;

    public MhtFormat(MainFrame svThis) {
        sv = svThis;
        num = 0;
        per = 0;
        // The model must be a DefaultTableModel. Row 0 holds the status text in column 1 and the
        // total in column 2.
        tableModel = (DefaultTableModel) sv.statusTable.getModel();
        sv.pb.setValue(0);
         selectedPath = new ArrayList<>();

    }

    /**
     * Connects, matches the selected folders, saves each message in each of them, then resets the
     * progress widgets and writes Downloaded or Canceled.
     */
    @Override
    public void run() {
        File emailFolder = new File(sv.mainFolderPath + File.separator + "Emails");
        emailFolder.mkdirs();
        emailFolderPath = emailFolder.getAbsolutePath();

        try {
            Properties props = System.getProperties();
            // This sets the protocol on the JVM-wide system properties.
            props.setProperty("mail.store.protocol", "imaps");
            Session session = Session.getInstance(props, null);
            store = session.getStore("imaps");
            store.connect("imap.gmail.com", sv.lf.user, sv.lf.pass);
            sv.status.setText("Downloading");
            tableModel.setValueAt(" Downloading", 0, 1);
            sv.stopButton.setEnabled(true);
            // The "*" pattern lists folders at every depth, not only the top level.
            folders = store.getDefaultFolder().list("*");
            sv.stopButton.setEnabled(true);

        } catch (MessagingException ex) {
            Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
            folders = new Folder[0];
            // state false stops the download loop and leads to a Canceled status.
            sv.state = false;

        }   //get selected folders path for download
        for (Folder fold : folders) {
            String tempPath = null;
            int selection = 0;
            boolean flag = false;
            while (selection != sv.selectedModel.size()) {
                flag = false;
                // Each entry is a comma-separated path whose first part is never used when the
                // path is rebuilt: "acct, Work, Projects" yields the path "Work/Projects".
                String[] parts = sv.selectedModel.get(selection).toString().split(",");
                for (int x = 0; x < parts.length; x++) {
                    // Only the first space of each part is removed here, while the check below
                    // removes every space from the last part.
                    if (x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {

                        for (int level = 1; level <= x; level++) {
                            if (level == 1) {
                                tempPath = parts[level].replaceFirst(" ", "");
                            } else {
                                tempPath = tempPath + '/' + parts[level].replaceFirst(" ", "");
                            }
                        }
                        if (tempPath.equals(fold.getFullName())) {
                            flag = true;
                            break;
                        }

                    }
                }
                // A folder is selected when its name and rebuilt path both match an entry. An
                // entry whose last part equals the user name selects every folder.
                if ((fold.getName().equals(parts[parts.length - 1].replace(" ", "")) || flag || parts[parts.length - 1].equals(sv.lf.user))
                        && (fold.getFullName().equals(tempPath) || parts[parts.length - 1].equals(sv.lf.user))) {
                    // '/' is kept, so the selection still describes nesting. Characters that are
                    // illegal in file names are dropped.
                    selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
                    break;
                } else {
                    selection++;
                }
            }
        }
        
        
        for (int i = 0; i < selectedPath.size(); i++) {
            // Stops before a folder when an unpaid account has saved 50 messages in total, or when
            // state is false.
            if (!sv.lf.paid && sv.fileCount >= 50 || !sv.state) {
                break;
            }
            for (Folder folder : folders) {
                try {
                    folderPath = folder.getFullName().replaceAll("[\\\\:*?\"<>|]", "");
                    if (selectedPath.get(i).equals(folderPath)) {
                        System.out.println("download this " + folder.getName());
                        //create desired folders
                        File fol = new File(emailFolderPath + File.separator + selectedPath.get(i).replace('/', File.separatorChar));
                        fol.mkdirs();
                        try {
                            // Read-write is required to set the DELETED flag. On failure the store
                            // reconnects and one more attempt is made. A second failure is logged
                            // by the outer catch and the folder is skipped.
                            folder.open(Folder.READ_WRITE);
                        } catch (Exception ex) {
                            store.close();
                            store.connect();
                            folder.open(Folder.READ_WRITE);
                        }

                        //progress bar code
                        sv.pb.setValue(0);
                        Message messages[] = folder.getMessages();
                        per = 0;
                        sv.pb.setValue(per);

                        File emailFile = null;
                        FileOutputStream fop = null;

                        for (int j = 0; j < messages.length; j++) {
                            try {
                                startTime = System.nanoTime();
                                // Checked for every message, so Abort or a reached limit stops
                                // within a folder. The folder is still closed afterwards.
                                if ((!sv.lf.paid && sv.fileCount >= 50) || !sv.state) {
                                    break;
                                }
                                // Messages outside the date filter are passed over without
                                // counting or moving the progress bar.
                                if (checkDate(messages[j])) {
                                    String subject = messages[j].getSubject();
                                    if (subject == null) {
                                        subject = "No Subject";
                                    }
                                    //Label above progress bar which shows the current EMail
                                    sv.fileNameLabel.setText(subject);

                                    //-------------------use temporary .eml file in Temp folder----------------------------//
                                    emailFile = new File(sv.tempFolderPath + File.separator + "temp.eml");
                                    // One shared temp.eml is overwritten for each message.
                                    fop = new FileOutputStream(emailFile);
                                    //Write message to temp.eml file
                                    messages[j].writeTo(fop);

                                    // The stream must be closed so the whole message is on disk
                                    // before the library loads it.
                                    fop.close();

                                    //------------------code to implement .mht format------------------------                             
                                    MailMessage eml = MailMessage.load(emailFile.getAbsolutePath());
                                    // getFileName runs as an argument before save, which sets
                                    // fileName for getAttachments on the next line. The file lands
                                    // in Emails/<folder path>/<name> using default MHTML options.
                                    eml.save(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + getFileName(eml), EmlSaveOptions.getDefaultMhtml());

                                    // Attachments are also written out as separate files next to
                                    // the .mht.
                                    getAttachments(eml);

                                    //--------------------------------------------------------------------//
                                    if (sv.deleteMail) {
                                        // This is only a flag. The message is removed when the
                                        // folder is closed with true.
                                        messages[j].setFlag(Flags.Flag.DELETED, true);
                                    }
                                    // Integer division: 3 of 8 messages gives 300 / 8 = 37.
                                    per = ((j + 1) * 100) / messages.length;
                                    sv.pb.setValue(per);
                                    //Speed Calculation
                                    endTime = System.nanoTime();
                                    // 60e9 divided by the elapsed nanoseconds. A message taking
                                    // 0.25 s shows 240 Emails/min.
                                    itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
                                    sv.speedLabel.setText(df2.format(itemsPerMin) + " Emails/min");
                                    // The total is kept on MainFrame across folders and is what
                                    // the 50-message limit checks.
                                    sv.fileCount++;
                                }
                                tableModel.setValueAt(sv.fileCount, 0, 2);
                            } catch (FolderClosedException ex) {
                                try {
                                    // Drops the partial temp file. Errors here are ignored so
                                    // recovery can go on.
                                    fop.close();
                                    emailFile.delete();
                                } catch (Exception er) {
                                }
                                sv.lf.logger.warning(ex.getMessage());
                                boolean connection = true;

                                do {
                                    String msg = "Connection Failure" + System.lineSeparator()
                                            + "Please Esablish Internet Connection";
                                    Object[] options = {"Resume", "Abort"};
                                    int option = JOptionPane.showOptionDialog(null, msg, sv.dialogTitle,
                                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE,
                                            new ImageIcon(MainFrame.class.getResource("/information.png")), options, 0);
                                    // Resume (0) and closing the dialog (-1) both retry. Abort (1)
                                    // ends the run.
                                    if (option <= 0) {
                                        try {
                                            // Tests reachability with a TCP connect to a public
                                            // web host on port 80, waiting at most 3000 ms. A
                                            // failure loops back to the dialog.
                                            Socket sock = new Socket();
                                            InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
                                            sock.connect(add, 3000);
                                            sock.close();
                                            try {
                                                folder.open(Folder.READ_WRITE);
                                            } catch (Exception er) {
                                                sv.lf.logger.warning(er.getMessage());
                                                store.close();
                                                store.connect();
                                                folder.open(Folder.READ_WRITE);
                                            }
                                            messages = folder.getMessages();
                                            // After the folder is reopened, the messages are
                                            // reloaded and j is stepped back, so the loop's
                                            // increment lands on the same message again.
                                            j--;
                                            connection = false;
                                        } catch (Exception f) {
                                            sv.lf.logger.warning(f.getMessage());

                                            connection = true;
                                        }
                                    } else {
                                        // Setting state false ends the folder loop and the outer
                                        // loop.
                                        sv.state = false;
                                        connection = false;
                                    }
                                } while (connection);

                            } catch (StoreClosedException ex) {
                                sv.lf.logger.warning(ex.getMessage());
                                // If this reconnect throws, the exception leaves the message loop.
                                // It is logged by the outer catch and the rest of the folder is
                                // skipped.
                                store.close();
                                store.connect();
                                // Reopened as after a closed folder, and j steps back so this
                                // message is retried.
                                folder.open(Folder.READ_WRITE);
                                messages = folder.getMessages();
                                j--;

                            } catch (OutOfMemoryError ex) {
                                // The message is skipped and not counted.
                                sv.lf.logger.warning(ex.getMessage());

                            } catch (Exception ex) {
                                // A message that fails is skipped; the rest of the folder goes on.
                                try {
                                    // Closes the temp stream if it is still open. Any error while
                                    // closing is ignored.
                                    fop.close();
                                } catch (Exception er) {
                                }
                                sv.lf.logger.warning(ex.getMessage());
                            }
                        }
                        // true expunges the messages flagged DELETED.
                        folder.close(true);

                    }
                } catch (Exception ex) {
                    // A folder that fails to open or read is logged, and the scan continues with
                    // the next one.
                    sv.lf.logger.warning(ex.getMessage());
                }

            }
        }
        try {
            store.close();
        } catch (MessagingException ex) {
            sv.lf.logger.warning(ex.getMessage());
        }

        sv.btnNext.setEnabled(true);
        sv.pb.setValue(100);
        sv.pb.setEnabled(false);
        sv.fileNameLabel.setText("...");
        sv.speedLabel.setText("...");
        if (sv.state) {
            sv.fileNameLabel.setText("...");
            sv.speedLabel.setText("...");
            // A false state here means a login failure, an Abort, or a stop set elsewhere.
            // Reaching the message limit keeps state true.
            tableModel.setValueAt(" Downloaded", 0, 1);
        } else {
            tableModel.setValueAt(" Canceled", 0, 1);
        }
        sv.lf.logger.info("Total Emails : " + sv.fileCount);
    }
//---------------------code to retrieve all attachments from a message--------------------------------------------//

    public void getAttachments(MailMessage eml) {
        try {
            // The directory "<fileName>(Attachments)", for example "Report.mht(Attachments)", is
            // made only when at least one attachment exists. It relies on fileName having just
            // been set by getFileName.
            if (eml.getAttachments().size() > 0) {
                File attFold = new File(emailFolderPath + File.separator + folderPath
                        .replace('/', File.separatorChar) + File.separator + fileName + "(Attachments)");
                attFold.mkdirs();
            }

            for (int i = 0; i < eml.getAttachments().size(); i++) {
                Attachment att = eml.getAttachments().get_Item(i);
                System.out.println("Attachment Name: " + att.getName());
                // Traced: "Re: a/b?.eml" loses ".eml", turns ':' and '/' into spaces and drops
                // '?', giving "Re  a b". ".eml" is removed wherever it occurs, not only at the
                // end.
                String attFileName = att.getName().replace(".eml", "");
                attFileName = attFileName.replace(":", " ");
                attFileName = attFileName.replace("\\", " ");
                attFileName = attFileName.replace("/", " ");
                attFileName = attFileName.replace("?", "");
                try {
                    // Each attachment is saved in its own try, so one failure is logged and the
                    // others are still written.
                    att.save(emailFolderPath + File.separator + folderPath
                            .replace('/', File.separatorChar) + File.separator + fileName + "(Attachments)" + File.separator + attFileName);
                } catch (Exception ex) {
                    sv.lf.logger.warning(ex.getMessage());
                }
            }

        } catch (Exception ex) {
            // Catches failures in reading the attachment list itself, so a bad message never stops
            // the run from here.
            sv.lf.logger.warning(ex.getMessage());
        }
    }

    //verify mail according to date range
    public boolean checkDate(Message msg) {
        // true by default, so every message passes when the filter checkbox is off.
        boolean value = true;
        if (sv.dateFilterCB.isSelected()) {
            try {
                // A message without a sent date throws on the comparisons below and is rejected by
                // the catch.
                Date d = msg.getSentDate();

                // Ranges pair from and to by index, with exclusive bounds. An empty from list
                // leaves the result true. A date exactly on a bound fails.
                for (int range = 0; range < sv.from.size(); range++) {
                    if (d.after(sv.from.get(range)) && d.before(sv.to.get(range))) {
                        value = true;
                        break;
                    } else {
                        value = false;
                    }

                }
            } catch (Exception ex) {
                sv.lf.logger.warning(ex.getMessage());
                // Also reached when to has fewer entries than from.
                value = false;
            }
        }
        return value;
    }

    //get the filename in specified convention
    public String getFileName(MailMessage eml) {
        String sub;
        try {
            // A failure gives "No subject". An empty subject gives "No Subject" below.
            sub = eml.getSubject();
        } catch (Exception ex) {
            sub = "No subject";
        }

        if (sub.equals("")) {
            sub = "No Subject";
        }
        // The label shows the subject before any prefix or cleanup.
        sv.fileNameLabel.setText(sub);
        String fromTemp;
        String date;
        try {

            MailAddress fr = eml.getFrom();
            // Only the address part of the sender is used. Any failure leaves it empty, which then
            // produces a name with a leading space under the sender naming choice.
            fromTemp = fr.getAddress();

        } catch (Exception ex) {
            fromTemp = "";
        }
        try {

            Date d = eml.getDate();
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            // Uses the dd-MM-yyyy pattern. A missing or unreadable date becomes "No Date".
            date = df.format(d);
        } catch (Exception ex) {
            date = "No Date";
        }

        // Index 1 prefixes the date, index 2 the sender address, index 3 replaces the whole name
        // with "MailArchive". Any other index keeps the subject alone.
        if (sv.namingConventionCB.getSelectedIndex() == 1) {
            sub = date + " " + sub;
        } else if (sv.namingConventionCB.getSelectedIndex() == 2) {
            sub = fromTemp + " " + sub;
        } else if (sv.namingConventionCB.getSelectedIndex() == 3) {
            sub = "MailArchive";
        }
        // The name is cut to 40 characters before illegal characters are stripped, so the final
        // name can be shorter than 40.
        if (sub.length() > 40) {
            sub = sub.substring(0, 40);
        }
        // Unlike the folder sanitizer, this also removes '/', so a subject can never create a
        // subdirectory.
        sub = sub.replaceAll("[\\\\/:*?\"<>|]", "");
        File emailFile = new File(emailFolderPath + File.separator
                + folderPath.replace('/', File.separatorChar) + File.separator + sub + ".mht");
        num = 0;
        // Finds the first free name: with "Report.mht" present it tries "Report(1).mht", then
        // "Report(2).mht". This only sees files already on disk, and each save happens straight
        // after naming.
        while (emailFile.exists()) {
            num = num + 1;
            emailFile = new File(emailFolderPath + File.separator
                    + folderPath.replace('/', File.separatorChar) + File.separator + sub + "(" + num + ").mht");
        }

        // Stored in the field because getAttachments builds its directory name from it.
        fileName = emailFile.getName();
        return fileName;
    }

}
