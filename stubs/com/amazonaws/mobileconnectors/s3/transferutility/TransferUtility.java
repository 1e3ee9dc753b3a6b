// Stand-in for the AWS SDK's TransferUtility: uploads and downloads run on a thread pool through the S3
// client; records are kept in memory until deleted, listeners are called on the main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final AmazonS3Client s3;
    private final Context context;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, TransferObserver> records = new LinkedHashMap<Integer, TransferObserver>();
    private final Map<Integer, Future<?>> running = new LinkedHashMap<Integer, Future<?>>();

    TransferUtility(AmazonS3Client s3, Context context, TransferUtilityOptions options) {
        this.s3 = s3;
        this.context = context;
        this.executor = Executors.newFixedThreadPool(options.getTransferThreadPoolSize(), runnable -> {
            Thread thread = new Thread(runnable, "TransferUtility");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private AmazonS3Client s3;
        private Context context;
        private TransferUtilityOptions options;

        public Builder s3Client(AmazonS3Client s3) {
            this.s3 = s3;
            return this;
        }

        public Builder context(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder transferUtilityOptions(TransferUtilityOptions options) {
            this.options = options;
            return this;
        }

        public TransferUtility build() {
            if (s3 == null) {
                throw new IllegalArgumentException("AmazonS3 client is required please set using .s3Client(yourClient)");
            }
            if (context == null) {
                throw new IllegalArgumentException("Context is required please set using .context(applicationContext)");
            }
            return new TransferUtility(s3, context, options == null ? new TransferUtilityOptions() : options);
        }
    }

    public TransferObserver upload(String bucket, String key, File file, ObjectMetadata metadata) {
        // Unlike the AWS SDK, which throws IllegalArgumentException for a missing file or a
        // directory, this stub accepts it: length() gives 0 for a missing file and the put later
        // fails, so the record ends FAILED.
        TransferObserver observer = add(TransferType.UPLOAD, bucket, key, file);
        observer.bytesTotal = file.length();
        submit(observer, () -> {
            try (InputStream in = new FileInputStream(file)) {
                // The whole file goes out in one putObject call; the AWS SDK splits large files
                // into a multipart upload.
                s3.putObject(bucket, key, in, metadata);
            }
        });
        return observer;
    }

    public TransferObserver download(String bucket, String key, File file, TransferListener listener) {
        TransferObserver observer = add(TransferType.DOWNLOAD, bucket, key, file);
        observer.setTransferListener(listener);
        submit(observer, () -> s3.getObject(new GetObjectRequest(bucket, key), file));
        return observer;
    }

    public List<TransferObserver> getTransfersWithType(TransferType type) {
        List<TransferObserver> list = new ArrayList<TransferObserver>();
        synchronized (records) {
            for (TransferObserver observer : records.values()) {
                if (type.matches(observer.getType())) {
                    list.add(observer);
                }
            }
        }
        return list;
    }

    public List<TransferObserver> getTransfersWithTypeAndState(TransferType type, TransferState[] states) {
        List<TransferObserver> list = new ArrayList<TransferObserver>();
        List<TransferState> wanted = Arrays.asList(states);
        for (TransferObserver observer : getTransfersWithType(type)) {
            if (wanted.contains(observer.state)) {
                list.add(observer);
            }
        }
        return list;
    }

    public List<TransferObserver> getTransfersWithTypeAndState(TransferType type, TransferState state) {
        return getTransfersWithTypeAndState(type, new TransferState[]{state});
    }

    public void cancelAllWithType(TransferType type) {
        for (TransferObserver observer : getTransfersWithType(type)) {
            cancel(observer.getId());
        }
    }

    public boolean cancel(int id) {
        TransferObserver observer;
        Future<?> future;
        synchronized (records) {
            observer = records.get(id);
            future = running.remove(id);
        }
        if (observer == null) {
            return false;
        }
        if (future != null) {
            future.cancel(true);
        }
        if (observer.state == TransferState.WAITING || observer.state == TransferState.IN_PROGRESS
                || observer.state == TransferState.RESUMED_WAITING || observer.state == TransferState.WAITING_FOR_NETWORK) {
            setState(observer, TransferState.CANCELED);
        }
        return true;
    }

    public boolean deleteTransferRecord(int id) {
        cancel(id);
        synchronized (records) {
            return records.remove(id) != null;
        }
    }

    private TransferObserver add(TransferType type, String bucket, String key, File file) {
        TransferObserver observer = new TransferObserver(nextId.getAndIncrement(), type, bucket, key, file);
        synchronized (records) {
            records.put(observer.getId(), observer);
        }
        return observer;
    }

    private interface Work {
        void run() throws Exception;
    }

    private void submit(TransferObserver observer, Work work) {
        Future<?> future = executor.submit(() -> {
            if (observer.state != TransferState.WAITING) {
                return;
            }
            setState(observer, TransferState.IN_PROGRESS);
            try {
                work.run();
                if (observer.state != TransferState.IN_PROGRESS) {
                    return;
                }
                observer.bytesTotal = observer.getFile().length();
                observer.bytesTransferred = observer.bytesTotal;
                // Progress is reported only once, after the work has finished, with both counts
                // equal to the file length; the AWS SDK reports progress as the bytes move.
                progress(observer);
                setState(observer, TransferState.COMPLETED);
            } catch (Exception e) {
                if (observer.state != TransferState.IN_PROGRESS) {
                    return;
                }
                mainHandler.post(() -> {
                    TransferListener listener = observer.listener;
                    if (listener != null) {
                        listener.onError(observer.getId(), e);
                    }
                });
                setState(observer, TransferState.FAILED);
            } finally {
                synchronized (records) {
                    running.remove(observer.getId());
                }
            }
        });
        synchronized (records) {
            if (observer.state == TransferState.WAITING) {
                running.put(observer.getId(), future);
            }
        }
    }

    private void progress(TransferObserver observer) {
        long current = observer.bytesTransferred;
        long total = observer.bytesTotal;
        mainHandler.post(() -> {
            TransferListener listener = observer.listener;
            if (listener != null) {
                listener.onProgressChanged(observer.getId(), current, total);
            }
        });
    }

    private void setState(TransferObserver observer, TransferState state) {
        observer.state = state;
        // The listener is read when the callback runs, so one set right after upload() still hears it.
        mainHandler.post(() -> {
            TransferListener listener = observer.listener;
            if (listener != null) {
                listener.onStateChanged(observer.getId(), state);
            }
        });
    }
}
