package com.jaltatia.webmanagement.applet.ui;

import com.jaltatia.webmanagement.applet.utils.ConsoleLog;
import com.jaltatia.webmanagement.applet.utils.LocaleManager;

import netscape.javascript.JSObject;

/**
 *
 * This class allows displaying of message boxes through the DOM. The messages are shown by calling a JavaScript method.
 *
 */
public class MessageBox {

    /** JSObject window instance */
    private static JSObject wnd = null;
    /** applet element id passed to the JavaScript message box call */
    private static String appletId = "\"LauncherApplet\"";
    /** Message box format */
    private static final String messageTemplate = "this.appletDisplayMessage({%T},{%M},{%A},{%B})";
    /** Link format */
    private static final String link = "<a href=&quot{%LINK}&quot target=&quot_blank&quot> {%LINK_TEXT}</a>";

    /**
     * This method is used to trigger an info message box using JavaScript
     *
     * @param title Message box title
     * @param message Message box text
     * @param buttons String array with each position being a label for a button in the message box
     */
    public static void showMessageInfo(String title, String message, String[] buttons) {
        String newInfoMessage = messageTemplate.replace("{%T}", quote(title));
        newInfoMessage = newInfoMessage.replace("{%M}", quote(message));

        StringBuilder butStr = new StringBuilder();
        butStr.append("[");
        for (String butText : buttons) {
            butStr.append("\"");
            butStr.append(butText);
            butStr.append("\",");
        }
        butStr.append("END");
        String butString = butStr.toString();
        butString = butString.replace(",END", "]").replace("[END", "[]");
        newInfoMessage = newInfoMessage.replace("{%B}", butString);
        newInfoMessage = newInfoMessage.replace("{%A}", appletId);
        ConsoleLog.logInfo("newInfoMessage=" + newInfoMessage);
        wnd.eval(newInfoMessage);
    }

    /**
     * This method is used to trigger an error messagebox using JavaScript.
     *
     * @param message String that will be displayed on the message box
     */
    public static void showMessageError(String message) {
        String newErrorMessage = messageTemplate.replace("{%T}", "\"" + LocaleManager.getString("error_title") + "\"");
        newErrorMessage = newErrorMessage.replace("{%M}", quote(message));
        newErrorMessage = newErrorMessage.replace("{%B}", "[\"" + LocaleManager.getString("close_button") + "\"]");
        newErrorMessage = newErrorMessage.replace("{%A}", appletId);
        ConsoleLog.logInfo("newErrorMessage=" + newErrorMessage);
        wnd.eval(newErrorMessage);
    }

    /**
     * This method is used to trigger a warning messagebox using JavaScript.
     *
     * @param message String that will be displayed on the message box
     */
    public static void showMessageWarning(String message) {
        String newWarningMessage = messageTemplate.replace("{%T}", "\"" + LocaleManager.getString("warning_title") + "\"");
        newWarningMessage = newWarningMessage.replace("{%M}", quote(message));
        String butString = "[\"" + LocaleManager.getString("continue_anyway_button") + "\",\"" + LocaleManager.getString("close_button") + "\"]";
        newWarningMessage = newWarningMessage.replace("{%B}", butString);
        newWarningMessage = newWarningMessage.replace("{%A}", appletId);
        ConsoleLog.logInfo("newWarningMessage=" + newWarningMessage);
        wnd.eval(newWarningMessage);
    }

    /**
     * This method is used to trigger an error messagebox using JavaScript.
     *
     * @param message String that will be displayed on the message box containing the tag that will be replaced with the link
     * @param linkText String that will be displayed as text for the link
     * @param linkUrl String that contains the actual address of the link
     */
    public static void showMessageLinkDialogError(String message, String linkText, String linkUrl) {
        String newLink = link.replace("{%LINK}", linkUrl).replace("{%LINK_TEXT}", linkText);
        showMessageError(message.replace("{DlSWUrl}", newLink));
    }

    /**
     * This method is used to trigger a warning messagebox using JavaScript.
     *
     * @param message String that will be displayed on the message box containing the tag that will be replaced with the link
     * @param linkText String that will be displayed as text for the link
     * @param linkUrl String that contains the actual address of the link
     */
    public static void showMessageLinkDialogWarning(String message, String linkText, String linkUrl) {
        String newLink = link.replace("{%LINK}", linkUrl).replace("{%LINK_TEXT}", linkText);
        showMessageWarning(message.replace("{DlSWUrl}", newLink));
    }

    /** The text as a JavaScript string literal */
    private static String quote(String text) {
        return "\"" + String.valueOf(text).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    public static void setJSWindow(JSObject wnd) {
        MessageBox.wnd = wnd;
    }

    public static JSObject getJSWindow() {
        return MessageBox.wnd;
    }

    /** This method is used to set the applet element id that is passed to the JavaScript message box call
     * @param appletId Id of the applet element
     */
    public static void setAppletId(String appletId) {
        ConsoleLog.logInfo("setAppletId " + appletId);
        if (appletId != null) {
            MessageBox.appletId = "\"" + appletId + "\"";
        }
    }
}
