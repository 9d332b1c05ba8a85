/*
 * Two-string holder; the five-argument constructor stores body as first and header as second.
 */
package unnamed;

public final class Pair {
	public String first;
	public String second;
	
	public Pair() {}
	
	public Pair(String word, String body, String header,
			String audio, String pronunciation) {
		this.first = body;
		this.second = header;
	}
	
}
