/*
 * Asks a yes or no question in an alert with a shared icon and runs a callback for the answer. Yes
 * runs yesAction; No runs noAction only when one exists, and the public constructor passes none.
 * After either answer the alert pops itself through ScreenManager.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class ConfirmAlert extends Alert implements CommandListener {
	private static String TITLE = "Confirm Action";
	private static Image icon;
	
	private Command yesCommand = new Command("Yes", Command.SCREEN, 1);
	private Command noCommand = new Command("No", Command.SCREEN, 2);
	private Callback yesAction, noAction;
	
	static {
		try {
			// Loaded once for all instances; if loading fails, icon stays null and the alerts show
			// no image.
			icon = Image.createImage("/net/fenrivel/lcdui/icons/question48.png");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public ConfirmAlert(String message, Callback yesAction) {
		this(message, yesAction, null);
	}
	
	private ConfirmAlert(String message, Callback yesAction, Callback noAction) {
		super(TITLE, message, icon, AlertType.CONFIRMATION);

		this.yesAction = yesAction;
		this.noAction = noAction;
		
		addCommand(yesCommand);
		addCommand(noCommand);
		
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (displayable != this) return;
		
		if (command == yesCommand) {
			yesAction.execute();
		} else if (command == noCommand) {
			if (noAction != null) noAction.execute();
		} else {
			return;
		}
		
		ScreenManager.popScreen();
	}
	
}
