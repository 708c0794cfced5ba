/*
 * Runs a two-stage backup on a worker thread. It asks the device's web service to start an SD card
 * image backup and polls its progress every two seconds until it reports "100". It then downloads
 * a payload listing into the backup folder, parses it into file paths, and fetches each file into
 * the same relative path under the backup folder. Status text and progress go to the Swing field
 * and bar taken from the ThreadDTO. Any exception turns the log red with a failure message, and
 * the finally block re-enables both buttons.
 */
package com.jaltatia.webmanagement.applet.upgrade;

import com.jaltatia.webmanagement.applet.ThreadDTO;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * This class implements the necessary code to perform backup to download the files from
 * phone to local drive.
 */
public class DownloadThread implements Runnable {

	private String backupPath = "";
	private String ipAddress = "";
	private String fileName ="";
	private String userName="";
	private String password="";
	private final JTextField textAreaLog;
	private final JProgressBar progress;
	private final JButton backupNow;
	private final JButton selectPath;
	/**
	 * Passed to parseBackupProgress so the parser reads the backup variant of the progress reply.
	 */
	private final String type = "backup";
	private final ThreadDTO threadDto;
	public DownloadThread(ThreadDTO threadDto)
	{
		//Copy values
		backupPath = threadDto.getPath();
		ipAddress = threadDto.getIpAddress();
		fileName = threadDto.getFileName();
		textAreaLog = threadDto.getTextAreaLog();
		progress = threadDto.getProgress();
		userName = threadDto.getUserName();
		password = threadDto.getPassword();
		backupNow = threadDto.getPerformNow();
		selectPath = threadDto.getSelectPath();
		// The DTO is kept so run() can fetch its message texts when they are needed.
		this.threadDto = threadDto;
		
	}

	public void run() {
		try {
			WebServiceApiAdapter webServiceApiAdapter = new WebServiceApiAdapter(userName,password);
			textAreaLog.setText(threadDto.getSdCardBckupStarted());
			long startTime = System.currentTimeMillis();
			//WebService to start the backup...
			String strUrl = "POST<TO>https://<HOST>:8443/ws/archiver/image_backup/";
			// Set true only when a polled status equals "100"; the check after the start request
			// relies on it to reject every other outcome.
			boolean isFinished = false;
			
			  
			String response = webServiceApiAdapter.invokeAction(strUrl, ipAddress);
			// A null reply skips this whole block and reaches the isFinished check, which reports
			// failure.
			if(response != null) {
				
				WebServiceResponseParser parser = new WebServiceResponseParser();
			   	String status = parser.parseWebServiceResponseStatus(response,
						"//response/@status");
				// Any top-level status other than "1" takes the else branch, which reads the error
				// description and aborts.
				if ("1".equals(status)) {
					status = parser.parseWebServiceResponseStatus(response,
							"//response/data/ws_object/backup/backup_image/backup_status/text()");
					// Any other backup_status skips polling, so isFinished stays false and the
					// backup fails below.
					if (status.equalsIgnoreCase("backup started")) {
						int progressBar = 0;
						textAreaLog.setText(threadDto.getSdCardBckupInprogress());
						strUrl = "GET<TO>https://<HOST>:8443/ws/archiver/image_backup/get_progress";
						
						//Loop until SD Card backup is completed...
						while (!status.equals("100")) {
							Thread.sleep(2000);
							response = webServiceApiAdapter.invokeAction(strUrl, ipAddress);
							status = parser.parseBackupProgress(response, type);
							if (status.equals("ERROR")) {//the device reports the backup failed
								throw new Exception(threadDto.getSdCardBckupFailed());
							}
							if (status.equals("STARTED")) {
								// progressBar is never changed from 0, so a "STARTED" reply resets
								// the bar to 0.
								progress.setValue(progressBar * 2);
							} else {
								try {
									int progressVal1 = Integer.parseInt(status);
									// A numeric status is scaled by ten, so "45" sets 450. A
									// status that is not a number is only printed and leaves the
									// bar unchanged.
									progress.setValue(progressVal1 * 10);

								} catch (Exception e) {
									System.out
											.println("Error:" + e.toString());
								}
							}
							if (status.equals("100")) {
								threadDto.getTextAreaLog().setText("SD Card Backup completed...");
								isFinished = true;
							}
						}
					}
				} else {
					String errorCode = parser.parseWebServiceResponseStatus(
							response, "//error/error_code/text()");
					String errorDesc = parser.parseWebServiceResponseStatus(
							response, "//error/error_desc/text()");
					textAreaLog.setText(threadDto.getSdCardBckupFailed()+errorDesc);
					System.out.println("SD Card Backup failed : " + errorDesc);
					throw new Exception(threadDto.getSdCardBckupFailed());
				}
			
		   }
			if (isFinished == false) {
				textAreaLog.setText(threadDto.getSdCardBckupFailed());
				throw new Exception(threadDto.getSdCardBckupFailed());
			}
			FileInputStream fileInStream = null;
			FileOutputStream fileOutStream = null;
			// The marker is written only after every file is fetched, so deleting it first keeps
			// an old marker from surviving a failed run.
			String tmpFilePath = "/SYSTEM/BACKUP/successbckup.txt";
			textAreaLog.setText(threadDto.getLocalBckupStarted());
			progress.setValue(2);
			textAreaLog.setText(threadDto.getGettingPayload());
			File outputFile = null;
			try {
				File file1 = new File(backupPath + tmpFilePath);
				if (file1.exists()) {
					boolean fileDeleted = file1.delete();
					if (!fileDeleted) {
						System.out
								.println("Error occured while deleting file");
					}
				}
			} catch (Exception e) {
				System.out.println("Error for successbckup file"
						+ e.getMessage());
			}

			outputFile = new File(backupPath + "/" +fileName);
			strUrl= "GET<TO>https://<HOST>:8443/ws/archiver/image_backup/payload.xml";

			webServiceApiAdapter.invokeAction(strUrl,
					ipAddress,outputFile);
			byte[] bytes;
			try {
				fileInStream = new FileInputStream(outputFile);
				// The whole payload is read in one call into a buffer sized by available().
				bytes = new byte[fileInStream.available()];
				fileInStream.read(bytes);
			} finally {
				if (fileInStream != null) {
					fileInStream.close();
				}
			}
			String responseStr = new String(bytes, "UTF-8");
			WebServiceResponseParser webServiceResponseParser = new WebServiceResponseParser();
			List fileList = webServiceResponseParser.parsePayLoadResponse(responseStr);
			int fileListSize = fileList.size();
			if (fileListSize > 0) {
			
				int count = 0;
				int fileCount = fileList.size();
				System.out.println(" Total no. of files:" + fileList.size());
				List<String> li = new ArrayList();
				boolean directoryCreated = false;
				progress.setValue(2);
				for (String key : (List<String>)fileList) {
					// Only keys with a dot after the first character are fetched, so "/a/b.jpg" is
					// downloaded while "DCIM" or ".x" is skipped. Skipped keys still advance the
					// progress count.
					if(key.indexOf(".") > 0){
					textAreaLog.setText(threadDto.getDownloading()+ " "+ key+ " ...");
					textAreaLog.setToolTipText(threadDto.getDownloading()+ " "+ key+ " ...");
					fileName = key;
					File fileOutput = new File(backupPath + "/" + fileName);
					// A key such as "../x.txt" resolves outside the folder and aborts the entire
					// backup, not just that file.
					if (!isInsideBackupPath(fileOutput)) {
						throw new Exception("Invalid file name: " + key);
					}
					directoryCreated =false;
					String filepath =  backupPath + "/" + fileName;
					 // Cuts at the last "/" to get the parent folder, for example "C:/bk" plus
					 // "/a/b.jpg" gives "C:/bk//a". The li list makes mkdirs run once per folder.
					 // mkdirs also returns false when the folder already exists, so that message
					 // can print harmlessly.
					 filepath = filepath.substring(0,filepath.lastIndexOf("/"));
					 if(!li.contains(filepath))
					 {
							 directoryCreated = new File(filepath).mkdirs();
							 if(!directoryCreated)
								 System.out.println("Couldn't create directory:"+filepath);
							 li.add(filepath);
					 }
					
					
					 if(key.startsWith("/"))
					 { 
						 // Dropping the leading slash keeps the file URL from getting a double
						 // slash. Only spaces are encoded, as %20.
						 key = key.substring(1);
					 }
					strUrl = "GET<TO>https://<HOST>:8443/ws/memorycard/" + key.replaceAll(" ", "%20");
					webServiceApiAdapter.invokeAction(strUrl,
							ipAddress,fileOutput);
					
					}
					count++;
					// Progress is on a 0 to 1000 scale, so 3 of 12 entries gives 250.
					progress.setValue((count * 1000) / fileCount);
				}
				textAreaLog.setToolTipText("");
				long endTime = System.currentTimeMillis();
				outputFile = new File(backupPath + tmpFilePath);
				String output = "Backup Completed. Time taken in minutes ..."
						+ (endTime - startTime) / 60000;
				directoryCreated = outputFile.createNewFile();
				try {
					fileOutStream = new FileOutputStream(outputFile);
					// Text is written only when createNewFile made a new marker. The earlier
					// delete normally makes that true.
					if (directoryCreated) {
						fileOutStream.write(output.getBytes());
					}
				} finally {
					if (fileOutStream != null) {
						fileOutStream.close();
					}
				}

				textAreaLog.setText(threadDto.getLocalBckupCompleted());
				System.out.println("Time Required in minutes..."
						+ (endTime - startTime) / 60000);

			} else {
				throw new Exception("No file to download");
			}

		} catch (Exception e) {
			String error = e.getMessage();
			// Messages containing "Connection", "connection" or "Read timed out" are replaced by
			// the generic connection-lost text. All other messages are shown as they are.
			if(error != null && (error.indexOf("Connection") >= 0  || (error.indexOf("connection") >= 0) || (error.indexOf("Read timed out") >= 0)) )
			{
				textAreaLog.setText(threadDto.getLocalBckupFailed() + " "+ threadDto.getConnectionLost());
				textAreaLog.setToolTipText(threadDto.getLocalBckupFailed() + " "+ threadDto.getConnectionLost());
			}
			else{
				textAreaLog.setText(threadDto.getLocalBckupFailed() + " "+e.getMessage());
				textAreaLog.setToolTipText(threadDto.getLocalBckupFailed() + " "+e.getMessage());
			}
			// The red colour is not reset anywhere in this class.
			textAreaLog.setForeground(new Color(206, 53, 62));
			System.out.println("Downloading Failed : " + e.toString());
		}
		finally{
		backupNow.setEnabled(true);
		selectPath.setEnabled(true);
		}
	}

	/**
	 * Checks that the given file resolves to a location under the backup path.
	 */
	private boolean isInsideBackupPath(File file) throws IOException {
		String base = new File(backupPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		// Appending the separator stops a sibling such as "/bk2/x" from matching base "/bk".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

}
