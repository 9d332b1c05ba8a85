/*
 * Stand-in for the phone's PIM API (JSR 75), which no registry serves and
 * MicroEmulator 2.0.4 lacks. The contacts are read from a text file, the
 * system property mesa.contacts or stubs/data/contacts.txt: one contact a
 * line, "Given Family|mobile:NUMBER|home:NUMBER...", with nothing before the
 * first "|" for a contact that has no name.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private PIM() {
    }

    public static PIM getInstance() {
        return new PIM();
    }

    public PIMList openPIMList(int type, int mode) throws IOException {
        final Vector contacts = new Vector();
        String file = System.getProperty("mesa.contacts", "stubs/data/contacts.txt");
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                StringTokenizer st = new StringTokenizer(line, "|");
                if (!st.hasMoreTokens()) {
                    continue;
                }
                Contact contact = new Contact(line.startsWith("|") ? null : st.nextToken().trim().split(" "));
                while (st.hasMoreTokens()) {
                    String number = st.nextToken().trim();
                    int colon = number.indexOf(':');
                    contact.addNumber(number.substring(colon + 1),
                            number.startsWith("mobile") ? Contact.ATTR_MOBILE : Contact.ATTR_HOME);
                }
                contacts.addElement(contact);
            }
        } finally {
            in.close();
        }
        return new ContactList() {
            public Enumeration items() {
                return contacts.elements();
            }

            public void close() {
            }
        };
    }
}
