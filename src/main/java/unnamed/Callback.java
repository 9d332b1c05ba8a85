/*
 * Single-method callback that callers implement to run an action on demand.
 */
package unnamed;

public interface Callback {
	public void execute();
}
