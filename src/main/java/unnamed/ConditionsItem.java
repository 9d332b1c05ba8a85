/*
 * Builds the text of a weather report's current conditions once, in the constructor, and draws it
 * in a bordered box with the report's icon at the right. The size methods and paint share one
 * layout: a bold first line, plain lines below it, and 5-pixel margins, so the height given to the
 * form matches what paint fills.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the current weather conditions of a report, above the forecast rows.
 */
public final class ConditionsItem extends CustomItem {
	/**
	 * Kept so that the icon is read from the report at each layout and paint; the text lines are
	 * not rebuilt after construction.
	 */
	private WeatherReport report;
	private String[] lines;

	public ConditionsItem(WeatherReport report) {
		super(null);
		this.report = report;
		String place = report.getCity();
		// Region and country are added only when non-null and non-empty, so city "A" with region
		// "B" and an empty country gives "A, B".
		if (report.getRegion() != null && report.getRegion().length() > 0) {
			place += ", " + report.getRegion();
		}
		if (report.getCountry() != null && report.getCountry().length() > 0) {
			place += ", " + report.getCountry();
		}
		lines = new String[] {
			place,
			report.getConditionText() + ", " + report.getTemperature(),
			"High: " + report.getHighTemp() + " Low: " + report.getLowTemp(),
			"Wind: " + report.getWind(),
			"Humidity: " + report.getHumidity(),
			"Visibility: " + report.getVisibility(),
			"Pressure: " + report.getPressure(),
			"Sunrise: " + report.getSunrise() + " Sunset: " + report.getSunset(),
			"Updated: " + report.getBuildDate()
		};
	}

	private int height() {
		// The bold line, the other lines in the plain font, and 10 pixels of margin: with 9 lines,
		// a bold height of 16 and a plain height of 14, this is 16 + 8 * 14 + 10 = 138.
		int h = ScreenManager.getBoldFont().getHeight() + (lines.length - 1) * ScreenManager.getPlainFont().getHeight() + 10;
		Image icon = report.getIcon();
		if (icon != null && h < icon.getHeight() + 10) {
			h = icon.getHeight() + 10;  // drawn 5 pixels down, with 5 below
		}
		return h;
	}

	public final int getMinContentHeight() {
		return height();
	}

	public final int getMinContentWidth() {
		return ScreenManager.getDisplay().getCurrent().getWidth() - 20;
	}

	public final int getPrefContentHeight(int width) {
		return height();
	}

	public final int getPrefContentWidth(int height) {
		return ScreenManager.getDisplay().getCurrent().getWidth();
	}

	public final void paint(Graphics g, int w, int h) {
		final Font plain = ScreenManager.getPlainFont();
		final Font bold = ScreenManager.getBoldFont();

		g.setColor(0x51, 0x82, 0xCE);
		// drawRect covers width + 1 by height + 1 pixels, so the minus ones keep the border inside
		// the item.
		g.drawRect(0, 0, w - 1, h - 1);

		Image icon = report.getIcon();
		if (icon != null) {
			g.drawImage(icon, w - icon.getWidth() - 5, 5, 0);  // right alignment
		}

		g.setColor(0);
		int penY = 5;
		g.setFont(bold);
		g.drawString(lines[0], 5, penY, 0);
		penY += bold.getHeight();
		g.setFont(plain);
		for (int i = 1; i < lines.length; i++) {
			g.drawString(lines[i], 5, penY, 0);
			penY += plain.getHeight();
		}
	}

}
