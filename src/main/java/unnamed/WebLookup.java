/*
 * Two blocking lookups that send an encoded query to a fixed HTTP endpoint and return the whole
 * response body as a string, or null when no stream opens. IO errors propagate, and an opened
 * stream is closed in the finally block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class WebLookup {
	
	public static String fetchSmsAnswer(String question) throws IOException {
		String url = "http://203.0.113.10/cgi-bin/google_sms.pl?q=" + HttpUtil.encode(question);
		InputStream in = null;
		try {
			in = HttpUtil.open(url);
			if (in == null) return null;
			StringBuffer buf = new StringBuffer();
			int b = 0;
			// Each byte becomes one char with no charset decoding, so multi-byte characters arrive
			// as separate chars.
			while ((b = in.read()) != -1) {
				buf.append((char) b);
			}
			return buf.toString();
		}
		finally {
			try {
				if (in != null) HttpUtil.close(in);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	public static String fetchAirportStatus(String airportCode) throws IOException {
		String url = "http://203.0.113.10/cgi-bin/faa_airport.pl?a=" + HttpUtil.encode(airportCode);
		InputStream in = null;
		try {
			in = HttpUtil.open(url);
			if (in == null) return null;
			StringBuffer buf = new StringBuffer();
			int b = 0;
			while ((b = in.read()) != -1) {
				buf.append((char) b);
			}
			return buf.toString();
		}
		finally {
			try {
				if (in != null) HttpUtil.close(in);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
