/*
 * Modal login dialog for a second IMAP account: it collects an address, a password, a host and a
 * port. Clicking login validates the fields, disables the button, and starts Load to show a
 * spinner and Load2 to try the server with an Aspose ImapClient. On success, Load2 hands the
 * client to the parent MainFrame through mf.client, sets mf.save true and disposes the dialog. A
 * failed login or a confirmed close leaves mf.save false, so the parent can tell whether a usable
 * client exists.
 */
import com.aspose.email.ImapClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class IMAPFrame extends JDialog {

	/**
	 * Uses a null layout, so every child is placed with absolute setBounds values.
	 */
	private final JPanel contentPanel = new JPanel();
	private JTextField emailTF;
	private JPasswordField passTF;
	private JTextField imapHostTF;
	private JTextField imapPortTF;
	JLabel load;
	JButton btnLogIn;
	Load l;
	Load2 l2;
	/**
	 * The parent passed to the constructor is cast to MainFrame, so it must be one.
	 */
	MainFrame mf;
	private JLabel topBar;

	/**
	 * Create the dialog.
	 */
	public IMAPFrame(Frame parent,boolean modal) {
		super(parent,modal);
		setResizable(false);
		setTitle("V20.0");
		// With DO_NOTHING_ON_CLOSE, this confirmation alone decides whether closing disposes the
		// dialog, and a confirmed close marks mf.save false.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				String warn = "Do you want to close?";
												
				int ans = JOptionPane.showConfirmDialog(IMAPFrame.this, warn,mf.dialogTitle, JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE,new ImageIcon(MainFrame2.class.getResource("/about-icon.png")));
				if (ans == JOptionPane.YES_OPTION) {
					IMAPFrame.this.dispose();
					mf.save = false; 
				}
			}
		});
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		mf=(MainFrame)parent;
		setBounds(100, 100, 549, 344);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBackground(Color.WHITE);
		panel.setBounds(23, 67, 498, 125);
		contentPanel.add(panel);
		panel.setLayout(null);
		
		JLabel lblEmailAddress= new JLabel("Email Address");
		lblEmailAddress.setBounds(10, 28, 78, 17);
		panel.add(lblEmailAddress);
		lblEmailAddress.setFont(new Font("Calibri", Font.PLAIN, 14));
		
		emailTF = new JTextField();
		emailTF.setBounds(112, 25, 374, 24);
		panel.add(emailTF);
		emailTF.setFont(new Font("Calibri", Font.PLAIN, 13));
		emailTF.setColumns(10);
		
		JLabel label_1 = new JLabel("Password");
		label_1.setBounds(35, 79, 53, 17);
		panel.add(label_1);
		label_1.setFont(new Font("Calibri", Font.PLAIN, 14));
		
		passTF = new JPasswordField();
		passTF.setBounds(112, 75, 374, 24);
		panel.add(passTF);
									
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.setBackground(Color.WHITE);
		panel_1.setBounds(23, 203, 498, 50);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);
		
		JLabel lblImap = new JLabel("IMAP Host");
		lblImap.setBounds(30, 17, 60, 17);
		panel_1.add(lblImap);
		lblImap.setFont(new Font("Calibri", Font.PLAIN, 14));
		
		imapHostTF = new JTextField();
		imapHostTF.setBounds(111, 14, 216, 24);
		panel_1.add(imapHostTF);
		imapHostTF.setFont(new Font("Calibri", Font.PLAIN, 13));
		imapHostTF.setColumns(10);
		
		JLabel lblPort = new JLabel("Port");
		lblPort.setBounds(347, 17, 24, 17);
		panel_1.add(lblPort);
		lblPort.setFont(new Font("Calibri", Font.PLAIN, 14));
		
		imapPortTF = new JTextField();
		// Defaults to 993, the standard IMAPS port.
		imapPortTF.setText("993");
		imapPortTF.setBounds(395, 14, 93, 24);
		panel_1.add(imapPortTF);
		imapPortTF.setFont(new Font("Calibri", Font.PLAIN, 14));
		// Typed keys other than digits, backspace and delete are consumed, so they never reach the
		// field.
		imapPortTF.addKeyListener(new KeyAdapter(){
			@Override
			public void keyTyped(KeyEvent e){
				char c = e.getKeyChar();
				if (!((Character.isDigit(c) ||(c == KeyEvent.VK_BACK_SPACE) || (c == KeyEvent.VK_DELETE)))) {
					e.consume();
	            }
			}
		});
		
				
		
		imapPortTF.setColumns(10);
		
		btnLogIn = new JButton("");
	
		btnLogIn.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseEntered(MouseEvent arg0) {
				btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn-hvr.png")));
			}
			@Override
			public void mouseExited(MouseEvent e){
				btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn.png")));
			}
			
		});
		btnLogIn.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/login-btn.png")));
		btnLogIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				String emailRegex =  "^[a-zA-Z0-9_+&*-]+(?:\\." +
                        "[a-zA-Z0-9_+&*-]+)*@" +
                        "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                        "A-Z]{2,7}$";
				Pattern pat = Pattern.compile(emailRegex);
				if(emailTF.getText().equals("")||passTF.getText().equals("")||imapHostTF.getText().equals("")|| imapPortTF.getText().equals("")){
					
					JOptionPane.showMessageDialog(IMAPFrame.this, "Please fill all the fields",mf.dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/information.png")));
				}else if(!pat.matcher(emailTF.getText()).matches()||emailTF.getText().equalsIgnoreCase(mf.lf.user)){
					JOptionPane.showMessageDialog(IMAPFrame.this, "Please enter a valid email address",mf.dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/information.png")));
				}else{
					// The button stays disabled until Load2 fails; on success the dialog is
					// disposed instead.
					btnLogIn.setEnabled(false);
					// Both threads run concurrently; l is kept in a field so Load2 can join it.
					l=new Load();
					l2=new Load2();
					l.start();
					l2.start();
			  	}

			}
		});
		btnLogIn.setFont(new Font("Calibri", Font.BOLD, 14));
		btnLogIn.setBounds(203, 260, 150, 36);
		contentPanel.add(btnLogIn);
		
		load = new JLabel("");
		load.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/pb.gif")));
		load.setBounds(160, 263, 30, 30);
		contentPanel.add(load);
		
		
		topBar = new JLabel("");
		topBar.setIcon(new ImageIcon(AuthenticationFrame.class.getResource("/topbar-imap.png")));
		topBar.setFont(new Font("Calibri", Font.BOLD, 14));
		topBar.setBounds(0, 0, 545, 50);
		contentPanel.add(topBar);
		// Hides the spinner label until a login attempt shows it.
		init();
		
	}
		public void init(){
		load.setVisible(false);
	}

class Load extends Thread {

	@Override
	public void run() {
 	// Runs on its own thread, off the event dispatch thread, and only reveals the spinner.
 	load.setVisible(true);
	}
	}

class Load2 extends Thread {

	@Override
	public void run() {
	try {
		ImapClient client = new ImapClient();
		client.setHost(imapHostTF.getText());
		// A non-numeric or out-of-range port throws here and takes the failure path below.
		client.setPort(Integer.parseInt(imapPortTF.getText()));
       client.setUsername(emailTF.getText());
       client.setPassword(passTF.getText());
       System.out.println(client);

       // The setters above only store values, so this is the first call that talks to the server.
       // A bad host, port or password throws here.
       client.listFolders("*");

       // The client is stored and save set before dispose, so the parent sees both once the modal
       // dialog closes.
       mf.client=client;
       mf.save = true;
        IMAPFrame.this.dispose();
	} catch (Exception ex) {
		mf.save = false;
		try{
			btnLogIn.setEnabled(true);
			// Load may not have shown the spinner yet; wait for it so the spinner stays hidden.
			l.join();
			load.setVisible(false);
			// If a fixed web host answers on port 80 within 3 seconds, the failure is reported as
			// bad credentials; otherwise the probe throws and the no-connection message is shown.
			Socket sock = new Socket();
			InetSocketAddress add = new InetSocketAddress("www.google.com",80);
			sock.connect(add,3000);
			sock.close();
			JOptionPane.showMessageDialog(null, "Invalid Credentials",mf.dialogTitle,JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/information.png")));
		}catch(Exception e){
			JOptionPane.showMessageDialog(null, "Please establish internet connection",mf.dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(MainFrame2.class.getResource("/information.png")));
		}
		// The original login exception is logged whichever message the user saw.
		Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
	}
	
 	
	}
	}
}
