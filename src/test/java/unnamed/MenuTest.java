package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

import net.fenrivel.MesaMidlet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest {
    /** Each main menu entry and the title of the screen it opens. */
    private static final String[][] ENTRIES = {
        { "Weather", "Weather" }, { "News", "Yahoo! News" }, { "Finance", "Stock Quotes" },
        { "Dictionary", "Dictionary" }, { "Showtimes", "Showtimes" }, { "Sports", "Sports" },
        { "Tip Calculator", "Tip Calculator" }, { "Local Events", "Local Events" }, { "Travel", "Travel" },
        { "Games", "Games" }, { "RSS Bookmarks", "My RSS Feeds" }, { "Settings", "Settings" },
    };

    @Test
    public void everyMenuEntryOpensItsScreen() throws Exception {
        MesaMidlet midlet = Mesa.start();
        assertEquals("Mesa Info Booth!", midlet.mainMenu.getTitle());
        Vector labels = (Vector) Mesa.field(midlet.mainMenu, "labels");
        assertEquals(12, labels.size());
        for (int i = 0; i < ENTRIES.length; i++) {
            assertEquals(ENTRIES[i][0], labels.elementAt(i));
            Mesa.select(midlet.mainMenu, ENTRIES[i][0]);
            Displayable screen = Mesa.waitFor(ENTRIES[i][1]);
            ScreenManager.popScreen();
            Mesa.waitFor(midlet.mainMenu);
            assertEquals(ENTRIES[i][1], screen.getTitle().substring(0, ENTRIES[i][1].length()));
        }
    }
}
