/*
 * Checked exception raised by the dictionary lookups, with an optional message.
 */
package unnamed;

public final class DictionaryException extends Exception {
	public DictionaryException() {
		super();
	}
	
	public DictionaryException(String message) {
		super(message);
	}

}
