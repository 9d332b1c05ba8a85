/*
 * Mutable name and value pair with public fields and no behaviour.
 */
package unnamed;

public final class KeyValue {
	public String name;
	public String value;
	
}
