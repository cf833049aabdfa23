// Stand-in for Chilkat's CkTar: only the members this project calls, over commons-compress.
// Each directory root is stored with paths relative to that root.
package com.chilkatsoft;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

public class CkTar {
	private final List<File> roots = new ArrayList<>();
	private String format = "gnu";

	/** No unlock code is needed here, so the component is always usable. */
	public boolean UnlockComponent(String code) {
		return true;
	}

	/** "gnu" writes GNU long names; "pax" writes POSIX (pax) headers; "ustar" refuses long names. */
	public void put_WriteFormat(String f) {
		format = f;
	}

	public boolean AddDirRoot(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return false;
		}
		roots.add(dir);
		return true;
	}

	public boolean WriteTarGz(String path) {
		try (OutputStream out = new FileOutputStream(path);
				TarArchiveOutputStream tar = new TarArchiveOutputStream(new GzipCompressorOutputStream(out))) {
			boolean gnu = "gnu".equalsIgnoreCase(format);
			boolean pax = "pax".equalsIgnoreCase(format);
			tar.setLongFileMode(gnu ? TarArchiveOutputStream.LONGFILE_GNU
					: pax ? TarArchiveOutputStream.LONGFILE_POSIX : TarArchiveOutputStream.LONGFILE_ERROR);
			tar.setBigNumberMode(gnu ? TarArchiveOutputStream.BIGNUMBER_STAR
					: pax ? TarArchiveOutputStream.BIGNUMBER_POSIX : TarArchiveOutputStream.BIGNUMBER_ERROR);
			for (File root : roots) {
				add(tar, root, "");
			}
			tar.finish();
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}

	private void add(TarArchiveOutputStream tar, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		for (int k = 0; files != null && k < files.length; k++) {
			String name = prefix + files[k].getName();
			tar.putArchiveEntry(new TarArchiveEntry(files[k], files[k].isDirectory() ? name + "/" : name));
			if (files[k].isFile()) {
				Files.copy(files[k].toPath(), tar);
			}
			tar.closeArchiveEntry();
			if (files[k].isDirectory()) {
				add(tar, files[k], name + "/");
			}
		}
	}
}
