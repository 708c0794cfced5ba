/*
 * Holds the inputs and live Swing widgets that one background job shares with the screen that
 * started it. The constructor fixes the path, address, file name, user name, password, log field,
 * progress bar and two buttons. The status text fields are left empty by the constructor and are
 * filled in only through their setters. Every other member is a plain getter or setter with no
 * checks, copying or locking, so whatever a setter stores is what the matching getter returns.
 */
package com.jaltatia.webmanagement.applet;

import java.io.Serializable;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * Implements Serializable, so an instance and every field it reaches, including the three kinds of
 * Swing widgets, are written out together when it is serialized.
 */
public class ThreadDTO implements Serializable{

	/**
	 * The fixed value keeps the serialized class identity stable across rebuilds; changing it
	 * makes streams written with the old value fail to read back with InvalidClassException.
	 */
	public static final long serialVersionUID = 777557525L;
	
	/**
	 * The empty default is replaced as soon as the constructor runs, even by null if the caller
	 * passes null, so getPath can return null despite this initializer.
	 */
	private String path = "";
	private String ipAddress = "";
	private String fileName = "";
	private String userName = "";
	private String password = "";
	/**
	 * Holds a reference to the caller's own component, not a copy, so text written through
	 * getTextAreaLog appears directly on screen.
	 */
	private JTextField textAreaLog;
	/**
	 * Shared with the caller in the same way; setting its value through getProgress moves the bar
	 * the user sees.
	 */
	private JProgressBar progress;
	/**
	 * Both buttons are kept as the caller's own objects, so code holding this object can enable or
	 * disable the on-screen controls.
	 */
	private JButton performNow;
	private JButton selectPath;
	/**
	 * This field and all of those below it are never touched by the constructor, so each getter
	 * returns an empty string, not null, until its setter is called.
	 */
	private String sdCardBckupStarted = "";
	private String sdCardBckupInprogress = "";
	private String sdCardBckupFailed = "";
	private String localBckupStarted = "";
	private String gettingPayload = "";
	private String gettingPayloadFailed = "";
	private String downloading = "";
	private String downloadingFailed = "";
	private String localBckupCompleted = "";
	private String localBckupFailed = "";
	private String reconciling = "";
	private String reconcilingFailed = "";
	private String uploading = "";
	private String uploadingFailed = "";
	private String creatingDir =  "";
	private String updatingTimeStamp = "";
	private String updatingTimeStampFailed = "";
	private String commitingPayload = "";
	private String commitingPayloadFailed = "";
	private String sdCardRestoreStarted = "";
	private String sdCardRestoreInprogress = "";
	private String sdCardRestoreFailed = "";
	private String restoreCompleted = "";
	private String inCompleteBackup = "";
	private String restoreFailed = "";
	private String deltaing = "";
	private String deltaingFailed = "";
	private String getdelta = "";
	private String getdeltaFailed = "";
	private String upgradeCompleted = "";
	private String upgradeFailed = "";
	private String upgradeStarted = "";
	private String upgradeProcessingFailed = "";
	/**
	 * Like the other status strings, it is only an empty default until setConnectionLost is
	 * called.
	 */
	private String connectionLost = "";
	private String ipoEdition = "";
	
	
	/**
	 * The parameter order differs from the field order: the log field and progress bar come before
	 * the user name and password, and the two buttons come last. Callers must match this order,
	 * because three arguments of the same String type placed wrongly still compile.
	 */
	public ThreadDTO(final String path, final String ipAddress, final String fileName, final JTextField textAreaLog, final JProgressBar progress,
			final String userName, final String password,final JButton performNow,final JButton selectPath) {
		
		this.path = path;
		this.ipAddress = ipAddress;
		this.fileName = fileName;
		this.textAreaLog = textAreaLog;
		this.progress = progress;
		this.userName = userName;
		this.password = password;
		this.performNow = performNow;
		this.selectPath =selectPath;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Accepts any value, including null or an empty string, without checking it.
	 */
	public void setPath(final String path) {
		this.path = path;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(final String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(final String userName) {
		this.userName = userName;
	}

	/**
	 * Returns the same String passed to the constructor or to setPassword, with no transformation.
	 */
	public String getPassword() {
		return password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public JTextField getTextAreaLog() {
		return textAreaLog;
	}

	/**
	 * Replacing the field here changes only what later getters return; any code already holding
	 * the old field keeps writing to it.
	 */
	public void setTextAreaLog(final JTextField textAreaLog) {
		this.textAreaLog = textAreaLog;
	}
	
	public JProgressBar getProgress(){
		return progress;
	}

	/**
	 * Same rule as setTextAreaLog: a reference taken earlier through getProgress still points at
	 * the old bar.
	 */
	public void setProgress(final JProgressBar progress) {
		this.progress = progress;
	}

	public JButton getPerformNow() {
		return performNow;
	}

	public void setPerformNow(final JButton performNow) {
		this.performNow = performNow;
	}
	public JButton getSelectPath() {
		return selectPath;
	}

	public void setSelectPath(final JButton selectPath) {
		this.selectPath = selectPath;
	}

	/**
	 * Returns an empty string until setSdCardBckupStarted is called, since the constructor leaves
	 * this field at its default.
	 */
	public String getSdCardBckupStarted() {
		return sdCardBckupStarted;
	}

	/**
	 * Accepts null, after which the getter returns null instead of the empty default.
	 */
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

	/**
	 * As with every status field, the value is stored exactly as passed, with no trimming or
	 * formatting.
	 */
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
	 * The restore-side fields follow the same pattern as the backup ones: empty until set, then
	 * returned as stored.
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

	/**
	 * The name has a lowercase d and is kept as it is, so callers must use getGetdelta and
	 * setGetdelta exactly.
	 */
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

	/**
	 * Its accessors sit after the upgrade ones even though the field is declared among the restore
	 * fields; position in the file does not matter to callers.
	 */
	public String getInCompleteBackup() {
		return inCompleteBackup;
	}

	public void setInCompleteBackup(String inCompleteBackup) {
		this.inCompleteBackup = inCompleteBackup;
	}

	/**
	 * Separate from upgradeFailed; each of the two holds its own value and neither setter changes
	 * the other.
	 */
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

	/**
	 * Returns an empty string until setIpoEdition stores a value, the same as the other fields the
	 * constructor does not take.
	 */
	public String getIpoEdition() {
		return ipoEdition;
	}

	/**
	 * Stores the value as given with no check, like every other setter in the class.
	 */
	public void setIpoEdition(String ipoEdition) {
		this.ipoEdition = ipoEdition;
	}
	
}
