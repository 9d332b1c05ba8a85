/*
 * Drives the Weather and Finance screens of the shared MIDlet. Weather tests search by zip or
 * city, follow a city link and switch the unit in Settings. They check the form text, the ad's
 * platform request and stored location IDs. Finance tests wait for quotes in the portfolio table,
 * sample its paint colours from an off-screen image, and manage symbols and whole portfolios. They
 * also open headlines and charts and check the HTTP request a chart study sends. Settings and
 * cached screens that a test changes are put back in finally blocks.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import net.fenrivel.MesaMidlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class WeatherFinanceTest {

    private static Form weather(MesaMidlet midlet) throws Exception {
        Mesa.select(midlet.mainMenu, "Weather");
        return (Form) Mesa.waitFor("Weather");
    }

    /**
     * Group 0 holds the search modes, 0 by zip and 1 by city in these tests, followed by recent
     * locations; field 1 takes the place.
     */
    private static String weatherFor(Form form, int mode, String place, String expected) throws Exception {
        Mesa.choose(form, (ChoiceGroup) form.get(0), mode);
        Mesa.type(form, (TextField) form.get(1), place);
        Mesa.command(form, "OK");
        // Waits for the form to return past any wait screen before polling its text.
        Mesa.waitFor(form);
        return Mesa.waitForText(form, expected);
    }

    @Test
    public void weatherByZipShowsConditionsForecastAndAd() throws Exception {
        Form form = weather(Mesa.start());
        String text = weatherFor(form, 0, "94043", "Tue Sunny");
        assertTrue(text, text.indexOf("Shop local deals near 94043\nMountain View, CA, US\nPartly Cloudy, 59 F\n"
                + "High: 61 Low: 41\nWind: WNW 12.0 mph\nHumidity: 62%\nVisibility: 10.0 mi\n"
                + "Pressure: 30.12 in (rising)\nSunrise: 7:23 am Sunset: 5:09 pm\nUpdated: 1:51 pm\n") != -1);
        assertTrue(text, text.indexOf(" Partly Cloudy High: 61 Low: 41\nTue Sunny High: 58 Low: 39\n") != -1);

        // the ad asks the platform to open its URL
        int requests = Mesa.platformRequests.size();
        // Index 2 is the ad; the count taken above makes waitForRequest accept only a URL asked
        // for after the press.
        Mesa.itemCommand(form.get(2));
        assertEquals("http://ads.example/click?k=", Mesa.waitForRequest(requests));

        // the zip joined the recent locations; picking it there fetches again
        ChoiceGroup locations = (ChoiceGroup) form.get(0);
        // The searched zip now follows the two mode entries in group 0.
        assertEquals("94043", locations.getString(2));
        // Results after the place field are removed so the text awaited next can only come from a
        // new fetch.
        while (form.size() > 2) {
            form.delete(2);
        }
        Mesa.choose(form, locations, 2);
        Mesa.waitForText(form, "Mountain View, CA, US");
        // Choosing a recent location fetches, then sets the selection back to index 0.
        assertEquals(0, locations.getSelectedIndex());
    }

    @Test
    public void weatherByCityListsTheMatchesAsLinks() throws Exception {
        Form form = weather(Mesa.start());
        String text = weatherFor(form, 1, "york", "New York, NY");
        Item link = form.get(2);
        assertNotNull(Mesa.field(link, "defaultCommand"));
        // With several matches, the form holds a single link item at index 2, and its default
        // command follows the link.
        assertEquals(3, form.size());
        Mesa.itemCommand(link);
        text = Mesa.waitForText(form, "Cloudy, 34 F");
        assertTrue(text, text.indexOf("New York, NY, US\n") != -1);
        // The ID is stored under a key built from the chosen name lowercased with spaces and
        // commas dropped: "New York, NY" gives newyorkny.
        assertEquals("USNY0996", AppSettings.getString("Weather-Location-ID-newyorkny", null));
    }

    @Test
    public void weatherInTheUnitChosenInSettingsAndNotFound() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "Settings");
        Form settings = (Form) Mesa.waitFor("Settings");
        ((ChoiceGroup) settings.get(4)).setSelectedIndex(2, true);
        // Option 2 of group 4 selects the unit the checks below expect, C and kph.
        Mesa.command(settings, "OK");
        Mesa.waitFor(midlet.mainMenu);
        try {
            Form form = weather(midlet);
            String text = weatherFor(form, 0, "94043", "Partly Cloudy, 15 C");
            assertTrue(text, text.indexOf("High: 16 Low: 5\nWind: WNW 19.0 kph\n") != -1);
            text = weatherFor(form, 0, "99999", "Sorry");
            assertTrue(text, text.endsWith("Sorry, your location '99999' was not found.\n"));
        } finally {
            // Restores unit 0 and clears the MIDlet's weatherScreen field so the screen built
            // under the changed unit is not reused.
            AppSettings.putInt("Weather-Unit", 0);
            midlet.weatherScreen = null;
        }
    }

    private static StockTableItem portfolio(MesaMidlet midlet) throws Exception {
        Mesa.select(midlet.mainMenu, "Finance");
        Form form = (Form) Mesa.waitFor("Stock Quotes");
        // The table is the form's last item.
        StockTableItem table = (StockTableItem) form.get(form.size() - 1);
        // Up to about 10 s for a first row whose price is no longer NaN, then 200 ms more.
        for (int i = 0; i < 200 && (table.stocks.length == 0 || Float.isNaN(table.stocks[0].price)); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        return table;
    }

    /** The colour the table paints in the change column of a row. */
    private static int changeColour(StockTableItem table, int row) {
        // Paints into a 176×100 image and samples x 170 at y 20 + row × 18 + 1, so row 1 reads y
        // 39; masking drops alpha to compare plain RGB.
        Image image = Image.createImage(176, 100);
        table.paint(image.getGraphics(), 176, 100);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 170, 20 + row * 18 + 1, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void portfolioShowsQuotesRedOrGreenBySign() throws Exception {
        StockTableItem table = portfolio(Mesa.start());
        assertEquals(3, table.stocks.length);
        assertEquals("Dow", table.stocks[0].displaySymbol);
        assertEquals(12474.52f, table.stocks[0].price, 0.001f);
        assertEquals(-82.68f, table.stocks[0].change, 0.001f);
        assertEquals("S&P500", table.stocks[2].displaySymbol);
        assertEquals(-8.63f, table.stocks[2].change, 0.001f);
        assertEquals(0xB03030, changeColour(table, 0));
        // Row 1's change is negative after Refresh below, so forcing it to 1 shows the colour
        // follows the sign.
        table.stocks[1].change = 1;
        assertEquals(0x2E8B3E, changeColour(table, 1));
        // Refresh replaces the forced value; the loop waits until it is no longer 1.
        Mesa.command(Mesa.current(), "Refresh");
        for (int i = 0; i < 100 && table.stocks[1].change == 1; i++) {
            Thread.sleep(50);
        }
        assertEquals(-18.39f, table.stocks[1].change, 0.001f);
    }

    @Test
    public void symbolsAreLookedUpAddedKeptMovedAndDeleted() throws Exception {
        MesaMidlet midlet = Mesa.start();
        StockTableItem table = portfolio(midlet);
        Form portfolio = (Form) Mesa.current();
        Mesa.command(portfolio, "Add");
        Form add = (Form) Mesa.waitFor("Add Symbol");
        Mesa.type(add, (TextField) add.get(0), "micro");
        Mesa.command(add, "OK");
        String text = Mesa.waitForText(add, "MSFT: Microsoft");
        assertTrue(text, text.endsWith("Stock [ ] MSFT: Microsoft Corporation [ ] MSTR: MicroStrategy Inc \n"));
        Mesa.waitFor(add);
        ((ChoiceGroup) add.get(3)).setSelectedIndex(0, true);
        // The matches form a ChoiceGroup labelled Stock at index 3; selecting entry 0 adds that
        // symbol as the fourth row, and its price arrives later.
        Mesa.command(add, "OK");
        Mesa.waitFor(portfolio);
        assertEquals(4, table.stocks.length);
        assertEquals("MSFT", table.stocks[3].symbol);
        for (int i = 0; i < 100 && Float.isNaN(table.stocks[3].price); i++) {
            Thread.sleep(50);
        }
        assertEquals(29.64f, table.stocks[3].price, 0.001f);

        // kept after a restart
        midlet.destroyApp(true);
        // After destroyApp, the settings are loaded again and a table is parsed from the stored
        // key; the text after its last colon is the added symbol's record.
        AppSettings.load(midlet);
        StockTableItem again = StockTableItem.parse("My Portfolio", "Finance-My-Portfolio");
        assertEquals("MSFT;MSFT;Microsoft Corporation;0;NASDAQ;USD", again.toString().substring(again.toString().lastIndexOf(':') + 1));

        // selectedRow is set directly; Move Up then Move Down brings the symbol back to row 3
        // before it is deleted.
        table.selectedRow = 3;
        Mesa.command(portfolio, "Move Up");
        assertEquals("MSFT", table.stocks[2].symbol);
        Mesa.command(portfolio, "Move Down");
        assertEquals("MSFT", table.stocks[3].symbol);
        Mesa.command(portfolio, "Delete");
        Alert confirm = (Alert) Mesa.waitFor("Confirm Action");
        assertEquals("Are you sure to delete Symbol MSFT?", confirm.getString());
        Mesa.command(confirm, "Yes");
        // Yes on the Alert removes the row and drops the symbol from the stored portfolio string.
        Mesa.waitFor(portfolio);
        assertEquals(3, table.stocks.length);
        assertTrue(AppSettings.getString("Finance-My-Portfolio", "").indexOf("MSFT") == -1);
    }

    @Test
    public void eachStockKeepsItsNewsWhenMoved() throws Exception {
        StockTableItem table = portfolio(Mesa.start());
        Form portfolio = (Form) Mesa.current();
        table.selectedRow = 1;
        Mesa.command(portfolio, "Headlines");
        FeedListScreen nasdaq = (FeedListScreen) Mesa.waitFor("Headlines of ^IXIC (1 of 1)");
        assertEquals("Nasdaq tests 2,450", nasdaq.getString(0));
        ScreenManager.popScreen();
        Mesa.waitFor(portfolio);
        Mesa.command(portfolio, "Move Up");
        assertEquals(0, table.selectedRow);
        Mesa.command(portfolio, "Headlines");
        // After the row moves from 1 to 0, Headlines returns the very same list, so news stays
        // with the stock rather than the row index.
        assertEquals(nasdaq, Mesa.waitFor("Headlines of ^IXIC"));
        ScreenManager.popScreen();
        Mesa.waitFor(portfolio);
        Mesa.command(portfolio, "Move Down");
        // Move Down restores the order, and row 0 is then picked for industry news.
        table.selectedRow = 0;
        Mesa.command(portfolio, "Industry News");
        FeedListScreen industry = (FeedListScreen) Mesa.waitFor("Industry news of ^DJI (1 of 1)");
        assertEquals("Industrials report strong orders", industry.getString(0));
    }

    /**
     * Sets the name field directly and returns once the portfolio form shows again.
     */
    private static void newPortfolio(Form portfolio, String title) throws Exception {
        Mesa.command(portfolio, "New Portfolio");
        Form name = (Form) Mesa.waitFor("Create New Portfolio");
        ((TextField) name.get(0)).setString(title);
        Mesa.command(name, "OK");
        Mesa.waitFor(portfolio);
    }

    @Test
    public void portfoliosAreCreatedRenamedSwitchedAndDeleted() throws Exception {
        MesaMidlet midlet = Mesa.start();
        portfolio(midlet);
        Form portfolio = (Form) Mesa.current();
        newPortfolio(portfolio, "Tech");
        ChoiceGroup choice = (ChoiceGroup) portfolio.get(0);
        assertEquals(2, choice.size());
        // Group 0 lists the portfolios, and the last item is the table of the chosen one, here the
        // new one.
        assertEquals("Tech", ((StockTableItem) portfolio.get(portfolio.size() - 1)).title);

        Mesa.command(portfolio, "Rename Portfolio");
        Form name = (Form) Mesa.waitFor("Rename Portfolio");
        ((TextField) name.get(0)).setString("Gadgets");
        Mesa.command(name, "OK");
        Mesa.waitFor(portfolio);
        assertEquals("Gadgets", choice.getString(1));
        // Finance-Portfolios holds name:key pairs, as the final check shows; after the rename the
        // stored list starts with the new name.
        assertTrue(AppSettings.getString("Finance-Portfolios", ""), AppSettings.getString("Finance-Portfolios", "").startsWith("Gadgets:"));

        Mesa.choose(portfolio, choice, 0);
        assertEquals("My Portfolio", ((StockTableItem) portfolio.get(portfolio.size() - 1)).title);
        Mesa.choose(portfolio, choice, 1);
        Mesa.command(portfolio, "Delete Portfolio");
        Mesa.command(Mesa.waitFor("Confirm Action"), "Yes");
        Mesa.waitFor(portfolio);
        assertEquals("My Portfolio", ((StockTableItem) portfolio.get(portfolio.size() - 1)).title);
        // With one portfolio left, index 0 no longer holds the old choice group.
        assertTrue(portfolio.get(0) != choice);
        assertEquals("My Portfolio:Finance-My-Portfolio", AppSettings.getString("Finance-Portfolios", null));

        // with none stored, the first portfolio created shows, then the second with the choice
        AppSettings.putString("Finance-Portfolios", "");
        // Emptying the stored list and clearing the cached finance screen makes the next open
        // start with no portfolios; finally restores both.
        midlet.financeScreen = null;
        try {
            Mesa.start();
            Mesa.select(midlet.mainMenu, "Finance");
            portfolio = (Form) Mesa.waitFor("Stock Quotes");
            assertEquals(0, portfolio.size());
            newPortfolio(portfolio, "First");
            // One portfolio shows only its table at index 0; a second puts the choice group in
            // front of it.
            assertEquals(1, portfolio.size());
            assertEquals("First", ((StockTableItem) portfolio.get(0)).title);
            newPortfolio(portfolio, "Second");
            assertEquals(2, ((ChoiceGroup) portfolio.get(0)).size());
            assertEquals("Second", ((StockTableItem) portfolio.get(1)).title);
        } finally {
            AppSettings.putString("Finance-Portfolios", "My Portfolio:Finance-My-Portfolio");
            midlet.financeScreen = null;
        }
    }

    @Test
    public void chartsAndMarketNews() throws Exception {
        StockTableItem table = portfolio(Mesa.start());
        Form portfolio = (Form) Mesa.current();
        table.selectedRow = 0;
        // With row 0 selected, the table's default command opens a ChartCanvas.
        Mesa.itemCommand(table);
        for (int i = 0; i < 100 && !(Mesa.current() instanceof ChartCanvas); i++) {
            Thread.sleep(50);
        }
        ChartCanvas chart = (ChartCanvas) Mesa.current();
        ObservationRecord dow = table.stocks[0];
        for (int i = 0; i < 100 && dow.images[0] == null; i++) {
            Thread.sleep(50);
        }
        // images holds one chart per period index; the first is one pixel wider than the canvas,
        // and the weekly one checked below is one pixel taller.
        assertEquals(chart.getWidth() + 1, dow.images[0].getWidth());
        Mesa.command(chart, "Weekly Chart");
        int period = ((Integer) Mesa.field(chart, "periodIndex")).intValue();
        for (int i = 0; i < 100 && dow.images[period] == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(period != 0);
        assertEquals(chart.getHeight() + 1, dow.images[period].getHeight());

        // the studies after the first one are numbered 0, 1, ... whichever they are
        Mesa.command(chart, "Options");
        Form options = (Form) Mesa.waitFor("Options");
        ((ChoiceGroup) options.get(4)).setSelectedIndex(0, true);
        ((ChoiceGroup) options.get(4)).setSelectedIndex(2, true);
        // The HTTP count is taken before OK so the chart request found is one sent after the
        // chosen studies.
        int requests = Mesa.httpRequests.size();
        Mesa.command(options, "OK");
        String request = Mesa.waitForHttp(requests, "charts.quote.com");
        assertTrue(request, request.endsWith("&STUDY=BOLL&STUDY0=2&[0]STUDY=DMI&[0]STUDY0=14&[0]STUDY1=1&[0]STUDY2=1&[0]STUDY3=1"));
        Mesa.waitFor(chart);

        // a chart is kept under the period it was asked for, though another is chosen before it comes
        final ChartCanvas canvas = chart;
        final Command intraday = (Command) Mesa.field(chart, "intradayCommand");
        final Command daily = (Command) Mesa.field(chart, "dailyCommand");
        dow.images[0] = null;
        dow.images[1] = null;
        // Both commands run in one UI action, so daily is chosen before the intraday chart can
        // arrive; both slots must still fill.
        Mesa.onUi(new Runnable() {
            public void run() {
                canvas.commandAction(intraday, canvas);
                canvas.commandAction(daily, canvas);
            }
        });
        for (int i = 0; i < 100 && (dow.images[0] == null || dow.images[1] == null); i++) {
            Thread.sleep(50);
        }
        assertNotNull(dow.images[0]);
        assertNotNull(dow.images[1]);
        Mesa.command(chart, "Back");
        Mesa.waitFor(portfolio);

        Mesa.command(portfolio, "Market News");
        List news = (List) Mesa.waitFor("Market News");
        // FeedsTest.open opens the first feed of the list, and its headline list is awaited by
        // title.
        assertEquals(14, news.size());
        FeedsTest.open(news, 0);
        FeedListScreen markets = (FeedListScreen) Mesa.waitFor("U.S. Markets (2 of 2)");
        assertEquals("Stocks slip as oil rises", markets.getString(0));
    }
}
