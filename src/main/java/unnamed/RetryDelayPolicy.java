/*
 * Decides whether a failed attempt is retried and how long to wait, going by the throwable inside
 * each RetryRequest. Mode 1 answers everything through its BackoffTimerSource. Mode 0 holds a mode
 * 1 policy and reaches through it to the same kind of source, so both modes share one delay and
 * one retry count.
 */
package unnamed;

import androidx.camera.core.impl.CameraValidator$CameraIdListIncorrectException;

/**
 * Mode 1 delegates to a {@link BackoffTimerSource}. Mode 0 wraps a mode 1 policy and returns
 * ABORT instead of FAILURE when retries run out while some cameras were found.
 */
public final class RetryDelayPolicy implements TimerSource {
    public final int mode;
    public final TimerSource delegate;

    public RetryDelayPolicy(long delayInMillis, int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                delegate = new BackoffTimerSource(delayInMillis, new FixedLongSource(delayInMillis));
                return;
            default:
                // Any mode other than 1 builds a mode 1 policy with the same delay, which is why
                // mode 0 can cast its delegate twice to reach the BackoffTimerSource.
                delegate = new RetryDelayPolicy(delayInMillis, 1);
                return;
        }
    }

    @Override
    public RetryResult createRequest(@androidx.annotation.NonNull RetryRequest throwable) {
        switch (mode) {
            case 0: {
                RetryResult result;
                // The inner source is asked first; only when it reports no success is the
                // throwable examined.
                if (((BackoffTimerSource) ((RetryDelayPolicy) delegate).delegate).createRequest(throwable).success) {
                    result = RetryResult.SUCCESS;
                } else {
                    Throwable wrappedThrowable = (Throwable) throwable.throwable;
                    if (wrappedThrowable instanceof CameraValidator$CameraIdListIncorrectException) {
                        // The warning is logged for every CameraIdListIncorrectException, even
                        // when the a check below then falls through to FAILURE.
                        Logger3.warn("CameraX", "The device might underreport the amount of the cameras. Finish the initialize task since" +
                                " we are already reaching the maximum number of retries.");
                        // ABORT is returned only when a is positive; zero or a negative value
                        // gives FAILURE like any other throwable.
                        if (((CameraValidator$CameraIdListIncorrectException) wrappedThrowable).a > 0) {
                            return RetryResult.ABORT;
                        }
                    }

                    result = RetryResult.FAILURE;
                }

                return result;
            }
            default:
                return ((BackoffTimerSource) delegate).createRequest(throwable);
        }
    }

    @Override
    public long getTimeMillis() {
        switch (mode) {
            case 0:
                // Mode 0 reports the delay of the innermost BackoffTimerSource, so both modes read
                // the same value for the same delay.
                return ((BackoffTimerSource) ((RetryDelayPolicy) delegate).delegate).timeMillis;
            default:
                return ((BackoffTimerSource) delegate).timeMillis;
        }
    }
}
