/*
 * Runs one export job on its own thread. It prepares the output folder and the status table, then
 * runs the chosen email exporter and the calendar, contact and drive threads one after another,
 * joining each before the next starts. The index of mf.emailFormatCB picks the email exporter in
 * getEmails. Index 4 also creates the PersonalStorage that PstFormat fills, and it is disposed
 * after all the threads finish. Each later step runs only while mf.state is true and the account
 * is paid or mf.totalFileCount is under 25. At the end it reports the output folder and returns
 * the frame to its first card.
 */
import com.aspose.email.PersonalStorage;

import java.awt.CardLayout;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class SavingThread extends Thread {
	
	MainFrame mf;
	DefaultTableModel tableModel;
	int totalFileCount;
	
	/**
	 * Kept as fields so run can join each thread before starting the next.
	 */
	Thread emailThread;
	Thread calThread;
	Thread conThread;
	Thread driveThread;
	
	/**
	 * Suffix counter used to find a free output folder name.
	 */
	int num=0;
	public SavingThread(MainFrame mfThis) {

		mf = mfThis;
		tableModel = (DefaultTableModel) mf.statusTable.getModel();
		mf.totalFileCount = 0;
		mf.stopButton.setEnabled(false);
	}
	
	public void run() {
		
		File mainFolder = null;
		// Indexes 9 to 13 (EmailAccountUpload and ThunderbirdFormat in getEmails) make no output
		// folder, so mf.mainFolderPath keeps its earlier value. Calendar, contacts and drive are
		// unticked for these indexes.
		if(mf.emailFormatCB.getSelectedIndex()!=9 && mf.emailFormatCB.getSelectedIndex()!=10 && mf.emailFormatCB.getSelectedIndex()!=11 && mf.emailFormatCB.getSelectedIndex()!=12 && mf.emailFormatCB.getSelectedIndex()!=13) {
		    /** make main folder where all will do saves */
			mainFolder = new File(mf.folderPath.getText() + File.separator + mf.lf.user);
			// If the folder exists, tries user(1), user(2) and so on until a free name is found.
			while (mainFolder.exists()) {
				num++;
				mainFolder = new File(mf.folderPath.getText() + File.separator + mf.lf.user + "("+num+")");
			}
			
			mainFolder.mkdirs();
			mf.mainFolderPath = mainFolder.getAbsolutePath();
		}else {
			mf.con.setSelected(false);
			mf.cal.setSelected(false);
			mf.drive.setSelected(false);
		}
		mf.folderTF.setText(mf.mainFolderPath);

		mf.pb.setVisible(true);
		mf.fileNameLabel.setVisible(true);
		mf.status.setText("Downloading");
		mf.state = true;

		if (mf.emailFormatCB.getSelectedIndex() == 4) {
			// The PST is named after the user inside the new output folder, and its display name
			// is set to the user.
			mf.pst = PersonalStorage.create(mf.mainFolderPath + File.separator + mf.lf.user + ".pst", 0);
			mf.pst.getStore().changeDisplayName(mf.lf.user);
		}

		// Rows 0 to 3 of the table are email, calendar, contacts and drive; each starts as "
		// Pending" or " X" with a count of 0.
		if (mf.email.isSelected() == true) {
			tableModel.setValueAt(" Pending", 0, 1);
			tableModel.setValueAt(0, 0, 2);
		} else {
			tableModel.setValueAt(" X", 0, 1);
			tableModel.setValueAt(0, 0, 2);
		}

		if (mf.cal.isSelected() == true) {
			tableModel.setValueAt(" Pending", 1, 1);
			tableModel.setValueAt(0, 1, 2);
		} else {
			tableModel.setValueAt(" X", 1, 1);
			tableModel.setValueAt(0, 1, 2);
		}
		if (mf.con.isSelected() == true) {
			tableModel.setValueAt(" Pending", 2, 1);
			tableModel.setValueAt(0, 2, 2);
		} else {
			tableModel.setValueAt(" X", 2, 1);
			tableModel.setValueAt(0, 2, 2);
		}
		if (mf.drive.isSelected() == true) {
			tableModel.setValueAt(" Pending", 3, 1);
			tableModel.setValueAt(0, 3, 2);
		} else {
			tableModel.setValueAt(" X", 3, 1);
			tableModel.setValueAt(0, 3, 2);
		}

		if (mf.email.isSelected() == true) {
			getEmails();
			try {
				// Waits for the email exporter so the totalFileCount check below sees its result.
				emailThread.join();
			} catch (Exception e) {
				mf.lf.logger.warning(e.getMessage());
			}
		}
		
		// A stop from the email step sets mf.state false, which skips this step and the ones after
		// it.
		if((mf.cal.isSelected() == true) && mf.state && (mf.lf.paid || mf.totalFileCount<25)) {
			calThread = new CalendarThread(mf);
			calThread.start();
			try {
				calThread.join();
			} catch (Exception e) {
				mf.lf.logger.warning(e.getMessage());
			}
		}
			
		if (mf.con.isSelected() == true && mf.state && (mf.lf.paid || mf.totalFileCount<25)) {
			conThread = new ContactThread(mf);
			conThread.start();
			try {
				conThread.join();
			} catch (Exception e) {
				mf.lf.logger.warning(e.getMessage());
			}
		}
			
		if (mf.drive.isSelected() == true && mf.state && (mf.lf.paid || mf.totalFileCount<25)) {
			driveThread = new DriveThread(mf);
			driveThread.start();
			try {
				driveThread.join();
			} catch (Exception e) {
				mf.lf.logger.warning(e.getMessage());
			}
		}
		
		if (mf.emailFormatCB.getSelectedIndex() == 4 ) {
			try {
				// Disposed only after every thread has joined, since PstFormat writes into it.
				mf.pst.dispose();
			} catch (Exception e2) {
				mf.lf.logger.warning(e2.getMessage());
			}
		}
		
		JOptionPane.showMessageDialog(mf, "<html><body><p style='width: 200px;'>All files saved successfully at " + mf.mainFolderPath + "</p></body></html>",
				mf.dialogTitle, JOptionPane.INFORMATION_MESSAGE, new ImageIcon(Saving.class.getResource("/check.png")));
		
		mf.lf.logger.info("Location : " +mf.mainFolderPath +System.lineSeparator()+"====================================================================");
		
		
		// Returns the frame to its first card and resets the frame through mf.init_0().
		CardLayout cardLayout = (CardLayout) mf.cardPanel.getLayout();
		cardLayout.show(mf.cardPanel, "card0");
		mf.init_0();
    }

	public void getEmails() {

		// Indexes 9 to 12 all start EmailAccountUpload; an index outside 0 to 14 starts nothing.
		switch (mf.emailFormatCB.getSelectedIndex()) {
		case 0:
			emailThread = new EmlFormat(mf);
			emailThread.start();
			break;
		case 1:
			emailThread = new EmlxFormat(mf);
			emailThread.start();
			break;
		case 2:
			emailThread = new MsgFormat(mf);
			emailThread.start();
			break;
		case 3:
			emailThread = new MboxFormat(mf);
			emailThread.start();
			break;
		case 4:
			emailThread = new PstFormat(mf);
			emailThread.start();
			break;
		case 5:
			emailThread = new HtmlFormat(mf);
			emailThread.start();
			break;
		case 6:
			emailThread = new PdfFormat(mf);
			emailThread.start();
			break;
		case 7:
			emailThread = new MhtFormat(mf);
			emailThread.start();
			break;
		case 8:
			emailThread = new TxtFormat(mf);
			emailThread.start();
			break;
		case 9:
			emailThread = new EmailAccountUpload(mf);
			emailThread.start();
			break;
		case 10:
			emailThread = new EmailAccountUpload(mf);
			emailThread.start();
			break;
		case 11:
			emailThread = new EmailAccountUpload(mf);
			emailThread.start();
			break;
		case 12:
			emailThread = new EmailAccountUpload(mf);
			emailThread.start();
			break;
		case 13:
			emailThread = new ThunderbirdFormat(mf);
			emailThread.start();
			break;
		case 14:
			emailThread = new ZimbraFormat(mf);
			emailThread.start();
			break;
		}
	}

	
	
}
