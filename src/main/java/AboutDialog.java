/*
 * Builds a fixed-size About window from absolutely positioned banner images, product and licence
 * labels, two clickable support links and a close button. The parent frame must be a LogInFrame:
 * the constructor casts it, takes the window title from its dialogTitle, and finishes by calling
 * init. init reads the parent's paid flag to set the licence label to "Full" or "Demo". Because
 * init only rewrites that label, it can be called again later to refresh it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class AboutDialog extends JDialog {

	/**
	 * Licence-status label. It is kept as a field so init can rewrite its text after the
	 * constructor has built it.
	 */
	JLabel version;
	/**
	 * Parent window cast to LogInFrame. It supplies the dialog title and the paid flag read by
	 * init.
	 */
	LogInFrame mf;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Create the dialog.
	 */
	@SuppressWarnings("LeakingThisInConstructor")
	public AboutDialog(Frame parent, boolean modal) {
		super(parent, modal);

		// Passing any other Frame type throws ClassCastException here. A null parent leaves mf
		// null, so the title lookup below throws NullPointerException.
		mf = (LogInFrame) parent;

		setResizable(false);

		setTitle(mf.dialogTitle);

		// The leading slash resolves each image from the classpath root, looked up through
		// MainFrame's class.
		ImageIcon img = new ImageIcon(MainFrame.class.getResource("/main.png"));
		setIconImage(img.getImage());

		setBounds(100, 100, 498, 310);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout nothing is sized automatically, so every child needs explicit
		// setBounds inside the 498x310 window or it will not show.
		contentPanel.setLayout(null);

		JLabel top = new JLabel("");
		top.setIcon(new ImageIcon(MainFrame.class.getResource("/top.png")));
		top.setBounds(0, 0, 493, 108);
		contentPanel.add(top);

		JLabel bottom = new JLabel("");
		bottom.setIcon(new ImageIcon(MainFrame.class.getResource("/bottom2.png")));
		bottom.setBounds(0, 267, 493, 14);
		contentPanel.add(bottom);

		JButton btn = new JButton("");
		// Swaps between the hover image and the normal image. mouseExited restores the same icon
		// set below, so the button looks unchanged once the pointer leaves.
		btn.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {

				btn.setIcon(new ImageIcon(MainFrame.class.getResource("/close-hvr-btn.png")));
			}

			@Override
			public void mouseExited(MouseEvent e) {

				btn.setIcon(new ImageIcon(MainFrame.class.getResource("/close.png")));

			}

		});

		btn.setFocusPainted(false);
		btn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				// Releases the window. For a modal dialog, this also lets the caller's
				// setVisible(true) return.
				dispose();
			}
		});

		btn.setIcon(new ImageIcon(MainFrame.class.getResource("/close.png")));
		btn.setBounds(220, 220, 74, 35);
		contentPanel.add(btn);

		JLabel lblProductInformation = new JLabel("Product Information");
		lblProductInformation.setFont(new Font("Calibri", Font.BOLD, 15));
		lblProductInformation.setBounds(315, 119, 125, 19);
		contentPanel.add(lblProductInformation);

		JLabel lblEdition = new JLabel("Edition :");
		lblEdition.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblEdition.setBounds(315, 147, 46, 17);
		contentPanel.add(lblEdition);

		JLabel lblVersion = new JLabel("Version :");
		lblVersion.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblVersion.setBounds(315, 167, 49, 17);
		contentPanel.add(lblVersion);

		JLabel lblLicensedTo = new JLabel("Licensed to :");
		lblLicensedTo.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblLicensedTo.setBounds(315, 187, 70, 17);
		contentPanel.add(lblLicensedTo);

		JLabel lblNewLabel = new JLabel("Support Information");
		lblNewLabel.setFont(new Font("Calibri", Font.BOLD, 15));
		lblNewLabel.setBounds(15, 177, 126, 19);
		contentPanel.add(lblNewLabel);

		JLabel lblHome = new JLabel("Home");
		// Opens the support home page in the system's default browser on click. An I/O or URI
		// syntax failure is only logged at SEVERE under MainFrame's logger name, so the user sees
		// nothing happen.
		lblHome.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				try {
					Desktop.getDesktop().browse(new URI("https://vendor.example/"));
				} catch (IOException ex) {
					Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
				} catch (URISyntaxException ex) {
					Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
				}

			}

		});

		lblHome.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblHome.setForeground(Color.BLUE);
		lblHome.setFont(new Font("Calibri", Font.BOLD, 14));
		lblHome.setBounds(15, 200, 35, 17);
		contentPanel.add(lblHome);

		JLabel lblLive = new JLabel("Live Chat");
		// Same pattern as the Home link: it opens the chat page in the default browser and only
		// logs any failure.
		lblLive.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {

				try {
					Desktop.getDesktop().browse(new URI("http://messenger.providesupport.com/messenger/examplesupport.html"));
				} catch (IOException ex) {
					Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
				} catch (URISyntaxException ex) {
					Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
				}
			}

		});

		lblLive.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		lblLive.setForeground(Color.BLUE);
		lblLive.setFont(new Font("Calibri", Font.BOLD, 14));
		lblLive.setBounds(15, 220, 53, 17);
		contentPanel.add(lblLive);

		JLabel lblStandard = new JLabel("Standard");
		lblStandard.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblStandard.setBounds(400, 147, 51, 17);
		contentPanel.add(lblStandard);

		JLabel label = new JLabel("19.0");
		label.setFont(new Font("Calibri", Font.PLAIN, 14));
		label.setBounds(400, 168, 25, 17);
		contentPanel.add(label);

		// "Demo" is a placeholder until init runs at the end of the constructor and sets the real
		// text.
		version = new JLabel("Demo");
		version.setFont(new Font("Calibri", Font.PLAIN, 14));
		version.setBounds(400, 188, 34, 17);
		contentPanel.add(version);

		JLabel lblProductName = new JLabel("Gmail Backup Tool");
		lblProductName.setFont(new Font("Calibri", Font.BOLD, 14));
		lblProductName.setBounds(15, 120, 122, 17);
		contentPanel.add(lblProductName);

		JLabel lblCopyright = new JLabel("Copyright (C) Example Vendor");
		lblCopyright.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblCopyright.setBounds(15, 145, 182, 17);
		contentPanel.add(lblCopyright);

		// Must come after version is created above, or init would dereference a null label.
		init();

	}

	public void init() {

		// For example, a parent with paid true shows "Full"; with paid false the label stays
		// "Demo".
		if (mf.paid) {

			version.setText("Full");

		} else {

			version.setText("Demo");
		}
	}
}
