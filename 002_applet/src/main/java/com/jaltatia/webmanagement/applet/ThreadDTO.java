package com.jaltatia.webmanagement.applet;

import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Carries one operation's inputs, its Swing widgets and the status texts the worker threads show.
 * Only the constructor fields are set up front; every text defaults to "" and shows as blank until
 * its setter is called.
 */
public class ThreadDTO implements Serializable{	
	/**
	 * Fixed value, so recompiling does not change the stream identity that deserialization checks.
	 */
	public static final long serialVersionUID = 777557525L;
	
	/**
	 * RestoreThread resolves the backup file, the marker file and every uploaded entry against
	 * this folder, joining with "/".
	 */
	private String path = "";
	private String ipAddress = "";
	/**
	 * Name of the payload file inside path; its whole content is sent to both the reconcile and
	 * the commit call.
	 */
	private String fileName = "";
	/**
	 * Passed with password to the web service adapter, which uses them for every call of a run.
	 */
	private String userName = "";
	private String password = "";
	/**
	 * A single-line text field despite its name; RestoreThread writes each step here and mirrors
	 * some steps into the tool tip.
	 */
	private JTextField textAreaLog;
	private JProgressBar progress;
	/**
	 * RestoreThread re-enables this and selectPath in its finally block, whatever the outcome.
	 */
	private JButton performNow;
	private JButton selectPath;
	private String sdCardBckupStarted= "";
	private String sdCardBckupInprogress= "";
	private String sdCardBckupFailed= "";
	private String localBckupStarted= "";
	private String gettingPayload= "";
	private String gettingPayloadFailed= "";
	private String downloading= "";
	private String downloadingFailed= "";
	private String localBckupCompleted= "";
	private String localBckupFailed= "";
	private String reconciling= "";
	private String reconcilingFailed= "";
	private String uploading= "";
	private String uploadingFailed= "";
	private String creatingDir= "";
	private String updatingTimeStamp= "";
	private String updatingTimeStampFailed= "";
	private String commitingPayload= "";
	private String commitingPayloadFailed= "";
	private String sdCardRestoreStarted= "";
	private String sdCardRestoreInprogress= "";
	private String sdCardRestoreFailed= "";
	private String restoreCompleted= "";
	/**
	 * Used as the exception message when the backup marker file is missing, so it appears after
	 * the restoreFailed prefix.
	 */
	private String inCompleteBackup= "";
	private String restoreFailed= "";	
	private String deltaing = "";
	private String deltaingFailed ="";
	private String getdelta="";
	private String getdeltaFailed="";
	private String upgradeCompleted="";
	private String upgradeFailed="";
	private String upgradeStarted="";
	private String upgradeProcessingFailed="";
	/**
	 * Replaces the exception text in the failure message when the error mentions a connection or a
	 * read timeout.
	 */
	private String connectionLost="";
	
	/**
	 * Status texts are not constructor parameters; set them before handing this object to a
	 * thread, since RestoreThread reads them while it runs.
	 */
	public ThreadDTO(String path, String ipAddress, String fileName, JTextField textAreaLog, JProgressBar progress, String userName, String password, JButton performNow, JButton selectPath){
		this.path = path;
		this.ipAddress = ipAddress;
		this.fileName = fileName;
		this.textAreaLog = textAreaLog;
		this.progress =  progress;
		this.userName = userName;
		this.password = password;
		this.performNow = performNow;
		this.selectPath = selectPath;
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
	public String getSdCardBckupStarted() {
		return sdCardBckupStarted;
	}
	public void setSdCardBckupStarted(String sdCardBckupStarted) {
		this.sdCardBckupStarted = sdCardBckupStarted;
	}
	public String getSdCardBckupInprogress() {
		return sdCardBckupInprogress;
	}
	public void setSdCardBckupInprogress(String sdCardBckupInprogress) {
		this.sdCardBckupInprogress = sdCardBckupInprogress;
	}
	public String getSdCardBckupFailed() {
		return sdCardBckupFailed;
	}
	public void setSdCardBckupFailed(String sdCardBckupFailed) {
		this.sdCardBckupFailed = sdCardBckupFailed;
	}
	public String getLocalBckupStarted() {
		return localBckupStarted;
	}
	public void setLocalBckupStarted(String localBckupStarted) {
		this.localBckupStarted = localBckupStarted;
	}
	public String getGettingPayload() {
		return gettingPayload;
	}
	public void setGettingPayload(String gettingPayload) {
		this.gettingPayload = gettingPayload;
	}
	public String getGettingPayloadFailed() {
		return gettingPayloadFailed;
	}
	public void setGettingPayloadFailed(String gettingPayloadFailed) {
		this.gettingPayloadFailed = gettingPayloadFailed;
	}
	public String getDownloading() {
		return downloading;
	}
	public void setDownloading(String downloading) {
		this.downloading = downloading;
	}
	public String getDownloadingFailed() {
		return downloadingFailed;
	}
	public void setDownloadingFailed(String downloadingFailed) {
		this.downloadingFailed = downloadingFailed;
	}
	public String getLocalBckupCompleted() {
		return localBckupCompleted;
	}
	public void setLocalBckupCompleted(String localBckupCompleted) {
		this.localBckupCompleted = localBckupCompleted;
	}
	public String getLocalBckupFailed() {
		return localBckupFailed;
	}
	public void setLocalBckupFailed(String localBckupFailed) {
		this.localBckupFailed = localBckupFailed;
	}
	public String getReconciling() {
		return reconciling;
	}
	public void setReconciling(String reconciling) {
		this.reconciling = reconciling;
	}
	public String getReconcilingFailed() {
		return reconcilingFailed;
	}
	public void setReconcilingFailed(String reconcilingFailed) {
		this.reconcilingFailed = reconcilingFailed;
	}
	public String getUploading() {
		return uploading;
	}
	public void setUploading(String uploading) {
		this.uploading = uploading;
	}
	/**
	 * Prefix both for an entry outside the restore folder and for a rejected upload; the latter is
	 * followed by the restore folder, not the entry.
	 */
	public String getUploadingFailed() {
		return uploadingFailed;
	}
	public void setUploadingFailed(String uploadingFailed) {
		this.uploadingFailed = uploadingFailed;
	}
	public String getCreatingDir() {
		return creatingDir;
	}
	public void setCreatingDir(String creatingDir) {
		this.creatingDir = creatingDir;
	}
	public String getUpdatingTimeStamp() {
		return updatingTimeStamp;
	}
	public void setUpdatingTimeStamp(String updatingTimeStamp) {
		this.updatingTimeStamp = updatingTimeStamp;
	}
	public String getUpdatingTimeStampFailed() {
		return updatingTimeStampFailed;
	}
	public void setUpdatingTimeStampFailed(String updatingTimeStampFailed) {
		this.updatingTimeStampFailed = updatingTimeStampFailed;
	}
	public String getCommitingPayload() {
		return commitingPayload;
	}
	public void setCommitingPayload(String commitingPayload) {
		this.commitingPayload = commitingPayload;
	}
	public String getCommitingPayloadFailed() {
		return commitingPayloadFailed;
	}
	public void setCommitingPayloadFailed(String commitingPayloadFailed) {
		this.commitingPayloadFailed = commitingPayloadFailed;
	}
	/**
	 * Shown once the restore start request returns, whether or not the device accepted it; later
	 * steps overwrite it.
	 */
	public String getSdCardRestoreStarted() {
		return sdCardRestoreStarted;
	}
	public void setSdCardRestoreStarted(String sdCardRestoreStarted) {
		this.sdCardRestoreStarted = sdCardRestoreStarted;
	}
	public String getSdCardRestoreInprogress() {
		return sdCardRestoreInprogress;
	}
	public void setSdCardRestoreInprogress(String sdCardRestoreInprogress) {
		this.sdCardRestoreInprogress = sdCardRestoreInprogress;
	}
	public String getSdCardRestoreFailed() {
		return sdCardRestoreFailed;
	}
	public void setSdCardRestoreFailed(String sdCardRestoreFailed) {
		this.sdCardRestoreFailed = sdCardRestoreFailed;
	}
	public String getRestoreCompleted() {
		return restoreCompleted;
	}
	public void setRestoreCompleted(String restoreCompleted) {
		this.restoreCompleted = restoreCompleted;
	}
	/**
	 * Prefix for every failure RestoreThread shows, followed by the exception text or by
	 * connectionLost.
	 */
	public String getRestoreFailed() {
		return restoreFailed;
	}
	public void setRestoreFailed(String restoreFailed) {
		this.restoreFailed = restoreFailed;
	}
	
	public String getDeltaing() {
		return deltaing;
	}
	public void setDeltaing(String deltaing) {
		this.deltaing = deltaing;
	}
	public String getDeltaingFailed() {
		return deltaingFailed;
	}
	public void setDeltaingFailed(String deltaingFailed) {
		this.deltaingFailed = deltaingFailed;
	}
	public String getGetdelta() {
		return getdelta;
	}
	public void setGetdelta(String getdelta) {
		this.getdelta = getdelta;
	}
	public String getGetdeltaFailed() {
		return getdeltaFailed;
	}
	public void setGetdeltaFailed(String getdeltaFailed) {
		this.getdeltaFailed = getdeltaFailed;
	}
	public String getUpgradeCompleted() {
		return upgradeCompleted;
	}
	public void setUpgradeCompleted(String upgradeCompleted) {
		this.upgradeCompleted = upgradeCompleted;
	}
	public String getUpgradeFailed() {
		return upgradeFailed;
	}
	public void setUpgradeFailed(String upgradeFailed) {
		this.upgradeFailed = upgradeFailed;
	}
	public String getUpgradeStarted() {
		return upgradeStarted;
	}
	public void setUpgradeStarted(String upgradeStarted) {
		this.upgradeStarted = upgradeStarted;
	}
	public String getInCompleteBackup() {
		return inCompleteBackup;
	}
	public void setInCompleteBackup(String inCompleteBackup) {
		this.inCompleteBackup = inCompleteBackup;
	}
	public String getUpgradeProcessingFailed() {
		return upgradeProcessingFailed;
	}
	public void setUpgradeProcessingFailed(String upgradeProcessingFailed) {
		this.upgradeProcessingFailed = upgradeProcessingFailed;
	}
	public String getConnectionLost() {
		return connectionLost;
	}
	public void setConnectionLost(String connectionLost) {
		this.connectionLost = connectionLost;
	}
	
}
