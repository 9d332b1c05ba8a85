package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Provides a form to shows weather details.
 */
public final class WeatherForm extends Form implements CommandListener {

    /** The list of most recent locations searched. */
    private String[]              recentLocations;

    /** The current weather report. */
    private WeatherReport         report;

    /** The selection mode for the location choices. */
    private ChoiceGroup           locationChoice;

    /**
     * The location field shown below the location choice group when the
     * user searches by city name.
     */
    private TextField             cityField;

    /**
     * The location field shown below the location choice group when the
     * user searches by postal code.
     */
    private TextField             zipField = new TextField(null, null, 5, TextField.NUMERIC);

    /** The current search results, mapping city names to location IDs. */
    private Hashtable             cityIds;

    /**
     * Invoked for each individual result displayed when the user has to
     * select an exact location.
     */
    private ItemCommandListener   locationCommandListener;

    /** The OK command invoked when the user wants to show local weather. */
    private Command               okCommand;

    /** The exit command invoked when the user doesn't want to show weather. */
    private Command               exitCommand;


    /**
     * Creates a new form for displaying weather details.
     */
    public WeatherForm() {
        super("Weather");

        // set up the location widgets
        cityField = new TextField(null, null, 128, TextField.ANY);
        // The two modes take choice indices 0 and 1; recent locations follow from index 2, so
        // choice index n maps to recentLocations[n - 2].
        String[] labels = { "U.S. Zip Code", "City Name" };
        locationChoice = new ChoiceGroup(null, Choice.POPUP, labels, null);
        append(locationChoice);

        // initialize the recent locations
        recentLocations = new String[10];
        for (int i = 0; i < 10; i++) {
            // Only stored entries are appended; the n - 2 mapping relies on the stored history
            // having no gaps, which addRecentLocation keeps.
            String location = AppSettings.getString("Weather-Recent-Location" + i, null);
            if (location != null) {
                recentLocations[i] = location;
                locationChoice.append(location, null);
            }
            // The most recent location decides the starting mode and which text field sits at form
            // index 1.
            if (i == 0) {
                if (location == null) {
                    locationChoice.setSelectedIndex(0, true);
                    append(zipField);
                } else {
                    try {
                        // assume the location is a zip code
                        Integer.parseInt(location);
                        locationChoice.setSelectedIndex(0, true);
                        zipField.setString(location);
                        append(zipField);
                    } catch (Exception e) {
                        // not a zip code, so assume city name
                        locationChoice.setSelectedIndex(1, true);
                        cityField.setString(location);
                        append(cityField);
                    }
                }
            }
        }

        // listen for item state changes to keep the TextField item
        // synched with the user's choice of zip or city
        setItemStateListener(new ItemStateListener() {
            public final void itemStateChanged(Item item) {
                if (item == locationChoice) {
                    int mode = locationChoice.getSelectedIndex();
                    if (mode == 0) {
                        // Form index 1 always holds the active text field; set() replaces it in
                        // place, so items after it stay where they are.
                        if (get(1) != zipField) {
                            set(1, zipField);
                        }
                    } else if (mode == 1) {
                        if (get(1) != cityField) {
                            set(1, cityField);
                        }
                    } else {
                        // Picking a history entry fills the matching field, switches the choice
                        // back to zip or city, and starts a fetch at once.
                        String location = recentLocations[mode - 2];
                        try {
                            // try to parse the location as a zip code
                            Integer.parseInt(location);
                            zipField.setString(location);
                            if (get(1) != zipField) {
                                set(1, zipField);
                            }
                            locationChoice.setSelectedIndex(0, true);
                        } catch (Exception e) {
                            // location isn't a zip code, so use as city
                            cityField.setString(location);
                            if (get(1) != cityField) {
                                set(1, cityField);
                            }
                            locationChoice.setSelectedIndex(1, true);
                        }
                        fetchWeather();
                    }
                }
            }
        });

        // listener for the search results from which the user picks an
        // exact location
        locationCommandListener = new ItemCommandListener() {
            public final void commandAction(Command c, Item item) {
                // check the ID for the selected location
                String location = ((StringItem)item).getText();
                // Looked up by the displayed text; the cache key drops commas and spaces and is
                // lowercased, so "Paris, France" maps to "Weather-Location-ID-parisfrance".
                String id = (String)cityIds.get(location);
                StringBuffer locationid = new StringBuffer();
                for (int i = 0; i < location.length(); i++) {
                    char ch = location.charAt(i);
                    if (ch == ',' || ch == ' ') continue;
                    locationid.append(ch);
                }

                // Text not found in the current results does nothing.
                if (id != null) {
                    // set the city field's value to be the user's decision
                    // and perform a search on it
                    cityField.setString(location);
                    AppSettings.putString("Weather-Location-ID-" + locationid.toString().toLowerCase(), id);
                    fetchWeather();
                }
            }
        };

        // initialize OK and Exit commands for the form
        okCommand = new Command("OK", Command.OK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);
        addCommand(okCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }


    /**
     * Adds the specified location to the list of most recently searched
     * locations.
     *
     * @param   location    the recently accessed location to add to the
     *                      list of recently accessed locations
     */
    private void addRecentLocation(String location) {
        // add the location to the history
        String possibleRemovedLocation;
        // Moves the location to the front and shifts the others down until an empty slot or the
        // earlier copy of the same location is overwritten; [A, B, C] plus B gives [B, A, C], plus
        // D gives [D, A, B, C], and when all ten slots are full the last entry falls off.
        String lastRemovedLocation = location;
        for (int i = 0; i < 10; i++) {
            possibleRemovedLocation = recentLocations[i];
            recentLocations[i] = lastRemovedLocation;
            if (possibleRemovedLocation == null) break;
            if (possibleRemovedLocation.equals(location)) break;
            lastRemovedLocation = possibleRemovedLocation;
        }

        // save the updated history
        for (int i = 0; i < 10; i++) {
            if (recentLocations[i] != null) {
                // Existing choice entries are replaced in place and new ones appended; the list
                // only grows, so entries are never removed from the choice.
                if (i + 2 < locationChoice.size()) {
                    locationChoice.set(i + 2, recentLocations[i], null);
                } else {
                    locationChoice.append(recentLocations[i], null);
                }
                AppSettings.putString("Weather-Recent-Location" + i, recentLocations[i]);
            } else {
                AppSettings.remove("Weather-Recent-Location" + i);
            }
        }
        try {
            // A failed save is only printed; the in-memory history and the choice are already
            // updated.
            AppSettings.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches weather data from the Weather Channel by performing a search.
     *
     * @throws  IOException if there is a problem fetching the weather from
     *          the Weather Channel
     * @throws  XmlException if there is a problem parsing the weather data
     *          received from the Weather Channel
     */
    private void search() throws IOException, XmlException {
        // determine the location
        String locationString;

        // clear the old search results
        while (size() > 2) {
            // Keeps the choice and the text field at indices 0 and 1 and removes everything after
            // them.
            delete(2);
        }

        // The search always reads the city field, whatever mode is selected.
        locationString = cityField.getString().trim();
        String url = "http://xoap.weather.com/search/search?where=" + HttpUtil.encode(locationString);
        InputStream in = null;
        try {
            if ((in = HttpUtil.open(url)) != null) {

                cityIds = new Hashtable(); // city name -> id
                XmlParser parser = new XmlParser();
                parser.setInput(new InputStreamReader(in, "ISO-8859-1"));
                for (int event = parser.eventType; event != XmlParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlParser.START_ELEMENT && "loc".equals(parser.name)) {
                        String id = parser.getAttributeValue(null, "id").trim();
                        String city = parser.nextText().trim();
                        // If two results share a name, the later ID replaces the earlier, and both
                        // links then use it.
                        cityIds.put(city, id);
                        StringItem item = new StringItem(null, city, Item.HYPERLINK);
                        item.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER);
                        item.setDefaultCommand(okCommand);
                        item.setItemCommandListener(locationCommandListener);
                        append(item);
                    }
                }
            }
        } finally {
            if (in != null) try { HttpUtil.close(in); } catch (Exception e) { e.printStackTrace(); }
        }

        // Reached only when no results were shown, including when the connection could not be
        // opened; the typed text is then fetched directly as a location.
        if (size() <= 2) {
            report = WeatherReport.fetch(locationString, AppSettings.getInt("Weather-Unit", 0));
            if (report != null) {
                // cache the location ID if available
                String city = report.getCity();
                String country = report.getCountry();
                // If either is missing, nothing is shown even though a report was fetched.
                if (city != null && country != null) {
                    // the key leaves out spaces and commas, as the cached lookup does
                    String name = city + country;
                    StringBuffer locationid = new StringBuffer();
                    for (int i = 0; i < name.length(); i++) {
                        char c = name.charAt(i);
                        if (c == ',' || c == ' ') continue;
                        locationid.append(c);
                    }
                    // Stores the typed search text as the value, so later lookups of this city
                    // fetch by that text.
                    AppSettings.putString("Weather-Location-ID-" + locationid.toString().toLowerCase(), locationString);
                    // "Paris, France" reduces to the same key as "Paris" + "France", so the text
                    // placed in the field hits this cache entry next time.
                    String fullLocation = city + ", " + country;
                    cityField.setString(fullLocation);
                    addRecentLocation(fullLocation);

                    // fetch an ad to display with the weather data
                    Ad ad = RemoteFeedLoader.fetchAd();
                    if (ad != null) {
                        append(ad);
                    }

                    // show the weather details as form items
                    append(new ConditionsItem(report));
                    Quote[] forecasts = report.getForecasts();
                    if (forecasts != null) {
                        for (int i = 0; i < forecasts.length; i++) {
                            append(new WeatherItem(forecasts[i]));
                        }
                    }
                }
            } else {
                append("Sorry, your location '" + locationString+ "' was not found.");
            }
        }
    }


    /**
     * Fetches the weather for the value of the location field.  The
     * operation can take a long time, so it runs in a separate thread.
     */
    private void fetchWeather() {
        // get the user's search value
        String s = ((TextField)(get(1))).getString().trim();
        // Empty input is ignored without showing the wait screen.
        if (s.length() == 0) return;

        // create a separate thread to perform the search operation
        Thread thread = new Thread(new Runnable() {
            public final void run() {
                // display a wait message
                WaitScreen ws = new WaitScreen("Fetching weather info...");
                ScreenManager.pushScreen(ws);

                // Read again on the worker thread, so the text may differ from the value checked
                // above.
                String locationString = ((TextField)(get(1))).getString().trim();
                String locationID = null;
                try {
                    // try zip lookup first
                    Integer.parseInt(locationString);
                    // Numeric text is sent as the location ID without a cache lookup.
                    locationID = locationString;
                } catch (Exception e) {
                    // try cached lookup second
                    StringBuffer locationid = new StringBuffer(locationString.length());
                    for (int i = 0; i < locationString.length(); i++) {
                        char c = locationString.charAt(i);
                        if (c == ',' || c == ' ') continue;
                        locationid.append(c);
                    }
                    locationID = AppSettings.getString("Weather-Location-ID-" + locationid.toString().toLowerCase(), null);
                }

                try {
                    if (locationID == null) {
                        // perform a search last
                        search();

                    } else {
                        // create the weather location and fetch its details
                        int unit = AppSettings.getInt("Weather-Unit", 0);
                        report = WeatherReport.fetch(locationID, unit);

                        // clear old weather details
                        while (size() > 2) {
                            // Old details are cleared only after the fetch returns, so they stay
                            // visible while it runs.
                            delete(2);
                        }

                        // show the weather details for the location
                        if (report == null) {
                            append("Sorry, your location '" + locationString+ "' was not found.");
                        } else {
                            // Records the text as typed, while the search path records the "city,
                            // country" form.
                            addRecentLocation(locationString);

                            // fetch an ad to display with the weather data
                            Ad ad = RemoteFeedLoader.fetchAd();
                            if (ad != null) {
                                append(ad);
                            }

                            // show the weather details as form items
                            append(new ConditionsItem(report));
                            Quote[] forecasts = report.getForecasts();
                            if (forecasts != null) {
                                for (int i = 0; i < forecasts.length; i++) {
                                    append(new WeatherItem(forecasts[i]));
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // display error details in an alert
                    e.printStackTrace();
                    // The message is null for exceptions that carry none.
                    Alert error = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
                    // 5000 milliseconds is 5 seconds.
                    error.setTimeout(5000);
                    ScreenManager.showAlert(error);

                } finally {
                    // remove the wait message
                    ws.cancel();
                }
            }
        });

        // Each call starts its own thread.
        thread.start();
    }


    /**
     * Handles the OK command by fetching the weather and the Exit command
     * by leaving the form.
     */
    public final void commandAction(Command c, Displayable d) {

        if (c == okCommand) {
            fetchWeather();
        } else if (c == exitCommand) {
            ScreenManager.popScreen();
        }
    }

}
