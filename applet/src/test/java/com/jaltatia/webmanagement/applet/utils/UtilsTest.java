/*
 * Checks that Utils.readXMLResponse finds a tag's value in a response file even when that tag ends
 * beyond the first 1024 bytes.
 */
package com.jaltatia.webmanagement.applet.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readXMLResponseFindsATagThatEndsAfterTheFirstKilobyteOfTheFile() throws Exception {
		StringBuilder response = new StringBuilder("<response status=\"1\"><data><file><fileName>");
		// Padding to 1010 ASCII characters puts 2048 at bytes 1031 to 1034, so </fileSize> ends
		// 1046 bytes into the file.
		while (response.length() < 1010) {
			response.append("x");
		}
		response.append("</fileName><fileSize>2048</fileSize></file></data></response>");
		File file = tmp.newFile();
		Files.write(file.toPath(), response.toString().getBytes("UTF-8"));
		assertEquals("2048", Utils.readXMLResponse(file, "", "<fileSize>"));
	}
}
