/*
 * Runs the client launcher applet as the page would, and checks both the scripts it sends to the
 * page and the command line of the process it starts. Each test clears what the page got, opens a
 * LaunchClientApplet with a params file, waits for a script fragment, and may answer the applet's
 * dialog through buttonPressed. The offline voicemail tests also seed two archives on the device's
 * card and check how they end up after the edit.
 */
package com.jaltatia.webmanagement.applet;

import static com.jaltatia.webmanagement.applet.PageDriver.clearPage;
import static com.jaltatia.webmanagement.applet.PageDriver.open;
import static com.jaltatia.webmanagement.applet.PageDriver.params;
import static com.jaltatia.webmanagement.applet.PageDriver.read;
import static com.jaltatia.webmanagement.applet.PageDriver.waitForPage;
import static com.jaltatia.webmanagement.applet.PageDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.webmanagement.applet.PageDriver.Device;
import com.jaltatia.webmanagement.applet.utils.LaunchCommand;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;

/** The launcher as the page runs it, on a PC with the clients installed (see the pom's test environment). */
public class LaunchClientAppletTest {

	@ClassRule
	public static Device tmp = new Device();

	@Before
	public void newPage() {
		// Without clearing, a wait could match a script printed during an earlier test.
		clearPage();
	}

	/** The command line that cmd.exe got for the last launch. */
	static String launched() throws Exception {
		// Reads the process output to its end, so it returns only once the launched process has
		// closed that output.
		return IOUtils.toString(LaunchCommand.getApplicationProcess().getInputStream(), StandardCharsets.UTF_8);
	}

	@Test
	public void managerStartsTheAdminClientAndRemovesTheApplet() throws Exception {
		// The de_DE language parameter must reach the command line as locale de-DE.
		open(new LaunchClientApplet(), params("manager.params", "language", "de_DE"));
		waitForPage("this.deleteApplet(\"launcher\")");
		assertTrue(launched().contains("Manager\\Manager.exe \" /launch:BusinessEdition /action:Open /ip:127.0.0.1 /locale:de-DE /user:Administrator"));
		// Cleared so the next wait sees only the second launch's scripts.
		clearPage();
		// isBussinessEdition false switches the launch mode from BusinessEdition to OnlineConfig.
		open(new LaunchClientApplet(), params("manager.params", "language", "de_DE", "isBussinessEdition", "false"));
		waitForPage("this.deleteApplet(\"launcher\")");
		assertTrue(launched().contains("Manager\\Manager.exe \" /launch:OnlineConfig /action:Open /ip:127.0.0.1 /locale:de-DE /user:Administrator"));
	}

	@Test
	public void vmproStartsTheVoicemailClient() throws Exception {
		open(new LaunchClientApplet(), params("vmpro.params"));
		waitForPage("this.deleteApplet(\"launcher\")");
		assertTrue(launched().contains("VoicemailPro.exe\" /UNIT:127.0.0.1 /User:Administrator"));
	}

	@Test
	public void vmproOfflineEditsTheDeviceArchiveAndMakesItLive() throws Exception {
		File home = new File(System.getProperty("user.home"));
		home.mkdirs();
		// Both archives on the card are equal, so the applet offers the edit at once instead of
		// warning that the configuration is out of date.
		write(new File(tmp.card, "last_vmconfig.zip"), "live\n");
		write(new File(tmp.card, "vmpro/vmconfig.zip"), "live\n");
		LaunchClientApplet applet = open(new LaunchClientApplet(), params("vmpro-offline.params"));
		assertTrue(waitForPage("[\"Yes\",\"No\"]").contains("The voicemail configuration of 127.0.0.1 is 0"));
		applet.buttonPressed("Yes");
		assertTrue(waitForPage("this.deleteApplet(\"launcher\")").contains("The voicemail configuration was saved and made live."));
		// The client's edit must be appended to the live archive, and the temporary copies under
		// the home folder must be removed.
		assertEquals("live\nedited in the voicemail client\n", read(new File(tmp.card, "last_vmconfig.zip")));
		assertFalse(new File(home, "tempvmproinput/vmconfig.zip").exists());
		assertFalse(new File(home, "tempvmprooutput/vmconfig.zip").exists());
		assertFalse(new File(home, "tempvmproinput/vmconfig.zip.xml").exists());
		assertFalse(new File(home, "tempvmproinput/vmanswer.txt").exists());
	}

	@Test
	public void vmproOfflineOutOfSyncEditsTheSavedConfigurationThenSyncsAndMakesTheEditLive() throws Exception {
		new File(System.getProperty("user.home")).mkdirs();
		write(new File(tmp.card, "last_vmconfig.zip"), "live\n");
		// The device's archive differs from last_vmconfig.zip, so the applet first warns that the
		// configuration is out of date.
		write(new File(tmp.card, "vmpro/vmconfig.zip"), "changed on the device\n");
		LaunchClientApplet applet = open(new LaunchClientApplet(), params("vmpro-offline.params"));
		assertTrue(waitForPage("[\"Yes\",\"No\"]").contains("is out of date"));
		clearPage();
		// Declining brings the same question back, which is why the page was cleared just before.
		applet.buttonPressed("No");
		assertTrue(waitForPage("[\"Yes\",\"No\"]").contains("is out of date"));
		applet.buttonPressed("Yes");
		assertTrue(waitForPage("this.deleteApplet(\"launcher\")").contains("The voicemail configuration was saved and made live."));
		// The edit replaces both archives, not just the saved one.
		assertEquals("edited in the voicemail client\n", read(new File(tmp.card, "last_vmconfig.zip")));
		assertEquals("edited in the voicemail client\n", read(new File(tmp.card, "vmpro/vmconfig.zip")));
	}

	@Test
	public void wrongApplicationMissingLoginOrOlderClientShowTheirMessage() throws Exception {
		open(new LaunchClientApplet(), params("manager.params", "application", "Fax"));
		// Each dialog script ends with its button list, so waiting for ']' waits for the dialog.
		assertTrue(waitForPage("]").contains("\"Error\",\"The application type is not recognized.\""));
		clearPage();
		open(new LaunchClientApplet(), params("manager.params", "username", null));
		assertTrue(waitForPage("]").contains("\"Error\",\"The login parameters are missing.\""));
		clearPage();
		LaunchClientApplet applet = open(new LaunchClientApplet(), params("vmpro.params", "clientVersion", "12.0.0.0"));
		assertTrue(waitForPage("]").contains("\"Warning\",\"The voicemail client 11.1.3.0 is installed, version 12.0.0.0 is required. Download it from "
				+ "<a href=&quot/WebManagement/ws/filesys/applications?ipaddress=127.0.0.1&application=VmPro-Client&quot target=&quot_blank&quot> download page</a>\""
				+ ",\"launcher\",[\"Continue anyway\",\"Close\"])"));
		// Continue anyway still launches the client.
		applet.buttonPressed("Continue anyway");
		waitForPage("this.deleteApplet(\"launcher\")");
		assertTrue(launched().contains("VoicemailPro.exe\" /UNIT:127.0.0.1"));
	}
}
