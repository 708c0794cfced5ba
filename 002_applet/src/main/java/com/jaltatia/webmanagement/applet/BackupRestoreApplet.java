package com.jaltatia.webmanagement.applet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * 
 * This Applet communicates with the device to backup/Restore/Upgrade
 * 
 * 
 */

public class BackupRestoreApplet extends Applet implements ActionListener {
	/**
	 * Class comment: the applet reads its labels, messages, device address and credentials from
	 * page parameters, and runs one backup, restore or upgrade on a worker thread while updating
	 * the log field and progress bar.
	 */
	static final long serialVersionUID = 131234124412L;

	JButton selectPath, backupNow;
	JTextField log;
	JLabel path;
	JLabel displayPath;
	JProgressBar progressBar;

	JFileChooser fileChooser;
	JPanel panel;
	Thread thread = null;

	private final String payLoadFileName = "payload.xml";
	private final String invFileName = "UpPackInv.xml";

	private final String op_backup = "backup";
	private final String op_restore = "restore";
	private final String op_upgrade = "upgrade";

	private String username = "";
	private String password = "";
	private String operationType = op_backup;
	private String ipAddress = "";

	private String lang = "";
	private String path_title = ""; // Select path on local machine
	private String confpath_title = ""; // Confirm path button
	private String startopr_title = ""; // Start Opeartion button

	// Messages for Label
	private String selectedPath = "";
	private String pathNotSelected = "";

	/*
	 * Set after the path is selected on the local machine
	 */
	private String backupPath = null;
	/* Messages for backup operation */
	private String sdCardBckupStarted = "", sdCardBckupInprogress = "",
			sdCardBckupFailed = "", localBckupStarted = "",
			gettingPayload = "", gettingPayloadFailed = "", downloading = "",
			downloadingFailed = "", localBckupCompleted = "",
			localBckupFailed = "";

	/* Messages for restore operation */
	private String reconciling = "", reconcilingFailed = "", uploading = "",
			uploadingFailed = "", creatingDir = "", updatingTimeStamp = "",
			updatingTimeStampFailed = "", commitingPayload = "",
			commitingPayloadFailed = "", sdCardRestoreStarted = "",
			sdCardRestoreInprogress = "", sdCardRestoreFailed = "",
			restoreCompleted = "", inCompleteBackup = "", restoreFailed = "";

	/* Messages for Upgrade Operation */
	private String deltaing = "", deltaingFailed = "",
			getdelta = "", getdeltaFailed = "", upgradeCompleted = "",
			upgradeFailed = "", upgradeStarted = "",
			upgradeProcessingFailed = "";

	/*Message for connection lost*/
	private String connectionLost = "";
	/**
	 * Initializing various components / parameters of applet
	 */
	public void init() {

		// A missing page parameter comes back as null from getParameter, which replaces the
		// empty-string default.
		ipAddress = getParameter("deviceip");
		operationType = getParameter("operationtype");
		username = getParameter("uname");
		password = getParameter("upassword");
		lang = getParameter("lang");
		path_title = getParameter("pathtitle");
		confpath_title = getParameter("confpathtitle");
		startopr_title = getParameter("startoprtitle");
		selectedPath = getParameter("selectedpath");
		pathNotSelected = getParameter("pathnotselected");
		connectionLost = getParameter("connectionLost");

		System.out.println("Language Selected :" + lang);

		// Only the message group for the chosen operation is read; the other groups keep their
		// empty defaults. The worker DTO therefore carries empty text for them.
		if (operationType.equals(op_backup)) {
			sdCardBckupStarted = getParameter("sdCardBckupStarted");
			sdCardBckupInprogress = getParameter("sdCardBckupInprogress");
			sdCardBckupFailed = getParameter("sdCardBckupFailed");
			localBckupStarted = getParameter("localBckupStarted");
			gettingPayload = getParameter("gettingPayload");
			gettingPayloadFailed = getParameter("gettingPayloadFailed");
			downloading = getParameter("downloading");
			downloadingFailed = getParameter("downloadingFailed");
			localBckupCompleted = getParameter("localBckupCompleted");
			localBckupFailed = getParameter("localBckupFailed");

		} else if (operationType.equals(op_restore)) {
			reconciling = getParameter("reconciling");
			reconcilingFailed = getParameter("reconcilingFailed");
			uploading = getParameter("uploading");
			uploadingFailed = getParameter("uploadingFailed");
			creatingDir = getParameter("creatingDir");
			updatingTimeStamp = getParameter("updatingTimeStamp");
			updatingTimeStampFailed = getParameter("updatingTimeStampFailed");
			commitingPayload = getParameter("commitingPayload");
			commitingPayloadFailed = getParameter("commitingPayloadFailed");
			sdCardRestoreStarted = getParameter("sdCardRestoreStarted");
			sdCardRestoreInprogress = getParameter("sdCardRestoreInprogress");
			sdCardRestoreFailed = getParameter("sdCardRestoreFailed");
			restoreCompleted = getParameter("restoreCompleted");
			inCompleteBackup = getParameter("inCompleteBackup");
			restoreFailed = getParameter("restoreFailed");
		} else if (operationType.equals(op_upgrade)) {
			deltaing = getParameter("deltaing");
			deltaingFailed = getParameter("deltaingFailed");
			uploading = getParameter("uploading");
			uploadingFailed = getParameter("uploadingFailed");
			getdelta = getParameter("getdelta");
			getdeltaFailed = getParameter("getdeltaFailed");
			upgradeCompleted = getParameter("upgradeCompleted");
			upgradeFailed = getParameter("upgradeFailed");
			upgradeStarted = getParameter("upgradeStarted");
			upgradeProcessingFailed = getParameter("upgradeProcessingFailed");
		}

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		setLocale(new Locale(lang));
		setLayout(gridbag);
		setSize(300, 250);
		Font font = new Font("ARIAL", Font.PLAIN, 13);
		setBackground(new Color(229, 229, 229));

		fileChooser = new JFileChooser();
		// Directories only, because the payload file and every downloaded file are written beneath
		// the chosen folder.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		constraints.insets = new Insets(10, 10, 10, 10);

		path = new JLabel(path_title);
		path.setLocale(new Locale(lang));
		// The 13pt Arial font is applied only when lang is exactly "en"; every other language
		// keeps the component's default font.
		if (lang.equals("en"))
			path.setFont(font);
		path.setForeground(Color.BLACK);

		// RELATIVE makes the path label next-to-last in its row, so the REMAINDER button added
		// after it ends that row.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(path, constraints);
		this.add(path);

		selectPath = new JButton(confpath_title);
		selectPath.setToolTipText(confpath_title);
		selectPath.addActionListener(this);
		selectPath.setFont(new Font("SansSerif", Font.PLAIN, 16));
		selectPath.setBackground(Color.DARK_GRAY);
		selectPath.setForeground(Color.WHITE);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 1.0;
		selectPath.setLocale(new Locale(lang));
		selectPath.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true), new EmptyBorder(2, 2, 2, 2)));
		gridbag.setConstraints(selectPath, constraints);
		this.add(selectPath);

		displayPath = new JLabel("    ");
		displayPath.setLocale(new Locale(lang));
		if (lang.equals("en"))
			displayPath.setFont(font);
		displayPath.setForeground(Color.BLACK);
		displayPath.setToolTipText("");

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.0;
		constraints.gridwidth = 2;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		gridbag.setConstraints(displayPath, constraints);
		this.add(displayPath);

		log = new JTextField(30);
		log.setEditable(false);
		log.setLocale(new Locale(lang));
		log.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true), new EmptyBorder(2, 2, 2, 2)));
		if (lang.equals("en"))
			log.setFont(font);
		log.setForeground(new Color(93, 161, 77));

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.0;
		constraints.gridwidth = 2;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		gridbag.setConstraints(log, constraints);
		this.add(log);

		progressBar = new JProgressBar();

		constraints.weightx = 0.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		progressBar.setBorderPainted(true);
		progressBar.setForeground(Color.BLUE);
		// The bar runs on a 0..1000 scale, so workers can show tenths of a percent. For example,
		// device progress 45 is shown as 450, and 3 of 8 files as 375.
		progressBar.setMaximum(1000);

		gridbag.setConstraints(progressBar, constraints);
		this.add(progressBar);

		backupNow = new JButton(startopr_title);
		backupNow.setToolTipText(startopr_title);
		backupNow.addActionListener(this);
		backupNow.setBackground(Color.DARK_GRAY);
		backupNow.setForeground(Color.WHITE);

		backupNow.setFont(new Font("SansSerif", Font.PLAIN, 16));
		backupNow.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true), new EmptyBorder(2, 2, 2, 2)));

		constraints.gridwidth = GridBagConstraints.RELATIVE;
		constraints.weightx = 1.0;
		backupNow.setLocale(new Locale(lang));
		gridbag.setConstraints(backupNow, constraints);
		this.add(backupNow);

		// These are JVM-wide system properties. They pin the JDK's bundled Xerces
		// DocumentBuilderFactory and DTM manager for every XML parse in this JVM, not just this
		// applet's.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty("com.sun.org.apache.xml.internal.dtm.DTMManager", "com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault");

	}

	/**
	 * When Select path button is clicked it is invoked For Backup when Perform
	 * Backup Now is clicked it is invoked
	 */
	public void actionPerformed(ActionEvent e) {
		// Progress and log are reset on every click, including the path button.
		progressBar.setValue(0);
		log.setToolTipText("");
		log.setText("");
		if (e.getSource() == selectPath) {

			int returnVal = fileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				// backupPath stays null until a directory is approved; cancelling keeps any
				// earlier choice.
				backupPath = fileChooser.getSelectedFile().getAbsolutePath();
				displayPath.setText(selectedPath + " " + backupPath);
				displayPath.setToolTipText(selectedPath + " " + backupPath);
			}

			else {
				System.out.println("Open command cancelled by user.");
			}
		}

		else if (e.getSource() == backupNow) {

			try {
				// Starting is refused while no directory has been chosen; the log turns red
				// instead.
				if (backupPath != null && !backupPath.equals("")) {

					log.setForeground(new Color(93, 161, 77));

					String fileName = "";

					// Upgrade works from the inventory file, while backup and restore both use
					// payload.xml.
					if (operationType.equalsIgnoreCase(op_upgrade)) {
						fileName = invFileName;
					} else {
						fileName = payLoadFileName;
					}
					
					ThreadDTO threadDto = new ThreadDTO(backupPath, ipAddress, fileName, log, progressBar, username, password, backupNow, selectPath);
					// Both buttons are disabled before the worker starts so a second run cannot
					// overlap. The worker has to re-enable them; DownloadThread does this in its
					// finally block.
					backupNow.setEnabled(false);
					selectPath.setEnabled(false);
					if (operationType.equalsIgnoreCase(op_backup)) {
						log.setText("About to start SD Card Backup...");

						// The field holds the most recently started worker, which is the one
						// stop() and destroy() interrupt.
						thread = new Thread(new DownloadThread(setBackupDto(threadDto)));
						thread.start();
						
					} else if (operationType.equalsIgnoreCase(op_restore)) {
						log.setText("About to start restore...");
						System.out.println("About to start restor...");
						
						thread = new Thread(new RestoreThread(setRestoreDto(threadDto)));
						thread.start();
						
					} else if (operationType.equalsIgnoreCase(op_upgrade)) {
						log.setText("About to start upgrade...");
						System.out.println("About to start upgrade...");

						thread = new Thread(new UpgradeThread(setUpgradeDto(threadDto)));
						thread.start();
					}
				} else {
					log.setText(pathNotSelected + "...");
					log.setForeground(new Color(206, 53, 62));
				}
			}

			catch (Exception ex) {
				System.out.println("Exception e : " + ex.toString());
			}
		}
	}

	/*Set the required message in thread object
	 * to be displayed on applet
	 */
	
	private ThreadDTO setBackupDto(ThreadDTO threadDto){
		try {
			
			threadDto.setSdCardBckupStarted(sdCardBckupStarted);	
			threadDto.setSdCardBckupInprogress(sdCardBckupInprogress);
			threadDto.setSdCardBckupFailed(sdCardBckupFailed);
			threadDto.setLocalBckupStarted(localBckupStarted);
			threadDto.setGettingPayload(gettingPayload);
			threadDto.setGettingPayloadFailed(gettingPayloadFailed);
			threadDto.setDownloading(downloading);
			threadDto.setDeltaingFailed(downloadingFailed);
			threadDto.setLocalBckupCompleted(localBckupCompleted);
			threadDto.setLocalBckupFailed(localBckupFailed);
			threadDto.setConnectionLost(connectionLost);
		} catch (Exception e) {
			System.out.println("Error :"+ e.getMessage());
		}
		return threadDto;
	}
	
	/**
	 * Copies the restore messages and the connection-lost text into the DTO and returns the same
	 * instance.
	 */
	private ThreadDTO setRestoreDto(ThreadDTO threadDto){
		try {
			
			threadDto.setReconciling(reconciling);	
			threadDto.setReconcilingFailed(reconcilingFailed);
			threadDto.setUploading(uploading);
			threadDto.setUpgradeFailed(uploadingFailed);
			threadDto.setCreatingDir(creatingDir);
			threadDto.setUpdatingTimeStamp(updatingTimeStamp);
			threadDto.setUpdatingTimeStampFailed(updatingTimeStampFailed);
			threadDto.setCommitingPayload(commitingPayload);
			threadDto.setCommitingPayloadFailed(commitingPayloadFailed);
			threadDto.setSdCardRestoreStarted(sdCardRestoreStarted);
			threadDto.setSdCardRestoreInprogress(sdCardRestoreInprogress);
			threadDto.setSdCardRestoreFailed(sdCardRestoreFailed);
			threadDto.setRestoreCompleted(restoreCompleted);
			threadDto.setInCompleteBackup(inCompleteBackup);
			threadDto.setRestoreFailed(restoreFailed);
			threadDto.setConnectionLost(connectionLost);
		} catch (Exception e) {
			System.out.println("Error :"+ e.getMessage());
		}
		return threadDto;
	}
	
	/**
	 * Copies the upgrade messages and the connection-lost text into the DTO and returns the same
	 * instance.
	 */
	private ThreadDTO setUpgradeDto(ThreadDTO threadDto){
		try {
			
			threadDto.setDeltaing(deltaing);	
			threadDto.setDeltaingFailed(deltaingFailed);
			threadDto.setUploading(uploading);
			threadDto.setUpgradeFailed(uploadingFailed);
			threadDto.setGetdelta(getdelta);
			threadDto.setGetdeltaFailed(getdeltaFailed);
			threadDto.setUpgradeCompleted(upgradeCompleted);
			threadDto.setUpgradeFailed(upgradeFailed);
			threadDto.setUpgradeStarted(upgradeStarted);
			threadDto.setUpgradeProcessingFailed(upgradeProcessingFailed);
			threadDto.setConnectionLost(connectionLost);
			
		} catch (Exception e) {
			System.out.println("Error :"+ e.getMessage());
		}
		return threadDto;
	}
	
	
	/**
	 * Clears the static thread fields of UpgradeThread and RestoreThread and interrupts this
	 * applet's own worker, if one was started.
	 */
	public void destroy() {
		UpgradeThread.thread = null;
		RestoreThread.restoreThread = null;
		System.out.println("In destroy");
		if (thread != null) {
			System.out.println("Killing thread...");
			this.thread.interrupt();
			this.thread = null;
		}
		this.thread = null;
	}

	/**
	 * thread is null until a start click. The exception that interrupt() then throws is caught and
	 * printed, so stop() still clears all references.
	 */
	public void stop() {
		System.out.println("In stop");
		try {
			// An interrupt wakes DownloadThread out of Thread.sleep; its catch block then reports
			// failure and re-enables the buttons.
			this.thread.interrupt();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		this.thread = null;
		UpgradeThread.thread = null;
		RestoreThread.restoreThread = null;
	}
}
