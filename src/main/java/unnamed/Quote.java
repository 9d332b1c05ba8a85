package unnamed;

import javax.microedition.lcdui.Image;

public final class Quote {
    public String symbol;
    public String name;
    public Image icon;
    public int type;
    public int market;
}
