package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * An ad: a hyperlink showing the ad text that lets the platform open the
 * ad's URL.
 */
public final class Ad extends StringItem implements ItemCommandListener {
    public static boolean adsDisabled;
    public static String userAgent = "MesaInfoBooth MIDP-2.0/CLDC-1.1";

    public ExitHandler listener;
    public Command defaultCommand;
    public String url;

    public Ad(String text, String url) {
        super(null, text, Item.HYPERLINK);
        this.url = url;
        defaultCommand = new Command(text, Command.SCREEN, 1);
        setDefaultCommand(defaultCommand);
        setItemCommandListener(this);
    }

    public void commandAction(Command command, Item item) {
        if (command == defaultCommand) {
            try {
                // let the platform open the ad
                ScreenManager.getMidlet().platformRequest(url);
                if (listener != null) {
                    listener.quit();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
                alert.setTimeout(5000);
                ScreenManager.showAlert(alert);
            }
        }
    }
}
