// Stand-in for Aspose.Email's MapiContactElectronicAddress: only the members this project calls (an e-mail or fax entry of a MapiContact).
package com.aspose.email;

public class MapiContactElectronicAddress extends MapiPropertySet {
	public void setEmailAddress(String v) {
		set("", v);
	}

	public void setFaxNumber(String v) {
		set("", v);
	}
}
