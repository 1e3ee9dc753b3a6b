/*
 * Adds nothing to DelegatingBase and only passes the delegate to its constructor.
 */
package unnamed;

public final class ExecutorAdapter
	extends DelegatingBase
{
	public ExecutorAdapter(final Delegate delegate) {
		super(delegate);
	}
}
