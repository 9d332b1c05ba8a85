/*
 * Shows one portfolio's stock table as the last item of the form, preceded by a popup portfolio
 * selector when there are two or more portfolios and, once fetched, an ad inserted just before the
 * table. The constructor reads the portfolio list from settings, and the item state listener swaps
 * the displayed table when the user changes the selector. commandAction handles stock and
 * portfolio edits through two lazily built sub-forms and confirmation alerts, then calls save,
 * which writes every table and the list back. The Vector portfolios and the selector's entries are
 * kept at matching indices, and most commands read the table as the last form item.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * The main form of the MIDlet.  It shows the stock table of the selected
 * portfolio.  In case there are two or more portfolios, a portfolio selector
 * choice is shown at the beginning.  The setting Finance-Portfolios is a list
 * of portfolios separated by semicolons, each in the form name:key, where key
 * is the setting that holds the portfolio's stock table.
 */
public final class PortfolioForm extends Form implements CommandListener {
    /**
     * Parsed StockTableItem objects in the same order as the entries of portfolioChoice; adds and
     * removes touch both, so the selected index addresses the same portfolio in each.
     */
    private Vector portfolios;

    private ChoiceGroup portfolioChoice;

    private FeedSource marketNews;

    private Form portfolioForm;

    private TextField nameField;

    /**
     * Null while creating a new portfolio; holds the current title while renaming, so the
     * name-clash check accepts an unchanged name.
     */
    private String editingName;

    private Form addSymbolForm;

    private TextField symbolField;

    private ChoiceGroup typeChoice;
    
    private ChoiceGroup marketChoice;

    /**
     * Trimmed symbol of the last lookup; OK on the add form reuses the results only when the
     * symbol field still equals it.
     */
    private String lookupSymbol;

    /**
     * Results of the last lookup, null after a failed search; index i matches entry i of
     * resultChoice.
     */
    private ObservationRecord [] results;

    private ChoiceGroup resultChoice;

    /**
     * Starts true so the first OK on the add form runs a lookup; set again when type or market
     * changes or a lookup fails.
     */
    private boolean resultsPending = true;

    private Command refreshCommand;

    private Command marketNewsCommand;

    private Command headlinesCommand;

    private Command industryNewsCommand;

    private Command addCommand;

    private Command deleteCommand;

    private Command moveUpCommand;

    private Command moveDownCommand;

    private Command newPortfolioCommand;

    private Command deletePortfolioCommand;

    private Command renamePortfolioCommand;

    private Command exitCommand;

    private Command okCommand;

    private Command cancelCommand;

    /** Create a new form according to the settings.  */
    public PortfolioForm() {
        super("Stock Quotes");

        portfolios = new Vector();
        portfolioChoice = new ChoiceGroup(
                "Portfolio:", Choice.POPUP, new String[0], null
        );
        String portfolioList;
        // Example: "Tech:k1;Banks:k2" yields portfolios Tech and Banks whose tables come from the
        // settings k1 and k2; tokens without ':' or rejected by StockTableItem.parse are skipped,
        // and the choice gets an entry only when the Vector does.
        if ((portfolioList = AppSettings.getString(
                "Finance-Portfolios", null)) != null) {
            Tokenizer sTokenizer = new Tokenizer(portfolioList, ";");
            while (sTokenizer.hasMoreTokens()) {
                String titleAndValue;
                int p;
                if ((p = (titleAndValue = sTokenizer.nextToken()).indexOf(
                            ':')) != -1) {
                    String title = titleAndValue.substring(0, p);
                    String value = titleAndValue.substring(p + 1);
                    StockTableItem item;
                    if ((item = StockTableItem.parse(title, value)) != null) {
                        portfolios.addElement(item);
                        portfolioChoice.append(title, null);
                    }
                }
            }
        }
        if (portfolioChoice.size() > 1) {
            // two or more portfolios, show a choice
            append(portfolioChoice);
        }
        // The first parsed portfolio is shown; save writes the selected one first, so the last
        // selection becomes this default on the next start.
        if (portfolios.size() > 0) {
            // there is a default portfolio, show it
            StockTableItem item = (StockTableItem)portfolios.elementAt(0);
            append(item);
            item.refresh();

            // show the market news
            final String [] feeds = new String[] {
                "finance", "stock", "options", "401k"
            };
            (new Thread(new Runnable() { public final void run() {
                Ad ad;
                if ((ad = RemoteFeedLoader.fetchAd(feeds)) != null) {
                    // Inserted at size() - 1, just before the table, so the table stays the last
                    // item that the other methods read.
                    insert(size() - 1, ad);
                }
            } })).start();
        }

        // and now create the commands

        exitCommand = new Command("Exit", Command.EXIT, 1); 

        // The priorities order the screen commands from Refresh to Rename Portfolio; OK and Cancel
        // are not added to this form but to the two sub-forms.
        refreshCommand = new Command("Refresh", Command.SCREEN, 1);

        marketNewsCommand = 
                new Command("Market News", Command.SCREEN, 2);

        headlinesCommand = new Command("Headlines", Command.SCREEN, 3);
        
        industryNewsCommand =
                new Command("Industry News", Command.SCREEN, 4);
        
        addCommand = new Command("Add", Command.SCREEN, 5);
        
        deleteCommand = new Command("Delete", Command.SCREEN, 6);
        
        moveUpCommand = new Command("Move Up", Command.SCREEN, 7);
        
        moveDownCommand = new Command("Move Down", Command.SCREEN, 8);
        
        newPortfolioCommand =
                new Command("New Portfolio", Command.SCREEN, 9);
        
        deletePortfolioCommand =
                new Command("Delete Portfolio", Command.SCREEN, 10);
        
        renamePortfolioCommand =
                new Command("Rename Portfolio", Command.SCREEN, 11);

        okCommand = new Command("OK", Command.OK, 1);

        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        
        addCommand(exitCommand);
        addCommand(refreshCommand);
        addCommand(marketNewsCommand);
        addCommand(headlinesCommand);
        addCommand(industryNewsCommand);
        addCommand(addCommand);
        addCommand(deleteCommand);
        addCommand(moveUpCommand);
        addCommand(moveDownCommand);
        addCommand(newPortfolioCommand);
        addCommand(deletePortfolioCommand);
        addCommand(renamePortfolioCommand);
        setCommandListener(this);

        setItemStateListener(new ItemStateListener() { public final void
                itemStateChanged(Item item) {
            // Replaces the last item, the current table, with the selected portfolio's table and
            // refreshes it; this listener is not called for selections set by code, so those paths
            // swap the table themselves.
            if (item == portfolioChoice) {
                // user selected a new portfolio
                delete(size() - 1);
                append((StockTableItem)portfolios.elementAt(
                        portfolioChoice.getSelectedIndex()));
                refresh();
            }
        } });
    }

    /** Save all portfolios to the settings.  */
    public final void save() {
        // Writes each table under its own key, then the list as name:key pairs joined by ';' with
        // the selected portfolio first; e.g. with A, B, C and B selected the list becomes
        // "B:kB;A:kA;C:kC".
        StringBuffer portfolios = new StringBuffer();
        StockTableItem item = (StockTableItem)this.portfolios.elementAt(
                portfolioChoice.getSelectedIndex());
        AppSettings.putString(item.key, item.toString());
        portfolios.append(item.title);
        portfolios.append(':');
        portfolios.append(item.key);
        for (int i = 0; i < this.portfolios.size(); ++i) {
            if (i != portfolioChoice.getSelectedIndex()) {
                portfolios.append(';');
                item = (StockTableItem)this.portfolios.elementAt(i);
                AppSettings.putString(item.key, item.toString());
                portfolios.append(item.title);
                portfolios.append(':');
                portfolios.append(item.key);
            }
        }
        AppSettings.putString("Finance-Portfolios", portfolios.toString());
        try {
            // A failure to persist is only printed; the in-memory portfolios stay as edited.
            AppSettings.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Get the screen to show market news.  */
    private FeedSource getMarketNews() {
        // Built on first use from the Finance-Market-News setting and reused afterwards.
        if (marketNews == null) {
            marketNews = FeedSource.fromKey("Finance-Market-News");
        }
        return marketNews;
    }

    /** Get the add-symbol screen.  */
    private Form getAddSymbolForm() {
        // The form, its fields and its listener are built once; every call then clears the symbol
        // and drops the items past the first three, which are earlier results or messages.
        if (addSymbolForm == null) {
            addSymbolForm = new Form("Add Symbol");
            symbolField = new TextField(
                    "Symbol:", null, 256, TextField.ANY
            );
            typeChoice = new ChoiceGroup(
                    "Type:",
                    Choice.POPUP, 
                    StockQuotes.typeNames,
                    null 
            );
            marketChoice = new ChoiceGroup(
                    "Market:",
                    Choice.POPUP, 
                    StockQuotes.regionNames,
                    null 
            );
            addSymbolForm.append(symbolField);
            addSymbolForm.append(typeChoice);
            addSymbolForm.append(marketChoice);
            addSymbolForm.addCommand(okCommand);
            addSymbolForm.addCommand(cancelCommand);
            addSymbolForm.setCommandListener(this);
            addSymbolForm.setItemStateListener(new ItemStateListener() { 
                    public final void itemStateChanged(Item item) { 
                // Changing type or market makes the shown results stale even if the symbol is
                // unchanged, so the next OK looks up again.
                if (item == typeChoice || item == marketChoice) {
                    // need lookup again
                    resultsPending = true;
                }
            } });
        }
        symbolField.setString("");
        while (addSymbolForm.size() > 3) {
            addSymbolForm.delete(3);
        }
        return addSymbolForm;
    }

    /** Get the create/rename-portfolio screen.  */
    private Form getNameForm() {
        // Built once; items after the name field are earlier error messages and are removed on
        // each call.
        if (portfolioForm == null) {
            portfolioForm = new Form("Create New Portfolio");
            nameField = new TextField("Name:", null, 256, TextField.ANY);
            portfolioForm.append(nameField);
            portfolioForm.addCommand(okCommand);
            portfolioForm.addCommand(cancelCommand);
            portfolioForm.setCommandListener(this);
        }
        while (portfolioForm.size() > 1) {
            portfolioForm.delete(1);
        }
        return portfolioForm;
    }

    /** Start a lookup job.  */
    private void lookup() {
        // run the lookup in a separate thread so we won't block the UI
        (new Thread(new Runnable() { public final void run() {
            // Cleared before the search, so a type or market change made while it runs marks the
            // results stale again.
            resultsPending = false;
            lookupSymbol = symbolField.getString().trim();
            // typeCodes and regionCodes are indexed in parallel with the typeNames and regionNames
            // shown in the two choices.
            String type =
                    StockQuotes.typeCodes[typeChoice.getSelectedIndex()];  
            String market = 
                    StockQuotes.regionCodes[marketChoice.getSelectedIndex()];
            WaitScreen progress = new WaitScreen(
                    "Lookuping " + lookupSymbol + "..."
            );
            ScreenManager.pushScreen(progress);
            results = StockQuotes.searchSymbols(lookupSymbol, type, market);
            // The wait screen is cancelled before the form is updated, and any previous results or
            // messages after the first three items are removed.
            progress.cancel();
            while (addSymbolForm.size() > 3) {
                addSymbolForm.delete(3);
            }
            // Null means the search failed, so resultsPending is set and the next OK retries; an
            // empty array leaves it false, so OK with the same symbol adds nothing and stays on
            // the form.
            if (results == null) {
                resultsPending = true;
                addSymbolForm.append("Network error!");
            } else if (results.length == 0) {
                addSymbolForm.append("No matches!");
            } else {
                String classType =
                        StockQuotes.typeNames[typeChoice.getSelectedIndex()];
                String [] stockNames = new String[results.length];
                for (int i = 0; i < results.length; ++i) {
                    stockNames[i] =
                            results[i].symbol + ": " + results[i].shortName;
                }
                // A MULTIPLE choice titled with the type name lets several matches be picked;
                // entry i shows results[i] as "symbol: shortName".
                resultChoice = new ChoiceGroup(
                        classType, Choice.MULTIPLE, stockNames, null
                );
                addSymbolForm.append(resultChoice);
            }
        } })).start();
    }

    /** Refresh the shown stock table.  */
    public final void refresh() {
        // The table is the last item, so the selector or ad before it is never cast.
        if (size() > 0) {
            ((StockTableItem)get(size() - 1)).refresh();
        }
    }

    /** React to the screen commands.  */
    public final void commandAction(Command command, Displayable d) {
        if (command == refreshCommand) {
            refresh();
        } else if (command == marketNewsCommand) {
            // the market news command
            ScreenManager.pushScreen(getMarketNews());
        } else if (command == headlinesCommand) {
            // the headlines command
            if (size() == 0) {
                return;
            }
            StockTableItem item = (StockTableItem)get(size() - 1);
            ObservationRecord stock;
            if ((stock = item.getSelectedStock()) != null) {
                int index = item.selectedRow;
                // Each row's headline screen is created and loaded once, cached in item.screens at
                // the selected row index, and pushed again on later requests.
                if (item.screens[index] == null) {
                    Feed feed = new Feed(
                            "Headlines of " + stock.symbol, 
                            "http://finance.yahoo.com/rss/headline?s=" +
                                  stock.symbol
                    );
                    item.screens[index] = new FeedListScreen(feed);
                    item.screens[index].refresh();
                }
                ScreenManager.pushScreen(item.screens[index]);
            }
        } else if (command == industryNewsCommand) {
            // the industry news command
            if (size() == 0) {
                return;
            }
            StockTableItem item = (StockTableItem)get(size() - 1);
            ObservationRecord stock;
            if ((stock = item.getSelectedStock()) != null) {
                int index = item.selectedRow;
                // Same per-row caching as the headlines, but kept in item.detailScreens.
                if (item.detailScreens[index] == null) {
                    Feed feed = new Feed(
                            "Industry news of " + stock.symbol, 
                            "http://finance.yahoo.com/rss/industry?s=" +
                                  stock.symbol
                    );
                    item.detailScreens[index] = new FeedListScreen(feed);
                    item.detailScreens[index].refresh();
                }
                ScreenManager.pushScreen(item.detailScreens[index]);
            }
        } else if (command == addCommand) {
            // add a new stock to the table
            ScreenManager.pushScreen(getAddSymbolForm());
        } else if (command == deleteCommand) {
            // delete a stock from the table
            if (size() == 0) {
                return;
            }
            StockTableItem item = (StockTableItem)get(size() - 1);
            ObservationRecord stock;
            if ((stock = item.getSelectedStock()) != null) {
                String message = "Are you sure to delete Symbol " + 
                        stock.symbol + '?';
                ScreenManager.pushScreen(new ConfirmAlert(message, 
                        new Callback() { public final void execute() {
                    // The table is read again when the user confirms rather than captured from the
                    // earlier lookup.
                    StockTableItem item = (StockTableItem)get(size() - 1);
                    item.removeSelected();
                    save();
                } }));
            }
        } else if (command == moveUpCommand) {
            // move a table order up
            if (size() == 0) {
                return;
            }
            StockTableItem item = (StockTableItem)get(size() - 1);
            // Each reorder is saved at once.
            item.moveUp();
            save();
        } else if (command == moveDownCommand) {
            // move a table order down
            if (size() == 0) {
                return;
            }
            StockTableItem item = (StockTableItem)get(size() - 1);
            item.moveDown();
            save();
        } else if (command == newPortfolioCommand) {
            // create a new portfolio
            editingName = null;
            Form f = getNameForm();
            f.setTitle("Create New Portfolio");
            nameField.setString("");
            ScreenManager.pushScreen(f);
        } else if (command == deletePortfolioCommand) {
            // delete a portfolio
            if (portfolios.size() <= 1 || size() == 0) {
                return;
            }
            StockTableItem item = 
                    (StockTableItem)get(size() - 1);
            String message =
                    "Are you sure to delete Portfolio " + item.title + '?';
            ScreenManager.pushScreen(new ConfirmAlert(message,
                    new Callback() { public final void execute() {
                StockTableItem item = (StockTableItem)get(size() - 1);
                // Example: deleting the third of three portfolios at index 2 clamps the index to
                // 1, selects it and puts that portfolio's table in the last form slot; setting the
                // selection in code does not call the item state listener, so the table is swapped
                // here.
                portfolios.removeElement(item);
                int index = portfolioChoice.getSelectedIndex();
                portfolioChoice.delete(index);
                if (index >= portfolios.size()) {
                    index = portfolios.size() - 1;
                }
                portfolioChoice.setSelectedIndex(index, true);
                set(size() - 1, (StockTableItem)portfolios.elementAt(index));
                // With a single portfolio left, the selector is removed when it sits at index 0.
                if (portfolios.size() <= 1) {
                    // only one portfolio, so don't show the stupid choice
                    if (get(0) == portfolioChoice) {
                        delete(0);
                    }
                }
                save();
            } }));
        } else if (command == renamePortfolioCommand) {
            // rename a portfolio
            if (size() == 0) {
                return;
            }
            StockTableItem item =
                    (StockTableItem)get(size() - 1);
            Form f = getNameForm();
            f.setTitle("Rename Portfolio");
            nameField.setString(item.title);
            // Remembering the old title lets the clash check accept an unchanged name.
            editingName = item.title;
            ScreenManager.pushScreen(f);
        } else if (command == exitCommand) {
            ScreenManager.popScreen();
        } else if (command == okCommand &&
                d == addSymbolForm) {
            if (size() == 0) {
                return;
            }
            StockTableItem item = 
                    (StockTableItem)get(size() - 1);
            String symbol = symbolField.getString().trim();
            if (symbol.length() == 0) {
                return;
            }
            // Results are reused only when the symbol matches the last lookup and nothing marked
            // them stale; otherwise OK starts a new lookup. Each selected match is added, and the
            // form closes only if at least one was.
            if (symbol.equals(lookupSymbol) && !resultsPending) {
                if (results != null) {
                    boolean createdAny = false;
                    for (int i = 0; i < results.length; ++i) {
                        if (resultChoice.isSelected(i)) {
                            item.addStock(results[i]);
                            createdAny = true;
                        }
                    }
                    if (createdAny) {
                        item.refresh();
                        save();
                        ScreenManager.popScreen();
                    }
                }
            } else {
                lookup();
            }
        } else if (command == okCommand && d == portfolioForm) {
            String name = nameField.getString().trim();
            if (name.length() == 0) {
                // Every validation error first removes older messages, so only one message is
                // shown below the name field.
                while (portfolioForm.size() > 1) {
                    portfolioForm.delete(1);
                }
                portfolioForm.append("Please give a portfolio name.");
                return;
            }
            // ':' and ';' separate name from key and one portfolio from the next in the saved
            // list, so a name holding them would be split wrongly when the list is parsed on the
            // next start.
            if (name.indexOf(':') != -1 || name.indexOf(';') != -1) {
                while (portfolioForm.size() > 1) {
                    portfolioForm.delete(1);
                }
                portfolioForm.append(
                        "The portfolio name cannot contain ':' or ';'."
                );
                return;
            }
            if (!name.equals(editingName)) {
                // must check for portfolio name clash
                for (int i = 0; i < portfolios.size(); ++i) {
                    if (((StockTableItem)portfolios.elementAt(i)).
                            title.equals(name)) {
                        while (portfolioForm.size() > 1) {
                            portfolioForm.delete(1);
                        }
                        portfolioForm.append(
                                "The portfolio " + name + " already exists!"
                        );
                        return;
                    }
                }
            }
            if (editingName == null) {
                // create a new portfolio item
                StockTableItem item =
                        new StockTableItem(name, new ObservationRecord[0]);
                // A fresh UUID string becomes the setting key under which save stores the new,
                // empty table.
                item.key = Uuid.generate().toString();
                portfolios.addElement(item);
                portfolioChoice.append(name, null);
                // Selecting the new entry in code does not notify the listener, so the code below
                // shows the new table itself: it replaces the current table, or, for the first
                // portfolio, appends it because the form then holds no table.
                portfolioChoice.setSelectedIndex(
                        portfolioChoice.size() - 1, true
                );
                // when there are more than one portfolio, show the portfolio
                // choice 
                if (portfolioChoice.size() > 1) {
                    set(size() - 1, item);
                    // add the portfolio choice to the beginning if not already
                    // visible
                    if (get(0) != portfolioChoice) {
                        insert(0, portfolioChoice);
                    }
                } else {
                    // the first portfolio: show its table
                    append(item);
                }
            } else {
                // rename the current portfolio
                portfolioChoice.set(
                        portfolioChoice.getSelectedIndex(), name, null
                );
                // Only the title changes; the key stays, so the stored table is kept and save
                // rewrites the list with the new name.
                StockTableItem item =
                        (StockTableItem)get(size() - 1);
                item.title = name;
            }
            save();
            ScreenManager.popScreen();
        } else if (command == cancelCommand) {
            ScreenManager.popScreen();
        }
    }
    
}
