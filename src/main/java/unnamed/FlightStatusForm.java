/*
 * Asks for a flight number, remembers it in app settings, and on OK fetches a text answer on a
 * background thread, then shows it below the field, preceded by an optional travel ad. A wait
 * screen covers the fetch and is cancelled when it ends, and failures show a five-second error
 * alert.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class FlightStatusForm extends Form implements CommandListener {
	private TextField flightField;
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	
	public FlightStatusForm() {
		super("Flight Status");
		// Pre-fills the field with the flight saved at the last fetch; with none saved, the
		// initial text is null.
		String flight = AppSettings.getString("Flight-Status-Flight", null);
		flightField = new TextField("Flight (e.g. UA 857):", flight, 64, TextField.ANY);
		append(flightField);
		addCommand(okCommand);
		addCommand(exitCommand);
		super.setCommandListener(this);
	}
	
	private void fetchStatus() {
		String flight = flightField.getString().trim();
		// Blank or whitespace-only input does nothing.
		if (flight.length() == 0) return;
		Thread t = new Thread(new Runnable() {
			public void run() {
				WaitScreen wait = new WaitScreen("Fetching flight status...");
				// Pushes the wait screen; the loop below then clears earlier results so only the
				// flight field at index 0 remains.
				ScreenManager.pushScreen(wait);
				while (size() > 1) delete(1);
				try {
					// Saving happens before the lookup, so the flight is remembered even if the
					// request fails.
					String flight = flightField.getString().trim();
					AppSettings.putString("Flight-Status-Flight", flight);
					try {
						AppSettings.save();
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
					String info = WebLookup.fetchSmsAnswer(flight);
					if (info == null) {
						append("Sorry. No information available.");
					}
					else {
						Ad ad = RemoteFeedLoader.fetchAd(new String[] { "travel", "flight" });
						if (ad != null) append(ad);
						append(info);
					}
				}
				catch (Exception ex) {
					ex.printStackTrace();
					Alert alert = new Alert("Error", ex.getMessage(), null, AlertType.ERROR);
					alert.setTimeout(5000);
					ScreenManager.showAlert(alert);
				}
				finally {
					wait.cancel();
				}
			}
		});
		t.start();
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			fetchStatus();
		}
		else if (c == exitCommand) {
			ScreenManager.popScreen();
		}
	}

}
