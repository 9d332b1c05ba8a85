/*
 * Stand-in for the phone's PIM API (JSR 75), which no registry serves and
 * MicroEmulator 2.0.4 lacks: the phone's contacts.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
