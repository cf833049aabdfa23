import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.swing.JDialog;
import org.w3c.tidy.Tidy;

public class Saving extends JDialog {

    MainFrame2 mf;
    FileWriter fwr;
    String mainFolderPath;

    class MainThread extends Thread {

        public void createHtml(File f, File output) {

            InputStream source = null;

            try {

                //Get the session object  
                Properties props = System.getProperties();
                props.put("mail.host", "smtp.dummydomain.example");
                props.put("mail.transport.protocol", "smtp");
                Session mailSession = Session.getDefaultInstance(props, null);

                //Read the message from the file  

                source = new FileInputStream(f);
                MimeMessage message = new MimeMessage(mailSession, source);

                try {
                    fwr = new FileWriter(output);
                } catch (IOException writerError) {
                    writerError.printStackTrace();
                }

                String fromtag;

                try {
                    Address[] fr = message.getFrom();
                    MimeUtility.decodeText(fr[0].toString());
                } catch (Exception parseError) {
                    fromtag = "";
                }
                try {
                    Address[] fr = message.getFrom();
                    fromtag = MimeUtility.decodeText(fr[0].toString());
                    fromtag = fromtag.replaceAll("<", "");
                    fromtag = fromtag.replaceAll(">", "");
                } catch (Exception parseError) {
                    fromtag = "";
                }

                String totag;

                try {
                    Address[] t = message.getReplyTo();
                    totag = MimeUtility.decodeText(t[0].toString());
                    totag = totag.replaceAll("<", "");
                    totag = totag.replaceAll(">", "");
                } catch (Exception parseError) {
                    totag = "";
                }

                String subtag;
                try {
                    subtag = message.getSubject().toString();
                    subtag = subtag.replaceAll("<", "");
                    subtag = subtag.replaceAll(">", "");
                } catch (Exception parseError) {
                    subtag = "";
                }

                String datetag;
                try {
                    datetag = message.getSentDate().toString();
                    datetag = datetag.replaceAll("<", "");
                    datetag = datetag.replaceAll(">", "");
                } catch (Exception parseError) {
                    datetag = "";
                }

                String htmltags = "<html>"
                        + "<head></head>" + "<body>"
                        + "<table>"
                        + "<tr>" + "<td>" + "From: " + "</td>" + "<td>" + fromtag + "</td> </tr>"
                        + "<tr>" + "<td>" + "To: " + "</td>" + "<td>" + totag + "</td> </tr>"
                        + "<tr>" + "<td>" + "Sent: " + "</td>" + "<td>" + datetag + "</td> </tr>"
                        + "<tr>" + "<td>" + "Subject: " + "</td>" + "\t" + "<td>" + subtag + "</td> </tr>"
                        + "</table>"
                        + "<p >_</p>"
                        + "<hr/>"
                        + "<br/>"
                        + "</body>"
                        + "</html>";

                fwr.write(htmltags);

                try {
                    if (message.isMimeType("text/html")) {
                        String text2 = message.getContent().toString();
                        if (text2 != null) {
                            fwr.write(text2);
                        }
                    } else if (message.isMimeType("text/plain")) {
                        String text = (String) message.getContent();
                        fwr.write(text);
                    } else if (message.isMimeType("multipart/*")) {
                        MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();
                        String mul = getTextFromMimeMultipart(mimeMultipart);
                        fwr.write(mul);
                    }
                } catch (Exception bodyError) {
                    System.out.println("No data");
                }

                fwr.close();

            } catch (FileNotFoundException ex) {
                Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (MessagingException ex) {
                Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        public void createPdf(File f, File output) {
            try {

                InputStream source = null;

                try {

                    //Get the session object  
                    Properties props = System.getProperties();
                    props.put("mail.host", "smtp.dummydomain.example");
                    props.put("mail.transport.protocol", "smtp");
                    Session mailSession = Session.getDefaultInstance(props, null);

                    //Read the message from the file  
                    source = new FileInputStream(f);
                    MimeMessage message = new MimeMessage(mailSession, source);

                    try {
                        fwr = new FileWriter(mf.tempFolderPath + File.separator + "PdfHtmlTemp.html");
                    } catch (IOException writerError) {
                        writerError.printStackTrace();
                    }

                    String fromtag;

                    try {
                        Address[] fr = message.getFrom();
                        MimeUtility.decodeText(fr[0].toString());
                    } catch (Exception parseError) {
                        fromtag = "";
                    }
                    try {
                        Address[] fr = message.getFrom();
                        fromtag = MimeUtility.decodeText(fr[0].toString());
                        fromtag = fromtag.replaceAll("<", "");
                        fromtag = fromtag.replaceAll(">", "");
                    } catch (Exception parseError) {
                        fromtag = "";
                    }

                    String totag;

                    try {
                        Address[] t = message.getReplyTo();
                        totag = MimeUtility.decodeText(t[0].toString());
                        totag = totag.replaceAll("<", "");
                        totag = totag.replaceAll(">", "");
                    } catch (Exception parseError) {
                        totag = "";
                    }

                    String subtag;
                    try {
                        subtag = message.getSubject().toString();
                        subtag = subtag.replaceAll("<", "");
                        subtag = subtag.replaceAll(">", "");
                    } catch (Exception parseError) {
                        subtag = "";
                    }

                    String datetag;
                    try {
                        datetag = message.getSentDate().toString();
                        datetag = datetag.replaceAll("<", "");
                        datetag = datetag.replaceAll(">", "");
                    } catch (Exception parseError) {
                        datetag = "";
                    }

                    String htmltags = "<html>"
                            + "<head></head>" + "<body>"
                            + "<table>"
                            + "<tr>" + "<td>" + "From: " + "</td>" + "<td>" + fromtag + "</td> </tr>"
                            + "<tr>" + "<td>" + "To: " + "</td>" + "<td>" + totag + "</td> </tr>"
                            + "<tr>" + "<td>" + "Sent: " + "</td>" + "<td>" + datetag + "</td> </tr>"
                            + "<tr>" + "<td>" + "Subject: " + "</td>" + "\t" + "<td>" + subtag + "</td> </tr>"
                            + "</table>"
                            + "<p >_</p>"
                            + "<hr/>"
                            + "<br/>"
                            + "</body>"
                            + "</html>";

                    fwr.write(htmltags);

                    try {
                        if (message.isMimeType("text/html")) {
                            String text2 = message.getContent().toString();
                            if (text2 != null) {
                                fwr.write(text2);
                            }
                        } else if (message.isMimeType("text/plain")) {
                            String text = (String) message.getContent();
                            fwr.write(text);
                        } else if (message.isMimeType("multipart/*")) {
                            MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();
                            String mul = getTextFromMimeMultipart(mimeMultipart);
                            fwr.write(mul);
                        }
                        fwr.close();
                    } catch (Exception bodyError) {
                        System.out.println("No data");
                    }
                    File file = new File(mf.tempFolderPath + File.separator + "PdfHtmlTemp.html");
                    FileOutputStream fos = null;
                    InputStream is = null;
                    try {
                        fos = new FileOutputStream(mf.tempFolderPath + File.separator + "Test1.xhtml");
                        is = new FileInputStream(file);
                        Tidy tidy = new Tidy();
                        tidy.setXHTML(true);
                        tidy.parse(is, fos);
                    } catch (FileNotFoundException fnfe) {
                    } finally {
                        //cleanup etc.          
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ioe) {
                                fos = null;
                            }
                            fos = null;
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ioe) {
                                is = null;
                            }
                            is = null;
                        }
                    }

                    InputStream in = null;
                    try {
                        Document document = new Document(PageSize.A4);
                        PdfWriter pdfWriter = PdfWriter.getInstance(document,
                                new FileOutputStream(output));
                        document.open();
                        document.addAuthor("Jordan Sample");
                        document.addCreator("Jordan's HowTo");
                        document.addSubject("Thanks for your support");
                        document.addCreationDate();
                        document.addTitle("Please read this");
                        XMLWorkerHelper worker = XMLWorkerHelper.getInstance();
                        in = new FileInputStream(mf.tempFolderPath + File.separator + "Test1.xhtml");
                        worker.parseXHtml(pdfWriter, document, in);
                        document.close();
                        System.out.println("Done.");

                    } catch (Exception e) {
                        // Fall back to a plain-text PDF of the raw message, cut off before the first attachment
                        File emlfile = f;
                        FileWriter newEmlFile = new FileWriter(mf.tempFolderPath + File.separator + "neweml.eml");
                        RandomAccessFile randomAccessFile = null;

                        try {

                            randomAccessFile = new RandomAccessFile(emlfile, "r");
                        } catch (FileNotFoundException fileError) {
                            fileError.printStackTrace();
                        }

                        String line;
                        try {

                            while ((line = randomAccessFile.readLine()) != null) {

                                if (line.contains("Content-Disposition: attachment")) {

                                    break;
                                } else {
                                    newEmlFile.write(line);
                                    newEmlFile.write("\n");
                                }

                            }
                        } catch (IOException readError) {
                            readError.printStackTrace();
                        }

                        newEmlFile.close();
                        randomAccessFile.close();
                        Document document = new Document(PageSize.A4);
                        try {
                            PdfWriter.getInstance(document, new FileOutputStream(output));
                        } catch (DocumentException docError) {
                            docError.printStackTrace();
                        }
                        document.open();
                        document.getPageNumber();
                        document.addAuthor("Jordan Sample");
                        document.addCreator("Jordan's HowTo");
                        document.addSubject("Thanks for your support");
                        document.addCreationDate();
                        document.addTitle("Please read this");

                        try (BufferedReader br = new BufferedReader(new FileReader(mf.tempFolderPath + File.separator + "neweml.eml"))) {

                            String sCurrentLine;

                            while ((sCurrentLine = br.readLine()) != null) {
                                document.add(new Paragraph(sCurrentLine));
                            }

                        } catch (IOException | DocumentException e1) {
                            e1.printStackTrace();
                        }
                        document.close();
                        System.out.println("Done.");
                    }

                } catch (FileNotFoundException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                } catch (MessagingException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                }
            } catch (Throwable undeclared$) {
                throw rethrow$(undeclared$);
            }

        }

        public String getTextFromMimeMultipart(MimeMultipart mimeMultipart) throws MessagingException, IOException {
            String result = "";
            String attach = "";
            int count = mimeMultipart.getCount();
            boolean flag = false;
            for (int i = 0; i < count; i++) {
                BodyPart bodyPart = mimeMultipart.getBodyPart(i);
                Part bp = mimeMultipart.getBodyPart(i);
                String disposition = bp.getDisposition();
                if (disposition != null && (disposition.equals(Part.ATTACHMENT))) {
                    String str = bp.getFileName();
                    attach = attach + " " + escapeHtml(String.valueOf(str));
                    flag = true;
                    InputStream is = bp.getInputStream();
                    String attch = mainFolderPath + File.separator + "Emails" + File.separator + "Attachments";
                    new File(attch).mkdir();
                    // Keep only the last path element so an attachment name cannot leave the folder
                    String safeName = new File(String.valueOf(bp.getFileName())).getName();
                    File f = new File(attch + File.separator + safeName);
                    FileOutputStream fos = new FileOutputStream(f);
                    byte[] buf = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = is.read(buf)) != -1) {
                        fos.write(buf, 0, bytesRead);
                    }
                    fos.close();

                } else if (bodyPart.isMimeType("text/html")) {
                    String html = (String) bodyPart.getContent();
                    result = html;
                } else if (bodyPart.isMimeType("text/plain")) {
                    result = (String) bodyPart.getContent();
                } else if (bodyPart.getContent() instanceof MimeMultipart) {
                    result = result + getTextFromMimeMultipart((MimeMultipart) bodyPart.getContent());
                }
            }
            if (flag) {
                String attachments = "<html>"
                        + "<head></head>" + "<body>"
                        + "<table text>"
                        + "<tr>" + "<td>" + "Attachments: " + "</td>" + "<td>" + attach + "</td></tr>"
                        + "<br/>"
                        + "</body>"
                        + "</html>";
                fwr.write(attachments);
            }
            return result;
        }

        private String escapeHtml(String text) {
            return text.replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&#39;");
        }

        boolean checkDate(Date d) {
            boolean value = true;
            for (int i = 0; i < mf.from.size(); i++) {
                if (d.after(mf.from.get(i)) && d.before(mf.to.get(i))) {
                    value = true;
                    break;
                } else {
                    value = false;
                    System.out.println(d);
                }
            }
            return value;
        }
    }
}
