package com.jaltatia.webmanagement.applet;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.rules.TemporaryFolder;

import stubs.AppletHost;
import stubs.DeviceStandIn;

/** Drives an applet as the page and its user do: params, folder or file chooser, start button. */
public class PageDriver {

	/** Scratch folders, and the device stand-in on one of them as its memory card. */
	public static class Device extends TemporaryFolder {
		public File card;
		private DeviceStandIn device;

		@Override
		protected void before() throws Throwable {
			super.before();
			card = newFolder();
			device = DeviceStandIn.start(card, "Administrator", "secret");
		}

		@Override
		protected void after() {
			try {
				device.stop();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			super.after();
		}
	}

	/** What is printed, where the JSObject stand-in prints each script the page gets. */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	static {
		System.setOut(new PrintStream(new TeeOutputStream(System.out, printed), true));
	}

	/** Forgets what the page got so far. */
	public static void clearPage() {
		printed.reset();
	}

	/** Waits until the page has got the text, and returns what it got. */
	public static String waitForPage(String text) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; !printed.toString().contains(text) && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		return printed.toString();
	}

	/** The page's params from a params file of stubs/, with the given values changed (null: left out). */
	public static Properties params(String file, String... changes) throws IOException {
		Properties params = new Properties();
		try (InputStream in = new FileInputStream(new File("../stubs", file))) {
			params.load(in);
		}
		for (int i = 0; i < changes.length; i += 2) {
			if (changes[i + 1] == null) {
				params.remove(changes[i]);
			} else {
				params.setProperty(changes[i], changes[i + 1]);
			}
		}
		return params;
	}

	public static <T extends Applet> T open(T applet, Properties params) {
		AppletHost.show(applet, params);
		return applet;
	}

	/** Chooses the folder or file through the applet's file chooser. */
	public static void choose(Applet applet, final File file) throws Exception {
		final JFileChooser chooser = (JFileChooser) field(applet, "fileChooser");
		final JButton selectPath = (JButton) field(applet, "selectPath");
		SwingUtilities.invokeLater(() -> selectPath.doClick());
		for (long end = System.currentTimeMillis() + 10000; !chooser.isShowing() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** Presses the start button and returns the log text once the operation has ended. */
	public static String start(Applet applet) throws Exception {
		final JButton start = (JButton) field(applet, "backupNow");
		SwingUtilities.invokeAndWait(() -> start.doClick());
		for (long end = System.currentTimeMillis() + 60000; !start.isEnabled() && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		return ((JTextField) field(applet, "log")).getText();
	}

	public static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static File write(File file, String content) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
