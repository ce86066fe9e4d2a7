/*
 * Runs the SMS demo MIDlet in the emulator. One test walks from its canvas through the demo form
 * to the payment screen and back; the other builds payment screens directly and records what the
 * callback reports for each command. Methods run in name order, so the walk, which needs the
 * MIDlet's first screen, comes first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

@RunWith(EmulatorRunner.class)
@EmulatorRunner.Midlet("unnamed.SMSPackDemoMIDlet")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SMSPackDemoMIDletTest {

	private final Vector results = new Vector();

	/**
	 * Collects each payment result in order; pay clears the list before each screen.
	 */
	private final PayCallback recorder = new PayCallback() {
		public void onPayResult(boolean paid) {
			results.addElement(Boolean.valueOf(paid));
		}
	};

	@Test
	public void demoKeyShowsFormAndBuyingGoesBackToIt() throws Exception {
		assertTrue(EmulatorRunner.waitFor(GameCanvas.class) instanceof GameCanvas);
		// Key 5 on the canvas opens the demo form, whose first item shows the service address.
		EmulatorRunner.key(Canvas.KEY_NUM5);
		Form form = (Form) EmulatorRunner.waitFor(Form.class);
		assertTrue(((StringItem) form.get(0)).getText().startsWith("smsc:"));

		EmulatorRunner.command("购买道具");
		PaymentScreen payment = (PaymentScreen) EmulatorRunner.waitFor(PaymentScreen.class);
		assertEquals("【道具名称或产品名称】", payment.getTitle());
		assertEquals("本次购买需支付4元，由短信扣费。", ((StringItem) payment.get(3)).getText());

		EmulatorRunner.command("确定");
		// The switch back happens on the emulator's thread, so this polls for up to five seconds.
		for (int i = 0; i < 100 && EmulatorRunner.current() != form; i++) {
			Thread.sleep(50);
		}
		assertSame(form, EmulatorRunner.current());
	}

	@Test
	public void paymentConfirmIsPaidOnlyWhenTheServiceDelivers() throws Exception {
		Form back = new Form("back");
		// Before delivery is switched on, confirming reports false and still returns to the given
		// screen.
		assertEquals(Boolean.FALSE, pay(back, "确定"));
		assertSame(back, EmulatorRunner.current());
		assertEquals(Boolean.FALSE, pay(back, "返回"));

		// The returned list is the sent messages; the finally switches delivery off again so later
		// tests find it off.
		Vector sent = EmulatorRunner.deliverSms(true);
		try {
			assertEquals(Boolean.TRUE, pay(back, "确定"));
			// The message goes to the payment's charge number with the order text that SmsBilling
			// builds for these ids at price 4.
			assertEquals("sms://00000000:000401" + "001001" + "01" + "101" + "01", sent.lastElement());
		} finally {
			EmulatorRunner.deliverSms(false);
		}
	}

	/**
	 * Shows a payment screen for fixed ids at price 4, fires command, and waits until the callback
	 * has reported and back is current. firstElement throws if no result arrived within five
	 * seconds.
	 */
	private Object pay(Form back, String command) throws Exception {
		results.removeAllElements();
		PaymentScreen screen = new PaymentScreen(EmulatorRunner.midlet(), back, "001", "001", "01", "101", 4, "item", "text", "010-00000000");
		screen.setCallback(recorder);
		javax.microedition.lcdui.Display.getDisplay(EmulatorRunner.midlet()).setCurrent(screen);
		EmulatorRunner.waitFor(PaymentScreen.class);
		EmulatorRunner.command(command);
		for (int i = 0; i < 100 && (results.isEmpty() || EmulatorRunner.current() != back); i++) {
			Thread.sleep(50);
		}
		return results.firstElement();
	}
}
