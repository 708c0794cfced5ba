/*
 * Carries the inputs of one file transfer from the applet to its worker thread: the local
 * directory, device address, file names, credentials and the Swing controls the worker updates.
 * The applet fills it through the constructor, and the worker copies each value out in its own
 * constructor.
 */
package com.jaltatia.webmanagement.applet.upgrade.uploaddownload;

import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * DTO class to maintain the transmit message upon uplaod
 *
 */

public class FileDTO implements Serializable {

	public static final long serialVersionUID = 777557525l;

	private String path = "";

	private String ipAddress = "";

	private String fileName = "";

	private String userName = "";

	private String password = "";

	private JTextField textAreaLog;

	/**
	 * Not set by the constructor, so it stays null until setProgress is called.
	 */
	private JProgressBar progress;

	private JButton performNow;

	private JButton selectPath;

	private String connectionLost = "";
	
	

	/**
	 * Arguments are positional and the log field comes fourth, between fileName and userName. The
	 * two buttons passed last are the ones the download worker re-enables when the transfer ends.
	 */
	public FileDTO(String path, String ipAddress, String fileName,
			JTextField textArea, String userName, String password,
			JButton performNow, JButton selectPath){
		this.path = path;
		this.ipAddress = ipAddress;
		this.fileName = fileName;
		this.userName = userName;
		this.password = password;
		this.performNow = performNow;
		this.selectPath = selectPath;
		this.textAreaLog = textArea;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public JTextField getTextAreaLog() {
		return textAreaLog;
	}

	public void setTextAreaLog(JTextField textAreaLog) {
		this.textAreaLog = textAreaLog;
	}

	public JProgressBar getProgress() {
		return progress;
	}

	public void setProgress(JProgressBar progress) {
		this.progress = progress;
	}

	public JButton getPerformNow() {
		return performNow;
	}

	public void setPerformNow(JButton performNow) {
		this.performNow = performNow;
	}

	public JButton getSelectPath() {
		return selectPath;
	}

	public void setSelectPath(JButton selectPath) {
		this.selectPath = selectPath;
	}

}
