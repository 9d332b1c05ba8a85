/*
 * Looks up words in an online dictionary over HTTP and turns the XML reply into display data:
 * lookupWord builds one formatted entry with pronunciation and audio, and fetchSuggestions
 * collects candidate words for a prefix. Both encode the input, open a stream through HttpUtil,
 * walk the document by start-element events with XmlParser, and close the stream in a finally
 * block. Any failure after the stream is requested becomes a DictionaryException that carries only
 * the original message, and a null stream yields null.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public final class DictionaryClient {
	private DictionaryClient() {
	}
	
	public static Pair[] lookupWord(String expression) throws DictionaryException {
		String q = expression;
		// Tries UTF-8 encoding first, then the default encode; if both throw, the raw expression
		// is sent unencoded.
		try {
			q = HttpUtil.encode(expression, "UTF-8");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			try {
				q = HttpUtil.encode(expression);
			}
			catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}
		String url = "http://dict.cn/ws.php?utf8=true&q=" + q;
		
		InputStream istream = null;
		try {
			istream = HttpUtil.open(url);
			if (istream == null) return null;
			
			XmlParser parser = new XmlParser();
			parser.setInput(new InputStreamReader(istream, "UTF-8"));
			StringBuffer buf = new StringBuffer();
			int eventType = parser.eventType;
			int n = 0;
			String audio = null;
			String pron = null;
			String text;
			// Gathers definitions, numbered example sentences and their translations into buf;
			// pron and audio keep the last value seen.
			while (eventType != XmlParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlParser.START_ELEMENT:
						String name = parser.name;
						if ("audio".equals(name)) {
							audio = parser.nextText();
						}
						else if ("pron".equals(name)) {
							pron = parser.nextText();
						}
						else if ("def".equals(name)) {
							buf.append(parser.nextText());
						}
						else if ("sent".equals(name)) {
							// Each sent element starts a new numbered line, so the second one adds
							// a newline and then 2. before its orig text.
							buf.append('\n');
							buf.append(++n);
							buf.append(". ");
						}
						else if ("orig".equals(name)) {
							buf.append(parser.nextText());
						}
						else if ("trans".equals(name)) {
							buf.append("\n   ");
							buf.append(parser.nextText());
						}
						break;
				}
				eventType = parser.next();
			}
			text = buf.toString();
			// Only assembled text that equals Not Found, in any letter case, counts as no entry.
			if (text == null || text.equalsIgnoreCase("Not Found")) {
				return null;
			}
			else {
				// With pron kat for the word cat, the entry starts cat \kat\ and then a newline;
				// without pron, a single space joins the word and the text.
				text = expression + (pron != null ? (" \\" + pron + "\\\n" + text) : (' ' + text));
				return new Pair[] { new Pair(expression, text, "dict.cn", audio, pron) };
			}
		}
		catch (Exception ex) {
			throw new DictionaryException(ex.getMessage());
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
	
	public static String[] fetchSuggestions(String prefix) throws DictionaryException {
		String q = prefix;
		try {
			q = HttpUtil.encode(prefix, "UTF-8");
		}
		catch (Exception ex) {
			ex.printStackTrace();
			try {
				q = HttpUtil.encode(prefix);
			}
			catch (Exception ex1) {
				ex1.printStackTrace();
			}
		}
		// The query is wrapped in square brackets for the suggestion request; each sugg element's
		// text is collected in document order, and a reply with none gives an empty array.
		String url = "http://dict.cn/ws.php?utf8=true&q=[" + q + ']';
		
		InputStream istream = null;
		try {
			istream = HttpUtil.open(url);
			if (istream == null) return null;
			
			Vector sugg = new Vector();
			XmlParser parser = new XmlParser();
			parser.setInput(new InputStreamReader(istream, "UTF-8"));
			int eventType = parser.eventType;
			while (eventType != XmlParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlParser.START_ELEMENT:
						String name = parser.name;
						if ("sugg".equals(name)) {
							sugg.addElement(parser.nextText());
						}
						break;
				}
				eventType = parser.next();
			}
			String[] result = new String[sugg.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (String) sugg.elementAt(i);
			}
			return result;
		}
		catch (Exception ex) {
			throw new DictionaryException(ex.getMessage());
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
