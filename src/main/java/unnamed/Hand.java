package unnamed;

/**
 * A blackjack hand. status is set to 2 once the total passes 21.
 */
public final class Hand {
	public int status;
	public boolean stood;
	public LazyImage[] cards;
	public int[] cardValues;
	public int cardCount;
	public int total;
	
	public Hand() {
		cards = new LazyImage[21];
		cardValues = new int[21];
		reset();		
	}

	public final void reset() {
		this.status = 1;
		this.stood = false;
		this.cardCount = 0;
		this.total = 0;
	}
	
	public final void addCard(LazyImage image) {
		cards[cardCount] = image;
		
		// Ids up to 11 count as their own value, so an ace counts as 11 when it is dealt.
		if (image.id <= 11) {
			cardValues[cardCount] = image.id;
		} else {
			// Cards above 11 are worth 10.
			cardValues[cardCount] = 10;
		}
		
		total += cardValues[cardCount];
		cardCount++;
		
		// Convert aces from high to low as necessary and
		// determine if the hand has gone bust.
		for (int x=0; x < cardCount && total > 21; x++) {
			if (cardValues[x] == 11) {
				// This ace was played as an 11.
				// Convert it into a 1.
				cardValues[x] = 1;
				total -= 10;
			}
		}
		
		if (total > 21) {
			status = 2;
		}
	}
	
	public final boolean isBlackjack() {
		// Only a two-card 21 counts as blackjack.
		return total == 21 && cardCount == 2 ? true : false;
	}
	
	public final void stand() {
		stood = true;
	}
	
}
