/*
 * Downloads the chosen folders of an IMAP account over imaps and turns each message into a PDF
 * under an Emails directory, saving its attachments beside it. run connects and lists every
 * folder, matches each one against the comma-separated entries in mainFrame.selectedModel, then
 * walks the matched folders message by message. Each message is written to temp.eml, and createPdf
 * converts it through HTML and XHTML temp files into an A4 PDF named by getFileName. The fields
 * folderPath and fileName carry the current folder and PDF name between run, createPdf,
 * getFileName and getAttachments, so getFileName must run before getAttachments for each message.
 * Progress, speed, counts and status text are written straight to MainFrame's components from this
 * thread.
 */
import com.aspose.email.Attachment;
import com.aspose.email.EmlSaveOptions;
import com.aspose.email.MailAddress;
import com.aspose.email.MailMessage;
import com.itextpdf.text.Document;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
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

import org.w3c.tidy.Tidy;

public class PdfFormat extends Thread {

    MainFrame mainFrame;
    /**
     * num is the duplicate-name suffix last tried by getFileName; per is the current folder's
     * progress in percent.
     */
    int num, per;
    DefaultTableModel tableModel;
    String folderPath;
    /**
     * Nanosecond timestamps around one message attempt, and the rate derived from them.
     */
    double startTime, endTime, itemsPerMin;
    /**
     * Formats the rate with at most two decimals, e.g. 120.456 becomes 120.46.
     */
    DecimalFormat df2 = new DecimalFormat(".##");
    /**
     * Name of the PDF last chosen by getFileName, extension included; getAttachments builds the
     * attachment folder name from it.
     */
    String fileName;
    Store store = null;
    /**
     * Every folder of the account, or empty after a failed connect; both the matching pass and the
     * download pass walk this array.
     */
    Folder[] folders = null;
    /**
     * Full folder names of the selected folders, with the characters \ : * ? " < > | removed, one
     * entry per folder.
     */
    ArrayList<String> selectedPath;
    /**
     * Absolute path of the Emails directory; PDFs go under it in subfolders that mirror the IMAP
     * hierarchy.
     */
    String emailFolderPath;

    public PdfFormat(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
        this.num = 0;
        this.per = 0;
        // Row 0 of the status table is this job: column 1 holds the state text, column 2 the PDF
        // count.
        this.tableModel = (DefaultTableModel) mainFrame.statusTable.getModel();
        this.mainFrame.pb.setValue(0);
        selectedPath = new ArrayList<>();
    }

    @Override
    public void run() {
        File emailFolder = new File(mainFrame.mainFolderPath + File.separator + "Emails");
        emailFolder.mkdirs();
        emailFolderPath = emailFolder.getAbsolutePath();

        //connect to actual folders
        try {
            // getProperties returns the JVM-wide system properties object, so the protocol setting
            // stays in place for the rest of the process.
            Properties props = System.getProperties();
            props.setProperty("mail.store.protocol", "imaps");
            Session session = Session.getInstance(props, null);
            store = session.getStore("imaps");
            store.connect("imap.gmail.com", mainFrame.lf.user, mainFrame.lf.pass);
            mainFrame.status.setText("Downloading");
            tableModel.setValueAt(" Downloading", 0, 1);
            mainFrame.stopButton.setEnabled(true);
            // The * pattern lists folders at every depth, not only the top level.
            folders = store.getDefaultFolder().list("*");
            mainFrame.stopButton.setEnabled(true);
        } catch (MessagingException ex) {
            Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
            // An empty array makes both folder loops do nothing, and state false makes the final
            // status read Canceled.
            folders = new Folder[0];
            mainFrame.state = false;
        }

        //save selected folders
        for (Folder fold : folders) {

            // Declared outside the entry loop, so a path built for one entry is still visible
            // while later entries are checked.
            String tempPath = null;
            for (int i = 0; i < mainFrame.selectedModel.size(); i++) {
                boolean pathMatched = false;
                // Each entry is split on commas; the first part is never used as a folder name,
                // and the other parts carry one leading space, e.g. "user, [Gmail], Sent Mail"
                // gives "user", " [Gmail]" and " Sent Mail".
                String[] parts = mainFrame.selectedModel.get(i).toString().split(",");
                for (int x = 0; x < parts.length; x++) {
                    // Only the last part is compared with the folder's own name; on a hit, parts
                    // after the first are joined with / to rebuild a full name, e.g. [Gmail]/Sent
                    // Mail, which must equal getFullName.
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
                // Besides a path match, an entry whose last part equals the account user selects
                // every folder, because both this test and the next one pass whatever the folder
                // is.
                if (fold.getName().equals(parts[parts.length - 1].replace(" ", "")) || pathMatched || parts[parts.length - 1].equals(mainFrame.lf.user)) {
                    if (fold.getFullName().equals(tempPath) || parts[parts.length - 1].equals(mainFrame.lf.user)) {
                        // Characters not allowed in Windows file names are stripped. The folder
                        // loop below strips them the same way, so its equality test still
                        // matches.
                        selectedPath.add(fold.getFullName().replaceAll("[\\\\:*?\"<>|]", ""));
                        // Leaves the entry loop, so a folder is added once even if several entries
                        // select it.
                        break;
                    }
                }
            }
        }

        //iteration on selected folders
        for (int i = 0; i < selectedPath.size(); i++) {
            // Unpaid accounts stop producing PDFs once fileCount reaches 50; the loops keep
            // running but do nothing. The same test is repeated per message so the cap also holds
            // inside a folder.
            if (mainFrame.lf.paid || mainFrame.fileCount < 50) 
            {
                if (mainFrame.state)
                {
                    // The whole folder array is searched for each selected path, comparing
                    // sanitized full names.
                    for (Folder folder : folders)
                    {
                        try {
                            //Download 
                            folderPath = folder.getFullName().replaceAll("[\\\\:*?\"<>|]", "");
                            if (selectedPath.get(i).equals(folderPath)) {
                                System.out.println("download this " + folder.getName());
                                // IMAP separators / become platform separators, so [Gmail]/Sent
                                // Mail becomes a nested [Gmail] then Sent Mail directory.
                                File fol = new File(emailFolderPath + File.separator + selectedPath.get(i).replace('/', File.separatorChar));
                                fol.mkdirs();
                                try {
                                    // Read-write mode lets the DELETED flag be set; a failed open
                                    // is retried once after closing and reconnecting the store.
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
                                for (int z = 0; z < messages.length; z++) {
                                    try {
                                        // Timing restarts on every attempt, including retries, so
                                        // the rate reflects a single message.
                                        startTime = System.nanoTime();
                                        if (mainFrame.lf.paid || mainFrame.fileCount < 50) 
                                        {
                                            if (mainFrame.state) 
                                            {
                                                // Messages outside the date ranges get no PDF and no
                                                // progress update.
                                                if (checkDate(messages[z]))
                                                {
                                                    String subject = messages[z].getSubject();
                                                    if (subject == null) {
                                                        subject = "No Subject";
                                                    }
                                                    mainFrame.fileNameLabel.setText(subject);
                                                    // Every message reuses the same temp.eml, so
                                                    // createPdf must be done with it before the next
                                                    // message overwrites it.
                                                    emailFile = new File(mainFrame.tempFolderPath + File.separator + "temp.eml");
                                                    fop = new FileOutputStream(emailFile);
                                                    messages[z].writeTo(fop);
                                                    fop.close();
                                                    // If this throws, the flag and progress steps below
                                                    // are skipped and the generic catch handles the
                                                    // message.
                                                    createPdf(emailFile);
                                                    if (mainFrame.deleteMail) {
                                                        // Setting the flag only marks the message;
                                                        // close(true) at the end of the folder removes the
                                                        // marked ones.
                                                        messages[z].setFlag(Flags.Flag.DELETED, true);
                                                    }
                                                    // Integer percent of the folder done, e.g. index 4
                                                    // of 20 messages gives (5 * 100) / 20 = 25.
                                                    per = ((z + 1) * 100) / messages.length;
                                                    mainFrame.pb.setValue(per);
                                                    endTime = System.nanoTime();
                                                    // Rate from one message's duration: 0.5 s is 5e8 ns,
                                                    // so 1e9 / 5e8 * 60 = 120 emails per minute.
                                                    itemsPerMin = (1e9 / (endTime - startTime) * 60);
                                                    mainFrame.speedLabel.setText(df2.format(itemsPerMin) + " Emails/min");
                                                }
                                                // Also runs for filtered-out messages, keeping the
                                                // count cell current.
                                                tableModel.setValueAt(mainFrame.fileCount, 0, 2);
                                            }
                                        }
                                    }
                                    catch (FolderClosedException e1) 
                                    {
                                        // fop or emailFile is null if the failure came before the
                                        // temp file was made; the empty catch absorbs that.
                                        try {
                                            fop.close();
                                            emailFile.delete();
                                        } catch (Exception e) {
                                        }
                                        mainFrame.lf.logger.warning(e1.getMessage());
                                        boolean connection = true;
                                        while (connection) {
                                            // The dialog blocks this worker thread until the user
                                            // answers.
                                            int reslt = JOptionPane.showOptionDialog(null, "Connection Failure" + System.lineSeparator() + "Please Esablish Internet Connection", mainFrame.dialogTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/information.png")), new String[]{"Resume", "Abort"}, 0);
                                            // Index 0 is Resume, and closing the dialog returns
                                            // -1, so closing also counts as Resume.
                                            if (reslt <= 0) {
                                                try {
                                                    // A 3000 ms connection to port 80 checks whether the
                                                    // network is back; if it or the reopen fails, the
                                                    // dialog is shown again.
                                                    Socket sock = new Socket();
                                                    InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
                                                    sock.connect(add, 3000);
                                                    sock.close();
                                                    try {
                                                        folder.open(Folder.READ_WRITE);
                                                    } catch (Exception e) {
                                                        store.close();
                                                        store.connect();
                                                        folder.open(Folder.READ_WRITE);
                                                    }
                                                    // Messages are fetched again after the reopen, and
                                                    // z-- cancels the loop's z++, so the same message is
                                                    // retried.
                                                    messages = folder.getMessages();
                                                    z--;
                                                    connection = false;
                                                } catch (Exception e) {
                                                    connection = true;
                                                }
                                            } else {
                                                // Abort clears state, so the per-message and
                                                // per-folder checks skip all remaining work and the
                                                // final status reads Canceled.
                                                mainFrame.state = false;
                                                connection = false;
                                            }
                                        }
                                    }
                                    catch(StoreClosedException e3){
                                        // There is no dialog or probe here; if reconnecting
                                        // throws, the exception leaves the message loop, the outer
                                        // catch logs it, and the rest of this folder is skipped.
                                        this.store.close();
                                        this.store.connect();
                                        // Reopened as after a closed folder, and z steps back so
                                        // this message is retried.
                                        folder.open(Folder.READ_WRITE);
                                        messages = folder.getMessages();
                                        z--;
                                    }
                                    catch (OutOfMemoryError e6) {
                                        // The message is logged and skipped; the loop goes on with
                                        // the next one.
                                        mainFrame.lf.logger.warning(e6.getMessage());
                                    }
                                    catch (Exception e5) {
                                        // A message that fails is skipped; the rest of the folder goes on.
                                        try {
                                            fop.close();
                                        } catch (Exception e) {
                                        }
                                        mainFrame.lf.logger.warning(e5.getMessage());
                                    }
                                }
                                // true expunges, so flagged messages are removed from the server
                                // only when the folder is closed here.
                                folder.close(true);
                            }

                        } catch (Exception e4) {
                            // An error that escapes the message loop ends only this folder; the
                            // remaining folders are still tried.
                            mainFrame.lf.logger.warning(e4.getMessage());

                        }

                    }
                }
            }
        }

        try {
            store.close();
        } catch (MessagingException e) {
            mainFrame.lf.logger.warning(e.getMessage());
        }
        // This reset runs whether the download finished, was aborted or never connected.
        mainFrame.btnNext.setEnabled(true);
        mainFrame.pb.setValue(100);
        mainFrame.pb.setEnabled(false);
        mainFrame.fileNameLabel.setText("...");
        mainFrame.speedLabel.setText("...");
        // state is false after a failed connect or an Abort, which decides the final status text.
        if (mainFrame.state) {
            mainFrame.fileNameLabel.setText("...");
            mainFrame.speedLabel.setText("...");
            tableModel.setValueAt(" Downloaded", 0, 1);
        } else {
            tableModel.setValueAt(" Canceled", 0, 1);
        }

        mainFrame.lf.logger.info("Total Emails : " + mainFrame.fileCount);

    }

    //create PDF
    public void createPdf(File f) throws Exception {
        // An empty temp.eml produces no PDF and no count.
        if (f.length() > 0) {
            try {
                MailMessage eml = MailMessage.load(f.getAbsolutePath());
                // The message is rendered to HTML first, then JTidy rewrites that HTML as
                // well-formed XHTML in Test1.xhtml for iText's XMLWorker.
                eml.save(mainFrame.tempFolderPath + File.separator + "PdfHtmlTemp.html", EmlSaveOptions.getDefaultHtml());
                String header = pdfHeader(eml);
                File file = new File(mainFrame.tempFolderPath + File.separator + "PdfHtmlTemp.html");
                FileOutputStream fos = null;
                InputStream is = null;
                try {
                    fos = new FileOutputStream(mainFrame.tempFolderPath + File.separator + "Test1.xhtml");
                    is = new FileInputStream(file);
                    Tidy tidy = new Tidy();
                    tidy.setXHTML(true);
                    tidy.parse(is, fos);
                } catch (FileNotFoundException e) {
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            fos = null;
                        }
                        fos = null;
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            is = null;
                        }
                        is = null;
                    }

                }

                InputStream in = null;
                Document document = null;
                PdfWriter pdfWriter = null;
                try {
                    document = new Document(PageSize.A4);
                    // getFileName runs inside this argument, before getAttachments, because it
                    // sets the fileName field that names the attachment folder. Opening the stream
                    // creates the PDF file, so a later message with the same name gets a numbered
                    // suffix.
                    pdfWriter = PdfWriter.getInstance(document, new FileOutputStream(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + getFileName(f)));
                    getAttachments(eml);
                    document.open();
                    // The header goes first as plain text, then an empty paragraph, then the
                    // converted body.
                    document.add(new Paragraph(header));
                    document.add(new Paragraph(""));
                    XMLWorkerHelper worker = XMLWorkerHelper.getInstance();
                    in = new FileInputStream(mainFrame.tempFolderPath + File.separator + "Test1.xhtml");
                    worker.parseXHtml(pdfWriter, document, in);
                    // fileCount counts only PDFs whose content was written. If XHTML rendering
                    // fails, the plain body is added instead and still counted; with a null body
                    // the failure goes on to the caller.
                    mainFrame.fileCount++;
                } catch (Exception e) {
                    // Fallback: the message's plain body becomes a single paragraph.
                    String body = eml.getBody();
                    if (body != null) {
                        document.add(new Paragraph(body));
                        mainFrame.fileCount++;
                    } else {
                        throw e;
                    }
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (document != null) {
                        // Document and writer are closed in finally, so the output stream is
                        // released on every path.
                        document.close();
                    }
                    if (pdfWriter != null) {
                        pdfWriter.close();
                    }
                }
            } catch (Exception ex) {
                mainFrame.lf.logger.warning("PDF Error :" + ex.getMessage() + System.lineSeparator());
                // The caller then neither counts nor deletes the message.
                throw ex;
            }
        }
    }

    //set Header
    private String pdfHeader(MailMessage message) {
        String header = null;
        String frm, to, sub, dstr;
        Date d;
        // Each field is read in its own try, so a field that fails becomes an empty string and the
        // others still show.
        try {
            frm = message.getFrom().toString();
        } catch (Exception ep) {
            frm = "";
        }
        to = "";
        try {
            // Recipients are joined with "; " including after the last one, e.g. addresses a and b
            // give "a; b; ".
            for (int i = 0; i < message.getTo().size(); i++) {
                to += (message.getTo().get_Item(i).getAddress()) + "; ";
            }
        } catch (Exception ep) {
            to = "";
        }
        try {
            sub = message.getSubject();
        } catch (Exception ep) {
            sub = "";
        }
        try {
            d = message.getDate();
            // Uses Date's own toString form, not the dd-MM-yyyy pattern that getFileName uses.
            dstr = d + "";
        } catch (Exception ep) {
            dstr = "";
        }
        header = ("From : " + frm + System.lineSeparator() + "To : " + to + System.lineSeparator()
                + "Date : " + dstr + System.lineSeparator() + "Subject :" + sub + System.lineSeparator());
        return header;
    }

    //get email attachments
    public void getAttachments(MailMessage message) {
        try {
            if (message.getAttachments().size() > 0) {
                // The folder is named after the PDF, extension included, e.g.
                // Invoice.pdf(Attachments), and sits beside it; it relies on fileName already
                // being set for this message.
                File attFold = new File(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + fileName + "(Attachments)");
                attFold.mkdirs();
            }
            for (int i = 0; i < message.getAttachments().size(); i++) {
                Attachment att = message.getAttachments().get_Item(i);
                System.out.println("Attachment Name: " + att.getName());
                // Removes every .eml, turns colons and slashes into spaces and drops ?, so "Re:
                // a/b?.eml" becomes "Re  a b".
                String attFileName = att.getName().replace(".eml", "").replace(":", " ").replace("\\", " ").replace("/", " ").replace("?", "");
                try {
                    att.save(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + fileName + "(Attachments)" + File.separator + attFileName);
                } catch (Exception e2) {
                    // A failed save is logged and the loop goes on with the next attachment.
                    mainFrame.lf.logger.warning(e2.getMessage());
                }
            }
        } catch (Exception e1) {
            mainFrame.lf.logger.warning(e1.getMessage());
        }
    }

    public boolean checkDate(Message msg) {
        boolean value = true;
        // With the filter off, every message passes.
        if (mainFrame.dateFilterCB.isSelected()) {
            try {
                Date d = msg.getSentDate();
                // from and to are read as parallel lists of bounds; a message passes if it falls
                // strictly between the bounds of any one range, and an empty list leaves value
                // true.
                for (int i = 0; i < mainFrame.from.size(); i++) {
                    if (d.after(mainFrame.from.get(i)) && d.before(mainFrame.to.get(i))) {
                        value = true;
                        break;
                    } else {
                        value = false;
                    }
                }
            } catch (Exception e) {
                // A null sent date throws on d.after, so such messages are excluded while the
                // filter is on.
                mainFrame.lf.logger.warning(e.getMessage());
                value = false;
            }
        }
        return value;
    }
//for naming file conventions

    public String getFileName(File f) {
        // The message is loaded again from the same temp file; a null subject throws on isEmpty
        // and, like an empty one, becomes No Subject.
        MailMessage eml = MailMessage.load(f.getAbsolutePath());
        String subject;
        try {
            subject = eml.getSubject();
            if (subject.isEmpty()) {
                subject = "No Subject";
            }
        } catch (Exception e) {
            subject = "No Subject";
        }
        mainFrame.fileNameLabel.setText(subject);
        // Index 0 keeps the subject, 1 prefixes the date as (dd-MM-yyyy), 2 prefixes (sender) and
        // 3 names every file MailArchive. If the date or sender fails, "no Date" or "no Sender" is
        // appended right after the subject.
        switch (mainFrame.namingConventionCB.getSelectedIndex()) {
            case 0:
                break;
            case 1:
                try {
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                    String tempDate = df.format(eml.getDate());
                    subject = "(" + tempDate + ")" + subject;
                } catch (Exception e) {
                    subject += "no Date";
                }
                break;
            case 2:
                try {
                    MailAddress tempFrom = eml.getFrom();
                    subject = "(" + tempFrom + ")" + subject;
                } catch (Exception e) {
                    subject += "no Sender";
                }
                break;
            case 3:
                subject = "MailArchive";
                break;
        }
        // Removes characters not allowed in Windows file names, then cuts the name to 40
        // characters before the suffix and extension are added.
        subject = subject.replaceAll("[\\\\/:*?\"<>|]", "");
        if (subject.length() > 40) {
            subject = subject.substring(0, 40);
        }
        File emailFile = new File(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + subject + ".pdf");
        // Tries X.pdf, then X(1).pdf, X(2).pdf and so on until a name is free, e.g. with naming
        // option 3 the third message becomes MailArchive(2).pdf.
        num = 0;
        while (emailFile.exists()) {
            num++;
            emailFile = new File(emailFolderPath + File.separator + folderPath.replace('/', File.separatorChar) + File.separator + subject + "(" + num + ").pdf");

        }
        // Kept in the field for getAttachments as well as returned.
        fileName = emailFile.getName();
        return fileName;
    }
}
