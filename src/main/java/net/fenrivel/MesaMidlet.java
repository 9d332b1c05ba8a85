/*
 * Boots a MIDP info-booth application: the constructor loads stored settings, may start a reminder
 * thread, builds an icon grid as the root screen and hands it to ScreenManager. When the stored
 * version differs from the JAR's, it re-seeds the feed catalog and portfolio defaults. Each grid
 * icon holds a Callback that asks a public static accessor for its screen. The accessors delegate
 * to private getters that build each screen once and cache it in a public field, so later taps
 * reuse it. Settings persist through AppSettings.save after seeding and again in destroyApp.
 * Commands go through commandAction, which forwards them to the grid first.
 */
package net.fenrivel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import unnamed.AppSettings;
import unnamed.Callback;
import unnamed.DictionaryScreen;
import unnamed.FeedSource;
import unnamed.GamesMenu;
import unnamed.IconGridCanvas;
import unnamed.LocalEventsForm;
import unnamed.ScreenManager;
import unnamed.PortfolioForm;
import unnamed.SettingsForm;
import unnamed.ShowtimesForm;
import unnamed.TipCalculatorForm;
import unnamed.TravelMenu;
import unnamed.WeatherForm;

/**
 * Serves as both the MIDlet and the CommandListener for the main grid, so Exit and OK presses on
 * that grid arrive in commandAction. All setup happens in the constructor rather than startApp, so
 * a resume after pauseApp rebuilds nothing and every cached screen keeps its state.
 */
public class MesaMidlet extends MIDlet implements CommandListener {
    /**
     * Root screen handed to ScreenManager.start. It is set in the constructor before any menu item
     * is added. commandAction forwards every command to it, behind a null check.
     */
    public IconGridCanvas mainMenu;
    /**
     * Never attached to a screen in this class; other code gets it through okCommandOf.
     * commandAction compares commands by reference, so only this exact instance makes a press pop
     * the current screen. A new Command with the same label and type would be ignored.
     */
    private Command okCommand = new Command("OK", Command.OK, 1);
    /**
     * Added to the main grid in the constructor. Pressing it saves settings through destroyApp and
     * then ends the MIDlet.
     */
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);

    /**
     * The screen caches from here down stay null until their accessor first runs. Each getter
     * creates its instance once and returns that same object on every later call, so a screen's
     * state survives leaving and reopening it. Code that reads these public fields directly must
     * handle null, as pauseApp does for gamesScreen.
     */
    public WeatherForm weatherScreen;
    public PortfolioForm financeScreen;
    public DictionaryScreen dictionaryScreen;
    /**
     * Built from whatever group key RSS-News held at first use. Changing that setting later does
     * not rebuild this cached feed during the same run.
     */
    public FeedSource newsFeed;
    public ShowtimesForm showtimesForm;
    /**
     * Always built from the fixed RSS-Sports-Root group, which seedNewsCatalog rewrites on every
     * version change.
     */
    public FeedSource sportsFeed;
    /**
     * The only cached screen that pauseApp touches: if it exists, its games are paused whenever
     * the MIDlet is paused.
     */
    public GamesMenu gamesScreen;
    /**
     * Built from RSS-Bookmark-Root. seedDefaultFeeds writes that key only on first install, and
     * seedNewsCatalog never writes it, so its contents survive upgrades.
     */
    public FeedSource bookmarkFeed;
    public TipCalculatorForm tipCalculatorScreen;
    public LocalEventsForm localEventsScreen;
    public TravelMenu travelScreen;
    /**
     * Writes the user-editable defaults: the bookmark root, the chosen news group and one
     * portfolio. The constructor runs it only when no Mesa-Version was stored, so an upgrade keeps
     * the user's own values. It does not save. The constructor always calls seedNewsCatalog right
     * after it, and that method's save persists these keys as well.
     */
    private static void seedDefaultFeeds() {
        // The bookmark group uses the same Title#child#child format as the catalog groups. This
        // value is only a title with no '#'-separated child keys, so the group starts empty.
        AppSettings.putString("RSS-Bookmark-Root", "My RSS Feeds");
        // Holds a group key, not a URL: getNewsFeed passes it to FeedSource.fromKey. The key
        // stored here is one that seedNewsCatalog defines, and it is also the fallback getNewsFeed
        // uses when RSS-News is missing.
        AppSettings.putString("RSS-News", "RSS-News-Yahoo");
        // Portfolio list entries pair a display name with a settings key, joined by ':'. The
        // single entry here points to the key written on the next line.
        AppSettings.putString("Finance-Portfolios", "My Portfolio:Finance-My-Portfolio");
        // Holds three ':'-separated holdings, each made of six ';'-separated fields: symbol, short
        // name, long name, a number, a short code and a currency. The third long name contains a
        // comma, so any change to how this value is split must not break on commas.
        AppSettings.putString("Finance-My-Portfolio", "^DJI;Dow;Dow Jones Industrial Average;2;DJI;USD:^IXIC;Nasdaq;NASDAQ COMPOSITE;2;NAS;USD:^GSPC;S&P500;S&P 500 INDEX,RTH;2;SNP;USD");
    }
    /**
     * Writes the whole feed catalog as flat keys. Each group key holds "Title#childKey#childKey…",
     * and each child key K has K-Name for its label and K-URL for its feed address. Nothing in
     * this method reads these keys back, so the order of the puts does not matter. It runs on
     * every version change, overwrites every key it writes, and then saves all settings once at
     * the end.
     */
    private static void seedNewsCatalog() {
        // Finance group, traced: child Finance-Market-News-US takes its label from
        // Finance-Market-News-US-Name and its address from Finance-Market-News-US-URL, which are
        // the two lines that follow. The remaining children resolve the same way, by appending
        // -Name and -URL.
        AppSettings.putString("Finance-Market-News", "Market News#Finance-Market-News-US#Finance-Market-News-Economy#Finance-Market-News-International#Finance-Market-News-Popular#Finance-Market-News-Bond#Finance-Market-News-Commodity#Finance-Market-News-Currency#Finance-Market-News-Fund#Finance-Market-News-Option#Finance-Market-News-Earning#Finance-Market-News-IPO#Finance-Market-News-Merger#Finance-Market-News-UpDownGrade#Finance-Market-News-Venture");
        AppSettings.putString("Finance-Market-News-US-Name", "U.S. Markets");
        AppSettings.putString("Finance-Market-News-US-URL", "http://finance.yahoo.com/rss/usmarkets");
        AppSettings.putString("Finance-Market-News-Economy-Name", "Economy & Government");
        AppSettings.putString("Finance-Market-News-Economy-URL", "http://finance.yahoo.com/rss/economy");
        AppSettings.putString("Finance-Market-News-International-Name", "International Finance");
        AppSettings.putString("Finance-Market-News-International-URL", "http://finance.yahoo.com/rss/international");
        AppSettings.putString("Finance-Market-News-Popular-Name", "Most Popular");
        AppSettings.putString("Finance-Market-News-Popular-URL", "http://finance.yahoo.com/rss/mostpopular");
        AppSettings.putString("Finance-Market-News-Bond-Name", "Bonds");
        AppSettings.putString("Finance-Market-News-Bond-URL", "http://finance.yahoo.com/rss/bonds");
        AppSettings.putString("Finance-Market-News-Commodity-Name", "Commodities");
        AppSettings.putString("Finance-Market-News-Commodity-URL", "http://finance.yahoo.com/rss/commodities");
        AppSettings.putString("Finance-Market-News-Currency-Name", "Currencies");
        AppSettings.putString("Finance-Market-News-Currency-URL", "http://finance.yahoo.com/rss/currencies");
        AppSettings.putString("Finance-Market-News-Fund-Name", "Funds");
        AppSettings.putString("Finance-Market-News-Fund-URL", "http://finance.yahoo.com/rss/funds");
        AppSettings.putString("Finance-Market-News-Option-Name", "Options");
        AppSettings.putString("Finance-Market-News-Option-URL", "http://finance.yahoo.com/rss/options");
        AppSettings.putString("Finance-Market-News-Earning-Name", "Earnings");
        AppSettings.putString("Finance-Market-News-Earning-URL", "http://finance.yahoo.com/rss/earnings");
        AppSettings.putString("Finance-Market-News-IPO-Name", "IPOs");
        AppSettings.putString("Finance-Market-News-IPO-URL", "http://finance.yahoo.com/rss/IPO");
        AppSettings.putString("Finance-Market-News-Merger-Name", "Mergers & Acquisitions");
        AppSettings.putString("Finance-Market-News-Merger-URL", "http://finance.yahoo.com/rss/mergersaquisitions");
        AppSettings.putString("Finance-Market-News-UpDownGrade-Name", "Upgrades & Downgrades");
        AppSettings.putString("Finance-Market-News-UpDownGrade-URL", "http://finance.yahoo.com/rss/upgradesdowngrades");
        AppSettings.putString("Finance-Market-News-Venture-Name", "Venture Capital");
        AppSettings.putString("Finance-Market-News-Venture-URL", "http://finance.yahoo.com/rss/venturecapital");
        // Group read by getSportsFeed through FeedSource.fromKey. Its thirteen children follow in
        // the same -Name/-URL pattern, in the order the group value lists them.
        AppSettings.putString("RSS-Sports-Root", "Sports#RSS-Sports-TopStory#RSS-Sports-MLB#RSS-Sports-NFL#RSS-Sports-NBA#RSS-Sports-NHL#RSS-Sports-NASCAR#RSS-Sports-Golf#RSS-Sports-Tennis#RSS-Sports-NCAABaseball#RSS-Sports-NCAAFootball#RSS-Sports-Olympics#RSS-Sports-WorldSoccer#RSS-Sports-MLS");
        AppSettings.putString("RSS-Sports-TopStory-Name", "Top Story");
        AppSettings.putString("RSS-Sports-TopStory-URL", "http://sports.yahoo.com/top/rss.xml");
        AppSettings.putString("RSS-Sports-MLB-Name", "MLB");
        AppSettings.putString("RSS-Sports-MLB-URL", "http://sports.yahoo.com/mlb/rss.xml");
        AppSettings.putString("RSS-Sports-NFL-Name", "NFL");
        AppSettings.putString("RSS-Sports-NFL-URL", "http://sports.yahoo.com/nfl/rss.xml");
        AppSettings.putString("RSS-Sports-NBA-Name", "NBA");
        AppSettings.putString("RSS-Sports-NBA-URL", "http://sports.yahoo.com/nba/rss.xml");
        AppSettings.putString("RSS-Sports-NHL-Name", "NHL");
        AppSettings.putString("RSS-Sports-NHL-URL", "http://sports.yahoo.com/nhl/rss.xml");
        AppSettings.putString("RSS-Sports-NASCAR-Name", "NASCAR");
        AppSettings.putString("RSS-Sports-NASCAR-URL", "http://sports.yahoo.com/nascar/rss.xml");
        AppSettings.putString("RSS-Sports-Golf-Name", "Golf");
        AppSettings.putString("RSS-Sports-Golf-URL", "http://sports.yahoo.com/golf/rss.xml");
        AppSettings.putString("RSS-Sports-Tennis-Name", "Tennis");
        AppSettings.putString("RSS-Sports-Tennis-URL", "http://sports.yahoo.com/ten/rss.xml");
        AppSettings.putString("RSS-Sports-NCAABaseball-Name", "NCAA Baseball");
        AppSettings.putString("RSS-Sports-NCAABaseball-URL", "http://sports.yahoo.com/ncaabb/rss.xml");
        AppSettings.putString("RSS-Sports-NCAAFootball-Name", "NCAA Football");
        AppSettings.putString("RSS-Sports-NCAAFootball-URL", "http://sports.yahoo.com/ncaaf/rss.xml");
        AppSettings.putString("RSS-Sports-Olympics-Name", "Olympics");
        AppSettings.putString("RSS-Sports-Olympics-URL", "http://sports.yahoo.com/oly/rss.xml");
        AppSettings.putString("RSS-Sports-WorldSoccer-Name", "World Soccer");
        AppSettings.putString("RSS-Sports-WorldSoccer-URL", "http://sports.yahoo.com/sow/rss.xml");
        AppSettings.putString("RSS-Sports-MLS-Name", "MLS");
        AppSettings.putString("RSS-Sports-MLS-URL", "http://sports.yahoo.com/mls/rss.xml");
        // Group named by the RSS-News default. Its child list sets the order of entries, starting
        // with TopStories, while the -Name/-URL pairs below are written alphabetically. The pairs
        // are addressed by key, so the writing order need not follow the list.
        AppSettings.putString("RSS-News-Yahoo", "Yahoo! News#RSS-News-Yahoo-TopStories#RSS-News-Yahoo-US#RSS-News-Yahoo-World#RSS-News-Yahoo-Business#RSS-News-Yahoo-Politics#RSS-News-Yahoo-Technology#RSS-News-Yahoo-Sports#RSS-News-Yahoo-Entertainment#RSS-News-Yahoo-Health#RSS-News-Yahoo-OddNews#RSS-News-Yahoo-Science#RSS-News-Yahoo-Opinion#RSS-News-Yahoo-CrimesTrials#RSS-News-Yahoo-MostViewed#RSS-News-Yahoo-MostRecommended");
        AppSettings.putString("RSS-News-Yahoo-Business-Name", "Business");
        AppSettings.putString("RSS-News-Yahoo-Business-URL", "http://rss.news.yahoo.com/rss/business");
        AppSettings.putString("RSS-News-Yahoo-CrimesTrials-Name", "Crimes and Trials");
        AppSettings.putString("RSS-News-Yahoo-CrimesTrials-URL", "http://rss.news.yahoo.com/rss/crime");
        AppSettings.putString("RSS-News-Yahoo-Entertainment-Name", "Entertainment");
        AppSettings.putString("RSS-News-Yahoo-Entertainment-URL", "http://rss.news.yahoo.com/rss/entertainment");
        AppSettings.putString("RSS-News-Yahoo-Health-Name", "Health");
        AppSettings.putString("RSS-News-Yahoo-Health-URL", "http://rss.news.yahoo.com/rss/health");
        AppSettings.putString("RSS-News-Yahoo-MostRecommended-Name", "Most Recommended");
        AppSettings.putString("RSS-News-Yahoo-MostRecommended-URL", "http://rss.news.yahoo.com/rss/highestrated");
        AppSettings.putString("RSS-News-Yahoo-MostViewed-Name", "Most Viewed");
        AppSettings.putString("RSS-News-Yahoo-MostViewed-URL", "http://rss.news.yahoo.com/rss/mostviewed");
        AppSettings.putString("RSS-News-Yahoo-OddNews-Name", "Odd News");
        AppSettings.putString("RSS-News-Yahoo-OddNews-URL", "http://rss.news.yahoo.com/rss/oddlyenough");
        AppSettings.putString("RSS-News-Yahoo-Opinion-Name", "Opinion and Editorial");
        AppSettings.putString("RSS-News-Yahoo-Opinion-URL", "http://rss.news.yahoo.com/rss/oped");
        AppSettings.putString("RSS-News-Yahoo-Politics-Name", "Politics");
        AppSettings.putString("RSS-News-Yahoo-Politics-URL", "http://rss.news.yahoo.com/rss/politics");
        AppSettings.putString("RSS-News-Yahoo-Science-Name", "Science");
        AppSettings.putString("RSS-News-Yahoo-Science-URL", "http://rss.news.yahoo.com/rss/science");
        AppSettings.putString("RSS-News-Yahoo-Sports-Name", "Sports");
        AppSettings.putString("RSS-News-Yahoo-Sports-URL", "http://rss.news.yahoo.com/rss/sports");
        AppSettings.putString("RSS-News-Yahoo-Technology-Name", "Technology");
        AppSettings.putString("RSS-News-Yahoo-Technology-URL", "http://rss.news.yahoo.com/rss/tech");
        AppSettings.putString("RSS-News-Yahoo-TopStories-Name", "Top Stories");
        AppSettings.putString("RSS-News-Yahoo-TopStories-URL", "http://rss.news.yahoo.com/rss/topstories");
        AppSettings.putString("RSS-News-Yahoo-US-Name", "U.S.");
        AppSettings.putString("RSS-News-Yahoo-US-URL", "http://rss.news.yahoo.com/rss/us");
        AppSettings.putString("RSS-News-Yahoo-World-Name", "World");
        AppSettings.putString("RSS-News-Yahoo-World-URL", "http://rss.news.yahoo.com/rss/world");
        AppSettings.putString("RSS-News-BBC", "BBC News#RSS-News-BBC-Headlines#RSS-News-BBC-UK#RSS-News-BBC-World#RSS-News-BBC-England#RSS-News-BBC-NorthernIreland#RSS-News-BBC-Scotland#RSS-News-BBC-Wales#RSS-News-BBC-Business#RSS-News-BBC-Politics#RSS-News-BBC-Health##RSS-News-BBC-Education#RSS-News-BBC-Science#RSS-News-BBC-Technology#RSS-News-BBC-Entertainment#RSS-News-BBC-HaveYourSay#RSS-News-BBC-Magazine#RSS-News-BBC-WeekGlance#RSS-News-BBC-Latest#RSS-News-BBC-HeadlinesVideo#RSS-News-BBC-UKVideo#RSS-News-BBC-WorldVideo#RSS-News-BBC-BusinessVideo#RSS-News-BBC-SciTechVideo#RSS-News-BBC-HealthVideo#RSS-News-BBC-EntertainmentVideo#RSS-News-BBC-ScotlandVideo");
        AppSettings.putString("RSS-News-BBC-Headlines-Name", "Headlines");
        AppSettings.putString("RSS-News-BBC-Headlines-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/front_page/rss.xml");
        AppSettings.putString("RSS-News-BBC-World-Name", "World");
        AppSettings.putString("RSS-News-BBC-World-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/world/rss.xml");
        AppSettings.putString("RSS-News-BBC-UK-Name", "U.K.");
        AppSettings.putString("RSS-News-BBC-UK-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/uk/rss.xml");
        AppSettings.putString("RSS-News-BBC-England-Name", "England");
        AppSettings.putString("RSS-News-BBC-England-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/england/rss.xml");
        AppSettings.putString("RSS-News-BBC-NorthernIreland-Name", "Northern Ireland");
        AppSettings.putString("RSS-News-BBC-NorthernIreland-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/northern_ireland/rss.xml");
        AppSettings.putString("RSS-News-BBC-Scotland-Name", "Scotland");
        AppSettings.putString("RSS-News-BBC-Scotland-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/scotland/rss.xml");
        AppSettings.putString("RSS-News-BBC-Wales-Name", "Wales");
        AppSettings.putString("RSS-News-BBC-Wales-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/wales/rss.xml");
        AppSettings.putString("RSS-News-BBC-Business-Name", "Business");
        AppSettings.putString("RSS-News-BBC-Business-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/business/rss.xml");
        AppSettings.putString("RSS-News-BBC-Politics-Name", "Politics");
        AppSettings.putString("RSS-News-BBC-Politics-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/uk_politics/rss.xml");
        AppSettings.putString("RSS-News-BBC-Health-Name", "Health");
        AppSettings.putString("RSS-News-BBC-Health-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/health/rss.xml");
        AppSettings.putString("RSS-News-BBC-Education-Name", "Education");
        AppSettings.putString("RSS-News-BBC-Education-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/education/rss.xml");
        AppSettings.putString("RSS-News-BBC-Science-Name", "Science");
        AppSettings.putString("RSS-News-BBC-Science-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/sci/tech/rss.xml");
        AppSettings.putString("RSS-News-BBC-Technology-Name", "Technology");
        AppSettings.putString("RSS-News-BBC-Technology-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/technology/rss.xml");
        AppSettings.putString("RSS-News-BBC-Entertainment-Name", "Entertainment");
        AppSettings.putString("RSS-News-BBC-Entertainment-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/entertainment/rss.xml");
        AppSettings.putString("RSS-News-BBC-HaveYourSay-Name", "Have Your Say");
        AppSettings.putString("RSS-News-BBC-HaveYourSay-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/talking_point/rss.xml");
        AppSettings.putString("RSS-News-BBC-Magazine-Name", "Magazine");
        AppSettings.putString("RSS-News-BBC-Magazine-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/magazine/rss.xml");
        AppSettings.putString("RSS-News-BBC-WeekGlance-Name", "Week At a Glance");
        AppSettings.putString("RSS-News-BBC-WeekGlance-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/week_at-a-glance/rss.xml");
        AppSettings.putString("RSS-News-BBC-Latest-Name", "Latest Published Stories");
        AppSettings.putString("RSS-News-BBC-Latest-URL", "http://newsrss.bbc.co.uk/rss/newsonline_uk_edition/latest_published_stories/rss.xml");
        AppSettings.putString("RSS-News-BBC-HeadlinesVideo-Name", "Headlines (Video)");
        AppSettings.putString("RSS-News-BBC-HeadlinesVideo-URL", "http://newsrss.bbc.co.uk/rss/newsplayer_uk_edition/front_page/rss.xml");
        AppSettings.putString("RSS-News-BBC-UKVideo-Name", "U.K. (Video)");
        AppSettings.putString("RSS-News-BBC-UKVideo-URL", "http://newsrss.bbc.co.uk/rss/newsplayer_uk_edition/uk/rss.xml");
        AppSettings.putString("RSS-News-BBC-WorldVideo-Name", "World (Video)");
        AppSettings.putString("RSS-News-BBC-WorldVideo-URL", "http://newsrss.bbc.co.uk/rss/newsplayer_uk_edition/world/rss.xml");
        AppSettings.putString("RSS-News-BBC-BusinessVideo-Name", "Business (Video)");
        AppSettings.putString("RSS-News-BBC-BusinessVideo-URL", "http://newsrss.bbc.co.uk/rss/newsplayer_uk_edition/business/rss.xml");
        AppSettings.putString("RSS-News-BBC-SciTechVideo-Name", "Science and Technology (Video)");
        AppSettings.putString("RSS-News-BBC-SciTechVideo-URL", "http://newsrss.bbc.co.uk/rss/newsplayer_uk_edition/sci-tech/rss.xml");
        AppSettings.putString("RSS-News-BBC-HealthVideo-Name", "Health (Video)");
        AppSettings.putString("RSS-News-BBC-HealthVideo-URL", "http://newsrss.bbc.co.uk/rss/newsplayer_uk_edition/health/rss.xml");
        AppSettings.putString("RSS-News-BBC-EntertainmentVideo-Name", "Entertainment (Video)");
        AppSettings.putString("RSS-News-BBC-EntertainmentVideo-URL", "http://newsrss.bbc.co.uk/rss/newsplayer_uk_edition/entertainment/rss.xml");
        AppSettings.putString("RSS-News-BBC-ScotlandVideo-Name", "Scotland (Video)");
        AppSettings.putString("RSS-News-BBC-ScotlandVideo-URL", "http://newsrss.bbc.co.uk/rss/newsplayer_uk_edition/scotland/rss.xml");
        AppSettings.putString("RSS-News-ABC", "ABC News#RSS-News-ABC-TopStories#RSS-News-ABC-BreakingStories#RSS-News-ABC-World#RSS-News-ABC-Business#RSS-News-ABC-Politics#RSS-News-ABC-ScienceTechnology#RSS-News-ABC-Sports#RSS-News-ABC-Entertainment#RSS-News-ABC-Health#RSS-News-ABC-Offbeat");
        AppSettings.putString("RSS-News-ABC-TopStories-Name", "Top Stories");
        AppSettings.putString("RSS-News-ABC-TopStories-URL", "http://www.abc.net.au/news/syndicate/topstoriesrss.xml");
        AppSettings.putString("RSS-News-ABC-BreakingStories-Name", "Breaking Stories");
        AppSettings.putString("RSS-News-ABC-BreakingStories-URL", "http://www.abc.net.au/news/syndicate/breakingrss.xml");
        AppSettings.putString("RSS-News-ABC-World-Name", "World");
        AppSettings.putString("RSS-News-ABC-World-URL", "http://www.abc.net.au/news/syndicate/worldrss.xml");
        AppSettings.putString("RSS-News-ABC-Business-Name", "Business");
        AppSettings.putString("RSS-News-ABC-Business-URL", "http://www.abc.net.au/news/syndicate/businessrss.xml");
        AppSettings.putString("RSS-News-ABC-Politics-Name", "Politics");
        AppSettings.putString("RSS-News-ABC-Politics-URL", "http://www.abc.net.au/news/syndicate/politicsrss.xml");
        AppSettings.putString("RSS-News-ABC-ScienceTechnology-Name", "Science and Technology");
        AppSettings.putString("RSS-News-ABC-ScienceTechnology-URL", "http://www.abc.net.au/news/syndicate/sciencerss.xml");
        AppSettings.putString("RSS-News-ABC-Sports-Name", "Sports");
        AppSettings.putString("RSS-News-ABC-Sports-URL", "http://www.abc.net.au/sport/syndicate/sport_all.xml");
        AppSettings.putString("RSS-News-ABC-Entertainment-Name", "Entertainment");
        AppSettings.putString("RSS-News-ABC-Entertainment-URL", "http://www.abc.net.au/news/syndicate/entertainmentrss.xml");
        AppSettings.putString("RSS-News-ABC-Health-Name", "Health");
        AppSettings.putString("RSS-News-ABC-Health-URL", "http://www.abc.net.au/news/syndicate/healthrss.xml");
        AppSettings.putString("RSS-News-ABC-Offbeat-Name", "Offbeat");
        AppSettings.putString("RSS-News-ABC-Offbeat-URL", "http://www.abc.net.au/news/syndicate/offbeatrss.xml");
        AppSettings.putString("RSS-News-France24", "France 24 News#RSS-News-France24-France#RSS-News-France24-Monde#RSS-News-France24-Economie#RSS-News-France24-Sports#RSS-News-France24-Culture#RSS-News-France24-Sciences#RSS-News-France24-MoyenOrient#RSS-News-France24-Afrique#RSS-News-France24-Ameriques#RSS-News-France24-AsiePacifique");
        AppSettings.putString("RSS-News-France24-DerniereNouvelle-Name", "Derni\u00e8re Nouvelle");
        AppSettings.putString("RSS-News-France24-DerniereNouvelle-URL", "http://rss.france24.com/france24/fr/derniere-nouvelle?format=xml");
        AppSettings.putString("RSS-News-France24-Monde-Name", "Monde");
        AppSettings.putString("RSS-News-France24-Monde-URL", "http://rss.france24.com/france24/fr/monde?format=xml");
        AppSettings.putString("RSS-News-France24-Economie-Name", "Economie");
        AppSettings.putString("RSS-News-France24-Economie-URL", "http://rss.france24.com/france24/fr/economie?format=xml");
        AppSettings.putString("RSS-News-France24-Sports-Name", "Sports");
        AppSettings.putString("RSS-News-France24-Sports-URL", "http://rss.france24.com/france24/fr/sports?format=xml");
        AppSettings.putString("RSS-News-France24-Culture-Name", "Culture");
        AppSettings.putString("RSS-News-France24-Culture-URL", "http://rss.france24.com/france24/fr/culture?format=xml");
        AppSettings.putString("RSS-News-France24-Sciences-Name", "Sciences");
        AppSettings.putString("RSS-News-France24-Sciences-URL", "http://rss.france24.com/france24/fr/sciences?format=xml");
        AppSettings.putString("RSS-News-France24-France-Name", "France");
        AppSettings.putString("RSS-News-France24-France-URL", "http://rss.france24.com/france24/fr/france?format=xml");
        AppSettings.putString("RSS-News-France24-Europe-Name", "Europe");
        AppSettings.putString("RSS-News-France24-Europe-URL", "http://rss.france24.com/france24/fr/europe?format=xml");
        AppSettings.putString("RSS-News-France24-MoyenOrient-Name", "Moyen-Orient");
        AppSettings.putString("RSS-News-France24-MoyenOrient-URL", "http://rss.france24.com/france24/fr/moyen-orient?format=xml");
        AppSettings.putString("RSS-News-France24-Afrique-Name", "Afrique");
        AppSettings.putString("RSS-News-France24-Afrique-URL", "http://rss.france24.com/france24/fr/afrique?format=xml");
        AppSettings.putString("RSS-News-France24-Ameriques-Name", "Am\u00e9riques");
        AppSettings.putString("RSS-News-France24-Ameriques-URL", "http://rss.france24.com/france24/fr/ameriques?format=xml");
        AppSettings.putString("RSS-News-France24-AsiePacifique-Name", "Asie Pacifique");
        AppSettings.putString("RSS-News-France24-AsiePacifique-URL", "http://rss.france24.com/france24/fr/asie-pacifique?format=xml");
        AppSettings.putString("RSS-News-Focus", "Focus Online News#RSS-News-Focus-Nachrichten#RSS-News-Focus-Politik#RSS-News-Focus-Finanzen#RSS-News-Focus-Panorama#RSS-News-Focus-Kultur#RSS-News-Focus-Wissen#RSS-News-Focus-Digital#RSS-News-Focus-Gesundheit#RSS-News-Focus-Sport");
        AppSettings.putString("RSS-News-Focus-Nachrichten-Name", "Nachrichten");
        AppSettings.putString("RSS-News-Focus-Nachrichten-URL", "http://www.focus.de/fol/XML/rss_folnews.xml");
        AppSettings.putString("RSS-News-Focus-Politik-Name", "Politik");
        AppSettings.putString("RSS-News-Focus-Politik-URL", "http://www.focus.de/fol/XML/rss_folnews_politik.xml");
        AppSettings.putString("RSS-News-Focus-Finanzen-Name", "Finanzen");
        AppSettings.putString("RSS-News-Focus-Finanzen-URL", "http://www.focus.de/fol/XML/rss_folnews_finanzen.xml");
        AppSettings.putString("RSS-News-Focus-Panorama-Name", "Panorama");
        AppSettings.putString("RSS-News-Focus-Panorama-URL", "http://www.focus.de/fol/XML/rss_folnews_panorama.xml");
        AppSettings.putString("RSS-News-Focus-Kultur-Name", "Kultur");
        AppSettings.putString("RSS-News-Focus-Kultur-URL", "http://www.focus.de/fol/XML/rss_folnews_kultur.xml");
        AppSettings.putString("RSS-News-Focus-Wissen-Name", "Wissen");
        AppSettings.putString("RSS-News-Focus-Wissen-URL", "http://www.focus.de/fol/XML/rss_folnews_wissen.xml");
        AppSettings.putString("RSS-News-Focus-Digital-Name", "Digital");
        AppSettings.putString("RSS-News-Focus-Digital-URL", "http://www.focus.de/fol/XML/rss_folnews_digital.xml");
        AppSettings.putString("RSS-News-Focus-Gesundheit-Name", "Gesundheit");
        AppSettings.putString("RSS-News-Focus-Gesundheit-URL", "http://www.focus.de/fol/XML/rss_folnews_gesundheit.xml");
        AppSettings.putString("RSS-News-Focus-Sport-Name", "Sport");
        AppSettings.putString("RSS-News-Focus-Sport-URL", "http://www.focus.de/fol/XML/rss_folnews_sport.xml");
        AppSettings.putString("RSS-News-Sina", "Sina News#RSS-News-Sina-Headlines#RSS-News-Sina-China#RSS-News-Sina-World#RSS-News-Sina-HMT#RSS-News-Sina-Society#RSS-News-Sina-Stock#RSS-News-Sina-Technology#RSS-News-Sina-Sports");
        AppSettings.putString("RSS-News-Sina-Headlines-Name", "Headlines");
        AppSettings.putString("RSS-News-Sina-Headlines-URL", "http://rss.sina.com.cn/news/marquee/ddt.xml");
        AppSettings.putString("RSS-News-Sina-China-Name", "China");
        AppSettings.putString("RSS-News-Sina-China-URL", "http://rss.sina.com.cn/news/china/focus15.xml");
        AppSettings.putString("RSS-News-Sina-World-Name", "World");
        AppSettings.putString("RSS-News-Sina-World-URL", "http://rss.sina.com.cn/news/world/focus15.xml");
        AppSettings.putString("RSS-News-Sina-HMT-Name", "Hong Kong, Macau, and Taiwan");
        AppSettings.putString("RSS-News-Sina-HMT-URL", "http://rss.sina.com.cn/news/china/hktaiwan15.xml");
        AppSettings.putString("RSS-News-Sina-Society-Name", "Society");
        AppSettings.putString("RSS-News-Sina-Society-URL", "http://rss.sina.com.cn/news/society/focus15.xml");
        AppSettings.putString("RSS-News-Sina-Stock-Name", "Stock");
        AppSettings.putString("RSS-News-Sina-Stock-URL", "http://rss.sina.com.cn/blog/index/stocks.xml");
        AppSettings.putString("RSS-News-Sina-Technology-Name", "Technology");
        AppSettings.putString("RSS-News-Sina-Technology-URL", "http://rss.sina.com.cn/news/allnews/tech.xml");
        AppSettings.putString("RSS-News-Sina-Sports-Name", "Sports");
        AppSettings.putString("RSS-News-Sina-Sports-URL", "http://rss.sina.com.cn/news/allnews/sports.xml");
        AppSettings.putString("RSS-News-DRS", "DRS News#RSS-News-DRS-News#RSS-News-DRS-International#RSS-News-DRS-Schweiz#RSS-News-DRS-Regional#RSS-News-DRS-Wirtschaft#RSS-News-DRS-Kultur#RSS-News-DRS-AargauSolothurn#RSS-News-DRS-BaselBaselland#RSS-News-DRS-BernFreiburgWallis#RSS-News-DRS-Ostschweiz#RSS-News-DRS-Zentralschweiz#RSS-News-DRS-Z\u00fcrichSchaffhausen");
        AppSettings.putString("RSS-News-DRS-News-Name", "News");
        AppSettings.putString("RSS-News-DRS-News-URL", "http://services.drs.ch/xml/4A727977-03B2-467C-A7A66D2B439EFE7C_rss.xml");
        AppSettings.putString("RSS-News-DRS-International-Name", "International");
        AppSettings.putString("RSS-News-DRS-International-URL", "http://services.drs.ch/xml/international_rss.xml");
        AppSettings.putString("RSS-News-DRS-Schweiz-Name", "Schweiz");
        AppSettings.putString("RSS-News-DRS-Schweiz-URL", "http://services.drs.ch/xml/8D60893E-0EB9-4B5B-A539A1298BB8E510_rss.xml");
        AppSettings.putString("RSS-News-DRS-Regional-Name", "Regional");
        AppSettings.putString("RSS-News-DRS-Regional-URL", "http://services.drs.ch/xml/7A91C4A7-FD81-4FA1-A635171FA685E782_rss.xml");
        AppSettings.putString("RSS-News-DRS-Wirtschaft-Name", "Wirtschaft");
        AppSettings.putString("RSS-News-DRS-Wirtschaft-URL", "http://services.drs.ch/xml/06C6B971-EBA3-42F1-B0DB9BB1A8224D87_rss.xml");
        AppSettings.putString("RSS-News-DRS-Kultur-Name", "Kultur");
        AppSettings.putString("RSS-News-DRS-Kultur-URL", "http://services.drs.ch/xml/38316EA8-857E-4631-B49A5B333089E6E4_rss.xml");
        AppSettings.putString("RSS-News-DRS-AargauSolothurn-Name", "Aargau, Solothurn");
        AppSettings.putString("RSS-News-DRS-AargauSolothurn-URL", "http://services.drs.ch/xml/29ACE73B-4910-4564-86FD65FD5FE75B53_rss.xml");
        AppSettings.putString("RSS-News-DRS-BaselBaselland-Name", "Basel, Baselland");
        AppSettings.putString("RSS-News-DRS-BaselBaselland-URL", "http://services.drs.ch/xml/AF76DE75-7022-4D6D-B9F12AC38BF78B54_rss.xml");
        AppSettings.putString("RSS-News-DRS-BernFreiburgWallis-Name", "Bern, Freiburg, Wallis");
        AppSettings.putString("RSS-News-DRS-BernFreiburgWallis-URL", "http://services.drs.ch/xml/B854FC56-EFA7-4D0A-94742DF05FF9DE8B_rss.xml");
        AppSettings.putString("RSS-News-DRS-Ostschweiz-Name", "Ostschweiz");
        AppSettings.putString("RSS-News-DRS-Ostschweiz-URL", "http://services.drs.ch/xml/B6437F87-7F2D-4DDD-9B133916A5F7CE3B_rss.xml");
        AppSettings.putString("RSS-News-DRS-Zentralschweiz-Name", "Zentralschweiz");
        AppSettings.putString("RSS-News-DRS-Zentralschweiz-URL", "http://services.drs.ch/xml/D11F4BA5-B109-416D-89FD5C949F25EAC4_rss.xml");
        AppSettings.putString("RSS-News-DRS-Z\u00fcrichSchaffhausen-Name", "Z\u00fcrich, Schaffhausen");
        AppSettings.putString("RSS-News-DRS-Z\u00fcrichSchaffhausen-URL", "http://services.drs.ch/xml/954183E4-A102-4B85-8BB31170DC37D49F_rss.xml");
        AppSettings.putString("RSS-News-WienerZeitung", "Wiener Zeitung News#RSS-News-WienerZeitung-Politik#RSS-News-WienerZeitung-Wirtschaft#RSS-News-WienerZeitung-Wissen#RSS-News-WienerZeitung-Computer#RSS-News-WienerZeitung-Sport#RSS-News-WienerZeitung-Kultur#RSS-News-WienerZeitung-Chronik#RSS-News-WienerZeitung-Wien#RSS-News-WienerZeitung-Feuilleton");
        AppSettings.putString("RSS-News-WienerZeitung-Politik-Name", "Politik");
        AppSettings.putString("RSS-News-WienerZeitung-Politik-URL", "http://www.wienerzeitung.at/Rss/?channel=Politik");
        AppSettings.putString("RSS-News-WienerZeitung-Wirtschaft-Name", "Wirtschaft");
        AppSettings.putString("RSS-News-WienerZeitung-Wirtschaft-URL", "http://www.wienerzeitung.at/Rss/?channel=Wirtschaft");
        AppSettings.putString("RSS-News-WienerZeitung-Wissen-Name", "Wissen");
        AppSettings.putString("RSS-News-WienerZeitung-Wissen-URL", "http://www.wienerzeitung.at/Rss/?channel=Wissen");
        AppSettings.putString("RSS-News-WienerZeitung-Computer-Name", "Computer");
        AppSettings.putString("RSS-News-WienerZeitung-Computer-URL", "http://www.wienerzeitung.at/Rss/?channel=Computer");
        AppSettings.putString("RSS-News-WienerZeitung-Sport-Name", "Sport");
        AppSettings.putString("RSS-News-WienerZeitung-Sport-URL", "http://www.wienerzeitung.at/Rss/?channel=Sport");
        AppSettings.putString("RSS-News-WienerZeitung-Kultur-Name", "Kultur");
        AppSettings.putString("RSS-News-WienerZeitung-Kultur-URL", "http://www.wienerzeitung.at/Rss/?channel=Kultur");
        AppSettings.putString("RSS-News-WienerZeitung-Chronik-Name", "Chronik");
        AppSettings.putString("RSS-News-WienerZeitung-Chronik-URL", "http://www.wienerzeitung.at/Rss/?channel=Panorama");
        AppSettings.putString("RSS-News-WienerZeitung-Wien-Name", "Wien");
        AppSettings.putString("RSS-News-WienerZeitung-Wien-URL", "http://www.wienerzeitung.at/Rss/?channel=Wien");
        AppSettings.putString("RSS-News-WienerZeitung-Feuilleton-Name", "Feuilleton");
        AppSettings.putString("RSS-News-WienerZeitung-Feuilleton-URL", "http://www.wienerzeitung.at/Rss/?channel=Feuilleton");
        AppSettings.putString("RSS-News-ANSA", "ANSA News#RSS-News-ANSA-TopNews#RSS-News-ANSA-Italia#RSS-News-ANSA-Mondo#RSS-News-ANSA-Sport#RSS-News-ANSA-Calcio#RSS-News-ANSA-Economia#RSS-News-ANSA-Cultura#RSS-News-ANSA-Scienza#RSS-News-ANSA-Internet#RSS-News-ANSA-Spettacolo#RSS-News-ANSA-Moda#RSS-News-ANSA-Musica#RSS-News-ANSA-Cinema");
        AppSettings.putString("RSS-News-ANSA-TopNews-Name", "Top News");
        AppSettings.putString("RSS-News-ANSA-TopNews-URL", "http://www.ansa.it/site/notizie/awnplus/topnews/synd/ansait_site_topnews_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Italia-Name", "Italia");
        AppSettings.putString("RSS-News-ANSA-Italia-URL", "http://www.ansa.it/site/notizie/awnplus/italia/synd/ansait_site_italia_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Mondo-Name", "Mondo");
        AppSettings.putString("RSS-News-ANSA-Mondo-URL", "http://www.ansa.it/site/notizie/awnplus/mondo/synd/ansait_site_mondo_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Sport-Name", "Sport");
        AppSettings.putString("RSS-News-ANSA-Sport-URL", "http://www.ansa.it/site/notizie/awnplus/sport/synd/ansait_site_sport_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Calcio-Name", "Calcio");
        AppSettings.putString("RSS-News-ANSA-Calcio-URL", "http://www.ansa.it/site/notizie/awnplus/calcio/synd/ansait_site_calcio_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Economia-Name", "Economia");
        AppSettings.putString("RSS-News-ANSA-Economia-URL", "http://www.ansa.it/site/notizie/awnplus/economia/synd/ansait_site_economia_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Cultura-Name", "Cultura");
        AppSettings.putString("RSS-News-ANSA-Cultura-URL", "http://www.ansa.it/site/notizie/awnplus/cultura/synd/ansait_site_cultura_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Scienza-Name", "Scienza");
        AppSettings.putString("RSS-News-ANSA-Scienza-URL", "http://www.ansa.it/site/notizie/awnplus/scienza/synd/ansait_site_scienza_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Internet-Name", "Internet");
        AppSettings.putString("RSS-News-ANSA-Internet-URL", "http://www.ansa.it/site/notizie/awnplus/internet/synd/ansait_site_internet_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Spettacolo-Name", "Spettacolo");
        AppSettings.putString("RSS-News-ANSA-Spettacolo-URL", "http://www.ansa.it/site/notizie/awnplus/spettacolo/synd/ansait_site_spettacolo_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Moda-Name", "Moda");
        AppSettings.putString("RSS-News-ANSA-Moda-URL", "http://www.ansa.it/site/notizie/awnplus/moda/synd/ansait_site_moda_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Musica-Name", "Musica");
        AppSettings.putString("RSS-News-ANSA-Musica-URL", "http://www.ansa.it/site/notizie/awnplus/musica/synd/ansait_site_musica_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-ANSA-Cinema-Name", "Cinema");
        AppSettings.putString("RSS-News-ANSA-Cinema-URL", "http://www.ansa.it/site/notizie/awnplus/cinema/synd/ansait_site_cinema_synd_Today_Idx.xml");
        AppSettings.putString("RSS-News-CBC", "CBC News#RSS-News-CBC-TopStories#RSS-News-CBC-LatestStories#RSS-News-CBC-Canadian#RSS-News-CBC-World#RSS-News-CBC-Money#RSS-News-CBC-ConsumerLife#RSS-News-CBC-Health#RSS-News-CBC-TechnologyScience#RSS-News-CBC-Sports#RSS-News-CBC-Arts#RSS-News-CBC-Books#RSS-News-CBC-Film#RSS-News-CBC-Music#RSS-News-CBC-Theatre");
        AppSettings.putString("RSS-News-CBC-TopStories-Name", "Top Stories");
        AppSettings.putString("RSS-News-CBC-TopStories-URL", "http://rss.cbc.ca/lineup/topstories.xml");
        AppSettings.putString("RSS-News-CBC-LatestStories-Name", "Latest Stories");
        AppSettings.putString("RSS-News-CBC-LatestStories-URL", "http://rss.cbc.ca/lineup/latest.xml");
        AppSettings.putString("RSS-News-CBC-Canadian-Name", "Canadian");
        AppSettings.putString("RSS-News-CBC-Canadian-URL", "http://rss.cbc.ca/lineup/canada.xml");
        AppSettings.putString("RSS-News-CBC-World-Name", "World");
        AppSettings.putString("RSS-News-CBC-World-URL", "http://rss.cbc.ca/lineup/world.xml");
        AppSettings.putString("RSS-News-CBC-Money-Name", "Money");
        AppSettings.putString("RSS-News-CBC-Money-URL", "http://rss.cbc.ca/lineup/money.xml");
        AppSettings.putString("RSS-News-CBC-ConsumerLife-Name", "Consumer Life");
        AppSettings.putString("RSS-News-CBC-ConsumerLife-URL", "http://rss.cbc.ca/lineup/consumer.xml");
        AppSettings.putString("RSS-News-CBC-Health-Name", "Health");
        AppSettings.putString("RSS-News-CBC-Health-URL", "http://rss.cbc.ca/lineup/health.xml");
        AppSettings.putString("RSS-News-CBC-TechnologyScience-Name", "Technology & Science");
        AppSettings.putString("RSS-News-CBC-TechnologyScience-URL", "http://rss.cbc.ca/lineup/technology.xml");
        AppSettings.putString("RSS-News-CBC-Sports-Name", "Sports");
        AppSettings.putString("RSS-News-CBC-Sports-URL", "http://rss.cbc.ca/lineup/sports.xml");
        AppSettings.putString("RSS-News-CBC-Arts-Name", "Arts");
        AppSettings.putString("RSS-News-CBC-Arts-URL", "http://rss.cbc.ca/lineup/arts.xml");
        AppSettings.putString("RSS-News-CBC-Books-Name", "Books");
        AppSettings.putString("RSS-News-CBC-Books-URL", "http://rss.cbc.ca/lineup/arts-books.xml");
        AppSettings.putString("RSS-News-CBC-Film-Name", "Film");
        AppSettings.putString("RSS-News-CBC-Film-URL", "http://rss.cbc.ca/lineup/arts-film.xml");
        AppSettings.putString("RSS-News-CBC-Music-Name", "Music");
        AppSettings.putString("RSS-News-CBC-Music-URL", "http://rss.cbc.ca/lineup/arts-music.xml");
        AppSettings.putString("RSS-News-CBC-Theatre-Name", "Theatre");
        AppSettings.putString("RSS-News-CBC-Theatre-URL", "http://rss.cbc.ca/lineup/arts-theatre.xml");
        AppSettings.putString("RSS-News-India", "India Times#RSS-News-India-Cities#RSS-News-India-India#RSS-News-India-Cricket#RSS-News-India-World#RSS-News-India-Entertainment#RSS-News-India-India-Business#RSS-News-India-Intl-Business#RSS-News-India-Health-Science");
        AppSettings.putString("RSS-News-India-Cities-Name", "Cities");
        AppSettings.putString("RSS-News-India-Cities-URL", "http://timesofindia.indiatimes.com/rssfeeds/-2128932452.cms");
        AppSettings.putString("RSS-News-India-India-Name", "India");
        AppSettings.putString("RSS-News-India-India-URL", "http://timesofindia.indiatimes.com/rssfeeds/-2128936835.cms");
        AppSettings.putString("RSS-News-India-Cricket-Name", "Cricket");
        AppSettings.putString("RSS-News-India-Cricket-URL", "http://worldcup.indiatimes.com/rssfeeds/1555168.cms");
        AppSettings.putString("RSS-News-India-World-Name", "World");
        AppSettings.putString("RSS-News-India-World-URL", "http://timesofindia.indiatimes.com/rssfeeds/296589292.cms");
        AppSettings.putString("RSS-News-India-Entertainment-Name", "Entertainment");
        AppSettings.putString("RSS-News-India-Entertainment-URL", "http://timesofindia.indiatimes.com/rssfeeds/1081479906.cms");
        AppSettings.putString("RSS-News-India-India-Business-Name", "India Business");
        AppSettings.putString("RSS-News-India-India-Business-URL", "http://timesofindia.indiatimes.com/rssfeeds/-2128682902.cms");
        AppSettings.putString("RSS-News-India-Intl-Business-Name", "Intl Business");
        AppSettings.putString("RSS-News-India-Intl-Business-URL", "http://timesofindia.indiatimes.com/rssfeeds/-2128680634.cms");
        AppSettings.putString("RSS-News-India-Health-Science-Name", "Health and Science");
        AppSettings.putString("RSS-News-India-Health-Science-URL", "http://timesofindia.indiatimes.com/rssfeeds/-2128672765.cms");
        // The smallest group: a title and one child, which is the minimum shape a group value
        // takes.
        AppSettings.putString("RSS-News-Russia", "Russia News#RSS-News-Russia-RIA-Novosti");
        AppSettings.putString("RSS-News-Russia-RIA-Novosti-Name", "RIA Novosti");
        AppSettings.putString("RSS-News-Russia-RIA-Novosti-URL", "http://rian.ru/export/rss2/index.xml");
        // One save covers both seeding methods and the Mesa-Version key that the constructor puts
        // just before them. A failure is only printed, and startup continues.
        try {
            AppSettings.save();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The lazy getters below share one pattern: check the cached field, construct on the first
     * call, and return the cached instance. They are private and are reached through the public
     * static ...Of accessors, which the menu callbacks call.
     */
    private WeatherForm getWeatherScreen() {
        if (weatherScreen == null) {
            weatherScreen = new WeatherForm();
        }

        return weatherScreen;
    }

    private FeedSource getNewsFeed() {
        if (newsFeed == null) {
            // Reads RSS-News only once. If the setting is missing, it falls back to the same group
            // key that seedDefaultFeeds stores. Later calls return the cached feed without reading
            // the setting again.
            newsFeed = FeedSource.fromKey(AppSettings.getString("RSS-News", "RSS-News-Yahoo"));
        }

        return newsFeed;
    }

    /**
     * Unlike the other getters, this one does work on reuse. The first request builds a new form
     * with no refresh call, and every later request calls refresh() on the cached form before
     * returning it.
     */
    private PortfolioForm getFinanceScreen() {
        if (financeScreen == null) {
            financeScreen = new PortfolioForm();
        } else {
            // This runs on each Finance tap after the first, and also on any outside call to
            // financeScreenOf.
            financeScreen.refresh();
        }

        return financeScreen;
    }

    private DictionaryScreen getDictionaryScreen() {
        if (dictionaryScreen == null) {
            dictionaryScreen = new DictionaryScreen();
        }

        return dictionaryScreen;
    }

    /**
     * Declared to return Form, although the cached field is a ShowtimesForm, so callers see only
     * Form methods.
     */
    private Form getShowtimesForm() {
        if (showtimesForm == null) {
            showtimesForm = new ShowtimesForm();
        }

        return showtimesForm;
    }

    /**
     * Uses a fixed key, unlike getNewsFeed, so no setting can change which sports group opens.
     */
    private FeedSource getSportsFeed() {
        if (sportsFeed == null) {
            sportsFeed = FeedSource.fromKey("RSS-Sports-Root");
        }

        return sportsFeed;
    }

    private TipCalculatorForm getTipCalculatorScreen() {
        if (tipCalculatorScreen == null) {
            tipCalculatorScreen = new TipCalculatorForm();
        }

        return tipCalculatorScreen;
    }

    private GamesMenu getGamesScreen() {
        if (gamesScreen == null) {
            gamesScreen = new GamesMenu();
        }

        return gamesScreen;
    }

    /**
     * The bookmark root is the one group that seedNewsCatalog never rewrites, so whatever is
     * stored under it survives version changes.
     */
    private FeedSource getBookmarkFeed() {
        if (bookmarkFeed == null) {
            bookmarkFeed = FeedSource.fromKey("RSS-Bookmark-Root");
        }

        return bookmarkFeed;
    }

    private LocalEventsForm getLocalEventsScreen() {
        if (localEventsScreen == null) {
            localEventsScreen = new LocalEventsForm();
        }

        return localEventsScreen;
    }

    private TravelMenu getTravelScreen() {
        if (travelScreen == null) {
            travelScreen = new TravelMenu();
        }

        return travelScreen;
    }

    /**
     * Not cached: each call builds a new SettingsForm, so every opening of Settings starts from a
     * fresh form.
     */
    private static SettingsForm createSettingsScreen() {
        return new SettingsForm();
    }

    /**
     * Order matters here. Settings load first because the registration check, the version check
     * and later the feed getters all read them. The grid is created and handed to
     * ScreenManager.start before the version check and before the eleven menu items are added.
     */
    public MesaMidlet() {
        try {
            // A failed load is only printed; construction carries on with whatever AppSettings
            // then holds.
            AppSettings.load(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String key = "Mesa-Registration-Code";
        String regCode = AppSettings.getString(key, "");
        // A stored code that differs from the expected one (compared ignoring case), or a missing
        // code, starts SupportReminder on its own thread. The constructor does not wait for it,
        // and the thread is not kept, so nothing here can stop or join it.
        if (!regCode.equalsIgnoreCase("REGISTRATION-CODE")) {
            Thread reg = new Thread(new SupportReminder(this));
            reg.start();
        }

        // At this point the grid gets only the Exit command and this class as its listener. Its
        // icons are added after the version check below.
        this.mainMenu = new IconGridCanvas("Mesa Info Booth!");
        this.mainMenu.addCommand(this.exitCommand);
        this.mainMenu.setCommandListener(this);
        // The grid becomes the starting screen. The callbacks later call pushScreen, and
        // commandAction calls popScreen when OK is pressed.
        ScreenManager.start(this, this.mainMenu);

        // getAppProperty returns null when the descriptor has no MIDlet-Version. Mapping that to
        // an empty string keeps the equals call below from throwing.
        String midletVersion = this.getAppProperty("MIDlet-Version");
        if (midletVersion == null) {
            midletVersion = "";
        }

        // A null result means no version was ever stored, which the check below treats as a first
        // install. Traced: a stored null runs both seeders; a stored value that differs from the
        // JAR's runs only seedNewsCatalog; an equal value skips both.
        String appVersion = AppSettings.getString("Mesa-Version", null);

        // A new or first install re-seeds the feed catalog; defaults only on first install.
        if (!midletVersion.equals(appVersion)) {
            // The new version is put before seeding so that the save at the end of seedNewsCatalog
            // persists it too. Even with no MIDlet-Version, the empty string differs from null and
            // is stored, so the next start sees the two as equal and skips seeding.
            AppSettings.putString("Mesa-Version", midletVersion);
            if (appVersion == null) {
                MesaMidlet.seedDefaultFeeds();
            }
            MesaMidlet.seedNewsCatalog();
        }

        // Each addItem pairs a label, an icon resource path and a Callback. The callback looks up
        // its screen through a static accessor only when the icon is tapped, so no screen is built
        // until its icon is first chosen.
        this.mainMenu.addItem("Weather", "/net/fenrivel/icons/weather48.png", new Callback() {

            public final void execute() {
                // MicroEmulator ignores setCurrentItem, so the form is pushed first
                ScreenManager.pushScreen(MesaMidlet.weatherScreenOf(MesaMidlet.this));
                // get(1) is the form's second item, so the form must hold at least two items, or
                // Form.get throws IndexOutOfBoundsException. weatherScreenOf returns the cached
                // instance again, which is the same form just pushed.
                ScreenManager.getDisplay().setCurrentItem(MesaMidlet.weatherScreenOf(MesaMidlet.this).get(1));
            }
        });

        this.mainMenu.addItem("News", "/net/fenrivel/icons/news48.png", new Callback() {

            public final void execute() {
                // FeedSource values are passed to pushScreen just like the forms. The cached news
                // feed is reused on every tap.
                ScreenManager.pushScreen(MesaMidlet.newsFeedOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("Finance", "/net/fenrivel/icons/stock48.png", new Callback() {

            public final void execute() {
                // Goes through getFinanceScreen, so every tap after the first refreshes the cached
                // form before it is pushed.
                ScreenManager.pushScreen(MesaMidlet.financeScreenOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("Dictionary", "/net/fenrivel/icons/dict48.png", new Callback() {

            public final void execute() {
                // MicroEmulator ignores setCurrentItem, so the form is pushed first
                ScreenManager.pushScreen(MesaMidlet.dictionaryScreenOf(MesaMidlet.this));
                // Same two-step as Weather: the accessor returns the cached screen pushed just
                // above, and setCurrentItem needs an item at index 1 to exist.
                ScreenManager.getDisplay().setCurrentItem(MesaMidlet.dictionaryScreenOf(MesaMidlet.this).get(1));
            }
        });

        this.mainMenu.addItem("Showtimes", "/net/fenrivel/icons/movie48.png", new Callback() {

            public final void execute() {
                // showtimesFormOf returns Form, which is enough for pushScreen here.
                ScreenManager.pushScreen(MesaMidlet.showtimesFormOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("Sports", "/net/fenrivel/icons/soccer48.png", new Callback() {

            public final void execute() {
                // Opens the fixed sports group; the feed is built once and reused.
                ScreenManager.pushScreen(MesaMidlet.sportsFeedOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("Tip Calculator", "/net/fenrivel/icons/tip48.png", new Callback() {

            public final void execute() {
                // The cached calculator form is pushed, so any values entered earlier are still
                // there when it reopens.
                ScreenManager.pushScreen(MesaMidlet.tipCalculatorScreenOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("Local Events", "/net/fenrivel/icons/events48.png", new Callback() {

            public final void execute() {
                // Builds the events form on the first tap and reuses it after that.
                ScreenManager.pushScreen(MesaMidlet.localEventsScreenOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("Travel", "/net/fenrivel/icons/travel48.png", new Callback() {

            public final void execute() {
                // Builds the travel menu on the first tap and reuses it after that.
                ScreenManager.pushScreen(MesaMidlet.travelScreenOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("Games", "/net/fenrivel/icons/nes48.png", new Callback() {

            public final void execute() {
                // The first tap creates the games screen, and from then on pauseApp pauses it.
                ScreenManager.pushScreen(MesaMidlet.gamesScreenOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("RSS Bookmarks", "/net/fenrivel/icons/rss48.png", new Callback() {

            public final void execute() {
                // Opens the bookmark root group. It is built once, so later changes to that key
                // are not read again during this run.
                ScreenManager.pushScreen(MesaMidlet.bookmarkFeedOf(MesaMidlet.this));
            }
        });

        this.mainMenu.addItem("Settings", "/net/fenrivel/icons/settings48.png", new Callback() {

            public final void execute() {
                // Pushes a newly built SettingsForm every time; unlike the other entries, no
                // instance is reused.
                ScreenManager.pushScreen(MesaMidlet.settingsScreenOf(MesaMidlet.this));
            }
        });

    }

    /**
     * Does nothing: setup lives in the constructor, which runs once, so a resume after pauseApp
     * leaves the grid and every cached screen as they were.
     */
    public void startApp() {
    }

    /**
     * Only the games screen gets a pause call, and only if it has already been built.
     */
    public void pauseApp() {
        if (this.gamesScreen != null) {
            this.gamesScreen.pauseGames();
        }

    }

    /**
     * Saves settings whether or not destruction is unconditional; the flag is never read. A failed
     * save is printed rather than rethrown, so this method never throws MIDletStateChangeException
     * to refuse destruction.
     */
    public void destroyApp(boolean unconditional) {
        try {
            AppSettings.save();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void commandAction(Command c, Displayable d) {
        // Every command first goes to the grid's own handler, then OK and Exit are checked by
        // reference below. The grid therefore also sees OK and Exit before this method acts on
        // them.
        if (this.mainMenu != null) {
            this.mainMenu.commandAction(c, d);
        }

        if (c == this.okCommand) {
            // Any OK press that reaches this listener removes the current screen, whichever screen
            // it came from.
            ScreenManager.popScreen();
        } else if (c == this.exitCommand) {
            // destroyApp is called by hand because the platform does not call it after
            // notifyDestroyed. Skipping this call would lose settings changed since the last save.
            this.destroyApp(false);
            this.notifyDestroyed();
        }

    }

    // Static accessors used by the menu callbacks and other classes.
    public static Command exitCommandOf(MesaMidlet midlet) {
        // Returns the same Exit instance that was added to the grid, so a screen that adds it and
        // routes its commands to this listener gets the exit handling in commandAction.
        return midlet.exitCommand;
    }

    public static Command okCommandOf(MesaMidlet midlet) {
        // Callers must use this instance, because commandAction matches OK by reference.
        return midlet.okCommand;
    }

    public static WeatherForm weatherScreenOf(MesaMidlet midlet) {
        // Each ...Of accessor is a public static wrapper around the matching private getter, so
        // callers outside the class get the same lazily built, cached instance that the menu uses.
        return midlet.getWeatherScreen();
    }

    public static FeedSource newsFeedOf(MesaMidlet midlet) {
        // The feed's group is fixed by the first call, whoever makes it.
        return midlet.getNewsFeed();
    }

    public static PortfolioForm financeScreenOf(MesaMidlet midlet) {
        // Each call, including one from outside the menu, refreshes an already built portfolio
        // form.
        return midlet.getFinanceScreen();
    }

    public static DictionaryScreen dictionaryScreenOf(MesaMidlet midlet) {
        return midlet.getDictionaryScreen();
    }

    public static Form showtimesFormOf(MesaMidlet midlet) {
        // Returns the cached ShowtimesForm typed as Form.
        return midlet.getShowtimesForm();
    }

    public static FeedSource sportsFeedOf(MesaMidlet midlet) {
        return midlet.getSportsFeed();
    }

    public static TipCalculatorForm tipCalculatorScreenOf(MesaMidlet midlet) {
        return midlet.getTipCalculatorScreen();
    }

    public static LocalEventsForm localEventsScreenOf(MesaMidlet midlet) {
        return midlet.getLocalEventsScreen();
    }

    public static TravelMenu travelScreenOf(MesaMidlet midlet) {
        return midlet.getTravelScreen();
    }

    public static GamesMenu gamesScreenOf(MesaMidlet midlet) {
        // Calling this also makes pauseApp start pausing the games screen, since it creates the
        // cached instance.
        return midlet.getGamesScreen();
    }

    public static FeedSource bookmarkFeedOf(MesaMidlet midlet) {
        return midlet.getBookmarkFeed();
    }

    public static SettingsForm settingsScreenOf(MesaMidlet midlet) {
        // The midlet argument is unused: every call returns a newly built SettingsForm.
        return createSettingsScreen();
    }
}
