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
 * This class is in charge of the Manager application launch and any specific process for it,
 * it loads manager specific params, and execute the appropriate command for the type of launching,
 * it implements ApplicationCallback to know when the manager application is closed
 *
 */

public class LaunchApplicationManager extends LaunchApplication {

	private String ipAddress;

	private String action;

	private boolean isBussinessEdition;

	private String language;

	private String managerDownloadLink = "";

	private String managerDownloadLinkText = "";

	public LaunchApplicationManager() {
		super();
		this.setPressedButtonEventEnabled(false);
	}


	/**
	 * Returns the launch command to execute by each type of launch
	 *
	 * @return The command string
	 */
	public String getLaunchApplicationCommand() {

		String IPOFFICEDIR = PropertyLoader.getSystemProperty(EnvironmentVariableNames.IPOFFICE_DIR);
		String command = "";

		// if the type of product is bussiness edition, include in the command /launch:BusinessEdition
		if(isBussinessEdition){
			if(language.equals("en-US")){
				if("GB".equalsIgnoreCase(System.getProperty("user.country"))){
					command = "\""+IPOFFICEDIR+"Manager\\Manager.exe \" ";
					command = command + " /launch:BusinessEdition" +
							" /action:" + action +
							" /ip:" + ipAddress +
							" /user:" + this.username +
							" /password:";
				} else{
					command = "\""+IPOFFICEDIR+"Manager\\Manager.exe \" ";
					command = command + " /launch:BusinessEdition" +
							" /action:" + action +
							" /ip:" + ipAddress +
							" /locale:" + language +
							" /user:" + this.username +
							" /password:";
				}

			} else{
				command = "\""+IPOFFICEDIR+"Manager\\Manager.exe \" ";
				command = command + " /launch:BusinessEdition" +
						" /action:" + action +
						" /ip:" + ipAddress +
						" /locale:" + language +
						" /user:" + this.username +
						" /password:";
			}

		} else{
			if(language.equals("en-US")){
				if("GB".equalsIgnoreCase(System.getProperty("user.country"))){
					command = "\""+IPOFFICEDIR+"Manager\\Manager.exe \" ";
					command = command + " /launch:OnlineConfig" +
							" /action:" + action +
							" /ip:" + ipAddress +
							" /user:" + this.username +
							" /password:";
				} else{
					command = "\""+IPOFFICEDIR+"Manager\\Manager.exe \" ";
					command = command + " /launch:OnlineConfig" +
							" /action:" + action +
							" /ip:" + ipAddress +
							" /locale:" + language +
							" /user:" + this.username +
							" /password:";
				}
			}else{
				command = "\""+IPOFFICEDIR+"Manager\\Manager.exe \" ";
				command = command + " /launch:OnlineConfig" +
						" /action:" + action +
						" /ip:" + ipAddress +
						" /locale:" + language +
						" /user:" + this.username +
						" /password:";
			}
		}
		ConsoleLog.logInfo(command);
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

		String IPOFFICEVER = PropertyLoader.getSystemProperty(EnvironmentVariableNames.IPOFFICE_VER);
		String managerRequiredVersion = parentApplet.getParameter("clientVersion");

		if(Utils.isCompatibleClientVersionInstalled(IPOFFICEVER, managerRequiredVersion, 4)) {
			return true;
		}

		return false;
	}


	/**
	 * Method to display a warning message with the corresponding download link for the Manager application
	 */
	public void showDownloadLink() {
		String msgToDisplay = LocaleManager.getString(MessagesI18nBundle.MANAGER_DOWNLOAD_INFO_MESSAGE);

		String IPOFFICEVER = PropertyLoader.getSystemProperty(EnvironmentVariableNames.IPOFFICE_VER);
		String managerRequiredVersion = parentApplet.getParameter("clientVersion");

		msgToDisplay = msgToDisplay.replace("{InstSWVer}", IPOFFICEVER).replace("{ReqSWVer}", managerRequiredVersion);

		MessageBox.showMessageLinkDialogWarning(msgToDisplay, managerDownloadLinkText, managerDownloadLink);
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
	 * Method to loads the specific Manager params (IP Address, Action, Language, Type of product)
	 *
	 * @return True if all the required param are informed, false otherwise
	 */
	public boolean loadApplicationParams(){
		this.ipAddress = parentApplet.getParameter("ipAddress");
		this.action = parentApplet.getParameter("action");
		String languageParam = parentApplet.getParameter("language");
		this.language = languageParam == null ? null : languageParam.replace("_", "-");
		String isBussinessEditionS = parentApplet.getParameter("isBussinessEdition");
		// If no language is selected we set it as an empty string
		if(language == null) {
			language = "";
		}
		// Spanish is passed to Manager as mexican spanish
		else if(language.equals("es-ES")){
			language = "es-MX";
		}

		// The only case when manager is not in bussiness edition is when the isBussinessEdition parameter is false,
		// otherwise we'll always consider it as business edition
		if(isBussinessEditionS == null || !isBussinessEditionS.equals("false")){
			this.isBussinessEdition = true;
		} else{
			this.isBussinessEdition = false;
		}

		if((this.ipAddress == null) || (this.action == null) ){
			return false;
		}

		return true;
	}


	/**
	 * Method to check if any of the required Manager environment variables are missing
	 *
	 * @return True if all the required environment variables are present, false otherwise
	 */
	public boolean checkInstalled() {
		String IPOFFICEDIR = PropertyLoader.getSystemProperty(EnvironmentVariableNames.IPOFFICE_DIR);
		String IPOFFICEVER = PropertyLoader.getSystemProperty(EnvironmentVariableNames.IPOFFICE_VER);
		if(IPOFFICEDIR==null || IPOFFICEVER ==null) {
			return false;
		}
		return true;
	}


	/**
	 * Method to display an error message for Manager directory not found
	 */
	public void showNotInstalled() {
		String msgToDisplay = LocaleManager.getString(MessagesI18nBundle.MANAGER_DOWNLOAD_ERROR_MESSAGE);
		MessageBox.showMessageLinkDialogError(msgToDisplay, managerDownloadLinkText, managerDownloadLink);
		// We disable the CometD channel on the webpage
		this.enableComet(false);
	}


	/**
	 * Method to load the manager text link and url
	 *
	 * @param baseRepository The application repository base (Web Management, HTTP, Classic, etc)
	 */
	public void loadDownloadLink(String baseRepository) {
		managerDownloadLinkText = LocaleManager.getString(MessagesI18nBundle.DOWNLOAD_LINK);
		if(baseRepository.contains("WebManagement")){
			managerDownloadLink = "/WebManagement";
		} else{
			managerDownloadLink = "";
		}
      managerDownloadLink = managerDownloadLink + "/ws/filesys/applications?ipaddress="+parentApplet.getCodeBase().getHost()+"&application=AdminLite";
	}


	/**
	 * Method to execute the corresponding action to each manager button pressed
	 *
	 * @param butText Contains the pressed button text
	 */
	public void messagePressedButton(String butText) {
		// Not used, the pressed button event is disabled for this application
	}


	/**
	 * Method to generate and call the manager launch command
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
	 * Method to delete the applet, when the manager application has exited
	 */
	public void applicationFinished() {
		deleteApplet();
	}
}
