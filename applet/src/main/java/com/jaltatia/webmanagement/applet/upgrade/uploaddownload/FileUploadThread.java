/*
 * Background worker that sends one local file to a device's file-system web service and writes the
 * outcome into the applet's text field. run normalises the destination directory, builds the
 * request URL, calls WebServiceApiAdapter and reads the status with WebServiceResponseParser. The
 * static thread field is shared with FileUploadApplet, which clears it to mark the upload
 * cancelled.
 */
package com.jaltatia.webmanagement.applet.upgrade.uploaddownload;

import com.jaltatia.webmanagement.applet.upgrade.WebServiceApiAdapter;
import com.jaltatia.webmanagement.applet.upgrade.WebServiceResponseParser;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextField;

public class FileUploadThread implements Runnable {

	private String uploadPath = "";
	private String ipAddress = "";
	private String fileName = "";
	private String userName = "";
	private String password = "";
	private final JButton uploadNow;
	private final JButton selectPath;
	private final JTextField textAreaLog;
	private final FileDTO fileDto;
	public static Thread thread = null;
	
	public FileUploadThread(final FileDTO uploadDto) {

		this.uploadPath = uploadDto.getPath();
		this.ipAddress = uploadDto.getIpAddress();
		this.fileName = uploadDto.getFileName();
		this.userName = uploadDto.getUserName();
		this.password = uploadDto.getPassword();
		this.uploadNow = uploadDto.getPerformNow();
		this.selectPath = uploadDto.getSelectPath();
		this.textAreaLog = uploadDto.getTextAreaLog();
		this.fileDto = uploadDto;
	}

	
	/**
	 * Uploads the selected file to the given path on the device.
	 */
	public void run() {

		try {
			// Stored so the applet's stop and destroy can null it, which the success branch treats
			// as cancellation.
			thread = Thread.currentThread();
			System.out.println("Current thread" + thread);
			System.out.println("Run upload Thread..." + fileName + "****"
					+ uploadPath);
			// Create the web service helpers
			WebServiceApiAdapter webServiceApiAdapter = new WebServiceApiAdapter(
					userName, password);
			WebServiceResponseParser webServiceResponseParser = new WebServiceResponseParser();

			File destPath = null;
			String URL = "";
			destPath = new File(fileName);

			// Every "A:" is removed and, unless the path starts with "$", backslashes become
			// slashes, so "A:\dir\sub" becomes "/dir/sub".
			if(uploadPath!=null && uploadPath.startsWith("A:")){
				uploadPath = uploadPath.replace("A:","");
			}
			if(uploadPath!=null && !uploadPath.startsWith("$")){
				uploadPath = uploadPath.replace("\\", "/");
			}
			
			// Keeps the part after the last separator, or the whole name if there is none. For
			// example, "C:\tmp\a.bin" gives "/dir/sub/a.bin".
			String destPathNew = uploadPath + "/"
					+ fileName.substring(fileName.lastIndexOf(File.separator) + 1);

			System.out.println("destPath********" + destPathNew);
			// Only spaces are escaped, so "/dir/my file.bin" gives
			// "/ws/filesys?type=file&file=/dir/my%20file.bin".
			URL = "/ws/filesys?type=file&file="
					+ destPathNew.replaceAll(" ", "%20");
			String uposturl = "POST<TO>https://<HOST>:8443" + URL;
			System.out.println("URL..."+uposturl);

			String uRisresponse = webServiceApiAdapter.invokeAction(uposturl,ipAddress,destPath);

			System.out.println("Upload Response" + uRisresponse);
			String uResponse = webServiceResponseParser
					.parseWebServiceResponseStatus(uRisresponse,
							"//response/@status");
			// A status of "0" means failure; any other status counts as success.
			if (uResponse.equals("0")) {
				textAreaLog.setText("File Upload Failed...");
				throw new Exception("Uploading Failed");
			} else {
				textAreaLog.setText("Upload Completed...Ready to upload another file");
				if (!Thread.currentThread().equals(thread)) {
					textAreaLog.setText("Upload Cancelled...");
					throw new Exception("Upload Cancelled");
				}
			}

		} catch (Exception e) {
			String stringerrorMessage = e.getMessage();
			// Messages mentioning a connection or a read timeout are shown as a timeout, a
			// cancellation keeps its own text, and anything else, including a null message, shows
			// a failure.
			if (stringerrorMessage != null
					&& (stringerrorMessage.indexOf("Connection") >= 0
					|| stringerrorMessage.indexOf("connection") >= 0
					|| stringerrorMessage.indexOf("Read timed out") >= 0)) {
				textAreaLog.setText("Connection Time out..");
				System.out.println("Connection Time out..");
			} else if (!"Upload Cancelled".equals(stringerrorMessage)) {
				textAreaLog.setText("File Upload Failed..");
			}
			System.out.println("Upload Failed " + e.toString());
		} finally {
			// Runs on every outcome, so the buttons become usable again for the next upload.
			uploadNow.setEnabled(true);
			selectPath.setEnabled(true);
		}
	}
}
