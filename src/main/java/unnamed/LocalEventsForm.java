/*
 * Shows a local-events search form whose location and category are remembered in app settings
 * between runs. OK saves those two values, removes the previous results and starts a background
 * thread that fetches events. That thread appends an optional ad and then one text item per event
 * below the five input items, while a wait screen is shown. Exit pops this screen through the
 * screen manager.
 */
package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class LocalEventsForm extends Form implements CommandListener {
	
	private TextField keywordsField,
					  locationField;
	private ChoiceGroup categoryChoice;
	private DateField afterDate, beforeDate;

	private Command okCommand = new Command("OK", Command.OK, 1),
					exitCommand = new Command("Exit", Command.EXIT, 1);

	public LocalEventsForm() {
		super("Local Events");

		keywordsField = new TextField("Find Events:", null, 100, TextField.ANY);
		append(keywordsField);

		// Prefilled with the location saved by the last successful search start; with no saved
		// value the field starts empty.
		String location = AppSettings.getString("Local-Events-Location", null);
		locationField = new TextField("Location:", location, 100, TextField.ANY);
		append(locationField);

		categoryChoice = new ChoiceGroup("Category:", ChoiceGroup.POPUP, EventSearch.CATEGORY_NAMES, null);
		int category = AppSettings.getInt("Local-Events-Category", 0);
		// The saved index is checked against the current name list, so a missing or out-of-range
		// value keeps the default first entry.
		if ((category >= 0) && (category < EventSearch.CATEGORY_NAMES.length)) {
			categoryChoice.setSelectedIndex(category, true);
		}
		append(categoryChoice);

		afterDate = new DateField("After:", DateField.DATE);
		Date d = new Date();
		afterDate.setDate(d);
		append(afterDate);

		beforeDate = new DateField("Before:", DateField.DATE);
		// The end date defaults to one week after now: 7*24*60*60*1000 = 604,800,000 ms, with the
		// L suffix making the product a long.
		d = new Date(d.getTime() + (7 * 24 * 60 * 60 * 1000L));
		beforeDate.setDate(d);
		append(beforeDate);

		addCommand(okCommand);
		addCommand(exitCommand);
		setCommandListener(this);
	}

	private void searchEvents() {
		String location = locationField.getString().trim();
		// A blank location stops here, before settings are saved or old results removed, so the
		// previous results stay on screen.
		if (location.length() == 0) {
			return;
		}

		AppSettings.putString("Local-Events-Location", location);
		// The list index is stored, not the category id, because the constructor restores the
		// selection by index.
		AppSettings.putInt("Local-Events-Category", categoryChoice.getSelectedIndex());
		try {
			AppSettings.save();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// remove search results
		while (size() > 5) {
			// Items 0 to 4 are the five inputs appended by the constructor, so everything from
			// index 5 on is the previous run's ad and event text.
			delete(5);
		}

		Thread searchThread = new Thread(
			new Runnable() {
				
				public final void run() {
					// The wait screen is pushed on the worker thread and cancelled in the finally
					// block, so it is dismissed after an early return, a normal finish or an
					// exception.
					WaitScreen popupScreen = new WaitScreen("Searching...");
					ScreenManager.pushScreen(popupScreen);
					try {
						// The fields are read again because the thread runs after searchEvents
						// returns and the user may have edited them.
						String location = locationField.getString().trim();
						if (location.length() == 0) {
							return;
						}
						String keywords = keywordsField.getString().trim();
						if (keywords.length() == 0) {
							keywords = null;
						}
						// The selected list index picks the service's category id from the
						// parallel id array.
						int category = EventSearch.CATEGORY_IDS[categoryChoice.getSelectedIndex()];
						Date after = afterDate.getDate();
						Date before = beforeDate.getDate();
	
						Ad ad;
						LocalEvent[] events = EventSearch.searchEvents(keywords, location, category, after, before);
						String[] keywordArray = null;
						// A null result appends nothing at all, not even the "No events found."
						// line.
						if (events != null) {
							if (keywords != null) {
								// Keywords are split on spaces and punctuation into terms for the
								// ad lookup; with no keywords the array stays null.
								Tokenizer st = new Tokenizer(keywords, " -_,;.:?/\\|!@#$%^&*+=~`'\"()[]{}<>\t\n\r\f");
								keywordArray = new String[st.countTokens()];
								for (int i = 0; i < keywordArray.length; i++) {
									keywordArray[i] = st.nextToken();
								}
							}
	
							ad = RemoteFeedLoader.fetchAd(keywordArray);
							if (ad != null) {
								append(ad);
							}
	
							if (events.length == 0) {
								append("No events found.");
							}
	
							StringBuffer line;
							for (int i = 0; i < events.length; i++) {
								// Each event becomes one string item: a separator, the title,
								// start date and time, " - venue city" when either is non-empty,
								// address and postal code when an address exists, then the URL.
								line = new StringBuffer("\n-------------------------\n");
	
								line.append(events[i].title);
								line.append("\n\n");
	
								line.append(events[i].startDate);
								line.append(" ");
								line.append(events[i].startTime);
								if (((events[i].venue != null) && (events[i].venue.length() > 0)) ||
									((events[i].city != null) && (events[i].city.length() > 0))) {
	
									line.append(" - ");
									if (events[i].venue != null) line.append(events[i].venue);
									line.append(" ");
									if (events[i].city != null) line.append(events[i].city);
								}
								line.append("\n\n");
								if ((events[i].address != null) && (events[i].address.length() > 0)) {
									line.append(events[i].address);
									line.append(", ");
									line.append(events[i].postalCode);
									line.append("\n\n");
								}
								line.append(events[i].url);
								line.append("\n");
	
								append(line.toString());
							}
						}
					}
					catch (Exception e) {
						// A failure in the search or the ad fetch shows a five-second error alert;
						// items appended before the failure stay on the form.
						e.printStackTrace();

						Alert errorAlert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
						errorAlert.setTimeout(5000);
						ScreenManager.showAlert(errorAlert);
					}
					finally {
						popupScreen.cancel();
					}
				}
			});
		searchThread.start();
	}

	public final void commandAction(Command c, Displayable d) {
		// Commands are matched by identity against the two instances added in the constructor.
		if (c == okCommand) {
			searchEvents();
		}
		else if (c == exitCommand) {
			ScreenManager.popScreen();
		}
	}
	
}
