/*
 * Builds a modal Swing dialog where the user picks mail folders from a checkbox tree, chooses a
 * file naming option and may collect date ranges, then copies those choices into the parent
 * MainFrame2 when Apply is pressed. The constructor lays out every component with absolute bounds
 * and calls init() last, which fills the tree from mf.treeNodes through getTree() and search().
 * Those two methods share the lastNode field to find where each nested folder attaches. Apply
 * calls getNode() to rebuild mf.selectedModel from the checked paths before deciding whether the
 * dialog may close, while Close and the window close box set mf.saveState false instead.
 */
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JTextFieldDateEditor;

import it.cnr.imaa.essi.lablib.gui.checkboxtree.CheckboxTree;
import it.cnr.imaa.essi.lablib.gui.checkboxtree.TreeCheckingModel;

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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings({"unchecked", "rawtypes", "static-access"})
public class FilterDialog extends JDialog {

	private final JPanel contentPanel = new JPanel();
	private JTable dateTable;

	JCheckBox dateFilterCB;
	JLabel fromLabel, toLabel;
	JDateChooser fromCal, toCal;
	JButton addButton, removeButton;
	JLabel userName;
	CheckboxTree tree;
	JLabel namingConventionLabel;
	JComboBox namingConventionCB;
	DefaultTreeModel model;
	DefaultMutableTreeNode root;
	// Shared cursor between getTree() and search(): it holds the node most recently inserted at
	// top level or matched by search(), and getTree() attaches nested folders to it.
	DefaultMutableTreeNode lastNode;
	MainFrame2 mf;
	// One dd-MM-yyyy format serves both the add button, which turns picked dates into table
	// strings, and Apply, which parses those strings back into Date objects, so the two sides
	// always agree on the text layout.
	DateFormat df;
	DefaultTableModel tableModel;
	// The last range formatted by the add button; they are compared with existing rows to reject
	// duplicates.
	String from, to;

	// The parent must be a MainFrame2, because it is cast to one and its fields are read in init()
	// and written by every button that closes the dialog.
	public FilterDialog(Frame parent, boolean modal) {
		super(parent, modal);

		// Builds 86 spaces, one to start and 85 from the loop, so the version text sits far to the
		// right in the title bar.
		String pad = " ";
		for (int i = 0; i < 85; i++) {
			pad += " ";
		}
		this.setTitle(pad + "V20.0");

		ImageIcon img = new ImageIcon(LogInFrame.class.getResource("/main.png"));
		setIconImage(img.getImage());

		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {

				int i = JOptionPane.showConfirmDialog(FilterDialog.this, "Do you want to cancel the changes?",
						"Acme Gmail Backup Tool", JOptionPane.YES_NO_OPTION);
				// Cancelling marks mf.saveState false so the main frame does not keep these changes.
				if (i == JOptionPane.YES_OPTION) {
					mf.saveState = false;
					dispose();
				}
			}
		});
		// Without this the close box would dispose the dialog straight away; the window listener
		// above decides instead, after asking the user.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setResizable(false);
		// mf must be set before init() runs at the end of the constructor, since init() reads
		// mf.lf.user, mf.emailFormatSelected and mf.treeNodes.
		mf = (MainFrame2) parent;
		setBounds(100, 100, 570, 590);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBackground(Color.WHITE);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// With a null layout every component is placed only by its setBounds call, so each size
		// and position below is fixed in pixels.
		contentPanel.setLayout(null);

		final JButton apply = new JButton("");
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getNode() must run before the emptiness check below, because that check reads
				// mf.selectedModel.
				getNode();
				// The combo index is stored in every case, even when the combo was disabled in
				// init(); it then keeps its default of 0.
				mf.namingSelectedIndex = namingConventionCB.getSelectedIndex();
				if (dateFilterCB.isSelected()) {
					if (dateTable.getRowCount() != 0) {
						// Each row holds two strings written by the add button through df. They
						// are appended to mf.from and mf.to in row order, so the same index in
						// both lists forms one range.
						for (int i = 0; i < dateTable.getRowCount(); i++) {
							try {
								String tempFrom = dateTable.getValueAt(i, 0) + "";
								Date x = df.parse(tempFrom);
								mf.from.add(x);
								String tempTo = dateTable.getValueAt(i, 1) + "";
								Date y = df.parse(tempTo);
								mf.to.add(y);
							} catch (ParseException ex) {
								// A row whose text fails to parse is logged and the loop moves on
								// to the next row, so the dialog still closes.
								Logger.getLogger(FilterDialog.class.getName()).log(Level.SEVERE, null, ex);
							}
						}
						dispose();
					} else {
						JOptionPane.showMessageDialog(FilterDialog.this, "Please add date range",
								"Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
						// Returning keeps the dialog open so the user can add a range; nothing is
						// disposed.
						return;
					}
				} else {
					// The date-filter branch above closes without this folder check. Only the
					// non-date path requires mf.selectedModel to be non-empty after getNode().
					if (mf.emailSelected) {
						if (mf.selectedModel.isEmpty()) {
							JOptionPane.showMessageDialog(FilterDialog.this, "Please select folder(s)",
									"Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
						} else {
							dispose();
						}
					} else {
						dispose();
					}
				}
			}
		});
		// Swaps between the normal and hover images as the pointer enters and leaves; the same
		// pattern is used for every image button below.
		apply.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				apply.setIcon(new ImageIcon(MainFrame2.class.getResource("/apply-btn-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				apply.setIcon(new ImageIcon(MainFrame2.class.getResource("/apply-btn.png")));
			}
		});

		final JButton btnClose = new JButton("");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = JOptionPane.showConfirmDialog(FilterDialog.this, "Are you sure?", "Acme Gmail Backup Tool",
						JOptionPane.YES_NO_OPTION);
				if (i == JOptionPane.YES_OPTION) {
					mf.saveState = false;
					dispose();
				}
			}
		});
		btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close.png")));
		btnClose.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close-btn-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				btnClose.setIcon(new ImageIcon(MainFrame2.class.getResource("/close.png")));
			}
		});

		btnClose.setFocusPainted(false);
		btnClose.setBounds(310, 530, 80, 28);
		contentPanel.add(btnClose);

		userName = new JLabel("userName");
		userName.setForeground(Color.WHITE);
		userName.setFont(new Font("Calibri", Font.PLAIN, 15));
		userName.setBounds(45, 60, 288, 19);
		contentPanel.add(userName);
		apply.setFocusPainted(false);
		apply.setIcon(new ImageIcon(MainFrame2.class.getResource("/apply-btn.png")));
		apply.setBounds(206, 530, 80, 28);
		contentPanel.add(apply);

		JLabel user = new JLabel("");
		user.setIcon(new ImageIcon(MainFrame2.class.getResource("/user-mail.png")));
		user.setBounds(10, 56, 25, 25);
		contentPanel.add(user);

		// Swing paints components added earlier on top of those added later, so the bar images
		// added here sit behind the user name, the user icon and the buttons added above.
		JLabel top = new JLabel("");
		top.setIcon(new ImageIcon(LogInFrame.class.getResource("/topbar3.png")));
		top.setBounds(0, 0, 564, 45);
		contentPanel.add(top);

		JLabel top2 = new JLabel("");
		top2.setIcon(new ImageIcon(LogInFrame.class.getResource("/bar.png")));
		top2.setBounds(0, 45, 564, 45);
		contentPanel.add(top2);

		JLabel bottom = new JLabel("");
		bottom.setIcon(new ImageIcon(MainFrame2.class.getResource("/bar.png")));
		bottom.setBounds(0, 520, 564, 45);
		contentPanel.add(bottom);
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel.setBackground(Color.WHITE);
		panel.setBounds(10, 100, 539, 203);
		contentPanel.add(panel);
		panel.setLayout(null);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setBounds(10, 37, 513, 155);
		panel.add(scrollPane);

		tree = new CheckboxTree();
		scrollPane.setViewportView(tree);
		// Placeholder model only; init() replaces its root with a node named after the user.
		tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("root") {
		}));

		JLabel lblSelectFolder = new JLabel("Select Folder(s)");
		lblSelectFolder.setFont(new Font("Calibri", Font.PLAIN, 14));
		lblSelectFolder.setBounds(10, 11, 85, 17);
		panel.add(lblSelectFolder);

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_1.setBackground(Color.WHITE);
		panel_1.setBounds(10, 360, 539, 151);
		contentPanel.add(panel_1);
		panel_1.setLayout(null);

		dateFilterCB = new JCheckBox("Date Filter");
		// The six date controls start disabled and are enabled together only while this box is
		// ticked. Apply also reads this box to choose between the date path and the folder check.
		dateFilterCB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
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
		dateFilterCB.setFont(new Font("Calibri", Font.PLAIN, 14));
		dateFilterCB.setBackground(Color.WHITE);
		dateFilterCB.setBounds(6, 7, 85, 25);
		panel_1.add(dateFilterCB);

		addButton = new JButton("");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Date today;
				// A range is accepted only if both dates are picked, both lie before now, their
				// day strings differ and the end is strictly later than the start.
				if (fromCal.getDate() != null && toCal.getDate() != null) {
					today = new Date();

					// Formatting to dd-MM-yyyy drops the time of day, so two picks on the same day
					// give equal strings and fail the from.equals(to) test below, even if their
					// times differ.
					from = df.format(fromCal.getDate());
					to = df.format(toCal.getDate());
					boolean flag = true;
					if (today.after(fromCal.getDate()) && today.after(toCal.getDate())
							&& !(from.equals(to))) {
						if (toCal.getDate().after(fromCal.getDate())) {
							// Duplicates are found by exact string match on both columns, so a
							// range matching an existing row day for day is refused with a
							// message.
							for (int i = 0; i < dateTable.getRowCount(); i++) {
								String tempFrom = tableModel.getValueAt(i, 0) + "";
								String tempTo = tableModel.getValueAt(i, 1) + "";

								if (from.equals(tempFrom) && to.equals(tempTo)) {
									flag = false;
								}
							}
							if (flag) {
								tableModel.addRow(new Object[]{from, to});
							} else {
								JOptionPane.showMessageDialog(FilterDialog.this,
										"Selected Date range already exists", "Acme Gmail Backup Tool",
										JOptionPane.INFORMATION_MESSAGE);
							}

						} else {
							JOptionPane.showMessageDialog(FilterDialog.this,
									"Please select a valid date range", "Acme Gmail Backup Tool",
									JOptionPane.INFORMATION_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(FilterDialog.this, "Please select a valid date range",
								"Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(FilterDialog.this, "Please select date range",
							"Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});
		addButton.setFocusPainted(false);
		addButton.setIcon(new ImageIcon(MainFrame2.class.getResource("/add-btn.png")));
		addButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent arg0) {
				addButton.setIcon(new ImageIcon(MainFrame2.class.getResource("/add-btn-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				addButton.setIcon(new ImageIcon(MainFrame2.class.getResource("/add-btn.png")));
			}
		});

		addButton.setFocusPainted(false);
		addButton.setEnabled(false);
		addButton.setBounds(443, 60, 82, 31);
		panel_1.add(addButton);

		removeButton = new JButton("");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					if (dateTable.getRowCount() == 0) {
						JOptionPane.showMessageDialog(FilterDialog.this, "Table isn't containig any items",
								"Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
					} else {
						// getSelectedRows returns view indexes in ascending order. No sorter is
						// set on this table, so they equal model indexes.
						int rows[] = dateTable.getSelectedRows();
						if (rows.length != 0) {
							for (int i = 0; i < rows.length; i++) {
								// Each earlier removal shifts later rows up by one, so i is
								// subtracted. With rows {1, 3, 4} selected, this removes index 1,
								// then 3 - 1 = 2, then 4 - 2 = 2, which are the three rows
								// originally selected.
								tableModel.removeRow(rows[i] - i);
							}
						} else {
							JOptionPane.showMessageDialog(FilterDialog.this, "Please select date range to remove",
									"Acme Gmail Backup Tool", JOptionPane.INFORMATION_MESSAGE);
						}
					}
				} catch (Exception ex) {

					// Any exception from the removal is printed to standard output and the dialog
					// stays open.
					System.out.println(ex);

				}
			}
		});
		removeButton.setFocusPainted(false);
		removeButton.setIcon(new ImageIcon(MainFrame2.class.getResource("/remove-btn.png")));
		removeButton.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				removeButton.setIcon(new ImageIcon(MainFrame2.class.getResource("/remove-btn-hvr.png")));
			}

			public void mouseExited(MouseEvent e) {
				removeButton.setIcon(new ImageIcon(MainFrame2.class.getResource("/remove-btn.png")));
			}
		});
		removeButton.setFocusPainted(false);
		removeButton.setEnabled(false);
		removeButton.setBounds(443, 95, 82, 31);
		panel_1.add(removeButton);

		fromLabel = new JLabel("From :");
		fromLabel.setFont(new Font("Calibri", Font.PLAIN, 13));
		fromLabel.setEnabled(false);
		fromLabel.setBounds(109, 17, 46, 14);
		panel_1.add(fromLabel);

		fromCal = new JDateChooser();
		fromCal.setIcon(new ImageIcon(MainFrame2.class.getResource("/date-filter.png")));
		fromCal.setEnabled(false);
		fromCal.setBounds(154, 13, 110, 24);
		panel_1.add(fromCal);

		toCal = new JDateChooser();
		toCal.setIcon(new ImageIcon(MainFrame2.class.getResource("/date-filter.png")));
		toCal.setEnabled(false);
		toCal.setBounds(300, 11, 110, 24);
		panel_1.add(toCal);

		toLabel = new JLabel("To :");
		toLabel.setFont(new Font("Calibri", Font.PLAIN, 13));
		toLabel.setEnabled(false);
		toLabel.setBounds(274, 17, 29, 14);
		panel_1.add(toLabel);

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBounds(109, 51, 301, 85);
		panel_1.add(scrollPane_1);

		dateTable = new JTable();
		dateTable.setFont(new Font("Calibri", Font.PLAIN, 13));
		// Both columns report non-editable, so rows can only enter the table through the add
		// button, already in df format.
		dateTable.setModel(new DefaultTableModel(new Object[][]{}, new String[]{"Start Date", "End Date"}) {
			boolean[] columnEditables = new boolean[]{false, false};

			public boolean isCellEditable(int row, int column) {
				return columnEditables[column];
			}
		});
		dateTable.setFillsViewportHeight(true);
		scrollPane_1.setViewportView(dateTable);

		JPanel panel_2 = new JPanel();
		panel_2.setLayout(null);
		panel_2.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_2.setBackground(Color.WHITE);
		panel_2.setBounds(10, 310, 539, 45);
		contentPanel.add(panel_2);

		namingConventionLabel = new JLabel("Naming Convention");
		namingConventionLabel.setFont(new Font("Calibri", Font.PLAIN, 14));
		namingConventionLabel.setBounds(6, 15, 110, 17);
		panel_2.add(namingConventionLabel);

		// Apply stores the selected position as mf.namingSelectedIndex, so the order of these four
		// items sets the index each option maps to.
		namingConventionCB = new JComboBox();
		namingConventionCB.addItem("Subject");
		namingConventionCB.addItem("Subject+Date(dd-mm-yyyy)");
		namingConventionCB.addItem("Subject+From");
		namingConventionCB.addItem("AutoIncrement");
		namingConventionCB.setFont(new Font("Calibri", Font.BOLD, 14));
		namingConventionCB.setBounds(147, 12, 263, 23);
		panel_2.add(namingConventionCB);

		// init() reads fromCal, toCal, tree, dateTable, userName and namingConventionCB, so it
		// must run after all of them are created.
		init();

	}

	// Runs once, at the end of the constructor. It locks the date fields, sets the user label,
	// fills the folder tree and caches the table model used by the add and remove buttons.
	public void init() {
		// With the text editors read-only, dates can only come from the calendar pop-ups, which
		// gives the add button Date objects or null.
		JTextFieldDateEditor editor = (JTextFieldDateEditor) fromCal.getDateEditor();
		editor.setEditable(false);
		JTextFieldDateEditor editor2 = (JTextFieldDateEditor) toCal.getDateEditor();
		editor2.setEditable(false);

		userName.setText(mf.lf.user);

		// For these two format values the naming convention does not apply, so its label and combo
		// are greyed out.
		if (mf.emailFormatSelected == 4 || mf.emailFormatSelected == 3) {
			namingConventionLabel.setEnabled(false);
			namingConventionCB.setEnabled(false);
		}
		df = new SimpleDateFormat("dd-MM-yyyy");
		model = (DefaultTreeModel) tree.getModel();

		root = new DefaultMutableTreeNode(mf.lf.user);
		// This replaces the placeholder root set when tree was built. The root shows the user
		// name.
		model.setRoot(root);
		// Folders are added in list order. A nested name finds its parent by label in the tree
		// built so far, so each parent folder must come before its children in mf.treeNodes.
		for (int i = 0; i < mf.treeNodes.size(); i++) {
			getTree(mf.treeNodes.get(i));
		}

		tableModel = (DefaultTableModel) dateTable.getModel();

		// Row 0 is the root, so expanding it shows the top-level folders at once.
		tree.expandRow(0);
	}

	// Adds one folder to the tree. A name without a slash becomes a new top-level node; a name
	// with slashes is split, and only its last two parts are used.
	public void getTree(String folderName) {

		DefaultMutableTreeNode node = null;
		// For "A/B/C" the parts are A, B and C. C becomes the new child, and search() looks for an
		// existing node labelled B anywhere under the root.
		if (folderName.contains("/")) {
			String[] parts = folderName.split("/");

			DefaultMutableTreeNode child = new DefaultMutableTreeNode(parts[parts.length - 1]);
			DefaultMutableTreeNode par = new DefaultMutableTreeNode(parts[parts.length - 2]);
			// search() returns nothing; it leaves its match in lastNode, which the next line then
			// uses as the parent.
			search(root, par);
			lastNode.add(child);
		} else {
			// insertNodeInto notifies the tree model, so the new top-level folder shows at once.
			// It also becomes lastNode for any later lookup.
			node = new DefaultMutableTreeNode(folderName);
			model.insertNodeInto(node, root, root.getChildCount());
			lastNode = node;
		}
	}

	// Depth-first walk over every descendant of rootNode, comparing labels through toString(). A
	// matching node is not searched below, but its siblings and their subtrees still are.
	public void search(DefaultMutableTreeNode rootNode, DefaultMutableTreeNode searchNode) {

		for (int i = 0; i < rootNode.getChildCount(); i++) {
			if (rootNode.getChildAt(i).toString().equals(searchNode.toString())) {
				// Later matches overwrite earlier ones, so when two nodes share a label, the last
				// one reached in this walk becomes lastNode.
				lastNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			} else {
				search((DefaultMutableTreeNode) rootNode.getChildAt(i), searchNode);
			}
		}

	}

	// Clears mf.selected and mf.selectedModel, then refills only selectedModel with one entry per
	// checked path in the checking model.
	public void getNode() {
		mf.selected.clear();
		mf.selectedModel.clear();
		TreeCheckingModel checkingModel = tree.getCheckingModel();
		TreePath[] tp = checkingModel.getCheckingPaths();
		for (TreePath t : tp) {
			String path = t.toString();
			// TreePath.toString gives a bracketed, comma-separated list. For "[user, Inbox]",
			// which has 13 characters, substring(1) leaves "user, Inbox]" and substring(0, 11)
			// then drops the closing bracket, giving "user, Inbox", with the root label first.
			mf.selectedModel.addElement(t.toString().substring(1).substring(0, path.length() - 2));
		}

	}
}
