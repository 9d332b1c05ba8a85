package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The 52 playing cards and the card back.  A card's id is its pip value
 * from 2 to 10, 11 for an ace, and 12 to 14 for jack, queen and king.
 */
public final class CardSet {
	private static final String[] SUITS = { "c", "d", "h", "s" };

	public static LazyImage[] cards = new LazyImage[52];

	public static Image cardBack;

	static {
		for (int suit = 0; suit < 4; suit++) {
			for (int id = 2; id <= 14; id++) {
				cards[suit * 13 + id - 2] = new LazyImage(id, "/net/fenrivel/game/blackjack/cards/" + SUITS[suit] + id + ".png");
			}
		}
		try {
			cardBack = Image.createImage("/net/fenrivel/game/blackjack/cards/back.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CardSet() {
	}
}
