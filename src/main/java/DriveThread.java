/*
 * Mirrors the signed-in user's Google Drive into a MyDrive folder under mf.mainFolderPath in one
 * background pass. run first pages through the Drive v3 file list to collect every ID. It then
 * fetches each item's metadata into a hashtable of name and first parent, walks those parents to
 * rebuild a relative path for each item, creates the folder items and then streams the other items
 * to disk. Docs, Sheets and Slides items whose direct download answers with a non-200 status are
 * passed to the export methods, which each open their own connection and save an Office-format
 * copy under a name not yet taken. Progress goes to row 3 of the status table, mf.pb and labels on
 * mf, and every loop also stops once mf.state turns false.
 */
import com.chilkatsoft.CkAuthGoogle;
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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

/**
 * Lists every file in the user's Drive and rebuilds each item's path from its parents. It
 * recreates the folders under mainFolderPath/MyDrive and downloads the files there, updating row 3
 * of statusTable and mf.pb as it goes.
 */
public class DriveThread extends Thread {
	/**
	 * Owning window; its statusTable, pb, labels, state flag and counters are read and written
	 * throughout run.
	 */
	MainFrame mf;
	/**
	 * Model of mf.statusTable; in row 3, column 1 holds the phase text and column 2 the running
	 * count.
	 */
	DefaultTableModel tableModel;
	/**
	 * Absolute path of the MyDrive folder, set at the start of run, so isInsideDriveFolder and the
	 * export methods must only be called after run has set it.
	 */
	String driveFolderPath;
	/**
	 * System.nanoTime values are held as doubles so the per-item rate at the end of a download is
	 * computed in floating point.
	 */
	double startTime;
	double endTime;
	/**
	 * Last download rate in items per minute, shown in mf.speedLabel.
	 */
	double itemsPerMin;
	/**
	 * Suffix counter for free export names; each export method resets it to 0 before its search.
	 */
	int num = 0;
	/**
	 * Formats the rate with up to two decimals, e.g. 30.456 is shown as 30.46.
	 */
	DecimalFormat df2 = new DecimalFormat(".##");

	/**
	 * Drive IDs in listing order, filled during path building; the download loop reads the ID for
	 * index i from here, so its order has to match file[] and mime[].
	 */
	ArrayList<String> fileIdColl = new ArrayList<String>();
	/**
	 * Filled in step with fileIdColl during path building.
	 */
	ArrayList<String> filePathColl = new ArrayList<String>();

	/**
	 * Construction already resets mf.fileCount and enables mf.stopButton, before the thread is
	 * started.
	 */
	public DriveThread(final MainFrame mfThis) {
		mf = mfThis;
		tableModel = (DefaultTableModel) mf.statusTable.getModel();
		this.mf.fileCount = 0;
		this.mf.stopButton.setEnabled(true);
	}


	/**
	 * Resolves both paths canonically, so '..' segments and symbolic links are followed, and
	 * accepts only paths strictly below the MyDrive folder; e.g. 'Docs/../../x' resolves outside
	 * and returns false, as does any IOException during resolution.
	 */
	private boolean isInsideDriveFolder(File f) {
		try {
			String base = new File(driveFolderPath).getCanonicalPath();
			// The appended separator keeps a sibling such as MyDrive2 from matching and makes the
			// MyDrive folder itself return false.
			return f.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void run() {
		boolean success;
		int per = 0;
		mf.pb.setValue(per);
		// Phase one label; column 2 of row 3 then counts fetched metadata.
		tableModel.setValueAt(" Building Cache", 3, 1);
		final File folder = new File(mf.mainFolderPath + File.separator + "MyDrive");
		// mkdirs creates MyDrive and any missing parents, and leaves an existing folder as it is.
		folder.mkdirs();
		driveFolderPath = folder.getAbsolutePath();
		CkJsonObject jsonToken = new CkJsonObject();
		// The token JSON is read from a per-user file under APPDATA on Windows and under
		// Library/Application Support in the home folder elsewhere; each export method repeats the
		// same lookup.
		if (System.getProperty("os.name").toLowerCase().contains("windows")) {
			jsonToken.LoadFile(System.getenv("APPDATA") + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
		} else {
		success = jsonToken.LoadFile(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
		}
		// A missing token only logs a warning; run carries on and the requests go out with
		// whatever stringOf returns for the absent member.
		if (!jsonToken.HasMember("access_token")) {
			// An OAuth2 access token must already have been obtained.
			mf.lf.logger.warning("No Access token found");
		}


		//  Use an instance of the CkAuthGoogle class to provide
		//  an OAuth2 access token in the Authorization header.
		CkAuthGoogle gAuth = new CkAuthGoogle();
		gAuth.put_AccessToken(jsonToken.stringOf("access_token"));



		CkRest rest = new CkRest();



		//  Connect to the Google REST server using a TLS connection.
		boolean bAutoReconnect = true;
		// The returned success isn't checked here, but the reconnect loop further down reads it
		// again.
		success = rest.Connect("www.googleapis.com",443,true,bAutoReconnect);

		//  Provide the Files API with authentication.
		rest.SetAuthGoogle(gAuth);

		CkDateTime dtExpire = new CkDateTime();
		dtExpire.SetFromCurrentSystemTime();
		dtExpire.AddDays(7);



		// Field list sent with every metadata request; of the response, run reads only name,
		// parents[0] and mimeType.
		String allFields = "appProperties,capabilities,contentHints,createdTime,description,explicitlyTrashed,fileExtension,folderColorRgb,fullFileExtension,headRevisionId,iconLink,id,imageMediaMetadata,isAppAuthorized,kind,lastModifyingUser,md5Checksum,mimeType,modifiedByMeTime,modifiedTime,name,originalFilename,ownedByMe,owners,parents,permissions,properties,quotaBytesUsed,shared,sharedWithMeTime,sharingUser,size,spaces,starred,thumbnailLink,trashed,version,videoMediaMetadata,viewedByMe,viewedByMeTime,viewersCanCopyContent,webContentLink,webViewLink,writersCanShare";

		// jsonMaster collects all listed IDs in fileIds, and later the rebuilt paths in filePaths
		// at matching indexes.
		CkJsonObject jsonMaster = new CkJsonObject();
		CkJsonArray jsonMasterArr = jsonMaster.AppendArray("fileIds");
		CkJsonArray jsonMasterPaths = jsonMaster.AppendArray("filePaths");

		// Listing pages hold up to 200 entries; each next page is requested with the nextPageToken
		// of the previous one.
		rest.AddQueryParam("pageSize", "200");
		int i;
		CkJsonObject json = new CkJsonObject();
		String jsonResponse = rest.fullRequestNoBody("GET", "/drive/v3/files");
		int pageNumber = 1;
		// Paging only starts if the first request went through and returned HTTP 200.
		boolean bContinueLoop = rest.get_LastMethodSuccess() == true && rest.get_ResponseStatusCode() == 200;
		while (bContinueLoop == true && mf.state == true) {
			System.out.println("---- Page " + pageNumber + " ----");
			json.Load(jsonResponse);
			final int numFiles = json.SizeOfArray("files");
			for (i = 0; i <= numFiles - 1; i++) {
				//  Loop over the array of files and get the file ID:
				json.put_I(i);
				// put_I sets the index that the literal 'i' in 'files[i].id' stands for, and
				// AddStringAt with -1 appends at the end.
				jsonMasterArr.AddStringAt(-1, json.stringOf("files[i].id"));
			}
			// Get the next page token
			String pageToken = json.stringOf("nextPageToken");
			bContinueLoop = false;
			// LastMethodSuccess of stringOf tells whether nextPageToken was present; the last page
			// has none, so the loop ends there.
			boolean bHasMorePages = json.get_LastMethodSuccess();
			if (bHasMorePages == true) {
				// Get the next page of results
				rest.ClearAllQueryParams();
				rest.AddQueryParam("pageSize", "200");
				rest.AddQueryParam("pageToken", pageToken);
				jsonResponse = rest.fullRequestNoBody("GET", "/drive/v3/files");
				bContinueLoop = rest.get_LastMethodSuccess() && rest.get_ResponseStatusCode() == 200;
				pageNumber = pageNumber + 1;
			}
		}

		// Only the outcome of the most recent REST call is checked here, which may be the final
		// page request.
		if (rest.get_LastMethodSuccess() != true) {
			mf.lf.logger.warning(rest.lastErrorText());
		}

		CkHashtable hashTable = new CkHashtable();
		hashTable.ClearWithNewCapacity(521);

		CkStringBuilder sbPathForFileId = new CkStringBuilder();
		CkStringArray saFileInfo = new CkStringArray();
		// Unique is turned off so a name equal to its parent ID is still stored twice, keeping the
		// name at index 0 and the parent at index 1.
		saFileInfo.put_Unique(false);


		//  Now loop over the entire file collection..
		//  Build a hashtable that is file ID to saFileInfo.
		//  Each element in saFileInfo is the file name
		//  followed by the file's first parent's ID.
		int numFiles = jsonMaster.SizeOfArray("fileIds");
		i = 0;
		// mime and name are indexed like fileIds so later loops can look up item i's type
		// directly.
		String[] mime = new String[numFiles];
		String[] name = new String[numFiles];
		// One metadata request per listed ID; a transport failure or any non-200 status ends the
		// whole loop, leaving i as the count of items read.
		while (i < numFiles && mf.state == true) {
			jsonMaster.put_I(i);
			String fileId = jsonMaster.stringOf("fileIds[i]");
			sbPathForFileId.SetString("/drive/v3/files/");
			sbPathForFileId.Append(fileId);
			rest.ClearAllQueryParams();
			// The listing's params are cleared first so pageSize and pageToken don't travel with
			// the metadata request.
			rest.AddQueryParam("fields", allFields);
			jsonResponse = rest.fullRequestNoBody("GET",sbPathForFileId.getAsString());
			if ((rest.get_LastMethodSuccess() != true) || (rest.get_ResponseStatusCode() != 200)) {
				break;
			}
			json.Load(jsonResponse);
			saFileInfo.Clear();
			saFileInfo.Append(json.stringOf("name"));
			// Only the first parent is kept, so an item listed under several folders gets a single
			// path.
			saFileInfo.Append(json.stringOf("parents[0]"));
			// The pair is stored under the file ID as one serialized string and is split back with
			// AppendSerialized during path building.
			hashTable.AddStr(fileId,saFileInfo.serialize());
			mf.fileCount++;
			tableModel.setValueAt(mf.fileCount, 3, 2);
			mime[i] = json.stringOf("mimeType");
			name[i] = json.stringOf("name");
			i = i+1;
			// Integer percent of items read, e.g. 37 of 200 gives 3700/200 = 18.
			per = (i*100)/numFiles;
			mf.pb.setValue(per);
		}

		if (rest.get_LastMethodSuccess() != true) {
			mf.lf.logger.warning(rest.lastErrorText());
		}


		//   Iterate over all file IDs and build the file path..
		//   Append the paths if needed
		System.out.println("---- building paths ----");
		CkStringBuilder sbPath = new CkStringBuilder();
		// A failed metadata request ends the loop above, so only the files read before it go on.
		numFiles = i;
		String file[] = new String[numFiles];
		// Each path is built by walking up the parent chain from the item until it reaches a
		// parent ID that wasn't fetched above.
		for (i = 0; i <= numFiles - 1 && mf.state == true; i++) {
			jsonMaster.put_I(i);
			sbPath.Clear();
			String fileId = jsonMaster.stringOf("fileIds[i]");
			boolean bFinished = false;
			// Trace for a.txt in folder Docs: sbPath becomes 'a.txt', the parent Docs is in the
			// table so '/' is prepended giving '/a.txt', then 'Docs' gives 'Docs/a.txt', and
			// Docs's own parent is absent so the loop stops.
			while (bFinished != true) {
				saFileInfo.Clear();
				saFileInfo.AppendSerialized(hashTable.lookupStr(fileId));
				sbPath.Prepend(saFileInfo.getString(0));
				fileId = saFileInfo.getString(1);
				if (hashTable.Contains(fileId) != true) {
					bFinished = true;
				} else {
					// The slash is added only when another ancestor follows, so paths have no
					// leading slash and join onto driveFolderPath after File.separator.
					sbPath.Prepend("/");
				}
			}
			// file[i] holds the relative path used both for folder creation and as the download
			// target.
			file[i] = sbPath.getAsString();
			fileId = jsonMaster.stringOf("fileIds[i]");
			fileIdColl.add(jsonMaster.stringOf("fileIds[i]"));		//  Collect the file ids
			filePathColl.add(jsonMaster.stringOf("filePaths[i]"));	//  Collect the file paths
			// Appending here keeps filePaths index-aligned with fileIds.
			jsonMasterPaths.AddStringAt(-1, sbPath.getAsString());
		}

		jsonMaster.put_EmitCompact(false);
		jsonMaster.emit();
		System.out.println("Entire cache rebuilt...");
		// Phase two resets the bar and the count shown in row 3.
		mf.pb.setValue(0);
		tableModel.setValueAt(" Downloading", 3, 1);
		mf.fileCount = 0;
		tableModel.setValueAt(mf.fileCount, 3, 2);
		// All folders are created in a pass of their own before any download, so each file's
		// parent directory exists whatever the listing order was; the loop also stops once
		// mf.totalFileCount reaches 25 unless mf.lf.paid is set.
		for(i=0; i<=numFiles-1 && mf.state == true && (mf.lf.paid == true || mf.totalFileCount < 25); i++) {
			if (mime[i].equals("application/vnd.google-apps.folder")) {
				final File fold = new File(driveFolderPath + File.separator + file[i]);
				// Folder paths that resolve outside MyDrive are skipped without an error.
				if (isInsideDriveFolder(fold)) {
					fold.mkdirs();
				}
			}
		}
		i = 0;
		// Same stop conditions as the folder pass; mf.totalFileCount rises with each download, so
		// an unpaid run ends once the total reaches 25.
		while(i<=numFiles-1 && mf.state == true && (mf.lf.paid == true || mf.totalFileCount < 25)) {
			// Timing starts for every index, but the rate is only shown for items that go through
			// the download branch.
			startTime = System.nanoTime();
			// Folders and paths resolving outside MyDrive are skipped, but they still advance i
			// and the progress bar.
			if (!mime[i].equals("application/vnd.google-apps.folder") && isInsideDriveFolder(new File(driveFolderPath + File.separator + file[i]))) {

				final String fileId = fileIdColl.get(i);
				mf.fileNameLabel.setText(file[i]);
				sbPath = new CkStringBuilder();
				sbPath.Append("/drive/v3/files/");
				sbPath.Append(fileId);

	           // alt=media asks Drive for the file's content rather than its metadata.
	           rest.AddQueryParam("alt","media");


	           CkStream fileStream = new CkStream();
	           //  Set the response body stream *before* sending the request
	           //  so that the data is streamed directly to the file..
	           //  The response is not loaded into memory..
	           String fName = file[i];
	           fileStream.put_SinkFile(driveFolderPath + File.separator + fName);
	           // The body is written to the sink file only for a 200 status; other answers are
	           // handled below by status code.
	           rest.SetResponseBodyStream(200,true,fileStream);
	           jsonResponse = rest.fullRequestNoBody("GET",sbPath.getAsString());
	           if (rest.get_LastMethodSuccess() != true) {
	               boolean connection = true;
	 				try {
						 Socket sock = new Socket();
						 InetSocketAddress add = new InetSocketAddress("www.google.com",80);
						 sock.connect(add, 3000);
						 sock.close();
						 mf.lf.logger.warning(rest.lastErrorText());
					 } catch (Exception e) {
			                 do {
								// Offline, a Resume/Abort dialog repeats until a probe succeeds or
								// the user aborts; result 0 is Resume, and a closed dialog returns
								// -1, which the <= 0 check also treats as Resume.
								int result = JOptionPane.showOptionDialog(null,"Connection Failure" + System.lineSeparator() + "Please Esablish Internet Connection", mf.dialogTitle,JOptionPane.OK_CANCEL_OPTION,JOptionPane.INFORMATION_MESSAGE,new ImageIcon(MainFrame.class.getResource("/information.png")),new String[]{"Resume", "Abort"},0);
							 	if (result <= 0) {
									try {
						 			 	Socket sock = new Socket();
									 	InetSocketAddress add = new InetSocketAddress("www.google.com",80);
						 			 	sock.connect(add, 3000);
						 			 	sock.close();
									 	// i and mf.fileCount are stepped back so the increments
									 	// after this block cancel out and the same item is tried
									 	// again on the next pass.
									 	i--;
									 	mf.fileCount--;
									 	// The dialog loop ends here only if connection becomes
									 	// false, which happens when the Connect call at the start
									 	// of run returned true.
									 	connection = !success;
								 	} catch (Exception e5) {
										connection = true;
								 	}
								} else {
						 			// Abort clears mf.state, which ends the download loop at its
						 			// next check and makes the final label read Canceled.
						 			mf.state = false;
						 			connection = false;
								}
					  		} while(connection == true);

					 	}
				}

	           // Docs, Sheets and Slides items have no stored binary content to download, so a
	           // non-200 answer for those types is retried as an export; any other type with a
	           // non-200 answer is only counted.
	           if (rest.get_ResponseStatusCode() != 200) {

	               //  The server returned an error code, export the file in a different format like docx, xlsx, or pptx instead
	               if (mime[i].equals("application/vnd.google-apps.document")) {
		                exportDocument(fileId, fName);
	               } else if (mime[i].equals("application/vnd.google-apps.spreadsheet")) {
		                exportSpreadsheet(fileId, fName);
	               } else if (mime[i].equals("application/vnd.google-apps.presentation")) {
		                exportPresentation(fileId, fName);
	               }

	           }

	           // Counted whether the download, the export or neither produced a file.
	           mf.fileCount++;
	           mf.totalFileCount++;
	           endTime = System.nanoTime();
	           // Rate from one item's duration, e.g. 2 s (2e9 ns) gives 1e9/2e9 * 60 = 30 items
	           // per minute.
	           itemsPerMin = (1000000000d / (endTime - startTime)) * 60.0d;
	           mf.speedLabel.setText(df2.format(itemsPerMin) + " Items/Min");
	           tableModel.setValueAt(mf.fileCount, 3, 2);


	      	 }
		 // i and the percent advance for every index, skipped ones included, so the bar reaches
		 // 100 with the last item.
		 i++;
	      	 	per = (i*100)/numFiles;
	       	mf.pb.setValue(per);
		}
		mf.pb.setValue(100);
		// mf.state still being true means the loop ran out of items or hit the free limit rather
		// than being stopped.
		if (mf.state == true) {
			mf.fileNameLabel.setText("...");
			mf.speedLabel.setText("...");
			tableModel.setValueAt(" Downloaded", 3, 1);
		} else {
			tableModel.setValueAt(" Canceled", 3, 1);
		}
		// mf.fileCount here counts only this run's phase-two items.
		mf.lf.logger.info("Total Documents : " + mf.fileCount);
	}
	 /**
	  * Exports a Google Docs file as a Word OOXML document to driveFolderPath/baseName plus
	  * ".docx", under a free name.
	  */
	 public void exportDocument(String fileID, String baseName) {

	        // Each export opens its own connection, separate from run's, authenticated by a
	        // CkOAuth2 object holding the same stored token.
	        CkRest rest = new CkRest();

	        CkJsonObject jsonToken = new CkJsonObject();
	        boolean success;
	        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				success = jsonToken.LoadFile(System.getenv("APPDATA") + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
			} else {
				success = jsonToken.LoadFile(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
			}
	        if (!jsonToken.HasMember("access_token")) {
	            // An OAuth2 access token must already have been obtained.
	            mf.lf.logger.warning("No access token found");
	        }

	        CkOAuth2 oauth2 = new CkOAuth2();
	        oauth2.put_AccessToken(jsonToken.stringOf("access_token"));

	        rest.SetAuthOAuth2(oauth2);

	        //  Connect to the Google REST server using a TLS connection.
	        success = rest.Connect("www.googleapis.com",443,true,true);
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        // The mimeType query parameter picks the export format, here Word .docx.
	        rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.wordprocessingml.document");




	        //  Send an HTTP GET with the desired exportFormat.
	        success = rest.SendReqNoBody("GET","/drive/v3/files/" + fileID + "/export");
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        int statusCode;
	        CkStringBuilder sbErrResponse;

	        //  Read the response header.
	        statusCode = rest.ReadResponseHeader();
	        // The header has to be read before the body; a negative value means no status was
	        // read, and it then also takes the non-200 branch below.
	        if (statusCode < 0) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }

	        // On an error status the error body is read into sbErrResponse, and no file is
	        // created.
	        if (statusCode != 200) {
	            System.out.println("Received error response code: " + statusCode);
	            sbErrResponse = new CkStringBuilder();
	            success = rest.ReadRespSb(sbErrResponse);
	            if (success != true) {
	                mf.lf.logger.warning(rest.lastErrorText());
	            }

	            mf.lf.logger.warning(rest.lastErrorText());
	            return;
	        }


	        CkStream respBodyStream = new CkStream();
	        File tempFile;

	        //  Checking for duplicates..
	        num = 0;
	        // Picks the first free name: "Report.docx", then "Report1.docx", "Report2.docx" and so
	        // on.
	        tempFile = new File(driveFolderPath + File.separator + baseName + ".docx");
	        // Probing existing files stops at the first unused name; num is an instance field,
	        // reset above on every call.
	        while (tempFile.exists()) {
	               num++;
	               tempFile = new File(driveFolderPath + File.separator + baseName + num + ".docx");
	        }
	        // The check runs on the chosen name, so a baseName resolving outside MyDrive is logged
	        // and the body is never read.
	        if (!isInsideDriveFolder(tempFile)) {
	            mf.lf.logger.warning("Invalid file name: " + baseName);
	            return;
	        }

	        String fName = tempFile.getAbsolutePath();
	        // The stream writes to the chosen file as ReadRespBodyStream reads the body below.
	        respBodyStream.put_SinkFile(fName);

	        //  Read the response body
	        success = rest.ReadRespBodyStream(respBodyStream,true);
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        System.out.println("Example Completed.");
	    }

	 /**
	  * Exports a Google Sheets file as an OOXML spreadsheet to driveFolderPath/baseName plus
	  * ".xlsx", under a free name.
	  */
	 public void exportSpreadsheet(String fileID, String baseName) {

	        // Same sequence as exportDocument, differing only in the requested mimeType and the
	        // .xlsx extension.
	        CkRest rest = new CkRest();

	        CkJsonObject jsonToken = new CkJsonObject();
	        boolean success;
	        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				success = jsonToken.LoadFile(System.getenv("APPDATA") + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
			} else {
				success = jsonToken.LoadFile(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
			}
	        if (!jsonToken.HasMember("access_token")) {
	            // An OAuth2 access token must already have been obtained.
	            mf.lf.logger.warning("No access token found");
	        }

	        CkOAuth2 oauth2 = new CkOAuth2();
	        oauth2.put_AccessToken(jsonToken.stringOf("access_token"));

	        rest.SetAuthOAuth2(oauth2);

	        //  Connect to the Google REST server using a TLS connection.
	        success = rest.Connect("www.googleapis.com",443,true,true);
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        // Export format is an Excel .xlsx workbook.
	        rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");




	        //  Send an HTTP GET with the desired exportFormat.
	        success = rest.SendReqNoBody("GET","/drive/v3/files/" + fileID + "/export");
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        int statusCode;
	        CkStringBuilder sbErrResponse;

	        //  Read the response header.
	        statusCode = rest.ReadResponseHeader();
	        if (statusCode < 0) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }

	        if (statusCode != 200) {
	            System.out.println("Received error response code: " + statusCode);
	            sbErrResponse = new CkStringBuilder();
	            success = rest.ReadRespSb(sbErrResponse);
	            if (success != true) {
	                mf.lf.logger.warning(rest.lastErrorText());
	            }

	            mf.lf.logger.warning(rest.lastErrorText());
	            return;
	        }


	        CkStream respBodyStream = new CkStream();
	        File tempFile;

	       // Checking for duplicates..
	        num = 0;
	        tempFile = new File(driveFolderPath + File.separator + baseName + ".xlsx");
	        // Free-name search as in exportDocument, e.g. 'Budget.xlsx', then 'Budget1.xlsx',
	        // 'Budget2.xlsx'.
	        while (tempFile.exists()) {
	               num++;
	               tempFile = new File(driveFolderPath + File.separator + baseName + num + ".xlsx");
	        }
	        // As in exportDocument, a name resolving outside MyDrive is logged and nothing is
	        // written.
	        if (!isInsideDriveFolder(tempFile)) {
	            mf.lf.logger.warning("Invalid file name: " + baseName);
	            return;
	        }

	        String fName = tempFile.getAbsolutePath();
	        respBodyStream.put_SinkFile(fName);

	        //  Read the response body
	        success = rest.ReadRespBodyStream(respBodyStream,true);
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        System.out.println("Example Completed.");
	    }

	 /**
	  * Exports a Google Slides file as an OOXML presentation to driveFolderPath/baseName plus
	  * ".pptx", under a free name.
	  */
	 public void exportPresentation(String fileID, String baseName) {

	        // Same sequence as exportDocument, differing only in the requested mimeType and the
	        // .pptx extension.
	        CkRest rest = new CkRest();

	        CkJsonObject jsonToken = new CkJsonObject();
	        boolean success;
	        if (System.getProperty("os.name").toLowerCase().contains("windows")) {
				success = jsonToken.LoadFile(System.getenv("APPDATA") + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
			} else {
				success = jsonToken.LoadFile(System.getProperty("user.home") + File.separator + "Library" + File.separator + "Application Support" + File.separator + mf.dialogTitle + File.separator + mf.lf.user + ".json");
			}
	        if (!jsonToken.HasMember("access_token")) {
	            // An OAuth2 access token must already have been obtained.
	            mf.lf.logger.warning("No access token found");
	        }

	        CkOAuth2 oauth2 = new CkOAuth2();
	        oauth2.put_AccessToken(jsonToken.stringOf("access_token"));

	        rest.SetAuthOAuth2(oauth2);

	        //  Connect to the Google REST server using a TLS connection.
	        success = rest.Connect("www.googleapis.com",443,true,true);
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        // Export format is a PowerPoint .pptx presentation.
	        rest.AddQueryParam("mimeType","application/vnd.openxmlformats-officedocument.presentationml.presentation");




	        //  Send an HTTP GET with the desired exportFormat.
	        success = rest.SendReqNoBody("GET","/drive/v3/files/" + fileID + "/export");
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        int statusCode;
	        CkStringBuilder sbErrResponse;

	        //  Read the response header.
	        statusCode = rest.ReadResponseHeader();
	        if (statusCode < 0) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }

	        if (statusCode != 200) {
	            System.out.println("Received error response code: " + statusCode);
	            sbErrResponse = new CkStringBuilder();
	            success = rest.ReadRespSb(sbErrResponse);
	            if (success != true) {
	                mf.lf.logger.warning(rest.lastErrorText());
	            }

	            mf.lf.logger.warning(rest.lastErrorText());
	            return;
	        }


	        CkStream respBodyStream = new CkStream();
	        File tempFile;

	        //  Checking for duplicates..
	        num = 0;
	        tempFile = new File(driveFolderPath + File.separator + baseName + ".pptx");
	        // Free-name search as in exportDocument, e.g. 'Deck.pptx', then 'Deck1.pptx'.
	        while (tempFile.exists()) {
	               num++;
	               tempFile = new File(driveFolderPath + File.separator + baseName + num + ".pptx");
	        }
	        // As in the other exports, a name resolving outside MyDrive is logged and the body is
	        // never read.
	        if (!isInsideDriveFolder(tempFile)) {
	            mf.lf.logger.warning("Invalid file name: " + baseName);
	            return;
	        }

	        String fName = tempFile.getAbsolutePath();
	        respBodyStream.put_SinkFile(fName);

	        //  Read the response body
	        success = rest.ReadRespBodyStream(respBodyStream,true);
	        if (success != true) {
	            mf.lf.logger.warning(rest.lastErrorText());
	        }


	        System.out.println("Example Completed.");
	    }
}
