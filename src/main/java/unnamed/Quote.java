/*
 * Plain holder for a condition text, day, icon and integer low and high.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Quote {
    public String conditionText;
    public String day;
    public Image icon;
    public int low;
    public int high;
}
