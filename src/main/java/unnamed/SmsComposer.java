/*
 * Collects SMS recipients and a message body, then sends the text to each recipient. A typed
 * number and a multiple-choice list of contacts' mobile numbers are the recipients; the list is
 * filled on a background thread. Next requires at least one recipient and opens a body text box,
 * prefilled with the constructor's message. Send starts a thread that sends one message per
 * recipient, and closes both screens at once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsComposer
extends Form
implements CommandListener {

	private String message;

	/**
	 * Each append to contacts is paired with one addElement here, so choice index i maps to
	 * element i of this vector.
	 */
	private Vector phoneNumbers = new Vector();
	private TextBox bodyBox;
	private TextField toField;
	private ChoiceGroup contacts;

	private Command sendCommand = new Command("Send", Command.SCREEN, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command nextCommand = new Command("Next", Command.SCREEN, 2);

	public SmsComposer() {
		this("");
	}

	public SmsComposer(String message) {
		super("Send SMS");

		this.message = message;

		toField = new TextField("To:", null, 20, TextField.PHONENUMBER);
		append(toField);

		addCommand(backCommand);
		addCommand(nextCommand);

		setCommandListener(this);

		new Thread(new Runnable() {

			public final void run() {
				contacts = new ChoiceGroup("Contacts:", Choice.MULTIPLE);

				ContactList contactList = null;
				try {
					PIM pim = PIM.getInstance();
					contactList = (ContactList)pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
					Enumeration entries = contactList.items();

					while (entries.hasMoreElements()) {
						Contact contact = (Contact)entries.nextElement();

						String contactName;
						StringBuffer sb = new StringBuffer();

						// The name pieces that are present are joined with single spaces, and null
						// pieces are skipped; if nothing is left, the number itself is shown.
						String[] names = null;
						if (contact.countValues(Contact.NAME) > 0) {
							names = contact.getStringArray(Contact.NAME, 0);
						}

						if (names != null) {
							for (int i = 0; i < names.length; ++i) {
								if (names[i] != null) {
									sb.append(' ');
									sb.append(names[i]);
								}
							}
						}

						contactName = sb.toString().trim();

						int phoneCount = contact.countValues(Contact.TEL);

						for (int i = 0; i < phoneCount; ++i) {
							// Only numbers flagged as mobile are offered.
							if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_MOBILE) == 0) {
								continue;
							}

							String phoneNumber = contact.getString(Contact.TEL, i).trim();

							phoneNumbers.addElement(phoneNumber);

							if (contactName.length() > 0) {
								contacts.append(contactName, null);
							}
							else {
								contacts.append(phoneNumber, null);
							}
						}
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					if (contactList != null) {
						try {
							contactList.close();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// The list and its label are added only when at least one mobile number was found.
				if (contacts.size() > 0) {
					append("and/or select");
					append(contacts);
				}
			}

		}).start();
	}

	public final boolean sendMessages() {
		MessageConnection conn = null;

		try {
			// Index -1 stands for the typed number; indexes 0 and up are the contact choices.
			for (int i = -1; i < contacts.size(); ++i) {
				String s = "sms://+";
				if (i < 0) {
					if (toField.getString().trim().length() > 0) {
						s = "sms://+" + toField.getString().trim();
					}
					else {
						continue;
					}
				}
				else if (contacts.isSelected(i)) {
					s = "sms://+" + phoneNumbers.elementAt(i);
				}
				else {
					continue;
				}

				conn = (MessageConnection)Connector.open(s);

				TextMessage msg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
				msg.setPayloadText(bodyBox.getString());

				// A segment count of 0 means the message cannot be sent at all, so sending stops
				// and false is returned.
				int segm = conn.numberOfSegments(msg);
				if (segm == 0) {
					Alert al = new Alert("Error", "Message is too long!", null, AlertType.ERROR);
					al.setTimeout(5000);
					ScreenManager.showAlert(al);
					conn.close();
					return false;
				}
				else {
					conn.send(msg);
					conn.close();
					// Cleared after a successful close so the finally block does not close it
					// again; recipients sent before a failure are not undone.
					conn = null;
				}
			}

			return true;
		}
		catch (Exception e) {
			e.printStackTrace();

			Alert al = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
			al.setTimeout(5000);
			ScreenManager.showAlert(al);
		}
		finally {
			if (conn != null) {
				try {
					conn.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public final void commandAction(Command c, Displayable d){
		if (c == backCommand) {
			ScreenManager.popScreen();
		}
		else if (c == nextCommand) {
			boolean hasRecipient = false;

			// A typed number is enough; otherwise at least one contact must be selected.
			if (toField.getString().trim().length() > 0) {
				hasRecipient = true;
			}
			else {
				for (int i = 0; i < contacts.size(); ++i) {
					if (contacts.isSelected(i)) {
						hasRecipient = true;
						break;
					}
				}
			}

			if (hasRecipient) {
				if (bodyBox == null) {
					// The box is built once and reused; its capacity is at least 2048, or twice
					// the message length, e.g. 1500 characters gives 3000.
					bodyBox = new TextBox("Message Body", message, Math.max(2 * message.length(), 2048), TextField.ANY);

					bodyBox.addCommand(backCommand);
					bodyBox.addCommand(sendCommand);

					bodyBox.setCommandListener(this);
				}

				ScreenManager.pushScreen(bodyBox);
			}
		}
		else if (c == sendCommand) {
			(new Thread(new Runnable() {

				public final void run() {
					sendMessages();
				}
	
			})).start();

			// The two pops remove the body box and this form while the send thread keeps running.
			ScreenManager.popScreen();
			ScreenManager.popScreen();
		}
	}

}
