/*
 * Checks the dictionary, showtimes, local events, tip calculator and settings screens end to end
 * through the Mesa helpers, matching each form's text against fixed expected output. Results are
 * appended below a form's input items, so each helper first deletes the items past the inputs
 * before a new search. Tests that store settings simulate a restart with destroyApp and
 * AppSettings.load. They then put the settings back and drop cached screens, so later tests start
 * from the defaults.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import net.fenrivel.MesaMidlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LookupTest {

    private static Form dictionary(MesaMidlet midlet, int database) throws Exception {
        Mesa.select(midlet.mainMenu, "Dictionary");
        Form form = (Form) Mesa.waitFor("Dictionary");
        Mesa.choose(form, (ChoiceGroup) form.get(0), database);
        return form;
    }

    private static String lookUp(Form form, String word, String expected) throws Exception {
        // Items 0 and 1 are the database choice and the word field; anything after them is an
        // earlier result.
        while (form.size() > 2) {
            form.delete(2);
        }
        ((TextField) form.get(1)).setString(word);
        Mesa.command(form, "OK");
        String text = Mesa.waitForText(form, expected);
        Mesa.waitFor(form);
        return text;
    }

    private static String page(RichTextItem item) throws Exception {
        Pair page = (Pair) Mesa.field(item, "page");
        // Joins the page's second part and its first with a colon, matching the expected strings,
        // where the second part is the database name.
        return page.second + ": " + page.first;
    }

    @Test
    public void dictionaryDefinesAWordAndFollowsItsLinks() throws Exception {
        Form form = dictionary(Mesa.start(), 0);
        lookUp(form, "apple", "RichTextItem");
        final RichTextItem definition = (RichTextItem) form.get(form.size() - 1);
        assertEquals("The Collaborative International Dictionary of English: Apple \\Ap\"ple\\, n. "
                + "1. The fleshy pome or fruit of a rosaceous {tree} (Pyrus malus). "
                + "2. Any tree genus Pyrus which has the stone fruit. ", page(definition));
        assertTrue(Mesa.text(form), Mesa.text(form).indexOf("Deals on apple") != -1);

        // the {tree} link looks that word up (painted on the UI thread, which also paints the item)
        final Vector links = new Vector();
        // Painting lays out the item and fills linkActions. The private selectedLink is then set
        // to the "tree" entry, and a null command follows it.
        Mesa.onUi(new Runnable() {
            public void run() {
                try {
                    definition.paint(Image.createImage(176, 400).getGraphics(), 176, 400);
                    links.addAll((Vector) Mesa.field(definition, "linkActions"));
                    java.lang.reflect.Field selected = RichTextItem.class.getDeclaredField("selectedLink");
                    selected.setAccessible(true);
                    selected.setInt(definition, links.indexOf("tree"));
                    definition.commandAction(null, definition);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        assertTrue(links.toString(), links.contains("tree"));
        Mesa.waitForText(form, "Deals on tree");
        Mesa.waitFor(form);
        assertTrue(page((RichTextItem) form.get(form.size() - 1)).indexOf("Any perennial woody plant") != -1);
        // Following the link also puts the linked word into the search field.
        assertEquals("tree", ((TextField) form.get(1)).getString());
    }

    @Test
    public void aLinkCutOffAtTheBottomIsStillALinkToItsWholeTerm() throws Exception {
        Mesa.start();
        Pair text = new Pair();
        text.second = "Test";
        text.first = "aaa {bbb ccc ddd} eee";
        final RichTextItem item = new RichTextItem(text);
        Font font = ScreenManager.getPlainFont();
        // "ccc" is the first word that doesn't fit on the first line, and there is no room for a second
        final int w = 3 + font.stringWidth("aaa") + font.stringWidth("bbb") + font.stringWidth("ccc") + 2 * font.charWidth(' ');
        final int h = ((Image) Mesa.field(item, "headerImage")).getHeight() + 5 + 2 * font.getHeight();
        Mesa.onUi(new Runnable() {
            public void run() {
                item.paint(Image.createImage(w, h).getGraphics(), w, h);
            }
        });
        // The link's action is still its whole term, and two link areas are recorded.
        assertEquals("[bbb ccc ddd, right]", Mesa.field(item, "linkActions").toString());
        assertEquals(2, ((Vector) Mesa.field(item, "linkBounds")).size());
    }

    @Test
    public void dictionarySuggestsCloseWordsOrSaysNoMatches() throws Exception {
        Form form = dictionary(Mesa.start(), 0);
        // A misspelling lists suggestions under "Did you mean:"; a word with no close match gives
        // "No matches!".
        String text = lookUp(form, "aple", "Did you mean:");
        assertTrue(text, text.endsWith("Did you mean:\napple\n"));
        text = lookUp(form, "zzzzzz", "No matches!");
        assertTrue(text, text.endsWith("No matches!\n"));
    }

    @Test
    public void dictionaryDatabasesOnOtherServersAndRemembered() throws Exception {
        MesaMidlet midlet = Mesa.start();
        // Choice 2 is selected before the restart, and the screen built afterwards must show it
        // again.
        Form form = dictionary(midlet, 7);
        lookUp(form, "water", "RichTextItem");
        assertEquals("Japanese-English Dictionary: mizu (水): water ", page((RichTextItem) form.get(form.size() - 1)));
        Mesa.choose(form, (ChoiceGroup) form.get(0), 2);
        String text = lookUp(form, "water", "RichTextItem");
        assertTrue(page((RichTextItem) form.get(form.size() - 1)), page((RichTextItem) form.get(form.size() - 1)).indexOf("水") != -1);
        text = lookUp(form, "aple", "Did you mean:");
        assertTrue(text, text.endsWith("Did you mean:\napple\n"));
        Mesa.command(form, "Exit");

        midlet.destroyApp(true);
        AppSettings.load(midlet);
        assertEquals(2, ((ChoiceGroup) new DictionaryScreen().get(0)).getSelectedIndex());
        // Resets the database and drops the cached screen, so later tests build one with database
        // 0.
        AppSettings.putInt("Dict-Database", 0);
        midlet.dictionaryScreen = null;
    }

    @Test
    public void showtimesListTheatersFilmsAndErrors() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "Showtimes");
        Form form = (Form) Mesa.waitFor("Showtimes");
        ((TextField) form.get(0)).setString("94043");
        Mesa.command(form, "OK");
        String text = Mesa.waitForText(form, "Theater:");
        Mesa.waitFor(form);
        // A ZIP code search lists the theaters in a choice with the first one chosen, followed by
        // the chosen theater's address and its films with their showtimes.
        assertTrue(text, text.endsWith("Theater: [x] Century Cinema 16 [ ] Palo Alto Square \nDeals on movie TV DVD download near 94043\n"
                + "Century Cinema 16\n1500 N Shoreline Blvd, Mountain View, CA\n-------------------------\n"
                + "The Night Train\nPG-13\nShowtimes: 1:00 4:00 7:00 9:45\n-------------------------\n"
                + "Paper Moon Rising\nPG\nShowtimes: 12:30 2:45 5:00\n"));
        // Choosing the second theater is checked at once, without waiting, so the text is redrawn
        // from the results already held.
        Mesa.choose(form, (ChoiceGroup) form.get(2), 1);
        assertTrue(Mesa.text(form), Mesa.text(form).endsWith("Palo Alto Square\n3000 El Camino Real, Palo Alto, CA\n"
                + "-------------------------\nThe Night Train\nPG-13\nShowtimes: 2:15 7:30\n"));

        ((TextField) form.get(0)).setString("Nowhere");
        Mesa.command(form, "OK");
        Alert alert = (Alert) Mesa.waitFor("Error");
        // An unknown place shows an error alert, after which the form is back.
        assertEquals("ERROR: No showtimes found for Nowhere", alert.getString());
        Mesa.waitFor(form);

        // a day with no films anywhere: no theater to choose, fetched and then from the cache
        ((TextField) form.get(0)).setString("94043");
        // Day choice 2 has no films, so the theater choice is empty. Going back to day 0 and then
        // to 2 again must give the same text from the cache, without another wait.
        Mesa.choose(form, (ChoiceGroup) form.get(1), 2);
        Mesa.waitForText(form, "Theater: \n");
        Mesa.waitFor(form);
        Mesa.choose(form, (ChoiceGroup) form.get(1), 0);
        Mesa.choose(form, (ChoiceGroup) form.get(1), 2);
        assertTrue(Mesa.text(form), Mesa.text(form).endsWith("Theater: \nDeals on movie TV DVD download near 94043\n"));

        Mesa.command(form, "Openings This Week");
        // The openings command opens a feed list whose first entry is the film.
        FeedListScreen openings = (FeedListScreen) Mesa.waitFor("Openings This Week (1 of 1)");
        assertEquals("The Night Train", openings.getString(0));
    }

    private static String events(Form form, String keywords, String location, String expected) throws Exception {
        // Items 0 to 4 are the search inputs; later items are results.
        while (form.size() > 5) {
            form.delete(5);
        }
        ((TextField) form.get(0)).setString(keywords);
        ((TextField) form.get(1)).setString(location);
        Mesa.command(form, "OK");
        String text = Mesa.waitForText(form, expected);
        Mesa.waitFor(form);
        return text;
    }

    @Test
    public void localEventsAreFoundByPlaceKeywordsCategoryAndDate() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "Local Events");
        Form form = (Form) Mesa.waitFor("Local Events");
        String text = events(form, "", "Mountain View", "Farmers Market");
        assertTrue(text, text.indexOf("Jazz in the Park\n\n") != -1);
        // The parts of an event are separated by blank lines, and the link ends it.
        assertTrue(text, text.indexOf(" 18:00:00 - Rengstorff Park Mountain View\n\n201 S Rengstorff Ave, 94043\n\n"
                + "http://events.example/jazz\n") != -1);
        assertTrue(text, text.indexOf("Comedy Night") == -1);

        text = events(form, "jazz", "Mountain View", "Jazz in the Park");
        // A keyword narrows the results to matching events.
        assertTrue(text, text.indexOf("Deals on jazz") != -1 && text.indexOf("Farmers Market") == -1);

        ((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
        // Category choice 2 yields no events; the category is reset to 0 right after for later
        // searches.
        text = events(form, "", "Mountain View", "No events found.");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(0, true);

        // an empty location starts no search
        form.append("marker");
        ((TextField) form.get(1)).setString("");
        // The marker item lets an empty-location OK be seen to add nothing: after 300 ms the form
        // must still end with it.
        Mesa.command(form, "OK");
        Mesa.waitFor(form);
        Thread.sleep(300);
        assertTrue(Mesa.text(form).endsWith("marker\n"));
    }

    @Test
    public void tipCalculatorSplitsTheBillAndKeepsThePercentage() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "Tip Calculator");
        Form form = (Form) Mesa.waitFor("Tip Calculator");
        ((TextField) form.get(0)).setString("50");
        ((TextField) form.get(1)).setString("20");
        ((TextField) form.get(2)).setString("3");
        Mesa.command(form, "OK");
        // A bill of 50 at 20 percent split 3 ways gives a tip of 10.0, a total of 60.0 and 20.0
        // each.
        assertEquals("10.0", ((TextField) form.get(4)).getString());
        assertEquals("60.0", ((TextField) form.get(5)).getString());
        assertEquals("20.0", ((TextField) form.get(6)).getString());
        // A fresh form shows the remembered percentage.
        assertEquals("20", ((TextField) new TipCalculatorForm().get(1)).getString());
    }

    @Test
    public void settingsAreSavedAndReadBackAfterARestart() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "Settings");
        Form form = (Form) Mesa.waitFor("Settings");
        ((ChoiceGroup) form.get(2)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(4)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(6)).setSelectedIndex(2, true);
        ((ChoiceGroup) form.get(8)).setSelectedIndex(1, true);
        ((TextField) form.get(12)).setString("Pat");
        ((TextField) form.get(13)).setString("ABC123");
        // Font, temperature unit, news source and showtimes country are changed, plus the
        // registration name and code.
        Mesa.command(form, "OK");
        Mesa.waitFor(midlet.mainMenu);

        midlet.destroyApp(true);
        AppSettings.load(midlet);
        String text = Mesa.text(new SettingsForm());
        assertTrue(text, text.indexOf("Font: [ ] Default [x] Small") != -1);
        assertTrue(text, text.indexOf("Unit: [ ] Automatic [x] Fahrenheit") != -1);
        assertTrue(text, text.indexOf("[x] CBC (Canada)") != -1);
        assertTrue(text, text.indexOf("Showtimes: [ ] United States [x] United Kingdom") != -1);
        assertEquals("ABC123", AppSettings.getString("Mesa-Registration-Code", null));
        assertEquals("Pat", AppSettings.getString("Mesa-Registration-Name", null));

        // Resets each changed setting and drops the cached news and weather screens, so later
        // tests rebuild them with the defaults.
        AppSettings.putString("UI-Font-Size", "Default");
        AppSettings.putInt("Weather-Unit", 0);
        AppSettings.putString("RSS-News", "RSS-News-Yahoo");
        AppSettings.putString("Showtimes-Country", "us");
        midlet.newsFeed = null;
        midlet.weatherScreen = null;
    }

    @Test
    public void checkForUpdatesOffersTheNewerVersion() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "Settings");
        Form form = (Form) Mesa.waitFor("Settings");
        // Fires the command of the first item, which the test expects to offer the newer version.
        Mesa.itemCommand(form.get(0));
        Alert confirm = (Alert) Mesa.waitFor("Confirm Action");
        assertEquals("New version 1.1.0 available. Do you want to update?", confirm.getString());
        Mesa.command(confirm, "No");
        Mesa.waitFor(form);
    }
}
