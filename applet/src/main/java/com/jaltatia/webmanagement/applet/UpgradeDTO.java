package com.jaltatia.webmanagement.applet;

/**
 * One entry of a delta inventory: the file to upload, relative to the package folder, and its
 * time stamp, sent as the mtime parameter of the upload.
 */
public class UpgradeDTO {

	private String fileName = "";
	private String timeStamp = "";

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
