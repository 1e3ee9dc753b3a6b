/*
 * Gathers many callback roles into one class, with kind choosing behaviour in create and get and
 * preset instances for the kinds used. One path finds a bound-service intent on one of two
 * packages whose signature validates, then sendEvents binds to it, waits for the binder, sends a
 * bundle of events and always unbinds. Both service methods return null at once for an instance
 * listed in CrashReporter.crashingObjects and hand any Throwable to CrashReporter.handleThrowable.
 * Two static helpers stand apart: a piecewise-linear lookup and a compare-and-set removal from a
 * shared doubly linked map.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FacadeFactory implements BitmapSource, RangeCalculator, DependencyFactory, SessionCallback, ReleaseListener, ValueProvider2, FailureListener, FlagSource, SignatureProvider, ServiceIntentProvider, EventDispatcher {

    public static Boolean cachedResult;
    public static final FacadeFactory ZERO_FACTORY = new FacadeFactory(0);
    public static final FacadeFactory ONE_FACTORY = new FacadeFactory(1);
    public static final FacadeFactory TWO_FACTORY = new FacadeFactory(2);
    public static final FacadeFactory THREE_FACTORY = new FacadeFactory(3);
    public static final FacadeFactory FOUR_FACTORY = new FacadeFactory(4);
    public static final FacadeFactory FIFTEEN_FACTORY = new FacadeFactory(15);
    public static final FacadeFactory SIXTEEN_FACTORY = new FacadeFactory(16);
    public static final FacadeFactory NINETEEN_FACTORY = new FacadeFactory(19);
    public static final FacadeFactory TWENTY_FACTORY = new FacadeFactory(20);

    /**
     * Selects the branch in create and get; kind 4 is the only special case in create, kinds 15,
     * 16 and 19 in get.
     */
    public final int kind;

    public FacadeFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Object getValue() {
        return new TreeSet<>();
    }

    @Override
    public Object loadBitmap(DrawCommands source, Continuation2 continuation) {
        // Wraps the recorded drawing commands in a RecordedPicture and renders it into a new
        // bitmap; the continuation is not used.
        return Bitmap.createBitmap(new RecordedPicture(source));
    }

    @Override
    public long getRange(RuleContext ruleContext, int index) {
        TextSource textSource = (TextSource) ruleContext.target;
        String str = textSource.content.value.text;
        // Packs the start and end of the text boundary around index, both found in the target's
        // text, into one long.
        long packed = RangePacker.pack(TextBoundaries.findStart(str, index), TextBoundaries.findEnd(str, index));
        return packed;
    }

    @Override
    public Object create(SyncStore frameRequestBuilder) {
        // Kind 4 resolves its dependency at once through get; every other kind passes a provider
        // so LazyService can resolve it later.
        switch (kind) {
            case 4:
                ServiceDependency dependency = (ServiceDependency) frameRequestBuilder.get(ServiceDependency.class);
                return new DependentService(dependency);
            default:
                return new LazyService(frameRequestBuilder.getProvider(LazyDependency.class));
        }
    }

    @Override
    public void onUpdate(UpdateInfo update) {}

    @Override
    public void release(Object objHolder) {
        // Only ImageHolder instances are released; any other object is ignored.
        if (objHolder instanceof ImageHolder) {
            ImageHolder holder = (ImageHolder) objHolder;
            holder.release();
        }
    }

    @Override
    public void onFailure(Exception exc) {
        Log.e("OptionalModuleUtils", "Failed to request modules install request", exc);
    }

    public Signature[] getSignatures(PackageManager pm, String str) throws PackageManager.NameNotFoundException {
        // Flag 64 is PackageManager.GET_SIGNATURES, so the returned PackageInfo carries the
        // signatures array.
        PackageInfo packageInfo1 = pm.getPackageInfo(str, 64);
        return packageInfo1.signatures;
    }

    public Intent findServiceIntent(Context context) {
        if (CrashReporter.crashingObjects.contains(this)) {
            return null;
        } else {
            Intent intent = null;
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent intent2 = new Intent("ReceiverService");
                    intent2.setPackage("com.facebook.katana");
                    ResolveInfo resolveInfo = pm.resolveService(intent2, 0);
                    // The first package is used only if it both exposes the service and passes
                    // signature validation; otherwise the second package is tried the same way,
                    // and null results if neither qualifies.
                    if (resolveInfo != null && SignatureValidator.validate(context, "com.facebook.katana")) {
                        intent = intent2;
                    } else {
                        Intent intent3 = new Intent("ReceiverService");
                        intent3.setPackage("com.facebook.wakizashi");
                        ResolveInfo resolveInfo2 = pm.resolveService(intent3, 0);
                        if (resolveInfo2 != null && SignatureValidator.validate(context, "com.facebook.wakizashi")) {
                            intent = intent3;
                        }
                    }
                }
            } catch (Throwable throwable) {
                CrashReporter.handleThrowable(throwable, this);
                return null;
            }
            return intent;
        }
    }

    public ServiceResult sendEvents(EventType eventType, String str, List list) {
        if (CrashReporter.crashingObjects.contains(this)) {
            return null;
        } else {
            try {
                // Stays SERVICE_NOT_AVAILABLE when no intent is found, and also when the binder is
                // still null after the wait.
                ServiceResult result = ServiceResult.SERVICE_NOT_AVAILABLE;
                Context context = SdkConfig.getApplicationContext();
                Intent intent = findServiceIntent(context);
                if (intent != null) {
                    BinderConnection connection = new BinderConnection();
                    // Flag 1 is Context.BIND_AUTO_CREATE; a failed bind returns SERVICE_ERROR
                    // without unbinding.
                    boolean bound = context.bindService(intent, connection, 1);
                    if (bound) {
                        try {
                            try {
                                ((CountDownLatch) connection.latch).await(5L, TimeUnit.SECONDS);
                                // Reads whatever binder the connection holds once the latch wait
                                // of at most five seconds ends.
                                IBinder iBinder = (IBinder) connection.binder;
                                if (iBinder != null) {
                                    EventReceiver receiver = EventReceiverStub.asInterface(iBinder);
                                    Bundle bundle = CallbackDispatcher.buildEventsBundle(eventType, str, list);
                                    if (bundle != null) {
                                        ((EventReceiverProxy) receiver).sendEvents(bundle);
                                        SdkLogger.log("Successfully sent events to the remote service: ", bundle);
                                    }
                                    // Success is reported whenever a binder was obtained, even
                                    // when the bundle was null and nothing was sent; interruption
                                    // or a RemoteException gives SERVICE_ERROR instead.
                                    result = ServiceResult.OPERATION_SUCCESS;
                                }
                            } catch (InterruptedException interruptedException) {
                                return ServiceResult.SERVICE_ERROR;
                            } catch (RemoteException remoteException) {
                                return ServiceResult.SERVICE_ERROR;
                            }
                            return result;
                        } finally {
                            // Runs on every path after a successful bind, including the early
                            // error returns, so the connection is always released.
                            context.unbindService(connection);
                        }
                    } else {
                        return ServiceResult.SERVICE_ERROR;
                    }
                } else {
                    return result;
                }
            } catch (Throwable throwable) {
                CrashReporter.handleThrowable(throwable, this);
                return null;
            }
        }
    }

    @Override
    public Object get() {
        // Kind 15 returns a freshly boxed Boolean from the feature switch, kind 16 a String and
        // kind 19 and all others a Boolean from their flags.
        switch (kind) {
            case 15: {
                FeatureSwitch featureSwitch = (FeatureSwitch) FeatureSwitchHolder.INSTANCE.supplier.value;
                boolean booleanValue = (Boolean) FeatureSwitch.ENABLED.getValue();
                return new Boolean(booleanValue);
            }
            case 16: {
                List list = FeatureFlags.ALL;
                SharedProvider.INSTANCE.get();
                return (String) ConfigFlags.VALUE.getValue();
            }
            case 19: {
                List list = FeatureFlags.ALL;
                SharedProvider.INSTANCE.get();
                Boolean b = (Boolean) ConfigFlags.ENABLED.getValue();
                return b;
            }
            default: {
                List list = FeatureFlags.ALL;
                ExperimentProvider.INSTANCE.get();
                Boolean b = (Boolean) ExperimentFlags.ENABLED.getValue();
                return b;
            }
        }
    }

    // Piecewise linear lookup on the magnitude of the value; the sign is carried over
    public static final float interpolate(float value, float[] inputs, float[] outputs) {
        float magnitude = Math.abs(value);
        float sign = Math.signum(value);
        // Requires inputs sorted ascending and outputs at least as long. With inputs {1, 3} and
        // outputs {2, 6}, value 3 is found at index 1 and gives 6, while -3 gives -6.
        int index = Arrays.binarySearch(inputs, magnitude);
        if (index >= 0) {
            return sign * outputs[index];
        }
        // Converts binarySearch's negative result to the insertion point: for value -2 the result
        // is -2, so upper 1 and lower 0.
        int upper = -(index + 1);
        int lower = upper - 1;
        // Beyond the last input the last pair's slope is extended linearly using the signed value:
        // value 5 gives 6 / 3 * 5 = 10; a last input of 0 gives 0.
        if (lower >= inputs.length - 1) {
            float lastInput = inputs[inputs.length - 1];
            float lastOutput = outputs[inputs.length - 1];
            if (lastInput == 0.0F) {
                return 0.0F;
            }
            return lastOutput / lastInput * value;
        }
        float startInput;
        float endInput;
        float startOutput;
        float endOutput;
        // Below the first input the segment starts at the origin: value 0.5 interpolates between
        // (0, 0) and (1, 2), giving 1.
        if (lower == -1) {
            endInput = inputs[0];
            endOutput = outputs[0];
            startInput = 0.0F;
            startOutput = 0.0F;
        } else {
            startInput = inputs[lower];
            endInput = inputs[upper];
            startOutput = outputs[lower];
            endOutput = outputs[upper];
        }
        // Equal endpoints give fraction 0 to avoid dividing by zero; the fraction is clamped to
        // 0..1. For value -2: (2 - 1) / (3 - 1) = 0.5, then (6 - 2) * 0.5 + 2 = 4, times sign -1
        // gives -4.
        float fraction = startInput == endInput ? 0.0F : (magnitude - startInput) / (endInput - startInput);
        return ((endOutput - startOutput) * Math.max(0.0F, Math.min(1.0F, fraction)) + startOutput) * sign;
    }

    // Unlinks the key from the shared ordered entries, retrying until the update is stored
    public static final void removeEntry(EntryKey key) {
        AtomicState current;
        LinkedEntries value;
        LinkedEntries updated;
        // Rebuilds the entries from a snapshot and retries only when compareAndSet fails; an
        // absent key leaves the value unchanged and ends the loop without writing.
        do {
            current = GlobalState.entries;
            value = (LinkedEntries) current.getValue();
            Envelope map = value.map;
            LinkNode links = (LinkNode) map.get(key);
            if (links == null) {
                updated = value;
            } else {
                Object previous = links.previous;
                Object next = links.next;
                HashNode root = map.root;
                // A null key is hashed as 0. The map is replaced only when the root changed,
                // becoming the shared EMPTY envelope when no node is left.
                HashNode newRoot = root.remove(key != null ? key.hashCode() : 0, 0, key);
                if (root != newRoot) {
                    if (newRoot == null) {
                        map = Envelope.EMPTY;
                    } else {
                        map = new Envelope(newRoot, map.size - 1);
                    }
                }
                EndMarker end = EndMarker.INSTANCE;
                // Each neighbour's links are looked up in the map after removal and relinked to
                // skip the removed key; EndMarker means there is no neighbour on that side.
                if (previous != end) {
                    LinkNode previousLinks = (LinkNode) map.get(previous);
                    map = map.put(previous, new LinkNode(previousLinks.previous, next));
                }
                if (next != end) {
                    LinkNode nextLinks = (LinkNode) map.get(next);
                    map = map.put(next, new LinkNode(previous, nextLinks.next));
                }
                // If the removed key was first, its next becomes first; if it was last, its
                // previous becomes last, and otherwise the old first and last stay.
                Object first = previous != end ? value.first : next;
                if (next != end) {
                    previous = value.last;
                }
                updated = new LinkedEntries(first, previous, map);
            }
        } while (value != updated && !current.compareAndSet(value, updated));
    }

    public static void handleEntry(FlowStep flowStep, Map.Entry entry) {
        FieldInfo key = (FieldInfo) entry.getKey();
        ValueType type = ValueType.DOUBLE;
        // Throws a NullPointerException on every call, after reading the entry's key as a
        // FieldInfo.
        throw null;
    }
}
