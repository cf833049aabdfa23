/*
 * Builds the main window shown after login, where the user picks which categories to back up, an
 * email output format, a destination folder and a temporary folder, and then starts the export.
 * The constructor lays out every control at fixed pixel positions and then calls init, which fills
 * in default paths and loads all folder names from the mail store held by the login frame. When
 * the download button is clicked, getSelectedItems copies the toggle, combo box and text field
 * state into package-visible fields. The filter and saving dialogs are then built with this frame
 * as their owner. Logging out deletes a per-user JSON file and opens a fresh login frame; closing
 * asks for confirmation and then ends the process.
 */
import com.aspose.email.FolderInfo;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.Folder;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class MainFrame2 extends JFrame {

    private JPanel contentPane;
    private JTextField pathTF;
    private JTextField tempFolderPathTF;
    /**
     * The four category toggles. Each starts selected, and its icon is swapped by its own action
     * listener; getSelectedItems copies their state into the matching boolean fields at the bottom
     * of the field list.
     */
    JToggleButton drive, email, cal, con;
    JLabel userNameLabel;
    JComboBox emailTypeCB;
    JFileChooser chooser;
    String path, tempFolderPath;
    /**
     * The login frame that opened this window. Its user, store and paid fields are read here: user
     * for the label and the JSON file name, store for the folder listing in init, and paid when a
     * new login frame is built on logout.
     */
    LogInFrame lf;
    DefaultTreeModel model;
    /**
     * lastNode is written only by search and keeps its old value when a search finds nothing.
     */
    DefaultMutableTreeNode root, lastNode;
    int namingSelectedIndex = 0;
    int emailFormatSelected = 0;
    /**
     * Reset to true on every download click. Nothing in that handler clears it, so the saving
     * dialog is skipped only if something reached through the filter dialog sets it to false
     * first.
     */
    boolean saveState = true;
    ArrayList<String> selected;
    /**
     * Holds the full names of every folder in the store, filled once by init.
     */
    ArrayList<String> treeNodes;
    /**
     * Date lists that are emptied before each filter dialog is shown, so entries left from an
     * earlier click are gone by then.
     */
    List<Date> from = new ArrayList<>();
    List<Date> to = new ArrayList<>();
    /**
     * Emptied at the start of every download click.
     */
    DefaultListModel selectedModel = new DefaultListModel();
    FolderInfo lastFolderPST = null;
    /**
     * Snapshots of the four toggle states, refreshed only by getSelectedItems, so they can lag
     * behind the buttons until it runs.
     */
    boolean emailSelected, calSelected, conSelected, driveSelected;

    public MainFrame2(LogInFrame logInFrame) {
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                // The dialog asks about the whole process, and System.exit below ends every
                // window, not just this frame.
                int reslt = JOptionPane.showConfirmDialog(MainFrame2.this, "do you want to close the application?", "Acme Gmail Backup Tool", JOptionPane.YES_NO_OPTION);
                // Any other answer, including closing the dialog, leaves the application running.
                if (reslt == JOptionPane.YES_OPTION) {
                    System.exit(0);
                }
            }
        });
        setResizable(false);
        lf = logInFrame;
        // Leading spaces push the version text toward the middle of the title bar
        String pad = " ";
        // pad starts with one space and the loop adds 125 more, so 126 spaces come before the
        // version text.
        for (int i = 0; i < 125; i++) {
            pad += " ";
        }
        setTitle(pad + "V20.0");
        ImageIcon img = new ImageIcon(LogInFrame.class.getResource("/main.png"));
        setIconImage(img.getImage());
        // Without DO_NOTHING_ON_CLOSE, Swing's default close action would hide the frame whatever
        // the user answered in the confirm dialog, so the listener above is the only thing that
        // decides what happens.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // The content pane uses a null layout, so every child below is placed by setBounds in
        // pixels inside this 804 by 596 frame, and setResizable(false) keeps those positions
        // valid.
        setBounds(100, 100, 804, 596);
        contentPane = new JPanel();
        contentPane.setBackground(Color.WHITE);
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        contentPane.setLayout(null);
        JLabel logOut = new JLabel("");
        logOut.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                logOut.setCursor(new Cursor(Cursor.HAND_CURSOR));
                logOut.setIcon(new ImageIcon(MainFrame2.class.getResource("/logout-btn-hvr.png")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                logOut.setIcon(new ImageIcon(MainFrame2.class.getResource("/logout-btn.png")));
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                int i = JOptionPane.showConfirmDialog(MainFrame2.this, "Do you want to log out?", "Acme Gmail Backup Tool", JOptionPane.YES_NO_OPTION);
                if (i == JOptionPane.YES_OPTION) {
                    // The file sits in a folder under the APPDATA environment variable and is
                    // named after the logged-in user. File.delete returns false when the file is
                    // missing or cannot be removed, and either outcome only prints a line, so
                    // logout goes on regardless.
                    File jsonFile = new File(System.getenv("APPDATA") + File.separator + "Sysinfotools Gmail Backup" + File.separator + lf.user + ".json");
                    if (jsonFile.delete()) {
                        System.out.println("Json file deleted");
                    } else {
                        System.out.println("Json file exists");
                    }
                    // The new login frame is shown before this frame is disposed, so an
                    // application window stays open throughout the switch.
                    LogInFrame f = new LogInFrame(lf.paid);
                    f.setVisible(true);
                    f.setLocationRelativeTo(null);
                    dispose();
                }
            }
        });
        JButton btnClose = new JButton("");
        btnClose.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Same confirm-then-exit behaviour as the window's close box.
                int reslt = JOptionPane.showConfirmDialog(MainFrame2.this, "Do you want to close the application?", "Acme Gmail Backup Tool", JOptionPane.YES_NO_OPTION);
                if (reslt == JOptionPane.YES_OPTION) {
                    System.exit(0);
                }
            }
        });
        btnClose.setFocusPainted(false);
        btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close.png")));
        btnClose.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close-btn-hvr.png")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close.png")));
            }
        });
        btnClose.setBounds(690, 531, 80, 28);
        contentPane.add(btnClose);
        userNameLabel = new JLabel("");
        userNameLabel.setForeground(Color.WHITE);
        userNameLabel.setFont(new Font("Calibri", Font.PLAIN, 15));
        userNameLabel.setBounds(45, 56, 252, 25);
        contentPane.add(userNameLabel);
        logOut.setIcon(new ImageIcon(MainFrame2.class.getResource("/logout-btn.png")));
        logOut.setBounds(696, 56, 75, 25);
        contentPane.add(logOut);
        JButton button_3 = new JButton("");
        button_3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // saveState must be reset before the filter dialog opens, because the check below
                // reads whatever value is left when that dialog returns.
                saveState = true;
                selectedModel.clear();
                // With no category toggled on, the handler only shows a message and neither dialog
                // opens.
                if (email.isSelected() == false && cal.isSelected() == false && con.isSelected() == false && drive.isSelected() == false) {
                    JOptionPane.showMessageDialog(MainFrame2.this, "Please select atleast one category", "Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    // Copies the current choices into the fields before any dialog is created, so
                    // every path through this branch sees up-to-date values.
                    getSelectedItems();
                    if (email.isSelected()) {
                        // from and to are emptied only when email is selected, since the filter
                        // dialog that follows is shown only in that case.
                        from.clear();
                        to.clear();
                        getSelectedItems();
                        // The filter dialog receives this frame, so it can read the fields set by
                        // getSelectedItems and write back to shared fields such as saveState, from
                        // and to.
                        FilterDialog sv = new FilterDialog(MainFrame2.this, true);
                        sv.setLocationRelativeTo(MainFrame2.this);
                        sv.setVisible(true);
                    }
                    if (saveState) {
                        JOptionPane.showMessageDialog(MainFrame2.this, "This is Demo Version.It will import only 50 emails and 25 other items." + System.lineSeparator() + "purchase licensed edition for importing all data.", "Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
                        // The saving dialog also receives this frame. The category flags,
                        // emailFormatSelected, path and tempFolderPath it can read are the values
                        // captured by getSelectedItems during this click.
                        Saving s = new Saving(MainFrame2.this, true);
                        s.setLocationRelativeTo(MainFrame2.this);
                        s.setVisible(true);
                    }
                }
            }
        });
        button_3.setFocusPainted(false);
        // Like every icon button here, the icon is swapped on mouse enter and exit, and the
        // resting icon is set right after the listener is added, because nothing sets it before
        // the first hover.
        button_3.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                button_3.setIcon(new ImageIcon(MainFrame2.class.getResource("/download-btn-hvr.png")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                button_3.setIcon(new ImageIcon(MainFrame2.class.getResource("/download-btn.png")));
            }
        });
        button_3.setIcon(new ImageIcon(MainFrame2.class.getResource("/download-btn.png")));
        button_3.setBounds(560, 531, 120, 30);
        contentPane.add(button_3);
        JButton buy = new JButton("");
        buy.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Opens the system browser through Desktop. Both checked exceptions are only
                    // logged, so a failure leaves the window unchanged.
                    Desktop.getDesktop().browse(new URI("https://www.acme.example/"));
                } catch (IOException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                } catch (URISyntaxException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

        });
        buy.setFocusPainted(false);
        buy.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // A resource path that starts with a slash resolves from the classpath root, so
                // loading it through LogInFrame.class or MainFrame2.class gives the same image.
                buy.setIcon(new ImageIcon(LogInFrame.class.getResource("/cart-btn-hvr.png")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                buy.setIcon(new ImageIcon(MainFrame2.class.getResource("/cart-btn.png")));
            }
        });
        buy.setIcon(new ImageIcon(MainFrame2.class.getResource("/cart-btn.png")));
        buy.setBounds(90, 531, 30, 30);
        contentPane.add(buy);
        JLabel user = new JLabel("");
        user.setIcon(new ImageIcon(MainFrame2.class.getResource("/user-mail.png")));
        user.setBounds(10, 56, 25, 25);
        contentPane.add(user);
        JButton help = new JButton("");
        help.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    Desktop.getDesktop().browse(new URI("https://www.acme.example/"));
                } catch (IOException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                } catch (URISyntaxException ex) {
                    Logger.getLogger(MainFrame2.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
        help.setFocusPainted(false);
        help.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                help.setIcon(new ImageIcon(LogInFrame.class.getResource("/help-btn-hvr.png")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                help.setIcon(new ImageIcon(LogInFrame.class.getResource("/help-btn.png")));
            }
        });
        help.setIcon(new ImageIcon(MainFrame2.class.getResource("/help-btn.png")));
        help.setBounds(50, 531, 30, 30);
        contentPane.add(help);
        JButton about = new JButton("");
        about.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The about dialog is created with this frame as its owner and centred on it.
                AboutDialog ab = new AboutDialog(MainFrame2.this, true);
                ab.setLocationRelativeTo(MainFrame2.this);
                ab.setVisible(true);
            }
        });
        about.setFocusPainted(false);
        about.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                about.setIcon(new ImageIcon(LogInFrame.class.getResource("/about-btn-hvr.png")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                about.setIcon(new ImageIcon(LogInFrame.class.getResource("/about-btn.png")));
            }
        });
        about.setIcon(new ImageIcon(MainFrame2.class.getResource("/about-btn.png")));
        about.setBounds(10, 531, 30, 30);
        contentPane.add(about);
        // With a null layout, components added earlier are painted on top of those added later.
        // The bar images are added after the buttons and labels that overlap them (for example
        // userNameLabel at y 56 inside the bar at y 45 to 90), which keeps the bars in the
        // background. Adding them earlier would hide those controls.
        JLabel top = new JLabel("");
        top.setIcon(new ImageIcon(LogInFrame.class.getResource("/topbar2.png")));
        top.setBounds(0, 0, 800, 45);
        contentPane.add(top);
        JLabel top2 = new JLabel("");
        top2.setIcon(new ImageIcon(LogInFrame.class.getResource("/bar.png")));
        top2.setBounds(0, 45, 800, 45);
        contentPane.add(top2);

        JPanel panel = new JPanel();
        // The empty TitledBorder draws only a frame line around the category and format controls.
        // The panel's own null layout means its children's bounds are relative to the panel, not
        // to the window.
        panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel.setBackground(Color.WHITE);
        panel.setBounds(37, 101, 729, 214);
        contentPane.add(panel);
        panel.setLayout(null);
        JLabel lblSelectCategory = new JLabel("Select Category");
        lblSelectCategory.setFont(new Font("Calibri", Font.PLAIN, 15));
        lblSelectCategory.setBounds(21, 23, 96, 19);
        panel.add(lblSelectCategory);
        email = new JToggleButton("");
        email.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // This mouse listener has an empty mouseEntered, so the email toggle gets no hover icon,
        // unlike the buttons.
        email.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
            }
        });
        email.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // The icon follows the selection state: a check image while selected and a plain
                // image otherwise.
                if (email.isSelected()) {
                    email.setIcon(new ImageIcon(MainFrame2.class.getResource("/email-check.png")));
                } else {
                    email.setIcon(new ImageIcon(MainFrame2.class.getResource("/email.png")));
                }
            }
        });
        email.setFocusPainted(false);
        // A toggle set programmatically does not fire an ActionEvent, so the listener above never
        // runs here, and the checked icon has to be set explicitly on the next line.
        email.setSelected(true);
        email.setIcon(new ImageIcon(MainFrame2.class.getResource("/email-check.png")));
        email.setBounds(21, 53, 140, 40);
        panel.add(email);
        cal = new JToggleButton("");
        cal.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        cal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (cal.isSelected()) {
                    cal.setIcon(new ImageIcon(MainFrame2.class.getResource("/calendar-check.png")));
                } else {
                    cal.setIcon(new ImageIcon(MainFrame2.class.getResource("/calendar.png")));
                }
            }
        });
        cal.setFocusPainted(false);
        // Same pattern as email: selected at start, with the checked icon set by hand.
        cal.setSelected(true);
        cal.setIcon(new ImageIcon(MainFrame2.class.getResource("/calendar-check.png")));
        cal.setBounds(188, 53, 140, 40);
        panel.add(cal);
        con = new JToggleButton("");
        con.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        con.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (con.isSelected()) {
                    con.setIcon(new ImageIcon(MainFrame2.class.getResource("/contacts-check.png")));
                } else {
                    con.setIcon(new ImageIcon(MainFrame2.class.getResource("/contacts.png")));
                }
            }
        });
        con.setFocusPainted(false);
        con.setSelected(true);
        con.setIcon(new ImageIcon(MainFrame2.class.getResource("/contacts-check.png")));
        con.setBounds(354, 53, 140, 40);
        panel.add(con);
        drive = new JToggleButton("");
        drive.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        drive.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (drive.isSelected()) {
                    drive.setIcon(new ImageIcon(MainFrame2.class.getResource("/my-drive-check.png")));
                } else {
                    drive.setIcon(new ImageIcon(MainFrame2.class.getResource("/my-drive.png")));
                }
            }
        });
        drive.setFocusPainted(false);
        drive.setSelected(true);
        drive.setIcon(new ImageIcon(MainFrame2.class.getResource("/my-drive-check.png")));
        drive.setBounds(512, 53, 140, 40);
        panel.add(drive);
        JLabel lblSelectEmailFormat = new JLabel("Select Email Format");
        lblSelectEmailFormat.setFont(new Font("Calibri", Font.PLAIN, 15));
        lblSelectEmailFormat.setBounds(21, 128, 122, 19);
        panel.add(lblSelectEmailFormat);
        // The order of these items defines the index stored in emailFormatSelected: 0 is EML, 1
        // EMLX, 2 MSG, 3 MBOX, 4 PST, 5 HTML and 6 PDF. Reordering or inserting items changes what
        // every reader of that index receives.
        emailTypeCB = new JComboBox();
        emailTypeCB.addItem("EML (RFC822 Standard)");
        emailTypeCB.addItem("EMLX (Apple Mail)");
        emailTypeCB.addItem("MSG (Microsoft Outlook)");
        emailTypeCB.addItem("MBOX (Apple Mail/Thunderbird)");
        emailTypeCB.addItem("PST (Microsoft Outlook)");
        emailTypeCB.addItem("HTML");
        emailTypeCB.addItem("PDF");
        emailTypeCB.setFont(new Font("Calibri", Font.BOLD, 15));
        emailTypeCB.setBounds(21, 162, 473, 28);
        panel.add(emailTypeCB);

        // Second bordered panel, holding the destination and temporary folder rows. It starts at y
        // 326, just below the first panel, which spans y 101 to 315.
        JPanel panel_1 = new JPanel();
        panel_1.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        panel_1.setBackground(Color.WHITE);
        panel_1.setBounds(37, 326, 729, 170);
        contentPane.add(panel_1);
        panel_1.setLayout(null);
        JLabel lblSelectD = new JLabel("Select Destination");
        lblSelectD.setFont(new Font("Calibri", Font.PLAIN, 15));
        lblSelectD.setBounds(20, 11, 113, 19);
        panel_1.add(lblSelectD);
        // init makes this field read-only, so after startup the browse button b1 is the only way
        // its text changes.
        pathTF = new JTextField();
        pathTF.setFont(new Font("Calibri", Font.PLAIN, 15));
        pathTF.setBounds(20, 41, 554, 28);
        panel_1.add(pathTF);
        pathTF.setColumns(10);
        JLabel lblTemporaryFolder = new JLabel("Temporary Folder");
        lblTemporaryFolder.setFont(new Font("Calibri", Font.PLAIN, 15));
        lblTemporaryFolder.setBounds(20, 94, 110, 19);
        panel_1.add(lblTemporaryFolder);
        tempFolderPathTF = new JTextField();
        tempFolderPathTF.setFont(new Font("Calibri", Font.PLAIN, 15));
        tempFolderPathTF.setColumns(10);
        tempFolderPathTF.setBounds(20, 122, 554, 28);
        panel_1.add(tempFolderPathTF);
        JButton b1 = new JButton("");
        b1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new chooser is built on each click. It starts on the user's Desktop and allows
                // only directories, so a file can't be picked as the destination.
                chooser = new JFileChooser();
                chooser.setCurrentDirectory(new File(System.getProperty("user.home") + File.separator + "Desktop"));
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setAcceptAllFileFilterUsed(false);
                if (chooser.showOpenDialog(MainFrame2.this) == JFileChooser.APPROVE_OPTION) {
                    // Appending an empty string turns the selected File into its path text. The
                    // exists check catches a typed-in name that doesn't exist, and in that case
                    // the field keeps its previous value.
                    File check = new File(chooser.getSelectedFile() + "");
                    if (check.exists()) {
                        pathTF.setText(chooser.getSelectedFile() + "");
                    } else {
                        JOptionPane.showMessageDialog(MainFrame2.this, "Invalid Path", "Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
        b1.setFocusPainted(false);
        b1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                b1.setIcon(new ImageIcon(MainFrame2.class.getResource("/browse-btn-hvr.png")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                b1.setIcon(new ImageIcon(MainFrame2.class.getResource("/browse-btn.png")));
            }
        });
        b1.setIcon(new ImageIcon(MainFrame2.class.getResource("/browse-btn.png")));
        b1.setBounds(608, 41, 100, 28);
        panel_1.add(b1);
        JButton b2 = new JButton("");
        b2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                chooser = new JFileChooser();
                // Same flow as b1, but the chooser starts in the JVM temporary directory, which is
                // also the default set in init.
                chooser.setCurrentDirectory(new File(System.getProperty("java.io.tmpdir")));
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                chooser.setAcceptAllFileFilterUsed(false);
                if (chooser.showOpenDialog(MainFrame2.this) == JFileChooser.APPROVE_OPTION) {
                    File check = new File(chooser.getSelectedFile() + "");
                    if (check.exists()) {
                        tempFolderPathTF.setText(chooser.getSelectedFile() + "");
                    } else {
                        JOptionPane.showMessageDialog(MainFrame2.this, "Invalid Path", "Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        });
        b2.setFocusPainted(false);
        b2.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                b2.setIcon(new ImageIcon(MainFrame2.class.getResource("/browse-btn-hvr.png")));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                b2.setIcon(new ImageIcon(MainFrame2.class.getResource("/browse-btn.png")));
            }
        });
        b2.setIcon(new ImageIcon(MainFrame2.class.getResource("/browse-btn.png")));
        b2.setBounds(608, 122, 100, 28);
        panel_1.add(b2);
        // Added after the bottom buttons (y 531 to 561, inside this bar's y 525 to 570), so, like
        // the top bars, it is painted behind them.
        JLabel bottom = new JLabel("");
        bottom.setIcon(new ImageIcon(MainFrame2.class.getResource("/bar.png")));
        bottom.setBounds(0, 525, 800, 45);
        contentPane.add(bottom);
        // Must stay the last call, since init reads and writes controls created above.
        init();

    }

    /**
     * Runs at the end of the constructor and must stay there: it uses userNameLabel, pathTF and
     * tempFolderPathTF, which only exist by then. It also needs lf.user and lf.store to be
     * non-null. Any failure to list folders ends the whole process.
     */
    public void init() {
        // toUpperCase uses the default locale, so the label shows the user name in capitals.
        userNameLabel.setText(lf.user.toUpperCase());
        selected = new ArrayList<>();
        treeNodes = new ArrayList<>();
        // The destination defaults to the user's Desktop and the temporary folder defaults to the
        // JVM temporary directory. Both fields are then made read-only, so only the browse buttons
        // can change them.
        String filePath = System.getProperty("user.home") + File.separator + "Desktop";
        pathTF.setText(filePath);
        pathTF.setEditable(false);
        tempFolderPathTF.setEditable(false);
        tempFolderPathTF.setText(System.getProperty("java.io.tmpdir"));
        try {
            // In JavaMail, the pattern "*" matches folders at every level below the default
            // folder, not just its direct children. getFullName gives each folder's whole
            // hierarchy path, so nested folders can be told apart.
            for (Folder folder : lf.store.getDefaultFolder().list("*")) {
                treeNodes.add(folder.getFullName());
            }
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            System.exit(1);
        } catch (MessagingException e) {
            e.printStackTrace();
            System.exit(2);
        }
    }

    /**
     * Depth-first walk that compares children by their toString text. A matching child is recorded
     * and not descended into, and later matches overwrite earlier ones, so lastNode ends at the
     * last match in visit order. For example, if A and B are both direct children named "Inbox", B
     * wins. With no match, lastNode keeps whatever it held before the call.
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
     * Copies the live control state into fields, so later readers see one consistent snapshot.
     * Each if/else is the same as assigning the toggle's isSelected result directly.
     */
    public void getSelectedItems() {
        if (email.isSelected()) {
            emailSelected = true;
        } else {
            emailSelected = false;
        }
        if (cal.isSelected()) {
            calSelected = true;
        } else {
            calSelected = false;
        }
        if (con.isSelected()) {
            conSelected = true;
        } else {
            conSelected = false;
        }
        if (drive.isSelected()) {
            driveSelected = true;
        } else {
            driveSelected = false;
        }
        // Index in the order the items were added in the constructor, from 0 to 6, or -1 if
        // nothing is selected.
        emailFormatSelected = emailTypeCB.getSelectedIndex();
        // Both texts are taken as they stand. Since the fields are read-only, they hold either the
        // defaults from init or a directory that existed when it was chosen.
        path = pathTF.getText();
        tempFolderPath = tempFolderPathTF.getText();
    }
}
