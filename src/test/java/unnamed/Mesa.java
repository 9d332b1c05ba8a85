/*
 * Keeps one MIDlet for the whole run and records what it asks of the outside world. A wrapping
 * ProxySelector logs each URI it is asked about, and a MicroEmulator message listener logs
 * platform request URLs. Later start calls reuse the MIDlet, step through the timed reminder when
 * it is due, and reset to the home screen. The wait helpers poll the current Displayable every 50
 * ms. The input helpers read fields and call non-public methods by reflection, and they run
 * listener calls through onUi on the UI thread.
 */
package unnamed;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import net.fenrivel.MesaMidlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import standin.StandIns;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Test helper: starts the stand-ins and Mesa once under MicroEmulator's
 * headless runner, and drives its screens as a user would.
 */
final class Mesa {
    static MesaMidlet midlet;
    static long startedAt;
    /**
     * Holds URLs from emulator messages beginning with REQUEST, with the prefix removed; the list
     * is synchronized because the listener adds while tests read.
     */
    static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Every URL the MIDlet asked for over HTTP, as the proxy selector saw it. */
    static final List<String> httpRequests = Collections.synchronizedList(new ArrayList<String>());

    /** What the "Please Support Us!" reminder showed, once it came. */
    static String reminderText, reminderAdRequest;
    static Displayable beforeReminder, afterReminder;

    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

    static synchronized MesaMidlet start() throws Exception {
        if (midlet == null) {
            StandIns.start();
            // The previous default is kept and both methods pass on to it, so the wrapper only
            // adds recording.
            final ProxySelector proxies = ProxySelector.getDefault();
            ProxySelector.setDefault(new ProxySelector() {
                public List<Proxy> select(URI uri) {
                    // Rebuilt from scheme, host, path and query only, so a port is dropped and a
                    // URI without a query ends in "?null"; waitForHttp matches this form.
                    httpRequests.add(uri.getScheme() + "://" + uri.getHost() + uri.getPath() + "?" + uri.getQuery());
                    return proxies.select(uri);
                }

                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                    proxies.connectFailed(uri, address, e);
                }
            });
            Message.addListener(new MessageListener() {
                public void showMessage(int level, String title, String text, Throwable t) {
                    if (text != null && text.startsWith(REQUEST)) {
                        platformRequests.add(text.substring(REQUEST.length()));
                    }
                }
            });
            startedAt = System.currentTimeMillis();
            Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "mesa.jad",
                    "net.fenrivel.MesaMidlet" });
            // Up to 200 polls of 50 ms, about 10 s; if no MIDlet registers, midlet stays null and
            // the next line throws NullPointerException.
            for (int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == null; i++) {
                Thread.sleep(50);
            }
            midlet = (MesaMidlet) MIDletBridge.getCurrentMIDlet();
            waitFor(midlet.mainMenu);
        }
        // Runs on every call, the first included, so whichever test is running when the reminder
        // is due handles it.
        handleReminder();
        ScreenManager.resetToHome();
        waitFor(midlet.mainMenu);
        return midlet;
    }

    /**
     * The unregistered reminder comes 3 minutes after the start: when a test
     * would start near then, wait for it and leave it through its ad.
     */
    static void handleReminder() throws Exception {
        // Skips once handled, or while under 155 s have passed, 25 s before the 3 minutes; the 45
        // s wait below covers that gap.
        if (reminderText != null || System.currentTimeMillis() - startedAt < 155000) {
            return;
        }
        beforeReminder = current();
        waitFor("Please Support Us!", 45000);
        Form form = (Form) current();
        reminderText = text(form);
        // Counted before pressing, so waitForRequest only accepts a URL asked for after the ad.
        int before = platformRequests.size();
        for (int i = 0; i < form.size(); i++) {
            // Every Ad item on the form is pressed; with several, reminderAdRequest keeps the last
            // one's URL.
            if (form.get(i) instanceof Ad) {
                itemCommand(form.get(i));
                reminderAdRequest = waitForRequest(before);
            }
        }
        // Waits about 5 s for the form to leave; if it stays, afterReminder records the form
        // itself.
        for (int i = 0; i < 100 && current() == form; i++) {
            Thread.sleep(50);
        }
        afterReminder = current();
    }

    static String waitForRequest(int before) throws Exception {
        // Polls about 5 s for the list to grow past before, then returns the newest entry, the
        // last one if several arrived.
        for (int i = 0; i < 100 && platformRequests.size() <= before; i++) {
            Thread.sleep(50);
        }
        assertTrue("no platform request", platformRequests.size() > before);
        return platformRequests.get(platformRequests.size() - 1);
    }

    /** Waits for an HTTP request to this host after the first ones, and returns its URL. */
    static String waitForHttp(int before, String host) throws Exception {
        for (int i = 0; i < 100; i++) {
            synchronized (httpRequests) {
                // Holds the list's own lock while iterating, as a synchronized list needs, and
                // starts at before. The trailing slash keeps a longer host with the same start
                // from matching.
                for (int j = before; j < httpRequests.size(); j++) {
                    if (httpRequests.get(j).startsWith("http://" + host + "/")) {
                        return httpRequests.get(j);
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("no request to " + host);
        return null;
    }

    static Displayable current() {
        return ScreenManager.getDisplay().getCurrent();
    }

    /**
     * The host calls showNotify before it counts a screen shown, so a wait
     * screen shown again after its work ended may look, not see itself shown,
     * and stay up; a user then presses Cancel.
     */
    private static void pastStuckWaitScreen() throws Exception {
        Displayable d = current();
        // Only a WaitScreen whose done field is true is touched; one still working is left alone.
        if (d instanceof WaitScreen && ((Boolean) field(d, "done")).booleanValue()) {
            // A second's grace lets a screen that is about to leave do so; Cancel is pressed only
            // if the same screen still shows.
            Thread.sleep(1000);
            if (current() == d) {
                command(d, "Cancel");
            }
        }
    }

    static Displayable waitFor(Displayable d) throws Exception {
        // 200 polls of 50 ms, about 10 s plus up to a second per stuck-screen check; screens are
        // compared by identity.
        for (int i = 0; i < 200 && current() != d; i++) {
            pastStuckWaitScreen();
            Thread.sleep(50);
        }
        assertTrue("expected " + d + " but showing " + current(), current() == d);
        return d;
    }

    /** Waits until a screen with this title shows (past any wait screen). */
    static Displayable waitFor(String title, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Uses a deadline rather than a count, so time spent in pastStuckWaitScreen counts against
        // millis; a longer title beginning with the given one also matches.
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && d.getTitle() != null && d.getTitle().startsWith(title)) {
                return d;
            }
            pastStuckWaitScreen();
            Thread.sleep(50);
        }
        fail("no screen titled " + title + "; showing " + current() + " " + (current() == null ? "" : current().getTitle()));
        return null;
    }

    static Displayable waitFor(String title) throws Exception {
        return waitFor(title, 10000);
    }

    /** Waits until a form with this title shows. */
    static Form waitForForm(String title) throws Exception {
        // First waits about 10 s for a Form whose title starts with the text, then asserts only
        // that a Form shows and leaves the title check to waitFor.
        for (int i = 0; i < 200 && !(current() instanceof Form && current().getTitle().startsWith(title)); i++) {
            Thread.sleep(50);
        }
        assertTrue("no form " + title + "; showing " + current().getTitle(), current() instanceof Form);
        return (Form) waitFor(title);
    }

    /** Waits until the form's text holds the given text. */
    static String waitForText(Form form, String expected) throws Exception {
        String text = "";
        // About 10 s of polls; on timeout the failure shows the last text read.
        for (int i = 0; i < 200; i++) {
            text = text(form);
            if (text.indexOf(expected) != -1) {
                return text;
            }
            Thread.sleep(50);
        }
        fail("'" + expected + "' not in: " + text);
        return text;
    }

    static Object field(Object o, String name) throws Exception {
        // Climbs from the runtime class through its superclasses, so a parent's private field is
        // found. The nearest declaring class wins if names repeat, and an unknown name throws
        // NoSuchFieldException.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Object call(Object o, Class c, String name, Class[] types, Object[] args) throws Exception {
        // getDeclaredMethod searches only c itself, so callers pass the declaring class, such as
        // Displayable or Canvas, not the object's class.
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(o, args);
    }

    /** Runs the action on the UI thread, as the platform runs listeners, and waits for it. */
    static void onUi(final Runnable action) throws Exception {
        final Throwable[] failure = new Throwable[1];
        final boolean[] done = new boolean[1];
        ScreenManager.getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    action.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
                synchronized (done) {
                    done[0] = true;
                    done.notifyAll();
                }
            }
        });
        // Waits at most 10 s in 100 ms steps; if that passes, it returns without error while the
        // action may still be queued.
        synchronized (done) {
            long end = System.currentTimeMillis() + 10000;
            while (!done[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
        // Rethrown here, wrapped, so a failed assertion inside the action fails the test on its
        // own thread.
        if (failure[0] != null) {
            throw new RuntimeException(failure[0]);
        }
    }

    /** Invokes the screen's command with this label. */
    static void command(final Displayable d, String label) throws Exception {
        // Working on a copy means adding selCommand below changes only this local vector.
        Vector commands = new Vector((Vector) call(d, Displayable.class, "getCommands", new Class[0], new Object[0]));
        // A List's select command sits in its own selCommand field, apart from the others, so it
        // is added to make it reachable by label.
        if (d instanceof javax.microedition.lcdui.List && field(d, "selCommand") != null) {
            commands.addElement(field(d, "selCommand"));
        }
        final CommandListener listener = (CommandListener) call(d, Displayable.class, "getCommandListener", new Class[0], new Object[0]);
        // The first command with the label is invoked through the screen's listener on the UI
        // thread; if none matches, the test fails.
        for (int i = 0; i < commands.size(); i++) {
            final Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                onUi(new Runnable() {
                    public void run() {
                        listener.commandAction(c, d);
                    }
                });
                return;
            }
        }
        fail("no command " + label + " on " + d.getTitle());
    }

    /** Invokes the item's default command, as selecting a link does. */
    static void itemCommand(final Item item) throws Exception {
        // Both come from fields read by reflection; if either is null, the call inside onUi throws
        // and comes back as a RuntimeException.
        final Command c = (Command) field(item, "defaultCommand");
        final ItemCommandListener listener = (ItemCommandListener) field(item, "commandListener");
        onUi(new Runnable() {
            public void run() {
                listener.commandAction(c, item);
            }
        });
    }

    /** Presses and releases a key of the given game action. */
    static void key(final Canvas canvas, final int gameAction) throws Exception {
        // keyPressed and keyReleased are protected on Canvas, hence the reflection; both run in
        // one UI-thread action, press then release.
        final int code = canvas.getKeyCode(gameAction);
        onUi(new Runnable() {
            public void run() {
                try {
                    call(canvas, Canvas.class, "keyPressed", new Class[] { int.class }, new Object[] { new Integer(code) });
                    call(canvas, Canvas.class, "keyReleased", new Class[] { int.class }, new Object[] { new Integer(code) });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /** Moves the selection of an icon menu to the entry with this label and selects it. */
    static void select(IconGridCanvas menu, String label) throws Exception {
        Vector labels = (Vector) field(menu, "labels");
        int index = labels.indexOf(label);
        assertTrue("no menu entry " + label, index != -1);
        // At most labels.size() presses, rechecking selectedIndex after each. If RIGHT steps one
        // entry and wraps, that reaches any index: with 12 entries, going from 10 to 2 takes 4
        // presses. FIRE then selects whatever is chosen.
        for (int i = 0; i < labels.size() && ((Integer) field(menu, "selectedIndex")).intValue() != index; i++) {
            key(menu, Canvas.RIGHT);
        }
        key(menu, Canvas.FIRE);
    }

    /** Sets a text field as the user would type it, telling the form's listener. */
    /** Opens an icon menu of the main menu, then its entry, and waits for the entry's screen. */
    static Displayable open(String menu, String entry, String title) throws Exception {
        // start resets to the home screen, so the path always begins at the main menu; the submenu
        // is then found by a title starting with its label.
        select(start().mainMenu, menu);
        select((IconGridCanvas) waitFor(menu), entry);
        return waitFor(title);
    }

    static void type(Form form, TextField field, String text) throws Exception {
        // Under MIDP a setString from code does not reach the ItemStateListener, so changed tells
        // it as a user edit would.
        field.setString(text);
        changed(form, field);
    }

    static void choose(Form form, ChoiceGroup choice, int index) throws Exception {
        choice.setSelectedIndex(index, true);
        changed(form, choice);
    }

    static void changed(final Form form, final Item item) throws Exception {
        final javax.microedition.lcdui.ItemStateListener l = (javax.microedition.lcdui.ItemStateListener) field(form, "itemStateListener");
        if (l != null) {
            onUi(new Runnable() {
                public void run() {
                    l.itemStateChanged(item);
                }
            });
        }
    }

    /** What a form shows, item by item, one a line. */
    static String text(Form form) throws Exception {
        // Each item yields its label and a space when it has one, then its content, then a
        // newline. A ChoiceGroup labelled Stock with unselected A and B gives "Stock [ ] A [ ] B "
        // and the newline. Other CustomItems give their class name, and any other type only its
        // label.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item.getLabel() != null) {
                sb.append(item.getLabel()).append(' ');
            }
            if (item instanceof StringItem) {
                sb.append(((StringItem) item).getText());
            } else if (item instanceof TextField) {
                sb.append(((TextField) item).getString());
            } else if (item instanceof ChoiceGroup) {
                ChoiceGroup c = (ChoiceGroup) item;
                for (int j = 0; j < c.size(); j++) {
                    sb.append(c.isSelected(j) ? "[x] " : "[ ] ").append(c.getString(j)).append(' ');
                }
            } else if (item instanceof ConditionsItem) {
                String[] lines = (String[]) field(item, "lines");
                for (int j = 0; j < lines.length; j++) {
                    sb.append(lines[j]).append('\n');
                }
            } else if (item instanceof WeatherItem) {
                Quote q = (Quote) field(item, "info");
                sb.append(q.day).append(' ').append(q.conditionText).append(" High: ").append(q.high).append(" Low: ").append(q.low);
            } else if (item instanceof CustomItem) {
                sb.append(item.getClass().getName());
            }
            sb.append('\n');
        }
        return sb.toString();
    }
}
