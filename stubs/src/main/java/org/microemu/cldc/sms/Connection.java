package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone network: MicroEmulator opens "sms://" through this class. Sending a text
 * message writes the recipient and the text to standard output, so a run can read what was sent.
 */
public class Connection implements ClosedConnection, MessageConnection {

    private String recipient;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!name.startsWith("sms://") || name.length() == "sms://".length()) {
            throw new IOException("No recipient in " + name);
        }
        Connection connection = new Connection();
        connection.recipient = name.substring("sms://".length());
        return connection;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) throws IOException {
        if (recipient == null) {
            throw new IOException("Connection is closed");
        }
        System.out.println("SMS to " + recipient + ": " + ((Text) msg).text);
        System.out.flush();
    }

    public void close() {
        recipient = null;
    }

    private static final class Text implements TextMessage {
        private String text = "";

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
