/*
 * Background task that fetches a URL's whole body into memory, writes it to a target file and, on
 * success, hands that file to a callback. doInBackground delegates to download, and download's
 * Boolean result flows into onPostExecute, which fires the callback only for TRUE. Each stage
 * first checks CrashReporter.disabledObjects and passes any throwable to CrashReporter instead of
 * letting it escape.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloadTask extends AsyncTask {

    public final String url;
    public final FileConsumer callback;
    public final File target;

    public FileDownloadTask(String url, File target, FileConsumer callback) {
        super();
        url.getClass();
        this.url = url;
        this.target = target;
        this.callback = callback;
    }

    /**
     * Returns TRUE once the file is written and FALSE for any Exception. It returns null when the
     * task is disabled or when a non-Exception throwable was reported.
     */
    public final Boolean download(String... params) {
        if (CrashReporter.disabledObjects.contains(this)) {
            return null;
        }
        try {
            params.getClass();
            try {
                URL endpoint = new URL(url);
                URLConnection connection = endpoint.openConnection();
                // The connection gives -1 when the server sends no length, and that value picks
                // the reading strategy below.
                int length = connection.getContentLength();
                DataInputStream dataStream = new DataInputStream(endpoint.openStream());
                byte[] buffer;
                try {
                    // A known length, say 1200, reads exactly 1200 bytes and fails with
                    // EOFException if the stream ends early. An unknown length reads 8192-byte
                    // chunks until end of stream.
                    if (length >= 0) {
                        buffer = new byte[length];
                        dataStream.readFully(buffer);
                    } else {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        int count;
                        while ((count = dataStream.read(chunk)) != -1) {
                            bytes.write(chunk, 0, count);
                        }
                        buffer = bytes.toByteArray();
                    }
                } finally {
                    dataStream.close();
                }
                // The target is opened only after the whole body has been read and the input
                // closed, so a network failure leaves any existing file untouched.
                DataOutputStream output = new DataOutputStream(new FileOutputStream(target));
                try {
                    output.write(buffer);
                    output.flush();
                } finally {
                    output.close();
                }
                return Boolean.TRUE;
            } catch (Exception exception) {
                // Any Exception from URL parsing, the network or file I/O becomes FALSE, which
                // suppresses the callback. Errors fall through to the outer catch.
                return Boolean.FALSE;
            }
        } catch (Throwable throwable) {
            CrashReporter.handleThrowable(throwable, this);
            return null;
        }
    }

    @Override
    public final Object doInBackground(Object[] params) {
        if (CrashReporter.disabledObjects.contains(this)) {
            return null;
        }
        try {
            return download((String[]) params);
        } catch (Throwable throwable) {
            CrashReporter.handleThrowable(throwable, this);
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        if (CrashReporter.disabledObjects.contains(this)) {
            return;
        }
        try {
            // A null result makes this unboxing throw, and the outer catch hands that throwable to
            // CrashReporter.
            boolean success = (Boolean) result;
            if (CrashReporter.disabledObjects.contains(this) || !success) {
                return;
            }
            try {
                // Runs on the main thread, as AsyncTask does with onPostExecute, and only after a
                // TRUE result.
                callback.onFile(target);
            } catch (Throwable throwable) {
                CrashReporter.handleThrowable(throwable, this);
            }
        } catch (Throwable throwable) {
            CrashReporter.handleThrowable(throwable, this);
        }
    }
}
