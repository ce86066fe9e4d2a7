package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * The game's SMS connection, opened through the device's messaging API (javax.wireless.messaging).
 */
public final class MessageBox
{
    private Callback callback;

    private Connection connection;

    /**
     * Throws ClassNotFoundException when the device has no messaging API.
     */
    public MessageBox(Callback callback) throws ClassNotFoundException
    {
        // Looking the class up by name makes a device without the API fail here rather than at
        // first use of the class.
        Class.forName("javax.wireless.messaging.MessageConnection");
        this.callback = callback;
    }

    /**
     * Opens url, such as "sms://". A connection that cannot be opened is reported to the callback
     * as a message to url that was not sent.
     */
    public final void open(String url)
    {
        try
        {
            connection = Connector.open(url);
        }
        catch (IOException e)
        {
            // The failed open is reported with an empty message text.
            callback.onSent(url, "", false);
        }
    }
}
