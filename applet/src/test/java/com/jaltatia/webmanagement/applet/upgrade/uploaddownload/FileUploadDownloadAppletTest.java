/*
 * Drives the upload and download applets against the device's card. Upload sends one chosen file
 * into the card's uploads folder, and download fetches the files named by the params into a chosen
 * folder.
 */
package com.jaltatia.webmanagement.applet.upgrade.uploaddownload;

import static com.jaltatia.webmanagement.applet.PageDriver.choose;
import static com.jaltatia.webmanagement.applet.PageDriver.open;
import static com.jaltatia.webmanagement.applet.PageDriver.params;
import static com.jaltatia.webmanagement.applet.PageDriver.read;
import static com.jaltatia.webmanagement.applet.PageDriver.start;
import static com.jaltatia.webmanagement.applet.PageDriver.write;
import static org.junit.Assert.assertEquals;

import com.jaltatia.webmanagement.applet.PageDriver.Device;

import java.applet.Applet;
import java.io.File;

import org.junit.ClassRule;
import org.junit.Test;

public class FileUploadDownloadAppletTest {

	@ClassRule
	public static Device tmp = new Device();

	@Test
	public void uploadPutsTheChosenFileInTheDeviceFolder() throws Exception {
		Applet applet = open(new FileUploadApplet(), params("upload.params"));
		// Pressing start before choosing a file only reports that no path is set.
		assertEquals("Path Not Selected...", start(applet));
		// write returns the file it made, which is then chosen as the upload.
		choose(applet, write(new File(tmp.newFolder(), "greeting.wav"), "RIFF bytes"));
		assertEquals("Upload Completed...Ready to upload another file", start(applet));
		assertEquals("RIFF bytes", read(new File(tmp.card, "uploads/greeting.wav")));
	}

	@Test
	public void downloadBringsEachNamedFileIntoTheFolderAndFailsOnAnAbsentOne() throws Exception {
		write(new File(tmp.card, "uploads/a.txt"), "first");
		write(new File(tmp.card, "uploads/b.txt"), "second");
		File folder = tmp.newFolder();
		Applet applet = open(new FileDownloadApplet(), params("download.params"));
		choose(applet, folder);
		assertEquals("Download Completed.Please check files at above Path", start(applet));
		assertEquals("first", read(new File(folder, "a.txt")));
		assertEquals("second", read(new File(folder, "b.txt")));
		// The filename parameter is replaced with one naming a file that is not on the card.
		applet = open(new FileDownloadApplet(), params("download.params", "filename", "A:\\uploads\\________absent.txt"));
		choose(applet, folder);
		// The absent file ends the download as failed.
		assertEquals("File Download Failed...", start(applet));
	}
}
