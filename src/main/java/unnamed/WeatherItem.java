/*
 * Custom form item that draws one weather entry from a Quote. The day name and condition go on one
 * line, and the high and low on the next. They sit over a tiled background, with the optional icon
 * at the right edge.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeatherItem extends CustomItem {
	private static Image BG_IMAGE;
	private Quote info;

	static {
		try {
			BG_IMAGE = Image.createImage("/net/fenrivel/weather/icons/bg.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public WeatherItem(Quote info) {
		super(null);
		this.info = info;
	}
	/**
	 * Height is two text lines plus a 2-pixel gap and 10 pixels of padding, raised to the icon
	 * height if that is taller; fonts of 14 and 16 give 42, and a 48-pixel icon gives 48.
	 */
	public final int getMinContentHeight() {
		final Font plain = ScreenManager.getPlainFont();
		final Font bold = ScreenManager.getBoldFont();
		int h = plain.getHeight() + bold.getHeight() + 2 + 10;
		if (info.icon != null && h < info.icon.getHeight()) {
			h = info.icon.getHeight();
		}
		return h;
	}

	/**
	 * Width follows the current displayable: 20 pixels narrower as the minimum and the full width
	 * as the preferred size.
	 */
	public final int getMinContentWidth() {
		return ScreenManager.getDisplay().getCurrent().getWidth() - 20;
	}

	public final int getPrefContentHeight(int width) {
		final Font plain = ScreenManager.getPlainFont();
		final Font bold = ScreenManager.getBoldFont();
		int h = plain.getHeight() + bold.getHeight() + 2 + 10;
		if (info.icon != null && h < info.icon.getHeight()) {
			h = info.icon.getHeight();
		}
		return h;
	}

	public final int getPrefContentWidth(int height) {
		return ScreenManager.getDisplay().getCurrent().getWidth();
	}

	public final void paint(Graphics g, int w, int h) {
		final Font plain = ScreenManager.getPlainFont();
		final Font bold = ScreenManager.getBoldFont();

		if (BG_IMAGE != null) {
			int bgw = BG_IMAGE.getWidth();
			// Tiles the image along the top edge only, placing one copy every image width.
			for (int x = 0 ; x < w; x += bgw) {
				g.drawImage(BG_IMAGE, x, 0, 0);
			}
		}

		int penX = 5;

		g.setColor(0x51, 0x82, 0xCE);
		g.drawRect(0, 0, w - 1, h - 1);

		if (info.icon != null) {
			penX = w - info.icon.getWidth() - 5;  // right alignment
			g.drawImage(info.icon, penX, 0, 0);
		}

		g.setColor(0);
		// Text always starts 5 pixels from the left, even when an icon is drawn.
		penX = 5;
		int penY = (h - bold.getHeight() - plain.getHeight() + 2) / 2;
		g.setFont(bold);
		g.drawString(info.day, penX, penY, 0);
		penX += bold.stringWidth(info.day) + 10;
		g.setFont(plain);
		g.drawString(info.conditionText, penX, penY, 0);
		penY += bold.getHeight() + 2;

		final String trailer = "High: " + info.high + " Low: " + info.low;
		int maxWidth = plain.stringWidth(trailer);
		// If the trailer overruns, it is right-aligned 5 pixels from the edge and clamped at 0;
		// with w=200, penX=60 and a width of 150, it starts at 45.
		if ((penX + maxWidth) > w) {
			penX = w - maxWidth - 5;  // right alignment
			if (penX < 0) {
				penX = 0;
			}
		}
		g.drawString(trailer, penX, penY, 0);
	}
}
