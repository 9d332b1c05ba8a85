/*
 * Looks up ticker symbols and fetches quotes over HTTP. searchSymbols sends the search text, a
 * type code and a region code in a query and reads the XML reply. It returns one ObservationRecord
 * per matching entry, or null when the stream cannot be opened or anything throws. fetchQuotes
 * requests every given record in one URL and fills price, date, time and change from each CSV line
 * whose symbol matches. The name and code arrays are parallel by index: the names are for display
 * and the codes go into the query.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * Class used to search for a stock symbol through the Web.
 */
public final class StockQuotes
{
	public static final String[] typeNames = {
		"Stock",
		"ETF",
		"Index",
		"Mutual Fund",
		"Future"
	};

	/**
	 * searchSymbols compares its type argument with these literals using ==, so the caller passes
	 * one of these constants; a string with the same characters that is built at run time matches
	 * no element.
	 */
	public static final String[] typeCodes = {
		"S",
		"E",
		"I",
		"M",
		"F"
	};

	public static final String[] regionNames = {
		"U.S. & Canada",
		"World Market"
	};

	/**
	 * Values for the region argument of searchSymbols, paired by index with regionNames.
	 */
	public static final String[] regionCodes = {
		"US",
		"ALL"
	};

	/** 
	 * This class should never be instantiated.
	 */
	private StockQuotes()
	{
	}

	/**
	 * Searches the Web for stock symbols matching the given text.
	 */
	public static ObservationRecord[] searchSymbols(String search, String type, String region)
	{
		Vector results = new Vector();
		StringBuffer buffer;
		String encodedSearch = search;

		try
		{
			// If encoding throws, the search text is sent as it is.
			encodedSearch = HttpUtil.encode(search);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		buffer = new StringBuffer("http://finance.yahoo.com/xml/findsym?");
		buffer.append("s=");
		buffer.append(encodedSearch);
		buffer.append("&t=");
		buffer.append(type);
		buffer.append("&m=");
		buffer.append(region);

		InputStream stream = null;

		try
		{
			// A null stream from HttpUtil.open gives null, not an empty array.
			if ((stream = HttpUtil.open(buffer.toString())) == null)
			{
				return null;
			}

			ObservationRecord stock = null;
			XmlParser xml = new XmlParser();

			xml.setInput(new InputStreamReader(stream, "UTF-8"));

			// Pull-parses the reply: a start tag of the element kind for the requested type opens
			// a new record, child elements fill its fields, and the matching end tag stores it in
			// results.
			for (int token = xml.eventType; token != XmlParser.END_DOCUMENT; token = xml.next())
			{
				if (token == XmlParser.START_ELEMENT)
				{
					String name = xml.name;

					if ("equity".equals(name) && type == "S")
					{
						stock = new ObservationRecord();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("etf".equals(name) && type == "E")
					{
						stock = new ObservationRecord();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("index".equals(name) && type == "I")
					{
						stock = new ObservationRecord();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("mutual".equals(name) && type == "M")
					{
						stock = new ObservationRecord();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("future".equals(name) && type == "F")
					{
						stock = new ObservationRecord();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("displaySymbol".equals(name))
					{
						// Child values are kept only while a record is open, so the children of
						// entries of other types are skipped.
						if (stock != null)
						{
							stock.displaySymbol = xml.nextText();
						}
					}
					else if ("exchange".equals(name))
					{
						if (stock != null)
						{
							stock.exchange = xml.nextText();
						}
					}
					else if ("currency".equals(name))
					{
						if (stock != null)
						{
							stock.currency = xml.nextText();

							if (stock.currency.length() == 0)
							{
								stock.currency = "unknown";
							}
						}
					}
					else if ("short".equals(name))
					{
						if (stock != null)
						{
							stock.shortName = xml.nextText();
						}
					}
					else if ("quote".equals(name))
					{
						// A quote start tag drops the open record, so that record is not added at
						// its end tag.
						stock = null;
					}
				}

				else if (token == XmlPullParser.END_TAG)
				{
					String name = xml.name;

					if ("equity".equals(name) && type == "S")
					{
						if (stock != null)
						{
							results.addElement(stock);
							stock = null;
						}
					}
					else if ("etf".equals(name) && type == "E")
					{
						if (stock != null)
						{
							results.addElement(stock);
							stock = null;
						}
					}
					else if ("index".equals(name) && type == "I")
					{
						if (stock != null)
						{
							results.addElement(stock);
							stock = null;
						}
					}
					else if ("mutual".equals(name) && type == "M")
					{
						if (stock != null)
						{
							results.addElement(stock);
							stock = null;
						}
					}
					else if ("future".equals(name) && type == "F")
					{
						if (stock != null)
						{
							results.addElement(stock);
							stock = null;
						}
					}
				}
			}

			// Copies the Vector into an array; a reply with no matches gives a zero-length array.
			ObservationRecord[] stocks = new ObservationRecord[results.size()];

			for (int I = 0; I < stocks.length; ++I)
			{
				stocks[I] = (ObservationRecord)results.elementAt(I);
			}

			return stocks;
		}
		catch (Exception e)
		{
			// After any parse or I/O error, the finally block closes the stream and the method
			// returns null.
			e.printStackTrace();
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					HttpUtil.close(stream);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * Gets latest information about the specified stocks.
	 */
	public static boolean fetchQuotes(ObservationRecord[] stocks)
	{
		// Type 2 is an index, whose symbol is sent with an encoded '^' prefix
		StringBuffer buffer = new StringBuffer("http://download.finance.yahoo.com/d/quotes.csv?f=sl1d1t1c1ohgv&e=.csv&s=");
		// stocks must hold at least one record, because stocks[0] is read before the loop; later
		// symbols are joined with '+'.
		buffer.append((stocks[0].type == 2) ? "%5E" + stocks[0].symbol.substring(1) : stocks[0].symbol);

		for (int I = 1; I < stocks.length; ++I)
		{
			buffer.append('+');
			buffer.append((stocks[I].type == 2) ? "%5E" + stocks[I].symbol.substring(1) : stocks[I].symbol);
		}

		InputStream stream = null;

		try
		{
			if ((stream = HttpUtil.open(buffer.toString())) == null)
			{
				return false;
			}

			int data;
			buffer = new StringBuffer(120);

			// Bytes are gathered as chars until '\n', and each finished line is parsed; text after
			// the last newline is never parsed.
			while ((data = stream.read()) != -1)
			{
				if (data == '\n')
				{
					Tokenizer parser = new Tokenizer(buffer.toString(), ",");
					buffer = new StringBuffer(120);

					// Lines that the Tokenizer does not split into exactly 9 comma-separated
					// tokens are skipped.
					if (parser.countTokens() != 9)
					{
						continue;
					}

					String symbol = parser.nextToken();

					// A quoted symbol loses its first and last characters before the
					// case-insensitive match against each record.
					if (symbol.charAt(0) == '"')
					{
						symbol = symbol.substring(1, symbol.length() - 1);
					}

					for (int I = 0; I < stocks.length; ++I)
					{
						if (symbol.equalsIgnoreCase(stocks[I].symbol))
						{
							// Fields are read in the order price, date, time, change; the date and
							// time arrive quoted and lose their first and last characters.
							stocks[I].price = Float.parseFloat(parser.nextToken());
							stocks[I].date = parser.nextToken();

							stocks[I].date.charAt(0);
							stocks[I].date = stocks[I].date.substring(1, stocks[I].date.length() - 1);

							stocks[I].time = parser.nextToken();

							stocks[I].time.charAt(0);
							stocks[I].time = stocks[I].time.substring(1, stocks[I].time.length() - 1);

							stocks[I].change = Float.parseFloat(parser.nextToken());

							// The last three tokens are parsed but not stored, so a non-numeric
							// one still throws and the call returns false, while fields already
							// set on that record stay set.
							Float.parseFloat(parser.nextToken());
							Float.parseFloat(parser.nextToken());
							Float.parseFloat(parser.nextToken());

							break;
						}
					}
				}
				else
				{
					buffer.append((char)data);
				}
			}

			// true means the reply was read to its end, not that every record found a match.
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					HttpUtil.close(stream);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return false;
	}
}
