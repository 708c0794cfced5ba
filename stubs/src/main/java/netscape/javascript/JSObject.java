/*
 * Stand-in for the browser Java plug-in's bridge to the web page, which these machines lack.
 * It is not the plug-in: it prints every script the applet sends to the page. For the page's
 * message box, appletDisplayMessage(title, message, appletId, [buttons]), it shows the title, the
 * message and the buttons, and a line typed on standard input that names a button calls the
 * applet's buttonPressed with that text, as the page's button does.
 */
package netscape.javascript;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSObject {

	private static final Pattern MESSAGE = Pattern.compile("this\\.appletDisplayMessage\\(\"(.*?)\",\"(.*)\",(.*?),\\[\"(.*)\"\\]\\)", Pattern.DOTALL);
	/** The buttons of the message box the page shows now. */
	private static volatile List<String> buttons = Collections.emptyList();
	private static Thread reader;

	private final Applet applet;

	private JSObject(Applet applet) {
		this.applet = applet;
	}

	/** The page window that holds the applet. */
	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet);
	}

	/** Prints the script the page would run, and shows its message box. */
	public Object eval(String script) {
		System.out.println("page: " + script);
		Matcher message = MESSAGE.matcher(script);
		if (message.matches()) {
			buttons = Arrays.asList(message.group(4).split("\",\""));
			System.out.println("page shows [" + message.group(1) + "] " + message.group(2) + "  buttons: " + buttons
					+ " (type a button's text to press it)");
			answerButtons();
		}
		return null;
	}

	/** Reads the pressed buttons from standard input, one line each. */
	private void answerButtons() {
		synchronized (JSObject.class) {
			if (reader != null) {
				return;
			}
			reader = new Thread(this::readButtons, "page buttons");
		}
		reader.setDaemon(true);
		reader.start();
	}

	private void readButtons() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				if (buttons.contains(line.trim())) {
					buttons = Collections.emptyList();
					applet.getClass().getMethod("buttonPressed", String.class).invoke(applet, line.trim());
				}
			}
		} catch (Exception e) {
			System.out.println("page: " + e);
		}
	}
}
