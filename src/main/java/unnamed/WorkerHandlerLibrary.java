/*
 * A Handler that acts on one target object chosen at construction, and kind picks how each message
 * on the given looper is read. Kind 1 treats target as a weak reference to a dialog, kind 2 as a
 * codec wrapper, kind 3 as an animated drawable, and any other kind as an action dispatcher that
 * delivers queued broadcasts. Senders must put the matching object in msg.obj for each message
 * code, since every branch casts it without checking.
 */
package unnamed;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * WorkerHandler's kinds 1 (dialog button messages), 2 (MediaCodec callbacks) and 3 (animated image
 * frames): library code, kept here unchanged, out of the build.
 */
public final class WorkerHandlerLibrary extends Handler {
    public final int kind;

    /**
     * Stays as passed in; its type must match kind, or the cast in handleMessage throws.
     */
    public Object target;

    public WorkerHandlerLibrary(Object lock, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        target = lock;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (kind) {
            case 1: {
                int i5 = msg.what;
                // These codes are DialogInterface's BUTTON_NEUTRAL, BUTTON_NEGATIVE and
                // BUTTON_POSITIVE; the listener gets null as the dialog if the weak reference has
                // been cleared.
                if (i5 == -3 || i5 == -2 || i5 == -1) {
                    ((DialogInterface.OnClickListener) msg.obj).onClick((DialogInterface) ((WeakReference) target).get(), msg.what);
                } else if (i5 == 1) {
                    ((DialogInterface) msg.obj).dismiss();
                }
                break;
            }
            case 2: {
                CodecWrapper codecWrapper = (CodecWrapper) target;
                int i6 = msg.what;
                BufferInfo bufferInfo = null;
                // Code 1 queues a filled input buffer at offset 0. A failure is not thrown here;
                // it is stored in pendingException for the codec's owner to pick up.
                if (i6 == 1) {
                    bufferInfo = (BufferInfo) msg.obj;
                    int i7 = bufferInfo.index;
                    int i8 = bufferInfo.size;
                    long j = bufferInfo.presentationTimeUs;
                    int i9 = bufferInfo.flags;
                    try {
                        codecWrapper.codec.queueInputBuffer(i7, 0, i8, j, i9);
                    } catch (RuntimeException e2) {
                        // Only the first error is kept
                        AtomicReference pendingException = codecWrapper.pendingException;
                        while (!pendingException.compareAndSet(null, e2) && pendingException.get() == null) {
                        }
                    }
                } else if (i6 == 2) {
                    bufferInfo = (BufferInfo) msg.obj;
                    int i10 = bufferInfo.index;
                    MediaCodec.CryptoInfo cryptoInfo = bufferInfo.cryptoInfo;
                    long j2 = bufferInfo.presentationTimeUs;
                    int i11 = bufferInfo.flags;
                    try {
                        // Secure queueing holds the lock shared by all wrappers, so only one
                        // secure queue call runs at a time.
                        synchronized (CodecWrapper.QUEUE_LOCK) {
                            codecWrapper.codec.queueSecureInputBuffer(i10, 0, cryptoInfo, j2, i11);
                        }
                    } catch (RuntimeException e3) {
                        AtomicReference pendingException = codecWrapper.pendingException;
                        while (!pendingException.compareAndSet(null, e3) && pendingException.get() == null) {
                        }
                    }
                } else if (i6 == 3) {
                    // Code 3 opens the wrapper's condition, waking whoever blocks on it.
                    codecWrapper.condition.open();
                } else if (i6 != 4) {
                    // Any code other than 1 to 4 is stored as an error whose message is the code,
                    // so what = 7 gives an IllegalStateException with message "7".
                    AtomicReference pendingException = codecWrapper.pendingException;
                    IllegalStateException error = new IllegalStateException(String.valueOf(i6));
                    while (!pendingException.compareAndSet(null, error) && pendingException.get() == null) {
                    }
                } else {
                    Bundle bundle = (Bundle) msg.obj;
                    try {
                        codecWrapper.codec.setParameters(bundle);
                    } catch (RuntimeException e4) {
                        AtomicReference pendingException = codecWrapper.pendingException;
                        while (!pendingException.compareAndSet(null, e4) && pendingException.get() == null) {
                        }
                    }
                }
                // Only codes 1 and 2 set bufferInfo. After use it goes back to the shared pool,
                // locked around the add.
                if (bufferInfo != null) {
                    ArrayDeque arrayDeque = CodecWrapper.PARAMS_POOL;
                    synchronized (arrayDeque) {
                        arrayDeque.add(bufferInfo);
                    }
                    return;
                }
                return;
            }
            case 3: {
                AnimatedBitmapDrawable animatedBitmapDrawable = (AnimatedBitmapDrawable) target;
                HashSet hashSet = animatedBitmapDrawable.listeners;
                int i12 = msg.what;
                if (i12 == 1) {
                    // The loops run over a copy of the listener set, so a listener that adds or
                    // removes listeners during its callback does not change the set being
                    // iterated.
                    ArrayList arrayList2 = new ArrayList(hashSet);
                    int size = arrayList2.size();
                    for (int i13 = 0; i13 < size; i13++) {
                        ((Listener) arrayList2.get(i13)).onAnimationStart(animatedBitmapDrawable);
                    }
                    return;
                }
                // Code 2 reports the end; other codes are ignored.
                if (i12 != 2) {
                    return;
                }
                ArrayList arrayList3 = new ArrayList(hashSet);
                int size2 = arrayList3.size();
                for (int i14 = 0; i14 < size2; i14++) {
                    ((Listener) arrayList3.get(i14)).onAnimationEnd(animatedBitmapDrawable);
                }
                return;
            }
            default: {
                if (msg.what == 1) {
                    ActionDispatcher actionDispatcher = (ActionDispatcher) target;
                    // Drains the pending list under the receivers lock, then delivers outside it.
                    // It loops because broadcasts queued during delivery must also be sent, and it
                    // returns only once the list is found empty.
                    while (true) {
                        int size3;
                        ClientKey[] clientKeyArr;
                        synchronized (((HashMap) actionDispatcher.receivers)) {
                            size3 = ((ArrayList) actionDispatcher.pendingBroadcasts).size();
                            if (size3 <= 0) {
                                return;
                            }
                            // Copying then clearing keeps each record from being delivered twice.
                            clientKeyArr = new ClientKey[size3];
                            ((ArrayList) actionDispatcher.pendingBroadcasts).toArray(clientKeyArr);
                            ((ArrayList) actionDispatcher.pendingBroadcasts).clear();
                        }
                        for (int i15 = 0; i15 < size3; i15++) {
                            ClientKey record = clientKeyArr[i15];
                            // Each record pairs an Intent (first) with the list of registrations
                            // it goes to (second).
                            int size4 = ((ArrayList) record.second).size();
                            for (int i16 = 0; i16 < size4; i16++) {
                                ReceiverRegistration receiverRegistration = (ReceiverRegistration) ((ArrayList) record.second).get(i16);
                                // Registrations marked dead are skipped rather than removed from
                                // the list.
                                if (!receiverRegistration.dead) {
                                    receiverRegistration.receiver.onReceive((Context) actionDispatcher.appContext, (Intent) record.first);
                                }
                            }
                        }
                    }
                } else {
                    // Codes other than 1 fall through to Handler's default handling.
                    super.handleMessage(msg);
                    return;
                }
            }
        }
    }
}
