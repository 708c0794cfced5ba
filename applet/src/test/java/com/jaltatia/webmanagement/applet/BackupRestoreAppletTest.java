/*
 * Runs the backup, restore and upgrade operations of the applet that newApplet returns, against a
 * device that the class rule starts on a scratch memory-card folder. Each test puts files on the
 * card or in a scratch folder, opens the applet with a params file, picks a folder through its
 * file chooser, presses start, and then compares the log text and the resulting files. The upgrade
 * steps sit in a protected helper, so a subclass can rerun them and assert its own results.
 */
package com.jaltatia.webmanagement.applet;

import static com.jaltatia.webmanagement.applet.PageDriver.choose;
import static com.jaltatia.webmanagement.applet.PageDriver.open;
import static com.jaltatia.webmanagement.applet.PageDriver.params;
import static com.jaltatia.webmanagement.applet.PageDriver.read;
import static com.jaltatia.webmanagement.applet.PageDriver.start;
import static com.jaltatia.webmanagement.applet.PageDriver.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.webmanagement.applet.PageDriver.Device;

import java.applet.Applet;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.ClassRule;
import org.junit.Test;

/** The page's three operations through applet.BackupRestoreApplet; applet.upgrade's test reruns them. */
public class BackupRestoreAppletTest {

	/**
	 * One device and card serve every test here, so files one test leaves on the card remain for
	 * the others.
	 */
	@ClassRule
	public static Device tmp = new Device();

	/**
	 * Every applet in these tests comes from here, so a subclass that overrides this method reruns
	 * them all.
	 */
	protected Applet newApplet() {
		return new BackupRestoreApplet();
	}

	@Test
	public void backupCopiesEveryCardFileOfTheBackupImageWithTheSuccessMarker() throws Exception {
		write(new File(tmp.card, "SYSTEM/PRIMARY/config.cfg"), "config");
		write(new File(tmp.card, "SYSTEM/PRIMARY/CONFIG/users.xml"), "<users/>");
		File folder = tmp.newFolder();
		Applet applet = open(newApplet(), params("backup.params"));
		choose(applet, folder);
		// start waits up to a minute for the start button to be enabled again, so the log holds
		// the finished operation's message.
		assertEquals("Local Backup Completed", start(applet));
		assertEquals("config", read(new File(folder, "SYSTEM/BACKUP/config.cfg")));
		assertEquals("<users/>", read(new File(folder, "SYSTEM/BACKUP/CONFIG/users.xml")));
		assertTrue(new File(folder, "SYSTEM/BACKUP/successbckup.txt").isFile());
	}

	@Test
	public void restorePutsTheBackedUpFolderBackOnTheCard() throws Exception {
		File folder = tmp.newFolder();
		write(new File(folder, "payload.xml"), "<payload><entrySet><tgtPath>SYSTEM\\BACKUP</tgtPath>"
				+ "<entry><fileName>config.cfg</fileName></entry><entry><fileName>CONFIG\\users.xml</fileName></entry></entrySet></payload>");
		write(new File(folder, "SYSTEM/BACKUP/config.cfg"), "saved config");
		write(new File(folder, "SYSTEM/BACKUP/CONFIG/users.xml"), "<saved/>");
		write(new File(folder, "SYSTEM/BACKUP/successbckup.txt"), "done");
		// This differs from the saved copy, so the assertion after start passes only if restore
		// overwrote it.
		write(new File(tmp.card, "SYSTEM/PRIMARY/config.cfg"), "changed since");
		Applet applet = open(newApplet(), params("restore.params"));
		choose(applet, folder);
		assertEquals("Restore Completed", start(applet));
		assertEquals("saved config", read(new File(tmp.card, "SYSTEM/PRIMARY/config.cfg")));
		assertEquals("<saved/>", read(new File(tmp.card, "SYSTEM/PRIMARY/CONFIG/users.xml")));
		assertEquals("saved config", read(new File(tmp.card, "SYSTEM/BACKUP/config.cfg")));
	}

	/**
	 * Upgrades from a package of the three binaries and a file that is installed already, and
	 * returns the package folder.
	 */
	protected File upgrade() throws Exception {
		File pack = tmp.newFolder();
		write(new File(pack, "UpPackInv.xml"), "<inventory><entrySet>\n<urlPath>/Common/system/primary</urlPath>\n"
				+ "<entry>\n<fNm>ip500v2.bin</fNm>\n<dT>1700000000</dT>\n</entry>\n"
				+ "<entry>\n<fNm>ip500v2_be.bin</fNm>\n<dT>1700000000</dT>\n</entry>\n"
				+ "<entry>\n<fNm>ip500v2_se.bin</fNm>\n<dT>1700000000</dT>\n</entry>\n"
				+ "<entry>\n<fNm>same.txt</fNm>\n<dT>1600000000</dT>\n</entry>\n</entrySet></inventory>");
		write(new File(pack, "Common/system/primary/ip500v2.bin"), "plain");
		write(new File(pack, "Common/system/primary/ip500v2_be.bin"), "basic");
		write(new File(pack, "Common/system/primary/ip500v2_se.bin"), "standard");
		write(new File(pack, "Common/system/primary/same.txt"), "package copy");
		// The card's same.txt gets a last-modified time matching its entry's dT at millisecond
		// scale, and it must stay unchanged after the upgrade.
		write(new File(tmp.card, "SYSTEM/PRIMARY/Common/system/primary/same.txt"), "installed").setLastModified(1600000000000L);
		Applet applet = open(newApplet(), params("upgrade.params"));
		choose(applet, pack);
		assertEquals("Upgrade Completed", start(applet));
		assertEquals("installed", read(new File(tmp.card, "SYSTEM/PRIMARY/Common/system/primary/same.txt")));
		return pack;
	}

	@Test
	public void upgradeUploadsOnlyTheChangedFilesWithTheEditionBinaryAndRestoresThePackage() throws Exception {
		File pack = upgrade();
		File primary = new File(tmp.card, "SYSTEM/PRIMARY/Common/system/primary");
		// The card's ip500v2.bin must hold the _be binary's content, and the _be file itself must
		// not be uploaded.
		assertEquals("basic", read(new File(primary, "ip500v2.bin")));
		assertEquals("standard", read(new File(primary, "ip500v2_se.bin")));
		assertFalse(new File(primary, "ip500v2_be.bin").exists());
		// Afterwards the package folder must hold its original files again, with no
		// webmanager_temp folder left.
		assertEquals("plain", read(new File(pack, "Common/system/primary/ip500v2.bin")));
		assertEquals("basic", read(new File(pack, "Common/system/primary/ip500v2_be.bin")));
		assertFalse(new File(pack, "Common/system/primary/webmanager_temp").exists());
	}

	@Test
	public void startWithoutFolderOrMarkerOrWithAnEntryOutsideOrAWrongPasswordShowsTheFailure() throws Exception {
		// This applet serves the next three cases, each choosing a new folder before starting
		// again.
		Applet applet = open(newApplet(), params("restore.params"));
		assertEquals("Path Not Selected...", start(applet));
		choose(applet, tmp.newFolder());
		// An empty folder lacks SYSTEM/BACKUP/successbckup.txt.
		assertEquals("Restore Failed Incomplete backup, the success marker is missing", start(applet));
		File folder = tmp.newFolder();
		write(new File(folder, "SYSTEM/BACKUP/successbckup.txt"), "done");
		// The entry climbs three levels above tgtPath; the expected message shows it with slashes
		// in place of backslashes.
		write(new File(folder, "payload.xml"), "<payload><entrySet><tgtPath>SYSTEM\\BACKUP</tgtPath>"
				+ "<entry><fileName>..\\..\\..\\outside.txt</fileName></entry></entrySet></payload>");
		choose(applet, folder);
		assertEquals("Restore Failed Uploading failed SYSTEM/BACKUP/../../../outside.txt", start(applet));
		// A wrong upassword makes the device refuse the login, and its HTTP status ends the log.
		applet = open(newApplet(), params("backup.params", "upassword", "wrong"));
		choose(applet, tmp.newFolder());
		assertEquals("Local Backup Failed 401:Unauthorized", start(applet));
	}

	@Test
	public void failuresOnTheDeviceOrAnUntrustedDeviceEndTheOperationAsFailed() throws Exception {
		// Without the card's SYSTEM folder the device fails the backup, and the restores below
		// also fail while it is gone.
		FileUtils.deleteDirectory(new File(tmp.card, "SYSTEM"));
		Applet applet = open(newApplet(), params("backup.params"));
		choose(applet, tmp.newFolder());
		assertEquals("Local Backup Failed Memory card backup failed", start(applet));
		File folder = tmp.newFolder();
		write(new File(folder, "SYSTEM/BACKUP/successbckup.txt"), "done");
		write(new File(folder, "payload.xml"), "<payload><entrySet><tgtPath>SYSTEM\\BACKUP</tgtPath></entrySet></payload>");
		applet = open(newApplet(), params("restore.params"));
		choose(applet, folder);
		assertEquals("Restore Failed Memory card restore failed", start(applet));
		write(new File(folder, "payload.xml"), "<payload><entrySet><tgtPath>SYSTEM\\PRIMARY</tgtPath>"
				+ "<entry><fileName>config.cfg</fileName></entry></entrySet></payload>");
		write(new File(folder, "SYSTEM/PRIMARY/config.cfg"), "config");
		assertEquals("Restore Failed Memory card restore failed", start(applet));
		// Rebuild a readable card, so the certificate check is the only cause left for failure.
		FileUtils.deleteDirectory(new File(tmp.card, "SYSTEM"));
		write(new File(tmp.card, "SYSTEM/PRIMARY/config.cfg"), "config");
		// a PC that trusts the usual authorities, but not the device's certificate
		String trustStore = System.getProperty("javax.net.ssl.trustStore");
		System.setProperty("javax.net.ssl.trustStore", System.getProperty("java.home") + "/lib/security/cacerts");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		try {
			applet = open(newApplet(), params("backup.params"));
			choose(applet, tmp.newFolder());
			// Only the prefix is fixed; the TLS error text follows it.
			assertTrue(start(applet).startsWith("Local Backup Failed PKIX path building failed"));
		} finally {
			// Put the trust store path back, so later tests in this JVM reach the device again.
			System.setProperty("javax.net.ssl.trustStore", trustStore);
			System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		}
	}
}
