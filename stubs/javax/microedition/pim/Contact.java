/*
 * Stand-in for the phone's PIM API (JSR 75), which no registry serves and
 * MicroEmulator 2.0.4 lacks: one contact, with its name parts (if it has a
 * name) and phone numbers, each number flagged mobile or home.
 */
package javax.microedition.pim;

import java.util.Vector;

public class Contact {
    public static final int NAME = 1;
    public static final int TEL = 2;
    public static final int ATTR_HOME = 1;
    public static final int ATTR_MOBILE = 2;

    private String[] names;
    private Vector numbers = new Vector();
    private Vector attributes = new Vector();

    Contact(String[] names) {
        this.names = names;
    }

    void addNumber(String number, int attribute) {
        numbers.addElement(number);
        attributes.addElement(new Integer(attribute));
    }

    /** As on a phone, asking for a value the contact doesn't have throws. */
    public String[] getStringArray(int field, int index) {
        if (field != NAME || index != 0 || names == null) {
            throw new IndexOutOfBoundsException("no name " + index);
        }
        return names;
    }

    public int countValues(int field) {
        return field == TEL ? numbers.size() : field == NAME && names != null ? 1 : 0;
    }

    public int getAttributes(int field, int index) {
        return ((Integer) attributes.elementAt(index)).intValue();
    }

    public String getString(int field, int index) {
        return (String) numbers.elementAt(index);
    }
}
