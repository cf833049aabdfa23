// Stand-in for Aspose.Email's MapiContactNamePropertySet: only the members this project calls (the names of a MapiContact).
package com.aspose.email;

public class MapiContactNamePropertySet extends MapiPropertySet {
	public void setDisplayName(String v) {
		set("DisplayName", v);
	}

	public void setDisplayNamePrefix(String v) {
		set("DisplayNamePrefix", v);
	}

	public void setGivenName(String v) {
		set("GivenName", v);
	}

	public void setMiddleName(String v) {
		set("MiddleName", v);
	}

	public void setSurname(String v) {
		set("Surname", v);
	}

	public void setGeneration(String v) {
		set("Generation", v);
	}

	public void setNickname(String v) {
		set("Nickname", v);
	}
}
