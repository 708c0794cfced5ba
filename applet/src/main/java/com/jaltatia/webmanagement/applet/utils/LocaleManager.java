package com.jaltatia.webmanagement.applet.utils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.JApplet;

/**
 *
 * This class sets the locale based on the locale received from the application
 */
public class LocaleManager {

    /** container with all localized strings */
    private static ResourceBundle resourceBundle = null;

    /**
     * This method is used to identify the language and load its corresponding internationalized strings
     *
     * @param ownerApplet Launcher Applet
     */
    public static void loadResourceBundle(JApplet ownerApplet) {
        try {
            String language = ownerApplet.getParameter("language");
            String[] localeSplit = language != null ? language.replace("_", "-").split("-") : null;
            if (localeSplit == null || localeSplit.length != 2) {
                localeSplit = new String[]{"en", "US"};
            }
            Locale locale = new Locale(localeSplit[0], localeSplit[1]);

            resourceBundle = ResourceBundle.getBundle("i18n/messages", locale, new UTF8ResourceBundleControl());
        } catch (MissingResourceException ex) {
            ConsoleLog.logError("Error while bundle resource for internationalization. Default en_US will be used.", ex);
            resourceBundle = ResourceBundle.getBundle("i18n/messages", new Locale("en", "US"));
        }

    }

    /**
     * Get the internationalized string coresponding to the key received as parameter
     *
     * @param stringToBeLocalized key to the string
     * @return String to the corresponding key for the obtained locale
     */
    public static String getString(String stringToBeLocalized) {
        return resourceBundle.getString(stringToBeLocalized);
    }
}
