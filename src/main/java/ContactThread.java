/*
 * Downloads the signed-in user's contacts from the Google contacts feed, page by page, and saves
 * each contact either as a vCard file in a Contacts folder or as a contact item in a folder of
 * mf.pst. The choice depends on whether the format combo box is at index 4. For each feed entry,
 * run() fills a ContactClass with names, e-mails, IM addresses, phones, postal addresses, events,
 * relations, websites, notes and a photo. The photo comes from a second request and goes through a
 * temp file that both output paths read back. Progress, speed, the current name and counts are
 * pushed into MainFrame's widgets and into row 2 of its status table as work proceeds. Both loops
 * end when mf.state turns false, or when an unpaid user's mf.totalFileCount reaches 25.
 */
import com.aspose.email.FolderInfo;
import com.aspose.email.MapiContact;
import com.aspose.email.MapiContactElectronicAddress;
import com.aspose.email.MapiContactNamePropertySet;
import com.aspose.email.MapiContactPersonalInfoPropertySet;
import com.aspose.email.MapiContactPhoto;
import com.aspose.email.MapiContactProfessionalPropertySet;
import com.aspose.email.MapiContactTelephonePropertySet;
import com.chilkatsoft.CkAuthGoogle;
import com.chilkatsoft.CkBinData;
import com.chilkatsoft.CkJsonObject;
import com.chilkatsoft.CkRest;
import com.chilkatsoft.CkStringBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Runs the whole download on its own thread. Constructing it resets the per-run file count and
 * enables Stop, and start() then executes run() once.
 */
public class ContactThread extends Thread
{
	/**
	 * Shared MainFrame that supplies the output paths, the format choice, the pst store, the
	 * logger and paid flag of the logged-in user, and the state flag, and that receives every
	 * progress update made here.
	 */
	MainFrame mf;
	/**
	 * Stays null unless format index 4 is selected, in which case run() creates it before any
	 * request and each contact is added to it.
	 */
	FolderInfo contactFolder = null;

	/**
	 * Model of mf.statusTable; this class writes only to row 2, putting status text in column 1
	 * and the running contact count in column 2.
	 */
	DefaultTableModel tableModel;
	/**
	 * Absolute path of mainFolderPath/Contacts, set only when the format index is not 4, which is
	 * the case that writes vCard files.
	 */
	String contactFolderPath;
	/**
	 * System.nanoTime() readings taken at the start and end of each contact, held as double so
	 * that the rate formula below divides in floating point.
	 */
	double startTime;
	double endTime;
	/**
	 * Rate derived from the most recent contact alone, not from an average over the run.
	 */
	double itemsPerMin;
	/**
	 * Suffix counter for duplicate vCard names; it is reset to 0 at the start of every contact.
	 */
	int num = 0;
	/**
	 * Formats the rate with up to two decimals and no forced leading zero, e.g. 120.0 prints "120"
	 * and 0.456 prints ".46".
	 */
	DecimalFormat df2 = new DecimalFormat( ".##" );

	public ContactThread(MainFrame mfThis)
	{
		mf = mfThis;
		// The cast requires that statusTable was built with a DefaultTableModel; otherwise
		// construction throws ClassCastException.
		tableModel = (DefaultTableModel) mf.statusTable.getModel();
		// Only fileCount is reset here, so the paid limit in run(), which reads totalFileCount, is
		// not reset by this class.
		mf.fileCount = 0;
		mf.stopButton.setEnabled(true);
	}
	/**
	 * Prepares the output target, loads the saved access token, then pages through the contacts
	 * feed and converts each entry. The order matters: the output folder and auth must exist
	 * before the first entry is written, and the status row is set to Downloaded or Canceled only
	 * after both loops end.
	 */
	public void run()
	{
		tableModel.setValueAt(" Downloading", 2, 1);
		//Initialize file path
		if (mf.emailFormatCB.getSelectedIndex() == 4)
	    	{
	    		// Index 4 stores contacts in mf.pst instead of on disk; the folder is created once
	    		// per run and reused for every contact.
	    		contactFolder = mf.pst.createPredefinedFolder("Contacts", 5);
	    	}
	    	else
	    	{
			// mkdirs does nothing when the folder already exists, so repeated runs write into the
			// same Contacts folder and depend on the numbered names further down to avoid
			// overwriting earlier files.
			File folDir = new File(mf.mainFolderPath + File.separator + "Contacts");
			folDir.mkdirs();
			contactFolderPath = folDir.getAbsolutePath();
		}
		// count is the number of contacts finished without an I/O error across all pages, and per
		// is that number as a percentage of totalResults.
		int count = 0;
		int per = 0;
		mf.pb.setValue(per);
		// flag marks that the current contact already has a mobile number, so further mobile
		// entries go to mobileNo instead of replacing num_mobile.
		boolean flag = false;
		boolean success;
		// Extra mobile numbers of the current contact; the list is cleared at the start of each
		// contact and each entry becomes its own small vcf file.
		List<String> mobileNo = new ArrayList<String>();
		CkJsonObject jsonToken = new CkJsonObject();

		//Load the saved access token of the user
		if (System.getProperty("os.name").toLowerCase().contains("windows"))
		{
			// The token file is APPDATA/dialogTitle/user.json on Windows and ~/Library/Application
			// Support/dialogTitle/user.json on any other system, and it must hold an access_token
			// member.
			success = jsonToken.LoadFile(System.getenv("APPDATA") + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
		}
		else
		{
			success = jsonToken.LoadFile(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
		}
		// A missing token file only logs a warning; the run continues, and any request that then
		// fails is handled by the failure code in the page loop.
		if (success != true)
		{
			mf.lf.logger.warning("No access token found");
		}

		// The same auth object is attached to the feed connection and to each per-contact photo
		// connection, so they all send one token.
		CkAuthGoogle gAuth = new CkAuthGoogle();
		gAuth.put_AccessToken(jsonToken.stringOf("access_token"));

		CkRest rest = new CkRest();

		// The feed connection is opened once and reused for every page; with auto-reconnect it can
		// reopen if the server closed the socket between pages.
		boolean bAutoReconnect = true;
		// The result of Connect is overwritten by the first request, so a failed connection
		// surfaces as a failed page request below.
		success = rest.Connect("www.google.com",443,true,bAutoReconnect);
		rest.SetAuthGoogle(gAuth);

		// Feed paging is 1-based. totalResults starts at 100 only so that the first page is
		// requested, and each response replaces it. E.g. with 60 contacts, pages start at 1, 26
		// and 51, and the next value, 76, ends the loop.
		int startIndex = 1;
		int maxResults = 25;
		int totalResults = 100;
		StringBuilder sbMaxResults = new StringBuilder();
		// max-results never changes, so its text is built once outside the loop, while start-index
		// is rebuilt for every page.
		sbMaxResults.append(maxResults);
		boolean photo =false;
		int loopIteration = 0;

		// mf.state is checked before each page and again before each contact, so Stop or Abort
		// takes effect between contacts, never in the middle of one.
		while (startIndex <= totalResults && mf.state &&(mf.lf.paid || mf.totalFileCount < 25))
		{
			StringBuilder sbStartIndex = new StringBuilder();
			sbStartIndex.append(startIndex);

			// rest is reused across pages, so headers and query parameters are cleared first; each
			// page request then carries only the four values set below.
			rest.ClearAllHeaders();
			rest.ClearAllQueryParams();
			rest.AddQueryParam("alt","json");
			rest.AddQueryParam("start-index",sbStartIndex.toString());
			rest.AddQueryParam("max-results",sbMaxResults.toString());
			rest.AddHeader("GData-Version","3.0");

			CkStringBuilder sbResponseBody = new CkStringBuilder();
			// On success sbResponseBody holds the JSON feed for this page; on failure the code
			// below decides whether to log the error or ask the user.
			success = rest.FullRequestNoBodySb("GET","/m8/feeds/contacts/default/full",sbResponseBody);
			if (!success) {
				try{
					// A 3-second TCP connect to port 80 tells a network outage apart from a
					// request error. If it succeeds, the error is only logged and the page is
					// parsed from whatever sbResponseBody holds.
					Socket sock = new Socket();
					InetSocketAddress add= new InetSocketAddress("www.google.com", 80);
					sock.connect(add, 3000);
					sock.close();
					mf.lf.logger.warning(rest.lastErrorText());
				}
				catch(Exception e){
					boolean connection = true;
					do{
						// Resume returns 0 and closing the dialog returns -1, so both retry; Abort
						// returns 1 and takes the else branch.
						int result = JOptionPane.showOptionDialog(null, "Connection Failure" + System.lineSeparator()+ "Please Esablish Internet Connection", mf.dialogTitle, JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.INFORMATION_MESSAGE,new ImageIcon(MainFrame.class.getResource("/information.png") ), new String[]{"Resume", "Abort"}, JOptionPane.YES_OPTION);
						if(result <= 0){
							try{
								Socket sock = new Socket();
								InetSocketAddress add= new InetSocketAddress("www.google.com", 80);
								sock.connect(add, 3000);
								sock.close();
								// Only a probe followed by a successful request ends the loop with
								// connection false; a failed probe or request shows the dialog
								// again.
								success = rest.FullRequestNoBodySb("GET","/m8/feeds/contacts/default/full",sbResponseBody);
								if(!success){
									connection = true;
								}
								else{
									connection = false;
								}

							}
							catch(Exception e2){
								connection = true;
							}
						}
						else{
							// After Abort the page is still parsed, but the entry loop checks
							// mf.state first, so no contact is processed and the outer loop ends
							// too.
							mf.state=false;
							connection = false;
						}
					}while(connection);
				}
			}

			CkJsonObject json = new CkJsonObject();
			// The page body is loaded as a whole, and every field below is read with a path into
			// this object.
			json.LoadSb(sbResponseBody);
			json.put_EmitCompact(false);

			sbResponseBody.Clear();
			json.EmitSb(sbResponseBody);

			// Read the paging info of the feed

			totalResults = json.IntOf("feed.openSearch$totalResults.$t");
			int feedStartIndex = json.IntOf("feed.openSearch$startIndex.$t");
			int itemsPerPage = json.IntOf("feed.openSearch$itemsPerPage.$t");

			System.out.println("totalResults = " + totalResults);
			System.out.println("startIndex = " + feedStartIndex);
			System.out.println("itemsPerPage = " + itemsPerPage);

			// A page without entries runs the inner loop zero times, and the outer loop still
			// advances startIndex by 25.
			int numEntries = json.SizeOfArray("feed.entry");

			int i = 0;
			int size = 0;
			int j = 0;

			// i is advanced on success and in both catch blocks, so a contact that hits an I/O
			// error is skipped rather than retried forever.
			while ((i < numEntries) && mf.state && (mf.lf.paid || mf.totalFileCount < 25))
			{
				// Timing starts before the photo request, so the rate includes the network time
				// for that contact.
				startTime = System.nanoTime();
				String  tempBdy = null;
				String  tempAnniv = null;
				String  tempBdy2 = null;
				String  tempAnniv2 = null;
				// num is reset so that the duplicate-name suffix search for this contact starts
				// again at (1).
				num = 0;
				FileOutputStream fop = null;
				try
				{
					mobileNo.clear();
					ContactClass c = new ContactClass();//Contact Class to get all the data of one contact
					// Reset together with mobileNo so that the mobile-number split starts fresh
					// for each contact.
					flag=false;

					// Sets the index that Chilkat substitutes for "[i]" in every path below, so
					// all reads in this pass refer to the same entry.
					json.put_I(i);

					System.out.println(i+1 + " ----");

					c.title = json.stringOf("feed.entry[i].title.$t");
					c.name_fullName = json.stringOf("feed.entry[i].gd$name.gd$fullName.$t");
					c.name_prefix = json.stringOf("feed.entry[i].gd$name.gd$namePrefix.$t");
					c.name_givenName = json.stringOf("feed.entry[i].gd$name.gd$givenName.$t");
					c.name_familyName = json.stringOf("feed.entry[i].gd$name.gd$familyName.$t");
					c.name_suffix = json.stringOf("feed.entry[i].gd$name.gd$nameSuffix.$t");
					c.name_additionalName = json.stringOf("feed.entry[i].gd$name.gd$additionalName.$t");

					c.id = json.stringOf("feed.entry[i].id.$t");
					String[] parts = c.id.split("/");
					// Keeps the last path segment of the entry id URL, e.g. ".../base/abc123"
					// gives "abc123". It is used for the photo request and the temp photo file
					// names.
					c.id = parts[parts.length-1];
					System.out.println(c.id + "--");

					// A separate connection is opened for each contact's photo request, so the
					// feed connection keeps its page query parameters while this request runs.
					CkRest rest2 = new CkRest();
					boolean bAutoReconnect2 = true;
					success = rest2.Connect("www.google.com",443,true,bAutoReconnect2);
					rest2.SetAuthGoogle(gAuth);
					rest2.AddHeader("GData-Version","3.0");

					CkStringBuilder sbPath = new CkStringBuilder();
					String contactId = c.id;
					// The photo endpoint takes the short id from above in place of {contactId}.
					sbPath.SetString("/m8/feeds/photos/media/default/{contactId}");
					sbPath.Replace("{contactId}",contactId);

					CkBinData imageData = new CkBinData();
					success = rest2.FullRequestNoBodyBd("GET",sbPath.getAsString(),imageData);
					// A failed photo request is only logged; the contact is still converted, and
					// the content-type check below leaves both photo flags false.
					if (!success) {
						mf.lf.logger.warning(rest2.lastErrorText());
					}

					if (rest2.get_ResponseStatusCode() == 404) {
						System.out.println("This contact has no photo.");
						photo = false;
					}

					CkStringBuilder sbContentType = new CkStringBuilder();
					// The comparisons below ignore case, and the header must equal the type
					// exactly, so a value with extra parameters matches neither.
					sbContentType.Append(rest2.responseHdrByName("Content-Type"));

					// Only JPEG and PNG responses are saved. The name c.id plus extension must
					// match the paths read back below for the vCard and the PST. A 404 or any other
					// content type leaves both photo flags false.
					if (sbContentType.ContentsEqual("image/jpeg",false)) {
						imageData.WriteFile(mf.tempFolderPath + File.separator + c.id + ".jpg");
						c.photoJPG = true;
					}

					if (sbContentType.ContentsEqual("image/png",false)) {
						imageData.WriteFile(mf.tempFolderPath + File.separator + c.id + ".png");
						c.photoPNG = true;
					}

					// Missing name parts become "" because the naming code below calls equals on
					// title, and the vCard text would otherwise contain the word null.
					if(c.title == null){
						c.title = "";
					}
					System.out.println("**"+c.title);
					if(c.name_fullName == null){
						c.name_fullName="";
					}
					if(c.name_prefix == null){
						c.name_prefix="";
					}
					if(c.name_givenName == null){
						c.name_givenName="";
					}
					if(c.name_familyName == null){
						c.name_familyName="";
					}
					if(c.name_suffix == null){
						c.name_suffix="";
					}
					if(c.name_additionalName == null){
						c.name_additionalName="";
					}

					c.nickname = json.stringOf("feed.entry[i].gContact$nickname.$t");
					tempBdy=json.stringOf("feed.entry[i].gContact$birthday.when");
					c.fileAs = json.stringOf("feed.entry[i].gContact$fileAs.$t");
					// Only the first organization entry of a contact is read; any others are
					// ignored.
					c.org_name = json.stringOf("feed.entry[i].gd$organization[0].gd$orgName.$t");
					c.org_title = json.stringOf("feed.entry[i].gd$organization[0].gd$orgTitle.$t");
					c.org_dept = json.stringOf("feed.entry[i].gd$organization[0].gd$orgDepartment.$t");

					// A birthday keeps two forms: tempBdy without dashes for the vCard BDAY line
					// and tempBdy2 as read for the PST date parse. E.g. "1990-05-17" gives
					// "19900517" and "1990-05-17".
					if (tempBdy == null)
					{
						tempBdy = "";
						tempBdy2 = "";
					}
					else
					{
						tempBdy2=tempBdy;
						tempBdy = tempBdy.replaceAll("-", "");
					}
					if(c.nickname == null){
						c.nickname="";
					}
					if(c.fileAs == null){
						c.fileAs="";
					}
					if(c.org_name == null){
						c.org_name="";
					}
					if(c.org_title == null){
						c.org_title="";
					}
					if(c.org_dept == null){
						c.org_dept="";
					}

					// The first three e-mail addresses that have a rel go to email1..email3.
					size = json.SizeOfArray("feed.entry[i].gd$email");
					j=0;
					String type = null;
					// Entries without rel are skipped. With four or more rel-bearing entries, each
					// one after the second overwrites email3, so the last of them wins.
					while (j < size)
					{
						type = json.stringOf("feed.entry[i].gd$email["+j+"].rel");
						if (json.get_LastMethodSuccess())
						{
							if(c.email1 == null)
							{
								c.email1 = json.stringOf("feed.entry[i].gd$email["+j+"].address");
							}
							else if (c.email2 == null)
							{
								c.email2 = json.stringOf("feed.entry[i].gd$email["+j+"].address");
							}
							else
							{
								c.email3 = json.stringOf("feed.entry[i].gd$email["+j+"].address");
							}
						}
						j++;
					}

					if (c.email1 == null)
					{
						c.email1 ="";
					}
					if (c.email2 == null)
					{
						c.email2 = "";
					}
					if (c.email3 == null)
					{
						c.email3="";
					}

					// Each entry.gd$im carries a protocol: GOOGLE_TALK, AIM, YAHOO, SKYPE, QQ, MSN, ICQ or Jabber.
					size = json.SizeOfArray("feed.entry[i].gd$im");
					j = 0;
					type = null;

					// Protocols are matched by substring in a fixed order, and any protocol not
					// matched goes to im_jabber. A later entry with the same protocol overwrites
					// an earlier one.
					while (j < size)
					{
						type = json.stringOf("feed.entry[i].gd$im[" + j + "].protocol");
						if (json.get_LastMethodSuccess())
						{
							if (type.contains("GOOGLE_TALK"))
							{
								c.im_googleTalk = json.stringOf("feed.entry[i].gd$im["+j+"].address");
							}
							else if (type.contains("AIM"))
							{
								c.im_aim = json.stringOf("feed.entry[i].gd$im["+j+"].address");
							}
							else if (type.contains("YAHOO"))
							{
								c.im_yahoo = json.stringOf("feed.entry[i].gd$im["+j+"].address");
							}
							else if (type.contains("SKYPE"))
							{
								c.im_skype = json.stringOf("feed.entry[i].gd$im["+j+"].address");
							}
							else if (type.contains("QQ"))
							{
								c.im_qq = json.stringOf("feed.entry[i].gd$im["+j+"].address");
							}
							else if (type.contains("MSN"))
							{
								c.im_msn = json.stringOf("feed.entry[i].gd$im["+j+"].address");
							}
							else if (type.contains("ICQ"))
							{
								c.im_icq = json.stringOf("feed.entry[i].gd$im["+j+"].address");
							}
							else
							{
								c.im_jabber = json.stringOf("feed.entry[i].gd$im["+j+"].address");
							}
						}
						j++;
					}

					// IM fields are set to "" when absent, so the vCard line and the MAPI setter
					// for im_msn receive text.
					if (c.im_aim == null)
					{
						c.im_aim ="";
					}
					if (c.im_googleTalk == null)
					{
						c.im_googleTalk = "";
					}
					if(c.im_icq == null)
					{
						c.im_icq="";
					}
					if(c.im_jabber == null)
					{
						c.im_jabber="";
					}
					if(c.im_msn == null)
					{
						c.im_msn ="";
					}
					if(c.im_qq == null)
					{
						c.im_qq="";
					}
					if(c.im_skype == null)
					{
						c.im_skype="";
					}
					if(c.im_yahoo == null)
					{
						c.im_yahoo="";
					}

					// Each entry.gd$phoneNumber can be a JSON object: home,work,mobile,pager,google_voice,main.
					size = json.SizeOfArray("feed.entry[i].gd$phoneNumber");
					j = 0;
					type = null;

					// Rel values are tested by substring, so order matters: "#home_fax" also
					// contains "home" and "#company_main" also contains "#main", which is why the
					// fax and company checks come before the plain ones.
					while (j < size)
					{
						type = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].rel");
						if (json.get_LastMethodSuccess())
						{
							if (type.contains("#home_fax"))
							{
								c.num_homeFax = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#work_fax"))
							{
								c.num_workFax = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#other_fax"))
							{
								c.num_otherFax = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#isdn"))
							{
								c.num_isdn = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#car"))
							{
								c.num_car = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#radio"))
							{
								c.num_radio = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#telex"))
							{
								c.num_telex = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#tty_tdd"))
							{
								c.num_tty_tdd = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#assistant"))
							{
								c.num_assistant = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#callback"))
							{
								c.num_callback = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#company_main"))
							{
								c.num_company_main = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#other"))
							{
								c.num_other = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("#mobile"))
							{
								// The first mobile number goes to num_mobile; each later one is
								// queued in mobileNo for its own file.
								if (flag)
								{
									mobileNo.add(json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t"));
								}
								else
								{
									c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								flag=true;
							}
							else if (type.contains("#main"))
							{
								c.num_main = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else if (type.contains("home"))
							{
								if (c.num_home == null)
								{
									c.num_home=json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								} 
								else
								{
									c.num_home2=json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
							}
							else if (type.contains("work"))
							{
								if (c.num_work == null)
								{
									c.num_work = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else
								{
									c.num_work2=json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
							}
							else if (type.contains("pager"))
							{
								c.num_pager = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else
							{
								c.num_google = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
						}
						else
						{
							// Entries without rel are sorted by their label instead, compared
							// ignoring case against the same set of kinds.
							type = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].label");
							if (type.equalsIgnoreCase("Mobile") || type.equalsIgnoreCase("Whatsapp"))
							{
								// A "Mobile" or "Whatsapp" label replaces num_mobile directly and
								// leaves flag unchanged, so it does not queue a separate mobile
								// file.
								c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
							}
							else
							{
								if (type.equalsIgnoreCase("home fax"))
								{
									c.num_homeFax = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("work fax"))
								{
									c.num_workFax = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("other fax"))
								{
									c.num_otherFax = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("ISDN"))
								{
									c.num_isdn = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("car"))
								{
									c.num_car = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("radio"))
								{
									c.num_radio = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("telex"))
								{
									c.num_telex = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("tty/tdd"))
								{
									c.num_tty_tdd = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("assistant"))
								{
									c.num_assistant = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("callback"))
								{
									c.num_callback = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("company main"))
								{
									c.num_company_main = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("other"))
								{
									c.num_other = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("mobile"))
								{
									if (flag)
									{
										mobileNo.add(json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t"));
									}
									else
									{
										c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
									}
									flag=true;
								}
								else if (type.equalsIgnoreCase("main"))
								{
									c.num_main = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else if (type.equalsIgnoreCase("home"))
								{
									if (c.num_home == null)
									{
										c.num_home=json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
									}
									else
									{
										c.num_home2=json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
									}
								}
								else if (type.equalsIgnoreCase("work"))
								{
									if (c.num_work == null)
									{
										c.num_work = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
									}
									else
									{
										c.num_work2=json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
									}
								}
								else if (type.equalsIgnoreCase("pager"))
								{
									c.num_pager = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
								else
								{
									c.num_google = json.stringOf("feed.entry[i].gd$phoneNumber["+j+"].$t");
								}
							}
						}
						j++;
					}

					// Each phone field read above is set to "" when absent, so the vCard lines
					// print empty values and the MAPI telephone setters receive text.
					if (c.num_google == null)
					{
						c.num_google = "";
					}
					if (c.num_home == null)
					{
						c.num_home = "";
					}
					if ( c.num_homeFax== null)
					{
						c.num_homeFax = "";
					}
					if ( c.num_main== null)
					{
						c.num_main = "";
					}
					if ( c.num_mobile== null)
					{
						c.num_mobile = "";
					}
					if ( c.num_other== null)
					{
						c.num_other = "";
					}
					if ( c.num_pager== null)
					{
						c.num_pager = "";
					}
					if ( c.num_work== null)
					{
						c.num_work = "";
					}
					if ( c.num_workFax== null)
					{
						c.num_workFax = "";
					}
					if ( c.num_otherFax== null)
					{
						c.num_otherFax = "";
					}
					if ( c.num_isdn== null)
					{
						c.num_isdn = "";
					}
					if ( c.num_car== null)
					{
						c.num_car = "";
					}
					if ( c.num_radio== null)
					{
						c.num_radio = "";
					}
					if ( c.num_telex== null)
					{
						c.num_telex = "";
					}
					if ( c.num_tty_tdd== null)
					{
						c.num_tty_tdd = "";
					}
					if ( c.num_assistant== null)
					{
						c.num_assistant = "";
					}
					if ( c.num_callback== null)
					{
						c.num_callback = "";
					}
					if ( c.num_company_main== null)
					{
						c.num_company_main = "";
					}
					if ( c.num_home2== null)
					{
						c.num_home2 = "";
					}
					if ( c.num_work2== null)
					{
						c.num_work2 = "";
					}
					// Each entry.gd$structuredPostalAddress can be a JSON object: home,work,other, etc.
					size = json.SizeOfArray("feed.entry[i].gd$structuredPostalAddress");
					j = 0;
					type = null;
					while (j < size)
					{
						type = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].rel");
						// Structured addresses fill the component fields for home, work or other;
						// a rel that is neither home nor work is treated as other, and a later
						// entry of the same kind overwrites an earlier one.
						if (json.get_LastMethodSuccess())
						{
							if (type.contains("#home"))
							{
								c.add_home = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$formattedAddress.$t");
								c.add_home_street=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$street.$t");
								c.add_home_neighborhood=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$neighborhood.$t");
								c.add_home_city=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$city.$t");
								c.add_home_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$region.$t");
								c.add_home_postcode = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$postcode.$t");
								c.add_home_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$country.$t");
	
							}
							else if (type.contains("#work"))
							{ 
								c.add_work = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$formattedAddress.$t");
								c.add_work_street=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$street.$t");
								c.add_work_neighborhood=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$neighborhood.$t");
								c.add_work_city=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$city.$t");
								c.add_work_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$region.$t");
								c.add_work_postcode = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$postcode.$t");
								c.add_work_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$country.$t");
	
							} 
							else
							{
								c.add_other = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$formattedAddress.$t");
								c.add_other_street=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$street.$t");
								c.add_other_neighborhood=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$neighborhood.$t");
								c.add_other_city=json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$city.$t");
								c.add_other_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$region.$t");
								c.add_other_postcode= json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$postcode.$t");
								c.add_other_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress["+j+"].gd$country.$t");
	
							}
						}
						j++;
					}

					// The older gd$postalAddress list carries only formatted text. It runs after
					// the structured list, so it overwrites add_home, add_work or add_other. An
					// address with a label and no rel counts as other.
					size = json.SizeOfArray("feed.entry[i].gd$postalAddress");
					j = 0;
					type = null;
					while (j < size)
					{
						type = json.stringOf("feed.entry[i].gd$postalAddress["+j+"].rel");
						// Here rel is null-checked instead of tested with get_LastMethodSuccess,
						// so an entry without rel falls into the else branch as an other address.
						if (type != null && type.contains("#home"))
						{
							c.add_home = json.stringOf("feed.entry[i].gd$postalAddress["+j+"].$t");
						}
						else if (type != null && type.contains("#work"))
						{ 
							c.add_work = json.stringOf("feed.entry[i].gd$postalAddress["+j+"].$t");
						} 
						else
						{
							c.add_other = json.stringOf("feed.entry[i].gd$postalAddress["+j+"].$t");
						}
						j++;
					}

					// add_home, add_work and add_other must not be null because the PST branch
					// decides with equals("") whether to write each address.
					if (c.add_home == null)
					{
						c.add_home ="";
					}
					if (c.add_home_city == null)
					{
						c.add_home_city ="";
					}
					if (c.add_home_country == null)
					{
						c.add_home_country ="";
					}
					if (c.add_home_neighborhood == null)
					{
						c.add_home_neighborhood = "";
					}
					if (c.add_home_postcode == null)
					{
						c.add_home_postcode="";
					}
					if ( c.add_home_region== null)
					{
						c.add_home_region="";
					}
					if ( c.add_home_street== null)
					{
						 c.add_home_street="";
					}
					if(c.add_other == null)
					{
						c.add_other ="";
					}
					if(c.add_other_city == null)
					{
						c.add_other_city ="";
					}
					if(c.add_other_country == null)
					{
						c.add_other_country ="";
					}
					if(c.add_other_neighborhood == null)
					{
						 c.add_other_neighborhood="";
					}
					if(c.add_other_postcode == null)
					{
						c.add_other_postcode="";
					}
					if(c.add_other_region == null)
					{
						 c.add_other_region="";
					}
					if(c.add_other_street == null)
					{
						 c.add_other_street="";
					}
					if(c.add_work == null)
					{
						c.add_work ="";
					}
					if(c.add_work_city == null)
					{
						c.add_work_city ="";
					}
					if(c.add_work_country == null)
					{
						c.add_work_country ="";
					}
					if(c.add_work_neighborhood == null)
					{
						 c.add_work_neighborhood="";
					}
					if(c.add_work_postcode == null)
					{
						c.add_work_postcode="";
					}
					if(c.add_work_region == null)
					{
						 c.add_work_region="";
					}
					if(c.add_work_street == null)
					{
						 c.add_work_street="";
					}
					// <gContact:event rel='anniversary' label='Event 3' >
					// <gd:when startTime='2012-03-01' />
					// </gContact:event>.

					size = json.SizeOfArray("feed.entry[i].gContact$event");
					j = 0;
					type = null;

					// Only the startTime of an anniversary event is kept; if several are present,
					// the last one wins.
					while (j < size)
					{
						type = json.stringOf("feed.entry[i].gContact$event["+j+"].rel");
						if (json.get_LastMethodSuccess())
						{
							if (type.contains("anniversary"))
							{
								 tempAnniv=json.stringOf("feed.entry[i].gContact$event["+j+"].gd$when.startTime");
							}
							else
							{
								json.stringOf("feed.entry[i].gContact$event["+j+"].gd$when.startTime");
							}

						}
						j++;
					}

					// Same two-form split as the birthday: e.g. "2012-03-01" gives tempAnniv
					// "20120301" for the vCard and tempAnniv2 "2012-03-01" for the PST parse.
					if (tempAnniv == null)
					{
						tempAnniv ="";
						tempAnniv2="";
					}
					else
					{
						tempAnniv2=tempAnniv;
						tempAnniv = tempAnniv.replaceAll("-", "");
					}

					size = json.SizeOfArray("feed.entry[i].gContact$relation");
					j = 0;
					type = null;
					while (j < size)
					{
						type = json.stringOf("feed.entry[i].gContact$relation["+j+"].rel");
						if (json.get_LastMethodSuccess())
						{
							// rel is matched exactly. Any other value goes to
							// relation_domesticPartner.
							if (type.equals("spouse"))
							{
								c.relation_spouse = json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("child"))
							{
								c.relation_child= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("mother"))
							{
								c.relation_mother= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("father"))
							{
								c.relation_father= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("parent"))
							{
								c.relation_parent= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("brother"))
							{
								c.relation_brother= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("sister"))
							{
								c.relation_sister= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("friend"))
							{
								c.relation_friend= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("relative"))
							{
								c.relation_relative= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("manager"))
							{
								c.relation_manager= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("assistant"))
							{
								c.relation_assistant= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("Referred By"))
							{
								c.relation_referredBy= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else if (type.equals("partner"))
							{
								c.relation_partner= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
							else
							{
								c.relation_domesticPartner= json.stringOf("feed.entry[i].gContact$relation["+j+"].$t");
							}
						}
						j++;
					}
					size = json.SizeOfArray("feed.entry[i].gContact$website");
					j = 0;
					type = null;
					while (j < size)
					{
						// Website rel is matched exactly; blog, home-page and profile have their
						// own fields, and any other rel fills website_work.
						type = json.stringOf("feed.entry[i].gContact$website["+j+"].rel");
						if (json.get_LastMethodSuccess())
						{
							if (type.equals("blog"))
							{
								c.website_blog= json.stringOf("feed.entry[i].gContact$website["+j+"].href");
							}
							else if (type.equals("home-page"))
							{
								c.website_homepage= json.stringOf("feed.entry[i].gContact$website["+j+"].href");
							}
							else if (type.equals("profile"))
							{
								c.website_profile= json.stringOf("feed.entry[i].gContact$website["+j+"].href");
							}
							else
							{
								c.website_work= json.stringOf("feed.entry[i].gContact$website["+j+"].href");
							}
						}
						j++;
					}

					// Only website_work reaches the output (the vCard URL line and the PST
					// business home page); the other fields are defaulted but not written.
					if (c.website_blog == null)
					{
						c.website_blog ="";
					}
					if (c.website_homepage == null)
					{
						c.website_homepage ="";
					}
					if (c.website_profile == null)
					{
						c.website_profile ="";
					}
					if (c.website_work == null)
					{
						c.website_work ="";
					}

					// Get the notes.
					c.note = json.stringOf("feed.entry[i].content.$t");
					// A contact without content gets an empty note in both output formats.
					if (c.note == null)
					{
						c.note="";
					}
					else
					{
						// Notes are quoted-printable encoded only for vCard output, to match the
						// NOTE;ENCODING=QUOTED-PRINTABLE line; the PST branch receives the raw
						// text.
						if(mf.emailFormatCB.getSelectedIndex() != 4)
						{
						        String encoded = null;
							QuotedPrintableCodec codec = new QuotedPrintableCodec();
							try 
							{
							    encoded = codec.encode(c.note);
							}
							catch (EncoderException ex)
							{
							    mf.lf.logger.warning(ex.getMessage());
							}
							// If encoding throws, the exception is logged and the note becomes
							// null.
							c.note = encoded;
						}
					}

					// Set only in the vCard branch, where it is the base name of the file and the
					// text shown in fileNameLabel.
					final String contactName;
					// The photo is read back from the temp file written above and Base64-encoded
					// for the vCard PHOTO line. At most one flag is set, since the content type
					// can match only one of the two types.
					if(c.photoJPG)
					{	
						File fi = new File(mf.tempFolderPath + File.separator + c.id + ".jpg");
						byte[] fileContent = Files.readAllBytes(fi.toPath());
						byte[] encodedBytes = Base64.getEncoder().encode(fileContent);
						c.photoBase64 = new String(encodedBytes);
					}

					if(c.photoPNG)
					{	
						File fi = new File(mf.tempFolderPath + File.separator + c.id + ".png");
						byte[] fileContent = Files.readAllBytes(fi.toPath());
						byte[] encodedBytes = Base64.getEncoder().encode(fileContent);
						c.photoBase64 = new String(encodedBytes);
					}

					// With no photo, the PHOTO line is still written but has an empty body.
					if(!c.photoJPG && !c.photoPNG)
					{
						c.photoBase64 = "";
					}

					if(mf.emailFormatCB.getSelectedIndex() != 4)
					{
						if (c.title.equals(""))
						{
							if (c.email1.equals(""))
							{
								contactName = "Contacts";
							}
							else
							{
								contactName = fileNameOf(c.email1);
							}
						}
						else
						{
							contactName = fileNameOf(c.title);
						}

						// If the chosen name is taken, the loop below appends a counter until it
						// finds a free name.
						File f = new File(contactFolderPath + File.separator + contactName + ".vcf");//Making the vcf file
						// An existing name gets a counter. E.g. with "Ann.vcf" and "Ann(1).vcf"
						// present, the new file is "Ann(2).vcf". num is reset at the start of
						// each contact.
						while(f.exists()){
							num++;
							f = new File(contactFolderPath + File.separator + contactName + "("+num+")" + ".vcf");//Making the vcf file	
							System.out.println(f.getName() +"------------------");
						}
						System.out.println(f.toString());
						// Opening the stream creates the file; if that fails, a
						// FileNotFoundException skips this contact through the catch below.
						fop = new FileOutputStream(f);
						// After a successful open the file exists, so this branch runs whenever
						// the stream was created.
						if (f.exists()){
							// A VERSION 2.1 card joined with "\n". The Base64 photo follows the
							// PHOTO line as a single line of text.
							String vcard ="BEGIN:VCARD"+"\n"+
								"\n"+
								"VERSION:2.1"+"\n"+
								"N:"+c.name_familyName+";"+
								c.name_givenName+";"+
								c.name_additionalName+";"+
								c.name_prefix+";"+
								c.name_suffix+"\n"+
								"FN:"+c.title+"\n"+
								"NICKNAME:"+c.nickname+"\n"+
								"ORG:"+c.org_name+";"+c.org_dept+"\n"+
								"TITLE:"+c.org_title+"\n"+
								"TEL;WORK;VOICE:"+c.num_work+"\n"+
								"TEL;WORK;VOICE:"+c.num_work2+"\n"+
								"TEL;HOME;VOICE:"+c.num_home+"\n"+
								"TEL;CELL;VOICE:"+c.num_mobile+"\n"+
								"TEL;CAR;VOICE:"+c.num_car+"\n"+
								"TEL;VOICE:"+c.num_other+"\n"+
								"TEL;PAGER;VOICE:"+c.num_pager+"\n"+
								"TEL;WORK;FAX:"+c.num_workFax+"\n"+
								"TEL;HOME;FAX:"+c.num_homeFax+"\n"+
								"TEL;FAX:"+c.num_otherFax+"\n"+
								"TEL;HOME:"+c.num_home2+"\n"+
								"TEL;ISDN:"+c.num_isdn+"\n"+
								"TEL;PREF:"+c.num_main+"\n"+
								"X-MS-TEL;VOICE;ASSISTANT:"+c.num_assistant+"\n"+
								"X-MS-TEL;VOICE;COMPANY:"+c.num_company_main+"\n"+
								"X-MS-TEL;VOICE;CALLBACK:"+c.num_callback+"\n"+
								"X-MS-TEL;VOICE;RADIO:"+c.num_radio+"\n"+
								"X-MS-TEL;TTYTDD:"+c.num_tty_tdd+"\n"+
								"ADR;TYPE=HOME:"+";"+c.add_home_neighborhood+";"+c.add_home_street+";"+c.add_home_city+";"+c.add_home_region+";"+c.add_home_postcode+";"+c.add_home_country+"\n"+
								"ADR;TYPE=WORK:"+";"+c.add_work_neighborhood+";"+
								c.add_work_street+";"+
								c.add_work_city+";"+
								c.add_work_region+";"+
								c.add_work_postcode+";"+
								c.add_work_country+"\n"+
								"ADR;TYPE=OTHER:text;"+";"+
								c.add_other_street+";"+
								c.add_other_city+";"+
								c.add_other_region+";"+
								c.add_other_postcode+";"+
								c.add_other_country+"\n"+
								"URL;WORK:"+c.website_work+"\n"+
								"ROLE:it"+"\n"+
								"BDAY:"+tempBdy+"\n"+
								"X-MS-ANNIVERSARY:"+tempAnniv+"\n"+						
								"EMAIL;PREF;INTERNET:"+c.email1+"\n"+
								"EMAIL;INTERNET:"+c.email2+"\n"+
								"EMAIL;INTERNET:"+c.email3+"\n"+						
								"EMAIL;TLX:"+c.num_telex+"\n"+
								"X-MS-IMADDRESS:"+c.im_msn+"\n"+
								"X-MS-MANAGER:"+c.relation_manager+"\n"+
								"X-MS-ASSISTANT:"+c.relation_assistant+"\n"+
								"X-MS-SPOUSE:"+c.relation_spouse+"\n"+
								"NOTE;ENCODING=QUOTED-PRINTABLE:"+c.note+"\n"+"\n"+
								"PHOTO;ENCODING=BASE64:"+"\n"+
								c.photoBase64+"\n"+
								"\nEND:VCARD";
							// getBytes uses the platform default charset, so the encoding of
							// non-ASCII names depends on the machine.
							fop.write(vcard.getBytes());
							BufferedReader br = new BufferedReader(new FileReader(contactFolderPath + File.separator + f.getName()));

							String sCurrentLine;
							while ((sCurrentLine = br.readLine()) != null){}
							br.close();
							fop.flush();
							fop.close();
							// Only the main vcf counts toward fileCount and totalFileCount; the
							// extra mobile files below do not.
							mf.fileNameLabel.setText(contactName + ".vcf" );
							mf.fileCount++;
							mf.totalFileCount++;
							endTime   = System.nanoTime();
							// E.g. a contact that took 0.5 s (5e8 ns) gives 1e9 / 5e8 * 60 = 120
							// contacts per minute.
							itemsPerMin=((1000000000/(endTime - startTime))*60);
							mf.speedLabel.setText(df2.format(itemsPerMin)+" Contacts/min");
							tableModel.setValueAt(mf.fileCount, 2, 2);
							System.out.println("The data has been written");	
						}
						// Every additional mobile number gets its own small vcf file
						int x = 0;
						while (x < mobileNo.size())
						{
							// Extra files take the final name of the main card plus a running
							// suffix, e.g. "Ann.vcf" with two extra mobiles gives "Ann(1).vcf" and
							// "Ann(2).vcf". replaceAll treats ".vcf" as a regex, where the dot
							// matches any character.
							File temp = new File(contactFolderPath + File.separator + f.getName().replaceAll(".vcf", "") + "("+(x+1)+")" + ".vcf");//Making the vcf file
							System.out.println(temp.toString());
							FileOutputStream fopTemp = new FileOutputStream(temp);
							if (temp.exists()){
								// Each extra card holds only the display name and one cell number,
								// in VERSION 3.0 form.
								String vcard ="BEGIN:VCARD"+"\n"+
									"VERSION:3.0\n"+
									"FN:"+c.title+"\n"+
									"TEL;TYPE=CELL:"+mobileNo.get(x)+"\n"+
									"END:VCARD";
								fopTemp.write(vcard.getBytes());
								BufferedReader brTemp = new BufferedReader(new FileReader(contactFolderPath + File.separator + temp.getName()));

								String sCurrentLineTemp;
								while ((sCurrentLineTemp = brTemp.readLine()) != null){}
								brTemp.close();
								fopTemp.flush();
								fopTemp.close();
								mf.fileNameLabel.setText(contactName + ".vcf" );
								System.out.println("The data has been written");	
							}
							else {
								System.out.println("This file does not exist");
							}
							x++;
						}
					}
					else
					{

					        // PST branch: the collected fields are mapped onto MAPI property sets,
					        // and the contact is added to contactFolder once everything is set.
					        MapiContact mapiContact = new MapiContact();
					        if(c.photoJPG)
						{
							File fi = new File(mf.tempFolderPath + File.separator + c.id + ".jpg");
							byte[] fileContent = Files.readAllBytes(fi.toPath());
						        // The photo bytes come from the same temp file as in the vCard
						        // path.
						        MapiContactPhoto mainPhoto = new MapiContactPhoto(fileContent, 0);
						        mapiContact.setPhoto(mainPhoto);
						}
					        if(c.photoPNG)
						{
							File fi = new File(mf.tempFolderPath + File.separator + c.id + ".png");
							byte[] fileContent = Files.readAllBytes(fi.toPath());
						        MapiContactPhoto mainPhoto = new MapiContactPhoto(fileContent, 0);
						        mapiContact.setPhoto(mainPhoto);
						}
					        MapiContactNamePropertySet namePropSet = new MapiContactNamePropertySet();
					        namePropSet.setMiddleName(c.name_additionalName);
					        namePropSet.setSurname(c.name_familyName);
					        namePropSet.setGivenName(c.name_givenName);
					        namePropSet.setNickname(c.nickname);
					        namePropSet.setGeneration(c.name_suffix);
					        namePropSet.setDisplayNamePrefix(c.name_prefix);
					        namePropSet.setDisplayName(c.name_fullName);
					        mapiContact.setNameInfo(namePropSet);
					        MapiContactProfessionalPropertySet profProp = new MapiContactProfessionalPropertySet();
					        profProp.setCompanyName(c.org_name);
					        profProp.setTitle(c.org_title);
					        profProp.setDepartmentName(c.org_dept);
					        mapiContact.setProfessionalInfo(profProp);
						// An address block is filled only when its formatted text is non-empty;
						// the street field combines street and neighborhood separated by the
						// system line separator.
						if (!c.add_work.equals(""))
						{
							mapiContact.getPhysicalAddresses().getWorkAddress().setCity(c.add_work_city);
							mapiContact.getPhysicalAddresses().getWorkAddress().setCountry(c.add_work_country);
							mapiContact.getPhysicalAddresses().getWorkAddress().setPostalCode(c.add_work_postcode);
							mapiContact.getPhysicalAddresses().getWorkAddress().setStreet(c.add_work_street + System.lineSeparator() + c.add_work_neighborhood);
							mapiContact.getPhysicalAddresses().getWorkAddress().setStateOrProvince(c.add_work_region);
					        	mapiContact.getPhysicalAddresses().getWorkAddress().setAddress(c.add_work);
						}
						if (!c.add_home.equals(""))
						{
							mapiContact.getPhysicalAddresses().getHomeAddress().setCity(c.add_home_city);
							mapiContact.getPhysicalAddresses().getHomeAddress().setCountry(c.add_home_country);
							mapiContact.getPhysicalAddresses().getHomeAddress().setPostalCode(c.add_home_postcode);
							mapiContact.getPhysicalAddresses().getHomeAddress().setStreet(c.add_home_street + System.lineSeparator() + c.add_home_neighborhood);
							mapiContact.getPhysicalAddresses().getHomeAddress().setStateOrProvince(c.add_home_region);
					        	mapiContact.getPhysicalAddresses().getHomeAddress().setAddress(c.add_home);
						}
						if (!c.add_other.equals(""))
						{
						        mapiContact.getPhysicalAddresses().getOtherAddress().setCity(c.add_other_city);
							mapiContact.getPhysicalAddresses().getOtherAddress().setCountry(c.add_other_country);
							mapiContact.getPhysicalAddresses().getOtherAddress().setPostalCode(c.add_other_postcode);
							mapiContact.getPhysicalAddresses().getOtherAddress().setStreet(c.add_other_street + System.lineSeparator() + c.add_other_neighborhood);
							mapiContact.getPhysicalAddresses().getOtherAddress().setStateOrProvince(c.add_other_region);
					        	mapiContact.getPhysicalAddresses().getOtherAddress().setAddress(c.add_other);
        					}
					        // All three e-mail slots are set even when a value is "".
					        MapiContactElectronicAddress electAdd1 = new MapiContactElectronicAddress();
					        electAdd1.setEmailAddress(c.email1);
					        mapiContact.getElectronicAddresses().setEmail1(electAdd1);
						MapiContactElectronicAddress electAdd2 = new MapiContactElectronicAddress();
					        electAdd2.setEmailAddress(c.email2);
					        mapiContact.getElectronicAddresses().setEmail2(electAdd2);
						MapiContactElectronicAddress electAdd3 = new MapiContactElectronicAddress();
					        electAdd3.setEmailAddress(c.email3);
					        mapiContact.getElectronicAddresses().setEmail3(electAdd3);
					        // The other-fax number is stored as the primary fax of the contact.
					        mapiContact.getElectronicAddresses().getBusinessFax().setFaxNumber(c.num_workFax);
					        mapiContact.getElectronicAddresses().getHomeFax().setFaxNumber(c.num_homeFax);
					        mapiContact.getElectronicAddresses().getPrimaryFax().setFaxNumber(c.num_otherFax);
					        MapiContactTelephonePropertySet telephone = new MapiContactTelephonePropertySet();
					        telephone.setOtherTelephoneNumber(c.num_other);
					        telephone.setHomeTelephoneNumber(c.num_home);
					        telephone.setBusinessTelephoneNumber(c.num_work);
					        telephone.setMobileTelephoneNumber(c.num_mobile);
					        telephone.setPagerTelephoneNumber(c.num_pager);
					        telephone.setPrimaryTelephoneNumber(c.num_main);
					        telephone.setIsdnNumber(c.num_isdn);
					        telephone.setCarTelephoneNumber(c.num_car);
					        telephone.setRadioTelephoneNumber(c.num_radio);
					        telephone.setTelexNumber(c.num_telex);
					        telephone.setTtyTddPhoneNumber(c.num_tty_tdd);
					        telephone.setCallbackTelephoneNumber(c.num_callback);
					        telephone.setAssistantTelephoneNumber(c.num_assistant);
					        telephone.setCompanyMainTelephoneNumber(c.num_company_main);
					        telephone.setBusiness2TelephoneNumber(c.num_work2);
					        telephone.setHome2TelephoneNumber(c.num_home2);
					        mapiContact.setTelephones(telephone);
					        MapiContactPersonalInfoPropertySet mpps = new MapiContactPersonalInfoPropertySet();
					        mpps.setInstantMessagingAddress(c.im_msn);
					        mpps.setBusinessHomePage(c.website_work);
					        mpps.setSpouseName(c.relation_spouse);
					        mpps.setNotes(c.note);
					        mapiContact.setPersonalInfo(mpps);
					        mapiContact.getProfessionalInfo().setAssistant(c.relation_assistant);
					        mapiContact.getProfessionalInfo().setManagerName(c.relation_manager);
						// This != compares references. It works only because the anniversary code assigns the
						// "" literal, which is the same interned object as the one compared here.
						// Keep that assignment a literal.
						if (tempAnniv2 != "")
						{
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							try
							{
								// SimpleDateFormat parses "2012-03-01" to a Date at the start of
								// that day in the default time zone. On a ParseException the error
								// is logged, and setWeddingAnniversary still receives the current
								// value of c.event_anniversary.
								c.event_anniversary = df.parse(tempAnniv2);
							}
							catch (ParseException ex)
							{
								mf.lf.logger.warning(ex.getMessage());
							}
							mapiContact.getEvents().setWeddingAnniversary(c.event_anniversary);
						}
						// Same reference comparison as above. It relies on the birthday code assigning the
						// "" literal to tempBdy2.
						if (tempBdy2 != "")
						{
							DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
							try
							{
								// Same parse as the anniversary; on failure the error is logged
								// and c.birthday is passed on unchanged.
								c.birthday = df.parse(tempBdy2);
							}
							catch (ParseException ex)
							{
								mf.lf.logger.warning(ex.getMessage());
							}
							mapiContact.getEvents().setBirthday(c.birthday);
						}
					        // contactFolder is non-null here because this branch runs only when
					        // format index 4 created it at the start of run().
					        contactFolder.addMapiMessageItem(mapiContact);
					        // title is replaced only for the label text; the contact item already
					        // added keeps the name set above.
					        if (c.title.equals(""))
					        {
					           c.title = "contact";
					        }
						mf.fileNameLabel.setText(c.title + ".vcf" );
						endTime   = System.nanoTime();
						itemsPerMin=((1000000000/(endTime - startTime))*60);
						mf.speedLabel.setText(df2.format(itemsPerMin)+" Contacts/min");
						mf.fileCount++;
						mf.totalFileCount++;
						tableModel.setValueAt(mf.fileCount, 2, 2);
						System.out.println("The data has been written");

					}
					// Progress counts finished contacts against the feed total, e.g. the 30th of
					// 60 gives 50; contacts skipped through a catch do not advance it.
					count++;
					per = (count * 100)/totalResults;
					mf.pb.setValue(per);
					i++;
				}
				catch(FileNotFoundException e)
				{
				    // Logged and skipped; i is still advanced so the loop moves to the next entry.
				    mf.lf.logger.warning(e.getMessage());
				    i++;
				}	 
				catch(IOException e)
				{
				    mf.lf.logger.warning(e.getMessage());
				    i++;
				}
			}
			// The step is always maxResults, even when the page returned fewer entries.
			startIndex+=maxResults;
			loopIteration++;
		}
		// The bar is set to 100 whether the run finished, was aborted or was cut short by the
		// unpaid limit.
		mf.pb.setValue(100);
		// mf.state is still true after a normal finish or the unpaid limit, and false after Stop
		// or Abort.
		if (mf.state)
		{
			mf.fileNameLabel.setText("...");
			mf.speedLabel.setText("...");
			tableModel.setValueAt(" Downloaded", 2, 1);
		}
		else
		{
			tableModel.setValueAt(" Canceled", 2, 1);
		}
		mf.lf.logger.info("Total Contacts : " + mf.fileCount);
	}

	/**
	 * Replaces only forward and back slashes with underscores, e.g. "A/B\C" becomes "A_B_C"; every
	 * other character passes through unchanged into the file name.
	 */
	private static String fileNameOf(String name)
	{
		return name.replace('/', '_').replace('\\', '_');
	}
}
