/*
 * Form that looks words up in one of several built-in dictionaries. A popup picks a
 * server/database pair, and the OK command runs the typed term on a background thread. Changing
 * the selection updates the host and database fields and replaces the network client when the host
 * changes. It also saves the index in AppSettings, so the next screen opens on the same entry.
 * Searches for the dict.cn entry go through the static DictionaryClient, and every other entry
 * uses a DictClient that connects on demand. Results replace all items after the first two; a miss
 * shows suggestion links that start a new search.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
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

public final class DictionaryScreen extends Form implements CommandListener, ItemCommandListener, ItemStateListener {

	/**
	 * Three parallel rows read with the same index: row 0 is the host, row 1 the database name,
	 * and row 2 the popup label. The rows must stay the same length, because the popup index is
	 * used directly on rows 0 and 1.
	 */
	private static final String [][] DATABASES = {
		/* Server */new String [] { "dict.org", "dict.org", "dict.cn", "dict.org", "dict.org", "dict.org", "dict.org", "nihongobenkyo.org", "dict.org", "dictd.xdsl.by", "dict.org", "dict.org", "dict.org", "dict.org", "dict.org" },
		/* Database */new String [] { "english", "eng-ara", "dict.cn", "eng-cro", "eng-cze", "eng-hin", "eng-hun", "*", "eng-por", "*", "eng-tur", "ara-eng", "cro-eng", "hin-eng", "hun-eng" },
		/* Label */new String [] { "English-English", "English-Arabic", "English-Chinese (2 way)", "English-Croatian", "English-Czech", "English-Hindi", "English-Hungarian", "English-Japanese (2 way)", "English-Portugese", "English-Slavic (2 way)", "English-Turkish", "Arabic-English", "Croatian-English", "Hindi-English", "Hungarian-English" },
	};

	private ChoiceGroup dictChoice;

	private TextField searchField;

	/**
	 * Strategy string handed to the client's match call when a define returns no definitions.
	 */
	private String matchStrategy = ".";

	private String dictDatabase;

	private String dictHost;

	/**
	 * Stays null when the starting host is dict.cn, since that host never goes through this
	 * client.
	 */
	private DictClient dictClient;

	private Command okCommand, exitCommand, goCommand;

	public DictionaryScreen() {
		super("Dictionary");

		int index = AppSettings.getInt("Dict-Database", 0);
		// A stored index outside the table falls back to entry 0; with 15 entries, both 15 and -1
		// are reset.
		if (index < 0 || index >= DATABASES[1].length) {
			// reset bogus database selection
			index = 0;
		}

		this.dictHost = DATABASES[0][index];
		this.dictDatabase = DATABASES[1][index];

		this.dictChoice = new ChoiceGroup(null, ChoiceGroup.POPUP, DATABASES[2], null);
		this.dictChoice.setSelectedIndex(index, true);

		if (!(dictHost.equals("dict.cn"))) {
			dictClient = new DictClient(dictHost);
		}
		searchField = new TextField(null, null, 512, TextField.ANY);

		append(dictChoice);
		append(searchField);

		okCommand = new Command("OK", Command.OK, 1);
		exitCommand = new Command("Exit", Command.EXIT, 1);
		// goCommand is never added to the form; it only becomes the default command of each
		// suggestion link.
		goCommand = new Command("Go", Command.SCREEN, 1);

		addCommand(okCommand);
		addCommand(exitCommand);
		setCommandListener(this);
		setItemStateListener(this);
	}

	/**
	 * Network work runs on a new thread so the UI thread is not blocked. The screen's fields are
	 * read through the static accessors at each step, so a selection change during a search
	 * affects the steps that follow it.
	 */
	private void runSearch(final String term) {
		new Thread() {
			public ItemCommandListener listener = DictionaryScreen.this;

			public String query = term;

			public void run() {
				RichTextItem richText;
				WaitScreen waitScreen = new WaitScreen("Searching " + query + "...");
				// The wait screen is pushed before any I/O and cancelled in the finally block,
				// whether the search succeeds or throws.
				ScreenManager.pushScreen(waitScreen);
				try {
					Ad advert = null;
					Pair[] definitions = null;

					if (getDictHost(DictionaryScreen.this).equals("dict.cn")) {
						definitions = DictionaryClient.lookupWord(query);
					} else {
						// Connects only when the client reports no open connection, so one
						// connection serves successive searches.
						if (!(getDictClient(DictionaryScreen.this).isConnected())) {
							getDictClient(DictionaryScreen.this).connect();
						}
						definitions = getDictClient(DictionaryScreen.this).define(query, getDictDatabase(DictionaryScreen.this));
					}

					if (definitions == null || definitions.length == 0) {
						String[] suggestions = null;
						if (getDictHost(DictionaryScreen.this).equals("dict.cn")) {
							suggestions = DictionaryClient.fetchSuggestions(query);
						} else {
							suggestions = getDictClient(DictionaryScreen.this).match(query, getMatchStrategy(DictionaryScreen.this), getDictDatabase(DictionaryScreen.this));
						}
						// Clears earlier results but keeps items 0 and 1, the popup and the search
						// field.
						while (DictionaryScreen.this.size() > 2) {
							DictionaryScreen.this.delete(2);
						}

						if (suggestions != null && suggestions.length != 0) {
							DictionaryScreen.this.append("Did you mean:");
							for (int i = 0; i < suggestions.length; i++) {
								// Each suggestion is a hyperlink whose default command is
								// goCommand, so selecting it reaches commandAction(Command, Item)
								// and searches for that word.
								StringItem item = new StringItem(null, suggestions[i], Item.HYPERLINK);
								item.setDefaultCommand(getGoCommand(DictionaryScreen.this));
								item.setItemCommandListener(listener);
								DictionaryScreen.this.append(item);
							}
						} else {
							DictionaryScreen.this.append("No matches!");
						}
					} else {
						while (DictionaryScreen.this.size() > 2) {
							DictionaryScreen.this.delete(2);
						}

						// The query is split into tokens that serve as keywords for the advert
						// request; any advert returned is placed above the definitions.
						Tokenizer tokenizer = new Tokenizer(query);
						String[] keywords = new String[tokenizer.countTokens()];
						for (int i = 0; i < keywords.length; i++) {
							keywords[i] = tokenizer.nextToken();
						}
						advert = RemoteFeedLoader.fetchAd(keywords);
						if (advert != null) {
							DictionaryScreen.this.append(advert);
						}

						// A single definition is built with the extra true argument; when there
						// are several, each uses the one-argument constructor.
						if (definitions.length == 1) {
							richText = new RichTextItem(definitions[0], true);
							DictionaryScreen.this.append(richText);
						} else {
							for (int i = 0; i < definitions.length; i++) {
								richText = new RichTextItem(definitions[i]);
								DictionaryScreen.this.append(richText);
							}
						}
					}
				} catch (DictionaryException e) {
					e.printStackTrace();
					// Every failure path prints the trace and shows a 5-second error alert
					// carrying the exception message.
					Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
					alert.setTimeout(5000);
					ScreenManager.showAlert(alert);
				} catch (IOException e) {
					e.printStackTrace();
					try {
						// An I/O error also disconnects the client before the alert is shown.
						getDictClient(DictionaryScreen.this).disconnect();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
					alert.setTimeout(5000);
					ScreenManager.showAlert(alert);
				} catch (Exception e) {
					e.printStackTrace();
					Alert alert = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
					alert.setTimeout(5000);
					ScreenManager.showAlert(alert);
				} finally {
					waitScreen.cancel();
				}
			}
		}.start();
	}

	/**
	 * Search entry point for other screens: it puts the term in the field and then searches,
	 * without the trimming or empty check that the OK command applies.
	 */
	public final void lookUp(String term) {
		searchField.setString(term);
		runSearch(term);
	}

	public final void itemStateChanged(Item item) {
		// Only popup changes are handled, although the search field raises item-state events too.
		if (item == dictChoice) {
			int index = dictChoice.getSelectedIndex();
			dictDatabase = DATABASES[1][index];
			// The client is replaced only when the host changes. For example, moving from
			// English-English to English-Arabic keeps the dict.org client, while moving to
			// English-Chinese quits it and creates no new client.
			if (!dictHost.equals(DATABASES[0][index])) {
				dictHost = DATABASES[0][index];
				if (dictClient != null) {
					try {
						// Errors from quit are printed and ignored, so the switch still completes.
						dictClient.quit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!(dictHost.equals("dict.cn"))) {
					dictClient = new DictClient(dictHost);
				}
			}
			dictHost = DATABASES[0][index];

			// save current selection
			AppSettings.putInt("Dict-Database", index);
			// A failed save is only printed; the new choice still applies for this session.
			try {
				AppSettings.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void commandAction(Command command, Item item) {
		if (command == goCommand) {
			// The link text becomes the new search term and is shown in the field.
			String term = ((StringItem) item).getText();
			searchField.setString(term);
			runSearch(term);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			// The term is trimmed, and blank input starts no search.
			String term = searchField.getString().trim();
			if (term.length() > 0) {
				runSearch(term);
			}
		} else if (command == exitCommand) {
			try {
				// Errors from disconnect are printed and the screen is popped anyway.
				dictClient.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			ScreenManager.popScreen();
		}
	}

	/**
	 * Static accessors through which the search thread reads this screen's current fields.
	 */
	public static String getDictHost(DictionaryScreen screen) {
		return screen.dictHost;
	}

	public static DictClient getDictClient(DictionaryScreen screen) {
		return screen.dictClient;
	}

	public static String getDictDatabase(DictionaryScreen screen) {
		return screen.dictDatabase;
	}

	public static String getMatchStrategy(DictionaryScreen screen) {
		return screen.matchStrategy;
	}

	public static Command getGoCommand(DictionaryScreen screen) {
		return screen.goCommand;
	}
}
