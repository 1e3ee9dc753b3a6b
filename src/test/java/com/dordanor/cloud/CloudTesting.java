package com.dordanor.cloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/** Waiting helpers: background work of the cloud code posts to the main looper, which the test thread runs. */
final class CloudTesting {
    interface Work {
        Object run() throws Exception;
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs work on a thread of its own (network calls are not made on the main thread) and returns its result or exception. */
    static Object inBackground(Work work) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                result.set(work.run());
            } catch (Exception e) {
                result.set(e);
            }
        }).start();
        waitFor(() -> result.get() != null, 30000);
        return result.get();
    }

    static void write(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        Files.write(new File(folder, name).toPath(), text.getBytes("UTF-8"));
    }
}
