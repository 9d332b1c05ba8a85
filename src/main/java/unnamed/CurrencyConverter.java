/*
 * Shows five rows, each a currency popup above a decimal amount field, and converts the amount in
 * the row the user last edited into every other row. An item state listener only records which
 * item changed. OK fetches exchange rates on a background thread the first time and reuses them
 * afterwards. Each conversion writes the amounts into the other rows, then saves every row's
 * choice and amount through AppSettings. The constructor reads those saved values back.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.TextField;

public final class CurrencyConverter
extends Form
implements CommandListener {

	/**
	 * Index i here and in currencyCodes names the same currency, because a popup's selected index
	 * is used to pick the code, so both arrays must keep the same length and order.
	 */
	private static final String[] currencyNames = new String[] {
		"United States Dollar",
		"European Monetary Union Euro",
		"United Kingdom Pound",
		"Japan Yen",
		"China Yuan",
		"Australia Dollar",
		"Brazil Real",
		"Canada Dollar",
		"Denmark Krone",
		"Hong Kong Dollar",
		"India Rupee",
		"Malaysia Ringgit",
		"Mexico Peso",
		"New Zealand Dollar",
		"Norway Krone",
		"Singapore Dollar", 
		"South Africa Rand",
		"South Korea Won",
		"Sri Lanka Rupee",
		"Sweden Krona",
		"Switzerland Franc",
		"Taiwan N.T. Dollar",
		"Thailand Baht",
		"Venezuela Bolivar Fuerte",
	};

	private static final String[] currencyCodes = new String[] {
		"USD",
		"EUR",
		"GBP", 
		"JPY",
		"CNY",
		"AUD",
		"BRL",
		"CAD",
		"DKK", 
		"HKD", 
		"INR", 
		"MYR", 
		"MXN", 
		"NZD", 
		"NOK", 
		"SGD", 
		"ZAR",
		"KRW", 
		"LKR", 
		"SEK",
		"CHF",
		"TWD", 
		"THB", 
		"VEF",
	};

	/**
	 * Stays null until the first fetch returns non-null; each entry's unit is compared
	 * case-insensitively with a currency code.
	 */
	private WeatherData[] rates;
	/**
	 * The row that holds this item is the source of the next conversion; null until the user edits
	 * something.
	 */
	private Item changedItem;

	private ChoiceGroup[] selectors = new ChoiceGroup[5];
	private TextField[] valueFields = new TextField[5];

	private Command okCommand = new Command("OK", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 1);

	public CurrencyConverter() {
		super("Currency Converter");

		for (int i = 0; i < selectors.length; ++i) {
			selectors[i] = new ChoiceGroup("", Choice.POPUP, currencyNames, null);

			// The default is the row number, so an empty store shows USD, EUR, GBP, JPY and CNY;
			// an out-of-range saved index falls back the same way.
			int n = AppSettings.getInt("Currency-Converter-Choice" + i, i);
			if ((n < 0) || (n >= currencyNames.length)) {
				n = i;
			}

			selectors[i].setSelectedIndex(n, true);

			String val = AppSettings.getString("Currency-Converter-Value" + i, null);
			// Only the first row gets a default amount; the other rows stay empty until a
			// conversion fills them.
			if ((i == 0) && (val == null)) {
				val = "1";
			}
			valueFields[i] = new TextField(null, val, 20, TextField.DECIMAL);

			append(selectors[i]);
			append(valueFields[i]);

			if (i < selectors.length) {
				append(new Spacer(getWidth() - 20, 10));
			}
		}

		setItemStateListener(new ItemStateListener() {

			public final void itemStateChanged(Item item) {
				changedItem = item;
			}

		});

		addCommand(okCommand);
		addCommand(exitCommand);

		setCommandListener(this);
	}

	private final void updateRates() {
		(new Thread(new Runnable() {

			public final void run() {
				// The wait screen is cancelled in finally, so it goes away whether the fetch
				// succeeds, returns null or throws.
				WaitScreen ws = new WaitScreen("Updating currency exchange rates...");
				ScreenManager.pushScreen(ws);

				try {
					rates = FxRates.fetchLatestRates();
					if (rates != null) {
						// The conversion runs on this background thread, not the UI thread.
						convert();
					}
				}
				catch (Exception e) {
					e.printStackTrace();

					Alert al = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
					al.setTimeout(5000);
					ScreenManager.showAlert(al);
				}
				finally {
					ws.cancel();
				}
			}

		})).start();
	}

	private final void convert() {
		// With no edit yet, row 0 becomes the source and its amount is reset to 1.
		if (changedItem == null) {
			changedItem = valueFields[0];
			valueFields[0].setString("1");
		}

		String fromCode = null;
		float fromValue = Float.NaN;

		for (int i = 0; i < selectors.length; ++i) {
			if ((changedItem == selectors[i]) || (changedItem == valueFields[i])) {
				fromCode = currencyCodes[selectors[i].getSelectedIndex()];
				// An empty or non-numeric field throws here; after the alert fromValue stays NaN,
				// so the check below returns without touching any row.
				try {
					fromValue = Float.parseFloat(valueFields[i].getString());
				}
				catch (Exception e) {
					e.printStackTrace();

					Alert al = new Alert("Error", e.getMessage(), null, AlertType.ERROR);
					al.setTimeout(5000);
					ScreenManager.showAlert(al);
				}
			}
		}

		if ((fromCode == null) || Float.isNaN(fromValue)) {
			return;
		}

		for (int i = 0; i < selectors.length; ++i) {
			if ((changedItem == selectors[i]) || (changedItem == valueFields[i])) {
				continue;
			}

			// A currency with no entry in rates yields NaN, and that row is cleared.
			float newVal = convertAmount(fromCode, currencyCodes[selectors[i].getSelectedIndex()], fromValue, rates);
			if (Float.isNaN(newVal)) {
				valueFields[i].setString("");
			}
			else {
				// Rounds to four decimals, e.g. 1.23456 gives 12345.6 + 0.5 = 12346.1, truncated
				// to 12346, then 1.2346.
				newVal = ((long)(10000 * newVal + 0.5)) / 10000f;

				String str = String.valueOf(newVal);

				// The float's string can still carry more digits than the rounding kept, so the
				// text is cut four characters after the dot.
				int dot = str.indexOf('.');
				if ((dot != -1) && (dot + 5 < str.length())) {
					str = str.substring(0, dot + 5);
				}

				System.out.println(str);

				valueFields[i].setString(str);
			}
		}

		for (int i = 0; i < selectors.length; ++i) {
			AppSettings.putInt("Currency-Converter-Choice" + i, selectors[i].getSelectedIndex());
			AppSettings.putString("Currency-Converter-Value" + i, valueFields[i].getString());
		}

		try {
			// A failed save is only logged; the converted values stay on screen.
			AppSettings.save();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats each rate as units of that currency per one USD, with USD itself counted as 1, and
	 * returns fromValue / fromRate * toRate. For example, 10 of a currency at rate 0.5 into one at
	 * rate 100 gives 10 / 0.5 * 100 = 2000. It returns NaN when either code has no rate.
	 */
	private static final float convertAmount(String from, String to, float fromValue, WeatherData[] rates) {
		if (from.equalsIgnoreCase(to)) {
			return fromValue;
		}

		float fromRate = Float.NaN;
		float toRate = Float.NaN;

		if (from.equalsIgnoreCase("USD")) {
			fromRate = 1;

			for (int i = 0; i < rates.length; ++i) {
				if (rates[i].unit.equalsIgnoreCase(to)) {
					toRate = rates[i].rate;
					break;
				}
			}
		}
		else if (to.equalsIgnoreCase("USD")) {
			toRate = 1;

			for (int i = 0; i < rates.length; ++i) {
				if (rates[i].unit.equalsIgnoreCase(from)) {
					fromRate = rates[i].rate;
					break;
				}
			}
		}
		else {
			// One pass looks for both codes; the else-if is sound because from and to differ at
			// this point.
			for (int i = 0; i < rates.length; ++i) {
				if (rates[i].unit.equalsIgnoreCase(from)) {
					fromRate = rates[i].rate;
				}
				else if (rates[i].unit.equalsIgnoreCase(to)) {
					toRate = rates[i].rate;
				}

				if (!Float.isNaN(fromRate) && !Float.isNaN(toRate)) {
					break;
				}
			}
		}

		if (Float.isNaN(fromRate) || Float.isNaN(toRate)) {
			return Float.NaN;
		}

		return (fromValue / fromRate * toRate);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// Only the first OK fetches rates; later presses convert with the rates already held.
			if (rates == null) {
				updateRates();
			}
			else {
				convert();
			}
		}
		else if (c == exitCommand) {
			ScreenManager.popScreen();
		}
	}

}
