// Stand-in for Aspose.Email's MapiContactPhoto: only the members this project calls (a MapiContact's picture).
package com.aspose.email;

public class MapiContactPhoto {
	final byte[] data;
	final int format;

	public MapiContactPhoto(byte[] data, int format) {
		this.data = data;
		this.format = format;
	}
}
