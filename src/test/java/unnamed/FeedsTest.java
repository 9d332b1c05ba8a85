package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import net.fenrivel.MesaMidlet;


import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedsTest {

    /** Opens the entry of a list as the select key does. */
    static void open(List list, int index) throws Exception {
        list.setSelectedIndex(index, true);
        Mesa.command(list, "Open");
    }

    static int indexOf(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                return i;
            }
        }
        // Gives -1 when the entry is absent. List.setSelectedIndex then throws, so the test fails
        // instead of opening another entry.
        return -1;
    }

    @Test
    public void newsListsSectionsHeadlinesAndArticles() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "News");
        List folder = (List) Mesa.waitFor("Yahoo! News");
        assertEquals(15, folder.size());
        open(folder, indexOf(folder, "Top Stories"));
        // The list title counts unread items against the total. The article title gives its
        // position.
        FeedListScreen headlines = (FeedListScreen) Mesa.waitFor("Top Stories (3 of 3)");
        assertEquals("Council approves new light rail line", headlines.getString(0));

        open(headlines, 0);
        Form article = Mesa.waitForForm("Top Stories (1 of 3)");
        String text = Mesa.waitForText(article, "Deals on Council approves");
        assertTrue(text, text.startsWith("Deals on Top Stories\nCouncil approves new light rail line\n"
                + "Mon, 08 Jan 2007 09:00:00 GMT\nThe city council voted 7-2 to fund the line.  Work starts in spring.\n"
                + "Download Image\nFull Story\nComment\n"));
        // Reading the first article drops the unread count from 3 to 2.
        assertEquals("Top Stories (2 of 3)", headlines.getTitle());

        Mesa.command(article, "Next");
        assertEquals("Top Stories (2 of 3)", article.getTitle());
        text = Mesa.text(article);
        // The second item carries an audio/x-wav enclosure.
        assertTrue(text, text.indexOf("Storm brings snow") != -1 && text.indexOf("audio/x-wav") != -1);
        assertEquals("Top Stories (1 of 3)", headlines.getTitle());
        Mesa.command(article, "Previous");
        // Going back to an article already read leaves the unread count unchanged.
        assertEquals("Top Stories (1 of 3)", headlines.getTitle());
    }

    @Test
    public void audioEnclosurePlays() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "News");
        List folder = (List) Mesa.waitFor("Yahoo! News");
        open(folder, indexOf(folder, "Top Stories"));
        FeedListScreen headlines = (FeedListScreen) Mesa.waitFor("Top Stories (");
        open(headlines, 1);
        Form article = Mesa.waitForForm("Top Stories (2 of 3)");
        MediaPlayerItem media = null;
        for (int i = 0; i < article.size(); i++) {
            if (article.get(i) instanceof MediaPlayerItem) {
                media = (MediaPlayerItem) article.get(i);
            }
        }
        assertNotNull(media);
        Mesa.itemCommand(media);
        // Waits up to 100 × 50 ms = 5 s for playback to start.
        for (int i = 0; i < 100 && !"Playing".equals(media.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals("Playing", media.getText());
        assertNotNull(Mesa.field(media, "player"));
        // Releasing the item drops its player.
        media.release();
        assertNull(Mesa.field(media, "player"));
    }

    @Test
    public void newsFollowsTheSourceChosenInSettings() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "Settings");
        Form settings = (Form) Mesa.waitFor("Settings");
        // The news source choice is item 6 of the Settings form, and index 1 is BBC News.
        ChoiceGroup news = (ChoiceGroup) settings.get(6);
        news.setSelectedIndex(1, true);
        Mesa.command(settings, "OK");
        Mesa.waitFor(midlet.mainMenu);
        try {
            Mesa.select(midlet.mainMenu, "News");
            List folder = (List) Mesa.waitFor("BBC News");
            assertEquals("Headlines", folder.getString(0));
            assertEquals(26, folder.size());
            open(folder, 0);
            FeedListScreen headlines = (FeedListScreen) Mesa.waitFor("Headlines (2 of 2)");
            assertEquals("Rail fares rise across the UK", headlines.getString(0));
        } finally {
            // Puts back the Yahoo source and drops the cached feed, so later tests open Yahoo News
            // again.
            AppSettings.putString("RSS-News", "RSS-News-Yahoo");
            midlet.newsFeed = null;
        }
    }

    @Test
    public void sportsListsItsSections() throws Exception {
        MesaMidlet midlet = Mesa.start();
        Mesa.select(midlet.mainMenu, "Sports");
        List folder = (List) Mesa.waitFor("Sports");
        assertEquals(13, folder.size());
        open(folder, indexOf(folder, "MLB"));
        FeedListScreen headlines = (FeedListScreen) Mesa.waitFor("MLB (1 of 1)");
        assertEquals("Spring training dates set", headlines.getString(0));
    }

    private static List bookmarks(MesaMidlet midlet) throws Exception {
        Mesa.select(midlet.mainMenu, "RSS Bookmarks");
        return (List) Mesa.waitFor("My RSS Feeds");
    }

    private static void fillFeedForm(String title, String name, String url) throws Exception {
        Form form = (Form) Mesa.waitFor(title);
        ((TextField) form.get(0)).setString(name);
        ((TextField) form.get(1)).setString(url);
        Mesa.command(form, "OK");
    }

    @Test
    public void bookmarksAreAddedEditedKeptAndDeleted() throws Exception {
        MesaMidlet midlet = Mesa.start();
        List folder = bookmarks(midlet);
        assertEquals(0, folder.size());
        Mesa.command(folder, "Add");
        fillFeedForm("Add Feed", "Tech", "http://feeds.example.org/tech.atom");
        Mesa.waitFor(folder);
        assertEquals("Tech", folder.getString(0));

        // an Atom feed opens like an RSS one
        open(folder, 0);
        FeedListScreen entries = (FeedListScreen) Mesa.waitFor("Tech (2 of 2)");
        assertEquals("Pocket computers get faster", entries.getString(0));
        open(entries, 0);
        Form article = Mesa.waitForForm("Tech (1 of 2)");
        String text = Mesa.text(article);
        assertTrue(text, text.indexOf("2007-01-08T10:00:00Z\nNew phones run Java games at full speed.") != -1);
        // The request count is taken first, so waitForRequest sees only the request the link
        // makes.
        int requests = Mesa.platformRequests.size();
        for (int i = 0; i < article.size(); i++) {
            if (article.get(i) instanceof LinkItem && "Full Story".equals(((LinkItem) article.get(i)).getText())) {
                Mesa.itemCommand(article.get(i)); // the entry's link, from its href
            }
        }
        assertEquals("http://feeds.example.org/tech/1", Mesa.waitForRequest(requests));
        // Pops the article and the entry list to get back to the bookmarks.
        ScreenManager.popScreen();
        ScreenManager.popScreen();
        Mesa.waitFor(folder);

        // kept after the MIDlet is destroyed and its settings read again
        String key = AppSettings.getString("RSS-Bookmark-Root", "");
        assertTrue(key, key.startsWith("My RSS Feeds#"));
        // Destroying and reloading forces the bookmarks to be read back from stored settings.
        midlet.destroyApp(true);
        AppSettings.load(midlet);
        FeedSource again = FeedSource.fromKey("RSS-Bookmark-Root");
        assertEquals(1, again.size());
        assertEquals("Tech", again.getString(0));

        Mesa.command(folder, "Edit");
        fillFeedForm("Edit Feed", "Café", "http://feeds.example.org/cafe.xml");
        Mesa.waitFor(folder);
        assertEquals("Café", folder.getString(0));
        // The key taken before the edit still holds the new URL, so editing keeps the storage key.
        String storageKey = key.substring(key.indexOf('#') + 1);
        // the random bytes of its key use all eight bits: not every other digit is 0
        assertTrue(storageKey, !storageKey.substring(24).matches("(0.)*"));
        assertEquals("http://feeds.example.org/cafe.xml", AppSettings.getString(storageKey + "-URL", null));

        Mesa.command(folder, "Delete");
        Alert confirm = (Alert) Mesa.waitFor("Confirm Action");
        Mesa.command(confirm, "Yes");
        Mesa.waitFor(folder);
        assertEquals(0, folder.size());
        // With the only bookmark deleted, just the folder name remains, and the bookmark's own
        // settings are removed.
        assertEquals("My RSS Feeds", AppSettings.getString("RSS-Bookmark-Root", null));
        assertNull(AppSettings.getString(storageKey + "-Name", null));
        assertNull(AppSettings.getString(storageKey + "-URL", null));
    }

    @Test
    public void aFeedDeclaringAnotherEncodingIsFetchedAgainInIt() throws Exception {
        Feed feed = new Feed("Café", "http://feeds.example.org/cafe.xml");
        // The feed declares ISO-8859-1. It is decoded in that encoding, and the encoding is stored
        // under the feed's key.
        feed.fetch();
        assertEquals("ISO-8859-1", feed.encoding);
        assertEquals("ISO-8859-1", AppSettings.getString(feed.storageKey + "-ENCODING", null));
        assertEquals("Crème brûlée du jour", ((StockInfo) feed.items.elementAt(0)).title);
        assertEquals("Spécialité de la maison.", ((StockInfo) feed.items.elementAt(0)).description);
    }

    @Test
    public void theUnreadCountLeavesOutSeenItems() throws Exception {
        Mesa.start();
        Feed feed = Feed.load("RSS-News-Yahoo-US");
        // Seen items are keyed by title. Of the 2 items, one is marked seen, which leaves 1 new.
        feed.seenItems.put("School budget passes", "School budget passes");
        feed.fetch();
        assertEquals(2, feed.items.size());
        assertEquals(1, feed.newItemCount);
    }

    @Test
    public void aFeedThatCannotBeFetchedShowsAnErrorAndTheListStaysUsable() throws Exception {
        MesaMidlet midlet = Mesa.start();
        List folder = bookmarks(midlet);
        Mesa.command(folder, "Add");
        fillFeedForm("Add Feed", "Gone", "http://gone.example/feed.xml");
        Mesa.waitFor(folder);
        open(folder, 0);
        Alert alert = (Alert) Mesa.waitFor("Error");
        // The fetch error is shown, then the feed's screen comes up without a count in its title.
        assertTrue(alert.getString(), alert.getString().startsWith("Failed to fetch Gone"));
        FeedListScreen screen = (FeedListScreen) Mesa.waitFor("Gone");
        Mesa.command(screen, "Back");
        Mesa.waitFor(folder);
        Mesa.command(folder, "Delete");
        Mesa.command(Mesa.waitFor("Confirm Action"), "Yes");
        Mesa.waitFor(folder);
        assertEquals(0, folder.size());
    }

    @Test
    public void tellAFriendSendsTheEditedTextToEachNumber() throws Exception {
        MesaMidlet midlet = Mesa.start();
        File log = new File("target/sms.log");
        // Starts from an empty log, so its length reflects only this send.
        log.delete();
        Mesa.select(midlet.mainMenu, "Sports");
        List folder = (List) Mesa.waitFor("Sports");
        open(folder, indexOf(folder, "Top Story"));
        FeedListScreen headlines = (FeedListScreen) Mesa.waitFor("Top Story (2 of 2)");
        Mesa.command(headlines, "Tell a Friend");
        Form composer = (Form) Mesa.waitFor("Send SMS");
        String text = Mesa.waitForText(composer, "Contacts:");
        assertTrue(text, text.indexOf("[ ] Alice Baker [ ] 15550251 [ ] Dana Evans [ ] Frank Gomez") != -1);
        ((TextField) composer.get(0)).setString("15559999");
        ((ChoiceGroup) composer.get(2)).setSelectedIndex(2, true);
        Mesa.command(composer, "Next");
        TextBox body = (TextBox) Mesa.waitFor("Message Body");
        assertEquals("Comeback win in overtime\n\nhttp://sports.example/ot", body.getString());
        body.setString("Look: http://sports.example/ot");
        Mesa.command(body, "Send");
        Mesa.waitFor(headlines);
        // Waits up to 5 s for the first line, then 200 ms more for the rest.
        for (int i = 0; i < 100 && log.length() == 0; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        byte[] bytes = new byte[(int) log.length()];
        FileInputStream in = new FileInputStream(log);
        in.read(bytes);
        in.close();
        // One line per number: '+', the number, a tab and the body. The typed number comes first,
        // then the chosen contact.
        assertEquals("+15559999\tLook: http://sports.example/ot\n+15550301\tLook: http://sports.example/ot\n",
                new String(bytes, "UTF-8"));
    }
}
