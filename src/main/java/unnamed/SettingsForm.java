/*
 * Presents the app's preferences as a form. The constructor reads stored settings into choice
 * groups, and OK writes them back, clears cached MIDlet data whose setting changed, applies the
 * fonts and saves. Stored keys and list indices must stay in step, because the constructor maps
 * strings to indices and the OK handler maps them back. The logo item starts an update check on a
 * new thread through UpdateCheckTask, which reads the MIDlet back through getMidlet. For that
 * reason the midlet field is set before that thread starts. The share link pushes an SMS composer.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import net.fenrivel.MesaMidlet;

public final class SettingsForm extends Form implements CommandListener, ItemCommandListener {
    private Image logo;
    private ImageItem logoItem;
    
    /**
     * Commands are matched by identity in both commandAction methods, so these exact instances
     * must be the ones attached to the form and its items.
     */
    private Command okCommand = new Command("OK", Command.OK, 1);
    private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    private Command updateCommand = new Command("Check for Updates", Command.SCREEN, 1);
    private Command friendCommand = new Command("Tell a Friend", Command.SCREEN, 2);
    
    private ChoiceGroup fontGroup;
    private ChoiceGroup unitGroup;
    private ChoiceGroup newsGroup;
    private ChoiceGroup theaterGroup;
    private StringItem shareItem;
    private TextField nameField;
    private TextField codeField;
    
    /**
     * Kept as a field so the update task can reach the MIDlet after this form's method has
     * returned.
     */
    private MesaMidlet midlet;
    
    /*
     * Constructor.
     */
    public SettingsForm() {
        super("Settings");
        
        try {
            // The logo carries updateCommand as its default command, so selecting the logo starts
            // an update check without opening a menu.
            logo = Image.createImage("/net/fenrivel/icons/logo.jpg"); 
            logoItem = new ImageItem(null, logo, ImageItem.LAYOUT_DEFAULT, null);
            logoItem.setDefaultCommand(updateCommand);
            logoItem.setItemCommandListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        append(logoItem);
        // Each spacer is 20 pixels tall and 20 pixels narrower than the form, and separates one
        // group from the next.
        append(new Spacer(getWidth() - 20, 20));
        
        String[] fonts = {"Default", "Small", "Medium", "Large"};
        fontGroup = new ChoiceGroup("Font:", ChoiceGroup.EXCLUSIVE, fonts, null);
        // Index 0 is preselected, so an empty or unrecognised stored size keeps Default. The
        // stored value is the label text written by the OK handler, so Large maps back to index 3.
        fontGroup.setSelectedIndex(0, true);
        
        String fontSize = AppSettings.getString("UI-Font-Size", "");
        if (fontSize.equalsIgnoreCase("Small")) {
            fontGroup.setSelectedIndex(1, true);
        } else if (fontSize.equalsIgnoreCase("Medium")) {
            fontGroup.setSelectedIndex(2, true);
        } else if (fontSize.equalsIgnoreCase("Large")) {
            fontGroup.setSelectedIndex(3, true);
        }
        
        append(fontGroup);
        append(new Spacer(getWidth() - 20, 20));
        
        String[] units = {"Automatic", "Fahrenheit", "Celsius"};
        unitGroup = new ChoiceGroup("Weather Temperature Unit:", ChoiceGroup.EXCLUSIVE, units, null);
        // The unit is stored as the list index itself, with 0 meaning Automatic; setSelectedIndex
        // rejects anything outside 0 to 2.
        int selectedUnit = AppSettings.getInt("Weather-Unit", 0);
        unitGroup.setSelectedIndex(selectedUnit, true);
        append(unitGroup);
        append(new Spacer(getWidth() - 20, 20));
        
        String[] newsSources = {"Yahoo! (U.S.)", 
                                "BBC (U.K.)", 
                                "CBC (Canada)",
                                "ABC (Australia)",
                                "France 24 (France)",
                                "ANSA (Italy)",
                                "Focus (Germany)",
                                "Wiener Zeitung (Austria)",
                                "DRS (Switzerland)",
                                "Sina (China)",
                                "RIA Novosti (Russia)",
                                "India Times"};
        newsGroup = new ChoiceGroup("News Source:", ChoiceGroup.EXCLUSIVE, newsSources, null);
        // Each stored key has the same position as its label here and in the OK handler's switch,
        // so adding a source means changing all three lists together. An unknown key, or the
        // index-0 key, leaves index 0 selected.
        newsGroup.setSelectedIndex(0, true);
        String newsSource = AppSettings.getString("RSS-News", "");
        if (newsSource.equalsIgnoreCase("RSS-News-BBC")) {
            newsGroup.setSelectedIndex(1, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-CBC")) {
            newsGroup.setSelectedIndex(2, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-ABC")) {
            newsGroup.setSelectedIndex(3, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-France24")) {
            newsGroup.setSelectedIndex(4, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-ANSA")) {
            newsGroup.setSelectedIndex(5, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-Focus")) {
            newsGroup.setSelectedIndex(6, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-WienerZeitung")) {
            newsGroup.setSelectedIndex(7, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-DRS")) {
            newsGroup.setSelectedIndex(8, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-Sina")) {
            newsGroup.setSelectedIndex(9, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-Russia")) {
            newsGroup.setSelectedIndex(10, true);
        } else if (newsSource.equalsIgnoreCase("RSS-News-India")) {
            newsGroup.setSelectedIndex(11, true);
        }
        append(newsGroup);
        append(new Spacer(getWidth() - 20, 20));
        
        String[] countries = {"United States", "United Kingdom", "Canada", "Australia"};
        theaterGroup = new ChoiceGroup("Movie Theater Showtimes:", ChoiceGroup.EXCLUSIVE, countries, null);    
        // Only uk, ca and au move the selection; us, an empty value or anything else shows index
        // 0.
        theaterGroup.setSelectedIndex(0, true);
        String country = AppSettings.getString("Showtimes-Country", "");
        if (country.equalsIgnoreCase("uk")) {
            theaterGroup.setSelectedIndex(1, true);
        } else if (country.equalsIgnoreCase("ca")) {
            theaterGroup.setSelectedIndex(2, true);
        } else if (country.equalsIgnoreCase("au")) {
            theaterGroup.setSelectedIndex(3, true);
        }
        append(theaterGroup);        
        append(new Spacer(getWidth() - 20, 20));
        
        // Shown as a hyperlink whose default command is friendCommand, so activating it goes
        // through the item listener.
        shareItem = new StringItem(null, "Like it? Tell a Friend by SMS!", Item.HYPERLINK);
        shareItem.setDefaultCommand(friendCommand);
        shareItem.setItemCommandListener(this);
        append(shareItem);
        
        String registrationCode = AppSettings.getString("Mesa-Registration-Code", "");
        // The name and code fields are added only when the stored code is not the literal
        // REGISTRATION_CODE in any letter case. Otherwise both fields stay null and the OK handler
        // skips them.
        if (!registrationCode.equalsIgnoreCase("REGISTRATION_CODE")) {
            append(new Spacer(getWidth() - 20, 20));
            nameField = new TextField("Name:", null, 128, TextField.ANY);    
            codeField = new TextField("Registration Code:", null, 64, TextField.ANY);
            append(nameField);
            append(codeField);
        }
        
        append(new Spacer(getWidth() - 20, 20));
        this.append("Data source: Yahoo!, The Weather Channel, BBC, ABC, CBC, France 24, ANSA.it, Focus, Wiener Zeitung, DRS, Sina, RIA Novosti, India Times, Quote.com, dict.org, dict.cn, nihongobenkyo.org, mova.org, FAA.");
        
        // The form listens to its own screen commands as well as to the item commands set above.
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.setCommandListener(this);
    }
    
    /*
     * Runs the task for checking for updates.
     */
    private void startUpdateCheck() {
        // The update task needs the MIDlet to start the download.
        midlet = (MesaMidlet) ScreenManager.getMidlet();
        // The check runs on its own thread, so its network reads and the wait screen it pushes do
        // not block this command callback.
        Thread t = new Thread(new UpdateCheckTask(this));
        t.start();
    }
    
    /*
     * "implements ItemCommandListener" */
    public void commandAction(Command c, Item item) {
        if (c == updateCommand) {
            startUpdateCheck();
        } else if (c == friendCommand) {
            // The message body is prefilled, and the composer is pushed on top of this form.
            String myBody = "To get Mesa Info Booth, go to http://mesa.example/Documents/mesa.jad on your device's browser.";
            SmsComposer composer = new SmsComposer(myBody);
            ScreenManager.pushScreen(composer);
        }
    }
    
    /*
     * "implements CommandListener" */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // The MIDlet is needed so that cached weather and news data can be dropped below.
            midlet = (MesaMidlet) ScreenManager.getMidlet();
            
            // Weather Unit.
            int unitIndex = unitGroup.getSelectedIndex();
            // A default of -1 differs from every valid index, so a first save always writes the
            // unit and clears the weather screen. For example, with no stored key and Automatic
            // chosen, 0 != -1.
            int unitIndexPrevious = AppSettings.getInt("Weather-Unit", -1);
            if (unitIndex != unitIndexPrevious) {
                AppSettings.putInt("Weather-Unit", unitIndex);
                midlet.weatherScreen = null; // Force refresh.
            }
            
            // News Source
            String newsSource = "RSS-News-Yahoo";
            int newsSourceIndex = newsGroup.getSelectedIndex();
            switch (newsSourceIndex) {
                case 1:
                    newsSource = "RSS-News-BBC";
                    break;
                case 2:
                    newsSource = "RSS-News-CBC";
                    break;
                case 3:
                    newsSource = "RSS-News-ABC";
                    break;
                case 4:
                    newsSource = "RSS-News-France24";
                    break;
                case 5:
                    newsSource = "RSS-News-ANSA";
                    break;
                case 6:
                    newsSource = "RSS-News-Focus";
                    break;
                case 7:
                    newsSource = "RSS-News-WienerZeitung";
                    break;
                case 8:
                    newsSource = "RSS-News-DRS";
                    break;
                case 9:
                    newsSource = "RSS-News-Sina";
                    break;
                case 10:
                    newsSource = "RSS-News-Russia";
                    break;
                case 11:
                    newsSource = "RSS-News-India";
                    break;                    
            }
            String newsSourcePrevious = AppSettings.getString("RSS-News", "");
            // Keys are compared ignoring case, and only a real change is written and drops the
            // cached news feed.
            if (! newsSource.equalsIgnoreCase(newsSourcePrevious)) {
                AppSettings.putString("RSS-News", newsSource);
                midlet.newsFeed = null; // Force refresh.
            }
            
            // Showtimes Country
            String country = "us";
            int countryIndex = theaterGroup.getSelectedIndex();
            if (countryIndex == 1) {
                country = "uk";
            } else if (countryIndex == 2) {
                country = "ca";
            } else if (countryIndex == 3) {
                country = "au";
            }
            // The country is written on every save without a change check, and nothing cached is
            // cleared. RemoteFeedLoader reads this key to decide whether to use the showtimes
            // postal code.
            AppSettings.putString("Showtimes-Country", country);
            
            // Font
            AppSettings.putString("UI-Font-Size", fontGroup.getString(fontGroup.getSelectedIndex()));
            // These starting values are the same as case 0; every index from 0 to 3 reassigns all
            // four fonts in the switch.
            Font plainFont = Font.getDefaultFont();
            Font boldFont = Font.getFont(plainFont.getFace(), Font.STYLE_BOLD, plainFont.getSize());
            Font italicFont = Font.getFont(plainFont.getFace(), Font.STYLE_ITALIC, plainFont.getSize());
            Font underlinedFont = Font.getFont(plainFont.getFace(), Font.STYLE_UNDERLINED, plainFont.getSize());
            switch (fontGroup.getSelectedIndex()) {
                case 0: // Default font.
                    plainFont = Font.getDefaultFont();
                    boldFont = Font.getFont(plainFont.getFace(), Font.STYLE_BOLD, plainFont.getSize());
                    italicFont = Font.getFont(plainFont.getFace(), Font.STYLE_ITALIC, plainFont.getSize());
                    underlinedFont = Font.getFont(plainFont.getFace(), Font.STYLE_UNDERLINED, plainFont.getSize());
                    break;
                case 1: // Small font.
                    // Indices 1 to 3 use the system face in the chosen size, whereas Default keeps
                    // the face and size of the device's default font.
                    plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                    boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                    italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
                    underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
                    break;
                case 2: // Medium font.
                    plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                    boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                    italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
                    underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
                    break;
                case 3: // Large font.
                    plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                    boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                    italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_LARGE);
                    underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
                    break;
            }
            // All four styles are handed to ScreenManager together, so they share one face and
            // size.
            ScreenManager.setPlainFont(plainFont);
            ScreenManager.setBoldFont(boldFont);
            ScreenManager.setItalicFont(italicFont);
            ScreenManager.setUnderlinedFont(underlinedFont);
                        
            // Registration Code
            if (nameField != null && codeField != null) {
                // Both values are trimmed and stored even when empty.
                String newName = nameField.getString().trim();
                String newCode = codeField.getString().trim();
                AppSettings.putString("Mesa-Registration-Name", newName);
                AppSettings.putString("Mesa-Registration-Code", newCode);
            }
            
            try {
                // Saving runs after every put. The cache clearing and font changes above have
                // already taken effect even if the save fails.
                AppSettings.save();
            } catch (Exception e) {
                e.printStackTrace();
                // stay on the form: the settings were not saved
                Alert alert = new Alert("Error", "The settings could not be saved: " + e.getMessage(), null, AlertType.ERROR);
                alert.setTimeout(5000);
                ScreenManager.showAlert(alert);
                return;
            }
            
            // The form leaves the screen stack only after a successful save.
            ScreenManager.popScreen();
        } else if (c == cancelCommand) {
            // Cancel writes nothing, so changes made in the widgets are dropped.
            ScreenManager.popScreen();
        }
    }
    
    /**
     * Returns the MIDlet stored by this form.
     */
    public MesaMidlet getMidlet() {
        // Returns null if neither startUpdateCheck nor the OK handler has run yet.
        return midlet;
    }
}
