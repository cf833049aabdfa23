// Stand-in for Aspose.Email's MapiContact: only the members this project calls; holds the contact's fields
// for the plain PersonalStorage stand-in to write.
package com.aspose.email;

import java.util.Date;

public class MapiContact {
	private MapiContactPhoto photo;
	private MapiContactNamePropertySet nameInfo = new MapiContactNamePropertySet();
	private MapiContactProfessionalPropertySet professionalInfo = new MapiContactProfessionalPropertySet();
	private MapiContactTelephonePropertySet telephones = new MapiContactTelephonePropertySet();
	private MapiContactPersonalInfoPropertySet personalInfo = new MapiContactPersonalInfoPropertySet();
	private final PhysicalAddresses physicalAddresses = new PhysicalAddresses();
	private final ElectronicAddresses electronicAddresses = new ElectronicAddresses();
	private final Events events = new Events();

	public void setPhoto(MapiContactPhoto photo) {
		this.photo = photo;
	}

	public void setNameInfo(MapiContactNamePropertySet v) {
		nameInfo = v;
	}

	public void setProfessionalInfo(MapiContactProfessionalPropertySet v) {
		professionalInfo = v;
	}

	public MapiContactProfessionalPropertySet getProfessionalInfo() {
		return professionalInfo;
	}

	public void setTelephones(MapiContactTelephonePropertySet v) {
		telephones = v;
	}

	public void setPersonalInfo(MapiContactPersonalInfoPropertySet v) {
		personalInfo = v;
	}

	public PhysicalAddresses getPhysicalAddresses() {
		return physicalAddresses;
	}

	public ElectronicAddresses getElectronicAddresses() {
		return electronicAddresses;
	}

	public Events getEvents() {
		return events;
	}

	String toText() {
		StringBuilder sb = new StringBuilder("Contact\n");
		nameInfo.write(sb, "");
		electronicAddresses.email1.write(sb, "Email1");
		electronicAddresses.email2.write(sb, "Email2");
		electronicAddresses.email3.write(sb, "Email3");
		telephones.write(sb, "");
		electronicAddresses.businessFax.write(sb, "BusinessFax");
		electronicAddresses.homeFax.write(sb, "HomeFax");
		electronicAddresses.primaryFax.write(sb, "PrimaryFax");
		professionalInfo.write(sb, "");
		physicalAddresses.work.write(sb, "WorkAddress.");
		physicalAddresses.home.write(sb, "HomeAddress.");
		physicalAddresses.other.write(sb, "OtherAddress.");
		personalInfo.write(sb, "");
		events.write(sb, "");
		if (photo != null)
			sb.append("\tPhoto: ").append(photo.data.length).append(" bytes\n");
		return sb.toString().trim();
	}

	public static class PhysicalAddresses {
		private final PhysicalAddress work = new PhysicalAddress(), home = new PhysicalAddress(), other = new PhysicalAddress();

		public PhysicalAddress getWorkAddress() {
			return work;
		}

		public PhysicalAddress getHomeAddress() {
			return home;
		}

		public PhysicalAddress getOtherAddress() {
			return other;
		}
	}

	public static class PhysicalAddress extends MapiPropertySet {
		public void setAddress(String v) {
			set("Address", v);
		}

		public void setStreet(String v) {
			set("Street", v);
		}

		public void setCity(String v) {
			set("City", v);
		}

		public void setStateOrProvince(String v) {
			set("StateOrProvince", v);
		}

		public void setPostalCode(String v) {
			set("PostalCode", v);
		}

		public void setCountry(String v) {
			set("Country", v);
		}
	}

	public static class ElectronicAddresses {
		private MapiContactElectronicAddress email1 = new MapiContactElectronicAddress(), email2 = new MapiContactElectronicAddress(),
				email3 = new MapiContactElectronicAddress();
		private final MapiContactElectronicAddress businessFax = new MapiContactElectronicAddress(),
				homeFax = new MapiContactElectronicAddress(), primaryFax = new MapiContactElectronicAddress();

		public void setEmail1(MapiContactElectronicAddress v) {
			email1 = v;
		}

		public void setEmail2(MapiContactElectronicAddress v) {
			email2 = v;
		}

		public void setEmail3(MapiContactElectronicAddress v) {
			email3 = v;
		}

		public MapiContactElectronicAddress getBusinessFax() {
			return businessFax;
		}

		public MapiContactElectronicAddress getHomeFax() {
			return homeFax;
		}

		public MapiContactElectronicAddress getPrimaryFax() {
			return primaryFax;
		}
	}

	public static class Events extends MapiPropertySet {
		public void setBirthday(Date v) {
			set("Birthday", v);
		}

		public void setWeddingAnniversary(Date v) {
			set("WeddingAnniversary", v);
		}
	}
}
