/*
 * Lets the user enter a city or postal code and pick one of three days; a background thread then
 * fetches that place's theaters for that day, and a theater picker shows the chosen theater's
 * films, ratings and times. Results are cached per place and day, so switching back to a fetched
 * day needs no request. Form items keep a fixed order (place field, date picker, theater picker,
 * optional ad, details), and the code trims the form by index. Extra commands open movie feed
 * lists that are built on first use.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ShowtimesForm extends Form implements CommandListener {
	private TextField zipField;
	private ChoiceGroup dateGroup;
	private ChoiceGroup theaterGroup;
	/**
	 * yyyyMMdd keys for today and the next two days, in the same order as the date picker choices.
	 */
	private String[] dateKeys = new String[3];
	/**
	 * Theaters currently listed, indexed the same way as theaterGroup's choices.
	 */
	private Vector theaters;
	/**
	 * Ad loaded with the last network result; it is re-appended above the details whenever they
	 * are rebuilt.
	 */
	private Ad adItem;
	
	/**
	 * Maps trimmed place text to a Vector[3] of theater lists, one slot per date index; a null
	 * slot means that day has not been fetched yet.
	 */
	private Hashtable cache = new Hashtable();
	private FeedListScreen openingsView;
	private FeedListScreen comingSoonView;
	private FeedListScreen boxOfficeView;
	private FeedListScreen newsView;
	
	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);
	private Command openingsCommand = new Command("Openings This Week", Command.SCREEN, 1);
	private Command comingSoonCommand = new Command("Coming Soon", Command.SCREEN, 2);
	private Command boxOfficeCommand = new Command("Weekend Box Office", Command.SCREEN, 3);
	private Command newsCommand = new Command("News & Gossip", Command.SCREEN, 4);
	
	public ShowtimesForm() {
		super("Showtimes");
		
		String postalCode = AppSettings.getString("Showtimes-Zip-Code", null);
		String country = AppSettings.getString("Showtimes-Country", null);
		// With no saved place and country us, the latest weather location is reused only if it
		// parses as an integer: 12345 is kept, while Boston becomes empty.
		if (postalCode == null && "us".equalsIgnoreCase(country)) {
			postalCode = AppSettings.getString("Weather-Recent-Location0", "");
			try {
				Integer.parseInt(postalCode);
			}
			catch (Exception ex) {
				postalCode = "";
			}
		}
		zipField = new TextField("City & State or Postal Code:", postalCode, 64, TextField.ANY);
		append(zipField);
		
		Date d = new Date();
		Calendar cal = Calendar.getInstance();
		String[] choices = new String[dateKeys.length];
		// Each pass formats d as yyyyMMdd (month 3 and day 7 give ...0307) and labels it with the
		// first ten characters of Date.toString, which are weekday, month and day.
		for (int i = 0; i < dateKeys.length; i++) {
			cal.setTime(d);
			StringBuffer buf = new StringBuffer();
			buf.append(cal.get(Calendar.YEAR));
			int n = cal.get(Calendar.MONTH) + 1;
			if (n < 10) buf.append('0');
			buf.append(n);
			n = cal.get(Calendar.DAY_OF_MONTH);
			if (n < 10) buf.append('0');
			buf.append(n);
			dateKeys[i] = buf.toString();
			if (i == 0) {
				choices[i] = "Today, " + d.toString().substring(0, 10);
			}
			else {
				choices[i] = d.toString().substring(0, 10);
			}
			// Advances exactly one day in milliseconds (24 × 60 × 60 × 1000).
			d = new Date(d.getTime() + 86400000L);
		}
		
		dateGroup = new ChoiceGroup("Date:", ChoiceGroup.POPUP, choices, null);
		append(dateGroup);
		setItemStateListener(new ItemStateListener() {
			public void itemStateChanged(Item item) {
				// Choosing another day shows the cached list or fetches a new one.
				if (item == dateGroup) {
					fetchShowtimes();
				}
				else if (item == theaterGroup) {
					while (size() > 3) delete(3);
					// The loop above keeps the place, date and theater items at indices 0 to 2 and
					// drops the old ad and details; the ad is re-appended here so it stays above
					// the new details.
					if (adItem != null) append(adItem);
					// This relies on theaters being set before theaterGroup exists, which
					// showTheaters ensures by assigning it first.
					Theater t = (Theater) theaters.elementAt(theaterGroup.getSelectedIndex());
					StringBuffer buf = new StringBuffer(t.name);
					buf.append("\n"); buf.append(t.address);
					for (int i = 0; i < t.showtimes.size(); i++) {
						Showtime st = (Showtime) t.showtimes.elementAt(i);
						buf.append("\n-------------------------\n");
						buf.append(st.title);
						buf.append("\n"); buf.append(st.rating);
						buf.append("\n"); buf.append("Showtimes: "); buf.append(st.showTime);
					}
					StringItem info = new StringItem(null, buf.toString());
					info.setFont(ScreenManager.getPlainFont());
					append(info);
				}
			}
		});
		
		addCommand(okCommand);
		addCommand(exitCommand);
		addCommand(openingsCommand);
		addCommand(comingSoonCommand);
		addCommand(boxOfficeCommand);
		addCommand(newsCommand);
		super.setCommandListener(this);
	}
	
	/**
	 * Replaces everything from index 2 on with a new theater picker for this list, then the ad and
	 * the details of the first theater, which a new popup selects by default.
	 */
	private void showTheaters(Vector theaters) {
		this.theaters = theaters; // keep a reference here.
		while (size() > 2) delete(2);
		String[] choices = new String[theaters.size()];
		for (int i = 0; i < theaters.size(); i++) {
			choices[i] = ((Theater) theaters.elementAt(i)).name;
		}
		theaterGroup = new ChoiceGroup("Theater:", ChoiceGroup.POPUP, choices, null);
		append(theaterGroup);
		if (adItem != null) append(adItem);
		if (theaters.size() == 0) return; // no theater to show
		Theater t = (Theater) theaters.elementAt(theaterGroup.getSelectedIndex());
		StringBuffer buf = new StringBuffer(t.name);
		buf.append("\n"); buf.append(t.address);
		for (int i = 0; i < t.showtimes.size(); i++) {
			Showtime st = (Showtime) t.showtimes.elementAt(i);
			buf.append("\n-------------------------\n");
			buf.append(st.title);
			buf.append("\n"); buf.append(st.rating);
			buf.append("\n"); buf.append("Showtimes: "); buf.append(st.showTime);
		}
		StringItem info = new StringItem(null, buf.toString());
		info.setFont(ScreenManager.getPlainFont());
		append(info);
	}
	
	private void fetchShowtimes() {
		final String zip = zipField.getString().trim();
		if (zip.length() == 0) return;
		// A cached list for the selected day is shown at once; a cached place without that day
		// still goes to the network.
		if (cache.containsKey(zip)) {
			Vector[] showtimesByDate = (Vector[]) cache.get(zip);
			Vector showtimes = showtimesByDate[dateGroup.getSelectedIndex()];
			if (showtimes != null) {
				showTheaters(showtimes);
				return;
			}
		}
		// The place is saved before fetching, so it is remembered even if the request fails.
		AppSettings.putString("Showtimes-Zip-Code", zip);
		try {
			AppSettings.save();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				WaitScreen wait = new WaitScreen("Fetching showtimes...");
				ScreenManager.pushScreen(wait);
				try {
					String country = AppSettings.getString("Showtimes-Country", "us");
					String zipCode = zipField.getString().trim();
					String dateKey = dateKeys[dateGroup.getSelectedIndex()];
					// For country uk the day is sent as its offset, 0, 1 or 2, instead of a
					// yyyyMMdd key.
					if (country.equalsIgnoreCase("uk")) {
						dateKey = String.valueOf(dateGroup.getSelectedIndex());
					}
					// A null result leaves the form unchanged and shows no message.
					Vector showtimes = ShowtimesFetcher.fetchShowtimes(country, zipCode, dateKey);
					if (showtimes != null) {
						final Vector[] showtimesByDate;
						// Reuses the place's slot array, so days fetched earlier stay cached.
						if (cache.containsKey(zipCode)) {
							showtimesByDate = (Vector[]) cache.get(zipCode);
						}
						else {
							showtimesByDate = new Vector[dateKeys.length];
							cache.put(zipCode, showtimesByDate);
						}
						showtimesByDate[dateGroup.getSelectedIndex()] = showtimes;
						// The ad is loaded before showTheaters so that it is appended under the
						// new theater picker.
						adItem = RemoteFeedLoader.fetchAd(new String[] { "movie", "TV", "DVD", "download" }); 
						showTheaters(showtimes);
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
			fetchShowtimes();
		}
		else if (c == exitCommand) {
			ScreenManager.popScreen();
		}
		else if (c == openingsCommand) {
			// Each feed screen is built and refreshed once on first use, then reused as is on
			// later opens.
			if (openingsView == null) {
				openingsView = new FeedListScreen(
					new Feed("Openings This Week", "http://rss.ent.yahoo.com/movies/thisweek.xml"));
				openingsView.refresh();
			}
			ScreenManager.pushScreen(openingsView);
		}
		else if (c == comingSoonCommand) {
			if (comingSoonView == null) {
				comingSoonView = new FeedListScreen(
					new Feed("Coming Soon", "http://rss.ent.yahoo.com/movies/upcoming.xml"));
				comingSoonView.refresh();
			}
			ScreenManager.pushScreen(comingSoonView);
		}
		else if (c == boxOfficeCommand) {
			if (boxOfficeView == null) {
				boxOfficeView = new FeedListScreen(
					new Feed("Weekend Box Office", "http://rss.ent.yahoo.com/movies/boxoffice.xml"));
				boxOfficeView.refresh();
			}
			ScreenManager.pushScreen(boxOfficeView);
		}
		else if (c == newsCommand) {
			if (newsView == null) {
				newsView = new FeedListScreen(
					new Feed("Movies News & Gossip", "http://rss.ent.yahoo.com/movies/movie_headlines.xml"));
				newsView.refresh();
			}
			ScreenManager.pushScreen(newsView);
		}
	}

}
