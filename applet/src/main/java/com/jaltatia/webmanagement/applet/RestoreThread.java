/*
 * Restores a local backup folder onto a device through its web service, running as a Runnable off
 * the Swing event thread and reporting progress through the text field and progress bar it is
 * given. It first requires a backup-success marker file, then reads the payload file and posts it
 * for reconciliation. The reconcile response lists paths, which are walked to create remote
 * directories and upload files. It then stamps the inventory, commits the payload, starts the
 * device restore and polls it until done. The bar uses a 0..1000 scale: 50 after reading, 100
 * after reconciling, up to 800 while uploading, then 900 and 1000, then it restarts from 0 for the
 * device phase.
 */
package com.jaltatia.webmanagement.applet;

import com.jaltatia.webmanagement.applet.utils.WebServiceApiAdapter;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * All inputs are copied from the ThreadDTO at construction, and the DTO itself is kept so that
 * every user-visible status and error message comes from its getters.
 */
public class RestoreThread implements Runnable{
	private String restorePath = "";
	private String ipAddress = "";
	private String fileName = "";
	private String userName = "";
	private String password = "";
	private JTextField textAreaLog;
	private JProgressBar progress;
	private JButton restoreNow;
	private JButton selectPath;
	private String type = "restore";
	private ThreadDTO threadDto;
	/**
	 * Resolved against restorePath; the restore only proceeds if this marker file exists in the
	 * chosen backup folder.
	 */
	private String tmpFilePath = "/SYSTEM/BACKUP/successbckup.txt";
	/**
	 * Shared across instances: run() stores its own thread here, and each loop check compares the
	 * current thread with it, so once the field points at another thread, this run stops at its
	 * next check with "Restore Cancelled".
	 */
	public static Thread restoreThread = null;
	public RestoreThread(ThreadDTO threadDto) {
		
		restorePath = threadDto.getPath();
		ipAddress = threadDto.getIpAddress();
		fileName = threadDto.getFileName();
		textAreaLog = threadDto.getTextAreaLog();
		progress = threadDto.getProgress();
		userName = threadDto.getUserName();
		password = threadDto.getPassword();
		restoreNow = threadDto.getPerformNow();
		selectPath = threadDto.getSelectPath();
		this.threadDto = threadDto;
	}
	
	/**
	 * Compares canonical paths, so ".." segments are resolved before the check; appending the
	 * separator means a base of /x/b does not accept /x/bc/f, only paths under /x/b/.
	 */
	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.startsWith(prefix);
	}
	
	public void run() {
			
			try {
				boolean successFileFoundFlag = false;
				try{
					// Any exception here is only logged and leaves the flag false, so it ends the
					// same way as a missing marker: with the incomplete-backup message.
					File isSuccessBckup = new File(restorePath+tmpFilePath);
					if(isSuccessBckup.exists()){
						successFileFoundFlag = true;
					}
				}catch(Exception e){
					System.out.println("Error for successbckup file" + e.getMessage());
				}
				if(!successFileFoundFlag) {
					throw new Exception(threadDto.getInCompleteBackup());
				}
				// Claimed only after the marker check, so a restore that fails there does not
				// replace a running one's registration.
				restoreThread = Thread.currentThread();
				WebServiceApiAdapter apiAdaptor = new WebServiceApiAdapter(userName, password);
				String responseXml = null;
				File filePathLocal = new File( restorePath + "/" + fileName);
				FileInputStream fis = new FileInputStream(filePathLocal);
				// The whole payload is read in one call into a buffer sized by available(),
				// decoded as UTF-8, and sent unchanged later to the commit call.
				byte[] buf = new byte[fis.available()];
				String payload_data = null;
				try {
					fis.read(buf);
					payload_data = new String(buf, "UTF-8");
				} finally {
					fis.close();
				}
				progress.setValue(50);
				WebServiceResponseParser parser = new WebServiceResponseParser();
				textAreaLog.setText(threadDto.getReconciling());
				responseXml = apiAdaptor.invokeAction("POST<TO>https://<HOST>:8443/ws/archiver/image_restore/reconcile_payload", ipAddress,payload_data);
				// Kept apart because responseXml is overwritten by every later call, and the
				// inventory stamp step needs this reconcile reply.
				String reconcileXml = responseXml;
				textAreaLog.setText(" Reconciling Completed ...");
				progress.setValue(100);
				List finalVlaues;
				finalVlaues = parser.parsePayLoadResponse(responseXml);
				Iterator itr = finalVlaues.iterator();
				int iCount = 0;	
				System.out.println(" Total no. of files:" + finalVlaues.size());
				String path = "";
				List dirList = new ArrayList();
				
					while(itr.hasNext()) {
						if(!Thread.currentThread().equals(restoreThread)){
							System.out.println("Restore Cancelled");
							throw new Exception("Restore Cancelled");
						}
						path = (String) itr.next();
						// Each path must contain "/"; otherwise substring(0, -1) throws and the
						// restore fails through the outer catch. Example: "/a/b/c.txt" gives
						// dirPath "a/b" after the leading slash is stripped, and fileNameTmp
						// "c.txt".
						String dirPath=path.substring(0,path.lastIndexOf("/"));
						String fileNameTmp=path.substring(path.lastIndexOf("/")+1);
						if(dirPath.startsWith("/")) {
							dirPath = dirPath.substring(1);
						} 
						// For a nested directory entry with no dot in its name, each ancestor is
						// created in turn: "a/b/c" yields "a", "a\b", "a\b\c". Each is looked up
						// with GET, status "0" leads to a POST that creates it, and it is recorded
						// so later entries skip it.
						if(dirPath.indexOf("/") > 0 && fileNameTmp.indexOf(".") < 0){
							if(!dirList.contains(dirPath)){
								String[] paths = dirPath.split("/");
								StringBuilder newPath = new StringBuilder();
								for(String path1:paths){
									if(!newPath.toString().equals(""))
										newPath.append("\\");
									newPath.append(path1);
									if(!dirList.contains(newPath.toString())){
										textAreaLog.setText(threadDto.getCreatingDir()+" "+newPath.toString());
										textAreaLog.setToolTipText(threadDto.getCreatingDir()+" "+newPath.toString());
										responseXml = apiAdaptor.invokeAction("GET<TO>https://<HOST>:8443/ws/filesys?file=SYSTEM\\ws\\br\\"+newPath.toString(), ipAddress);
										String strStatus = parser.parseWebServiceResponseStatus(responseXml, "//response/@status");					
										if("0".equals(strStatus)){
											responseXml = apiAdaptor.invokeAction("POST<TO>https://<HOST>:8443/ws/filesys?type=dir&file=SYSTEM\\ws\\br\\"+newPath.toString(), ipAddress);			
										}
										dirList.add(newPath.toString());
									}
								}
								// The slash form is recorded too, so this whole ancestor walk runs
								// once per distinct dirPath.
								dirList.add(dirPath);
							}
						}
						// Only a name with a dot after its first character is uploaded as a file;
						// names with no dot or a leading dot go to the directory branch.
						if(fileNameTmp.indexOf(".") > 0) {		
							textAreaLog.setText(threadDto.getUploading()+" " +path+" ...");
							textAreaLog.setToolTipText(threadDto.getUploading()+" " +path+" ...");
							File uploadFile = new File( restorePath + "/" +path);
							// Rejects any listed path that canonically resolves outside the backup
							// folder, failing the restore with the uploading-failed message.
							if(!isWithin(new File(restorePath + "/"), uploadFile)) {
								throw new Exception (threadDto.getUploadingFailed()+" "+path);
							}
							String localPath = "";

							// Remote paths use backslashes under SYSTEM\ws\br\: "a/b" with "c.txt"
							// becomes "a\b\c.txt", while a root file such as "/c.txt" has an empty
							// dirPath and becomes "\c.txt".
							if(dirPath.indexOf("/") > 0){
								localPath = dirPath.replace("/", "\\");
							}else{
								localPath = dirPath;
							}
							String pathToSend = localPath+"\\"+uploadFile.getName();
							// Only spaces are percent-encoded; every other character goes into the
							// query as is.
							String encodedUrl = pathToSend.replaceAll(" ", "%20");
							responseXml = apiAdaptor.invokeAction("POST<TO>https://<HOST>:8443/ws/filesys?type=file&file=SYSTEM\\ws\\br\\" + encodedUrl, ipAddress, uploadFile);
							String strStatus = parser.parseWebServiceResponseStatus(responseXml, "//response/@status");
							if(!strStatus.equals("1")) {
								throw new Exception (threadDto.getUploadingFailed()+" "+restorePath);
							} else {
								textAreaLog.setText("-- Completed.");
							}
						} else {
							textAreaLog.setText(threadDto.getCreatingDir() + " "+fileNameTmp);
							textAreaLog.setToolTipText(threadDto.getCreatingDir() + " "+fileNameTmp);
							String localPath = "";
							if (dirPath.indexOf ("/") > 0) {
								localPath = dirPath.replace ("/", "\\");
							} else {
								localPath = dirPath;
							}
							// Uses the same backslash form as the ancestor entries above, so a
							// directory already created there is not checked or created again.
							String dir = localPath+"\\"+fileNameTmp;
							if(!dirList.contains(dir)){
								responseXml = apiAdaptor.invokeAction("GET<TO>https://<HOST>:8443/ws/filesys?file=SYSTEM\\ws\\br\\"+dir, ipAddress);
								String strStatus = parser.parseWebServiceResponseStatus(responseXml, "//response/@status");
								if("0".equals(strStatus)) {						
									responseXml = apiAdaptor.invokeAction("POST<TO>https://<HOST>:8443/ws/filesys?type=dir&file=SYSTEM\\ws\\br\\" + dir, ipAddress);
								}
								dirList.add(dir);
							}
						}											
						iCount++;
						// Maps uploads onto 100..800 with integer division: with 7 entries, after
						// 3 the bar is 100 + 2100/7 = 400. An empty list never enters the loop, so
						// the division is not reached.
						progress.setValue(100+((iCount * 700) / finalVlaues.size()));
					}
					// A last cancellation check, so a superseded run does not go on to stamp and
					// commit the inventory.
					if(!Thread.currentThread().equals(restoreThread)) {
						System.out.println("Restore Cancelled");
						throw new Exception("Restore Cancelled");
					}
					textAreaLog.setToolTipText("");
					String actionString        = "POST<TO>https://<HOST>:8443/ws/archiver/image_restore/stamp_staged_inventory";
					String xmlHeader           = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
					textAreaLog.setText(threadDto.getUpdatingTimeStamp());
					String responeString = null;
					// The stamp request body is the UTF-8 XML declaration followed by the
					// reconcile reply saved earlier.
					responseXml = apiAdaptor.invokeAction(actionString, ipAddress, xmlHeader + reconcileXml);
					responeString = parser.parseWebServiceResponseStatus(responseXml, "//response/@status");
					if(!responeString.equals("1")){
						throw new Exception (threadDto.getUpdatingTimeStampFailed());
					}else{
						progress.setValue(900);
					}
					String text = threadDto.getCommitingPayload();
					textAreaLog.setText(text);
					actionString = "POST<TO>https://<HOST>:8443/ws/archiver/image_restore/commit_payload";
					responseXml = apiAdaptor.invokeAction(actionString, ipAddress, payload_data);

					responeString = parser.parseWebServiceResponseStatus (responseXml, "//response/@status");
					if (!responeString.equals ("1")){
						throw new Exception (threadDto.getCommitingPayloadFailed());
					} else {
						progress.setValue (1000);
					}
					actionString = "POST<TO>https://<HOST>:8443/ws/archiver/image_restore/";
					// Starts the device-side restore; a null response skips polling and falls
					// through to the completed message.
					responseXml = apiAdaptor.invokeAction (actionString, ipAddress);
					String text1 = threadDto.getSdCardRestoreStarted();
					textAreaLog.setText (text1);
					progress.setValue (0);
					if(responseXml != null){
						responeString = parser.parseWebServiceResponseStatus (responseXml, "//response/@status");
						if ("1".equals(responeString)) {
							String actionStatus = parser.parseWebServiceResponseStatus (responseXml, "//response/data/ws_object/restore/restore_image/restore_status/text()");						
							// Polling happens only when the restore status text is "restore
							// started", ignoring case; any other text with status "1" goes
							// straight to the completed message.
							if (actionStatus.equalsIgnoreCase("restore started")){
								// Poll the restore progress until it reaches 100.
								int progCount = 0;
								String backProgress = "";
								textAreaLog.setText (threadDto.getSdCardRestoreInprogress());
								String status = responeString;
								// Polls every 1.5 s until the parsed status is exactly "100", or until
								// the device reports the restore failed (ERROR); numeric statuses are
								// scaled by 10 onto the bar.
								while (!status.equals("100")) {
									Thread.sleep(1500);
									backProgress = apiAdaptor.invokeAction ("GET<TO>https://<HOST>:8443/ws/archiver/image_restore/get_progress", ipAddress);																
									status = parser.parseBackupProgress(backProgress, type);
									if (status.equals ("ERROR")) {
										throw new Exception (threadDto.getSdCardRestoreFailed());
									}
									if (status.equals ("STARTED")) {
										progress.setValue (progCount * 2);
									} else{
										try {
											// Numeric progress from 0 to 100 is scaled tenfold, so
											// "45" shows as 450; other non-numeric values are only
											// logged and leave the bar as it is.
											int intValue = Integer.parseInt(status);
											progress.setValue (intValue * 10);
										}catch(Exception e){
											System.out.println("Error:"+e.toString());
										}
									}
									if (status.equals("100")) {
										textAreaLog.setText ("SD Card Restore completed...");
										progress.setValue (1000);
									}
								}
							}
						} else {
							parser.parseWebServiceResponseStatus(responseXml, "//error/error_code/text()");
							// The device's error description is only logged; the user sees the
							// localized failure text.
							String errorDesc = parser.parseWebServiceResponseStatus(responseXml, "//error/error_desc/text()");
							String text2 = threadDto.getSdCardRestoreFailed();
							textAreaLog.setText (text2);
							System.out.println ("SD Card Restore failed : " + errorDesc);
							throw new Exception (text2);
						}	
					}
					String text3 = threadDto.getRestoreCompleted();
					textAreaLog.setText (text3);
			} catch(Exception e){
				String message = e.getMessage();
				// Messages mentioning "Connection", "connection" or "Read timed out" are shown as
				// connection-lost; a null message takes the first branch and prints "null" after
				// the failure text.
				if (message == null || (message.indexOf("Connection") < 0 && message.indexOf("connection") < 0 && message.indexOf("Read timed out") < 0)) {
					textAreaLog.setText (threadDto.getRestoreFailed() + " " + e.getMessage());
					textAreaLog.setToolTipText (threadDto.getRestoreFailed() + " " + e.getMessage());
				} else {
					textAreaLog.setText (threadDto.getRestoreFailed() + " " + threadDto.getConnectionLost());
					textAreaLog.setToolTipText (threadDto.getRestoreFailed() + " " + threadDto.getConnectionLost());
				}
				textAreaLog.setForeground(new Color(206,53,62));
				System.out.println("Restore from Local Machine Failed "+e.toString());	
			}finally{
				// Runs on success, failure and cancellation alike, so the user can always start
				// another restore or pick another folder.
				restoreNow.setEnabled (true);
				selectPath.setEnabled (true);	
			}
	}
}
