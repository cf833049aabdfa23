/*
 * Covers the login window and the parts of MainFrame reached right after it: the folder tree built
 * from the account's folders, logout and the About dialog. TestSupport creates the accounts and
 * windows. child is a tree lookup also used by AccountCopyTest, and button finds a button by its
 * icon.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Start, log in, card1's folder tree, logout and About. */
class LoginTest {

	@AfterEach
	void close() throws Exception {
		TestSupport.closeAll();
	}

	@Test
	void goodLoginOpensMainFrameWithTheAccountsFolders() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		// A nested Gmail folder, so the tree must show [Gmail] with Sent Mail under it.
		TestSupport.append(user, "[Gmail]/Sent Mail",
				TestSupport.message(user, "x@gmail.com", "sent", "body", new java.util.Date(), null));
		MainFrame mf = TestSupport.logIn(user);
		// The login window is hidden from the worker thread, so the test waits for that to happen.
		TestSupport.waitFor("the login window to hide", () -> !mf.lf.isShowing());
		assertEquals(user, mf.userLabel.getText());

		TestSupport.onEdt(() -> {
			mf.btnNext.doClick();
			return null;
		});
		assertEquals(1, mf.cardNo);
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) mf.tree.getModel().getRoot();
		DefaultMutableTreeNode gmail = child(root, "[Gmail]");
		assertEquals("Sent Mail", gmail.getChildAt(0).toString());
		child(root, "INBOX");
		// The whole tree starts checked: root, INBOX, [Gmail] and Sent Mail.
		assertEquals(4, mf.tree.getCheckingPaths().length);
	}

	@Test
	void wrongPasswordStaysOnTheLoginWindow() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		// A wrong password keeps the window showing and leaves store null, since store is assigned
		// only after connect succeeds.
		LogInFrame lf = TestSupport.startAndLogIn(user, "wrong");
		TestSupport.answer("Authentication Error", JOptionPane.OK_OPTION);
		assertTrue(lf.isShowing());
		assertEquals(null, lf.store);
	}

	@Test
	void emptyFieldOrBadAddressIsRefused() throws Exception {
		// An empty address draws the fill-all message before any network call; after that, an
		// address without '@' fails the pattern.
		LogInFrame lf = TestSupport.startAndLogIn("", "pw");
		TestSupport.answer("Please fill all the fields", JOptionPane.OK_OPTION);
		TestSupport.onEdt(() -> {
			lf.userTF.setText("not-an-address");
			return null;
		});
		TestSupport.later(lf.btnLogIn::doClick);
		TestSupport.answer("Please enter a valid email address", JOptionPane.OK_OPTION);
		assertTrue(lf.isShowing());
	}

	@Test
	void logoutDeletesTheTokenFileAndOpensTheLoginWindow() throws Exception {
		String user = TestSupport.newAccount("gmail.com");
		MainFrame mf = TestSupport.logIn(user);
		// A token file at the path googleSignIn uses off Windows; logout must delete it.
		File json = new File(System.getProperty("user.home") + "/Library/Application Support/" + mf.dialogTitle + "/"
				+ user + ".json");
		json.getParentFile().mkdirs();
		Files.writeString(json.toPath(), "{}");

		TestSupport.later(mf.logOut::doClick);
		TestSupport.answer("Do you want to log out?", JOptionPane.YES_OPTION);
		TestSupport.waitFor("MainFrame to close", () -> !mf.isDisplayable());
		assertFalse(json.exists());
		assertTrue(TestSupport.window(LogInFrame.class).isShowing());
	}

	@Test
	void aboutShowsTheDemoEdition() throws Exception {
		MainFrame mf = TestSupport.logIn(TestSupport.newAccount("gmail.com"));
		// Found by its icon file name.
		AbstractButton about = button(mf.getContentPane(), "about-btn2.png");
		TestSupport.later(about::doClick);
		AboutDialog ad = TestSupport.window(AboutDialog.class);
		assertEquals("Demo", ad.version.getText());
	}

	/**
	 * Throws instead of returning null, so every lookup also asserts that the node exists.
	 */
	static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i).toString().equals(name)) {
				return (DefaultMutableTreeNode) parent.getChildAt(i);
			}
		}
		throw new AssertionError(name + " not under " + parent);
	}

	/** The button whose icon is the named image. */
	static AbstractButton button(Container c, String image) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && ((AbstractButton) child).getIcon() instanceof ImageIcon
					&& ((ImageIcon) ((AbstractButton) child).getIcon()).getDescription().endsWith(image)) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, image);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
