package com.jaltatia.webmanagement.applet.utils;

import com.jaltatia.webmanagement.applet.launchApp.ApplicationCallback;
import com.jaltatia.webmanagement.applet.ui.MessageBox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 *
 * Class used to execute in "system context" a black box
 */
public class LaunchCommand {

    /** launch result, true if the application was started without errors */
    private static boolean launchResult;
    /** application process instance in case we are running the command inside this applet*/
    private static Process applicationProcess;

    /**
     * This method is used to start an external executable
     *
     * @param command The command to start the external process
     * @param callback Object containing the method that will be notified when the error output of the command has been read
     */
    public static void launchApplicationCommand(final String command, final ApplicationCallback callback) {
        setLaunchResult(false);

        //create a new system process
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                try {
                    applicationProcess = Runtime.getRuntime().exec("cmd.exe /s /c \"" + command + "\"");
                } catch (Exception e) {
                    MessageBox.showMessageError(LocaleManager.getString("start_application_error_message") + e.getLocalizedMessage());
                    ConsoleLog.logError("Launch Client Error", e);
                    applicationProcess = null;
                }
                return null;
            }
        });

        if (applicationProcess == null) {//not started: the error is shown already
            callback.applicationFinished();
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader br = new BufferedReader(new InputStreamReader(applicationProcess.getErrorStream()));
                StringBuffer commandError = new StringBuffer();
                try {
                    String line;
                    while ((line = br.readLine()) != null) {
                        commandError.append(line);
                    }
                } catch (IOException ioe) {
                }
                try {
                    br.close();
                } catch (IOException ioe) {
                }
                if (commandError.length() > 0) {
                    applicationProcess = null;
                    ConsoleLog.logInfo("Waiting for Launch - Launch Client Error:" + commandError);
                    String error = commandError.toString();
                    MessageBox.showMessageError(LocaleManager.getString("start_application_error_message") + error);
                } else {
                    setLaunchResult(true);
                }
                callback.applicationFinished();
                ConsoleLog.logInfo("Command Log Finished. Application started: " + getLaunchResult());
            }
        });
        t.start();
        ConsoleLog.logInfo("Waiting for command log to finish");
    }

    /**
     * Method that returns the result of the application launch
     *
     * @return Returns the launch result true if OK, else false
     */
    public static boolean getLaunchResult() {
        return launchResult;
    }

    /**
     * Method used in thread to change the value of launch result
     *
     * @param launchResult new launch result
     */
    public static void setLaunchResult(boolean launchResult) {
        LaunchCommand.launchResult = launchResult;
    }

    public static Process getApplicationProcess() {
        return applicationProcess;
    }
}
