/*
 * Checks the launcher's messages when a client cannot be found or started; each test clears the
 * page, opens the applet without applet_id and waits for the resulting script.
 */
package com.jaltatia.webmanagement.applet;

import static com.jaltatia.webmanagement.applet.PageDriver.clearPage;
import static com.jaltatia.webmanagement.applet.PageDriver.open;
import static com.jaltatia.webmanagement.applet.PageDriver.params;
import static com.jaltatia.webmanagement.applet.PageDriver.waitForPage;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs in its own surefire execution, on a PC without the admin client's environment variables,
 * and where cmd.exe cannot be run. The page gives no applet_id.
 */
public class LaunchClientNotInstalledTest {

	@Before
	public void newPage() {
		clearPage();
	}

	@Test
	public void aClientThatIsNotInstalledGivesItsDownloadLink() throws Exception {
		// Without applet_id, the dialog names LauncherApplet as its target, as the second
		// assertion checks.
		open(new LaunchClientApplet(), params("manager.params", "applet_id", null));
		String page = waitForPage("enableComet");
		assertTrue(page.contains("\"Error\",\"The admin client is not installed. Download it from <a href=&quot"
				+ "/WebManagement/ws/filesys/applications?ipaddress=127.0.0.1&application=AdminLite&quot"));
		assertTrue(page.contains("\",\"LauncherApplet\",[\"Close\"])"));
	}

	@Test
	public void aClientThatCannotBeStartedShowsWhyAndRemovesTheApplet() throws Exception {
		open(new LaunchClientApplet(), params("vmpro.params", "applet_id", null));
		// The launch failure's message appears with its quotes escaped for the script, and the
		// applet is then removed.
		assertTrue(waitForPage("this.deleteApplet(").contains("\"The application could not be started: Cannot run program \\\"cmd.exe\\\""));
	}
}
