/*
 * Holds one quote's values; price and change start as NaN, date and time as "NA", with four empty
 * image slots.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ObservationRecord {
	
	public String currency;
	public String displaySymbol;
	public float price;
	public float change;
	public Image[] images;
	public String date;
	public String time;

	public String symbol, shortName, exchange;
	public int type;
	
	public ObservationRecord() {
		price = change = Float.NaN;
		images = new Image[4];
		date = "NA";
		time = "NA";
	}
	
}
