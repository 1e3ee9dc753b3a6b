/*
 * Holds a suspending routine's state for Resumer. The fields keep its values across suspensions,
 * and invokeSuspend stores the result and hands this object back to owner.resume.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class SuspendResumeContinuation extends ContinuationBase {
	public Object firstValue;
	public Object secondValue;
	public SuspendState state;
	public SpilledLocal spilledLocal;
	public Iterator iterator;
	public Map map;
	public Map pending;
	public int label;
	public final Resumer owner;
	public SuspendResumeContinuation(Resumer stateHolder, ContinuationBase completion) {
		super(completion);
		this.owner = stateHolder;
	}

	@Override
	public final Object invokeSuspend(Object result) {
		this.firstValue = result;
		// The top bit is set without clearing the low bits, and resume receives this object and
		// reads label itself.
		this.label |= 0x80000000;
		return owner.resume(this);
	}
}
