/*
 * Builds an applet panel that lets the user pick a local directory and then run one of three
 * operations against a device: backup, restore or upgrade, chosen by the operationtype parameter.
 * init reads the page parameters, including the localized status messages for the chosen
 * operation, and lays out the controls, while actionPerformed handles the two buttons. Starting an
 * operation packs the directory, device address, credentials, widgets and messages into a
 * ThreadDTO and runs a DownloadThread, RestoreThread or UpgradeThread on a new thread. That thread
 * is kept in a field so stop and destroy can interrupt it. init must run before any button event,
 * because it creates the widgets the handler uses.
 */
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
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 
 * This class is used to provide the UI for backup, restore and upgrade
 * functionality in an applet.
 * 
 */
public class BackupRestoreApplet extends Applet implements ActionListener 
{
	static final long serialVersionUID = 131234124412L;
	
	JButton  selectPath,backupNow;
	JTextField  log;
	JLabel path,
				 displayPath;
	JProgressBar progressBar;
	JFileChooser fileChooser;
	JPanel panel;
	/**
	 * Holds the worker thread of the most recently started operation, so stop and destroy can
	 * interrupt it; each start replaces it.
	 */
	Thread thread = null;
	/**
	 * File name handed to the worker: upgrade uses invFileName, while backup and restore use
	 * payLoadFileName.
	 */
	private final String payLoadFileName="payload.xml";
	private final String invFileName = "UpPackInv.xml";
	/**
	 * The operationtype parameter is matched against these three values; any other value fills no
	 * message fields and starts no worker.
	 */
	private final String op_backup ="backup";
	private final String op_restore = "restore";
	private final String op_upgrade = "upgrade";
	
	/* Applet parmeter starts*/
	private String username = "";
	private String password = "";
	private String operationType = op_backup;
	private String ipAddress = "";
	private String lang		= "";
	private String path_title	="";
	private String confpath_title ="";
	private String startopr_title	="";
	private String selectedPath = "";
	private String pathNotSelected = "";
	private String ipoEdition = "";
	/* Applet parmeter Ends*/
	private String backupPath =null;
	

//Language specific strings start 
	
	private String sdCardBckupStarted="";
	/**
	 * Filled from applet parameters in init, but only the group for the chosen operation; the
	 * other groups keep their empty-string defaults.
	 */
	private String sdCardBckupInprogress="";
	private String sdCardBckupFailed="";
	private String localBckupStarted="";
	private String gettingPayload="";
	private String gettingPayloadFailed="";
	private String downloading="";
	private String downloadingFailed="";
	private String localBckupCompleted="";
	private String localBckupFailed="";
	private String reconciling="";
	private String reconcilingFailed="";
	private String uploading="";
	private String uploadingFailed="";
	private String creatingDir="";
	private String updatingTimeStamp="";
	private String updatingTimeStampFailed="";
	private String commitingPayload="";
	private String commitingPayloadFailed="";
	private String sdCardRestoreStarted="";
	private String sdCardRestoreInprogress="";
	private String sdCardRestoreFailed="";
	private String restoreCompleted="";
	private String inCompleteBackup="";
	private String restoreFailed="";
	private String deltaing="";
	private String deltaingFailed="";
	private String getdelta="";
	private String getdeltaFailed="";
	private String upgradeCompleted="";
	private String upgradeFailed="";
	private String upgradeStarted="";
	private String upgradeProcessingFailed="";
	private String connectionLost = "";
	
	
//Language specific strings end
	public static void main(String[] args) {
		BackupRestoreApplet backupRestoreApplet = new BackupRestoreApplet();
		backupRestoreApplet.init();
	}
	
	/**
	 * Assigns fixed device, credential and language values directly, while the three title fields
	 * are still read through getParameter.
	 */
	private void mainUpdate()
	{
		this.ipAddress = "203.0.113.10";
		this.operationType = op_upgrade;
		this.username	= "Administrator";
		this.password = "PASSWORD_PLACEHOLDER";
		this.lang		= "en";
		this.path_title	= getParameter("pathtitle");
		this.confpath_title = getParameter("confpathtitle");
		this.startopr_title	= getParameter("startoprtitle");
		this.selectedPath = "C:\\Users\\exampleuser\\Desktop\\UWSClientUpgrade";
		this.pathNotSelected = "false";
		this.connectionLost = "true";
		this.ipoEdition = "BASIC_EDITION";
	}
	

	public void init() {
		/*Getting Applet Parameter Start*/
		this.ipAddress = getParameter("deviceip");
		// The value is later compared with equalsIgnoreCase here and in actionPerformed, so the
		// page has to supply the operationtype parameter.
		this.operationType = getParameter("operationtype");
		this.username	= getParameter("uname");
		this.password = getParameter("upassword");
		this.lang 		= getParameter("lang");
		this.path_title	= getParameter("pathtitle");
		this.confpath_title = getParameter("confpathtitle");
		this.startopr_title	= getParameter("startoprtitle");
		this.selectedPath = getParameter("selectedpath");
		this.pathNotSelected = getParameter("pathnotselected");
		// connectionLost and ipoEdition are read for every operation, because each of the three
		// DTO builders copies them.
		this.connectionLost = getParameter("connectionLost");
		this.ipoEdition = getParameter("ipoEdition");
		
		System.out.println("Language Selected :"+this.lang+", ipoEdition="+ipoEdition);
		
		// Case is ignored, as in actionPerformed.
		if(operationType.equalsIgnoreCase(op_backup))
		{
			this.sdCardBckupStarted =getParameter("sdCardBckupStarted");
			this.sdCardBckupInprogress=getParameter("sdCardBckupInprogress");
			this.sdCardBckupFailed=getParameter("sdCardBckupFailed");
			this.localBckupStarted=getParameter("localBckupStarted");
			this.gettingPayload=getParameter("gettingPayload");
			this.gettingPayloadFailed=getParameter("gettingPayloadFailed");
			this.downloading=getParameter("downloading");
			this.downloadingFailed=getParameter("downloadingFailed");
			this.localBckupCompleted = getParameter("localBckupCompleted");
			this.localBckupFailed = getParameter("localBckupFailed");
	
		}
		else if(operationType.equalsIgnoreCase(op_restore)){
			this.reconciling		=	getParameter("reconciling");
			this.reconcilingFailed	=	getParameter("reconcilingFailed");
			this.uploading			=	getParameter("uploading");
			this.uploadingFailed	=	getParameter("uploadingFailed");
			this.creatingDir		=	getParameter("creatingDir");
			this.updatingTimeStamp	=	getParameter("updatingTimeStamp");
			this.updatingTimeStampFailed	=	getParameter("updatingTimeStampFailed");
			this.commitingPayload			=	getParameter("commitingPayload");
			this.commitingPayloadFailed		=	getParameter("commitingPayloadFailed");
			this.sdCardRestoreStarted		=	getParameter("sdCardRestoreStarted");
			this.sdCardRestoreInprogress	=	getParameter("sdCardRestoreInprogress");
			this.sdCardRestoreFailed		=	getParameter("sdCardRestoreFailed");
			this.restoreCompleted			=	getParameter("restoreCompleted");
			this.inCompleteBackup			=	getParameter("inCompleteBackup");
			this.restoreFailed				=	getParameter("restoreFailed");				
		}else if(operationType.equalsIgnoreCase(op_upgrade)){
			this.deltaing					=	getParameter("deltaing");
			this.deltaingFailed				=	getParameter("deltaingFailed");
			// Restore and upgrade read the same uploading and uploadingFailed parameters into the
			// same two fields.
			this.uploading					=	getParameter("uploading");
			this.uploadingFailed			=	getParameter("uploadingFailed");
			this.getdelta					=	getParameter("getdelta");
			this.getdeltaFailed				=	getParameter("getdeltaFailed");
			this.upgradeCompleted			=	getParameter("upgradeCompleted");
			this.upgradeFailed				=	getParameter("upgradeFailed");	
			this.upgradeStarted				=	getParameter("upgradeStarted");
			this.upgradeProcessingFailed	=	getParameter("upgradeProcessingFailed");
		}
		/*Getting Applet Parameter End*/
		
		GridBagLayout gridbag = new GridBagLayout();
		// One constraints object is reused for every component, so settings such as insets and
		// fill carry over to later components unless reassigned.
		GridBagConstraints c = new GridBagConstraints();
		// The lang parameter becomes the locale of the applet and of each widget.
		this.setLocale(new Locale(lang));
		setLayout(gridbag);
		setSize(300, 250);
		Font font = new Font("ARIAL",Font.PLAIN,13);
		this.setBackground (new Color(229,229,229));
		//Create and initialize the buttons.

		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		c.insets = new Insets(10,10,10,10);
		path = new JLabel(path_title);
		path.setLocale(new Locale(lang));
		
		// Arial is applied only when lang is exactly "en"; any other language keeps the
		// component's default font.
		if(lang.equals("en"))
			path.setFont(font);
		path.setForeground (Color.BLACK);
		
		
		// With RELATIVE here and REMAINDER on selectPath, the path label and the choose button
		// share the first row.
		c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(path, c);
		add(path);
		
		selectPath = new JButton(confpath_title);
		selectPath.setToolTipText(confpath_title);
		selectPath.addActionListener(this);
		selectPath.setFont(new Font("SansSerif",Font.PLAIN,16));
		selectPath.setBackground(Color.DARK_GRAY);
		selectPath.setForeground(Color.WHITE);
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.weightx = 1.0;
		
		selectPath.setLocale(new Locale(lang));
		selectPath.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true),new EmptyBorder(2,2,2,2)));
		
		gridbag.setConstraints(selectPath, c);
		add(selectPath);
		
		displayPath = new JLabel("    ");
		displayPath.setLocale(new Locale(lang));
		if(lang.equals("en"))
			displayPath.setFont(font);
		displayPath.setForeground (Color.BLACK);
		displayPath.setToolTipText("");
		
		// fill BOTH stays set in the reused constraints, so the log field, progress bar and start
		// button also fill their cells.
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.0;
		c.gridwidth = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(displayPath, c);
		add(displayPath);
		
		log = new JTextField(30);
		log.setEditable(false);
		log.setLocale(new Locale(lang));
		
		log.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true),new EmptyBorder(2,2,2,2)));
		if(lang.equals("en"))
			log.setFont(font);
		log.setForeground (new Color(93,161,77));
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.0;
		c.gridwidth = 2;
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(log, c);
		add(log);
			
		 
		progressBar = new JProgressBar();
		c.weightx = 0.0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		progressBar.setBorderPainted(true);
		progressBar.setForeground(Color.BLUE);
		// Progress is measured against 1000, so a value of 250 shows a quarter-full bar.
		progressBar.setMaximum(1000);
		gridbag.setConstraints(progressBar, c);
		add(progressBar);
		
		backupNow = new JButton(startopr_title);
		backupNow.setToolTipText(startopr_title);
		backupNow.addActionListener(this);
		backupNow.setBackground(Color.DARK_GRAY);
		backupNow.setForeground(Color.WHITE);
		backupNow.setFont(new Font("SansSerif",Font.PLAIN,16));
		backupNow.setBorder(new CompoundBorder(new LineBorder(Color.LIGHT_GRAY, 1, true),new EmptyBorder(2,2,2,2)));
		// RELATIVE puts the start button in the next-to-last cell of the last row.
		c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
		c.weightx = 1.0;
		backupNow.setLocale(new Locale(lang));
		gridbag.setConstraints(backupNow, c);
		add(backupNow);
		
		// JAXP checks this system property first, so every later
		// DocumentBuilderFactory.newInstance call in this JVM gets the JDK's built-in Xerces
		// factory.
		System.setProperty(DocumentBuilderFactory.class.getName(),
	              "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		
		// Pins the DTM manager implementation used by the JDK's internal XPath and XSLT code in
		// the same way.
		System.setProperty("com.sun.org.apache.xml.internal.dtm.DTMManager","com.sun.org.apache.xml.internal.dtm.ref.DTMManagerDefault");
	}
	
	public void actionPerformed(ActionEvent e) {
		
		// A click on either button first clears the progress bar, the log text and its tooltip.
		progressBar.setValue(0);
		log.setToolTipText("");
		log.setText("");
		if (e.getSource() == selectPath) {

			// The chooser accepts directories only, as set in init; cancelling leaves any earlier
			// backupPath in place.
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				this.backupPath = fileChooser.getSelectedFile().getAbsolutePath();
				// The chosen path is shown after the selectedpath prefix; for example a prefix
				// "Selected:" and directory D:\bk show "Selected: D:\bk".
				displayPath.setText(selectedPath +" "+ backupPath);
				displayPath.setToolTipText(selectedPath +" "+ backupPath);
			} else {
				System.out.println("Open command cancelled by user.");
			}
		}
		else if (e.getSource() == backupNow)
		{
			try{
			// A null or empty backupPath means no directory was chosen, so the pathnotselected
			// message is shown in red instead.
			if(!(backupPath ==null || backupPath.equals("")) )
			{
				log.setForeground (new Color(93,161,77));
				
				ThreadDTO dto = null;
				String binaryName= "";
				if(operationType.equalsIgnoreCase(op_upgrade))
				{
					binaryName = invFileName;
				}
				else 
				{
					binaryName = payLoadFileName;
				}
				// The DTO carries the directory, device address, file name, log field, progress
				// bar, credentials and both buttons to the worker.
				dto = new ThreadDTO(backupPath, this.ipAddress, binaryName, log, this.progressBar,this.username,this.password, backupNow,selectPath);
				
				// Both buttons are disabled before the worker starts, so another click cannot
				// change the path or start a second run while one is running.
				backupNow.setEnabled(false);
				selectPath.setEnabled(false);
				if(operationType.equalsIgnoreCase(op_backup))
				{
					
					
					log.setText("About to start SD Card Backup...");
					// The worker runs on its own thread rather than the event thread, so the panel
					// keeps repainting during the transfer.
					thread = new Thread(new DownloadThread(setBackupDto(dto)));
					thread.start();
				}
				else if(operationType.equalsIgnoreCase(op_restore))
				{
					log.setText("About to start restore...");
					System.out.println("About to start restor...");
					thread = new Thread(new RestoreThread(setRestoreDto(dto)));
					thread.start();
				}
				else if(operationType.equalsIgnoreCase(op_upgrade))
				{
					log.setText("About to start upgrade...");
					System.out.println("About to start upgrade...");
					thread = new Thread(new UpgradeThread(setUpgradeDto(dto)));
					thread.start();
				}
			}
			else
			{
				log.setText(pathNotSelected+"...");
				log.setForeground (new Color(206,53,62));
			}
			}catch(Exception ex)
			{
				// Exceptions from building the DTO or starting the thread are only printed to the
				// console.
				System.out.println("Exception e : "+ex.toString());
			}
			
		}
	}
	/**SD Card Backup Start**/
	private ThreadDTO setBackupDto(ThreadDTO dto)
	{
		// Copies the backup messages, plus connectionLost and ipoEdition, into the given DTO and
		// returns that same instance; on an exception the partly filled DTO is still returned.
		try{
			dto.setSdCardBckupStarted(this.sdCardBckupStarted);
			dto.setSdCardBckupInprogress(this.sdCardBckupInprogress);
			dto.setSdCardBckupFailed(this.sdCardBckupFailed);
			dto.setLocalBckupStarted(this.localBckupStarted);
			dto.setGettingPayload(this.gettingPayload);
			dto.setGettingPayloadFailed(this.gettingPayloadFailed);
			dto.setDownloading(this.downloading);
			dto.setDownloadingFailed(this.downloadingFailed);
			dto.setLocalBckupCompleted(this.localBckupCompleted);
			dto.setLocalBckupFailed(this.localBckupFailed);
			dto.setConnectionLost(this.connectionLost);
			dto.setIpoEdition(this.ipoEdition);
			
		}catch (Exception exg)
		{
			System.out.println("Error :"+exg.getMessage());
		}
		return dto;
	}
	
	/**SD Card Backup End**/
	
	/**SD Card Restore Start**/
	private ThreadDTO setRestoreDto(ThreadDTO dto)
	{
		try{
			
			// Restore variant: copies the restore messages into the same DTO instance, with the
			// same error handling.
			dto.setReconciling(this.reconciling);
			dto.setReconcilingFailed(this.reconcilingFailed);
			dto.setUploading(this.uploading);
			dto.setUploadingFailed(this.uploadingFailed);
			dto.setCreatingDir(this.creatingDir);
			dto.setUpdatingTimeStamp(this.updatingTimeStamp);
			dto.setUpdatingTimeStampFailed(this.updatingTimeStampFailed);
			dto.setCommitingPayload(this.commitingPayload);
			dto.setCommitingPayloadFailed(this.commitingPayloadFailed);
			dto.setSdCardRestoreStarted(this.sdCardRestoreStarted);
			dto.setSdCardRestoreInprogress(this.sdCardRestoreInprogress);
			dto.setSdCardRestoreFailed(this.sdCardRestoreFailed);
			dto.setRestoreCompleted(this.restoreCompleted);
			dto.setInCompleteBackup(this.inCompleteBackup);
			dto.setRestoreFailed(this.restoreFailed);
			dto.setConnectionLost(this.connectionLost);
			dto.setIpoEdition(this.ipoEdition);
		}catch (Exception exg)
		{
			System.out.println("Error :"+exg.getMessage());
		}
		return dto;
	}
	/**SD Card Restore End**/
	
	/**Upgrade processing starts**/
	private ThreadDTO setUpgradeDto(ThreadDTO dto)
	{
		try{
			// Upgrade variant: copies the upgrade messages into the same DTO instance, with the
			// same error handling.
			dto.setDeltaing(this.deltaing);
			dto.setDeltaingFailed(this.deltaingFailed);
			dto.setUploading(this.uploading);
			dto.setUploadingFailed(this.uploadingFailed);
			dto.setGetdelta(this.getdelta);
			dto.setGetdeltaFailed(this.getdeltaFailed);
			dto.setUpgradeCompleted(this.upgradeCompleted);
			dto.setUpgradeFailed(this.upgradeFailed);
			dto.setUpgradeStarted(this.upgradeStarted);
			dto.setUpgradeProcessingFailed(this.upgradeProcessingFailed);
			dto.setConnectionLost(this.connectionLost);
			dto.setIpoEdition(this.ipoEdition);
		}catch (Exception exg)
		{
			System.out.println("Error :"+exg.getMessage());
		}
		return dto;
	}
	/**Upgrade processing end**/
	
	public void destroy()
	{
		// Clears the static thread fields of the upgrade and restore worker classes before
		// interrupting the current worker.
		UpgradeThread.thread=null;
		RestoreThread.restoreThread=null;
		System.out.println("In destroy");
		if (thread != null)
		{
			System.out.println("Killing thread...");
			// interrupt only sets the thread's interrupt flag; the worker stops only where it
			// checks that flag or blocks in an interruptible call.
			thread.interrupt();
			thread= null;
		}
		thread = null;
		
	}
	
	public void stop()
	{
		System.out.println("In stop");
		try
		{
			// If no operation was started, thread is null and the resulting exception is caught
			// and printed; the static worker fields are cleared either way.
			thread.interrupt();
		}catch(Exception e)
		{
			System.out.println(e.toString());
		}
		thread = null;
		UpgradeThread.thread=null;
		RestoreThread.restoreThread=null;
	}
	
}
