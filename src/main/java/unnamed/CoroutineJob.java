/*
 * Declares a job that can be cancelled and whose elements can be polled, iterated or received
 * through callbacks. Key exposes the shared CoroutineJobFactory instance.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface CoroutineJob extends ChannelBase {
    public static final CoroutineJobFactory Key = CoroutineJobFactory.INSTANCE;

    void cancel(CancellationException cancellationException);

    PublishFormBinding receiveBinding();

    PublishFormBinding receiveResultBinding();

    ElementIterator iterator();

    Object poll();

    Object receive(SuspendCallback callback);

    Object receiveResult(ResultCallback callback);
}
