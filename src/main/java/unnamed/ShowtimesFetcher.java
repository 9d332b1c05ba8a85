package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Retrieves information about movies showing at theaters near a
 * postal code.
 */
public final class ShowtimesFetcher {

    /**
     * Requests showtimes data from the showtimes server and parses
     * one theater per response line.
     *
     * @param   country the showtimes country, sent as the c query parameter
     * @param   zip     the locale's postal code
     * @param   date    the day, sent as the d query parameter
     *
     * @return  vector of {@link Theater theaters}, or null if the
     *          connection could not be opened
     *
     * @throws  IOException if there is a problem retrieving data or
     *          the server answers with an error line
     */
    public static Vector fetchShowtimes(String country, String zip, String date) throws IOException {

        StringBuffer url = new StringBuffer("http://203.0.113.10/cgi-bin/showtimes.pl?c=");
        url.append(country);
        url.append("&z=");
        url.append(HttpUtil.encode(zip));
        url.append("&d=");
        url.append(date);

        InputStream is = null;
        try {
            if ((is = HttpUtil.open(url.toString())) == null) return null;

            Vector theaters = new Vector();
            StringBuffer sb = new StringBuffer();
            int c;
            // Each byte becomes one char, so multi-byte characters are not decoded.
            while ((c = is.read()) != -1) {
                // Only a newline ends a line; text after the last newline is never parsed.
                if (c != '\n') {
                    sb.append((char)c);
                    continue;
                }

                String line = sb.toString();
                // An error line stops the whole fetch, and theaters parsed before it are dropped.
                if (line.startsWith("ERROR")) throw new IOException(line);

                sb = new StringBuffer();

                // theater name, address, then title/rating/times triples
                Tokenizer t = new Tokenizer(line, "|");
                // Lines with two or fewer fields are skipped.
                if (t.countTokens() > 2) {
                    Theater theater = new Theater();
                    theater.name = t.nextToken().trim();
                    theater.address = t.nextToken().trim();
                    // The capacity is the number of whole triples left; with 8 fields after the
                    // address this gives 2 showtimes, and the last 2 fields are ignored.
                    theater.showtimes = new Vector(t.countTokens() / 3);
                    for (int i = 0; i < theater.showtimes.capacity(); i++) {
                        Showtime st = new Showtime();
                        st.title = t.nextToken().trim();
                        st.rating = t.nextToken().trim();
                        st.showTime = t.nextToken().trim();
                        theater.showtimes.addElement(st);
                    }
                    theaters.addElement(theater);
                }
            }

            return theaters;

        } finally {
            // A failure on close is only printed, so it does not replace the result or an
            // exception already thrown.
            if (is != null) try { HttpUtil.close(is); } catch (Exception e) { e.printStackTrace(); }
        }
    }

}
