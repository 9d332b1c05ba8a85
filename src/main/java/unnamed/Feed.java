/*
 * Keeps one news feed, stores its name and address in AppSettings, and downloads and parses its
 * items. The name, address and detected encoding are kept under keys made from storageKey, and
 * load rebuilds a feed from those keys. fetch opens the address through HttpUtil and reads events
 * until the first start element. If the document declares an encoding other than the stored one,
 * fetch downloads it again with that encoding. It then hands the parser to parseRss for an rss
 * root or to parseAtom for a feed root. Both parsers track nesting with a stack of marker objects,
 * build one StockInfo per item or entry, and stop after 100 items.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public final class Feed {
    /**
     * Prefix of every AppSettings key of this feed: "-Name", "-URL" and "-ENCODING" are appended
     * to it, so two feeds with different keys never share stored values.
     */
    public String storageKey;
    public String name;
    public String url;
    /**
     * Character set used to decode downloads; null means a reader with the platform default, and
     * fetch replaces it with the encoding the document declares.
     */
    public String encoding;
    /**
     * StockInfo objects from the last fetch in document order; fetch empties it before downloading
     * and each parser appends at an item's end tag.
     */
    public Vector items;
    /**
     * Only looked up by item title; a non-null value means the title was seen before, so the item
     * is not counted in newItemCount. This class never puts anything into it.
     */
    public Hashtable seenItems;
    /**
     * The parsers subtract one for each seen title and fetch's finally block adds the list size,
     * so 10 items with 3 seen titles end as -3 + 10 = 7.
     */
    public int newItemCount;
    /**
     * The channel fields are assigned by the parsers and never reset by fetch, so a value from an
     * earlier download stays when a new document lacks that element.
     */
    public String channelTitle;
    public String channelLink;
    public String channelDescription;
    public String subtitle;
    
    /**
     * Creates a new feed with no known encoding; the first fetch learns it from the document.
     */
    public Feed(String aName, String aUrl)
    {	
    	this(aName, aUrl, null);
    }

    /**
     * Only this constructor writes settings, because the feed is new. It does not call
     * AppSettings.save, so any lasting storage depends on a later save.
     */
    private Feed(String aName, String aUrl, String anEncoding)
    {
        // The generated value's string form becomes the prefix of all of this feed's settings
        // keys.
        storageKey = Uuid.generate().toString();
        name = aName;
        url = aUrl;
        encoding = anEncoding;
        items = new Vector();
        seenItems = new Hashtable();
        AppSettings.putString(storageKey + "-Name", name);
        AppSettings.putString(storageKey + "-URL", url);
    }

    /**
     * Used by load for a feed that already has stored settings, so nothing is written back.
     */
    private Feed(String aName, String aUrl, String anEncoding, String aStorageKey)
    {
        storageKey = aStorageKey;
        name = aName;
        url = aUrl;
        encoding = anEncoding;
        items = new Vector();
        seenItems = new Hashtable();
    }

    /**
     * Returns null when the name or the address key has no stored value. A missing encoding is
     * allowed and leaves fetch to use the default reader.
     */
    public static Feed load(String aStorageKey)
    {
        String name = AppSettings.getString(aStorageKey + "-Name", null);
        String url = AppSettings.getString(aStorageKey + "-URL", null);
        String encoding = AppSettings.getString(aStorageKey + "-ENCODING", null);
        return name != null && url != null ? new Feed(name, url, encoding, aStorageKey): null;
    }

    /**
     * The field and the stored value change together, so a later load sees the new name.
     */
    public final void setName(String aName)
    {
        name = aName;
        AppSettings.putString(storageKey + "-Name", aName);
    }

    /**
     * The field and the stored value change together; the stored encoding is left as it is.
     */
    public final void setUrl(String aUrl)
    {
        url = aUrl;
        AppSettings.putString(storageKey + "-URL", aUrl);
    }

    /**
     * Empties only the item list; newItemCount and the channel fields keep their values.
     */
    public final void clear()
    {
        items.removeAllElements();
    }

    /**
     * Turns markup into plain text. The input is split on '<', '>' and '&' with the delimiters
     * kept as tokens. Tag text is collected in tagBuf and dropped, except that br, p and /p become
     * a newline. A fixed set of named entities and decimal references are decoded. For example,
     * "a<br>b &amp; c" becomes "a\nb & c".
     */
    private static String stripHtml(String aString)
    {
        StringBuffer result;
        boolean isTag;
        StringBuffer tagBuf;
        Tokenizer tok;
        String word;

        result = new StringBuffer(aString.length());
        isTag = false;
        tagBuf = new StringBuffer();

        // The true flag returns each delimiter as its own token, which the comparisons below
        // depend on.
        tok = new Tokenizer(aString, "<>&", true);
        while (tok.hasMoreTokens()) {
            word = tok.nextToken();
            // Text from '<' to the next '>' is treated as a tag, whatever it contains.
            if ("<".equals(word)) {
                isTag = true;
                tagBuf.append('<');
            } else if (">".equals(word)) {
                if (isTag) {
                    // substring(1) drops the '<' that starts tagBuf, and lowercasing lets "<BR>"
                    // and "<P class=x>" match.
                    String tag = tagBuf.toString().substring(1).trim().toLowerCase();
                    // The "br " and "p " prefixes accept tags with attributes after a space.
                    if ("br".equals(tag) || tag.startsWith("br ")) {
                        result.append('\n');
                    } else if ("p".equals(tag) || tag.startsWith("p ") || "/p".equals(tag) || tag.startsWith("/p ")) {
                        result.append('\n');
                    }
                    isTag = false;
                    tagBuf = new StringBuffer();
                } else {
                    // A '>' with no open tag is ordinary text and is kept.
                    result.append(word);
                }
            } else if ("&".equals(word)) {
                // The token after '&' runs up to the next '<', '>' or '&', so it holds the entity
                // name plus any text that follows. Only the prefix is replaced: "quot;hi" becomes
                // "\"hi".
                word = tok.hasMoreTokens() ? tok.nextToken() : "";
                if (word.startsWith("quot;")) { // "
                    word = "\"" + word.substring(5);
                } else if (word.startsWith("ldquo;")) { // "
                    word = "\"" + word.substring(6);
                } else if (word.startsWith("rdquo;")) { // "
                    word = "\"" + word.substring(6);
                } else if (word.startsWith("lsquo;")) { // '
                    word = "'" + word.substring(6);
                } else if (word.startsWith("rsquo;")) { // '
                    word = "'" + word.substring(6);
                } else if (word.startsWith("lsaquo;")) { // <
                    word = "<" + word.substring(7);
                } else if (word.startsWith("rsaquo;")) { // >
                    word = ">" + word.substring(7);
                } else if (word.startsWith("sbquo;")) { // ,
                    word = "," + word.substring(6);
                } else if (word.startsWith("amp;")) { // &
                    word = "&" + word.substring(4);
                } else if (word.startsWith("lt;")) { // <
                    word = "<" + word.substring(3);
                } else if (word.startsWith("gt;")) { // >
                    word = ">" + word.substring(3);
                } else if (word.startsWith("ndash;")) { // -
                    word = "-" + word.substring(6);
                } else if (word.startsWith("mdash;")) { // --
                    word = "--" + word.substring(6);
                } else if (word.startsWith("#")) {
                    try {
                        int semi = word.indexOf(';', 1);
                        int value = Integer.parseInt(word.substring(1, semi));
                        word = "" + ((char) value) + word.substring(semi + 1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        word = "&" + word;
                    }
                } else {
                    // An unknown entity such as "nbsp;" is left as written, with its '&' restored.
                    word = "&" + word;
                }

                // An entity inside a tag goes to the tag buffer, so attribute values do not leak
                // into the text.
                if (isTag) {
                    tagBuf.append(word);
                } else {
                    result.append(word);
                }
            } else {
                if (isTag) {
                    tagBuf.append(word);
                } else {
                    result.append(word);
                }
            }
        }
        // A '<' never closed by '>' is kept as text rather than lost.
        if (isTag) {
            result.append(tagBuf);
        }
        // Trimming removes newlines that leading or trailing br and p tags produced.
        return result.toString().trim();
    }

    /**
     * Fetches this feed's items from the internet
     * @return the encoding used for downloading the data
     * @throws java.io.IOException
     * @throws XmlException
     */
    public final synchronized String fetch() throws IOException, XmlException {
        // Both are reset before downloading, so a failed fetch leaves an empty or partial list.
        items.removeAllElements();
        newItemCount = 0;

        InputStream in = null;
        try {
            in = HttpUtil.open(url, null);
            // With no stream there are no items. The finally block still runs and adds the list
            // size of 0.
            if (in == null) return encoding;

            XmlParser parser = new XmlParser();
            // The stored encoding is used when known; the document's own declaration is checked at
            // the first start element.
            if (encoding != null) {
                parser.setInput(new InputStreamReader(in, encoding));
            } else {
                parser.setInput(new InputStreamReader(in));
            }

            // The current event after setInput is examined before next() is first called.
            int event = parser.eventType;
            while (event != XmlParser.END_DOCUMENT) {
                switch (event) {
                    case XmlParser.START_ELEMENT: {
                        String en = parser.encoding;
                        // A mismatch also occurs when no encoding is stored yet. For example, with
                        // encoding null and "UTF-8" declared, the feed saves "UTF-8" and downloads
                        // again; on the second pass "utf-8" matches ignoring case, so parsing goes
                        // ahead.
                        if (en != null && !en.equalsIgnoreCase(encoding)) {
                            // the document declares another encoding: remember it and download again
                            encoding = en;
                            // The new encoding is stored so later fetches decode correctly at the
                            // first attempt.
                            AppSettings.putString(storageKey + "-ENCODING", encoding);
                            try {
                                // A failed save is only printed, and the download goes ahead.
                                AppSettings.save();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // The old stream is closed before the address is opened again, so only
                            // one stream is open at a time.
                            HttpUtil.close(in);
                            in = HttpUtil.open(url, null);
                            if (in != null) {
                                parser.setInput(new InputStreamReader(in, encoding));
                                // continue skips parser.next(), so the first event of the new
                                // document is examined rather than skipped.
                                event = parser.eventType;
                                continue;
                            }
                            // If the second open fails, the fetch ends with no items.
                            return encoding;
                        } else {
                            // A root with any other name is passed over, and the loop reads to the
                            // end of the document without adding items.
                            String tag = parser.name;
                            if ("rss".equalsIgnoreCase(tag)) {
                                parseRss(parser);
                                // Returning right after the parser keeps this loop from reading
                                // the rest of the document.
                                return encoding;
                            } else if ("feed".equalsIgnoreCase(tag)) {
                                parseAtom(parser);
                                return encoding;
                            }
                        }
                        break;
                    }
                }
                event = parser.next();
            }
        } finally {
            // This runs on every exit, including exceptions, so the stream is closed and the count
            // finalized even when parsing fails.
            HttpUtil.close(in);
            newItemCount += items.size();
        }

        return encoding;
    }

    /**
     * Marker objects compared only by identity (==) to tell which element the parser is inside.
     * They hold no data, so every feed can share them.
     */
    private static final Object rootState = new Object();
    private static final Object channelState = new Object();
    private static final Object itemState = new Object();
    private static final Object imageState = new Object();

    /**
     * Parses RSS from the current rss start element, filling the channel fields and appending one
     * StockInfo per item.
     */
    private void parseRss(XmlParser parser) throws IOException, XmlException {
        parser.getAttributeValue(null, "version");

        // Entering channel, item or image pushes the enclosing state, and the matching end tag
        // pops it. Starting in rootState means elements before channel are ignored.
        Stack parents = new Stack();
        Object state = rootState;
        StockInfo item = null;
        for (int event = parser.eventType; event != XmlParser.END_DOCUMENT; event = parser.next()) {
            switch (event) {
                case XmlParser.START_ELEMENT: {
                    String tag = parser.name;
                    if ("channel".equals(tag)) {
                        parents.push(state);
                        state = channelState;
                    } else if ("item".equals(tag)) {
                    	parents.push(state);
                        state = itemState;
                        item = new StockInfo();
                    } else if ("image".equals(tag)) {
                        // the channel's logo has a title, link and description of its own
                        parents.push(state);
                        // In imageState, title, link and description match neither channel nor
                        // item, so the logo's values are skipped.
                        state = imageState;
                    } else if ("title".equals(tag)) {
                        if (state == channelState) {
                            // Stripping twice first decodes escaped markup and then removes it.
                            // "&lt;b&gt;Hi" becomes "<b>Hi" on the first pass and "Hi" on the
                            // second.
                            channelTitle = stripHtml(stripHtml(parser.nextText()));
                            // Only the first line is kept, so "Head\nmore" becomes "Head".
                            int eol = channelTitle.indexOf('\n');
                            if (eol > 0) channelTitle = channelTitle.substring(0, eol);
                            channelTitle = channelTitle.trim();
                        } else if (state == itemState) {
                            item.title = stripHtml(stripHtml(parser.nextText()));
                            int eol = item.title.indexOf('\n');
                            if (eol > 0) item.title = item.title.substring(0, eol);
                            item.title = item.title.trim();
                        }
                    } else if ("link".equals(tag)) {
                        if (state == channelState) {
                            channelLink = parser.nextText();
                            // A link that holds "*http" keeps only the part starting at "http";
                            // everything before and including the asterisk is dropped.
                            int comment = channelLink.indexOf("*http");
                            if (comment != -1) {
                                channelLink = channelLink.substring(comment + 1);
                            }
                        } else if (state == itemState) {
                            item.link = parser.nextText();
                            int comment = item.link.indexOf("*http");
                            if (comment != -1) {
                                item.link = item.link.substring(comment + 1);
                            }
                        }
                    } else if ("description".equals(tag)) {
                        if (state == channelState) {
                            channelDescription = stripHtml(stripHtml(parser.nextText()));
                        } else if (state == itemState) {
                            // The raw description is searched before stripping, because the image
                            // address is lost once tags are removed. Only the first img src is
                            // taken.
                            item.description = parser.nextText();
                            int img = item.description.indexOf("img src=\"");
                            if (img != -1) {
                                int end = item.description.indexOf('"', img + "img src=\"".length());
                                item.images.addElement(item.description.substring(img + "img src=\"".length(), end));
                            }
                            item.description = stripHtml(stripHtml(item.description));
                        }
                    } else if ("language".equals(tag)) {
                        if (state == channelState) {
                            // Reading the text moves the parser to the element's end tag. The
                            // value is thrown away so the element's content is not examined as
                            // other elements.
                            parser.nextText();
                        }
                    } else if ("copyright".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        }
                    } else if ("managingEditor".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        }
                    } else if ("webMaster".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        }
                    } else if ("pubDate".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        } else if (state == itemState) {
                        	item.published = parser.nextText();
                        }
                    } else if ("lastBuildDate".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        }
                    } else if ("category".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        } else if (state == itemState) {
                        	parser.nextText();
                        }
                    } else if ("generator".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        }
                    } else if ("docs".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        }
                    } else if ("ttl".equals(tag)) {
                        if (state == channelState) {
                            try {
                            	// The value is only parsed; a non-numeric ttl is printed and
                            	// ignored.
                            	Integer.parseInt(parser.nextText());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else if ("guid".equals(tag)) {
                        if (state == itemState) {
                            parser.nextText();
                        }
                    } else if ("author".equals(tag)) {
                        if (state == itemState) {
                            parser.nextText();
                        }
                    } else if ("source".equals(tag)) {
                        if (state == itemState) {
                            parser.getAttributeValue(null, "url");
                            parser.nextText();
                        }
                    } else if ("enclosure".equals(tag)) {
                        if (state == itemState) {
                            // name holds the enclosure's url and value its type attribute; length
                            // is read and discarded.
                            KeyValue lastEnclosure = new KeyValue();
                            lastEnclosure.name = parser.getAttributeValue(null, "url");
                            parser.getAttributeValue(null, "length");
                            lastEnclosure.value = parser.getAttributeValue(null, "type");
                            item.enclosures.addElement(lastEnclosure);
                        }
                    } else if ("comments".equals(tag)) {
                        if (state == itemState) {
                            String c = parser.nextText().trim();
                            if (c.length() > 0) item.comments.addElement(c);
                        }
                    } else if ("media:content".equals(tag)) {
                        if (state == itemState) {
                            // The element is matched by its name as the parser reports it, prefix
                            // included. value holds the url and label the type.
                            LabeledValue lastMedia = new LabeledValue();
                            lastMedia.value = parser.getAttributeValue(null, "url");
                            parser.getAttributeValue(null, "duration");
                            lastMedia.label = parser.getAttributeValue(null, "type");
                            String s = parser.getAttributeValue(null, "width");
                            if (s != null) Integer.parseInt(s);
                            s = parser.getAttributeValue(null, "height");
                            if (s != null) Integer.parseInt(s);
                            item.media.addElement(lastMedia);
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String tag = parser.name;
                    // Leaving channel or image restores the state that was current before it.
                    if ("channel".equals(tag) || "image".equals(tag)) {
                    	state = parents.pop();
                    } else if ("item".equals(tag)) {

                        // drop the images of the description that are already among the item's media
                        for (int n = 0; n < item.images.size(); n++) {
                            String icon = (String) item.images.elementAt(n);
                            for (int m = 0; m < item.media.size(); m++) {
                                LabeledValue image = (LabeledValue) item.media.elementAt(m);
                                if (icon.equals(image.value)) {
                                    // Removing at n shifts the next image into slot n, so n--
                                    // makes the outer loop check that slot again.
                                    item.images.removeElementAt(n);
                                    n--;
                                    break;
                                }
                            }
                        }
                        items.addElement(item);
                        
                        // A seen title cancels the +1 that fetch's finally block gives each listed
                        // item.
                        if (seenItems.get(item.title) != null) {
                            newItemCount--;
                        }
                        state = parents.pop();
                        // Parsing stops at 100 items, and the rest of the document is not read.
                        if (items.size() >= 100) return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * authorState marks an author of the whole feed and authorNameState an author inside an entry;
     * the end of author pops either one.
     */
    private static final Object authorState = new Object();
    private static final Object authorNameState = new Object();
    /**
     * Parses Atom from the current feed start element. The feed element itself plays the channel,
     * so state starts at channelState, and each entry pushes itemState.
     */
    private void parseAtom(XmlParser parser) throws IOException, XmlException {
        Stack parents = new Stack();
        Object state = channelState;
        StockInfo item = null;
        for (int event = parser.eventType; event != XmlParser.END_DOCUMENT; event = parser.next()) {
            switch (event) {
                case XmlParser.START_ELEMENT: {
                    String tag = parser.name;
                    if ("entry".equals(tag)) {
                    	parents.push(state);
                        state = itemState;
                        item = new StockInfo();
                    } else if ("author".equals(tag)) {
                        // The two checks cannot both push for one author, because after the first
                        // push the state is authorState, which is not itemState.
                        if (state == channelState) {
                        	parents.push(state);
                            state = authorState;
                        }
                        if (state == itemState) {
                        	parents.push(state);
                            state = authorNameState;
                        }
                    } else if ("title".equals(tag)) {
                        // A type of "text", or no type, leaves the text as is; any other type,
                        // such as html, is stripped twice.
                        String type = parser.getAttributeValue(null, "type");
                        if (state == channelState) {
                            channelTitle = parser.nextText();
                            if (type != null && !type.equals("text")) {
                                channelTitle = stripHtml(stripHtml(channelTitle));
                            }
                            int eol = channelTitle.indexOf('\n');
                            if (eol > 0) channelTitle = channelTitle.substring(0, eol);
                            channelTitle = channelTitle.trim();
                        } else if (state == itemState) {
                            item.title = parser.nextText();
                            if (type != null && !type.equals("text")) {
                                item.title = stripHtml(stripHtml(item.title));
                            }
                            int eol = item.title.indexOf('\n');
                            if (eol > 0) item.title = item.title.substring(0, eol);
                            item.title = item.title.trim();
                        }
                    } else if ("subtitle".equals(tag)) {
                        // Only a feed-level subtitle is read; the value goes to the subtitle
                        // field.
                        if (state == channelState) {
                            String type = parser.getAttributeValue(null, "type");
                            if (state == channelState) {
                                subtitle = parser.nextText();
                                if (type != null && !type.equals("text")) {
                                    subtitle = stripHtml(stripHtml(subtitle));
                                }
                            } else if (state == itemState) {
                                item.subtitle = parser.nextText();
                                if (type != null && !type.equals("text")) {
                                    item.subtitle = stripHtml(stripHtml(item.subtitle));
                                }
                            }
                        }
                    } else if ("link".equals(tag)) {
                        // the address is in href; rel "alternate", the default, links the page itself
                        String href = parser.getAttributeValue(null, "href");
                        String rel = parser.getAttributeValue(null, "rel");
                        boolean alternate = rel == null || rel.equals("alternate");
                        if (state == channelState && alternate) {
                            // When href is absent, the element's text is used. A later alternate
                            // link overwrites an earlier one.
                            channelLink = href != null ? href : parser.nextText();
                            int comment = channelLink.indexOf("*http");
                            if (comment != -1) {
                                channelLink = channelLink.substring(comment + 1);
                            }
                        } else if (state == itemState && alternate) {
                            item.link = href != null ? href : parser.nextText();
                            int comment = item.link.indexOf("*http");
                            if (comment != -1) {
                                item.link = item.link.substring(comment + 1);
                            }
                        }
                    } else if ("summary".equals(tag)) {
                        String type = parser.getAttributeValue(null, "type");
                        if (state == channelState) {
                            channelDescription = parser.nextText();
                            if (type != null && !type.equals("text")) {
                                channelDescription = stripHtml(stripHtml(channelDescription));
                            }
                        } else if (state == itemState) {
                            item.description = parser.nextText();
                            if (type != null && !type.equals("text")) {
                                // Images are looked for only in marked-up summaries; plain text
                                // keeps its literal characters.
                                int img = item.description.indexOf("img src=\"");
                                if (img != -1) {
                                    int end = item.description.indexOf('"', img + "img src=\"".length());
                                    item.images.addElement(item.description.substring(img + "img src=\"".length(), end));
                                }
                                item.description = stripHtml(stripHtml(item.description));
                            }
                        }
                    } else if ("content".equals(tag)) {
                        String type = parser.getAttributeValue(null, "type");
                        // Content is read only inside an entry, with the same image and stripping
                        // rules as the summary.
                        if (state == itemState) {
                            item.content = parser.nextText();
                            if (type != null && !type.equals("text")) {
                                int img = item.content.indexOf("img src=\"");
                                if (img != -1) {
                                    int end = item.content.indexOf('"', img + "img src=\"".length());
                                    item.images.addElement(item.content.substring(img + "img src=\"".length(), end));
                                }
                                item.content = stripHtml(stripHtml(item.content));
                            }
                        }
                    } else if ("rights".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        }
                    } else if ("published".equals(tag)) {
                        if (state == itemState) {
                        	item.published = parser.nextText();
                        }
                    } else if ("updated".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        } else if (state == itemState) {
                            item.updated = parser.nextText();
                        }
                    } else if ("category".equals(tag)) {
                        if (state == channelState) {
                            // The label attribute is read and discarded; the element's text is not
                            // read.
                            parser.getAttributeValue(null, "label");
                        } else if (state == itemState) {
                        	parser.getAttributeValue(null, "label");
                        }
                    } else if ("generator".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        }
                    } else if ("id".equals(tag)) {
                        if (state == channelState) {
                            parser.nextText();
                        } else if (state == itemState) {
                        	parser.nextText();
                        }
                    } else if ("name".equals(tag)) {
                        // Author names are read at both levels only to consume their text; nothing
                        // is stored.
                        if (state == authorState) {
                            parser.nextText();
                        }
                        if (state == authorNameState) {
                            parser.nextText();
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String tag = parser.name;
                    if ("channel".equals(tag)) {
                    	state = parents.pop();
                    } else if ("author".equals(tag)) {
                    	state = parents.pop();
                    } else if ("entry".equals(tag)) {
                        // Unlike parseRss, no media are collected here, so the entry's images are
                        // not filtered. The seen check and the 100-item limit work the same way.
                        items.addElement(item);
                        if (seenItems.get(item.title) != null) {
                            newItemCount--;
                        }
                        state = parents.pop();
                        if (items.size() >= 100) return;
                    }
                    break;
                }
            }
        }
    }
}
