// Stand-in for Aspose.Email's PersonalStorage: only the members this project calls. No served package writes
// the Outlook PST format, so this is a plain stand-in: it keeps the folder tree in memory and, on dispose,
// writes it to the .pst path as plain UTF-8 text, each folder's items under it and subfolders indented
// under their parent folder.
package com.aspose.email;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class PersonalStorage {
	private final String path;
	private final MessageStore store = new MessageStore();
	private final FolderInfo root = new FolderInfo("Top of Personal Folders", null);
	private final Map<Integer, FolderInfo> predefined = new HashMap<Integer, FolderInfo>();

	private PersonalStorage(String path) {
		this.path = path;
	}

	// The version is not used: the stand-in has one plain form.
	public static PersonalStorage create(String path, int version) {
		return new PersonalStorage(path);
	}

	public MessageStore getStore() {
		return store;
	}

	public FolderInfo getRootFolder() {
		return root;
	}

	// A folder under the root that getPredefinedFolder finds again by its type.
	public FolderInfo createPredefinedFolder(String name, int type) {
		FolderInfo f = root.addSubFolder(name);
		predefined.put(type, f);
		return f;
	}

	public FolderInfo getPredefinedFolder(int type) {
		return predefined.get(type);
	}

	public void dispose() {
		StringBuilder sb = new StringBuilder("Personal Storage: ").append(store.displayName).append('\n');
		root.write(sb, "");
		try {
			Files.write(Paths.get(path), sb.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static class MessageStore {
		private String displayName = "";

		public void changeDisplayName(String name) {
			displayName = name;
		}
	}
}
