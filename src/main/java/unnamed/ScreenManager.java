package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.midlet.MIDlet;

/**
 * The ScreenManager class handles some rudimentary MIDlet screen coordination
 * for an application. The class keeps a screen history stack, which the MIDP
 * API does not provide, and the fonts used by the application.
 */
public final class ScreenManager {
	/**
	 * Not instantiable.
	 */
   private ScreenManager() {
   }

	/**
	 * Returns the plain text font.
	 */
   public static Font getPlainFont() {
   	return plainFont;
   }

   /**
	 * Sets the plain text font.
	 *
	 * @param plainFont The plain text font to use.
	 */
   public static void setPlainFont(Font plainFont) {
   	// A font set here replaces the one chosen at class load from the UI-Font-Size setting.
   	ScreenManager.plainFont = plainFont;
   }

   /**
	 * Returns the bold text font.
	 */
   public static Font getBoldFont() {
   	return boldFont;
   }

   /**
	 * Sets the bold text font.
	 *
	 * @param boldFont The bold text font to use.
	 */
   public static void setBoldFont(Font boldFont) {
   	ScreenManager.boldFont = boldFont;
   }

   /**
	 * Returns the italic text font.
	 */
   public static Font getItalicFont() {
   	return italicFont;
   }

   /**
	 * Sets the italic text font.
	 *
	 * @param italicFont The italic text font to use.
	 */
   public static void setItalicFont(Font italicFont) {
   	ScreenManager.italicFont = italicFont;
   }

   /**
	 * Returns the underlined text font.
	 */
   public static Font getUnderlinedFont() {
   	return underlinedFont;
   }

   /**
	 * Sets the underlined text font.
	 *
	 * @param underlinedFont The underlined text font to use.
	 */
   public static void setUnderlinedFont(Font underlinedFont) {
   	ScreenManager.underlinedFont = underlinedFont;
   }

   /**
	 * Starts the application screen manager and shows the home screen.
	 *
	 * @param midlet     The MIDlet instance.
	 * @param homeScreen The application's home displayable object; it is
	 *                   the screen shown by the resetToHome method.
	 * @see #resetToHome
	 */
   public static void start(MIDlet midlet, Displayable homeScreen) {
       // start must run before any screen method, since display is set only here and every show,
       // push, pop and reset uses it. It also fixes the screen that resetToHome returns to.
       ScreenManager.midlet = midlet;
       display = Display.getDisplay(midlet);
       ScreenManager.homeScreen = homeScreen;
       display.setCurrent(ScreenManager.homeScreen);
       currentScreen = ScreenManager.homeScreen;
    }

	/**
	 * Returns the MIDlet instance.
	 */
   public static MIDlet getMidlet() {
       return midlet;
    }

	/**
	 * Returns the J2ME Display instance.
	 */
   public static Display getDisplay() {
       return display;
    }

	/**
	 * Shows an alert, then returns to the current screen after its
	 * dismissal.
	 *
	 * @param alert The alert to show.
	 * @see #pushScreen
	 * @see #pushItem
	 */
   public static void showAlert(Alert alert) {
       // After the alert is dismissed, the display returns to currentScreen. The history stack is
       // not touched.
       display.setCurrent(alert, currentScreen);
    }

	/**
	 * Returns the screen history.
	 */
   public static Stack getHistory() {
       return history;
    }

	/**
	 * Pushes the displayed screen on the history stack and shows
	 * <code>screen</code>.
	 *
	 * @param screen The screen to show.
	 * @see #popScreen
	 */
   public static void pushScreen(Displayable screen) {
   	// setCurrent takes effect later, so the last screen shown is the one pushed
   	history.push(currentScreen);
   	display.setCurrent(screen);
   	// Recorded here so the next push or alert uses this screen as the one to return to.
   	currentScreen = screen;
   }

	/**
	 * Pushes the displayed screen on the history stack and makes
	 * <code>item</code> the current item, showing the screen that
	 * contains it.
	 *
	 * @param item The item to select in the screen.
	 * @see #pushScreen
	 */
   public static void pushItem(Item item) {
   	// Unlike pushScreen, the history entry is whatever the display reports as current, and
   	// currentScreen is then read back from the display.
   	history.push(display.getCurrent());
   	display.setCurrentItem(item);
   	currentScreen = display.getCurrent();
   }

   /**
	 * Pops off the last visited screen and shows it.
	 */
   public static void popScreen() {
   	// Popping an empty history does nothing, and the current screen stays shown.
   	if (!history.empty()) {
   		currentScreen = (Displayable)history.pop();
   		display.setCurrent(currentScreen);
   	}
   }

   /**
	 * Clears the history stack and shows the home screen.
	 *
	 * @see #pushScreen
	 * @see #pushItem
	 * @see #popScreen
	 */
	public static void resetToHome() {
		// After the history is cleared, popScreen does nothing until a new push.
		history.removeAllElements();
		display.setCurrent(homeScreen);
		currentScreen = homeScreen;
	}

	/** The application's home screen. */
   private static Displayable homeScreen;

	/** The current or last known application screen. */
   private static Displayable currentScreen;

	/** The MIDlet instance. */
   private static MIDlet midlet;

	/** The J2ME Display instance. */
   private static Display display;

	/** The screen history. */
   private static Stack history = new Stack();

	/** The plain text font. */
	private static Font plainFont;

	/** The bold text font. */
	private static Font boldFont;

	/** The italic text font. */
	private static Font italicFont;

	/** The underlined text font. */
	private static Font underlinedFont;

   static {
       String fontSize;
       // The setting is matched case-insensitively against Small, Medium and Large. Any other
       // value uses the device default font, with the bold, italic and underlined fonts built from
       // its face and size.
       fontSize = AppSettings.getString("UI-Font-Size", "");
       if (fontSize.equalsIgnoreCase("Small")) {
           plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
               Font.SIZE_SMALL);
           boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
               Font.SIZE_SMALL);
           italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
               Font.SIZE_SMALL);
           underlinedFont = Font.getFont(Font.FACE_SYSTEM,
               Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
       } else if (fontSize.equalsIgnoreCase("Medium")) {
           plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
               Font.SIZE_MEDIUM);
           boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
               Font.SIZE_MEDIUM);
           italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
               Font.SIZE_MEDIUM);
           underlinedFont = Font.getFont(Font.FACE_SYSTEM,
               Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
       } else if (fontSize.equalsIgnoreCase("Large")) {
           plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
               Font.SIZE_LARGE);
           boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
               Font.SIZE_LARGE);
           italicFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC,
               Font.SIZE_LARGE);
           underlinedFont = Font.getFont(Font.FACE_SYSTEM,
               Font.STYLE_UNDERLINED, Font.SIZE_LARGE);
       } else {
           plainFont = Font.getDefaultFont();
           boldFont = Font.getFont(plainFont.getFace(), Font.STYLE_BOLD,
               plainFont.getSize());
           italicFont = Font.getFont(plainFont.getFace(), Font.STYLE_ITALIC,
               plainFont.getSize());
           underlinedFont = Font.getFont(plainFont.getFace(),
               Font.STYLE_UNDERLINED, plainFont.getSize());
       }
   }
}
