package unnamed;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Worker thread that either processes queued work or idles at low priority.
 */
public final class WorkerThread extends Thread {
    /** Thread type constant */
    public final int kind;

    /**
     * Creates a worker thread for queue processing.
     */
    public WorkerThread(String name) {
        super(name);
        this.kind = 0;
    }

    /**
     * Creates a low priority worker thread.
     */
    public WorkerThread(ThreadGroup group, String name) {
        super(group, name);
        this.kind = 1;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Queue processing thread
                while (true) {
                    try {
                        // The lock is held only while choosing the next queue. Processing runs
                        // after unlock so that it does not block other threads.
                        ReentrantLock lock = WorkerQueue.lock;
                        lock.lock();
                        WorkerQueue queue;
                        try {
                            queue = QueueSource.next();
                            // Check if we should stop
                            if (queue == WorkerQueue.current) {
                                WorkerQueue.current = null;
                                return;
                            }
                        } finally {
                            lock.unlock();
                        }
                        // Process the queue if found
                        if (queue != null) {
                            queue.process();
                        }
                    } catch (InterruptedException e) {
                        // Continue processing
                    }
                }
            }
            default: {
                // Low priority thread
                android.os.Process.setThreadPriority(19);
                synchronized (this) {
                    try {
                        while (true) {
                            // wait runs in a loop so spurious wakeups are ignored; only an
                            // interrupt ends the thread.
                            wait();
                        }
                    } catch (InterruptedException e) {
                        // Stop waiting once interrupted
                    }
                }
                return;
            }
        }
    }
}
