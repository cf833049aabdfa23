// Stand-in for Aspose.Email's MapiContactTelephonePropertySet: only the members this project calls (a MapiContact's phone numbers).
package com.aspose.email;

/**
 * Records each number under its setter's name, in the order the key was first set, only for
 * MapiContact.toText to print; a blank number prints nothing.
 */
public class MapiContactTelephonePropertySet extends MapiPropertySet {
	public void setPrimaryTelephoneNumber(String v) {
		set("PrimaryTelephoneNumber", v);
	}

	public void setMobileTelephoneNumber(String v) {
		set("MobileTelephoneNumber", v);
	}

	public void setHomeTelephoneNumber(String v) {
		set("HomeTelephoneNumber", v);
	}

	public void setHome2TelephoneNumber(String v) {
		set("Home2TelephoneNumber", v);
	}

	public void setBusinessTelephoneNumber(String v) {
		set("BusinessTelephoneNumber", v);
	}

	public void setBusiness2TelephoneNumber(String v) {
		set("Business2TelephoneNumber", v);
	}

	public void setCompanyMainTelephoneNumber(String v) {
		set("CompanyMainTelephoneNumber", v);
	}

	public void setAssistantTelephoneNumber(String v) {
		set("AssistantTelephoneNumber", v);
	}

	public void setCallbackTelephoneNumber(String v) {
		set("CallbackTelephoneNumber", v);
	}

	public void setCarTelephoneNumber(String v) {
		set("CarTelephoneNumber", v);
	}

	public void setOtherTelephoneNumber(String v) {
		set("OtherTelephoneNumber", v);
	}

	public void setPagerTelephoneNumber(String v) {
		set("PagerTelephoneNumber", v);
	}

	public void setRadioTelephoneNumber(String v) {
		set("RadioTelephoneNumber", v);
	}

	public void setIsdnNumber(String v) {
		set("IsdnNumber", v);
	}

	public void setTelexNumber(String v) {
		set("TelexNumber", v);
	}

	public void setTtyTddPhoneNumber(String v) {
		set("TtyTddPhoneNumber", v);
	}
}
