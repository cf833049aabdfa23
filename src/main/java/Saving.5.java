import com.aspose.email.Appointment;
import com.aspose.email.FolderInfo;
import com.aspose.email.MailMessage;
import com.aspose.email.MapiMessage;
import com.aspose.email.PersonalStorage;
import com.chilkatsoft.CkHttp;
import com.chilkatsoft.CkJsonObject;
import com.chilkatsoft.CkStringBuilder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.table.DefaultTableModel;

public class Saving extends JDialog
{

    JLabel fileName;
    JProgressBar pb;
	JLabel user;
	JLabel speedLabel;
    MainFrame2 mf;
    boolean state;
    int num = 0;
    int totalFileCount;
    int fileCount;
    String mainFolderPath;
    PersonalStorage pst;
    int emailFormatSelected;
    DecimalFormat df2 = new DecimalFormat(".##");
    
    /**
     * Background thread that does the download. As it goes, it updates the dialog's labels, the
     * progress bar and row 1 of tableModel.
     */
    class MainThread extends Thread {
        DefaultTableModel tableModel;
        double startTime;
        double endTime;
        double itemsPerSec;

        /**
         * Resolves name inside mainFolderPath/Calendar. Throws IOException if the canonical result
         * lies outside that folder.
         */
        private File calendarFile(String name) throws IOException
        {
            File dir = new File(mainFolderPath + File.separator + "Calendar");
            File f = new File(mainFolderPath + File.separator + "Calendar" + File.separator + name);
            // Calendar names come from the server. Resolving both paths canonically stops a name
            // containing ".." or separators from writing outside the Calendar folder. The thrown
            // IOException is caught at the end of this calendar's try block, so that calendar is
            // skipped and the next one is tried.
            if (!f.getCanonicalFile().toPath().startsWith(dir.getCanonicalFile().toPath())) {
                throw new IOException("Calendar file outside of folder: " + name);
            }
            return f;
        }

        /**
         * Downloads the calendar events of the user's account and writes them either
         * to .ics files on disk or into the personal storage calendar folder,
         * updating the progress display as it goes.
         */
        public void getCalendar()
        {
            FolderInfo folderInfo=null;
            // fileCount starts again at 0 on each call, while totalFileCount keeps its value.
            fileCount=0;
            
            tableModel.setValueAt(" Downloading", 1, 1);
            
            String CalendarFile = null;
            int per = 0;
            pb.setValue(0);
            // Format 4 writes events into predefined folder 4 of the personal storage. Every other
            // format writes .ics files under mainFolderPath/Calendar.
            if(emailFormatSelected==4)
            {
                pst.createPredefinedFolder("Calendar", 4);
                folderInfo = pst.getPredefinedFolder(4);
            }
            else
            {
                File folder = new File(mainFolderPath+File.separator+"Calendar");
                // mkdir also returns false when the folder already exists. Saving continues either
                // way.
                if(folder.mkdir()){
                    System.out.println("folder created");
                }else{
                    System.out.println("not created");
                }
                
                
            }
             FileOutputStream fop = null;
                  FileOutputStream fpst = null;
            
                    CkJsonObject jsonToken = new CkJsonObject();
                    // The token file sits under APPDATA and is named after mf.lf.user. Without an
                    // access_token, the method stops before any request is made.
                    boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Example Mail Saver"+File.separator+mf.lf.user+".json");
                    if (jsonToken.HasMember("access_token")) {
                      
                    }
                    else {
                        System.out.println("No access token found.");
                        return;
                    }
            
                    //  Fetch the list of calendars with the stored access token.
                    CkHttp http = new CkHttp();
                    http.put_AuthToken(jsonToken.stringOf("access_token"));
                    String jsonResponse = http.quickGetStr("https://www.googleapis.com/calendar/v3/users/me/calendarList");
                    if (http.get_LastMethodSuccess() == false) {
                        System.out.println(http.lastErrorText());
                        return;
                    }
                    
                    CkJsonObject json = new CkJsonObject();
                    json.Load(jsonResponse);
                     int numCalendars = json.SizeOfArray("items");
                     
                     String[] calendarID=new String[numCalendars];
                     String[] calendarName=new String[numCalendars];
                     for (int i = 0; i < numCalendars; i++) {
                        // Chilkat substitutes this index for the "i" in the "items[i]..." paths,
                        // so it must be set before each read.
                        json.put_I(i);
                       System.out.println("kind: " + json.stringOf("items[i].kind"));
                       System.out.println("id :" + json.stringOf("items[i].id"));
                       calendarID[i] = json.stringOf("items[i].id");
                       calendarName[i] = json.stringOf("items[i].summary");
                    }
                     // totalFileCount is not reset in this method, so the cap of 25 counts every
                     // event saved, across all calendars. When state turns false, both this loop
                     // and the event loop stop.
                     for(int cid=0;cid<calendarID.length && state && totalFileCount<25;cid++)
                    {
                        
                      try
                    {

                    http = new CkHttp();
                    http.put_AuthToken(jsonToken.stringOf("access_token"));
                    http.SetUrlVar("calendarId",calendarID[cid]);
                    CkStringBuilder sbResponse = new CkStringBuilder();
                    success = http.QuickGetSb("https://www.googleapis.com/calendar/v3/calendars/{$calendarId}/events",sbResponse);
                    // A failed request for one calendar ends the whole method, so the remaining
                    // calendars are not fetched.
                    if (success == false) {
                        System.out.println(http.lastErrorText());
                        return;
                    }

                    // A completed request can still carry an error status. Any status other than
                    // 200 ends the whole method, not just this calendar.
                    if (http.get_LastStatus() != 200) {
                        System.out.println("Error response status: " + http.get_LastStatus());
                        System.out.println(sbResponse.getAsString());
                        return;
                    }
            
                    json = new CkJsonObject();
                    json.LoadSb(sbResponse);
                    
                   
                   
                   
                    if(emailFormatSelected!=4)
                    {
                        if(state && totalFileCount<25){
                            File f = calendarFile(calendarName[cid]+ ".ics");
                           
                            // num is a field and is never reset, so suffixes keep growing across
                            // calendars. If num is already 2, the next clash yields "name(3).ics".
                            while (f.exists()) {
                                num++;
                                f = calendarFile(calendarName[cid]+"("+num+")" + ".ics");
                                System.out.println(f.getName()+"------------------");
                            }

                            try {

                                // The loop above ensures f does not exist yet, so append mode
                                // starts a new file. The header has no trailing newline, and each
                                // VEVENT below begins with "\n".
                                fop = new FileOutputStream(f,true);

                                byte[] com = new String("BEGIN:VCALENDAR").getBytes();
                                fop.write(com);

                            } catch (FileNotFoundException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                            }
                         }

                    }
                    int numEvents = json.SizeOfArray("items");
                    for (int i = 0; i < numEvents && state && totalFileCount<25; i++) {
                     
                        startTime = System.nanoTime();
                        CalendarClass c = new CalendarClass();
                        
                        // The index has to be set again because json now holds this calendar's
                        // events, not the calendar list.
                        json.put_I(i);
                        
                            c.summary= json.stringOf("items[i].summary");
                            c.startDate= json.stringOf("items[i].start.dateTime");
                            if(c.startDate==null)
                            {
                              c.startDate= json.stringOf("items[i].start.date");
                            }
                            c.endDate= json.stringOf("items[i].end.dateTime");
                             if(c.endDate==null)
                            {
                              c.endDate= json.stringOf("items[i].end.date");
                            }
                            c.startTimeZone= json.stringOf("items[i].start.timeZone");
                            c.endTimeZone= json.stringOf("items[i].end.timeZone");
                            c.description= json.stringOf("items[i].description");
                            c.status= json.stringOf("items[i].status");
                            c.sequence= json.stringOf("items[i].sequence");
                            c.location= json.stringOf("items[i].location");
                            c.uid= json.stringOf("items[i].iCalUID");
                            c.created= json.stringOf("items[i].created");
                            c.minute= json.stringOf("items[i].defaultReminders.minutes");
                            c.organizer= json.stringOf("items[i].organizer.email");
                            c.url= json.stringOf("items[i].htmlLink");
                             
                             // Empty defaults keep the text "null" out of the written iCalendar
                             // lines.
                             if(c.url==null)
                            {
                              c.url="";
                            }
                             if(c.organizer==null)
                            {
                              c.organizer="";
                            }
                              if(c.summary==null)
                            {
                              c.summary="";
                            }
                              if(c.startDate==null)
                            {
                              c.startDate="";
                            }
                              else
                              {
                              // This turns the ISO form into the compact iCalendar form.
                              // "YYYY-MM-DDThh:mm:ss+hh:mm" loses its dashes and colons, then
                              // everything from '+' on, which gives "YYYYMMDDThhmmss". An all-day
                              // "YYYY-MM-DD" becomes "YYYYMMDD".
                              c.startDate=c.startDate.replaceAll("-", "");
                              if(c.startDate.contains(":")){
                              c.startDate=c.startDate.replaceAll(":", "");
                              }
                              if(c.startDate.contains("+")){
                              String[] parts=c.startDate.split("\\+");
                              c.startDate=parts[0];
                              
                              }
                              
                              }
                              if(c.endDate==null)
                            {
                              c.endDate="";
                            }
                              else
                              {
                              // The end date gets the same reshaping as the start date, so DTSTART
                              // and DTEND share one format.
                              c.endDate=c.endDate.replaceAll("-", "");
                              if(c.endDate.contains(":")){
                              c.endDate=c.endDate.replaceAll(":", "");
                              }
                              if(c.endDate.contains("+")){
                              String[] parts=c.endDate.split("\\+");
                              c.endDate=parts[0];
                              
                              }
                              
                              }
                              
                              if(c.startTimeZone==null)
                            {
                             // With no zone in the event, this uses the first available zone ID
                             // whose raw offset equals the local raw offset, without looking at
                             // daylight saving. If no ID matches, the name stays null.
                             Calendar cal = Calendar.getInstance();
                                    long milliDiff = cal.get(Calendar.ZONE_OFFSET);
                                    String name = null;
                                   String[] ids = TimeZone.getAvailableIDs();
                                    for (String id : ids) {
                                      TimeZone tz = TimeZone.getTimeZone(id);if (tz.getRawOffset() == milliDiff) 
                                      { name = id;
                                      break; }
                          
                    }
                              c.startTimeZone =name ;
                              }
                              if(c.endTimeZone==null)
                            {
                              Calendar cal = Calendar.getInstance();
                                    long milliDiff = cal.get(Calendar.ZONE_OFFSET);
                                    String name = null;
                                   String[] ids = TimeZone.getAvailableIDs();
                                    for (String id : ids) {
                                      TimeZone tz = TimeZone.getTimeZone(id);if (tz.getRawOffset() == milliDiff) 
                                      { name = id;
                                      break; }
                          
                     }
                              c.endTimeZone = name;
                              }
                                if(c.description==null)
                            {
                              c.description="";
                            }
                               if(c.sequence==null)
                            {
                              c.sequence="";
                            }
                             if(c.location==null)
                            {
                              c.location="";
                            }
                             if(c.status==null)
                            {
                              c.status="";
                            }
                        
                        
                        if(emailFormatSelected!=4)
                        {
                            try {
                               
                            // The leading newline ends the previous line, which is either
                            // BEGIN:VCALENDAR or the last END:VEVENT.
                            CalendarFile =  "\nBEGIN:VEVENT" + "\n" + "CREATED:" + c.created + "\n" + "SUMMARY:" + c.summary + "\n" + "DTSTART;TZID=" + c.startTimeZone + ":" + c.startDate + "\n" + "DTEND;TZID=" + c.endTimeZone + ":" + c.endDate + "\n" + "DESCRIPTION:" + c.description + "\n" + "STATUS:" + c.status + "\n" + "SEQUENCE:" + c.sequence + "\n" + "LOCATION:" + c.location + "\n" + "ORGANIZER:"+"MailTo:"+c.organizer+ "\n" + "UID:" + c.uid + "\n" + "URL:" + c.url +  "\n" + "END:VEVENT";
                            
                              
                              byte[] com = CalendarFile.getBytes();
                                 fop.write(com);
                               // This uses integer division, so the 3rd of 8 events gives 300 / 8
                               // = 37. numEvents is at least 1 inside the loop, so there is no
                               // division by zero.
                               per = ((i + 1) * 100) / numEvents;
                               pb.setValue(per);
                                fileCount++;
                                fileName.setText(c.summary);
                                endTime=System.nanoTime();
                                				// Despite its name, this value is events per minute.
                                				// An event that takes 0.5 s gives (1e9 / 5e8) * 60 =
                                				// 120.
                                				itemsPerSec=(1000000000.0/(endTime-startTime))*60;
                                				speedLabel.setText(df2.format(itemsPerSec)+" Events/min");
                                                                totalFileCount++;
                                tableModel.setValueAt(totalFileCount, 1, 2);
                            } catch (IOException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                        else
                        {
                            
                            try {
                                // Every event overwrites the same temp.ics, so it must be loaded
                                // as an Appointment before the next event reuses the file.
                                fpst = new FileOutputStream(mf.tempFolderPath+File.separator+"temp.ics");
                                
                               
                            } catch (FileNotFoundException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                               
                            }
                            
                          
                            try {
                               
                            String str =  "BEGIN:VCALENDAR\n"
                                    +"VERSION:2.0\n"
                                    +"\n"
                                    +"PRODID:-//ddaysoftware.com//NONSGML DDay.iCal 1.0//EN\n"
                                    +"BEGIN:VEVENT\n" 
                                    + "CREATED:" + c.created + "\n" 
                                    + "SUMMARY:" + c.summary + "\n" 
                                    + "DTSTART;TZID=" + c.startTimeZone + ":" + c.startDate + "\n" 
                                    + "DTEND;TZID=" + c.endTimeZone + ":" + c.endDate + "\n" 
                                    + "DESCRIPTION:" + c.description + "\n" 
                                    + "STATUS:" + c.status + "\n" 
                                    + "SEQUENCE:" + c.sequence + "\n" 
                                    + "LOCATION:" + c.location + "\n" 
                                    + "ORGANIZER:"+"MailTo:"+c.organizer+ "\n" + "UID:" 
                                    + c.uid + "\n" 
                                    + "URL:" + c.url +  "\n" 
                                    + "END:VEVENT" 
                                    + "\nEND:VCALENDAR";
                            
                              
                              byte[] com = str.getBytes();
                                 fpst.write(com);
                                 fpst.flush();
                                 fpst.close();
                            // The stream is closed above before loading, so the whole calendar
                            // text is on disk when it is read.
                            Appointment appointment = Appointment.load(new StringBuilder().append(mf.tempFolderPath).append(File.separator).append("temp.ics").toString());
                            
                            MailMessage mailMsg = new MailMessage();
                            
                            mailMsg.addAlternateView(appointment.requestApointment());
                            
                            // The appointment travels through a MailMessage alternate view because
                            // the folder stores MAPI messages.
                            MapiMessage mapiMsg = MapiMessage.fromMailMessage(mailMsg);
                           
                            
                            folderInfo.addMessage(mapiMsg);
                            
                               per = ((i + 1) * 100) / numEvents;
                               pb.setValue(per);
                                fileCount++;
                                fileName.setText(c.summary);
                                endTime=System.nanoTime();
                                				itemsPerSec=(1000000000.0/(endTime-startTime))*60;
                                				speedLabel.setText(df2.format(itemsPerSec)+" Events/min");
                                                                totalFileCount++;
                                tableModel.setValueAt(totalFileCount, 1, 2);
                                       System.out.println("The data has been written");                    
                                 
                            } catch (IOException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                            }
                               
                        }
                        pb.setValue(100);
                      
                   }
                    // This closes the VCALENDAR block after the last event of this calendar.
                    if(emailFormatSelected!=4)
                        {
                    byte[] com1 = new String("\nEND:VCALENDAR").getBytes();
                    fop.write(com1);
                                 fop.flush();
                                 fop.close();
                    
                   } 
                  }
                 catch (IOException ex) {
                                Logger.getLogger(Saving.class.getName()).log(Level.SEVERE, null, ex);
                            }
                    
                    }
        
        
        
        }
    }
}
