// Stand-in for Chilkat's CkCache: only the members this project calls. Each entry is a file under
// the root, named by the SHA-1 of its key: an "Expire:" line (or "never"), an "ETag:" line, then
// the text.
package com.chilkatsoft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.codec.digest.DigestUtils;

public class CkCache {
	private File root;
	private int level;

	/** Only level 0 (every entry directly under the root) is kept. */
	public void put_Level(int level) {
		this.level = level;
	}

	public void AddRoot(String path) {
		root = new File(path);
	}

	/** Deletes every entry under the root and returns how many were deleted. */
	public int DeleteAll() {
		int n = 0;
		File[] files = root == null ? null : root.listFiles();
		for (int k = 0; files != null && k < files.length; k++) {
			n += files[k].isFile() && files[k].delete() ? 1 : 0;
		}
		return n;
	}

	public boolean SaveTextDt(String key, CkDateTime expire, String eTag, String text) {
		return save(key, expire.time.toString(), eTag, text);
	}

	public boolean SaveTextNoExpire(String key, String eTag, String text) {
		return save(key, "never", eTag, text);
	}

	private boolean save(String key, String expire, String eTag, String text) {
		if (root == null || level != 0 || key == null) {
			return false;
		}
		try {
			root.mkdirs();
			String s = "Expire: " + expire + "\nETag: " + eTag + "\n" + (text == null ? "" : text);
			Files.write(new File(root, DigestUtils.sha1Hex(key)).toPath(), s.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
