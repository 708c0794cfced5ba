/*
 * Stand-in for the browser Java plug-in's bridge to the web page, which these machines lack.
 * It is not the plug-in: it only lets the applets run outside a browser.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	private final Applet applet;

	private JSObject(Applet applet) {
		this.applet = applet;
	}

	/** The page window that holds the applet. */
	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet);
	}

	/** Prints the script the page would run. */
	public Object eval(String script) {
		System.out.println("page: " + script);
		return null;
	}
}
