// Stand-in for Chilkat's CkBinData: only the member this project calls; CkRest fills it.
package com.chilkatsoft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CkBinData {
	byte[] data = new byte[0];

	public boolean WriteFile(String path) {
		try {
			Files.write(Paths.get(path), data);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
