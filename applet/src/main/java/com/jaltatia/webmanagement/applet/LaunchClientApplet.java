package com.jaltatia.webmanagement.applet;

import com.jaltatia.webmanagement.applet.launchApp.LaunchApplication;
import com.jaltatia.webmanagement.applet.launchApp.LaunchApplicationManager;
import com.jaltatia.webmanagement.applet.launchApp.LaunchApplicationVMPro;
import com.jaltatia.webmanagement.applet.launchApp.LaunchApplicationVMProOffline;
import com.jaltatia.webmanagement.applet.ui.MessageBox;
import com.jaltatia.webmanagement.applet.utils.ConsoleLog;
import com.jaltatia.webmanagement.applet.utils.LocaleManager;
import com.jaltatia.webmanagement.applet.utils.PropertyLoader;
import com.jaltatia.webmanagement.applet.utils.Utils;

import java.awt.Color;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/**
 *
 * This class is the main applet, it is launched by the applet html page,
 * then it gathers all the necessary system information and launch the corresponding program.
 * It supports the three types of launching: IP Office Admin, VMPro and VMPro Offline
 *
 */

public class LaunchClientApplet extends JApplet {

	private static final long serialVersionUID = -6045690676437780717L;

	private static LaunchApplication application;

	private String applicationType;

	private String baseSoftwareRepository;

	public LaunchClientApplet() {
		super();
	}

	/**
	 * Initializes the applet, loads the parent and background
	 */
	@Override
	public void init() {

		JSObject wnd = JSObject.getWindow(this);
		MessageBox.setJSWindow(wnd);

		setBackground();
		loadProperties();

		ConsoleLog.logInfo("Applet initated");
	}

	/**
	 * Starts the applet, loads all the necessary params, then execute the corresponding launch command
	 */
	@Override
	public void start() {
		boolean res;

		ConsoleLog.logInfo("Started applet");

		LocaleManager.loadResourceBundle(this);

		ConsoleLog.logInfo("Loaded language bundle");

		if(Utils.isJavaUpgradeRequired(PropertyLoader.getProperty("JAVA_REQUIRED_VERSION"), PropertyLoader.getProperty("JAVA_DOWNLOAD_URL"), this)) {
			return;
		}

		ConsoleLog.logInfo("No java upgrade required");

		ConsoleLog.logInfo("Loaded Properties");

		MessageBox.setAppletId(getParameter("applet_id"));

		//Checking if OS is supported
		if(!Utils.isOSVersionSupported(PropertyLoader.getSystemProperty("OS").toLowerCase())) {
			MessageBox.showMessageError(LocaleManager.getString("supported_windows_message"));
			ConsoleLog.logInfo("Windows version not supported");
			return;
		} else {
			// If it's supported, we get the corresponding application
			this.applicationType = getParameter("application");

			application = getApplication(applicationType);

			if(application==null) {
				MessageBox.showMessageError(LocaleManager.getString("unrecognized_application_type"));
				ConsoleLog.logInfo("Application type not recognized");
				return;
			}

			// We set the parent applet of the application
			application.setParentApplet(this);

			// If the application requires loging in, loads the login params
			if(application.requiresLogin()){
				res = application.loadLoginParams();
				if(!res){
					MessageBox.showMessageError(LocaleManager.getString("error_getting_login_params"));
					return;
				}
			}
			// loads the application parameters
			res = application.loadApplicationParams();
			if(!res){
				MessageBox.showMessageError(LocaleManager.getString("error_getting_app_params"));
				return;
			}

			loadBaseSoftwareRepository();

			// loads the application download link
			application.loadDownloadLink(baseSoftwareRepository);

			ConsoleLog.logInfo("Loaded application and login params");
			//Check if application is installed
			if(!application.checkInstalled()) {
			// if not process the not installed message
				application.showNotInstalled();
				ConsoleLog.logInfo("Application not installed");
				return;
			}
			//Check if application is updated
			if(!application.checkVersion()) {
				application.showDownloadLink();
				ConsoleLog.logInfo("Application needs upgrade");
				return;
			}

			ConsoleLog.logInfo("Launching Application");

			// Finally launch the application
			application.launch();

		}
	}


	/**
	 * This method gets executed when the applet receives the javascript instruction
	 * from webpage about the pressed button
	 *
	 * @param butText Contains the pressed button text
	 */
	public void buttonPressed(final String butText) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {

			public Object run() {
				//Checks if the button pressed event is enabled for the application
				if(application.isPressedButtonEventEnabled()){
					application.messagePressedButton(butText);
				} else{
					//This is for applications that only warn about a newer version installed, and allow to run with previous installed version
					if(butText.equals(LocaleManager.getString("continue_anyway_button"))){
						//If the continue anyway button is pressed, it launches the application.
						ConsoleLog.logInfo("Launching Application with older version");
						application.launch();
					} else{
						//If any other button is pressed the applet is deleted.
						application.deleteApplet();
					}
				}
				return null;
			}
		});
	}


	/**
	 * Sets the applet background color
	 */
	private void setBackground(){
		int r,g,b;
		String background = getParameter("background");

		if (background == null) {
			b=g=r=0;
		} else {
			long backgr = Long.parseLong(background,16);
			r = (int)(backgr / (256*256));
			g = (int)((backgr / 256) % 256);
			b = (int)(backgr % 256);
		}

		getContentPane().setBackground(new Color(r,g,b));
	}


	/**
	 * Loads the required properties (JRE version, JRE download URL)
	 */
	private void loadProperties() {
		PropertyLoader.loadProperties();
	}


	/**
	 * Initialize the appropiate applications according to the application type
	 *
	 * @param applicationType The application type (Manager, VMPro, VMPro Offline)
	 * @return Returns the applicable application
	 */
	private LaunchApplication getApplication(String applicationType){
		LaunchApplication app = null;

		if(applicationType == null) {
			return app;
		}

		if (applicationType.equals("Manager")){
			app = new LaunchApplicationManager();
		}else if (applicationType.equals("VMPro")){
			app = new LaunchApplicationVMPro();
		}else if (applicationType.equals("VMPro Offline")){
			app = new LaunchApplicationVMProOffline();
		}

		return app;
	}

	public void loadBaseSoftwareRepository() {
		URL baseURL = getCodeBase();
		baseSoftwareRepository = baseURL.getProtocol() + "://" + baseURL.getHost() + ":" + (baseURL.getPort() != -1 ? baseURL.getPort() : baseURL.getDefaultPort()) + baseURL.getPath();
	}

	@Override
	public void destroy() {
         super.destroy();
	}

	@Override
	public void stop() {
         super.stop();
	}
}
