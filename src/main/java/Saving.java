/*
 * Exports one Gmail account to disk on a background thread while this dialog shows progress. It
 * saves the selected mail folders over IMAP, then calendar events, contacts and Google Drive files
 * through Google web APIs, using a stored OAuth access token. The constructor lays out the widgets
 * and calls init, which applies the Aspose license, creates a fresh output folder named after the
 * user and starts MainThread. MainThread.run adds four status rows and then calls getEmails,
 * getCalendar, getContacts and getDrive in that order; each reads the shared state flag, so Stop
 * or a window close ends the run between items. Mail is written as eml, emlx, msg, html, pdf or
 * mbox files, or for format 4 into one PST file that the calendar and contact exports also fill.
 */
import com.aspose.email.FolderInfo;
import com.aspose.email.FolderInfoCollection;
import com.aspose.email.License;
import com.aspose.email.PersonalStorage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import com.aspose.email.EmlSaveOptions;
import com.aspose.email.MailMessage;
import com.aspose.email.MailMessageSaveType;
import com.aspose.email.MapiMessage;
import com.aspose.email.SaveOptions;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.logging.Level;
import javax.mail.BodyPart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import org.w3c.tidy.Tidy;
import com.aspose.email.MapiContact;
import com.aspose.email.MapiContactElectronicAddress;
import com.aspose.email.MapiContactNamePropertySet;
import com.aspose.email.MapiContactPersonalInfoPropertySet;
import com.aspose.email.MapiContactPhoto;
import com.aspose.email.MapiContactProfessionalPropertySet;
import com.aspose.email.MapiContactTelephonePropertySet;
import com.chilkatsoft.CkAuthGoogle;
import com.chilkatsoft.CkBinData;
import com.chilkatsoft.CkJsonObject;
import com.chilkatsoft.CkRest;
import com.chilkatsoft.CkStringBuilder;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.Base64;
import java.util.List;
import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;
import com.aspose.email.Appointment;
import com.chilkatsoft.CkHttp;
import java.util.TimeZone;
import com.chilkatsoft.CkCache;
import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkHashtable;
import com.chilkatsoft.CkJsonArray;
import com.chilkatsoft.CkOAuth2;
import com.chilkatsoft.CkStream;
import com.chilkatsoft.CkStringArray;
import java.util.logging.FileHandler;
import java.util.logging.SimpleFormatter;

/**
 * The dialog is both the progress view and the holder of the run's shared fields. The inner
 * MainThread reads and writes those fields from its own thread, while the button listeners on the
 * event thread change only state and the button and label look.
 */
public class Saving extends JDialog {
	
	/**
	 * contentPanel uses a null layout, so every child is placed with setBounds in pixels. Moving
	 * or resizing a widget means editing its four numbers, and nothing reflows when the dialog
	 * size changes.
	 */
	private final JPanel contentPanel = new JPanel();
	/**
	 * The table model gets exactly four rows from MainThread.run, in the order Email, Calendar,
	 * Contact, My Drive. Every setValueAt call elsewhere uses row 0 to 3 and column 1 (status
	 * text) or 2 (count), so that row order must not change.
	 */
	private JTable statusTable;
	JLabel fileName;
	/**
	 * Progress bar for the current folder or category. It keeps the JProgressBar default range of
	 * 0 to 100, so the integer percentages computed as count*100/total can be passed to it
	 * unchanged.
	 */
	JProgressBar pb;
	JLabel user;
	JLabel statusLabel;
	JLabel speedLabel;
	JButton stop;
	JButton btnClose;
	MainFrame2 mf;
	Logger logger;
	/**
	 * Run flag. It is set true in init and again at the start of run. Stop, a confirmed window
	 * close, the Close button and the Abort choice in the connection-lost dialog set it false.
	 * Every export loop tests it before taking the next item, so a stop takes effect between
	 * items, never in the middle of writing one.
	 */
	boolean state;
	MainThread mt;
	/**
	 * Output slot for search(), which returns nothing. Callers set it to null, call search, then
	 * read it to learn which PST folder matched, if any.
	 */
	FolderInfo lastFolderPST;
	/**
	 * init uses it first to pick the output folder name and then sets it back to 0. The email,
	 * contact and export code reset it before each of their own name searches.
	 */
	int num; // numeric suffix used so an exported file does not overwrite an existing one
    /**
     * Counts items saved by the calendar, contact and Drive exports together. Each of those three
     * stops once it reaches 25. getEmails never adds to it, so saved mail does not count toward
     * that limit.
     */
    int totalFileCount;
	/**
	 * Per-category count, set to 0 at the start of each get method and shown in column 2 of that
	 * category's row. In getEmails it is also the limit: 50 saved messages in file modes and 100
	 * in PST mode, counted across all selected folders.
	 */
	int fileCount;
	/**
	 * Writer shared between createHtml or createPdf and getTextFromMimeMultipart. The multipart
	 * walker writes the attachment list straight into it, so it may only be called while one of
	 * those two methods holds fwr open.
	 */
	FileWriter fwr;
	/**
	 * Absolute path of the unique folder made in init. Every output path in this class is built
	 * under it: Emails, Calendar, Contacts, MyDrive and the PST file.
	 */
	String mainFolderPath;
	/**
	 * Created in run only when emailFormatSelected is 4, and disposed at the end of run. In that
	 * mode getEmails, getCalendar and getContacts add items to it instead of writing files.
	 */
	PersonalStorage pst;
	/**
	 * Copied from the main frame in init. getEmails branches on it: 0 eml, 1 emlx, 2 msg, 4 PST, 5
	 * html, 6 pdf, and any other value mbox. Calendar and contact export only test whether it is
	 * 4.
	 */
	int emailFormatSelected;
    DecimalFormat df2 = new DecimalFormat(".##");

	//Create dialog box
	public Saving(Frame owner, boolean modal) {
		super(owner, modal);
		// With DO_NOTHING_ON_CLOSE set below, the close button only asks. On Yes it clears state
		// and disables both buttons. The dialog stays open until run finishes its current item,
		// shows the final message and disposes it.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				// A No answer changes nothing, and the export goes on.
				int i=JOptionPane.showConfirmDialog(Saving.this, "Do you want to cancel saving process?","Acme Mail Archiver",JOptionPane.YES_NO_OPTION);
				if(i==JOptionPane.YES_OPTION){
					state=false;
					statusLabel.setText("Stopping");
					stop.setEnabled(false);
					btnClose.setEnabled(false);
				}
			}
		});
		// Without this, Swing's default would hide the dialog at once while the worker kept
		// writing into its widgets.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// The title is 83 spaces followed by the version text, which pushes the visible text to
		// the right in the title bar.
		String title = " ";
		for(int i=0;i<82;i++)
			title +=" ";
		
		setTitle(title+"V20.0");
		// Images come from the classpath root through getResource. A missing image makes
		// getResource return null, and the ImageIcon constructor then throws NullPointerException,
		// so the dialog cannot be built without these files.
		ImageIcon i1=new ImageIcon(LogInFrame.class.getResource("/main.png"));
        setIconImage(i1.getImage());
		// The main frame is the source of every export option: selections, format, naming choice,
		// date ranges, paths and the login held in mf.lf.
		mf = (MainFrame2)owner;
		setBounds(100, 100, 574, 545);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		// Close
		btnClose = new JButton("");
		// Yes clears state and No sets it back to true. Unlike Stop, this button does not disable
		// itself or change the status label, so the user can also resume before the next item
		// check.
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int i=JOptionPane.showConfirmDialog(Saving.this, "Do you want to stop?","Acme Mail Archiver",JOptionPane.YES_NO_OPTION);
				if(i==JOptionPane.YES_OPTION)
					state=false;
				else
					state=true;
			}
		});
		btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close.png")));
		// Hover effect only: the icon is swapped on enter and restored on exit. Each swap loads
		// the image from the classpath again.
		btnClose.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent arg0) {
				btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close-btn-hvr.png")));
			}
			public void mouseExited(MouseEvent e) {
				btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close.png")));
			}
		});
		btnClose.setFocusPainted(false);
		btnClose.setBounds(232, 473, 80, 28);
		contentPanel.add(btnClose);
		
		// User
		user = new JLabel("user");
		user.setForeground(Color.WHITE);
		user.setFont(new Font("Calibri", Font.PLAIN, 15));
		user.setBounds(45, 60, 288, 19);
		contentPanel.add(user);
		
		// This local deliberately shadows the user field for the rest of the constructor. It holds
		// only the person icon, while the field keeps the text label that init fills with the
		// account name.
		JLabel user = new JLabel("");
		user.setIcon(new ImageIcon(MainFrame2.class.getResource("/user-mail.png")));
		user.setBounds(10, 56, 25, 25);
		contentPanel.add(user);
		
		// Top bar
		JLabel top2 = new JLabel("");
		// Labels are added in front-to-back order, so the text and icon added earlier paint over
		// these bar images.
		top2.setIcon(new ImageIcon(LogInFrame.class.getResource("/bar.png")));
		top2.setBounds(0, 45, 565, 45);
		contentPanel.add(top2);
		
		// Top
		JLabel top = new JLabel("");
		top.setIcon(new ImageIcon(LogInFrame.class.getResource("/topbar3.png")));
		top.setBounds(0, 0, 565, 45);
		contentPanel.add(top);
		
		// Status box
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBackground(Color.WHITE);
		panel.setBounds(10, 111, 536, 160);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		// Status Table
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(25, 41, 501, 90);
		panel.add(scrollPane);
		
		// status table
		statusTable = new JTable();
		statusTable.setBackground(new Color(255, 255, 255));
		statusTable.setFont(new Font("Calibri", Font.PLAIN, 15));
		// The model starts with no rows, and run adds them. isCellEditable returns false for every
		// cell, so only the worker changes the table.
		statusTable.setModel(new DefaultTableModel(
			null,
			new String[] {
				"Category", "Status", "File Count"
			}
		) {
			boolean[] columnEditables = new boolean[] {
				true, false, false
			};
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		// Reordering is off because columns are addressed by index (1 for status, 2 for count),
		// and a dragged column would only confuse the display.
		statusTable.getTableHeader().setReorderingAllowed(false);
		statusTable.setFillsViewportHeight(true);
		scrollPane.setViewportView(statusTable);
		
		JLabel lblStatus = new JLabel("Status :");
		lblStatus.setFont(new Font("Calibri", Font.PLAIN, 15));
		lblStatus.setBounds(6, 11, 45, 19);
		panel.add(lblStatus);
		
		// file download progress bar border
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.setBackground(Color.WHITE);
		panel_1.setBounds(10, 282, 536, 140);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		// File label
		JLabel lblFile = new JLabel("File :");
		lblFile.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblFile.setBounds(10, 20, 26, 17);
		panel_1.add(lblFile);
		
		// print file name
		fileName = new JLabel(". . .");
		fileName.setFont(new Font("Calibri", Font.PLAIN, 15));
		fileName.setBounds(60, 20, 469, 19);
		panel_1.add(fileName);
		
		// File download progress Bar
		pb = new JProgressBar();
		pb.setBounds(10, 100, 408, 14);
		panel_1.add(pb);
		
		//get stop
		stop = new JButton("");
		stop.setFocusPainted(false);
		// On Yes this clears state and disables both buttons, so the user cannot flip state back.
		// The label shows Stopping until the worker reaches its next check and the run ends.
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int i=JOptionPane.showConfirmDialog(Saving.this, "Do you want to cancel saving process","Acme Mail Archiver",JOptionPane.YES_NO_OPTION);
				if(i==JOptionPane.YES_OPTION){
					state=false;
					statusLabel.setText("Stopping");
					stop.setEnabled(false);
					btnClose.setEnabled(false);
				}
			}
		});
		// Hover swap between the two stop images, loaded from the classpath on each mouse move in
		// or out.
		stop.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent arg0) {
				stop.setIcon(new ImageIcon(MainFrame2.class.getResource("/stop-btn-hvr.png")));
			}
			public void mouseExited(MouseEvent arg0) {
				stop.setIcon(new ImageIcon(MainFrame2.class.getResource("/stop-btn.png")));
			}
		});
		stop.setBounds(449, 85, 80, 28);
		stop.setIcon(new ImageIcon(MainFrame2.class.getResource("/stop-btn.png")));
		panel_1.add(stop);
		
		// Rate label
		JLabel lblSpeed = new JLabel("Rate :");
		lblSpeed.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblSpeed.setBounds(10, 55, 41, 17);
		panel_1.add(lblSpeed);
		
		// print Speed
		speedLabel = new JLabel(". . .");
		speedLabel.setFont(new Font("Calibri", Font.PLAIN, 14));
		speedLabel.setBounds(60, 55, 143, 17);
		panel_1.add(speedLabel);
		
		// Export progress label
		JLabel lblExportProgress = new JLabel("Export Progress :");
		lblExportProgress.setFont(new Font("Calibri", Font.PLAIN, 15));
		lblExportProgress.setBounds(167, 433, 103, 19);
		contentPanel.add(lblExportProgress);
		
		// status label
		statusLabel = new JLabel("Pending");
		statusLabel.setFont(new Font("Calibri", Font.PLAIN, 15));
		statusLabel.setBounds(280, 433, 171, 19);
		contentPanel.add(statusLabel);
		
		// bottom bar
		JLabel bottom = new JLabel("");
		bottom.setIcon(new ImageIcon(MainFrame2.class.getResource("/bar.png")));
		bottom.setBounds(0, 463, 565, 45);
		contentPanel.add(bottom);
		
		// init resets the run fields and starts the worker, so it must come after every widget
		// exists: the thread writes to statusTable, pb and the labels at once.
		init();
	}

	/**
	 * Order matters here. The fields are reset and the output folder exists before mt.start(), so
	 * the worker never sees stale counters or a missing root folder. Calling init a second time
	 * would start a second worker over the same fields.
	 */
	public void init() {
		License lic=new License();
		// The Aspose license is applied from a fixed absolute path before the worker uses any
		// Aspose type such as PersonalStorage, MailMessage or MapiMessage.
		lic.setLicense("E:\\devuser\\lic\\aspose.lic");
		state = true;
		lastFolderPST = null;
		num = 0;
		totalFileCount = 0;
		fileCount = 0;
		fwr = null;
		// mf.lf.user is the IMAP login, the label text, the name of the run folder and PST file,
		// and part of the token file path.
		user.setText(mf.lf.user);
		emailFormatSelected = mf.emailFormatSelected;
		// The logger gets a file handler in the app data folder; the worker logs per-category
		// counts and skipped items to it.
		logger = logFile();
		
		
		File mainFolder = new File(mf.path + File.separator + mf.lf.user);

		// pick the first free folder name: user, user(1), user(2), ...
		while (mainFolder.exists())
			mainFolder = new File(mf.path + File.separator + mf.lf.user + "(" + (++num) + ")");

		// mkdir makes only the last level, so mf.path itself must already exist.
		mainFolder.mkdir();
		// Back to 0 so the per-file name suffix loops start their numbering at 1.
		num = 0;

		mainFolderPath = mainFolder.getAbsolutePath();
		System.out.println(mainFolderPath);
		
		// The worker reads the fields set above. Thread.start gives it a consistent view of
		// everything written before this call.
		mt = new MainThread();
		mt.start();
	}

	// start here
	class MainThread extends Thread {
		/**
		 * Weekday name taken once when the thread object is built. It is used only in the mbox
		 * separator lines, so every message in a run gets the same From stamp, not its own date.
		 */
		String today;  
        String time;
		DefaultTableModel tableModel;
        /**
         * Timing fields reused by every export loop. Each item sets startTime on entry and endTime
         * after it is written, and the difference in nanoseconds becomes the items-per-minute
         * shown in speedLabel.
         */
        double startTime;
        double endTime,itemsPerMin;
		public MainThread() {
			String daysArray[] = { "Sunday", "Monday", "Tuesday", "Wednesday",
					"Thursday", "Friday", "Saturday" };

			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			today = daysArray[day - 1];
			// The pattern gives month-day, time, two spaces and a two-digit year, in the JVM's
			// default time zone.
			DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss  yy");
			time = df.format(calendar.getTime());
			// Cached once; it is the same model built in the constructor, so its rows persist for
			// the dialog's lifetime.
			tableModel = (DefaultTableModel) statusTable.getModel();
		}

		/**
		 * Runs the categories in a fixed order: Email, Calendar, Contact, Drive. Only Email is
		 * attempted regardless of totalFileCount. The other three need state still true and
		 * totalFileCount under 25 when their turn comes. The PST, when used, stays open across all
		 * of them and is disposed only after Drive.
		 */
		public void run() {
			pb.setVisible(true);
			fileName.setVisible(true);
			statusLabel.setText("Downloading");
			state = true;
			
			// mail here
			if (mf.emailSelected)
				tableModel.addRow(new Object[] {" Email", " Pending", 0});
			else 
				tableModel.addRow(new Object[] {" Email", " X", 0});
				
			// Calendar here
			if (mf.calSelected)
				tableModel.addRow(new Object[] {" Calendar", " Pending", 0});
			else 
				tableModel.addRow(new Object[] {" Calendar", " X", 0});
			
			// Contact here
			if (mf.conSelected)
				tableModel.addRow(new Object[] {" Contact", " Pending", 0});
			else 
				tableModel.addRow(new Object[] {" Contact", " X", 0});
			
			// My Drive Here
			if (mf.driveSelected)
				tableModel.addRow(new Object[] {" My Drive", " Pending", 0});
			else 
				tableModel.addRow(new Object[] {" My Drive", " X", 0});
			
			// Create PST here
			if (emailFormatSelected == 4) {
				// The PST is named after the account and placed in the run folder. It is created
				// before any category runs because email, calendar and contacts all add to it in
				// format 4.
				pst = PersonalStorage.create(
						mainFolderPath + File.separator
								+ mf.lf.user + ".pst",
						0);
			}
	
			
			// Export Email
			if (mf.emailSelected) { // if boolean value is true
				// getting email here
				if (state) {
					// getEmails catches its own failures, so the row is marked Downloaded whether
					// it finished, hit its limit, or was stopped part way.
					getEmails();
					fileName.setText("...");
					speedLabel.setText("...");
					tableModel.setValueAt(" Downloaded",0,1);
				}
				else {
					tableModel.setValueAt(" Canceled",0,1);
				}
				
				// fileCount still holds the email count here, because the next category resets it
				// only when it starts.
				logger.info("Email : " + fileCount);
			}

			// Export Calendar
			if (mf.calSelected && state && totalFileCount < 25) {
				if (state) {
					getCalendar();
					fileName.setText("...");
					speedLabel.setText("...");
					tableModel.setValueAt(" Downloaded",1,1);
				}
				else {
					tableModel.setValueAt(" Canceled",1,1);
				}
				// Logs the count of events written in this category only, because getCalendar
				// reset fileCount to 0 at its start.
				logger.info("Calendar : " + fileCount);
			}

			// Export Contact
			if (mf.conSelected && state && totalFileCount < 25) {
				// Contacts use the same guard; getContacts also checks state and totalFileCount
				// before each page and each entry.
				if (state) {
					getContacts();
					fileName.setText("...");
					speedLabel.setText("...");
					tableModel.setValueAt(" Downloaded",2,1);
				}
				else {
					tableModel.setValueAt(" Canceled",2,1);
				}
				logger.info("Contact : " + fileCount);
			}

			// My Drive
			if (mf.driveSelected && state && totalFileCount < 25) {
				// Drive runs last. Its folder-creation pass ignores totalFileCount, but its
				// download pass stops at 25.
				if (state) {
					getDrive();
					tableModel.setValueAt(" Downloaded",3,1);
				}
				else {
					tableModel.setValueAt(" Canceled",3,1);
				}
				logger.info("Drive : " + fileCount);
			}

			// dispose pst
			if (emailFormatSelected == 4)
				pst.dispose();
			
			// A closing separator line in the log file marks the end of this run.
			logger.info("Files saved at " + mainFolderPath + System.lineSeparator() + "====================================================");
			// This is msg box shows a Done message
			JOptionPane.showMessageDialog(Saving.this,
							"All files saved successfully at " + mainFolderPath,
							"Acme Mail Archiver",JOptionPane.INFORMATION_MESSAGE,
                            new ImageIcon(Saving.class.getResource("/check.png")));
			
			// Dispose this here
			Saving.this.dispose();
			
			fileName.setText("...");
			speedLabel.setText("...");
			pb.setVisible(false);
			fileName.setVisible(false);
		}

		// Search for pst folder
		public void search(FolderInfoCollection fic, String searchFolder,
				String folderPath) {
			// Walks the collection by index, since FolderInfoCollection is read here through size
			// and get_Item.
			for (int i = 0; i < fic.size(); ++i) {
				FolderInfo folderInfo = fic.get_Item(i);
				if (folderInfo.getDisplayName().equals(searchFolder)) {
					// Example: folderPath "Inbox/Work" becomes "Inbox\Work", the PST's separator on
					// every system. It matches the full path "Top of Personal Folders\Inbox\Work"
					// once that prefix is stripped.
					if (folderInfo.retrieveFullPath()
							.replace("Top of Personal Folders\\", "")
							.equals(folderPath.replace('/', '\\')))
						lastFolderPST = folderInfo;
				} else {
					// Only non-matching folders are opened, so a folder with the searched name
					// nested inside another folder of the same name is never reached.
					FolderInfoCollection temp = folderInfo.getSubFolders();
					search(temp, searchFolder, folderPath);
				}
			}
		}
	
	/**
	 * Saves the selected IMAP folders in the chosen format. Each format branch does the same
	 * steps: connect to imap.gmail.com with the stored login, list every folder, map the entries
	 * of mf.selectedModel to IMAP full names, make matching directories, then open each selected
	 * folder read-only and write each message that passes checkDate. The branches differ only in
	 * how one message is written and in the PST branch's folder handling.
	 */
	public void getEmails() {
		try {
		// The count restarts for email; it is also the limit (50, or 100 for PST) checked before
		// each folder and each message.
		fileCount = 0;
		tableModel.setValueAt(" Downloading", 0, 1);
		
		// These locals are shared by all the branches below. subject is reassigned for each
		// message and also becomes the file name.
		String subject = null;
		boolean value = false;
		String folderPath = null;
		int per = 0;
		int totalMessages = 0;
		
		// In PST mode every message goes into the PST, so no Emails directory is made.
		if(emailFormatSelected != 4) {
			
		File emailFolder = new File(mainFolderPath + File.separator + "Emails");
		
		emailFolder.mkdir();
        
		}
		
		// Full IMAP names of the selected folders, in the order the server listed them, with '/'
		// separating levels.
		ArrayList<String> selectedPath = new ArrayList<String>();
		ArrayList<String> totalPath = new ArrayList<String>();

        
       // Format 0: each message is written as raw RFC 822 bytes straight into a .eml file.
       if(emailFormatSelected == 0) {
       
        // These are the JVM-wide system properties, so the protocol set here also stays in effect
        // for every later session in the process.
        Properties props = System.getProperties();

        props.setProperty("mail.store.protocol", "imaps");

        try {

            // getDefaultInstance hands back one shared session for the whole JVM, so this branch,
            // createHtml and createPdf all end up using the same Session.
            Session session = Session.getDefaultInstance(props, null);

            Store store = session.getStore("imaps");

            // A login failure throws a MessagingException that is caught only at the end of this
            // branch, which tells the user and clears state. Status 1 means no imaps provider was
            // found.
            store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

            System.out.println(store);


            // list("*") returns every folder at every depth as one flat array. The code below
            // treats '/' as the level separator in full names.
            Folder[] folders = store.getDefaultFolder().list("*");
            
            File temp = null;
            
            // Collect the full names of the server folders picked in the selection list
            for (Folder fold : folders) {
            	String tempPath = null;
            	// Each folder is tested against every selection entry; the break below stops at
            	// the first entry that selects it, so no folder is added twice.
            	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
            		
            		boolean matched = false;
               	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
           	for(int x = 0; x < parts.length; x++) {
                	// Only the last part of an entry is compared with the folder's own name, and
                	// only the first space is removed for this comparison.
                	if(x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
                		// The path starts at index 1, so the first part of every entry (the
                		// account-level node) is never part of an IMAP name.
                		for(int z = 1; z <= x; z++) {
                			if(z == 1) {
                				tempPath = parts[z].replaceFirst(" ", "");
                					
                			}else {
                				tempPath = tempPath+"/"+parts[z].replaceFirst(" ", "");
                			}
                		}
                		
                		// Exact equality is needed: a same-named folder under another parent does
                		// not match this entry.
                		if(tempPath.equals(fold.getFullName())) {
                			matched = true;
                			break;
                		}
                		System.out.println(matched);
                	}
                }
            	
            	// A folder is taken when its name equals the entry's last part with every space
            	// removed, or when that last part matched its path; the parents named before it
            	// are not taken. In both cases its full name must also equal tempPath. An entry
            	// whose last part equals mf.lf.user takes every folder.
            	if(fold.getName().equals(parts[parts.length-1].replace(" ", "")) || matched || parts[parts.length-1].equals(mf.lf.user)) {
            		if(fold.getFullName().equals(tempPath) || parts[parts.length-1].equals(mf.lf.user)) {
                    	selectedPath.add(fold.getFullName());
                    	break;
                    }
            	}
            	
            	}
            	
           }
            
            // Makes a directory tree that mirrors the IMAP levels. "Work/Projects" becomes Emails,
            // then Work, then Projects under the run folder.
            for(int k = 0; k < selectedPath.size(); k++) {
            	        		
            		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
            		// mkdirs also makes the parents of a nested folder selected without them.
            		f.mkdirs();
            	
            }
            Folder fol;
            // For each selected name, the inner loop scans all listed folders for the one with
            // that full name. The 50-message limit is checked only before each selected name here,
            // and again before each message.
            for( int i= 0; i < selectedPath.size(); i++) {
            	if(state && fileCount < 50 ) {
            for (Folder folder : folders) {
                try {
                	value = false;
                	// folderPath is the IMAP name of the folder being scanned. It is used below to
                	// build the directory for this folder's message files.
                	folderPath = folder.getFullName();
                	
                	// Folders with no messages are skipped, and getMessageCount on an unopened
                	// folder asks the server.
                	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
            	System.out.println("download this "+folder.getName());
            	fileName.setText(folder.getFullName());
        		
				 // A fresh Folder is fetched by name. If open fails, the store reconnects once and
				 // open is retried; a second failure falls to the per-folder catch, which logs it
				 // and skips the folder.
				 fol = store.getFolder(folder.getFullName());
				try {
				 fol.open(Folder.READ_ONLY);
				}catch(Exception e) {
					store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
					fol.open(Folder.READ_ONLY);
				}
				
                // The array is fixed at this point. Messages are then read one by one from the
                // open folder as each is written.
                Message[] messages = fol.getMessages();
               
                System.out.println(messages.length+"=========");
                // The total includes messages the date filter later skips, so the bar can stay
                // below 100 until it is forced to 100 after the loop.
                totalMessages = messages.length;
                
                int count = 0;
                 per = 0;
    			pb.setValue(per);
                        for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                        	try { 
                           // Timing starts for every message, including those skipped by the date
                           // filter or the limit.
                           startTime = System.nanoTime();
                           // Once 50 messages are saved the loop keeps going over the rest of the
                           // array but saves nothing more.
                           if(state && fileCount < 50 ) {
                            // checkDate returns true when no date range is set. Otherwise the
                            // message must fall strictly inside one of the ranges.
                            if(checkDate(messages[i1].getSentDate())) {
                        	count++;
                          
                            try {
                            	
							subject = messages[i1].getSubject();
                            // getSubject returns null for a message without a Subject header, and
                            // that case gets a fixed placeholder name.
                            if(subject == null) subject = "No Subject";
                            }catch (Exception e) {
                            	
                            }
                           
                        	// Shows the folder and subject being written; the subject here is
                        	// before any naming option or character removal.
                        	fileName.setText(folder.getFullName()+" [ "+subject+" ] ");
                        	
                        	// Naming options: 1 adds the sent date as dd-MM-yyyy in parentheses, 2
                        	// adds the first From address, 3 replaces the whole name with one
                        	// fixed word, and any other value keeps the subject alone. With option
                        	// 3 every file in a folder gets the same base name, and only the (n)
                        	// suffix tells them apart.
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
									// The From address is added in its string form, so a display
									// name and an address in angle brackets both reach the name;
									// the brackets are removed by the next filter.
									subject = subject +"("+tempFrom[0]+")";
								}catch(Exception e) {
									subject = subject+"no Sender";
								}
							}else if(mf.namingSelectedIndex == 3) {
								
								subject = "MailVault";
							}
							
							// Removes the characters Windows forbids in file names: backslash,
							// slash, colon, star, question mark, double quote, angle brackets and
							// bar. For example "Re: Q1/Q2?" becomes "Re Q1Q2".
							subject = subject.replaceAll("[\\\\/:*?\"<>|]", ""); 
							File emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
									   File.separator + subject +".eml");

							// Number the file until its name is free
							num = 0;
							// Example: if "Hello.eml" exists, "Hello(1).eml" is tried, then
							// "Hello(2).eml", until a free name is found.
							while(emailFile.exists()) {
								num++;
								emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
										   File.separator + subject + "("+num+")" +".eml");
								}
							
							// A new stream creates the file. writeTo writes the full message as
							// the server supplies it, headers and body, so the .eml is a faithful
							// copy.
							FileOutputStream fop = new FileOutputStream(emailFile);
						
							messages[i1].writeTo(fop);
							
							fop.close();
							// Integer percent of this folder: the 3rd of 8 messages gives 300/8 =
							// 37.
							per = count*100/totalMessages;
							
							pb.setValue(per);
							endTime = System.nanoTime();
							// The rate comes from this single message's time alone. A message that
							// took 0.25 s gives 4 per second, shown as 240 Emails/min.
							itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
							speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
							fileCount++;
							
							// Row 0, column 2 is the Email count cell.
							tableModel.setValueAt(fileCount, 0, 2);
                            	
                            }
							
							}
							
							} catch(FolderClosedException e) {
								logger.warning(e.getMessage());
								boolean connection = true;
								do { 
								// The dialog runs on the worker thread, with no parent, so it can
								// appear behind the progress window.
								int reslt = JOptionPane.showOptionDialog(null, "Connection Failure"+System.lineSeparator()+"Please Esablish Internet Connection", "MailVault Gmail Backup Tool",
						        	    JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,null,
						        	    new String[]{"Resume","Abort"},0);
						     System.out.println(reslt);
						     
					       // showOptionDialog returns the chosen button index, or -1 when the
					       // dialog is closed, so closing it counts as Resume here.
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
										
									// Undoes the loop's coming increment so the message that hit
									// the closed folder is written again.
									i1--;
									connection = false;
									    	   
					    	   }catch(Exception ex) {
					    		 connection = true;  
					    	   }
					       
									}
					       else if(reslt <= 1) {
					    	   
					       // Abort clears state, which ends this folder's loop and skips every
					       // later folder and category.
					       state = false;
									connection = false;
									
					       }
					      
					}while(connection);
								
							}
							catch(StoreClosedException e) {
								// A closed store is only reconnected; the message that failed is
								// not retried and the loop moves on.
								store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
							}
							catch(Exception e) {
								// Any other failure skips only this message.
								logger.warning(e.getMessage());
							}
                        }
                            // After a folder the bar shows 100 even if the date filter or the
                            // limit skipped messages.
                            pb.setValue(100);
                        
                }

            } catch(Exception e) {
           	 // Any other failure for one folder, such as failing to open it, is logged and the
           	 // scan moves on to the next folder.
           	 logger.warning(e.getMessage());
           
            }
            }
            	}
            }
        } catch (NoSuchProviderException e) {

            e.printStackTrace();

            // This ends the whole application, not only the export.
            System.exit(1);

        } catch (MessagingException e) {

            e.printStackTrace();

            // Connecting, listing or another messaging step outside the per-folder handling
            // failed. The user is told, and clearing state ends the run as Stop does.
            JOptionPane.showMessageDialog(Saving.this, "Connection Failure"+System.lineSeparator()+e.getMessage(), "Acme Mail Archiver", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Saving.class.getResource("/information.png")));
            // The final success message in run still appears after this.
            state = false;

        }
		
       }
      
       else if(emailFormatSelected == 2) {
    	   
       	    Properties props = System.getProperties();

       	    props.setProperty("mail.store.protocol", "imaps");

       	    try {

       	        Session session = Session.getDefaultInstance(props, null);

       	        Store store = session.getStore("imaps");

       	        // Login failure throws a MessagingException, handled at the end of this branch
       	        // like format 0.
       	        store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);

       	        System.out.println(store);


       	        Folder[] folders = store.getDefaultFolder().list("*");
       	        
       	        File temp = null;
       	        
       	            // Same folder selection as format 0: each selection entry is turned into an
       	            // IMAP path and compared with every listed folder.
       	            for (Folder fold : folders) {
       	            	String tempPath = null;
       	            	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
       	            		boolean matched = false;
       	               	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
       	           	  for(int x = 0; x < parts.length; x++) {
       	                	if(x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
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
       	            
       	        // The Emails directory tree is made before any message is written, so every
       	        // selected folder has a directory even if it ends up empty.
       	        for(int k = 0; k < selectedPath.size(); k++) {
       	        		
       	        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
       	        		f.mkdirs();
       	        	
       	        }
       		
       	        Folder fol;
                
                // Same limit and scan as format 0; this branch does not reset the progress bar per
                // folder, so it keeps the last value until the first message sets it.
                for( int i= 0; i < selectedPath.size(); i++) {
                	if(state && fileCount < 50 ) {
                for (Folder folder : folders) {
                    try {
                    	value = false;
                    	folderPath = folder.getFullName();
                    	
                    	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                	System.out.println("download this "+folder.getName());
                	fileName.setText(folder.getFullName());
            		
    				 // Reopen with one reconnect attempt, as in format 0.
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
                            // Each saved message goes through one temp file, so only one message
                            // is in progress at a time.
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
                            	
                            	// Same naming options as format 0.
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
                            	
                            	// Same forbidden-character filter as format 0, applied after the
                            	// naming option has been added.
                            	subject = subject.replaceAll("[\\\\/:*?\"<>|]", ""); 
    							File emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
    									   File.separator + subject +".msg");
    							
    							// Reset before each search so numbering restarts at 1 for every
    							// message.
    							num = 0;
    							while(emailFile.exists()) {
    								num++;
    								emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
    										   File.separator + subject + "("+num+")" +".msg");
    								}
								
                              // temp.eml under mf.tempFolderPath is overwritten for each message;
                              // the Aspose load reads it back before the next message replaces it.
                              FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
                              messages[i1].writeTo(f);
                              f.close();
                              MailMessage eml = MailMessage.load(mf.tempFolderPath+File.separator+"temp.eml");          
                              // getDefaultMsgUnicode selects Unicode MSG save options, so
                              // non-ASCII headers and bodies keep their text.
                              eml.save(emailFile.getAbsolutePath(), SaveOptions.getDefaultMsgUnicode()); 
                            	 
								// Same per-folder integer percent as format 0.
								per = count*100/totalMessages;
								
								pb.setValue(per);
								endTime = System.nanoTime();
								itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
								speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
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
									// Reconnects the store; the failed message is skipped.
									store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
								}
								catch(Exception e) {
									logger.warning(e.getMessage());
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

       	        // Exits the JVM on a missing imaps provider, as in format 0.
       	        System.exit(1);

       	    } catch (MessagingException e) {

       	        e.printStackTrace();

       	        JOptionPane.showMessageDialog(Saving.this, "Connection Failure"+System.lineSeparator()+e.getMessage(), "Acme Mail Archiver", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Saving.class.getResource("/information.png")));
       	        // Ends the rest of the run after the user has been told about the connection
       	        // failure.
       	        state = false;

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
    	    
    	        // Folder selection identical to format 0; see the worked example there.
    	        for (Folder fold : folders) {
    	        	String tempPath = null;
    	        	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
    	        		
    	        		boolean matched = false;
    	           	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
    	       	for(int x = 0; x < parts.length; x++) {
    	            	if(x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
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
    	        
    	        // Builds the Emails tree for the selected folders.
    	        for(int k = 0; k < selectedPath.size(); k++) {
          	        		
          	        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
          	        		f.mkdirs();
          	        	
          	        }
          		
          	        Folder fol;
                  
                  // Scans each selected name against the listed folders, skipping empty folders,
                  // with the 50-message limit.
                  for( int i= 0; i < selectedPath.size(); i++) {
                  	if(state && fileCount < 50 ) {
                  for (Folder folder : folders) {
                      try {
                      	value = false;
                      	folderPath = folder.getFullName();
                      	
                      	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                  	System.out.println("download this "+folder.getName());
                  	fileName.setText(folder.getFullName());
              		
      				 // One reconnect and retry when the folder will not open.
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
                              // Each message is filtered by date, named, numbered and converted
                              // through the shared temp .eml.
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
      							
      							// The file name filter runs after the naming option, so characters
      							// from a sender address are removed too.
      							subject = subject.replaceAll("[\\\\/:*?\"<>|]", ""); 
      							File emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
      									   File.separator + subject +".emlx");

      							// Numbering restarts for each message, giving "Name(1).emlx",
      							// "Name(2).emlx" and so on.
      							num = 0;
  								while(emailFile.exists()) {
  									num++;
  									emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
  											   File.separator + subject + "("+num+")" +".emlx");
  									}
  								
  								// The raw bytes go to temp.eml first because Aspose loads the
  								// message from a file path.
  								FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
  		                          messages[i1].writeTo(f);
  		                          f.close();
  		                          MailMessage eml = MailMessage.load(mf.tempFolderPath+File.separator+"temp.eml");
  		                          
  		                          // EmlSaveOptions with the Emlx save type makes Aspose write the
  		                          // emlx layout instead of plain eml.
  		                          EmlSaveOptions options = new EmlSaveOptions(MailMessageSaveType.getEmlxFormat());
  		                        eml.save(emailFile.getAbsolutePath(),options); 
                              	 
  								// Percent of the current folder, based on all of its messages.
  								per = count*100/totalMessages;
  								
  								pb.setValue(per);
  								endTime = System.nanoTime();
  								itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
  								speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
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
									// Reconnects after a closed store and skips the current
									// message.
									store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
  								}
  								catch(Exception e) {
  									logger.warning(e.getMessage());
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

    	        // Exits the JVM on a missing imaps provider.
    	        System.exit(1);

    	    } catch (MessagingException e) {

    	        e.printStackTrace();

    	        JOptionPane.showMessageDialog(Saving.this, "Connection Failure"+System.lineSeparator()+e.getMessage(), "Acme Mail Archiver", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Saving.class.getResource("/information.png")));
    	        // Stops the remaining categories after a connection failure.
    	        state = false;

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
      	    
      	        // Folder selection identical to format 0.
      	        for (Folder fold : folders) {
      	        	String tempPath = null;
      	        	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
      	        		
      	        		boolean matched = false;
      	           	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
      	       	for(int x = 0; x < parts.length; x++) {
      	            	if(x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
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
      	        
      	        // Builds the Emails tree; createHtml also writes attachments into an Attachments
      	        // folder directly under Emails, not under each mail folder.
      	        for(int k = 0; k < selectedPath.size(); k++) {
            	        		
            	        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
            	        		f.mkdirs();
            	        	
            	        }
            		
            	        Folder fol;
                    
                    // Scan with the 50-message limit, as above.
                    for( int i= 0; i < selectedPath.size(); i++) {
                    	if(state && fileCount < 50 ) {
                    for (Folder folder : folders) {
                        try {
                        	value = false;
                        	folderPath = folder.getFullName();
                        	
                        	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                    	System.out.println("download this "+folder.getName());
                    	fileName.setText(folder.getFullName());
                		
        				 // Reopen with one reconnect.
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
                                // Per-message loop as in format 0.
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
                                	
                                	// Naming options as in format 0.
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
        							
        							// Numbering restarts for each message file.
        							num = 0;
      								while(emailFile.exists()) {
      									num++;
      									emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
      											   File.separator + subject + "("+num+")" +".html");
      									}
      								
      								// createHtml parses this temp file itself, so the raw write
      								// must finish and close first.
      								FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
      		                          messages[i1].writeTo(f);
      		                          f.close();
                              	
                              	File inputFile = new File(mf.tempFolderPath+File.separator+"temp.eml");
                              	// createHtml writes the header table and body, saves attachments,
                              	// and keeps nothing between calls except the fwr field.
                              	createHtml(inputFile,emailFile);
                              	 
      								// Percent of the current folder.
      								per = count*100/totalMessages;
      								
      								pb.setValue(per);
      								endTime = System.nanoTime();
      								itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
      								speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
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
										// Reconnects and moves on past the failed message.
										store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
      								}
      								catch(Exception e) {
      									logger.warning(e.getMessage());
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

       	        // Exits the JVM on a missing imaps provider.
       	        System.exit(1);

       	    } catch (MessagingException e) {

       	        e.printStackTrace();

       	        JOptionPane.showMessageDialog(Saving.this, "Connection Failure"+System.lineSeparator()+e.getMessage(), "Acme Mail Archiver", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Saving.class.getResource("/information.png")));
       	        // Ends the run after a connection failure.
       	        state = false;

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
      	    
      	        // Folder selection identical to format 0.
      	        for (Folder fold : folders) {
      	        	String tempPath = null;
      	        	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
      	        		
      	        		boolean matched = false;
      	           	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
      	       	  for(int x = 0; x < parts.length; x++) {
      	            	if(x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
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
      	        
      	        // Builds the Emails tree for the selected folders.
      	        for(int k = 0; k < selectedPath.size(); k++) {
            	        		
            	        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
            	        		f.mkdirs();
            	        	
            	        }
            		
            	        Folder fol;
                    
                    // Scan with the 50-message limit.
                    for( int i= 0; i < selectedPath.size(); i++) {
                    	if(state && fileCount < 50 ) {
                    for (Folder folder : folders) {
                        try {
                        	value = false;
                        	folderPath = folder.getFullName();
                        	
                        	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                    	System.out.println("download this "+folder.getName());
                    	fileName.setText(folder.getFullName());
                		
        				 // Reopen with one reconnect.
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
                        
                                // Per-message loop; PDF rendering is the slowest writer, so the
                                // rate shown here is usually the lowest of the formats.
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
                                	
                                	// Naming options as in format 0.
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
         							
         							// Numbering restarts for each message file.
         							num = 0;
       								while(emailFile.exists()) {
       									num++;
       									emailFile = new File(mainFolderPath+File.separator+"Emails"+File.separator+folderPath.replace('/', File.separatorChar) +
       											   File.separator + subject + "("+num+")" +".pdf");
       									}
        							
        							// The raw message must be fully written and closed before
        							// createPdf parses it.
        							FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
        	                        messages[i1].writeTo(f);
        	                        f.close();
                              	
                              	File inputFile = new File(mf.tempFolderPath+File.separator+"temp.eml");
                              	// createPdf uses fixed temp files (PdfHtmlTemp.html, Test1.xhtml,
                              	// neweml.eml) in mf.tempFolderPath, so only one message can be
                              	// converted at a time.
                              	createPdf(inputFile,emailFile);
                              	 
      								// Percent of the current folder.
      								per = count*100/totalMessages;
      								
      								pb.setValue(per);
      								endTime = System.nanoTime();
      								itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
      								speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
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
										// Reconnects and skips the failed message.
										store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
      								}
      								catch(Exception e) {
      									logger.warning(e.getMessage());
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

       	        // Exits the JVM on a missing imaps provider.
       	        System.exit(1);

       	    } catch (MessagingException e) {

       	        e.printStackTrace();

       	        JOptionPane.showMessageDialog(Saving.this, "Connection Failure"+System.lineSeparator()+e.getMessage(), "Acme Mail Archiver", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Saving.class.getResource("/information.png")));
       	        // Ends the run after a connection failure.
       	        state = false;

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
                
                // Folder selection identical to format 0, producing IMAP full names with '/'.
                for (Folder fold : folders) {
                	String tempPath = null;
                	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
                		boolean matched = false;
                   	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
               	for(int x = 0; x < parts.length; x++) {
                    	if(x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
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
                
                	// Root folder of the PST; top-level IMAP folders are added directly under it.
                	fi = pst.getRootFolder();
                
                Folder fol;
                
                for( int i= 0; i < selectedPath.size(); i++) {
                	// The PST branch's limit is 100 saved messages, checked here and before each
                	// message.
                	if(state && fileCount < 100) {
                for (Folder folder : folders) {
                    try {
                    	 // The bar is reset for every listed folder scanned, matched or not.
                    	 per = 0;
                     	
                     	pb.setValue(per);
                    	if(folder.getFullName().equals(selectedPath.get(i))) {
                    	System.out.println("download this "+folder.getName());
                    	fileName.setText(folder.getFullName());
                    	
                    	// Nested folders go below their parent folder in the PST
                    	if(folder.getFullName().contains("/")) {
                    		String[] parts = folder.getFullName().split("/");
                    		// For "Projects/Alpha/Q1", search finds "Projects", then
                    		// "Projects/Alpha". A parent not in the PST yet (its folder was not
                    		// selected) is made there, empty.
                    		FolderInfo parent = fi;
                    		for (int p = 0; p < parts.length - 1; p++) {
                    			lastFolderPST = null;
                    			// For "Projects/Alpha/Q1" this searches for "Projects" with path
                    			// "Projects", then for "Alpha" with path "Projects/Alpha". search
                    			// compares against full paths with the fixed prefix removed, so
                    			// only the right nesting matches.
                    			search(pst.getRootFolder().getSubFolders(), parts[p], String.join("/", Arrays.copyOfRange(parts, 0, p + 1)));
                    			parent = lastFolderPST != null ? lastFolderPST : parent.addSubFolder(parts[p]);
                    		}
                            // The folder itself is always added as a new subfolder, so a name
                            // already present under that parent gets a second folder.
                            fiFolder = parent.addSubFolder(folder.getName());
                    	}else {
                    		fiFolder =fi.addSubFolder(folder.getName());
                    		lastFolderPST = fi;
                    	}
                		
        				 // Opened read-only, with one reconnect if the first open fails.
        				 fol = store.getFolder(folder.getFullName());
        				try {
        				 fol.open(Folder.READ_ONLY);
        				}catch(Exception e) {
        					 store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
        					 fol.open(Folder.READ_ONLY);
        				 }
                        Message[] messages = fol.getMessages();
                       
                        System.out.println(messages.length+"=========");
                       
                        // The total counts every message, including those the date filter skips.
                        totalMessages = messages.length;
                        
                        int count = 0;
          
                                for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                                	try { 
                                	
                                	startTime = System.nanoTime();
                                // Messages past the 100 limit, or after a stop, are passed over
                                // without being saved.
                                if(state && fileCount < 100 ) {
                                    if(checkDate(messages[i1].getSentDate())) {
                                	count++;
                                
                                	try {
                               	// A null subject makes replaceAll throw NullPointerException, and
                               	// the catch below turns that into "No Subject"; in this mode the
                               	// subject is only shown, never used as a name.
                               	subject = messages[i1].getSubject();
                                subject = subject.replaceAll("[\\\\/:*?\"<>|]", "");
						
                            }catch (Exception e) {
                            	subject = "No Subject";
                            }

                            	fileName.setText(folder.getFullName()+" ["+subject+"]");
                            	// Each message is written raw to temp.eml, loaded by Aspose,
                            	// converted to a MAPI message and stored in the PST folder; the
                            	// naming options do not apply here.
                            	FileOutputStream f = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.eml");
                                messages[i1].writeTo(f);
                                f.close();
                                
                                MailMessage eml = MailMessage.load(mf.tempFolderPath+File.separator+"temp.eml");
                                MapiMessage mapiMsg = MapiMessage.fromMailMessage(eml);
         						fiFolder.addMessage(mapiMsg);
                                
         						// Percent of the current folder.
         						per = count*100/totalMessages;
     							pb.setValue(per);
     								endTime = System.nanoTime();
     								itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
     								speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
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
									// Reconnects and moves past the failed message.
									store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
								}
								catch(Exception e) {
									logger.warning(e.getMessage());
								}
                            }
                            
                            // Forces the bar to 100 after each folder that was exported.
                            pb.setValue(100);
                		
                        }

                    } catch(Exception e) {
                   	 // A failure for one folder, such as PST folder creation or open, is logged
                   	 // and the next folder is tried.
                   	 logger.warning(e.getMessage());
                   
                    }
                    }
                	}
                }
                
            } catch (NoSuchProviderException e) {

                e.printStackTrace();

                // Exits the JVM on a missing imaps provider.
                System.exit(1);

            } catch (MessagingException e) {

                e.printStackTrace();

                JOptionPane.showMessageDialog(Saving.this, "Connection Failure"+System.lineSeparator()+e.getMessage(), "Acme Mail Archiver", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Saving.class.getResource("/information.png")));
                // Ends the run after a connection failure.
                state = false;

            }
            
        }
        else {
       	
       // The mbox writer and the reader of the temp file are declared here so each folder's loop
       // can reopen them.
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
            
            // Folder selection identical to format 0.
            for (Folder fold : folders) {
            	String tempPath = null;
            	for(int modelIdx = 0; modelIdx < mf.selectedModel.size(); modelIdx++) {
            		boolean matched = false;
               	 String[] parts = mf.selectedModel.get(modelIdx).toString().split(",");
           	  for(int x = 0; x < parts.length; x++) {
                	if(x == parts.length - 1 && fold.getName().equals(parts[x].replaceFirst(" ", ""))) {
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
            
        // Each selected folder gets a directory, and its .mbx file goes inside it.
        for(int k = 0; k < selectedPath.size(); k++) {
        	        	System.out.println(selectedPath.get(k));
        		File f = new File(mainFolderPath+File.separator+"Emails"+File.separator+selectedPath.get(k).replace('/', File.separatorChar));
        		f.mkdirs();
        	
        }
		
                Folder fol;
                
                // Scan with the 50-message limit.
                for( int i= 0; i < selectedPath.size(); i++) {
                	if(state && fileCount < 50 ) {
                for (Folder folder : folders) {
                    try {
                    	// The bar is reset for each listed folder scanned.
                    	per = 0;
                     	
                     	pb.setValue(per);
                    	value = false;
                    	if(selectedPath.get(i).equals(folder.getFullName()) && folder.getMessageCount() > 0) {
                    	System.out.println("download this "+folder.getFullName());
                    	fileName.setText(folder.getFullName());
                		
        				 // Reopen with one reconnect.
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
	                       // The file is named after the folder's last level, e.g.
	                       // Emails/Work/Projects/Projects.mbx, and opened in append mode, so
	                       // messages from the same folder accumulate in one file.
	                       out = new FileWriter(mainFolderPath+File.separator+"Emails"+File.separator+folder.getFullName().replace('/', File.separatorChar)+
									   File.separator + folder.getName() +".mbx", true);
                        }
                        int count = 0;
        				
                                // Each message passing the date filter is copied line by line into
                                // the open mbox file.
                                for (int i1 = 0, n = messages.length; i1 < n; i1++) {
                                	try { 
                                		startTime = System.nanoTime();
                                		if(state && fileCount < 50 ) {
                                    if(checkDate(messages[i1].getSentDate())) {
                                	count++;
                                
                                    try {
                                    	subject = messages[i1].getSubject();
                                        // A null subject throws on replaceAll and becomes "No
                                        // Subject"; it is only displayed in this mode.
                                        subject = subject.replaceAll("[\\\\/:*?\"<>|]", "");
							
                                        }catch (Exception e) {
                                        	subject = "No Subject";
                                        }
                                    	
                                    	fileName.setText(folder.getFullName()+" ["+subject+"]");
                                    

    								 // The temp .eml is overwritten for each message before being
    								 // read back as text.
    								 File temp = new File(mf.tempFolderPath+File.separator+"temp.eml");
    								 FileOutputStream f = new FileOutputStream(temp);
   		                               messages[i1].writeTo(f);
   		                               f.close();
   		                               
   		                               in = new FileReader(temp);
   		                             // mbox "From " separator line before each message
    								 out.write(System.lineSeparator()+System.lineSeparator()+"From "+today+" "+time+System.lineSeparator());

   									 String line;
   									 BufferedReader br = new BufferedReader(in);
   									 // Copies one line at a time, ended as the "From " line is.
   									 // FileReader and FileWriter both use the platform default
   									 // charset. As in mboxrd, a line matching ^>*From  gets one
   									 // more '>', so readers do not take it for a separator.
   									 while((line = br.readLine()) != null){
   											out.write((line.matches(">*From .*") ? ">" : "") + line + System.lineSeparator());
   									    
   									 }
   									 in.close();
     								
     								// Percent of the current folder.
     								per = count*100/totalMessages;
     								
     								pb.setValue(per);
     								endTime = System.nanoTime();
     								itemsPerMin = (1000000000.0 / (endTime - startTime)) * 60;
     								speedLabel.setText(df2.format(itemsPerMin)+" Emails/min");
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
									// Reconnects and skips the failed message.
									store.connect("imap.gmail.com", mf.lf.user, mf.lf.pass);
								}
								catch(Exception e) {
									logger.warning(e.getMessage());
								}
                            }
                          
                            // Closed after each folder so its content is flushed before the next
                            // folder's file is opened.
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

                // Exits the JVM on a missing imaps provider.
                System.exit(1);

            } catch (MessagingException e) {

                e.printStackTrace();

                JOptionPane.showMessageDialog(Saving.this, "Connection Failure"+System.lineSeparator()+e.getMessage(), "Acme Mail Archiver", JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Saving.class.getResource("/information.png")));
                // Ends the run after a connection failure.
                state = false;

            }
            
}
		// Marks email progress complete whatever the branch did.
		pb.setValue(100);
		}catch (Exception e) {
			// Anything thrown outside the per-folder handling, such as an error building the
			// selection, ends email export and is only logged.
			logger.warning(e.getMessage());

		}
	}

        /**
         * Renders one saved message as HTML: it parses the raw file f, writes a small header
         * table, then writes the body text after it into output. The header block is a complete
         * html document, and the body is appended after its closing tag. Attachments found in a
         * multipart body are saved to disk by getTextFromMimeMultipart, which also writes their
         * names into the same output.
         */
        public void createHtml(File f, File output) {

            InputStream source = null;

            try {

                //Get the session object  
                Properties props = System.getProperties();
                // These settings exist only so a Session can be made; nothing is sent. They are
                // written into the JVM-wide system properties.
                props.put("mail.host", "smtp.dummydomain.example");
                props.put("mail.transport.protocol", "smtp");
                Session mailSession = Session.getDefaultInstance(props, null);

                //Read the message from the file  

                source = new FileInputStream(f);
                // The MimeMessage constructor reads and parses the whole stream, which is why the
                // stream can be closed right after.
                MimeMessage message = new MimeMessage(mailSession, source);
                // The message is read whole here, so its file can be closed.
                source.close();

                try {
                    // The writer goes into the shared field rather than a local so
                    // getTextFromMimeMultipart can add the attachment list to the same file.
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
                    // decodeText turns RFC 2047 encoded-words back into text. Removing the angle
                    // brackets keeps the markup valid: "Name <addr>" becomes "Name addr". Any
                    // failure, including a message without From, leaves the cell empty.
                    fromtag = MimeUtility.decodeText(fr[0].toString());
                    fromtag = fromtag.replaceAll("<", "");
                    fromtag = fromtag.replaceAll(">", "");
                } catch (Exception parseError) {
                    fromtag = "";
                }

                String totag;

                try {
                    // The To row is filled from Reply-To. JavaMail's getReplyTo gives the From
                    // addresses when the message has no Reply-To header.
                    Address[] t = message.getReplyTo();
                    totag = MimeUtility.decodeText(t[0].toString());
                    totag = totag.replaceAll("<", "");
                    totag = totag.replaceAll(">", "");
                } catch (Exception parseError) {
                    totag = "";
                }

                String subtag;
                try {
                    // A null subject throws NullPointerException on toString and leaves the cell
                    // empty.
                    subtag = message.getSubject().toString();
                    subtag = subtag.replaceAll("<", "");
                    subtag = subtag.replaceAll(">", "");
                } catch (Exception parseError) {
                    subtag = "";
                }

                String datetag;
                try {
                    // Date.toString renders in the JVM's default time zone, not the zone in the
                    // message header.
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
                    // Body choice: text/html is written as-is, text/plain is written raw with no
                    // escaping or line-break tags, multipart goes through
                    // getTextFromMimeMultipart, and any other type adds nothing after the header.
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
                    // A body that cannot be read leaves the file with only the header table.
                    System.out.println("No data");
                }

                // Closes the file before the next message reuses the field.
                fwr.close();

            } catch (FileNotFoundException ex) {
                // A missing input file, a parse error or a write error is logged; that message
                // then has no finished output.
                Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (MessagingException ex) {
                Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        /**
         * Renders one saved message as PDF in three steps, all through fixed temp files: it writes
         * the same HTML as createHtml into PdfHtmlTemp.html, cleans that into well-formed XHTML
         * (Test1.xhtml) with JTidy, and has iText's XMLWorker lay it out on A4 pages. If that
         * layout throws, the PDF is rebuilt instead from the raw message text, one paragraph per
         * line.
         */
        public void createPdf(File f, File output) {

                InputStream source = null;

                try {

                    //Get the session object  
                    Properties props = System.getProperties();
                    // Only needed to build the Session; nothing is sent.
                    props.put("mail.host", "smtp.dummydomain.example");
                    props.put("mail.transport.protocol", "smtp");
                    Session mailSession = Session.getDefaultInstance(props, null);

                    //Read the message from the file  
                    source = new FileInputStream(f);
                    // The whole message is parsed here, so the input stream can be closed at once.
                    MimeMessage message = new MimeMessage(mailSession, source);
                    source.close();

                    try {
                        // The intermediate HTML always goes to the same temp file, overwritten for
                        // each message.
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
                        // The From cell, decoded and with angle brackets removed, as in
                        // createHtml.
                        fromtag = MimeUtility.decodeText(fr[0].toString());
                        fromtag = fromtag.replaceAll("<", "");
                        fromtag = fromtag.replaceAll(">", "");
                    } catch (Exception parseError) {
                        fromtag = "";
                    }

                    String totag;

                    try {
                        // Reply-To, or From when the header is missing.
                        Address[] t = message.getReplyTo();
                        totag = MimeUtility.decodeText(t[0].toString());
                        totag = totag.replaceAll("<", "");
                        totag = totag.replaceAll(">", "");
                    } catch (Exception parseError) {
                        totag = "";
                    }

                    String subtag;
                    try {
                        // Empty when the message has no subject.
                        subtag = message.getSubject().toString();
                        subtag = subtag.replaceAll("<", "");
                        subtag = subtag.replaceAll(">", "");
                    } catch (Exception parseError) {
                        subtag = "";
                    }

                    String datetag;
                    try {
                        // Default-time-zone Date.toString text, or empty when there is no sent
                        // date.
                        datetag = message.getSentDate().toString();
                        datetag = datetag.replaceAll("<", "");
                        datetag = datetag.replaceAll(">", "");
                    } catch (Exception parseError) {
                        datetag = "";
                    }

                    // Same header markup as createHtml.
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
                        // Same body choice as createHtml; attachments are saved and listed while
                        // the multipart body is walked.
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
                        // The writer must be closed in both paths so JTidy reads the complete
                        // file.
                        fwr.close();
                    } catch (Exception bodyError) {
                        System.out.println("No data");
                        fwr.close();
                    }
                    File file = new File(mf.tempFolderPath + File.separator + "PdfHtmlTemp.html");
                    FileOutputStream fos = null;
                    InputStream is = null;
                    try {
                        // JTidy repairs the HTML into XHTML because XMLWorker needs well-formed
                        // XML, and the raw body appended after the closing html tag would not
                        // parse as XML otherwise.
                        fos = new FileOutputStream(mf.tempFolderPath + File.separator + "Test1.xhtml");
                        is = new FileInputStream(file);
                        Tidy tidy = new Tidy();
                        // Sets JTidy's output to XHTML rather than plain HTML.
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
                    FileOutputStream pdfOut = null;
                    try {
                        // A new A4 document is made for each message; PdfWriter.getInstance ties
                        // it to the output file before open.
                        Document document = new Document(PageSize.A4);
                        PdfWriter pdfWriter = PdfWriter.getInstance(document,
                                pdfOut = new FileOutputStream(output));
                        document.open();
                        // Document info fields get fixed text, and addCreationDate stamps the
                        // current time.
                        document.addAuthor("Jordan Sample");
                        document.addCreator("Jordan's HowTo");
                        document.addSubject("Thanks for your support");
                        document.addCreationDate();
                        document.addTitle("Please read this");
                        XMLWorkerHelper worker = XMLWorkerHelper.getInstance();
                        in = new FileInputStream(mf.tempFolderPath + File.separator + "Test1.xhtml");
                        // Lays the XHTML out into the open document; an unparsable input throws
                        // and sends control to the plain-text fallback.
                        worker.parseXHtml(pdfWriter, document, in);
                        in.close();
                        document.close();
                        System.out.println("Done.");

                    } catch (Exception e) {
                        // Fall back to a plain-text PDF of the raw message, cut off before the first attachment
                        // The streams of the failed attempt are closed first.
                        if (pdfOut != null) pdfOut.close();
                        if (in != null) in.close();
                        // The fallback reads the original raw .eml passed in, not the HTML, so it
                        // shows headers and MIME text as stored.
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

                            // RandomAccessFile.readLine turns each byte into one char, so
                            // multi-byte UTF-8 text is not decoded here.
                            while ((line = randomAccessFile.readLine()) != null) {

                                // Copying stops at the first line that mentions an attachment
                                // disposition, so every part after it, text included, is left out
                                // of the PDF.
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
                            // The output file is opened again from the start, so the failed first
                            // attempt's content is replaced.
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
                                // Each source line becomes one paragraph, so the PDF keeps the raw
                                // line breaks, including the MIME headers.
                                document.add(new Paragraph(sCurrentLine));
                            }

                        } catch (IOException | DocumentException e1) {
                            e1.printStackTrace();
                        }
                        document.close();
                        System.out.println("Done.");
                    }

                } catch (FileNotFoundException ex) {
                    // Parse or I/O failures are logged and that message gets no PDF.
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                } catch (MessagingException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                } catch (IOException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                }

        }

        /**
         * Walks one multipart body for createHtml and createPdf. Parts marked as attachments are
         * saved under Emails/Attachments, and their names are collected. A text/html or text/plain
         * part replaces the result, so in an alternative pair the later part wins. Nested
         * multiparts are walked recursively and their text is appended. If any attachment was
         * found, an Attachments block is written into fwr before the caller writes the returned
         * text.
         */
        public String getTextFromMimeMultipart(MimeMultipart mimeMultipart) throws MessagingException, IOException {
            String result = "";
            String attach = "";
            int count = mimeMultipart.getCount();
            boolean flag = false;
            for (int i = 0; i < count; i++) {
                BodyPart bodyPart = mimeMultipart.getBodyPart(i);
                Part bp = mimeMultipart.getBodyPart(i);
                // Only a disposition that equals the constant for attachment counts; an inline
                // part with a file name falls through to the text and multipart checks.
                String disposition = bp.getDisposition();
                if (disposition != null && (disposition.equals(Part.ATTACHMENT))) {
                    String str = bp.getFileName();
                    // String.valueOf turns a missing file name into the text "null" before
                    // escaping for the HTML list.
                    attach = attach + " " + escapeHtml(String.valueOf(str));
                    flag = true;
                    InputStream is = bp.getInputStream();
                    // One Attachments folder directly under Emails is shared by all folders and
                    // messages. mkdir returns false when it already exists, which is harmless.
                    String attch = mainFolderPath + File.separator + "Emails" + File.separator + "Attachments";
                    new File(attch).mkdir();
                    // Keep only the last path element so an attachment name cannot leave the folder
                    String safeName = new File(String.valueOf(bp.getFileName())).getName();
                    File f = new File(attch + File.separator + safeName);
                    // The output stream replaces any existing file of the same name, so a later
                    // attachment named like an earlier one overwrites it.
                    FileOutputStream fos = new FileOutputStream(f);
                    // Copies in 4 KB blocks until read returns -1 at the end of the decoded part.
                    byte[] buf = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = is.read(buf)) != -1) {
                        fos.write(buf, 0, bytesRead);
                    }
                    fos.close();

                } else if (bodyPart.isMimeType("text/html")) {
                    // Assignment, not append: with text/plain followed by text/html, only the HTML
                    // is kept.
                    result = (String) bodyPart.getContent();
                } else if (bodyPart.isMimeType("text/plain")) {
                    result = (String) bodyPart.getContent();
                } else if (bodyPart.getContent() instanceof MimeMultipart) {
                    // Nested parts are appended after whatever text this level has so far, so a
                    // nested alternative adds its winning part to the result.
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
                // Written directly at the writer's current position, which in both callers is
                // after the header table and before the body text.
                fwr.write(attachments);
            }
            return result;
        }

        /**
         * Escapes the five HTML special characters. The ampersand goes first so the entities added
         * later are not escaped again: "a<b & c" becomes "a&lt;b &amp; c".
         */
        private String escapeHtml(String text) {
            return text.replace("&", "&amp;")
                    .replace("<", "&lt;")
                    .replace(">", "&gt;")
                    .replace("\"", "&quot;")
                    .replace("'", "&#39;");
        }

        /**
         * Date filter. mf.from and mf.to are read as parallel lists of range ends. The result is
         * true when d falls strictly inside any range, with both ends excluded. Empty lists mean
         * no filter and give true. A message sent exactly at a range's start instant is outside
         * that range.
         */
        boolean checkDate(Date d) {
            boolean value = true;
            for (int i = 0; i < mf.from.size(); i++) {
                // The loop stops at the first range that contains the date; an earlier miss sets
                // false, and a later hit resets it to true.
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

        /**
         * Turns both slash kinds into underscores so a name or id cannot add directory levels:
         * "a/b\c" becomes "a_b_c".
         */
        private String fileNameOf(final String name) {
            return name.replace('/', '_').replace('\\', '_');
        }

        /**
         * Pages through the Google Contacts GData feed 25 entries at a time with the stored access
         * token. For each entry it fetches the photo, fills a ContactClass with every field
         * normalized to empty text, and writes a vCard file, or in format 4 a MapiContact in the
         * PST. It stops when the pages run out, on stop, at the shared 25-item limit, or at the
         * first request failure.
         */
        public void getContacts() {
            FolderInfo contactFolder = null;
            // Counts contacts for this category; totalFileCount keeps rising across categories.
            Saving.this.fileCount = 0;
            this.tableModel.setValueAt(" Downloading", 2, 1);
            if (Saving.this.emailFormatSelected == 4) {
                // contactFolder is set only in PST mode, which is the only mode that uses it.
                contactFolder = Saving.this.pst.createPredefinedFolder("Contacts", 5);
            } else {
                final File folDir = new File(Saving.this.mainFolderPath + File.separator + "Contacts");
                folDir.mkdir();
            }
            int count = 0;
            int per = 0;
            Saving.this.pb.setValue(per);
            boolean flag = false;
            // Mobile numbers after the first one; each is written later as its own small vCard
            // next to the main file.
            List<String> mobileNo = new ArrayList<String>();
            final CkJsonObject jsonToken = new CkJsonObject();
            // The token file is JSON holding access_token, read from a per-user folder under
            // APPDATA. If it cannot be loaded the whole contact export ends, and run then marks
            // the row Downloaded.
            boolean success = jsonToken.LoadFile(System.getenv("APPDATA") + File.separator + "Acme Mail Saver" + File.separator + Saving.this.mf.lf.user + ".json");
            if (!success) {
                System.out.println("Failed to load googleContacts.json");
                return;
            }
            else {
                final CkAuthGoogle gAuth = new CkAuthGoogle();
                // The same access token is used for the feed request and every photo request.
                gAuth.put_AccessToken(jsonToken.stringOf("access_token"));
                final CkRest rest = new CkRest();
                final boolean bAutoReconnect = true;
                success = rest.Connect("www.google.com", 443, true, bAutoReconnect);
                rest.SetAuthGoogle(gAuth);
                // start-index is 1-based. totalResults starts at 100 only so the loop runs once,
                // and the first response replaces it with the real total. With 60 contacts the
                // pages start at 1, 26 and 51; after that startIndex is 76, which is over 60, so
                // the loop ends.
                int startIndex = 1;
                final int maxResults = 25;
                int totalResults = 100;
                final StringBuilder sbMaxResults = new StringBuilder();
                sbMaxResults.append(maxResults);
                boolean photo = false;
               
                int loopIteration = 0;
                /* Use "start-index" and "max-results" in the query string to page through the results. */
                while (startIndex <= totalResults && Saving.this.state == true &&  totalFileCount <25) {
                    final StringBuilder sbStartIndex = new StringBuilder();
                    sbStartIndex.append(startIndex);
                    // Headers and parameters are cleared for every page so the previous
                    // start-index is never sent twice.
                    rest.ClearAllHeaders();
                    rest.ClearAllQueryParams();
                    rest.AddQueryParam("alt", "json");
                    rest.AddQueryParam("start-index", sbStartIndex.toString());
                    rest.AddQueryParam("max-results", sbMaxResults.toString());
                    // GData version 3 is the feed format whose JSON member names ($t, gd$name and
                    // the like) the paths below read.
                    rest.AddHeader("GData-Version", "3.0");
                    final CkStringBuilder sbResponseBody = new CkStringBuilder();
                    success = rest.FullRequestNoBodySb("GET", "/m8/feeds/contacts/default/full", sbResponseBody);
                    if (!success) {
                        System.out.println(rest.lastErrorText());
                        // A failed request ends the whole contact export, not just this page.
                        return;
                    }
                    if (rest.get_ResponseStatusCode() != 200) {
                        System.out.println("response status code = " + rest.get_ResponseStatusCode());
                        System.out.println("response status text = " + rest.responseStatusText());
                        System.out.println("response header: " + rest.responseHeader());
                        System.out.println("response body: " + sbResponseBody.getAsString());
                        return;
                    }
                    final CkJsonObject json = new CkJsonObject();
                    json.LoadSb(sbResponseBody);
                    json.put_EmitCompact(false);
                    sbResponseBody.Clear();
                    json.EmitSb(sbResponseBody);
                    // The dollar signs are part of the literal GData member names, not path
                    // syntax.
                    totalResults = json.IntOf("feed.openSearch$totalResults.$t");
                    final int startIndex2 = json.IntOf("feed.openSearch$startIndex.$t");
                    final int itemsPerPage = json.IntOf("feed.openSearch$itemsPerPage.$t");
                    System.out.println("totalResults = " + totalResults);
                    System.out.println("startIndex = " + startIndex2);
                    System.out.println("itemsPerPage = " + itemsPerPage);
                    int i = 0;
                    // Number of entries on this page; a missing feed.entry array gives 0 and the
                    // page adds nothing.
                    int numEntries = json.SizeOfArray("feed.entry");
                    
                    int size = 0;
                    int j = 0;
                    String type = null;
                    // Entry loop; i is advanced at the end of the try or in each catch, so every
                    // path moves on to the next entry.
                    while (i < numEntries && Saving.this.state == true &&  totalFileCount <25) {
                        startTime = System.nanoTime();
                        String tempBdy = null,tempAnniv=null;
                        String tempBdy2 = null,tempAnniv2=null;
                        // Reset for each contact so its file suffix starts at (1).
                        Saving.this.num = 0;
                        FileOutputStream fop = null;
                        try {
                            mobileNo.clear();
                            final ContactClass c = new ContactClass();
                            flag = false;
                            // Sets the index that every "[i]" in the JSON paths below stands for.
                            json.put_I(i);
                            System.out.println(i + 1 + " ----");
                            c.title = json.stringOf("feed.entry[i].title.$t");
                            c.name_fullName = json.stringOf("feed.entry[i].gd$name.gd$fullName.$t");
                            c.name_prefix = json.stringOf("feed.entry[i].gd$name.gd$namePrefix.$t");
                            c.name_givenName = json.stringOf("feed.entry[i].gd$name.gd$givenName.$t");
                            c.name_familyName = json.stringOf("feed.entry[i].gd$name.gd$familyName.$t");
                            c.name_suffix = json.stringOf("feed.entry[i].gd$name.gd$nameSuffix.$t");
                            c.name_additionalName = json.stringOf("feed.entry[i].gd$name.gd$additionalName.$t");
                            c.id = json.stringOf("feed.entry[i].id.$t");
                            // The id is a URL, and its last segment is the contact id used in the
                            // photo path and temp file names.
                            final String[] parts = c.id.split("/");
                            c.id = parts[parts.length - 1];
                            System.out.println(c.id + "--");
                            // A separate connection per contact for the photo. A 404 means there
                            // is none; other failures just leave both photo flags false.
                            final CkRest rest2 = new CkRest();
                            final boolean bAutoReconnect2 = true;
                            success = rest2.Connect("www.google.com", 443, true, bAutoReconnect2);
                            rest2.SetAuthGoogle(gAuth);
                            rest2.AddHeader("GData-Version", "3.0");
                            final CkStringBuilder sbPath = new CkStringBuilder();
                            final String contactId = c.id;
                            sbPath.SetString("/m8/feeds/photos/media/default/{contactId}");
                            sbPath.Replace("{contactId}", contactId);
                            final CkBinData imageData = new CkBinData();
                            success = rest2.FullRequestNoBodyBd("GET", sbPath.getAsString(), imageData);
                            if (!success) {
                                System.out.println(rest2.lastErrorText());
                            }
                            if (rest2.get_ResponseStatusCode() == 404) {
                                System.out.println("This contact has no photo.");
                                photo = false;
                            }
                            final CkStringBuilder sbContentType = new CkStringBuilder();
                            sbContentType.Append(rest2.responseHdrByName("Content-Type"));
                            // The Content-Type header decides the extension. Only JPEG and PNG are
                            // saved; any other type leaves the contact without a photo.
                            if (sbContentType.ContentsEqual("image/jpeg", false)) {
                                imageData.WriteFile(Saving.this.mf.tempFolderPath+File.separator+ fileNameOf(c.id) + ".jpg");
                                c.photoJPG = true;
                            }
                            if (sbContentType.ContentsEqual("image/png", false)) {
                                imageData.WriteFile(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".png");
                                c.photoPNG = true;
                            }

                            // Every string field that is still null is set to empty text. Then the
                            // vCard concatenation never prints "null", and the equals checks later
                            // do not throw.
                            if (c.title == null) {
                                c.title = "";
                            }
                            System.out.println("**" + c.title);
                            if (c.name_fullName == null) {
                                c.name_fullName = "";
                            }
                            if (c.name_prefix == null) {
                                c.name_prefix = "";
                            }
                            if (c.name_givenName == null) {
                                c.name_givenName = "";
                            }
                            if (c.name_familyName == null) {
                                c.name_familyName = "";
                            }
                            if (c.name_suffix == null) {
                                c.name_suffix = "";
                            }
                            if (c.name_additionalName == null) {
                                c.name_additionalName = "";
                            }
                            c.nickname = json.stringOf("feed.entry[i].gContact$nickname.$t");
                            // The birthday keeps two forms. tempBdy loses its dashes for the vCard
                            // BDAY line (YYYY-MM-DD becomes YYYYMMDD), while tempBdy2 keeps the
                            // dashed form for parsing into a Date in PST mode.
                            tempBdy = json.stringOf("feed.entry[i].gContact$birthday.when");
                            c.fileAs = json.stringOf("feed.entry[i].gContact$fileAs.$t");
                            c.org_name = json.stringOf("feed.entry[i].gd$organization[0].gd$orgName.$t");
                            c.org_title = json.stringOf("feed.entry[i].gd$organization[0].gd$orgTitle.$t");
                            c.org_dept = json.stringOf("feed.entry[i].gd$organization[0].gd$orgDepartment.$t");
                            if (tempBdy==null) {
                                tempBdy="";
                                tempBdy2="";
                            }
                            else {
                                tempBdy2=tempBdy;
                                tempBdy=tempBdy.replaceAll("-", "");
                            }
                            if (c.nickname == null) {
                                c.nickname = "";
                            }
                            if (c.fileAs == null) {
                                c.fileAs = "";
                            }
                            if (c.org_name == null) {
                                c.org_name = "";
                            }
                            if (c.org_title == null) {
                                c.org_title = "";
                            }
                            if (c.org_dept == null) {
                                c.org_dept = "";
                            }

                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gd$email");
                            // Addresses fill email1, email2 and email3 in feed order, but only
                            // when the entry has a rel attribute, which get_LastMethodSuccess
                            // reports. A fourth address overwrites email3.
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$email[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (c.email1 == null) {
                                        c.email1 = json.stringOf("feed.entry[i].gd$email[" + j + "].address");
                                    }
                                    else if (c.email2 == null) {
                                        c.email2 = json.stringOf("feed.entry[i].gd$email[" + j + "].address");
                                    }
                                    else {
                                        c.email3 = json.stringOf("feed.entry[i].gd$email[" + j + "].address");
                                    }
                                }
                            }
                            if (c.email1 == null) {
                                c.email1 = "";
                            }
                            if (c.email2 == null) {
                                c.email2 = "";
                            }
                            if (c.email3 == null) {
                                c.email3 = "";
                            }
                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gd$im");
                            // Protocols are matched by substring in this order, and an unknown
                            // protocol lands in im_jabber. If two addresses share a protocol the
                            // later one wins.
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$im[" + j + "].protocol");
                                if (json.get_LastMethodSuccess()) {
                                    if (type.contains("GOOGLE_TALK")) {
                                        c.im_googleTalk = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("AIM")) {
                                        c.im_aim = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("YAHOO")) {
                                        c.im_yahoo = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("SKYPE")) {
                                        c.im_skype = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("QQ")) {
                                        c.im_qq = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("MSN")) {
                                        c.im_msn = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("ICQ")) {
                                        c.im_icq = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else {
                                        c.im_jabber = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                }
                            }
                            if (c.im_aim == null) {
                                c.im_aim = "";
                            }
                            if (c.im_googleTalk == null) {
                                c.im_googleTalk = "";
                            }
                            if (c.im_icq == null) {
                                c.im_icq = "";
                            }
                            if (c.im_jabber == null) {
                                c.im_jabber = "";
                            }
                            if (c.im_msn == null) {
                                c.im_msn = "";
                            }
                            if (c.im_qq == null) {
                                c.im_qq = "";
                            }
                            if (c.im_skype == null) {
                                c.im_skype = "";
                            }
                            if (c.im_yahoo == null) {
                                c.im_yahoo = "";
                            }
                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gd$phoneNumber");
                            // Numbers with a rel are matched by substring, and the order matters:
                            // the fax, car and other specific checks come before the plain "home"
                            // and "work" checks, so "#home_fax" is filed as a home fax, not a home
                            // number. The first "#mobile" fills num_mobile, and later ones go to
                            // mobileNo.
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (type.contains("#home_fax")) {
                                        c.num_homeFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#work_fax")) {
                                        c.num_workFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#other_fax")) {
                                        c.num_otherFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#isdn")) {
                                        c.num_isdn = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#car")) {
                                        c.num_car = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#radio")) {
                                        c.num_radio = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#telex")) {
                                        c.num_telex = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#tty_tdd")) {
                                        c.num_tty_tdd = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#assistant")) {
                                        c.num_assistant = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#callback")) {
                                        c.num_callback = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#company_main")) {
                                        c.num_company_main = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#other")) {
                                        c.num_other = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#mobile")) {
                                        if (flag) {
                                            mobileNo.add(json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t"));
                                        }
                                        else {
                                            c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        flag = true;
                                    }
                                    else if (type.contains("#main")) {
                                        c.num_main = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("home")) {
                                        // A second home number goes to num_home2; a third
                                        // overwrites num_home2.
                                        if (c.num_home == null) {
                                            c.num_home = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        else {
                                            c.num_home2 = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                    }
                                    else if (type.contains("work")) {
                                        if (c.num_work == null) {
                                            c.num_work = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        else {
                                            c.num_work2 = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                    }
                                    else if (type.contains("pager")) {
                                        c.num_pager = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else {
                                        c.num_google = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                }
                                else {
                                    // Without a rel, the user's label is matched as whole text,
                                    // ignoring case. A label that matches nothing goes to
                                    // num_google.
                                    type = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].label");
                                    if (type.equalsIgnoreCase("Mobile") || type.equalsIgnoreCase("Whatsapp")) {
                                        c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("home fax")) {
                                        c.num_homeFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("work fax")) {
                                        c.num_workFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("other fax")) {
                                        c.num_otherFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("ISDN")) {
                                        c.num_isdn = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("car")) {
                                        c.num_car = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("radio")) {
                                        c.num_radio = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("telex")) {
                                        c.num_telex = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("tty/tdd")) {
                                        c.num_tty_tdd = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("assistant")) {
                                        c.num_assistant = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("callback")) {
                                        c.num_callback = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("company main")) {
                                        c.num_company_main = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("other")) {
                                        c.num_other = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("mobile")) {
                                        if (flag) {
                                            mobileNo.add(json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t"));
                                        }
                                        else {
                                            c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        flag = true;
                                    }
                                    else if (type.equalsIgnoreCase("main")) {
                                        c.num_main = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("home")) {
                                        if (c.num_home == null) {
                                            c.num_home = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        else {
                                            c.num_home2 = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                    }
                                    else if (type.equalsIgnoreCase("work")) {
                                        if (c.num_work == null) {
                                            c.num_work = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        else {
                                            c.num_work2 = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                    }
                                    else if (type.equalsIgnoreCase("pager")) {
                                        c.num_pager = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else {
                                        c.num_google = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                }
                            }
                            if (c.num_google == null) {
                                c.num_google = "";
                            }
                            if (c.num_home == null) {
                                c.num_home = "";
                            }
                            if (c.num_homeFax == null) {
                                c.num_homeFax = "";
                            }
                            if (c.num_main == null) {
                                c.num_main = "";
                            }
                            if (c.num_mobile == null) {
                                c.num_mobile = "";
                            }
                            if (c.num_other == null) {
                                c.num_other = "";
                            }
                            if (c.num_pager == null) {
                                c.num_pager = "";
                            }
                            if (c.num_work == null) {
                                c.num_work = "";
                            }
                            if (c.num_workFax == null) {
                                c.num_workFax = "";
                            }
                            if (c.num_otherFax == null) {
                                c.num_otherFax = "";
                            }
                            if (c.num_isdn == null) {
                                c.num_isdn = "";
                            }
                            if (c.num_car == null) {
                                c.num_car = "";
                            }
                            if (c.num_radio == null) {
                                c.num_radio = "";
                            }
                            if (c.num_telex == null) {
                                c.num_telex = "";
                            }
                            if (c.num_tty_tdd == null) {
                                c.num_tty_tdd = "";
                            }
                            if (c.num_assistant == null) {
                                c.num_assistant = "";
                            }
                            if (c.num_callback == null) {
                                c.num_callback = "";
                            }
                            if (c.num_company_main == null) {
                                c.num_company_main = "";
                            }
                            if (c.num_home2 == null) {
                                c.num_home2 = "";
                            }
                            if (c.num_work2 == null) {
                                c.num_work2 = "";
                            }
                            size = 0;
                            // Structured addresses fill the home, work or other fields, including
                            // the parts, by rel substring. A later address of the same kind
                            // overwrites an earlier one.
                            size = json.SizeOfArray("feed.entry[i].gd$structuredPostalAddress");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (type.contains("#home")) {
                                        c.add_home = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$formattedAddress.$t");
                                        c.add_home_street = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$street.$t");
                                        c.add_home_neighborhood = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$neighborhood.$t");
                                        c.add_home_city = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$city.$t");
                                        c.add_home_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$region.$t");
                                        c.add_home_postcode = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$postcode.$t");
                                        c.add_home_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$country.$t");
                                    }
                                    else if (type.contains("#work")) {
                                        c.add_work = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$formattedAddress.$t");
                                        c.add_work_street = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$street.$t");
                                        c.add_work_neighborhood = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$neighborhood.$t");
                                        c.add_work_city = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$city.$t");
                                        c.add_work_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$region.$t");
                                        c.add_work_postcode = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$postcode.$t");
                                        c.add_work_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$country.$t");
                                    }
                                    else {
                                        c.add_other = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$formattedAddress.$t");
                                        c.add_other_street = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$street.$t");
                                        c.add_other_neighborhood = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$neighborhood.$t");
                                        c.add_other_city = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$city.$t");
                                        c.add_other_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$region.$t");
                                        c.add_other_postcode = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$postcode.$t");
                                        c.add_other_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$country.$t");
                                    }
                                }
                            }
                            size = 0;
                            // Plain postal addresses set only the formatted field, and they run
                            // after the structured ones, so they overwrite those formatted values.
                            size = json.SizeOfArray("feed.entry[i].gd$postalAddress");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$postalAddress[" + j + "].rel");
                                // An address with only a label and no rel is an other address.
                                if (type == null) {
                                    type = "";
                                }
                                if (type.contains("#home")) {
                                    c.add_home = json.stringOf("feed.entry[i].gd$postalAddress[" + j + "].$t");
                                }
                                else if (type.contains("#work")) {
                                    c.add_work = json.stringOf("feed.entry[i].gd$postalAddress[" + j + "].$t");
                                }
                                else {
                                    c.add_other = json.stringOf("feed.entry[i].gd$postalAddress[" + j + "].$t");
                                }
                            }
                            if (c.add_home == null) {
                                c.add_home = "";
                            }
                            if (c.add_home_city == null) {
                                c.add_home_city = "";
                            }
                            if (c.add_home_country == null) {
                                c.add_home_country = "";
                            }
                            if (c.add_home_neighborhood == null) {
                                c.add_home_neighborhood = "";
                            }
                            if (c.add_home_postcode == null) {
                                c.add_home_postcode = "";
                            }
                            if (c.add_home_region == null) {
                                c.add_home_region = "";
                            }
                            if (c.add_home_street == null) {
                                c.add_home_street = "";
                            }
                            if (c.add_other == null) {
                                c.add_other = "";
                            }
                            if (c.add_other_city == null) {
                                c.add_other_city = "";
                            }
                            if (c.add_other_country == null) {
                                c.add_other_country = "";
                            }
                            if (c.add_other_neighborhood == null) {
                                c.add_other_neighborhood = "";
                            }
                            if (c.add_other_postcode == null) {
                                c.add_other_postcode = "";
                            }
                            if (c.add_other_region == null) {
                                c.add_other_region = "";
                            }
                            if (c.add_other_street == null) {
                                c.add_other_street = "";
                            }
                            if (c.add_work == null) {
                                c.add_work = "";
                            }
                            if (c.add_work_city == null) {
                                c.add_work_city = "";
                            }
                            if (c.add_work_country == null) {
                                c.add_work_country = "";
                            }
                            if (c.add_work_neighborhood == null) {
                                c.add_work_neighborhood = "";
                            }
                            if (c.add_work_postcode == null) {
                                c.add_work_postcode = "";
                            }
                            if (c.add_work_region == null) {
                                c.add_work_region = "";
                            }
                            if (c.add_work_street == null) {
                                c.add_work_street = "";
                            }
                            // Only an event whose rel contains "anniversary" is kept, taken from
                            // its startTime.
                            size = json.SizeOfArray("feed.entry[i].gContact$event");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gContact$event[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (type.contains("anniversary")) {
                                        tempAnniv = json.stringOf("feed.entry[i].gContact$event[" + j + "].gd$when.startTime");
                                    }
                                    else {
                                        json.stringOf("feed.entry[i].gContact$event[" + j + "].gd$when.startTime");
                                    }
                                }
                            }
                            if(tempAnniv==null)
                            {
                                tempAnniv="";
                                tempAnniv2="";
                            }
                            else  {
                                // Like the birthday: one form keeps its dashes for parsing, the
                                // other loses them for the vCard line.
                                tempAnniv2=tempAnniv;
                                tempAnniv=tempAnniv.replaceAll("-", "");
                            }
                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gContact$relation");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gContact$relation[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    // Relations are matched on the exact rel text. Anything not
                                    // listed, including a different case, lands in
                                    // relation_domesticPartner.
                                    if (type.equals("spouse")) {
                                        c.relation_spouse = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("child")) {
                                        c.relation_child = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("mother")) {
                                        c.relation_mother = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("father")) {
                                        c.relation_father = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("parent")) {
                                        c.relation_parent = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("brother")) {
                                        c.relation_brother = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("sister")) {
                                        c.relation_sister = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("friend")) {
                                        c.relation_friend = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("relative")) {
                                        c.relation_relative = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("manager")) {
                                        c.relation_manager = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("assistant")) {
                                        c.relation_assistant = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("Referred By")) {
                                        c.relation_referredBy = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("partner")) {
                                        c.relation_partner = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else {
                                        c.relation_domesticPartner = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                }
                            }
                            size = 0;
                            // Websites are filed by exact rel. Anything other than blog, home-page
                            // or profile, including a missing rel value, goes to website_work, the
                            // only one written out.
                            size = json.SizeOfArray("feed.entry[i].gContact$website");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gContact$website[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (type.equals("blog")) {
                                        c.website_blog = json.stringOf("feed.entry[i].gContact$website[" + j + "].href");
                                    }
                                    else if (type.equals("home-page")) {
                                        c.website_homepage = json.stringOf("feed.entry[i].gContact$website[" + j + "].href");
                                    }
                                    else if (type.equals("profile")) {
                                        c.website_profile = json.stringOf("feed.entry[i].gContact$website[" + j + "].href");
                                    }
                                    else {
                                        c.website_work = json.stringOf("feed.entry[i].gContact$website[" + j + "].href");
                                    }
                                }
                            }
                            if (c.website_blog == null) {
                                c.website_blog = "";
                            }
                            if (c.website_homepage == null) {
                                c.website_homepage = "";
                            }
                            if (c.website_profile == null) {
                                c.website_profile = "";
                            }
                            if (c.website_work == null) {
                                c.website_work = "";
                            }
                            c.note = json.stringOf("feed.entry[i].content.$t");
                            if (c.note == null) {
                                c.note = "";
                            }
                            else {
                                // Quoted-printable encoding for the vCard NOTE line, which
                                // declares that encoding; for example '=' becomes "=3D". The PST
                                // keeps the plain text.
                                if(Saving.this.emailFormatSelected != 4)
                                {
                                String encoded = null;
                                final QuotedPrintableCodec encod = new QuotedPrintableCodec();
                                try {
                                    encoded = encod.encode(c.note);
                                }
                                catch (EncoderException ex) {
                                    Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                c.note = encoded;
                            }
                            }
                            // The photo saved to the temp folder is read back and Base64-encoded
                            // for the vCard PHOTO line. If both files were written, the PNG text
                            // is the one kept.
                            if (c.photoJPG) {
                                final File fi = new File(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".jpg");
                                final byte[] fileContent = Files.readAllBytes(fi.toPath());
                                final byte[] encodedBytes = Base64.getEncoder().encode(fileContent);
                                c.photoBase64 = new String(encodedBytes);
                            }
                            if (c.photoPNG) {
                                final File fi = new File(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".png");
                                final byte[] fileContent = Files.readAllBytes(fi.toPath());
                                final byte[] encodedBytes = Base64.getEncoder().encode(fileContent);
                                c.photoBase64 = new String(encodedBytes);
                            }
                            if (!c.photoJPG && !c.photoPNG) {
                                c.photoBase64 = "";
                            }
                            if(Saving.this.emailFormatSelected != 4)
                            {
                            String contactName;
                            // The file name is the contact's title, else its first email, else the
                            // fixed word "Contacts". Slashes are replaced by fileNameOf.
                            if (c.title.equals("")) {
                                if (c.email1.equals("")) {
                                    contactName = "Contacts";
                                }
                                else {
                                    contactName = c.email1;
                                }
                            }
                            else {
                                contactName = c.title;
                            }
                            File f = new File(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator + fileNameOf(contactName) + ".vcf");
                            // Numbering continues from num, which was reset for this contact:
                            // "A.vcf", "A(1).vcf", and so on.
                            while (f.exists()) {
                                ++Saving.this.num;
                                f = new File(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator + fileNameOf(contactName) + "(" + Saving.this.num + ")" + ".vcf");
                                System.out.println(f.getName() + "------------------");
                            }
                            System.out.println(f.toString());
                            // Opening the stream creates the file, so the exists check just below
                            // is always true for a file that opened.
                            fop = new FileOutputStream(f);
                            if (f.exists()) {
                                // A vCard 2.1 text with every property present, even when empty,
                                // joined with bare newlines.
                                final String str = "BEGIN:VCARD\n\nVERSION:2.1\n" + 
                                        "N:" + c.name_familyName + ";" + c.name_givenName + ";" + c.name_additionalName + ";" + c.name_prefix + ";" + c.name_suffix + "\n" + 
                                        "FN:" + c.title + "\n" + 
                                        "NICKNAME:" + c.nickname + "\n" + 
                                        "ORG:" + c.org_name + ";" + c.org_dept + "\n" + 
                                        "TITLE:" + c.org_title + "\n" + 
                                        "TEL;WORK;VOICE:" + c.num_work + "\n" + 
                                        "TEL;WORK;VOICE:" + c.num_work2 + "\n" + 
                                        "TEL;HOME;VOICE:" + c.num_home + "\n" + 
                                        "TEL;CELL;VOICE:" + c.num_mobile + "\n" + 
                                        "TEL;CAR;VOICE:" + c.num_car + "\n" + 
                                        "TEL;VOICE:" + c.num_other + "\n" + 
                                        "TEL;PAGER;VOICE:" + c.num_pager + "\n" + 
                                        "TEL;WORK;FAX:" + c.num_workFax + "\n" + 
                                        "TEL;HOME;FAX:" + c.num_homeFax + "\n" +
                                        "TEL;FAX:" + c.num_otherFax + "\n" +
                                        "TEL;HOME:" + c.num_home2 + "\n" + 
                                        "TEL;ISDN:" + c.num_isdn + "\n" + 
                                        "TEL;PREF:" + c.num_main + "\n" +
                                        "X-MS-TEL;VOICE;ASSISTANT:" + c.num_assistant + "\n" + 
                                        "X-MS-TEL;VOICE;COMPANY:" + c.num_company_main + "\n" + 
                                        "X-MS-TEL;VOICE;CALLBACK:" + c.num_callback + "\n" + 
                                        "X-MS-TEL;VOICE;RADIO:" + c.num_radio + "\n" + 
                                        "X-MS-TEL;TTYTDD:" + c.num_tty_tdd + "\n"+
                                        "ADR;TYPE=HOME:" + ";" + c.add_home_neighborhood + ";" + c.add_home_street + ";" + c.add_home_city + ";" + c.add_home_region + ";" + c.add_home_postcode + ";" + c.add_home_country + "\n" + 
                                        "ADR;TYPE=WORK:" + ";" + c.add_work_neighborhood + ";" + c.add_work_street + ";" + c.add_work_city + ";" + c.add_work_region + ";" + c.add_work_postcode + ";" + c.add_work_country + "\n" +
                                        "ADR;TYPE=OTHER:" + ";" + c.add_other_neighborhood + ";" + c.add_other_street + ";" + c.add_other_city + ";" + c.add_other_region + ";" + c.add_other_postcode + ";" + c.add_other_country + "\n" +
                                        "URL;WORK:" + c.website_work + "\n" + 
                                        "ROLE:it\n" + 
                                        "BDAY:" + tempBdy + "\n" + // BirthDate
                                        "X-MS-ANNIVERSARY:" + tempAnniv + "\n" + //anniversary
                                        "EMAIL;PREF;INTERNET:" + c.email1 + "\n" + 
                                        "EMAIL;INTERNET:" + c.email2 + "\n" + 
                                        "EMAIL;INTERNET:" + c.email3 + "\n" + 
                                        "EMAIL;TLX:" + c.num_telex + "\n" + 
                                        "X-MS-IMADDRESS:" + c.im_msn + "\n" +  
                                        "X-MS-MANAGER:" + c.relation_manager + "\n" +
                                        "X-MS-ASSISTANT:" + c.relation_assistant + "\n" +
                                        "X-MS-SPOUSE:" + c.relation_spouse + "\n" +
                                        "NOTE;ENCODING=QUOTED-PRINTABLE:" + c.note + "\n" + //quoted printable
                                        "\nPHOTO;ENCODING=BASE64:\n" + c.photoBase64 + "\n" +
                                        "\nEND:VCARD";
                                // getBytes uses the platform default charset, so non-ASCII names
                                // are stored in that encoding.
                                final byte[] contentInBytes = str.getBytes();
                                fop.write(contentInBytes);
                                BufferedReader br = null;
                                br = new BufferedReader(new FileReader(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator +  f.getName()));
                                String sCurrentLine;
                                while ((sCurrentLine = br.readLine()) != null) {}
                                br.close();
                                fop.flush();
                                fop.close();
                                // Progress counters move only for the main file; the extra mobile
                                // cards below are not counted.
                                Saving.this.fileName.setText(contactName + ".vcf");
                                ++Saving.this.fileCount;
                                ++Saving.this.totalFileCount;
                                endTime = System.nanoTime();
                                // The value is contacts per minute:
                                // nanoseconds are turned into a per-second rate and then
                                // multiplied by 60. A contact that took 0.5 s (5.0E8 ns) gives 2
                                // per second, shown as 120 Contacts/min.
                                itemsPerMin = 1.0E9 / (endTime - startTime) * 60.0;
                                Saving.this.speedLabel.setText(Saving.this.df2.format(itemsPerMin) + " Contacts/min");
                                this.tableModel.setValueAt(Saving.this.fileCount, 2, 2);
                                System.out.println("The data has been written");
                            }
                            // Each extra mobile number gets a minimal vCard 3.0 with the name and
                            // that number. With main file "A.vcf" and two extras, the names are
                            // "A(1).vcf" and "A(2).vcf".
                            for (int x=0;x<mobileNo.size();x++) {
                                File temp = new File(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator + f.getName().replaceAll(".vcf", "") + "(" + (x+1) + ")" + ".vcf");
                                System.out.println(temp.toString());
                                FileOutputStream fopTemp = new FileOutputStream(temp);
                                if (temp.exists()) {
                                    final String str = "BEGIN:VCARD\nVERSION:3.0\nFN:" + c.title + "\nTEL;TYPE=CELL:"  + mobileNo.get(x) + "\nEND:VCARD";
                                    final byte[] contentInBytes = str.getBytes();
                                    fopTemp.write(contentInBytes);
                                    BufferedReader brTemp = null;
                                    brTemp = new BufferedReader(new FileReader(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator + temp.getName()));
                                    String sCurrentLineTemp;
                                    while ((sCurrentLineTemp = brTemp.readLine()) != null) {}
                                    brTemp.close();
                                    fopTemp.flush();
                                    fopTemp.close();
                                    Saving.this.fileName.setText(contactName + ".vcf");
                                    System.out.println("The data has been written");
                                }
                                else {
                                    System.out.println("This file does not exist");
                                }
                            }
                        }
                            else  {
                                // PST mode: the same collected fields are mapped onto an Aspose
                                // MapiContact and added to the PST contacts folder.
                                final MapiContact contact4 = new MapiContact();
                                
                                if (c.photoJPG) {
                                final File fi = new File(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".jpg");
                                final byte[] fileContent = Files.readAllBytes(fi.toPath());
                                // The photo bytes are passed as they were downloaded; when both
                                // types exist, the PNG set second replaces the JPEG.
                                final MapiContactPhoto mainPhoto = new MapiContactPhoto(fileContent, 0);
                                contact4.setPhoto(mainPhoto);
                            }
                            if (c.photoPNG) {
                               final File fi = new File(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".png");
                                final byte[] fileContent = Files.readAllBytes(fi.toPath());
                                final MapiContactPhoto mainPhoto = new MapiContactPhoto(fileContent, 0);
                                contact4.setPhoto(mainPhoto);
                            }
                                // Name parts are mapped one to one: additional name to middle
                                // name, suffix to generation, prefix to display-name prefix, full
                                // name to display name.
                                MapiContactNamePropertySet namePropSet = new MapiContactNamePropertySet();
                                namePropSet.setMiddleName(c.name_additionalName);
                                namePropSet.setSurname(c.name_familyName);
                                namePropSet.setGivenName(c.name_givenName);
                                namePropSet.setNickname(c.nickname);
                                namePropSet.setGeneration(c.name_suffix);
                                namePropSet.setDisplayNamePrefix(c.name_prefix);
                                namePropSet.setDisplayName(c.name_fullName);
                                contact4.setNameInfo(namePropSet);
                                
                                MapiContactProfessionalPropertySet profProp = new MapiContactProfessionalPropertySet();
                               profProp.setCompanyName(c.org_name);
                               profProp.setTitle(c.org_title);
                               profProp.setDepartmentName(c.org_dept);
                               contact4.setProfessionalInfo(profProp);
                              
                              //Work Address
                              if(!c.add_work.equals(""))
                              {
                               contact4.getPhysicalAddresses().getWorkAddress().setCity(c.add_work_city);
                               contact4.getPhysicalAddresses().getWorkAddress().setCountry(c.add_work_country);
                               contact4.getPhysicalAddresses().getWorkAddress().setPostalCode(c.add_work_postcode);
                               contact4.getPhysicalAddresses().getWorkAddress().setStreet(c.add_work_street+System.lineSeparator()+c.add_work_neighborhood);
                               contact4.getPhysicalAddresses().getWorkAddress().setStateOrProvince(c.add_work_region);
                               contact4.getPhysicalAddresses().getWorkAddress().setAddress(c.add_work);
                              }
                              
                              //Home Address
                              if(!c.add_home.equals(""))
                              {
                               contact4.getPhysicalAddresses().getHomeAddress().setCity(c.add_home_city);
                               contact4.getPhysicalAddresses().getHomeAddress().setCountry(c.add_home_country);
                               contact4.getPhysicalAddresses().getHomeAddress().setPostalCode(c.add_home_postcode);
                               contact4.getPhysicalAddresses().getHomeAddress().setStreet(c.add_home_street+System.lineSeparator()+c.add_home_neighborhood);
                               contact4.getPhysicalAddresses().getHomeAddress().setStateOrProvince(c.add_home_region);
                               contact4.getPhysicalAddresses().getHomeAddress().setAddress(c.add_home);
                              }
                              
                              //Other Address
                              if(!c.add_other.equals(""))
                              {
                               contact4.getPhysicalAddresses().getOtherAddress().setCity(c.add_other_city);
                               contact4.getPhysicalAddresses().getOtherAddress().setCountry(c.add_other_country);
                               contact4.getPhysicalAddresses().getOtherAddress().setPostalCode(c.add_other_postcode);
                               contact4.getPhysicalAddresses().getOtherAddress().setStreet(c.add_other_street+System.lineSeparator()+c.add_other_neighborhood);
                               contact4.getPhysicalAddresses().getOtherAddress().setStateOrProvince(c.add_other_region);
                               contact4.getPhysicalAddresses().getOtherAddress().setAddress(c.add_other);
                              }
                              
                              //Email
                              MapiContactElectronicAddress electAdd1;
                              // All three email slots are always set, with empty text for missing
                              // ones.
                              electAdd1 = new MapiContactElectronicAddress();
                              electAdd1.setEmailAddress(c.email1);
                              contact4.getElectronicAddresses().setEmail1(electAdd1);
                              MapiContactElectronicAddress electAdd2;
                              electAdd2=new MapiContactElectronicAddress();
                              electAdd2.setEmailAddress(c.email2);
                              contact4.getElectronicAddresses().setEmail2(electAdd2);
                              MapiContactElectronicAddress electAdd3;
                              electAdd3=new MapiContactElectronicAddress();
                              electAdd3.setEmailAddress(c.email3);
                              contact4.getElectronicAddresses().setEmail3(electAdd3);
                              
                              //Fax
                              contact4.getElectronicAddresses().getBusinessFax().setFaxNumber(c.num_workFax);
                              contact4.getElectronicAddresses().getHomeFax().setFaxNumber(c.num_homeFax);
                              contact4.getElectronicAddresses().getPrimaryFax().setFaxNumber(c.num_otherFax);
                             
                               //other numbers
                              MapiContactTelephonePropertySet telephone = new MapiContactTelephonePropertySet();
                              telephone.setOtherTelephoneNumber(c.num_other);
                              telephone.setHomeTelephoneNumber(c.num_home);
                              telephone.setBusinessTelephoneNumber(c.num_work);
                              telephone.setMobileTelephoneNumber(c.num_mobile);
                              telephone.setPagerTelephoneNumber(c.num_pager);
                              telephone.setPrimaryTelephoneNumber(c.num_main);
                              telephone.setIsdnNumber(c.num_isdn);
                              telephone.setCarTelephoneNumber(c.num_car);
                              telephone.setRadioTelephoneNumber(c.num_radio);
                              telephone.setTelexNumber(c.num_telex);
                              telephone.setTtyTddPhoneNumber(c.num_tty_tdd);
                              telephone.setCallbackTelephoneNumber(c.num_callback);
                              telephone.setAssistantTelephoneNumber(c.num_assistant);
                              telephone.setCompanyMainTelephoneNumber(c.num_company_main);
                              telephone.setBusiness2TelephoneNumber(c.num_work2);
                              telephone.setHome2TelephoneNumber(c.num_home2);
                              contact4.setTelephones(telephone);
                             //Business HomePage,Notes,IM Address
                              MapiContactPersonalInfoPropertySet mpps = new MapiContactPersonalInfoPropertySet();
                              mpps.setInstantMessagingAddress(c.im_msn);
                              mpps.setBusinessHomePage(c.website_work);
                              mpps.setSpouseName(c.relation_spouse);
                              mpps.setNotes(c.note);
                              contact4.setPersonalInfo(mpps);
                              
                              //Manager, Assistant
                              contact4.getProfessionalInfo().setAssistant(c.relation_assistant);
                              contact4.getProfessionalInfo().setManagerName(c.relation_manager);
                             
                             //anniversary
                              if(tempAnniv2!="")
                              {
                                  // The dashed yyyy-MM-dd form is parsed. A parse failure is
                                  // logged, and the event is then set from whatever the field held
                                  // before.
                                  DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                                  try {
                                      c.event_anniversary=df.parse(tempAnniv2);
                                  } catch (ParseException ex) {
                                      Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                                  }
                                  contact4.getEvents().setWeddingAnniversary(c.event_anniversary);
                              }
                              
                               //BirthDay
                              if(tempBdy2!="")
                              {
                                  DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                                  try {
                                      c.birthday=df.parse(tempBdy2);
                                  } catch (ParseException ex) {
                                      Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                                  }
                                  contact4.getEvents().setBirthday(c.birthday);
                              }
                                // contactFolder was created at the start of this method in PST
                                // mode, which is the only way into this branch.
                                contactFolder.addMapiMessageItem(contact4);
                                // Only the display text falls back to "contact"; the stored
                                // contact keeps its own fields.
                                if(c.title.equals(""))
                                    c.title="contact";
                                Saving.this.fileName.setText(c.title + ".vcf");
                                ++Saving.this.fileCount;
                                endTime=System.nanoTime();
                                itemsPerMin=((1.0E9/(endTime-startTime))*60);
                                Saving.this.speedLabel.setText(Saving.this.df2.format(itemsPerMin)+" Contacts/min");
                                ++Saving.this.totalFileCount;
                                this.tableModel.setValueAt(Saving.this.fileCount, 2, 2);
                                System.out.println("The data has been written");
                            }
                            // Percent over the whole feed, counted across pages: the 30th of 60
                            // contacts gives 50.
                            ++count;
                            per = count * 100 / totalResults;
                            Saving.this.pb.setValue(per);
                            ++i;
                        }
                        catch (FileNotFoundException ex2) {
                            Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex2);
                            // The contact is skipped, so the loop does not retry it forever.
                            ++i;
                        }
                        catch (IOException ex3) {
                            Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex3);
                            ++i;
                        }
                    }
                    // Moves to the next page by the page size, whatever itemsPerPage the server
                    // reported.
                    startIndex += maxResults;
                    ++loopIteration;
                }
            }
            // Marks contact progress complete however the loop ended.
            Saving.this.pb.setValue(100);
        }

        /**
         * Builds a path inside the Calendar folder and refuses any name that resolves outside it
         * once "..", separators and links are resolved. A calendar named "../x" makes this throw
         * IOException, which getCalendar's per-calendar catch logs before moving on.
         */
        private File calendarFile(String name) throws IOException
        {
            File dir = new File(mainFolderPath + File.separator + "Calendar");
            File f = new File(mainFolderPath + File.separator + "Calendar" + File.separator + name);
            if (!f.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
                throw new IOException("Calendar file outside of folder: " + name);
            }
            return f;
        }

        /**
         * Downloads the calendar events of the user's account and writes them either
         * to .ics files on disk or into the personal storage calendar folder,
         * updating the progress display as it goes.
         */
        public void getCalendar()
        {
            // Fetches the user's calendar list, then the events of each calendar with one request
            // per calendar. In file mode each calendar becomes one .ics file holding a VEVENT per
            // event. In PST mode each event is turned into an Aspose appointment and stored in the
            // PST calendar folder. The run stops at the shared 25-item limit or on stop.
            FolderInfo folderInfo=null;
            fileCount=0;
            
            tableModel.setValueAt(" Downloading", 1, 1);
            
            String eventText = null;
            int per = 0;
            pb.setValue(0);
            if(emailFormatSelected==4)
            {
                // The PST calendar folder is created and then fetched back, because only the
                // fetched FolderInfo is used to add items.
                pst.createPredefinedFolder("Calendar", 4);
                folderInfo = pst.getPredefinedFolder(4);
            }
            else
            {
                // mkdir fails harmlessly when the folder already exists; only the console message
                // differs.
                File folder = new File(mainFolderPath+File.separator+"Calendar");
                if(folder.mkdir()){
                    System.out.println("folder created");
                }else{
                    System.out.println("not created");
                }
                
                
            }
             FileOutputStream fop = null;
                  FileOutputStream fpst = null;
            
                    CkJsonObject jsonToken = new CkJsonObject();
                    boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Example Mail Saver"+File.separator+mf.lf.user+".json");
                    // Without an access_token member nothing is requested, and run still marks the
                    // row Downloaded.
                    if (jsonToken.HasMember("access_token")) {
                      
                    }
                    else {
                        System.out.println("No access token found.");
                        return;
                    }
            
                    //  Fetch the list of calendars with the stored access token.
                    CkHttp http = new CkHttp();
                    http.put_AuthToken(jsonToken.stringOf("access_token"));
                    // quickGetStr sends the token as a bearer header set by put_AuthToken; any
                    // transport failure ends the calendar export.
                    String jsonResponse = http.quickGetStr("https://www.googleapis.com/calendar/v3/users/me/calendarList");
                    if (http.get_LastMethodSuccess() == false) {
                        System.out.println(http.lastErrorText());
                        return;
                    }
                    
                    CkJsonObject json = new CkJsonObject();
                    json.Load(jsonResponse);
                     int numCalendars = json.SizeOfArray("items");
                     
                     // IDs and display names are kept in parallel arrays; the display name becomes
                     // the .ics file name.
                     String[] calendarID=new String[numCalendars];
                     String[] calendarName=new String[numCalendars];
                     for (int i = 0; i < numCalendars; i++) {
                        json.put_I(i);
                       System.out.println("kind: " + json.stringOf("items[i].kind"));
                       System.out.println("id :" + json.stringOf("items[i].id"));
                       calendarID[i] = json.stringOf("items[i].id");
                       calendarName[i] = json.stringOf("items[i].summary");
                    }
                     // One iteration per calendar, each with a fresh HTTP object and the same
                     // token. Only the items in that one response are written, since no further
                     // page is requested.
                     for(int cid=0;cid<calendarID.length && state && totalFileCount<25;cid++)
                    {
                        
                      try
                    {

                    http = new CkHttp();
                    http.put_AuthToken(jsonToken.stringOf("access_token"));
                    // Fills the {$calendarId} placeholder in the URL below with this calendar's
                    // ID.
                    http.SetUrlVar("calendarId",calendarID[cid]);
                    CkStringBuilder sbResponse = new CkStringBuilder();
                    success = http.QuickGetSb("https://www.googleapis.com/calendar/v3/calendars/{$calendarId}/events",sbResponse);
                    if (success == false) {
                        System.out.println(http.lastErrorText());
                        return;
                    }

                    // Any non-200 status ends the whole calendar export, not just this calendar.
                    if (http.get_LastStatus() != 200) {
                        System.out.println("Error response status: " + http.get_LastStatus());
                        System.out.println(sbResponse.getAsString());
                        return;
                    }
            
                    json = new CkJsonObject();
                    json.LoadSb(sbResponse);
                    
                   
                   
                   
                    if(emailFormatSelected!=4)
                    {
                        if(state && totalFileCount<25){
                            // The name goes through calendarFile, so a calendar name with path
                            // parts cannot write outside the Calendar folder.
                            File f = calendarFile(calendarName[cid]+ ".ics");
                           
                            // num is not reset per calendar here, so a clash continues from the
                            // last value used.
                            while (f.exists()) {
                                num++;
                                f = calendarFile(calendarName[cid]+"("+num+")" + ".ics");
                                System.out.println(f.getName()+"------------------");
                            }

                            try {

                                // Opened for appending; the header is written once before any
                                // event, and END:VCALENDAR is written after the last one.
                                fop = new FileOutputStream(f,true);

                                byte[] com = "BEGIN:VCALENDAR".getBytes();
                                fop.write(com);

                            } catch (FileNotFoundException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                                // Without its file this calendar is skipped.
                                continue;
                            }
                         }
                         // Stopped during this calendar's request: it has no file either.
                         else continue;

                    }
                    // Events loop: each event is read into a CalendarClass, normalized, and
                    // written.
                    int numEvents = json.SizeOfArray("items");
                    for (int i = 0; i < numEvents && state && totalFileCount<25; i++) {
                     
                        startTime = System.nanoTime();
                        CalendarClass c = new CalendarClass();
                        
                        json.put_I(i);
                        
                            c.summary= json.stringOf("items[i].summary");
                            // Timed events have start.dateTime; all-day events have only
                            // start.date, read as the fallback.
                            c.startDate= json.stringOf("items[i].start.dateTime");
                            if(c.startDate==null)
                            {
                              c.startDate= json.stringOf("items[i].start.date");
                            }
                            c.endDate= json.stringOf("items[i].end.dateTime");
                             if(c.endDate==null)
                            {
                              c.endDate= json.stringOf("items[i].end.date");
                            }
                            c.startTimeZone= json.stringOf("items[i].start.timeZone");
                            c.endTimeZone= json.stringOf("items[i].end.timeZone");
                            c.description= json.stringOf("items[i].description");
                            c.status= json.stringOf("items[i].status");
                            c.sequence= json.stringOf("items[i].sequence");
                            c.location= json.stringOf("items[i].location");
                            c.uid= json.stringOf("items[i].iCalUID");
                            c.created= json.stringOf("items[i].created");
                            // These two values are read but not written out.
                            c.minute= json.stringOf("items[i].defaultReminders.minutes");
                            c.organizer= json.stringOf("items[i].organizer.email");
                            c.url= json.stringOf("items[i].htmlLink");
                             
                             // Missing text fields become empty so the event text never shows
                             // "null".
                             if(c.url==null)
                            {
                              c.url="";
                            }
                             if(c.organizer==null)
                            {
                              c.organizer="";
                            }
                              if(c.summary==null)
                            {
                              c.summary="";
                            }
                              if(c.startDate==null)
                            {
                              c.startDate="";
                            }
                              else
                              {
                              // This turns the ISO form into the compact iCalendar form.
                              // "YYYY-MM-DDThh:mm:ss+hh:mm" or "...-hh:mm" loses its offset, then
                              // its dashes and colons, which gives "YYYYMMDDThhmmss". An all-day
                              // "YYYY-MM-DD" becomes "YYYYMMDD".
                              c.startDate=c.startDate.replaceAll("[+-]\\d\\d:\\d\\d$", "").replaceAll("-", "");
                              // Any colons left after the regex, such as those in a time without
                              // an offset, are removed here.
                              if(c.startDate.contains(":")){
                              c.startDate=c.startDate.replaceAll(":", "");
                              }
                              // Drops any plus-sign suffix the regex did not catch, keeping only
                              // the part before the first '+'.
                              if(c.startDate.contains("+")){
                              String[] parts=c.startDate.split("\\+");
                              c.startDate=parts[0];
                              
                              }
                              
                              }
                              if(c.endDate==null)
                            {
                              c.endDate="";
                            }
                              else
                              {
                              // Same ISO to compact iCalendar conversion as the start date:
                              // offset, dashes and colons removed.
                              c.endDate=c.endDate.replaceAll("[+-]\\d\\d:\\d\\d$", "").replaceAll("-", "");
                              if(c.endDate.contains(":")){
                              c.endDate=c.endDate.replaceAll(":", "");
                              }
                              if(c.endDate.contains("+")){
                              String[] parts=c.endDate.split("\\+");
                              c.endDate=parts[0];
                              
                              }
                              
                              }
                              
                              // Without an event time zone, the first ID whose raw offset equals
                              // this machine's standard offset is used. That may be any zone
                              // sharing the offset, not necessarily the machine's own zone name.
                              if(c.startTimeZone==null)
                            {
                             Calendar cal = Calendar.getInstance();
                                    long milliDiff = cal.get(Calendar.ZONE_OFFSET);
                                    String name = null;
                                   String[] ids = TimeZone.getAvailableIDs();
                                    for (String id : ids) {
                                      TimeZone tz = TimeZone.getTimeZone(id);if (tz.getRawOffset() == milliDiff) 
                                      { name = id;
                                      break; }
                          
                    }
                              c.startTimeZone =name ;
                              }
                              if(c.endTimeZone==null)
                            {
                              Calendar cal = Calendar.getInstance();
                                    long milliDiff = cal.get(Calendar.ZONE_OFFSET);
                                    String name = null;
                                   String[] ids = TimeZone.getAvailableIDs();
                                    for (String id : ids) {
                                      TimeZone tz = TimeZone.getTimeZone(id);if (tz.getRawOffset() == milliDiff) 
                                      { name = id;
                                      break; }
                          
                     }
                              c.endTimeZone = name;
                              }
                                if(c.description==null)
                            {
                              c.description="";
                            }
                              // iCalendar text escapes backslash, semicolon, comma and line breaks
                              // (RFC 5545 3.3.11), so a line break cannot start a new property.
                              c.description=c.description.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r", "").replace("\n", "\\n");
                               if(c.sequence==null)
                            {
                              c.sequence="";
                            }
                             if(c.location==null)
                            {
                              c.location="";
                            }
                             if(c.status==null)
                            {
                              c.status="";
                            }
                        
                        
                        if(emailFormatSelected!=4)
                        {
                            try {
                               
                            // Each event is written as one VEVENT block with a fixed set of
                            // properties. The ORGANIZER value is "MailTo:" followed by the
                            // address.
                            eventText =  "\nBEGIN:VEVENT" + "\n" + "CREATED:" + c.created + "\n" + "SUMMARY:" + c.summary + "\n" + "DTSTART;TZID=" + c.startTimeZone + ":" + c.startDate + "\n" + "DTEND;TZID=" + c.endTimeZone + ":" + c.endDate + "\n" + "DESCRIPTION:" + c.description + "\n" + "STATUS:" + c.status + "\n" + "SEQUENCE:" + c.sequence + "\n" + "LOCATION:" + c.location + "\n" + "ORGANIZER:"+"MailTo:"+c.organizer+ "\n" + "UID:" + c.uid + "\n" + "URL:" + c.url +  "\n" + "END:VEVENT";
                            
                              
                              byte[] com = eventText.getBytes();
                                 fop.write(com);
                               // Percent of this calendar's events: the 2nd of 4 gives 50.
                               per = ((i + 1) * 100) / numEvents;
                               pb.setValue(per);
                                fileCount++;
                                fileName.setText(c.summary);
                                endTime=System.nanoTime();
                                				// This value is events per minute.
                                				// An event that takes 0.5 s gives (1e9 / 5e8) * 60 =
                                				// 120.
                                				itemsPerMin=(1000000000.0/(endTime-startTime))*60;
                                				speedLabel.setText(df2.format(itemsPerMin)+" Events/min");
                                                                totalFileCount++;
                                // The calendar row shows totalFileCount, the running total across
                                // categories, not fileCount.
                                tableModel.setValueAt(totalFileCount, 1, 2);
                            } catch (IOException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        else
                        {
                            
                            // PST mode writes each event as a complete one-event calendar into
                            // temp.ics, loads it as an Aspose Appointment, wraps it as an
                            // alternate view in a MailMessage, converts that to a MAPI message and
                            // adds it to the PST calendar folder.
                            try {
                                fpst = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.ics");
                                
                               
                            } catch (FileNotFoundException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                               
                            }
                            
                          
                            try {
                               
                            // A self-contained one-event calendar, so Appointment.load sees
                            // exactly one event per file.
                            String str =  "BEGIN:VCALENDAR\n"
                                    +"VERSION:2.0\n"
                                    +"\n"
                                    +"PRODID:-//ddaysoftware.com//NONSGML DDay.iCal 1.0//EN\n"
                                    +"BEGIN:VEVENT\n" 
                                    + "CREATED:" + c.created + "\n" 
                                    + "SUMMARY:" + c.summary + "\n" 
                                    + "DTSTART;TZID=" + c.startTimeZone + ":" + c.startDate + "\n" 
                                    + "DTEND;TZID=" + c.endTimeZone + ":" + c.endDate + "\n" 
                                    + "DESCRIPTION:" + c.description + "\n" 
                                    + "STATUS:" + c.status + "\n" 
                                    + "SEQUENCE:" + c.sequence + "\n" 
                                    + "LOCATION:" + c.location + "\n" 
                                    + "ORGANIZER:"+"MailTo:"+c.organizer+ "\n" + "UID:" 
                                    + c.uid + "\n" 
                                    + "URL:" + c.url +  "\n" 
                                    + "END:VEVENT" 
                                    + "\nEND:VCALENDAR";
                            
                              
                              byte[] com = str.getBytes();
                                 fpst.write(com);
                                 fpst.flush();
                                 // Closed before the load so Aspose reads the finished file.
                                 fpst.close();
                            Appointment appointment = Appointment.load(mf.tempFolderPath + File.separator + "temp.ics");
                            
                            MailMessage mailMsg = new MailMessage();
                            
                            mailMsg.addAlternateView(appointment.requestApointment());
                            
                            MapiMessage mapiMsg = MapiMessage.fromMailMessage(mailMsg);
                           
                            
                            // folderInfo is the calendar folder fetched at the start of this
                            // method.
                            folderInfo.addMessage(mapiMsg);
                            
                               per = ((i + 1) * 100) / numEvents;
                               pb.setValue(per);
                                fileCount++;
                                fileName.setText(c.summary);
                                endTime=System.nanoTime();
                                				itemsPerMin=(1000000000.0/(endTime-startTime))*60;
                                				speedLabel.setText(df2.format(itemsPerMin)+" Events/min");
                                                                totalFileCount++;
                                tableModel.setValueAt(totalFileCount, 1, 2);
                                       System.out.println("The data has been written");                    
                                 
                            } catch (IOException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                            }
                               
                        }
                        pb.setValue(100);
                      
                   }
                    if(emailFormatSelected!=4)
                        {
                    // Closes this calendar's file; it must run after all events are written and
                    // before the next calendar opens a new stream.
                    byte[] com1 = "\nEND:VCALENDAR".getBytes();
                    fop.write(com1);
                                 fop.flush();
                                 fop.close();
                    
                   } 
                  }
                 catch (IOException ex) {
                                // An I/O failure for one calendar, including a name rejected by
                                // calendarFile, is logged and the next calendar is tried.
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                            }
                    
                    }
        
        
        
        }

		/**
		 * Copies the user's Google Drive in four passes over a REST connection. It lists every
		 * file ID in pages of 200, fetches each file's metadata and stores name and parent in a
		 * hashtable, and rebuilds each full path by walking the parents. It then creates all
		 * folders under MyDrive and downloads the other files, exporting Google Docs, Sheets and
		 * Slides to Office formats when a direct download is refused.
		 */
		public void getDrive() {

			ArrayList<String> fileIdColl = new ArrayList<>();
			ArrayList<String> filePathColl = new ArrayList<>();

			fileCount = 0;

			int per = 0;
			pb.setValue(per);
			// The first passes only list files and build paths, shown as Building Cache; the
			// status becomes Downloading before the real transfer.
			tableModel.setValueAt(" Building Cache",3, 1);

			File folder = new File(mainFolderPath+File.separator+"MyDrive");

			if(folder.mkdir()) { 
				System.out.println("MyDrive Folder created ");
			}else {
				System.out.println("failed");
			}

			// Load our OAuth2 token.
			CkJsonObject jsonToken = new CkJsonObject();
			// The token is read from a per-user JSON file under APPDATA, as in the other Google
			// exports.
			boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+mf.lf.user+".json");
			if (jsonToken.HasMember("access_token") == false) {
				System.out.println("No access token found.");
				return;
			}

			CkAuthGoogle gAuth = new CkAuthGoogle();
			gAuth.put_AccessToken(jsonToken.stringOf("access_token"));

			CkRest rest = new CkRest();
			boolean bAutoReconnect = true;
			success = rest.Connect("www.googleapis.com",443,true,bAutoReconnect);

			// Provide the authentication credentials (i.e. the access token)
			rest.SetAuthGoogle(gAuth);

			//  Provide a cache where this process can store the file information
			//  and the file paths, all under a single root.

			CkCache gdCache = new CkCache();
			
			// The cache lives under the temp folder. DeleteAll empties it first, so every run
			// rebuilds it from scratch.
			gdCache.put_Level(0);
			gdCache.AddRoot(mf.tempFolderPath+"/ckCache/googleDrive");
			gdCache.DeleteAll();

			// Our cache entries will expire in 7 days.
			CkDateTime dtExpire = new CkDateTime();
			dtExpire.SetFromCurrentSystemTime();
			dtExpire.AddDays(7);

			// The metadata fields requested for each file. Only name, parents and mimeType are
			// read below, but the full JSON is stored in the cache.
			String allFields = "appProperties,capabilities,contentHints,createdTime,description,explicitlyTrashed,fileExtension,folderColorRgb,fullFileExtension,headRevisionId,iconLink,id,imageMediaMetadata,isAppAuthorized,kind,lastModifyingUser,md5Checksum,mimeType,modifiedByMeTime,modifiedTime,name,originalFilename,ownedByMe,owners,parents,permissions,properties,quotaBytesUsed,shared,sharedWithMeTime,sharingUser,size,spaces,starred,thumbnailLink,trashed,version,videoMediaMetadata,viewedByMe,viewedByMeTime,viewersCanCopyContent,webContentLink,webViewLink,writersCanShare";

			// A JSON container for storing paginated file IDs and their paths.
			CkJsonObject jsonMaster = new CkJsonObject();
			// Two arrays in one JSON object: file IDs in listing order, and the paths added later
			// at the same indexes.
			CkJsonArray jsonMasterArr = jsonMaster.AppendArray("fileIds");
			CkJsonArray jsonMasterPaths = jsonMaster.AppendArray("filePaths");

			// The first call to get a list of file Ids for each page.
			rest.AddQueryParam("pageSize","200");

			CkJsonObject json = new CkJsonObject();

			// First listing page; the loop below handles the rest.
			String jsonResponse = rest.fullRequestNoBody("GET","/drive/v3/files");
			int pageNumber = 1;

			// Continue only while the last request succeeded with a 200 response.
			boolean bContinueLoop = (rest.get_LastMethodSuccess()) && (rest.get_ResponseStatusCode() == 200);

			// Each page adds its IDs to jsonMasterArr. A stop during listing leaves a partial
			// list, which the later passes still check state against.
			while ((bContinueLoop) && (state)) {
				System.out.println("---- Page " + pageNumber + " ----");

				// Get the list of the file IDs
				json.Load(jsonResponse);
				int numFiles = json.SizeOfArray("files");//total files and folders

				for (int i = 0; i <= numFiles - 1; i++) {
					json.put_I(i);
					// Index -1 appends at the end, so IDs keep the server's listing order.
					jsonMasterArr.AddStringAt(-1,json.stringOf("files[i].id"));

				} 

				String pageToken = json.stringOf("nextPageToken");

				bContinueLoop = false;

				// get_LastMethodSuccess reports whether nextPageToken was present, so a page
				// without it ends the listing.
				boolean bHasMorePages = json.get_LastMethodSuccess();
				if (bHasMorePages) {
					// Send another request for the next page.
					rest.ClearAllQueryParams();
					rest.AddQueryParam("pageSize","200");
					rest.AddQueryParam("pageToken",pageToken);

					jsonResponse = rest.fullRequestNoBody("GET","/drive/v3/files");
					bContinueLoop = (rest.get_LastMethodSuccess()) && (rest.get_ResponseStatusCode() == 200);
					pageNumber = pageNumber + 1;

				} 

			} //  Paged request for file IDs

			// These checks look at the last listing request only; a failed page ends the Drive
			// export.
			if (rest.get_LastMethodSuccess() == false) {
				System.out.println(rest.lastErrorText());
				return;
			}

			if (rest.get_ResponseStatusCode() != 200) {
				System.out.println("response status code = " + rest.get_ResponseStatusCode());
				System.out.println("response status text = " + rest.responseStatusText());
				System.out.println("response header: " + rest.responseHeader());
				System.out.println("response JSON: " + jsonResponse);
				return;
			}

			//---------GETTING ALL DATA----------
			// A hashtable + stringArray that will hold list of files in here.
			// Look-up by fileId.
			CkHashtable hashTable = new CkHashtable();
			// Maps fileId to a serialized pair of name and first parent ID, used by the
			// path-building pass.
			hashTable.ClearWithNewCapacity(521);

			CkStringBuilder sbPathForFileId = new CkStringBuilder();
			CkStringArray saFileInfo = new CkStringArray();
			saFileInfo.put_Unique(false);

			// Now get all the file information..
			String fileId;
			int i;

			int numFiles = jsonMaster.SizeOfArray("fileIds");
			i = 0;
			
			// mime and name share the fileIds indexes, so mime[i] describes fileIds[i] in every
			// later pass.
			String [] mime = new String[numFiles];
			String [] name = new String[numFiles];

			while ((i < numFiles) && (state)) {
				jsonMaster.put_I(i);
				fileId = jsonMaster.stringOf("fileIds[i]");

				// Send the request that gets the file information for a single file.
				sbPathForFileId.SetString("/drive/v3/files/");
				sbPathForFileId.Append(fileId);

				rest.ClearAllQueryParams();
				rest.AddQueryParam("fields",allFields);

				jsonResponse = rest.fullRequestNoBody("GET",sbPathForFileId.getAsString());
				// A failed metadata request leaves the loop, and the checks right after it return
				// before any download, so the unfilled array entries are never read.
				if ((rest.get_LastMethodSuccess() == false) || (rest.get_ResponseStatusCode() != 200)) {
					// Leave the loop; the error is reported below.
					break;
				}

				// The file's full metadata JSON is cached under its ID with the seven-day expiry.
				gdCache.SaveTextDt(fileId,dtExpire,"",jsonResponse);

				json.Load(jsonResponse);

				// Hash the file name and the parent ID.
				saFileInfo.Clear();
				saFileInfo.Append(json.stringOf("name"));
				// Only the first parent is kept, so a file listed under several parents gets one
				// path.
				saFileInfo.Append(json.stringOf("parents[0]"));

				hashTable.AddStr(fileId,saFileInfo.serialize());

				System.out.println(json.stringOf("name")+", "+json.stringOf("parents[0]")+" ,"+json.stringOf("mimeType"));
				
				
				// During this pass the Drive count cell shows metadata fetched, not files saved;
				// it is reset before the downloads.
				fileCount++;
				tableModel.setValueAt(fileCount,3,2);
				mime[i] = json.stringOf("mimeType");
				name[i] = json.stringOf("name");
				i = i + 1;
				per = (i*100)/numFiles;
				pb.setValue(per);
				

			} //  Get all file information

			if (rest.get_LastMethodSuccess() == false) {
				System.out.println(rest.lastErrorText());
				return;
			}

			if (rest.get_ResponseStatusCode() != 200) {
				System.out.println("response status code = " + rest.get_ResponseStatusCode());
				System.out.println("response status text = " + rest.responseStatusText());
				System.out.println("response header: " + rest.responseHeader());
				System.out.println("response JSON: " + jsonResponse);
				return;
			}

			//  Build and cache a file path for each fileId.
			System.out.println("---- building paths ----");

			CkStringBuilder sbPath = new CkStringBuilder();
			numFiles = jsonMaster.SizeOfArray("fileIds");
			String[] file = new String[numFiles];
			i = 0;

			// Builds one path per ID; the walk stops when a parent ID is not in the table, which
			// is how the root is detected.
			while ((i < numFiles) && (state)) {
				jsonMaster.put_I(i);
				sbPath.Clear();
				fileId = jsonMaster.stringOf("fileIds[i]");

				// Build the path by going backwards.  (Start with the
				// file name, prepend to file path the slash + parent directory
				// then repeat for the parent...)

				boolean bFinished = false;
				// Worked example: file "r.pdf" has parent P1 named "Reports", and P1's parent is
				// the root, which is not in the table. The walk prepends "r.pdf", then "/", then
				// "Reports", and stops at the root, giving "Reports/r.pdf".
				while (bFinished == false) {
					saFileInfo.Clear();
					saFileInfo.AppendSerialized(hashTable.lookupStr(fileId));

					sbPath.Prepend(saFileInfo.getString(0));

					//  Go to the parent
					fileId = saFileInfo.getString(1);
					if (hashTable.Contains(fileId) == false) {
						bFinished = true;
						continue;
					}
					// The slash goes in only after the parent is known to be in the table, so
					// paths never start with "/".
					sbPath.Prepend("/");
				}

				// file[i] is the relative path under MyDrive for this ID, used for both folder
				// creation and download targets.
				file[i] = sbPath.getAsString();
				// Save the file path to the cache and to the jsonMaster.
				fileId = jsonMaster.stringOf("fileIds[i]");
				
				

				// Caches the reverse mapping from path to ID with the same expiry.
				gdCache.SaveTextDt(sbPath.getAsString(),dtExpire,"",fileId);

				fileIdColl.add(jsonMaster.stringOf("fileIds[i]"));
				filePathColl.add(jsonMaster.stringOf("filePaths[i]"));

				jsonMasterPaths.AddStringAt(-1,sbPath.getAsString());

				i = i + 1;
			}

			// Save the full list of paths to the gdCache under the name "AllGoogleDriveFileIds".
			jsonMaster.put_EmitCompact(false);
			String strJsonMaster = jsonMaster.emit();
			// The whole list of IDs and paths is saved under one fixed key with no expiry.
			gdCache.SaveTextNoExpire("AllGoogleDriveFileIds","",strJsonMaster);

			System.out.println("Entire cache rebuilt...");
			
			
			//--------ACTUAL DOWNLOAD---------// 


			pb.setValue(0);
			tableModel.setValueAt(" Downloading",3, 1);
			
			fileCount = 0;
			tableModel.setValueAt(fileCount,3,2);

			// A new cache object on the same root; the download pass below does not read it.
			gdCache = new CkCache();
			
			gdCache.put_Level(0);
			gdCache.AddRoot(mf.tempFolderPath+"/ckCache/googleDrive");
			
			
			
			// Folders are created first so every file's parent directories exist when its download
			// stream opens.
			for (i=0; i<numFiles && (state); ++i){
				if(mime[i].equals("application/vnd.google-apps.folder")){
					createFolder(file[i]); 
				}
			}
			
			
			// Download pass, stopped by state or the shared 25-item limit; folders are skipped
			// here but still move the progress bar.
			for (i=0; i<numFiles && (state) && (totalFileCount<25); ++i){

				// start time for the speed label
				startTime = System.nanoTime();
				
				if(!mime[i].equals("application/vnd.google-apps.folder")){

					fileId = fileIdColl.get(i);

					//file path set on GUI
					fileName.setText(file[i]);

					// Send the GET /drive/v3/files/FileId?alt=media request to get the media for the file.
					sbPath = new CkStringBuilder();
					sbPath.Append("/drive/v3/files/");
					sbPath.Append(fileId);

					// To access the file itself, we send a GET with query-param alt set to media.
					// The ID  of the file is in the path:  https://www.googleapis.com/drive/v3/files/fileId?alt=media
					rest.AddQueryParam("alt","media");

					// Stream a 200 response body straight to a file on disk.
					CkStream fileStream = new CkStream();
					String fName = file[i];
					// A path that resolves outside MyDrive, for example through ".." in a Drive
					// name, is skipped without a request.
					if (!isInsideDrive(new File(mainFolderPath+File.separator+"MyDrive"+File.separator+fName))) {
						continue;
					}


					fileStream.put_SinkFile(mainFolderPath+File.separator+"MyDrive"+File.separator+fName);
					// The body goes to the sink file only for a 200 response; any other status
					// leaves the body in the response.
					rest.SetResponseBodyStream(200,true,fileStream);

					jsonResponse = rest.fullRequestNoBody("GET",sbPath.getAsString());

					// A transport failure ends the whole Drive export.
					if (rest.get_LastMethodSuccess() == false) {
						System.out.println(rest.lastErrorText());
						return;
					}

					// Google Docs, Sheets and Slides cannot be downloaded directly; export them instead.
					if (rest.get_ResponseStatusCode() != 200) {
						
						// Native Google types refuse a direct media download with a non-200 status
						// and are exported instead, each by its own method with its own connection
						// and Office extension.
						if(mime[i].equals("application/vnd.google-apps.document")) {
							exportDocument(fileId,fName);
						}else if(mime[i].equals("application/vnd.google-apps.spreadsheet")) {
							exportSpreadsheet(fileId,fName);
						}else if(mime[i].equals("application/vnd.google-apps.presentation")) {
							exportPresentation(fileId,fName);
						}	
						
					}

					// Counted once for each non-folder item, whether it was streamed, exported or
					// refused.
					fileCount++;
					totalFileCount++;
					endTime = System.nanoTime();
					// Items per second from this one item's time, then times 60: an item that took
					// 2 s gives 30 per minute.
					itemsPerMin = 1e+09/(endTime - startTime);
					itemsPerMin = itemsPerMin*60;
					speedLabel.setText(df2.format(itemsPerMin)+" Items/Min");
					
					tableModel.setValueAt(fileCount,3,2);
				}
				// Percent over all entries including folders: the 5th of 20 gives 25.
				per = ((i + 1)*100)/numFiles;
				pb.setValue(per);
			}
			
			pb.setValue(100);


		}

		/**
		 * Creates each level of a slash-separated Drive path under MyDrive, keeping levels that
		 * already exist. It returns false without going further if any level would fall outside
		 * MyDrive. "A/B" makes MyDrive/A, then MyDrive/A/B.
		 */
		public boolean createFolder(String s){

			String tempPath = mainFolderPath+File.separator+"MyDrive"+File.separator;
			System.out.println(s);

			if (s.contains("/")){
				String word[] = s.split("/");
				for (int i= 0; i<word.length ;i++) 
				{   
					File temp = new File(tempPath+word[i]);
					// Checked before mkdir, so a ".." segment never creates a directory outside
					// MyDrive.
					if (!isInsideDrive(temp)) {
						return false;
					}
					if(temp.exists()){
						tempPath += word[i] + File.separator;
						continue;
					}else{
						temp.mkdir();
						tempPath += (word[i]+File.separator);
					}
				}
				return true;
			}else{
				// A single-level path is created directly after the same containment check.
				File temp = new File(tempPath+s);
				if (!isInsideDrive(temp)) {
					return false;
				}
				temp.mkdir();
				return true;
			}
		}

		/**
		 * Exports one Google Docs file as a .docx under MyDrive. It opens its own connection with
		 * a freshly loaded token, sends the export request, reads the status line, and streams a
		 * 200 body into the first free file name. Any failure prints the error and returns,
		 * leaving no file.
		 */
		public void exportDocument(String fileID, String baseName){
			// Google DOC EXPORT
			// Load our OAuth2 token.
			CkRest rest = new CkRest();
			CkJsonObject jsonToken = new CkJsonObject();
			boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+mf.lf.user+".json");
			if (jsonToken.HasMember("access_token") == false) {
				System.out.println("No access token found.");
				return;
			}

			// Provide the OAuth2 access token.
			CkOAuth2 oauth2 = new CkOAuth2();
			oauth2.put_AccessToken(jsonToken.stringOf("access_token"));
			rest.SetAuthOAuth2(oauth2);

			// A new connection per export, independent of the download loop's connection.
			success = rest.Connect("www.googleapis.com",443,true,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// Add the mimeType query parameter.
			// This exports a Google Docs document in MS Word format.
			rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.wordprocessingml.document");

			// URL escaping is the responsibility of the caller.

			// Send the request.
			success = rest.SendReqNoBody("GET","/drive/v3/files/"+fileID+"/export");
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// A negative status means the response header could not be read at all.
			int statusCode = rest.ReadResponseHeader();
			if (statusCode < 0) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// If our request succeeded, then the response will be a binary file that can
			// be streamed to a file.
			if (statusCode != 200) {
				// For an error status the body is read as text so it can be printed; nothing is
				// written to disk.
				System.out.println("Received error response code: " + statusCode);
				// Read the error response body.
				CkStringBuilder sbErrResponse = new CkStringBuilder();
				success = rest.ReadRespSb(sbErrResponse);
				if (success != true) {
					System.out.println(rest.lastErrorText());
					return;
				}
				System.out.println("Error response:" + sbErrResponse.getAsString());
				return;
			}

			// Stream the response body directly to a file.
			CkStream respBodyStream = new CkStream();

			// Numbering restarts for each export.
			num = 0;

			// Pick a file name that does not exist yet.
			File tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+".docx");

			// The counter is appended to the base name until a free name is found. Example:
			// Report.docx exists, so Report1.docx is tried, then Report2.docx.
			while (tempFile.exists()) {
				num += 1;
				tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+num+".docx");
			}

			// The containment check runs after numbering, on the final file name.
			if (!isInsideDrive(tempFile)) {
				return;
			}


			String fName = tempFile.getAbsolutePath();

			respBodyStream.put_SinkFile(fName);
			// Stream to the file; this blocks until the file is completely written.
			success = rest.ReadRespBodyStream(respBodyStream,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			System.out.println("Example Completed.");


		}

		/**
		 * Same steps as exportDocument, but exports a Google Sheets file in the xlsx format.
		 */
		public void exportSpreadsheet(String fileID, String baseName){
			// Load our OAuth2 token.
			CkRest rest = new CkRest();
			CkJsonObject jsonToken = new CkJsonObject();
			boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+mf.lf.user+".json");
			if (jsonToken.HasMember("access_token") == false) {
				System.out.println("No access token found.");
				return;
			}

			// Provide the OAuth2 access token.
			CkOAuth2 oauth2 = new CkOAuth2();
			oauth2.put_AccessToken(jsonToken.stringOf("access_token"));
			rest.SetAuthOAuth2(oauth2);

			// Fresh connection per export.
			success = rest.Connect("www.googleapis.com",443,true,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// Add the mimeType query parameter.
			// This exports a Google Sheets spreadsheet in MS Excel format.
			rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

			// URL escaping is the responsibility of the caller.

			// Send the request.
			success = rest.SendReqNoBody("GET","/drive/v3/files/"+fileID+"/export");
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// A negative value means no response header was read.
			int statusCode = rest.ReadResponseHeader();
			if (statusCode < 0) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// If our request succeeded, then the response will be a binary file that can
			// be streamed to a file.
			if (statusCode != 200) {
				System.out.println("Received error response code: " + statusCode);
				// Read the error response body.
				CkStringBuilder sbErrResponse = new CkStringBuilder();
				success = rest.ReadRespSb(sbErrResponse);
				if (success != true) {
					System.out.println(rest.lastErrorText());
					return;
				}
				System.out.println("Error response:" + sbErrResponse.getAsString());
				return;
			}

			// Stream the response body directly to a file.
			CkStream respBodyStream = new CkStream();

			// Numbering restarts at 1: "Budget.xlsx", then "Budget1.xlsx", and so on.
			num = 0;

			// Pick a file name that does not exist yet.
			File tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+".xlsx");

			while (tempFile.exists()) {
				num += 1;
				tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+num+".xlsx");
			}

			// The final name must resolve inside MyDrive.
			if (!isInsideDrive(tempFile)) {
				return;
			}


			String fName = tempFile.getAbsolutePath();

			respBodyStream.put_SinkFile(fName);
			// Stream to the file; this blocks until the file is completely written.
			success = rest.ReadRespBodyStream(respBodyStream,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			System.out.println("Example Completed.");

		}

		/**
		 * Same steps as exportDocument, but exports a Google Slides file in the pptx format.
		 */
		public void exportPresentation(String fileID, String baseName) {
			// Load our OAuth2 token.
			CkRest rest = new CkRest();
			CkJsonObject jsonToken = new CkJsonObject();
			boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+mf.lf.user+".json");
			if (jsonToken.HasMember("access_token") == false) {
				System.out.println("No access token found.");
				return;
			}

			// Provide the OAuth2 access token.
			CkOAuth2 oauth2 = new CkOAuth2();
			oauth2.put_AccessToken(jsonToken.stringOf("access_token"));
			rest.SetAuthOAuth2(oauth2);

			// Fresh connection per export.
			success = rest.Connect("www.googleapis.com",443,true,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// Add the mimeType query parameter.
			// This exports a Google Slides presentation in MS PowerPoint format.
			rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.presentationml.presentation");

			// URL escaping is the responsibility of the caller.

			// Send the request.
			success = rest.SendReqNoBody("GET","/drive/v3/files/"+fileID+"/export");
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// A negative value means no response header was read.
			int statusCode = rest.ReadResponseHeader();
			if (statusCode < 0) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// If our request succeeded, then the response will be a binary file that can
			// be streamed to a file.
			if (statusCode != 200) {
				System.out.println("Received error response code: " + statusCode);
				// Read the error response body.
				CkStringBuilder sbErrResponse = new CkStringBuilder();
				success = rest.ReadRespSb(sbErrResponse);
				if (success != true) {
					System.out.println(rest.lastErrorText());
					return;
				}
				System.out.println("Error response:" + sbErrResponse.getAsString());
				return;
			}

			// Stream the response body directly to a file.
			CkStream respBodyStream = new CkStream();

			// Numbering restarts: "Deck.pptx", then "Deck1.pptx", and so on.
			num = 0;

			// Pick a file name that does not exist yet.
			File tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+".pptx");

			while (tempFile.exists()) {
				num += 1;
				tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+num+".pptx");
			}

			// The final name must resolve inside MyDrive.
			if (!isInsideDrive(tempFile)) {
				return;
			}


			String fName = tempFile.getAbsolutePath();

			respBodyStream.put_SinkFile(fName);
			// Stream to the file; this blocks until the file is completely written.
			success = rest.ReadRespBodyStream(respBodyStream,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			System.out.println("Example Completed.");
		}

		// Tells whether the given file lies inside the MyDrive folder.
		private boolean isInsideDrive(File f) {
			// Both paths are made canonical, which resolves "..", "." and links. Appending the
			// separator to the base means a sibling such as "MyDriveX" does not count, and MyDrive
			// itself returns false; only entries strictly below it pass.
			try {
				String base = new File(mainFolderPath+File.separator+"MyDrive").getCanonicalPath();
				return f.getCanonicalPath().startsWith(base + File.separator);
			} catch (IOException e) {
				// A path that cannot be resolved counts as outside.
				return false;
			}
		}
	}

	/**
	 * Returns the logger named "MyLog" with a file handler writing plain text to a log file under
	 * APPDATA. If the handler cannot be made, for example because its folder does not exist, the
	 * error is printed and the logger is returned without a file handler, so records then go only
	 * to its inherited handlers.
	 */
	public Logger logFile() {

		// Logger.getLogger returns the same named instance across the JVM, so each call adds one
		// more handler to that one logger.
		Logger logger = Logger.getLogger("MyLog");  
		FileHandler fh;  

		try {  

			// Configure the logger with a file handler and formatter
			fh = new FileHandler(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+"GmailBackup.log");  
			logger.addHandler(fh);
			SimpleFormatter formatter = new SimpleFormatter();  
			// SimpleFormatter gives readable lines instead of the XML layout a FileHandler would
			// otherwise use.
			fh.setFormatter(formatter);  


		} catch (SecurityException e) {  
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		return logger;

	}


}
