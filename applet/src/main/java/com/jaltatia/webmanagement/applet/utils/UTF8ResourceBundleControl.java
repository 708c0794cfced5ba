/*
 * Hands ResourceBundle.getBundle bundles read through the given class loader from the resource
 * named after the base name and locale. The format argument is ignored, so a properties file
 * serves whatever format is requested.
 */
package com.jaltatia.webmanagement.applet.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Reads the .properties resource bundles as UTF-8, so the translated messages keep their
 * characters.
 */
public class UTF8ResourceBundleControl extends ResourceBundle.Control {

    @Override
    public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
            throws IllegalAccessException, InstantiationException, IOException {
        String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
        InputStream in = loader.getResourceAsStream(resourceName);
        // No file for this locale gives null, which lets getBundle go on to its next candidate
        // locale.
        if (in == null) {
            return null;
        }
        try {
            return new PropertyResourceBundle(new InputStreamReader(in, "UTF-8"));
        } finally {
            in.close();
        }
    }
}
