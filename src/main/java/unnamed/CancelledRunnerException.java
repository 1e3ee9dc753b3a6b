/*
 * Signals a cancellation while carrying the FlowStep it concerns, exposed through the public
 * runner field.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class CancelledRunnerException extends CancellationException {
  public final FlowStep runner;

  public CancelledRunnerException(FlowStep flowStep) {
    super("Cancelled isolated runner");
    this.runner = flowStep;
  }
}
