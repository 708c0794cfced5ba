package com.jaltatia.webmanagement.applet.launchApp;

import com.jaltatia.webmanagement.applet.constants.EnvironmentVariableNames;
import com.jaltatia.webmanagement.applet.constants.MessagesI18nBundle;
import com.jaltatia.webmanagement.applet.ui.MessageBox;
import com.jaltatia.webmanagement.applet.utils.ConsoleLog;
import com.jaltatia.webmanagement.applet.utils.LaunchCommand;
import com.jaltatia.webmanagement.applet.utils.LocaleManager;
import com.jaltatia.webmanagement.applet.utils.PropertyLoader;
import com.jaltatia.webmanagement.applet.utils.Utils;

/**
 *
 * This class is in charge of the VMPro application launch and any specific process for it,
 * it loads VMPro specific params, and execute the appropriate command for the type of launching,
 * it implements ApplicationCallback to know when the VMPro application is closed
 *
 */

public class LaunchApplicationVMPro extends LaunchApplication {

	private String ipAddress;

	private String vmproDownloadLink = "";

	private String vmproDownloadLinkText = "";

	public LaunchApplicationVMPro() {
		super();
		this.setPressedButtonEventEnabled(false);
	}


	/**
	 * Returns the launch command to execute by each type of launch
	 *
	 * @return The command string
	 */
	public String getLaunchApplicationCommand() {
		String VMPRODIR = PropertyLoader.getSystemProperty(EnvironmentVariableNames.VMPRO_CLIENT_DIR);

		String command = "\""+VMPRODIR+"\\VoicemailPro.exe\"" +
				" /UNIT:"+ipAddress +
				" /User:"+ this.username +
				" /PW:";
		ConsoleLog.logInfo("command="+command);
		command = command + this.password;
		return command;
	}


	/**
	 * Method to check if the application required version is installed
	 *
	 * @return True if the installed version is the required one or is newer,
	 * 			False otherwise
	 */
	public boolean checkVersion() {
		String VMPROEVER = PropertyLoader.getSystemProperty(EnvironmentVariableNames.VMPRO_CLIENT_VER);
		String vmProRequiredVersion = parentApplet.getParameter("clientVersion");

		if(Utils.isCompatibleClientVersionInstalled(VMPROEVER, vmProRequiredVersion, 4)) {
			return true;
		}

		return false;
	}


	/**
	 * Method to display a warning message with the corresponding download link for the VMPro application
	 */
	public void showDownloadLink() {
		String msgToDisplay = LocaleManager.getString(MessagesI18nBundle.VMPRO_DOWNLOAD_INFO_MESSAGE);

		String VMPROEVER = PropertyLoader.getSystemProperty(EnvironmentVariableNames.VMPRO_CLIENT_VER);
		String vmproRequiredVersion = parentApplet.getParameter("clientVersion");

		msgToDisplay = msgToDisplay.replace("{InstSWVer}", VMPROEVER).replace("{ReqSWVer}", vmproRequiredVersion);

		MessageBox.showMessageLinkDialogWarning(msgToDisplay, vmproDownloadLinkText, vmproDownloadLink);
		// We disable the CometD channel on the webpage
		this.enableComet(false);
	}


	/**
	 * Method to know if the applet requires the username and password params
	 *
	 * @return True if it requires login, false otherwise
	 */
	public boolean requiresLogin(){
		return true;
	}



	/**
	 * Method to loads VMPro params (IP Address)
	 *
	 * @return True if all the required param are informed, false otherwise
	 */
	public boolean loadApplicationParams(){
		String ipAddressParam = parentApplet.getParameter("ipAddress");
		this.ipAddress = ipAddressParam == null ? null : ipAddressParam.replace("_", "-");

		if(this.ipAddress == null){
			return false;
		}
		return true;
	}


	/**
	 * Method to check if any of the required VMPro environment variables are missing
	 *
	 * @return True if all the required environment variables are present, false otherwise
	 */
	public boolean checkInstalled() {
		String VMPRODIR = PropertyLoader.getSystemProperty(EnvironmentVariableNames.VMPRO_CLIENT_DIR);
		String VMPROEVER = PropertyLoader.getSystemProperty(EnvironmentVariableNames.VMPRO_CLIENT_VER);
		if(VMPRODIR==null || VMPROEVER ==null) {
			return false;
		}
		return true;
	}


	/**
	 * Method to display an error message for VMPro directory not found
	 */
	public void showNotInstalled() {
		String msgToDisplay = LocaleManager.getString(MessagesI18nBundle.VMPRO_DOWNLOAD_ERROR_MESSAGE);
		MessageBox.showMessageLinkDialogError(msgToDisplay, vmproDownloadLinkText, vmproDownloadLink);
		// We disable the CometD channel on the webpage
		this.enableComet(false);
	}


	/**
	 * Method to load the VMPro text link and url
	 *
	 * @param baseRepository The application repository base (Web Management, HTTP, Classic, etc)
	 */
	public void loadDownloadLink(String baseRepository) {
		vmproDownloadLinkText = LocaleManager.getString(MessagesI18nBundle.DOWNLOAD_LINK);
		if(baseRepository.contains("WebManagement")){
			vmproDownloadLink = "/WebManagement";
		} else{
			vmproDownloadLink = "";
		}
      vmproDownloadLink = vmproDownloadLink + "/ws/filesys/applications?ipaddress="+parentApplet.getCodeBase().getHost()+"&application=VmPro-Client";
	}


	/**
	 * Method to execute the corresponding action to each VMPro button pressed
	 *
	 * @param butText Contains the pressed button text
	 */
	public void messagePressedButton(String butText) {
		// Not used, the pressed button event is disabled for this application
	}


	/**
	 * Method to generate and call the VMPro launch command
	 */
	public void launch() {
		LaunchCommand.launchApplicationCommand(this.getLaunchApplicationCommand(), this);
		if(LaunchCommand.getApplicationProcess()!=null) {
			try {
			    // wait briefly before removing the applet
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
			deleteApplet();
		}
	}


	/**
	 * Method to delete the applet, when the VMPro application has exited
	 */
	public void applicationFinished() {
		deleteApplet();
	}
}
