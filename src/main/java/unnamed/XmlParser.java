package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * A thin pull parser over kXML 2: no namespace processing, relaxed mode,
 * and the current event, tag name and declared encoding kept in fields.
 */
public final class XmlParser {
	public static final int END_DOCUMENT = XmlPullParser.END_DOCUMENT;
	public static final int START_ELEMENT = XmlPullParser.START_TAG;

	/** The current event: END_DOCUMENT, START_TAG, END_TAG or COMMENT of XmlPullParser. */
	public int eventType;

	/** The tag name of the current start or end tag. */
	public String name;

	/** The encoding the document declares, once read. */
	public String encoding;

	private KXmlParser parser = new KXmlParser();

	public XmlParser() {
		try {
			// If the relaxed feature can't be set, the error is only printed and the parser stays
			// in its default mode.
			parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void setInput(Reader reader) throws XmlException {
		try {
			parser.setInput(reader);
		} catch (Exception e) {
			throw new XmlException("setInput", this, e);
		}
		// Fills the fields at once, so they describe the start of the document before the first
		// call to next.
		update();
	}

	private void update() throws XmlException {
		try {
			eventType = parser.getEventType();
		} catch (Exception e) {
			throw new XmlException(null, this, e);
		}
		name = parser.getName();
		encoding = parser.getInputEncoding();
	}

	/** Moves to the next start tag, end tag, comment or the end of the document. */
	public final int next() throws IOException, XmlException {
		try {
			int type;
			do {
				// The parser also reports text, whitespace and other token types, and this loop
				// skips them. Callers therefore only ever see the four types the loop stops on.
				type = parser.nextToken();
			} while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.START_TAG
					&& type != XmlPullParser.END_TAG && type != XmlPullParser.COMMENT);
		} catch (IOException e) {
			// Read failures pass through unwrapped, so callers can tell them apart from parse
			// errors.
			throw e;
		} catch (Exception e) {
			throw new XmlException(null, this, e);
		}
		update();
		return eventType;
	}

	/** Reads the text of the current element and moves to its end tag. */
	public final String nextText() throws IOException, XmlException {
		String text;
		try {
			text = parser.nextText();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new XmlException(null, this, e);
		}
		// The parser now sits on the end tag, so name becomes that tag's name.
		update();
		return text;
	}

	public final String getText() {
		return parser.getText();
	}

	public final String getAttributeValue(String namespace, String attribute) {
		return parser.getAttributeValue(namespace, attribute);
	}

	public final String getPositionDescription() {
		return parser.getPositionDescription();
	}
}
