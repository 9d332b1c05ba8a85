package unnamed;

public final class Pair {
	public String first;
	public String second;
	
	public Pair() {}
	
	public Pair(String regularPrice, String regularChange, String regularChangePercent,
			String after, String afterPercent) {
		this.first = regularChange;
		this.second = regularChangePercent;
	}
	
}
