// Stand-in for Aspose.Email's Attachment: only the members this project calls, over a javax.mail part.
package com.aspose.email;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.Part;

public class Attachment {
	private final String name;
	private final Part part;

	Attachment(String name, Part part) {
		this.name = name;
		this.part = part;
	}

	public String getName() {
		return name;
	}

	/** Writes the decoded content to path. */
	public void save(String path) throws Exception {
		try (OutputStream os = new FileOutputStream(path)) {
			copy(os);
		}
	}

	byte[] bytes() throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(bos);
		return bos.toByteArray();
	}

	private void copy(OutputStream os) throws Exception {
		try (InputStream is = part.getInputStream()) {
			is.transferTo(os);
		}
	}
}
