/*
 * Stand-in for the browser's Java plug-in, which these machines lack. It does the plug-in's part
 * and no more: it creates the applet, gives it an AppletStub holding the page's <param> values
 * and the code base, shows it in a window, calls init() and start(), and stop() and destroy()
 * when the window closes. Start it with stubs/run-applet.sh <applet class> <params file>.
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.swing.JFrame;

public class AppletHost implements AppletStub {

	private final Applet applet;
	private final Properties params;
	private boolean active;

	public static void main(String[] args) throws Exception {
		Properties params = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			params.load(in);
		}
		show((Applet) Class.forName(args[0]).newInstance(), params);
	}

	/** Gives the applet its stub and window, then calls init() and start(), as the plug-in does. */
	public static AppletHost show(final Applet applet, Properties params) {
		final AppletHost host = new AppletHost(applet, params);
		applet.setStub(host);
		JFrame frame = new JFrame(applet.getClass().getSimpleName());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				host.active = false;
				applet.stop();
				applet.destroy();
			}
		});
		frame.add(applet);
		frame.setSize(500, 300);
		frame.setVisible(true);
		applet.init();
		host.active = true;
		applet.start();
		frame.validate();
		return host;
	}

	private AppletHost(Applet applet, Properties params) {
		this.applet = applet;
		this.params = params;
	}

	public boolean isActive() {
		return active;
	}

	public URL getDocumentBase() {
		return getCodeBase();
	}

	public URL getCodeBase() {
		try {
			return params.containsKey("codebase") ? new URL(params.getProperty("codebase")) : new File(".").toURI().toURL();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getParameter(String name) {
		return params.getProperty(name);
	}

	public AppletContext getAppletContext() {
		return null;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}
}
