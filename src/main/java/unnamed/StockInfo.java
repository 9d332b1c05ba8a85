package unnamed;

import java.util.Vector;

public final class StockInfo {
	public String name;
	public String symbol;
	public String exchange;
	public String currency;
	public Vector prices;
	public Vector highs;
	public Vector lows;
	public Vector volumes;
	public String sector;
	public String industry;
	public String website;
	
	public StockInfo() {
		this(null, null, null);
	}
	
	private StockInfo(String name, String symbol, String exchange) {
		this.name = name;
		this.symbol = symbol;
		this.exchange = exchange;
		this.prices = new Vector();
		this.highs = new Vector();
		this.lows = new Vector();
		this.volumes = new Vector();
	}
	
}
