/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no
 * registry serves and MicroEmulator 2.0.4 lacks: the connection that
 * Connector.open("sms://+NUMBER") returns.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    int numberOfSegments(Message message);

    void send(Message message) throws IOException;
}
