/*
 * Stand-in for the phone's SMS sending: MicroEmulator opens "sms://"
 * URLs through this class. It "sends" a text message by writing the
 * recipient and the text to the console and, when the system property
 * mesa.sms.log names a file, appending them there as one line
 * "NUMBER<TAB>TEXT" (line breaks of the text written as \n).
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Characters in one message of a single part, and in each part of a longer one. */
    private static final int SINGLE = 160, PART = 153, MAX_PARTS = 3;

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name.substring(name.indexOf("//") + 2);
        return connection;
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            private String text = "";

            public void setPayloadText(String text) {
                this.text = text == null ? "" : text;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public int numberOfSegments(Message message) {
        int length = ((TextMessage) message).getPayloadText().length();
        int parts = length <= SINGLE ? 1 : (length + PART - 1) / PART;
        return parts > MAX_PARTS ? 0 : parts;
    }

    public void send(Message message) throws IOException {
        String line = address + "\t" + ((TextMessage) message).getPayloadText().replace("\n", "\\n") + "\n";
        System.out.print("SMS to " + line);
        String log = System.getProperty("mesa.sms.log");
        if (log != null) {
            OutputStream out = new FileOutputStream(log, true);
            try {
                out.write(line.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }

    public void close() {
    }
}
