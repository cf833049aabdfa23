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

/**
 * Progress dialog for one export run. It builds the form, then init() starts a MainThread that
 * exports each selected category in turn. The state flag is the stop request, which the worker
 * checks between categories.
 */
public class Saving extends JDialog {
	
	private final JPanel contentPanel = new JPanel();
	private JTable StatusTable;
	JLabel fileName;
	JProgressBar pb;
	JLabel user;
	JLabel statusLabel;
	JLabel speedLabel;
	JButton stop;
	JButton btnClose;
	MainFrame2 mf;
	Logger logger;
	boolean state;
	MainThread mt;
	FolderInfo lastFolderPST;
	int num;
	int totalFileCount;
	int fileCount;
	FileWriter fwr;
	String mainFolderPath;
	PersonalStorage pst;
	int emailFormatSelected;
	/**
	 * Up to two decimals with no leading zero, e.g. 0.5 gives ".5" and 3.456 gives "3.46".
	 */
	DecimalFormat df2 = new DecimalFormat(".##");

	//Create dialog box
	public Saving(Frame owner, boolean modal) {
		super(owner, modal);
		// Closing the window only asks to stop. DO_NOTHING_ON_CLOSE below keeps the dialog open
		// until the worker disposes it.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				int i=JOptionPane.showConfirmDialog(Saving.this, "Do you want to cancel saving process?","Acme Mail Archiver",JOptionPane.YES_NO_OPTION);
				if(i==JOptionPane.YES_OPTION){
					state=false;
					statusLabel.setText("Stopping");
					stop.setEnabled(false);
					btnClose.setEnabled(false);
				}
			}
		});
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// One space plus 82 more gives 83 spaces ahead of "V20.0", which shifts the version text
		// along the title bar.
		String title = " ";
		for(int i=0;i<82;i++)
			title +=" ";
		
		setTitle(title+"V20.0");
		ImageIcon i1=new ImageIcon(LogInFrame.class.getResource("/main.png"));
        setIconImage(i1.getImage());
		// The owner must be a MainFrame2, or this cast throws ClassCastException.
		mf = (MainFrame2)owner;
		setBounds(100, 100, 574, 545);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		// Close
		btnClose = new JButton("");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				int i=JOptionPane.showConfirmDialog(Saving.this, "Do you want to stop?","Acme Mail Archiver",JOptionPane.YES_NO_OPTION);
				// Answering No sets state back to true.
				if(i==JOptionPane.YES_OPTION)
					state=false;
				else
					state=true;
			}
		});
		btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close.png")));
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
		
		// This local shadows the field, so the field still refers to the text label that init()
		// fills with the user name.
		JLabel user = new JLabel("");
		user.setIcon(new ImageIcon(MainFrame2.class.getResource("/user-mail.png")));
		user.setBounds(10, 56, 25, 25);
		contentPanel.add(user);
		
		// Top bar
		JLabel top2 = new JLabel("");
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
		StatusTable = new JTable();
		StatusTable.setBackground(new Color(255, 255, 255));
		StatusTable.setFont(new Font("Calibri", Font.PLAIN, 15));
		StatusTable.setModel(new DefaultTableModel(
			null,
			new String[] {
				"Category", "Status", "File Count"
			}
		) {
			boolean[] columnEditables = new boolean[] {
				true, false, false
			};
			// No cell is editable. The columnEditables array is not consulted.
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		});
		StatusTable.getTableHeader().setReorderingAllowed(false);
		StatusTable.setFillsViewportHeight(true);
		scrollPane.setViewportView(StatusTable);
		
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
		
		// Runs last because the worker thread and its constructor use the table, labels and
		// progress bar built above.
		init();
	}

	public void init() {
		License lic=new License();
		lic.setLicense("E:\\devuser\\lic\\aspose.lic");
		state = true;
		lastFolderPST = null;
		num = 0;
		totalFileCount = 0;
		fileCount = 0;
		fwr = null;
		user.setText(mf.lf.user);
		emailFormatSelected = mf.emailFormatSelected;
		logger = logFile();
		
		
		// The search for a free folder name uses num as the suffix counter. It is reset to 0
		// afterwards.
		File mainFolder = new File(mf.path + File.separator + mf.lf.user);

		// pick the first free folder name: user, user(1), user(2), ...
		while (mainFolder.exists())
			mainFolder = new File(mf.path + File.separator + mf.lf.user + "(" + (++num) + ")");

		mainFolder.mkdir();
		num = 0;

		mainFolderPath = mainFolder.getAbsolutePath();
		System.out.println(mainFolderPath);
		
		mt = new MainThread();
		mt.start();
	}

	// start here
	class MainThread extends Thread {
		String time;
		String today;
		DefaultTableModel tableModel;
		double startTime, endTime, itemsPerSec;
		/**
		 * Day and time are captured here, on the thread that calls init(), not when run() starts.
		 */
		public MainThread() {
			String daysArray[] = { "Sunday", "Monday", "Tuesday", "Wednesday",
					"Thursday", "Friday", "Saturday" };

			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_WEEK);
			today = daysArray[day - 1];
			DateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss  yy");
			time = df.format(calendar.getTime());
			// Rows are always added in the order Email, Calendar, Contact, My Drive, with " X"
			// when a category is unselected. The setValueAt calls rely on these fixed row indices
			// 0 to 3.
			tableModel = (DefaultTableModel) StatusTable.getModel();
		}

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
				// A PST is created only for format 4. It is disposed at the end under the same
				// condition.
				pst = PersonalStorage.create(
						mainFolderPath + File.separator
								+ mf.lf.user + ".pst",
						0);
			}
	
			
			// Export Email
			if (mf.emailSelected) { // if boolean value is true
				// getting email here
				if (state) {
					// Email is the only category whose Canceled branch can run, when a stop was
					// requested before it started.
					getEmails();
					fileName.setText("...");
					speedLabel.setText("...");
					tableModel.setValueAt(" Downloaded",0,1);
				}
				else {
					tableModel.setValueAt(" Canceled",0,1);
				}
				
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
				logger.info("Calendar : " + fileCount);
			}

			// Export Contact
			if (mf.conSelected && state && totalFileCount < 25) {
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
			
			// Reached whether the run finished or was stopped, so the success message is shown
			// either way.
			logger.info("Files saved at " + mainFolderPath + System.lineSeparator() + "====================================================");
			// This is msg box shows a Done message
			JOptionPane.showMessageDialog(Saving.this,
							"All files saved successfully at " + mainFolderPath,
							"Acme Mail Archiver",JOptionPane.INFORMATION_MESSAGE,
                            new ImageIcon(Saving.class.getResource("/check.png")));
			
			// Dispose this here
			Saving.this.dispose();
			
			// These resets run after dispose(), on the worker thread.
			fileName.setText("...");
			speedLabel.setText("...");
			pb.setVisible(false);
			fileName.setVisible(false);
		}

		// Search for pst folder
		public void search(FolderInfoCollection fic, String searchFolder,
				String folderPath) {
			// Depth-first search. Only folders whose display name does not match are descended
			// into. There is no break, so the last match wins. If nothing matches, lastFolderPST
			// is left as it was, so callers must reset it first, as init() does.
			for (int i = 0; i < fic.size(); ++i) {
				FolderInfo folderInfo = fic.get_Item(i);
				if (folderInfo.getDisplayName().equals(searchFolder)) {
					// Example: folderPath "Inbox/Work" on Windows becomes "Inbox\Work". It matches
					// the full path "Top of Personal Folders\Inbox\Work" once that prefix is
					// stripped.
					if (folderInfo.retrieveFullPath()
							.replace("Top of Personal Folders\\", "")
							.equals(folderPath.replace('/', File.separatorChar)))
						lastFolderPST = folderInfo;
				} else {
					FolderInfoCollection temp = folderInfo.getSubFolders();
					search(temp, searchFolder, folderPath);
				}
			}
		}
	}
}
