/*
 * Lets the user pick an airport from a fixed list and fetch its status text, remembering the
 * choice between runs. The constructor restores the saved index into a popup choice. OK starts a
 * worker thread that shows a wait screen, clears earlier results, saves the index, fetches the
 * status by airport code and appends an optional ad and the text below the choice. Exit pops this
 * form off the screen stack.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AirportStatusForm extends Form implements CommandListener {
		
	/**
	 * Index i here must name the same airport as airportCodes[i], because the selected popup index
	 * is used directly to pick the code sent in the lookup.
	 */
	private static final String[] airportNames = {
	
		"Atlanta Hartsfield International - ATL",
		"Baltimore/Washington International - BWI",
		"Boston Logan International - BOS",
		"Charlotte/Douglas International - CLT",
		"Chicago Midway - MDW",
		"Chicago O'Hare International - ORD",
		"Cincinnati/Northern Kentucky Intl - CVG",
		"Cleveland-Hopkins International - CLE",
		"Dallas/Fort Worth International - DFW",
		"Denver International - DEN",
		"Detroit Metropolitan Wayne County - DTW",
		"Fort Lauderdale/Hollywood Intl - FLL",
		"Houston's George Bush Intercontinental - IAH",
		"Indianapolis International - IND",
		"Kansas City International - MCI",
		"Las Vegas' McCarran International - LAS",
		"Los Angeles International - LAX",
		"Memphis International - MEM",
		"Miami International - MIA",
		"Minneapolis-St. Paul International - MSP",
		"Nashville International -  BNA",
		"Newark International - EWR",
		"New York City's John F Kennedy Intl - JFK",
		"New York City's Laguardia - LGA",
		"Orlando International - MCO",
		"Philadelphia International - PHL",
		"Phoenix Sky Harbor International - PHX",
		"Pittsburgh International - PIT",
		"Portland International - PDX",
		"Raleigh-Durham International - RDU",
		"Salt Lake City International - SLC",
		"San Diego Intl-Lindbergh Field - SAN",
		"San Francisco International - SFO",
		"San Jose International - SJC",
		"Seattle-Tacoma International - SEA",
		"St. Louis Lambert-International - STL",
		"Tampa International - TPA",
		"Teterboro - TEB",
		"Washington Dulles International - IAD",
		"Washington National - DCA"
		
	};
	
	private static final String[] airportCodes = {
	
		"ATL",
		"BWI",
		"BOS",
		"CLT",
		"MDW",
		"ORD",
		"CVG",
		"CLE",
		"DFW",
		"DEN",
		"DTW",
		"FLL",
		"IAH",
		"IND",
		"MCI",
		"LAS",
		"LAX",
		"MEM",
		"MIA",
		"MSP",
		"BNA",
		"EWR",
		"JFK",
		"LGA",
		"MCO",
		"PHL",
		"PHX",
		"PIT",
		"PDX",
		"RDU",
		"SLC",
		"SAN",
		"SFO",
		"SJC",
		"SEA",
		"STL",
		"TPA",
		"TEB",
		"IAD",
		"DCA"
	
	};
	
	private ChoiceGroup airportChoice;
	
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	
	public AirportStatusForm() {
	
		super("Airport Status");
		
		this.airportChoice = new ChoiceGroup(null, Choice.POPUP, AirportStatusForm.airportNames, null);
		
		// A stored index outside the list's range is ignored, leaving the popup's default
		// selection.
		int selection = AppSettings.getInt("Airport-Status-Airport", 0);
		
		if (selection >= 0 && selection < AirportStatusForm.airportNames.length) {
		
			this.airportChoice.setSelectedIndex(selection, true);
		
		}
	
		this.append(this.airportChoice);
		
		this.addCommand(this.okCommand);
		this.addCommand(this.exitCommand);
		
		this.setCommandListener(this);
		
	}
	
	private void fetchStatus() {
	
		// The lookup runs on its own thread so the network call does not hold up the event thread;
		// the form's items are changed from that thread.
		Thread t = new Thread(new Runnable() {
		
			public final void run() {
			
				WaitScreen wait;
				
				ScreenManager.pushScreen(wait = new WaitScreen("Fetching airport status..."));
		
				//Remove the results of the previous lookup, keeping the airport choice
		
				while (size() > 1) {
				
					delete(1);
				
				}
				
				try {
				
					int selection = airportChoice.getSelectedIndex();
					
					// The index is stored before the fetch, so it is remembered even when the
					// lookup fails; a failed save is only printed.
					AppSettings.putInt("Airport-Status-Airport", selection);
					
					try {
					
						AppSettings.save();
						
					} catch (Exception e) {
					
						e.printStackTrace();
					
					}
					
					// A null response adds a short apology and no ad.
					String responseText = WebLookup.fetchAirportStatus(AirportStatusForm.airportCodes[selection]);
						
					if (responseText == null) {
					
						append("Sorry. No information available.");
						
					} else {
					
						// The ad request is tagged with travel keywords; with no ad returned, only
						// the status text follows the choice.
						Ad ad = RemoteFeedLoader.fetchAd(new String[] { "travel", "airport" });
						
						if (ad != null) {
						
							append(ad);
						
						}
						
						append(responseText);
					
					}
				
				} catch (Exception e) {
				
					e.printStackTrace();
					
					// Any exception from the lookup ends up in an error alert shown for five
					// seconds.
					Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
					alert.setTimeout(5000);
					ScreenManager.showAlert(alert);
				
				} finally {
				
					// Runs on success and failure alike, so the wait screen is cancelled after
					// every attempt.
					wait.cancel();
				
				}
			
			}
		
		});
		
		t.start();
	
	}
			
	public void commandAction(Command c, Displayable d) {
	
		// OK can be pressed again; each press starts another thread, which clears the previous
		// results before adding new ones.
		if (c == this.okCommand) {
		
			this.fetchStatus();
			
		} else if (c == this.exitCommand) {
		
			ScreenManager.popScreen();
		
		}
	
	}

}
