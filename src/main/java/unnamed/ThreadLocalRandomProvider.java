/*
 * Supplies the calling thread's ThreadLocalRandom as this provider's Random. It should not be
 * shared across threads.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomBase {
    @Override
    public final Random getRandom() {
        ThreadLocalRandom tlr = ThreadLocalRandom.current();
        tlr.getClass();
        return tlr;
    }
}
