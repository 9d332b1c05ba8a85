/*
 * Stand-in for the phone's Wireless Messaging API (JSR 120), which no
 * registry serves and MicroEmulator 2.0.4 lacks: a text message.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
