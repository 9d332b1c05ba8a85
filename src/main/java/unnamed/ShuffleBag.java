package unnamed;

import java.util.Random;

/**
 * Hands out the cards in a random order, each card once, until shuffle() or setCards() starts a
 * new round.
 */
public final class ShuffleBag {

    /** The random number generator. */
    private         Random      random = new Random(System.currentTimeMillis());

    /** The cards in the bag. */
    private         LazyImage[] cards;

    /** The index of the next card returned by draw(). */
    private         int         nextIndex;


    /**
     * Creates a shuffle bag with the specified list of cards.
     *
     * @param   cards   the cards to put in the bag
     */
    public ShuffleBag(LazyImage[] cards) {
        super();
        setCards(cards);
    }


    /**
     * Sets the current set of cards available in the bag.  The shuffle()
     * method is invoked internally.
     */
    public final void setCards(LazyImage[] cards) {
        // The array is kept by reference and shuffled in place, so the caller's array is reordered
        // too.
        this.cards = cards;
        shuffle();
    }


    /**
     * Keeps the card array, but randomizes the order of the cards.
     */
    public final void shuffle() {
        for (int i = 0; i < cards.length; i++) {
            // j falls in 0..length-i-1, so each pass swaps a card from the unshuffled front into
            // the last unshuffled slot; with 5 cards the first pass picks j from 0..4 and fills
            // slot 4.
            int j = (int)(random.nextDouble() * (cards.length - i));
            LazyImage temp = cards[cards.length - i - 1];
            cards[cards.length - i - 1] = cards[j];
            cards[j] = temp;
        }

        nextIndex = 0;
    }


    /**
     * Returns the next card from the bag.  Check remaining() first, as
     * drawing from an empty bag fails.
     */
    public final LazyImage draw() {
        // Once every card is drawn, this index is past the end and the array access throws.
        return cards[nextIndex++];
    }


    /**
     * Returns the number of cards left in the bag.
     */
    public final int remaining() {
        return cards.length - nextIndex;
    }

}
