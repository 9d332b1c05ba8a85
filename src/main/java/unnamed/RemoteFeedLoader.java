/*
 * Builds an ad request URL from stored settings and optional keywords, sends it as an HTTP GET,
 * and reads the XML reply into an Ad. The class holds no state of its own and reads AppSettings
 * and ImeiHolder.imei on each call. A non-200 status, a missing element or a caught exception
 * makes it return null. A refused network permission instead shows an exit screen and parks the
 * calling thread.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A tool class for fetching remote ads from a web server.
 */
public final class RemoteFeedLoader {
    
    /**
     * Fetches remote ads.
     * @return The ad to be displayed.
     */
    public static Ad fetchAd() {
        // Delegates with no keywords, so no k parameter is added to the request.
        return fetchAd(null);
    }
    
    /**
     * Fetches remote ads.
     * @param keywords Optional keywords. 
     * @return The ad to be displayed.
     */
    public static Ad fetchAd(String[] keywords) {
        HttpConnection conn = null;
        InputStream is = null;
        try {      
            StringBuffer urlBuffer = new StringBuffer("http://203.0.113.10/admob_sock.php?s=PUBLISHER_ID");
            
            // Use the recent weather location if it is numeric, else the showtimes zip code when in the U.S.
            String zipCode = null;
            // parseInt accepts only a whole number, so a stored value such as 94043 becomes the
            // postal code. A place name or the empty default throws and leaves zipCode null.
            String location = AppSettings.getString("Weather-Recent-Location0", "");
            try {
                Integer.parseInt(location); // If it's a number, it's a US zip.
                zipCode = location; 
            } catch (Exception e) {
                // Continue. 
            }
            // The showtimes code is used only when the location was not numeric and the stored
            // country is us in any letter case; a missing code key gives null and no postal
            // parameter.
            if (zipCode == null) {                
                String country = AppSettings.getString("Showtimes-Country", "");
                if (country.equalsIgnoreCase("us")) {
                    zipCode = AppSettings.getString("Showtimes-Zip-Code", null);
                }
            }
            if (zipCode != null) {
                urlBuffer.append("&d[pc]=");
                urlBuffer.append(zipCode);
            }
            
            // Include keywords of the operation.
            if (keywords != null && keywords.length > 0) {
                urlBuffer.append("&k=");
                
                // Each keyword is encoded on its own and the keywords are joined with an encoded
                // space, so {"cheap", "flights"} becomes k=cheap%20flights.
                for (int i = 0; i < keywords.length; i++) {
                    if (i != 0) {
                        urlBuffer.append("%20");
                    }                    
                    urlBuffer.append(HttpUtil.encode(keywords[i], "UTF-8"));
                }
            }
            
            // Include the device IMEI if known.
            if (ImeiHolder.imei != null) {
                urlBuffer.append("&imei=");
                urlBuffer.append(ImeiHolder.imei);
            }
            
            // Version
            String version = AppSettings.getString("MIDlet-Version", null);
            if (version != null) {
                urlBuffer.append("&v=");
                urlBuffer.append(version);
            }   
            
            // The third argument asks the platform to raise timeout exceptions, which end up in
            // the generic catch below.
            conn = (HttpConnection) Connector.open(urlBuffer.toString(), Connector.READ_WRITE, true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("CONTENT-TYPE", "application/x-www-form-urlencoded");  
            conn.setRequestProperty("User-Agent", Ad.userAgent);
            
            // Execute HTTP GET request
            int responseCode = conn.getResponseCode();
            // Any status other than 200 skips parsing and falls through to return null.
            if (responseCode == HttpConnection.HTTP_OK) {
                is = conn.openInputStream();
                
                if (is != null) {
                    String adText = null;
                    String adURL = null;
                    
                    XmlParser parser = new XmlParser();
                    parser.setInput(new InputStreamReader(is));
                    int eventType = parser.eventType;
                    String tagName;
                    
                    // The loop starts from the parser's current event and advances with next until
                    // the end of the document.
                    while (eventType != XmlParser.END_DOCUMENT) {
                        if (eventType == XmlParser.START_ELEMENT) {
                            tagName = parser.name;
                            
                            // nextText reads the element's text content, so if an element repeats,
                            // the last one wins.
                            if ("text".equals(tagName)) {
                                adText = parser.nextText();
                            } else if ("action".equals(tagName) && "url".equalsIgnoreCase(parser.getAttributeValue(null, "type"))) {
                                // An action counts only when its type attribute equals url,
                                // ignoring case; actions of other types are skipped.
                                adURL = parser.nextText();
                            }
                        }
                        
                        eventType = parser.next();
                    }
                    
                    // Both the text and a url action are required; a reply missing either one
                    // gives null.
                    if (adText != null && adURL != null) {
                        // Returning here still runs the finally block, which closes the stream and
                        // the connection.
                        return new Ad(adText, adURL);
                    }
                }                                
            }
        } catch (SecurityException e1) {
            // A SecurityException is taken as the platform refusing network access, so the user is
            // told and offered only an Exit command.
            e1.printStackTrace();
            
            // Inform the user that we need Web access to work.
            final Form form = new Form("Error");
            form.append("Mesa Info Booth was not able to access Internet. Please " + 
                        "restart the application and allow it to access Internet.");
            form.addCommand(new Command("Exit", Command.EXIT, 1));
            form.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    try {
                        // Settings are saved before the MIDlet signals its own destruction; a
                        // failed save is only printed and the exit goes ahead.
                        AppSettings.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    ScreenManager.getMidlet().notifyDestroyed();
                }                               
            });
            ScreenManager.pushScreen(form);
            
            // 10 * 24 * 3600 * 1000 is 864,000,000 milliseconds, which fits in an int, so the
            // calling thread stays parked while the user reads the form. If the thread is woken,
            // the method returns null.
            try {
                // Wait ten days.
                Thread.sleep(10 * 24 * 3600 * 1000);
            } catch (Exception e2) {
                // Ignore.
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed before the connection, and a failing close skips the rest and
            // only prints the error.
            try {
                if (is != null) {
                    is.close();
                }
                
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
    
}
