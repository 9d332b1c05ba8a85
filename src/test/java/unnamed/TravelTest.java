/*
 * Opens each of the five Travel entries from the main menu and drives its form: flight and airport
 * lookups, a five-row currency converter, a measurement converter and clothing sizes. Each test
 * sets fields directly or through type and choose, presses OK, and checks the form's text, field
 * values or what AppSettings kept.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TravelTest {

    private static Form open(String entry, String title) throws Exception {
        return (Form) Mesa.open("Travel", entry, title);
    }

    @Test
    public void flightStatusIsLookedUpAndRemembered() throws Exception {
        Form form = open("Flight", "Flight Status");
        ((TextField) form.get(0)).setString("UA 123");
        // The field is set without notifying the form; OK alone starts the lookup.
        Mesa.command(form, "OK");
        String text = Mesa.waitForText(form, "On time.");
        assertTrue(text, text.indexOf("\nDeals on travel flight") != -1);
        // endsWith makes the result the form's last line.
        assertTrue(text, text.endsWith("\nUnited 123 SFO 8:05am (Gate 72) - JFK 4:35pm (Terminal 7). On time.\n"));
        assertEquals("UA 123", AppSettings.getString("Flight-Status-Flight", null));
        // Waits for the form to show again, past any wait screen, before the second lookup.
        Mesa.waitFor(form);
        ((TextField) form.get(0)).setString("ZZ 9");
        Mesa.command(form, "OK");
        text = Mesa.waitForText(form, "Sorry, flight ZZ 9 was not found.");
    }

    @Test
    public void airportStatusOfTheChosenAirport() throws Exception {
        Form form = open("Airport", "Airport Status");
        ChoiceGroup airports = (ChoiceGroup) form.get(0);
        int sfo = -1;
        // The last entry naming the airport wins; with none, sfo stays -1 and setSelectedIndex
        // throws.
        for (int i = 0; i < airports.size(); i++) {
            if (airports.getString(i).indexOf("San Francisco") != -1) {
                sfo = i;
            }
        }
        airports.setSelectedIndex(sfo, true);
        Mesa.command(form, "OK");
        String text = Mesa.waitForText(form, "San Francisco International (SFO): Arrivals delayed");
        assertTrue(text, text.indexOf("Deals on travel airport") != -1);
    }

    @Test
    public void currencyRowsConvertWithEveryRateOfTheReply() throws Exception {
        Form form = open("Currency", "Currency Converter");
        // Rows are three items apart, with the currency choice at 3i and the amount at 3i+1, so
        // index 12 is the last row's choice and 13 its amount.
        ChoiceGroup last = (ChoiceGroup) form.get(12);
        last.setSelectedIndex(last.size() - 1, true);
        Mesa.type(form, (TextField) form.get(1), "2");
        Mesa.command(form, "OK");
        Mesa.waitForText(form, "4289.2");
        Mesa.waitFor(form);
        assertEquals("1.5353", ((TextField) form.get(4)).getString());
        assertEquals("1.0326", ((TextField) form.get(7)).getString());
        assertEquals("238.04", ((TextField) form.get(10)).getString());
        assertEquals("4289.2", ((TextField) form.get(13)).getString());
        // Choosing the last entry stores its index, 23, for row 4, and row 0's typed amount is
        // kept too.
        assertEquals(23, AppSettings.getInt("Currency-Converter-Choice4", -1));
        assertEquals("2", AppSettings.getString("Currency-Converter-Value0", null));

        // from another row, with the rates already fetched
        Mesa.type(form, (TextField) form.get(4), "1");
        Mesa.command(form, "OK");
        // No wait here: with the rates fetched, OK converts within the command. 2 gave 1.5353 in
        // row 1, so 1 there gives 2 / 1.5353 ≈ 1.3027 in row 0.
        assertEquals("1.3027", ((TextField) form.get(1)).getString());

        // an amount past 214748 in the other currency
        Mesa.type(form, (TextField) form.get(1), "1000");
        Mesa.command(form, "OK");
        // 2 gave 4289.2 in the last row, so 1000 gives 2144600, shown with a trailing .0.
        assertEquals("2144600.0", ((TextField) form.get(13)).getString());
    }

    private static String convert(Form form, int category, int from, int to, String value) throws Exception {
        // Group 0 picks the category before the units at 2 and 5, each change told to the
        // listener; the value goes in field 3 and the result is read from field 6.
        Mesa.choose(form, (ChoiceGroup) form.get(0), category);
        Mesa.choose(form, (ChoiceGroup) form.get(2), from);
        Mesa.choose(form, (ChoiceGroup) form.get(5), to);
        Mesa.type(form, (TextField) form.get(3), value);
        Mesa.command(form, "OK");
        return ((TextField) form.get(6)).getString();
    }

    @Test
    public void measurementsConvertInEachCategory() throws Exception {
        Form form = open("Measurements", "Measurement Converter");
        assertEquals("1.6093", convert(form, 1, 0, 1, "1"));
        assertEquals("2.59", convert(form, 0, 4, 7, "1"));
        assertEquals("1.0", convert(form, 0, 5, 7, "10000000000"));
        assertEquals("1.0", convert(form, 0, 6, 7, "1000000"));
        assertEquals("1.0", convert(form, 0, 1, 7, "10763910"));
        assertEquals("91.44", convert(form, 2, 2, 3, "1"));
        assertEquals("1.0", convert(form, 3, 0, 1, "0.001"));
        assertEquals("1.6093", convert(form, 4, 0, 1, "1"));
        assertEquals("3.7854", convert(form, 5, 6, 4, "1"));
        assertEquals("2.2046", convert(form, 6, 0, 3, "1"));
        // 100 to 212.0 and 32 back to 0.0 show this category maps with an offset, not a factor
        // alone; -40 maps to itself.
        assertEquals("212.0", convert(form, 7, 0, 1, "100"));
        assertEquals("0.0", convert(form, 7, 1, 0, "32"));
        // Large results keep Double.toString's exponent form instead of four decimals.
        assertEquals("4.0144896E9", convert(form, 0, 4, 0, "1"));
        assertEquals("-40.0", convert(form, 7, 0, 1, "-40"));
    }

    @Test
    public void clothingSizesInTheOtherSystems() throws Exception {
        Form form = open("Clothing", "Clothing Sizes");
        Mesa.choose(form, (ChoiceGroup) form.get(0), 4);
        Mesa.choose(form, (ChoiceGroup) form.get(1), 0);
        Mesa.choose(form, (ChoiceGroup) form.get(2), 2);
        assertEquals("U.K.: 8\nEurope: 42\nJapan: 27\n", ((javax.microedition.lcdui.StringItem) form.get(3)).getText());
        // Changing the system from 0 to 2 re-expresses the same size, now 42 in the size group,
        // and the summary lists the other systems.
        Mesa.choose(form, (ChoiceGroup) form.get(1), 2);
        assertEquals("42", ((ChoiceGroup) form.get(2)).getString(((ChoiceGroup) form.get(2)).getSelectedIndex()));
        assertEquals("U.S.: 9\nU.K.: 8\nJapan: 27\n", ((javax.microedition.lcdui.StringItem) form.get(3)).getText());
        assertEquals(2, AppSettings.getInt("Clothing-System", -1));
        // Exit returns to the Travel menu, matched by title prefix.
        Mesa.command(form, "Exit");
        Mesa.waitFor("Travel");
    }
}
