/*
 * Carries a non-null Throwable and rejects null with NullPointerException; FAILURE is a shared
 * instance whose cause is a FailureCause with a fixed message.
 */
package unnamed;

public final class Failure {
	public static final Failure FAILURE = new Failure(new FailureCause("Failure occurred while trying to finish a future.", 0));
	public final Throwable exception;

	public Failure(final Throwable thrown) {
		boolean enabled = Diagnostics.enabled;
		if (thrown == null) {
			throw null;
		}
		this.exception = (thrown);
	}
}
