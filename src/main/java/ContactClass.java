/*
 * Plain data holder for one contact, with string fields grouped by prefix: name, organisation,
 * three emails, IM handles, phone numbers, addresses (whole and in parts), relations and websites.
 * Anniversary, other event and birthday are Date values. There are flags for the photo's image
 * type and a Base64 text for its data. It has no methods; other code fills and reads the fields
 * directly.
 */
import java.util.Date;

public class ContactClass {
	String title, content, link, id, name_fullName, name_prefix, name_givenName, name_additionalName, name_familyName,
			name_suffix, nickname, fileAs, org_dept, org_name, org_title, email1, email2, email3, im_googleTalk, im_aim,
			im_yahoo, im_skype, im_qq, im_jabber, im_msn, im_icq, num_home, num_home2, num_work, num_work2, num_other,
			num_mobile, num_main, num_homeFax, num_workFax, num_google, num_pager, num_otherFax, num_isdn, num_car,
			num_radio, num_telex, num_tty_tdd, num_callback, num_assistant, num_company_main, add_home, add_work,
			add_other, add_home_street, add_home_neighborhood, add_home_city, add_home_region, add_home_postcode,
			add_home_country, add_work_street, add_work_neighborhood, add_work_city, add_work_region, add_work_postcode,
			add_work_country, add_other_street, add_other_neighborhood, add_other_city, add_other_region,
			add_other_postcode, add_other_country;
	Date event_anniversary, event_other, birthday;
	String relation_spouse, relation_child, relation_mother, relation_father, relation_parent, relation_brother,
			relation_sister, relation_friend, relation_relative, relation_manager, relation_referredBy,
			relation_partner, relation_domesticPartner, relation_assistant;
	/**
	 * Only note starts as an empty string; the other strings here start as null.
	 */
	String website_profile, website_blog, website_homepage, website_work, note = "";
	/**
	 * Both flags start false, so neither image type is assumed until one is set.
	 */
	boolean photoPNG = false, photoJPG = false;
	String photoBase64;

}
