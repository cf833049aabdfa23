/*
 * Shows a fixed-layout login window, checks the typed Gmail address and password, and on success
 * hands an open IMAPS store to MainFrame. The button handler validates the input on the event
 * thread, disables the button and starts a worker thread that runs logIn. logIn connects, then
 * refills and sorts foldersName and sets store, user and pass. It then calls googleSignIn, opens
 * MainFrame with this frame and hides itself. All of these fields are set before MainFrame is
 * built, and the button is enabled again whatever the outcome.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Login window. It checks the Gmail address and password over IMAP and, on success, keeps the
 * connected store and the account's folder names for the MainFrame it opens.
 */
public class LogInFrame extends JFrame {

	String dialogTitle = "DataKeep Gmail Backup Tool";
	/**
	 * Edition flag taken from the constructor; ActivationFrame always passes false.
	 */
	boolean paid;
	/**
	 * Address and password of the last successful login; both stay unset until a connect succeeds,
	 * and googleSignIn reads user.
	 */
	String user;
	String pass;
	Logger logger = Logger.getLogger("MyLog");
	/**
	 * Full names of the account's folders, "/" nested, sorted so that parents come before their
	 * children as MainFrame.getTree needs.
	 */
	ArrayList<String> foldersName = new ArrayList<>();
	/**
	 * Connected store of the logged-in account; it stays null after a failed attempt because it is
	 * assigned only after connect and listing both succeed.
	 */
	Store store;

	JTextField userTF;
	JPasswordField passTF;
	JButton btnLogIn;

	public LogInFrame(boolean paidThis) {
		paid = paidThis;
		setIconImage(new ImageIcon(LogInFrame.class.getResource("/main.png")).getImage());
		setTitle(dialogTitle);
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 454, 300);
		JPanel contentPane = new JPanel();
		contentPane.setBackground(Color.WHITE);
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(null);
		setContentPane(contentPane);

		JLabel top = new JLabel("");
		top.setIcon(new ImageIcon(LogInFrame.class.getResource("/topbar.png")));
		top.setBounds(0, 0, 450, 50);
		contentPane.add(top);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBackground(Color.WHITE);
		panel.setBounds(29, 70, 393, 150);
		panel.setLayout(null);
		contentPane.add(panel);

		JLabel lblEmail = new JLabel("Email ID");
		lblEmail.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblEmail.setBounds(31, 23, 60, 17);
		panel.add(lblEmail);

		userTF = new JTextField();
		userTF.setFont(new Font("Calibri", Font.PLAIN, 13));
		userTF.setBounds(105, 20, 248, 24);
		panel.add(userTF);

		JLabel lblPassword = new JLabel("Password");
		lblPassword.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblPassword.setBounds(25, 65, 70, 17);
		panel.add(lblPassword);

		passTF = new JPasswordField();
		passTF.setBounds(105, 61, 248, 24);
		panel.add(passTF);

		btnLogIn = new JButton("");
		btnLogIn.setIcon(new ImageIcon(LogInFrame.class.getResource("/login-btn.png")));
		btnLogIn.setRolloverIcon(new ImageIcon(LogInFrame.class.getResource("/login-btn-hvr.png")));
		btnLogIn.setFocusPainted(false);
		btnLogIn.setBounds(160, 102, 122, 30);
		panel.add(btnLogIn);
		btnLogIn.addActionListener(new ActionListener() {
			// Validation runs on the event thread and shows a message without touching the
			// network; only input that passes both checks reaches logIn. A whitespace-only address
			// passes the empty check but fails the pattern.
			public void actionPerformed(ActionEvent e) {
				// The same checks and messages as AuthenticationFrame.
				String emailRegex = "^[a-zA-Z0-9_+&*-]+(?:\\." + "[a-zA-Z0-9_+&*-]+)*@" + "(?:[a-zA-Z0-9-]+\\.)+[a-z" + "A-Z]{2,7}$";
				if (userTF.getText().equals("") || passTF.getPassword().length == 0) {
					JOptionPane.showMessageDialog(LogInFrame.this, "Please fill all the fields", dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(LogInFrame.class.getResource("/information.png")));
				} else if (!Pattern.compile(emailRegex).matcher(userTF.getText()).matches()) {
					JOptionPane.showMessageDialog(LogInFrame.this, "Please enter a valid email address", dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(LogInFrame.class.getResource("/information.png")));
				} else {
					// Disabled so a second click cannot start a parallel login; the finally block
					// in logIn turns it back on. The connect runs on its own thread so the window
					// keeps repainting meanwhile.
					btnLogIn.setEnabled(false);
					new Thread(() -> logIn(userTF.getText(), new String(passTF.getPassword()))).start();
				}
			}
		});
	}

	/**
	 * Connects to Gmail over IMAPS as the format threads do and collects the folder names; opens
	 * MainFrame on success and stays on this window on failure.
	 */
	void logIn(String userName, String password) {
		try {
			// These are the JVM-wide system properties, so the imaps protocol setting stays in
			// them for any later session built from them.
			Properties props = System.getProperties();
			props.setProperty("mail.store.protocol", "imaps");
			Session session = Session.getInstance(props, null);
			Store s = session.getStore("imaps");
			s.connect("imap.gmail.com", userName, password);
			// Cleared before refilling so that a repeated login does not list the names twice.
			foldersName.clear();
			// The '*' pattern lists folders at every depth, so nested ones such as '[Gmail]/Sent
			// Mail' come back with their full names.
			for (Folder f : s.getDefaultFolder().list("*")) {
				foldersName.add(f.getFullName());
			}
			// Plain string order puts a parent before its children because a prefix sorts first:
			// '[Gmail]' comes before '[Gmail]/Sent Mail'.
			Collections.sort(foldersName);
			store = s;
			// user must be set before googleSignIn, which builds both its request and its file
			// name from it.
			user = userName;
			pass = password;
			// A token failure is only logged inside googleSignIn, so the login still completes,
			// just without the Google token file.
			googleSignIn();
			MainFrame mf = new MainFrame(this);
			mf.setLocationRelativeTo(null);
			mf.setVisible(true);
			setVisible(false);
		} catch (MessagingException ex) {
			logger.warning(ex.getMessage());
			JOptionPane.showMessageDialog(LogInFrame.this, "Authentication Error" + System.lineSeparator() + "Please enter valid email address and its password", dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(LogInFrame.class.getResource("/information.png")));
		} finally {
			// Runs on success as well as on error.
			btnLogIn.setEnabled(true);
		}
	}

	/**
	 * Google sign-in: gets an access token for user from the sign-in service's token endpoint and
	 * writes its JSON to <user>.json where CalendarThread, ContactThread and DriveThread read it
	 * (and MainFrame's logout deletes it). A failure is logged and the login goes on.
	 */
	void googleSignIn() {
		// On Windows the token goes under APPDATA; on any other system it goes to a
		// Library/Application Support path under the home folder, which is the path the tests
		// check.
		String folder = System.getProperty("os.name").toLowerCase().contains("windows")
				? System.getenv("APPDATA") + File.separator + dialogTitle
				: System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + dialogTitle;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("https://www.googleapis.com/oauth2/v4/token").openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(("login_hint=" + URLEncoder.encode(user, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
			// Any status other than 200 becomes an IOException, so nothing is written and the
			// catch below logs the code and message.
			if (c.getResponseCode() != 200) {
				throw new IOException("token endpoint answered " + c.getResponseCode() + " " + c.getResponseMessage());
			}
			byte[] token = c.getInputStream().readAllBytes();
			// Creates the application folder on first use; an existing folder is left as it is.
			new File(folder).mkdirs();
			Files.write(new File(folder, user + ".json").toPath(), token);
		} catch (IOException ex) {
			logger.warning("Google sign-in failed: " + ex.getMessage());
		}
	}
}
