/*
 * Runs a two-stage backup on a worker thread. It asks a device web service to image its memory
 * card and polls progress until the device reports 100. It then downloads a payload XML listing
 * files and fetches each one into the local backup folder. Status text and progress go to the
 * Swing widgets supplied by the ThreadDTO, and both buttons are re-enabled in the finally block
 * whatever the outcome. A marker file under the backup path is deleted before downloading and
 * rewritten with the elapsed minutes only after every file has been fetched.
 */
package com.jaltatia.webmanagement.applet;

import com.jaltatia.webmanagement.applet.utils.WebServiceApiAdapter;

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
 * A Runnable to be handed to a Thread; all connection details, widgets and messages come from the
 * ThreadDTO passed to the constructor.
 */
public class DownloadThread implements Runnable {

	private String backupPath = "";
	private String ipAddress = "";
	private String fileName = "";
	private String userName = "";
	private String password = "";
		
	private JTextField textAreaLog;
	private JProgressBar progress;
	private JButton backupNow;
	private JButton selectPath;
	private String type = "backup";
	private ThreadDTO threadDto;
	/**
	 * Relative to backupPath, to which it is appended; the file exists only after a run that got
	 * to the end of the download stage.
	 */
	private String tmpFilePath = "/SYSTEM/BACKUP/successbckup.txt";
			
	public DownloadThread(ThreadDTO threadDto) {

		backupPath = threadDto.getPath();
		ipAddress = threadDto.getIpAddress();
		fileName = threadDto.getFileName();
		textAreaLog = threadDto.getTextAreaLog();
		progress = threadDto.getProgress();
		userName = threadDto.getUserName();
		password = threadDto.getPassword();
		backupNow = threadDto.getPerformNow();
		selectPath = threadDto.getSelectPath();

		// Kept so run() can read the localized status messages it shows.
		this.threadDto = threadDto;
	}

	/**
	 * Starts the SD card backup on the device, waits for it to complete and
	 * then downloads the files listed in the payload to the local path.
	 */
	public void run() {
		try {
			WebServiceApiAdapter adapter = new WebServiceApiAdapter(userName, password);
			textAreaLog.setText(threadDto.getSdCardBckupStarted());
			String status = "";
			long startTime = System.currentTimeMillis();
			boolean backupStarted = false;
			int progressValue = 0;
			// Starts the device-side backup; a null response skips the whole block, leaving
			// backupStarted false so the check after it fails.
			String response = adapter.invokeAction("POST<TO>https://<HOST>:8443/ws/archiver/image_backup/", ipAddress);
			if (response != null) {
				WebServiceResponseParser parser = new WebServiceResponseParser();
				status = parser.parseWebServiceResponseStatus(response, "//response/@status");

				// Any status other than "1" is treated as failure; the device's error description
				// is shown, and the thrown exception lands in the catch below.
				if (!"1".equals(status)) {
					String errorCode = parser.parseWebServiceResponseStatus(response, "//error/error_code/text()");
					String errorDesc=parser.parseWebServiceResponseStatus(response, "//error/error_desc/text()");
					textAreaLog.setText(threadDto.getSdCardBckupFailed() + errorDesc);
					System.out.println("SD Card Backup failed : " + errorDesc);
					throw new Exception(threadDto.getSdCardBckupFailed());
				}
				String backupStatus = "";
				backupStatus = parser.parseWebServiceResponseStatus(
						response,
						"//response/data/ws_object/backup/backup_image/backup_status/text()");
				// Polling happens only for this exact status (ignoring case); any other value
				// falls through to the failure check after the block.
				if (backupStatus.equalsIgnoreCase("backup started")) {
					progressValue = 0;
					textAreaLog.setText(threadDto.getSdCardBckupInprogress());

					// Polls every 2 seconds with no time limit. The loop ends when the device
					// reports "100", when it reports the backup failed (ERROR), or on an exception;
					// STARTED keeps it polling.
					while (!status.equals("100")) {
						Thread.sleep(2000);
						status = parser
								.parseBackupProgress(
										adapter.invokeAction("GET<TO>https://<HOST>:8443/ws/archiver/image_backup/get_progress",
														ipAddress),
										type);
						if (status.equals("ERROR")) {
							throw new Exception(threadDto.getSdCardBckupFailed());
						}

						// A numeric status is a percentage scaled onto the bar's range, e.g. "45"
						// sets 450; a non-numeric value other than STARTED is logged and polling
						// continues.
						if (!status.equals("STARTED")) {
							try {
								int percent = Integer.parseInt(status);
								progress.setValue(percent * 10);
							} catch (Exception e) {
								System.out.println("Error:" + e.toString());
							}

						} else {
							progress.setValue(progressValue * 2);
						}
						
						// backupStarted becomes true only here, the same moment the loop condition
						// ends the loop.
						if (status.equals("100")) {
							backupStarted = true;
							textAreaLog.setText("SD Card Backup completed...");
						}
					}
				}
			}
			if (!backupStarted) {
				textAreaLog.setText(threadDto.getSdCardBckupFailed());
				throw new Exception(threadDto.getSdCardBckupFailed());
			}
			textAreaLog.setText(threadDto.getLocalBckupStarted());
			progress.setValue(2);
			textAreaLog.setText(threadDto.getGettingPayload());

			try {
				// Removing the marker first means a run that fails during download leaves no
				// marker behind.
				File tmpFile = new File(backupPath + tmpFilePath);
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
			} catch (Exception ex) {
				System.out.println("Error for successbckup file"
						+ ex.getMessage());
			}
			File payLoadFile = new File(backupPath + "/" + fileName);
			adapter.invokeAction("GET<TO>https://<HOST>:8443/ws/archiver/image_backup/payload.xml", ipAddress, payLoadFile);
			// The saved payload is read whole into memory and decoded as UTF-8 before parsing.
			FileInputStream fis = new FileInputStream(payLoadFile);
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			String response2 = new String(data, "UTF-8");
			WebServiceResponseParser parser2 = new WebServiceResponseParser();
			List fileList = parser2.parsePayLoadResponse(response2);
			// An empty file list aborts the run as a failure.
			if (fileList.size() > 0) {
				int fileCount = 0;
				int totalFile = fileList.size();
				System.out.println(" Total no. of files:"
						+ fileList.size());
				List dirsList = new ArrayList();
				progress.setValue(2);
				for (int index = 0; index < fileList.size(); index++) {
					String fileName = (String) fileList.get(index);
					// Only names with a dot after the first character are downloaded; others still
					// count toward progress.
					if (fileName.indexOf(".") > 0) {
						textAreaLog.setText(threadDto.getDownloading() + " " + fileName + " ...");
						textAreaLog.setToolTipText(threadDto.getDownloading() + " " + fileName + " ...");
						File destinationPath = new File(backupPath + "/" + fileName);
						// Any name that resolves outside backupPath, such as "../x.txt", aborts
						// the whole download rather than skipping that entry.
						if (!isInsideBackupPath(destinationPath)) {
							throw new Exception("Invalid file name in payload: " + fileName);
						}
						// For backupPath "/b" and name "/DCIM/a.jpg" this gives "/b//DCIM";
						// dirsList ensures mkdirs runs once per distinct directory.
						String dirPath = backupPath + "/" + fileName;
						dirPath = dirPath.substring(0, dirPath.lastIndexOf("/"));
						if (!dirsList.contains(dirPath)) {
							File path = new File(dirPath);
							path.mkdirs();
							dirsList.add(dirPath);
						}
						// The leading slash is dropped so the request path has no double slash,
						// and spaces are sent as %20.
						if (fileName.startsWith("/"))
							fileName = fileName.substring(1);
						adapter.invokeAction("GET<TO>https://<HOST>:8443/ws/memorycard/"
										+ fileName.replaceAll(" ", "%20"),
										ipAddress, destinationPath);
					}
					fileCount++;
					// Scales to the same 0–1000 range as the polling stage, e.g. 3 of 4 files
					// gives 750.
					progress.setValue(fileCount * 1000 / totalFile);
				}
			} else {
				throw new Exception("No file to download");
			}
			textAreaLog.setToolTipText("");
			long stopTime = System.currentTimeMillis();
			File file = new File(backupPath + tmpFilePath);
			// Integer division gives whole minutes, so 150000 ms reports 2.
			String message = "Backup Completed. Time taken in minutes ..."
					+ (((stopTime - startTime) / 60000));
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(message.getBytes());
			fos.close();
			textAreaLog.setText(threadDto.getLocalBckupCompleted());
			System.out.println("Time Required in minutes..."
					+ ((stopTime - startTime) / 60000));
		}

		catch (Exception e) {
			
			String tempMessage = e.getMessage();
			// A null message or one without these connection or timeout words shows the raw
			// message; otherwise the generic connection-lost text is shown.
			if (tempMessage == null || tempMessage.indexOf("Connection") < 0
					&& tempMessage.indexOf("connection") < 0
					&& tempMessage.indexOf("Read timed out") < 0) {
				textAreaLog.setText(threadDto.getLocalBckupFailed() + " "
						+ e.getMessage());
				textAreaLog.setToolTipText(threadDto.getLocalBckupFailed() + " "
						+ e.getMessage());
			} else {
				textAreaLog.setText(threadDto.getLocalBckupFailed() + " " + threadDto.getConnectionLost());
				textAreaLog.setToolTipText(threadDto.getLocalBckupFailed() + " " + threadDto.getConnectionLost());
			}
			textAreaLog.setForeground(new Color(206, 53, 62));
			System.out.println("Downloading Failed : " + e.toString());
		} finally {
			backupNow.setEnabled(true);
			selectPath.setEnabled(true);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing; the trailing separator
	 * keeps a sibling like "/b/backup2" from matching base "/b/backup".
	 */
	private boolean isInsideBackupPath(File file) throws IOException {
		String base = new File(backupPath).getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
}
