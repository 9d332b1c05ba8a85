/*
 * Stand-in for the phone's PIM API (JSR 75), which no registry serves and
 * MicroEmulator 2.0.4 lacks: a list of personal information entries.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items();

    void close();
}
