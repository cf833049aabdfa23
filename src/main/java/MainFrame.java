/*
 * Builds the main window of a three-step backup wizard whose steps sit in a CardLayout as card0,
 * card1 and card2, and which btnNext and btnPrevious move through using cardNo. Card0 picks the
 * categories, the output format and the destination and temporary folders. Card1 shows the
 * account's folders as a checkbox tree built from lf.foldersName, plus date ranges, naming and a
 * delete-after-download option. Moving to card2 runs applyFilters, which turns the checked folders
 * and date rows into selectedModel, from and to. Only when save ends up true does init_2 run: it
 * resets the progress widgets and starts a SavingThread with this frame. The constructor lays out
 * every component with absolute bounds, loads the mail library licence and then calls init_0; the
 * state flag is set true by init_2 and cleared by Stop or log-out.
 */
import com.aspose.email.ImapClient;
import com.aspose.email.License;
import com.aspose.email.PersonalStorage;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JTextFieldDateEditor;

import it.cnr.imaa.essi.lablib.gui.checkboxtree.CheckboxTree;
import it.cnr.imaa.essi.lablib.gui.checkboxtree.DefaultCheckboxTreeCellRenderer;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MainFrame extends JFrame {

	/**
	 * Shown as the title of every dialog, and also used as the folder name under the user's
	 * application-data directory where log-out looks for the per-user JSON file.
	 */
	String dialogTitle = "DataKeep Gmail Backup Tool";
	/**
	 * Rebuilt by getNode from the checked tree paths each time applyFilters runs; an empty model
	 * makes applyFilters stop with a prompt.
	 */
	DefaultListModel selectedModel = new DefaultListModel();
	/**
	 * Parallel to the to list: entry i of each forms one range, taken from row i of dateTable with
	 * the start at 00:00 and the end at 23:59. Both lists are filled only when the date filter is
	 * on.
	 */
	ArrayList<Date> from = new ArrayList<>();
	ArrayList<Date> to = new ArrayList<>();

	/**
	 * 0, 1 or 2, matching the card names card0 to card2; btnNext and btnPrevious use it to decide
	 * which card to show next.
	 */
	int cardNo = 0;
	/**
	 * Reset to false at the start of applyFilters; btnNext moves to card2 only if it is true once
	 * applyFilters returns.
	 */
	boolean save;

	/**
	 * Supplies the user name, the paid flag, the logger and the folder-name list that this frame
	 * reads.
	 */
	LogInFrame lf;
	int namingSelectedIndex;
	
	ImapClient client;
	/**
	 * model, root and lastNode are rebuilt in init_1; lastNode is the node that getTree attaches
	 * the next nested folder to.
	 */
	DefaultTreeModel model;
	DefaultMutableTreeNode root;
	DefaultMutableTreeNode lastNode;
	/**
	 * Assigned in init_1 from dateTable, which happens each time card1 is entered, before the date
	 * buttons can be enabled.
	 */
	DefaultTableModel tableModel;
	/**
	 * Day-only pattern dd-MM-yyyy; addButton stores strings in this format, and applyFilters
	 * parses them back with a time appended.
	 */
	DateFormat df;

	/**
	 * The formatted start and end of the range being added, compared as strings against existing
	 * rows to spot duplicates.
	 */
	String fromTemp;
	String toTemp;

	/**
	 * Copied from the card0 text fields in init_1, so a folder changed after going back to card0
	 * is only picked up on the next Next.
	 */
	String mainFolderPath;
	String tempFolderPath;

	PersonalStorage pst;

	/**
	 * fileCount is reset to 0 by init_2 before each export starts.
	 */
	int fileCount;
	int totalFileCount;

	int num = 0;
	/**
	 * True while an export may run; Stop and log-out set it false, and init_2 sets it true again
	 * before starting the thread.
	 */
	boolean state = true;
	/**
	 * Copied from deleteMailCB in init_2 so the value stays fixed for the whole run.
	 */
	boolean deleteMail = false;

	private JPanel contentPane;
	JTextField folderPath;
	JTextField tempFolder;
	JTextField folderTF;
	JDateChooser fromCal;
	JDateChooser toCal;
	JButton addButton;
	JButton removeButton;
	JLabel userLabel;
	JComboBox emailFormatCB;
	JButton btnNext;
	JButton btnPrevious;
	JLabel fromLabel;
	JLabel toLabel;
	CheckboxTree tree;
	JTable dateTable;
	JComboBox namingConventionCB;
	JCheckBox dateFilterCB;
	JPanel cardPanel;
	JTable statusTable;
	JLabel fileNameLabel;
	JLabel status;
	JProgressBar pb;
	JToggleButton email;
	JToggleButton con;
	JToggleButton cal;
	JToggleButton drive;
	JCheckBox deleteMailCB;
	JLabel speedLabel;
	JButton stopButton;
	JButton logOut;
	JButton btnBuy;

	/**
	 * Create the frame.
	 */
	
	public MainFrame(LogInFrame lfThis) {

		setIconImage(Toolkit.getDefaultToolkit().getImage(ActivationFrame.class.getResource("/main.png")));
		
		// Because the default close operation below is DO_NOTHING_ON_CLOSE, this listener is the
		// only way the window close button ends the program.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent arg0) {
				
				String warn = "Do you want to close the application?";
				int ans = JOptionPane.showConfirmDialog(MainFrame.this, warn, dialogTitle, JOptionPane.YES_NO_OPTION,
						JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/about-icon.png")));

				// No or closing the dialog keeps the window open.
				if (ans == JOptionPane.YES_OPTION) {
					
					// For unpaid users the product page is opened before exit; a browse failure is
					// only logged and System.exit still runs.
					if (!lf.paid) 
					{
						try {
							Desktop.getDesktop().browse(new URI("https://www.datakeep.example/gmail-backup/"));
						} 
						catch (IOException ex) {
							lf.logger.warning(ex.getMessage());
						}
						catch (URISyntaxException ex) {
							lf.logger.warning(ex.getMessage());
						}
					}
					
					System.exit(0);
				}

			}
		});
		
		setResizable(false);
		setTitle("V20.0");
		lf = lfThis;

		// Keeps the frame open until the confirm dialog above says Yes; without it the frame would
		// close before the question is answered.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		// The content pane uses a null layout, so every component below is placed by its setBounds
		// values.
		setBounds(100, 100, 658, 585);
		contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);
		
		logOut = new JButton("");
		logOut.setBorderPainted(false);
		logOut.setFocusPainted(false);
		logOut.setIcon(new ImageIcon(MainFrame.class.getResource("logout-btn.png")));
		logOut.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				logOut.setIcon(new ImageIcon(MainFrame.class.getResource("logout-btn-hvr.png")));
				logOut.setCursor(new Cursor(Cursor.HAND_CURSOR));
			}
			@Override
			public void mouseExited(MouseEvent arg0) {
				logOut.setIcon(new ImageIcon(MainFrame.class.getResource("logout-btn.png")));
			}
		});
		// On Yes, log-out deletes the stored per-user JSON file, sets state false, disposes this
		// frame and opens a fresh login frame that keeps the paid flag.
		logOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				int i = JOptionPane.showConfirmDialog(MainFrame.this, "Do you want to log out?", dialogTitle,
						JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
						new ImageIcon(MainFrame.class.getResource("/about-icon.png")));

				if (i == JOptionPane.YES_OPTION) {
					
					 File jsonFile;
					
					// On Windows the file is looked for under APPDATA; on any other system it is
					// looked for under Library/Application Support in the home folder, both in a
					// folder named by dialogTitle.
					if (System.getProperty("os.name").toLowerCase().contains("windows")) 
					{
						jsonFile= new File(
								System.getenv("APPDATA") + File.separator + dialogTitle + File.separator + lf.user + ".json");
					} 
					else {
						jsonFile= new File(System.getProperty("user.home") + File.separator + "Library"
								+ File.separator + "Application Support" + File.separator + dialogTitle + File.separator + lf.user + ".json");
					}
					
					// delete also returns false when the file never existed, so the second message
					// prints in that case too.
					if (jsonFile.delete()) {
						System.out.println("Json file deleted");
					} else {
						System.out.println("Json file exists");
					}
					
					// Cleared before dispose so that an export still in progress sees the stop
					// signal.
					state = false;
					dispose();
					
					LogInFrame newLf = new LogInFrame(lf.paid);
					newLf.setLocationRelativeTo(null);
					newLf.setVisible(true);
				}
			}
		});
		logOut.setContentAreaFilled(false);
		logOut.setBounds(570, 55, 75, 25);
		contentPane.add(logOut);
		
		JLabel user = new JLabel("");
		user.setIcon(new ImageIcon(MainFrame.class.getResource("user.png")));
		user.setBounds(10, 51, 29, 29);
		contentPane.add(user);

		// The card names given to add here must match the names that btnNext and btnPrevious pass
		// to show.
		cardPanel = new JPanel();
		cardPanel.setBounds(0, 94, 646, 413);
		contentPane.add(cardPanel);
		cardPanel.setLayout(new CardLayout(0, 0));

		// First Panel

		JPanel panel_1 = new JPanel();
		panel_1.setLayout(null);
		panel_1.setRequestFocusEnabled(false);
		panel_1.setFocusCycleRoot(true);
		panel_1.setBackground(Color.WHITE);
		cardPanel.add(panel_1, "card0");

		JPanel panel_2 = new JPanel();
		panel_2.setLayout(null);
		panel_2.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_2.setBackground(Color.WHITE);
		panel_2.setBounds(10, 195, 626, 207);
		panel_1.add(panel_2);

		JLabel label = new JLabel("Select Destination Folder");
		label.setFont(new Font("Calibri", Font.PLAIN, 16));
		label.setBounds(10, 26, 182, 23);
		panel_2.add(label);

		// This placeholder text is replaced in init_0 with the current user's Desktop folder.
		folderPath = new JTextField();
		folderPath.setText("C:\\Users\\demo\\Desktop");
		folderPath.setFont(new Font("Calibri", Font.PLAIN, 15));
		folderPath.setEditable(false);
		folderPath.setColumns(10);
		folderPath.setBounds(10, 60, 471, 25);
		panel_2.add(folderPath);

		JButton browse1 = new JButton("");
		browse1.setContentAreaFilled(false);
		browse1.setBorderPainted(false);
		browse1.setFocusPainted(false);
		// The chooser opens at the user's Desktop and accepts only directories; a selection that
		// does not exist on disk is refused with a prompt and the field is left unchanged.
		browse1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(new File(System.getProperty("user.home") + File.separator + "Desktop"));
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setAcceptAllFileFilterUsed(true);
				if (chooser.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION) {
					File check = new File(chooser.getSelectedFile() + "");
					if (check.exists()) {
						folderPath.setText(chooser.getSelectedFile() + "");
					} else {
						JOptionPane.showMessageDialog(MainFrame.this, "Please Add Valid Path", dialogTitle,
								JOptionPane.INFORMATION_MESSAGE,
								new ImageIcon(MainFrame.class.getResource("/information.png")));
					}
				}

			}
		});
		browse1.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {

				browse1.setIcon(new ImageIcon(MainFrame2.class.getResource("browse-btn-hvr.png")));

			}

			public void mouseExited(MouseEvent arg0) {
				browse1.setIcon(new ImageIcon(MainFrame2.class.getResource("browse-btn.png")));
			}
		});
		browse1.setIcon(new ImageIcon(MainFrame2.class.getResource("browse-btn.png")));
		browse1.setBounds(511, 60, 90, 28);
		panel_2.add(browse1);

		JLabel label_1 = new JLabel("Select Temporary Folder");
		label_1.setFont(new Font("Calibri", Font.PLAIN, 16));
		label_1.setBounds(10, 127, 182, 23);
		panel_2.add(label_1);

		tempFolder = new JTextField();
		tempFolder.setText("C:\\Users\\demo\\AppData\\Local\\Temp\\");
		tempFolder.setFont(new Font("Calibri", Font.PLAIN, 15));
		tempFolder.setEditable(false);
		tempFolder.setColumns(10);
		tempFolder.setBounds(10, 161, 471, 25);
		panel_2.add(tempFolder);

		JButton browse2 = new JButton("");
		browse2.setContentAreaFilled(false);
		browse2.setBorderPainted(false);
		browse2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
		browse2.setFocusPainted(false);
		// Same flow as the destination chooser, but it starts in java.io.tmpdir and writes to
		// tempFolder.
		browse2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser chooser = new JFileChooser();
				chooser.setCurrentDirectory(new File(System.getProperty("java.io.tmpdir")));
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				chooser.setAcceptAllFileFilterUsed(true);
				if (chooser.showOpenDialog(MainFrame.this) == JFileChooser.APPROVE_OPTION) {
					File check = new File(chooser.getSelectedFile() + "");
					if (check.exists()) {
						tempFolder.setText(chooser.getSelectedFile() + "");
					} else {
						JOptionPane.showMessageDialog(MainFrame.this, "Please Add Valid Path", dialogTitle,
								JOptionPane.INFORMATION_MESSAGE,
								new ImageIcon(MainFrame.class.getResource("/information.png")));
					}
				}

			}
		});
		browse2.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent arg0) {

				browse2.setIcon(new ImageIcon(MainFrame2.class.getResource("browse-btn-hvr.png")));

			}

			public void mouseExited(MouseEvent arg0) {
				browse2.setIcon(new ImageIcon(MainFrame2.class.getResource("browse-btn.png")));
			}
		});
		browse2.setIcon(new ImageIcon(MainFrame2.class.getResource("browse-btn.png")));
		browse2.setBounds(511, 161, 90, 28);
		panel_2.add(browse2);

		JPanel panel_3 = new JPanel();
		panel_3.setLayout(null);
		panel_3.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_3.setBackground(Color.WHITE);
		panel_3.setBounds(10, 26, 626, 158);
		panel_1.add(panel_3);

		JLabel label_2 = new JLabel("Select Email Format ");
		label_2.setFont(new Font("Calibri", Font.PLAIN, 16));
		label_2.setBounds(10, 112, 149, 23);
		panel_3.add(label_2);

		emailFormatCB = new JComboBox();
		// For the item at index 13, looks up a local mail profile folder and makes it the
		// destination; every other selection event resets the destination to the Desktop.
		emailFormatCB.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {

				// DESELECTED events also fall through to the else branch, so each change of
				// selection sets the Desktop path at least once.
				if (arg0.getStateChange() == ItemEvent.SELECTED && emailFormatCB.getSelectedIndex() == 13) {
					String pathToLocalFolder = null;
					try {

						if (System.getProperty("os.name").toLowerCase().contains("windows")) 
						{
							// The profiles directory is looked for under APPDATA on Windows and
							// under Library in the home folder on other systems.
							pathToLocalFolder = System.getenv("APPDATA") + File.separator + "Thunderbird" + File.separator + "profiles";
						} 
						else 
						{
							pathToLocalFolder = System.getProperty("user.home") + File.separator + "Library" + File.separator + "Thunderbird" + File.separator + "profiles";
						}

						File thunderBird = new File(pathToLocalFolder);
						// If the directory is missing, listFiles returns null and the loop throws;
						// the empty catch swallows this, and the exists check below then shows the
						// prompt.
						File[] fd = thunderBird.listFiles();

						for (int i = 0; i < fd.length; i++) 
						{
							String fName = fd[i].getName();
							// Takes the text after the last dot, so a folder named abc.default
							// yields default and matches, while x.default-release yields
							// default-release and does not.
							String ext = fName.substring(fName.lastIndexOf(".") + 1, fName.length());
							if (ext.equalsIgnoreCase("default")) {
								pathToLocalFolder += File.separator + fName;
							}
						}
						// The path is completed with Mail and Local Folders whether or not a
						// profile folder matched, so the exists check decides the outcome.
						pathToLocalFolder += File.separator + "Mail" + File.separator + "Local Folders";

					} 
					catch (Exception ex) {
						
					}
					File check = new File(pathToLocalFolder);
					if (check.exists()) {
						folderPath.setText(check.getAbsolutePath());
					} else {
						JOptionPane.showMessageDialog(MainFrame.this, "Please install Thunderbird", dialogTitle,
								JOptionPane.INFORMATION_MESSAGE,
								new ImageIcon(MainFrame.class.getResource("/information.png")));
						// Going back to index 0 fires this listener again with a SELECTED event,
						// which puts the Desktop path back.
						emailFormatCB.setSelectedIndex(0);
					}
				} 
				else 
				{
					folderPath.setText(System.getProperty("user.home") + File.separator + "Desktop");
				}

			}
		});
		emailFormatCB.setFont(new Font("Calibri", Font.BOLD, 14));
		// The order of these items is significant, because the listener above, init_1 and
		// applyFilters test the selection by index (3, 4 and 9 to 14). The first addItem also
		// selects index 0 and fires the listener.
		emailFormatCB.addItem("EML");
		emailFormatCB.addItem("EMLX");
		emailFormatCB.addItem("MSG");
		emailFormatCB.addItem("MBOX");
		emailFormatCB.addItem("PST");
		emailFormatCB.addItem("HTML");
		emailFormatCB.addItem("PDF");
		emailFormatCB.addItem("MHT");
		emailFormatCB.addItem("Txt");
		emailFormatCB.addItem("Gmail");
		emailFormatCB.addItem("Yahoo");
		emailFormatCB.addItem("Outlook");
		emailFormatCB.addItem("IMAP");
		emailFormatCB.addItem("Thunderbird");
		emailFormatCB.addItem("Zimbra");

		emailFormatCB.setBounds(190, 111, 295, 23);
		panel_3.add(emailFormatCB);

		email = new JToggleButton("");
		email.setIcon(new ImageIcon(MainFrame2.class.getResource("/email-check.png")));
		email.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		// Swaps between the plain icon and the check icon on each selection change, so the icon
		// always shows whether the category is on; all four toggles start selected.
		email.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (email.isSelected()) {
					email.setIcon(new ImageIcon(MainFrame2.class.getResource("/email-check.png")));
				} else {
					email.setIcon(new ImageIcon(MainFrame2.class.getResource("/email.png")));
				}
			}
		});
		email.setSelected(true);
		email.setFocusPainted(false);
		email.setBounds(10, 41, 140, 40);
		panel_3.add(email);

		JLabel label_3 = new JLabel("Select Category");
		label_3.setFont(new Font("Calibri", Font.PLAIN, 15));
		label_3.setBounds(10, 11, 96, 19);
		panel_3.add(label_3);

		cal = new JToggleButton("");
		cal.setSelected(true);
		cal.setIcon(new ImageIcon(MainFrame2.class.getResource("/calendar-check.png")));
		cal.setFocusPainted(false);
		cal.setBounds(160, 41, 140, 40);
		cal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
		cal.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				if (cal.isSelected()) {
					cal.setIcon(new ImageIcon(MainFrame2.class.getResource("/calendar-check.png")));
				} else {
					cal.setIcon(new ImageIcon(MainFrame2.class.getResource("/calendar.png")));
				}

			}
		});

		panel_3.add(cal);

		con = new JToggleButton("");
		con.setSelected(true);
		con.setIcon(new ImageIcon(MainFrame2.class.getResource("/contacts-check.png")));
		con.setFocusPainted(false);
		con.setBounds(319, 39, 140, 40);
		con.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
		con.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (con.isSelected()) {
					con.setIcon(new ImageIcon(MainFrame2.class.getResource("/contacts-check.png")));
				} else {
					con.setIcon(new ImageIcon(MainFrame2.class.getResource("/contacts.png")));
				}
			}
		});
		panel_3.add(con);

		drive = new JToggleButton("");
		drive.setSelected(true);
		drive.setIcon(new ImageIcon(MainFrame2.class.getResource("/my-drive-check.png")));
		drive.setFocusPainted(false);
		drive.setBounds(476, 39, 140, 40);
		drive.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

			}
		});
		drive.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (drive.isSelected()) {
					drive.setIcon(new ImageIcon(MainFrame2.class.getResource("/my-drive-check.png")));
				} else {
					drive.setIcon(new ImageIcon(MainFrame2.class.getResource("/my-drive.png")));
				}
			}
		});
		panel_3.add(drive);

		// Second Panel

		JPanel panel_4 = new JPanel();
		panel_4.setLayout(null);
		panel_4.setBackground(Color.WHITE);
		cardPanel.add(panel_4, "card1");

		dateFilterCB = new JCheckBox("Date Filter");
		dateFilterCB.setFocusPainted(false);
		dateFilterCB.setBounds(31, 188, 91, 23);
		panel_4.add(dateFilterCB);
		// Enables or disables the two labels, both date choosers and the add and remove buttons
		// together, following the checkbox.
		dateFilterCB.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {

				if (dateFilterCB.isSelected()) {
					fromLabel.setEnabled(true);
					toLabel.setEnabled(true);
					fromCal.setEnabled(true);
					toCal.setEnabled(true);
					addButton.setEnabled(true);
					removeButton.setEnabled(true);
				} else {
					fromLabel.setEnabled(false);
					toLabel.setEnabled(false);
					fromCal.setEnabled(false);
					toCal.setEnabled(false);
					addButton.setEnabled(false);
					removeButton.setEnabled(false);
				}

			}
		});
		dateFilterCB.setFont(new Font("Calibri", Font.BOLD, 14));
		dateFilterCB.setBackground(Color.WHITE);

		JPanel panel_5 = new JPanel();
		panel_5.setLayout(null);
		panel_5.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_5.setBackground(Color.WHITE);
		panel_5.setBounds(21, 199, 604, 123);
		panel_4.add(panel_5);

		fromLabel = new JLabel("From :");
		fromLabel.setFont(new Font("Calibri", Font.PLAIN, 13));
		fromLabel.setEnabled(false);
		fromLabel.setBounds(102, 17, 46, 14);
		panel_5.add(fromLabel);

		// Starts disabled; only the Date Filter checkbox enables it.
		fromCal = new JDateChooser();
		fromCal.setIcon(new ImageIcon(MainFrame2.class.getResource("date-filter.png")));
		fromCal.getCalendarButton().setDefaultCapable(false);
		fromCal.getCalendarButton().setContentAreaFilled(false);
		fromCal.setEnabled(false);

		fromCal.setBounds(147, 13, 110, 24);
		panel_5.add(fromCal);

		toLabel = new JLabel("To :");
		toLabel.setFont(new Font("Calibri", Font.PLAIN, 13));
		toLabel.setEnabled(false);
		toLabel.setBounds(267, 17, 29, 14);
		panel_5.add(toLabel);

		toCal = new JDateChooser();
		toCal.setIcon(new ImageIcon(MainFrame2.class.getResource("date-filter.png")));
		toCal.getCalendarButton().setDefaultCapable(false);
		toCal.getCalendarButton().setContentAreaFilled(false);
		toCal.setEnabled(false);

		toCal.setBounds(293, 11, 110, 24);
		panel_5.add(toCal);

		JScrollPane scrollPane = new JScrollPane();

		scrollPane.setBounds(102, 42, 303, 71);
		panel_5.add(scrollPane);

		dateTable = new JTable();
		dateTable.getTableHeader().setReorderingAllowed(false);
		dateTable.getTableHeader().setFont(new Font("Calibri", Font.BOLD, 13));
		// Neither column can be edited, so rows change only through the add and remove buttons.
		dateTable.setModel(new DefaultTableModel(new Object[][] {}, new String[] { "Start Date", "End Date" }) {
			boolean[] columnEditables = new boolean[] { false, false };

			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		});
		dateTable.setFont(new Font("Calibri", Font.PLAIN, 13));
		dateTable.setFillsViewportHeight(true);
		scrollPane.setViewportView(dateTable);

		addButton = new JButton("");
		addButton.setContentAreaFilled(false);
		addButton.setBorderPainted(false);
		addButton.setFocusPainted(false);
		addButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				addButton.setIcon(new ImageIcon(MainFrame2.class.getResource("add-btn-hvr.png")));

			}

			public void mouseExited(MouseEvent e) {

				addButton.setIcon(new ImageIcon(MainFrame2.class.getResource("add-btn.png")));
			}
		});
		addButton.setIcon(new ImageIcon(MainFrame2.class.getResource("add-btn.png")));
		// Adds a row only when both dates are set and the start is strictly before the end; equal
		// dates fail before, so a one-day range is rejected.
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (fromCal.getDate() != null && toCal.getDate() != null) {
					fromTemp = df.format(fromCal.getDate());
					toTemp = df.format(toCal.getDate());

					boolean flag = true;
					if (fromCal.getDate().before(toCal.getDate())) {
						// Duplicates are found by comparing formatted day strings, so two picks on
						// the same days at different times count as the same range.
						for (int i = 0; i < dateTable.getRowCount(); i++) {
							String tempFrom = tableModel.getValueAt(i, 0) + "";
							String tempTo = tableModel.getValueAt(i, 1) + "";

							if (fromTemp.equals(tempFrom) && toTemp.equals(tempTo)) {
								flag = false;
							}
						}
						if (flag) {
							tableModel.addRow(new Object[] { fromTemp, toTemp });
						} else {
							JOptionPane.showMessageDialog(MainFrame.this, "Selected date range already exists",
									dialogTitle, JOptionPane.INFORMATION_MESSAGE,
									new ImageIcon(MainFrame.class.getResource("/information.png")));
						}
					} else {
						JOptionPane.showMessageDialog(MainFrame.this, "Please select valid date range", dialogTitle,
								JOptionPane.INFORMATION_MESSAGE,
								new ImageIcon(MainFrame.class.getResource("/information.png")));
					}
				} else {
					JOptionPane.showMessageDialog(MainFrame.this, "Please select valid date range", dialogTitle,
							JOptionPane.INFORMATION_MESSAGE,
							new ImageIcon(MainFrame.class.getResource("/information.png")));
				}

			}
		});
		addButton.setFocusPainted(false);
		addButton.setEnabled(false);

		addButton.setBounds(435, 42, 90, 28);
		panel_5.add(addButton);

		removeButton = new JButton("");
		removeButton.setBorderPainted(false);
		removeButton.setContentAreaFilled(false);
		// Removes every selected row; with an empty table or no selection it shows a prompt
		// instead.
		removeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {

				try {
					if (dateTable.getRowCount() == 0) {
						JOptionPane.showMessageDialog(MainFrame.this, "Table isn't containing any items");
					} else {
						int[] rows = dateTable.getSelectedRows();

						if (rows.length != 0) {

							// getSelectedRows is in ascending order and each removal moves later
							// rows up by one, so i is subtracted. For example, selected rows 1 and
							// 3 remove row 1 and then row 3-1=2, which is the original row 3.
							for (int i = 0; i < rows.length; i++) {
								tableModel.removeRow(rows[i] - i);
							}
						} else {
							JOptionPane.showMessageDialog(MainFrame.this, "Please select date range", dialogTitle,
									JOptionPane.INFORMATION_MESSAGE,
									new ImageIcon(MainFrame.class.getResource("/information.png")));
						}
					}
				} catch (Exception ex) {
					System.out.println(ex);
				}
			}
		});
		removeButton.setFocusPainted(false);
		removeButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				removeButton.setIcon(new ImageIcon(MainFrame2.class.getResource("remove-btn-hvr.png")));

			}

			public void mouseExited(MouseEvent e) {

				removeButton.setIcon(new ImageIcon(MainFrame2.class.getResource("remove-btn.png")));
			}
		});
		removeButton.setIcon(new ImageIcon(MainFrame2.class.getResource("remove-btn.png")));
		removeButton.setFocusPainted(false);
		removeButton.setEnabled(false);

		removeButton.setBounds(435, 77, 90, 28);
		panel_5.add(removeButton);

		JPanel panel_6 = new JPanel();
		panel_6.setLayout(null);
		// The border title is blank spaces that leave a gap in the border line; the Select Folder
		// label below is drawn in that gap.
		panel_6.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "                              ", TitledBorder.LEADING, TitledBorder.TOP,
				null, new Color(0, 0, 0)));
		panel_6.setBackground(Color.WHITE);
		panel_6.setBounds(21, 11, 604, 172);
		panel_4.add(panel_6);

		JLabel lblNewLabel = new JLabel("Select Folder ");
		lblNewLabel.setFont(new Font("Calibri", Font.BOLD, 14));
		lblNewLabel.setBounds(15, 0, 78, 17);
		panel_6.add(lblNewLabel);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(10, 21, 584, 140);
		panel_6.add(scrollPane_1);

		// Its checked paths are what getNode turns into selectedModel.
		tree = new CheckboxTree();
		
		DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

		DefaultCheckboxTreeCellRenderer checkboxRenderer = new DefaultCheckboxTreeCellRenderer();
		FlowLayout flowLayout = (FlowLayout)checkboxRenderer.getLayout();
		// A negative vertical gap pulls the checkbox rows closer together.
		flowLayout.setVgap(-2);		
        checkboxRenderer.setFont(new Font("Calibri", Font.PLAIN, 14));
		// Leaf nodes use the closed-folder icon, so every node looks like a folder, including
		// folders without subfolders.
		checkboxRenderer.setLeafIcon(defaultRenderer.getClosedIcon());
		tree.setCellRenderer(checkboxRenderer);
		
		// A placeholder model only; init_1 puts in a root named after the user and the account's
		// folders.
		tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("root") {
		}));
		scrollPane_1.setViewportView(tree);

		JPanel panel_7 = new JPanel();
		panel_7.setLayout(null);
		panel_7.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_7.setBackground(Color.WHITE);
		panel_7.setBounds(21, 326, 604, 76);
		panel_4.add(panel_7);

		JLabel lblNamingConvention = new JLabel("Naming Convention");
		lblNamingConvention.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblNamingConvention.setBounds(15, 15, 122, 17);
		panel_7.add(lblNamingConvention);

		// init_1 disables this box for the formats at indices 3, 4 and 9 to 14.
		namingConventionCB = new JComboBox();
		namingConventionCB.addItem("Subject");
		namingConventionCB.addItem("Date(dd-mm-yyyy)+Subject");
		namingConventionCB.addItem("From+Subject");
		namingConventionCB.addItem("AutoIncrement");
		namingConventionCB.setFont(new Font("Calibri", Font.BOLD, 14));
		namingConventionCB.setFont(new Font("Calibri", Font.BOLD, 14));
		namingConventionCB.setBounds(142, 12, 303, 23);
		panel_7.add(namingConventionCB);

		deleteMailCB = new JCheckBox("Delete after Download");
		// Asks for confirmation only when the box is being checked; unchecking it shows no dialog.
		deleteMailCB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				if (deleteMailCB.isSelected()) {
					String warn = "Are you sure you want to delete the mails from server after download?";
					int ans = JOptionPane.showConfirmDialog(MainFrame.this, warn, dialogTitle,
							JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
							new ImageIcon(MainFrame.class.getResource("/about-icon.png")));

					// No unchecks the box; closing the dialog returns CLOSED_OPTION and leaves it
					// checked.
					if (ans == JOptionPane.NO_OPTION) {
						deleteMailCB.setSelected(false);
					} else {
						deleteMailCB.setSelected(true);
					}
				}

			}
		});
		deleteMailCB.setBackground(Color.WHITE);
		deleteMailCB.setFocusPainted(false);
		deleteMailCB.setFont(new Font("Calibri", Font.PLAIN, 14));
		deleteMailCB.setBounds(13, 47, 155, 25);
		panel_7.add(deleteMailCB);

		// Third Panel

		JPanel panel = new JPanel();
		panel.setBackground(Color.WHITE);

		cardPanel.add(panel, "card2");
		panel.setLayout(null);

		JPanel panel_8 = new JPanel();
		panel_8.setLayout(null);
		panel_8.setBorder(new TitledBorder(
				UIManager.getBorder("TitledBorder.border"), "                  ", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		panel_8.setBackground(Color.WHITE);
		panel_8.setBounds(10, 35, 632, 133);
		panel.add(panel_8);

		JLabel label_6 = new JLabel("Status ");
		label_6.setBounds(15, 0, 41, 19);
		panel_8.add(label_6);
		label_6.setFont(new Font("Calibri", Font.PLAIN, 15));

		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setBounds(111, 24, 416, 90);
		panel_8.add(scrollPane_2);

		// isCellEditable returns false for every cell, so the columnEditables array has no effect
		// here.
		statusTable = new JTable();
		statusTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] { "Category", "Status", "File Count" }) {

			boolean[] columnEditables = new boolean[] { false, false };

			public boolean isCellEditable(int row, int column) {

				return false;
			}
		});

		statusTable.getTableHeader().setReorderingAllowed(false);

		// Four fixed rows, one per category in the order Email, Calendar, Contact, My Drive, each
		// with an empty status and a count of 0.
		DefaultTableModel statusModel = (DefaultTableModel) statusTable.getModel();
		statusModel.addRow(new Object[] { " Email", "", 0 });
		statusModel.addRow(new Object[] { " Calendar", "", 0 });
		statusModel.addRow(new Object[] { " Contact", "", 0 });
		statusModel.addRow(new Object[] { " My Drive", "", 0 });

		statusTable.getTableHeader().setFont(new Font("Calibri", Font.BOLD, 13));
		statusTable.setFont(new Font("Calibri", Font.PLAIN, 14));
		statusTable.setFillsViewportHeight(true);
		scrollPane_2.setViewportView(statusTable);

		JPanel panel_9 = new JPanel();
		panel_9.setLayout(null);
		panel_9.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_9.setBackground(Color.WHITE);
		panel_9.setBounds(10, 179, 632, 61);
		panel.add(panel_9);

		JLabel label_7 = new JLabel("Selected Path");
		label_7.setFont(new Font("Calibri", Font.PLAIN, 15));
		label_7.setBounds(10, 22, 85, 19);
		panel_9.add(label_7);

		folderTF = new JTextField();
		folderTF.setFont(new Font("Calibri", Font.PLAIN, 15));
		folderTF.setEditable(false);
		folderTF.setColumns(10);
		folderTF.setBounds(111, 19, 421, 25);
		panel_9.add(folderTF);

		JPanel panel_10 = new JPanel();
		panel_10.setLayout(null);
		panel_10.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_10.setBackground(Color.WHITE);
		panel_10.setBounds(10, 251, 632, 111);
		panel.add(panel_10);

		JLabel label_8 = new JLabel("File :");
		label_8.setFont(new Font("Calibri", Font.PLAIN, 15));
		label_8.setBounds(10, 11, 30, 19);
		panel_10.add(label_8);

		fileNameLabel = new JLabel("...");
		fileNameLabel.setFont(new Font("Calibri", Font.PLAIN, 15));
		fileNameLabel.setBounds(109, 11, 465, 19);
		panel_10.add(fileNameLabel);

		pb = new JProgressBar();
		pb.setBounds(10, 81, 499, 14);
		panel_10.add(pb);

		stopButton = new JButton("");
		stopButton.setBorderPainted(false);
		stopButton.setContentAreaFilled(false);
		stopButton.setFocusPainted(false);
		stopButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent arg0) {

				stopButton.setIcon(new ImageIcon(MainFrame2.class.getResource("stop-btn-hvr.png")));

			}

			public void mouseExited(MouseEvent e) {

				stopButton.setIcon(new ImageIcon(MainFrame2.class.getResource("stop-btn.png")));
			}
		});
		// After Yes, state is the signal that the export run has to notice in order to stop.
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				int reslt = JOptionPane.showConfirmDialog(MainFrame.this, "Do you want to Stop?", dialogTitle,
						JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
						new ImageIcon(MainFrame.class.getResource("/about-icon.png")));

				// Disabling the button stops a second request, and clearing state is the only stop
				// signal given here.
				if (reslt == JOptionPane.YES_OPTION) {
					stopButton.setEnabled(false);
					state = false;
					status.setText("Stopping");
				}
			}
		});
		stopButton.setIcon(new ImageIcon(MainFrame2.class.getResource("stop-btn.png")));
		stopButton.setBounds(532, 72, 90, 28);
		panel_10.add(stopButton);

		JLabel label_10 = new JLabel("Rate :");
		label_10.setFont(new Font("Calibri", Font.PLAIN, 15));
		label_10.setBounds(10, 41, 46, 19);
		panel_10.add(label_10);

		speedLabel = new JLabel("...");
		speedLabel.setFont(new Font("Calibri", Font.PLAIN, 15));
		speedLabel.setBounds(109, 41, 355, 19);
		panel_10.add(speedLabel);

		JLabel label_12 = new JLabel("Export Progress :");
		label_12.setFont(new Font("Calibri", Font.PLAIN, 15));
		label_12.setBounds(210, 383, 103, 19);
		panel.add(label_12);

		status = new JLabel("Pending");
		status.setFont(new Font("Calibri", Font.PLAIN, 15));
		status.setBounds(322, 384, 200, 17);
		panel.add(status);

		JLabel top2 = new JLabel("");
		top2.setIcon(new ImageIcon(MainFrame.class.getResource("topbar-windows.png")));
		top2.setBounds(0, 0, 660, 45);
		contentPane.add(top2);

		// Filled with lf.user in init_0.
		userLabel = new JLabel((String) null);
		userLabel.setForeground(Color.WHITE);
		userLabel.setFont(new Font("Calibri", Font.BOLD, 15));
		userLabel.setBounds(40, 58, 261, 17);
		contentPane.add(userLabel);

		JButton btnAbout = new JButton("");
		btnAbout.setContentAreaFilled(false);
		btnAbout.setBorderPainted(false);
		btnAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The About dialog is created with the login frame as its owner and centred over
				// this frame.
				AboutDialog ad = new AboutDialog(lf, true);
				ad.setLocationRelativeTo(MainFrame.this);
				ad.setVisible(true);

			}
		});
		btnAbout.setFocusPainted(false);
		btnAbout.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				btnAbout.setIcon(new ImageIcon(MainFrame2.class.getResource("about-btn2-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				btnAbout.setIcon(new ImageIcon(MainFrame2.class.getResource("about-btn2.png")));
			}
		});
		btnAbout.setIcon(new ImageIcon(MainFrame2.class.getResource("about-btn2.png")));
		btnAbout.setFocusPainted(false);
		btnAbout.setBounds(10, 518, 30, 30);
		contentPane.add(btnAbout);

		JButton btnHelp = new JButton("");
		btnHelp.setContentAreaFilled(false);
		btnHelp.setBorderPainted(false);
		btnHelp.setFocusPainted(false);
		btnHelp.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				btnHelp.setIcon(new ImageIcon(MainFrame2.class.getResource("help-btn2-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				btnHelp.setIcon(new ImageIcon(MainFrame2.class.getResource("help-btn2.png")));
			}
		});
		btnHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					// Opens the user guide in the default browser; failures are only logged.
					Desktop.getDesktop().browse(new URI("https://www.datakeep.example/gmail-backup/user-guide.php"));
				} 
				catch (IOException ex) {
					lf.logger.warning(ex.getMessage());
				} 
				catch (URISyntaxException ex) {
					lf.logger.warning(ex.getMessage());
				}
			}
		});
		btnHelp.setIcon(new ImageIcon(MainFrame2.class.getResource("help-btn2.png")));
		btnHelp.setBounds(50, 518, 30, 30);
		contentPane.add(btnHelp);

		btnBuy = new JButton("");
		btnBuy.setContentAreaFilled(false);
		btnBuy.setBorderPainted(false);
		btnBuy.setFocusPainted(false);
		btnBuy.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				btnBuy.setIcon(new ImageIcon(MainFrame2.class.getResource("cart-btn2-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				btnBuy.setIcon(new ImageIcon(MainFrame2.class.getResource("cart-btn2.png")));
			}
		});
		btnBuy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				try {
					// Opens the purchase page; init_0 hides this button for paid users.
					Desktop.getDesktop().browse(new URI("https://www.datakeep.example/gmail-backup/purchase.php"));
				}
				catch (IOException ex) {
					lf.logger.warning(ex.getMessage());
				}
				catch (URISyntaxException ex) {
					lf.logger.warning(ex.getMessage());
				}
			}
		});

		btnBuy.setIcon(new ImageIcon(MainFrame2.class.getResource("cart-btn2.png")));
		btnBuy.setFocusPainted(false);
		btnBuy.setBounds(90, 518, 30, 30);
		contentPane.add(btnBuy);

		btnPrevious = new JButton("");
		btnPrevious.setBorderPainted(false);
		btnPrevious.setContentAreaFilled(false);
		btnPrevious.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				btnPrevious.setIcon(new ImageIcon(MainFrame2.class.getResource("previous-btn-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				btnPrevious.setIcon(new ImageIcon(MainFrame2.class.getResource("previous-btn.png")));
			}
		});
		btnPrevious.setIcon(new ImageIcon(MainFrame2.class.getResource("previous-btn.png")));
		// Goes back one card. Leaving card1 also replaces the tree model, so the next init_1
		// builds it again from scratch.
		btnPrevious.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// The cardNo == 1 check comes before the cardNo == 2 check. If the order were
				// reversed, a step back from card2 would drop to 1 and then fall straight through
				// to card0.
				if (cardNo == 1) {
					tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("Root") {
					}));
					CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
					cardLayout.show(cardPanel, "card0");
					cardNo--;
					// Previous is hidden on card0, where there is nothing to go back to.
					btnPrevious.setVisible(false);
				}
				if (cardNo == 2) {
					CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
					cardLayout.show(cardPanel, "card1");
					cardNo--;
				}
			}
		});
		btnPrevious.setFocusPainted(false);
		btnPrevious.setBounds(461, 518, 90, 28);
		contentPane.add(btnPrevious);

		btnNext = new JButton("");
		btnNext.setDefaultCapable(false);
		btnNext.setContentAreaFilled(false);
		btnNext.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				btnNext.setIcon(new ImageIcon(LogInFrame.class.getResource("next-btn-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				btnNext.setIcon(new ImageIcon(LogInFrame.class.getResource("next-btn.png")));
			}
		});
		btnNext.setIcon(new ImageIcon(LogInFrame.class.getResource("next-btn.png")));
		// Card0 to card1 always succeeds and runs init_1; card1 to card2 happens only if
		// applyFilters leaves save true.
		btnNext.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {

				btnPrevious.setEnabled(true);
				if (cardNo == 0) {
					CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
					cardLayout.show(cardPanel, "card1");
					// init_1 reads the format and folders chosen on card0 and rebuilds the tree
					// before card1 is used.
					init_1();
					cardNo++;
				} else if (cardNo == 1) {
					applyFilters();
					if (save) {
						CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
						cardLayout.show(cardPanel, "card2");
						// init_2 starts the export thread, so it runs only after card2 is showing.
						init_2();

						cardNo++;
					}
				}
			}
		});
		btnNext.setFocusPainted(false);
		btnNext.setBounds(556, 518, 90, 28);
		contentPane.add(btnNext);

		JLabel bottom = new JLabel("");
		bottom.setIcon(new ImageIcon(MainFrame.class.getResource("bar.png")));
		bottom.setBounds(0, 511, 660, 45);
		contentPane.add(bottom);

		JLabel top = new JLabel("");
		top.setIcon(new ImageIcon(MainFrame.class.getResource("bar.png")));
		top.setBounds(0, 45, 660, 45);
		contentPane.add(top);

		// The licence is loaded before init_0 resets the wizard to card0. lf has already been
		// assigned above, so init_0 can read the user and the paid flag.
		getAsposeLic();

		init_0();

	}// Main Frame End

	/**
	 * Reads the bundled data.txt resource and passes its bytes to ency.decrypt. The returned text
	 * is written to Email.txt in java.io.tmpdir, License.setLicense loads that path, and the file
	 * is then deleted.
	 */
	public void getAsposeLic() {
		
		 try
		 {
			 
		 	 InputStream is = MainFrame.class.getResourceAsStream("/data.txt");
		
			 // The buffer is sized by available(), and a single read fills it.
			 byte[] buff = new byte[is.available()];
			 is.read(buff);
			
			 ency decryptor = new ency();
			 String	decrpt = decryptor.decrypt(buff);
			
			 OutputStream outStream = new FileOutputStream(System.getProperty("java.io.tmpdir") + File.separator + "Email.txt");
			 outStream.write(decrpt.getBytes());
			 
			 is.close();
		
			 outStream.flush();
			 outStream.close();
		 
			 // Reopened by path so that the licence is applied only if the write actually produced
			 // the file.
			 File file =	new File(System.getProperty("java.io.tmpdir") + File.separator + "Email.txt");
			 if (file.exists()) 
			 {
				License lic= new License();
				lic.setLicense(file.getPath());	
					
				file.delete();
			 }
				
			// A second check that removes the temporary file if the delete above left it on disk.
			file =	new File(System.getProperty("java.io.tmpdir")	+ File.separator + "Email.txt");
				
			if (file.exists()) 
			{
				file.delete();
			}
				
		 } 
		 catch (Exception e1) 
		 {
			 // Any failure along the way is logged at info level and the frame carries on.
			 lf.logger.info("Emailtxt Error");
		 }

	}

	/**
	 * Puts the wizard back on card0 with the default folders; the Buy button is hidden for paid
	 * users.
	 */
	public void init_0() {
		if(lf.paid)
		{
			btnBuy.setVisible(false);			
		}
		// Setting index 0 fires the format listener only if the selection actually changes, so the
		// folder path is also set directly below.
		emailFormatCB.setSelectedIndex(0);
		cardNo = 0;
		btnPrevious.setVisible(false);
		btnNext.setVisible(true);
		logOut.setEnabled(true);
		userLabel.setText(lf.user);
		// The Desktop and temporary-directory defaults here replace the placeholder text set when
		// the fields were built.
		folderPath.setText(System.getProperty("user.home") + File.separator + "Desktop");
		tempFolder.setText(System.getProperty("java.io.tmpdir"));

	}

	/**
	 * Runs each time card1 is entered. It records the folder choices, turns off all date controls,
	 * sets up the date format and table model, and rebuilds the folder tree for lf.user.
	 */
	public void init_1() {

		btnPrevious.setVisible(true);
		btnNext.setVisible(true);

		// The non-short-circuit | evaluates every test but gives the same result as ||. Naming is
		// turned off for index 3 (MBOX), index 4 (PST) and indices 9 to 14.
		if ((emailFormatCB.getSelectedIndex() == 4)

				| (emailFormatCB.getSelectedIndex() == 3) | (emailFormatCB.getSelectedIndex() == 9)
				| (emailFormatCB.getSelectedIndex() == 10) | (emailFormatCB.getSelectedIndex() == 11)
				| (emailFormatCB.getSelectedIndex() == 12) | (emailFormatCB.getSelectedIndex() == 13)
				| (emailFormatCB.getSelectedIndex() == 14)) {
			namingConventionCB.setEnabled(false);
		}

		else {
			namingConventionCB.setEnabled(true);
		}
		mainFolderPath = folderPath.getText();
		tempFolderPath = tempFolder.getText();
		// The date controls are disabled even if the Date Filter box is still checked from an
		// earlier visit.
		fromCal.setEnabled(false);
		toCal.setEnabled(false);
		fromLabel.setEnabled(false);
		toLabel.setEnabled(false);
		addButton.setEnabled(false);
		removeButton.setEnabled(false);

		// Must be set before addButton can run, because addButton formats both dates with it.
		df = new SimpleDateFormat("dd-MM-yyyy");
		tableModel = (DefaultTableModel) dateTable.getModel();

		// Making the text editors read-only means dates can only be chosen from the popup
		// calendar.
		JTextFieldDateEditor editor = (JTextFieldDateEditor) fromCal.getDateEditor();
		editor.setEditable(false);

		JTextFieldDateEditor editor2 = (JTextFieldDateEditor) toCal.getDateEditor();
		editor2.setEditable(false);

		// On non-Windows systems each popup calendar is given a preferred size of 250 by 150.
		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			fromCal.getJCalendar().setPreferredSize(new Dimension(250, 150));
			toCal.getJCalendar().setPreferredSize(new Dimension(250, 150));
		}

		model = (DefaultTreeModel) tree.getModel();

		root = new DefaultMutableTreeNode(lf.user);
		model.setRoot(root);

		// Folder names are handled in list order; getTree attaches a nested name to a node that an
		// earlier entry already created.
		for (int i = 0; i < lf.foldersName.size(); i++) {
			getTree(lf.foldersName.get(i));
		}
		// Expands the root row, then marks the path for row 0 (the root) as checked.
		tree.expandRow(0);
		
		tree.getCheckingModel().setCheckingPath(tree.getPathForRow(0));
		
	}

	/**
	 * Locks log-out and the wizard buttons and resets the progress labels. It sets state true and
	 * copies deleteMail before starting the thread, so the thread sees the values current when it
	 * was started.
	 */
	public void init_2() {

		logOut.setEnabled(false);
		stopButton.setEnabled(false);
		status.setText("Establishing Connection");
		fileCount = 0;
		btnPrevious.setVisible(false);
		btnNext.setVisible(false);
		state = true;
		if (deleteMailCB.isSelected()) {
			deleteMail = true;
		} else {
			deleteMail = false;
		}

		fileNameLabel.setText("...");
		speedLabel.setText("...");

		// The thread receives this frame and works from the fields set in applyFilters, init_1 and
		// here.
		Thread st = new SavingThread(this);
		st.start();

	}

	/**
	 * Validates card1 and fills from/to. save starts false on each call and is set to true
	 * directly only for local formats; Gmail, Yahoo, Outlook and IMAP open a dialog that sets it.
	 */
	public void applyFilters() {
		// Clearing save, from and to first means a failed or cancelled attempt leaves nothing from
		// an earlier one behind.
		save = false;
		from.clear();
		to.clear();
		String tempFrom;
		String tempTo;

		Date fromDate;
		Date toDate;

		// Refreshes selectedModel from the tree's current checks before it is tested for
		// emptiness.
		getNode();

		// Parses the table's day strings with a time added, so a range stored as d1 to d2 becomes
		// d1 00:00 through d2 23:59 and covers both whole days.
		DateFormat df2 = new SimpleDateFormat("dd-MM-yyyy HH:mm");

		if (selectedModel.isEmpty()) {
			JOptionPane.showMessageDialog(MainFrame.this, "Please select folder(s)", dialogTitle,
					JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/information.png")));
		} else if (dateFilterCB.isSelected()) {

			if (dateTable.getRowCount() != 0) {

				for (int i = 0; i < dateTable.getRowCount(); i++) {
					try {
						tempFrom = dateTable.getValueAt(i, 0) + "";
						fromDate = df2.parse(tempFrom + " 00:00");
						from.add(fromDate);

						tempTo = dateTable.getValueAt(i, 1) + "";
						toDate = df2.parse(tempTo + " 23:59");
						to.add(toDate);

					} catch (ParseException e1) {

						// A row whose text fails to parse is logged, and the loop moves on to the
						// next row.
						lf.logger.warning(e1.getMessage());

					}
				}
				// Indices 9 to 11 open AuthenticationFrame and index 12 opens IMAPFrame, with this
				// frame passed in. Every other format sets save directly.
				if ((emailFormatCB.getSelectedIndex() == 9) | (emailFormatCB.getSelectedIndex() == 10)
						| (emailFormatCB.getSelectedIndex() == 11)) {
					AuthenticationFrame af = new AuthenticationFrame(this, true);
					af.setLocationRelativeTo(this);
					af.setVisible(true);
				} else if (emailFormatCB.getSelectedIndex() == 12) {
					IMAPFrame ip = new IMAPFrame(this, true);
					ip.setLocationRelativeTo(this);
					ip.setVisible(true);
				} else {
					save = true;
				}
			} else {

				
				// With the filter on but no rows added, save stays false and the wizard remains on
				// card1.
				JOptionPane.showMessageDialog(MainFrame.this, "Please add date range", dialogTitle,
						JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame.class.getResource("/information.png")));

			}
		} else if ((emailFormatCB.getSelectedIndex() == 9) | (emailFormatCB.getSelectedIndex() == 10)
				| (emailFormatCB.getSelectedIndex() == 11)) {
			AuthenticationFrame af = new AuthenticationFrame(this, true);
			af.setLocationRelativeTo(this);
			af.setVisible(true);
		} else if (emailFormatCB.getSelectedIndex() == 12) {
			IMAPFrame ip = new IMAPFrame(this, true);
			ip.setLocationRelativeTo(this);
			ip.setVisible(true);
		} else {

			save = true;
		}

	}

	// Create Tree Method
	public void getTree(String folderName) {

		DefaultMutableTreeNode node = null;
		if (folderName.contains("/")) {

			String[] parts = folderName.split("/");

			DefaultMutableTreeNode child = new DefaultMutableTreeNode(parts[parts.length - 1]);
			DefaultMutableTreeNode par = new DefaultMutableTreeNode(parts[parts.length - 2]);

			search(root, par);

			lastNode.add(child);

		} else {

			node = new DefaultMutableTreeNode(folderName);
			model.insertNodeInto(node, root, root.getChildCount());
			lastNode = node;
		}
	}

	/**
	 * A depth-first search on names. A matching child sets lastNode and is not searched further,
	 * but the loop keeps scanning, so the last match found in traversal order wins.
	 */
	public void search(DefaultMutableTreeNode rootNode, DefaultMutableTreeNode searchNode) {

		for (int i = 0; i < rootNode.getChildCount(); i++) {

			if (rootNode.getChildAt(i).toString().equals(searchNode.toString())) {

				lastNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);

			} else {
				search((DefaultMutableTreeNode) rootNode.getChildAt(i), searchNode);
			}
		}
	}

	/**
	 * Fills selectedModel with one string per checked tree path, removing any entries from the
	 * previous call first.
	 */
	public void getNode() {

		selectedModel.clear();
		TreePath[] tp = tree.getCheckingPaths();

		for (TreePath t : tp) {
			String path = t.toString();

			// TreePath.toString gives a bracketed, comma-separated list; substring(1) drops the
			// opening bracket and the length-2 cut drops the closing one. For example, [user,
			// Inbox] becomes user, Inbox.
			selectedModel.addElement(t.toString().substring(1).substring(0, path.length() - 2));

		}
	}
}
