package unnamed;

import java.util.Vector;

/**
 * Wraps a theater and its showtimes.
 */
public final class Theater {

    /** The theater's name. */
    public String    name;

    /** The theater's address. */
    public String    address;

    /** The theater's {@link Showtime showtimes}. */
    public Vector    showtimes;

}
