package unnamed;

/**
 * Wraps information about a title's showings.
 */
public final class Showtime {

    /** The title's name. */
    public String    title;

    /** The title's rating. */
    public String    rating;

    /** The title's show times. */
    public String    showTime;

}
