/*
 * Appends timestamped lines to a log file in the user's home directory, whose path is worked out
 * once by the static initializer, and falls back to the console when that file can't be written.
 * Each call opens the file in append mode, writes one entry, and closes it again, so no writer
 * stays open between calls. Both logging methods run their file access inside privileged blocks
 * and share one date formatter for the timestamp prefix.
 */
package com.jaltatia.webmanagement.applet.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Applet local log methods
 *
 */
public class ConsoleLog {

    /** log file name */
    private static String logFile = "";
    /** log file date format */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yy/MMM/dd HH:mm:ss");

    /** static initializer to read userhome property */
    static {
        //get the user home log content file
        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                String userhome = "C:\\"; // would to be replace by user.home at run time
                try {
                    // If reading the property throws, userhome keeps its default value and the log
                    // path is still built from it.
                    userhome = System.getProperty("user.home");
                } catch (Exception e) {
                    System.out.println(e.getLocalizedMessage());
                }
                // With a null or empty home, logFile stays empty, so every later FileWriter call
                // fails and entries go to the console.
                if (userhome != null && userhome.length() != 0) {
                    logFile = userhome + "\\JaltatiaLauncherApplet.log";
                }
                return null;
            }
        });
    }

    /** private Constructor */
    private ConsoleLog() {
    }

    /** Logs message in the logfile, or in the console if the logfile can't be written */
    public static void logInfo(final String message) {

        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                BufferedWriter bw = null;
                try {
                    // Append mode keeps entries from earlier calls and earlier runs in the same
                    // file.
                    bw = new BufferedWriter(new FileWriter(logFile, true));
                    bw.write(formatter.format(Calendar.getInstance().getTime()) + ": ABELauncherApplet: " + message + "\n");
                } catch (Exception e) {
                    // The write error is printed first, then the message itself, so the entry is
                    // not lost.
                    System.out.println(formatter.format(Calendar.getInstance().getTime()) + ": ABELauncherApplet: Error writing to log file: " + e.getLocalizedMessage());
                    System.out.println(formatter.format(Calendar.getInstance().getTime()) + ": ABELauncherApplet: " + message);
                } finally {
                    try {
                        // Closing flushes the buffered line to disk; any exception here, including
                        // when the writer was never opened, is ignored.
                        bw.close();
                    } catch (Exception e) {
                    }
                }
                return null;
            }
        });
    }

    /** Logs errors in the logfile, or in the console if the logfile can't be written */
    public static void logError(final String message, final Exception exc) {

        AccessController.doPrivileged(new PrivilegedAction<Object>() {
            @Override
            public Object run() {
                FileWriter fw = null;
                BufferedWriter bw = null;
                try {
                    // The FileWriter is kept in its own variable because the stack trace is
                    // written to it directly, not through the buffer.
                    fw = new FileWriter(logFile, true);
                    bw = new BufferedWriter(fw);
                    if (exc != null) {
                        bw.write(formatter.format(Calendar.getInstance().getTime()) + ": ABELauncherApplet: " + message + ": " + exc.getMessage() + "\n");
                        // the stack trace goes straight to fw, so the buffered line must be written first
                        bw.flush();
                        exc.printStackTrace(new PrintWriter(fw));
                    } else {
                        bw.write(formatter.format(Calendar.getInstance().getTime()) + ": ABELauncherApplet: " + message + "\n");
                    }

                } catch (Exception e) {
                    System.out.println(formatter.format(Calendar.getInstance().getTime()) + ": ABELauncherApplet: Error writing to log file: " + e.getLocalizedMessage());
                    if (exc != null) {
                        // Without a log file, the message and stack trace go to standard error,
                        // while the write failure goes to standard output.
                        System.err.println(formatter.format(Calendar.getInstance().getTime()) + ": ABELauncherApplet: " + message + ": " + exc.getMessage());
                        exc.printStackTrace(System.err);
                    } else {
                        System.err.println(formatter.format(Calendar.getInstance().getTime()) + ": ABELauncherApplet: " + message);
                    }
                } finally {
                    try {
                        // Closing the buffered writer also closes fw beneath it; the separate
                        // close below covers the case where only fw was opened.
                        bw.close();
                    } catch (Exception e) {
                    }
                    try {
                        fw.close();
                    } catch (Exception e) {
                    }
                }
                return null;
            }
        });
    }
}
