package com.jaltatia.webmanagement.applet.utils;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 *
 * This class is used to load and provide access to the configurable properties
 */
public class PropertyLoader {

    /** properties container */
    private static Properties properties = new Properties();
    /** environment variables */
    private static Map<String, String> systemProperties = System.getenv();

    /**
     * This method is used to load all configurable properties into the Property object
     */
    public static void loadProperties() {
        InputStream in = null;
        try {
            in = PropertyLoader.class.getResourceAsStream("/launch.properties");
            properties.load(in);
            in.close();
        } catch (Exception ex) {
            ConsoleLog.logError("Error loading launch properties", ex);
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Get the value for the property corresponding to the key received as parameter
     *
     * @param key Key to the searched property
     * @return value
     */
    public static String getProperty(String key) {
        return properties.getProperty(key);
    }

    /** This method return a formated message for the propertyKey with arguments */
    public static String getProperty(String key, Object[] args) {
        String message = properties.getProperty(key);
        return Utils.formatString(message, args);
    }

    /** This method returns the value of an environment variable, ex. "HOME", "PATH" */
    public static String getSystemProperty(String variableName) {
        return systemProperties.get(variableName);
    }
}
