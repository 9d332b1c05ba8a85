/*
 * Shows a hyperlink-styled string item whose default command, labelled with the link text, hands
 * the stored URL to the MIDlet's platformRequest; the item listens to its own commands, and any
 * exception from the request is printed and reported in an error alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * Displays a link (hyperlink).
 *
 */
public class LinkItem extends StringItem implements ItemCommandListener {
    public Command defaultCommand;
    public String url;

    public LinkItem(String text, String url) {
        super(null, text, StringItem.HYPERLINK);
        this.url = url;
        defaultCommand = new Command(text, Command.SCREEN, 1);
        setDefaultCommand(defaultCommand);
        setItemCommandListener(this);
    }
    
    public void commandAction(Command command, Item item) {
        if (command == defaultCommand) {
            try {
                // let the platform open the link
                ScreenManager.getMidlet().platformRequest(url);
            } catch(Exception e) {
                e.printStackTrace();
                // The alert carries the exception message and is given a timeout of 5000 ms.
                Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
                alert.setTimeout(5000);
                ScreenManager.showAlert(alert);
            }
        }
    }
}
