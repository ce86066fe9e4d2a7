/*
 * Shows a purchase form built from the item details and the PaymentInfo that SmsBilling creates,
 * and on confirm sends the charge messages on a new thread. Both confirm and back end in finish,
 * which returns to the back screen and then reports the outcome to the callback when one is set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 计费短信支付界面：显示道具、价格和收费提示语，确认后发送 PaymentInfo 指定的计费短信，
 * 然后回到 back。
 *
 * @see SmsBilling
 */
public final class PaymentScreen extends Form implements CommandListener, Runnable {
	private final Command confirmCommand = new Command("确定", Command.OK, 1);
	private final Command backCommand = new Command("返回", Command.BACK, 1);

	private final MIDlet midlet;
	private final Displayable back;
	private final PaymentInfo paymentInfo;
	private PayCallback callback;

	/**
	 * machineId and actionId may be null. Throws IllegalArgumentException when SmsBilling rejects
	 * the ids or the price.
	 */
	public PaymentScreen(MIDlet midlet, Displayable back, String cpId, String gameId, String actionId,
			String machineId, int price, String itemName, String itemDescription, String servicePhone) {
		super(itemName);
		this.midlet = midlet;
		this.back = back;
		// The payment is built before any row is added, since its tip fills the fourth row.
		paymentInfo = SmsBilling.createPayment(cpId, gameId, actionId, machineId, price);
		append(new StringItem("道具名称：", itemName));
		append(new StringItem("道具描述：", itemDescription));
		append(new StringItem("价格：", price + "元"));
		append(new StringItem("", paymentInfo.getTip()));
		append(new StringItem("客服电话：", servicePhone));
		addCommand(confirmCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	public void commandAction(Command c, Displayable d) {
		if (c == confirmCommand) {
			removeCommand(confirmCommand);//发送期间不能重复确认
			// Sending runs off the event thread, because opening a connection and sending a
			// message can block, for example while the platform asks the user to allow it.
			new Thread(this).start();
		} else if (c == backCommand) {
			finish(false);
		}
	}

	/**
	 * Sends the charge message count times; the payment completes only when every one is sent.
	 */
	public void run() {
		// Stays false unless every send returns; with a count of 3 and a failure on the second,
		// one message has already gone out, yet false is reported.
		boolean paid = false;
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + paymentInfo.getChargeNumber());
			for (int i = 0; i < paymentInfo.getCount(); i++) {
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(paymentInfo.getChargeContent());
				connection.send(message);
			}
			paid = true;
		} catch (IOException e) {
			System.out.println("sms: " + e.getMessage());
		} catch (SecurityException e) {
			System.out.println("sms: " + e.getMessage());
		} finally {
			// Null when open itself threw, so only an opened connection is closed; a failing close
			// is ignored and leaves paid as it was.
			if (connection != null) {
				try {
					connection.close();
				} catch (IOException e) {
				}
			}
		}
		finish(paid);
	}

	private void finish(boolean paid) {
		Display.getDisplay(midlet).setCurrent(back);
		if (callback != null) {
			callback.onPayResult(paid);
		}
	}
}
