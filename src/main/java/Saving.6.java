import com.chilkatsoft.CkAuthGoogle;
import com.chilkatsoft.CkCache;
import com.chilkatsoft.CkDateTime;
import com.chilkatsoft.CkHashtable;
import com.chilkatsoft.CkJsonArray;
import com.chilkatsoft.CkJsonObject;
import com.chilkatsoft.CkOAuth2;
import com.chilkatsoft.CkRest;
import com.chilkatsoft.CkStream;
import com.chilkatsoft.CkStringArray;
import com.chilkatsoft.CkStringBuilder;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.table.DefaultTableModel;

public class Saving extends JDialog {

	JLabel fileName;
	JProgressBar pb;
	JLabel user;
	JLabel speedLabel;
	MainFrame2 mf;
	/**
	 * All loops run only while this is true.
	 */
	boolean state;
	/**
	 * It is reset to 0 at the start of each export.
	 */
	int num; // numeric suffix used so an exported file does not overwrite an existing one
	int totalFileCount,fileCount;
	String mainFolderPath;
	DecimalFormat df2 = new DecimalFormat(".##");

	class MainThread extends Thread{

		DefaultTableModel tableModel;
		double startTime, endTime, itemsPerSec;

		public void getDrive() {

			ArrayList<String> fileIdColl = new ArrayList<>();
			ArrayList<String> filePathColl = new ArrayList<>();

			fileCount = 0;

			int per = 0;
			pb.setValue(per);
			// Row 3 of the table shows the phase text in column 1 and the running count in column
			// 2.
			tableModel.setValueAt(" Building Cache",3, 1);

			File folder = new File(mainFolderPath+File.separator+"MyDrive");

			// mkdir returns false when MyDrive already exists. Work continues either way.
			if(folder.mkdir()) { 
				System.out.println("MyDrive Folder created ");
			}else {
				System.out.println("failed");
			}

			// Load our OAuth2 token.
			CkJsonObject jsonToken = new CkJsonObject();
			boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+mf.lf.user+".json");
			// Without an access token nothing is listed or downloaded.
			if (jsonToken.HasMember("access_token") == false) {
				System.out.println("No access token found.");
				return;
			}

			CkAuthGoogle gAuth = new CkAuthGoogle();
			gAuth.put_AccessToken(jsonToken.stringOf("access_token"));

			CkRest rest = new CkRest();
			boolean bAutoReconnect = true;
			success = rest.Connect("www.googleapis.com",443,true,bAutoReconnect);

			// Provide the authentication credentials (i.e. the access token)
			rest.SetAuthGoogle(gAuth);

			//  Provide a cache where this process can store the file information
			//  and the file paths, all under a single root.

			CkCache gdCache = new CkCache();
			
			gdCache.put_Level(0);
			gdCache.AddRoot(mf.tempFolderPath+"/ckCache/googleDrive");
			// Level 0 keeps every entry directly under one root. Old entries are deleted so the
			// cache holds only this run's listing.
			gdCache.DeleteAll();

			// Our cache entries will expire in 7 days.
			CkDateTime dtExpire = new CkDateTime();
			dtExpire.SetFromCurrentSystemTime();
			dtExpire.AddDays(7);

			String allFields = "appProperties,capabilities,contentHints,createdTime,description,explicitlyTrashed,fileExtension,folderColorRgb,fullFileExtension,headRevisionId,iconLink,id,imageMediaMetadata,isAppAuthorized,kind,lastModifyingUser,md5Checksum,mimeType,modifiedByMeTime,modifiedTime,name,originalFilename,ownedByMe,owners,parents,permissions,properties,quotaBytesUsed,shared,sharedWithMeTime,sharingUser,size,spaces,starred,thumbnailLink,trashed,version,videoMediaMetadata,viewedByMe,viewedByMeTime,viewersCanCopyContent,webContentLink,webViewLink,writersCanShare";

			// A JSON container for storing paginated file IDs and their paths.
			CkJsonObject jsonMaster = new CkJsonObject();
			CkJsonArray jsonMasterArr = jsonMaster.AppendArray("fileIds");
			CkJsonArray jsonMasterPaths = jsonMaster.AppendArray("filePaths");

			// The first call to get a list of file Ids for each page.
			rest.AddQueryParam("pageSize","200");

			CkJsonObject json = new CkJsonObject();

			String jsonResponse = rest.fullRequestNoBody("GET","/drive/v3/files");
			int pageNumber = 1;

			// Continue only while the last request succeeded with a 200 response.
			boolean bContinueLoop = (rest.get_LastMethodSuccess()) && (rest.get_ResponseStatusCode() == 200);

			while ((bContinueLoop) && (state)) {
				System.out.println("---- Page " + pageNumber + " ----");

				// Get the list of the file IDs
				json.Load(jsonResponse);
				int numFiles = json.SizeOfArray("files");//total files and folders

				for (int i = 0; i <= numFiles - 1; i++) {
					// put_I sets the index that "[i]" in the JSON path refers to, so the literal
					// "files[i].id" reads element i.
					json.put_I(i);
					jsonMasterArr.AddStringAt(-1,json.stringOf("files[i].id"));

				} 

				String pageToken = json.stringOf("nextPageToken");

				bContinueLoop = false;

				// With no nextPageToken, stringOf fails and LastMethodSuccess is false. That is
				// the only normal way out of the paging loop.
				boolean bHasMorePages = json.get_LastMethodSuccess();
				if (bHasMorePages) {
					// Send another request for the next page.
					rest.ClearAllQueryParams();
					rest.AddQueryParam("pageSize","200");
					rest.AddQueryParam("pageToken",pageToken);

					jsonResponse = rest.fullRequestNoBody("GET","/drive/v3/files");
					bContinueLoop = (rest.get_LastMethodSuccess()) && (rest.get_ResponseStatusCode() == 200);
					pageNumber = pageNumber + 1;

				} 

			} //  Paged request for file IDs

			// These checks run after the loop whether it ended by the last page, a failed request
			// or state being cleared.
			if (rest.get_LastMethodSuccess() == false) {
				System.out.println(rest.lastErrorText());
				return;
			}

			if (rest.get_ResponseStatusCode() != 200) {
				System.out.println("response status code = " + rest.get_ResponseStatusCode());
				System.out.println("response status text = " + rest.responseStatusText());
				System.out.println("response header: " + rest.responseHeader());
				System.out.println("response JSON: " + jsonResponse);
				return;
			}

			//---------GETTING ALL DATA----------
			// A hashtable + stringArray that will hold list of files in here.
			// Look-up by fileId.
			CkHashtable hashTable = new CkHashtable();
			hashTable.ClearWithNewCapacity(521);

			CkStringBuilder sbPathForFileId = new CkStringBuilder();
			CkStringArray saFileInfo = new CkStringArray();
			saFileInfo.put_Unique(false);

			// Now get all the file information..
			String fileId;
			int i;

			int numFiles = jsonMaster.SizeOfArray("fileIds");
			i = 0;
			
			String [] mime = new String[numFiles];
			String [] name = new String[numFiles];

			// state is checked on every pass, so clearing it from another thread stops the listing
			// early.
			while ((i < numFiles) && (state)) {
				jsonMaster.put_I(i);
				fileId = jsonMaster.stringOf("fileIds[i]");

				// Send the request that gets the file information for a single file.
				sbPathForFileId.SetString("/drive/v3/files/");
				sbPathForFileId.Append(fileId);

				rest.ClearAllQueryParams();
				rest.AddQueryParam("fields",allFields);

				jsonResponse = rest.fullRequestNoBody("GET",sbPathForFileId.getAsString());
				// On failure the loop is left and the checks below report the status and return
				// before any path is built.
				if ((rest.get_LastMethodSuccess() == false) || (rest.get_ResponseStatusCode() != 200)) {
					// Leave the loop; the error is reported below.
					break;
				}

				gdCache.SaveTextDt(fileId,dtExpire,"",jsonResponse);

				json.Load(jsonResponse);

				// Hash the file name and the parent ID.
				saFileInfo.Clear();
				saFileInfo.Append(json.stringOf("name"));
				saFileInfo.Append(json.stringOf("parents[0]"));

				// The serialized pair keeps its order: index 0 is the name and index 1 is the
				// first parent ID. Unique is off so both survive even when they are equal strings.
				hashTable.AddStr(fileId,saFileInfo.serialize());

				System.out.println(json.stringOf("name")+", "+json.stringOf("parents[0]")+" ,"+json.stringOf("mimeType"));
				
				
				fileCount++;
				tableModel.setValueAt(fileCount,3,2);
				mime[i] = json.stringOf("mimeType");
				name[i] = json.stringOf("name");
				i = i + 1;
				// Integer percent of files fetched. Example: 3 of 8 gives 37. It runs only inside
				// the loop, so numFiles is at least 1 here.
				per = (i*100)/numFiles;
				pb.setValue(per);
				

			} //  Get all file information

			if (rest.get_LastMethodSuccess() == false) {
				System.out.println(rest.lastErrorText());
				return;
			}

			if (rest.get_ResponseStatusCode() != 200) {
				System.out.println("response status code = " + rest.get_ResponseStatusCode());
				System.out.println("response status text = " + rest.responseStatusText());
				System.out.println("response header: " + rest.responseHeader());
				System.out.println("response JSON: " + jsonResponse);
				return;
			}

			//  Build and cache a file path for each fileId.
			System.out.println("---- building paths ----");

			CkStringBuilder sbPath = new CkStringBuilder();
			numFiles = jsonMaster.SizeOfArray("fileIds");
			String[] file = new String[numFiles];
			i = 0;

			while ((i < numFiles) && (state)) {
				jsonMaster.put_I(i);
				sbPath.Clear();
				fileId = jsonMaster.stringOf("fileIds[i]");

				// Build the path by going backwards.  (Start with the
				// file name, prepend to file path the slash + parent directory
				// then repeat for the parent...)

				boolean bFinished = false;
				// The walk stops at the first parent that is not in hashTable, so the Drive root
				// (never returned in the file list) is left out of the path. Example: a.txt under
				// folder Docs under the root gives "Docs/a.txt". A file with no parents gives just
				// its name.
				while (bFinished == false) {
					saFileInfo.Clear();
					saFileInfo.AppendSerialized(hashTable.lookupStr(fileId));

					sbPath.Prepend(saFileInfo.getString(0));

					//  Go to the parent
					fileId = saFileInfo.getString(1);
					if (hashTable.Contains(fileId) == false) {
						bFinished = true;
						continue;
					}
					sbPath.Prepend("/");
				}

				file[i] = sbPath.getAsString();
				// Save the file path to the cache and to the jsonMaster.
				fileId = jsonMaster.stringOf("fileIds[i]");
				
				

				// fileId was overwritten by the parent walk, so it is re-read from jsonMaster
				// before being stored. This entry maps a path back to its fileId, the reverse of
				// the per-file entry.
				gdCache.SaveTextDt(sbPath.getAsString(),dtExpire,"",fileId);

				fileIdColl.add(jsonMaster.stringOf("fileIds[i]"));
				filePathColl.add(jsonMaster.stringOf("filePaths[i]"));

				jsonMasterPaths.AddStringAt(-1,sbPath.getAsString());

				i = i + 1;
			}

			// Save the full list of paths to the gdCache under the name "AllGoogleDriveFileIds".
			jsonMaster.put_EmitCompact(false);
			String strJsonMaster = jsonMaster.emit();
			// The master list is saved without expiry, unlike the per-file entries, which expire
			// in 7 days.
			gdCache.SaveTextNoExpire("AllGoogleDriveFileIds","",strJsonMaster);

			System.out.println("Entire cache rebuilt...");
			
			
			//--------ACTUAL DOWNLOAD---------// 


			pb.setValue(0);
			tableModel.setValueAt(" Downloading",3, 1);
			
			fileCount = 0;
			tableModel.setValueAt(fileCount,3,2);

			// A new cache object is opened on the same root. The entries written above remain on
			// disk.
			gdCache = new CkCache();
			
			gdCache.put_Level(0);
			gdCache.AddRoot(mf.tempFolderPath+"/ckCache/googleDrive");
			
			
			
			// All folders are created in a separate pass first, so every parent directory exists
			// before a file sink is opened inside it.
			for (i=0; i<numFiles && (state); ++i){
				if(mime[i].equals("application/vnd.google-apps.folder")){
					createFolder(file[i]); 
				}
			}
			
			
			// Downloads stop once totalFileCount reaches 25. It is a field and is not reset here,
			// so the count carries over between runs of this method.
			for (i=0; i<numFiles && (state) && (totalFileCount<25); ++i){

				// start time for the speed label
				startTime = System.nanoTime();
				
				if(!mime[i].equals("application/vnd.google-apps.folder")){

					fileId = fileIdColl.get(i);

					//file path set on GUI
					fileName.setText(file[i]);

					// Send the GET /drive/v3/files/FileId?alt=media request to get the media for the file.
					sbPath = new CkStringBuilder();
					sbPath.Append("/drive/v3/files/");
					sbPath.Append(fileId);

					// To access the file itself, we send a GET with query-param alt set to media.
					// The ID  of the file is in the path:  https://www.googleapis.com/drive/v3/files/fileId?alt=media
					rest.AddQueryParam("alt","media");

					// Stream a 200 response body straight to a file on disk.
					CkStream fileStream = new CkStream();
					String fName = file[i];
					// Entries whose path escapes MyDrive are skipped without being counted.
					if (!isInsideDrive(new File(mainFolderPath+File.separator+"MyDrive"+File.separator+fName))) {
						continue;
					}


					fileStream.put_SinkFile(mainFolderPath+File.separator+"MyDrive"+File.separator+fName);
					// Only a 200 body is streamed to the sink file. Other status codes are left to
					// the export branch below.
					rest.SetResponseBodyStream(200,true,fileStream);

					jsonResponse = rest.fullRequestNoBody("GET",sbPath.getAsString());

					// A transport failure aborts the whole download, while a non-200 status moves
					// on to the next file.
					if (rest.get_LastMethodSuccess() == false) {
						System.out.println(rest.lastErrorText());
						return;
					}

					// Google Docs, Sheets and Slides cannot be downloaded directly; export them instead.
					if (rest.get_ResponseStatusCode() != 200) {
						
						// Only Docs, Sheets and Slides get an export. Any other non-200 file is
						// still counted below, with nothing written.
						if(mime[i].equals("application/vnd.google-apps.document")) {
							exportFile(fileId,fName);
						}else if(mime[i].equals("application/vnd.google-apps.spreadsheet")) {
							exportFile2(fileId,fName);
						}else if(mime[i].equals("application/vnd.google-apps.presentation")) {
							exportFile3(fileId,fName);
						}	
						
					}

					fileCount++;
					totalFileCount++;
					endTime = System.nanoTime();
					// The elapsed time is in nanoseconds, so this is items per second for one
					// item, and times 60 gives items per minute. Example: 0.5 s elapsed gives 2
					// per second, shown as 120 Items/Min.
					itemsPerSec = 1e+09/(endTime - startTime);
					itemsPerSec = itemsPerSec*60;
					speedLabel.setText(df2.format(itemsPerSec)+" Items/Min");
					
					tableModel.setValueAt(fileCount,3,2);
				}
				// The bar advances for folders too, so it tracks entries visited, not files
				// downloaded.
				per = ((i + 1)*100)/numFiles;
				pb.setValue(per);
			}
			
			pb.setValue(100);


		}

		public boolean createFolder(String s){

			// s is a slash-separated Drive path. Each segment is created in turn, so missing
			// parents are made first.
			String tempPath = mainFolderPath+File.separator+"MyDrive"+File.separator;
			System.out.println(s);

			if (s.contains("/")){
				String word[] = s.split("/");
				for (int i= 0; i<word.length ;i++) 
				{   
					File temp = new File(tempPath+word[i]);
					// A segment that resolves outside MyDrive stops creation of the remaining
					// segments.
					if (!isInsideDrive(temp)) {
						return false;
					}
					if(temp.exists()){
						tempPath += word[i] + File.separator;
						continue;
					}else{
						temp.mkdir();
						tempPath += (word[i]+File.separator);
					}
				}
				return true;
			}else{
				File temp = new File(tempPath+s);
				if (!isInsideDrive(temp)) {
					return false;
				}
				temp.mkdir();
				return true;
			}
		}

		public void exportFile(String fileID, String baseName){
			// Google DOC EXPORT
			// Load our OAuth2 token.
			CkRest rest = new CkRest();
			CkJsonObject jsonToken = new CkJsonObject();
			boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+mf.lf.user+".json");
			if (jsonToken.HasMember("access_token") == false) {
				System.out.println("No access token found.");
				return;
			}

			// Provide the OAuth2 access token.
			CkOAuth2 oauth2 = new CkOAuth2();
			oauth2.put_AccessToken(jsonToken.stringOf("access_token"));
			rest.SetAuthOAuth2(oauth2);

			// Each export opens its own connection with its own OAuth2 credentials, separate from
			// the connection used by the download loop.
			success = rest.Connect("www.googleapis.com",443,true,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// Add the mimeType query parameter.
			// This exports a Google Docs document in MS Word format.
			rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.wordprocessingml.document");

			// URL escaping is the responsibility of the caller.

			// Send the request.
			success = rest.SendReqNoBody("GET","/drive/v3/files/"+fileID+"/export");
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// A negative value means the header could not be read. Otherwise it is the HTTP
			// status.
			int statusCode = rest.ReadResponseHeader();
			if (statusCode < 0) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// If our request succeeded, then the response will be a binary file that can
			// be streamed to a file.
			if (statusCode != 200) {
				System.out.println("Received error response code: " + statusCode);
				// Read the error response body.
				CkStringBuilder sbErrResponse = new CkStringBuilder();
				// On a non-200 status the body is read as text for the log and no file is created.
				success = rest.ReadRespSb(sbErrResponse);
				if (success != true) {
					System.out.println(rest.lastErrorText());
					return;
				}
				System.out.println("Error response:" + sbErrResponse.getAsString());
				return;
			}

			// Stream the response body directly to a file.
			CkStream respBodyStream = new CkStream();

			num = 0;

			// Pick a file name that does not exist yet.
			File tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+".doc");

			// The counter is appended to the base name until a free name is found. Example:
			// Report.doc exists, so Report1.doc is tried, then Report2.doc.
			while (tempFile.exists()) {
				num += 1;
				tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+num+".doc");
			}

			// baseName may hold subfolders, so the chosen name is checked only after the suffix is
			// added.
			if (!isInsideDrive(tempFile)) {
				return;
			}


			String fName = tempFile.getAbsolutePath();

			respBodyStream.put_SinkFile(fName);
			// Stream to the file; this blocks until the file is completely written.
			success = rest.ReadRespBodyStream(respBodyStream,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			System.out.println("Example Completed.");


		}

		public void exportFile2(String fileID, String baseName){
			// Load our OAuth2 token.
			CkRest rest = new CkRest();
			CkJsonObject jsonToken = new CkJsonObject();
			boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+mf.lf.user+".json");
			if (jsonToken.HasMember("access_token") == false) {
				System.out.println("No access token found.");
				return;
			}

			// Provide the OAuth2 access token.
			CkOAuth2 oauth2 = new CkOAuth2();
			oauth2.put_AccessToken(jsonToken.stringOf("access_token"));
			rest.SetAuthOAuth2(oauth2);

			success = rest.Connect("www.googleapis.com",443,true,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// Add the mimeType query parameter.
			// This exports a Google Sheets spreadsheet in MS Excel format.
			rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");

			// URL escaping is the responsibility of the caller.

			// Send the request.
			success = rest.SendReqNoBody("GET","/drive/v3/files/"+fileID+"/export");
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			int statusCode = rest.ReadResponseHeader();
			if (statusCode < 0) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// If our request succeeded, then the response will be a binary file that can
			// be streamed to a file.
			if (statusCode != 200) {
				System.out.println("Received error response code: " + statusCode);
				// Read the error response body.
				CkStringBuilder sbErrResponse = new CkStringBuilder();
				success = rest.ReadRespSb(sbErrResponse);
				if (success != true) {
					System.out.println(rest.lastErrorText());
					return;
				}
				System.out.println("Error response:" + sbErrResponse.getAsString());
				return;
			}

			// Stream the response body directly to a file.
			CkStream respBodyStream = new CkStream();

			num = 0;

			// Pick a file name that does not exist yet.
			File tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+".xlsx");

			// Same suffix rule as for documents, with the .xlsx extension.
			while (tempFile.exists()) {
				num += 1;
				tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+num+".xlsx");
			}

			if (!isInsideDrive(tempFile)) {
				return;
			}


			String fName = tempFile.getAbsolutePath();

			respBodyStream.put_SinkFile(fName);
			// Stream to the file; this blocks until the file is completely written.
			success = rest.ReadRespBodyStream(respBodyStream,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			System.out.println("Example Completed.");

		}

		public void exportFile3(String fileID, String baseName) {
			// Load our OAuth2 token.
			CkRest rest = new CkRest();
			CkJsonObject jsonToken = new CkJsonObject();
			boolean success = jsonToken.LoadFile(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+mf.lf.user+".json");
			if (jsonToken.HasMember("access_token") == false) {
				System.out.println("No access token found.");
				return;
			}

			// Provide the OAuth2 access token.
			CkOAuth2 oauth2 = new CkOAuth2();
			oauth2.put_AccessToken(jsonToken.stringOf("access_token"));
			rest.SetAuthOAuth2(oauth2);

			success = rest.Connect("www.googleapis.com",443,true,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// Add the mimeType query parameter.
			// This exports a Google Slides presentation in MS PowerPoint format.
			rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.presentationml.presentation");

			// URL escaping is the responsibility of the caller.

			// Send the request.
			success = rest.SendReqNoBody("GET","/drive/v3/files/"+fileID+"/export");
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			int statusCode = rest.ReadResponseHeader();
			if (statusCode < 0) {
				System.out.println(rest.lastErrorText());
				return;
			}

			// If our request succeeded, then the response will be a binary file that can
			// be streamed to a file.
			if (statusCode != 200) {
				System.out.println("Received error response code: " + statusCode);
				// Read the error response body.
				CkStringBuilder sbErrResponse = new CkStringBuilder();
				success = rest.ReadRespSb(sbErrResponse);
				if (success != true) {
					System.out.println(rest.lastErrorText());
					return;
				}
				System.out.println("Error response:" + sbErrResponse.getAsString());
				return;
			}

			// Stream the response body directly to a file.
			CkStream respBodyStream = new CkStream();

			num = 0;

			// Pick a file name that does not exist yet.
			File tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+".pptx");

			// Same suffix rule as for documents, with the .pptx extension.
			while (tempFile.exists()) {
				num += 1;
				tempFile = new File(mainFolderPath+File.separator+"MyDrive"+File.separator+baseName+num+".pptx");
			}

			if (!isInsideDrive(tempFile)) {
				return;
			}


			String fName = tempFile.getAbsolutePath();

			respBodyStream.put_SinkFile(fName);
			// Stream to the file; this blocks until the file is completely written.
			success = rest.ReadRespBodyStream(respBodyStream,true);
			if (success != true) {
				System.out.println(rest.lastErrorText());
				return;
			}

			System.out.println("Example Completed.");
		}

		// Tells whether the given file lies inside the MyDrive folder.
		private boolean isInsideDrive(File f) {
			try {
				String base = new File(mainFolderPath+File.separator+"MyDrive").getCanonicalPath();
				// The base gets a trailing separator so a sibling such as MyDrive2 does not match,
				// and MyDrive itself returns false. Canonical paths resolve ".." in names that
				// came from Drive, so such entries are skipped instead of written outside the
				// folder.
				return f.getCanonicalPath().startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

		// Rethrows any throwable without declaring it as checked.
		@SuppressWarnings("unchecked")
		private <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
			// The cast to T is erased, so any throwable leaves unchanged. The RuntimeException
			// return type lets callers write "throw rethrow$(e)"; the method never returns.
			throw (T) thrown;
		}
	}

	public Logger logFile() {

		// getLogger returns the same named logger each time, so every call to this method attaches
		// one more file handler to it.
		Logger logger = Logger.getLogger("MyLog");  
		FileHandler fh;  

		try {  

			// Configure the logger with a file handler and formatter
			fh = new FileHandler(System.getenv("APPDATA")+File.separator+"Sysinfotools Gmail Backup"+File.separator+"GmailBackup.log");  
			logger.addHandler(fh);
			SimpleFormatter formatter = new SimpleFormatter();  
			fh.setFormatter(formatter);  


		} catch (SecurityException e) {  
			// On failure the logger is returned without the file handler.
			e.printStackTrace();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		return logger;

	}


}
