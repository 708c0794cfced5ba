/*
 * Reruns every inherited backup, restore and upgrade test with this package's BackupRestoreApplet,
 * replacing only the upgrade test's assertions.
 */
package com.jaltatia.webmanagement.applet.upgrade;

import static com.jaltatia.webmanagement.applet.PageDriver.read;
import static org.junit.Assert.assertEquals;

import java.applet.Applet;
import java.io.File;

import org.junit.Test;

/** The same operations through applet.upgrade's BackupRestoreApplet, which swaps no edition binary. */
public class UpgradePackageBackupRestoreAppletTest extends com.jaltatia.webmanagement.applet.BackupRestoreAppletTest {

	@Override
	protected Applet newApplet() {
		return new BackupRestoreApplet();
	}

	@Test
	@Override
	public void upgradeUploadsOnlyTheChangedFilesWithTheEditionBinaryAndRestoresThePackage() throws Exception {
		// The inherited steps still require the completion message and an untouched same.txt.
		upgrade();
		File primary = new File(tmp.card, "SYSTEM/PRIMARY/Common/system/primary");
		// Both binaries end up on the card with their package contents, unlike in the parent test.
		assertEquals("plain", read(new File(primary, "ip500v2.bin")));
		assertEquals("basic", read(new File(primary, "ip500v2_be.bin")));
	}
}
