/*
 * Shows a login dialog that tests an email address and password against an IMAP server using
 * Aspose's ImapClient, then hands the connected client to the parent. The parent must be a
 * MainFrame. Its emailFormatCB index (9, 10 or 11) picks the top-bar image, whether the third note
 * line shows, and the IMAP host. Pressing login validates the fields, then starts Load, which
 * shows the spinner, and Load2, which connects. The outcome is reported through mf.client and
 * mf.save.
 */
import com.aspose.email.ImapClient;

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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class AuthenticationFrame extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTextField userTF;
	private JPasswordField passTF;
	/**
	 * Top-bar image label. init replaces its icon to match the selected provider.
	 */
	JLabel accountType;
	/**
	 * Animated spinner label. It is hidden by init and shown by Load while a login attempt runs.
	 */
	JLabel load;
	JButton btnLogIn;

	/**
	 * Fresh thread objects are created on each login press, because a Thread can only be started
	 * once.
	 */
	Load l;
	Load2 l2;
	/**
	 * Parent frame. Load2 writes the connected client and the save flag back to it.
	 */
	MainFrame mf;

	JLabel lblMakeSure;

	/**
	 * Four lines joined with the platform line separator. It is shown only when login fails but
	 * the network probe succeeds.
	 */
	String errorMessage = new StringBuilder("Authentication Error").append(System.lineSeparator()).append("Please enter valid email address and its password").append(System.lineSeparator()).append("Make sure you turn off \"Two step Authentication\"").append(System.lineSeparator()).append("and turn on \"Less Secured apps\"").toString();
	/**
	 * Create the dialog.
	 */
	@SuppressWarnings("LeakingThisInConstructor")
	public AuthenticationFrame(Frame parent, boolean modal) {
		super(parent, modal);

		setResizable(false);

		setTitle("V20.0");

		// Disables automatic closing so the windowClosing handler can ask first. Otherwise the
		// window would close without confirming and without clearing mf.save.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				String warn = "Do you want to close?";
				// mf is assigned further down the constructor. This works because close events
				// only arrive after construction has finished.
				int ans = JOptionPane.showConfirmDialog(AuthenticationFrame.this, warn, mf.dialogTitle, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/about-icon.png")));
				// Closing this way clears mf.save so the parent can tell that no account was added.
				if (ans == JOptionPane.YES_OPTION) {

					dispose();
					mf.save = false;

				}

			}
		});

		// Passing any other Frame type throws ClassCastException here.
		mf = (MainFrame) parent;

		setBounds(100, 100, 454, 386);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBackground(Color.WHITE);
		panel.setBounds(29, 59, 393, 150);
		contentPanel.add(panel);
		panel.setLayout(null);

		userTF = new JTextField();
		userTF.setBounds(105, 20, 248, 24);
		panel.add(userTF);
		userTF.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

			}

		});

		userTF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		});

		userTF.setFont(new Font("Calibri", Font.PLAIN, 13));
		userTF.setColumns(10);

		btnLogIn = new JButton("");
		btnLogIn.setFocusPainted(false);
		btnLogIn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {

				btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn-hvr.png")));

			}

			@Override
			public void mouseExited(MouseEvent e) {

				btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn.png")));
			}

		});

		btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn.png")));
		btnLogIn.setFont(new Font("Calibri", Font.BOLD, 14));
		btnLogIn.setBounds(160, 102, 122, 30);
		panel.add(btnLogIn);

		passTF = new JPasswordField();
		passTF.setBounds(105, 61, 248, 24);
		panel.add(passTF);

		passTF.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {

			}

		});

		passTF.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		});

		JLabel lblNewLabel = new JLabel("Email ID");
		lblNewLabel.setBounds(31, 23, 47, 17);
		panel.add(lblNewLabel);

		lblNewLabel.setFont(new Font("Calibri", Font.PLAIN, 14));

		JLabel lblPassword = new JLabel("Password");
		lblPassword.setBounds(25, 65, 53, 17);
		panel.add(lblPassword);

		lblPassword.setFont(new Font("Calibri", Font.PLAIN, 14));

		load = new JLabel("");
		load.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/pb.gif")));
		load.setBounds(115, 103, 30, 30);
		panel.add(load);

		JCheckBox chckbxShowpassword = new JCheckBox("ShowPassword");
		chckbxShowpassword.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				if (chckbxShowpassword.isSelected()) {
					// Echo char 0 shows the password as plain text. Unticking masks it with '*',
					// not with the look-and-feel default.
					passTF.setEchoChar((char) 0);
				} else {
					passTF.setEchoChar('*');
				}
			}
		});

		chckbxShowpassword.setBackground(Color.WHITE);
		chckbxShowpassword.setBounds(288, 102, 97, 23);
		panel.add(chckbxShowpassword);

		btnLogIn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";
				Pattern pat = Pattern.compile(emailRegex);

				// Both fields must be non-empty. On JPasswordField, getText returns the password
				// as a String.
				if (!userTF.getText().equals("") && !passTF.getText().equals("")) {
					// An address that equals mf.lf.user, ignoring case, is also rejected, with the
					// same "valid email" message.
					if (pat.matcher(userTF.getText()).matches() && !userTF.getText().equalsIgnoreCase(mf.lf.user)) {

						// Blocks a second concurrent attempt. The button is re-enabled only on the
						// failure path, because success disposes the dialog.
						btnLogIn.setEnabled(false);

						l = new Load();

						l2 = new Load2();

						// Both threads run independently, so Load2 can finish before Load has
						// shown the spinner.
						l.start();

						l2.start();

					} else {

						JOptionPane.showMessageDialog(AuthenticationFrame.this, "Please enter a valid email address", mf.dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/information.png")));

					}
				} else {
					JOptionPane.showMessageDialog(AuthenticationFrame.this, "Please fill all the fields", mf.dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/information.png")));

				}
			}

		});

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), " NOTE ", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_1.setBackground(Color.WHITE);
		panel_1.setBounds(30, 220, 391, 116);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);

		JLabel lblInCaseYou = new JLabel("In case you are having trouble . make sure you");
		lblInCaseYou.setBounds(68, 19, 259, 17);
		panel_1.add(lblInCaseYou);

		lblInCaseYou.setFont(new Font("Calibri", Font.PLAIN, 14));

		JLabel label_1 = new JLabel("1) Turn off  'Two Step Authentication'  ");
		label_1.setBounds(10, 35, 268, 20);
		panel_1.add(label_1);
		label_1.setFont(new Font("Calibri", Font.BOLD, 14));

		JLabel label_2 = new JLabel("2) Turn on acess to 'Less Secured Apps'");
		label_2.setBounds(10, 60, 265, 20);
		panel_1.add(label_2);
		label_2.setFont(new Font("Calibri", Font.BOLD, 14));

		lblMakeSure = new JLabel("3) Make sure that you are using  third party yahoo password");
		lblMakeSure.setVisible(false);
		lblMakeSure.setFont(new Font("Calibri", Font.BOLD, 14));
		lblMakeSure.setBounds(10, 87, 371, 14);
		panel_1.add(lblMakeSure);

		accountType = new JLabel("");
		accountType.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/topbar-gmail.png")));
		accountType.setFont(new Font("Calibri", Font.BOLD, 14));
		accountType.setBounds(0, 0, 450, 50);
		contentPanel.add(accountType);

		init();

	}

	public void init() {

		// The spinner stays hidden until a login attempt starts.
		load.setVisible(false);
		// Any index other than 9, 10 or 11 keeps the top bar set in the constructor and leaves the
		// third note hidden.
		if (mf.emailFormatCB.getSelectedIndex() == 9) {

			accountType.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/topbar-gmail.png")));
			lblMakeSure.setVisible(false);

		} else if (mf.emailFormatCB.getSelectedIndex() == 10) {

			accountType.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/topbar-yahoo.png")));
			lblMakeSure.setVisible(true);

		} else if (mf.emailFormatCB.getSelectedIndex() == 11) {

			accountType.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/topbar-outlook.png")));
			lblMakeSure.setVisible(false);

		}

	}

	/**
	 * Does nothing but show the spinner. It ends almost at once, so the join in Load2's failure
	 * path waits only briefly.
	 */
	class Load extends Thread {

		@Override
		public void run() {

			load.setVisible(true);

		}

	}

	class Load2 extends Thread {

		@Override
		public void run() {

			try {

				// A new client is built per attempt, so a failed attempt leaves no state behind.
				ImapClient client = new ImapClient();

				if (mf.emailFormatCB.getSelectedIndex() == 9) {
				        
                                      client.setHost("imap.gmail.com");
                                      
				} else if (mf.emailFormatCB.getSelectedIndex() == 10) {
				        
				      client.setHost("imap.mail.yahoo.com");
				} else  if (mf.emailFormatCB.getSelectedIndex() == 11) {
				        
				      client.setHost("imap-mail.outlook.com");
				}

				// Port 993 is used for all three providers.
				client.setPort(993);
				client.setUsername(userTF.getText());
				client.setPassword(passTF.getText());
				// The largest int timeout effectively places no limit on how long the folder
				// listing below may take.
				client.setTimeout(Integer.MAX_VALUE);
				System.out.println(client);

				// Listing every folder is the actual credential check. Any exception from it or
				// from the setup skips the hand-over and goes to the catch block.
				client.listFolders("*");
				
				// The client reaches the parent only after the listing succeeds, so mf.client is
				// not set by a failed attempt.
				mf.client=client;
				
				mf.save = true;

				// Closing the dialog ends the parent's modal wait, with mf.save already true.
				dispose();

			} catch (Exception ex) {
				// Only the exception message is logged, at warning level.
				mf.lf.logger.warning(ex.getMessage());

				mf.save = false;

				try {

					// Re-enabled first, so the user can retry even if the network probe below
					// fails.
					btnLogIn.setEnabled(true);
					// Load may not have shown the spinner yet; wait for it so the spinner stays hidden.
					l.join();
					load.setVisible(false);
					// A reachable host means the login itself failed, not the connection
					Socket sock = new Socket();
					InetSocketAddress add = new InetSocketAddress("www.google.com", 80);
					// Waits at most 3000 ms. A failure here goes to the inner catch, which shows
					// the connection message instead of the credentials message.
					sock.connect(add, 3000);
					sock.close();
					// A null parent centres the message on the screen rather than over this
					// dialog.
					JOptionPane.showMessageDialog(null, errorMessage, mf.dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/information.png")));

				} catch (Exception e) {

					mf.lf.logger.warning(e.getMessage());

					// Shown when the probe cannot connect, so the user is told to check their
					// internet connection rather than their credentials.
					JOptionPane.showMessageDialog(null, "Please establish internet connection", mf.dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/information.png")));

				}
			}

		}

	}

}
