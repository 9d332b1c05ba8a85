/*
 * Plain holder pairing a label string with a value string.
 */
package unnamed;

public final class LabeledValue {
	public String label;
	public String value;
}
