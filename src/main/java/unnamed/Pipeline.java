/*
 * Sends serialized events through a transport layer, in two shapes chosen by kind. Kind 1 wraps a
 * lazily built event transport. Any other kind holds a list with one kind-1 child, and for kind 0
 * dispatch forwards each event to every child, which schedules it on its transport with a priority
 * taken from the event's importance.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public final class Pipeline {
    public final int kind;
    public final Object delegate;

    public Pipeline(Context context, LoggerOptions options, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                CctTarget destination = CctTarget.instance;
                TransportRuntimeHolder.initialize(context);
                TransportRuntimeHolder runtime = TransportRuntimeHolder.getInstance();
                TransportCreator transportCreator = runtime.newFactory(destination);
                if (CctTarget.supportedEncodings.contains(new EncodingName("json"))) {
                    new LazyValue(new TransportSupplier(transportCreator, 2));
                }
                // The transport is wrapped in a LazyValue, so it is created on the first dispatch
                // rather than at construction.
                this.delegate = new LazyValue(new TransportSupplier(transportCreator, 3));
                break;
            default:
                // Each composite pipeline built here holds exactly one kind-1 child, so the
                // recursive dispatch below goes only one level deep.
                ArrayList tempDelegate = new ArrayList();
                this.delegate = tempDelegate;
                tempDelegate.add(new Pipeline(context, options, 1));
        }
    }

    public final void dispatch(AdapterHolder adapterHolder) {
        switch (this.kind) {
            case 0:
                ArrayList pipelines = (ArrayList) this.delegate;
                Iterator iterator = pipelines.iterator();
                while (iterator.hasNext()) {
                    ((Pipeline) iterator.next()).dispatch(adapterHolder);
                }
                return;
            default:
        }
        // Only kind 1 reaches this point, and get() builds the transport on first use.
        EventTransport transport = (EventTransport) ((LazyValue) this.delegate).get();
        TransportEvent event;
        // Events with a non-zero importance are sent with default priority
        if (adapterHolder.importance != 0) {
            byte[] payload = adapterHolder.toByteArray();
            event = new TransportEvent(payload, EventPriority.DEFAULT, null);
        } else {
            byte[] payload = adapterHolder.toByteArray();
            event = new TransportEvent(payload, EventPriority.VERY_LOW, null);
        }
        ScheduleCallback callback = new ScheduleCallback(14);
        transport.schedule(event, callback);
    }
}
