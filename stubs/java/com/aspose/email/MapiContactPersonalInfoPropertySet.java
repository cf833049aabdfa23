// Stand-in for Aspose.Email's MapiContactPersonalInfoPropertySet: only the members this project calls.
package com.aspose.email;

public class MapiContactPersonalInfoPropertySet extends MapiPropertySet {
	public void setInstantMessagingAddress(String v) {
		set("InstantMessagingAddress", v);
	}

	public void setBusinessHomePage(String v) {
		set("BusinessHomePage", v);
	}

	public void setSpouseName(String v) {
		set("SpouseName", v);
	}

	public void setNotes(String v) {
		set("Notes", v);
	}
}
