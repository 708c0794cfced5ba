/*
 * Checks that parsing a delta inventory joins urlPath and each entry's fNm into one name, keeps dT
 * as the time stamp, and skips an entry without fNm.
 */
package com.jaltatia.webmanagement.applet.upgrade;

import static org.junit.Assert.assertEquals;

import com.jaltatia.webmanagement.applet.UpgradeDTO;

import java.util.List;

import org.junit.Test;

public class WebServiceResponseParserTest {

	@Test
	public void deltaInventoryGivesPrefixedNamesWithTimeStampsAndDropsEntriesWithoutName() {
		String delta = "<response status=\"1\"><entrySet>\n <urlPath>/Common/system/primary</urlPath>\n"
				+ " <entry>\n  <fNm>ip500v2.bin</fNm>\n  <dT>1700000000</dT>\n </entry>\n"
				+ " <entry>\n  <dT>1700000001</dT>\n </entry>\n"
				+ "</entrySet></response>";
		List<UpgradeDTO> list = new WebServiceResponseParser().parseDeltaInvResponse(delta);
		// Only one of the two entries has a name.
		assertEquals(1, list.size());
		assertEquals("/Common/system/primary/ip500v2.bin", list.get(0).getFileName());
		assertEquals("1700000000", list.get(0).getTimeStamp());
	}
}
