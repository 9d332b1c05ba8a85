package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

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
	public static Stock[] searchSymbols(String search, String type, String region)
	{
		Vector results = new Vector();
		StringBuffer buffer;
		String encodedSearch = search;

		try
		{
			encodedSearch = UrlStreams.encode(search);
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
			if ((stream = UrlStreams.open(buffer.toString())) == null)
			{
				return null;
			}

			Stock stock = null;
			XmlReader xml = new XmlReader();

			xml.setInput(new InputStreamReader(stream, "UTF-8"));

			// Event types: 1 = end of document, 2 = start tag, 3 = end tag
			for (int token = xml.eventType; token != 1; token = xml.next())
			{
				if (token == 2)
				{
					String name = xml.name;

					if ("equity".equals(name) && type == "S")
					{
						stock = new Stock();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("etf".equals(name) && type == "E")
					{
						stock = new Stock();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("index".equals(name) && type == "I")
					{
						stock = new Stock();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("mutual".equals(name) && type == "M")
					{
						stock = new Stock();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("future".equals(name) && type == "F")
					{
						stock = new Stock();
						stock.symbol = xml.getAttributeValue(null, "symbol");

					}
					else if ("displaySymbol".equals(name))
					{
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
						stock = null;
					}
				}

				else if (token == 3)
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

			Stock[] stocks = new Stock[results.size()];

			for (int I = 0; I < stocks.length; ++I)
			{
				stocks[I] = (Stock)results.elementAt(I);
			}

			return stocks;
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
					UrlStreams.close(stream);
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
	public static boolean fetchQuotes(Stock[] stocks)
	{
		// Type 2 is an index, whose symbol is sent with an encoded '^' prefix
		StringBuffer buffer = new StringBuffer("http://download.finance.yahoo.com/d/quotes.csv?f=sl1d1t1c1ohgv&e=.csv&s=");
		buffer.append((stocks[0].type == 2) ? new StringBuffer().append("%5E").append(stocks[0].symbol.substring(1)).toString() : stocks[0].symbol);

		for (int I = 1; I < stocks.length; ++I)
		{
			buffer.append('+');
			buffer.append((stocks[I].type == 2) ? new StringBuffer().append("%5E").append(stocks[I].symbol.substring(1)).toString() : stocks[I].symbol);
		}

		InputStream stream = null;

		try
		{
			if ((stream = UrlStreams.open(buffer.toString())) == null)
			{
				return false;
			}

			int data;
			buffer = new StringBuffer(120);

			while ((data = stream.read()) != -1)
			{
				if (data == '\n')
				{
					Tokenizer parser = new Tokenizer(buffer.toString(), ",");
					buffer = new StringBuffer(120);

					if (parser.countTokens() != 9)
					{
						continue;
					}

					String symbol = parser.nextToken();

					if (symbol.charAt(0) == '"')
					{
						symbol = symbol.substring(1, symbol.length() - 1);
					}

					for (int I = 0; I < stocks.length; ++I)
					{
						if (symbol.equalsIgnoreCase(stocks[I].symbol))
						{
							stocks[I].price = Float.parseFloat(parser.nextToken());
							stocks[I].date = parser.nextToken();

							stocks[I].date.charAt(0);
							stocks[I].date = stocks[I].date.substring(1, stocks[I].date.length() - 1);

							stocks[I].time = parser.nextToken();

							stocks[I].time.charAt(0);
							stocks[I].time = stocks[I].time.substring(1, stocks[I].time.length() - 1);

							stocks[I].change = Float.parseFloat(parser.nextToken());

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
					UrlStreams.close(stream);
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
