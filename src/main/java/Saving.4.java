import com.aspose.email.FolderInfo;
import com.aspose.email.MapiContact;
import com.aspose.email.MapiContactElectronicAddress;
import com.aspose.email.MapiContactNamePropertySet;
import com.aspose.email.MapiContactPersonalInfoPropertySet;
import com.aspose.email.MapiContactPhoto;
import com.aspose.email.MapiContactProfessionalPropertySet;
import com.aspose.email.MapiContactTelephonePropertySet;
import com.aspose.email.PersonalStorage;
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
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.codec.EncoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

public class Saving extends JDialog
{
    JLabel fileName;
    JProgressBar pb;
    JLabel user;
    JLabel speedLabel;
    MainFrame2 mf;
    /**
     * The download loops run only while this is true. Clearing it stops them before the next
     * contact.
     */
    boolean state;
    int num;
    /**
     * Counts contacts saved while this dialog lives. The contact download stops once it reaches
     * 25.
     */
    int totalFileCount;
    int fileCount;
    String mainFolderPath;
    PersonalStorage pst;
    int emailFormatSelected;
    /**
     * Shows up to two decimals with no leading zero and no trailing point. 120.0 prints as "120",
     * 12.345 as "12.35" and 0.5 as ".5".
     */
    DecimalFormat df2 = new DecimalFormat(".##");

    /**
     * Worker thread that downloads contacts and writes them out. The progress bar and labels are
     * updated from this thread.
     */
    class MainThread extends Thread
    {
        DefaultTableModel tableModel;
        double startTime;
        double endTime;
        double itemsPerSec;

        /**
         * Both slash kinds become underscores, so a contact title or id cannot add folder levels
         * to a file path. For example, "a/b\c" becomes "a_b_c".
         */
        private String fileNameOf(final String name) {
            return name.replace('/', '_').replace('\\', '_');
        }

        /**
         * Pages through the signed-in user's contact feed 25 entries at a time. Each entry becomes
         * a .vcf file or a PST contact, and the progress bar, speed label and table row are
         * updated as it goes. Any failed page request or a non-200 response ends the method.
         */
        public void getContacts() {
            FolderInfo contactFolder = null;
            // fileCount counts only this call's contacts and is shown in the table.
            Saving.this.fileCount = 0;
            // Row 2 of the table is the contacts row. Column 1 holds its status, and column 2 its
            // count.
            this.tableModel.setValueAt(" Downloading", 2, 1);
            // Format 4 stores contacts as MAPI items in a Contacts folder of the PST. Every other
            // format writes one .vcf file per contact under a Contacts folder in mainFolderPath.
            if (Saving.this.emailFormatSelected == 4) {
                contactFolder = Saving.this.pst.createPredefinedFolder("Contacts", 5);
            } else {
                final File folDir = new File(Saving.this.mainFolderPath + File.separator + "Contacts");
                folDir.mkdir();
            }
            int count = 0;
            int per = 0;
            Saving.this.pb.setValue(per);
            boolean flag = false;
            List<String> mobileNo = new ArrayList<String>();
            final CkJsonObject jsonToken = new CkJsonObject();
            // The access token is read from a per-user JSON file under APPDATA, named by the user
            // field of lf. The file must hold an access_token field, and if it cannot be loaded
            // nothing is fetched.
            boolean success = jsonToken.LoadFile(System.getenv("APPDATA") + File.separator + "Acme Mail Saver" + File.separator + Saving.this.mf.lf.user + ".json");
            if (!success) {
                System.out.println("Failed to load googleContacts.json");
                return;
            }
            else {
                final CkAuthGoogle gAuth = new CkAuthGoogle();
                gAuth.put_AccessToken(jsonToken.stringOf("access_token"));
                final CkRest rest = new CkRest();
                final boolean bAutoReconnect = true;
                success = rest.Connect("www.google.com", 443, true, bAutoReconnect);
                rest.SetAuthGoogle(gAuth);
                int startIndex = 1;
                final int maxResults = 25;
                // This is only a starting value so the first request runs. It is replaced by the
                // server's count on every page.
                int totalResults = 100;
                final StringBuilder sbMaxResults = new StringBuilder();
                sbMaxResults.append(maxResults);
                boolean photo = false;
               
                int loopIteration = 0;
                /* Use "start-index" and "max-results" in the query string to page through the results. */
                while (startIndex <= totalResults && Saving.this.state == true &&  totalFileCount <25) {
                    final StringBuilder sbStartIndex = new StringBuilder();
                    sbStartIndex.append(startIndex);
                    // Headers and query parameters are cleared on every page so that each request
                    // carries only one start-index and one max-results value.
                    rest.ClearAllHeaders();
                    rest.ClearAllQueryParams();
                    rest.AddQueryParam("alt", "json");
                    rest.AddQueryParam("start-index", sbStartIndex.toString());
                    rest.AddQueryParam("max-results", sbMaxResults.toString());
                    // The header must be added again after clearing. Without it the request goes
                    // out without the GData-Version header.
                    rest.AddHeader("GData-Version", "3.0");
                    final CkStringBuilder sbResponseBody = new CkStringBuilder();
                    success = rest.FullRequestNoBodySb("GET", "/m8/feeds/contacts/default/full", sbResponseBody);
                    if (!success) {
                        System.out.println(rest.lastErrorText());
                        return;
                    }
                    if (rest.get_ResponseStatusCode() != 200) {
                        System.out.println("response status code = " + rest.get_ResponseStatusCode());
                        System.out.println("response status text = " + rest.responseStatusText());
                        System.out.println("response header: " + rest.responseHeader());
                        System.out.println("response body: " + sbResponseBody.getAsString());
                        return;
                    }
                    final CkJsonObject json = new CkJsonObject();
                    json.LoadSb(sbResponseBody);
                    json.put_EmitCompact(false);
                    sbResponseBody.Clear();
                    json.EmitSb(sbResponseBody);
                    // The loop condition reads this server-supplied total, so the number of pages
                    // follows the account's real contact count.
                    totalResults = json.IntOf("feed.openSearch$totalResults.$t");
                    final int startIndex2 = json.IntOf("feed.openSearch$startIndex.$t");
                    final int itemsPerPage = json.IntOf("feed.openSearch$itemsPerPage.$t");
                    System.out.println("totalResults = " + totalResults);
                    System.out.println("startIndex = " + startIndex2);
                    System.out.println("itemsPerPage = " + itemsPerPage);
                    int i = 0;
                    int numEntries = json.SizeOfArray("feed.entry");
                    
                    int size = 0;
                    int j = 0;
                    String type = null;
                    // state and the 25-contact limit are checked before every contact, so stopping
                    // takes effect partway through a page.
                    while (i < numEntries && Saving.this.state == true &&  totalFileCount <25) {
                        startTime = System.nanoTime();
                        String tempBdy = null,tempAnniv=null;
                        String tempBdy2 = null,tempAnniv2=null;
                        // Reset for each contact so the name-collision counter starts again at 1.
                        Saving.this.num = 0;
                        FileOutputStream fop = null;
                        try {
                            mobileNo.clear();
                            final ContactClass c = new ContactClass();
                            flag = false;
                            json.put_I(i);
                            System.out.println(i + 1 + " ----");
                            c.title = json.stringOf("feed.entry[i].title.$t");
                            c.name_fullName = json.stringOf("feed.entry[i].gd$name.gd$fullName.$t");
                            c.name_prefix = json.stringOf("feed.entry[i].gd$name.gd$namePrefix.$t");
                            c.name_givenName = json.stringOf("feed.entry[i].gd$name.gd$givenName.$t");
                            c.name_familyName = json.stringOf("feed.entry[i].gd$name.gd$familyName.$t");
                            c.name_suffix = json.stringOf("feed.entry[i].gd$name.gd$nameSuffix.$t");
                            c.name_additonalName = json.stringOf("feed.entry[i].gd$name.gd$additionalName.$t");
                            c.id = json.stringOf("feed.entry[i].id.$t");
                            // The feed id is a URL, and only its last path segment is kept as the
                            // contact id. That segment is used both in the photo request path and
                            // in the temp image file name.
                            final String[] parts = c.id.split("/");
                            c.id = parts[parts.length - 1];
                            System.out.println(c.id + "--");
                            // A second REST object is used for the photo so that the paging query
                            // parameters and headers set on rest are not sent with the photo
                            // request.
                            final CkRest rest2 = new CkRest();
                            final boolean bAutoReconnect2 = true;
                            success = rest2.Connect("www.google.com", 443, true, bAutoReconnect2);
                            rest2.SetAuthGoogle(gAuth);
                            rest2.AddHeader("GData-Version", "3.0");
                            final CkStringBuilder sbPath = new CkStringBuilder();
                            final String contactId = c.id;
                            sbPath.SetString("/m8/feeds/photos/media/default/{contactId}");
                            sbPath.Replace("{contactId}", contactId);
                            final CkBinData imageData = new CkBinData();
                            success = rest2.FullRequestNoBodyBd("GET", sbPath.getAsString(), imageData);
                            if (!success) {
                                System.out.println(rest2.lastErrorText());
                            }
                            if (rest2.get_ResponseStatusCode() == 404) {
                                System.out.println("This contact has no photo.");
                                photo = false;
                            }
                            // Only a JPEG or PNG response is kept. A failed request, a 404 or any
                            // other content type leaves both photo flags false, so no image is
                            // written and the contact is saved without a photo.
                            final CkStringBuilder sbContentType = new CkStringBuilder();
                            sbContentType.Append(rest2.responseHdrByName("Content-Type"));
                            if (sbContentType.ContentsEqual("image/jpeg", false)) {
                                // The image is saved under the temp folder, named by the contact
                                // id. It is read back from this exact path when building the vCard
                                // photo or the PST photo, so both places must build the name the
                                // same way.
                                imageData.WriteFile(Saving.this.mf.tempFolderPath+File.separator+ fileNameOf(c.id) + ".jpg");
                                c.photoJPG = true;
                            }
                            if (sbContentType.ContentsEqual("image/png", false)) {
                                imageData.WriteFile(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".png");
                                c.photoPNG = true;
                            }

                            // Each text field is given an empty string when missing. Later code
                            // concatenates these into the vCard, where null would print as the
                            // word "null", and calls equals on title, which would throw on null.
                            if (c.title == null) {
                                c.title = "";
                            }
                            System.out.println("**" + c.title);
                            if (c.name_fullName == null) {
                                c.name_fullName = "";
                            }
                            if (c.name_prefix == null) {
                                c.name_prefix = "";
                            }
                            if (c.name_givenName == null) {
                                c.name_givenName = "";
                            }
                            if (c.name_familyName == null) {
                                c.name_familyName = "";
                            }
                            if (c.name_suffix == null) {
                                c.name_suffix = "";
                            }
                            if (c.name_additonalName == null) {
                                c.name_additonalName = "";
                            }
                            c.nickname = json.stringOf("feed.entry[i].gContact$nickname.$t");
                            // The birthday comes from the "when" attribute, not a "$t" value.
                            tempBdy = json.stringOf("feed.entry[i].gContact$birthday.when");
                            c.fileAs = json.stringOf("feed.entry[i].gContact$fileAs.$t");
                            c.org_name = json.stringOf("feed.entry[i].gd$organization[0].gd$orgName.$t");
                            c.org_title = json.stringOf("feed.entry[i].gd$organization[0].gd$orgTitle.$t");
                            c.org_dept = json.stringOf("feed.entry[i].gd$organization[0].gd$orgDepartment.$t");
                            if (tempBdy==null) {
                                tempBdy="";
                                tempBdy2="";
                            }
                            else {
                                tempBdy2=tempBdy;
                                // vCard BDAY gets the compact form, for example "1990-05-17"
                                // becomes "19900517". tempBdy2 keeps the hyphenated form because
                                // the PST branch parses it with the pattern yyyy-MM-dd.
                                tempBdy=tempBdy.replaceAll("-", "");
                            }
                            if (c.nickname == null) {
                                c.nickname = "";
                            }
                            if (c.fileAs == null) {
                                c.fileAs = "";
                            }
                            if (c.org_name == null) {
                                c.org_name = "";
                            }
                            if (c.org_title == null) {
                                c.org_title = "";
                            }
                            if (c.org_dept == null) {
                                c.org_dept = "";
                            }

                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gd$email");
                            // Emails fill email1, email2 and email3 in feed order. A fourth or
                            // later email overwrites email3, so with more than three the last one
                            // wins. An entry whose rel cannot be read is skipped.
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$email[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (c.email1 == null) {
                                        c.email1 = json.stringOf("feed.entry[i].gd$email[" + j + "].address");
                                    }
                                    else if (c.email2 == null) {
                                        c.email2 = json.stringOf("feed.entry[i].gd$email[" + j + "].address");
                                    }
                                    else {
                                        c.email3 = json.stringOf("feed.entry[i].gd$email[" + j + "].address");
                                    }
                                }
                            }
                            if (c.email1 == null) {
                                c.email1 = "";
                            }
                            if (c.email2 == null) {
                                c.email2 = "";
                            }
                            if (c.email3 == null) {
                                c.email3 = "";
                            }
                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gd$im");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$im[" + j + "].protocol");
                                if (json.get_LastMethodSuccess()) {
                                    // IM protocols are matched by substring. Any protocol not
                                    // listed lands in im_jabber, and a repeated protocol keeps the
                                    // last address.
                                    if (type.contains("GOOGLE_TALK")) {
                                        c.im_googleTalk = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("AIM")) {
                                        c.im_aim = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("YAHOO")) {
                                        c.im_yahoo = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("SKYPE")) {
                                        c.im_skype = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("QQ")) {
                                        c.im_qq = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("MSN")) {
                                        c.im_msn = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else if (type.contains("ICQ")) {
                                        c.im_icq = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                    else {
                                        c.im_jabber = json.stringOf("feed.entry[i].gd$im[" + j + "].address");
                                    }
                                }
                            }
                            if (c.im_aim == null) {
                                c.im_aim = "";
                            }
                            if (c.im_googleTalk == null) {
                                c.im_googleTalk = "";
                            }
                            if (c.im_icq == null) {
                                c.im_icq = "";
                            }
                            if (c.im_jabber == null) {
                                c.im_jabber = "";
                            }
                            if (c.im_msn == null) {
                                c.im_msn = "";
                            }
                            if (c.im_qq == null) {
                                c.im_qq = "";
                            }
                            if (c.im_skype == null) {
                                c.im_skype = "";
                            }
                            if (c.im_yahoo == null) {
                                c.im_yahoo = "";
                            }
                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gd$phoneNumber");
                            // The rel tests are ordered so that longer names come before shorter
                            // ones they contain. For example, "#home_fax" is tested before "home",
                            // "#other_fax" before "#other", and "#company_main" before "#main".
                            // Moving a shorter test above a longer one would send fax and company
                            // numbers into the wrong field. A rel that matches nothing lands in
                            // num_google, and for most kinds a later number of the same kind
                            // overwrites an earlier one.
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (type.contains("#home_fax")) {
                                        c.num_homeFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#work_fax")) {
                                        c.num_workFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#other_fax")) {
                                        c.num_otherFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#isdn")) {
                                        c.num_isdn = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#car")) {
                                        c.num_car = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#radio")) {
                                        c.num_radio = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#telex")) {
                                        c.num_telex = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#tty_tdd")) {
                                        c.num_tty_tdd = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#assistant")) {
                                        c.num_assistant = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#callback")) {
                                        c.num_callback = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#company_main")) {
                                        c.num_company_main = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#other")) {
                                        c.num_other = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("#mobile")) {
                                        // Only the first mobile number of a contact goes into
                                        // num_mobile. Each later one is queued in mobileNo and
                                        // becomes its own small vCard after the main file is
                                        // written. flag and mobileNo are reset for every contact,
                                        // so this never carries over between contacts.
                                        if (flag) {
                                            mobileNo.add(json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t"));
                                        }
                                        else {
                                            c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        flag = true;
                                    }
                                    else if (type.contains("#main")) {
                                        c.num_main = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.contains("home")) {
                                        if (c.num_home == null) {
                                            c.num_home = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        else {
                                            c.num_home2 = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                    }
                                    else if (type.contains("work")) {
                                        if (c.num_work == null) {
                                            c.num_work = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        else {
                                            c.num_work2 = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                    }
                                    else if (type.contains("pager")) {
                                        c.num_pager = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else {
                                        c.num_google = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                }
                                else {
                                    // When there is no rel, the free-text label is matched
                                    // instead, ignoring case. Labels "Mobile" and "Whatsapp" are
                                    // caught by this first test and overwrite num_mobile directly,
                                    // without going to the extra-mobile list.
                                    type = (type = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].label"));
                                    if (type.equalsIgnoreCase("Mobile") || type.equalsIgnoreCase("Whatsapp")) {
                                        c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("home fax")) {
                                        c.num_homeFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("work fax")) {
                                        c.num_workFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("other fax")) {
                                        c.num_otherFax = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("ISDN")) {
                                        c.num_isdn = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("car")) {
                                        c.num_car = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("radio")) {
                                        c.num_radio = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("telex")) {
                                        c.num_telex = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("tty/tdd")) {
                                        c.num_tty_tdd = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("assistant")) {
                                        c.num_assistant = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("callback")) {
                                        c.num_callback = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("company main")) {
                                        c.num_company_main = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("other")) {
                                        c.num_other = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("mobile")) {
                                        if (flag) {
                                            mobileNo.add(json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t"));
                                        }
                                        else {
                                            c.num_mobile = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        flag = true;
                                    }
                                    else if (type.equalsIgnoreCase("main")) {
                                        c.num_main = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else if (type.equalsIgnoreCase("home")) {
                                        if (c.num_home == null) {
                                            c.num_home = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        else {
                                            c.num_home2 = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                    }
                                    else if (type.equalsIgnoreCase("work")) {
                                        if (c.num_work == null) {
                                            c.num_work = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                        else {
                                            c.num_work2 = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                        }
                                    }
                                    else if (type.equalsIgnoreCase("pager")) {
                                        c.num_pager = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                    else {
                                        c.num_google = json.stringOf("feed.entry[i].gd$phoneNumber[" + j + "].$t");
                                    }
                                }
                            }
                            if (c.num_google == null) {
                                c.num_google = "";
                            }
                            if (c.num_home == null) {
                                c.num_home = "";
                            }
                            if (c.num_homeFax == null) {
                                c.num_homeFax = "";
                            }
                            if (c.num_main == null) {
                                c.num_main = "";
                            }
                            if (c.num_mobile == null) {
                                c.num_mobile = "";
                            }
                            if (c.num_other == null) {
                                c.num_other = "";
                            }
                            if (c.num_pager == null) {
                                c.num_pager = "";
                            }
                            if (c.num_work == null) {
                                c.num_work = "";
                            }
                            if (c.num_workFax == null) {
                                c.num_workFax = "";
                            }
                            if (c.num_otherFax == null) {
                                c.num_otherFax = "";
                            }
                            if (c.num_isdn == null) {
                                c.num_isdn = "";
                            }
                            if (c.num_car == null) {
                                c.num_car = "";
                            }
                            if (c.num_radio == null) {
                                c.num_radio = "";
                            }
                            if (c.num_telex == null) {
                                c.num_telex = "";
                            }
                            if (c.num_tty_tdd == null) {
                                c.num_tty_tdd = "";
                            }
                            if (c.num_assistant == null) {
                                c.num_assistant = "";
                            }
                            if (c.num_callback == null) {
                                c.num_callback = "";
                            }
                            if (c.num_company_main == null) {
                                c.num_company_main = "";
                            }
                            if (c.num_home2 == null) {
                                c.num_home2 = "";
                            }
                            if (c.num_work2 == null) {
                                c.num_work2 = "";
                            }
                            size = 0;
                            // Each structured address is sorted into home, work or other by its
                            // rel. A second address of the same kind overwrites the first.
                            size = json.SizeOfArray("feed.entry[i].gd$structuredPostalAddress");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (type.contains("#home")) {
                                        c.add_home = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$formattedAddress.$t");
                                        c.add_home_street = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$street.$t");
                                        c.add_home_neighborhood = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$neighborhood.$t");
                                        c.add_home_city = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$city.$t");
                                        c.add_home_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$region.$t");
                                        c.add_home_postcode = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$postcode.$t");
                                        c.add_home_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$country.$t");
                                    }
                                    else if (type.contains("#work")) {
                                        c.add_work = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$formattedAddress.$t");
                                        c.add_work_street = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$street.$t");
                                        c.add_work_neighborhood = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$neighborhood.$t");
                                        c.add_work_city = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$city.$t");
                                        c.add_work_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$region.$t");
                                        c.add_work_postcode = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$postcode.$t");
                                        c.add_work_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$country.$t");
                                    }
                                    else {
                                        c.add_other = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$formattedAddress.$t");
                                        c.add_other_street = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$street.$t");
                                        c.add_other_neighborhood = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$neighborhood.$t");
                                        c.add_other_city = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$city.$t");
                                        c.add_other_region = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$region.$t");
                                        c.add_other_postcode = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$postcode.$t");
                                        c.add_other_country = json.stringOf("feed.entry[i].gd$structuredPostalAddress[" + j + "].gd$country.$t");
                                    }
                                }
                            }
                            size = 0;
                            // Plain postal addresses are read after the structured ones, so their
                            // text replaces the formatted address of the same kind. The street,
                            // city and other parts from the structured entry are kept.
                            size = json.SizeOfArray("feed.entry[i].gd$postalAddress");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gd$postalAddress[" + j + "].rel");
                                if (type.contains("#home")) {
                                    c.add_home = json.stringOf("feed.entry[i].gd$postalAddress[" + j + "].$t");
                                }
                                else if (type.contains("#work")) {
                                    c.add_work = json.stringOf("feed.entry[i].gd$postalAddress[" + j + "].$t");
                                }
                                else {
                                    c.add_other = json.stringOf("feed.entry[i].gd$postalAddress[" + j + "].$t");
                                }
                            }
                            if (c.add_home == null) {
                                c.add_home = "";
                            }
                            if (c.add_home_city == null) {
                                c.add_home_city = "";
                            }
                            if (c.add_home_country == null) {
                                c.add_home_country = "";
                            }
                            if (c.add_home_neighborhood == null) {
                                c.add_home_neighborhood = "";
                            }
                            if (c.add_home_postcode == null) {
                                c.add_home_postcode = "";
                            }
                            if (c.add_home_region == null) {
                                c.add_home_region = "";
                            }
                            if (c.add_home_street == null) {
                                c.add_home_street = "";
                            }
                            if (c.add_other == null) {
                                c.add_other = "";
                            }
                            if (c.add_other_city == null) {
                                c.add_other_city = "";
                            }
                            if (c.add_other_country == null) {
                                c.add_other_country = "";
                            }
                            if (c.add_other_neighborhood == null) {
                                c.add_other_neighborhood = "";
                            }
                            if (c.add_other_postcode == null) {
                                c.add_other_postcode = "";
                            }
                            if (c.add_other_region == null) {
                                c.add_other_region = "";
                            }
                            if (c.add_other_street == null) {
                                c.add_other_street = "";
                            }
                            if (c.add_work == null) {
                                c.add_work = "";
                            }
                            if (c.add_work_city == null) {
                                c.add_work_city = "";
                            }
                            if (c.add_work_country == null) {
                                c.add_work_country = "";
                            }
                            if (c.add_work_neighborhood == null) {
                                c.add_work_neighborhood = "";
                            }
                            if (c.add_work_postcode == null) {
                                c.add_work_postcode = "";
                            }
                            if (c.add_work_region == null) {
                                c.add_work_region = "";
                            }
                            if (c.add_work_street == null) {
                                c.add_work_street = "";
                            }
                            // Only the anniversary event is kept. Other event kinds are read and
                            // discarded.
                            size = json.SizeOfArray("feed.entry[i].gContact$event");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gContact$event[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    if (type.contains("anniversary")) {
                                        tempAnniv = json.stringOf("feed.entry[i].gContact$event[" + j + "].gd$when.startTime");
                                    }
                                    else {
                                        json.stringOf("feed.entry[i].gContact$event[" + j + "].gd$when.startTime");
                                    }
                                }
                            }
                            if(tempAnniv==null)
                            {
                                tempAnniv="";
                                tempAnniv2="";
                            }
                            else  {
                                tempAnniv2=tempAnniv;
                                // The same split as for the birthday. "2010-06-12" becomes
                                // "20100612" for X-MS-ANNIVERSARY, while tempAnniv2 keeps
                                // "2010-06-12" for date parsing.
                                tempAnniv=tempAnniv.replaceAll("-", "");
                            }
                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gContact$relation");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gContact$relation[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    // Relations are matched on the exact rel text. Anything not
                                    // listed, including a different case, lands in
                                    // Relation_domesticPartner.
                                    if (type.equals("spouse")) {
                                        c.Relation_spouse = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("child")) {
                                        c.Relation_child = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("mother")) {
                                        c.Relation_mother = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("father")) {
                                        c.Relation_father = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("parent")) {
                                        c.Relation_parent = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("brother")) {
                                        c.Relation_brother = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("sister")) {
                                        c.Relation_sister = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("friend")) {
                                        c.Relation_friend = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("relative")) {
                                        c.Relation_relative = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("manager")) {
                                        c.Relation_manager = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("assistant")) {
                                        c.Relation_assistant = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("Referred By")) {
                                        c.Relation_referredBy = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else if (type.equals("partner")) {
                                        c.Relation_partner = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                    else {
                                        c.Relation_domesticPartner = json.stringOf("feed.entry[i].gContact$relation[" + j + "].$t");
                                    }
                                }
                            }
                            size = 0;
                            size = json.SizeOfArray("feed.entry[i].gContact$website");
                            for (j = 0, type = null; j < size; ++j) {
                                type = json.stringOf("feed.entry[i].gContact$website[" + j + "].rel");
                                if (json.get_LastMethodSuccess()) {
                                    // Website kinds are matched exactly, and any other kind lands
                                    // in website_work.
                                    if (type.equals("blog")) {
                                        c.website_blog = json.stringOf("feed.entry[i].gContact$website[" + j + "].href");
                                    }
                                    else if (type.equals("home-page")) {
                                        c.website_homepage = json.stringOf("feed.entry[i].gContact$website[" + j + "].href");
                                    }
                                    else if (type.equals("profile")) {
                                        c.website_profile = json.stringOf("feed.entry[i].gContact$website[" + j + "].href");
                                    }
                                    else {
                                        c.website_work = json.stringOf("feed.entry[i].gContact$website[" + j + "].href");
                                    }
                                }
                            }
                            if (c.website_blog == null) {
                                c.website_blog = "";
                            }
                            if (c.website_homepage == null) {
                                c.website_homepage = "";
                            }
                            if (c.website_profile == null) {
                                c.website_profile = "";
                            }
                            if (c.website_work == null) {
                                c.website_work = "";
                            }
                            // The note comes from the entry's content text.
                            c.note = json.stringOf("feed.entry[i].content.$t");
                            if (c.note == null) {
                                c.note = "";
                            }
                            else {
                                // Quoted-printable encoding is applied only for vCard output,
                                // because the NOTE line there declares ENCODING=QUOTED-PRINTABLE.
                                // The PST branch stores the note as plain text.
                                if(Saving.this.emailFormatSelected != 4)
                                {
                                String encoded = null;
                                final QuotedPrintableCodec encod = new QuotedPrintableCodec();
                                try {
                                    encoded = encod.encode(c.note);
                                }
                                catch (EncoderException ex) {
                                    Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                                }
                                c.note = encoded;
                            }
                            }
                            if (c.photoJPG) {
                                final File fi = new File(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".jpg");
                                final byte[] fileContent = Files.readAllBytes(fi.toPath());
                                final byte[] encodedBytes = Base64.getEncoder().encode(fileContent);
                                c.photoBase64 = new String(encodedBytes);
                            }
                            if (c.photoPNG) {
                                final File fi = new File(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".png");
                                final byte[] fileContent = Files.readAllBytes(fi.toPath());
                                final byte[] encodedBytes = Base64.getEncoder().encode(fileContent);
                                c.photoBase64 = new String(encodedBytes);
                            }
                            // Without a photo the base64 text is empty, so the vCard still has a
                            // PHOTO line but with no data after it.
                            if (!c.photoJPG && !c.photoPNG) {
                                c.photoBase64 = "";
                            }
                            if(Saving.this.emailFormatSelected != 4)
                            {
                            String contactName;
                            // The file is named from the title if there is one, otherwise from the
                            // first email, otherwise "Contacts".
                            if (c.title.equals("")) {
                                if (c.email1.equals("")) {
                                    contactName = "Contacts";
                                }
                                else {
                                    contactName = c.email1;
                                }
                            }
                            else {
                                contactName = c.title;
                            }
                            File f = new File(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator + fileNameOf(contactName) + ".vcf");
                            // Existing names get a counter that starts from zero for each contact.
                            // Three contacts titled Ann give "Ann.vcf", "Ann(1).vcf" and
                            // "Ann(2).vcf".
                            while (f.exists()) {
                                ++Saving.this.num;
                                f = new File(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator + fileNameOf(contactName) + "(" + Saving.this.num + ")" + ".vcf");
                                System.out.println(f.getName() + "------------------");
                            }
                            System.out.println(f.toString());
                            fop = new FileOutputStream(f);
                            if (f.exists()) {
                                // A vCard 2.1 record with one line per field. Empty fields still
                                // produce their line. In each ADR line the first part is empty,
                                // the neighborhood takes the second part and the street the third.
                                final String str = "BEGIN:VCARD\n\nVERSION:2.1\n" + 
                                        "N:" + c.name_familyName + ";" + c.name_givenName + ";" + c.name_additonalName + ";" + c.name_prefix + ";" + c.name_suffix + "\n" + 
                                        "FN:" + c.title + "\n" + 
                                        "NICKNAME:" + c.nickname + "\n" + 
                                        "ORG:" + c.org_name + ";" + c.org_dept + "\n" + 
                                        "TITLE:" + c.org_title + "\n" + 
                                        "TEL;WORK;VOICE:" + c.num_work + "\n" + 
                                        "TEL;WORK;VOICE:" + c.num_work2 + "\n" + 
                                        "TEL;HOME;VOICE:" + c.num_home + "\n" + 
                                        "TEL;CELL;VOICE:" + c.num_mobile + "\n" + 
                                        "TEL;CAR;VOICE:" + c.num_car + "\n" + 
                                        "TEL;VOICE:" + c.num_other + "\n" + 
                                        "TEL;PAGER;VOICE:" + c.num_pager + "\n" + 
                                        "TEL;WORK;FAX:" + c.num_workFax + "\n" + 
                                        "TEL;HOME;FAX:" + c.num_homeFax + "\n" +
                                        "TEL;FAX:" + c.num_otherFax + "\n" +
                                        "TEL;HOME:" + c.num_home2 + "\n" + 
                                        "TEL;ISDN:" + c.num_isdn + "\n" + 
                                        "TEL;PREF:" + c.num_main + "\n" +
                                        "X-MS-TEL;VOICE;ASSISTANT:" + c.num_assistant + "\n" + 
                                        "X-MS-TEL;VOICE;COMPANY:" + c.num_company_main + "\n" + 
                                        "X-MS-TEL;VOICE;CALLBACK:" + c.num_callback + "\n" + 
                                        "X-MS-TEL;VOICE;RADIO:" + c.num_radio + "\n" + 
                                        "X-MS-TEL;TTYTDD:" + c.num_tty_tdd + "\n"+
                                        "ADR;TYPE=HOME:" + ";" + c.add_home_neighborhood + ";" + c.add_home_street + ";" + c.add_home_city + ";" + c.add_home_region + ";" + c.add_home_postcode + ";" + c.add_home_country + "\n" + 
                                        "ADR;TYPE=WORK:" + ";" + c.add_work_neighborhood + ";" + c.add_work_street + ";" + c.add_work_city + ";" + c.add_work_region + ";" + c.add_work_postcode + ";" + c.add_work_country + "\n" +
                                        "ADR;TYPE=OTHER:text;" + ";" + c.add_other_street + ";" + c.add_other_city + ";" + c.add_other_region + ";" + c.add_other_postcode + ";" + c.add_other_country + "\n" +
                                        "URL;WORK:" + c.website_work + "\n" + 
                                        "ROLE:it\n" + 
                                        "BDAY:" + tempBdy + "\n" + // BirthDate
                                        "X-MS-ANNIVERSARY:" + tempAnniv + "\n" + //anniversary
                                        "EMAIL;PREF;INTERNET:" + c.email1 + "\n" + 
                                        "EMAIL;INTERNET:" + c.email2 + "\n" + 
                                        "EMAIL;INTERNET:" + c.email3 + "\n" + 
                                        "EMAIL;TLX:" + c.num_telex + "\n" + 
                                        "X-MS-IMADDRESS:" + c.im_msn + "\n" +  
                                        "X-MS-MANAGER:" + c.Relation_manager + "\n" +
                                        "X-MS-ASSISTANT:" + c.Relation_assistant + "\n" +
                                        "X-MS-SPOUSE:" + c.Relation_spouse + "\n" +
                                        "NOTE;ENCODING=QUOTED-PRINTABLE:" + c.note + "\n" + //quoted printable
                                        "\nPHOTO;ENCODING=BASE64:\n" + c.photoBase64 + "\n" +
                                        "\nEND:VCARD";
                                // getBytes without a charset uses the platform default encoding.
                                final byte[] contentInBytes = str.getBytes();
                                fop.write(contentInBytes);
                                BufferedReader br = null;
                                br = new BufferedReader(new FileReader(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator +  f.getName()));
                                String sCurrentLine;
                                while ((sCurrentLine = br.readLine()) != null) {}
                                fop.flush();
                                fop.close();
                                Saving.this.fileName.setText(contactName + ".vcf");
                                // fileCount is the count shown for this folder in the table, while
                                // totalFileCount feeds the 25-contact limit. The extra mobile
                                // cards below do not add to either.
                                ++Saving.this.fileCount;
                                ++Saving.this.totalFileCount;
                                endTime = System.nanoTime();
                                // The value is contacts per minute, despite the field name:
                                // nanoseconds are turned into a per-second rate and then
                                // multiplied by 60. A contact that took 0.5 s (5.0E8 ns) gives 2
                                // per second, shown as 120 Contacts/min.
                                itemsPerSec = 1.0E9 / (endTime - startTime) * 60.0;
                                Saving.this.speedLabel.setText(Saving.this.df2.format(itemsPerSec) + " Contacts/min");
                                this.tableModel.setValueAt(Saving.this.fileCount, 2, 2);
                                System.out.println("The data has been written");
                            }
                            // Each extra mobile becomes a minimal vCard 3.0 holding only the title
                            // and that number. It is named from the main file's base name plus
                            // (x+1), for example "Ann(1).vcf".
                            for (int x=0;x<mobileNo.size();x++) {
                                File temp = new File(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator + f.getName().replaceAll(".vcf", "") + "(" + (x+1) + ")" + ".vcf");
                                System.out.println(temp.toString());
                                FileOutputStream fopTemp = new FileOutputStream(temp);
                                if (temp.exists()) {
                                    final String str = "BEGIN:VCARD\nVERSION:3.0\nFN:" + c.title + "\nTEL;TYPE=CELL:"  + mobileNo.get(x) + "\nEND:VCARD";
                                    final byte[] contentInBytes = str.getBytes();
                                    fopTemp.write(contentInBytes);
                                    BufferedReader brTemp = null;
                                    brTemp = new BufferedReader(new FileReader(Saving.this.mainFolderPath + File.separator + "Contacts" + File.separator + temp.getName()));
                                    String sCurrentLineTemp;
                                    while ((sCurrentLineTemp = brTemp.readLine()) != null) {}
                                    fopTemp.flush();
                                    fopTemp.close();
                                    Saving.this.fileName.setText(contactName + ".vcf");
                                    System.out.println("The data has been written");
                                }
                                else {
                                    System.out.println("This file does not exist");
                                }
                            }
                        }
                            else  {
                                final MapiContact contact4 = new MapiContact();
                                
                                if (c.photoJPG) {
                                final File fi = new File(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".jpg");
                                final byte[] fileContent = Files.readAllBytes(fi.toPath());
                                // The photo bytes are passed as read from the temp file.
                                final MapiContactPhoto mainPhoto = new MapiContactPhoto(fileContent, 0);
                                contact4.setPhoto(mainPhoto);
                            }
                            if (c.photoPNG) {
                               final File fi = new File(Saving.this.mf.tempFolderPath+File.separator + fileNameOf(c.id) + ".png");
                                final byte[] fileContent = Files.readAllBytes(fi.toPath());
                                final MapiContactPhoto mainPhoto = new MapiContactPhoto(fileContent, 0);
                                contact4.setPhoto(mainPhoto);
                            }
                                MapiContactNamePropertySet NamePropSet = new MapiContactNamePropertySet();
                                NamePropSet.setMiddleName(c.name_additonalName);
                                NamePropSet.setSurname(c.name_familyName);
                                NamePropSet.setGivenName(c.name_givenName);
                                NamePropSet.setNickname(c.nickname);
                                NamePropSet.setGeneration(c.name_suffix);
                                NamePropSet.setDisplayNamePrefix(c.name_prefix);
                                NamePropSet.setDisplayName(c.name_fullName);
                                contact4.setNameInfo(NamePropSet);
                                
                                MapiContactProfessionalPropertySet ProfProp = new MapiContactProfessionalPropertySet();
                               ProfProp.setCompanyName(c.org_name);
                               ProfProp.setTitle(c.org_title);
                               ProfProp.setDepartmentName(c.org_dept);
                               contact4.setProfessionalInfo(ProfProp);
                              
                              //Work Address
                              if(!c.add_work.equals(""))
                              {
                               contact4.getPhysicalAddresses().getWorkAddress().setCity(c.add_work_city);
                               contact4.getPhysicalAddresses().getWorkAddress().setCountry(c.add_work_country);
                               contact4.getPhysicalAddresses().getWorkAddress().setPostalCode(c.add_work_postcode);
                               contact4.getPhysicalAddresses().getWorkAddress().setStreet(c.add_work_street+System.lineSeparator()+c.add_work_neighborhood);
                               contact4.getPhysicalAddresses().getWorkAddress().setStateOrProvince(c.add_work_region);
                               contact4.getPhysicalAddresses().getWorkAddress().setAddress(c.add_work);
                              }
                              
                              //Home Address
                              if(!c.add_home.equals(""))
                              {
                               contact4.getPhysicalAddresses().getHomeAddress().setCity(c.add_home_city);
                               contact4.getPhysicalAddresses().getHomeAddress().setCountry(c.add_home_country);
                               contact4.getPhysicalAddresses().getHomeAddress().setPostalCode(c.add_home_postcode);
                               contact4.getPhysicalAddresses().getHomeAddress().setStreet(c.add_home_street+System.lineSeparator()+c.add_home_neighborhood);
                               contact4.getPhysicalAddresses().getHomeAddress().setStateOrProvince(c.add_home_region);
                               contact4.getPhysicalAddresses().getHomeAddress().setAddress(c.add_home);
                              }
                              
                              //Other Address
                              if(!c.add_other.equals(""))
                              {
                               contact4.getPhysicalAddresses().getOtherAddress().setCity(c.add_other_city);
                               contact4.getPhysicalAddresses().getOtherAddress().setCountry(c.add_other_country);
                               contact4.getPhysicalAddresses().getOtherAddress().setPostalCode(c.add_other_postcode);
                               contact4.getPhysicalAddresses().getOtherAddress().setStreet(c.add_other_street+System.lineSeparator()+c.add_other_neighborhood);
                               contact4.getPhysicalAddresses().getOtherAddress().setStateOrProvince(c.add_other_region);
                               contact4.getPhysicalAddresses().getOtherAddress().setAddress(c.add_other);
                              }
                              
                              //Email
                              MapiContactElectronicAddress ElectAdd1;
                              ElectAdd1 = new MapiContactElectronicAddress();
                              ElectAdd1.setEmailAddress(c.email1);
                              contact4.getElectronicAddresses().setEmail1(ElectAdd1);
                              MapiContactElectronicAddress ElectAdd2;
                              ElectAdd2=new MapiContactElectronicAddress();
                              ElectAdd2.setEmailAddress(c.email2);
                              contact4.getElectronicAddresses().setEmail2(ElectAdd2);
                              MapiContactElectronicAddress ElectAdd3;
                              ElectAdd3=new MapiContactElectronicAddress();
                              ElectAdd3.setEmailAddress(c.email3);
                              contact4.getElectronicAddresses().setEmail3(ElectAdd3);
                              
                              //Fax
                              contact4.getElectronicAddresses().getBusinessFax().setFaxNumber(c.num_workFax);
                              contact4.getElectronicAddresses().getHomeFax().setFaxNumber(c.num_homeFax);
                              // The other-fax number is stored in the primary fax slot.
                              contact4.getElectronicAddresses().getPrimaryFax().setFaxNumber(c.num_otherFax);
                             
                               //other numbers
                              MapiContactTelephonePropertySet Telephone = new MapiContactTelephonePropertySet();
                              Telephone.setOtherTelephoneNumber(c.num_other);
                              Telephone.setHomeTelephoneNumber(c.num_home);
                              Telephone.setBusinessTelephoneNumber(c.num_work);
                              Telephone.setMobileTelephoneNumber(c.num_mobile);
                              Telephone.setPagerTelephoneNumber(c.num_pager);
                              Telephone.setPrimaryTelephoneNumber(c.num_main);
                              Telephone.setIsdnNumber(c.num_isdn);
                              Telephone.setCarTelephoneNumber(c.num_car);
                              Telephone.setRadioTelephoneNumber(c.num_radio);
                              Telephone.setTelexNumber(c.num_telex);
                              Telephone.setTtyTddPhoneNumber(c.num_tty_tdd);
                              Telephone.setCallbackTelephoneNumber(c.num_callback);
                              Telephone.setAssistantTelephoneNumber(c.num_assistant);
                              Telephone.setCompanyMainTelephoneNumber(c.num_company_main);
                              Telephone.setBusiness2TelephoneNumber(c.num_work2);
                              Telephone.setHome2TelephoneNumber(c.num_home2);
                              contact4.setTelephones(Telephone);
                             //Business HomePage,Notes,IM Address
                              MapiContactPersonalInfoPropertySet mpps = new MapiContactPersonalInfoPropertySet();
                              mpps.setInstantMessagingAddress(c.im_msn);
                              mpps.setBusinessHomePage(c.website_work);
                              mpps.setSpouseName(c.Relation_spouse);
                              mpps.setNotes(c.note);
                              contact4.setPersonalInfo(mpps);
                              
                              //Manager, Assistant
                              contact4.getProfessionalInfo().setAssistant(c.Relation_assistant);
                              contact4.getProfessionalInfo().setManagerName(c.Relation_manager);
                             
                             //anniversary
                              if(tempAnniv2!="")
                              {
                                  DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                                  try {
                                      c.event_anniversary=df.parse(tempAnniv2);
                                  } catch (ParseException ex) {
                                      Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                                  }
                                  contact4.getEvents().setWeddingAnniversary(c.event_anniversary);
                              }
                              
                               //BirthDay
                              if(tempBdy2!="")
                              {
                                  DateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                                  try {
                                      c.birthday=df.parse(tempBdy2);
                                  } catch (ParseException ex) {
                                      Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                                  }
                                  contact4.getEvents().setBirthday(c.birthday);
                              }
                                // contactFolder was created at the top only when format 4 was
                                // selected, and that is the only way this branch is reached.
                                contactFolder.addMapiMessageItem(contact4);
                                // The "contact" fallback title is used only for the status label
                                // text.
                                if(c.title.equals(""))
                                    c.title="contact";
                                Saving.this.fileName.setText(c.title + ".vcf");
                                ++Saving.this.fileCount;
                                endTime=System.nanoTime();
                                itemsPerSec=((1.0E9/(endTime-startTime))*60);
                                Saving.this.speedLabel.setText(Saving.this.df2.format(itemsPerSec)+" Contacts/min");
                                ++Saving.this.totalFileCount;
                                this.tableModel.setValueAt(Saving.this.fileCount, 2, 2);
                                System.out.println("The data has been written");
                            }
                            // count advances only after a contact has been fully written.
                            ++count;
                            // An integer percentage of the server's total, counted over all pages
                            // of this call. For example, 10 contacts done out of 40 sets the bar
                            // to 25.
                            per = count * 100 / totalResults;
                            Saving.this.pb.setValue(per);
                            ++i;
                        }
                        catch (FileNotFoundException ex2) {
                            Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex2);
                        }
                        catch (IOException ex3) {
                            Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex3);
                        }
                    }
                    // start-index is 1-based and advances by one page per request. With a total of
                    // 60 the requests start at 1, 26 and 51; the next value, 76, ends the loop.
                    startIndex += maxResults;
                    ++loopIteration;
                }
            }
            // Reached after the loops end for any reason, including a cleared state or the
            // 25-contact limit. The early returns above skip it, which leaves the bar where it
            // was.
            Saving.this.pb.setValue(100);
        }
    }
}
