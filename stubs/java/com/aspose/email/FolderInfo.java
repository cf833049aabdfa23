// Stand-in for Aspose.Email's FolderInfo: only the members this project calls; a folder of the plain
// PersonalStorage stand-in, holding its items as the text the PersonalStorage writes.
package com.aspose.email;

import java.util.ArrayList;
import java.util.List;

public class FolderInfo {
	private final String name;
	private final FolderInfo parent;
	private final List<FolderInfo> subFolders = new ArrayList<FolderInfo>();
	private final List<String> items = new ArrayList<String>();

	FolderInfo(String name, FolderInfo parent) {
		this.name = name;
		this.parent = parent;
	}

	public FolderInfo addSubFolder(String name) {
		FolderInfo f = new FolderInfo(name, this);
		subFolders.add(f);
		return f;
	}

	public FolderInfoCollection getSubFolders() {
		FolderInfoCollection c = new FolderInfoCollection();
		c.addAll(subFolders);
		return c;
	}

	public String getDisplayName() {
		return name;
	}

	// The names from the root down, joined with "\", e.g. "Top of Personal Folders\Inbox\Work".
	public String retrieveFullPath() {
		return parent == null ? name : parent.retrieveFullPath() + "\\" + name;
	}

	public void addMessage(MapiMessage msg) {
		items.add(msg.toText());
	}

	public void addMapiMessageItem(MapiContact contact) {
		items.add(contact.toText());
	}

	void write(StringBuilder sb, String indent) {
		sb.append(indent).append("Folder: ").append(name).append('\n');
		for (String item : items)
			for (String line : item.split("\n", -1))
				sb.append(indent).append('\t').append(line).append('\n');
		for (FolderInfo f : subFolders)
			f.write(sb, indent + "\t");
	}
}
