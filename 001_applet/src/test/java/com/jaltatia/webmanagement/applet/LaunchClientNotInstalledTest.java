package com.jaltatia.webmanagement.applet;

import static com.jaltatia.webmanagement.applet.PageDriver.open;
import static com.jaltatia.webmanagement.applet.PageDriver.params;
import static com.jaltatia.webmanagement.applet.PageDriver.waitForPage;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Runs in its own surefire execution, on a PC without the clients' environment variables. */
public class LaunchClientNotInstalledTest {

	@Test
	public void aClientThatIsNotInstalledGivesItsDownloadLink() throws Exception {
		open(new LaunchClientApplet(), params("manager.params"));
		assertTrue(waitForPage("enableComet").contains("\"Error\",\"The admin client is not installed. Download it from <a href=&quot"
				+ "/WebManagement/ws/filesys/applications?ipaddress=127.0.0.1&application=AdminLite&quot"));
	}
}
