/*
 * Lets a user edit the server's voicemail configuration offline in a locally installed client,
 * then saves it back to the server. It checks with the server whether the stored configuration is
 * in sync and fetches the archive into a folder under the user's home. It starts VoicemailPro.exe
 * on that archive, and once applicationFinished runs it uploads the edited copy and triggers a
 * server script to make it live. Each piece of server work follows one pattern: start a script
 * over the web service (ExecuteScript), poll its state every three seconds
 * (GetScriptExecutionStatus), then read result codes from a downloaded answer file. User choices
 * are asynchronous: a method sets the static currentPromptStage and shows a dialog, and
 * messagePressedButton later continues according to that stage and the pressed button's label.
 * launch must run first, since it creates the temp folders and the web service adapter every later
 * step uses.
 */
package com.jaltatia.webmanagement.applet.launchApp;

import com.jaltatia.webmanagement.applet.ui.MessageBox;
import com.jaltatia.webmanagement.applet.utils.ConsoleLog;
import com.jaltatia.webmanagement.applet.utils.LaunchCommand;
import com.jaltatia.webmanagement.applet.utils.LocaleManager;
import com.jaltatia.webmanagement.applet.utils.PropertyLoader;
import com.jaltatia.webmanagement.applet.utils.Utils;
import com.jaltatia.webmanagement.applet.utils.WebServiceApiAdapter;

import java.io.File;

public class LaunchApplicationVMProOffline extends LaunchApplication {
	/**
	 * Host used for every web service call and passed to the client as /WEBHOST. Underscores in
	 * the applet parameter become hyphens, e.g. "srv_01" becomes "srv-01".
	 */
	private String ipAddress;
	/**
	 * Relative URL and label shown in the download dialogs; both stay empty until loadDownloadLink
	 * runs.
	 */
	private String vmproDownloadLink = "";
	private String vmproDownloadLinkText = "";
	/**
	 * Filled from the clientVersion applet parameter by checkVersion and showDownloadLink, and
	 * substituted into the S02 make-live message.
	 */
	private String vmProRequiredVersion = "";
	/**
	 * Locale passed to the client as /locale; loadApplicationParams falls back to en_US.
	 */
	private String language;
	/**
	 * Local input and output folders under user.home, each ending in a separator so file names are
	 * appended directly; set by createVMProPaths.
	 */
	private String tempVMProInPath;
	private String tempVMProOutPath;
	/**
	 * Local file name of the archive and also the name it is uploaded under. The server copy that
	 * is checked and downloaded is the "last_"-prefixed vmproLiveConfigName.
	 */
	private String vmproConfigName;
	private String vmproLiveConfigName;
	/**
	 * Static, so these files are shared by every instance and survive between prompt callbacks.
	 * doCleanUp deletes the first four; lastWebHostFile is not touched by it.
	 */
	private static File inputFile = null;
	private static File outputFile = null;
	private static File descFile = null;
	private static File answerFile = null;
	/**
	 * Only its existence is checked, to choose between the two wordings of the failure messages.
	 */
	private static File lastWebHostFile = null;
	/**
	 * Created in launch from the inherited credentials. Every server call goes through it, so no
	 * server step can run before launch has.
	 */
	private WebServiceApiAdapter wsAdapter;
	/**
	 * Value of /VMLOADARCHIVE. It is set to "Y" after the archive was downloaded and "N" on each
	 * fallback launch; it stays "Z" until one of those branches sets it.
	 */
	private String loadvmarchive = "Z";
	/**
	 * These defaults are overwritten by loadApplicationParams, which copies the port, sma_username
	 * and protocol parameters as given, even when null.
	 */
	private String port = "8443";
	private String sma_username = "8443";
	private String protocol = "https";
	
	/**
	 * Fixed client argument and server names. The answer file is read from /opt/ipoffice and the
	 * script from /opt/vmpro; the three operation names pick the script arguments in
	 * ExecuteScript.
	 */
	private static final String accessMode = "edit";
	private static final String vmanswerfile = "vmanswer.txt";
	private static final String vmproscript = "vmnotify.sh";
	private static final String lastwebhostfilename = "VMSrv.txt";
	private static final String MAKE_LIVE = "MAKE_LIVE";
	private static final String CHK_SYNC_STATUS = "CHK_SYNC_STATUS";
	private static final String SYNC_NOW = "SYNC_NOW";
	/**
	 * The loops test nattempts++ <= max, so nattempts runs from 1 upward inside the loop. The
	 * 505/506 branch gives up when it equals the maximum, and after the loop that equality is
	 * reported as a timeout.
	 */
	private static final int nmakelive_maxattempts = 20; //20 attempts, 3 secs interval per attempt = 1 minute
	private static final int nsyncstatus_maxattempts = 5; //5 attempts, 3 secs interval per attempt = 15 secs
	private static final int nsyncnow_maxattempts = 5; //5 attempts, 3 secs interval per attempt = 15 secs
	private static final int nattempts_interval_ms = 3000; //3 secs interval per attempt
	/**
	 * Identifies which dialog is on screen. messagePressedButton reads it together with the
	 * pressed button to pick the next step, so it has to be set before each dialog is shown.
	 */
	private enum PROMPT_STAGES {
		PROMPT_ERROR_DW_DESC,
		PROMPT_OK_DW_DESC,
		PROMPT_ERROR_DW_CFG,
		PROMPT_MAKELIVE_STATUS,
		PROMPT_SYNC_STATUS,
		PROMPT_ERROR_SYNC_STATUS,
		PROMPT_ERROR_MAKELIVE_SYNC_STATUS,
		PROMPT_SYNCNOW,
		PROMPT_SYNCNOW_MAKELIVE,
		PROMPT_RETRY_SYNC_STATUS,
		PROMPT_RETRY_SYNC_MAKELIVE
	}
	/**
	 * Static and written by many methods; the last write before a dialog appears decides what that
	 * dialog's buttons do.
	 */
	private static PROMPT_STAGES currentPromptStage;

	public LaunchApplicationVMProOffline() {
		// Button callbacks stay off until a prompt turns them on.
		setPressedButtonEventEnabled(false);
	}

	@Override
	public String getLaunchApplicationCommand() {		
		ConsoleLog.logInfo("getLaunchApplicationCommand()");
		// Install folder of the client, read from a system property; the executable name is
		// appended to it below.
		String VMPRODIR = PropertyLoader.getSystemProperty("VMPRO_CLIENT_DIR");		
		ConsoleLog.logInfo("outputFile=" + outputFile);
		ConsoleLog.logInfo("inputFile=" + inputFile);
		ConsoleLog.logInfo("outputFile.getAbsolutePath()=" + outputFile.getAbsolutePath());
		ConsoleLog.logInfo("inputFile.getAbsolutePath()=" + inputFile.getAbsolutePath());
		// Needs inputFile and outputFile set, which launchVMProOffline ensures. The executable and
		// file paths are quoted; the user, mode, locale, archive flag and host are appended bare.
		// Example: with folder D:\VM and name cfg, the command begins "D:\VM\VoicemailPro.exe"
		// /VMWEBINPUTCONFIGFILE:"<home>\tempvmproinput\cfg".
		String command = "\"" + VMPRODIR + "\\VoicemailPro.exe\"" + " /VMWEBINPUTCONFIGFILE:\"" + inputFile.getAbsolutePath() + "\"" + " /VMWEBOUTPUTCONFIGFILE:\"" + outputFile.getAbsolutePath() + "\"" + " /VMWEBUSER:" + sma_username + " /VMWEBACCESSMODE:" + accessMode + " /locale:" + language + " /VMLOADARCHIVE:" + loadvmarchive + " /WEBHOST:"+ipAddress;
		ConsoleLog.logInfo(command);
		return command;
	}

	@Override
	public boolean checkVersion() {
		String VMPROEVER = PropertyLoader.getSystemProperty("VMPRO_CLIENT_VER");	
		vmProRequiredVersion = parentApplet.getParameter("clientVersion");
		// Compares the version in the VMPRO_CLIENT_VER system property with the required version
		// from the page; the 4 is handed to Utils as is.
		return Utils.isCompatibleClientVersionInstalled(VMPROEVER, vmProRequiredVersion, 4);
	}

	@Override
	public void showDownloadLink() {
		String msgToDisplay = LocaleManager.getString("vmpro_download_info_message");
		String VMPROEVER = PropertyLoader.getSystemProperty("VMPRO_CLIENT_VER");	
		vmProRequiredVersion = parentApplet.getParameter("clientVersion");
		// Fills the {InstSWVer} and {ReqSWVer} placeholders of the localized text with the
		// installed and required versions.
		msgToDisplay = msgToDisplay.replace("{InstSWVer}", VMPROEVER).replace("{ReqSWVer}", vmProRequiredVersion);
		MessageBox.showMessageLinkDialogWarning(msgToDisplay, vmproDownloadLinkText, vmproDownloadLink);
        enableComet(false);
	}
	
	@Override
	public boolean requiresLogin() {
		return true;
	}

	@Override
	public boolean loadApplicationParams() {
		String ipParam = parentApplet.getParameter("ipAddress");
		this.ipAddress = ipParam != null ? ipParam.replace("_","-") : null;
		this.vmproConfigName = parentApplet.getParameter("VMProConfigArchiveName");
		// This name is derived even when the parameter is missing, giving "last_null", but the
		// method then returns false.
		this.vmproLiveConfigName = "last_" + vmproConfigName;
		this.language = parentApplet.getParameter("language");	
		this.sma_username = parentApplet.getParameter("sma_username");
		this.port = parentApplet.getParameter("port");
		this.protocol = parentApplet.getParameter("protocol");
		//default to en_US locale when no language is given
		if (this.language == null || this.language.isEmpty()) {
			this.language = "en_US";
		}
		// Succeeds only when host, config name, user, port and protocol all arrived; language is
		// optional because of the default above.
		if (this.ipAddress != null && this.vmproConfigName != null && this.sma_username != null && this.port != null && this.protocol != null) 
			return true;

		return false;
	}

	@Override
	public boolean checkInstalled() {
		String VMPRODIR = PropertyLoader.getSystemProperty("VMPRO_CLIENT_DIR");	
		String VMPROEVER = PropertyLoader.getSystemProperty("VMPRO_CLIENT_VER");	
		// Both system properties must be present. If either the folder or the version is missing,
		// the client is treated as not installed.
		if (VMPRODIR == null  || VMPROEVER == null)
			return false;		
		return true;
	}

	@Override
	public void showNotInstalled(){
		String msgToDisplay = LocaleManager.getString("vmpro_download_error_message");
		MessageBox.showMessageLinkDialogError(msgToDisplay, vmproDownloadLinkText, vmproDownloadLink);
        enableComet(false);
	}

	@Override
	public void loadDownloadLink(String baseRepository) {
		vmproDownloadLinkText = LocaleManager.getString("download_link");
		// The /WebManagement prefix is kept only when the applet was served from under it. With
		// the prefix the link is /WebManagement/ws/filesys/applications?ipaddress=<codebase
		// host>&application=VmPro-Client; without it, the same path with no prefix.
		if (baseRepository.contains("WebManagement")) {
			vmproDownloadLink = "/WebManagement";
		}
		else {
			vmproDownloadLink = "";
		}
		vmproDownloadLink += "/ws/filesys/applications?ipaddress="+parentApplet.getCodeBase().getHost()+"&application=VmPro-Client";
	}

	@Override
	public void messagePressedButton(String butText) {
		// Events are turned off on entry, so a second press is not handled here until a prompt
		// method such as promptUser turns them back on.
		setPressedButtonEventEnabled(false);	
		ConsoleLog.logInfo("butPressed="+butText);
		ConsoleLog.logInfo("currentPromptStage="+currentPromptStage);
		// Buttons are matched by their localized labels, so the same LocaleManager keys must be
		// used here and where each dialog is built.
		if (butText.equals(LocaleManager.getString("yes_button"))) {
			// Yes on the size notice fetches the archive; on success downloadConfig presses close
			// itself to launch with it.
			if (currentPromptStage == PROMPT_STAGES.PROMPT_OK_DW_DESC)
				downloadConfig(false);
			else if (currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_DW_DESC) {
				inputFile = new File(tempVMProInPath + vmproConfigName);
				loadvmarchive = "N";
				launchVMProOffline();
			}
			else if (currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_DW_CFG ||
					currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_SYNC_STATUS) {
				loadvmarchive = "N";
				launchVMProOffline();
			}
			else if (currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_MAKELIVE_SYNC_STATUS) {
				postConfig();
				doCleanUp();
			}
			else if (currentPromptStage == PROMPT_STAGES.PROMPT_SYNCNOW ||
					currentPromptStage == PROMPT_STAGES.PROMPT_RETRY_SYNC_STATUS) {
				SyncConfig(CHK_SYNC_STATUS);

			}
			else if (currentPromptStage == PROMPT_STAGES.PROMPT_SYNCNOW_MAKELIVE ||
					currentPromptStage == PROMPT_STAGES.PROMPT_RETRY_SYNC_MAKELIVE) {
				SyncConfig(MAKE_LIVE);
			}
		}
		else
		if (butText.equals(LocaleManager.getString("no_button"))) {
			// No to downloading or syncing still opens the client, on the local file name with
			// archive loading off.
			if (currentPromptStage == PROMPT_STAGES.PROMPT_OK_DW_DESC ||
					currentPromptStage == PROMPT_STAGES.PROMPT_SYNC_STATUS ||
					currentPromptStage == PROMPT_STAGES.PROMPT_SYNCNOW ||
					currentPromptStage == PROMPT_STAGES.PROMPT_RETRY_SYNC_STATUS) {
				inputFile = new File(tempVMProInPath + vmproConfigName);
				loadvmarchive = "N";
				launchVMProOffline();
			}
			else if (currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_DW_DESC ||
					currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_SYNC_STATUS ||
					currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_DW_CFG ||
					currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_MAKELIVE_SYNC_STATUS) {
				if (descFile != null && descFile.exists()) {
					if (!descFile.delete())
						ConsoleLog.logInfo("Could not delete descFile");
				}
				deleteApplet();
			}
			else if (currentPromptStage == PROMPT_STAGES.PROMPT_SYNCNOW_MAKELIVE ||
					currentPromptStage == PROMPT_STAGES.PROMPT_RETRY_SYNC_MAKELIVE) {
				postConfig();
				doCleanUp();
			}
		}
		else
			if (butText.equals(LocaleManager.getString("close_button"))) {
				if (currentPromptStage == PROMPT_STAGES.PROMPT_OK_DW_DESC) {
					// Reached after a successful archive download, so the client is told to load
					// the archive.
					loadvmarchive = "Y";
					launchVMProOffline();
				}
				else
					if (currentPromptStage == PROMPT_STAGES.PROMPT_ERROR_DW_DESC) {
						loadvmarchive = "N";
						launchVMProOffline();
					}
			}
	}

	@Override
	public void launch() {
		ConsoleLog.logInfo("launch()");
		// The temp folders must exist before any file is placed in them; if they cannot be
		// created, nothing else runs.
		if (!createVMProPaths()) {
			MessageBox.showMessageError(LocaleManager.getString("vm_error_creating_paths"));
			return;
		}
		wsAdapter = new WebServiceApiAdapter(username, password);
		// Built after the paths so it lands in the input folder.
		lastWebHostFile = new File(tempVMProInPath + lastwebhostfilename);
		// A return of 1 means the server copy is usable, so its description is fetched. A return
		// of 3 (YS05) gets the close-only notice below. Any other value has already produced its
		// own prompt inside CheckConfigStatus.
		int nRetCode = CheckConfigStatus(CHK_SYNC_STATUS);
		if (nRetCode == 1)
			downloadConfigDescription();
		else if (nRetCode == 3) {
			currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_DW_DESC;
			String downloadmessage = LocaleManager.getString("vm_config_desc_download_message_failed");
			if (lastWebHostFile != null && lastWebHostFile.exists())
				downloadmessage = LocaleManager.getString("vm_config_desc_download_message_failed1");
			downloadmessage = downloadmessage.replace("{HOST}", ipAddress);
			setPressedButtonEventEnabled(true);
			// Close routes to messagePressedButton with PROMPT_ERROR_DW_DESC, which launches with
			// archive loading "N".
			MessageBox.showMessageInfo(LocaleManager.getString("info_title"), downloadmessage, new String[] {LocaleManager.getString("close_button")});
		}
	}

	@Override
	public void applicationFinished() {
		// Upload is attempted only after a successful launch that left an output file. The sync
		// check is repeated with make-live wording first. When it does not return 1, it has
		// already prompted, and that answer decides whether to post, so no cleanup happens here.
		if (LaunchCommand.getLaunchResult() == true) {					
			if (outputFile != null && outputFile.exists()) {
				int nsyncmakelivestatus = CheckConfigStatus(MAKE_LIVE);
				if (nsyncmakelivestatus == 1) {
					postConfig();
					doCleanUp();
				}
			}
			else
				doCleanUp();
		}
		else
			doCleanUp();
	}

	public boolean createVMProPaths() {
		ConsoleLog.logInfo("createVMProPaths()");
		// Used only if reading user.home throws, for example on a security exception.
		String userhome = "C:\\";
		try{
			userhome = System.getProperty("user.home");	
		}
		catch(Exception e) {
			ConsoleLog.logInfo(e.getLocalizedMessage());
		}
		if (userhome != null && userhome.length() != 0) {
			tempVMProInPath = userhome + File.separator + "tempvmproinput" + File.separator;
			tempVMProOutPath = userhome + File.separator + "tempvmprooutput" + File.separator;
		}
		File fTemp = new File(tempVMProInPath);
		boolean result = true;
		if (!fTemp.exists()) {
			// mkdir creates one level only, so the home folder itself must exist; the first
			// failure returns false at once.
			result &= fTemp.mkdir();
			if (!result) {
				ConsoleLog.logInfo("Error creating input paths: " + tempVMProInPath);
				return result;
			}
		}
		File foutTemp = new File(tempVMProOutPath);
		if (!foutTemp.exists()) {
			result &= foutTemp.mkdir();
			if (!result) {
				ConsoleLog.logInfo("Error creating output paths: " + tempVMProOutPath);
				return result;
			}
		}
		return result;
	}

	public void downloadConfigDescription() {
		ConsoleLog.logInfo("downloadConfigDescription()");
		// The description XML sits beside the archive as <name>.xml. A stale copy is deleted
		// first; if that delete throws, the method returns without showing any dialog.
		descFile = new File(tempVMProInPath + vmproConfigName + ".xml");
		try{		
			if ((descFile != null)&&(descFile.exists())&&(!descFile.delete()))
				ConsoleLog.logInfo("Could not delete descFile");
		}
		catch(Exception e) {
			return;
		}
		// Only <PORT> and <PROTOCOL> are filled here. <TO> and <HOST> stay in the string handed to
		// invokeAction together with ipAddress. The request asks for the description of the last_
		// copy.
		String VMPRO_CONFIG_DESC_GET = "GET<TO><PROTOCOL>://<HOST>:<PORT>/ws/filesys?file=" + vmproLiveConfigName;
		VMPRO_CONFIG_DESC_GET = VMPRO_CONFIG_DESC_GET.replace("<PORT>", port);
		VMPRO_CONFIG_DESC_GET = VMPRO_CONFIG_DESC_GET.replace("<PROTOCOL>", protocol);
		ConsoleLog.logInfo("VMPRO_CONFIG_DESC_GET="+VMPRO_CONFIG_DESC_GET);
		ConsoleLog.logInfo("host="+ipAddress);
		ConsoleLog.logInfo("descFile="+descFile);
		// The failure text is prepared in advance because both the empty-size branch and the
		// exception branch show it.
		String downloadmessage = LocaleManager.getString("vm_config_desc_download_message_failed");
		if (lastWebHostFile != null && lastWebHostFile.exists())
			downloadmessage = LocaleManager.getString("vm_config_desc_download_message_failed1");
		downloadmessage = downloadmessage.replace("{HOST}", ipAddress);
		try {
			String result = wsAdapter.invokeAction(VMPRO_CONFIG_DESC_GET, ipAddress, descFile, "");
			ConsoleLog.logInfo("XMLResponseResult=" + result);
			// Reads the <fileSize> element from the saved response file.
			String xmlresp = Utils.readXMLResponse(descFile, "", "<fileSize>");
			ConsoleLog.logInfo("XMLResponse=" + xmlresp);
			String downloadsize = "";
			if (xmlresp.length() > 0) {
				try {
					// Converts bytes to KB, cut (not rounded) to two decimals. Example: 1000 gives
					// 0.9765625, then 0.97 KB; 2560 gives 2.5, already short, so 2.5 KB.
					float nsize = Float.valueOf(xmlresp);
					// A zero or negative size, or text that is not a number, leaves downloadsize
					// empty and leads to the failure dialog.
					if (nsize > 0) {
						nsize = nsize / 1024;
						downloadsize = Float.toString(nsize);
						int nPos = downloadsize.indexOf(".");
						if (nPos > -1) {
							if (nPos+3 < downloadsize.length()) {
								downloadsize = downloadsize.substring(0,nPos) + downloadsize.substring(nPos,nPos+3);
							}
						}
						downloadsize += " KB";
					}
				}
				catch (Exception e) {
					ConsoleLog.logInfo(e.getLocalizedMessage());
				}
			}
			ConsoleLog.logInfo("downloadsize="+downloadsize);
			if (!downloadsize.isEmpty()) {
				downloadmessage = LocaleManager.getString("vm_config_desc_download_message_success1").replace("{DW_SIZE}", downloadsize);
				downloadmessage = downloadmessage.replace("{HOST}", ipAddress);
				currentPromptStage = PROMPT_STAGES.PROMPT_OK_DW_DESC;
				// Yes/no prompt: yes continues in downloadConfig through messagePressedButton, and
				// no launches without the archive.
				promptUser(downloadmessage);			
			} else {
				ConsoleLog.logInfo(downloadmessage);
				currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_DW_DESC;
				setPressedButtonEventEnabled(true);
				// Close-only dialog in stage PROMPT_ERROR_DW_DESC, so closing it launches with
				// archive loading "N".
				MessageBox.showMessageInfo(LocaleManager.getString("info_title"), downloadmessage, new String[] {LocaleManager.getString("close_button")});
			}
		}
		catch(Exception e) {
			ConsoleLog.logInfo("Exception," + "Unable to fetch VMPro configuration archive description from server. Error:  " + e.getMessage());
			currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_DW_DESC;
			setPressedButtonEventEnabled(true);
			MessageBox.showMessageInfo(LocaleManager.getString("info_title"), downloadmessage, new String[] {LocaleManager.getString("close_button")});
		}
	}

	private void promptUser(String message) {
		// Callers set currentPromptStage before calling this, and events are enabled before
		// showing so the answer reaches messagePressedButton.
		setPressedButtonEventEnabled(true);
		MessageBox.showMessageInfo(LocaleManager.getString("info_title"), message, new String[] {LocaleManager.getString("yes_button"),LocaleManager.getString("no_button")});
	}

	private void downloadConfig(boolean bhandleFileNotFound) {
		// The stage is set first so that the close press fired on success is read as the success
		// notice and launches with the archive.
		currentPromptStage = PROMPT_STAGES.PROMPT_OK_DW_DESC;
		ConsoleLog.logInfo("downloadConfig()");
		inputFile = new File(tempVMProInPath + vmproConfigName);
		try {
			inputFile.exists();		
			if ((inputFile != null)&&(inputFile.exists())&&(!inputFile.delete()))
				ConsoleLog.logInfo("Could not delete inputFile");
		}
		catch(Exception e) {
			return;
		}
		String strmsg = "vm_config_download_failed";
		String strmsg2 = "vm_config_desc_download_message_failed1";
		// Picks the message keys by whether lastWebHostFile exists: strmsg for the yes/no prompt,
		// strmsg2 for the close-only 404 notice.
		if (lastWebHostFile != null && lastWebHostFile.exists()) {
			strmsg = "vm_config_download_failed";
			strmsg2 = "vm_config_desc_download_message_failed1";
		} else {
			strmsg = "vm_config_download_failed1";
			strmsg2 = "vm_config_desc_download_message_failed";
		}
		// Downloads the last_ copy from /ws/memorycard/ into the local file named without the
		// prefix.
		String VMPRO_CONFIG_DOWNLOAD_GET = "GET<TO><PROTOCOL>://<HOST>:<PORT>/ws/memorycard/" + vmproLiveConfigName;
		VMPRO_CONFIG_DOWNLOAD_GET = VMPRO_CONFIG_DOWNLOAD_GET.replace("<PORT>", port);
		VMPRO_CONFIG_DOWNLOAD_GET = VMPRO_CONFIG_DOWNLOAD_GET.replace("<PROTOCOL>", protocol);
		ConsoleLog.logInfo("VMPRO_CONFIG_DOWNLOAD_GET="+VMPRO_CONFIG_DOWNLOAD_GET);
		try {			
			String result = wsAdapter.invokeAction(VMPRO_CONFIG_DOWNLOAD_GET, ipAddress, inputFile, "");
			ConsoleLog.logInfo("result="+result);
			if (inputFile.exists()) {
				ConsoleLog.logInfo("Fetch File "+ vmproConfigName + " from server was Successful");
				// Simulates the close button, which launches the client. Events are enabled again
				// afterwards because messagePressedButton turned them off on entry.
				messagePressedButton(LocaleManager.getString("close_button")); //Continue and launch with downloaded config file 
				setPressedButtonEventEnabled(true);
			}
			else {
				ConsoleLog.logInfo("Downloaded VMPro configuration archive file not found");
				// The file is missing after the call. Stage PROMPT_ERROR_DW_DESC makes yes launch
				// on the local name and no close the applet.
				currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_DW_DESC;
				promptUser(LocaleManager.getString(strmsg));
			}
		}
		catch(Exception e) {
			ConsoleLog.logInfo("Exception,"+ "Unable to fetch VMPro configuration archive from server. Error:  " + e.getMessage());
			currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_DW_DESC;
			// Only the sync path passes true. A 404 then shows a close-only notice, whose close
			// launches with archive loading "N", instead of the yes/no prompt.
			if (bhandleFileNotFound && e.getMessage().indexOf("404")!= -1) {
				setPressedButtonEventEnabled(true);
				MessageBox.showMessageInfo(LocaleManager.getString("info_title"), LocaleManager.getString(strmsg2), new String[] {LocaleManager.getString("close_button")});
			}
			else
				promptUser(LocaleManager.getString(strmsg));
		}
	}

	public void launchVMProOffline() {
		ConsoleLog.logInfo("launchVMProOffline()");
		// An inputFile set earlier is kept; only a missing one is derived from the config name.
		if (inputFile == null)
			inputFile = new File(tempVMProInPath + vmproConfigName);
		// Output goes to the output folder under the same name. Leftover output from an earlier
		// run is deleted first, because applicationFinished uploads whatever file exists there.
		outputFile = new File(tempVMProOutPath + vmproConfigName);
		try{					
			if ((outputFile != null)&&(outputFile.exists())&&(!outputFile.delete()))
				ConsoleLog.logInfo("Could not delete outputFile");
		}
		catch(Exception e) {
			ConsoleLog.logInfo(e.getLocalizedMessage());
		}
		// Passes this object along with the command; the launch result is read later in
		// applicationFinished.
		LaunchCommand.launchApplicationCommand(getLaunchApplicationCommand(), this);		
	}

	public void doCleanUp() {
		// Removes the four local working files when present and logs failed deletes, then closes
		// the applet in every case.
		if ((outputFile != null)&&(outputFile.exists())) {
			if (!outputFile.delete()) {					
				ConsoleLog.logInfo("Could not delete outputFile");
			}		
		}
		if ((inputFile != null)&&(inputFile.exists())) {
			if (!inputFile.delete()) {
				ConsoleLog.logInfo("Could not delete inputFile");
			}		
		}
		if ((descFile != null)&&(descFile.exists())) {
			if (!descFile.delete()) {
				ConsoleLog.logInfo("Could not delete inputFile");
			}		
		}
		if ((answerFile != null)&&(answerFile.exists())) {
			if (!answerFile.delete()) {
				ConsoleLog.logInfo("Could not delete inputFile");
			}		
		}
		deleteApplet();
	}

	private void postConfig() {
		ConsoleLog.logInfo("postConfig()");		
		// Does nothing when there is no output file.
		if ((outputFile != null)&&(outputFile.exists())) {
			try {			
				// Uploads the edited file under its own name, without the last_ prefix; the
				// make-live script then receives both names.
				String VMPRO_CONFIG_UPLOAD_POST = "POST<TO><PROTOCOL>://<HOST>:<PORT>/ws/filesys?file=" + outputFile.getName() + "&type=file";
				VMPRO_CONFIG_UPLOAD_POST = VMPRO_CONFIG_UPLOAD_POST.replace("<PORT>", port);
				VMPRO_CONFIG_UPLOAD_POST = VMPRO_CONFIG_UPLOAD_POST.replace("<PROTOCOL>", protocol);

				String result = wsAdapter.invokeAction(VMPRO_CONFIG_UPLOAD_POST, ipAddress, outputFile);
				ConsoleLog.logInfo("XML Response:"+result);
				// 0 is an error reply and 1 an acknowledgement; any other value leaves the switch
				// without a message.
				int nresult = Utils.readXMLResponseStatus(result);
				switch(nresult) {
				case 0: //Error response
					MessageBox.showMessageError(LocaleManager.getString("vm_config_upload_error"));
					break;
				case 1: //ACK response
					//VMPO make live script executions start
					int nattempts = 0;
					int nmakelivestatus = -1; // -1 failed
					boolean bdownloadanswerfile = true;
					boolean banswerfiledownloaded = false;
					// Make-live runs only after an acknowledged upload.
					currentPromptStage = PROMPT_STAGES.PROMPT_MAKELIVE_STATUS;
					String strmsg = "Save and Make live of Voicemail Pro configuration failed";
					StringBuilder sbRetDesc = new StringBuilder();
					StringBuilder sbRetCode = new StringBuilder();
					sbRetCode.append("");
					sbRetDesc.append("");
					// Starts the make-live script. A value above 0 other than 504 counts as
					// started; -1 or 0 means it was not.
					nmakelivestatus = ExecuteScript(MAKE_LIVE);
					if (nmakelivestatus > 0 && nmakelivestatus != 504) //504=already in progress
					{
						// Each pass sleeps 3 s, then polls. A result of 0 means the script
						// finished, and the answer file is fetched after the loop. 505 or 506
						// means the answer file is tried now and, if downloaded, used directly.
						// Any other code stops polling.
						while  (nattempts++ <= nmakelive_maxattempts) {
							//wait 3 secs between attempts
							try
							{
								Thread.sleep(nattempts_interval_ms);
							}
							catch (Exception e) { e.printStackTrace(); }
							nmakelivestatus = GetScriptExecutionStatus(MAKE_LIVE);
							if (nmakelivestatus == 0)
							{
								bdownloadanswerfile = true;
								break;
							}
							else
								if (nmakelivestatus == 505 || nmakelivestatus == 506)
								{
									if (downloadVMProAnswerFile(sbRetCode, sbRetDesc)) {
										bdownloadanswerfile = true;
										banswerfiledownloaded = true;
										break;
									}
									else
										if (nattempts == nmakelive_maxattempts) {
											bdownloadanswerfile = false;
											break;
										}
								}
								else {
									bdownloadanswerfile = false;
									break;
								}
							ConsoleLog.logInfo("Attempt " + nattempts + " of " + nmakelive_maxattempts + " to  retrieve status of Save and Make live of Voicemail Pro configuration");
						}
						if (bdownloadanswerfile) {
							if (banswerfiledownloaded || downloadVMProAnswerFile(sbRetCode, sbRetDesc)) {
								ConsoleLog.logInfo("MakeLive status code:" + sbRetCode.toString() + " Description:" + sbRetDesc.toString());
								// Codes come from the answer file's code or description. V00, V06
								// and S00 count as success and V05 has its own message. S02 shows
								// the download link instead, V10 and S06 name who is blocking, and
								// anything else appends the raw code.
								if (sbRetCode.toString().equals("V00") || sbRetDesc.indexOf("V00") != -1) {
									strmsg = LocaleManager.getString("vm_save_makelive_status_msg1");
								}
								else
									if (sbRetCode.toString().equals("V06") || sbRetDesc.indexOf("V06") != -1) {
										strmsg = LocaleManager.getString("vm_save_makelive_status_msg1");
									} 
									else
										if (sbRetCode.toString().equals("S00") || sbRetDesc.indexOf("S00") != -1) {
											strmsg = LocaleManager.getString("vm_save_makelive_status_msg1");
										}
										else
											if (sbRetCode.toString().equals("V05") || sbRetDesc.indexOf("V05") != -1) {
												strmsg = LocaleManager.getString("vm_save_makelive_status_msg2");
											}
											else
												if (sbRetCode.toString().equals("S02") || sbRetDesc.indexOf("S02") != -1) {//client version not matching, give download link
													strmsg = LocaleManager.getString("vm_save_makelive_status_msg14");
													strmsg = strmsg.replace("{ReqSWVer}", vmProRequiredVersion);
													MessageBox.showMessageLinkDialogWarning(strmsg, vmproDownloadLinkText, vmproDownloadLink);
													// Cleared so the info box below is skipped, since
													// the link dialog has already been shown.
													strmsg = "";
												}
												else if (sbRetCode.toString().equals("V10") || sbRetDesc.indexOf("V10") != -1) {//Somebody else editing
													if (sbRetDesc.length() > 4) {
														strmsg = LocaleManager.getString("vm_save_makelive_status_msg3");
														// The user name runs from index 4 to the
														// last-but-one character: the description "V10:xyz;"
														// yields "xyz".
														strmsg = strmsg.replace("{USER}", sbRetDesc.substring(4,sbRetDesc.length()-1));
													}
													else
														strmsg = LocaleManager.getString("vm_save_makelive_status_msg4");
												}
												else if (sbRetCode.toString().equals("S06") || sbRetDesc.indexOf("S06") != -1) {//Client PC running the vmpro client login
													// The user sits between the first "=" and the first
													// "@", and the PC name between the first "@" and the
													// first ")". For example, "S06 (u=abc@pc1)" gives
													// abc and pc1.
													String struser = GetDataFromResponse(sbRetDesc, "=", "@");
													String strpcname = GetDataFromResponse(sbRetDesc, "@", ")");
													if (struser.length() > 0 && strpcname.length() > 0) {
														strmsg = LocaleManager.getString("vm_save_makelive_status_msg15");
														strmsg = strmsg.replace("{USER}", struser);
														strmsg = strmsg.replace("{CLIENT}", strpcname);
													}
													else
														strmsg = LocaleManager.getString("vm_save_makelive_status_msg4");
												}
												else strmsg = LocaleManager.getString("vm_save_makelive_status_msg5") + sbRetCode.toString(); //Unknown error
							}
							else {
								ConsoleLog.logInfo("Attempt to download VMPro answer file failed");
								strmsg = LocaleManager.getString("vm_save_makelive_status_msg6");
							}
						}
						else {
							// Polling ended without a usable answer. Reaching the last attempt is
							// reported as a timeout; otherwise the last status picks the message,
							// with -1 meaning no code could be read.
							if (nattempts == nmakelive_maxattempts)//timeout
							{
								strmsg = LocaleManager.getString("vm_save_makelive_status_msg7");
							}
							else {
								if (nmakelivestatus != -1)
									switch (nmakelivestatus) {
									case 504: 
										strmsg = LocaleManager.getString("vm_save_makelive_status_msg8");
										break;
									case 507:
										strmsg = LocaleManager.getString("vm_save_makelive_status_msg9");
										break;
									default:
										strmsg = LocaleManager.getString("vm_save_makelive_status_msg10") + nmakelivestatus;
										break;	
									}
								else
									strmsg = LocaleManager.getString("vm_save_makelive_status_msg11");
							}
						}
					} else {
						// The script was not started: 504 is reported as already in progress, and
						// any other value as a start failure.
						if (nmakelivestatus == 504) //already in progress
							strmsg = LocaleManager.getString("vm_save_makelive_status_msg8");
						else
							strmsg = LocaleManager.getString("vm_save_makelive_status_msg12");
					}
					if (strmsg.length() > 0) {
						MessageBox.showMessageInfo(LocaleManager.getString("info_title"), strmsg, new String[] {LocaleManager.getString("close_button")});
					}
					//VMPO make live script executions ends
					break;
				}								
			}
			catch(Exception e) {
				MessageBox.showMessageError(LocaleManager.getString("vm_config_upload_error") + e.getLocalizedMessage());
				ConsoleLog.logInfo(vmproConfigName + " Exception, Uploading failed on server:" + e.getMessage());
			}
		}
	}

	/**
	 * Fetches the answer file into the input folder and parses it into the two builders. The
	 * builders are emptied first, so a failed attempt leaves them blank. Returns true only when
	 * the file exists after the call.
	 */
	private boolean downloadVMProAnswerFile(StringBuilder sbRetCode, StringBuilder sbRetDesc) {
		sbRetDesc.delete(0, sbRetDesc.length());//clear string builders
		sbRetCode.delete(0, sbRetCode.length());//clear string builders
		ConsoleLog.logInfo("downloadAnswerFile()");
		answerFile = new File(tempVMProInPath + vmanswerfile);
		boolean bdownloaded = false;
		try {
			answerFile.exists();		
			if ((answerFile != null)&&(answerFile.exists())&&(!answerFile.delete()))
				ConsoleLog.logInfo("Could not delete answerFile");
		}
		catch(Exception e) {
			return bdownloaded;
		}
		// The answer file is fetched by its local name from /ws/memorycard/.
		String VMPRO_ANSWER_DOWNLOAD_GET = "GET<TO><PROTOCOL>://<HOST>:<PORT>/ws/memorycard/" + answerFile.getName();
		VMPRO_ANSWER_DOWNLOAD_GET = VMPRO_ANSWER_DOWNLOAD_GET.replace("<PORT>", port);
		VMPRO_ANSWER_DOWNLOAD_GET = VMPRO_ANSWER_DOWNLOAD_GET.replace("<PROTOCOL>", protocol);
		ConsoleLog.logInfo("VMPRO_ANSWER_DOWNLOAD_GET="+VMPRO_ANSWER_DOWNLOAD_GET);
		try {			
			String result = wsAdapter.invokeAction(VMPRO_ANSWER_DOWNLOAD_GET, ipAddress, answerFile, "");
			ConsoleLog.logInfo("result="+result);
			if (answerFile.exists()) {
				ConsoleLog.logInfo("Fetch File "+ vmanswerfile + " from Server was Successful");
				// Fills the builders with the status code and description read from the answer
				// file.
				Utils.ReadVMProMakeLiveStatus(answerFile, sbRetCode, sbRetDesc);
				bdownloaded = true;
			}
		}
		catch(Exception e) {
			ConsoleLog.logInfo("Exception,"+ "Unable to fetch VMPro answer file from server. Error:  " + e.getMessage());
		}
		return bdownloaded; 
	}

	private int ExecuteScript(String stroperation) {
		ConsoleLog.logInfo("ExecuteScript Operation " + stroperation );
		int nmakelivestatus = -1; // -1 failed
		// All three operations post to the same executelin endpoint; only the script parameters
		// differ.
		String VMPRO_MAKE_LIVE = "POST<TO><PROTOCOL>://<HOST>:<PORT>/ws/oam/executelin";
		VMPRO_MAKE_LIVE = VMPRO_MAKE_LIVE.replace("<PORT>", port);
		VMPRO_MAKE_LIVE = VMPRO_MAKE_LIVE.replace("<PROTOCOL>", protocol);
		ConsoleLog.logInfo("VMPRO_MAKE_LIVE="+VMPRO_MAKE_LIVE);
		try {			
			String strxmlpayload = "";
			if (stroperation.equals(MAKE_LIVE)) {
				// For MAKE_LIVE the parameters are the uploaded file, the last_ copy and the
				// answer file, all under /opt/ipoffice, then 30 and the user. The answer file also
				// serves as the flag file that status polling asks about.
				strxmlpayload = ReturnXMLPayLoad("ExecuteLin",
						"/opt/vmpro/" + vmproscript,
						"/opt/ipoffice/"+ vmproConfigName +" /opt/ipoffice/last_" + vmproConfigName + " /opt/ipoffice/" + vmanswerfile + " 30 " + sma_username,
						"/opt/ipoffice/" + vmanswerfile);
			}
			else if (stroperation.equals(CHK_SYNC_STATUS)) {
				// Sync check and sync-now pass a keyword in place of the uploaded file and keep
				// the other arguments.
				strxmlpayload = ReturnXMLPayLoad("ExecuteLin",
						"/opt/vmpro/" + vmproscript,
						"syncStatus" + " /opt/ipoffice/last_" + vmproConfigName + " /opt/ipoffice/" + vmanswerfile + " 30 " + sma_username,
						"/opt/ipoffice/" + vmanswerfile);
			}
			else if (stroperation.equals(SYNC_NOW)) {
				strxmlpayload = ReturnXMLPayLoad("ExecuteLin",
						"/opt/vmpro/" + vmproscript,
						"syncNow" + " /opt/ipoffice/last_" + vmproConfigName + " /opt/ipoffice/" + vmanswerfile + " 30 " + sma_username,
						"/opt/ipoffice/" + vmanswerfile);
			}
			// An operation name other than the three constants leaves the payload empty.
			ConsoleLog.logInfo("XMLPayload="+strxmlpayload);
			String result = wsAdapter.invokeAction(VMPRO_MAKE_LIVE, ipAddress, strxmlpayload); 
			// A null reply counts as success (1). Otherwise the reply status is used, and if it is
			// not 1 it is replaced by the numeric <error_code> when that parses.
			nmakelivestatus = 1; //success by default
			ConsoleLog.logInfo("result="+result);
			if(null != result) {
				nmakelivestatus = Utils.readXMLResponseStatus(result);
			}
			if (nmakelivestatus != 1) { //Error code
				try {
					nmakelivestatus = Integer.parseInt(Utils.readXMLResponse(null, result, "<error_code>"));
				} catch (Exception e) {
				}
			}
		}
		catch(Exception e) {
			// On an exception -1 is returned, which callers treat as not started.
			ConsoleLog.logInfo("Exception, " + "Unable to execute " + stroperation + ". Error:  " + e.getMessage());
		}
		return nmakelivestatus;
	}

	/**
	 * Fills the template by position: the first argument replaces METHOD_NAME in both the opening
	 * and closing tag, and the next three become script, param and flag_file. Example:
	 * ("ExecuteLin", "/s.sh", "a b", "/f") yields <ExecuteLin><script>/s.sh</script><param>a
	 * b</param><flag_file>/f</flag_file></ExecuteLin> inside data and ws_object. Extra arguments
	 * find no marker left; missing ones leave their marker text.
	 */
	public static String ReturnXMLPayLoad(String... params){
		String srctemplate = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><ws_object><METHOD_NAME><script>PARAM_1</script><param>PARAM_2</param><flag_file>PARAM_3</flag_file></METHOD_NAME></ws_object></data>";
		String stridentifier = "NONE";
		int startindex = -1;
		int endindex = -1;
		if (params != null && params.length > 0) {
			for(int k=0; k<params.length; k++){
				switch(k) {
				case 0:
					stridentifier = "METHOD_NAME";
					break;
				case 1: 
					stridentifier = "PARAM_1";
					break;
				case 2: 
					stridentifier = "PARAM_2";
					break;
				case 3: 
					stridentifier = "PARAM_3";
					break;
				}
				// Only the values placed inside elements are escaped; the first argument becomes
				// the tag name itself.
				String strvalue = (k == 0) ? params[k] : escapeXmlText(params[k]);
				// Loops until no occurrence of the marker is left, so repeated markers are all
				// replaced.
				while ((startindex = srctemplate.indexOf(stridentifier)) != -1)
				{
					endindex = startindex + stridentifier.length();
					if (startindex >=0 && endindex <= srctemplate.length()) {
						srctemplate = srctemplate.substring(0,startindex) + strvalue + srctemplate.substring(endindex);
						ConsoleLog.logInfo(stridentifier + " replaced with " + strvalue);
					}
				}
			}
		}
		return srctemplate;
	}

	/**
	 * Replaces the five characters XML reserves with entities, e.g. a<b&c becomes a&lt;b&amp;c;
	 * null is returned as null.
	 */
	private static String escapeXmlText(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
		return sb.toString();
	}

	private int GetScriptExecutionStatus(String stroperation) {

		ConsoleLog.logInfo("GeExecutionStatus Operation Name:" + stroperation);
		int nmakelivestatus = -1; // -1 failed
		int nresult = 0;//Failed by default
		// The script state is looked up by flag file only, so the operation name appears just in
		// log lines.
		String VMPRO_MAKE_LIVE_STATUS_GET = "GET<TO><PROTOCOL>://<HOST>:<PORT>/ws/oam/executelin?flag_file=/opt/ipoffice/" + vmanswerfile;
		VMPRO_MAKE_LIVE_STATUS_GET = VMPRO_MAKE_LIVE_STATUS_GET.replace("<PORT>", port);
		VMPRO_MAKE_LIVE_STATUS_GET = VMPRO_MAKE_LIVE_STATUS_GET.replace("<PROTOCOL>", protocol);
		ConsoleLog.logInfo("VMPRO_MAKE_LIVE_STATUS_GET="+VMPRO_MAKE_LIVE_STATUS_GET);			
		try {			
			// A success reply yields <result_code>, otherwise <error_code>. -1 is returned when
			// the code cannot be read or the call throws.
			String result = wsAdapter.invokeAction(VMPRO_MAKE_LIVE_STATUS_GET, ipAddress, null, "");//GET request
			ConsoleLog.logInfo("result="+result);
			nresult = Utils.readXMLResponseStatus(result);
			if (nresult == 1) { //Success
				try {
					nmakelivestatus = Integer.parseInt(Utils.readXMLResponse(null, result, "<result_code>"));
				} catch (Exception e) {
					ConsoleLog.logInfo("Exception coverting string " + Utils.readXMLResponse(null, result, "<result_code>") + "to integer. operation:" + stroperation + ". Error:" + e.getMessage());
				}
			} //Error codes
			else {
				try {
					nmakelivestatus = Integer.parseInt(Utils.readXMLResponse(null, result, "<error_code>"));
				} catch (Exception e) {
					ConsoleLog.logInfo("Exception coverting string " + Utils.readXMLResponse(null, result, "<error_code>") + "to integer. operation:" + stroperation + ". Error:" + e.getMessage());
				}
			}
		}
		catch(Exception e) {
			ConsoleLog.logInfo("Exception in " + stroperation + ". Error:  " + e.getMessage());
		}
		ConsoleLog.logInfo("GetScriptExecutionStatus:" + stroperation + ": return code:" + nmakelivestatus);
		return nmakelivestatus;
	}

	/**
	 * Always runs the sync-status script; stroperation only chooses messages and prompt stages. It
	 * returns 1 when the server copy can be used or make-live may go on, 3 for YS05 in a status
	 * check, and 2 when a client PC login blocks. Otherwise it returns the last polled or start
	 * code. For the two operations used here, values other than 1 and 3 show a dialog before
	 * returning.
	 */
	private int CheckConfigStatus(String stroperation) {
		int nattempts = 0;
		int nchkconfigstatus = 0;
		boolean bdownloadanswerfile = true;
		boolean banswerfiledownloaded = false;
		// Default stage; the branches below overwrite it before any prompt is shown.
		currentPromptStage = PROMPT_STAGES.PROMPT_SYNC_STATUS;
		String strmsg = "";
		String logmsg = "";
		StringBuilder sbRetDesc = new StringBuilder();
		StringBuilder sbRetCode = new StringBuilder();
		sbRetCode.append("");
		sbRetDesc.append("");
		nchkconfigstatus = ExecuteScript(CHK_SYNC_STATUS);
		if (nchkconfigstatus > 0 && nchkconfigstatus != 504) //504=already in progress
		{
			while  (nattempts++ <= nsyncstatus_maxattempts) {
				//wait 3 secs between attempts
				try
				{
					Thread.sleep(nattempts_interval_ms);
				}
				catch (Exception e) { e.printStackTrace(); }
				// Same start, poll and answer-file pattern as make-live, with the shorter attempt
				// limit.
				nchkconfigstatus = GetScriptExecutionStatus(CHK_SYNC_STATUS);
				if (nchkconfigstatus == 0)
				{
					bdownloadanswerfile = true;
					break;
				}
				else
					if (nchkconfigstatus == 505 || nchkconfigstatus == 506)
					{
						if (downloadVMProAnswerFile(sbRetCode, sbRetDesc)) {
							bdownloadanswerfile = true;
							banswerfiledownloaded = true;
							break;
						}
						else
							if (nattempts == nsyncstatus_maxattempts) {
								bdownloadanswerfile = false;
								break;
							}
					}
					else {
						bdownloadanswerfile = false;
						break;
					}
				ConsoleLog.logInfo("Attempt " + nattempts + " of " + nsyncstatus_maxattempts + " to  retrieve status of Check config status");
			}
			if (bdownloadanswerfile) {
				if (banswerfiledownloaded || downloadVMProAnswerFile(sbRetCode, sbRetDesc)) {
					ConsoleLog.logInfo("Check config status code:" + sbRetCode.toString() + " Description:" + sbRetDesc.toString());
					// YS00 and YS01 allow continuing. YS02 keeps the polled value and sets a
					// message that ends in the sync-now prompt. YS04 reports a client PC login,
					// and YS05 returns 3 for a status check but lets make-live proceed.
					if (sbRetCode.toString().equals("YS00") || sbRetDesc.indexOf("YS00") != -1) {
						nchkconfigstatus = 1;
					}
					else
						if (sbRetCode.toString().equals("YS01") || sbRetDesc.indexOf("YS01") != -1) {
							nchkconfigstatus = 1;
						}
						else
							if (sbRetCode.toString().equals("YS02") || sbRetDesc.indexOf("YS02") != -1) {
								if (stroperation.equals(CHK_SYNC_STATUS))
									strmsg = LocaleManager.getString("vm_sync_status_msg");
								else
									if (stroperation.equals(MAKE_LIVE))
										strmsg = LocaleManager.getString("vm_sync_status_msg1");
							}
							else
								if (sbRetCode.toString().equals("YS04") || sbRetDesc.indexOf("YS04") != -1) {//Client PC login
									// The user and PC name are cut from the description as in the
									// S06 case of postConfig.
									nchkconfigstatus = 2;//Get user and pc name
									String struser = GetDataFromResponse(sbRetDesc, "=", "@");
									String strpcname = GetDataFromResponse(sbRetDesc, "@", ")");
									if (stroperation.equals(CHK_SYNC_STATUS)) {
										if (struser.length() > 0 && strpcname.length() > 0) {
											strmsg = LocaleManager.getString("vm_sync_status_msg2");
											strmsg = strmsg.replace("{USER}", struser);
											strmsg = strmsg.replace("{CLIENT}", strpcname);
										}
										else
											strmsg = LocaleManager.getString("vm_sync_status_msg3");
									}
									else
										if (stroperation.equals(MAKE_LIVE)) {
											if (struser.length() > 0 && strpcname.length() > 0) {
												strmsg = LocaleManager.getString("vm_save_makelive_status_msg15");
												strmsg = strmsg.replace("{USER}", struser);
												strmsg = strmsg.replace("{CLIENT}", strpcname);
											}
											else
												strmsg = LocaleManager.getString("vm_save_makelive_status_msg4");
										}
								}
								else
									if (sbRetCode.toString().equals("YS05") || sbRetDesc.indexOf("YS05") != -1) {
										if (stroperation.equals(CHK_SYNC_STATUS))
											nchkconfigstatus = 3;
										else
											if (stroperation.equals(MAKE_LIVE))
												nchkconfigstatus = 1;
									}
									else logmsg = "Voicemail Pro configuration status could not be determined. VMPro Error code script" + sbRetDesc.toString(); 
				}
				else
					logmsg = "Attempt to download VMPro answer file failed";
			}
			else {
				if (nattempts == nsyncstatus_maxattempts)//timeout
				{
					logmsg = "Unable to retrieve the Voicemail Pro configuration status in the stipulated time";
				}
				else {
					if (nchkconfigstatus != -1)
						switch (nchkconfigstatus) {
						case 504: 
							logmsg = "Checking of Voicemail Pro configuration status from previous request is already in progress";
							break;
						case 507:
							logmsg = "Checking of Voicemail Pro configuration status timed out";
							break;
						default:
							logmsg = "Checking of Voicemail Pro configuration status failed. Error code:" + nchkconfigstatus;
							break;	
						}
					else
						logmsg = "Retrieval of status of Voicemail pro configuration failed";
				}
			}
		} else {
			// A 504 on start builds a two-part message joined by <br>, which the 504 branch below
			// shows as a yes/no prompt in an error stage.
			if (nchkconfigstatus == 504) 
			{
				strmsg = LocaleManager.getString("vm_save_makelive_status_msg8");//Check config status might be in progress already
				strmsg += ("<br>" + LocaleManager.getString("vm_sync_status_msg4"));
			}
			else
				logmsg = "Unable to initiate Checking of Voicemail Pro configuration status";
		}
		if (logmsg.length() > 0)
			ConsoleLog.logInfo(logmsg);
		if (strmsg.length() > 0){
			ConsoleLog.logInfo(strmsg);
			ConsoleLog.logInfo("Retcode: " + nchkconfigstatus);
		}
		// With no message, the generic text is shown in an error stage, and a 504 message is shown
		// in an error stage too. A 2 gives an error stage for a status check but a close-only
		// notice for make-live. Anything else, reached after YS02, offers to sync now.
		if (nchkconfigstatus != 1 && nchkconfigstatus != 3) {
			//prompt user for failed status; the answer is handled in messagePressedButton
			if (strmsg.length() == 0) {
				strmsg = LocaleManager.getString("vm_sync_status_msg4");
				if (stroperation.equals(CHK_SYNC_STATUS))
					currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_SYNC_STATUS;
				else
					if (stroperation.equals(MAKE_LIVE))
						currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_MAKELIVE_SYNC_STATUS;
				promptUser(strmsg);
			}
			else 
				if (nchkconfigstatus == 504)//Check config status might be in progress already
				{
					if (stroperation.equals(CHK_SYNC_STATUS))
						currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_SYNC_STATUS;
					else
						if (stroperation.equals(MAKE_LIVE))
							currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_MAKELIVE_SYNC_STATUS;
					promptUser(strmsg);
				}
				else
				{
					if (nchkconfigstatus == 2) //Client PC login
					{
						if (stroperation.equals(CHK_SYNC_STATUS))
						{
							currentPromptStage = PROMPT_STAGES.PROMPT_ERROR_SYNC_STATUS;
							promptUser(strmsg);
						}
						else
							if (stroperation.equals(MAKE_LIVE))
							{
								currentPromptStage = PROMPT_STAGES.PROMPT_MAKELIVE_STATUS;
								MessageBox.showMessageInfo(LocaleManager.getString("info_title"), strmsg, new String[] {LocaleManager.getString("close_button")});
							}
					}
					else
					{
						if (stroperation.equals(CHK_SYNC_STATUS))
							currentPromptStage = PROMPT_STAGES.PROMPT_SYNCNOW;//Sync now
						else
							if (stroperation.equals(MAKE_LIVE))
								currentPromptStage = PROMPT_STAGES.PROMPT_SYNCNOW_MAKELIVE;//Sync now and make live
						promptUser(strmsg);
					}
				}
		}
		return nchkconfigstatus;
	}

	private void SyncConfig(String stroperation) {
		int nattempts = 0;
		int nchkconfigstatus = 0;
		boolean bdownloadanswerfile = true;
		boolean banswerfiledownloaded = false;
		// Starts in a retry stage, so the 504 prompt below offers to try the sync again.
		currentPromptStage = stroperation.equals(MAKE_LIVE) ? PROMPT_STAGES.PROMPT_RETRY_SYNC_MAKELIVE : PROMPT_STAGES.PROMPT_RETRY_SYNC_STATUS;
		String strmsg = "";
		String logmsg = "";
		StringBuilder sbRetDesc = new StringBuilder();
		StringBuilder sbRetCode = new StringBuilder();
		sbRetCode.append("");
		sbRetDesc.append("");
		// Runs the sync-now script with the same start, poll and answer-file pattern; YN00 gives
		// 1, and YN02 gives 2 with the user and PC taken from the description.
		nchkconfigstatus = ExecuteScript(SYNC_NOW);
		if (nchkconfigstatus > 0 && nchkconfigstatus != 504) //504=already in progress
		{
			while  (nattempts++ <= nsyncnow_maxattempts) {
				//wait 3 secs between attempts
				try
				{
					Thread.sleep(nattempts_interval_ms);
				}
				catch (Exception e) { e.printStackTrace(); }
				nchkconfigstatus = GetScriptExecutionStatus(SYNC_NOW);
				if (nchkconfigstatus == 0)
				{
					bdownloadanswerfile = true;
					break;
				}
				else
					if (nchkconfigstatus == 505 || nchkconfigstatus == 506)
					{
						if (downloadVMProAnswerFile(sbRetCode, sbRetDesc)) {
							bdownloadanswerfile = true;
							banswerfiledownloaded = true;
							break;
						}
						else
							if (nattempts == nsyncnow_maxattempts) {
								bdownloadanswerfile = false;
								break;
							}
					}
					else {
						bdownloadanswerfile = false;
						break;
					}
				ConsoleLog.logInfo("Attempt " + nattempts + " of " + nsyncnow_maxattempts + " to  syncronize the offline config");
			}
			if (bdownloadanswerfile) {
				if (banswerfiledownloaded || downloadVMProAnswerFile(sbRetCode, sbRetDesc)) {
					ConsoleLog.logInfo("Syncronize config status code:" + sbRetCode.toString() + " Description:" + sbRetDesc.toString());
					if (sbRetCode.toString().equals("YN00") || sbRetDesc.indexOf("YN00") != -1) {
						nchkconfigstatus = 1;//In sync, download config
					}
					else
						if (sbRetCode.toString().equals("YN02") || sbRetDesc.indexOf("YN02") != -1) {
							nchkconfigstatus = 2;
							String struser = GetDataFromResponse(sbRetDesc, "=", "@");
							String strpcname = GetDataFromResponse(sbRetDesc, "@", ")");
							if (struser.length() > 0 && strpcname.length() > 0) {
								strmsg = LocaleManager.getString("vm_sync_msg");
								strmsg = strmsg.replace("{USER}", struser);
								strmsg = strmsg.replace("{CLIENT}", strpcname);
							}
							else
								strmsg = LocaleManager.getString("vm_sync_msg1");
						}
						else
							logmsg = "Voicemail Pro offline configuration could not be syncronized."; 
				}
				else
					logmsg = "Attempt to download VMPro answer file failed";
			}
			else {
				if (nattempts == nsyncnow_maxattempts)//timeout
				{
					logmsg = "Unable to synchronize the offline Voicemail Pro configuration in the stipulated time";
				}
				else {
					if (nchkconfigstatus != -1)
						switch (nchkconfigstatus) {
						case 504: 
							logmsg = "Synchronization of offline Voicemail Pro configuration status from previous request is already in progress";
							break;
						case 507:
							logmsg = "Synchronization of offline Voicemail Pro configuration timed out";
							break;
						default:
							logmsg = "Synchronization of offline Voicemail Pro configuration failed. Error code:" + nchkconfigstatus;
							break;	
						}
					else
						logmsg = "Synchronization of offline Voicemail Pro configuration failed";
				}
			}
		} else {
			if (nchkconfigstatus == 504) 
			{
				strmsg = LocaleManager.getString("vm_save_makelive_status_msg8");//Voicemail Pro configuration synchronization might be in progress already
				strmsg += ("<br>" + LocaleManager.getString("vm_sync_msg2"));
			}
			else
				logmsg = "Unable to initiate synchronization of offline Voicemail Pro configuration";
		}
		if (logmsg.length() > 0)
			ConsoleLog.logInfo(logmsg);
		// Not in sync: a 504 message is shown as it is. Otherwise the YN02 text or the generic
		// retry text is shown; yes retries and no falls back as handled in messagePressedButton.
		if (nchkconfigstatus != 1) {
			if (strmsg.length() > 0 && nchkconfigstatus != 2)
				promptUser(strmsg);
			else
			{
				if (nchkconfigstatus != 2)
					strmsg = LocaleManager.getString("vm_sync_msg2");
				if (stroperation.equals(CHK_SYNC_STATUS))
					currentPromptStage = PROMPT_STAGES.PROMPT_RETRY_SYNC_STATUS;//Retry sync
				else
					if (stroperation.equals(MAKE_LIVE))
						currentPromptStage = PROMPT_STAGES.PROMPT_RETRY_SYNC_MAKELIVE;//Retry sync, then save and make live
				promptUser(strmsg);
			}
		}
		else {
			// In sync: for make-live the edited file is uploaded and local files are removed; for
			// a status check the archive is downloaded with 404 handling on.
			if (stroperation.equals(MAKE_LIVE)) {//in sync now: save and make live the edited configuration
				postConfig();
				doCleanUp();
			}
			else if (nchkconfigstatus == 1)
				downloadConfig(true);
		}
	}

	private String GetDataFromResponse(StringBuilder strmsg, String strdata_start_delim, String strdata_end_delim) {
		ConsoleLog.logInfo("GetData()");
		String strdata = "";
		int nstart = 0;
		int nend = 0;
		try	{
			// Returns the text strictly between the first start delimiter and the first end
			// delimiter, so the start delimiter must be one character. If either delimiter is
			// missing the result is empty; if the end comes first, substring throws and empty is
			// returned as well.
			nstart = strmsg.indexOf(strdata_start_delim);
			nend = strmsg.indexOf(strdata_end_delim);
			if (nstart != -1 && nend != -1) 
				strdata = strmsg.substring(nstart+1, nend);
		}
		catch(Exception e) {
		}
		return strdata;
	}
}
