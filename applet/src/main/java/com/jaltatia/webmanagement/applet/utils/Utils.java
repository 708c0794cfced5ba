package com.jaltatia.webmanagement.applet.utils;

import com.jaltatia.webmanagement.applet.ui.MessageBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import javax.swing.JApplet;

/**
 *
 * This class provides with generic methods used by the applet
 *
 */
public class Utils {

    /**
     * This method is used to check if the currently installed JAVA version on the client machine
     * is supported by the application.
     *
     * @param javaRequiredVersion JAVA version required by the application
     * @param redirectUrl Address shown as download link when an upgrade is required
     * @param applet Launcher Applet
     * @return true if an upgrade is required, else false
     */
    public static boolean isJavaUpgradeRequired(String javaRequiredVersion, String redirectUrl, JApplet applet) {
        // Get the system java version
        String javaSystemVersion = System.getProperty("java.version");

        ConsoleLog.logInfo("Minimal Java Required: " + javaRequiredVersion);
        ConsoleLog.logInfo("System Java Installed: " + javaSystemVersion);

        // If the installed JAVA version, compared on up to 4 components, is lower than the required one, show the error
        if (compareVersion(javaSystemVersion, javaRequiredVersion, 4) < 0) {
            String msgToDisplay = LocaleManager.getString("java_upgrade_message");
            msgToDisplay = msgToDisplay.replace("{SW}", javaSystemVersion).replace("{RW}", javaRequiredVersion);
            MessageBox.showMessageLinkDialogError(msgToDisplay, redirectUrl, redirectUrl);

            return true;
        } else {
            return false;
        }


    }

    /**
     * This method is used to check if the supported OS is of type Windows
     *
     * @param os The machine OS family
     * @return true or false if it is a windows family OS or not
     */
    public static boolean isOSVersionSupported(String os) {
        if (null == os || os.isEmpty()) {
            return true;
        }

        if (os.indexOf("win") >= 0) {
            // Windows* OS family, thus supported
            return true;
        } else if (os.indexOf("mac") >= 0) {
            // Mac* OS family, thus unsupported
            return false;
        } else if (os.indexOf("nix") >= 0 || os.indexOf("nux") >= 0
                || os.indexOf("aix") >= 0 || os.indexOf("sunos") >= 0) {
            // Linux*, Unix* or Solaris* OS family, thus unsupported
            return false;
        }
        // Other OSs (probably Windows*), thus supported
        return true;
    }

    /**
     * This method is used to compare two versions (software | hardware)
     *
     * @param actualVersion the actual version which needs to be compared.
     * @param requiredVersion The required version to which the actualVersion is compared.
     * @param maxSchemaLength The maximum schema length to be completed with 0.
     *
     * @return the compare result: should return 0, 1, -1.
     * 0 means actualVersion = requiredVersion,
     * 1 means actualVersion > requiredVersion,
     * -1 means actualVersion < requiredVersion.
     */
    public static int compareVersion(String actualVersion, String requiredVersion, int maxSchemaLength) {
        if ((null == actualVersion) || (null == requiredVersion)) {
            return 0;
        }
        int verElem, reqElem;
        String inElem[] = actualVersion.split("\\.|\\(|\\)|_|-");
        String reqArr[] = requiredVersion.split("\\.|\\(|\\)|_|-");
        int comparingLen = (maxSchemaLength < reqArr.length) ? maxSchemaLength : reqArr.length;

        for (int i = 0; i < comparingLen; i++) {
            verElem = 0;
            if (i < inElem.length) {
                verElem = Integer.parseInt(inElem[i].trim());
            }
            reqElem = Integer.parseInt(reqArr[i].trim());
            if (verElem < reqElem) {
                return -1;
            }
            if (verElem > reqElem) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * This method is used to check if the currently installed client version on the client machine
     * is supported by the application.
     *
     * @param installedVersion Web Offer client version
     * @param minRequiredVersion The minimal required Web Offer client version
     * @param versionCheckLength Number of version components compared
     *
     * @return true or false depending if the installed version is >= minRequiredVersion
     */
    public static boolean isCompatibleClientVersionInstalled(String installedVersion, String minRequiredVersion, int versionCheckLength) {

        ConsoleLog.logInfo("Minimal Client Version Required: " + minRequiredVersion);
        ConsoleLog.logInfo("System Client Version Installed: " + installedVersion);
        ConsoleLog.logInfo("versionCheckLength: " + versionCheckLength);

        if (compareVersion(installedVersion, minRequiredVersion, versionCheckLength) < 0) {
            return false;
        }

        return true;
    }

    /**
     * This method is used to "fill in" parameters in a string with values
     *
     * @param message The string containing the parameter + the desired values to be displayed
     * @param args Individual values in String array format
     * @return The formatted string with values filled in
     */
    public static String formatString(String message, Object[] args) {
        String finalMessage = "";
        if (null != message && null != args) {
            finalMessage = MessageFormat.format(message, args);
        }
        return finalMessage;
    }
    private static char[] allowedlitteralMap = new char[64];

    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            allowedlitteralMap[i++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            allowedlitteralMap[i++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            allowedlitteralMap[i++] = c;
        }
        allowedlitteralMap[i++] = '+';
        allowedlitteralMap[i++] = '/';
    }

    /**
     * This method is used to encode a string in base64 format
     *
     * @param input The string to encode
     * @return The input string coded into base64 format
     */
    public static String base64Encoder(String input) {
        byte[] inBytes = input.getBytes();
        // output length
        int inLen = inBytes.length;
        int outputDataLen = (inLen * 4 + 2) / 3;
        int outputLen = ((inLen + 2) / 3) * 4;
        char[] out = new char[outputLen];
        int ip = 0;
        int op = 0;
        while (ip < inLen) {
            int i0 = inBytes[ip++] & 0xff;
            int i1 = ip < inLen ? inBytes[ip++] & 0xff : 0;
            int i2 = ip < inLen ? inBytes[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[op++] = allowedlitteralMap[o0];
            out[op++] = allowedlitteralMap[o1];
            out[op] = op < outputDataLen ? allowedlitteralMap[o2] : '=';
            op++;
            out[op] = op < outputDataLen ? allowedlitteralMap[o3] : '=';
            op++;
        }
        return new String(out);
    }
    /**
     * Reads the numeric status attribute of the response tag; returns 0 if it can't be read.
     */
    public static int readXMLResponseStatus(String stresponse) {
        int nResult = 0;
        int startindex = -1;
        int endindex = -1;
        String starttag = "<response status=\"";
        String smsg = "";
        try {
            startindex = stresponse.indexOf(starttag);
            endindex = stresponse.indexOf('"', startindex + starttag.length());
            if (startindex >= 0 && endindex >= 0) {
                smsg = stresponse.substring(startindex + starttag.length(), endindex);
                ConsoleLog.logInfo(starttag + " value:" + smsg);
                nResult = Integer.parseInt(smsg);
            }
        } catch (Exception ex) {
        }
        return nResult;
    }

    /**
     * Get the starttag value either from a file or in the input string.
     * The endtag is derived from the starttag assuming the starttag is 1st the XML tag.
     */
    public static String readXMLResponse(File inputFile, String inputString, String starttag) {
        BufferedReader bis = null;
        String smsg = "";
        try {
            String fileLine = "";
            int startindex = -1;
            int endindex = -1;
            // Derive the endtag from the starttag, assuming the starttag is the XML tag.
            // Strip off the 1st character "<" add "</"
            String endtag = "</" + starttag.substring(1);

            if (inputFile != null && inputFile.exists()) {
                ConsoleLog.logInfo("readXMLResponse inputfile=" + inputFile.getAbsolutePath());
                bis = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
                char[] buffer = new char[1024];
                int charsRead = 0;
                while ((charsRead = bis.read(buffer)) != -1) {
                    fileLine += new String(buffer, 0, charsRead);
                    ConsoleLog.logInfo("readXMLResponse buffer=" + fileLine);

                    if (startindex == -1) {
                        startindex = fileLine.indexOf(starttag);
                    }
                    endindex = fileLine.indexOf(endtag);
                    if (startindex >= 0 && endindex >= 0) {
                        smsg = fileLine.substring(startindex + starttag.length(), endindex);
                        ConsoleLog.logInfo(starttag + " value:" + smsg);
                        break;
                    }
                }
            } else if (inputString.length() > 0) {
                startindex = inputString.indexOf(starttag);
                endindex = inputString.indexOf(endtag);
                if (startindex >= 0 && endindex >= 0) {
                    smsg = inputString.substring(startindex + starttag.length(), endindex);
                    ConsoleLog.logInfo(starttag + " value:" + smsg);
                }
            }
            if (bis != null) {
                ConsoleLog.logInfo("readXMLResponse close file");
                bis.close();
            }
        } catch (IOException ex) {
            ConsoleLog.logInfo("Unable to Read the XML response. Error:  " + ex.getMessage());
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception ee) {
            }
        } catch (Exception ex) {
            ConsoleLog.logInfo("Unable to Read the XML response. Error:  " + ex.getMessage());
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception ee) {
            }
        }
        return smsg;
    }

    /**
     * Reads the VMPro answer file: the text before the first space is the return code,
     * the whole text is the description.
     */
    public static void ReadVMProMakeLiveStatus(File f1, StringBuilder sbRetCode, StringBuilder sbDesc) {


        BufferedReader bis = null;
        try {
            String fileLine = "";

            int endindex = -1;
            char endtag = ' ';
            sbDesc.append("");
            sbRetCode.append("");
            if (f1.exists()) {
                bis = new BufferedReader(new InputStreamReader(new FileInputStream(f1)));
                char[] buffer = new char[1024];
                int charsRead = 0;
                if ((charsRead = bis.read(buffer)) != -1) {
                    fileLine = new String(buffer, 0, charsRead);
                    endindex = fileLine.indexOf(endtag);
                    if (endindex >= 0) {
                        sbRetCode.append(fileLine.substring(0, endindex));
                        sbDesc.append(fileLine);

                    } else {
                        sbRetCode.append(fileLine);
                        sbDesc.append(fileLine);
                    }

                }

            }
            if (bis != null) {
                bis.close();
            }
        } catch (Exception ex) {
            ConsoleLog.logInfo("Unable to Read the VMPro answer. Error:  " + ex.getMessage());
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (Exception ee) {
            }
        }
    }
}
