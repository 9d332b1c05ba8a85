/*
 * Shows one folder of feeds as an implicit list, read from a setting of the form
 * "Title#childKey#..." and written back whenever it changes. Two vectors run parallel to the list
 * rows: the feeds, and a screen for each feed that is made the first time it is opened and then
 * reused. Only the folder with the bookmark key gets Add, Edit and Delete. These share one lazily
 * built edit form, and the field editing tells an add (null) from an edit.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * A folder of feeds: the setting of its key is "Title#childKey#childKey...".
 * The bookmark folder also lets the user add, edit and delete feeds.
 */
public final class FeedSource extends List implements CommandListener
{
    private static final String BOOKMARK_KEY = "RSS-Bookmark-Root";

    private String key;
    private String title;
    /**
     * Index i of feeds, screens and the list always names the same feed, so every add and removal
     * touches all three together.
     */
    private Vector feeds = new Vector();
    private Vector screens = new Vector();

    private Form editForm;
    private TextField nameField;
    private TextField urlField;
    private Feed editing;

    private Command backCommand =   new Command("Back", Command.BACK, 1);
    private Command openCommand =   new Command("Open", Command.ITEM, 1);
    private Command addCommand =    new Command("Add", Command.SCREEN, 2);
    private Command editCommand =   new Command("Edit", Command.SCREEN, 3);
    private Command deleteCommand = new Command("Delete", Command.SCREEN, 4);
    private Command okCommand =     new Command("OK", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

    public static FeedSource fromKey(String key)
    {
        return new FeedSource(key);
    }

    private FeedSource(String key)
    {
        super(key, List.IMPLICIT);
        this.key = key;

        // With no stored setting the key itself is the value, so the title is the key and the
        // folder is empty; "News#a#b" gives the title "News" and the children a and b.
        Tokenizer st = new Tokenizer(AppSettings.getString(key, key), "#");
        title = st.hasMoreTokens() ? st.nextToken() : key;
        setTitle(title);

        while (st.hasMoreTokens())
        {
            Feed feed = Feed.load(st.nextToken());
            // Children whose feed can't be loaded are left out of all three lists.
            if (feed != null)
            {
                feeds.addElement(feed);
                screens.addElement(null);
                append(feed.name, null);
            }
        }

        addCommand(backCommand);
        if (BOOKMARK_KEY.equals(key))
        {
            addCommand(addCommand);
            addCommand(editCommand);
            addCommand(deleteCommand);
        }
        // Makes selecting a row fire openCommand, the case handled first in commandAction.
        setSelectCommand(openCommand);
        setCommandListener(this);
    }

    /** Saves the folder's list of feeds. */
    private void saveFolder()
    {
        // Rebuilds the whole setting from the title and each feed's storage key, e.g. "News#a#b".
        // A failed save is only printed, and the in-memory change stays.
        StringBuffer sb = new StringBuffer(title);
        for (int i = 0; i < feeds.size(); i++)
        {
            sb.append('#');
            sb.append(((Feed)feeds.elementAt(i)).storageKey);
        }
        AppSettings.putString(key, sb.toString());
        try
        {
            AppSettings.save();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private Form getEditForm(String formTitle, Feed feed)
    {
        if (editForm == null)
        {
            editForm = new Form(formTitle);
            nameField = new TextField("Name:", null, 256, TextField.ANY);
            urlField = new TextField("URL:", null, 1024, TextField.URL);
            editForm.append(nameField);
            editForm.append(urlField);
            editForm.addCommand(okCommand);
            editForm.addCommand(cancelCommand);
            editForm.setCommandListener(this);
        }
        editForm.setTitle(formTitle);
        editing = feed;
        nameField.setString(feed == null ? "" : feed.name);
        urlField.setString(feed == null ? "http://" : feed.url);
        return editForm;
    }

    public final void commandAction(Command c, Displayable d)
    {
        // This is -1 when the list is empty, which is why open, edit and delete check it.
        final int index = getSelectedIndex();

        if (c == openCommand && index != -1)
        {
            FeedListScreen screen = (FeedListScreen)screens.elementAt(index);
            // screens holds null for a feed until that feed is first opened.
            if (screen == null)
            {
                screen = new FeedListScreen((Feed)feeds.elementAt(index));
                screens.setElementAt(screen, index);
            }
            ScreenManager.pushScreen(screen);
            screen.refresh();
        }
        else if (c == backCommand)
        {
            ScreenManager.popScreen();
        }
        else if (c == addCommand)
        {
            ScreenManager.pushScreen(getEditForm("Add Feed", null));
        }
        else if (c == editCommand && index != -1)
        {
            ScreenManager.pushScreen(getEditForm("Edit Feed", (Feed)feeds.elementAt(index)));
        }
        else if (c == deleteCommand && index != -1)
        {
            final Feed feed = (Feed)feeds.elementAt(index);
            ScreenManager.pushScreen(new ConfirmAlert("Are you sure to delete " + feed.name + "?", new Callback()
            {
                public final void execute()
                {
                    // The index is looked up again when the alert is confirmed, so the removal
                    // hits the feed's row as it stands then.
                    int i = feeds.indexOf(feed);
                    feeds.removeElementAt(i);
                    screens.removeElementAt(i);
                    delete(i);
                    // Also drops the stored settings of the deleted feed before the folder is
                    // saved without it.
                    AppSettings.remove(feed.storageKey + "-Name");
                    AppSettings.remove(feed.storageKey + "-URL");
                    AppSettings.remove(feed.storageKey + "-ENCODING");
                    saveFolder();
                }
            }));
        }
        else if (c == okCommand && d == editForm)
        {
            String name = nameField.getString().trim();
            String url = urlField.getString().trim();
            // An empty name or URL leaves the form showing and saves nothing.
            if (name.length() == 0 || url.length() == 0)
            {
                return;
            }
            if (editing == null)
            {
                Feed feed = new Feed(name, url);
                feeds.addElement(feed);
                screens.addElement(null);
                append(name, null);
            }
            else
            {
                editing.setName(name);
                editing.setUrl(url);
                set(feeds.indexOf(editing), name, null);
            }
            saveFolder();
            ScreenManager.popScreen();
        }
        else if (c == cancelCommand)
        {
            ScreenManager.popScreen();
        }
    }
}
