// Stand-in for Aspose.Email's MapiContactProfessionalPropertySet: only the members this project calls (a MapiContact's organisation).
package com.aspose.email;

public class MapiContactProfessionalPropertySet extends MapiPropertySet {
	public void setCompanyName(String v) {
		set("CompanyName", v);
	}

	public void setTitle(String v) {
		set("Title", v);
	}

	public void setDepartmentName(String v) {
		set("DepartmentName", v);
	}

	public void setAssistant(String v) {
		set("Assistant", v);
	}

	public void setManagerName(String v) {
		set("ManagerName", v);
	}
}
