package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP GET helpers over the MIDP Connector, and URL encoding.
 */
public final class HttpUtil {
	/** The open connection of each stream handed out. */
	private static Hashtable connections = new Hashtable();

	private HttpUtil() {
	}

	public static InputStream open(String url) throws IOException {
		return open(url, null);
	}

	/**
	 * Opens the body of a GET request.
	 *
	 * @param url The URL.
	 * @param userAgent The User-Agent to send, or null for the ads' one.
	 * @return The body, or null when the reply isn't HTTP 200.
	 */
	public static InputStream open(String url, String userAgent) throws IOException {
		HttpConnection conn = (HttpConnection) Connector.open(url);
		try {
			conn.setRequestMethod(HttpConnection.GET);
			conn.setRequestProperty("User-Agent", userAgent != null ? userAgent : Ad.userAgent);
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) {
				conn.close();
				return null;
			}
			InputStream in = conn.openInputStream();
			connections.put(in, conn);
			return in;
		} catch (IOException e) {
			conn.close();
			throw e;
		}
	}

	/** Closes a stream from open and its connection; accepts null. */
	public static void close(InputStream in) throws IOException {
		if (in == null) return;
		HttpConnection conn = (HttpConnection) connections.remove(in);
		try {
			in.close();
		} finally {
			if (conn != null) conn.close();
		}
	}

	public static String encode(String s) throws IOException {
		return encode(s, "UTF-8");
	}

	/** URL-encodes the bytes of the string in the given charset. */
	public static String encode(String s, String charset) throws IOException {
		byte[] bytes = s.getBytes(charset);
		StringBuffer sb = new StringBuffer(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '*') {
				sb.append((char) b);
			} else if (b == ' ') {
				sb.append('+');
			} else {
				sb.append('%');
				sb.append("0123456789ABCDEF".charAt(b >> 4));
				sb.append("0123456789ABCDEF".charAt(b & 0xf));
			}
		}
		return sb.toString();
	}
}
