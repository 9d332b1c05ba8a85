/*
 * Searches a public event-listing REST service and maps each returned event element to a
 * LocalEvent. searchEvents builds the query URL from whichever filters are given, opens it through
 * HttpUtil, and streams the XML with XmlParser, reading each event's fields from its attributes. A
 * reply whose rsp status is not ok yields null, as does a stream that fails to open. IOException
 * and XmlException propagate, and the stream is closed in a finally block.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * A client interface to the Yahoo! Upcoming Event API.
 */
public final class EventSearch {
	/**
	 * Labels for a category picker; each index lines up with CATEGORY_IDS, and index 0, All, means
	 * no category filter.
	 */
	public static final String[] CATEGORY_NAMES = new String[] {
		"All",
		"Music - Concerts, nightlife, raves",
		"Performing/Visual Arts - Theatre, dance, opera, exhibitions",
		"Media - Film, book readings",
		"Social - Rallies, gatherings, user groups",
		"Education - Lectures, workshops",
		"Commercial - Conventions, expos, flea markets",
		"Festivals - Big events, often multiple days",
		"Sports - Sporting events, recreation",
		"Other - Who knows?",
		"Comedy - Stand-up, improv, comic theatre",
		"Politics - Rallies, fundraisers, meetings",
		"Family - Family/kid-oriented music, shows, theatre"
	};

	/**
	 * Service category ids parallel to CATEGORY_NAMES; the ids skip 9, so Other at index 9 maps to
	 * id 10.
	 */
	public static final int[] CATEGORY_IDS = new int[] {
		0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13
	};

	/**
	 * Every filter is optional: null text, location or dates and category 0 leave that parameter
	 * out of the URL.
	 */
	public static LocalEvent[] searchEvents(String searchText, String location,
			int categoryID, Date dateMin, Date dateMax)
			throws IOException, XmlException {
		
		StringBuffer buf = new StringBuffer("http://upcoming.yahooapis.com/services/rest/?api_key=YOUR_API_KEY");
		buf.append("&method=event.search");
		if (searchText != null) {
			buf.append("&search_text=").append(HttpUtil.encode(searchText));
		}
		if (location != null) {
			buf.append("&location=").append(HttpUtil.encode(location));
		}
		if (categoryID != 0) {
			buf.append("&category_id=").append(categoryID);
		}
		if (dateMin != null) {
			buf.append("&min_date=");
			// Formats the date as YYYY-MM-DD in the default time zone; Calendar months start at 0,
			// so January becomes 1 and is padded to 01.
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateMin);
			buf.append(cal.get(Calendar.YEAR));
			buf.append('-');
			int n = cal.get(Calendar.MONTH) + 1;
			if (n < 10) buf.append('0');
			buf.append(n);
			buf.append('-');
			n = cal.get(Calendar.DAY_OF_MONTH);
			if (n < 10) buf.append('0');
			buf.append(n);
		}
		if (dateMax != null) {
			// Same zero-padded YYYY-MM-DD form as min_date.
			buf.append("&max_date=");
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateMax);
			buf.append(cal.get(Calendar.YEAR));
			buf.append('-');
			int n = cal.get(Calendar.MONTH) + 1;
			if (n < 10) buf.append('0');
			buf.append(n);
			buf.append('-');
			n = cal.get(Calendar.DAY_OF_MONTH);
			if (n < 10) buf.append('0');
			buf.append(n);
		}
		InputStream istream = null;
		try {
			istream = HttpUtil.open(buf.toString());
			// A null stream returns null; the finally block still runs but has nothing to close.
			if (istream == null) return null;
			XmlParser parser = new XmlParser();
			parser.setInput(new InputStreamReader(istream, "UTF-8"));
			Vector events = new Vector();
			int eventType = parser.eventType;
			while (eventType != XmlParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlParser.START_ELEMENT:
						String name = parser.name;
						if ("rsp".equals(name)) {
							String stat = parser.getAttributeValue(null, "stat");
							// A status other than ok, in any letter case, or a missing stat
							// attribute returns null at once.
							if (!"ok".equalsIgnoreCase(stat)) return null;
						}
						else if ("event".equals(name)) {
							LocalEvent e = new LocalEvent();
							parser.getAttributeValue(null, "id");
							e.title = parser.getAttributeValue(null, "name");
							e.description = parser.getAttributeValue(null, "description");
							e.startDate = parser.getAttributeValue(null, "start_date");
							e.endDate = parser.getAttributeValue(null, "end_date");
							e.startTime = parser.getAttributeValue(null, "start_time");
							e.endTime = parser.getAttributeValue(null, "end_time");
							parser.getAttributeValue(null, "date_posted");
							int categoryId = 0;
							// A missing or non-numeric attribute makes parseInt throw; the trace
							// is printed and the default 0 stays.
							try {
								categoryId = Integer.parseInt(parser.getAttributeValue(null, "category_id"));
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
							boolean personal = false;
							// Any non-zero personal value, such as 1 or 2, means true; a parse
							// failure leaves false.
							try {
								personal = (0 != Integer.parseInt(parser.getAttributeValue(null, "personal")));
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
							float latitude = Float.NaN; 
							float longitude = Float.NaN;
							// If latitude fails to parse, longitude is never read, and both stay
							// NaN.
							try {
								latitude = Float.parseFloat(parser.getAttributeValue(null, "latitude")); 
								longitude = Float.parseFloat(parser.getAttributeValue(null, "longitude")); 
							}
							catch (Exception ex) {
								ex.printStackTrace();
							}
							parser.getAttributeValue(null, "geocoding_precision");
							e.venue = parser.getAttributeValue(null, "venue_name");
							e.address = parser.getAttributeValue(null, "venue_address");
							e.city = parser.getAttributeValue(null, "venue_city");
							parser.getAttributeValue(null, "venue_state_name");
							parser.getAttributeValue(null, "venue_country_name");
							e.postalCode = parser.getAttributeValue(null, "venue_zip");
							e.url = parser.getAttributeValue(null, "url");

							events.addElement(e);
						}
						break;
				}
				eventType = parser.next();
			}

			// Copies the Vector into a typed array in document order; no events gives an empty
			// array.
			LocalEvent[] result = new LocalEvent[events.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (LocalEvent) events.elementAt(i);
			}
			return result;
		}
		finally {
			try {
				if (istream != null) HttpUtil.close(istream);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
