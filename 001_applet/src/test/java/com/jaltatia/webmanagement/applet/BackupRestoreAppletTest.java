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

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.DeviceStandIn;

public class BackupRestoreAppletTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static File card;
	static DeviceStandIn device;

	@BeforeClass
	public static void startDevice() throws Exception {
		card = tmp.newFolder("card");
		device = DeviceStandIn.start(card, "Administrator", "secret");
	}

	@AfterClass
	public static void stopDevice() throws Exception {
		device.stop();
	}

	@Test
	public void backupCopiesEveryCardFileOfTheBackupImageWithTheSuccessMarker() throws Exception {
		write(new File(card, "SYSTEM/PRIMARY/config.cfg"), "config");
		write(new File(card, "SYSTEM/PRIMARY/CONFIG/users.xml"), "<users/>");
		File folder = tmp.newFolder();
		BackupRestoreApplet applet = open(new BackupRestoreApplet(), params("backup.params"));
		choose(applet, folder);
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
		write(new File(card, "SYSTEM/PRIMARY/config.cfg"), "changed since");
		BackupRestoreApplet applet = open(new BackupRestoreApplet(), params("restore.params"));
		choose(applet, folder);
		assertEquals("Restore Completed", start(applet));
		assertEquals("saved config", read(new File(card, "SYSTEM/PRIMARY/config.cfg")));
		assertEquals("<saved/>", read(new File(card, "SYSTEM/PRIMARY/CONFIG/users.xml")));
		assertEquals("saved config", read(new File(card, "SYSTEM/BACKUP/config.cfg")));
	}

	@Test
	public void upgradeUploadsOnlyTheChangedFilesWithTheEditionBinaryAndRestoresThePackage() throws Exception {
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
		File installed = write(new File(card, "SYSTEM/PRIMARY/Common/system/primary/same.txt"), "installed");
		installed.setLastModified(1600000000000L);
		BackupRestoreApplet applet = open(new BackupRestoreApplet(), params("upgrade.params"));
		choose(applet, pack);
		assertEquals("Upgrade Completed", start(applet));
		File primary = new File(card, "SYSTEM/PRIMARY/Common/system/primary");
		assertEquals("basic", read(new File(primary, "ip500v2.bin")));
		assertEquals("standard", read(new File(primary, "ip500v2_se.bin")));
		assertFalse(new File(primary, "ip500v2_be.bin").exists());
		assertEquals("installed", read(installed));
		assertEquals("plain", read(new File(pack, "Common/system/primary/ip500v2.bin")));
		assertEquals("basic", read(new File(pack, "Common/system/primary/ip500v2_be.bin")));
		assertFalse(new File(pack, "Common/system/primary/webmanager_temp").exists());
	}

	@Test
	public void startWithoutFolderOrMarkerOrWithWrongPasswordShowsTheFailure() throws Exception {
		BackupRestoreApplet applet = open(new BackupRestoreApplet(), params("restore.params"));
		assertEquals("Path Not Selected...", start(applet));
		choose(applet, tmp.newFolder());
		assertEquals("Restore Failed Incomplete backup, the success marker is missing", start(applet));
		applet = open(new BackupRestoreApplet(), params("backup.params", "upassword", "wrong"));
		choose(applet, tmp.newFolder());
		assertEquals("Local Backup Failed 401:Unauthorized", start(applet));
	}
}
