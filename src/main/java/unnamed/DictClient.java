package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * <code>DictClient</code> is a light client class which can be used to query
 * remote DICT servers.
 * <p/>
 * Typical use of this class involves creating an instance of this class, then
 * calling the {@link #define} (or {@link #match}) methods, and finally
 * calling {@link #quit}. The DICT methods DEFINE and MATCH have been
 * implemented.
 * <p/>
 * <code>DictClient</code> connects to the server when {@link #connect} is
 * called, or when {@link #define} or {@link #match} is called while not
 * connected.
 * <p/>
 * The client only has synchronous methods. You should call define() from
 * within a Runnable, not directly from your UI thread.
 *
 * @see Pair
 */
public final class DictClient {
	/**
	 * Constructs a client that will connect to the host "dict.org" port
	 * 2628.
	 */
   public DictClient() {
   	// 2628 is the standard DICT port. No connection is made until connect, define or match is
   	// called.
   	this("dict.org", 2628);
   }

	/**
	 * Constructs a client that will connect to the specified host port
	 * 2628.
	 */
   public DictClient(String host) {
       this(host, 2628);
   }

	/**
	 * Constructs a client that will connect to the specified host and
	 * <code>port</code>.
	 * <p/>
	 * The constructor only constructs an instance of the client; it does
	 * <b>not</b> actually connect to the remote server.
	 *
	 * @param host The host where a DICT server is running.
	 * @param port The port on which the DICT server listens.
	 */
   private DictClient(String host, int port) {
       this.host = host;
       this.port = port;
   }

	/**
	 * Returns <code>true</code> if this client is currently connected to
	 * the remote server; otherwise, returns <code>false</code>.
	 */
   public final boolean isConnected() {
       if (connection == null) {
           return false;
       }
       return true;
   }

	/**
	 * Connects the DICT client to the remote server. The method is
	 * blocking, synchronous, and waits for the server greeting and
	 * client identification response. Nothing happens if the client is
	 * already connected.
	 *
	 * @throws IOException     In the event of an IO communication
	 *                         error.
	 * @throws DictionaryException
	 *                         In the event that the server refuses a
	 *                         connection.
	 * @see #disconnect
	 */
   public final void connect() throws IOException, DictionaryException {
       openConnection(false);
   }

	/**
	 * Opens a connection to the remote DICT server.
	 *
	 * @param reconnect If <code>true</code>, an existing connection is
	 *     closed and opened again; otherwise an existing connection is
	 *     kept.
	 * @see #connect
	 */
   private void openConnection(boolean reconnect)
           throws IOException, DictionaryException {
       if (connection != null) {
           if (!reconnect) {
               return;
           }
           // A reconnect closes the old socket first, so a client holds at most one open
           // connection.
           disconnect();
       }
       connection = (SocketConnection) Connector.open("socket://" + host +
           ':' + port);
       try {
           InputStream inputStream = connection.openInputStream();
           // Both directions use UTF-8, so words outside ASCII are sent and read as multi-byte
           // sequences.
           reader = new InputStreamReader(inputStream, "UTF-8");
           OutputStream outputStream = connection.openOutputStream();
           writer = new OutputStreamWriter(outputStream, "UTF-8");
            
           String response = readLine();
           // The server speaks first with a greeting line, and 420 or 421 means it refuses the
           // session. substring(4) drops the three-digit code and its space, so "421 busy\r\n"
           // gives "busy\r\n".
           if (response.startsWith("420") || response.startsWith("421")) {
               // Disconnecting before the throw leaves the client unconnected, so a later call can
               // try again.
               disconnect();
               throw new DictionaryException(response.substring(4));
           }

           // Identify the client to the server.
           sendCommand("CLIENT Mesa Dict Client");
       } catch (IOException e) {
           // not connected: the next request connects again
           disconnect();
           // Only I/O failures reach this handler; the refused-greeting path has already
           // disconnected before throwing.
           throw e;
       }
    }

	/**
	 * Disconnects from the remote DICT server.
	 *
	 * @see #connect
	 */
   public final void disconnect() throws IOException {
       // The fields are nulled afterwards, so isConnected reports false and the next define or
       // match opens a new connection. Calling this while not connected does nothing.
       if (reader != null) {
           reader.close();
       }
       if (writer != null) {
           writer.close();
       }
       if (connection != null) {
           connection.close();
       }
       reader = null;
       writer = null;
       connection = null;
   }

	/**
	 * Sends a QUIT command to the remote DICT server, then disconnects
	 * from it. Nothing happens if the client is not connected.
	 */
   public final void quit() throws IOException, DictionaryException {
       if (connection != null) {
           // The QUIT response is read before the socket is closed.
           sendCommand("QUIT");
           disconnect();
       }
    }

   /**
	 * Reads the next line from the server, returning the appropriate
	 * string.
	 *
	 * @throws IOException In the case of IO communication errors.
	 */
   private String readLine() throws IOException {
       int c = 0;
       StringBuffer sb = new StringBuffer();
       char b;

       b = '\0';
       // The returned line keeps its CR LF terminator, and callers either compare against strings
       // such as ".\r\n" or trim it. A lone LF does not end a line.
       while ((c = reader.read()) != -1) {
           b = (char)c;
           sb.append(b);
           // A line ends with CR LF.
           if (b == '\n' && sb.length() > 1 && sb.charAt(sb.length() - 2) == '\r') {
               break;
           }
       }
       // End of stream with nothing read is an error. A partial line cut off by end of stream is
       // returned as is.
       if (c == -1 && sb.length() == 0) {
           throw new IOException("The server closed the connection.");
       }
       // Undo the doubling of a leading period.
       if (sb.length() > 1 && sb.charAt(0) == '.' && sb.charAt(1) == '.') {
           // "..text\r\n" becomes ".text\r\n", while the terminator ".\r\n" is left alone because
           // its second character is CR.
           sb.delete(0, 1);
       }
       return sb.toString();
    }

   /**
	 * Reads a command response from the server. The returning array has
	 * one row per response line.
	 *
	 * @throws IOException In case of IO errors.
	 */
   private String[] readResponse() throws IOException {
       Vector response = new Vector();
       String line = readLine();
       response.addElement(line);
       // A status code starting with 1 announces a text body, so lines are read until the closing
       // "250 ok" status. If that status never comes, the loop runs until the stream ends and
       // readLine throws.
       if (line.startsWith("1")) {
           String lineBuffer;
           do {
               lineBuffer = readLine();
               response.addElement(lineBuffer);

               // Multi-line responses end with a "250 ok" line.
           } while (!lineBuffer.startsWith("250 ok"));
       }
       // The array is never empty; element 0 is always the status line.
       String[] array = new String[response.size()];
       for (int i = 0; i < response.size(); i++) {
           array[i] = (String)response.elementAt(i);
       }
       return array;
   }

   /**
	 * Sends a raw command to the remote DICT server.
	 *
	 * @param command The raw command to send to the server; it is trimmed
	 *     and terminated with CR LF.
	 * @return The full response of the raw command. Note that the
	 *     response is an array of lines. The first line is always
	 *     present; if the response is multi-line, then subsequent
	 *     lines appear as elements in the array.
	 * @throws IOException         In case of IO errors communicating with
	 *                             the DICT server.
	 * @throws DictionaryException In case of DICT errors.
	 */
   private synchronized String[] sendCommand(String command)
           throws IOException, DictionaryException {
       // Being synchronized keeps one thread's command together with its whole response, so no
       // caller reads another's reply.
       writer.write(command.trim() + "\r\n");
       writer.flush();
       return readResponse();
    }

	/**
	 * The DEFINE command is used to obtain definitions of a word from one
	 * or more dictionaries.
	 * <p/>
	 * Each definition starts with a 151 header line, and ends with
	 * a period (".") line.
	 *
	 * @param word     The word to look up.
	 * @param database The dictionary database to search.
	 * @return The result, or <code>null</code> if no results are found.
	 * @throws DictionaryException If the server reports an invalid
	 *     database (550).
	 */
   public final Pair[] define(String word, String database)
           throws IOException, DictionaryException {
       if (connection == null) {
           // A refused greeting surfaces here as a DictionaryException before any command is sent.
           connect();
       }

       // The word is quoted so a multi-word phrase stays one argument. The database name is sent
       // unquoted.
       String[] response = sendCommand("DEFINE " + database + " \"" + word +
           "\"");
       if (response[0].startsWith("550")) {
           throw new DictionaryException(response[0]);
       } else if (response[0].startsWith("552")) {
           return null;
       }

       /*
        * A response looks like:
        * 150 1 definitions retrieved
        * 151 "word" db "Database description"
        * Definition text.
        * .
        * 250 ok
        */
       if (response[0].startsWith("150")) {

           // The status line holds the number of definitions.
           Pair[] result = new Pair[Integer.parseInt
               (response[0].substring
                    (4, response[0].indexOf(' ', 4)))];
           // For "150 3 definitions retrieved" the count is 3, giving three slots. k advances once
           // per closing "." line, so slots stay null if fewer bodies arrive.
           int k = 0;
           StringBuffer stringBuffer = new StringBuffer();
           for (int i = 1; i < response.length; i++) {

               // A 151 line starts a definition; keep the database
               // description that follows the third quote.
               String responseString;
               if (response[i].startsWith("151")) {
                   Pair pair = new Pair();
                   int l = 0;
                   // In 151 "word" db "Database description" the third quote opens the description
                   // and the last quote closes it, giving Database description.
                   for (int j = 0; j < 3; j++) {
                       l = response[i].indexOf('"', l + 1);
                   }
                   pair.second = response[i].substring(l + 1,
                       response[i].lastIndexOf('"'));
                   result[k] = pair;
               } else if (response[i].equals(".\r\n")) {
                   /* End of a definition; store its text. */
                   result[k++].first = stringBuffer.toString();
                   stringBuffer = new StringBuffer();
               } else if (response[i].startsWith("250")) {
                   return result;
               } else {
                   // Body lines are trimmed, which also removes CR LF, and joined with single
                   // spaces. A blank line becomes one line break, never at the start and never
                   // doubled.
                   responseString = response[i].trim();
                   if (responseString.length() > 0) {
                       stringBuffer.append(responseString);
                       stringBuffer.append(' ');
                   } else if (stringBuffer.length() > 0 &&
                              stringBuffer.charAt(stringBuffer.length() - 1) !=
                                  '\n') {
                       stringBuffer.append('\n');
                   }
               }
           }
           return result;
       }
       // Any other status code returns null rather than throwing.
       return null;
    }

   /**
	 * The MATCH command is used to obtain valid word matches given a
	 * word and a lookup strategy.
	 * <p/>
	 * 152 lines have two fields: database and header word. This
	 * implementation only returns the header words, without quotes and
	 * without duplicates.
	 *
	 * @param word     The word to look up.
	 * @param strategy The strategy chosen to match the word.
	 * @param database The dictionary database to search.
	 * @return The result, or <code>null</code> if no results are found.
	 * @throws DictionaryException If the server reports an invalid
	 *     database (550) or strategy (551).
	 * @see #define
	 */
   public final String[] match(String word, String strategy, String database)
           throws IOException, DictionaryException {
       if (connection == null) {
           connect();
       }

       // Strategy and database are sent as bare tokens; only the word is quoted.
       String[] response = sendCommand("MATCH " + database + " " + strategy +
           " \"" + word + "\"");
       if (response[0].startsWith("550")) {
           /* Invalid database. */
           throw new DictionaryException(response[0]);
       } else if (response[0].startsWith("551")) {
           /* The strategy is invalid. */
           throw new DictionaryException(response[0]);
       } else if (response[0].startsWith("552")) {
           /* No words matched the word. */
           return null;
       }

       /*
        * A response looks like:
        * 152 2 matches found
        * db "word"
        * db "words"
        * .
        * 250 ok
        */
       if (response[0].startsWith("152")) {

           // The status line holds the number of matches; the hashtable
           // drops duplicate words.
           int count = Integer.parseInt
               (response[0].substring(4, response[0].indexOf(' ', 4)));
           Hashtable hashtable = new Hashtable();
           // The line db "words" keeps "words", with its quotes and CR LF, after the first space.
           // The same word found in two databases gives the same key and appears once.
           for (int i = 0; i < count; i++) {
               String key = response[i + 1].
                    substring(response[i + 1].indexOf(' ') + 1);
               hashtable.put(key, key);
           }
           int i = 0;
           String[] result = new String[hashtable.size()];
           for (Enumeration k = hashtable.keys(); k.hasMoreElements(); i++) {
               // Quotes become spaces and trim removes them along with CR LF, so "words" comes out
               // as words. The order follows the hashtable, not the server's listing.
               result[i] = ((String)k.nextElement()).replace('"', ' ').trim();
           }
           return result;
       }
       return null;
    }

	/** The hostname of the remote DICT server. */
   private String host;

	/** The remote port number that this client connects to. */
   private int port;

	/** The socket connection to the remote DICT server. */
   private SocketConnection connection;

	/** The DICT server response stream. */
   private InputStreamReader reader;

	/** The DICT client request stream. */
   private OutputStreamWriter writer;
}
