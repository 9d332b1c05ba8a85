/*
 * Shows a feed's items as an implicit list, marking each title with the red icon when the title is
 * not in the feed's seen set and with the grey icon otherwise. Opening an item marks it seen,
 * lowers the feed's new-item count and pushes one shared item form. That form uses this screen as
 * its command listener, so its Next and Previous commands move the list selection and the shown
 * article together. Refresh runs the feed fetch and an ad lookup on a background thread behind a
 * wait screen, then rebuilds the list from the feed's items. The feed's seen set and new count are
 * shared state that this screen changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class FeedListScreen extends List implements CommandListener
{
    /**
     * Both icons are loaded once per class in the static block below; if loading throws, the trace
     * is printed and any icon not yet loaded stays null, so items are appended with a null image.
     */
    private static Image redSquare;
    private static Image greySquare;
    
    static
    {
        try
        {
            redSquare = Image.createImage("/net/fenrivel/feed/icons/square_red16.png");
            greySquare = Image.createImage("/net/fenrivel/feed/icons/square_grey16.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Holds the result of the last ad lookup in refresh; it stays null until a refresh reaches
     * that lookup, and it is handed to the item form each time an article is shown.
     */
    public Ad ad;
    private Feed feed;
    /**
     * Index of the article shown in the item form; Next and Previous step from this value and then
     * move the list selection to match.
     */
    private int selectedIndex;
    /**
     * Built on the first Open and reused afterwards, so its commands and listener are attached
     * only once.
     */
    private ItemForm itemForm;
    
    private Command backCommand =            new Command("Back", Command.BACK, 1);
    private Command openCommand =            new Command("Open", Command.ITEM, 1);
    private Command refreshCommand =         new Command("Refresh", Command.SCREEN, 1);
    private Command tellFriendCommand =      new Command("Tell a Friend", Command.SCREEN, 3);
    private Command nextCommand =            new Command("Next", Command.SCREEN, 1);
    private Command previousCommand =        new Command("Previous", Command.SCREEN, 2);

    /**
     * The count title appears only when the feed has items, e.g. 3 unseen of 10 gives "name (3 of
     * 10)"; an empty feed keeps the bare name passed to super.
     */
    public FeedListScreen(Feed feed)
    {
        super(feed.name, List.IMPLICIT);
        
        if (feed.items.size() > 0)
        {
            setTitle(feed.name + " (" + feed.newItemCount + " of " + feed.items.size() + ")");
        }
        
        this.feed = feed;
        
        for (int i = 0; i < feed.items.size(); i++)
        {
            StockInfo item = (StockInfo)feed.items.elementAt(i);
            
            // Seen state is looked up by title, so two items with the same title share one seen
            // mark.
            if (feed.seenItems.contains(item.title))
            {
                append(item.title, greySquare);
            }
            else
            {
                append(item.title, redSquare);
            }
        }
        
        // select the first item
        if (size() > 0)
        {
            setSelectedIndex(0, true);
        }
        
        addCommand(backCommand);
        addCommand(tellFriendCommand);
        addCommand(refreshCommand);
        // Makes the select key on this implicit list fire Open, which commandAction handles.
        setSelectCommand(openCommand);
        setCommandListener(this);
    }

    public final void refresh()
    {
        // The fetch runs on its own thread so the network work does not block the event thread
        // that delivered the Refresh command.
        Thread t = new Thread(new Runnable()
        {
            private final FeedListScreen screen = FeedListScreen.this;
    
            public final void run()
            {
                WaitScreen progressScreen = new WaitScreen("Updating " + feed.name + "...");
                ScreenManager.pushScreen(progressScreen);
                
                try
                {
                    feed.fetch();
                    
                    // Splits the feed name at spaces and punctuation into words for the ad lookup,
                    // e.g. "Tech News" gives {"Tech", "News"}; countTokens sizes the array before
                    // the tokens are read.
                    Tokenizer st = new Tokenizer(feed.name, " -_,;.:?/\\|!@#$%^&*+=~`'\"()[]{}<>\t\n\r\f");
                    
                    String[] identifiers = new String[st.countTokens()];
                    
                    for (int j = 0; j < identifiers.length; j++)
                    {
                        identifiers[j] = st.nextToken();
                    }
                    
                    // The ad lookup shares the try with the fetch, so a failed fetch skips it and
                    // the previous ad stays in place.
                    screen.ad = RemoteFeedLoader.fetchAd(identifiers);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    
                    String errorMsg = "Failed to fetch " + feed.name + ": " + e.getMessage();                    
                    Alert errorAlert = new Alert("Error", errorMsg, null, AlertType.ERROR);
                    errorAlert.setTimeout(5000);
                    ScreenManager.showAlert(errorAlert);
                }
                finally
                {
                    // Dismisses the wait screen on success and on failure alike, before the list
                    // is rebuilt.
                    progressScreen.cancel();
                }
        
                // The list is rebuilt even after a failure, from whatever items the feed holds at
                // that point.
                if (feed.items.size() > 0)
                {
                    screen.setTitle(feed.name + " (" + feed.newItemCount + " of " + feed.items.size() + ")");
                }
                
                // Clearing and re-appending in feed order keeps each list index equal to its
                // position in feed.items, which commandAction relies on when it calls elementAt
                // with the selected index.
                screen.deleteAll();
                
                Vector items = feed.items;
                
                if (items != null)
                {
                    for (int i = 0; i < items.size(); i++)
                    {
                        StockInfo item = (StockInfo)items.elementAt(i);
                        
                        if (feed.seenItems.contains(item.title))
                        {
                            screen.append(item.title, FeedListScreen.getGreyIcon());
                        }
                        else
                        {
                            screen.append(item.title, FeedListScreen.getRedIcon());
                        }
                    }
        
                    // select the first item
                    if (screen.size() > 0)
                    {
                        screen.setSelectedIndex(0, true);
                    }
                }
            }
        });
        t.start();
    }

    /**
     * Receives commands from both this list and the item form; Next and Previous are acted on only
     * when they come from the form.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if (c == openCommand)
        {
            selectedIndex = getSelectedIndex();

            // getSelectedIndex gives -1 when the list is empty, and then Open does nothing.
            if (selectedIndex != -1)
            {
                set(selectedIndex, getString(selectedIndex), greySquare);
                
                StockInfo item = (StockInfo)feed.items.elementAt(selectedIndex);
                
                // Only a title not yet in the seen set lowers the new count, and the put below
                // marks it seen, so reopening the same item does not lower the count again.
                if (feed.seenItems.get(item.title) == null)
                {
                    feed.newItemCount--;
                    setTitle(feed.name + " (" + feed.newItemCount + " of " + feed.items.size() + ")");
                }
                
                feed.seenItems.put(item.title, item.title);
                
                if (itemForm == null)
                {
                    // The position is shown 1-based: index 0 of 5 items gives "(1 of 5)".
                    String itemFormTitle = feed.name + " (" + (selectedIndex + 1) + " of " + feed.items.size() + ")";
                    itemForm = new ItemForm(itemFormTitle, item, ad);
                    itemForm.addCommand(backCommand);
                    itemForm.addCommand(nextCommand);
                    itemForm.addCommand(previousCommand);
                    itemForm.addCommand(tellFriendCommand);
                    itemForm.setCommandListener(this);
                }
                else
                {
                    itemForm.showArticle(item, ad);
                    itemForm.setTitle(feed.name + " (" + (selectedIndex + 1) + " of " + feed.items.size() + ")");
                }
                
                ScreenManager.pushScreen(itemForm);
            }
        }
        else if (c == refreshCommand)
        {
            refresh();
        }
        else if (c == backCommand)
        {
            // Back is attached to both the list and the form, so it pops whichever of them is on
            // top.
            ScreenManager.popScreen();
        }
        else if ((c == nextCommand) && (d == itemForm))
        {
            // Wraps past the end: with 5 items, index 4 steps to 0.
            selectedIndex = (selectedIndex + 1) % size();
            setSelectedIndex(selectedIndex, true);
            
            set(selectedIndex, getString(selectedIndex), greySquare);

            StockInfo item = (StockInfo)feed.items.elementAt(selectedIndex);
            itemForm.showArticle(item, ad);
            itemForm.setTitle(feed.name + " (" + (selectedIndex + 1) + " of " + feed.items.size() + ")");
            
            if (feed.seenItems.get(item.title) == null)
            {
                feed.newItemCount--;
                setTitle(feed.name + " (" + feed.newItemCount + " of " + feed.items.size() + ")");
            }
            
            feed.seenItems.put(item.title, item.title);
        }
        else if ((c == previousCommand) && (d == itemForm))
        {
            selectedIndex--;
            
            // Wraps before the start: stepping back from index 0 of 5 items gives 4.
            if (selectedIndex < 0)
            {
                selectedIndex = size() - 1;
            }
            
            setSelectedIndex(selectedIndex, true);

            set(selectedIndex, getString(selectedIndex), greySquare);
            
            StockInfo item = (StockInfo)feed.items.elementAt(selectedIndex);            
            itemForm.showArticle(item, ad);
            itemForm.setTitle(feed.name + " (" + (selectedIndex + 1) + " of " + feed.items.size() + ")");
            
            if (feed.seenItems.get(item.title) == null)
            {
                feed.newItemCount--;
                setTitle(feed.name + " (" + feed.newItemCount + " of " + feed.items.size() + ")");
            }
            
            feed.seenItems.put(item.title, item.title);
        }
        else if (c == tellFriendCommand)
        {
            // Reads the list selection; from the form this matches the shown article because Next
            // and Previous also move the list selection.
            selectedIndex = getSelectedIndex();
            
            if (selectedIndex != -1)
            {
                StockInfo item = (StockInfo)feed.items.elementAt(selectedIndex);
                
                // The body is the title, then a blank line and the link when each is non-null,
                // e.g. title T and link L give "T", two newlines, then "L".
                String smsBody = "";
                
                if (item.title != null)
                {
                    smsBody = item.title;
                }
                
                if (item.link != null)
                {
                    smsBody = smsBody + "\n\n" + item.link;
                }
                
                SmsComposer smsComposer = new SmsComposer(smsBody);
                ScreenManager.pushScreen(smsComposer);
            }
        }
    }

    public static Feed getFeed(FeedListScreen f)
    {
        return f.feed;
    }

    public static Image getGreyIcon()
    {
        return greySquare;
    }

    public static Image getRedIcon()
    {
        return redSquare;
    }
}
