/*
 * Handler that processes messages on a given looper; only kind 0 does any work. For message 1, it
 * lists the files in a session directory accepted by PhotoFileFilter and drops those whose derived
 * _quads.txt file already exists. It then passes the remaining absolute paths to
 * AlbumProcessor.startDetection with the session's progress callback. The duration of each step is
 * logged, and any exception from detection is recorded to Crashlytics and logged instead of
 * escaping. The session's enabled flag stays true while this work runs.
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.CollectionsKt;

public final class WorkerHandler extends Handler {
    public final int kind;

    public Object target;

    public WorkerHandler(Object lock, Looper looper, int kind) {
        super(looper);
        this.kind = kind;
        target = lock;
    }

    /**
     * Binds to the calling thread's looper with kind 1 and no target; handleMessage has no case
     * for kind 1, so its messages do nothing.
     */
    public WorkerHandler() {
        super();
        kind = 1;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (kind) {
            case 0: {
                ShotSession zoomController = (ShotSession) ((TaskHolder) target).controller;
                int i = msg.what;
                if (i == 1) {
                    // The matching reset below is reached even when detection throws, because that
                    // exception is caught; an exception during the file scan would skip the reset.
                    zoomController.enabled = true;
                    long currentTimeMillis = System.currentTimeMillis();
                    File file = (File) zoomController.camera;
                    LinkedList linkedList = new LinkedList();
                    String[] list = file.list(new PhotoFileFilter(4));
                    // list returns null when the directory cannot be read; then no names are
                    // collected and detection is still called with an empty list.
                    if (list != null) {
                        java.util.List sequence = java.util.Arrays.asList(list);
                                                Iterator iterator = sequence.iterator();
                        while (iterator.hasNext()) {
                            String str = (String) iterator.next();
                            // A name is kept only when the file derived from it with the
                            // _quads.txt suffix does not exist in the same directory.
                            File fileResolveFile = new File(file, StringUtils.replaceSuffix(str, ".jpg", "_quads.txt"));
                            if (!fileResolveFile.exists()) {
                                linkedList.add(str);
                            }
                        }
                    }
                    // collectionSizeOrDefault returns the LinkedList's own size here, because the
                    // default of 10 applies only to non-collections.
                    ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(linkedList, 10));
                    Iterator it = linkedList.iterator();
                    while (it.hasNext()) {
                        arrayList.add(new File(file, (String) it.next()).getAbsolutePath());
                    }
                    Log.d("debug", String.format("ALBUM TIME look for new shots: %d", new Object[]{Long.valueOf(System.currentTimeMillis() - currentTimeMillis)}));
                    try {
                        long currentTimeMillis2 = System.currentTimeMillis();
                        AlbumProcessor.startDetection(arrayList, (ProgressCallback) zoomController.zoomController);
                        Object[] objArr = new Object[1];
                        objArr[0] = Long.valueOf(System.currentTimeMillis() - currentTimeMillis2);
                        Log.d("debug", String.format("ALBUM TIME detect&crop: %d", objArr));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.w("AlbumProcessor", "Exception fixing album", e);
                    }
                    zoomController.enabled = false;
                } else {
                    // Any other message code is reported as a failure through ThrowHelpers.fail.
                    ThrowHelpers.fail("Received unknown message: " + i);
                }
                break;
            }
        }
    }
}
