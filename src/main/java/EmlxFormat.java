/*
 * Downloads the chosen Gmail IMAP folders on a background thread and saves each message as an EMLX
 * file under an Emails folder of the main output path. run connects, lists every folder, turns the
 * user's selection entries into folder full names, and then, for each match, opens the folder and
 * writes each message to a temp EML file. That file is reloaded with Aspose.Email and saved as
 * EMLX under a name from getFileName. checkDate filters messages by sent-date ranges, and
 * getFileName reads the folderPath field that run sets, so it works only during run. Progress,
 * speed, status and the running count go to the shared MainFrame.
 */
import com.aspose.email.EmlSaveOptions;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;
import com.aspose.email.MailMessageSaveType;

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

public class EmlxFormat extends Thread {

    MainFrame sv;
    /**
     * Collision counter for getFileName, reset to zero for each new name.
     */
    int num;
    /**
     * Percent of the current folder done, from 0 to 100; it restarts at each folder.
     */
    int per;
    DefaultTableModel tableModel;
    String folderPath, emailFolderPath;
    /**
     * Nanosecond readings taken around one message, and the per-minute rate derived from them.
     */
    double startTime, endTime, itemsPerMin;
    DecimalFormat df2 = new DecimalFormat(".##");
    Store store = null;
    /**
     * Every folder of the account, or an empty array after a failed connect so that the later
     * loops do nothing.
     */
    Folder[] folders = null;
    /**
     * Full names of the chosen folders, with \ : * ? " < > | removed so they compare equal to the
     * same cleaned form of each folder's full name.
     */
    ArrayList<String> selectedPath;

    public EmlxFormat(MainFrame svThis) {
        sv = svThis;
        num = per = 0;
        // Row 0 of the status table holds the status text in column 1 and the saved-message count
        // in column 2.
        tableModel = (DefaultTableModel) sv.statusTable.getModel();
        sv.pb.setValue(0);
        selectedPath = new ArrayList<>();
    }

    @Override
    public void run() {
        // All output goes under this folder, with one subfolder per IMAP folder path.
        File emailFolder = new File(sv.mainFolderPath + File.separator + "Emails");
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
            // The pattern "*" lists folders at every depth, not just the top level, so nested
            // labels can be matched.
            folders = store.getDefaultFolder().list("*");
            sv.stopButton.setEnabled(true);
        } catch (MessagingException ex) {
            Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
            // With no folders and state false, both loops are skipped and the run ends showing
            // Canceled.
            this.folders = new Folder[0];
            sv.state = false;
        }
        // Collect the full names of the folders chosen in the selection model
        for (Folder fold : this.folders) {
            String[] parts;
            String tempPath = null;
            for (int i = 0; i < sv.selectedModel.size(); i++) {
                boolean pathMatched = false;
                // Each entry is a comma-separated path whose first part is skipped; for example,
                // "me, [Gmail], Sent Mail" gives tempPath "[Gmail]/Sent Mail", which must equal
                // the folder's full name.
                parts = sv.selectedModel.get(i).toString().split(",");
                for (int x = 0; x < parts.length; x++) {
                    if (x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
                        for (int z = 1; z <= x; z++) {
                            if (z == 1) {
                                tempPath = parts[z].replaceFirst(" ", "");
                            } else {
                                tempPath = tempPath + "/" + parts[z].replaceFirst(" ", "");
                            }
                        }
                        if (tempPath.equals(fold.getFullName())) {
                            pathMatched = true;
                            break;
                        }
                    }
                }
                // An entry whose last part is the account user name stands for the whole account,
                // so every listed folder is selected.
                if (fold.getName().equals(parts[parts.length - 1].replace(" ", "")) || pathMatched || parts[parts.length - 1].equals(sv.lf.user)) {
                    if (fold.getFullName().equals(tempPath) || parts[parts.length - 1].equals(sv.lf.user)) {
                        selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
                        break;
                    }
                }
            }
        }
        // Folders are downloaded in selection order. Each selected path scans the whole folder
        // list for its match, and work stops once an unpaid account reaches 50 saved messages.
        for (int i = 0; i < selectedPath.size(); i++) {
            if (sv.lf.paid || sv.fileCount < 50) {
                if (sv.state) {

                    for (Folder folder : this.folders) {
                        try {
                            folderPath = folder.getFullName();
                            folderPath = folderPath.replaceAll("[\\\\:*?\"<>|]", "");
                            if (selectedPath.get(i).equals(folderPath)) {
                                System.out.println("download this " + folder.getName());
                                File fol = new File(emailFolderPath + File.separator + selectedPath.get(i).replace('/', File.separatorChar));
                                fol.mkdirs();
                                try {
                                    // If opening fails, the store is reconnected and the open is
                                    // tried once more; a second failure reaches the outer catch
                                    // and skips this folder.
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
                                File emailFile = null;
                                FileOutputStream fop = null;
                                // The paid and state checks run again for each message, so the
                                // limit or an abort takes effect partway through a folder.
                                for (int z = 0; z < messages.length; z++) {
                                    try {
                                        startTime = System.nanoTime();
                                        if (sv.lf.paid || sv.fileCount < 50) {
                                            if (sv.state) {
                                                if (checkDate(messages[z])) {
                                                    String subject = messages[z].getSubject();
                                                    if (subject == null) {
                                                        subject = "No Subject";
                                                    }
                                                    sv.fileNameLabel.setText(subject);
                                                    // The same temp file is overwritten for each
                                                    // message; it only carries the raw MIME text into
                                                    // Aspose.
                                                    emailFile = new File(sv.tempFolderPath + File.separator + "temp.eml");

                                                    fop = new FileOutputStream(emailFile);
                                                    messages[z].writeTo(fop);
                                                    fop.close();
                                                    // The message is reloaded from the temp file because
                                                    // the EMLX conversion is done by Aspose's
                                                    // MailMessage, not by JavaMail.
                                                    MailMessage eml = MailMessage.load(emailFile.getAbsolutePath());
                                                    EmlSaveOptions options = new EmlSaveOptions(MailMessageSaveType.getEmlxFormat());
                                                    eml.save(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + getFileName(eml), options);
                                                    // Flagged messages are removed only when the folder
                                                    // is closed with expunge at the end of the folder.
                                                    if (sv.deleteMail) {
                                                        messages[z].setFlag(Flags.Flag.DELETED, true);
                                                    }
                                                    // For example, the 5th of 20 messages gives (4 + 1)
                                                    // * 100 / 20 = 25.
                                                    per = ((z + 1) * 100) / (messages.length);
                                                    sv.pb.setValue(per);

                                                    endTime = System.nanoTime();
                                                    // A message that took half a second (5e8 ns) gives
                                                    // 1e9 / 5e8 * 60 = 120 per minute.
                                                    itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
                                                    sv.speedLabel.setText(df2.format(itemsPerMin) + " Emails/min");
                                                    sv.fileCount++;
                                                }
                                                // The count cell is refreshed even when the date
                                                // filter skipped the message.
                                                tableModel.setValueAt(sv.fileCount, 0, 2);
                                            }
                                        }
                                    } catch (FolderClosedException e) {
                                        try {
                                            fop.close();
                                            emailFile.delete();
                                        } catch (Exception es) {
                                        }
                                        sv.lf.logger.warning(e.getMessage());
                                        boolean connection = true;
                                        do {
                                            // Resume is index 0, and closing the dialog returns
                                            // -1; both count as resume.
                                            int reslt = JOptionPane.showOptionDialog(null, "Connection Failure" + System.lineSeparator() + "Please Esablish Internet Connection", sv.dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/information.png")), new String[]{"Resume", "Abort"}, 0);
                                            if (reslt <= 0) {
                                                try {
                                                    Socket sock = new Socket();
                                                    InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
                                                    // A plain TCP connect with a 3-second timeout serves
                                                    // as the test for a working network before the
                                                    // folder is reopened.
                                                    sock.connect(add, 3000);
                                                    sock.close();
                                                    try {
                                                        folder.open(Folder.READ_WRITE);
                                                    } catch (Exception ex) {
                                                        sv.lf.logger.warning(ex.getMessage());
                                                        store.close();
                                                        store.connect();
                                                        folder.open(Folder.READ_WRITE);
                                                    }

                                                    messages = folder.getMessages();
                                                    // Stepping z back makes the loop's increment land on
                                                    // the same message, so the one that failed is tried
                                                    // again.
                                                    z--;
                                                    connection = false;
                                                } catch (Exception ex) {
                                                    sv.lf.logger.warning(ex.getMessage());
                                                    connection = true;
                                                }
                                            } else {
                                                // Abort clears the shared state flag, so the
                                                // remaining messages and folders are passed over and
                                                // the run ends as Canceled.
                                                sv.state = connection = false;
                                            }
                                        } while (connection);
                                    } catch (StoreClosedException e) {
                                        sv.lf.logger.warning(e.getMessage());
                                        store.close();
                                        store.connect();
                                        // Reopened as after a closed folder, and z steps back so
                                        // this message is retried.
                                        folder.open(Folder.READ_WRITE);
                                        messages = folder.getMessages();
                                        z--;
                                    } catch (OutOfMemoryError e) {
                                        // The message is skipped and the loop moves on to the next
                                        // one.
                                        sv.lf.logger.warning(e.getMessage());
                                    } catch (Exception e) {
                                        // A message that fails is skipped; the rest of the folder goes on.
                                        try {
                                            fop.close();
                                        } catch (Exception es) {
                                        }
                                        sv.lf.logger.warning(e.getMessage());
                                    }
                                }
                                // Passing true expunges every message flagged DELETED above.
                                folder.close(true);
                            }
                        } catch (Exception me) {
                            sv.lf.logger.warning(me.getMessage());
                        }
                    }
                }
            }
        }
        try {
            store.close();
        } catch (MessagingException ex1) {
            sv.lf.logger.warning(ex1.getMessage());
        }
        // The final UI reset runs whether the run finished, was aborted or never connected.
        sv.btnNext.setEnabled(true);
        sv.pb.setValue(100);
        sv.pb.setEnabled(false);
        sv.fileNameLabel.setText("...");
        sv.speedLabel.setText("...");
        if (sv.state) {
            sv.fileNameLabel.setText("...");
            sv.speedLabel.setText("...");
            tableModel.setValueAt(" Downloaded", 0, 1);
        } else {
            tableModel.setValueAt(" Canceled", 0, 1);
        }
        sv.lf.logger.info("Total Emails : " + sv.fileCount);
    }

    public boolean checkDate(Message msg) {
        boolean value = true;
        // With the filter off, every message passes.
        if (sv.dateFilterCB.isSelected()) {
            try {
                Date d = msg.getSentDate();
                for (int i = 0; i < sv.from.size(); i++) {
                    // Both bounds are exclusive and any one range may match. An empty range list
                    // leaves value true, and a missing sent date throws inside the try, so the
                    // message is rejected.
                    if (d.after(sv.from.get(i)) && d.before(sv.to.get(i))) {
                        value = true;
                        break;
                    } else {
                        value = false;
                    }
                }
            } catch (Exception e) {
                sv.lf.logger.warning(e.getMessage());
                value = false;
            }
            return value;
        } else {
            return value;
        }
    }

    public String getFileName(MailMessage eml) {
        String sub;
        String fromTemp;
        String date;
        try {
            sub = eml.getSubject();
        } catch (Exception ex) {
            sub = "No subject";
        }
        // An empty subject gets the same placeholder as one that could not be read.
        if (sub.equals("")) {
            sub = "No Subject";
        }

        sv.fileNameLabel.setText(sub);
        try {
            MailAddress fr = eml.getFrom();
            fromTemp = fr.getAddress();
        } catch (Exception ep) {
            fromTemp = "";
        }
        try {
            Date d = eml.getDate();
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            date = df.format(d);
        } catch (Exception e2) {
            date = "No Date";
        }
        // Index 1 prefixes the dd-MM-yyyy date, for example "05-03-2021 Hello", index 2 prefixes
        // the sender address, index 3 uses a fixed name, and any other index keeps the subject
        // alone.
        if (sv.namingConventionCB.getSelectedIndex() == 1) {
            sub = date + " " + sub;
        } else if (sv.namingConventionCB.getSelectedIndex() == 2) {
            sub = fromTemp + " " + sub;
        } else if (sv.namingConventionCB.getSelectedIndex() == 3) {
            sub = "AcmeExport";
        }
        // The name is cut to 40 characters before the invalid characters are removed, so it may
        // end up shorter.
        if (sub.length() > 40) {
            sub = sub.substring(0, 40);
        }
        sub = sub.replaceAll("[\\\\/:*?\"<>|]", "");
        File emailFile = new File(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + sub + ".emlx");
        num = 0;
        // Taken names get a numbered suffix, for example "Hello.emlx", then "Hello(1).emlx", then
        // "Hello(2).emlx".
        while (emailFile.exists()) {
            num++;
            emailFile = new File(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + sub + "(" + num + ").emlx");
        }
        return emailFile.getName();
    }

}
