/*
 * Checks the argument rules of createPayment and the order text it builds. Ids must be digit
 * strings of fixed length, the price must be even, in range, and have a channel, and the content
 * joins price, ids and a closing field in fixed widths. A flag in the config file switches the ids
 * part to a short code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("unnamed.SMSPackDemoMIDlet")
public class SmsBillingTest {

	@Test
	public void rejectsBadIdsAndPrices() {
		// Each row breaks one field: a null, short or non-digit cp id, a long game id, a one-digit
		// action id, a two-digit machine id.
		String[][] ids = { { null, "001", "01", "101" }, { "01", "001", "01", "101" }, { "0a1", "001", "01", "101" },
				{ "001", "0011", "01", "101" }, { "001", "001", "1", "101" }, { "001", "001", "01", "10" } };
		for (int i = 0; i < ids.length; i++) {
			assertRejected(ids[i][0], ids[i][1], ids[i][2], ids[i][3], 4);
		}
		// Zero and 32 fall outside the range, and 3 is odd.
		assertRejected("001", "001", "01", "101", 0);
		assertRejected("001", "001", "01", "101", 32);
		assertRejected("001", "001", "01", "101", 3);
		// even and in range, but no channel at that price
		assertRejected("001", "001", "01", "101", 6);
	}

	private static void assertRejected(String cpId, String gameId, String actionId, String machineId, int price) {
		try {
			SmsBilling.createPayment(cpId, gameId, actionId, machineId, price);
			fail("accepted " + cpId + "/" + gameId + "/" + actionId + "/" + machineId + " at " + price);
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void buildsTheLongOrderForThePricesChannel() {
		PaymentInfo info = SmsBilling.createPayment("001", "001", "01", "101", 4);
		assertEquals("00000000", info.getChargeNumber());
		// The first field follows the price (000401 at 4, 000201 at 2), then cp and game ids,
		// action, machine, and a closing 01.
		assertEquals("000401" + "001001" + "01" + "101" + "01", info.getChargeContent());
		assertEquals("本次购买需支付4元，由短信扣费。", info.getTip());
		assertEquals(4, info.getPrice());
		assertEquals(1, info.getCount());
		assertEquals("00000", info.getFreeNumber());
		assertTrue(info.isEnabled());

		// Null action and machine ids are accepted and become zero fields of their widths, 00 and
		// 000.
		PaymentInfo game = SmsBilling.createPayment("406", "098", null, null, 2);
		assertEquals("000201" + "406098" + "00" + "000" + "01", game.getChargeContent());
	}

	@Test
	public void shortCodeConfigAppendsFiveBase62Characters() throws Exception {
		// The config is found on the class path as a plain file so that it can be rewritten in
		// place; the original bytes are kept to restore it.
		File config = new File(ClassLoader.getSystemResource("dcn.bin").toURI());
		byte[] original = Files.readAllBytes(config.toPath());
		try {
			// Only the short-code flag changes; everything else in the file stays as read.
			String text = new String(original, StandardCharsets.UTF_8).replace("DJSMSShortCode3:0", "DJSMSShortCode3:1");
			Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
			// 00100101 = 100101 = 26*62^2 + 2*62 + 33: "Q2X", padded to five
			assertEquals("000401" + "00Q2X", SmsBilling.createPayment("001", "001", "01", "101", 4).getChargeContent());
		} finally {
			// Restored even when the assertion fails, so the flag does not leak into later
			// payments.
			Files.write(config.toPath(), original);
		}
	}
}
