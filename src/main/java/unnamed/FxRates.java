package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Utility class to fetch foreign exchange rates from the New York Federal
 * Reserve Bank.
 * <p/>
 * The parameters FEXdate and FEXtime specify the date/time of the rates. The
 * rates are first looked up for today at 1200, then today at 1000, and
 * finally yesterday at 1200.
 *
 * @see XmlParser
 * @see HttpUtil
 * @see WeatherData
 */
public final class FxRates {
	/**
	 * Fetches the latest available exchange rates.
	 *
	 * @return The exchange rates, or <code>null</code>.
	 * @throws IOException In case of I/O errors fetching the rates.
	 */
	public static WeatherData[] fetchLatestRates() throws IOException {
       // now is read once, so the fallback to yesterday is measured from the same instant.
       Date now = new Date();
       Calendar calendar = Calendar.getInstance();
       calendar.setTime(now);
       StringBuffer sb = new StringBuffer();
       int value = 0;
       // The date is percent-encoded "YYYY-MM-DD 00:00:00.0": %2D is a hyphen, %20 a space, %3A a
       // colon and %2E a period.
       sb.append(calendar.get(Calendar.YEAR));
       sb.append("%2D");
       // Calendar months count from 0, hence the +1. Single digits are zero-padded, so month 3 is
       // sent as 03.
       value = calendar.get(Calendar.MONTH) + 1;
       if (value < 10) {
           sb.append('0');
       }
       sb.append(value);
       sb.append("%2D");
       value = calendar.get(Calendar.DAY_OF_MONTH);
       if (value < 10) {
           sb.append('0');
       }
       sb.append(value);
       sb.append("%2000%3A00%3A00%2E0");

       // The lookup order is today at 1200, today at 1000, then yesterday at 1200. The first
       // non-null result wins.
       WeatherData[] data = fetchRates(sb.toString(), "1200");
       if (data != null) {
           return data;
       }
       data = fetchRates(sb.toString(), "1000");
       if (data != null) {
           return data;
       }

       // 24 * 3600 * 1000 is 86,400,000 ms, one day, which fits in an int before being subtracted
       // from a long.
       calendar.setTime(new Date(now.getTime() - 24 * 3600 * 1000));
       sb = new StringBuffer();
       sb.append(calendar.get(Calendar.YEAR));
       sb.append("%2D");
       value = calendar.get(Calendar.MONTH) + 1;
       if (value < 10) {
           sb.append('0');
       }
       sb.append(value);
       sb.append("%2D");
       value = calendar.get(Calendar.DAY_OF_MONTH);
       if (value < 10) {
           sb.append('0');
       }
       sb.append(value);
       sb.append("%2000%3A00%3A00%2E0");
       return fetchRates(sb.toString(), "1200");
    }

	/**
	 * Fetches rates for a specific date/time.
	 *
	 * @param dateTime Fetch the rates from this date/time, in the form of
	 *     "YYYY%2DMM%2DDD%2000%3A00%3A00%2E0".
	 * @param tz       Fetch the rates published at this time, one of
	 *     1000/1200.
	 * @return The exchange rates, or <code>null</code>.
	 * @throws IOException In case of I/O errors fetching the rates.
	 * @see HttpUtil#open
	 */
   private static WeatherData[] fetchRates(String dateTime, String tz)
           throws IOException {
       StringBuffer sb = new StringBuffer(
           "http://www.ny.frb.org/markets/fxrates/FXtoXML.cfm?");
       sb.append("FEXdate=");
       sb.append(dateTime);
       sb.append("&FEXtime=");
       sb.append(tz);
       InputStream inputStream = null;
       try {
           // I/O errors propagate to the caller, but the stream is closed in every case. A null
           // stream yields null.
           inputStream = HttpUtil.open(sb.toString());
           if (inputStream == null) {
           	return null;
           }
           return parseRates(inputStream);
       } finally {
           if (inputStream != null) {
               try {
                   HttpUtil.close(inputStream);
               } catch (Exception exception) {
				   exception.printStackTrace();
			   }
           }
       }
   }

   /**
	 * Parses the exchange rates from the raw XML.
	 *
	 * @param inputStream The raw XML input stream.
	 * @return The exchange rates, or <code>null</code>.
	 * @throws IOException In case of I/O errors fetching the rates.
	 * @see HttpUtil#open
	 */
   private static WeatherData[] parseRates(InputStream inputStream)
           throws IOException {
       Vector rates = new Vector();
       try {
           XmlParser xmlParser = new XmlParser();
           xmlParser.setInput(new InputStreamReader(inputStream, "UTF-8"));
           WeatherData current = new WeatherData();
           int eventType = xmlParser.eventType;
           String name = null;
           while (eventType != XmlParser.END_DOCUMENT) {
               if (eventType == XmlParser.START_ELEMENT) {
                   name = xmlParser.name;
                   if ("frbny:Series".equalsIgnoreCase(name)) {
                       // A new series begins; store the previous one if it
                       // is complete, always expressed against USD.
                       storeSeries(rates, current);
                       current = new WeatherData();
                       current.unit = xmlParser.
                           getAttributeValue(null, "UNIT").trim();
                       // An empty UNIT or CURR becomes null, so storeSeries drops a series missing
                       // either field.
                       if (current.unit.length() == 0) {
                           current.unit = null;
                       }
                   } else if ("frbny:CURR".equalsIgnoreCase(name)) {
                       current.currency = xmlParser.nextText().trim();
                       if (current.currency.length() == 0) {
                           current.currency = null;
                       }
                   } else if ("frbny:OBS_VALUE".equalsIgnoreCase(name)) {
                       try {
                           // A value that does not parse is printed and leaves the rate unchanged.
                           // With several values in one series, the last one parsed wins.
                           current.rate = Float.parseFloat
                               (xmlParser.nextText().trim());
                       } catch (Exception exception) {
						   exception.printStackTrace();
					   }
                   }
               }
               eventType = xmlParser.next();
           }
           // The last series has no following Series start, so it is stored here.
           storeSeries(rates, current);
       } catch (XmlException xmlException) {
		   xmlException.printStackTrace();
           // A parse error discards everything read so far and yields null, while I/O errors still
           // propagate.
           return null;
       }
       if (rates.size() == 0) {
           return null;
       }
       WeatherData[] array = new WeatherData[rates.size()];
       for (int i = 0; i < array.length; i++) {
           array[i] = (WeatherData)rates.elementAt(i);
       }
       return array;
    }

   /**
	 * Stores a complete series, always expressed against USD.
	 */
   private static void storeSeries(Vector rates, WeatherData current) {
       if (current.currency != null &&
               current.unit != null &&
               !Float.isNaN(current.rate)) {
           // Currency EUR, unit USD, rate 1.25 becomes currency USD, unit EUR, rate 0.8. A rate of
           // 0 gives Infinity rather than an exception, because the division is in float.
           if (current.unit.equals("USD")) {
               String currency = current.currency;
               current.currency = current.unit;
               current.unit = currency;
               current.rate = 1 / current.rate;
           }
           rates.addElement(current);
       }
   }
}
