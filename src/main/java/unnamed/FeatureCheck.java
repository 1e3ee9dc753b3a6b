/*
 * Base feature check whose two default methods both answer false.
 */
package unnamed;

public abstract class FeatureCheck {

	public boolean isSupported() {
		return false;
	}

	public boolean isSupportedFor(int[] platformCodes) {
		return false;
	}

}
