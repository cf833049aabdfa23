// Stand-in for Aspose.Email's License: applies no licence and refuses every key.
package com.aspose.email;

public class License {
	public void setLicense(String path) {
		throw new IllegalStateException("No licence");
	}
}
