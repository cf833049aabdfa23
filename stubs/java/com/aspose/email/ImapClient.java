// Stand-in for Aspose.Email's ImapClient: only the members this project calls, over javax.mail "imaps".
package com.aspose.email;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Properties;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.StoreClosedException;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMessage;

import com.sun.mail.imap.IMAPFolder;

public class ImapClient {
	private String host, username, password;
	private int port = 993, timeout;
	private Store store;
	private IMAPFolder selected;

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	// Milliseconds for connecting and for each read; used from the next connection on.
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	// The stand-in always speaks IMAP over TLS from the first byte ("imaps"), as every caller asks.
	public void setSecurityOptions(int options) {
	}

	// The stand-in always logs in with the user name and password that were set.
	public boolean getUseDefaultCredentials() {
		return false;
	}

	// Connects and logs in anew; a failed login throws.
	public void createConnection() {
		try {
			if (store != null)
				store.close();
		} catch (Exception e) {
		}
		store = null;
		selected = null;
		try {
			// The system properties stay in force (e.g. mail.imaps.ssl.trust); the timeout is added on top.
			Properties props = new Properties(System.getProperties());
			if (timeout > 0) {
				props.setProperty("mail.imaps.timeout", String.valueOf(timeout));
				props.setProperty("mail.imaps.connectiontimeout", String.valueOf(timeout));
			}
			Store s = Session.getInstance(props).getStore("imaps");
			s.connect(host, port, username, password);
			store = s;
		} catch (Exception e) {
			throw fail(e);
		}
	}

	private Store store() {
		if (store == null || !store.isConnected())
			createConnection();
		return store;
	}

	// Every folder under the root matching the IMAP LIST pattern, by full name ("/" nested as on the server).
	public ImapFolderInfoCollection listFolders(String pattern) {
		try {
			ImapFolderInfoCollection list = new ImapFolderInfoCollection();
			for (Folder f : store().getDefaultFolder().list(pattern))
				list.add(new ImapFolderInfo(f.getFullName()));
			return list;
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public boolean existFolder(String name) {
		try {
			return store().getFolder(name).exists();
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// Creates the folder and any missing parent of a "/" nested name.
	public void createFolder(String name) {
		try {
			String path = null;
			for (String part : name.split("/")) {
				path = path == null ? part : path + "/" + part;
				Folder f = store().getFolder(path);
				if (!f.exists() && !f.create(Folder.HOLDS_MESSAGES | Folder.HOLDS_FOLDERS))
					throw new IOException("Cannot create folder " + path);
			}
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public void selectFolder(String name) {
		try {
			if (selected != null && selected.isOpen())
				selected.close(false);
			selected = null;
			IMAPFolder f = (IMAPFolder) store().getFolder(name);
			f.open(Folder.READ_WRITE);
			selected = f;
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// The messages of the selected folder, each known by its IMAP UID.
	public ImapMessageInfoCollection listMessages() {
		try {
			Message[] msgs = selected.getMessages();
			FetchProfile fp = new FetchProfile();
			fp.add(UIDFolder.FetchProfileItem.UID);
			selected.fetch(msgs, fp);
			ImapMessageInfoCollection list = new ImapMessageInfoCollection();
			for (Message m : msgs)
				list.add(new ImapMessageInfo(String.valueOf(selected.getUID(m))));
			return list;
		} catch (Exception e) {
			throw fail(e);
		}
	}

	private Message byUid(String uid) throws Exception {
		Message m = selected.getMessageByUID(Long.parseLong(uid));
		if (m == null)
			throw new IOException("No message with UID " + uid + " in " + selected.getFullName());
		return m;
	}

	public MailMessage fetchMessage(String uid) {
		try {
			// A copy, so the message stays whole after the folder or connection is closed.
			return new MailMessage(new MimeMessage((MimeMessage) byUid(uid)));
		} catch (Exception e) {
			throw fail(e);
		}
	}

	public void appendMessage(String folder, MailMessage msg) {
		try {
			store().getFolder(folder).appendMessages(new Message[] { msg.toMimeMessage() });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// Removes the message from the selected folder at once (UID EXPUNGE of that message only).
	public void deleteMessage(String uid) {
		try {
			Message m = byUid(uid);
			m.setFlag(Flags.Flag.DELETED, true);
			selected.expunge(new Message[] { m });
		} catch (Exception e) {
			throw fail(e);
		}
	}

	// A lost connection becomes OperationCanceledException, a read that timed out TimeoutException.
	private static RuntimeException fail(Exception e) {
		if (e instanceof RuntimeException)
			return (RuntimeException) e;
		for (Throwable t = e; t != null; t = t.getCause())
			if (t instanceof SocketTimeoutException)
				return new TimeoutException(e.getMessage(), e);
		for (Throwable t = e; t != null; t = t.getCause())
			if (t instanceof FolderClosedException || t instanceof StoreClosedException || t instanceof java.net.SocketException)
				return new OperationCanceledException(e.getMessage(), e);
		return new IllegalStateException(e.getMessage(), e);
	}
}
