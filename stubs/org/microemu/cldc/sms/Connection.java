/*
 * Stand-in for the SMS service (sending and billing) that this machine cannot reach. MicroEmulator
 * opens "sms://<number>" through the class org.microemu.cldc.sms.Connection, and this one comes
 * ahead of the empty shell in microemu-jsr-120 on the class path. It answers unpaid: send throws an
 * IOException, so no message is delivered and no payment completes. Only a test's own call to
 * setDelivering(true) makes send deliver; delivered messages are kept in sent as "number:text".
 * Receiving and listening are not served.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	public static final Vector sent = new Vector();

	private static boolean delivering;

	private String address;

	public static void setDelivering(boolean deliver) {
		delivering = deliver;
	}

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name;
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String messageAddress) {
		// JSR-120 also allows BINARY_MESSAGE; only text is accepted here.
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("only text messages: " + type);
		}
		Text message = new Text();
		message.setAddress(messageAddress);
		return message;
	}

	public int numberOfSegments(Message message) {
		// Always 1 whatever the text length; JSR-120 counts the segments needed, or 0 if the
		// message cannot be sent.
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("receiving is not served by the SMS stand-in");
	}

	public void send(Message message) throws IOException {
		if (!delivering) {
			throw new IOException("SMS service unavailable: message not sent");
		}
		sent.addElement(message.getAddress() + ":" + ((TextMessage) message).getPayloadText());
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("listening is not served by the SMS stand-in");
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		private String address;
		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String messageAddress) {
			address = messageAddress;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String payload) {
			text = payload;
		}
	}
}
