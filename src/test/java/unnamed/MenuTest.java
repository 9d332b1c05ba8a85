/*
 * Checks the main icon menu through the Mesa helper. The first test reads the menu's labels vector
 * by reflection. For each of the twelve entries it selects the entry with keys, waits for a screen
 * whose title starts with the expected text, and pops back to the menu. The second test presses an
 * icon without releasing it and moves on with a key. It then checks that the selection continued
 * from the pressed icon and that only the new entry's command shows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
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
            // select presses RIGHT until selectedIndex matches the entry, then FIRE, as a user
            // would.
            Mesa.select(midlet.mainMenu, ENTRIES[i][0]);
            Displayable screen = Mesa.waitFor(ENTRIES[i][1]);
            // Popping before the title check keeps the main menu up for the next entry, and the
            // wait makes the next select act on the menu.
            ScreenManager.popScreen();
            Mesa.waitFor(midlet.mainMenu);
            assertEquals(ENTRIES[i][1], screen.getTitle().substring(0, ENTRIES[i][1].length()));
        }
    }

    @Test
    public void theKeysGoOnFromATappedIconAndItsCommandShows() throws Exception {
        final IconGridCanvas menu = Mesa.start().mainMenu;
        Vector labels = (Vector) Mesa.field(menu, "labels");
        int columns = ((Integer) Mesa.field(menu, "columnCount")).intValue();
        final int x = ((Integer) Mesa.field(menu, "cellWidth")).intValue() / 2;
        // x is half a cell width and y is originY plus one cell height, the top of the second row,
        // so the press lands on index columns.
        final int y = ((Integer) Mesa.field(menu, "originY")).intValue() + ((Integer) Mesa.field(menu, "cellHeight")).intValue();
        Mesa.onUi(new Runnable() {
            public void run() {
                menu.pointerPressed(x, y); // the first icon of the second row, pressed but not released
            }
        });
        Mesa.key(menu, Canvas.RIGHT);
        // One RIGHT from the pressed icon: with 4 columns, index 4 moves to 5.
        assertEquals(columns + 1, ((Integer) Mesa.field(menu, "selectedIndex")).intValue());
        java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
        commands.setAccessible(true);
        Vector shown = (Vector) commands.invoke(menu, new Object[0]);
        Vector entries = new Vector(); // the entry commands shown, beside Exit
        for (int i = 0; i < shown.size(); i++) {
            if (labels.contains(((Command) shown.elementAt(i)).getLabel())) {
                entries.addElement(((Command) shown.elementAt(i)).getLabel());
            }
        }
        // Vector.toString of one element reads "[label]", so exactly one entry command may show.
        assertEquals("[" + labels.elementAt(columns + 1) + "]", entries.toString());
    }
}
