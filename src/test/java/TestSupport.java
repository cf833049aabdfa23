import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helpers: accounts and mail on the IMAP stand-in, and driving the windows as a user does
 * (the stand-ins must be running: stubs/start.sh).
 */
class TestSupport {

	static final String USERS = "/tmp/datakeep-stubs/imap/users";
	static final String PASSWORD = "secret";
	static final AtomicInteger COUNT = new AtomicInteger();

	/** A new account on the IMAP stand-in, such as t1a2b@gmail.com, with password PASSWORD. */
	static String newAccount(String domain) throws IOException {
		String user = "t" + Long.toString(System.nanoTime(), 36) + COUNT.incrementAndGet() + "@" + domain;
		try (FileWriter w = new FileWriter(USERS, true)) {
			w.write(user + ":{PLAIN}" + PASSWORD + "\n");
		}
		// Dovecot looks at its user file at most once a second.
		try {
			Thread.sleep(1100);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return user;
	}

	static Store connect(String user) throws Exception {
		Store store = Session.getInstance(System.getProperties()).getStore("imaps");
		store.connect("imap.gmail.com", user, PASSWORD);
		return store;
	}

	/** Appends the messages to the folder (created with its parents when missing). */
	static void append(String user, String folderName, Message... messages) throws Exception {
		try (Store store = connect(user)) {
			Folder folder = store.getFolder(folderName);
			if (!folder.exists()) {
				folder.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS);
			}
			folder.appendMessages(messages);
		}
	}

	static MimeMessage message(String from, String to, String subject, String body, Date date, String attachmentName)
			throws Exception {
		MimeMessage m = new MimeMessage(Session.getInstance(new Properties()));
		m.setFrom(new InternetAddress(from));
		m.setRecipients(Message.RecipientType.TO, to);
		m.setSubject(subject);
		m.setSentDate(date);
		if (attachmentName == null) {
			m.setText(body);
		} else {
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body);
			mp.addBodyPart(text);
			MimeBodyPart att = new MimeBodyPart();
			att.setText("content of " + attachmentName);
			att.setFileName(attachmentName);
			att.setDisposition(MimeBodyPart.ATTACHMENT);
			mp.addBodyPart(att);
			m.setContent(mp);
		}
		m.saveChanges();
		return m;
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Runs r on the event thread without waiting, as a click does (it may open a modal dialog). */
	static void later(Runnable r) {
		EventQueue.invokeLater(r);
	}

	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 120_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	/** The showing window of the given type. */
	static <T extends Window> T window(Class<T> type) throws InterruptedException {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor("a " + type.getSimpleName(), () -> {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()) {
					found.set(type.cast(w));
					return true;
				}
			}
			return false;
		});
		return found.get();
	}

	/** The option pane of a showing message or confirm dialog whose text contains text. */
	static JOptionPane optionPane(String text) throws InterruptedException {
		AtomicReference<JOptionPane> found = new AtomicReference<>();
		waitFor("a dialog saying " + text, () -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane p = find(((JDialog) w).getContentPane(), JOptionPane.class);
					if (p != null && String.valueOf(p.getMessage()).contains(text)) {
						found.set(p);
						return true;
					}
				}
			}
			return false;
		});
		return found.get();
	}

	/**
	 * Answers the dialog saying text: JOptionPane.YES_OPTION, NO_OPTION or OK_OPTION, once it has
	 * shown for a moment, as a user does: answered at once, a modal dialog shown from a worker
	 * thread can leave that thread waiting.
	 */
	static void answer(String text, int option) throws Exception {
		JOptionPane p = optionPane(text);
		Thread.sleep(300);
		onEdt(() -> {
			p.setValue(option);
			return null;
		});
	}

	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				T t = find(child, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Starts the program as ActivationFrame does and logs in; returns the login window. */
	static LogInFrame startAndLogIn(String user, String password) throws Exception {
		ActivationFrame.main(new String[0]);
		LogInFrame lf = window(LogInFrame.class);
		onEdt(() -> {
			lf.userTF.setText(user);
			lf.passTF.setText(password);
			return null;
		});
		later(lf.btnLogIn::doClick);
		return lf;
	}

	/** Logs in as user and returns the main window. */
	static MainFrame logIn(String user) throws Exception {
		startAndLogIn(user, PASSWORD);
		return window(MainFrame.class);
	}

	/** Closes every window, so the next test starts from the beginning. */
	static void closeAll() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}
}
