package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;

/**
 * An ad: a link showing the ad text that lets the platform open the ad's
 * URL, then hands back to the listener, if any.
 */
public final class Ad extends LinkItem {
    public static boolean adsDisabled;
    public static String userAgent = "MesaInfoBooth MIDP-2.0/CLDC-1.1";

    public ExitHandler listener;

    public Ad(String text, String url) {
        super(text, url);
    }

    public void commandAction(Command command, Item item) {
        super.commandAction(command, item);
        if (command == defaultCommand && listener != null) {
            listener.quit();
        }
    }
}
