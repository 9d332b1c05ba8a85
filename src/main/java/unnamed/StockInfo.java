/*
 * Mutable record with public fields. Both constructors leave the string fields null and give the
 * four Vector fields fresh empty vectors, so callers can add to them without null checks.
 */
package unnamed;

import java.util.Vector;

public final class StockInfo {
	public String title;
	public String link;
	public String description;
	public String published;
	public Vector enclosures;
	public Vector comments;
	public Vector images;
	public Vector media;
	public String updated;
	public String subtitle;
	public String content;
	
	public StockInfo() {
		this(null, null, null);
	}
	
	private StockInfo(String title, String link, String description) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.enclosures = new Vector();
		this.comments = new Vector();
		this.images = new Vector();
		this.media = new Vector();
	}
	
}
