/*
 * Builds a small form for picking a local folder and starting a backup, restore or upgrade against
 * a device. init reads the device address, credentials, operation type and localized status texts
 * from page parameters, then lays out the controls with one reused GridBagConstraints. A click on
 * the start button packs the folder, the controls and that operation's texts into a ThreadDTO. It
 * then runs DownloadThread, RestoreThread or UpgradeThread on a new thread, which writes progress
 * into the shared log field and bar. stop and destroy interrupt that thread and clear the static
 * thread references of the upgrade and restore runnables.
 */
package com.jaltatia.webmanagement.applet.upgrade;

import com.jaltatia.webmanagement.applet.RestoreThread;
import com.jaltatia.webmanagement.applet.ThreadDTO;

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
 * This class implements the Backup/Restore/Upgrade Client which displays the UI needed to
 * select a local directory and start the operation given by the "operationtype" parameter
 * against the device given by the "deviceip" parameter.
 */
public class BackupRestoreApplet extends Applet implements ActionListener
{
	static final long serialVersionUID = 131234124412l;

	JButton selectPath;
	JButton backupNow;
	JTextField log;
	JLabel path;
	JLabel displayPath;
	JProgressBar progressBar;
	JFileChooser fileChooser;
	JPanel panel;
	/**
	 * Holds only the most recently started worker, so stop and destroy can interrupt it; it stays
	 * null until the start button launches an operation.
	 */
	Thread thread = null;

	// payload.xml File Name to download

	private final String payLoadFileName = "payload.xml";
	/**
	 * Upgrade reads this file from the chosen folder, while backup downloads payload.xml into that
	 * folder under the payload name.
	 */
	private final String invFileName = "UpPackInv.xml";
	private final String op_backup = "backup";
	private final String op_restore = "restore";
	private final static String op_upgrade = "upgrade";
	private String username = "";
	private String password = "";
	/**
	 * Overwritten in init by the operationtype parameter, so this default only stands until init
	 * runs; a missing parameter leaves it null.
	 */
	private String operationType = op_backup;
	private String ipAddress = "";
	private String lang = "";
	private String path_title = "";
	private String confpath_title = "";
	private String startopr_title = "";
	private String selectedPath = "";
	private String pathNotSelected = "";

	/**
	 * Stays null until the chooser is approved once; the start button refuses to run while it is
	 * null or empty.
	 */
	private String backupPath = null;
	/**
	 * These texts stay empty unless init loads them for the matching operation, and getParameter
	 * yields null for any parameter the page leaves out.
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
	private String creatingDir = "";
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
	private String deltaing="";
	private String deltaingFailed="";
	private String upgradeCompleted="";
	private String upgradeFailed="";
	private String upgradeStarted="";
	private String upgradeProcessingFailed="";
	private String getdelta="";
	private String getdeltaFailed="";
	/**
	 * Read for every operation, because each of the three DTO builders passes it on for connection
	 * failures.
	 */
	private String connectionLost="" ;	 
	
	/**
	 * Must run before any click, since actionPerformed relies on the controls, texts and
	 * operationType it sets up.
	 */
	public void init() {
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
		// Not inside the operation branches, so it is available to whichever worker is started.
		connectionLost = getParameter("connectionLost");
		
		System.out.println("Language Selected :"+lang);
		// Case is ignored, as in actionPerformed. A missing operationtype makes equalsIgnoreCase throw.
		if(operationType.equalsIgnoreCase(op_backup))
		{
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
		}
		else if(operationType.equalsIgnoreCase(op_restore))
		{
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
		}
		else if(operationType.equalsIgnoreCase(op_upgrade)){
        	deltaing = getParameter("deltaing");
    		deltaingFailed = getParameter("deltaingFailed");
			// Restore and upgrade share the uploading fields; only the branch matching
			// operationType fills them, so they never clash.
			uploading = getParameter("uploading");
			uploadingFailed = getParameter("uploadingFailed");
			 getdelta = getParameter("getdelta");
       		 getdeltaFailed = getParameter("getdeltaFailed");
			upgradeCompleted=getParameter("upgradeCompleted");
			upgradeFailed=getParameter("upgradeFailed");
			upgradeStarted=getParameter("upgradeStarted");
			upgradeProcessingFailed=getParameter("upgradeProcessingFailed");
		}
		GridBagLayout gridbag = new GridBagLayout();
		
		GridBagConstraints ctn = new GridBagConstraints();
		// lang must be present; a null value makes the Locale constructor throw.
		setLocale(new Locale(lang));
		setLayout(gridbag);
		// The form is sized to 300 by 250; the grid-bag layout then arranges the rows within that
		// area.
		setSize(300, 250);
		Font variableFont = new Font("ARIAL", Font.PLAIN, 13);
		this.setBackground(new Color(234, 236, 237));

		fileChooser = new JFileChooser();
		// Only folders can be chosen, because every file the workers read or write is placed
		// relative to this folder.
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// Set once on the shared constraints, so every component gets 10 pixels of padding on each
		// side.
		ctn.insets = new Insets(10, 10, 10, 10);

		path = new JLabel(path_title);
		path.setLocale(new Locale(lang));
		// The fixed font is applied only for English; other languages keep the default label font.
		if(lang.equals("en"))
		path.setFont(variableFont);
		path.setForeground(Color.BLACK);
		// RELATIVE puts the label next to last in its row, and REMAINDER on the button ends the
		// row. The same constraints object is reused, so fill and weight set for one component
		// carry over to those added after it.
		ctn.gridwidth = GridBagConstraints.RELATIVE;
		ctn.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(path, ctn);
		add(path);

		selectPath = new JButton(confpath_title);
		selectPath.setToolTipText(confpath_title);
		selectPath.addActionListener(this);
		selectPath.setFont(new Font("SansSerif", Font.PLAIN, 16));
		selectPath.setBackground(Color.DARK_GRAY);
		selectPath.setForeground(Color.WHITE);
		ctn.gridwidth = GridBagConstraints.REMAINDER;
		ctn.weightx = 1;
		selectPath.setLocale(new Locale(lang));
		selectPath.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true),
				new EmptyBorder(2, 2, 2, 2)));
		gridbag.setConstraints(selectPath, ctn);
		add(selectPath);

		// Starts as a few spaces rather than empty text; the chosen folder is written here after
		// approval.
		displayPath = new JLabel("    ");
		displayPath.setLocale(new Locale(lang));
		if(lang.equals("en"))
		displayPath.setFont(variableFont);
		displayPath.setForeground(Color.BLACK);
		displayPath.setToolTipText("");
		ctn.fill = GridBagConstraints.BOTH;
		ctn.weightx = 0.0;
		ctn.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(displayPath, ctn);
		add(displayPath);

		// Read-only because only the click handler and the worker threads write status into it; 30
		// columns sets its preferred width.
		log = new JTextField(30);
		log.setEditable(false);
		log.setLocale(new Locale(lang));
		log.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true),
				new EmptyBorder(2, 2, 2, 2)));
		
		if(lang.equals("en"))
		log.setFont(variableFont);
		// Green is the normal colour; failures switch it to red, and the next start click resets
		// it to green.
		log.setForeground(new Color(93, 161, 77));
		ctn.fill = GridBagConstraints.BOTH;
		ctn.weightx = 0.0;
		ctn.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(log, ctn);
		add(log);

		progressBar = new JProgressBar();
		ctn.weightx = 0.0;
		ctn.gridwidth = GridBagConstraints.REMAINDER;
		progressBar.setBorderPainted(true);
		progressBar.setForeground(Color.BLUE);
		// Progress is kept in tenths of a percent by the worker threads, so 1000 means complete.
		progressBar.setMaximum(1000);
		gridbag.setConstraints(progressBar, ctn);
		add(progressBar);

		backupNow = new JButton(startopr_title);
			backupNow.setToolTipText(startopr_title);
		backupNow.addActionListener(this);
		backupNow.setBackground(Color.DARK_GRAY);
		backupNow.setForeground(Color.WHITE);
		backupNow.setFont(new Font("SansSerif", Font.PLAIN, 16));
		backupNow
				.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true),
						new EmptyBorder(2, 2, 2, 2)));
		// Added last with RELATIVE; no component follows it in the row.
		ctn.gridwidth = GridBagConstraints.RELATIVE;
		ctn.weightx = 1;
		backupNow.setLocale(new Locale(lang));
		gridbag.setConstraints(backupNow, ctn);
		add(backupNow);

		// Setting parser properties...
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory",
				"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty("com.sun.org.apache.xml.internal.dtm.DTMManager",
				"com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault");
	}

	/**
	 * Tells the two buttons apart by event source; any other source only clears the progress bar
	 * and the log.
	 */
	public void actionPerformed(ActionEvent e) {
		// Every click clears progress and messages, including the folder-chooser button.
		progressBar.setValue(0);
		log.setToolTipText("");
		log.setText("");
		if (e.getSource() == selectPath) {
			// The dialog is modal, so this call blocks the event thread until the user approves or
			// cancels.
			int returnVal = fileChooser.showOpenDialog(this);
			// On cancel, backupPath keeps the previously chosen folder, if any.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				backupPath = fileChooser.getSelectedFile().getAbsolutePath();
				// The same text goes into the tooltip, so a long path that the label cuts off can
				// still be read in full.
				displayPath.setText(selectedPath + " " + backupPath);
				displayPath.setToolTipText(selectedPath + " " + backupPath);
			} else {
				System.out.println("Open command cancelled by user.");
			}
		} else if (e.getSource() == backupNow) {
			try {
				// An empty string counts as no folder, the same as null.
				if ((backupPath != null) && (!(backupPath.equals("")))) {
					// Resets the red left by an earlier failure or by the missing-folder message.
					log.setForeground(new Color(93, 161, 77));
					String xmlFileName ="";
					// Upgrade works from the inventory file; backup and restore parse the payload
					// list.
					if(operationType.equalsIgnoreCase(op_upgrade))
					{
						xmlFileName = invFileName;
					}
					else
					{
						xmlFileName = payLoadFileName;// payload.xml file name is required to parse the XML for fetching the list of files to be
					}
						
						// downloaded

	// pass value to DTO class
	ThreadDTO threadDto = new ThreadDTO(backupPath,ipAddress,
	xmlFileName, log, progressBar,username,
	password,backupNow,selectPath);
	// The worker thread re-enables both buttons when it ends. If operationType matches none of the
	// branches below, no thread starts and the buttons stay disabled.
	backupNow.setEnabled(false);
	// Disabling happens before the thread starts, so a second click cannot launch a parallel run
	// against the same folder.
	selectPath.setEnabled(false);
					
					// operationType is compared ignoring case, so "Backup" and "BACKUP" also
					// select this branch.
					if(operationType.equalsIgnoreCase(op_backup))
					{
						log.setText("About to start SD Card Backup...");
						//Create Threqad to perform backup operation
						thread = new Thread(new DownloadThread(setBackupDto(threadDto)));
						// The worker runs off the event thread, so the form stays responsive while
						// the device is polled and files transfer.
						thread.start();
					}
					else if(operationType.equalsIgnoreCase(op_restore))
					{
						log.setText("About to start restore...");
						System.out.println("About to start restor...");
						// Restore gets only its own texts plus connectionLost, set by
						// setRestoreDto.
						thread = new Thread(new RestoreThread(setRestoreDto(threadDto)));
						thread.start();
					}
					else if(operationType.equalsIgnoreCase(op_upgrade))
					{
						log.setText("About to start upgrade...");
						System.out.println("About to start upgrade...");
						// UpgradeThread records its own thread as the cancellation token when it
						// starts, so only the newest upgrade run keeps going.
						thread = new Thread(new UpgradeThread(setUpgradeDto(threadDto)));
						thread.start();
					}
				}
				else {
					// Red marks this as an error; nothing is started and the buttons stay enabled.
					log.setText(pathNotSelected + "...");
					log.setForeground(new Color(206, 53, 62));
				}
			} catch (Exception excep) {
				// An exception here is only printed; the log field keeps whatever text was last
				// set.
				System.out.println("Exception e : " + excep.toString());
			}
		}
		
	}


/**
 * Set backup dto 
 * @param threadDto  DTO  of Thread
 * @return ThreadDTO
 */
private ThreadDTO setBackupDto(ThreadDTO threadDto) {
	// Copies the ten backup texts and connectionLost into the DTO, then returns the same object so
	// the call can sit inside the DownloadThread constructor call.
	try {
		threadDto.setSdCardBckupStarted(sdCardBckupStarted);
		threadDto.setSdCardBckupInprogress(sdCardBckupInprogress);
		threadDto.setSdCardBckupFailed(sdCardBckupFailed);
		threadDto.setLocalBckupStarted(localBckupStarted);
		threadDto.setGettingPayload(gettingPayload);
		threadDto.setGettingPayloadFailed(gettingPayloadFailed);
		threadDto.setDownloading(downloading);
		threadDto.setDownloadingFailed(downloadingFailed);
		threadDto.setLocalBckupCompleted(localBckupCompleted);
		threadDto.setLocalBckupFailed(localBckupFailed);
		threadDto.setConnectionLost(connectionLost);
		
	} catch (Exception e) {
		System.out.println("Error :"+e.getMessage());
	}
	// The DTO is returned even if a setter threw; later setters are then skipped and their values
	// left unset.
	return threadDto;
}
	/**
	 * Set restore dto
	 * @param threadDto
	 *            DTO of Thread
	 * @return ThreadDTO
	 */
	private ThreadDTO setRestoreDto(ThreadDTO threadDto) {
		// Fills the fifteen restore texts plus connectionLost, which RestoreThread reads from the
		// DTO.
		try {
			threadDto.setReconciling(reconciling);
			threadDto.setReconcilingFailed(reconcilingFailed);
			threadDto.setUploading(uploading);
			threadDto.setUploadingFailed(uploadingFailed);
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
			System.out.println("Error :" + e.getMessage());
		}
		return threadDto;
	}
	
	
	
	
	/**
	 * Set upgrade dto
	 * @param threadDto
	 *            DTO of Thread
	 * @return ThreadDTO
	 */
	private ThreadDTO setUpgradeDto(ThreadDTO threadDto) {
		// Fills the upgrade texts, including the uploading pair that UpgradeThread shows for each
		// uploaded file, plus connectionLost.
		try {
			threadDto.setDeltaing(deltaing);
			threadDto.setDeltaingFailed(deltaingFailed);
			threadDto.setUploading(uploading);
			threadDto.setUploadingFailed(uploadingFailed);
			threadDto.setGetdelta(getdelta);
			threadDto.setGetdeltaFailed(getdeltaFailed);
			threadDto.setUpgradeCompleted(upgradeCompleted);
			threadDto.setUpgradeFailed(upgradeFailed);
			threadDto.setUpgradeStarted(upgradeStarted);
			threadDto.setUpgradeProcessingFailed(upgradeProcessingFailed);
			threadDto.setConnectionLost(connectionLost);
		} catch (Exception e) {
			System.out.println("Error :" + e.getMessage());
		}
		return threadDto;
	}
	
	
	/**
	 * Runs when the applet is torn down. A running upgrade also stops at its next token check,
	 * because the shared token no longer equals its own thread.
	 */
	public void destroy() {
		// Clears the static references held by the upgrade and restore runnables before the applet
		// goes away.
		UpgradeThread.thread = null;
		RestoreThread.restoreThread = null;
		System.out.println("In destroy");
		if(thread != null)
		{
			System.out.println("Killing thread...");
			// For a backup, an interrupt during the two-second sleep ends that sleep with an
			// exception, so the run is reported as failed and the buttons are re-enabled.
			thread.interrupt();
			thread = null;
		}
		thread = null;
		
	}

	/**
	 * Called when the applet is stopped; the interrupt plus the cleared static references stop a
	 * running worker in the same way as destroy.
	 */
	public void stop() {
		System.out.println("In stop");
		try{
		// When no operation was started, thread is null; the resulting NullPointerException is
		// caught and printed.
		thread.interrupt();
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		thread = null;
		// Clearing the token matters even when the interrupt misses a sleep: UpgradeThread
		// compares this field with its own thread before each delta poll, each upload and
		// do_upgrade.
		UpgradeThread.thread = null;
		RestoreThread.restoreThread = null;
	}

	
}
