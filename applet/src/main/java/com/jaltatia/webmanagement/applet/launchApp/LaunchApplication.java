package com.jaltatia.webmanagement.applet.launchApp;

import com.jaltatia.webmanagement.applet.ui.MessageBox;
import com.jaltatia.webmanagement.applet.utils.ConsoleLog;

import javax.swing.JApplet;

/**
 *
 * Main launch abstract class, it contains the main methods and variables required to each type of launch
 *
 */

public abstract class LaunchApplication implements ApplicationCallback {

	protected String username;

	protected String password;

	protected JApplet parentApplet;

	protected boolean isButtonEventEnabled;

	/**
	 * Returns the launch command to execute by each type of launch
	 *
	 * @return The command string
	 */
	public abstract String getLaunchApplicationCommand();


	/**
	 * Method to check if the application required version is installed
	 *
	 * @return True if the installed version is the required one or is newer,
	 * 			False otherwise
	 */
	public abstract boolean checkVersion();


	/**
	 * Method to display a warning/error message with the corresponding download link
	 */
	public abstract void showDownloadLink();


	/**
	 * Method to know if the applet requires the username and password params
	 *
	 * @return True if it requires login, false otherwise
	 */
	public abstract boolean requiresLogin();


	/**
	 * Method to loads the specific application params (IP Address, Action, Language, etc)
	 *
	 * @return True if all the required param are informed, false otherwise
	 */
	public abstract boolean loadApplicationParams();


	/**
	 * Method to check if the required environment variables for the application are present
	 *
	 * @return True if all the required environment variables are present, false otherwise
	 */
	public abstract boolean checkInstalled();


	/**
	 * Method to display an error message for an application directory not found
	 */
	public abstract void showNotInstalled();


	/**
	 * Method to load the application text link and url
	 *
	 * @param baseRepository The application repository base (Web Management, HTTP, Classic, etc)
	 */
	public abstract void loadDownloadLink(String baseRepository);


	/**
	 * Method to execute the corresponding action to each application button pressed
	 *
	 * @param butText Contains the pressed button text
	 */
	public abstract void messagePressedButton(String butText);


	/**
	 * Method to launch the application method execute command
	 */
	public abstract void launch();


	public JApplet getParentApplet() {
		return parentApplet;
	}


	public void setParentApplet(JApplet parentApplet) {
		this.parentApplet = parentApplet;
	}


	public boolean isPressedButtonEventEnabled() {
		return isButtonEventEnabled;
	}


	public void setPressedButtonEventEnabled(boolean isEnabled) {
		this.isButtonEventEnabled  = isEnabled;
	}


	public boolean loadLoginParams(){
		this.username = parentApplet.getParameter("username");
		this.password = parentApplet.getParameter("password");

		if((this.username == null) || (this.password == null)){
			return false;
		}

		return true;
	}


	/**
	 * Method to make a call to the webpage, to safely delete the hidden applet
	 */
	public void deleteApplet(){

		final String appletId = parentApplet.getParameter("applet_id");

			ConsoleLog.logInfo("this.deleteApplet(\""+appletId+"\")");

			MessageBox.getJSWindow().eval("this.deleteApplet(\""+appletId+"\")");
	}


	/**
	 * Method to make a call to the webpage, to enable or disable the CometD channel
	 *
	 * @param enable Boolean to indicate if the CometD channel has to be enabled or disabled
	 */
	public void enableComet(boolean enable){

		ConsoleLog.logInfo("this.enableComet("+enable+")");

		MessageBox.getJSWindow().eval("this.enableComet("+enable+")");
	}
}
